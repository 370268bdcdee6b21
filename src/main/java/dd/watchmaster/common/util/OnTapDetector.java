/*
 * Keeps per-gesture state between touch events. tracking is set on down and cleared by the first
 * cancel or up, so each gesture reports at most one TAP or TOUCH_CANCEL after its TOUCH.
 * Coordinates are truncated to whole pixels and passed along with the event time.
 */
package dd.watchmaster.common.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on a view into the watch face's tap commands: TAP_TYPE_TOUCH (0) on down,
 * TAP_TYPE_TOUCH_CANCEL (1) when the finger moves beyond the touch slop, is held past the long-press
 * timeout or the touch is cancelled, TAP_TYPE_TAP (2) on an up within the slop before that timeout.
 */
public class OnTapDetector implements View.OnTouchListener {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public interface OnTapCommandListener {
        void onTapCommand(int tapType, int x, int y, long eventTime);
    }

    private final OnTapCommandListener listener;
    /**
     * The scaled touch slop in pixels for this device; movement up to this distance still counts
     * as a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;

    public OnTapDetector(Context context, OnTapCommandListener listener) {
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                // The raw float positions are kept for the slop test, so truncating x and y does
                // not change the measured distance.
                downX = event.getX();
                downY = event.getY();
                listener.onTapCommand(TAP_TYPE_TOUCH, x, y, event.getEventTime());
                // Consuming the down is what makes the view deliver the rest of the gesture to
                // this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement past the slop on either axis alone cancels. With a slop of 8, a move of
                // 9 pixels to the right cancels even with no vertical movement, while a move of
                // exactly 8 does not.
                if (tracking && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    cancel(x, y, event.getEventTime());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    // Measures from the gesture's down time to this up. Exactly the long-press
                    // timeout still counts as a tap; anything longer becomes a cancel at release.
                    if (event.getEventTime() - event.getDownTime() <= ViewConfiguration.getLongPressTimeout()) {
                        listener.onTapCommand(TAP_TYPE_TAP, x, y, event.getEventTime());
                    } else {
                        listener.onTapCommand(TAP_TYPE_TOUCH_CANCEL, x, y, event.getEventTime());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    cancel(x, y, event.getEventTime());
                }
                return true;
        }
        // Other actions, such as extra pointers going down, are not consumed.
        return false;
    }

    private void cancel(int x, int y, long eventTime) {
        tracking = false;
        listener.onTapCommand(TAP_TYPE_TOUCH_CANCEL, x, y, eventTime);
    }
}
