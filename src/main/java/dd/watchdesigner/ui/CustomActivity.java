/*
 * Lists the customization options of the current watch face that have a title, after copying saved
 * values onto them, and opens CustomDetailActivity for the tapped one. Data loading waits for
 * window insets, because round screens get extra side padding computed from the face width. When
 * the detail screen returns RESULT_OK this list closes too, so a confirmed choice unwinds the
 * whole flow back to the caller.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.util.ArrayList;

public class CustomActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener, View.OnApplyWindowInsetsListener {

    private WearableListView list;
    private TextView title;

    /**
     * The shared instance from WatchDataHolder, so value changes made on any screen are seen by
     * the others.
     */
    private WatchData watchData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        title = (TextView) findViewById(R.id.title);
        title.setText("Customize");
        list = (WearableListView) findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);
        // Loading is deferred to onApplyWindowInsets so the round or square padding is known
        // before the list is filled.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }


    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

        // With null managers, a first load here skips the ambient visibility rules and records a
        // square shape.
        watchData = WatchDataHolder.getInstance().getWatchDataIfNeed(this, null, null);

        if (insets.isRound()) {
            // Example: a face width of 320 gives p = 16, so 32 px of left padding and 16 px of
            // right padding.
            int p = (int) (watchData.width * 0.05f);
            findViewById(R.id.frame_layout).setPadding(p * 2, 0, p, 0);
        }
        loadData();
        return insets;
    }

    private void loadData() {
        // Copies saved values onto the live options by matching keys, looking only at the saved
        // visible children; if a key appears twice there, the later entry wins.
        Custom saved = Custom.getCustomizationData(this, watchData);
        if (saved != null)
            for (Custom custom : watchData.customs) {
                for (Custom c2 : saved.getVisibleChildList()) {
                    if (custom.getKey().equals(c2.getKey()))
                        custom.setValue(c2.getValue());
                }
            }

        // Options with a null or empty title are kept out of the list but stay in
        // watchData.customs.
        ArrayList<Custom> titledCustoms = new ArrayList<>();
        for (Custom cd : watchData.customs) {
            if (!TextUtils.isEmpty(cd.getTitle()))
                titledCustoms.add(cd);
        }

        list.setAdapter(new Adapter(this, titledCustoms));
    }




    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        // The tag holds the Custom bound to this row in onBindViewHolder.
        Custom cd = (Custom) holder.itemView.getTag();
        Intent intent = new Intent(this, CustomDetailActivity.class);
        // The detail screen finds the option by this key and scrolls to the choice whose key
        // equals this value.
        intent.putExtra("key", cd.getKey());
        intent.putExtra("value", cd.getValue());
        startActivityForResult(intent, Cons.REQUEST_CODE_SUCCESS);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed preview leads here; cancel or back in the detail screen leaves this
        // list open.
        if (requestCode == Cons.REQUEST_CODE_SUCCESS && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onScroll(int i) {

    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
        // Moves the header up by the list's absolute scroll offset so it scrolls away with the
        // first rows.
        title.setTranslationY(-scroll);
    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {

    }

    /**
     * Binds each titled option to an item_custom row showing its title and icon, and tags the row
     * with the option for onClick.
     */
    private static final class Adapter extends WearableListView.Adapter {
        private ArrayList<Custom> mDataset;
        private final Context mContext;
        private final LayoutInflater mInflater;

        public Adapter(Context context, ArrayList<Custom> objects) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDataset = objects;
        }

        // Provide a reference to the type of views you're using
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView textView;
            private final CircledImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = (TextView) itemView.findViewById(R.id.name);
                imageView = (CircledImageView) itemView.findViewById(R.id.circle);
            }
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Inflate our custom layout list item
            return new ItemViewHolder(mInflater.
                    inflate(R.layout.item_custom, null));
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        // (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {

            Custom item = mDataset.get(position);

            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // replace text contents
            itemHolder.textView.setText(item.getTitle());
            itemHolder.imageView.setImageResource(item.getIconResId(true));
            // replace list item's metadata
            holder.itemView.setTag(item);
        }


        // Return the size of your dataset
        // (invoked by the WearableListView's layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
