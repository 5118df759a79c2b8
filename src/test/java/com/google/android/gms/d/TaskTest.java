/*
 * Asserts the completion rules expected of j. Listeners added with an executor run on it,
 * listeners added without one run once the main looper is idled, and listeners added after
 * completion still run. The first of setResult, setException or their try variants wins and the
 * rest are refused. The private fields mResult and mException are read by reflection to see what
 * was kept, and heard records listener names in the order they ran.
 */
package com.google.android.gms.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * Runs each command inline, so a listener's name is in heard as soon as it is invoked.
     */
    private final Executor direct = new Executor() {
        public void execute(Runnable command) {
            command.run();
        }
    };

    private a_2<String> listener(final String name, final j<String> task) {
        return new a_2<String>() {
            public void onComplete(b<String> completed) {
                // Identity check: the listener must receive the very object it was registered on.
                assertTrue(completed == task);
                heard.add(name);
            }
        };
    }

    /**
     * The names must match j's private field declarations, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private static Object field(j<String> task, String name) throws Exception {
        Field field = j.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(task);
    }

    @Test
    public void listenersRunOnceEachAfterCompletionAlsoWhenAddedLate() throws Exception {
        j<String> task = new j<>();
        task.addOnCompleteListener(direct, listener("before", task));
        task.addOnCompleteListener(listener("on main thread", task));
        assertEquals(Arrays.asList(), heard);

        task.setResult("result");
        task.addOnCompleteListener(direct, listener("after", task));
        // "after" ran inline when it was added after completion. The listener without an executor
        // only runs when the looper is idled, which is why it comes last.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("before", "after", "on main thread"), heard);

        j<String> failed = new j<>();
        failed.setException(new IllegalArgumentException("broken"));
        failed.addOnCompleteListener(direct, listener("failed", failed));
        // Index 3 because three names are already recorded; a failed task notifies its listeners
        // too.
        assertEquals("failed", heard.get(3));
        assertEquals(4, heard.size());
    }

    @Test
    public void taskCompletesOnlyOnce() throws Exception {
        j<String> task = new j<>();
        task.setResult("first");
        // fail() is reached only if the second setResult does not throw IllegalStateException.
        try {
            task.setResult("second");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            task.setException(new Exception());
            fail();
        } catch (IllegalStateException expected) {
        }
        // The try variants report a completed task by returning false instead of throwing.
        assertFalse(task.trySetResult("third"));
        assertFalse(task.trySetException(new Exception()));
        assertEquals("first", field(task, "mResult"));
        assertEquals(null, field(task, "mException"));

        j<String> other = new j<>();
        // An exception set first also blocks a later result.
        assertTrue(other.trySetException(new Exception("lost")));
        assertFalse(other.trySetResult("late"));
        assertEquals("lost", ((Exception) field(other, "mException")).getMessage());
    }

    @Test
    public void nullExceptionIsRefused() {
        // Pass 0 checks setException and pass 1 checks trySetException.
        for (int setter = 0; setter < 2; setter++) {
            j<String> task = new j<>();
            try {
                if (setter == 0)
                    task.setException(null);
                else
                    task.trySetException(null);
                fail();
            } catch (NullPointerException expected) {
            }
            // The refused null leaves the task open, so a result can still be set.
            assertTrue(task.trySetResult("still open"));
        }
    }
}
