/*
 * Builds a version 4 database by hand under the app's database name, then launches the app so its
 * helper opens that file. The test checks that the list and the stored rows come through, with
 * positions 1, 2, 3 following the ids in insert order.
 */
package daltelio.com.notelite.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import daltelio.com.notelite.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void version4DatabaseGetsPositionsFromIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the databases folder first, since opening a database by file path needs its
        // parent directory to exist.
        app.getDatabasePath("x").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("classic_note_manager.db"), null);
        old.execSQL("CREATE TABLE NOTE_CLASSIC (id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, note_content VARCHAR, timestamp VARCHAR, password VARCHAR)");
        for (String title : new String[]{"First", "Second", "Third"}) {
            old.execSQL("INSERT INTO NOTE_CLASSIC (title, note_content, timestamp) VALUES (?, 'text', '01/02/2026')", new Object[]{title});
        }
        // Only version 4 is set, so the launch meets an older schema with no position column.
        old.setVersion(4);
        old.close();

        assertEquals(Arrays.asList("First | text | 01/02/2026", "Second | text | 01/02/2026", "Third | text | 01/02/2026"),
                TestApp.rows(TestApp.launch().get()));
        assertEquals(Arrays.asList("First | text | 01/02/2026 | 1 | null", "Second | text | 01/02/2026 | 2 | null",
                "Third | text | 01/02/2026 | 3 | null"), TestApp.saved());
    }
}
