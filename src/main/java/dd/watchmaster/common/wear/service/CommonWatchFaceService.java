package dd.watchmaster.common.wear.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dd.watchmaster.common.watchface.AmbientManager;

/**
 * Placeholder: the watch face service is written in its own change.
 */
public abstract class CommonWatchFaceService extends Service {
    private static Engine engine;

    public abstract boolean isMenuAvailable();

    public abstract void startMenuActivity();

    public static Engine getEngine() {
        return engine;
    }

    public void vibrate() {
    }

    public void setNewWatchFace(String folder, boolean redraw) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {
        public AmbientManager getAmbientMode() {
            return null;
        }
    }
}
