/*
 * Keeps recent log lines in memory and appends them to a file on demand. info timestamps each
 * message, and fillBuff stores its UTF-8 bytes in a fixed array of slots used as a ring,
 * overwriting the oldest once full. filedump opens the file through createDirandFile, writes the
 * slots oldest first, then resets the counter so the next dump holds only newer lines. fillBuff
 * and filedump are both synchronized on the class, so a dump never sees a half-updated counter.
 */
package com.samsung.android.hostmanager.eSimManager.log;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;

class MLogger{

	/**
	 * Slot count: 3072 messages, whatever their length.
	 */
	private static int MAX_ARRAY_BUFF = 3072;
	/**
	 * 3 MiB; a dump file at or above this size is deleted before writing.
	 */
	private static int MAX_FILE_SIZE = 1024 * 1024 * 3;             
	private static byte[][] mMsgLog = null;

	/**
	 * Set when fillBuff wraps past the last slot; it tells filedump that the slots from mbCounter
	 * to the end hold older lines that must be written first.
	 */
	private static boolean mbRingBuffStart = false;

	/**
	 * Index of the next slot to fill, from 0 up to MAX_ARRAY_BUFF.
	 */
	private static int mbCounter = 0;
	private static String mlogDir = "/log/GearLog/";

	static{
		init();
	}

	private static void init(){   
		initializeBuff();       
	}

	private static void initializeBuff(){    
		mMsgLog = new byte[MAX_ARRAY_BUFF][];
	}

	private static File createDirandFile(){
		File logFile = null;
		File file = null;
		String fileName = null;
		String fileFullName = null;

		// The file is <external storage>/log/GearLog/dumpState-eSIM.log; the mkdirs result is
		// ignored, so a missing directory surfaces as an IOException from createNewFile and a null
		// return.
		fileName = Environment.getExternalStorageDirectory().toString() + mlogDir;
		file = new File(fileName);
		file.mkdirs();             

		fileFullName = fileName + "dumpState-eSIM.log";

		logFile = new File(fileFullName);

		if(logFile != null){  
			try {

				//size check
				if(logFile.length() >= MAX_FILE_SIZE){
					logFile.delete();
				}
				// After a wrap the buffer holds a full 3072 lines, so the old file is replaced
				// rather than appended to.
				if(mbRingBuffStart){
					logFile.delete();
				}
				if(!logFile.exists()){
					logFile.createNewFile();
				}
				return logFile;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	private static void initializeCounter(){     
		mbCounter = 0;               
		mbRingBuffStart = false;
		// Clearing slot 0 makes getCounter report 0, so a second filedump with no new lines writes
		// nothing; other slots keep old bytes, but are overwritten before being reached again.
		mMsgLog[0] = null;
	}
	public static int getCounter(){
		return (mMsgLog[0] != null ? mbCounter : 0);
	}
	/**
	 * memBuf is a local copy here, so a null slot reuses the previous buffer, which the earlier
	 * write already drained, and adds no bytes.
	 */
	private static void writeBuffToFile(ByteBuffer memBuf, FileChannel mChannel, int start, int end){
		for(int iTer = start; iTer < end; iTer++){
			if(mMsgLog[iTer] != null){
				memBuf = ByteBuffer.wrap(mMsgLog[iTer]); 
			}

			if(memBuf != null){
				try {
					mChannel.write(memBuf);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when closing the channel or file throws; a successful dump and a dump that
	 * never started both return false.
	 */
	public static synchronized boolean filedump(){

		File logfile = null;  
		FileChannel mChannel = null;
		ByteBuffer memBuf = null;
		RandomAccessFile raFile = null;
		boolean ret = false;
		long fileSize = 0; 

		int iCounter = getCounter();
		if(iCounter != 0){
			logfile = createDirandFile();

			try {  
				if(logfile != null)
					raFile = new RandomAccessFile(logfile, "rw");               

				if(raFile != null)
					mChannel = raFile.getChannel();     

				if(mChannel != null){

					fileSize = mChannel.size();

					// Positioning at the current size makes each dump append after earlier ones.
					mChannel.position(fileSize);

					// once the ring buffer has wrapped, the oldest entries start at iCounter
					if(mbRingBuffStart){
						writeBuffToFile(memBuf, mChannel, iCounter, MAX_ARRAY_BUFF);						
					}                               

					writeBuffToFile(memBuf, mChannel, 0, iCounter); 

					initializeCounter();

				}
			} catch (IOException e) {
				initializeCounter();
				e.printStackTrace();
			} finally{
				try {
					if(mChannel != null)
						mChannel.close();
					if(raFile != null)
						raFile.close();

				} catch (IOException e) {
					ret = true;
					e.printStackTrace();
				}
			}

		}
		return ret;
	}

	private static synchronized void fillBuff(String LogMsg){
		String log = null;
		byte[] msgBuff = null;

		long curTime = System.currentTimeMillis();
		Date date = new Date(curTime);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		
		// Each entry is month-day hour:minute:second.millisecond, a tab, then the message, which
		// info has already ended with a newline.
		log = sdf != null ? sdf.format(date) + "\t" + LogMsg : LogMsg;
		
		try {
			msgBuff = log.getBytes("UTF-8");
			// The wrap happens on the write after the last slot fills: the 3073rd message sees
			// mbCounter 3072, resets it to 0 and overwrites slot 0.
			if(mbCounter >= MAX_ARRAY_BUFF){
				mbRingBuffStart = true;
				mbCounter =  0;
			}
			mMsgLog[mbCounter] = msgBuff;
			mbCounter++;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	public static void info(String message){
		try{
			fillBuff(message + "\n");  
		} catch(Exception e){
			e.printStackTrace();			
		}
	}
}
