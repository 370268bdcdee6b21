/*
 * Models one node of a watch face customization tree: a key and selected value with a title,
 * description, icon, an extra string map and child options. getCustomizationFull builds a tree
 * from the WatchData customs plus a generated ambient node, then overlays values saved as Gson
 * JSON in SharedPreferences named by the title. updateCustomVisibility applies the selected values
 * by showing or hiding each watch object whose path holds "key:value" segments, then sets the
 * ambient mode. The @Parcel annotation pairs this class with the Custom$$Parcelable wrapper, which
 * copies these same fields.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import dd.watchmaster.common.Cons;
import dd.watchmaster.common.R;
import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.TimeZoneList;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

@Parcel
public class Custom {

    /**
     * Parsed from a string by the path constructor, and left at 0 when that string is null.
     */
    public int position;
    String icon;

    @Parcel
    public enum Customize {
        none,
        ambient,
        dual_time
    }

    String path;
    String title;
    String value;
    /**
     * Matched against the key part of "key:value" path segments and against other children's keys.
     * Several lookups call equals on it, so it must be non-null there.
     */
    String key;
    /**
     * Set only by the Customize constructor and createAmbientCustom. Nodes made by the other
     * constructors leave it null.
     */
    Customize custom;

    public Custom() {

    }

    /**
     * The key is the path with every "/" removed, so "/color" becomes "color". path must be
     * non-null, and a non-numeric position makes Integer.valueOf throw NumberFormatException.
     */
    public Custom(String path, String position, String title) {
        this.path = path;
        this.key = path.replace("/", "");
        if (position != null)
            this.position = Integer.valueOf(position);
        this.title = title;
    }

    public Custom(String title) {
        this.title = title;
    }

    public Custom(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * customize must be non-null because name() is read before the switch. For ambient, the gray
     * and hour-only children depend on the flags. For dual_time, each time zone becomes a child
     * whose key comes from its display name and whose title is the zone ID. value stays null in
     * every case.
     */
    public Custom(Context context, Customize customize, boolean hasGrayAmbient, boolean hasTimeOnlyAmbient) {
        this.custom = customize;
        this.key = customize.name();

        switch (customize) {
            case ambient:
                title = "Ambient Mode";
                description = "Control when screen is dimmed";

                if (hasGrayAmbient)
                    childList.add(new Custom(AmbientManager.Ambient.gray.name(), "0", context.getString(R.string.custom_ambient_gray_title)));
                childList.add(new Custom(AmbientManager.Ambient.normal.name(), "0", context.getString(R.string.custom_ambient_full_title)));
                if (hasTimeOnlyAmbient)
                    childList.add(new Custom(AmbientManager.Ambient.normal_hour_min.name(), "0", context.getString(R.string.custom_ambient_hour_title)));

                childList.add(new Custom(AmbientManager.Ambient.simple_analog.name(), "0", context.getString(R.string.custom_ambient_analog_title)));
                childList.add(new Custom(AmbientManager.Ambient.simple_digital.name(), "0", context.getString(R.string.custom_ambient_digital_title)));
                childList.add(new Custom(AmbientManager.Ambient.simple_digital_24.name(), "0", context.getString(R.string.custom_ambient_digital24_title)));

                break;
            case dual_time:
                title = "Dual Time";
                description = "world clock";
                for (TimeZoneList.TimeZoneWithDisplayNames tz : TimeZoneList.getInstance().getTimeZones()) {
                    childList.add(new Custom(tz.getStandardDisplayName(), "0", tz.getTimeZone().getID()));
                }
                break;
            case none:
                title = "None";
                break;
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds "/" + key + ":" + value and compares it to the target. For example, key "color" with
     * value "red" is selected only for "/color:red".
     */
    public boolean isSelected(String targetPath) {
        return ("/" + key + ":" + value).equals(targetPath);
    }

    public ArrayList<Custom> getChildList() {
        return childList;
    }

    /**
     * Drops children whose title is null or empty, since StringUtils.isEmpty treats both as empty.
     */
    public ArrayList<Custom> getVisibleChildList() {
        ArrayList<Custom> list = new ArrayList<>();
        for (Custom c : childList)
            if (!StringUtils.isEmpty(c.getTitle()))
                list.add(c);

        return list;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns the first element whose path equals targetPath, or null if none does. Every element
     * needs a non-null path, because equals is called on it.
     */
    public static Custom getParent(ArrayList<Custom> customs, String targetPath) {
        for (Custom custom : customs) {
            Cons.log("layss " + targetPath + " custom.path " + custom.getPath());
            if (custom.getPath().equals(targetPath)) {
                Cons.log("laysseq " + targetPath + " custom.path " + custom.getPath());
                return custom;
            }
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    /**
     * Maps known titles to a pair of icons. A null or unrecognized title keeps the defaults. The
     * null check comes first because a switch on a null String throws NullPointerException.
     * whiteTheme picks the second icon of the pair.
     */
    public int getIconResId(boolean whiteTheme) {
        int defaultIcon = R.drawable.icon_cus_default;
        int defaultWhiteIcon = R.drawable.icon_default;
        int iconId = defaultIcon;
        int whiteIconId = defaultWhiteIcon;
        if (title == null) {
            iconId = defaultIcon;
            whiteIconId = defaultWhiteIcon;
        } else
            switch (title) {
                case ("Ambient Mode"):
                    iconId = R.drawable.icon_cus_ambient;
                    whiteIconId = R.drawable.icon_ambient;
                    break;
                case ("Night Mode"):
                case ("Theme"):
                case ("Layout"): {
                    iconId = R.drawable.icon_cus_theme;
                    whiteIconId = R.drawable.icon_theme;
                    break;
                }
                case ("Color"): {
                    iconId = R.drawable.icon_cus_color;
                    whiteIconId = R.drawable.icon_color;
                    break;
                }
                case ("Time Format"): {
                    iconId = R.drawable.icon_cus_time;
                    whiteIconId = R.drawable.icon_time;
                    break;
                }
                case ("Animation"): {
                    iconId = R.drawable.icon_cus_ani;
                    whiteIconId = R.drawable.icon_animation;
                    break;
                }
            }

        Cons.log("titlse '" + title + "' " + iconId);
        iconId = whiteTheme ? whiteIconId : iconId;

        return iconId;
    }

    /**
     * Always shows the non-white icon for the title. It returns true when the icon string is null
     * or empty.
     */
    public boolean getImage(ImageView iconView) {
        iconView.setImageResource(getIconResId(false));

        return TextUtils.isEmpty(getIcon());
    }

    public String getIcon() {
        return icon;
    }

    public Customize getCustomize() {
        return custom;
    }

    /**
     * Builds the ambient node from the statuses InstantData reports for this watch. value becomes
     * the first available of gray, normal and hour-only, and stays "" if none of them is
     * available. The three simple modes are always appended. For example, with full and time-only
     * but no gray, the children start normal, normal_hour_min and value is "normal".
     */
    public static Custom createAmbientCustom(Context context, WatchData watchData) {

        Custom ambCustom = new Custom("Ambient Mode");
        ambCustom.custom = Customize.ambient;
        ambCustom.key = Customize.ambient.name();
        ambCustom.description = "Control when screen is dimmed";
        ambCustom.value = "";

        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_gray)) {
            ambCustom.childList.add(new Custom(AmbientManager.Ambient.gray.name(), "0", context.getString(R.string.custom_ambient_gray_title)));
            ambCustom.value = AmbientManager.Ambient.gray.name();
        }
        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_full)) {
            ambCustom.childList.add(new Custom(AmbientManager.Ambient.normal.name(), "0", context.getString(R.string.custom_ambient_full_title)));
            if (StringUtils.isEmpty(ambCustom.value))
                ambCustom.value = AmbientManager.Ambient.normal.name();

        }

        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.time_only)) {
            ambCustom.childList.add(new Custom(AmbientManager.Ambient.normal_hour_min.name(), "0", context.getString(R.string.custom_ambient_hour_title)));
            if (StringUtils.isEmpty(ambCustom.value))
                ambCustom.value = AmbientManager.Ambient.normal_hour_min.name();
        }

        ambCustom.childList.add(new Custom(AmbientManager.Ambient.simple_analog.name(), "0", context.getString(R.string.custom_ambient_analog_title)));
        ambCustom.childList.add(new Custom(AmbientManager.Ambient.simple_digital.name(), "0", context.getString(R.string.custom_ambient_digital_title)));
        ambCustom.childList.add(new Custom(AmbientManager.Ambient.simple_digital_24.name(), "0", context.getString(R.string.custom_ambient_digital24_title)));
        return ambCustom;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Initialized so that constructors can add children directly. generateCustomItemList may
     * replace it with the WatchData's own list.
     */
    ArrayList<Custom> childList = new ArrayList<>();

    String description;

    public String getDescription() {
        return description;
    }

    public void update(Context context, WatchData watchData, AmbientManager ambientManager) {
        updateCustomVisibility(watchData, ambientManager);
    }

    public static void updateCustomVisibility(WatchData watchData, AmbientManager ambientManager) {
        updateCustomVisibility(watchData, ambientManager, null);
    }

    /**
     * functionPath is split on "/" into "key:value" segments. A segment without ":" or starting
     * with ":" is skipped. Values taken from it override the saved customs for the same key.
     */
    public static void updateCustomVisibility(WatchData watchData, AmbientManager ambientManager, String functionPath) {

        // Map each key:value of the function path; these take precedence over the saved customs.
        HashMap<String, String> funcList = new HashMap<>();
        if(functionPath != null){
            String[] paths = functionPath.split("/");
            for(String path : paths){
                int delimeter  = path.indexOf(":");
                if(delimeter > 0){
                    funcList.put(path.substring(0, delimeter), path.substring(delimeter+1, path.length()));
                }
            }
        }


        Cons.log("thiscos data.customs " + watchData.customs.size());
        for (BaseWatchObject object : watchData.getObjectList()) {
            // An object with an empty or null path is always shown. A path-bound object is hidden
            // first and shown only if every key:value segment matches. A path with no such segment
            // stays visible, because isVisible starts true.
            if (!TextUtils.isEmpty(object.path)) {
                object.visible = View.INVISIBLE;
                String[] pathKeyValues = object.path.split("/");
                Cons.log("thiscos " + object.path + " " + pathKeyValues.length);
                int length = pathKeyValues.length;
                boolean isVisible = true;
                for (int ix = 0; ix < length; ix++) {
                    String pathKeyValue = pathKeyValues[ix];
                    int delimeter = pathKeyValue.indexOf(":");
                    if (delimeter > 0) {
                        String objKey = pathKeyValue.substring(0, delimeter);
                        String objValue = pathKeyValue.substring(delimeter + 1, pathKeyValue.length());
                        boolean checkCustom = false;
                        // For example, with path "/theme:dark/color:red" and functionPath
                        // "/color:red", color is checked against funcList and matches. theme falls
                        // through to the saved customs and matches only if some custom has key
                        // "theme" and value "dark".
                        if (funcList.containsKey(objKey)){
                            if(TextUtils.equals(funcList.get(objKey), objValue)){
                                checkCustom = true;
                            }
                        } else{
                            // Every custom is scanned with no early exit, and any match sets
                            // checkCustom. Each custom must have a non-null key and value here,
                            // since equals is called on both.
                            for (Custom custom : watchData.customs) {
                                if (custom.getKey().equals(objKey)) {
                                    if (custom.getValue().equals(objValue)) {
                                        checkCustom = true;
                                    }
                                }
                                Cons.log("thiscoscs checkCondition "+objKey +":"+objValue +" ? "+checkCustom +" customkey "+custom.getKey()+":"+custom.getValue());
                            }
                        }
                        // Because the flag starts true and is ANDed, a single failed segment keeps
                        // the object hidden.
                        isVisible = isVisible & checkCustom;
                    }
                }
                if (isVisible) {
                    object.visible = View.VISIBLE;
                }
            } else {
                object.visible = View.VISIBLE;
            }
        }
        // Every custom keyed "ambient" passes its value to the ambient manager. The fallback mode
        // is gray when the watch reports a gray ambient status, and normal otherwise.
        if(ambientManager != null) {
            for (Custom custom : watchData.customs) {
                if (custom.getKey().equals(Customize.ambient.name())) {
                    ambientManager.setAmbientMode(custom.getValue(), InstantData.getInstance().hasGrayAmbientStatus(watchData) ? AmbientManager.Ambient.gray : AmbientManager.Ambient.normal);
                }
            }
        }
        // Runs on every call, after visibility and the ambient mode are set, including when
        // ambientManager is null.
        watchData.drawCacheInit();
    }


    public static void updateFunction(String path){

    }

    /**
     * Looks only at direct children. It takes the first child whose key matches, and returns def
     * if no child matches or that child's value is null.
     */
    public String getValue(String key, String def) {
        String value = def;
        if (getChildList() != null)
            for (Custom child : getChildList()) {
                if (child.getKey().equals(key)) {
                    if (child.getValue() != null)
                        value = child.getValue();

                    break;
                }
            }
        return value;
    }

    /**
     * Holds string flags. generateCustomItemList reads "menu" and "none" from it, each parsed with
     * Boolean.valueOf.
     */
    public HashMap<String, String> extra = new HashMap<>();

    public String getExtraValue(String key) {
        return extra.get(key);
    }

    /**
     * Writes this node as JSON under "json" in a preferences file named after its title. commit
     * writes synchronously.
     */
    public void save(Context context) {
        Gson gson = new Gson();
        String customJson = gson.toJson(this);

        SharedPreferences pref = context.getSharedPreferences(getTitle(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("json", customJson);
        editor.commit();
    }

    /**
     * When nothing is saved, the default is "", and Gson returns null for empty input, so callers
     * must handle null.
     */
    public static Custom getCustomizationData(Context context, String title) {

        SharedPreferences pref = context.getSharedPreferences(title, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(pref.getString("json", ""), Custom.class);

    }

    public static Custom getCustomizationData(Context context, WatchData watchData) {
        return getCustomizationData(context, watchData.getTitle());

    }

    public static Custom getCustomizationFull(Context context, WatchData data, String defaultValue) {

        // The fresh tree uses watchData.customs itself as its child list when that list is
        // non-null. The setValue calls below therefore also change the WatchData customs that
        // updateCustomVisibility reads.
        Custom newCustom = generateCustomItemList(context, data, defaultValue);
        Custom savedCustom = getCustomizationData(context, data);

        if (savedCustom != null) {
            // Only direct children are merged, by key. A fresh child with no saved counterpart
            // keeps its generated value.
            for (Custom freshChild : newCustom.getChildList()) {
                for (Custom savedChild : savedCustom.getChildList()) {
                    if (freshChild.getKey().equals(savedChild.getKey()))
                        freshChild.setValue(savedChild.getValue());
                }
            }
        }

        return newCustom;
    }

    /**
     * Sets the value only on the first child with the key whose value is still null, so a value
     * that is already set is never overwritten.
     */
    private static void setDefaultValue(Custom parent, String key, String value) {
        for (Custom child : parent.getChildList()) {
            if (child.getKey().equals(key))
                if (child.getValue() == null) {
                    child.setValue(value);
                    break;
                }
        }
    }

    private static Custom generateCustomItemList(Context context, WatchData watchData, String defaultThemeName) {
        Custom mainList = new Custom(watchData.getTitle());

        mainList.key = watchData.getTitle();
        mainList.value = defaultThemeName;
        // The WatchData's list is reused rather than copied, which is why both insertions below
        // check for an existing child first: repeated calls would otherwise add duplicates to the
        // same list.
        if (watchData.customs != null) {
            Cons.log("customss "+watchData.customs.size());
            mainList.childList = watchData.customs;
            for(Custom child : mainList.childList){
                // Applies when both extra flags parse as true. It prepends a child keyed "none"
                // titled ".. None", unless that child already exists in this custom's children.
                if(Boolean.valueOf(child.getExtraValue("menu")) && Boolean.valueOf(child.getExtraValue("none")) && child.getChild("none") == null) {
                    child.getChildList().add(0, new Custom("none", "0", ".. None"));
                }
            }
        } else {
            mainList.childList = new ArrayList<>();
        }

        // The generated ambient node always goes first, unless a child keyed "ambient" is already
        // present.
        if (mainList.getChild(Customize.ambient.name()) == null)
            mainList.childList.add(0, createAmbientCustom(context, watchData));


        return mainList;
    }

    public void put(String key, String value) {
        extra.put(key, value);
    }

    public String get(String key) {
        return extra.get(key);
    }

    /**
     * Returns the first direct child whose key equals cusKey exactly, or null if there is none.
     * Every child key must be non-null.
     */
    public Custom getChild(String cusKey) {
        for (Custom child : childList) {
            if (child.key.equals(cusKey)) {
                return child;
            }
        }
        return null;
    }
}
