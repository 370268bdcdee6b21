/*
 * Tests how ConfigManager stores its configuration in the shared preference, using Robolectric.
 * Each test writes through one ConfigManager and then reads through a new one, so the values must
 * come back from the preference and not from memory. The before and after hooks snapshot that
 * preference and put it back, so values written by one test do not reach the next. The getter
 * tests fix the values returned for missing keys and for keys of the wrong type.
 */
package dd.watchmaster.common.mobile;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * Preference key whose stored string the hooks save and restore directly, bypassing
     * ConfigManager.
     */
    private static final String PREF_KEY = "pref_config_manager";
    private String saved;

    @Before
    public void keepStoredConfig() {
        saved = Cons.getPref().getString(PREF_KEY, null);
    }

    @After
    public void restoreStoredConfig() {
        // Passing null to putString removes the key, so a run that began with no stored config
        // also ends with none.
        Cons.getPref().edit().putString(PREF_KEY, saved).commit();
    }

    /** Stores the values and returns a new manager reading them from the preferences. */
    private static ConfigManager stored(JSONObject json) {
        new ConfigManager().setConfig(json);
        return new ConfigManager();
    }

    @Test
    public void setConfigMergesAndPersists() throws Exception {
        // Written by a separate manager before stored() adds testText; reading both back shows
        // that setConfig merges into the stored object instead of replacing it.
        new ConfigManager().setConfig(new JSONObject().put("testNum", 3));
        ConfigManager read = stored(new JSONObject().put("testText", "abc"));

        assertEquals(3, read.getInt("testNum"));
        assertEquals("abc", read.getString("testText"));
    }

    @Test
    public void getIntOfMissingKeyOrNonNumber() throws Exception {
        ConfigManager read = stored(new JSONObject().put("testText", "abc"));

        // Sentinels: -100 for an absent key, -200 for a key that holds a non-numeric value.
        assertEquals(-100, read.getInt("testMissing"));
        assertEquals(-200, read.getInt("testText"));
    }

    @Test
    public void getStringOfANumberIsNull() throws Exception {
        assertNull(stored(new JSONObject().put("testNum", 3)).getString("testNum"));
    }

    @Test
    public void getBooleanTakesOnlyARealBoolean() throws Exception {
        // testFlag holds the string "true" while testBool holds a JSON boolean; only the latter
        // reads as true.
        ConfigManager read = stored(new JSONObject().put("testFlag", "true").put("testBool", true));

        assertFalse(read.getBoolean("testFlag"));
        assertTrue(read.getBoolean("testBool"));
    }
}
