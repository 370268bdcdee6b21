/*
 * Runs the shared watch face service with its settings menu disabled and menu launch a no-op.
 */
package dd.watchdesigner.service;

import dd.watchmaster.common.wear.service.CommonWatchFaceService;

public class WatchFaceService extends CommonWatchFaceService {

    @Override
    public boolean isMenuAvailable() {
        return false;
    }

    @Override
    public void startMenuActivity() {

    }
}
