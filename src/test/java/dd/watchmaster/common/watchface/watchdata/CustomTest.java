/*
 * Tests Custom, the tree of customisation choices a face offers. The tests cover saving and
 * loading a tree under its title, and building the full customisation menu by merging saved values
 * into the face's groups. They also cover updateCustomVisibility, which shows an object only when
 * every "/key:value" segment of its path matches the selected values. A function path passed in
 * overrides only the keys it names. loadFace and object() are package-visible helpers that
 * WatchDataParcelableTest also uses.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import dd.watchmaster.common.watchface.ClockWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The bundled face: customs color=red, timeformat=24h. */
    static WatchData loadFace(Context context) {
        // Copies the bundled assets each time before loading, so the face file is there even in a
        // fresh application.
        File dir = ClockWidgetUtil.getCurrentDir(context);
        ClockWidgetUtil.copyAssets(context, dir);
        return ClockWidgetUtil.getWidgetData(context, new File(dir, "moderntimes;1"));
    }

    static BaseWatchObject object(WatchData data, String name) {
        for (BaseWatchObject object : data.getObjectList()) {
            if (name.equals(object.getName())) {
                return object;
            }
        }
        // Throws so that a missing object fails the test with its name.
        throw new AssertionError("no object " + name);
    }

    private static void assertShown(WatchData data, int visible, String... names) {
        for (String name : names) {
            assertEquals(name, visible, object(data, name).visible);
        }
    }

    @Test
    public void saveAndLoadKeepTheTreeUnderItsTitle() {
        Custom root = new Custom("Saved Face");
        root.getChildList().add(new Custom("color", "blue"));
        // Built with the key "/timeformat", yet it is later found as "timeformat", so the leading
        // slash is not part of the lookup name.
        Custom format = new Custom("/timeformat", "2", "Time Format");
        format.getChildList().add(new Custom("/12h", "0", "12 Hour"));
        // Selects the child named "12h".
        format.setValue("12h");
        root.getChildList().add(format);
        // Saved under the root's title, which getCustomizationData later uses to find it.
        root.save(context);

        Custom back = Custom.getCustomizationData(context, "Saved Face");
        assertEquals("blue", back.getChild("color").getValue());
        // The whole subtree is compared through its JSON.
        assertEquals(format.getJson(), back.getChild("timeformat").getJson());
        assertNull(Custom.getCustomizationData(context, "Never Saved"));
    }

    @Test
    public void customizationFullCopiesSavedValuesAndPutsAmbientFirst() {
        WatchData data = loadFace(context);
        Custom saved = new Custom(data.getTitle());
        saved.getChildList().add(new Custom("color", "blue"));
        // "gone" is a key the face has no group for, so the full menu drops it.
        saved.getChildList().add(new Custom("gone", "x"));
        saved.save(context);
        // the Color group asks for a None choice
        data.customs.get(0).put("menu", "true");
        data.customs.get(0).put("none", "true");

        Custom full = Custom.getCustomizationFull(context, data, null);
        // The ambient group is inserted at index 0.
        assertEquals("ambient", full.getChildList().get(0).getKey());
        // The face has objects shown in gray ambient, so gray is the default.
        assertEquals("gray", full.getChildList().get(0).getValue());
        assertEquals("blue", full.getChild("color").getValue());
        assertEquals("24h", full.getChild("timeformat").getValue());
        assertNull(full.getChild("gone"));
        // An ambient group already present is not added again.
        assertEquals(3, Custom.getCustomizationFull(context, data, null).getChildList().size());
        // The None choice comes first, making three entries in the Color group.
        assertEquals("none", full.getChild("color").getChildList().get(0).getKey());
        assertEquals(3, full.getChild("color").getChildList().size());
    }

    @Test
    public void objectIsVisibleOnlyWhenEverySegmentMatchesTheCustoms() {
        WatchData data = loadFace(context);
        // Objects can be given paths with several segments; "/nokey:x" names a key that no custom
        // carries.
        object(data, "time_12").setPath("/color:red/timeformat:12h");
        object(data, "time_24").setPath("/color:red/timeformat:24h");
        object(data, "watch_battery").setPath("/nokey:x");
        // date is hidden beforehand but has an empty path, so the visibility pass shows it again.
        object(data, "date").setVisible(View.INVISIBLE);

        Custom.updateCustomVisibility(data, null);

        // Empty path: always shown; a key no custom carries: hidden.
        assertShown(data, View.VISIBLE, "dial_red", "time_24", "date");
        assertShown(data, View.INVISIBLE, "dial_blue", "time_12", "watch_battery");
    }

    @Test
    public void functionPathOverridesTheCustomsForItsKeysOnly() {
        WatchData data = loadFace(context);
        // "/color:blue" replaces only the colour; timeformat keeps its saved 24h, so time_24 stays
        // visible.
        Custom.updateCustomVisibility(data, null, "/color:blue");

        assertShown(data, View.VISIBLE, "dial_blue", "time_24");
        assertShown(data, View.INVISIBLE, "dial_red", "time_12");
    }
}
