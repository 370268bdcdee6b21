/*
 * Holds this face's fixed identity (title, designer, preview count, project and file names), the
 * static state the customize screens share, and two helpers: a check for an installed package and
 * a store search for the designer's other faces. The project and file names together name the
 * face's folder, and they travel with the install, face and preview messages that WatchService
 * sends.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.watchdata.Custom;

/**
 * Constants of this watch face; log and getPref come from the common wear Cons.
 */
public class Cons extends dd.watchmaster.common.wear.Cons {
    public static final String TITLE = "Modern Times";
    public static final String DESIGNER = "Watch Designer";
    public static final int PREVIEW_COUNT = 3;
    public static final int REQUEST_CODE_SUCCESS = 100;

    private static final String PROJECT_NAME = "moderntimes";
    private static final String FILE_NAME = "1";

    /**
     * Shared between the customize screens: the option tree, the option being edited and the
     * painter of the loaded face.
     */
    public static Custom customItemParent;
    public static Custom customItem;
    public static ClockWidgetPainter painter;

    public static String getProjectName() {
        return PROJECT_NAME;
    }

    public static String getFileName() {
        return FILE_NAME;
    }

    /**
     * Asks the package manager for the package's info only to learn whether it exists.
     * NameNotFoundException is the "not installed" answer, and the info itself is discarded.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startMarketActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DESIGNER));
        // NEW_TASK lets the store screen open as its own task. When no app handles the market URI,
        // the exception is printed and nothing opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
