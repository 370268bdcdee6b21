/*
 * Installs and switches watch faces on the wearable from messages and data items sent by the
 * paired device. An apply request either switches to a face directory that is already unpacked and
 * replies with a result, or vibrates, shows a toast and asks the peer for the face. A face arrives
 * as a zipped asset on data path /watchface and is read on a background thread. It is then
 * unpacked into a directory named projectName;fileId under the current widget directory and
 * applied. Afterwards, sibling versions are removed, and the oldest face is removed once more than
 * ten are cached. Preview images arrive on a separate path and are saved into the same directory.
 */
package dd.watchmaster.common.wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;
import dd.watchmaster.common.wear.service.SendBroadCast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

public class FaceManager {


    /**
     * Upper bound on the unpacked face directories that are kept. When the count goes over it,
     * clean removes at most one directory per call.
     */
    private static final int MAX_FACE_CACHE_COUNT = 10;
    private final CommonWatchFaceService service;
    private final GoogleApiClient mGoogleApiClient;
    /**
     * Milliseconds that getInputSteamFromAsset waits for the API client to connect; 60 * 1000 is
     * one minute.
     */
    public long TIMEOUT_MS = 60 * 1000;

    public FaceManager(CommonWatchFaceService service, GoogleApiClient mGoogleApiClient) {
        this.service = service;
        this.mGoogleApiClient = mGoogleApiClient;
    }

    public void onMessageReceived(SendMsg msg) {
        if (msg != null) {
            if (StringUtils.equals(msg.getPath(), MessageKey.MSG_REQUEST_APPLY_WATCHFACE.getPath())) {
                msg.getLong("size");
                String fileName = msg.getString("fileName");
                String projectName = msg.getString("projectName");
                // A face counts as present when its projectName;fileName directory exists,
                // whatever it contains.
                if (FaceUtil.isExist(service, projectName, fileName)) {
                    apply(projectName, fileName);
                    Cons.log("MSG_REQUEST_APPLY_WATCHFACE Applying");
                    SendMsg newMsg = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
                    newMsg.put("fileName", fileName);
                    newMsg.put("projectName", projectName);
                    // Reports whether the face directory still lacks preview.png.
                    newMsg.put("needPreview", !FaceUtil.isPreviewExist(service, projectName, fileName));
                    // Reads the ambient manager of the static engine, so an engine must exist by
                    // the time this runs.
                    newMsg.put("isRound", CommonWatchFaceService.getEngine().getAmbientManager().isRound());
                    new SendMessageTask(service, mGoogleApiClient).execute(newMsg);

                } else {
                    service.vibrate();
                    Cons.toast(service, "Downloading..");
                    // The face is missing locally, so only a request goes out here. Installation
                    // happens only if a /watchface data item for it later reaches onDataChanged.
                    SendMsg newMsg = new SendMsg(MessageKey.MSG_REQUEST_WATCHFACE);
                    newMsg.put("fileName", fileName);
                    newMsg.put("projectName", projectName);
                    new SendMessageTask(service, mGoogleApiClient).execute(newMsg);

                    Cons.log("MSG_REQUEST_APPLY_WATCHFACE Downloading " + fileName + " pname " + projectName);
                }


            }
        }
    }

    public void onDataChanged(DataEvent event) {
        // A face package comes as the asset "ldw" together with projectName and fileName strings.
        if (event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().equals("/watchface")) {

            DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
            final Asset profileAsset = dataMapItem.getDataMap().getAsset("ldw");
            final String projectName = dataMapItem.getDataMap().getString("projectName");
            final String fileId = dataMapItem.getDataMap().getString("fileName");

            // Reading the asset blocks on a connection and a file descriptor, so it runs in
            // doInBackground. onPostExecute then runs processLdw, unzip included, on the main
            // thread.
            new AsyncTask<Void, Void, InputStream>() {
                @Override
                protected InputStream doInBackground(Void... voids) {
                    return getInputSteamFromAsset(profileAsset);
                }

                @Override
                protected void onPostExecute(InputStream inputStream) {
                    processLdw(inputStream, fileId, projectName);

                }
            }.execute();

        }
        // Both paths are tested independently, so an event that matches neither is ignored.
        if (event.getType() == DataEvent.TYPE_CHANGED && MessageKey.MSG_DATA_PREVIEW.equals(event.getDataItem().getUri().getPath())) {
            DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
            final Asset asset = dataMapItem.getDataMap().getAsset("preview");
            final String projectName = dataMapItem.getDataMap().getString("projectName");
            final String fileId = dataMapItem.getDataMap().getString("fileName");
            final String title = dataMapItem.getDataMap().getString("title");
            Cons.log("previewz onDataChanged " + title);
            // The title is stored in the "watchface" preferences under project_<projectName>_title
            // before the image is fetched, so it is kept even when the image read fails.
            getPref(service).edit().putString("project_" + projectName + "_title", title).commit();
            new AsyncTask<Void, Void, InputStream>() {
                @Override
                protected InputStream doInBackground(Void... voids) {
                    return getInputSteamFromAsset(asset);
                }

                @Override
                protected void onPostExecute(InputStream is) {
                    // null when the connection failed or the asset is unknown
                    if (is != null)
                        savePreview(is, projectName, fileId);

                }
            }.execute();
        }
    }

