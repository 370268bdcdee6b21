/*
 * Draws a two-line digital ambient clock in gray centered text, with hours above the canvas center
 * and minutes below. On watches, text size and gap scale with screen density. The hour's weight
 * follows burn-in protection, and the ambient type decides between 12- and 24-hour hours.
 */
package dd.watchmaster.common.watchface.ambient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.DisplayMetrics;

public class AmbientSimpleDigital extends AmbientScreen {

    private final float padding;

    private static final Typeface BOLD_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface NORMAL_TYPEFACE =
            Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private Paint paint;

    public AmbientSimpleDigital(Context context){
        super();
        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // Only watch devices scale by density; elsewhere the fixed sizes equal the density 2.0
        // values rounded down.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)){
            final Resources resources = context.getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();
            // With density 2.0 the text size is 60 * 2 + 0.5 = 120.5 pixels and the padding is
            // 10 * 2 + 0.5 = 20.5 pixels.
            float px = (float) (60 * metrics.density + 0.5);
            paint.setTextSize(px);

            px = (float) (10 * metrics.density + 0.5);
            padding = px;
        }
        else{
            paint.setTextSize(120);
            padding = 20;
        }
    }

    @Override
    public void setBurnInProtection(boolean bp) {
        super.setBurnInProtection(bp);

        // Burn-in protection gives the hours normal weight, otherwise bold; onDraw applies this
        // again on every frame.
        paint.setTypeface(bp ? NORMAL_TYPEFACE : BOLD_TYPEFACE);
    }

    private final Time mTime = new Time();
    @Override
    public void onDraw(Canvas canvas){
        mTime.setToNow();

        int hour = mTime.hour;
        switch (getType())
        {
            // simple_digital shows 12-hour time, so 0 becomes 12 and 13 becomes 1; any other type
            // keeps 0 to 23.
            case simple_digital:{
                hour = mTime.hour % 12;
                if(hour == 0) hour = 12;
            }
            break;
            default:break;
        }

        // Zero-padded to two digits, so 7 reads 07.
        String hourStr = String.format("%02d",hour);
        String minStr = String.format("%02d", mTime.minute);

        Rect hourBounds = new Rect();
        paint.getTextBounds(hourStr, 0, hourStr.length(), hourBounds);

        Rect minBounds = new Rect();
        paint.getTextBounds(minStr, 0, minStr.length(), minBounds);

        paint.setTypeface(isBurnInProtection() ? NORMAL_TYPEFACE : BOLD_TYPEFACE);
        // The hour baseline sits padding pixels above the vertical center, and center alignment
        // centers the text on x.
        canvas.drawText(hourStr, canvas.getWidth() / 2, canvas.getHeight() / 2 - padding, paint);

        paint.setTypeface(NORMAL_TYPEFACE);
        // The minute baseline sits the minute text's height below center, so the tops of the
        // digits fall near the center line.
        canvas.drawText(minStr, canvas.getWidth() / 2, canvas.getHeight() / 2 + minBounds.height(), paint);
    }

}
