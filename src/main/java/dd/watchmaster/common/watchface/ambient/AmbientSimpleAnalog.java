/*
 * Draws an analog ambient face from hour and minute hand bitmaps, each rotated about the canvas
 * center on every onDraw. Hand rectangles are given for a 320-pixel-wide canvas and are scaled
 * once to the real width on the first draw. Paint smoothing follows the low-bit flag.
 */
package dd.watchmaster.common.watchface.ambient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.Time;

import dd.watchmaster.common.R;

import org.apache.commons.lang3.StringUtils;

public class AmbientSimpleAnalog extends AmbientScreen {

    private final Bitmap hour;
    private final Bitmap min;
    private final Rect minRect;
    private final Rect hourRect;

    private Paint paint;

    private int center;

    public AmbientSimpleAnalog(Context context){
        super();

        hour = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.simple_hour);
        min = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.simple_min);

        // Hand bounds in the 320-pixel reference frame, drawn upright, before scaling.
        hourRect = new Rect(155, 61, 165, 166);
        minRect = new Rect(157, 20, 163, 155);

        paint = new Paint();
        if (!isLowBitAmbient()) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }
        // On devices whose Build.DEVICE begins with this prefix, each hand pixel becomes white
        // while keeping its alpha.
        if(StringUtils.startsWith(Build.DEVICE, "tetra"))
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void setLowBitAmbient(boolean lowBitAmbient) {
        super.setLowBitAmbient(lowBitAmbient);
        paint.setAntiAlias(!lowBitAmbient);
        paint.setFilterBitmap(!lowBitAmbient);
    }

    private final Time mTime = new Time();
    @Override
    public void onDraw(Canvas canvas){
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        mTime.setToNow();

        // center doubles as a first-draw flag, because the rectangles are scaled in place and
        // scaling again would shrink them twice. For example, width 400 gives a ratio of 0.8, so
        // hourRect.left becomes 155 / 0.8 = 193.75, truncated to 193.
        if(center == 0){
            center = canvas.getWidth() / 2;
            float ratio = 320f / canvas.getWidth();
            hourRect.left = (int)(hourRect.left/ratio);
            hourRect.right = (int)(hourRect.right/ratio);
            hourRect.top = (int)(hourRect.top/ratio);
            hourRect.bottom = (int)(hourRect.bottom/ratio);

            minRect.left = (int)(minRect.left/ratio);
            minRect.right = (int)(minRect.right/ratio);
            minRect.top = (int)(minRect.top/ratio);
            minRect.bottom = (int)(minRect.bottom/ratio);
        }

        // The hour hand turns 30 degrees per hour plus half a degree per minute, and hour runs 0
        // to 23. For example, 15:30 gives 450 + 15 = 465 degrees, the same as 105.
        double rotation = (360.0 * mTime.hour)/12;
        rotation = rotation + (360.0 * mTime.minute)/60/12;
        canvas.save();
        canvas.rotate((float)rotation, center, center);
        canvas.drawBitmap(hour, null, hourRect, paint);
        canvas.restore();

        rotation = (360.0 * mTime.minute)/60;
        // The minute hand turns 6 degrees per minute plus 0.1 per second, so 60 seconds add
        // exactly one minute step.
        rotation = rotation + mTime.second * 0.1;
        canvas.save();
        canvas.rotate((float)rotation, center, center);
        canvas.drawBitmap(min, null, minRect, paint);
        canvas.restore();
    }
}
