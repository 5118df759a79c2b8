/*
 * Notes come from an ORMLite DAO and are reloaded in ascending position on every resume. After a
 * drag, every note's position is written back. A note id in the start intent is opened once, on
 * first creation only: directly when the note has no password, otherwise through the adapter's
 * password dialog. Menu actions close the popup first, then show a rewarded ad, open a store page,
 * or save a language and recreate the activity so it takes effect.
 */
package daltelio.com.notelite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.mopub.common.SdkInitializationListener;
import com.woxthebox.draglistview.DragListView;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;
import daltelio.com.notelite.adapter.NoteListAdapter;
import daltelio.com.notelite.database.DatabaseHelper;
import daltelio.com.notelite.model.Note;
import daltelio.com.notelite.popup.MainPopupMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved notes in position order, draggable to reorder, with the main menu and a button for a
 * new note. Started with "id_note" (from a reminder notification), it opens that note.
 */
public class MainActivity extends AdActivity {

    /**
     * Indexed by the position of the picked item in R.array.language_names, so both must keep the
     * same order and length; picking item 2 saves "zh-TW".
     */
    private static final String[] LANGUAGE_TAGS = {"en", "zh-CN", "zh-TW"};

    DragListView noteListView;
    NoteListAdapter noteListAdapter;
    Dao<Note, Integer> noteDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A failure to get the DAO is only printed, and noteDao is then left null.
        try {
            noteDao = new DatabaseHelper(this).getNoteDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The views must exist first, because a locked note from the intent is opened through
        // noteListAdapter.openNote.
        initViews();
        // A saved state means the activity is being recreated, for example after a language
        // change, so the note from the intent is not opened a second time.
        if (savedInstanceState == null) {
            // -1 is what getIntExtra returns when there is no "id_note" extra, and
            // openNoteFromIntent treats it as no note.
            openNoteFromIntent(getIntent().getIntExtra("id_note", -1));
        }

        // The interstitial is requested only once the ad SDK reports that initialization has
        // finished.
        initSdk(true, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                showInterstitial();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up notes created or edited in NoteActivity when the user comes back
        // to this screen.
        loadNotes();
    }

    private void initViews() {
        noteListView = findViewById(R.id.drag_list);
        noteListView.setLayoutManager(new LinearLayoutManager(this));
        noteListView.setCanDragHorizontally(false);

        // The list starts empty and is filled by loadNotes in onResume. openNote is overridden so
        // that a locked note asks for its password first.
        noteListAdapter = new NoteListAdapter(new ArrayList<Note>(), R.layout.item_note, R.id.content_layout, true, this) {
            @Override
            public void openNote(final String pass, final int noteId, final boolean displayMessage) {
                final EditText passwordInput = new EditText(MainActivity.this);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setHint(R.string.password);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.required_input_pass);
                builder.setView(passwordInput);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text must match the stored password exactly, case included. A
                        // mismatch only shows a toast, and only when displayMessage is true;
                        // Cancel closes the dialog without doing anything.
                        if (pass.equals(passwordInput.getText().toString())) {
                            openNoteActivity(noteId);
                        } else if (displayMessage) {
                            Toast.makeText(MainActivity.this, R.string.wrong_pass, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        };
        noteListView.setAdapter(noteListAdapter, true);

        noteListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Each note takes its new place in the list as its position.
                List<Note> notes = noteListAdapter.getItemList();
                try {
                    // Every note is renumbered from 0, not only the moved one; dragging A to the
                    // end of A, B, C stores B=0, C=1, A=2. If one update fails, the loop stops and
                    // the notes already written keep their new numbers.
                    for (int i = 0; i < notes.size(); i++) {
                        notes.get(i).setPosition(i);
                        noteDao.update(notes.get(i));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.fl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without an "id" extra, which is how a new note is opened, unlike
                // openNoteActivity.
                startActivity(new Intent(MainActivity.this, NoteActivity.class));
            }
        });

        findViewById(R.id.fl_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every click, so each listener belongs to that one popup.
                createMainMenu().showAsDropDown(v);
            }
        });
    }

    private void loadNotes() {
        try {
            // "position" must match the stored column name; ascending order puts the lowest number
            // at the top.
            noteListAdapter.setItemList(noteDao.queryBuilder().orderBy("position", true).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void openNoteFromIntent(int noteId) {
        try {
            // The -1 sentinel skips the query. queryForId returns null when no row has this id,
            // and then nothing opens.
            Note note = noteId == -1 ? null : noteDao.queryForId(noteId);
            if (note == null) {
                return;
            }
            // An empty password marks an unlocked note, which opens straight away.
            if (note.getPassword().isEmpty()) {
                openNoteActivity(noteId);
            } else {
                // true makes a wrong password show the wrong_pass toast.
                noteListAdapter.openNote(note.getPassword(), noteId, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void openNoteActivity(int noteId) {
        Intent intent = new Intent(this, NoteActivity.class);
        // The same "id" extra that opening a note from the list sends.
        intent.putExtra("id", noteId);
        startActivity(intent);
    }

    /**
     * A failure to open the store, such as no app handling the link, is absorbed like the share
     * item's.
     */
    private void openStore(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }

    private MainPopupMenu createMainMenu() {
        return new MainPopupMenu(this) {
            @Override
            public void onPasswordSelected() {
                // In this screen, choosing the password item only closes the popup.
                dismiss();
            }

            @Override
            public View.OnClickListener getDonateListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The donate item only asks for a rewarded video at high priority; the
                        // first ad unit requested is the rewarded HIGH one.
                        showRewardedVideo(AdPriority.High);
                    }
                };
            }

            @Override
            public View.OnClickListener getMoreListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        openStore("https://play.google.com/store/apps/developer?id=Daltelio");
                    }
                };
            }

            @Override
            public View.OnClickListener getRateListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // getPackageName points the link at this app's own store page.
                        openStore("https://play.google.com/store/apps/details?id=" + getPackageName());
                    }
                };
            }

            @Override
            public View.OnClickListener getLanguageListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.language);
                        builder.setItems(R.array.language_names, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The tag is saved before recreate so the rebuilt activity loads
                                // its resources in the chosen language.
                                AppPrefs.setLanguage(MainActivity.this, LANGUAGE_TAGS[which]);
                                recreate();
                            }
                        });
                        builder.show();
                    }
                };
            }
        };
    }
}
