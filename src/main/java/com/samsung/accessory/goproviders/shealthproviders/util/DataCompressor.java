/*
 * Parses an optional transfer-coding header at the start of a received byte array and turns the
 * payload into a String, inflating it with zlib or gzip when the header names one of them.
 * getCompressedMessage first calls getTransferCodingHeader, which stores the header length,
 * payload length and format name in instance fields. The chosen inner inflater then reads those
 * fields to find the payload inside the same array. Because this state lives on the instance,
 * getTransferCodingHeader must succeed on a buffer before an inflater runs on it, and all calls on
 * one instance share these fields. Buffers without a valid header are decoded whole as UTF-8.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class DataCompressor {
    private static final String TAG = "SHealth_Provider - " + DataCompressor.class.getSimpleName();
    
    /**
     * Layout constants for the header: a 4-byte "COMP" prefix, one version byte, two header-length
     * bytes, then the format name up to the header length. OFFSET_2ND is the multiplier applied to
     * the first length byte.
     */
    public static class CODING {
        public static final int OFFSET_START        = 0;
        public static final int OFFSET_PREFIX       = 4;
        public static final int OFFSET_VERSION      = 1;
        public static final int OFFSET_NEXT         = 1;
        public static final int OFFSET_2ND          = 10;
        public static final int OFFSET_HEADER       = 2;
        public static final String FORMAT_COMP      = "COMP";
        public static final String FORMAT_UTF8      = "UTF-8";
        public static final String DATA_ZLIB        = "zlib";
        public static final String DATA_GZIP        = "gzip";

        /**
         * Chunk size in bytes for each inflate or read call; output accumulates in a
         * ByteArrayOutputStream, so this sets only the step size, not a limit.
         */
        public static final int SIZE_READ_OUTBUFFER = 128;
        
    }
    
    /**
     * Read position while parsing the header; on success it ends at the first payload byte.
     */
    private int offsetCount = CODING.OFFSET_START;
    private int versionInfo = CODING.OFFSET_START;
    /**
     * Total header length, which is also the payload's start offset inside the buffer.
     */
    private int totalLengthHeader = CODING.OFFSET_START;
    /**
     * Payload length, equal to buff.length minus the header length.
     */
    private int totalLengthBuffer = CODING.OFFSET_START;
    
    private String prefixedHeader = null;
    private String transferCodingFormat = null;
    private boolean mSaveDataIntoSdCard = false;
    
    /**
     * Strategy for turning the full buffer into text; implementations take the payload bounds from
     * the enclosing instance, not from arguments.
     */
    private interface ISATransferCodingStrategy {
        public String onInflate (byte[] buff);
    }

    
    /**
     * Returns the decoded String typed as Object. A buffer that starts with "COMP" but has a short
     * or inconsistent header takes the plain UTF-8 branch, so its prefix and header bytes appear
     * in the result. A null buffer fails the header check and reaches the String constructor,
     * which throws NullPointerException.
     */
    public Object getCompressedMessage(byte[] buff) throws UnsupportedEncodingException {
        WLOG.d(TAG, " Inside getCompressedMessage() ");
        String incomingMessage = null;
        if (getTransferCodingHeader(buff)) {
            // case #1. follows transfer coding formatting. get the raw byte[], and inflate below
            ISATransferCodingStrategy mStrategy = null;
            if (CODING.DATA_GZIP.equals(transferCodingFormat)) {
                mStrategy = new InflaterGZIP();
            } else if (CODING.DATA_ZLIB.equals(transferCodingFormat)) {
                mStrategy = new InflaterZLIB();
            } else {
                // A parsed header whose format name is neither "gzip" nor "zlib" (case-sensitive
                // compare) ends here rather than falling back to plain text.
                throw new UnsupportedEncodingException("Transfer coding format : Unknown");
            }
            incomingMessage = mStrategy.onInflate(buff);
        } else {
            // case #2. not follows transfer coding formatting. just get the String out 
            incomingMessage = new String(buff, CODING.FORMAT_UTF8);
        }
        
        return incomingMessage; 
    }
    
    private int getLengthOfHeader() {
        WLOG.d(TAG, "getLengthOfHeader = " + totalLengthHeader);
        return totalLengthHeader;
    }
    private int getLengthOfBuffer() {
        WLOG.d(TAG, "getLengthOfBuffer = " + totalLengthBuffer);
        return totalLengthBuffer;
    }
    
    /**
     * Checks only the four-byte "COMP" prefix, not the rest of the header, so true here does not
     * mean getTransferCodingHeader will accept the buffer. As a side effect it resets offsetCount
     * and overwrites prefixedHeader.
     */
    public boolean checkCompress (byte[] buff) {
        boolean result = true;
        
        if (null== buff || 0== buff.length) {
            WLOG.d(TAG, "byte array is null in checkCompress");
            result = false;
            return result;
        }
        
        if (buff.length < CODING.OFFSET_PREFIX) {
            WLOG.d(TAG, "byte array is not following transfer-coding format");
            result = false;
            return result;
        }
        
        /* check initial/prefixed header to confirm if the byte array follows the transfer coding format */
        offsetCount = CODING.OFFSET_START;
        // wrap(...).array() hands back the same backing array, not a copy.
        byte[] compressed = ByteBuffer.wrap(buff).array();
        // The prefix is decoded with the platform default charset.
        prefixedHeader = new String(compressed , offsetCount, CODING.OFFSET_PREFIX);
        WLOG.d(TAG, "prefixedHeader = " + prefixedHeader);
        if (CODING.FORMAT_COMP.equals(prefixedHeader)) {
            WLOG.d(TAG, "byte array is following transfer-coding format");
        } else {
            /* case that it is not following transfer coding format */
            WLOG.d(TAG, "byte array is not following transfer-coding format");
            result = false;
        }
        return result;
    }

    /**
     * On success leaves totalLengthHeader, totalLengthBuffer and transferCodingFormat set for the
     * inflaters. Example: "COMP", a version byte, then length bytes 1 and 1 give 1*10+1 = 11, so
     * bytes 7 to 10 hold the format name such as "gzip" and the payload starts at index 11 with
     * length buff.length - 11. On a false return, fields already written keep their new values.
     */
    public boolean getTransferCodingHeader(byte[] buff) {
        boolean result = false;
        if (null== buff || 0== buff.length) {
            WLOG.d(TAG, "byte array is null in getTransferCodingHeader()");
            return result;
        }
        
        if (buff.length < CODING.OFFSET_PREFIX) {
            WLOG.d(TAG, "byte array is not following transfer-coding format");
            return result;
        }
        
        /* check initial/prefixed header to confirm if the byte array follows the transfer coding format */
        offsetCount = CODING.OFFSET_START;
        byte[] compressed = ByteBuffer.wrap(buff).array();
        prefixedHeader = new String(compressed , offsetCount, CODING.OFFSET_PREFIX);
        WLOG.d(TAG, "prefixedHeader = " + prefixedHeader);
        if (CODING.FORMAT_COMP.equals(prefixedHeader)) {
        } else {
            /* case that it is not following transfer coding format */
            WLOG.d(TAG, "byte array is not following transfer-coding format");
            return result;
        }
        
        offsetCount += CODING.OFFSET_PREFIX;

        // Requires the 7 fixed bytes (prefix, version, two length bytes) before reading them, so a
        // 4 to 6 byte buffer returns false instead of indexing past the end.
        if (buff.length < offsetCount + CODING.OFFSET_VERSION + CODING.OFFSET_HEADER) {
            WLOG.d(TAG, "byte array is too short for transfer-coding header");
            return result;
        }

        /* read version (not used further) */
        versionInfo = (int)Byte.valueOf(buff[offsetCount]);
        WLOG.d(TAG, "versionInfo = " + versionInfo);
        offsetCount += CODING.OFFSET_VERSION;

        /* read header length, stored as two decimal digits */
        int tmpTotalLengthHeader = (int)Byte.valueOf(buff[offsetCount]);
        // The length bytes are raw signed byte values, not ASCII digits; a negative byte can
        // produce a total below 7, which the range check below rejects.
        tmpTotalLengthHeader *= CODING.OFFSET_2ND;    // X10
        tmpTotalLengthHeader += (int)Byte.valueOf(buff[offsetCount + CODING.OFFSET_NEXT]);
        totalLengthHeader = tmpTotalLengthHeader;
        WLOG.d(TAG, "totalLengthHeader = " + totalLengthHeader);

        offsetCount += CODING.OFFSET_HEADER;

        // The header length must cover the 7 fixed bytes and fit in the buffer. A length of
        // exactly 7 yields an empty format name, which getCompressedMessage rejects as unknown; a
        // length equal to buff.length yields a zero-length payload.
        if (totalLengthHeader < offsetCount || totalLengthHeader > buff.length) {
            WLOG.d(TAG, "invalid header length in transfer-coding header");
            return result;
        }

        /* read transfer coding format */
        int tmpOffsetCount = totalLengthHeader - offsetCount;
        // The format name is also decoded with the default charset.
        transferCodingFormat = new String (compressed, offsetCount, tmpOffsetCount);
        WLOG.d(TAG, "transferCodingFormat = " + transferCodingFormat);

        /* setup length of header and total buff */
        offsetCount = totalLengthHeader; /* set to the end of the header */
        WLOG.d(TAG, "totalLengthHeader = " + offsetCount);
        
        totalLengthBuffer = buff.length - totalLengthHeader;
        WLOG.d(TAG, "totalLengthBuffer = " + totalLengthBuffer);
        
        result = true;

        return result;
    }

    /**
     * Inner, non-static class so it can read the header and payload lengths stored on the
     * enclosing DataCompressor.
     */
    private class InflaterZLIB implements ISATransferCodingStrategy {
        @Override
        public String onInflate(byte[] buff) {
            String incomingMessage = null;
            // using simple zlib
            Inflater mInflater = new Inflater();
            // Only the payload slice is handed to the Inflater; the header bytes are skipped by
            // offset.
            mInflater.setInput (buff, getLengthOfHeader(), getLengthOfBuffer());
            // Output is read in chunks until the stream ends, so its size does not depend on the
            // compressed payload size. A stream that stops early is treated as an error.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] outBuf = new byte[CODING.SIZE_READ_OUTBUFFER];
            try {
                while (!mInflater.finished()) {
                    int number = mInflater.inflate (outBuf);
                    // Without this check a payload that ends before the zlib stream would make
                    // inflate return 0 on every pass and the loop would never end.
                    if (number == 0 && (mInflater.needsInput() || mInflater.needsDictionary()))    { throw new AssertionError(); }
                    baos.write(outBuf, 0, number);
                }
            } catch (DataFormatException e) {
                // Both malformed data and truncated streams reach the caller as an
                // IllegalStateException with no message.
                e.printStackTrace();
                throw new IllegalStateException();
            } catch(AssertionError e) {
                e.printStackTrace();
                throw new IllegalStateException();
            } finally {
                if (null != mInflater) {
                    // end() releases the Inflater's native memory whether inflation succeeded or
                    // threw.
                    mInflater.end();
                }
            }
            try {
                incomingMessage = new String(baos.toByteArray(), CODING.FORMAT_UTF8);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch leaving
                // incomingMessage null does not arise in practice.
                e.printStackTrace();
            }
            
            WLOG.d(TAG, " zlib");
            // The decoded text is logged only in test mode.
            if (ShealthProvidersSettingVariables.isIsTest()) {
                WLOG.d(TAG, "incommingMessage = " + incomingMessage);
            }
            
            return incomingMessage;
        }
    }
    
    /**
     * Like InflaterZLIB, reads the payload bounds from the enclosing instance.
     */
    private class InflaterGZIP implements ISATransferCodingStrategy {
        @Override
        public String onInflate(byte[] buff) {
            ByteArrayInputStream bais = null;
            ByteArrayOutputStream baos = null;
            GZIPInputStream gis = null;
            final byte[] outBuf = new byte[CODING.SIZE_READ_OUTBUFFER];
            String incomingMessage = null;

            if (mSaveDataIntoSdCard) {
                Thread saveFileThread = new FunctionUtil.SaveFile("dataCompressed", buff, "binary");
                saveFileThread.start();
            }
            
            try {
                // The stream covers only the payload slice; GZIPInputStream reads and checks the
                // gzip header in its constructor, so a bad header throws IOException there.
                bais = new ByteArrayInputStream(buff, getLengthOfHeader(), getLengthOfBuffer()); 
                gis = new GZIPInputStream(bais);
                baos = new ByteArrayOutputStream();
                int outSize = 0;
                // read returns -1 at end of stream, which ends the loop.
                while ((outSize = gis.read(outBuf, 0, outBuf.length)) > 0) {
                    baos.write(outBuf, 0, outSize);
                }
                int encodedLength = baos.size();
                byte[] encodedBytesTemp = baos.toByteArray();
                incomingMessage = new String(encodedBytesTemp, 0, encodedLength, CODING.FORMAT_UTF8);
            } catch (IOException e) {
                // Any IOException, including a corrupt gzip stream, becomes an
                // IllegalStateException with no message.
                e.printStackTrace();
                throw new IllegalStateException();
            } finally {
                // Runs on both success and failure; an error while closing is only printed.
                try {
                    if (null != gis)    { gis.close();  }
                    if (null != bais)   { bais.close(); }
                    if (null != baos)   { baos.close(); }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            WLOG.d(TAG, " gzip");
            if (ShealthProvidersSettingVariables.isIsTest()) {
                WLOG.d(TAG, "incommingMessage = " + incomingMessage);
            }

            return incomingMessage;
        }
    }
}
