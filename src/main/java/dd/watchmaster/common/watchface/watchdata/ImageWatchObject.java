/*
 * Draws one bitmap element of a watch face. parse fills a name-to-file map from the "resource"
 * attribute. createPaint must run before drawData, which sets the Paint's colour filter and alpha
 * from the watch's custom colour and opacity and then calls rotateCanvas. drawCanvas fetches the
 * bitmap through watchData and scales it to the element's rectangle height.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import dd.watchmaster.common.Cons;

import java.util.HashMap;

public class ImageWatchObject extends BaseWatchObject {
    /**
     * Transient, so it is not serialized with the object and must be rebuilt through createPaint.
     */
    protected transient Paint paint;
    /**
     * Maps a resource name to a file name. drawCanvas uses only one value from it.
     */
    protected HashMap<String, String> resources;

    public ImageWatchObject(HashMap<String, String> data) {
        super(data);
    }

    public ImageWatchObject(RawWatchObject object) {
        // raw data parse
        super(object);
        this.resources = object.resources;
    }

    @Override
    public void createPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG); // 비트맵 축소 시 필터링 설정.
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void parse(HashMap<String, String> data) {
        super.parse(data);
        if (resources == null)
            resources = new HashMap<>();

        if (data.containsKey("resource")) { // resource 에 대한 parsing
            Cons.log("ressss " + data.get("resource"));
            // Entries are comma-separated name=file pairs. "bg=face.png,hand.png" gives
            // {bg=face.png, hand.png=hand.png}, because a bare entry maps to itself.
            String[] resourceArray = data.get("resource").split(",");
            Cons.log("ressss " + resourceArray.length);
            for (String s : resourceArray) {
                String[] fileData = s.split("=");
                Cons.log("fileData " + fileData.length + " " + fileData[0]);
                // With more than one "=", as in "a=b=c", only the first two pieces are kept,
                // giving a=b.
                if (fileData.length > 1) {
                    resources.put(fileData[0], fileData[1]);
                } else {
                    resources.put(fileData[0], fileData[0]);
                }
            }
        }

        if (resources.size() < 1) {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void drawData(DrawData drawData, int alpha) {
        if (custom != null) {
            for (Custom cus : custom) {
                if (cus.equals(Custom.color)) {
                    if (!TextUtils.isEmpty(watchData.customColor)) {
                        // LightingColorFilter multiplies each channel by the parsed colour and
                        // adds 1. Color.parseColor throws IllegalArgumentException on a string it
                        // cannot parse.
                        ColorFilter filter = new LightingColorFilter(Color.parseColor(watchData.customColor), 1);
                        paint.setColorFilter(filter);
                    } else {
                        paint.setColorFilter(null);
                    }
                } else if(cus.equals(Custom.opacity)){
                    // A customOpacity of 0.5 gives alpha 127 after the int cast.
                    paint.setAlpha((int)(watchData.customOpacity * 255));
                }
            }
        }
        // A positive alpha argument overrides the opacity set above. Zero or less keeps it.
        if (alpha > 0)
            paint.setAlpha(alpha);
        rotateCanvas(drawData);
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData drawData) {
        super.drawCanvas(canvas, drawData);
        // HashMap iteration order is unspecified, so with several entries it is not fixed which
        // file is drawn. An empty map draws nothing.
        Bitmap bitmap = resources.isEmpty() ? null : watchData.getImage(this, (String) resources.values().toArray()[0]);
        if (bitmap != null) {

            RectF rect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());

            float maxScaleRatio = 0;
            // The bitmap is scaled by height alone to fill the element's height, keeping its
            // aspect ratio. A 200x100 bitmap in a rect 50 tall gives ratio 2 and a 100x50
            // destination at the rect's top-left corner.
            float ratio = (float)bitmap.getHeight()/getRect().height();
            if(maxScaleRatio<ratio)
                maxScaleRatio = ratio;

            rect.right = (int)(rect.right/maxScaleRatio);
            rect.bottom = (int)(rect.bottom/maxScaleRatio);
            float startingX=getRect().left;
            float startingY=getRect().top;
            rect.offset(startingX,startingY);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);

        }
    }

    public HashMap<String, String> getResources() {
        return resources;
    }

    public void setResources(HashMap<String, String> resources) {
        this.resources = resources;
    }

}