    /**
     * A different preferences file from Cons.getPref, which uses "pref"; project titles are stored
     * here.
     */
    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("watchface", Context.MODE_PRIVATE);
    }


    /**
     * Writes preview.png into the face's own directory. The broadcast is sent whether or not the
     * write succeeded.
     */
    private void savePreview(InputStream is, String projectName, String fileId) {
        // If the face directory does not exist yet, opening the file throws, the exception is only
        // printed, and nothing is written.
        File dir = ClockWidgetUtil.getCurrentDir(service);
        String name = projectName + ";" + fileId;
        File widgetDir = new File(dir, name);
        File preview = new File(widgetDir, "preview.png");
        try {
            OutputStream outStream = new FileOutputStream(preview);
            copyFile(is, outStream);


            outStream.flush();
            outStream.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SendBroadCast.updatePreview(service);
    }

    /**
     * Deletes every entry in the app files directory whose name starts with projectName; except
     * the one named exactly fileName. processLdw passes the full projectName;fileName directory
     * name here, not the bare file id.
     */
    public void removeOldFile(final String projectName, final String fileName) {
        File dir = service.getFilesDir();
        File[] list = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                if (pathname.getName().equals(fileName)) {
                    return false;
                }
                // Example: for project clock with fileName clock;7, clock;5 is deleted while
                // clock;7 and clockwork;5 are kept.
                return pathname.getName().startsWith(projectName + ";");

            }
        });
        for (int i = 0; i < list.length; i++) {
            File toBeDeleted = list[i];
            deleteDirectory(toBeDeleted);


        }
    }

    private void processLdw(InputStream is, String fileName, String projectName) {
        File dir = ClockWidgetUtil.getCurrentDir(service);
        String name = projectName + ";" + fileName;
        File widgetDir = new File(dir, name);
        // An existing directory means the face is already unpacked, so the stream is not read and
        // the face is simply applied again.
        if (widgetDir.exists()) {
            Cons.log("setwatch processLdw2");
            service.setNewWatchFace(widgetDir.getName(), true);

        } else {
            widgetDir.mkdir();
            boolean success = unzip(is, widgetDir);
            if (success) {
                SendMsg newMsg = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
                newMsg.put("fileName", fileName);
                newMsg.put("projectName", projectName);
                Cons.log("enedpreview needPreview " + !FaceUtil.isPreviewExist(service, projectName, fileName));
                // needPreview is always true here, since a freshly unpacked face has no saved
                // preview yet; the log line shows the computed check.
                newMsg.put("needPreview", true);
                newMsg.put("isRound", CommonWatchFaceService.getEngine().getAmbientManager().isRound());
                new SendMessageTask(service, mGoogleApiClient).execute(newMsg);

                // Clears the preferences file named after the project, so settings for the project
                // start empty with the new version.
                service.getSharedPreferences(projectName, Context.MODE_PRIVATE).edit().clear().commit();
                service.setNewWatchFace(widgetDir.getName(), true);
                Cons.log("setwatch processLdw3");
                // Runs after the new face is applied, so older versions of the same project are
                // removed only once the new one is in place.
                removeOldFile(projectName, name);
            } else {
                // A failed unpack leaves nothing behind, so the next delivery unpacks again.
                deleteDirectory(widgetDir);
            }
            // clean runs after both a successful and a failed unpack.
            clean();
        }

    }


    /**
     * Makes two passes over the current widget directory. The first deletes every other version of
     * the project the current face belongs to. The second runs if more than MAX_FACE_CACHE_COUNT
     * directories remain and deletes the single one modified longest ago.
     */
    private void clean() {

        // remove duplicate project;

        File dir = ClockWidgetUtil.getCurrentDir(service);
        File[] list = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        // WatchFile can only parse a stored name of the form projectName;fileId.
        String currentWatchName = Cons.getPref(service).getString("current_watchface", "");
        String currentProjectName = new WatchFile(currentWatchName).getProjectName();
        boolean deleted = false;
        for (int i = 0; i < list.length; i++) {
            WatchFile watchFile = new WatchFile(list[i].getName());
            // Example: with current face clock;7 and directories clock;5, clock;7 and sun;2, only
            // clock;5 is removed.
            if (!currentWatchName.equals(list[i].getName()) && watchFile.getProjectName().equals(currentProjectName)) {
                deleted = deleteDirectory(list[i]);
            }
        }
        // The list is re-read so the count below excludes deleted directories. deleted holds only
        // the last deletion's result.
        if (deleted) {
            list = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
        }

        // delete old watch face

        if (list.length > MAX_FACE_CACHE_COUNT) {
            File oldestWatchface = null;
            for (int i = 0; i < list.length; i++) {
                if (oldestWatchface == null) {
                    oldestWatchface = list[i];
                } else {
                    // The strict comparison keeps the first directory seen when timestamps tie.
                    if (oldestWatchface.lastModified() > list[i].lastModified()) {
                        oldestWatchface = list[i];
                    }
                }

            }
            deleteDirectory(oldestWatchface);

        }


    }

    /**
     * Switches to a face that is already unpacked and does nothing when its directory is missing.
     */
    public void apply(String projectName, String fileId) {
        File dir = ClockWidgetUtil.getCurrentDir(service);
        String name = projectName + ";" + fileId;
        File widgetDir = new File(dir, name);

        if (widgetDir.exists()) {
            Cons.log("setwatch processLdw1");

            service.setNewWatchFace(widgetDir.getName(), true);

        }
    }

    public void getAllDirs() {
        File dir = ClockWidgetUtil.getCurrentDir(service);
        for (File fileName : dir.listFiles()) {
            Cons.log("didiss " + fileName.getName() + " " + fileName.isDirectory());
        }
    }

    /**
     * Returns true only when every entry was written. Any exception, including one caused by a
     * null stream, is caught and yields false. Files already written stay on disk for the caller
     * to remove.
     */
    public static boolean unzip(InputStream is, File widgetDir) {
        boolean success = false;
        ZipEntry ze;
        try {
            int size;
            int BUFFER_SIZE = 1024;
            // The trailing separator makes the prefix check reject sibling paths; for example,
            // face;10 does not pass as lying under face;1.
            String targetDirPath = widgetDir.getCanonicalPath() + File.separator;
            ZipInputStream zin = new ZipInputStream(is);
            while ((ze = zin.getNextEntry()) != null) {
                Cons.log("Decompres Unzipping " + ze.getName());
                File outFile = new File(widgetDir + "/" + ze.getName());
                // refuse entries that would be written outside the target directory
                if (!outFile.getCanonicalPath().startsWith(targetDirPath)) {
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                // Parent directories are created so that entries listed without their own
                // directory entries still unpack.
                outFile.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(outFile);
                // Reads through zin stop at the end of the current entry, so the copy loop ends at
                // each entry rather than at the end of the archive.
                BufferedInputStream bufin = new BufferedInputStream(zin);


                BufferedOutputStream bufout = new BufferedOutputStream(fout);
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((size = bufin.read(buffer, 0, BUFFER_SIZE)) >= 0) {
                    bufout.write(buffer, 0, size);
                }
                bufout.flush();
                // closeEntry skips any rest of the entry before getNextEntry reads the next
                // header.
                zin.closeEntry();

                fout.close();


            }
            zin.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            Cons.log("Decompress unzip fail");
        }
        return success;
    }


    /**
     * Blocks on connecting and on the file descriptor request, so it must not run on the main
     * thread. Returns null when the connection fails within TIMEOUT_MS or the asset is unknown; a
     * null asset throws instead.
     */
    public InputStream getInputSteamFromAsset(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }


        ConnectionResult result =
                mGoogleApiClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS);


        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await().getInputStream();

        if (assetInputStream == null) {
            Cons.log("Requested an unknown Asset.");
            return null;
        }

        return assetInputStream;
    }


    /**
     * Copies in 1024-byte chunks until end of stream. Neither stream is flushed or closed; that is
     * left to the caller.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Parses a face directory name of the form projectName;fileId. A name without a semicolon
     * makes the constructor throw ArrayIndexOutOfBoundsException.
     */
    public class WatchFile {
        String projectName;
        String fileId;

        public WatchFile(String name) {
            Cons.log("namress " + name);
            String[] strings = name.split(";");
            this.projectName = strings[0];
            this.fileId = strings[1];
        }

        public String getProjectName() {
            return projectName;
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty. The result
     * reflects only the final delete of directory itself, so it is false when that was already
     * missing or when a child could not be removed.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return (directory.delete());
    }


}
