/*
 * Dialog builder for a note's reminder, either one-off at a date and time or repeating on chosen
 * weekdays at a time. The date and time fields open their own picker dialogs that write formatted
 * text back into them, and loadReminder pre-fills the form from a saved Reminder. The OK button
 * gets no listener here; the caller attaches the listener from createSaveListener to the shown
 * dialog's positive button, so failed validation keeps the dialog open. On save that listener
 * works out the next trigger time in milliseconds, stores the Reminder and that time through
 * AppPrefs, sets an AlarmManager broadcast to AlarmReceiver, and toasts how long remains.
 * setNoteId must come before saving, since with the default -1 nothing is stored.
 */
package daltelio.com.notelite.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;
import daltelio.com.notelite.model.Reminder;
import daltelio.com.notelite.service.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReminderDialog extends AlertDialog.Builder {
    /**
     * Millisecond lengths of a day, hour and minute, used to step whole days to the next repeat
     * and to split the remaining time for the toast.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;
    private static final long MILLISECS_PER_HOUR = 3600000L;
    private static final long MILLISECS_PER_MIN = 60000L;

    String pendingDate = "";
    String pendingTime = "";
    EditText dateInput;
    EditText timeInput;
    TextView errorText;
    CheckBox repeatCheck;
    CheckBox monCheck;
    CheckBox tueCheck;
    CheckBox wedCheck;
    CheckBox thuCheck;
    CheckBox friCheck;
    CheckBox satCheck;
    CheckBox sunCheck;
    LinearLayout repeatLayout;
    /**
     * Stays -1 until setNoteId is called; saveReminder stores only when it is positive.
     */
    int noteId = -1;
    Activity activity;
    AlarmManager alarmManager;
    Calendar calendar;

    public ReminderDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View addView = LayoutInflater.from(activity).inflate(R.layout.dialog_picktime, null);
        dateInput = addView.findViewById(R.id.edt_date);
        timeInput = addView.findViewById(R.id.edt_time);
        errorText = addView.findViewById(R.id.tv_error);
        repeatCheck = addView.findViewById(R.id.cb_repeat);
        monCheck = addView.findViewById(R.id.cb_mon);
        tueCheck = addView.findViewById(R.id.cb_tue);
        wedCheck = addView.findViewById(R.id.cb_wed);
        thuCheck = addView.findViewById(R.id.cb_thu);
        friCheck = addView.findViewById(R.id.cb_fri);
        satCheck = addView.findViewById(R.id.cb_sat);
        sunCheck = addView.findViewById(R.id.cb_sun);
        repeatLayout = addView.findViewById(R.id.ll_is_repeat);

        setView(addView);

        // A repeating reminder has no date, so ticking repeat swaps the date field for the weekday
        // row and unticking swaps them back.
        repeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    repeatLayout.setVisibility(View.VISIBLE);
                    dateInput.setVisibility(View.GONE);
                } else {
                    repeatLayout.setVisibility(View.GONE);
                    dateInput.setVisibility(View.VISIBLE);
                }
            }
        });
        repeatCheck.setChecked(false);
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDatePicker().show();
            }
        });

        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTimePicker().show();
            }
        });

        setTitle(R.string.please_input_date_time);

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // A null listener still lets the button close the dialog; the save listener is meant to
        // replace it after show so it can keep the dialog open on errors and dismiss it itself.
        setPositiveButton(R.string.ok, null);
    }

    /**
     * A non-null day set marks a repeating reminder; days are stored as strings of Calendar
     * constants, so Monday is "2". Boxes are only ever ticked here, never cleared, and a null
     * reminder leaves the form as it is.
     */
    public void loadReminder(Reminder reminder) {
        if (reminder != null) {
            if (reminder.getDays() != null) {
                repeatCheck.setChecked(true);
                Set<String> days = reminder.getDays();
                if (days.contains(String.valueOf(Calendar.MONDAY)))
                    monCheck.setChecked(true);
                if (days.contains(String.valueOf(Calendar.TUESDAY)))
                    tueCheck.setChecked(true);
                if (days.contains(String.valueOf(Calendar.WEDNESDAY)))
                    wedCheck.setChecked(true);
                if (days.contains(String.valueOf(Calendar.THURSDAY)))
                    thuCheck.setChecked(true);
                if (days.contains(String.valueOf(Calendar.FRIDAY)))
                    friCheck.setChecked(true);
                if (days.contains(String.valueOf(Calendar.SATURDAY)))
                    satCheck.setChecked(true);
                if (days.contains(String.valueOf(Calendar.SUNDAY)))
                    sunCheck.setChecked(true);
                timeInput.setText(reminder.getTime());
            } else {
                repeatCheck.setChecked(false);
                timeInput.setText(reminder.getTime());
                dateInput.setText(reminder.getDate());
            }
        }
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getDate() {
        return dateInput.getText().toString();
    }


    public String getTime() {
        return timeInput.getText().toString();
    }

    public View.OnClickListener createSaveListener(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-off reminders need both date and time, repeating ones need a time and at
                // least one weekday; each failure shows its own message and the dialog stays open.
                if (!repeatCheck.isChecked() && (getDate().isEmpty() || getTime().isEmpty())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(activity.getText(R.string.please_input_date_time));
                } else if (repeatCheck.isChecked() && (noDaySelected() || getTime().isEmpty())) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(activity.getText(R.string.please_input_time_weekday));
                } else {
                    try {
                        // Formatting now to the minute and parsing it back drops seconds and
                        // milliseconds, so 10:15:42 becomes 10:15:00 and matches the minute
                        // precision of the user's input.
                        String currentTime = (String) DateFormat.format("dd/MM/yyyy HH:mm", new Date());
                        long currentTimeMills = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(currentTime).getTime();
                        if (repeatCheck.isChecked()) {
                            dialog.dismiss();
                            errorText.setVisibility(View.GONE);

                            // Calendar numbers days from Sunday = 1 to Saturday = 7, the same
                            // values selectedDays stores.
                            int currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                            Set<Integer> selectedDays = selectedDays();

                            // Both times are parsed with only "HH:mm", so they fall on the same
                            // base day and their difference is just the gap within a day, for
                            // example now 09:30 and chosen 14:00 give 16,200,000 ms.
                            String currentHourText = (String) DateFormat.format("HH:mm", new Date());
                            long currentHourMills = new SimpleDateFormat("HH:mm").parse(currentHourText).getTime();
                            long selectedHourMills = new SimpleDateFormat("HH:mm").parse(getTime()).getTime();


                            long timeToRepeat;
                            // Today counts only if it is selected and the chosen time is still
                            // ahead; otherwise the next selected day is found with a negative or
                            // zero delta. Example: Monday 18:00 with Monday and Wednesday at 08:00
                            // gives delta -10 h, the walk reaches Wednesday at count 2, so the
                            // trigger is now plus 2 days minus 10 h, Wednesday 08:00.
                            if (selectedDays.contains(currentDayOfWeek)) {
                                if (selectedHourMills > currentHourMills) {
                                    timeToRepeat = currentTimeMills + selectedHourMills - currentHourMills;
                                    // This branch sets the alarm itself; in the other branches
                                    // nextRepeatTime sets it.
                                    scheduleAlarm(noteId, timeToRepeat);
                                } else {
                                    timeToRepeat = nextRepeatTime(selectedDays, currentDayOfWeek, currentTimeMills, selectedHourMills - currentHourMills);
                                }
                            } else {
                                timeToRepeat = nextRepeatTime(selectedDays, currentDayOfWeek, currentTimeMills, selectedHourMills - currentHourMills);
                            }

                            // The date text is passed even in repeat mode, where its field is
                            // hidden, so whatever it holds is stored; a non-null day set marks the
                            // reminder as repeating.
                            saveReminder(noteId, getDate(), getTime(), selectedDays, timeToRepeat);

                            Toast.makeText(activity, formatRemaining(timeToRepeat - currentTimeMills), Toast.LENGTH_LONG).show();
                        } else {
                            // The picker writes day and month without zero padding, which this
                            // pattern still parses.
                            long timeToRepeat = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(getDate() + " " + getTime()).getTime();

                            // Only a strictly earlier time is rejected, so a reminder for the
                            // current minute is accepted.
                            if (timeToRepeat < currentTimeMills) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(R.string.input_time_wrong_time);
                            } else {
                                dialog.dismiss();
                                errorText.setVisibility(View.GONE);

                                saveReminder(noteId, getDate(), getTime(), null, timeToRepeat);
                                scheduleAlarm(noteId, timeToRepeat);
                                Toast.makeText(activity, formatRemaining(timeToRepeat - currentTimeMills), Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (Exception e) {
                        // Any parse or storage failure is only logged; in repeat mode the dialog
                        // has already been dismissed before this point, in one-off mode a parse
                        // failure leaves it open.
                        Logger.getLogger(ReminderDialog.class.getName()).log(Level.WARNING, "Reminder not saved", e);
                    }
                }
            }
        };
    }

    /**
     * Walks forward one day at a time from tomorrow, wrapping from the largest valid id to the
     * smallest and counting only valid ids, until it meets a selected day; the result is now plus
     * that many days plus delta. If today is the only selected day the walk wraps a full week,
     * giving count 7. The loop ends only when at least one selected day is among the valid ids.
     */
    private long nextRepeatTime(Set<Integer> selectedDays, int currentDayOfWeek, long currentTimeMills, long delta) {
        int maxId = Collections.max(AppPrefs.getValidIds());
        int minId = Collections.min(AppPrefs.getValidIds());
        int count = 0;

        while (true) {
            currentDayOfWeek++;
            if (currentDayOfWeek > maxId)
                currentDayOfWeek = minId;
            // Skip invalid week id
            if (!AppPrefs.validIds.contains(currentDayOfWeek))
                continue;

            count++;

            if (selectedDays.contains(currentDayOfWeek)) {
                // count is an int but MILLISECS_PER_DAY is long, so the product is computed in
                // long.
                long timeToRepeat = currentTimeMills + count * MILLISECS_PER_DAY + delta;
                scheduleAlarm(noteId, timeToRepeat);
                return timeToRepeat;
            }
        }
    }

    /**
     * Sets an alarm only when this note already owns the nearest alarm or the new time is no later
     * than the stored nearest time; otherwise nothing is scheduled. The request code depends on
     * noteId, and FLAG_UPDATE_CURRENT is set, so rescheduling a note replaces its pending alarm.
     * RTC_WAKEUP uses wall-clock time and wakes the device.
     */
    private void scheduleAlarm(int noteId, long timeToRepeat) {
        long nearTime = AppPrefs.getNearTime(activity);
        if (AppPrefs.getNearNoteId(activity) == noteId || timeToRepeat <= nearTime) {
            alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeToRepeat);

            Intent myIntent = new Intent(activity, AlarmReceiver.class);
            // The receiver reads the note id from this extra.
            myIntent.putExtra("id_note", noteId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, noteId + 54779, myIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Any earlier reminder for the note is deleted before the new one is saved, and the trigger
     * time is then recorded under the note id; empty date or time text is left unset on the
     * Reminder.
     */
    private void saveReminder(int noteId, String date, String time, Set<Integer> days, long timeToRepeat) {
        Reminder reminder = new Reminder();

        if (noteId > 0) {
            // Delete old Reminder
            AppPrefs.deleteReminder(noteId, activity);

            reminder.setNoteId(noteId);
            if (!date.isEmpty())
                reminder.setDate(date);
            if (!time.isEmpty())
                reminder.setTime(time);
            if (days != null)
                reminder.setDayNumbers(days);
            AppPrefs.saveReminder(reminder, activity);

            AppPrefs.addReminder(this.noteId, timeToRepeat, activity);
        }
    }

    /**
     * Builds the set from the ticked boxes as Calendar day constants, matching the values
     * DAY_OF_WEEK returns.
     */
    private Set<Integer> selectedDays() {
        Set<Integer> selectedDays = new HashSet<>();
        if (monCheck.isChecked())
            selectedDays.add(Calendar.MONDAY);
        if (tueCheck.isChecked())
            selectedDays.add(Calendar.TUESDAY);
        if (wedCheck.isChecked())
            selectedDays.add(Calendar.WEDNESDAY);
        if (thuCheck.isChecked())
            selectedDays.add(Calendar.THURSDAY);
        if (friCheck.isChecked())
            selectedDays.add(Calendar.FRIDAY);
        if (satCheck.isChecked())
            selectedDays.add(Calendar.SATURDAY);
        if (sunCheck.isChecked())
            selectedDays.add(Calendar.SUNDAY);
        return selectedDays;
    }

    /**
     * Splits the gap into whole days, hours and minutes, rounding down and leaving out zero parts.
     * Example: 97,500,000 ms gives "1 day 3 hours 5 minutes"; a gap under one minute with nothing
     * else gives "1 minute".
     */
    private String formatRemaining(long remain) {
        String text = "";

        long day = remain / MILLISECS_PER_DAY;
        if (day > 0) {
            text += day;
            // text was empty before the day count was added, so comparing with "1" tests for
            // exactly one day.
            if (text.equals("1")) {
                text += " day ";
            } else {
                text += " days ";
            }
            remain = remain % MILLISECS_PER_DAY;
        }

        long hourLong = remain / MILLISECS_PER_HOUR;
        if (hourLong > 0) {
            int hour = (int) hourLong;
            if (hour == 1) {
                text += "1 hour ";
            } else {
                text += hour + " hours ";
            }
            remain = remain % MILLISECS_PER_HOUR;
        }

        long minuteLong = remain / MILLISECS_PER_MIN;
        if (minuteLong >= 0) {
            int minute = (int) minuteLong;
            // Zero minutes add nothing when days or hours were already written, but on their own
            // become "1 minute", so a 30-second gap is shown as one minute.
            if (minute <= 0) {
                if (text.isEmpty()) {
                    text += "1 minute";
                }
            } else {
                text += minute + " minutes";
            }
        }
        return "Remind this Note in next " + text;
    }

    private boolean noDaySelected() {
        return !monCheck.isChecked()
                && !tueCheck.isChecked()
                && !wedCheck.isChecked()
                && !thuCheck.isChecked()
                && !friCheck.isChecked()
                && !satCheck.isChecked()
                && !sunCheck.isChecked();
    }

    /**
     * Builds a date chooser that cannot go before today and writes d/M/yyyy text without zero
     * padding into the date field; the month is raised by one because DatePicker counts months
     * from 0.
     */
    private AlertDialog.Builder createDatePicker() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle("");

        FrameLayout container = new FrameLayout(activity);
        final DatePicker picker = new DatePicker(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        picker.setLayoutParams(params);
        picker.setMinDate(new Date().getTime());
        container.addView(picker);
        alertDialog.setView(container);

        alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int month = picker.getMonth() + 1;
                ReminderDialog.this.dateInput.setText(picker.getDayOfMonth() + "/" + month + "/" + picker.getYear());
            }
        });
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return alertDialog;
    }

    private AlertDialog.Builder createTimePicker() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle("");

        FrameLayout container = new FrameLayout(activity);
        final TimePicker picker = new TimePicker(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        picker.setLayoutParams(params);
        container.addView(picker);
        alertDialog.setView(container);

        alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Hour and minute are zero-padded on the 24-hour clock, giving the HH:mm text the
                // save listener parses.
                ReminderDialog.this.timeInput.setText(String.format("%02d", picker.getCurrentHour()) + ":" + String.format("%02d", picker.getCurrentMinute()));
            }
        });
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return alertDialog;
    }
}
