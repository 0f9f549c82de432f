/*
 * Replays recorded data: a background thread reads raw.txt, posts each line tagged Raw to a
 * Handler and sleeps for the timestamp gap to the next line, so records arrive at their recorded
 * pace. The Handler parses the line into a RawDataSet for the Callback, and EOF is reported when
 * reading ends or fails.
 */
package com.samsung.exercise.gearO;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class RawDataSimulator {
	private boolean isRunning = false;
	private RawDataSet mLastData = new RawDataSet();
	private Thread mSimulThread;
	
	interface Callback {
		void onGetRawData(RawDataSet rawData);
		void onEOF();
	}

	private Callback mCallback;

	/**
	 * Built without a Looper argument, so it belongs to the thread that constructs the simulator,
	 * and the callbacks run on that thread.
	 */
	Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg){
			
			if ( msg.what == MSG_EOF) {
				mCallback.onEOF();
			}
			
			else {
				String localLine = (String) msg.obj;
				String [] str = localLine.split(",");
				
				// Column 0 holds the timestamp, column 1 the tag, and columns 2 to 10 the values
				// below; fields absent from the file stay 0.
				if ( msg.what == MSG_RAWDATA) // case Raw
				{
					mLastData = new RawDataSet();
					mLastData.timeStamp=  Long.parseLong(str[0]);
					mLastData.latitude = Double.parseDouble(str[2]);
					mLastData.longitude = Double.parseDouble(str[3]);
					mLastData.accuracy = Float.parseFloat(str[4]);
					mLastData.altitude = Float.parseFloat(str[5]);
					mLastData.speed = Float.parseFloat(str[6]);
					mLastData.pressure = Float.parseFloat(str[7]);
					mLastData.pedoSpeed = Float.parseFloat(str[8]);
					mLastData.pedoDistance = Float.parseFloat(str[9]);
					mLastData.stepCount = Long.parseLong(str[10]);
	            	
	            	mCallback.onGetRawData(mLastData);
				} 
			}
		}
	};
	
	private static final String TAG = "SimulationData";
	
	private static final String LOG_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + File.separator + TAG;
	
	private static final String RAW_FILE = LOG_DIRECTORY + File.separator + "raw.txt";
	
	private static final int MSG_RAWDATA = 1;
	private static final int MSG_EOF = 2;
	
	public RawDataSimulator(Callback callback) {
		mCallback = callback;
	}
	
	
	public void start() {
		if(!isRunning){
			// Cleared in the reader's finally block, so a new start() replays again only after the
			// previous run has ended.
			isRunning = true;
			mSimulThread =  new Thread(new Simulator());
			mSimulThread.start();
		}
	}
	
	
	class Simulator implements Runnable{
		@Override
		public void run() {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(RAW_FILE));
				// The first line of the file is discarded.
				String sCurrentRawLine = br.readLine();
				String sCurrentRawLine2 = null; // next line read from the reader

				sCurrentRawLine = br.readLine();
				while (sCurrentRawLine != null && !sCurrentRawLine.isEmpty()) {
					if(sCurrentRawLine2 != null) {
						sCurrentRawLine = new String(sCurrentRawLine2);
					}
					
					String [] slice = sCurrentRawLine.split(",");
					if (slice[1].equals("Raw")) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_RAWDATA, sCurrentRawLine));
		            }
					sCurrentRawLine2 = br.readLine();
					if (sCurrentRawLine2 == null) {
						break;
					}
                    String [] nextslice = sCurrentRawLine2.split(",");
	                // Timestamps 1000 and 1500 give a 500 ms sleep; a line that fails to parse, or
	                // a negative gap, throws and ends the replay through the catch.
	                Thread.sleep(Long.parseLong(nextslice[0]) - Long.parseLong(slice[0]));
			
				}
				br.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
				// Posted on every exit path, whether reading finished normally or failed.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_EOF));
				isRunning = false;
			}
		}
	}

}
