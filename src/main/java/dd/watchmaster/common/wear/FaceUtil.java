/*
 * Static lookups over unpacked faces and settings: whether a face directory or its preview exists,
 * the current face name, the live wallpaper package, and a parser that turns a pipe-separated
 * gravity string into an int flag set.
 */
package dd.watchmaster.common.wear;

import android.app.WallpaperManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import dd.watchmaster.common.watchface.ClockWidgetUtil;

import java.io.File;

public class FaceUtil {
    public static boolean isExist(Context context, String projectName, String fileName) {
        File dir = ClockWidgetUtil.getCurrentDir(context);
        Cons.log("FaceUtil.isExsit " + dir.getPath());
        // Each entry is only logged; the result depends solely on whether the projectName;fileName
        // directory exists.
        for (File file : dir.listFiles()) {
            Cons.log("FaceUtil.isExsit " + file.getName());

        }
        return new File(dir, projectName + ";" + fileName).exists();
    }

    public static boolean isPreviewExist(Context context, String projectName, String fileName) {
        File dir = ClockWidgetUtil.getCurrentDir(context);


        File direct = new File(dir, projectName + ";" + fileName);
        return new File(direct, "preview.png").exists();
    }

    public static String getCurrentWatchFaceFileName(Context context) {
        // Returns null when no face name is stored in the "pref" file.
        return Cons.getPref(context).getString("current_watchface", null);
    }

    public static String getCurrentWallpaperPackageName(Context context) {
        // The literal string "null" is returned whenever the lookup throws, for example when
        // getWallpaperInfo returns null because no live wallpaper is set.
        String wallpaperPackageName = "null";
        try {
            wallpaperPackageName = WallpaperManager.getInstance(context).getWallpaperInfo().getPackageName();
        } catch (Exception e) {
        }
        return wallpaperPackageName;
    }

    public static int getGravity(String gravity) {
        // Starts at -1, which is returned for null or empty input; the first token replaces it and
        // later tokens are ORed in.
        int flag = -1;

        if (!TextUtils.isEmpty(gravity)) {
            String grav[] = gravity.split("\\|");
            for (String ss : grav) {
                // Unrecognised tokens contribute 0, so "left|foo" gives Gravity.LEFT and "foo"
                // alone gives 0.
                int tmp = 0;
                if (ss.equals("left")) {
                    tmp = Gravity.LEFT;
                }
                if (ss.equals("right")) {
                    tmp = Gravity.RIGHT;
                }
                if (ss.equals("center")) {
                    tmp = Gravity.CENTER;
                }
                if (ss.equals("bottom")) {
                    tmp = Gravity.BOTTOM;
                }
                if (ss.equals("center_horizontal")) {
                    tmp = Gravity.CENTER_HORIZONTAL;
                }
                if (ss.equals("center_vertical")) {
                    tmp = Gravity.CENTER_VERTICAL;
                }
                if (ss.equals("center_vertical")) {
                    tmp = Gravity.CENTER_VERTICAL;
                }
                // Protect tokens match only in lower case, such as protect_status_bar.
                if (ss.equals("PROTECT_STATUS_BAR".toLowerCase())) {
                    tmp = 1;
                }
                if (ss.equals("PROTECT_HOTWORD_INDICATOR".toLowerCase())) {
                    tmp = 2;
                }
                if (ss.equals("PROTECT_WHOLE_SCREEN".toLowerCase())) {
                    tmp = 4;
                }
                if (flag == -1) {
                    flag = tmp;
                } else {
                    flag |= tmp;
                }
            }

        }
        return flag;
    }
}
