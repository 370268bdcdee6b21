/*
 * Stand-in for the Wear support library's CanvasWatchFaceService (android.support.wearable.watchface),
 * the watch-face host's base class, which no registry serves. A WallpaperService whose Engine offers
 * only what CommonWatchFaceService uses: the host (the Wear system, here a test or the start command)
 * calls the callbacks, and invalidate() draws one frame on the surface when there is a valid one.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends WallpaperService {

    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WallpaperService.Engine {
        private boolean inAmbientMode;

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /**
         * Draws a frame now when the surface is valid; without a surface nothing is drawn.
         */
        public void invalidate() {
            SurfaceHolder holder = getSurfaceHolder();
            if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        onDraw(canvas, holder.getSurfaceFrame());
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        @Override
        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }
    }
}
