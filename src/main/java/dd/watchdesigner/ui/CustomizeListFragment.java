/*
 * Shows the current watch face's top-level customization options as a list and opens a preview
 * screen for the option that is tapped. The option tree lives in the shared Cons.customItemParent.
 * If it is absent, the face is loaded in the background from ClockWidgetUtil's current directory,
 * dummy weather and battery values are put into InstantData, and the tree is built before the list
 * gets its adapter. Tapping stores the chosen option in Cons.customItem and then starts
 * CustomizePreviewActivity. On return from a pause, saved values are copied back into the tree by
 * key and the list is rebuilt.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.mobile.LoadWatchFaceTask;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.weather.WeatherInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class CustomizeListFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private ListView list;

	boolean paused = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_customize_list, null);
		list = (ListView) view.findViewById(R.id.list);
		if (Pref.isRound)
			InstantData.getInstance().currentScreenShape = InstantData.ScreenShape.round;
		else
			InstantData.getInstance().currentScreenShape = InstantData.ScreenShape.square;
		// A tree built on an earlier visit is reused; otherwise it is loaded asynchronously, and
		// the list stays empty until then.
		if (Cons.customItemParent ==null){
			File dir = ClockWidgetUtil.getCurrentDir(getActivity());
			if (dir!=null) {
				new LoadWatchFaceTask() {

					@Override
					protected void onPostExecute(ClockWidgetPainter painter)
					{
						super.onPostExecute(painter);
						// The fragment may have been detached while loading; in that case nothing
						// is touched.
						if(isAdded()) {
							Cons.painter = painter;
							InstantData.getInstance().setWeatherCurrent(WeatherInfo.getDummyCurrent());
							InstantData.getInstance().setWeatherForecast(WeatherInfo.getDummyForecast());
							// Random battery readings from 50 to 99 each, since nextInt(50) yields
							// 0 to 49.
							InstantData.getInstance().setBattery(new Random().nextInt(50)+50, new Random().nextInt(50)+50);
							InstantData.getInstance().setCurrentScreenShape(Pref.isRound? InstantData.ScreenShape.round: InstantData.ScreenShape.square);

							if(getActivity()!=null) {
								// Builds the full option tree from the painter's widget data and
								// the current file name, then lets Custom update visibility from
								// that data and the painter's ambient manager.
								Cons.customItemParent = Custom.getCustomizationFull(getActivity(), Cons.painter.getWidgetData(), Cons.getFileName());
								Custom.updateCustomVisibility(Cons.painter.getWidgetData(), painter.getAmbientManager());
							}
							list.setAdapter(new CustomizeListAdapter(getActivity(), Cons.customItemParent.getVisibleChildList()));
						}
					}
				}.execute(dir);
			}

			else {
				// With no face directory to load from, the host activity is closed.
				getActivity().finish();
			}
		}
		else
			list.setAdapter(new CustomizeListAdapter(getActivity(), Cons.customItemParent.getVisibleChildList()));
		list.setOnItemClickListener(this);
		getActivity().setTitle("Customize");

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Tells onResume to refresh values, since another screen such as the preview may have
		// saved new ones in the meantime.
		paused=true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Until the face has loaded there is no tree yet; onPostExecute builds the list then.
		if(paused && Cons.customItemParent != null)
		{
			// Reloads the stored customization and copies each saved value onto the tree child
			// with the same key; children with no saved match keep their value. The nested loops
			// check every pair, so 5 tree children and 4 saved ones make 20 key comparisons.
			Custom saved=Custom.getCustomizationData(getActivity(), Cons.painter.getWidgetData());
			if (saved!=null)
				for (Custom c:Cons.customItemParent.getVisibleChildList())
					for (Custom c1:saved.getVisibleChildList()){
						if (c.getKey().equals(c1.getKey()))
							c.setValue(c1.getValue());
				}
			// A new adapter is needed because the adapter copies the list when it is constructed.
			list.setAdapter(new CustomizeListAdapter(getActivity(), Cons.customItemParent.getVisibleChildList()));
			paused=false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row's ViewHolder, set in getView, holds the Custom it shows, so the position is not
		// used.
		Custom item = ((CustomizeListAdapter.ViewHolder)view.getTag()).getItem();
		// Passed on through the shared Cons field, which the preview fragment reads in
		// onCreateView.
		Cons.customItem = item;
		Intent intent = new Intent(getActivity(), CustomizePreviewActivity.class);
		// If the preview activity is already on top of the stack, it is reused instead of being
		// stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(dd.watchmaster.common.R.anim.slide_in_right, dd.watchmaster.common.R.anim.slide_out_left);
	}



	/**
	 * Shows a snapshot of the given children: the constructor copies the list, so children later
	 * added to or removed from the tree appear only with a new adapter, while edits to the same
	 * Custom objects do show.
	 */
	public class CustomizeListAdapter extends BaseAdapter
	{
		private final ArrayList<Custom> list;
		public CustomizeListAdapter(Activity activity, ArrayList<Custom> list)
		{
			this.list=new ArrayList<Custom>();
			for (Custom c:list){
				this.list.add(c);
			}
		}

		@Override
		public int getCount()
		{
			return  list.size();
		}

		@Override
		public Custom getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every id is 0; the click handler finds the item through the row tag, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Only new rows are inflated and given a ViewHolder; recycled rows keep their holder
			// and are just refilled.
			if (convertView==null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			((ViewHolder)convertView.getTag()).setup(getItem(position));
			return convertView;
		}

		public class ViewHolder {
			private final TextView title;
			private final TextView description;
			private final ImageView icon;
			private Custom item;

			public ViewHolder(View convertView)
			{
				this.title= (TextView) convertView.findViewById(dd.watchmaster.common.R.id.title);
				this.icon = (ImageView) convertView.findViewById(R.id.icon);
				this.description = (TextView) convertView.findViewById(R.id.description);
			}

			public void setup(Custom item){
				this.item=item;
				this.title.setText(item.getTitle());
				String description=getDescription(item);
				// The description line is hidden when no child matches the current value.
				if (TextUtils.isEmpty(description))
					this.description.setVisibility(View.GONE);
				else {
					this.description.setVisibility(View.VISIBLE);
					this.description.setText(description);
				}
				// The Custom loads its own image into the row's icon view.
				item.getImage(icon);
			}
			/**
			 * Returns the title of the first child whose key equals this item's current value,
			 * e.g. value "red" with children keyed "blue" and "red" gives the second child's
			 * title; with no match it returns an empty string.
			 */
			private String getDescription(Custom item){
				for (Custom c:item.getVisibleChildList())
					if (item.getValue().equals(c.getKey()))
						return c.getTitle();
				return "";
			}

			public Custom getItem()
			{
				return item;
			}
		}
	}
}
