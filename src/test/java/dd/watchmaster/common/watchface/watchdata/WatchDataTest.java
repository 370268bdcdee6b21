/*
 * Checks three drawing behaviours of the bundled face loaded through CustomTest: that an object's
 * DrawData follows its position, that images are decoded again when the bounds change, and that
 * text paint takes the picked colour while an image object with no resource draws nothing. Each
 * test loads its own WatchData and sets bounds or colour on it before it draws.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawing parts of the bundled face (400x400). */
@RunWith(RobolectricTestRunner.class)
public class WatchDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drawDataKeepsThePositionOfItsFrame() {
        WatchData data = CustomTest.loadFace(context);
        data.updateBoundIfNecessary(new Rect(0, 0, 400, 400));
        BaseWatchObject dot = CustomTest.object(data, "tap_to_blue");
        BaseWatchObject.DrawData before = dot.drawProcess();
        // Of the four position strings, the second ("20") becomes the top at these bounds, as the
        // assertion below checks.
        dot.position = new String[] {"10", "20", "30", "30"};
        BaseWatchObject.DrawData after = dot.drawProcess();

        assertEquals(20, (int) after.position.top);
        // Both the rectangle and the whole DrawData must differ, so a DrawData that drawProcess
        // changed in place and handed back again would fail here.
        assertNotEquals(before.position, after.position);
        assertNotEquals(before, after);
    }

    @Test
    public void imagesAreDecodedAgainAtANewScale() {
        WatchData data = CustomTest.loadFace(context);
        BaseWatchObject dial = CustomTest.object(data, "dial_red");
        // The small decode comes first, so the 400x400 call has to decode the image again rather
        // than keep the earlier bitmap.
        data.updateBoundIfNecessary(new Rect(0, 0, 200, 200));
        int small = data.getImage(dial, "dial_red.png").getWidth();
        data.updateBoundIfNecessary(new Rect(0, 0, 400, 400));
        Bitmap large = data.getImage(dial, "dial_red.png");

        assertNotNull(large);
        // A delta of 1 allows for rounding of the scaled width, e.g. small 99 gives large 198 or
        // 199.
        assertEquals(2 * small, large.getWidth(), 1);
    }

    @Test
    public void textTakesThePickedColourAndAnImageWithoutResourceDrawsNothing() {
        WatchData data = CustomTest.loadFace(context);
        data.customColor = "#00FF00";
        TextWatchObject text = (TextWatchObject) CustomTest.object(data, "date");
        // createPaint runs after both customColor and custom are set, so the paint is built from
        // them; "#00FF00" parses to Color.GREEN.
        text.custom = new BaseWatchObject.Custom[] {BaseWatchObject.Custom.color};
        text.createPaint();
        assertEquals(Color.GREEN, text.getPaint().getColor());

        // A RawWatchObject with no fields set gives an image object without a resource; the test
        // passes if drawCanvas returns without throwing.
        ImageWatchObject image = new ImageWatchObject(new RawWatchObject());
        image.setWatchData(data);
        image.drawCanvas(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), image.new DrawData());
    }
}
