/*
 * Tests the bundled watch face end to end, and checks the unzip routine. The first test copies the
 * assets and loads the first face. It then applies custom visibility for a round screen and paints
 * it, checking the colour of one pixel on the dial ring before and after the colour custom changes
 * from its default to blue. The second test unzips an archive with a subfolder, then one whose
 * entry climbs out of the target folder, and expects unzip to refuse the second.
 */
package dd.watchmaster.common.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetUtilTest {

    @Test
    public void bundledFaceCopiesLoadsAndRendersItsColorChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // copyAssets copies the bundled faces into the current directory and returns the copied
        // files; the first one must be moderntimes;1.
        ArrayList<File> faces = ClockWidgetUtil.copyAssets(context, ClockWidgetUtil.getCurrentDir(context));
        assertEquals("moderntimes;1", faces.get(0).getName());

        WatchData data = ClockWidgetUtil.getWidgetData(context, faces.get(0));
        // The screen shape is set on the InstantData singleton before the visibility pass that
        // follows.
        InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
        // Applies the customs' current values to object visibility; painting reflects only what
        // this pass made visible.
        Custom.updateCustomVisibility(data, null);
        ClockWidgetPainter painter = new ClockWidgetPainter(context, data);
        // On a 400×400 image, pixel (15, 200) sits on the dial ring at the middle of the left
        // edge.
        Rect rect = new Rect(0, 0, 400, 400);

        // The dial ring at the left edge is drawn in the chosen colour only.
        assertEquals(Color.parseColor("#E53935"), painter.getWidgetImage(rect).getPixel(15, 200));

        // Picks blue for the colour custom. The painter holds the same WatchData, so after a
        // second visibility pass it draws the blue objects.
        for (Custom custom : data.customs) {
            if (custom.getKey().equals("color")) {
                custom.setValue("blue");
            }
        }
        Custom.updateCustomVisibility(data, null);
        Bitmap blue = painter.getWidgetImage(rect);
        assertEquals(Color.parseColor("#1E88E5"), blue.getPixel(15, 200));
    }

    @Test
    public void unzipKeepsSubfoldersAndRefusesEntryOutsideTheFolder() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzip-test");
        File dir = new File(base, "face");
        dir.mkdirs();
        File zip = new File(base, "face.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry, then a file inside it, so unzip has to recreate img/.
        out.putNextEntry(new ZipEntry("img/"));
        out.putNextEntry(new ZipEntry("img/a.png"));
        // One byte is written, so a length of 1 shows the file's contents were copied.
        out.write(1);
        out.close();
        assertTrue(ClockWidgetUtil.unzip(zip, dir));
        assertEquals(1, new File(dir, "img/a.png").length());

        out = new ZipOutputStream(new FileOutputStream(zip));
        // Resolving "../evil.txt" against face/ would land in base, next to face/.
        out.putNextEntry(new ZipEntry("../evil.txt"));
        out.write(1);
        out.closeEntry();
        out.close();

        // unzip returns false and writes nothing outside the folder.
        assertFalse(ClockWidgetUtil.unzip(zip, dir));
        assertFalse(new File(base, "evil.txt").exists());
    }
}
