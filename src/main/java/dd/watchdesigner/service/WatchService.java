package dd.watchdesigner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder: the phone service is written in its own change.
 */
public class WatchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
