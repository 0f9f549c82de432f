/*
 * Extracts every entry of a zip archive into a destination folder with zip4j, creating that folder
 * in the constructor if needed. unzip() returns false on a ZipException.
 */
package com.samsung.android.hostmanager.utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class Decompress
{
    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location)
    {
        this._zipFile = zipFile;
        this._location = location;

        _dirChecker("");
    }

    public boolean unzip()
    {
        boolean result = false;
        try
        {
            ZipFile zipFile = new ZipFile(this._zipFile);
            zipFile.extractAll(this._location);
            result = true;
        }
        catch (ZipException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void _dirChecker(String dir)
    {
        // dir is appended with no separator, so the empty string passed by the constructor checks
        // the location itself.
        File f = new File(this._location + dir);
        Log.i("Decompress", "dir" + dir + "file path" + f.getAbsolutePath());

        if (!f.isDirectory()) {
            // mkdir creates only the last path component, so the location's parent must already
            // exist; a false return is not reported.
            boolean ret = f.mkdir();
            if (ret)
                Log.i("Decompress", "directory created");
        }
    }
}
