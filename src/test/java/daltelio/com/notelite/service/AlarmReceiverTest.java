/*
 * Checks what happens when a reminder alarm fires: the notification, the reminder state left
 * behind and the next alarm. remind writes a reminder straight into AppPrefs in the form the
 * dialog leaves it. A boot broadcast is then expected to schedule alarms from that state. fire
 * takes the earliest scheduled alarm, checks its note id and delivers its saved intent as a
 * broadcast. The app and alarm-shadow fields are set once per test instance and shared by these
 * helpers.
 */
package daltelio.com.notelite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.TestApp;
import daltelio.com.notelite.activity.MainActivity;
import daltelio.com.notelite.activity.NoteActivity;
import daltelio.com.notelite.model.Reminder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** A saved reminder, as the reminder dialog leaves it: its fields and its place in the map. */
    private void remind(int noteId, Calendar at, String... days) {
        Reminder reminder = new Reminder();
        reminder.setNoteId(noteId);
        reminder.setTime(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // Given days make a weekly reminder with no date. No days make a one-off with a d/M/yyyy
        // date, built as ReminderDialogTest builds it.
        if (days.length > 0)
            reminder.setDays(new HashSet<>(Arrays.asList(days)));
        else
            reminder.setDate(at.get(Calendar.DAY_OF_MONTH) + "/" + (at.get(Calendar.MONTH) + 1) + "/" + at.get(Calendar.YEAR));
        AppPrefs.saveReminder(reminder, app);
        // Pairs the note id with its trigger time in milliseconds in the reminder map.
        AppPrefs.addReminder(noteId, at.getTimeInMillis(), app);
    }

    /** Sends the broadcast that the alarm's pending intent holds. */
    private void fire(int noteId) throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, so a later peek or fire
        // sees the one after it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(noteId, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id_note", -1));
        TestApp.broadcast(shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void oneOffAlarmNotifiesOpensTheNoteAndSetsTheNextReminder() throws Exception {
        // A locked note with a reminder an hour out, and another note due in two hours, so a later
        // alarm remains to be scheduled next.
        int locked = TestApp.saveNote("Shopping", "Milk", "secret").getNoteId();
        int other = TestApp.saveNote("Work", "Call", "").getNoteId();
        Calendar later = TestApp.minutesFromNow(120);
        remind(locked, TestApp.minutesFromNow(60));
        remind(other, later);
        // After the boot broadcast the earlier, locked note's alarm is first in line to fire.
        TestApp.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        fire(locked);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Shopping", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The locked note's text is masked with asterisks in the notification, while its title is
        // shown.
        assertEquals("******", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing a one-off clears its time to an empty string and drops its map entry. Only the
        // other note's entry remains, and its alarm is now next.
        assertEquals("", AppPrefs.loadReminder(app, locked).getTime());
        assertEquals(Collections.singleton(String.valueOf(other)), AppPrefs.loadReminderMap(app).keySet());
        assertEquals(later.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // The other note's notification leaves this one's tap working, and a tap clears it.
        fire(other);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // The first notification's intent must not be cancelled by the second one's, so each
        // note's tap stays distinct.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens MainActivity. The note is locked, so the password is entered before
        // NoteActivity is started with the note id under the id extra.
        Activity main = TestApp.start(tap).get();
        TestApp.enter("secret");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(locked, opened.getIntExtra("id", -1));
    }

    @Test
    public void repeatingAlarmIsSetAgainForTheNextChosenDay() throws Exception {
        int noteId = TestApp.saveNote("Gym", "", "").getNoteId();
        // Due now, with today and the weekday three days on as its chosen days.
        Calendar at = TestApp.minutesFromNow(0);
        Calendar threeDaysOn = (Calendar) at.clone();
        threeDaysOn.add(Calendar.DAY_OF_MONTH, 3);
        remind(noteId, at, String.valueOf(at.get(Calendar.DAY_OF_WEEK)), String.valueOf(threeDaysOn.get(Calendar.DAY_OF_WEEK)));
        TestApp.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        fire(noteId);

        // After firing, the alarm moves to the same time three days later, skipping the days
        // between that are not chosen. The map follows it, and both days are kept.
        assertEquals(threeDaysOn.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(String.valueOf(threeDaysOn.getTimeInMillis()), AppPrefs.loadReminderMap(app).get(String.valueOf(noteId)));
        assertEquals(2, AppPrefs.loadReminder(app, noteId).getDays().size());
    }
}
