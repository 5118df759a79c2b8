/*
 * Receives reminder alarm broadcasts. With a positive note id, it reschedules that note's reminder
 * and posts a notification for the note. Without one, it reloads the reminder map from AppPrefs
 * and sets the alarm for the nearest reminder. Weekly reminders are moved to their next chosen
 * weekday, one-time reminders are deleted, and notes with a password show masked text.
 */
package daltelio.com.notelite.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;
import daltelio.com.notelite.activity.MainActivity;
import daltelio.com.notelite.database.DatabaseHelper;
import daltelio.com.notelite.model.Note;
import daltelio.com.notelite.model.Reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Acquired with a timeout below, so both locks end on their own after it expires.
     */
    PowerManager.WakeLock fullWakeLock;
    PowerManager.WakeLock partialWakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        int noteId = -1;
        try{
            Bundle bundle = intent.getExtras();
            // getInt gives 0 when the key is missing, and a null bundle throws and is caught.
            // Either way noteId is not positive, so the reschedule-only branch below runs.
            noteId =  bundle.getInt("id_note");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(noteId > 0){
            try {
                Reminder reminder = AppPrefs.loadReminder(context, noteId);
                if (reminder != null) {
                    AppPrefs.removeReminder(noteId, context);

                    // Reload saved reminders
                    AppPrefs.loadReminderMap(context);

                    if(reminder.getDays() != null){
                        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); the stored
                        // day strings are compared against these numbers.
                        int realId = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        Set<String> ids = reminder.getDays();
                        int maxId = Collections.max(AppPrefs.getValidIds());
                        int minId = Collections.min(AppPrefs.getValidIds());

                        // dateNow is the current time cut to the minute. timeNow and timeReminder
                        // are "HH:mm" times parsed onto the same base day, so their difference is
                        // the reminder's offset from the current time of day and can be negative.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        String currentDate = (String) DateFormat.format("dd/MM/yyyy HH:mm",new Date());
                        long dateNow = formatter.parse(currentDate).getTime();
                        formatter = new SimpleDateFormat("HH:mm");
                        currentDate = (String) DateFormat.format("HH:mm",new Date());
                        long timeNow = formatter.parse(currentDate).getTime();
                        long timeReminder = formatter.parse(reminder.getTime()).getTime();

                        boolean found = false;
                        int count = 0;
                        // The search starts with the day after today and walks forward, wrapping
                        // from maxId to minId, so today itself is reached last, after a full
                        // cycle. count grows only for ids in validIds and gives the number of
                        // whole days added.
                        while(!found){
                            realId += 1;
                            if(realId > maxId){
                                realId = minId;
                            }
                            if(AppPrefs.validIds.contains(realId)){
                                count+=1;
                                String realIdString = String.valueOf(realId);
                                if(ids.contains(realIdString)){
                                    found = true;

                                    // At count 7 this is 604800000 ms, one week.
                                    long totalTime = (count*24*60*60*1000);

                                    // Example: with Monday 10:30 now, reminder "09:00" and
                                    // Wednesday the next chosen day, count is 2. That gives
                                    // 172800000 + dateNow - 5400000 ms, which is Wednesday 09:00.
                                    long timeToAlarm = totalTime + dateNow + timeReminder - timeNow;

                                    long nearTime = AppPrefs.getNearTime(context);

                                    // Only one alarm is set: this reminder's if it comes before
                                    // the stored nearest time, otherwise the stored nearest
                                    // note's. Either way, this reminder's new time is recorded
                                    // afterwards with addReminder.
                                    if(timeToAlarm < nearTime) {
                                        // Set next alarm for next specific date
                                        scheduleAlarm(reminder.getNoteId(), timeToAlarm, context);
                                    }else{
                                        // Next alarm will be with nearest time
                                        scheduleAlarm(AppPrefs.getNearNoteId(context),nearTime,context);
                                    }

                                    // Save reminder to AppPrefs
                                    AppPrefs.addReminder(reminder.getNoteId(), timeToAlarm, context);
                                }
                            }
                        }
                    } else {
                        // Retrieve note to alarm
                        int noteToAlarmId = AppPrefs.getNearNoteId(context);
                        // Both values are read before deleteReminder runs, so the next alarm is
                        // taken from the state left by the reload above.
                        long noteToAlarmTime = AppPrefs.getNearTime(context);

                        // Delete reminder from list
                        AppPrefs.deleteReminder(reminder.getNoteId(), context);

                        // Set next alarm
                        scheduleAlarm(noteToAlarmId, noteToAlarmTime, context);
                    }
                }

                // The note is loaded for every positive id, even when no saved reminder was found,
                // and the helper is closed right after the single query.
                DatabaseHelper db = new DatabaseHelper(context);
                Note note = db.getNoteDao().queryForId(noteId);
                db.close();
                // A deleted note gives null, and then no notification is posted.
                if(note != null) {
                    // Wake lock failures are ignored so the notification is still posted.
                    try {
                        // Set screen on
                        acquireWakeLock(10000,context);
                    } catch (Exception ignored) {
                    }
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent notificationIntent = new Intent(context, MainActivity.class);

                    notificationIntent.putExtra("id_note", noteId);
                    // The offsets 245 for the tap intent, 54676 for the notification id and 54779
                    // for the alarm broadcast keep one of each per note. FLAG_CANCEL_CURRENT
                    // replaces an older tap intent so it carries this note's id.
                    PendingIntent contentIntent = PendingIntent.getActivity(context,noteId + 245,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

                    // From Android O, a notification needs a channel, so the channel with the
                    // alarm sound is created before notify; creating it again with the same id is
                    // allowed.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The id of the channel.
                        String id = "reminder_channel_01";
                        // The user-visible name of the channel.
                        CharSequence name = "channel_name";
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build();
                        mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), audioAttributes);

                        // getDisplayText(false, false) returns "******" for a note with a password
                        // and its content otherwise, so protected text does not appear in the
                        // notification body.
                        Notification notification = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(note.getTitle())
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(note.getDisplayText(false,false)))
                                .setContentText(note.getDisplayText(false,false))
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent)
                                .addAction(new NotificationCompat.Action(R.mipmap.ic_launcher, "Notes Lite", contentIntent))
                                .setChannelId("reminder_channel_01")
                                .build();

                        mNotificationManager.createNotificationChannel(mChannel);
                        mNotificationManager.notify(noteId + 54676, notification);
                    }else{
                        Notification notification = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(note.getTitle())
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(note.getDisplayText(false,false)))
                                .setContentText(note.getDisplayText(false,false))
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                                .setContentIntent(contentIntent)
                                .build();

                        mNotificationManager.notify(noteId + 54676, notification);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Restore saved reminders
            AppPrefs.loadReminderMap(context);

            // Retrieve note to alarm
            int noteToAlarmId = AppPrefs.getNearNoteId(context);
            long noteToAlarmTime = AppPrefs.getNearTime(context);

            // Set next alarm
            scheduleAlarm(noteToAlarmId,noteToAlarmTime,context);
        }
    }

    /**
     * FLAG_UPDATE_CURRENT with the per-note request code makes a later call for the same id
     * replace its pending alarm. RTC_WAKEUP fires at that wall-clock time even while the device
     * sleeps.
     */
    private void scheduleAlarm(int id, long time, Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("id_note", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id + 54779, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on, ON_AFTER_RELEASE keeps it on briefly after
     * release, and the partial lock keeps the CPU running. A positive timeout releases both after
     * that many milliseconds; zero or less holds them until they are released.
     */
    private void acquireWakeLock(long pTimeout, Context context){
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        fullWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        partialWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
        if(pTimeout > 0) {
            fullWakeLock.acquire(pTimeout);
            partialWakeLock.acquire(pTimeout);
        }else{
            fullWakeLock.acquire();
            partialWakeLock.acquire();
        }
    }
}
