/*
 * Builds a ClockWidgetPainter on a background thread from the first File argument. A plain file is
 * unzipped into a temporary directory, and a directory goes through ClockWidgetUtil.copyAssets
 * instead. The resulting directory is parsed into WatchData for the painter.
 */
package dd.watchmaster.common.mobile;

import android.content.Context;
import android.os.AsyncTask;

import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.io.File;
import java.util.ArrayList;

public class LoadWatchFaceTask extends AsyncTask<File, Integer, ClockWidgetPainter> {

    @Override
    protected ClockWidgetPainter doInBackground(File... params) {
        final Context context = ContextProvider.getContext();
        dd.watchmaster.common.Cons.log("ldw painter3 ");
        File baseDir;

        final File ldw = params[0];
        if (!ldw.isDirectory()) {

            // A null temp directory ends the task with a null result.
            baseDir = ClockWidgetUtil.getTempDir(context);
            if (baseDir == null) {
                return null;
            }

            // The directory is cleared first so files from a previously unzipped face cannot mix
            // in.
            ClockWidgetUtil.clear(context, baseDir);
            dd.watchmaster.common.Cons.log("ldw painter4 ");
            ClockWidgetUtil.unzip(ldw, baseDir);
        } else {
            final ArrayList<File> list = ClockWidgetUtil.copyAssets(ContextProvider.getContext(), ldw);
            // The first copied entry serves as the base directory for parsing.
            baseDir = list.get(0);
        }
        dd.watchmaster.common.Cons.log("ldw painter6 ");
        final WatchData widget = ClockWidgetUtil.getWidgetData(context, baseDir);
        dd.watchmaster.common.Cons.log("ldw painter5 ");
        // Null when no WatchData could be read from the base directory.
        return widget == null ? null : new ClockWidgetPainter(context, widget);
    }
}
