package com.samsung.android.hostmanager.sharedlib.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Long-life log: one text file per category, kept in the app's private files folder
 * (files/longlifelog) so that it survives logcat rotation. A file that grows past MAX_FILE_SIZE is
 * moved to NAME.old before the next line is written. Nothing is written before initLongLifeLog
 * and setContext (the app's start gives both).
 */
public class LongLifeLogger {

    public enum Category {
        HM, CM, PM, NS_HM, ESIM
    }

    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static final String DIR_NAME = "longlifelog";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private static File sLogDir = null;
    private static String sPrefix = null;
    private static Context sContext = null;

    /** The app context whose files folder holds the log. */
    public static synchronized void setContext(Context context) {
        sContext = context;
    }

    /** prefix names the files (PREFIX_CATEGORY.log) of the app packageName. */
    public static synchronized void initLongLifeLog(String prefix, String packageName) {
        sPrefix = prefix == null ? packageName : prefix;
    }

    private static File logDir() {
        if (sLogDir == null && sPrefix != null) {
            Context context = sContext;
            if (context != null) {
                File dir = new File(context.getFilesDir(), DIR_NAME);
                if (dir.exists() || dir.mkdirs()) {
                    sLogDir = dir;
                }
            }
        }
        return sLogDir;
    }

    public static synchronized void info(Category category, String msg) {
        File file = getFile(category);
        if (file == null) {
            return;
        }
        if (file.length() > MAX_FILE_SIZE) {
            File old = new File(file.getPath() + ".old");
            old.delete();
            file.renameTo(old);
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(DATE_FORMAT.format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes a marker line into every category file, so a dump's position can be found later. */
    public static synchronized void dumpAllCategories() {
        for (Category category : Category.values()) {
            if (getFile(category) != null && getFile(category).exists()) {
                info(category, "----- dump -----");
            }
        }
    }

    /** Copies every category file to the shared storage folder "log/" + DIR_NAME. */
    public static synchronized void copyToSdcardAllCategories() {
        if (logDir() == null) {
            return;
        }
        File target = new File(Environment.getExternalStorageDirectory(), "log/" + DIR_NAME);
        if (!target.exists() && !target.mkdirs()) {
            return;
        }
        File[] files = sLogDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(new File(target, file.getName()))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File getFile(Category category) {
        File dir = logDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, sPrefix + "_" + category.name() + ".log");
    }
}
