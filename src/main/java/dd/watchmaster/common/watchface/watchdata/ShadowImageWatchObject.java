/*
 * Draws an image as a coloured, blurred shadow moved by a distance in a direction. Its four string
 * settings come either from a key map through parse or from a RawWatchObject. createPaint turns
 * color and spread into the paint, drawData turns distance and angle into a translation scaled by
 * the watch ratio, and drawCanvas applies that translation before the image is drawn.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.HashMap;

public class ShadowImageWatchObject extends ImageWatchObject {
    private String shadowAngle;
    private String shadowDistance;
    private String shadowSpread;
    private String color;

    public ShadowImageWatchObject(HashMap<String, String> obj) {
        super(obj);
    }

    public ShadowImageWatchObject(RawWatchObject rawWatchObject) {
        super(rawWatchObject);
        this.color = rawWatchObject.color;
        this.shadowAngle = rawWatchObject.shadowAngle;
        this.shadowDistance = rawWatchObject.shadowDistance;
        this.shadowSpread = rawWatchObject.shadowSpread;
    }

    @Override
    public void parse(HashMap<String, String> obj) {
        super.parse(obj);
        // color changes only when the key is present, while the three shadow keys are always
        // assigned and become null when absent.
        if(obj.containsKey("color"))
            this.color = obj.get("color");

        this.shadowAngle = obj.get("shadow_angle");
        this.shadowDistance = obj.get("shadow_distance");
        this.shadowSpread = obj.get("shadow_spread");
    }

    @Override
    public void createPaint() {
        super.createPaint();
        // Color.parseColor and Float.valueOf throw if color or shadowSpread is null or cannot be
        // parsed.
        paint.setColor(Color.parseColor(color));
        paint.setMaskFilter(new BlurMaskFilter(Float.valueOf(shadowSpread), BlurMaskFilter.Blur.SOLID));
    }

    @Override
    public void drawData(BaseWatchObject.DrawData drawData, int alpha) {
        // Adding 270 degrees sets the direction: an angle of 0 gives sin 270° = -1 and cos 270° =
        // 0, so tx = -distance and ty = 0; an angle of 90 gives tx = 0 and ty = distance.
        double tx = Double.valueOf(shadowDistance) * (Math.sin((Double.valueOf(shadowAngle) + 270) * (Math.PI / 180)));
        double ty = Double.valueOf(shadowDistance) * (Math.cos((Double.valueOf(shadowAngle) + 270) * (Math.PI / 180)));

        drawData.translateX = tx / watchData.getRatio();
        drawData.translateY = ty / watchData.getRatio();

        // An alpha of 0 or less leaves the paint's current alpha unchanged.
        if (alpha > 0)
            paint.setAlpha(alpha);

        rotateCanvas(drawData);
    }

    @Override
    protected void drawCanvas(Canvas canvas, BaseWatchObject.DrawData drawData) {
        // Translating before super.drawCanvas shifts the whole image by the offset computed in
        // drawData.
        canvas.translate((float)drawData.translateX, (float)drawData.translateY);

        super.drawCanvas(canvas, drawData);
    }

    public String getShadowAngle() {
        return shadowAngle;
    }

    public String getShadowDistance() {
        return shadowDistance;
    }

    public String getShadowSpread() {
        return shadowSpread;
    }

    public String getColor() {
        return color;
    }
}
