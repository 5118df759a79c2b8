/*
 * Exercises the reminder dialog opened from the note menu: one-off reminders, rejected input and
 * weekly repeats. Before each test, openSavedNote saves one note and opens its editor. remind
 * fills every field of the dialog, ticks exactly the requested days and presses OK. Each test then
 * reads what was kept through AppPrefs and what was scheduled through Robolectric's AlarmManager
 * shadow, using dates and times built from Calendar values offset from now.
 */
package daltelio.com.notelite.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;
import daltelio.com.notelite.TestApp;
import daltelio.com.notelite.model.Reminder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderDialogTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY 7. Slot 0 is padding so day
     * numbers index directly.
     */
    private static final int[] DAY_BOXES = {0, R.id.cb_sun, R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri, R.id.cb_sat};

    private Activity note;
    private int noteId;

    @Before
    public void openSavedNote() throws Exception {
        TestApp.awayFromMinuteEnd();
        noteId = TestApp.saveNote("Shopping", "Milk", "").getNoteId();
        note = TestApp.openNote(noteId).get();
    }

    /** The reminder item of the note menu: the dialog it opens, filled in and confirmed. */
    private AlertDialog remind(String date, String time, boolean repeat, int... days) {
        TestApp.menuItem(note, R.id.ll_reminder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_date)).setText(date);
        ((EditText) dialog.findViewById(R.id.edt_time)).setText(time);
        ((CheckBox) dialog.findViewById(R.id.cb_repeat)).setChecked(repeat);
        // Every box is set, ticked or not, so a day ticked by an earlier call in the same test is
        // cleared. For example, days 1 and 4 tick only Sunday and Wednesday.
        for (int day = 1; day <= 7; day++) {
            boolean ticked = false;
            for (int chosen : days)
                ticked |= chosen == day;
            ((CheckBox) dialog.findViewById(DAY_BOXES[day])).setChecked(ticked);
        }
        // Clicks the dialog's own OK button, so the dialog's checks decide whether it closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String error(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_error)).getText().toString();
    }

    private static String date(Calendar at) {
        // Day and month without leading zeros, with the month moved up from Calendar's 0-based
        // value: MONTH 2 with day 5 gives 5/3/ followed by the year.
        return at.get(Calendar.DAY_OF_MONTH) + "/" + (at.get(Calendar.MONTH) + 1) + "/" + at.get(Calendar.YEAR);
    }

    private static String time(Calendar at) {
        // 24-hour time with two-digit fields, for example 19:05.
        return String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) note.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void oneOffReminderIsSavedAndSet() throws Exception {
        // 26 hours and 5 minutes ahead, so the toast below must split it as 1 day 2 hours 5
        // minutes.
        Calendar at = TestApp.minutesFromNow(((24 + 2) * 60) + 5);
        AlertDialog dialog = remind(date(at), time(at), false);

        assertFalse(dialog.isShowing());
        Reminder saved = AppPrefs.loadReminder(note, noteId);
        // A one-off reminder keeps its date and time and has null days.
        assertEquals(Arrays.asList(date(at), time(at), null), Arrays.asList(saved.getDate(), saved.getTime(), saved.getDays()));
        // The map keys the note id, as a string, to the trigger time in milliseconds, which is the
        // same value the alarm is set to.
        assertEquals(String.valueOf(at.getTimeInMillis()), AppPrefs.loadReminderMap(note).get(String.valueOf(noteId)));
        assertEquals(at.getTimeInMillis(), alarm().triggerAtTime);
        // The alarm's PendingIntent carries the note id under id_note.
        assertEquals(noteId, shadowOf(alarm().operation).getSavedIntent().getIntExtra("id_note", -1));
        assertEquals("Remind this Note in next 1 day 2 hours 5 minutes", ShadowToast.getTextOfLatestToast());

        // 49 hours and 10 minutes: plural days but a singular hour, so each unit picks its own
        // singular or plural.
        at = TestApp.minutesFromNow(((48 + 1) * 60) + 10);
        remind(date(at), time(at), false);
        assertEquals("Remind this Note in next 2 days 1 hour 10 minutes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderNeedsDateAndTimeStillAhead() {
        // A time an hour in the past keeps the dialog open with the wrong-time error.
        Calendar past = TestApp.minutesFromNow(-60);
        AlertDialog dialog = remind(date(past), time(past), false);
        assertTrue(dialog.isShowing());
        assertEquals(note.getString(R.string.input_time_wrong_time), error(dialog));

        // An empty time with a date gives the input-date-time error instead, and no alarm is
        // scheduled by either attempt.
        dialog = remind(date(past), "", false);
        assertTrue(dialog.isShowing());
        assertEquals(note.getString(R.string.please_input_date_time), error(dialog));
        assertNull(alarm());
    }

    @Test
    public void repeatingReminderIsSetForNextChosenDayAndShownAgain() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        // Three days after today, wrapping within 1 to 7: Thursday (5) gives (5 + 2) % 7 + 1 = 1,
        // Sunday.
        int later = (today + 2) % 7 + 1;
        Calendar at = null;
        // One run with a time two hours back and one with a time two hours ahead, so the expected
        // day can differ: a time already passed today moves on to the next chosen day.
        for (int minutes : new int[]{-120, 120}) {
            at = TestApp.minutesFromNow(minutes);
            // A repeating reminder is given no date, only a time and its days.
            remind("", time(at), true, today, later);

            // The next day among the chosen ones, at the chosen time, still ahead of now.
            Calendar next = (Calendar) at.clone();
            // Puts the clone on today's date, keeping the chosen hour and minute. It then steps a
            // day at a time until it is after now and on one of the two chosen weekdays.
            next.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            while (!next.after(now) || (next.get(Calendar.DAY_OF_WEEK) != today && next.get(Calendar.DAY_OF_WEEK) != later))
                next.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(next.getTimeInMillis(), alarm().triggerAtTime);
        }
        // Days are stored as a set of DAY_OF_WEEK numbers held as strings.
        assertEquals(new HashSet<>(Arrays.asList(String.valueOf(today), String.valueOf(later))), AppPrefs.loadReminder(note, noteId).getDays());

        // Reopening the dialog must show the saved repeat flag, days and time.
        TestApp.menuItem(note, R.id.ll_reminder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_repeat)).isChecked());
        for (int day = 1; day <= 7; day++)
            assertEquals(day == today || day == later, ((CheckBox) dialog.findViewById(DAY_BOXES[day])).isChecked());
        assertEquals(time(at), ((EditText) dialog.findViewById(R.id.edt_time)).getText().toString());

        // Repeat with no day ticked is rejected with the time-weekday error.
        dialog = remind("", time(at), true);
        assertEquals(note.getString(R.string.please_input_time_weekday), error(dialog));
    }
}
