/*
 * Relays each Wear message to the app as a broadcast with action ACTION_MESSAGE, carrying the
 * message path and raw payload bytes as extras.
 */
package dd.watchmaster.common.wear.service;

import android.content.Intent;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import dd.watchmaster.common.wear.Cons;

public class CommonWatchListenerService extends WearableListenerService{

    public static final String ACTION_MESSAGE = "dd.watchmaster.ACTION_MESSAGE";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Cons.log("WatchMasterListenerService msg "+messageEvent.getPath());
        Intent messageIntent = new Intent(ACTION_MESSAGE);
        // Receivers must read these extras under the keys "path" (a String) and "data" (a byte
        // array).
        messageIntent.putExtra("path",messageEvent.getPath());
        messageIntent.putExtra("data",messageEvent.getData());
        sendBroadcast(messageIntent);
    }




    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        // Only the buffer status is logged; the data events themselves are never read or
        // forwarded.
        Cons.log("WatchMasterListenerService data "+dataEvents.getStatus());
    }







}
