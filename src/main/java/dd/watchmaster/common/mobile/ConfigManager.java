/*
 * Keeps a key/value configuration that survives restarts. The single instance reloads the map from
 * the "pref_config_manager" preference when it is created. setConfig merges new keys and writes
 * the whole map back, and the typed getters read from memory with fallback values. Because the
 * instance is built when the class loads, ContextProvider must already be initialized.
 */
package dd.watchmaster.common.mobile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Created eagerly, so the preference read runs on first access to ConfigManager.
     */
    private static ConfigManager insatnce = new ConfigManager();

    private HashMap<String, Object> configMap = new HashMap();

    public ConfigManager(){
        final String gsonStr = Cons.getPref().getString("pref_config_manager", null);

        if (gsonStr != null) {
            final Gson gson = new Gson();
            final Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            try {
                // Gson reads JSON numbers into an Object map as Double, which is why getInt goes
                // through getDouble. Malformed JSON falls back to an empty map.
                configMap = gson.fromJson(gsonStr, type);
            } catch (final Exception e) {
                configMap = new HashMap();
            }
        } else {
            configMap = new HashMap();
        }
    }
    public static ConfigManager getInsatnce(){
        return insatnce;
    }

    /**
     * Keys missing from jsonObject keep their old values. The whole merged map is then committed,
     * not just the new keys.
     */
    public void setConfig(JSONObject jsonObject){
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            Object value = null;

            try {
                value = jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (value != null) {
                configMap.put(key, value);
            }
        }

        final Gson gson = new Gson();
        final String json = gson.toJson(configMap);

        Cons.getPref().edit().putString("pref_config_manager", json).commit();
    }

    public String getString(String key){
        if(!configMap.containsKey(key)){
            return null;
        }

        final Object value = configMap.get(key);

        // A value of another type, such as a number, yields null rather than its text.
        return value instanceof String ? (String) value : null;
    }

    public String getString(String key, String defValue){
        String value = getString(key);

        // An empty string is treated like a missing one and also yields defValue.
        if(!StringUtils.isNotEmpty(value)){
            value = defValue;
        }
        return value;
    }

    /**
     * Returns -100 for a missing key and -200 for an unparseable value. The cast truncates, so 3.9
     * gives 3 and a reloaded 42.0 gives 42.
     */
    public int getInt(String key){
        if(!configMap.containsKey(key)){
            return -100;
        }

        return (int) getDouble(key);
    }

    public double getDouble(String key){
        if(!configMap.containsKey(key)){
            return -100;
        }

        // String.valueOf lets Double, Integer and numeric String values all parse, so "2.5" gives
        // 2.5.
        final String value = String.valueOf(configMap.get(key));

        try {
            return Double.parseDouble(value);
        } catch (final Exception e) {
            e.printStackTrace();
            return -200;
        }
    }

    /**
     * Only String values matching sdf's pattern parse; a missing key or a parse failure returns
     * null.
     */
    public Date getDate(String key){
        final String strDate = getString(key);

        if (strDate != null) {
            try {
                return sdf.parse(strDate);
            } catch (final ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean getBoolean(String key){
        if(!configMap.containsKey(key)){
            return false;
        }

        final Object value = configMap.get(key);

        // Only Boolean values count, so the string "true" still returns false.
        return value instanceof Boolean ? (Boolean) value : false;
    }

    /**
     * True once any key exists, whether reloaded or set by setConfig.
     */
    public boolean isLoaded(){
        return configMap.size() > 0;
    }

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

}
