/*
 * Edits a single note and keeps it stored through an ORMLite DAO. On creation the views are wired,
 * then loadNote reads the "id" extra. If the extra is absent, noteId stays -1 and the note counts
 * as new until saveNote first inserts it. The shared Note instance carries data both ways:
 * saveNote copies the text fields into it, while the restore and duplicate actions read it or
 * change it. Saving happens when the activity finishes or stops, unless the finishing flag is
 * already set. The overflow popup is rebuilt on every tap, and each entry's listener opens a
 * dialog or starts another activity.
 */
package daltelio.com.notelite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;
import daltelio.com.notelite.database.DatabaseHelper;
import daltelio.com.notelite.dialog.ReminderDialog;
import daltelio.com.notelite.model.Note;
import daltelio.com.notelite.popup.NotePopupMenu;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NoteActivity extends AdActivity {

    EditText titleEdit;
    EditText contentEdit;

    View backButton;
    View deleteButton;
    View moreButton;
    View lockButton;

    ImageView lockIcon;
    TextView dateView;
    TextView headerView;

    /**
     * -1 means the note has no database row yet. The first successful saveNote replaces it with
     * the generated id, and duplicating resets it to -1.
     */
    int noteId = -1;

    NotePopupMenu optionsMenu;
    DatabaseHelper databaseHelper;
    Dao<Note, Integer> noteDao;
    /**
     * The entity being edited. saveNote writes the current text into it, so between saves it holds
     * the last saved (or loaded) values that the restore action puts back.
     */
    Note note;

    /**
     * Once true, both finish and onStop skip saveNote. This stops a note being saved twice and
     * lets some paths close without saving.
     */
    boolean finishing = false;
    /**
     * The password the note had when loaded, kept apart from note so restore can undo a lock
     * change made in the dialog.
     */
    String lockPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        // Created before loadNote so saveNote always has an object to fill, even for a new note or
        // after a failed query.
        note = new Note();

        initViews();
        loadNote();
    }

    private void initViews() {
        titleEdit = findViewById(R.id.edt_title);
        contentEdit = findViewById(R.id.edt_content);
        deleteButton = findViewById(R.id.fl_delete);
        moreButton = findViewById(R.id.fl_more);
        lockIcon = findViewById(R.id.iv_lock);
        lockButton = findViewById(R.id.fl_lock);
        backButton = findViewById(R.id.fl_back);
        dateView = findViewById(R.id.tv_date);
        headerView = findViewById(R.id.tv_header);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new menu is built on each tap so the enabled flags set below reflect the text
                // as it is at that moment.
                optionsMenu = new NotePopupMenu(NoteActivity.this) {

                    @Override
                    public View.OnClickListener getReminderListener() {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Saving first gives a new, non-empty note a real noteId before
                                // the reminder is tied to it. The menu only enables this entry
                                // when the note has text.
                                saveNote();

                                ReminderDialog reminderDialog = new ReminderDialog(NoteActivity.this);
                                reminderDialog.setNoteId(noteId);
                                reminderDialog.loadReminder(AppPrefs.loadReminder(NoteActivity.this, noteId));

                                final AlertDialog reminderDialogCreated = reminderDialog.create();
                                reminderDialogCreated.show();

                                // The positive button is only available after show(). Its listener
                                // is replaced here so the dialog's save listener decides when the
                                // dialog closes.
                                Button b = reminderDialogCreated.getButton(AlertDialog.BUTTON_POSITIVE);
                                b.setOnClickListener(reminderDialog.createSaveListener(reminderDialogCreated));

                                optionsMenu.dismiss();
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener getCopyListener() {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);
                                builder.setTitle(R.string.choose_option_copy_title);
                                builder.setItems(R.array.copy_option_arr, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        ClipData clip = null;
                                        String text = "";
                                        // Item 0 copies title and content joined by a newline, any
                                        // other item copies content only. Example: title " A " and
                                        // content "B " give "A\nB". With an empty title the text
                                        // "\nB" is trimmed to "B".
                                        if (which == 0) {
                                            text = titleEdit.getText().toString().trim() + "\n" + contentEdit.getText().toString().trim();
                                            clip = ClipData.newPlainText(getResources().getString(R.string.app_name), text.trim());
                                        } else {
                                            text = contentEdit.getText().toString().trim();
                                            clip = ClipData.newPlainText(getResources().getString(R.string.app_name), text.trim());
                                        }
                                        clipboard.setPrimaryClip(clip);
                                        dialog.dismiss();
                                        // The toast checks the trimmed text, so copying fields
                                        // that hold only whitespace reports an empty copy.
                                        if(text.trim().isEmpty())Toast.makeText(NoteActivity.this, R.string.text_copy_empty, Toast.LENGTH_SHORT).show();
                                        else Toast.makeText(NoteActivity.this, R.string.text_copy_ok, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                builder.show();
                                optionsMenu.dismiss();
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener getRestoreListener() {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);
                                builder.setTitle("");
                                builder.setMessage(getResources().getString(R.string.mare_sure_backup));
                                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Only stored notes can be restored, and the menu also
                                        // disables this entry when noteId < 0. Title and content
                                        // come from note, so edits since the last save are
                                        // dropped. The lock state returns to lockPassword, which
                                        // is set only by loadNote.
                                        if (noteId != -1) {
                                            titleEdit.setText(note.getTitle());
                                            titleEdit.setSelection(note.getTitle().length());
                                            contentEdit.setText(note.getContent());

                                            note.setPassword(lockPassword);
                                            if (note.getPassword().isEmpty()) {
                                                lockIcon.setImageDrawable(ContextCompat.getDrawable(NoteActivity.this, R.drawable.unlock_white_icon));
                                            } else {
                                                lockIcon.setImageDrawable(ContextCompat.getDrawable(NoteActivity.this, R.drawable.lock_white_icon));
                                            }
                                        }
                                    }
                                });
                                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                                optionsMenu.dismiss();
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener getShareListener() {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // The share chooser is started as a new task with a plain-text
                                // body of title, newline and content, untrimmed.
                                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, titleEdit.getText().toString() + "\n" + contentEdit.getText().toString());
                                startActivity(sendIntent);

                                optionsMenu.dismiss();
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener getContactListener() {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Picks a single phone entry. The result comes back in
                                // onActivityResult, matched on the same request code 12356.
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                startActivityForResult(intent, 12356);
                                optionsMenu.dismiss();
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener getDuplicateListener() {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);
                                builder.setTitle("");

                                // Duplicate is only offered when the title or content is
                                // non-empty. Otherwise an information dialog with just an OK
                                // button is shown.
                                if (!contentEdit.getText().toString().isEmpty() || !titleEdit.getText().toString().isEmpty()){
                                    builder.setMessage(getResources().getString(R.string.choose_option_duplicate_title));
                                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The current note is saved first. Setting both ids to
                                            // -1 then detaches the in-memory note, so the next
                                            // save inserts a new row with a new position. Example:
                                            // "Shopping" becomes "Shopping - " followed by the
                                            // copy string, and today's date is used.
                                            if (saveNote()) {
                                                String toastText = "";
                                                String newTitle = note.getTitle() + " - " + getString(R.string.copy);
                                                note.setNoteId(-1);
                                                note.setTitle(newTitle);
                                                titleEdit.setText(newTitle);
                                                noteId = -1;
                                                updateDate();
                                                toastText = getResources().getString(R.string.duplicate_done);
                                                Toast.makeText(NoteActivity.this, toastText, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                }
                                else{
                                    builder.setMessage(getResources().getString(R.string.note_empty_message));
                                    builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                }

                                optionsMenu.dismiss();
                            }
                        };
                    }

                };

                optionsMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // View.setBackground exists only from API 16, so older devices keep the
                        // pressed background.
                        if (Build.VERSION.SDK_INT >= 16) {
                            moreButton.setBackground(ContextCompat.getDrawable(NoteActivity.this, R.drawable.icon_background_toolbar));
                        }
                    }
                });

                //options that need content are enabled only when the note is not empty
                boolean isEmpty = false;
                // Only both fields being exactly empty counts as empty. Text made of spaces still
                // enables these actions.
                if(contentEdit.getText().toString().isEmpty() && titleEdit.getText().toString().isEmpty()) isEmpty = true;
                optionsMenu.setDuplicateEnabled(!isEmpty);
                optionsMenu.setShareEnabled(!isEmpty);
                optionsMenu.setCopyEnabled(!isEmpty);
                optionsMenu.setRestoreEnabled(noteId >= 0);
                optionsMenu.setReminderEnabled(!isEmpty);

                //show menu
                optionsMenu.showAsDropDown(moreButton);

                // The soft keyboard is hidden so it does not stay over the dropdown while an
                // option is chosen.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (Build.VERSION.SDK_INT >= 16) {
                    // The "more" button is highlighted while the menu is open, and the dismiss
                    // listener above puts back the toolbar background.
                    moreButton.setBackground(ContextCompat.getDrawable(NoteActivity.this, R.color.colorButtonTouch));
                }
            }
        });

        // Delete starts hidden for new notes. loadNote shows it again when an id was passed in.
        deleteButton.setVisibility(View.GONE);

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set or clear the note password
                showPasswordDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows today's date. For an existing note, loadNote runs afterwards and replaces it with
        // the stored timestamp.
        updateDate();
    }

    /**
     * The date is kept as display text only: saveNote stores this string as the timestamp.
     * Example: the fifth of March is shown as "05/03/" plus the four-digit year.
     */
    public void updateDate(){

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String formattedDate = df.format(Calendar.getInstance().getTime());

        dateView.setText(formattedDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12356 && resultCode == Activity.RESULT_OK) {

            // Only the first row of the picked contact is read. Its name and number are appended
            // straight after the existing content with no separator, as "name: number", and the
            // cursor moves to the end.
            Uri contactData = data.getData();
            String phoneNumber = "";
            String name = "";

            String[] projections = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            Cursor c = getContentResolver().query(contactData, projections, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    contentEdit.setText(contentEdit.getText() + name + ": " + phoneNumber);
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                }
                c.close();
            }
        }
    }

    private void loadNote(){
        if(getIntent() != null && getIntent().getExtras() != null) {
            // A missing "id" extra falls back to -1, so the note is treated as new.
            noteId = getIntent().getExtras().getInt("id", -1);
        }

        databaseHelper = new DatabaseHelper(this);

        try {
            noteDao = databaseHelper.getNoteDao();
            if (noteId != -1) {

                String noteTxt = getResources().getString(R.string.notes);
                headerView.setText(noteTxt);

                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(noteDao != null && databaseHelper != null){

                            // noteId can be -1 here after a duplicate. In that case the activity
                            // closes with finishing already set, so the unsaved copy is not
                            // written.
                            if(noteId == -1){
                                finishing = true;
                                finish();
                            }
                            else{
                                buildDeleteDialog(noteId).show();
                            }
                        }
                    }
                });

                note = noteDao.queryForId(noteId);
                titleEdit.setText(note.getTitle());
                contentEdit.setText(note.getContent());
                dateView.setText(note.getTimestamp());

                // The lock icon follows whether the stored password is empty. lockPassword is only
                // filled when a password exists and otherwise keeps its initial value.
                if(note.getPassword().isEmpty()){
                    lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unlock_white_icon));
                }
                else {
                    lockIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lock_white_icon));
                    lockPassword = note.getPassword();
                }

                // Puts the cursor at the end of the loaded title.
                titleEdit.setSelection(note.getTitle().length());
            }
        } catch (SQLException e) {
            // When the DAO cannot be obtained or queried, editing continues on a fresh unsaved
            // note.
            note = new Note();
        }
    }

    /**
     * Returns false only when an exception is raised, and shows a toast in that case. If both
     * fields are empty or no DAO exists, nothing is written but true is still returned.
     */
    private boolean saveNote(){
        try {

            String content = contentEdit.getText().toString();
            String title = titleEdit.getText().toString();
            if (!content.isEmpty() || !title.isEmpty()) {
                note.setContent(content);
                note.setTitle(title);
                note.setTimestamp(dateView.getText().toString());

                if(noteDao != null && databaseHelper != null){

                    // A new note is placed after the highest stored position, e.g. MAX(position) 7
                    // gives 8. The generated id is kept in noteId so later saves update this row
                    // instead of inserting again.
                    if(noteId == -1){
                        //determine last position
                        String query = "select MAX(position) from NOTE_CLASSIC";
                        long result = noteDao.queryRawValue(query);
                        note.setPosition(result + 1);
                        noteId = noteDao.createIfNotExists(note).getNoteId();
                    }
                    else{
                        noteDao.update(note);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.cannot_save_note), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    public void finish() {
        // Saves on close, then sets finishing so the onStop that follows finish does not save a
        // second time.
        if(!finishing) saveNote();
        finishing = true;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Also saves when the screen is only left, for example for the contact picker or the share
        // target, so edits survive if the process is killed.
        if(!finishing) saveNote();
        super.onStop();
    }

    /**
     * The dialog deletes the row for the given id, then goes back through the superclass's back
     * handling. A failed delete leaves the screen open and shows a toast.
     */
    private AlertDialog.Builder buildDeleteDialog(final int noteId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.mare_sure_delete));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

               try{
                   noteDao.deleteById(noteId);
                   NoteActivity.super.onBackPressed();
               } catch (SQLException e) {
                   Toast.makeText(NoteActivity.this, getResources().getString(R.string.cannot_delete_note), Toast.LENGTH_SHORT).show();
               }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        return builder;
    }

    /**
     * The two fields must match for the dialog to accept them. Two empty fields also match, which
     * clears the lock. The password only changes the in-memory note and reaches the database on
     * the next save.
     */
    private void showPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.required_new_pass));
        final int px_30 = 30;
        final int px_15 = 15;

        LinearLayout container = new LinearLayout(this);
        container.setPadding(px_30, 0, px_30, 0);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorParams.setMargins(0, 0, 0, 0);

        final TextView errorText = new TextView(this);
        errorText.setLayoutParams(errorParams);
        errorText.setPadding(px_15, 0, 5, 0);
        errorText.setGravity(4);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        errorText.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        errorText.setText(getResources().getString(R.string.confirm_password_wrong));
        errorText.setVisibility(View.GONE);

        errorParams.setMargins(0, 5, 0, 0);

        final EditText passwordInput = new EditText(this);

        passwordInput.setLayoutParams(errorParams);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setGravity(4);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordInput.setHint(getResources().getString(R.string.password));

        final EditText confirmPass = new EditText(this);

        confirmPass.setLayoutParams(errorParams);
        confirmPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPass.setGravity(4);
        confirmPass.setHint(getResources().getString(R.string.confirm_password));
        confirmPass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        container.addView(errorText);
        container.addView(passwordInput);
        container.addView(confirmPass);

        builder.setView(container);
        builder.setPositiveButton("", null);
        builder.setPositiveButton(getResources().getString(R.string.yes), null);

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        // The positive listener is attached once the dialog is shown, so a mismatch keeps the
        // dialog open and shows the error text instead of closing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String pass1 = passwordInput.getText().toString();
                        String pass2 = confirmPass.getText().toString();

                        if (pass1.equals(pass2)) {
                            note.setPassword(pass1);

                            if (pass1.isEmpty()) {
                                lockIcon.setImageDrawable(ContextCompat.getDrawable(NoteActivity.this, R.drawable.unlock_white_icon));
                            } else {
                                lockIcon.setImageDrawable(ContextCompat.getDrawable(NoteActivity.this, R.drawable.lock_white_icon));
                            }

                            errorText.setVisibility(View.GONE);
                            dialog.dismiss();
                        } else {
                            errorText.setText(getResources().getString(R.string.confirm_password_wrong));
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Asks for the soft keyboard to open together with the dialog so the password can be typed
        // at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }
}
