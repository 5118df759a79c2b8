/*
 * Saves one unlocked note, starts the app from its launcher and expects the main screen to list
 * that note as its only row.
 */
package daltelio.com.notelite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import daltelio.com.notelite.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenListingSavedNote() throws Exception {
        TestApp.saveNote("Shopping", "Milk and bread", "");

        Activity main = TestApp.launch().get();

        assertEquals(MainActivity.class, main.getClass());
        // The fixed timestamp from saveNote makes the date predictable, and the empty password
        // means no " | locked" suffix.
        assertEquals(Arrays.asList("Shopping | Milk and bread | 01/02/2026"), TestApp.rows(main));
    }
}
