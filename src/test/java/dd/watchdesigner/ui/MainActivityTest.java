/*
 * Checks MainActivity's main screen: the toolbar title, the four tile captions, the pager dots,
 * and which intent each tile or menu item starts. Started activities are only recorded by the
 * shadow and read back in launch order, never actually run. Some tests push values into the
 * ConfigManager singleton to override a URI, then reset them in a finally block, because the
 * singleton outlives the test. An empty string is the reset value used.
 */
package dd.watchdesigner.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import dd.watchdesigner.Cons;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.mobile.ConfigManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsTitleTilesAndPagerDots() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Toolbar toolbar = activity.findViewById(R.id.header_toolbar);
        // The title joins the constants TITLE and DESIGNER with ' by '.
        assertEquals(Cons.TITLE + " by " + Cons.DESIGNER, toolbar.getTitle().toString());
        // Each tile layout holds a caption text view; the four captions tell the tiles apart for
        // the click tests below.
        assertEquals("WatchMaster", tileTitle(activity, R.id.mainItem_LT_layout));
        assertEquals("Customize", tileTitle(activity, R.id.mainItem_RT_layout));
        assertEquals("More Watches", tileTitle(activity, R.id.mainItem_LB_layout));
        assertEquals("Rate", tileTitle(activity, R.id.mainItem_RB_layout));

        LinearLayout dots = activity.findViewById(R.id.pager_indicator);
        // On start the first dot shows the on drawable.
        assertEquals(R.drawable.icon_paging_on, dotRes(dots, 0));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // After moving to page 2 the on drawable leaves dot 0 and appears on dot 2, so the dots
        // follow the pager position.
        assertEquals(R.drawable.icon_paging_off, dotRes(dots, 0));
        assertEquals(R.drawable.icon_paging_on, dotRes(dots, 2));
    }

    @Test
    public void contactUsOpensMailtoWithTitleOrTheConfiguredUri() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.header_toolbar);

        // The menu action is run through the toolbar's menu without opening it; before any
        // override the mail subject wraps TITLE in the WatchFace prefix.
        toolbar.getMenu().performIdentifierAction(R.id.menu_contact_us, 0);
        assertEquals("mailto:contact@designer.example?subject=[WatchFace: " + Cons.TITLE + " ]",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A configured uri_send_email replaces the default, and the literal text Cons.TITLE inside
        // it is expected to be replaced by the real title.
        ConfigManager.getInsatnce().setConfig(new JSONObject().put("uri_send_email", "mailto:team@example.org?subject=Cons.TITLE"));
        try {
            toolbar.getMenu().performIdentifierAction(R.id.menu_contact_us, 0);
            assertEquals("mailto:team@example.org?subject=" + Cons.TITLE, shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // Resetting to an empty string brings back the default URI for later tests that share
            // the singleton.
            ConfigManager.getInsatnce().setConfig(new JSONObject().put("uri_send_email", ""));
        }
    }

    @Test
    public void watchMasterTileLaunchesTheAppWhenInstalled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The package manager shadow gets an installed package with a launcher activity, so a
        // launch intent can be resolved for it.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "dd.watchmaster";
        pm.installPackage(info);
        ComponentName main = new ComponentName("dd.watchmaster", "dd.watchmaster.MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        // With the app resolvable, the tile starts it directly with only FLAG_ACTIVITY_NEW_TASK
        // set and shows no dialog.
        activity.findViewById(R.id.mainItem_LT_layout).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("dd.watchmaster", started.getComponent().getPackageName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void watchMasterTileOffersTheStoreWhenMissing() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Without that package the tile opens a dialog instead; its button leads to the store and
        // closes the dialog.
        activity.findViewById(R.id.mainItem_LT_layout).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_button).performClick();
        // The market URI for the package id is what is expected when no uriWatchmaster is
        // configured.
        assertEquals("market://details?id=dd.watchmaster", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A configured uriWatchmaster replaces the store URI that the dialog button opens.
        ConfigManager.getInsatnce().setConfig(new JSONObject().put("uriWatchmaster", "https://store.example/watchmaster"));
        try {
            activity.findViewById(R.id.mainItem_LT_layout).performClick();
            // The second click shows a new dialog, so the latest one is fetched again.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_button).performClick();
            assertEquals("https://store.example/watchmaster", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            ConfigManager.getInsatnce().setConfig(new JSONObject().put("uriWatchmaster", ""));
        }
    }

    @Test
    public void otherTilesOpenCustomizeStoreListingAndRating() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Tiles are clicked in turn and each recorded intent is taken in order, one assertion per
        // click.
        activity.findViewById(R.id.mainItem_RT_layout).performClick();
        assertEquals(CustomizeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.mainItem_LB_layout).performClick();
        // The store search uses the publisher query with the designer name.
        assertEquals("market://search?q=pub:" + Cons.DESIGNER, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.mainItem_RB_layout).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // The rate tile opens the store page of this app's own package in a new task.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, rate.getFlags());
    }

    @Test
    public void locationPermissionIsAskedWhenMissing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Robolectric grants no runtime permissions by default, so creating the activity already
        // asks for location with the activity's request code and shows the explaining toast.
        assertEquals(MainActivity.RequestLocationPermission, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("For the weather update, your location permissions are required.", ShadowToast.getTextOfLatestToast());
    }

    private static String tileTitle(MainActivity activity, int tileId) {
        // Searches inside the given tile, so the caption id shared by all four tiles resolves to
        // that tile's caption.
        return ((TextView) activity.findViewById(tileId).findViewById(R.id.itemTitleTextView)).getText().toString();
    }

    private static int dotRes(LinearLayout dots, int index) {
        // Reads back the resource id the dot's drawable was created from, so the checks compare
        // resources rather than drawable objects.
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
