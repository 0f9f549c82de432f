// Stand-in for the watch and its accessory framework: file transfer between an agent and the watch
// (see com.samsung.android.sdk.accessory.Watch). send() copies the file into the watch's file
// directory; a file the watch offers (Watch.sendFile) is announced by onTransferRequested and
// copied to the path given to receive(). Progress and completion are posted to the main looper.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.Watch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Imitates file transfer with local file copies. send and an accepted offer each post one
 * main-looper task that copies the whole file, so every progress event and the completion arrive
 * together in that task, not spread over time as a transfer over the link would. Offers from the
 * watch wait in mOffered until receive, reject, cancel or cancelAll removes them.
 */
public class SAFileTransfer {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_CHANNEL_IO = 1;
    public static final int ERROR_FILE_IO = 2;
    public static final int ERROR_CONNECTION_LOST = 5;
    /** The stand-in's own code for a transfer cancelled before it ended (no project code names it). */
    private static final int ERROR_TRANSACTION_CANCELLED = 7;
    public static final int ERROR_PEER_AGENT_REJECTED = 9;

    public interface EventListener {
        void onProgressChanged(int transId, int progress);

        void onTransferCompleted(int transId, String fileName, int errorCode);

        void onTransferRequested(int transId, String fileName);

        void onCancelAllCompleted(int errorCode);
    }

    private final EventListener mListener;
    private final Map<Integer, File> mOffered = new HashMap<>();

    public SAFileTransfer(SAAgentV2 agent, EventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        mListener = listener;
        if (agent != null) {
            Watch.setFileReceiver(agent, new Watch.FileReceiver() {
                @Override
                public void onFileOffered(int transId, File file) {
                    synchronized (mOffered) {
                        mOffered.put(transId, file);
                    }
                    mListener.onTransferRequested(transId, file.getAbsolutePath());
                }
            });
        }
    }

    /** Sends a file (a path or a file:// uri) to the peer's watch; returns the transaction id. */
    public int send(SAPeerAgent peerAgent, String fileUri) {
        if (peerAgent == null || fileUri == null) {
            throw new IllegalArgumentException("peer agent or file is null");
        }
        final int id = Watch.nextTransactionId();
        final File src = toFile(fileUri);
        Watch watch = Watch.current();
        if (watch == null || !watch.getAddress().equals(peerAgent.getAccessory().getAddress())) {
            post(() -> mListener.onTransferCompleted(id, fileUri, ERROR_CONNECTION_LOST));
            return id;
        }
        final File dest = new File(watch.getFileDir(), src.getName());
        copyLater(id, src, dest, fileUri, watch);
        return id;
    }

    /** Accepts a file the watch offered, copying it to the given path. */
    public void receive(int transId, String path) {
        File src;
        synchronized (mOffered) {
            src = mOffered.remove(transId);
        }
        if (src == null) {
            throw new IllegalArgumentException("no such transaction " + transId);
        }
        copyLater(transId, src, toFile(path), path, null);
    }

    public void reject(int transId) {
        synchronized (mOffered) {
            mOffered.remove(transId);
        }
    }

    public void cancel(final int transId) {
        File src;
        synchronized (mOffered) {
            src = mOffered.remove(transId);
        }
        final String name = src == null ? null : src.getAbsolutePath();
        post(() -> mListener.onTransferCompleted(transId, name, ERROR_TRANSACTION_CANCELLED));
    }

    public void cancelAll() {
        synchronized (mOffered) {
            mOffered.clear();
        }
        post(() -> mListener.onCancelAllCompleted(ERROR_NONE));
    }

    private void copyLater(final int id, final File src, final File dest, final String reportedName, final Watch watch) {
        post(() -> {
            int error = ERROR_NONE;
            try {
                copy(src, dest, id);
                if (watch != null) {
                    watch.keepReceivedFile(dest);
                }
            } catch (IOException e) {
                error = ERROR_FILE_IO;
            }
            mListener.onTransferCompleted(id, watch != null ? reportedName : dest.getAbsolutePath(), error);
        });
    }

    private void copy(File src, File dest, int id) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = Math.max(1, src.length());
        long done = 0;
        int lastReported = -1;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                int progress = (int) (done * 100 / total);
                if (progress != lastReported) {
                    lastReported = progress;
                    mListener.onProgressChanged(id, progress);
                }
            }
        }
        if (lastReported != 100) {
            mListener.onProgressChanged(id, 100);
        }
    }

    private static File toFile(String pathOrUri) {
        if (pathOrUri.startsWith("file:")) {
            String path = Uri.parse(pathOrUri).getPath();
            return new File(path);
        }
        return new File(pathOrUri);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
