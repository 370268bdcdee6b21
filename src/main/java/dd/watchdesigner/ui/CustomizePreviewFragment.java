/*
 * Lets the user pick one value for the option held in Cons.customItem, shown as a checked list
 * beside a live preview of the watch face. A Handler redraws the preview from Cons.painter every
 * 50 ms from view creation until detach. Picking a row stores its key as the option's value,
 * copies that child's value into matching entries of Cons.customItemParent, saves the tree,
 * updates visibility and sends the new configuration JSON to WatchService. For the ambient option,
 * the painter is in ambient mode while this screen is resumed and leaves it on pause.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.moderntimes.R;
import dd.watchdesigner.service.WatchService;
import dd.watchmaster.common.util.OnTapDetector;
import dd.watchmaster.common.watchface.watchdata.Custom;

import java.util.ArrayList;

public class CustomizePreviewFragment extends Fragment implements AdapterView.OnItemClickListener, OnTapDetector.OnTapCommandListener
{
	private ImageView preview;

	private CustomizeListAdapter adapter;

	/**
	 * Each message draws one frame sized to the preview's visible rectangle and schedules the next
	 * one 50 ms later, so a single message keeps the loop going; round screens get the bitmap
	 * wrapped in RoundImage. Errors are printed and the loop continues.
	 */
	Handler handler= new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try {
				Rect previewRect = new Rect();
				preview.getGlobalVisibleRect(previewRect);
				if (Pref.isRound(getActivity()))
					preview.setImageDrawable(new RoundImage(Cons.painter.getWidgetImage(previewRect)));
				else
					preview.setImageBitmap(Cons.painter.getWidgetImage(previewRect));
			}catch (Exception e){
				e.printStackTrace();
			}
			handler.sendEmptyMessageDelayed(0, 50);
			return false;
		}
	});
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_customize_preview, null);
		setupShape(view);

		ListView list = (ListView) view.findViewById(R.id.list);
		ArrayList<Custom> options = Cons.customItem.getVisibleChildList();
		adapter =new CustomizeListAdapter(getActivity(), options);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		getActivity().setTitle("");
		// Clears any pending frame before starting, so only one redraw loop runs.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
		Cons.log("ambientMode "+Cons.customItem.getKey()+" "+ Custom.Customize.ambient.name());
		// Ambient mode is switched on here and in onResume and switched off in onPause.
		if (Cons.customItem.getKey().equals(Custom.Customize.ambient.name())){
			Cons.painter.setAmbientMode(true);
		}

		return view;
	}

	/**
	 * The preview holder has two children: index 0 is used on round screens and index 1 on square
	 * ones. The other child is hidden, and the preview view and its tap listener come from the
	 * visible one. A null view falls back to getView().
	 */
	public void setupShape(View view){
		if (view==null)
			view=getView();
		((FrameLayout)view.findViewById(R.id.preview_holder)).getChildAt(Pref.isRound(getActivity())?1:0).setVisibility(View.GONE);
		((FrameLayout)view.findViewById(R.id.preview_holder)).getChildAt(Pref.isRound(getActivity())?0:1).setVisibility(View.VISIBLE);
		preview = (ImageView) ((FrameLayout)view.findViewById(R.id.preview_holder)).getChildAt(Pref.isRound(getActivity())?0:1).findViewById(R.id.preview);
		preview.setOnTouchListener(new OnTapDetector(getActivity(), this));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (Cons.customItem.getKey().equals(Custom.Customize.ambient.name())){
			Cons.painter.setAmbientMode(true);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Cons.painter.setAmbientMode(false);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Cons.log("lfifee onDetach");
		// Stops the redraw loop so it no longer runs once the fragment has left.
		handler.removeMessages(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Custom item = ((CustomizeListAdapter.ViewHolder)view.getTag()).getItem();
		// The option's value becomes the tapped child's key, which the checkboxes compare against.
		Cons.customItem.setValue(item.getKey());
		Cons.log("setkey "+Cons.customItem.getKey()+" "+item.getKey());
		// Redrawing pauses while the tree changes and restarts after the adapter refresh.
		handler.removeMessages(0);
		Cons.log("setkey 2");
		// Any top-level entry whose key equals the tapped child's key gets that child's value.
		for (Custom c:Cons.customItemParent.getVisibleChildList())
			if (c.getKey().equals(item.getKey())){
				c.setValue(item.getValue());
				Cons.log("setkey 3 "+item.getValue());
			}
		Cons.log("setkey 4");

		// Saves the whole tree, then lets Custom update visibility from the painter's widget data
		// and ambient manager.
		Cons.customItemParent.save(getActivity());
		Custom.updateCustomVisibility(Cons.painter.getWidgetData(), Cons.painter.getAmbientManager());
		Cons.log("setkey 3");
		// Rebinds the rows so the check moves to the new choice.
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessageDelayed(0, 50);

		// Sends the file name, the project name and the tree's JSON to WatchService with the
		// action configure.
		Intent intent=new Intent(getActivity(), WatchService.class);
		intent.putExtra("fileName", Cons.getFileName());
		intent.putExtra("projectName", Cons.getProjectName());
		intent.putExtra("configure", Cons.customItemParent.getJson());
		intent.setAction("configure");
		getActivity().startService(intent);
	}


	@Override
	public void onTapCommand(int tapType, int x, int y, long eventTime)
	{
		// Only a tap is forwarded to the widgets as a single tap.
		if (tapType== OnTapDetector.TAP_TYPE_TAP)
			Cons.painter.getWidgetData().onSingleTap(x, y, eventTime);
	}

	public class CustomizeListAdapter extends BaseAdapter
	{
		private final ArrayList<Custom> list;
		public CustomizeListAdapter(Activity activity, ArrayList<Custom> list)
		{
			// Keeps the caller's list itself, not a copy, so changes to Cons.customItem's children
			// show here.
			this.list=list;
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
			// Every id is 0; clicks find the item through the row tag.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView==null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize_item, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			((ViewHolder)convertView.getTag()).setup(getItem(position));
			return convertView;
		}

		public class ViewHolder {
			private final TextView title;
			private final CheckBox checkBox;
			private Custom item;

			public ViewHolder(View convertView)
			{
				this.title= (TextView) convertView.findViewById(dd.watchmaster.common.R.id.title);
				this.checkBox= (CheckBox) convertView.findViewById(android.support.v7.appcompat.R.id.checkbox);
			}

			public void setup(Custom item){
				this.item=item;
				this.title.setText(item.getTitle());
				Cons.log("comscss "+Cons.customItem.getValue()+" "+item.getKey());
				// Each row whose key equals the option's current value is checked; if none
				// matches, no row is checked.
				if (Cons.customItem.getValue().equals(item.getKey()))
					checkBox.setChecked(true);
				else
					checkBox.setChecked(false);
			}

			public Custom getItem()
			{
				return item;
			}
		}
	}
}
