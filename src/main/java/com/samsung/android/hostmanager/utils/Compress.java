/*
 * Packs a folder into a zip archive with zip4j. The constructor deletes any file already at the
 * archive path and checks that the folder is a directory, then zip() writes the archive.
 */
package com.samsung.android.hostmanager.utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class Compress
{
    private String _zipFile;
    private String _folder;

    public Compress(String _zipFile, String _folder)
            throws IllegalArgumentException
    {
        this._zipFile = _zipFile;
        this._folder = _folder;
        _zipChecker();
    }

    public boolean zip()
    {
        boolean result = false;
        try
        {
            ZipFile zipFile = new ZipFile(this._zipFile);
            ZipParameters parameters = new ZipParameters();
            // Default ZipParameters are used, and false with 0L asks for one unsplit archive. A
            // ZipException is printed and reported as false.
            zipFile.createZipFileFromFolder(this._folder, parameters, false, 0L);
            result = true;
        }
        catch (ZipException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void _zipChecker()
            throws IllegalArgumentException
    {
        File zp = new File(this._zipFile);
        if (zp.exists()) {
            // The old archive is deleted before the folder check, so it is gone even when the
            // constructor then throws.
            zp.delete();
        }
        File fd = new File(this._folder);
        if ((!fd.isDirectory()) || (!fd.exists()))
            throw new IllegalArgumentException("Folder " + this._folder + " does not exist");
    }
}
