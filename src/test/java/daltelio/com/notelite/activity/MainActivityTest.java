/*
 * End-to-end checks of the main screen through TestApp: the app password set from the menu, locked
 * notes, drag reordering, the menu's outgoing intents and ad request, and the language choice.
 * Started intents are mostly read from the Robolectric shadow rather than run, except where follow
 * starts the next screen.
 */
package daltelio.com.notelite.activity;

import static daltelio.com.notelite.TestApp.enter;
import static daltelio.com.notelite.TestApp.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;
import daltelio.com.notelite.TestApp;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appPasswordFromMenuLocksTheNextLaunch() throws Exception {
        Activity main = TestApp.launch().get();
        menuItem(main, R.id.ll_password).performClick();
        // A confirmation that doesn't match keeps the dialog open and shows
        // confirm_password_wrong.
        enter("secret", "other");
        assertEquals(main.getString(R.string.confirm_password_wrong), TestApp.dialogError());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        enter("secret", "secret");

        // With a password set, the launcher stops at SplashActivity, which starts nothing until
        // the right password is entered.
        Activity splash = TestApp.launch().get();
        assertEquals(SplashActivity.class, splash.getClass());
        // A wrong and an empty entry both show wrong_pass and start nothing; peek leaves the queue
        // untouched.
        for (String wrong : new String[]{"wrong", ""}) {
            enter(wrong);
            assertEquals(main.getString(R.string.wrong_pass), TestApp.dialogError());
            assertNull(shadowOf(splash).peekNextStartedActivity());
        }
        enter("secret");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        menuItem(main, R.id.ll_password).performClick();
        // Two empty fields clear the password, so the next launch goes straight to MainActivity.
        enter("", "");
        assertEquals(MainActivity.class, TestApp.launch().get().getClass());
    }

    @Test
    public void lockedNoteOpensOnlyWithItsPassword() throws Exception {
        int noteId = TestApp.saveNote("Diary", "Dear", "secret").getNoteId();
        Activity main = TestApp.launch().get();
        // The wrong password only shows a toast; the right one starts NoteActivity exactly once.
        for (String password : new String[]{"wrong", "secret"}) {
            TestApp.row(main, 0).findViewById(R.id.content_layout).performClick();
            enter(password);
        }
        assertEquals(main.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(noteId, opened.getIntExtra("id", -1));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dragReordersNotesAndTheOrderIsKept() throws Exception {
        for (String title : new String[]{"A", "B", "C"})
            TestApp.saveNote(title, "", "");
        ActivityController<Activity> main = TestApp.launch();
        View list = main.get().findViewById(R.id.drag_list);
        View first = TestApp.row(main.get(), 0);
        float x = first.getWidth() / 2f;
        // The touch points sit at the center of the first row.
        float y = first.getHeight() / 2f;

        // The touch down gives the drag its start point before the long click picks up the row.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        first.findViewById(R.id.content_layout).performLongClick();
        // Moves in quarter-row steps down to the list's bottom, so row A passes both B and C.
        for (float at = y; at < list.getHeight(); at += first.getHeight() / 4f)
            touch(list, MotionEvent.ACTION_MOVE, x, at);
        touch(list, MotionEvent.ACTION_UP, x, list.getHeight() - 1);
        // One second of looper time lets the drop finish and the drag-ended listener store the
        // positions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("B |  | 01/02/2026", "C |  | 01/02/2026", "A |  | 01/02/2026"), TestApp.rows(main.get()));
        // Recreating reloads from the database in onResume, so the same order shows the positions
        // were saved.
        main.recreate();
        assertEquals(Arrays.asList("B |  | 01/02/2026", "C |  | 01/02/2026", "A |  | 01/02/2026"), TestApp.rows(main.get()));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        TestApp.idle();
    }

    @Test
    public void mainMenuSharesRatesShowsMoreAppsAndDonates() throws Exception {
        Activity main = TestApp.launch().get();
        String store = "play.google.com/store/apps/";

        menuItem(main, R.id.ll_share_app).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared link uses http, while the rate and more links use https.
        assertEquals("http://" + store + "details?id=daltelio.com.notelite", share.getStringExtra(Intent.EXTRA_TEXT));

        menuItem(main, R.id.ll_rate_app).performClick();
        assertEquals("https://" + store + "details?id=daltelio.com.notelite", shadowOf(main).getNextStartedActivity().getDataString());

        menuItem(main, R.id.ll_more).performClick();
        assertEquals("https://" + store + "developer?id=Daltelio", shadowOf(main).getNextStartedActivity().getDataString());

        // Cleared so that the first request recorded afterwards is the donate item's.
        StandInAdServer.requests.clear();
        menuItem(main, R.id.ll_donate).performClick();
        TestApp.idle();
        assertEquals("YOUR_MOPUB_REWARDED_HIGH_AD_UNIT_ID", StandInAdServer.requests.get(0));
    }

    @Test
    public void languageIsSavedAndAppliedToEachScreen() throws Exception {
        ActivityController<Activity> main = TestApp.launch();
        menuItem(main.get(), R.id.ll_language).performClick();
        // Item 2 of the language list stores "zh-TW".
        TestApp.choose(2);

        assertEquals("zh-TW", AppPrefs.getLanguage(main.get()));
        assertEquals(Locale.TRADITIONAL_CHINESE, main.get().getResources().getConfiguration().getLocales().get(0));
        main.get().findViewById(R.id.fl_add).performClick();
        // follow runs the note screen that the add button started, to check that a new screen
        // picks up the locale as well.
        Activity note = TestApp.follow(main).get();
        assertEquals(Locale.TRADITIONAL_CHINESE, note.getResources().getConfiguration().getLocales().get(0));
    }
}
