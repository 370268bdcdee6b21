/*
 * Represents an arc element of a watch face, built from a key-value map or a raw object, that
 * keeps its color, sweep angle and thickness as strings. createPaint must run before drawData.
 * drawData resolves the strings through getFormattedText, scales the thickness, insets the bounds
 * and fills DrawData, which drawCanvas then uses to draw the arc.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

public class ArcWatchObject extends BaseWatchObject {

    private transient Paint paint;

    private String thickness;
    private String angle;
    private String color;

    public ArcWatchObject(HashMap<String,String> data) {
        super(data);
    }

    public ArcWatchObject(RawWatchObject rawObject){
        super(rawObject);

        thickness = rawObject.thickness;
        angle = rawObject.angle;
        color = rawObject.color;
    }

    @Override
    public void parse(HashMap<String,String> data) {
        super.parse(data);

        color = data.get("color");
        angle = data.get("angle");
        thickness = data.get("thickness");
    }

    @Override
    public void createPaint() {

        paint = new Paint();
        // Color.parseColor throws IllegalArgumentException on an unrecognized color string.
        paint.setColor(Color.parseColor(color));
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void drawData(DrawData drawData, int alpha) {
        String formatedAngle = getFormattedText(angle);
        String formatedThickness = getFormattedText(thickness);

        // Thickness is divided by the watch data ratio, so 10 with a ratio of 2 gives 5.
        Float thicknessFloat = Float.valueOf(formatedThickness)/watchData.getRatio();
        Float angleFloat = Float.valueOf(formatedAngle);

        // The rectangle is inset by half the stroke plus 1.5 to keep the stroke inside the bounds;
        // a thickness of 5 moves each edge 4 inward.
        getRect().left += thicknessFloat/2 + 1.5f;
        getRect().right -= thicknessFloat/2 + 1.5f;
        getRect().top += thicknessFloat/2 + 1.5f;
        getRect().bottom -= thicknessFloat/2 + 1.5f;

        if(thicknessFloat > 0){
            paint.setStrokeWidth(thicknessFloat);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStyle(Paint.Style.STROKE);
        }

        // An alpha of 0 leaves the paint's alpha unchanged.
        if(alpha > 0){
            paint.setAlpha(alpha);
        }

        rotateCanvas(drawData);

        drawData.position = new RectF(getRect());
        drawData.angle = angleFloat;
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData drawData) {

        super.drawCanvas(canvas, drawData);
        // The sweep starts at -90 degrees, the top, and runs clockwise, so an angle of 90 ends at
        // the right side.
        canvas.drawArc(drawData.position,-90,drawData.angle,false,paint);
    }

    public String getThickness() {
        return thickness;
    }

    public String getAngle() {
        return angle;
    }

    public String getColor() {
        return color;
    }
}
