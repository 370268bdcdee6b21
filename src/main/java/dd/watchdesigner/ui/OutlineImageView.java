/*
 * Draws a frame behind the image: a light grey disc or square, then a black one inset by the
 * outline thickness, so only a grey ring or border shows around the picture that ImageView draws
 * on top. setIsRound picks the circle or the rectangle form.
 */
package dd.watchdesigner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import dd.watchdesigner.moderntimes.R;

public class OutlineImageView extends ImageView {
    private final Paint blackPaint = new Paint();
    private final Paint outline;
    /**
     * Width of the grey border in pixels, read from R.dimen.wm_outline.
     */
    private final int thickness;
    private Rect outlineRect;
    private Rect blackRect;
    private Rect rect;
    private boolean isRound;

    public OutlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        outline = new Paint();
        outline.setAntiAlias(true);
        outline.setColor(0xffd5d5d5);
        thickness = context.getResources().getDimensionPixelSize(R.dimen.wm_outline);
    }

    public void setIsRound(boolean isRound) {
        this.isRound = isRound;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Computed once at the first draw as a square with side getHeight centred in the view's
        // own width. Example: width 320, height 200 gives left 60 and right 260. It is not
        // recomputed later.
        if (rect == null) {
            int space = getWidth();
            int left = (space - getHeight()) / 2;
            int right = left + getHeight();
            rect = new Rect(left, 0, right, getHeight());
        }
        if (isRound) {
            // Grey disc two pixels inside the square, then a black disc thickness pixels smaller.
            // Example: height 200 and thickness 4 give radii 98 and 94, leaving a 4 px ring.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2 - 2, outline);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2 - thickness - 2, blackPaint);
        } else {
            // Built once from rect; the black rect is inset by thickness + 1 on every side, so the
            // grey border is thickness + 1 px wide.
            if (outlineRect == null || blackRect == null) {
                outlineRect = new Rect(rect);
                blackRect = new Rect(rect);
                blackRect.left += thickness + 1;
                blackRect.top += thickness + 1;
                blackRect.right -= thickness + 1;
                blackRect.bottom -= thickness + 1;
            }

            canvas.drawRect(outlineRect, outline);
            canvas.drawRect(blackRect, blackPaint);
        }

        // The image is drawn last so it sits on top of the frame.
        super.onDraw(canvas);
    }
}
