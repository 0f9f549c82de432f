/*
 * Keeps per-category in-memory ring buffers of timestamped log lines and writes them to files in a
 * fixed internal directory, from which copyToSdcard copies them to external storage. info appends
 * lines through fillBuff, dump adds an end marker and flushes the buffer through dumpLog, and
 * printLog writes buffered lines to a PrintWriter. Every public LoggerItem method is synchronized,
 * so appends, dumps and copies for one category do not interleave.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLogger {
	public static final String TAG = MLogger.class.getSimpleName();

	private final static String mInternalDir = "/data/data/com.samsung.android.gearpplugin/files/";
	private final static String mExportDir = "/log/GearLog/";

	private static Map<Category, LoggerItem> loggerMap = new EnumMap<Category, LoggerItem>(
			Category.class);

	public enum Category {
		NS, NS_INTERNAL, NS_MSG
	}

	static {
		// Arguments are line capacity and maximum file size in bytes: NS holds 2048 lines with a 2
		// MiB file limit, the other two hold 50 lines with 100 KiB.
		LoggerItem NS = new LoggerItem(Category.NS, 2048, 2 * 1024 * 1024);
		LoggerItem NS_INTERNAL = new LoggerItem(Category.NS_INTERNAL, 50, 100 * 1024);
		LoggerItem NS_MSG = new LoggerItem(Category.NS_MSG, 50, 100 * 1024);

		loggerMap.put(Category.NS, NS);
		loggerMap.put(Category.NS_INTERNAL, NS_INTERNAL);
		loggerMap.put(Category.NS_MSG, NS_MSG);
	}

	private MLogger() {
		// no instance
	}

	/**
	 * Unknown categories are ignored; the newline is added here so that the file output keeps one
	 * entry per line.
	 */
	public static final void info(Category category, String LogMsg) {

			LoggerItem lItem = loggerMap.get(category);
			if(lItem != null){
				String msgLog = LogMsg + "\n";
				lItem.fillBuff(msgLog);
			
		}
	}

	public static final void copyToSdcard(Category category) {

		LoggerItem lItem = loggerMap.get(category);
		if(lItem != null){
			lItem.copyToSdcard();
		}
	}
	
	/**
	 * Dump the buffered log to a file.
	 */
	public static final void dump(Category category) {
		LoggerItem lItem = loggerMap.get(category);
		if(lItem != null){
			lItem.fillBuff(TAG + ".[END_TAG] dump() is done.\n");// add end tag
			lItem.dumpLog();
		}
	}

	public static final void copyToSdcardAllCategories() {

		Category[] cate = Category.values();
		for (Category category : cate) {
			copyToSdcard(category);
		}
	}

	/**
	 * Dump buffered logs of all categories to files..
	 */
	public static final void dumpAllCategories() {
		Category[] cate = Category.values();
		for (Category category : cate) {
			dump(category);
		}
	}

	/**
	 * Covers NS_INTERNAL and NS_MSG only; NS lines are reached through dump or copyToSdcard.
	 */
	public static final void printLog(PrintWriter pw) {
		pw.println("\n[NS_DUMP goprovider]");
		printLog(pw, Category.NS_INTERNAL);
		printLog(pw, Category.NS_MSG);
	}

	private static final void printLog(PrintWriter pw, MLogger.Category category) {

		LoggerItem lItem = loggerMap.get(category);
		if(lItem == null){
			pw.println("printLog - null");
			return;
		}

		pw.println("\n\n====== " + category.name() + " - size : " + lItem.mbCounter + "======\n");
		// Prints slots 0 to mbCounter-1; after a wrap, these are only the lines added since the
		// counter went back to zero.
		for (int i = 0; i < (lItem.mbCounter); i++) {
			pw.print(lItem.mMsgLog[i]);
		}
	}

	static private class LoggerItem {

		private int mMaxArrayLines = 0;
		private int mMaxFileSize = 0;
		/**
		 * Next slot to fill; before the buffer wraps, it is also the number of buffered lines.
		 */
		private int mbCounter = 0;
		/**
		 * Set once the counter wraps; from then on, the slots from mbCounter to the end hold older
		 * lines.
		 */
		private boolean mbRingBuffStart = false;
		private String mMsgLog[] = null;
		private String mFileName = null;

		@SuppressWarnings("unused")
		private LoggerItem() {
		}

		public LoggerItem(Category category, int MaxArrayLines, int MaxFileSize) {
			mMaxArrayLines = MaxArrayLines;
			mMaxFileSize = MaxFileSize;

			mMsgLog = new String[mMaxArrayLines];
			mFileName = "GearP";
			mFileName += "_dumpState-" + category.toString() + ".log";
		}

		public synchronized void fillBuff(String LogMsg) {
			final long cur = System.currentTimeMillis();
            final Date date = new Date(cur);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
            if (sdf != null) {
                LogMsg = sdf.format(date) + "\t" + LogMsg;
            }
			// Example with 50 slots: the 51st line finds mbCounter at 50, resets it to 0 and
			// overwrites slot 0, which holds the oldest line.
			if (mbCounter >= (mMaxArrayLines)) {
				mbRingBuffStart = true;
				mbCounter = 0;
			}

			mMsgLog[mbCounter] = LogMsg;
			mbCounter++;
		}

		/**
		 * Returns false when nothing is buffered; otherwise the result becomes true only in the
		 * close-failure path below.
		 */
		public synchronized boolean dumpLog() {

			boolean bRet = false;
			FileChannel mChannel = null;
			ByteBuffer memBuf = null;
			RandomAccessFile raFile = null;
			int iTer = mbCounter;

			if (iTer == 0) {
				return false;
			}

			File logfile = createLogFile();
			try {
				if (logfile != null) {
					raFile = new RandomAccessFile(logfile, "rw");
				}

				if(raFile != null){
					mChannel = raFile.getChannel();
				}

				if (mChannel != null) {
					// Positions at the end so the dump appends after existing content rather than
					// overwriting it.
					final long position = mChannel.size();
					mChannel.position(position);

					// After a wrap, the older tail from mbCounter to the end is written first,
					// then slots 0 to mbCounter-1, which keeps the lines in the order they were
					// added.
					if (mbRingBuffStart == true) {
						writeBuffToFile(memBuf, mChannel, iTer, mMaxArrayLines);
					}
					writeBuffToFile(memBuf, mChannel, 0 , iTer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (mChannel != null) {
						mChannel.close();
					}
					if (raFile != null) {
						raFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// the buffer is only reset when closing the file fails
					mbCounter = 0;
					mbRingBuffStart = false;
					bRet = true;
				}
			}

			return bRet;
		}

		public synchronized void copyToSdcard() {

			// The target is the log folder under external storage; mkdirs creates it if it is
			// absent, and the FileOutputStream overwrites any existing copy.
			final String logDir = Environment.getExternalStorageDirectory().toString() + mExportDir;
			final File file = new File(logDir);

			file.mkdirs();

			final String exportDataPathName = logDir + mFileName;
			final File exportDB = new File(exportDataPathName);
			
			if (exportDB != null) {
				FileInputStream src = null;
				FileOutputStream dst = null;
				final File entry = new File(mInternalDir, mFileName);
				try {
					src = new FileInputStream(entry);
					dst = new FileOutputStream(exportDB);

					// Get both channels
					FileChannel inChannel = src.getChannel();
					FileChannel outChannel = dst.getChannel();

					// Copies the whole internal log file through the two channels in one transfer.
					inChannel.transferTo(0, inChannel.size(), outChannel);
					
					if (src != null) {
						src.close();
					}
					if (dst != null) {
						dst.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (src != null) {
							src.close();
						}
						if (dst != null) {
							dst.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private File createLogFile() {
			File dir = new File(mInternalDir);
			dir.mkdirs();

			File logfile = new File(mInternalDir, mFileName);
			if(logfile != null){

				try {
					// A file at or over the size limit, or any file once the buffer has wrapped,
					// is deleted so the dump starts it afresh; otherwise the dump appends to it.
					if ( logfile.length() >= mMaxFileSize) {
						logfile.delete(); // file size over..delete.
					} else if (mbRingBuffStart) {
						logfile.delete(); // 한바퀴 돈곳은 delete
					}

					if (!logfile.exists()) {
						logfile.createNewFile();
					}

					return logfile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		private void writeBuffToFile(ByteBuffer memBuf, FileChannel mChannel,int start, int end) {

			// Matches four two-digit hex groups, each followed by ':' or '-'; for example
			// 'AA:BB:CC:DD:EE:FF' becomes '##:##:##:##:EE:FF'.
			Pattern btAddressPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){4}");

			for (int iTer = start; iTer < end; iTer++) {

				if (!TextUtils.isEmpty(mMsgLog[iTer])) {
					Matcher matcher = btAddressPattern.matcher(mMsgLog[iTer]);
					mMsgLog[iTer] = matcher.replaceAll("##:##:##:##:");
					try {
						memBuf = ByteBuffer.wrap((mMsgLog[iTer]).getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (memBuf != null) {
					try {
						mChannel.write(memBuf);
						// Written slots are cleared, so a later dump over the same range skips the
						// masking and encoding for them.
						mMsgLog[iTer] = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
