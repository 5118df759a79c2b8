/*
 * Drives the note editor through Robolectric, starting from the main screen's list. Each test
 * checks two things: what the list shows after leaving the editor, and what TestApp.saved()
 * reports as stored. A test opens an editor with open or openById, then acts on views, menu items
 * and dialogs through TestApp helpers. It usually ends with back, which tears the editor down and
 * resumes the main activity so its rows are read again. JUnit makes a new instance per test, so
 * the main and editor controllers start null in every test and carry state only between the
 * helpers of that one test.
 */
package daltelio.com.notelite.activity;

import static daltelio.com.notelite.TestApp.menuItem;
import static daltelio.com.notelite.TestApp.press;
import static daltelio.com.notelite.TestApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import daltelio.com.notelite.R;
import daltelio.com.notelite.TestApp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    /**
     * Controller of the main activity. The first open or openById in a test launches it, and later
     * calls reuse it, because back resumes it rather than relaunching.
     */
    private ActivityController<Activity> main;

    /**
     * Controller of the latest editor. Each open or openById replaces it, and back destroys
     * whichever one it holds, so back must follow the open whose activity it is given.
     */
    private ActivityController<Activity> editor;

    /** Launches the app and opens the note editor from the main screen: the add button, or a row. */
    private Activity open(int row) throws Exception {
        if (main == null)
            main = TestApp.launch();
        // A negative row means a new note through the add button. Zero or more clicks that row's
        // content area, so the row must already be in the list.
        if (row < 0) {
            main.get().findViewById(R.id.fl_add).performClick();
        } else {
            TestApp.row(main.get(), row).findViewById(R.id.content_layout).performClick();
        }
        // The controller returned by TestApp.follow(main) after the click is the one back later
        // walks to destroyed.
        editor = TestApp.follow(main);
        return editor.get();
    }

    /**
     * Replaces both fields outright. Empty strings leave a blank note, which the first test uses
     * to show a blank note is not stored.
     */
    private static void type(Activity note, String title, String content) {
        ((EditText) note.findViewById(R.id.edt_title)).setText(title);
        ((EditText) note.findViewById(R.id.edt_content)).setText(content);
    }

    /**
     * Opens the editor on a stored note by id, with no list click. Main is still launched so back
     * has a screen to resume.
     */
    private Activity openById(int id) throws Exception {
        if (main == null)
            main = TestApp.launch();
        editor = TestApp.openNote(id);
        return editor.get();
    }

    /** Leaves the editor with back and returns to the main screen. */
    private List<String> back(Activity note) {
        // Back is pressed while the editor is alive so its own back handling runs first. Then its
        // controller is taken to destroyed and main is paused and resumed, so the list reflects
        // the change before it is read.
        note.onBackPressed();
        editor.pause().stop().destroy();
        main.pause().resume();
        // Rows come back in the list's form, for example Shopping | Milk | 01/02/2026. A locked
        // note shows asterisks and a trailing locked marker.
        return rows(main.get());
    }

    /**
     * Works for any TextView, EditText included, returning its text as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newNoteIsSavedOnBackWithTodayAndNextPosition() throws Exception {
        // Expected date in the same dd/MM/yyyy form as the list rows, so a new note must be
        // stamped with today.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        Activity note = open(-1);
        type(note, "Shopping", "Milk");
        assertEquals(Arrays.asList("Shopping | Milk | " + today), back(note));

        type(note = open(-1), "Work", "Call");
        back(note);
        // A note left with empty title and content is expected to be dropped: saved() below still
        // holds only two rows.
        type(note = open(-1), "", "");
        back(note);

        // Stored rows add a position and a password. Positions count 1, 2 in save order, and a
        // never-locked note has a null password.
        assertEquals(Arrays.asList("Shopping | Milk | " + today + " | 1 | null", "Work | Call | " + today + " | 2 | null"),
                TestApp.saved());
    }

    @Test
    public void savedNoteOpensFromListAndUpdatesInPlace() throws Exception {
        // The expected 01/02/2026 below shows that saveNote stamps its notes with that fixed date
        // rather than today.
        TestApp.saveNote("Shopping", "Milk", "");
        Activity note = open(0);
        assertEquals("Shopping", text(note, R.id.edt_title));
        assertEquals("Milk", text(note, R.id.edt_content));
        assertEquals("01/02/2026", text(note, R.id.tv_date));
        // An opened stored note shows the notes header and a visible delete button.
        assertEquals(note.getString(R.string.notes), text(note, R.id.tv_header));
        assertEquals(View.VISIBLE, note.findViewById(R.id.fl_delete).getVisibility());

        type(note, "Shopping", "Bread");
        // Editing keeps the original date, and a stored size of 1 shows the row was updated rather
        // than a second note added.
        assertEquals(Arrays.asList("Shopping | Bread | 01/02/2026"), back(note));
        assertEquals(1, TestApp.saved().size());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        TestApp.saveNote("Shopping", "Milk", "");
        Activity note = open(0);
        note.findViewById(R.id.fl_delete).performClick();
        // The negative button must leave the editor open and the note stored. Only the positive
        // button finishes the activity and removes the row.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(note.isFinishing());
        assertEquals(1, TestApp.saved().size());

        note.findViewById(R.id.fl_delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(note.isFinishing());
        // back is still called on the finishing editor so both controllers are stepped on and the
        // emptied list can be read.
        assertEquals(Arrays.asList(), back(note));
        assertEquals(0, TestApp.saved().size());
    }

    @Test
    public void lockNeedsMatchingEntriesAndEmptyUnlocks() throws Exception {
        TestApp.saveNote("Shopping", "Milk", "");
        Activity note = open(0);
        // Mismatched entries keep the password dialog open with the confirm-wrong error.
        lock(note, "secret", "other");
        assertEquals(note.getString(R.string.confirm_password_wrong), TestApp.dialogError());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        lock(note, "secret", "secret");
        // A locked note's content shows as asterisks in the list, while the stored row keeps the
        // plain content along with the password.
        assertEquals(Arrays.asList("Shopping | ****** | 01/02/2026 | locked"), back(note));
        assertEquals("Shopping | Milk | 01/02/2026 | 1 | secret", TestApp.saved().get(0));

        // Reopened by id, then locked with two empty entries. The password is stored as an empty
        // string, which differs from the null of a note never locked.
        note = openById(1);
        lock(note, "", "");
        back(note);
        assertEquals("Shopping | Milk | 01/02/2026 | 1 | ", TestApp.saved().get(0));
    }

    /**
     * Taps the lock button, then fills both entries of the dialog it opens and confirms through
     * TestApp.enter.
     */
    private static void lock(Activity note, String password, String confirm) {
        note.findViewById(R.id.fl_lock).performClick();
        TestApp.enter(password, confirm);
    }

    @Test
    public void menuDimsWhatAnEmptyNoteCannotDo() throws Exception {
        Activity note = open(-1);
        // On a new, empty note these five items must be disabled and drawn at half alpha, while
        // insert contact stays enabled.
        for (int id : new int[]{R.id.ll_duplicate, R.id.ll_share, R.id.ll_copy, R.id.ll_reminder, R.id.ll_restore}) {
            View item = menuItem(note, id);
            assertFalse(item.isEnabled());
            assertEquals(0.5f, item.getAlpha(), 0);
        }
        assertTrue(menuItem(note, R.id.ll_insert_contact).isEnabled());

        // performClick runs the listener even on a disabled view. This checks that the handler
        // itself answers an empty note with the note-empty message dialog.
        menuItem(note, R.id.ll_duplicate).performClick();
        assertEquals(note.getString(R.string.note_empty_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuCopiesTitleAndTextOrTextAlone() throws Exception {
        Activity note = open(-1);
        type(note, "Shopping", "Milk");
        ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);

        // Choice 0 copies title and text joined by a newline, and toasts copy-ok. Choice 1 copies
        // the text alone.
        copy(note, 0);
        assertEquals("Shopping\nMilk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(note.getString(R.string.text_copy_ok), ShadowToast.getTextOfLatestToast());

        copy(note, 1);
        assertEquals("Milk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With empty text, choice 1 shows the copy-empty toast instead.
        type(note, "Shopping", "");
        copy(note, 1);
        assertEquals(note.getString(R.string.text_copy_empty), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the copy item's chooser and picks the entry at index choice.
     */
    private static void copy(Activity note, int choice) {
        menuItem(note, R.id.ll_copy).performClick();
        TestApp.choose(choice);
    }

    @Test
    public void menuSharesTitleAndText() throws Exception {
        Activity note = open(-1);
        type(note, "Shopping", "Milk");
        menuItem(note, R.id.ll_share).performClick();
        // The ACTION_SEND intent itself is expected as the next started activity, carrying title
        // and text joined by a newline.
        Intent sent = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Shopping\nMilk", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuRestoresTheSavedNote() throws Exception {
        // Stored locked with "secret", then edited in the editor: new title and text, and the lock
        // cleared, none of it saved.
        TestApp.saveNote("Shopping", "Milk", "secret");
        Activity note = openById(1);
        type(note, "Work", "Call");
        lock(note, "", "");

        // Restore, once confirmed, must bring back the stored title and text and the locked icon,
        // so the stored password comes back too.
        menuItem(note, R.id.ll_restore).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Shopping", text(note, R.id.edt_title));
        assertEquals("Milk", text(note, R.id.edt_content));
        assertEquals(R.drawable.lock_white_icon, shadowOf(((ImageView) note.findViewById(R.id.iv_lock)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuDuplicatesIntoANewNote() throws Exception {
        TestApp.saveNote("Shopping", "Milk", "");
        Activity note = open(0);
        menuItem(note, R.id.ll_duplicate).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Duplicate, once confirmed, switches the editor to a copy whose title has " - copy"
        // added, and shows the duplicate-done toast.
        assertEquals("Shopping - copy", text(note, R.id.edt_title));
        assertEquals(note.getString(R.string.duplicate_done), ShadowToast.getTextOfLatestToast());

        back(note);
        List<String> saved = TestApp.saved();
        // The original keeps position 1 and its empty password. Only the copy's prefix is
        // asserted, since its date, position and password are not checked here.
        assertEquals("Shopping | Milk | 01/02/2026 | 1 | ", saved.get(0));
        assertTrue(saved.get(1).startsWith("Shopping - copy | Milk | "));
    }

    @Test
    public void menuInsertsPickedContact() throws Exception {
        // Registers the Contacts provider below under the contacts authority, so the app's query
        // of the picked URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity note = open(-1);
        type(note, "Call", "Later: ");
        menuItem(note, R.id.ll_insert_contact).performClick();

        // The pick must be started for a result and limited to phone entries by MIME type.
        Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        // Delivers RESULT_OK with a phone URI ending in 1. The provider below ignores the id and
        // answers Ann, 555 0100.
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The name and number come out as "Ann: 555 0100" after the existing text "Later: ".
        assertEquals("Later: Ann: 555 0100", text(note, R.id.edt_content));
    }

    /** The contacts app's side: one phone entry. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns the same single row for any URI, projection or selection, with number and
         * display-name columns, so columns read by name are found.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"555 0100", "Ann"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started. The write methods below change
            // nothing and report no rows touched.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
