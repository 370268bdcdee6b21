/*
 * Tests how InstantData saves its state and restores it into the singleton. The tests swap the
 * singleton's holder field by reflection, so the code that loads the saved state runs even though
 * an instance already exists. The after hook puts back the instance captured when the test object
 * was created.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InstantDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction so restoreSingleton can reinstall it.
     */
    private final InstantData original = InstantData.getInstance();

    @After
    public void restoreSingleton() throws Exception {
        setSingleton(original);
    }

    private static void setSingleton(InstantData data) throws Exception {
        // Reads the private "instance" field of the nested InstanceHolder class, so a test can
        // null it out.
        Field field = Class.forName(InstantData.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, data);
    }

    @Test
    public void savedStateIsLoadedWhenNoInstanceExists() throws Exception {
        InstantData data = new InstantData();
        data.setCurrentScreenShape(InstantData.ScreenShape.square);
        data.setBattery(55, 77);
        // Saved to preferences, after which the singleton is cleared so newInstanceIfNeed must
        // load.
        data.save(context);
        setSingleton(null);

        // Loads the saved square shape and phone battery 77, and installs the result as the
        // singleton.
        InstantData loaded = InstantData.newInstanceIfNeed(context);
        assertEquals(InstantData.ScreenShape.square, loaded.currentScreenShape);
        assertEquals(77, loaded.globalBatteryPhone);
        assertSame(loaded, InstantData.getInstance());
    }

    @Test
    public void malformedSavedStateThrowsWithItsJson() throws Exception {
        // getClass() on a Class object returns Class itself, so name is "java.lang.Class". It
        // serves as both the preference file name and the key.
        String name = InstantData.class.getClass().getName();
        // "[1]" is a JSON array where an object is expected, so loading it fails.
        context.getSharedPreferences(name, 0).edit().putString(name, "[1]").commit();
        setSingleton(null);
        try {
            InstantData.newInstanceIfNeed(context);
            fail();
        } catch (InstantData.JsonSyntaxDataException e) {
            assertEquals("[1]", e.getJsonString());
        }
    }
}
