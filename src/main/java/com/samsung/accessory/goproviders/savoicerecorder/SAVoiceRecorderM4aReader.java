/*
 * Finds where the book, memo and sttd atoms sit inside an M4A file and records their offsets and
 * lengths in an SAVoiceRecorderM4aInfo. Each box is read as a 4-byte big-endian size followed by a
 * 4-byte name, and a search skips size minus 8 bytes to reach the next sibling. readFile opens the
 * channel and finds moov, then searches for udta starting just inside moov, then runs the three
 * child searches, each of which restarts 8 bytes past the start of udta. All helpers share the
 * channel position and one 4-byte buffer, so they work only after readFile has set these up, and
 * in that order.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SAVoiceRecorderM4aReader {
    private final String TAG = "M4aReader";
    private final String INVALID_NAME = "Invalid_name";
    /**
     * Four-byte scratch buffer for every size read and every name read. It must be rewound before
     * each read and before each getInt, because a full buffer makes the next channel read transfer
     * nothing.
     */
    private ByteBuffer mByteBuffer;
    private FileInputStream mFileInputStream;
    private FileChannel mFileChannel;
    private final String mPath;

    public SAVoiceRecorderM4aReader(String path) {
        mPath = path;
    }

    /**
     * Returns null for a path without an .m4a extension, when moov or udta cannot be found, or on
     * an I/O error. A missing book, memo or sttd atom does not make the result null.
     */
    public SAVoiceRecorderM4aInfo readFile() {
        Log.i(TAG, "readFile() - start. Path: " + mPath);

        if (!isM4A()) {
            Log.w(TAG, "readFile() : this file is not m4a");
            return null;
        }

        mByteBuffer = ByteBuffer.allocate(4);
        File file = new File(mPath);
        SAVoiceRecorderM4aInfo inf = null;
        try {
            mFileInputStream = new FileInputStream(file);
            mFileChannel = mFileInputStream.getChannel();

            inf = new SAVoiceRecorderM4aInfo();
            inf.path = mPath;
            // After this call the channel sits 8 bytes past the start of moov, so the udta search
            // that follows walks moov's children rather than the top-level boxes.
            Pair ret = findOuterAtoms("moov");
            // Returning here still runs the finally block, which closes the stream.
            if (ret == null)
                return null;
            inf.fileMoovLength = ret.length;
            inf.moovPos = ret.position;

            ret = findOuterAtoms("udta");
            if (ret == null)
                return null;
            inf.fileUdtaLength = ret.length;
            inf.udtaPos = ret.position;

            // Each child search sets its own position from udtaPos, so their relative order does
            // not matter, but all of them need udtaPos set first.
            findBOOK(inf);
            findMEMO(inf);
            findSTTD(inf);

            mFileInputStream.close();
        } catch (FileNotFoundException e) {
            inf = null;
            e.printStackTrace();
        } catch (IOException e) {
            inf = null;
            e.printStackTrace();
        } finally {
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return inf;
    }

    /**
     * Walks sibling boxes from the current channel position until one has the given name. It
     * returns a Pair with the box's start offset and declared size and leaves the channel just
     * past the box header. It returns null at end of file or when a size cannot be valid.
     */
    private Pair findOuterAtoms(String name) throws IOException {
        Pair res = null;
        String tmpName = "";
        res = new Pair();
        long skip = 0;

        try {
            while (!tmpName.equals(name)) { //Looking for name between top-level boxes (outer-atoms). In m4a we should look for moov, udta,...
                if (mFileChannel.read(mByteBuffer) < 0) {
                    Log.e(TAG, "countRead is low");
                    res = null;
                    return res;
                }
                mByteBuffer.rewind();
                // The size is read big-endian, which is ByteBuffer's default byte order.
                skip = mByteBuffer.getInt();

                mByteBuffer.rewind();
                if (mFileChannel.read(mByteBuffer) < 0) {
                    Log.e(TAG, "countRead is low");
                    res = null;
                    return res;
                }
                mByteBuffer.rewind();
                tmpName = arrToAscii(mByteBuffer.array());
                if (tmpName.equals(name)) { //Found the outer atom name (eg: moov), the pointer points now right after the name
                    // The channel has already consumed the 4-byte size and the 4-byte name, so the
                    // box starts 8 bytes back.
                    res.position = mFileChannel.position() - 8; //Position of the box length
                    break;
                }
                // The header is already read, so only size minus 8 bytes remain. Example: a
                // 24-byte box whose header ends at offset 8 moves the channel to offset 24. A size
                // below 8, such as 0 or 1, or a size read as negative, makes skip negative and
                // ends the search with null. A jump past the end of the file does the same.
                skip -= 8;
                if (skip >= 0 && (mFileChannel.position() + skip <= mFileChannel.size()))
                    mFileChannel.position(mFileChannel.position() + skip);
                else {
                    Log.w(TAG, "Wrong skip value finding OuterAtom: " + name + " ! Returning from function");
                    res = null;
                    return res;
                }
            }

            mByteBuffer.rewind();
            // Reads the size again from the recorded offset, then moves just past the header so
            // the next search starts at the first child.
            mFileChannel.position(res.position);
            if (mFileChannel.read(mByteBuffer) < 0) {
                res = null;
            } else {
                mByteBuffer.rewind();
                res.length = mByteBuffer.getInt();
                mByteBuffer.rewind();
                mFileChannel.position(res.position + 8);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading the file");
            e.printStackTrace();
            throw e;
        }
        return res;
    }

    /**
     * Scans forward from the first child of udta for a book atom and records its start offset and
     * size. It then reads the 4 bytes right after the book name as the bnum length, with bnumPos
     * set to that offset. The scan is bounded only by end of file, not by the size of udta.
     */
    private void findBOOK(SAVoiceRecorderM4aInfo inf) throws IOException {
        String tmpName = "";
        long savedPos = 0;
        long skip = 4;

        try {
            // Skip the udta header (4 bytes length and 4 bytes name) so the pointer is at the first child atom.
            mFileChannel.position(inf.udtaPos + skip + 4);
            mByteBuffer.rewind();
            while (!tmpName.equals("book")) {
                if (mFileChannel.read(mByteBuffer) == -1) {
                    //EOF reached without finding the book
                    Log.i(TAG, "EOF - no book atom found");
                    inf.hasBookmarks = false;
                    mByteBuffer.rewind();
                    inf.fileBookLength = 0;
                    return;
                }
                mByteBuffer.rewind();
                skip = mByteBuffer.getInt();

                mByteBuffer.rewind();
                if (mFileChannel.read(mByteBuffer) < 0)
                    return;
                mByteBuffer.rewind();
                tmpName = arrToAscii(mByteBuffer.array());
                if (tmpName.equals("book"))
                    break;
                skip -= 8;
                // Unlike findOuterAtoms, this check needs skip to be strictly positive, so an
                // empty 8-byte box also stops the search.
                if (skip > 0 && (mFileChannel.position() + skip <= mFileChannel.size()))
                    mFileChannel.position(mFileChannel.position() + skip);
                else {
                    Log.w(TAG, "Wrong skip value finding Bookmark! Returning from function");
                    inf.hasBookmarks = false;
                    return;
                }
            }
            //ATTENTION: pointer now points after the name (not to length)-> We want to point to 'book length'
            savedPos = mFileChannel.position(); //Save current position for reposition later
            inf.bookPos = mFileChannel.position() - 8;
            mFileChannel.position(inf.bookPos);
            if (mFileChannel.read(mByteBuffer) < 0)
                return;
            mByteBuffer.rewind();
            inf.fileBookLength = mByteBuffer.getInt();
            mByteBuffer.rewind();
            mFileChannel.position(savedPos); //Move the pointer to the first bnum atom
            inf.bnumPos = mFileChannel.position();
            if (mFileChannel.read(mByteBuffer) < 0)
                return;
            mByteBuffer.rewind();
            inf.fileBnumLength = mByteBuffer.getInt();
            // On success the channel is left 4 bytes into the bnum atom.
            mByteBuffer.rewind();
            inf.hasBookmarks = true;
        } catch (IOException e) {
            Log.e(TAG, "Error reading the file");
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Finds the memo atom and reads its body as three consecutive length-prefixed sections: image,
     * thumbnail and text. Each section's length counts its own 4-byte field, because the next
     * section starts at that section's offset plus its length.
     */
    private void findMEMO(SAVoiceRecorderM4aInfo inf) throws IOException {
        String tmpName = "";
        long skip = 4;
        long savedPos = 0;

        try {
            mFileChannel.position(inf.udtaPos + skip + 4);
            mByteBuffer.rewind();

            while (!tmpName.equals("memo")) {

                if (mFileChannel.read(mByteBuffer) == -1) {
                    //EOF reached without finding the memo
                    inf.hasMemo = false;
                    return;
                }

                mByteBuffer.rewind();
                skip = mByteBuffer.getInt();

                mByteBuffer.rewind();
                if (mFileChannel.read(mByteBuffer) < 0)
                    return;
                mByteBuffer.rewind();
                tmpName = arrToAscii(mByteBuffer.array());
                if (tmpName.equals("memo"))
                    break;
                skip -= 8;
                if (skip > 0 && ((mFileChannel.position() + skip) <= mFileChannel.size()))
                    mFileChannel.position(mFileChannel.position() + skip);
                else {
                    Log.w(TAG, "Wrong skip value finding Memo! Possibly we are out of the file. Returning from function");
                    inf.hasMemo = false;
                    return;
                }
            }
            //ATTENTION: pointer now points after the name (not to length)-> We want to point to 'memo length'
            inf.memoPos = mFileChannel.position() - 8;
            savedPos = mFileChannel.position();
            mFileChannel.position(inf.memoPos);

            if (mFileChannel.read(mByteBuffer) < 0)
                return;

            mByteBuffer.rewind();
            inf.fileMemoLength = mByteBuffer.getInt();
            mByteBuffer.rewind();
            //Pointer now is moved at the image offset
            mFileChannel.position(inf.memoPos + 8);
            inf.filePos = mFileChannel.position();
            if (mFileChannel.read(mByteBuffer) < 0)
                return;
            mByteBuffer.rewind();
            inf.fileImagLength = mByteBuffer.getInt();
            mByteBuffer.rewind();
            // Example: memoPos 1000 gives filePos 1008. An image length of 20 then gives thumPos
            // 1028, and a thumbnail length of 12 gives textPos 1040.
            mFileChannel.position(inf.filePos + inf.fileImagLength);
            inf.thumPos = mFileChannel.position();
            if (mFileChannel.read(mByteBuffer) < 0)
                return;
            mByteBuffer.rewind();
            inf.fileThumLength = mByteBuffer.getInt();
            mByteBuffer.rewind();
            mFileChannel.position(inf.thumPos + inf.fileThumLength);
            inf.textPos = mFileChannel.position();
            if (mFileChannel.read(mByteBuffer) < 0)
                return;
            mByteBuffer.rewind();
            inf.fileTextLength = mByteBuffer.getInt();
            mByteBuffer.rewind();
            // Moves back to just after the memo name. Only offsets and lengths are recorded; no
            // section contents are read.
            mFileChannel.position(savedPos);
            inf.hasMemo = true;

        } catch (IOException e) {
            Log.e(TAG, "Error reading the file");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same scan as findBOOK, but for the sttd atom; it records only the atom's start offset and
     * declared size and leaves the channel just after the sttd name.
     */
    private void findSTTD(SAVoiceRecorderM4aInfo inf) throws IOException {
        String tmpName = "";
        long skip = 4;
        long savedPos = 0;

        try {
            mFileChannel.position(inf.udtaPos + skip + 4);
            mByteBuffer.rewind();

            while (!tmpName.equals("sttd")) {

                if (mFileChannel.read(mByteBuffer) == -1) {
                    //EOF reached without finding the sttd atom
                    inf.hasSttd = false;
                    return;
                }

                mByteBuffer.rewind();
                skip = mByteBuffer.getInt();

                mByteBuffer.rewind();
                if (mFileChannel.read(mByteBuffer) < 0)
                    return;
                mByteBuffer.rewind();
                tmpName = arrToAscii(mByteBuffer.array());
                if (tmpName.equals("sttd"))
                    break;
                skip -= 8;
                if (skip > 0 && ((mFileChannel.position() + skip) <= mFileChannel.size()))
                    mFileChannel.position(mFileChannel.position() + skip);
                else {
                    Log.w(TAG, "Wrong skip value finding STTD! Possibly we are out of the file. Returning from function");
                    inf.hasSttd = false;
                    return;
                }
            }
            //ATTENTION: pointer now points after the name (not to length)-> We want to point to 'sttd length'
            inf.sttdPos = mFileChannel.position() - 8;
            savedPos = mFileChannel.position();
            mFileChannel.position(inf.sttdPos);
            if (mFileChannel.read(mByteBuffer) < 0)
                return;
            mByteBuffer.rewind();
            inf.fileSttdLength = mByteBuffer.getInt();
            mByteBuffer.rewind();
            mFileChannel.position(savedPos);
            inf.hasSttd = true;

        } catch (IOException e) {
            Log.e(TAG, "Error reading the file");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Converts a byte array to a String.
     * @param data the byte array to be converted
     * @return the corresponding String, or INVALID_NAME if a byte is negative
     */
    private String arrToAscii(byte[] data) {
        if (data == null)
            return "";

        StringBuilder retName = new StringBuilder(data.length);
        for (int i = 0; i < data.length; i++) {
            // a valid atom name contains only non-negative bytes
            if (data[i] < 0)
                return INVALID_NAME;
            // Each byte becomes one char directly, so only 7-bit values can reach this line.
            retName.append((char)data[i]);
        }
        return retName.toString();
    }

    private boolean isM4A() {
        // Accepts only an all-lowercase or all-uppercase extension; a mixed-case name such as
        // "x.M4a" is rejected and readFile returns null.
        return mPath != null && (mPath.endsWith(".m4a") || mPath.endsWith(".M4A"));
    }

    public final String getPath() {
        return mPath;
    }

    /**
     * Result of findOuterAtoms: position is the file offset of the box's size field, and length is
     * its declared size read as a signed 32-bit value.
     */
    static class Pair {
        int length = 0;
        long position = 0;
    }
}
