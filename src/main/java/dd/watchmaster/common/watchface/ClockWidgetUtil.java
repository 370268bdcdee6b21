package dd.watchmaster.common.watchface;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;

import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.FaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Face folders: where installed faces live, unpacking a face package, copying the bundled faces
 * and reading a face's watch.json into WatchData.
 */
public class ClockWidgetUtil {
    private static final String TAG = "ClockWidgetUtil";
    private static final String ASSET_DIR = "watchface";
    private static final String WATCH_JSON = "watch.json";

    /**
     * The folder of installed faces, one sub-folder per face named "project;file".
     */
    public static File getCurrentDir(Context context) {
        File dir = new File(context.getFilesDir(), "watchface");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Working folder a face package is unpacked into; null when it cannot be made.
     */
    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "watchface_temp");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Empties the folder, keeping the folder itself.
     */
    public static void clear(Context context, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FaceManager.deleteDirectory(file);
        }
    }

    /**
     * Extracts the zip into the folder with FaceManager's unzip: an entry that would land outside
     * the folder stops the extraction; returns whether every entry was written.
     */
    public static boolean unzip(File zip, File dir) {
        try {
            InputStream in = new FileInputStream(zip);
            try {
                return FaceManager.unzip(in, dir);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + zip, e);
            return false;
        }
    }

    /**
     * Copies every face bundled under assets/watchface/ into the folder and returns the copied
     * face folders, in name order.
     */
    public static ArrayList<File> copyAssets(Context context, File dir) {
        ArrayList<File> list = new ArrayList<>();
        AssetManager assets = context.getAssets();
        try {
            for (String face : listChildren(assets, ASSET_DIR)) {
                File target = new File(dir, face);
                copyAsset(assets, ASSET_DIR + "/" + face, target);
                list.add(target);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyAssets", e);
        }
        return list;
    }

    /**
     * Names of the entries right under the asset folder, sorted. Some asset managers list the
     * whole subtree ("face/watch.json"), so only the first segment of each name is kept.
     */
    private static TreeSet<String> listChildren(AssetManager assets, String path) throws IOException {
        TreeSet<String> children = new TreeSet<>();
        String[] names = assets.list(path);
        if (names != null) {
            for (String name : names) {
                int slash = name.indexOf('/');
                children.add(slash < 0 ? name : name.substring(0, slash));
            }
        }
        return children;
    }

    private static void copyAsset(AssetManager assets, String path, File target) throws IOException {
        TreeSet<String> children = listChildren(assets, path);
        if (children.size() > 0) {
            target.mkdirs();
            for (String child : children) {
                copyAsset(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        InputStream in = assets.open(path);
        OutputStream out = new FileOutputStream(target);
        try {
            FaceManager.copyFile(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Reads the folder's watch.json into WatchData with its widget path and context set and its
     * objects converted; null when the file is missing or unreadable.
     */
    public static WatchData getWidgetData(Context context, File dir) {
        File json = new File(dir, WATCH_JSON);
        if (!json.isFile()) {
            return null;
        }
        WatchData data;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(json), "UTF-8");
            try {
                data = new Gson().fromJson(reader, WatchData.class);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getWidgetData " + json, e);
            return null;
        }
        if (data == null) {
            return null;
        }
        data.setWidgetPath(dir.getAbsolutePath());
        data.setContext(context);
        data.convertWatchObject();
        for (BaseWatchObject obj : data.getObjectList()) {
            obj.setWatchData(data);
        }
        return data;
    }
}
