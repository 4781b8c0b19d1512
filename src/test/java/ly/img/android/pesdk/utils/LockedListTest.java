/*
 * Leaves a for-each loop over a LockedList after its first item and then clears the list from a
 * second thread. If the early break had left the list locked, clear would block past the
 * two-second join and the list would still hold its items. The daemon flag keeps a thread that
 * stays blocked from holding the test JVM open.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockedListTest {
    @Test
    public void aLoopLeftEarlyDoesNotKeepTheListLocked() throws Exception {
        LockedList<String> list = new LockedList<>();
        list.items.add("a");
        list.items.add("b");
        for (String item : list) {
            break;
        }
        Thread other = new Thread(list::clear);
        other.setDaemon(true);
        other.start();
        other.join(2000);
        assertTrue(list.items.isEmpty());
    }
}
