/*
 * A drawable that paints a bitmap as an antialiased oval through a clamped bitmap shader. It
 * reports the bitmap's size as its intrinsic size and applies alpha and color filters through its
 * single paint.
 */
package dd.watchdesigner.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to the circle inscribed in its bounds, for round watch previews.
 */
public class RoundImage extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final RectF rect = new RectF();

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The shader fills the oval with the bitmap's own pixels at their original positions, so
        // drawing the oval clips the image. CLAMP only stretches edge pixels outside the bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval starts at the origin and spans the bitmap's size. For example, a 320 by 320
        // bitmap gives a circle 320 across.
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawOval(rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT because the corners outside the oval are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
