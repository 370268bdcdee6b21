package dd.watchdesigner.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dd.watchdesigner.Cons;
import dd.watchdesigner.moderntimes.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsTitleTilesAndPagerDots() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Toolbar toolbar = activity.findViewById(R.id.header_toolbar);
        assertEquals(Cons.TITLE + " by " + Cons.DESIGNER, toolbar.getTitle().toString());
        assertEquals("WatchMaster", tileTitle(activity, R.id.mainItem_LT_layout));
        assertEquals("Customize", tileTitle(activity, R.id.mainItem_RT_layout));
        assertEquals("More Watches", tileTitle(activity, R.id.mainItem_LB_layout));
        assertEquals("Rate", tileTitle(activity, R.id.mainItem_RB_layout));

        LinearLayout dots = activity.findViewById(R.id.pager_indicator);
        assertEquals(R.drawable.icon_paging_on, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(R.drawable.icon_paging_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_paging_on, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
    }

    private static String tileTitle(MainActivity activity, int tileId) {
        return ((TextView) activity.findViewById(tileId).findViewById(R.id.itemTitleTextView)).getText().toString();
    }
}
