/*
 * Manages watch-face files in the app's files directory, named as project;file, such as
 * "A;v2.ldw". Callers look up a stored file, ask whether another stored version exists for a
 * project, list projects from .ldw names, and remove a project's files and preferences.
 * getInstance binds the shared instance to ContextProvider's context on first use.
 */
package dd.watchmaster.common.mobile;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LdwManager {
    private final Context context;

    private static LdwManager instance;

    public LdwManager(final Context context){
        this.context = context;
    }

    public static LdwManager getInstance(){
        if(instance == null){
            instance = new LdwManager(ContextProvider.getContext());
        }
        return instance;
    }
    /**
     * Get the stored ldw file, or null if it doesn't exist
     */
    public File getLdwFile(String myWatch, String strFileName){
        // A missing name on either side means no file can be located.
        if(strFileName == null || myWatch==null) {
            return null;
        }

        final String strFile = getProjectFileName(myWatch, strFileName);

        if(StringUtils.isEmpty(strFile)){
            return null;
        }

        final File file = new File(context.getFilesDir(), strFile);

        if (!file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * Check whether we should update ldw file
     *
     * @param myWatch Project Name
     * @param strFileName Ldw file name
     */
    public boolean needUpdate(String myWatch, String strFileName){
        final String strFile = getProjectFileName(myWatch, strFileName);

        if(StringUtils.isEmpty(strFile)){
            return false;
        }

        final File file = new File(context.getFilesDir(), strFile);

        // An update is needed only when the requested file is absent but another file of the same
        // project is stored. For example, asking for A and v2.ldw with only A;v1.ldw present
        // returns true.
        if (!file.exists() && getOldFile(myWatch, strFileName) != null) {
            return true;
        }

        return false;
    }

    /**
     * Get another stored file of the project than the given one, or return null
     *
     * @param myWatch Project Name
     * @param strFileName Ldw file name
     */
    public File getOldFile(final String myWatch, final String strFileName){
        final File dir = context.getFilesDir();
        final File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The trailing ';' keeps project "A" from matching files of project "AB".
                return pathname.getName().startsWith(myWatch + ";");
            }
        });

        // Returns the first match in listing order, which File.listFiles does not sort. With
        // several other versions stored, any one of them may be returned.
        for(File file : files){
            if(file.getName().equals(myWatch + ";" + strFileName)){
                continue;
            }

            return file;
        }

        return null;
    }


    // find all ldw file list
    private String[] getLdwFileNames(){
        final File dir = context.getFilesDir();
        final String[] fileNames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String filename) {
                // Only names ending in .ldw count, so project.cache files are left out.
                return filename.endsWith(".ldw");
            }
        });

        return fileNames;
    }

    public static String getProjectFileName(String projectName ,String strFileName) {
        return projectName + ";" + strFileName;
    }

    public static String getCacheFileName(String projectName) {
        return projectName + ".cache" ;
    }

    /**
     * Get project list
     */
    public List<String> getCachedWatchList(){
        final String[] fileNames = getLdwFileNames();
        final HashMap<String, String> projectHash = new HashMap<String, String>();

        for(int i=0 ; i < fileNames.length ; i++){
            final String fileName = fileNames[i];
            // The text before the first ';' is the project name. The HashMap folds files of one
            // project into a single entry, so A;v1.ldw, A;v2.ldw and B;x.ldw give A and B, in no
            // set order.
            final String projectName = fileNames[i].split(";")[0];

            projectHash.put(projectName, fileName);
        }

        return new ArrayList<>(projectHash.keySet());
    }


    public void removeOldFile(String myWatch){
        final File dir = context.getFilesDir();
        final File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith(myWatch + ";");
            }
        });

        for(File file : files){
            file.delete();
        }
        // Also clears the SharedPreferences file named after the project.
        context.getSharedPreferences(myWatch, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static class OnMyWatchChangeEvent {
    }
}
