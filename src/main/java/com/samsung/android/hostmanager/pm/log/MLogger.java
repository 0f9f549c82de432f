/*
 * Keeps recent log lines in memory and appends them to a file on demand. info timestamps each
 * message and stores its UTF-8 bytes in a fixed ring of MAX_ARRAY_BUFF slots. filedump writes the
 * slots oldest first to dumpState-PM.log under the external storage log directory, then resets the
 * ring. fillBuff and filedump both synchronize on the class, so a dump never sees a half-updated
 * counter.
 */
package com.samsung.android.hostmanager.pm.log;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
* MLogger - internal log dumper
*
* usage
* 1. String log = "log to write";
* 2. MLogger.info(log);
* 3. MLogger.filedump();  //If needed
*/
class MLogger    {

    /**
     * Ring capacity in messages; once it is full, the oldest slot is overwritten.
     */
    private static int MAX_ARRAY_BUFF = 3072;
    /**
     * 3 MiB; once the file reaches this size, a dump deletes it before writing.
     */
    private static int MAX_FILE_SIZE = 3*1024*1024;
    private static byte[][] mMsgLog = null;
    /**
     * Next slot to fill, kept within 0..MAX_ARRAY_BUFF.
     */
    private static int mbCounter = 0;
    /**
     * Set once the ring has wrapped; from then on, slots from mbCounter to the end hold older
     * lines than the slots before it.
     */
    private static boolean mbRingBuffStart = false;
    private static String mlogDir = "/log/GearLog/";
    /**
     * Set by writeBuffToFile on any channel write error, so filedump can fail the whole dump.
     */
    private static boolean mbWriteFailed = false;

    static {
        init();
    }

    private static void init() {
        initializeBuff();
    }

    private static void initializeBuff(){
        mMsgLog = new byte[MAX_ARRAY_BUFF][];
    }


    /**
     * Returns the log file, creating directories and the file as needed. The file is deleted and
     * recreated when it has reached MAX_FILE_SIZE or the ring has wrapped; otherwise new lines are
     * appended to it. Returns null if creation throws IOException.
     */
    private static File createDirandFile() {
        String fileLogDir = Environment.getExternalStorageDirectory().toString() + mlogDir;

        File fileDir = new File(fileLogDir);
        fileDir.mkdirs();
        String filePath = fileLogDir + "dumpState-PM.log";
        File logfile = new File(filePath);

        if ( logfile != null) {
            try {
                if ( logfile.length() >= MAX_FILE_SIZE || mbRingBuffStart ) {
                    logfile.delete();
                }

                if( !logfile.exists() ) {
                    logfile.createNewFile();
                }
                return logfile;

            } catch ( IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Nulling slot 0 makes getCounter report 0 until the next message, so a second dump with
     * nothing new writes nothing.
     */
    private static void initializeCounter() {
        mbCounter = 0;
        mbRingBuffStart = false;
        mMsgLog[0] = null;
    }

    /**
     * Returns 0 whenever slot 0 is empty, which holds both before the first message and right
     * after a dump.
     */
    public static int getCounter() {
        int iCounter = 0;
        if( mMsgLog[0] != null) {
            iCounter = mbCounter;
        }

        return iCounter;
    }

    /**
     * Writes the slots from start up to end-1 in order. A write error is recorded in mbWriteFailed
     * rather than thrown, so the remaining slots are still attempted.
     */
    private static void writeBuffToFile(ByteBuffer memBuf , FileChannel mChannel, int start, int end) {
        for( int iTer = start; iTer < end; iTer++ ) {
            if( mMsgLog[iTer] != null) {
                memBuf = ByteBuffer.wrap(mMsgLog[iTer]);
            }

            if( memBuf != null ) {
                try {
                    mChannel.write(memBuf);
                } catch ( IOException e ) {
                    mbWriteFailed = true;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Filedump
     *
     * @param     None
     * @return    True : If File write Success.
     *            False : File write fail.
     */
    public static synchronized boolean filedump( ) {
        // Example: after 3074 messages, mbCounter is 2 and the ring has wrapped, so slots 2 to
        // 3071 are written first and then slots 0 and 1, oldest line first. Returns false when
        // nothing is buffered, the file cannot be made, or any write fails. Once the file exists,
        // the buffer is reset whether or not the writes succeed.
        boolean res = false;
        FileChannel mChannel = null;
        ByteBuffer memBuf = null;
        RandomAccessFile raFile = null;

        int iCounter = getCounter();
        if( iCounter == 0 )
            return res;

        File logfile = createDirandFile();
        if( logfile == null )
            return res;
        mbWriteFailed = false;
        try {

            if( logfile != null )
                raFile = new RandomAccessFile( logfile, "rw");

            if( raFile != null )
                mChannel = raFile.getChannel();

            if( mChannel != null ) {
                long fileSize = mChannel.size();
                // Moving to the end makes new lines append to whatever the file already holds.
                mChannel.position(fileSize);

                if(mbRingBuffStart) {
                    writeBuffToFile(memBuf, mChannel, iCounter, MAX_ARRAY_BUFF);
                }
                writeBuffToFile(memBuf, mChannel, 0, iCounter);
                // Sends any recorded write error down the catch path, which resets the buffer and
                // returns false.
                if(mbWriteFailed)
                    throw new IOException("log write failed");

                initializeCounter();
                if(mChannel != null)
                    mChannel.close();
                if(raFile != null)
                    raFile.close();
            }

        } catch ( IOException e ) {
            initializeCounter();
            try {
                if(mChannel != null)
                    mChannel.close();
                if(raFile != null)
                    raFile.close();
                return res;
            } catch( IOException ex ) {
                ex.printStackTrace();
                e.printStackTrace();
                return res;
            }
        }

        res = true;
        return res;
    }

    /**
     * Prefixes the local time as MM-dd HH:mm:ss.SSS followed by a tab. When mbCounter reaches
     * MAX_ARRAY_BUFF, it wraps to 0 and marks the ring as started, so the next line replaces the
     * oldest.
     */
    private static synchronized void fillBuff(String LogMsg) {

        long curTime=System.currentTimeMillis();
        Date date = new Date(curTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        String s = LogMsg;
        if (sdf != null)
            s = sdf.format(date) + "\t" + LogMsg;
        try {
            byte[] msgBuff = s.getBytes("UTF-8");

            if (mbCounter >= MAX_ARRAY_BUFF) {
                mbRingBuffStart = true;
                mbCounter = 0;
            }
            mMsgLog[mbCounter] = msgBuff;
            mbCounter++;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * I - Information log
     *
     * @param   message to input to MLogger
     *
     */
    public static void info(String message) {
        // Appends a newline so each dumped entry sits on its own line; exceptions from buffering
        // are printed, not thrown.
        try {
            fillBuff(message + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
