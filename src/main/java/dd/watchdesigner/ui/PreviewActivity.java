/*
 * Shows a live preview of the watch face for a pending change and lets the user keep or revert it.
 * Two cases are handled: a customization option (extra "custom" true), whose new value is written
 * into the shared WatchData before drawing, or otherwise a watch face folder, with oldValue naming
 * the folder to restore. The painter is built in onApplyWindowInsets, and a Handler loop redraws
 * into the OutlineImageView until onPause. OK saves the customization, sends it as a Wearable
 * message and broadcasts it locally; cancel, or finishing without OK, puts the old value back.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.Cons;
import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.moderntimes.R;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

public class PreviewActivity extends Activity implements View.OnClickListener, View.OnApplyWindowInsetsListener {
    private Bitmap localBitmap;
    private Canvas localCanvas;
    /**
     * Whether the painter draws the ambient variant; taken from the "ambient" extra.
     */
    private boolean inAmbient = false;
    private OutlineImageView preview;
    /**
     * Full display size in pixels; each redraw asks the painter for an image of this size.
     */
    private int width;
    private int height;
    private Rect rect;
    private ClockWidgetPainter painter;
    private Bitmap mask;
    private boolean isCustom;
    private String key;
    private WatchData watchData;
    /**
     * Value restored on cancel: the option's previous value, or the previous watch face folder
     * when isCustom is false.
     */
    private String oldValue;
    private String newValue;
    /**
     * Set only by the OK button; onStop reverts the change while this is still false.
     */
    private boolean resultOk;
    private boolean isRound = false;

    // Redraws the preview every 100 ms while the activity is resumed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {

                // painter stays null until onApplyWindowInsets runs, so earlier messages only
                // reschedule.
                if (painter != null) {
                    Rect rect = new Rect(0, 0, width, height);
                    // Round screens get the image wrapped in RoundImage; square ones show the
                    // bitmap as it is.
                    if (painter.getAmbientManager().isRound()) {
                        preview.setImageDrawable(new RoundImage(painter.getWidgetImage(rect)));
                    } else {
                        preview.setImageBitmap(painter.getWidgetImage(rect));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Reposting here keeps the loop alive; onPause removes the pending message to stop it.
            handler.sendEmptyMessageDelayed(0, 100);


            return false;
        }
    });

    private void createMask(int mWidth, int mHeight, int radius) {

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);

        if (mask != null)
            mask.recycle();

        mask = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mask);
        mCanvas.drawCircle(mWidth, mHeight, radius, paint);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        preview = (OutlineImageView) findViewById(R.id.preview);

        Cons.log("PreviewActivity onCreate");
        if (getIntent().getExtras() != null) {
            inAmbient = getIntent().getExtras().getBoolean("ambient", false);

            isCustom = getIntent().getBooleanExtra("custom", false);
            key = getIntent().getStringExtra("key");

            oldValue = getIntent().getExtras().getString("oldValue");
            newValue = getIntent().getExtras().getString("newValue");

        } else {
            inAmbient = false;
        }

        CircledImageView cancel = (CircledImageView) findViewById(R.id.cancel);
        CircledImageView ok = (CircledImageView) findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        cancel.setImageResource(R.drawable.icon_cancel);
        ok.setOnClickListener(this);
        ok.setImageResource(R.drawable.icon_ok);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Unlike the list screens this uses getWatchData, which throws if nothing has been loaded
        // yet.
        watchData = WatchDataHolder.getInstance().getWatchData(this);

        painter = new ClockWidgetPainter(this, watchData);

        // Nothing changes here when key is null, as for a watch face change, or matches no option.
        for (Custom custom : watchData.customs) {
            if (custom.getKey().equals(key)) {
                custom.setValue(newValue);
                Custom.updateCustomVisibility(watchData, painter.getAmbientManager());
            }
        }

        painter.setAmbientMode(inAmbient);
        // The round flag and screen shape come from the insets and replace whatever was recorded
        // when the data was loaded.
        painter.getAmbientManager().setRound(insets.isRound());
        InstantData.getInstance().setCurrentScreenShape(insets.isRound() ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);

        preview.setIsRound(insets.isRound());
        return insets;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the redraw loop while the screen is hidden.
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the redraw loop; redraws before the insets arrive do nothing.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Leaving for good without OK reverts the change; a screen only hidden for a while keeps it.
     * After the cancel button, this runs a second time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!resultOk && isFinishing())
            cancel();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                // RESULT_CANCELED keeps CustomDetailActivity open so another choice can be tried.
                setResult(RESULT_CANCELED);
                break;
            case R.id.ok:
                // Set before finish so onStop does not revert the confirmed change.
                resultOk = true;
                if (isCustom) {
                    // Wraps every current option, titled or not, in one Custom named after the
                    // watch face; newJson, taken before save, is the payload for both the message
                    // and the broadcast.
                    Custom custom = new Custom(watchData.getTitle());
                    custom.getChildList().addAll(watchData.customs);

                    final String newJson = custom.getJson();

                    custom.save(this);

                    // Connecting blocks, so it runs off the main thread; the message and broadcast
                    // follow on the main thread in onPostExecute.
                    new AsyncTask<Void, Void, ConnectionResult>() {
                        GoogleApiClient mGoogleApiClient;

                        @Override
                        protected ConnectionResult doInBackground(Void... params) {
                            mGoogleApiClient = new GoogleApiClient.Builder(PreviewActivity.this)
                                    .addApi(Wearable.API)
                                    .build();
                            return mGoogleApiClient.blockingConnect();
                        }

                        @Override
                        protected void onPostExecute(ConnectionResult result) {
                            // If the connection fails no message is sent, but the local broadcast
                            // still goes out.
                            if (result.isSuccess()) {
                                SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
                                msg.put("configure", newJson);
                                new SendMessageTask(PreviewActivity.this, mGoogleApiClient).execute(msg);
                            }
                            // The action is this package name followed by ".ACTION.update_config",
                            // so only receivers registered for that exact string get it.
                            Intent intent = new Intent(getPackageName() + ".ACTION.update_config");
                            intent.putExtra("newJson", newJson);
                            sendBroadcast(intent);
                        }
                    }.execute();

                }
                setResult(RESULT_OK);

                break;
        }
        // Both buttons end in finish, after which onStop runs its revert check.
        finish();

    }

    private void cancel() {

        Cons.log("REsoterer");

        // A customization gets its old value back in the shared option; otherwise the old folder
        // becomes the current watch face and everything reloads.
        if (isCustom) {
            for (Custom custom : watchData.customs) {
                if (custom.getKey().equals(key)) {
                    custom.setValue(oldValue);
                    Custom.updateCustomVisibility(watchData, painter.getAmbientManager());
                }
            }
        } else {
            setNewWatchFace(oldValue);
        }
    }

    /**
     * commit writes the preference synchronously, so reset, which reads "current_watchface", sees
     * the new folder; the painter is then rebuilt for the reloaded WatchData.
     */
    public void setNewWatchFace(String folder) {
        Cons.log("setNewWatchFace " + folder);
        Cons.getPref(this).edit().putString("current_watchface", folder).commit();
        WatchDataHolder.getInstance().reset(this);
        watchData = WatchDataHolder.getInstance().getWatchData(this);
        painter = new ClockWidgetPainter(this, watchData);
    }
}
