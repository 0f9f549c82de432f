/*
 * Decides whether a file about to be sent clashes with a name already recorded. If it does, the
 * file is copied under a numbered name into a temp folder inside the app's files directory. Names
 * are recorded with addFileName into one static list that all instances share, so callers add each
 * sent name and clear the list between batches; checkSameName never adds to it. The path it
 * returns is the one to send: the original, the copy, or the original again when the copy fails.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SAGallerySameNameCheckUtil {
    private static final String TAG = "SAGallerySameNameCheck";

    protected static final int COPY_BUFFER_SIZE = 8 * 1024;
    /**
     * Static, so names added or cleared through one instance are seen by every other instance.
     */
    private static ArrayList<String> sendNameList = new ArrayList<String>();
    private static final String TEMP_DIR_NAME = "/sagallery_resize_image_tmp/";

    Context mContext;

    public SAGallerySameNameCheckUtil(Context context) {
        mContext = context;
    }

    public void addFileName(String fileName) {
        sendNameList.add(fileName);
    }

    public void clear() {
        sendNameList.clear();
    }

    public String checkSameName(String path) {
        // Takes the text after the last slash; a path with no slash gives index 0, so the whole
        // path is the name.
        String name = path.substring( path.lastIndexOf("/")+1, path.length() );

        // A name with no dot is returned unchanged, even when it is already in the list.
        if (name.lastIndexOf(".") >= 0) {
            String srcFileName = name.substring(0, name.lastIndexOf("."));
            // The extension keeps its leading dot, so numbered names are built as base,
            // underscore, counter, then extension.
            String srcFileFormat = name.substring(name.lastIndexOf("."), name.length());
            String dstFileName = name;
            int copyCnt = 1;

            // Example: "photo.jpg" with "photo.jpg" and "photo_1.jpg" already listed tries
            // photo_1.jpg, then settles on photo_2.jpg.
            while (sendNameList.contains(dstFileName)) {
                dstFileName = srcFileName + "_" + copyCnt++ + srcFileFormat;
            }

            // A name already sent gets a numbered copy in the temp folder
            if(!dstFileName.equals(name)) {
                path = copy(path, mContext.getFilesDir().toString() + TEMP_DIR_NAME + dstFileName);
                }
        }

        return path;
    }

    /**
     * Creates the destination folder if needed, streams the file in 8 KB chunks, and returns the
     * destination path. On an I/O error it deletes any partial output and returns the source path
     * instead.
     */
    private String copy (String srcFilePath, String destFilePath) {
        String retCopyFilePath = destFilePath;

        String destFileFolderPath = destFilePath.substring(0, destFilePath.lastIndexOf("/"));
        File fileFolder = new File(destFileFolderPath);
        if(!fileFolder.exists()) {
            fileFolder.mkdirs();
        }

        File srcFile = new File(srcFilePath);
        File dstFile = new File(destFilePath);
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[COPY_BUFFER_SIZE];
            int len;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "IOException:" +e.toString());
            retCopyFilePath = srcFilePath;
            if(dstFile.exists()) {
                if (!dstFile.delete()) {
                    Log.e(TAG, "copy : delete dst file is failed in exception");
                }
            }
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retCopyFilePath;
    }
}
