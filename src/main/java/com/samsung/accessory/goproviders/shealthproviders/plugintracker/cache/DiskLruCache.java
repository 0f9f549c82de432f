/*
 * Stores JSON text on disk, one file per key, and reads it back as an ActionMessage parsed by
 * Gson. Each put writes the file and then trims the directory. Each get refreshes the file's
 * modification time, so the trim, which removes files in order of oldest modification, works as
 * least-recently-used.
 */
package com.samsung.accessory.goproviders.shealthproviders.plugintracker.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The summary viewer's disk cache: each action message is kept as its JSON in a file named by its
 * key; the oldest files go when the cache outgrows its size.
 */
public class DiskLruCache {
    private final File mDirectory;
    /**
     * The limit in bytes on the total length of the files in the directory; open widens its int
     * argument to this long.
     */
    private final long mMaxSize;

    private DiskLruCache(File directory, long maxSize) {
        mDirectory = directory;
        mMaxSize = maxSize;
    }

    /** The cache in the directory (created if missing; if it cannot be, puts fail and gets find nothing). */
    public static DiskLruCache open(File directory, int maxSize) {
        directory.mkdirs();
        return new DiskLruCache(directory, maxSize);
    }

    private File fileFor(String key) {
        // Any character other than a letter, digit, underscore, dot or dash becomes an underscore,
        // so "a/b" is stored as "a_b", and keys that differ only in such characters share one
        // file.
        return new File(mDirectory, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public synchronized void putActionMsg(String key, String json) {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        trimToSize();
    }

    /** The message stored under the key, or null. */
    public synchronized ActionMessage getActionMsg(Context context, String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length when the file is opened. The loop stops early at
            // end of stream, and only the bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Marks the entry as just used, so trimming removes it after entries that were used
            // less recently.
            file.setLastModified(System.currentTimeMillis());
            return new Gson().fromJson(new String(bytes, 0, read, StandardCharsets.UTF_8), ActionMessage.class);
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }
    }

    public synchronized void clearCache() {
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trimToSize() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes the oldest file first and stops once the total fits. For example, with a limit
        // of 100 and files of 60, 30 and 40 bytes (oldest first), the total is 130; dropping the
        // 60 leaves 70, and the loop stops.
        for (int i = 0; size > mMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
