/*
 * Static helpers for listing, reading and deleting files with java.io.File, logging each call.
 * getFileList builds on getFileNameList. The listing and deleting helpers work only on the direct
 * children of one folder and do not descend into subfolders.
 */
package com.samsung.android.hostmanager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static String[] getFileNameList(String fileDir) {
        Log.d(TAG, "getFileNameList() - fileDir : " + fileDir);
        // Stays null both when listFiles fails (path missing or not a directory) and when the
        // folder is empty, so callers cannot tell these cases apart.
        String[] listFileName = null;

        File[] listFiles = (new File(fileDir)).listFiles();

        if (null != listFiles) {

            int listFilesNum = listFiles.length;

            if (listFilesNum > 0) {

                listFileName = new String[listFiles.length];

                for (int i = 0; i < listFilesNum; i++) {

                    listFileName[i] = listFiles[i].getName();
                    Log.d(TAG, "fileName : " + listFileName[i]);
                }

            } else {
                Log.d(TAG, "listFilesNum : " + listFilesNum);
            }
        } else {
            Log.d(TAG, "listFiles is null.");
        }

        return listFileName;
    }

    /**
     * Returns null if the file cannot be opened or read in full, because the exception is caught
     * below.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        Log.i(TAG, "getBytesFromFile()");

        InputStream is = null;
        byte[] bytes = null;

        try {
            
            is = new FileInputStream(file);            
            long length = file.length();
            bytes = new byte[(int)length];
            
            int offset = 0;
            int numRead = 0;

            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or read returns -1. Example: a 10-byte file read as 6 and then 4 bytes ends
            // with offset 10.
            while ((offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
                offset += numRead;
            }
            
            if (offset < bytes.length) {
                is.close();
                // This IOException is caught by the catch below, so only a failing close in
                // finally can leave the method by exception.
                throw new IOException("Could not completely read file " + file.getName());
            }
        } catch(Exception e) {
            e.printStackTrace();
            bytes = null;
        } finally {
            if(null != is)
                is.close();
        }
        
        return bytes;
    }
    
    public static boolean isExistedFile(String filePath){
        boolean isExistedFile = false;

        File file = new File(filePath);
        isExistedFile = file.exists();

        Log.d(TAG, "isExistedFile() - filePath : " + filePath + ", existed : " + isExistedFile);

        return isExistedFile;
    }

    public static void deleteFileExtensionInFolder(String filePath, final String extension){
        Log.d(TAG, "deleteFileExtensionInFolder() - filePath : " + filePath + ", extension : " + extension);

        FilenameFilter fileFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // endsWith matches the raw suffix, so passing "png" also deletes a file named
                // "xpng"; pass ".png" to match only that extension.
                return name.endsWith(extension);
            }
        };

        File file = new File(filePath);

        if(file.exists()){
            File[] files = file.listFiles(fileFilter);

            if(null != files) {
                for (File eachFile : files) {
                    Log.d(TAG, "file name : " + eachFile.getName() + ", deleted : " + eachFile.delete());
                }
            }
        }
    }

    public static boolean deleteFileInFolder(String filePath, String fileName) {
        Log.d(TAG, "deleteFileInFolder() - filePath : " + filePath + ", fileName : " + fileName);
        boolean isDeleted = false;

        // The two strings are joined directly, so filePath must end with a separator: "/a/b/" plus
        // "c.txt" gives "/a/b/c.txt". A missing file returns false.
        File file = new File(filePath + fileName);
        if(file.exists())
            isDeleted = file.delete();

        return isDeleted;
    }

    public static ArrayList<String> getFileList(String filePath, String prefix) {
        Log.d(TAG, "getFileList() - filePath : " + filePath + ", prefix : " + prefix);

        ArrayList<String> prefixImagList = new ArrayList<String>();
        String[] imageNames = getFileNameList(filePath);

        if (imageNames != null) {
            for (String imageName : imageNames) {
                // contains matches anywhere in the name, not only at the start: prefix "img" also
                // selects "my_img.png".
                if (imageName.contains(prefix)) {
                    prefixImagList.add(imageName);
                }
            }
        }

        return prefixImagList;
    }
}
