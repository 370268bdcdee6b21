/*
 * Shows the visible choices of one customization option, named by the "key" extra, with the choice
 * matching the "value" extra scrolled into view. Like CustomActivity it waits for window insets,
 * pads round screens and first copies saved values onto the shared WatchData. Tapping a choice
 * writes it into the shared option at once, re-runs the visibility rules and opens PreviewActivity
 * with the old and new values, so the preview can confirm or revert. A confirmed preview makes
 * this screen return RESULT_OK and close.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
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

public class CustomDetailActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener, View.OnApplyWindowInsetsListener {

    private WearableListView list;
    private TextView title;

    private WatchData watchData;
    private String value;
    /**
     * Key of the option being edited; if no option has this key, no adapter is set and the list
     * stays empty.
     */
    private String key;
    /**
     * The entry of watchData.customs whose key equals key; found in loadData and changed in
     * onClick.
     */
    private Custom item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        title = (TextView) findViewById(R.id.title);
        list = (WearableListView) findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);
        // Requires the launching intent to carry extras, as the one from CustomActivity does.
        key = getIntent().getExtras().getString("key", "");
        value = getIntent().getExtras().getString("value", "");
        Cons.log("kesys: " + key + "vlas: " + value);
        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }


    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        watchData = WatchDataHolder.getInstance().getWatchDataIfNeed(this, null, null);
        if (insets.isRound()) {
            int p = (int) (watchData.width * 0.05f);
            findViewById(R.id.frame_layout).setPadding(p * 2, 0, p, 0);
        }
        loadData(true);
        return insets;
    }

    /**
     * With init true the title, adapter and scroll position are set up; with false only the saved
     * values are copied and item is refreshed.
     */
    private void loadData(boolean init) {


        Custom saved = Custom.getCustomizationData(this, watchData);

        if (saved != null)
            for (Custom custom : watchData.customs) {
                // If saved keys repeat, the last matching saved entry wins.
                for (Custom c2 : saved.getVisibleChildList()) {
                    if (custom.getKey().equals(c2.getKey()))
                        custom.setValue(c2.getValue());
                }
            }

        // If several options share the key, each is handled in turn and the last one stays in item
        // and in the list.
        for (Custom cd : watchData.customs) {
            if (cd.getKey().equals(key)) {
                item = cd;
                if (init) {
                    title.setText(item.getTitle());
                    list.setAdapter(new Adapter(this, cd.getVisibleChildList()));

                    // Defaults to the first choice when no key equals value; if several match, the
                    // last index is kept. Example: choices a, b, c with value b give index 1.
                    int targetIndex = 0;
                    for (int i = 0; i < cd.getVisibleChildList().size(); i++) {
                        Custom option = cd.getVisibleChildList().get(i);
                        if (option.getKey().equals(value))
                            targetIndex = i;
                    }

                    list.scrollToPosition(targetIndex);
                }
            }
        }


    }


    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        Custom cd = (Custom) holder.itemView.getTag();
        Cons.log("selected " + cd);
        // Kept so PreviewActivity can put it back on cancel.
        String oldvalue = item.getValue();
        // The new value goes into the shared WatchData before the preview opens, so the preview
        // draws the chosen option.
        item.setValue(cd.getKey());
        Cons.log("oncslsc " + key + " " + cd.getKey());
        // Re-evaluates which options are visible after the change, here without an ambient
        // manager.
        Custom.updateCustomVisibility(watchData, null);
        Intent intent = new Intent(this, PreviewActivity.class);
        // Any option title containing "mbient", whether written "Ambient" or "ambient", opens the
        // preview in ambient mode.
        intent.putExtra("ambient", item.getTitle().contains("mbient"));
        intent.putExtra("key", key);
        intent.putExtra("newValue", cd.getKey());
        intent.putExtra("oldValue", oldvalue);
        // With custom true, PreviewActivity saves and sends the whole customization on OK and
        // restores oldValue for this key on cancel.
        intent.putExtra("custom", true);
        startActivityForResult(intent, Cons.REQUEST_CODE_SUCCESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Cons.REQUEST_CODE_SUCCESS && resultCode == RESULT_OK) {
            // Passes the confirmation on so CustomActivity finishes as well.
            setResult(RESULT_OK);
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
        // Moves the header up by the list's scroll offset so it scrolls away with the rows.
        title.setTranslationY(-scroll);
    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {

    }

    /**
     * Binds each visible choice to an item_custom_detail row showing its title; the tag lets
     * onClick recover the choice.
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

            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = (TextView) itemView.findViewById(R.id.name);
            }
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Inflate our custom layout list item
            return new ItemViewHolder(mInflater.
                    inflate(R.layout.item_custom_detail, null));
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
