/*
 * Static helpers drive the app under Robolectric. launch resolves and starts the launcher
 * activity, then follow moves to whatever that activity started, such as SplashActivity handing
 * over to the main screen. Notes are written straight to the database through DatabaseHelper and
 * read back either as raw rows or as the text of the visible list rows. Dialog helpers always act
 * on the latest AlertDialog and idle the main looper around each step, so posted work has run
 * before the next read.
 */
package daltelio.com.notelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.woxthebox.draglistview.DragListView;

import daltelio.com.notelite.activity.NoteActivity;
import daltelio.com.notelite.database.DatabaseHelper;
import daltelio.com.notelite.model.Note;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as a user does: starts it from the manifest's MAIN/LAUNCHER activity, follows each
 * activity it starts, and reads what the main screen lists.
 */
public class TestApp {

    public static ActivityController<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only one hop is followed; a launcher screen that starts nothing is returned itself.
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) throws Exception {
        // The intent must name its component, as launcher and explicit intents do; otherwise
        // getComponent returns null.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs work that the activity posted while starting up.
        idle();
        return controller;
    }

    /** Starts the activity that the given one started, if any, else stays on the given one. */
    public static ActivityController<Activity> follow(ActivityController<Activity> from) throws Exception {
        // getNextStartedActivity takes the intent out of the queue, so a second call will not see
        // it again.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        return next == null ? from : start(next);
    }

    /** Hands the intent to each receiver that the manifest registers for it, as Android does. */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each receiver is created through its public no-argument constructor and called directly
        // with the application context.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
        }
        idle();
    }

    /** Opens a saved note with the intent the list sends for it. */
    public static ActivityController<Activity> openNote(int id) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class).putExtra("id", id));
    }

    /** Opens the screen's menu, the main one or the note editor's, and returns one of its items. */
    public static View menuItem(Activity screen, int id) {
        // NoteActivity opens its menu from fl_more; every other screen uses fl_menu.
        screen.findViewById(screen instanceof NoteActivity ? R.id.fl_more : R.id.fl_menu).performClick();
        // The latest popup window is the menu that the click just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Waits out the last seconds of a minute, so that now and the app's now fall in one minute. */
    public static void awayFromMinuteEnd() throws InterruptedException {
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // At second 55 this sleeps 6 s and wakes at second 1 of the next minute, well clear of the
        // minute's end.
        if (second >= 50)
            Thread.sleep((61 - second) * 1000L);
    }

    /** Now, to the minute, plus the given minutes. */
    public static Calendar minutesFromNow(int minutes) {
        Calendar at = Calendar.getInstance();
        // Zeroing seconds and milliseconds makes the result equal to times the app keeps to the
        // minute.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.MINUTE, minutes);
        return at;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Note saveNote(String title, String content, String password) throws Exception {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        note.setPassword(password);
        // A fixed date keeps row text the same whatever day it runs.
        note.setTimestamp("01/02/2026");
        Dao<Note, Integer> dao = new DatabaseHelper(RuntimeEnvironment.getApplication()).getNoteDao();
        // countOf()+1 numbers notes 1, 2, 3 in the order they are saved.
        note.setPosition(dao.countOf() + 1);
        dao.create(note);
        return note;
    }

    /** Each saved row, in id order, as "title | content | timestamp | position | password". */
    public static List<String> saved() throws Exception {
        List<String> rows = new ArrayList<>();
        for (String[] row : new DatabaseHelper(RuntimeEnvironment.getApplication()).getNoteDao()
                .queryRaw("select title, note_content, timestamp, position, password from NOTE_CLASSIC order by id")) {
            // The first note saved by lockedNoteOpensOnlyWithItsPassword reads "Diary | Dear |
            // 2026-02-01 style date | 1 | secret".
            rows.add(String.join(" | ", row));
        }
        return rows;
    }

    /** Each row of the main screen as "title | text | date", with " | locked" when the lock shows. */
    public static List<String> rows(Activity main) {
        List<String> rows = new ArrayList<>();
        // row is fetched again for each index, and the loop stops at the first null child. Only
        // rows the RecyclerView has laid out as children are read.
        for (int i = 0; row(main, i) != null; i++) {
            View row = row(main, i);
            rows.add(text(row, R.id.tv_title) + " | " + text(row, R.id.tv_content) + " | " + text(row, R.id.tv_date)
                    + (row.findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE ? " | locked" : ""));
        }
        return rows;
    }

    public static View row(Activity main, int index) {
        // Idling first lets a pending list update be laid out before its children are read.
        idle();
        return ((DragListView) main.findViewById(R.id.drag_list)).getRecyclerView().getChildAt(index);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The error line above the fields of the dialog shown last: its text while it shows, else "". */
    public static String dialogError() {
        // The dialog's custom view must be a ViewGroup whose first child is the error TextView.
        TextView error = (TextView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /** Types the texts into the fields of the dialog shown last, in order, and presses OK. */
    public static void enter(String... texts) {
        idle();
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The view may be a single field, such as the EditText of MainActivity's password dialog,
        // or a group of them.
        int count = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 1;
        for (int i = 0, next = 0; i < count; i++) {
            View field = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(i) : view;
            // Texts are used in order, for EditText children only; fewer texts than fields throws
            // ArrayIndexOutOfBoundsException.
            if (field instanceof EditText)
                ((EditText) field).setText(texts[next++]);
        }
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Picks an item of the list in the dialog shown last. */
    public static void choose(int index) {
        idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // getChildAt(index) gives null unless that item has been laid out.
        items.performItemClick(items.getChildAt(index), index, index);
        idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        // Idling first makes sure a dialog shown by posted work exists before its button is looked
        // up.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
