package dd.watchmaster.common.mobile;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LdwManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LdwManager manager = new LdwManager(context);

    /**
     * Creates an empty file in the files directory and returns its File. createNewFile's result is
     * ignored, so touching an existing name simply returns the same path again.
     */
    private File touch(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        file.createNewFile();
        return file;
    }

    @Test
    public void getLdwFileOnlyForAStoredFile() throws Exception {
        // A null project gives null, and so does a name whose file does not exist yet.
        assertNull(manager.getLdwFile(null, "1.ldw"));
        assertNull(manager.getLdwFile("ldwA", "1.ldw"));
        assertEquals(touch("ldwA;1.ldw"), manager.getLdwFile("ldwA", "1.ldw"));
    }

    @Test
    public void needUpdateWhenOnlyAnotherFileOfTheProjectIsStored() throws Exception {
        // With nothing stored for the project there is nothing to update. Once 1.ldw exists,
        // asking for 2.ldw needs an update, but asking for the stored file itself does not.
        assertFalse(manager.needUpdate("ldwB", "2.ldw"));
        touch("ldwB;1.ldw");
        assertTrue(manager.needUpdate("ldwB", "2.ldw"));
        assertFalse(manager.needUpdate("ldwB", "1.ldw"));
    }

    @Test
    public void getOldFileSkipsTheGivenFileAndOtherProjects() throws Exception {
        // ldwC2 shares the prefix "ldwC" but is another project, and 1.ldw is the file passed in,
        // so neither may be returned as old.
        touch("ldwC2;0.ldw");
        touch("ldwC;1.ldw");
        assertNull(manager.getOldFile("ldwC", "1.ldw"));
        assertEquals(touch("ldwC;0.ldw"), manager.getOldFile("ldwC", "1.ldw"));
    }

    @Test
    public void removeOldFileDeletesTheProjectFilesAndItsPreferences() throws Exception {
        File one = touch("ldwD;1.ldw");
        // The project's cache file and the file of project ldwD2 must both survive
        // removeOldFile("ldwD").
        File cache = touch(LdwManager.getCacheFileName("ldwD"));
        File other = touch("ldwD2;1.ldw");
        // A preference file named after the project, which removeOldFile is expected to clear.
        context.getSharedPreferences("ldwD", 0).edit().putString("a", "b").commit();

        manager.removeOldFile("ldwD");

        assertFalse(one.exists());
        assertTrue(cache.exists() && other.exists());
        assertFalse(context.getSharedPreferences("ldwD", 0).contains("a"));
    }

    @Test
    public void cachedWatchListHasOneEntryPerProjectOfLdwFiles() throws Exception {
        // Empties the files directory so that only the names below are counted.
        for (File file : context.getFilesDir().listFiles()) {
            file.delete();
        }
        // Two ldwE files collapse to one entry. The .cache file and the .zip file hold no .ldw
        // project, so ldwG and ldwH are left out.
        for (String name : new String[] {"ldwE;1.ldw", "ldwE;2.ldw", "ldwF;1.ldw", "ldwG.cache", "ldwH;1.zip"}) {
            touch(name);
        }
        List<String> list = manager.getCachedWatchList();
        // Sorted because the order of the returned list is not fixed.
        Collections.sort(list);
        assertEquals(Arrays.asList("ldwE", "ldwF"), list);
    }
}
