package daltelio.com.notelite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import daltelio.com.notelite.activity.MainActivity;
import daltelio.com.notelite.database.DatabaseHelper;
import daltelio.com.notelite.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenListingSavedNote() throws Exception {
        Note note = new Note();
        note.setTitle("Shopping");
        note.setContent("Milk and bread");
        note.setTimestamp("01/02/2026");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getNoteDao().create(note);

        Activity main = TestApp.launch();

        assertEquals(MainActivity.class, main.getClass());
        RecyclerView list = ((DragListView) main.findViewById(R.id.drag_list)).getRecyclerView();
        assertEquals(1, list.getChildCount());
        assertEquals("Shopping", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Milk and bread", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("01/02/2026", ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
    }
}
