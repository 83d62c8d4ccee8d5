package net.meltario.core.coreUtils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class used to provide file-related functionality
 */
public class CoreFileIOManager{
    /*
      Gets an array of all possible SD card paths
     */
    private static String[] getPhysicalPaths(){
        // Candidate removable-storage mount points, checked in this order. The first one that
        // exists and is writable wins.
        return new String[]{
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd"
        };
    }

    /**
     * Method used to open a file (if isn't exists it creates a new one)
     *
     * @param path The path to the folder that contains the file
     * @param name The file's name
     * @return An {@link OutputStream} pointing to the file
     */
    public static OutputStream openFileForWriting(String path, String name){
        // Returns null when creating or opening fails, after logging the error. The caller owns
        // the returned stream and closes it.
        File file = new File(path, name);
        OutputStream fileIO = null;

        try{
            if(!file.exists()){
                // Parent folders are created first so that createNewFile has a directory to create
                // the file in.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            fileIO = new FileOutputStream(file);
        }catch (Exception e){
            CoreErrorLogger.getInstance().logError("Failed to open file for writing", e);
        }

        return fileIO;
    }

    /**
     * Method used to open a file (if isn't exists it creates a new one)
     *
     * @param path The path to the folder that contains the file
     * @param name The file's name
     * @return An {@link OutputStream} pointing to the file
     */
    public static OutputStream openFileForWriting(File path, String name){
        // Returns null for a null path or a non-directory path, and logs nothing in that case.
        if(path != null && path.isDirectory()){
            return openFileForWriting(path.getPath(), name);
        }else{
            return null;
        }
    }

    /**
     * Method used to read data from an {@link InputStream} and write it to an {@link OutputStream}
     * This method automatically closes both streams after it has finished executing
     * @param in The input stream
     * @param out The output stream
     */
    public static boolean copyStream(InputStream in, OutputStream out){
        // Returns true only after the whole input has been copied and both streams closed. An
        // IOException is logged and gives false.
        try {
            //Read the data and pass it to the OutputStream
            byte[] buffer = new byte[32768];

            int length;

            // read() returns -1 at end of stream, so any non-positive count ends the loop. Data
            // moves in 32 KB chunks.
            while((length = in.read(buffer)) > 0){
                out.write(buffer, 0, length);
            }

            //Close streams
            in.close();
            out.close();

            return true;
        } catch (IOException e) {
            CoreErrorLogger.getInstance().logError("Failed to copy stream contents", e);
        } finally {
            try { in.close(); } catch (IOException ignored) { }
            try { out.close(); } catch (IOException ignored) { }
        }

        return false;
    }

    /*
      Tries to gets the default SD file path
     */
    private static String getDefaultPath(Context context){
        // Returns "" when no candidate is writable. Otherwise the path ends with a separator, e.g.
        // "/storage/sdcard1/<app name>/".
        String path = "";

        for(String tempPath : getPhysicalPaths()) {
            File file = new File(tempPath);

            if(file.exists() && file.canWrite()) {
                path = file.getAbsolutePath() + File.separator + CoreAppInformationManager.getApplicationName(context) + File.separator;

                break;
            }
        }

        return path;
    }

    /**
     * Method used to get the device's public documents directory
     *
     * @param context Used to get the application's name
     * @return the device's public documents directory or {@code null} if it's not accessible
     */
    public static File getPublicDocumentsDirectory(Context context){
        // Tries "2ndSight/<app name>" under Documents first, then under Downloads. Returns null if
        // neither passes the access checks or an exception occurs.
        File fileTemp = null;

        try{
            fileTemp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    "2ndSight/" + CoreAppInformationManager.getApplicationName(context));

            fileTemp.mkdirs();

            if(!fileTemp.exists() || !fileTemp.isDirectory() || !fileTemp.canRead() || !fileTemp.canWrite()) {
                fileTemp = null;
            }

            if(fileTemp == null) {
                fileTemp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "2ndSight/" + CoreAppInformationManager.getApplicationName(context));

                fileTemp.mkdirs();
            }

            // Calling mkdirs on an existing directory only returns false, so repeating it here is
            // harmless.
            fileTemp.mkdirs();

            if (!fileTemp.exists() || !fileTemp.isDirectory() || !fileTemp.canRead() || !fileTemp.canWrite()) {
                fileTemp = null;
                CoreErrorLogger.getInstance().logError("Unable to find file for getPublicDocumentsDirectory(). Failed accessibility tests");
            }
        }catch (Exception e){
            CoreErrorLogger.getInstance().logError("Unable to find file for getPublicDocumentsDirectory() with exception", e);
        }

        return fileTemp;
    }

    /**
     * Method used to search for a device's external memory (both sd card and built-in memory card).
     *
     * @param context Used to gain access to the application's external memory before returning storage space
     * @return the external storage directory or <b>null</b> if it's not accessible
     */
    public static File getSupportedSDBackupDirectory(Context context){
        int index = 0;
        String path = "";

        //Get the files directory
        File[] dirs = context.getExternalFilesDirs("Backup/" + CoreAppInformationManager.getApplicationName(context));

        // getExternalFilesDirs lists primary storage first, so a second entry is preferred when
        // present. That puts the backup on secondary storage if the device has it.
        if(dirs.length >= 2 && dirs[1] != null){
            index = 1;
        }

        //Make sure there is at least 1 directory
        if(dirs.length >= 1 && dirs[index] != null){
            path = dirs[index].getPath();
        }

        //Try and get the path of the second dir (Backup will go on the SD card, if there is no SD card it should go to internal)
        File fileTemp = null;

        try{
            fileTemp = new File(path);

            fileTemp.mkdirs();

            if(!fileTemp.isDirectory() || !fileTemp.canRead() || !fileTemp.canWrite()){
                fileTemp = null;
                CoreErrorLogger.getInstance().logError("Unable to find file for getSupportedSDBackupDirectory()");
            }
        }catch (Exception e){
            CoreErrorLogger.getInstance().logError("Unable to complete getSupportedSDBackupDirectory()", e);
        }

        return fileTemp;
    }
}
