/*
 * Serializes the TextData list with Java object serialization and wraps it as an atom: a 4-byte
 * big-endian size that counts the 8-byte header, then the "sttd" tag, then the payload. It splices
 * that atom into an in-memory copy of the whole file, either in place of the old sttd atom or at
 * the end of udta. It then adds the size change to the udta and moov size fields and rewrites the
 * file. Offsets and lengths come from SAVoiceRecorderM4aInfo, which must describe the file exactly
 * as it is on disk at the time of the call. I/O errors are logged, not thrown.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.util.Log;

import com.sec.android.app.voicenote.common.util.TextData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes the speech-to-text entries of a memo into its file as the "sttd" atom of moov/udta,
 * replacing the one already there; the sizes of udta and moov are corrected.
 */
public class SAVoiceRecorderSttdHelper {
    private static final String TAG = "SAVoiceRecorderSttdHelper";
    private final SAVoiceRecorderM4aInfo mInfo;
    private final Context mContext;

    public SAVoiceRecorderSttdHelper(SAVoiceRecorderM4aInfo info, Context context) {
        mInfo = info;
        mContext = context;
    }

    public void overwriteSttd(ArrayList<TextData> textDataList) {
        // A missing info, path or list makes this a silent no-op. An empty list is still written
        // as a serialized empty ArrayList.
        if (mInfo == null || mInfo.path == null || textDataList == null) {
            return;
        }
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(payload)) {
                out.writeObject(new ArrayList<TextData>(textDataList));
            }
            byte[] data = payload.toByteArray();
            ByteBuffer atom = ByteBuffer.allocate(8 + data.length);
            // ByteBuffer is big-endian by default, as the atom header needs. Example: a 100-byte
            // payload gives a size field of 108.
            atom.putInt(8 + data.length).put("sttd".getBytes("US-ASCII")).put(data);

            File file = new File(mInfo.path);
            byte[] content;
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                // The whole file is read into memory, and its length is cast to int.
                content = new byte[(int) raf.length()];
                raf.readFully(content);
            }
            int udtaEnd = (int) (mInfo.udtaPos + mInfo.fileUdtaLength);
            // Without an existing sttd the new atom is appended at the end of udta and nothing is
            // removed. Example: udtaPos 1000 and udta length 200 give an insert point of 1200 and
            // oldLength 0.
            int oldStart = mInfo.hasSttd ? (int) mInfo.sttdPos : udtaEnd;
            int oldLength = mInfo.hasSttd ? mInfo.fileSttdLength : 0;
            // Example: a new atom of 108 bytes replacing one of 80 gives a delta of 28. The delta
            // is negative when the text shrinks.
            int delta = atom.capacity() - oldLength;

            ByteArrayOutputStream result = new ByteArrayOutputStream(content.length + delta);
            result.write(content, 0, oldStart);
            result.write(atom.array());
            // Copies everything after the old atom (or after the insert point), so atoms that
            // follow udta keep their bytes.
            result.write(content, oldStart + oldLength, content.length - oldStart - oldLength);
            byte[] written = result.toByteArray();
            ByteBuffer sizes = ByteBuffer.wrap(written);
            // These absolute puts assume that the udta and moov headers lie before oldStart, so
            // the splice has not shifted their offsets.
            sizes.putInt((int) mInfo.udtaPos, mInfo.fileUdtaLength + delta);
            sizes.putInt((int) mInfo.moovPos, mInfo.fileMoovLength + delta);
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Truncating first matters when the file shrinks: otherwise bytes from the old
                // tail would remain past the new end.
                raf.setLength(0);
                raf.write(written);
            }
            Log.d(TAG, "overwriteSttd: " + textDataList.size() + " entries, " + data.length + " bytes");
        } catch (IOException e) {
            Log.e(TAG, "overwriteSttd: " + e);
        }
    }
}
