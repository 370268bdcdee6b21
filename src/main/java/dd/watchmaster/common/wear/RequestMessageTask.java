/*
 * Rate-limits one repeated request message to the paired device and adds the watch title to each
 * send. sendTask starts a send only when none is in flight and one of three holds: the call is
 * forced, the retry delay after failures has passed, or dataInterval has passed since the last
 * success. The result listener updates the counters that gate the next call.
 */
package dd.watchmaster.common.wear;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;

import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;

import java.util.ArrayList;

public class RequestMessageTask {
    private final Context context;
    private final GoogleApiClient googleApiClient;
    private final MessageKey message;
    private final long dataInterval;
    private final String watchTitle;
    private boolean isRequesting = false;
    private long lastSuccessTime = 0;
    private long lastFailedTime;
    private int failedCount = 0;
    /**
     * Retry delays in seconds, indexed by the failure count and capped at the last entry: 1
     * failure waits 1 second, 4 wait 10, and 7 or more wait 300.
     */
    private final static int[] RETRY_REQUEST_DELAY_ARRAY = new int[]{0, 1, 3, 5, 10, 30, 60, 300};


    public RequestMessageTask(Context context, GoogleApiClient googleApiClient, MessageKey message, long dataInterval, String watch_title) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        this.message = message;
        this.dataInterval = dataInterval;
        this.watchTitle = watch_title;
    }

    public synchronized void sendTask(boolean isForce) {
        // && binds tighter than ||, so each time check applies only in its own failure state. The
        // first call passes at once because lastSuccessTime starts at 0.
        if (!isRequesting && (isForce ||
                failedCount > 0 && System.currentTimeMillis() - lastFailedTime > RETRY_REQUEST_DELAY_ARRAY[Math.min(failedCount, RETRY_REQUEST_DELAY_ARRAY.length - 1)] * 1000 ||
                failedCount == 0 && System.currentTimeMillis() - lastSuccessTime > dataInterval)) {
            isRequesting = true;
            SendMsg sendMsg = new SendMsg(message);
            sendMsg.put("watch_title", watchTitle);

            new SendMessageTask(context, googleApiClient, new SendMessageTask.ResultListener() {
                @Override
                public void onResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> result) {
                    isRequesting = false;

                    // One successful result resets the failure count; an empty result list counts
                    // as a failure.
                    for (Pair<MessageKey, MessageApi.SendMessageResult> pair : result) {
                        MessageApi.SendMessageResult r = pair.second;
                        if (r.getStatus().isSuccess()) {
                            failedCount = 0;
                            lastSuccessTime = System.currentTimeMillis();
                            return;
                        }
                    }
                    failedCount++;
                    lastFailedTime = System.currentTimeMillis();
                }
            }).execute(sendMsg);
        }
    }

}
