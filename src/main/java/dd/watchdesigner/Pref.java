package dd.watchdesigner;

import android.content.Context;

/**
 * The last shape the watch reported; WatchService stores it when the watch applies the face.
 */
public class Pref {
    private static final String KEY_IS_ROUND = "is_round";

    public static boolean isRound = true;

    public static boolean isRound(Context context) {
        isRound = Cons.getPref(context).getBoolean(KEY_IS_ROUND, isRound);
        return isRound;
    }

    public static void setRound(Context context, boolean round) {
        isRound = round;
        Cons.getPref(context).edit().putBoolean(KEY_IS_ROUND, round).commit();
    }
}
