package com.samsung.accessory.goproviders.sacontact.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * The provider's own log, as a file sent to the watch ("SAProviderLogsFile...dat"), and a local
 * copy (beside the send directory) that each sent log is appended to.
 */
public class SAContactB2LogFile {
    private static final String TAG = "SAContactB2LogFile";
    private static final String EXTENSION_DAT = ".dat";
    private static final String LOCAL_LOG = "SAProviderLogs.txt";
    private static final long MAX_LOCAL_LOG_SIZE = 1024 * 1024;

    private final byte[] mContent;
    private final File mFile;

    public SAContactB2LogFile(byte[] content, boolean isPassiveRequest) {
        mContent = content;
        mFile = new File(SAContactB2ContactFile.mFilePathForSend + "/" + SAContactB2ContactFile.mJsonFileProfileLog
                + System.currentTimeMillis() + (isPassiveRequest ? "_REQUEST" : "") + EXTENSION_DAT);
    }

    public boolean makeFile() {
        if (!SAContactB2ContactFile.makeDirectory(SAContactB2ContactFile.mFilePathForSend)) {
            SAContactB1SecLog.e(TAG, "makeFile() Unable to Create Directory");
        }
        if (mContent == null) {
            return false;
        }
        try (FileOutputStream fos = new FileOutputStream(mFile)) {
            fos.write(mContent);
            return true;
        } catch (IOException e) {
            SAContactB1SecLog.e(TAG, "makeFile() " + e);
            return false;
        }
    }

    public String getPath() {
        return mFile.getAbsolutePath();
    }

    /** Appends a log to the local copy, which starts again when it grows past 1 MB. */
    public static synchronized void appendFile(String log) {
        if (log == null || log.isEmpty()) {
            return;
        }
        // beside the send directory, not in it: every file there goes to the watch
        String dir = new File(SAContactB2ContactFile.mFilePathForSend).getParent();
        SAContactB2ContactFile.makeDirectory(dir);
        File file = new File(dir, LOCAL_LOG);
        boolean append = !file.exists() || file.length() < MAX_LOCAL_LOG_SIZE;
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(log);
        } catch (IOException e) {
            SAContactB1SecLog.e(TAG, "appendFile() " + e);
        }
    }
}
