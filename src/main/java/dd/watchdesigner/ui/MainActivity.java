/*
 * Drives the home screen: a toolbar with a contact menu, a swipeable pager of watch preview images
 * with a dot indicator, and four tappable option tiles. onCreate wires these in order, starts
 * WatchService, asks for location permission when WeatherManager reports it missing, and sends
 * WatchService a "wear_install" request. Each tile's container view carries an OptionItem as its
 * tag, and the shared onClick hands that item to onItemClick, which picks an action from the
 * item's icon resource. Page changes call setupPagerIndicator so the highlighted dot follows the
 * current page.
 */
package dd.watchdesigner.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dd.watchdesigner.Cons;
import dd.watchdesigner.moderntimes.R;
import dd.watchdesigner.service.WatchService;
import dd.watchdesigner.ui.dialog.DialogWatchMaster;
import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.mobile.weather.WeatherManager;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {


	/**
	 * Request code sent with the location permission request, so the permission result can be
	 * matched to it.
	 */
	public static final int RequestLocationPermission= 21;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// set toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setTitle(Cons.TITLE+" by "+Cons.DESIGNER);
		toolbar.inflateMenu(R.menu.main_menu);
		toolbar.setOnMenuItemClickListener(this);

		// preview pager sized to the screen width
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Height keeps a fixed 870:1080 ratio to the screen width, multiplying before dividing so
		// integer division loses little; a 720-pixel-wide screen gives 720*870/1080 = 580.
		int height = width * 870 / 1080;
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		pager.setAdapter(new WatchPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageSelected(int position) {
				// Repaint the dots each time a new page becomes current.
				setupPagerIndicator();
			}
			public void onPageScrollStateChanged(int state) {
			}
		});
		startService(new Intent(this, WatchService.class));
		// Paint the dots once for the starting page, because onPageSelected only fires on later
		// page changes.
		setupPagerIndicator();

		// Only the first tile has a badge; the -1 passed to the others fails the badgeResId > 0
		// check in setupContent, so they show none.
		setupContent(findViewById(R.id.mainItem_LT_layout), new OptionItem(R.drawable.icon_watchmaster, R.string.main_watchmaster_title, R.string.main_watchmaster_description, R.drawable.badge_free, "watchmaster"));
		setupContent(findViewById(R.id.mainItem_RT_layout), new OptionItem(R.drawable.icon_customize, R.string.main_display_title, R.string.main_display_description, -1, "display"));
		setupContent(findViewById(R.id.mainItem_LB_layout), new OptionItem(R.drawable.icon_morewatch, R.string.main_morewatchface_title, R.string.main_morewatchface_description, -1, "more_watches"));
		setupContent(findViewById(R.id.mainItem_RB_layout), new OptionItem(R.drawable.icon_rate, R.string.main_rate_title, R.string.main_rate_description, -1, "rate"));
		// The permission is requested only when WeatherManager reports it missing.
		if(!WeatherManager.getInstance().checkLocationPermision(this)){
			Toast.makeText(this, "For the weather update, your location permissions are required.", Toast.LENGTH_SHORT).show();
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, RequestLocationPermission);
		}
		// Tapping the indicator row asks WatchService to handle a "weather" action.
		findViewById(R.id.pager_indicator).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent watchIntent = new Intent(MainActivity.this, WatchService.class);
				watchIntent.setAction("weather");
				startService(watchIntent);
			}
		});
		wearInstall();
	}

	private void wearInstall() {
		Intent intent = new Intent(this, WatchService.class);
		intent.setAction("wear_install");
		startService(intent);
	}

	/**
	 * Walks every dot in the indicator layout: the dot at the pager's current index gets the "on"
	 * image and the rest get "off". Dots at index PREVIEW_COUNT or beyond are hidden, so no dot is
	 * shown past the adapter's page count; with PREVIEW_COUNT 3 and five dots, dots 3 and 4 go
	 * GONE.
	 */
	private void setupPagerIndicator(){
		int current = pager.getCurrentItem();
		LinearLayout indicator = (LinearLayout) findViewById(R.id.pager_indicator);
		for (int i=0;i<indicator.getChildCount();i++){
			ImageView iv = (ImageView) indicator.getChildAt(i);
			if (i == current){
				iv.setImageResource(R.drawable.icon_paging_on);
			}else {
				iv.setImageResource(R.drawable.icon_paging_off);
			}
			if (Cons.PREVIEW_COUNT <= i){
				iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tags the container with its item so onClick can recover it, and inflates the shared tile
	 * layout into it, so the container must be a ViewGroup. Badge, title and icon are filled in
	 * only when the item supplies them; otherwise the layout's defaults stay.
	 */
	private void setupContent(View view, OptionItem item) {
		view.setTag(item);
		view.setOnClickListener(this);
		View itemView = View.inflate(this, R.layout.main_menu_item, null);
		((ViewGroup) view).addView(itemView);

		// set item badge image
		if (item.badgeResId > 0) {
			((ImageView) itemView.findViewById(R.id.itemBadgeImageView)).setImageResource(item.badgeResId);
			itemView.findViewById(R.id.itemBadgeImageView).setVisibility(View.VISIBLE);
		}

		// set item title
		if (StringUtils.isNotEmpty(item.title)) {
			((TextView) itemView.findViewById(R.id.itemTitleTextView)).setText(item.title);
		}

		// set item icon
		if (item.iconResId > 0) {
			((ImageView)itemView.findViewById(R.id.itemIconImageView)).setImageResource(item.iconResId);
		}
	}

	@Override
	public void onClick(View v) {
		// Only views tagged by setupContent carry an OptionItem, so clicks on any other view are
		// ignored.
		if (v.getTag() instanceof OptionItem) {
			onItemClick(((OptionItem) v.getTag()));
		}
	}

	/**
	 * Dispatches on the icon resource, so the icon doubles as the tile's identity and the tag
	 * string is not consulted. Branches that act on their own (the dialog, the market helper)
	 * leave intent null, so nothing more is started.
	 */
	public void onItemClick(OptionItem item) {
		Intent intent = null;
		switch (item.iconResId) {
			case R.drawable.icon_watchmaster:
				// Launch the companion app when it is installed; otherwise show the dialog that
				// points to its store page.
				if (Cons.isPackageInstalled("dd.watchmaster", this)) {
					intent = getPackageManager().getLaunchIntentForPackage("dd.watchmaster");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					new DialogWatchMaster(this).show();
				}
				break;
			case R.drawable.icon_customize:
				intent = new Intent(this, CustomizeListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case R.drawable.icon_morewatch:
				Cons.startMarketActivity(this);
				break;
			case R.drawable.icon_rate:
				// Opens this app's own store listing, built from the running package name.
				Uri uri = Uri.parse("market://details?id="+getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			default:
				break;
		}

		if (intent != null) {
			try {
				startActivity(intent);
				MainActivity.this.overridePendingTransition(dd.watchmaster.common.R.anim.slide_in_right, dd.watchmaster.common.R.anim.slide_out_left);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Describes one tile. The title and description resources are turned into text in the
	 * constructor, which needs MainActivity.this and so an inner class. A badge value of zero or
	 * less means no badge.
	 */
	public class OptionItem {
		private final int iconResId;
		private final String title;
		private final String description;
		private final String tag;
		private final int badgeResId;

		public OptionItem(final int iconResId, final int title, final int description, final int badge, final String tag) {
			this.iconResId = iconResId;
			this.title = MainActivity.this.getString(title);
			this.description = MainActivity.this.getString(description);
			this.tag = tag;
			this.badgeResId = badge;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.menu_contact_us:
				// ConfigManager supplies the template, with a built-in default given as the second
				// argument; the literal token Cons.TITLE in it is replaced with the real title
				// before parsing.
				Uri uri = Uri.parse(
						ConfigManager.getInsatnce().getString("uri_send_email", "mailto:contact@designer.example?subject=[WatchFace: Cons.TITLE ]")
								.replace("Cons.TITLE", Cons.TITLE)
				);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;
			default:  break;
		}


		if (intent != null) {
			try {
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}

		// Returns false, so the click is not reported as handled even when an activity was
		// started.
		return false;
	}


	/**
	 * Serves one ImageView per preview page; the page view itself is the key object returned to
	 * the pager.
	 */
	public class WatchPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() { return Cons.PREVIEW_COUNT; }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(MainActivity.this);
			// Looks up the drawable by name, numbering from 1 with a "0" prefix: position 0 loads
			// preview_01 and position 2 loads preview_03.
			int drawableResourceId = getResources().getIdentifier( "preview_0"+(position+1), "drawable", getPackageName() );
			iv.setImageResource(drawableResourceId);
			((ViewPager) container).addView(iv, 0);
			return iv;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return view == object;
		}
	}
}
