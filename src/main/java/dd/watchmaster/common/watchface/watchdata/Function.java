/*
 * Holds one function binding: a key, package, class and action strings, and the changeCustom
 * value. create builds it from a parsed attribute map, and Function$$Parcelable passes it through
 * parcels.
 */
package dd.watchmaster.common.watchface.watchdata;

import java.util.HashMap;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Function {
    /**
     * The fields stay package-private so that Function$$Parcelable, in the same package, can read
     * and set them directly.
     */
    String key;
    String changeCustom;
    String packageName;
    String className;
    String action;

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getChangeCustom() {
        return changeCustom;
    }

    public String getAction() {
        return action;
    }

    /**
     * Keys missing from data leave the matching field null. The "path" entry fills changeCustom.
     */
    public static Function create(HashMap<String, String> data) {
        Function function = new Function();
        function.key = data.get("function");
        function.changeCustom = data.get("path");
        function.className = data.get("class_name");
        function.packageName = data.get("package_name");
        function.action = data.get("action");
        return function;
    }
}
