/*
 * Wraps an accessory SDK socket so that every outgoing byte payload gets a two-byte fragment
 * header, and payloads larger than 65527 bytes are split into numbered fragments. Each framed
 * chunk is queued as a Message to one lazily created Handler on the configured Looper, and that
 * Handler hands the chunk to the base socket's send or secureSend. On receipt, onReceive strips
 * the header and builds up fragments in the shared out buffer until the last one arrives. It then
 * gives the whole payload, decoded as a String, to the registered SAPDataReader. The class also
 * routes file transfers through SAFileTransfer to FileTransfer listeners, and reports connection
 * loss by broadcast and to the SAPSocketListener.
 */
package com.samsung.android.hostmanager.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.HMSAPProviderService;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * @ingroup HMConnection
 * @{
 */
public class HMSAPSASocket extends SASocket{
	/**
	 * Largest payload per frame; a framed chunk is this plus FragmentHeader.SIZE, at most 65529
	 * bytes, and any payload above this size goes down the multi-fragment path.
	 */
	private final int MAX_SAP_BUFFER_SIZE = 65527;

	private static final String TAG = HMSAPSASocket.class.getSimpleName();
	
	
	public boolean isInitialedGear = false;
	public boolean isConnected = false;
	public boolean isConnecting = false;
	public String mDeviceName;
	public String mDeviceSimpleName;
	private boolean isSendingUserInfo = false;
	/**
	 * Stays -1 until setConnectType is called; this class only stores and logs it.
	 */
	private int mConnectType = -1;
	private String mDeviceBTAddress = null;
	/**
	 * Created on first use by getHandlerByteThread and cleared by close, so every frame queued
	 * between those points runs on the same handler in queue order.
	 */
	private Handler mHandlerByteThread = null;
	/**
	 * Read only when the handler is first created, so a later setLooper has no effect until close
	 * clears mHandlerByteThread.
	 */
	private Looper mLooper;
	private int mRealState=0;
	
	/**
	 * With this constructor mLooper stays null until setLooper is called, and getHandlerByteThread
	 * passes whatever mLooper holds when the first frame is queued.
	 */
	public HMSAPSASocket() {
		super(HMSAPSASocket.class.getSimpleName());
	    Log.d(TAG, "initialize mByteSendThread");
	}
	
	
	public HMSAPSASocket(Looper looper){
		this();
		Log.d(TAG, "initialize mByteSendThread with looper looper : " + looper);
		this.mLooper = looper;
	}
	
	public void setLooper(Looper looper){
		this.mLooper = looper;
	}
	public int getConnectType(){
		Log.d(TAG, "getConnectType()::mConnectType = " + mConnectType);
		return mConnectType;
	}
	public void setConnectType(int type){
		Log.d(TAG, "setConnectType()::mConnectType = " + type);
		mConnectType = type;
	}
	public String getDeviceBTAddress() {
		return mDeviceBTAddress;
	}
	public void setDeviceBTAddress(String deviceBTAddress) {
		Log.d(TAG, "setDeviceBTAddress()::mDeviceBTAddress = " + deviceBTAddress);
		mDeviceBTAddress = deviceBTAddress;
	}
	
	public boolean isSendingUserInfo(){
		Log.d(TAG, "isSendingUserInfo()::isSendingUserInfo = " + isSendingUserInfo);
		return isSendingUserInfo;
	}
	
	public void setSendingUserInfo(boolean b){
		Log.d(TAG, "isSendingUserInfo()::isSendingUserInfo = " + b);
		isSendingUserInfo = b;
	}

	public int getRealState(){
		Log.d(TAG, "getRealState()::RealState = " + mRealState);
		return mRealState;
	}

	public void setRealState(int s){
		Log.d(TAG, "setRealState()::RealState = " + mRealState);
		mRealState = s;
	}

	//------------------------------------------------UserInterface---------------------------------------------//
	/**
	 * Set interface for receiving data
	 */
	public interface SAPDataReader {
		/**
		 * Interface to use when data are received
		 * 
		 * @param channelID
		 *            :channel used to manage data
		 * 
		 * @param dataString
		 *             :data received
		 * 
		 * @return void
		 */
		public void onDataAvailable(int channelID, String dataString, String devAddress);

	}

	/**
	 * Reading data receiver
	 */
	private SAPDataReader mDataReader;

	/**
	 * Only one reader is held, and a later call replaces the earlier one; close sets it back to
	 * null.
	 */
	public void setDataReader(SAPDataReader uDataReader) {
		Log.v(TAG, "ConnectionEventListener");
		mDataReader = uDataReader;
	}

	/**
	 * ServiceConnection Lost notification interface
	 */

	public interface SAPSocketListener {
		/**
		 * Interface used when the connection is lost
		 * 
		 * @param SAPErrorCode
		 *            : the error code
		 * 
		 * @return void
		 */
		public void onConnectionLost(int SAPErrorCode, String devAddress);
	}

	private SAPSocketListener mServiceConnection;

	/**
	 * Single listener, replaced on each call and cleared by close; onServiceConnectionLost calls
	 * it with this socket's stored address.
	 */
	public void setServiceConnectionInd(SAPSocketListener uServiceConnection) {
		mServiceConnection = uServiceConnection;
		Log.v(TAG, "ServiceConnectionLost registered");
	}
	
	//------------------------------- Data Fragmentation Feature for handling large data ----------------------------//
	public static class FragmentHeader {
		/**
		 * The defaults describe an unfragmented frame, and parseFragmentHeader leaves them
		 * unchanged when bit 0 of the first byte is clear, as in the 0,0 header of a single chunk.
		 */
		public boolean isFragment = false;
		public boolean isLast = true;
		public int index = 0;
		/**
		 * Every frame, fragmented or not, starts with these two bytes, and receivers drop anything
		 * shorter.
		 */
		public static final int SIZE = 2; // 2 Bytes

		public FragmentHeader() {
		}

		public FragmentHeader(boolean isFragment, boolean isLast, int index) {
			this.isFragment = isFragment;
			this.isLast = isLast;
			this.index = index;
		}

		/**
		 * Packs the flags into a 16-bit value stored little-endian: bit 0 is the fragment flag
		 * (always set on success), bit 1 is isLast and bits 2 to 15 hold the index; a null return
		 * makes the callers stop sending.
		 */
		public byte[] generateFragmentHeader() {
			byte[] header = new byte[SIZE];
			if (!isFragment) {
				header[0] = 0;
				header[1] = 0;
			}
			// Only indexes from 1 to 16383 fit in the 14 index bits, so 0 and 16384 and above give
			// null.
			if (index <= 0) {
				Log.i(TAG, "Invalid Fragment Index (Fragment Index should be > 0)..." + index);
				return null;
			}
			if (index > (Math.pow(2, 14) - 1)) {
				Log.i(TAG, "Max fragment reached. It can support Max: " + Math.pow(2, 15)
						+ " fragments or (32768 * 64 * 1024) bytes");
				return null;
			}

			// Example: index 3 with isLast true gives 3, then 6, then 7, then 14, then 15, so the
			// header is 0x0F, 0x00.
			int temp = index & 0x0000FFFF;
			temp <<= 1;
			temp = temp | (isLast ? 1 : 0);
			temp <<= 1;
			temp = temp | 1;

			header[0] = (byte) (temp & 0x000000FF);
			header[1] = (byte) ((temp >> 8) & 0x000000FF);

			return header;
		}

		/**
		 * Reverses generateFragmentHeader; with 0x0F, 0x00 it rebuilds 15, so index is 15 >> 2 =
		 * 3, isLast is true and isFragment is true.
		 */
		public void parseFragmentHeader(byte header[]) {
			if ((header[0] & 0x01) != 0) {
				int temp = 0;
				temp = header[1] & 0x000000FF;
				temp = temp << 8;
				temp = temp | (header[0] & 0x000000FF);
				index = temp >> 2;

				temp = header[0] & 0x00000002;
				isLast = ((temp >> 1) == 1);

				temp = header[0] & 0x00000001;
				isFragment = (temp == 1);
			}
		}

		public String toString() {
			return "FragmentFlag [isFragment=" + isFragment + ", isLast=" + isLast + ", index=" + index + "]";
		}
	}

	/*
	 * Buffer that collects fragmented data until the last fragment arrives
	 */
	ByteArrayOutputStream out = null;
	/**
	 * Counts whole frames including their two header bytes, so a 150000-byte payload sent as three
	 * frames logs 150006.
	 */
	int mDataReceiveCount = 0;

	/**
	 * Message codes shared between the queueing methods and the handler in getHandlerByteThread;
	 * the handler ignores any other code.
	 */
	private int SEND_DATA = 100;
	private int SECURE_SEND_DATA = 200;
	/**
	 * Bundle keys written by the senders and read back by the handler; both sides must use the
	 * same strings.
	 */
	private String KEY_CHANNEL = "channel";
	private String KEY_DATA = "data";
	
	
	/**
	 * Attempt counter for the secure path: secureSend sets it to 0 and each secureSendAgain call
	 * adds one.
	 */
	private int number_of_send = 0;
	/**
	 * Retries the message from the fragment that starts at index, after a 300 ms sleep on the
	 * calling thread. It recurses until a pass succeeds or number_of_send reaches 10. secureSend
	 * resets the counter and holds the object lock throughout.
	 */
	private void secureSendAgain(int channelId, byte[] data, int index){
		number_of_send++;
		boolean isLast = false;
		byte[] buf = null;
		int remaining = 0;
		final int dataSize = data.length;
		
		try {
			// An interrupt during this sleep is caught below like any other failure and uses up
			// one attempt.
			Thread.sleep(300);
			// If the data is greater than the Max allowed buffer size (64K), The Data is sent in multiple/separate chunks
			// The Chunk contains Fragment ID as a Header (2 Bytes), where the first bit is used to say if it is fragmented or not
			
			if (dataSize > this.MAX_SAP_BUFFER_SIZE) {
				Log.i(TAG, "secureSend in Multiple chunks...");
				// index is always a multiple of MAX_SAP_BUFFER_SIZE here, so this rebuilds the
				// fragment number; resuming at byte 65527 gives 65527 / 65527 + 1 = 2.
				int i = index / MAX_SAP_BUFFER_SIZE + 1;
				buf = new byte[MAX_SAP_BUFFER_SIZE + FragmentHeader.SIZE];
				do {
					FragmentHeader header = new FragmentHeader(true, false, i++);
					remaining = dataSize - index;
					Log.i(TAG, "remaining: " + remaining);
					if (remaining <= MAX_SAP_BUFFER_SIZE) {
						Log.i(TAG, "Last Fragment...");
						header.isLast = true;
						isLast = true;
					} else {
						remaining = MAX_SAP_BUFFER_SIZE;
						isLast = false;
					}
					byte[] temp = header.generateFragmentHeader();
					if (temp == null) {
						Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
						return;
					}
					buf[0] = temp[0];
					buf[1] = temp[1];
					System.arraycopy(data, index, buf, FragmentHeader.SIZE, remaining);
					index += remaining;

					Log.i(TAG, "secureSend Fragment: " + header.index + " isLast: " + header.isLast + " Chunk Size: "
							+ remaining);
					Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
					Bundle bundleData = new Bundle();
					bundleData.putInt(KEY_CHANNEL, channelId);
					// buf is overwritten by the next loop pass while earlier messages may still
					// wait in the queue, so each message carries its own copy trimmed to header
					// plus chunk.
					bundleData.putByteArray(KEY_DATA, Arrays.copyOf(buf, (remaining + FragmentHeader.SIZE)));
					msg.setData(bundleData);
					msg.sendToTarget();
					Log.i(TAG, "secureSend Fragment - Complete");
				} while (!isLast);
			} else {
				// Send it as a Single chunk
				Log.i(TAG, "secureSend in Single chunk...");
				buf = new byte[data.length + FragmentHeader.SIZE];
				buf[0] = 0; // Means no Fragmentation
				buf[1] = 0;
				System.arraycopy(data, 0, buf, FragmentHeader.SIZE, data.length);

				Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
				Bundle bundleData = new Bundle();
				bundleData.putInt(KEY_CHANNEL, channelId);
				bundleData.putByteArray(KEY_DATA, buf);
				msg.setData(bundleData);
				msg.sendToTarget();
			}
		} catch (Exception ex) {
			com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed("+number_of_send+")..." + ex.getMessage());
			ex.printStackTrace();
			// With the reset in secureSend, this allows the first pass plus up to ten retries,
			// about 3 seconds of sleeping in all, before the IllegalStateException.
			if (number_of_send < 10) {
				secureSendAgain(channelId, data, index - remaining);
			} else {
				throw new IllegalStateException("secureSend queuing failed after " + number_of_send + " attempts", ex);
			}
		}
	}

	
	/**
	 * Only builds and queues frames; the actual write happens later on the handler's looper, so
	 * write failures there are logged by the handler and never reach this method or its retry.
	 */
	@Override
	public synchronized void secureSend(int channelId, byte[] data) throws IOException {
		// Null or empty data queues nothing and does not reset the retry counter.
		if(data == null || data.length==0){
			return;
		}
		// Must be reset before each message so that retries left over from an earlier failure
		// don't shorten this one's allowance.
		number_of_send = 0;
		boolean isLast = false;
		byte[] buf = null;
		int index = 0;
		int remaining = 0;
		final int dataSize = data.length;
		Log.d(TAG, "SAP::secureSend :: channelId = " + channelId);
		
		Log.i(TAG, "SAP:: Data size: " + dataSize + " MAX Buffer Size: " + MAX_SAP_BUFFER_SIZE);
		
		try {
			// If the data is greater than the Max allowed buffer size (64K), The Data is sent in multiple/separate chunks
			// The Chunk contains Fragment ID as a Header (2 Bytes), where the first bit is used to say if it is fragmented or not
			if (dataSize <= this.MAX_SAP_BUFFER_SIZE) {
				// Send it as a Single chunk
				Log.i(TAG, "secureSend in Single chunk...");
				buf = new byte[data.length + FragmentHeader.SIZE];
				buf[0] = 0; // Means no Fragmentation
				buf[1] = 0;
				System.arraycopy(data, 0, buf, FragmentHeader.SIZE, data.length);

				Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
				Bundle bundleData = new Bundle();
				bundleData.putInt(KEY_CHANNEL, channelId);
				bundleData.putByteArray(KEY_DATA, buf);
				msg.setData(bundleData);
				msg.sendToTarget();
				
				return;
			}
			
			Log.i(TAG, "secureSend in Multiple chunks...");
			// Fragment numbers start at 1 because generateFragmentHeader rejects 0.
			int i = 1;
			buf = new byte[MAX_SAP_BUFFER_SIZE + FragmentHeader.SIZE];

			do {
				FragmentHeader header = new FragmentHeader(true, false, i++);
				remaining = dataSize - index;
				Log.i(TAG, "remaining: " + remaining);
				if (remaining <= MAX_SAP_BUFFER_SIZE) {
					Log.i(TAG, "Last Fragment...");
					header.isLast = true;
					isLast = true;
				} else {
					remaining = MAX_SAP_BUFFER_SIZE;
					isLast = false;
				}
				byte[] temp = header.generateFragmentHeader();
				if (temp == null) {
					Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
					return;
				}
				buf[0] = temp[0];
				buf[1] = temp[1];
				System.arraycopy(data, index, buf, FragmentHeader.SIZE, remaining);
				index += remaining;

				Log.i(TAG, "secureSend Fragment: " + header.index + " isLast: " + header.isLast + " Chunk Size: "
						+ remaining);
				Message msg = Message.obtain(getHandlerByteThread(mLooper), SECURE_SEND_DATA);
				Bundle bundleData = new Bundle();
				bundleData.putInt(KEY_CHANNEL, channelId);
				// Example with 150000 bytes: chunks of 65527, 65527 and 18946 go out as frames of
				// 65529, 65529 and 18948 bytes, and only the third has isLast set.
				bundleData.putByteArray(KEY_DATA, Arrays.copyOf(buf, (remaining + FragmentHeader.SIZE)));
				msg.setData(bundleData);
				msg.sendToTarget();
				Log.i(TAG, "secureSend Fragment - Complete");
			} while (!isLast);
		} catch (Exception ex) {
			com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed("+number_of_send+")..." + ex.getMessage());
			ex.printStackTrace();
			// The retry resumes at the fragment that failed, so fragments already queued are not
			// queued again.
			try {
				secureSendAgain(channelId, data, index - remaining);
			} catch (IllegalStateException e) {
				// Callers see retry exhaustion as the IOException this method declares.
				throw new IOException(e);
			}
		}

		Log.i(TAG, "Multi-Chunk data transfer Success...");
	}

	/**
	 * Unsynchronized counterpart of secureSend with the same framing and SEND_DATA as message
	 * code; instead of the sleeping retries it makes a single immediate second attempt inside its
	 * catch block.
	 */
	@Override
	public void send(int channelId, byte[] data) {
		if(data == null || data.length==0){
			return;
		}
		boolean isLast = false;
		byte[] buf = null;
		int index = 0;
		int remaining = 0;
		final int dataSize = data.length;
		Log.d(TAG, "SAP::send :: channelId = " + channelId);
		
		Log.i(TAG, "SAP:: Data size: " + dataSize + " MAX Buffer Size: " + MAX_SAP_BUFFER_SIZE);
		
		try {
			// If the data is greater than the Max allowed buffer size (64K), The Data is sent in multiple/separate chunks
			// The Chunk contains Fragment ID as a Header (2 Bytes), where the first bit is used to say if it is fragmented or not
			if (dataSize <= this.MAX_SAP_BUFFER_SIZE) {
				// Send it as a Single chunk
				Log.i(TAG, "Send in Single chunk...");
				// A fresh array is built for a single chunk, so unlike the fragment path it needs
				// no copy before queueing.
				buf = new byte[data.length + FragmentHeader.SIZE];
				buf[0] = 0; // Means no Fragmentation
				buf[1] = 0;
				System.arraycopy(data, 0, buf, FragmentHeader.SIZE, data.length);

				Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
				Bundle bundleData = new Bundle();
				bundleData.putInt(KEY_CHANNEL, channelId);
				bundleData.putByteArray(KEY_DATA, buf);
				msg.setData(bundleData);
				msg.sendToTarget();
				
				return;
			}
			
			Log.i(TAG, "Send in Multiple chunks...");
			int i = 1;
			buf = new byte[MAX_SAP_BUFFER_SIZE + FragmentHeader.SIZE];

			do {
				FragmentHeader header = new FragmentHeader(true, false, i++);
				// A chunk is the last one as soon as what is left fits in one frame, so a payload
				// of exactly 2 * 65527 bytes goes out as two fragments.
				remaining = dataSize - index;
				Log.i(TAG, "remaining: " + remaining);
				if (remaining <= MAX_SAP_BUFFER_SIZE) {
					Log.i(TAG, "Last Fragment...");
					header.isLast = true;
					isLast = true;
				} else {
					remaining = MAX_SAP_BUFFER_SIZE;
					isLast = false;
				}
				byte[] temp = header.generateFragmentHeader();
				if (temp == null) {
					Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
					return;
				}
				buf[0] = temp[0];
				buf[1] = temp[1];
				System.arraycopy(data, index, buf, FragmentHeader.SIZE, remaining);
				index += remaining;

				Log.i(TAG, "Send Fragment: " + header.index + " isLast: " + header.isLast + " Chunk Size: "
						+ remaining);
				Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
				Bundle bundleData = new Bundle();
				bundleData.putInt(KEY_CHANNEL, channelId);
				// The copy keeps each queued fragment apart from the reused buf.
				bundleData.putByteArray(KEY_DATA, Arrays.copyOf(buf, (remaining + FragmentHeader.SIZE)));
				msg.setData(bundleData);
				msg.sendToTarget();
				
				Log.i(TAG, "Send Fragment - Complete");
			} while (!isLast);
		} catch (Exception ex) {
			com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed..." + ex.getMessage());
			ex.printStackTrace();
			
			// A failure while queuing triggers exactly one second attempt from the failed fragment. If
			// that also fails, it is logged and the data is dropped.
			try {
				// Send it as a Single chunk
				if (dataSize <= this.MAX_SAP_BUFFER_SIZE) {
					// Send it as a Single chunk
					Log.i(TAG, "Send in Single chunk...");
					buf = new byte[data.length + FragmentHeader.SIZE];
					buf[0] = 0; // Means no Fragmentation
					buf[1] = 0;
					System.arraycopy(data, 0, buf, FragmentHeader.SIZE, data.length);

					Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
					Bundle bundleData = new Bundle();
					bundleData.putInt(KEY_CHANNEL, channelId);
					bundleData.putByteArray(KEY_DATA, buf);
					msg.setData(bundleData);
					msg.sendToTarget();
					
					return;
				}
				
				Log.i(TAG, "Send in Multiple chunks...");
				// Resumes at the fragment that failed, so fragments already queued are not
				// queued again. The failed pass advanced index past that fragment.
				index -= remaining;
				// Example: a failure while queuing fragment 2 of 150000 bytes, after index moved
				// to 131054, steps back to 65527 and resumes with fragment number 2.
				int i = index / MAX_SAP_BUFFER_SIZE + 1;
				buf = new byte[MAX_SAP_BUFFER_SIZE + FragmentHeader.SIZE];

				do {
					FragmentHeader header = new FragmentHeader(true, false, i++);
					remaining = dataSize - index;
					Log.i(TAG, "remaining: " + remaining);
					if (remaining <= MAX_SAP_BUFFER_SIZE) {
						Log.i(TAG, "Last Fragment...");
						header.isLast = true;
						isLast = true;
					} else {
						remaining = MAX_SAP_BUFFER_SIZE;
						isLast = false;
					}
					byte[] temp = header.generateFragmentHeader();
					if (temp == null) {
						Log.i(TAG, "Invalid Fragment Index or Max Fragment size, no more allowed.");
						return;
					}
					buf[0] = temp[0];
					buf[1] = temp[1];
					System.arraycopy(data, index, buf, FragmentHeader.SIZE, remaining);
					index += remaining;

					Log.i(TAG, "Send Fragment: " + header.index + " isLast: " + header.isLast + " Chunk Size: "
							+ remaining);
					
					Message msg = Message.obtain(getHandlerByteThread(mLooper), SEND_DATA);
					Bundle bundleData = new Bundle();
					bundleData.putInt(KEY_CHANNEL, channelId);
					bundleData.putByteArray(KEY_DATA, Arrays.copyOf(buf, (remaining + FragmentHeader.SIZE)));
					msg.setData(bundleData);
					msg.sendToTarget();
					
					Log.i(TAG, "Send Fragment - Complete");
				} while (!isLast);
			} catch (Exception ex1) {
				com.samsung.android.hostmanager.log.Log.i(TAG, "CM::Multi-Chunk data transfer Failed(2nd)..." + ex1.getMessage());
				ex1.printStackTrace();
			}
			// After the second attempt, successful or not, this return skips the success log
			// below.
			return;
		}

		Log.i(TAG, "Multi-Chunk data transfer Success...");
	}
	
	/**
	 * special callback methods
	 */
	/**
	 * Error callback
	 * 
	 * @param errorcode
	 *            Error code reported for the channel
	 * 
	 */
	@Override
	public void onError(int channID, String error, int errorcode) {
		Log.i(TAG, "onError  Arg: channID = " + channID + ", error = " + error + ", errorcode = " + errorcode);
	}

	/**
	 * Data reception callback
	 * 
	 * @param buf
	 *            the received data
	 * 
	 * 
	 */
	@Override
	public void onReceive(int ChannelId, byte[] buf) {
		// Frames are taken in arrival order; fragment indexes are parsed and logged but are never
		// used to reorder or check for gaps.
		Log.i(TAG, "SAP::onReceive  Arg: channID = " + ChannelId);
		
		// Needed before reading buf[0] and buf[1], which would otherwise throw for frames under
		// two bytes.
		if (buf == null || buf.length < FragmentHeader.SIZE) {
			Log.i(TAG, "Received data is shorter than the Fragment Header, ignored...");
			return;
		}
		
		byte header[] = { buf[0], buf[1] };
		FragmentHeader fHeader = new FragmentHeader();
		fHeader.parseFragmentHeader(header);
		// A cleared bit 0, as in the 0,0 header every sender writes for a single chunk, marks a
		// complete payload.
		if (!fHeader.isFragment) // Are you a Fragmented Chunk
		{
			Log.i(TAG, "Single Chunk. It is not fragmented...");
			if (mDataReader != null) {
				try {
					// The payload after the header is decoded with ByteArrayOutputStream.toString,
					// which uses the platform default charset.
					out = new ByteArrayOutputStream();
					out.write(buf, FragmentHeader.SIZE, (buf.length - FragmentHeader.SIZE));
					mDataReader.onDataAvailable(ChannelId, out.toString(), this.getDeviceBTAddress());
					out.close();
					out = null;
				}catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					if (out != null)
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			} else {
				Log.i(TAG, "No Data Listener defined...");
			}

		} else {

			// The buffer opens with the first fragment after a completed payload, and the byte
			// count restarts with it.
			if (out == null) {
				System.out.println("Initialize the Buffer to hold Fragment Data...");
				out = new ByteArrayOutputStream();
				mDataReceiveCount = 0;
			}
			mDataReceiveCount += buf.length;

			try {

				Log.i(TAG, "Fragmented Data...Index: " + fHeader.index + " isLast: " + fHeader.isLast + " Size: "
						+ (buf.length - FragmentHeader.SIZE));
				// Only the last fragment triggers delivery; earlier fragments are just appended.
				if (fHeader.isLast) {
					Log.i(TAG, "This is Last Fragment");
					out.write(buf, FragmentHeader.SIZE, (buf.length - FragmentHeader.SIZE));
					out.flush();

					if (mDataReader != null) {
						String outStr = out.toString();
						mDataReader.onDataAvailable(ChannelId, outStr, this.getDeviceBTAddress());

					} else
						Log.i(TAG, "No Data Listener defined...");
					// Setting out to null makes the next fragment open a fresh buffer; this also
					// happens when no reader is set, and then the payload is dropped.
					out.close();
					out = null;
					Log.i(TAG, "This is Last Fragment");
					Log.i(TAG, "Total Data size: " + mDataReceiveCount);
				} else {
					out.write(buf, FragmentHeader.SIZE, (buf.length - FragmentHeader.SIZE));
					out.flush();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally{
				// This also runs after non-last fragments, but closing a ByteArrayOutputStream has
				// no effect, so later fragments still append to the same buffer.
				if(out != null)
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			}

		}
	}

	//------------------------------Connection-handler-------------------------------
	private SAPeerAgent mWifiPeerAgent = null;
	
	/**
	 * Used only by sendFileViaWifi, which returns -1 while this is null.
	 */
	public void setWifiPeerAgent(SAPeerAgent peerAgent){
		mWifiPeerAgent = peerAgent;
	}
	
	/**
	 * Listener for file transfer events; mCallback forwards each SAFileTransfer event to every
	 * registered instance.
	 */
	public interface FileTransfer {		
		void onTransferComplete(String direction, int id, String filePath,int errCode);
		void onFileTransferFailed(int id, String errors);
		void onProgressChanged(int id, int progress);
		void onFileRequested(int id, String filename);
	}
	private List<FileTransfer> mFileTransfer = null;
	private SAFileTransfer mSAFileTransfer = null;
	
	/**
	 * Each call adds another listener and replaces mSAFileTransfer with a new instance bound to
	 * the given agent, so registering twice delivers every event twice.
	 */
	public void setFileTransfer(HMSAPProviderService SAAgent, FileTransfer trans){
	   Log.d(TAG, "setFileTransfer() ###" );
 	   if (mFileTransfer == null) {
		   mFileTransfer = new ArrayList<FileTransfer>();
       }
	   mFileTransfer.add(trans);
	   // All instances share mCallback, so events reach the listener list whichever agent created
	   // them.
	   mSAFileTransfer = new SAFileTransfer(SAAgent, mCallback);
	}
	
	/**
	 * Returns the SAFileTransfer.send result, or -1 when there is no connected peer agent; an
	 * existing transfer object is reused even if it was built from a different agent.
	 */
	public int sendFile(SAAgentV2 SAAgent,String mSelectedFileName){
		Log.d(TAG, "sendFile()" );
		SAPeerAgent mPeerAgent;
		int ret = -1;
		if (mSAFileTransfer == null){
			Log.d(TAG, "SAP:: sendfile :: mSAFileTransfer == null" );
			mSAFileTransfer = new SAFileTransfer(SAAgent, mCallback);
		}
		// The peer comes from the live connection, while sendFileViaWifi uses the agent stored by
		// setWifiPeerAgent.
		mPeerAgent = this.getConnectedPeerAgent();
		Log.d(TAG, "SAP:: sendfile :: SAAgent = " + SAAgent);
		Log.d(TAG, "SAP:: sendfile :: mPeerAgent = " + mPeerAgent);
		Log.d(TAG, "SAP:: sendfile :: mSelectedFileName = " + mSelectedFileName);
		if ((mSAFileTransfer != null) && (mPeerAgent != null)){
			Log.d(TAG, "SAP:: mSAFileTransfer.send" );
            ret = mSAFileTransfer.send(mPeerAgent, mSelectedFileName);
		}
		return ret;
	} 
	
	/**
	 * Same as sendFile, except that the target is the stored Wi-Fi peer agent, and the result is
	 * -1 when none has been set.
	 */
	public int sendFileViaWifi(HMSAPProviderService SAAgent,String mSelectedFileName){
		Log.d(TAG, "sendFileViaWifi()" );
		int ret = -1;
		
		if (mSAFileTransfer == null){
			Log.d(TAG, "SAP:: sendFileViaWifi :: mSAFileTransfer == null" );
			mSAFileTransfer = new SAFileTransfer(SAAgent, mCallback);
		}
		
		Log.d(TAG, "SAP:: sendFileViaWifi :: SAAgent = " + SAAgent);
		Log.d(TAG, "SAP:: sendFileViaWifi :: mPeerAgent = " + this.mWifiPeerAgent);
		Log.d(TAG, "SAP:: sendFileViaWifi :: mSelectedFileName = " + mSelectedFileName);
		
		if ((mSAFileTransfer != null) && (mWifiPeerAgent != null)){
			Log.d(TAG, "SAP:: mSAFileTransfer.send" );
            ret = mSAFileTransfer.send(mWifiPeerAgent, mSelectedFileName);
		}
		
		return ret;
	}

	
	/**
    * Service Connection lost callback
    * 
    * @param errorcode
    *            Error that caused de connection loss
    * 
    */

	@Override
	protected void onServiceConnectionLost(int errorcode) {
		// The log reads the accessory id through getConnectedPeerAgent before any listener is
		// notified.
		Log.i(TAG, "SAP::onServiceConnectionLost errorcode = " + errorcode + ", uniqueID = "
				+ getConnectedPeerAgent().getAccessory().getAccessoryId());
		// Fixed state value broadcast through BroadcastHelper on every connection loss, before the
		// socket listener is called.
		Intent intent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.getGMState");
		intent.putExtra("GMState", "-1002");
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
		
		if (mServiceConnection != null) {
			mServiceConnection.onConnectionLost(errorcode, this.getDeviceBTAddress());
		}
		// Dropping the transfer object makes the next sendFile, sendFileViaWifi or receiveFile
		// build a new one.
		if (mSAFileTransfer != null) {
			mSAFileTransfer = null;
		}
	}

    /**
     * Accepts the transfer with id txId and saves it to SelectedFileName, creating the
     * SAFileTransfer first if it was dropped.
     */
    public void receiveFile(HMSAPProviderService SAAgent, String SelectedFileName , int txId){    	
    	Log.d(TAG, "receiveFile");
    	if (mSAFileTransfer == null){
			Log.d(TAG, "SAP:: receiveFile :: mSAFileTransfer == null" );
			mSAFileTransfer = new SAFileTransfer(SAAgent, mCallback);
		}
		mSAFileTransfer.receive(txId, SelectedFileName);
	}
    
    /**
     * Shared by every SAFileTransfer this socket creates; each callback walks mFileTransfer and
     * does nothing when no listener has been registered.
     */
    private SAFileTransfer.EventListener mCallback = new SAFileTransfer.EventListener() {

		@Override
		public void onProgressChanged(int id, int progress) {
			Log.d(TAG,"SAP::progress received : " + progress + " for transaction : " + id);
			if (mFileTransfer != null) {
				Iterator<FileTransfer> FileTransferiterator = mFileTransfer.iterator();
				while(FileTransferiterator.hasNext()){
					FileTransfer fileTrans = FileTransferiterator.next();
					fileTrans.onProgressChanged(id, progress);
				}
			}
		}

		@Override
		public void onTransferCompleted(int id, String filePath, int error) {
			// Code 0 counts as success and any other code as failure; codes the switch does not
			// list keep the name ERROR_UNKNOWN.
			Log.d(TAG,"SAP::onTransferComplete tr id : " + id + " file name : " + filePath + " error : " + error);
			String serror = "ERROR_UNKNOWN";
			switch(error)
			{
				case 0:
					serror = "ERROR_NONE";
				break;
				case 1:
					serror = "ERROR_CHANNEL_IO";
				break;
				
				case 3:
					serror = "ERROR_COMMAND_DROPPED";
				break;
				
				case 5:
					serror = "ERROR_CONNECTION_LOST";
				break;
				
				case 2:
					serror = "ERROR_FILE_IO";
				break;
				
				case 4:
					serror = "ERROR_PEER_AGENT_NO_RESPONSE";
				break;
				
				case 9:
					serror = "ERROR_PEER_AGENT_REJECTED";
				break;
				
				case 8:
					serror = "ERROR_PEER_AGENT_BUSY";
				break;
				
				case -1:
					serror = "ERROR_REQUEST_NOT_QUEUED";
				break;
				
				case 11:
					serror = "ERROR_SPACE_NOT_AVAILABLE";
				break;
			}
			if (mFileTransfer != null) {
				Log.d(TAG,"SAP::error = " + serror);
				Iterator<FileTransfer> FileTransferiterator = mFileTransfer.iterator();
				while(FileTransferiterator.hasNext()){
                  FileTransfer fileTrans = FileTransferiterator.next();
                  // Successful transfers are always reported with the direction "receive",
                  // whichever method started them.
                  if (error == 0){
                    fileTrans.onTransferComplete("receive",id, filePath,error);  
                  } else {
					fileTrans.onFileTransferFailed(id, serror);
                  }
				}
			}
			else {
				Log.d(TAG,"mFileTransfer is null" );
			}
		}

		@Override
		public void onTransferRequested(int id, String filePath) {
			Log.d(TAG, "onTransferRequested() " + filePath );
			if (mFileTransfer != null) {
				Iterator<FileTransfer> FileTransferiterator = mFileTransfer.iterator();
				while(FileTransferiterator.hasNext()){
					FileTransfer fileTrans = FileTransferiterator.next();
					fileTrans.onFileRequested(id, filePath);
				}
			}
		}

		@Override
		public void onCancelAllCompleted(int error) {
			Log.d(TAG, "onCancelAllCompleted() " + error );
		}
    };
    
    
	/**
	 * Returns the cached handler; the looper argument is used only when the handler is first
	 * created, after startup or after close.
	 */
	private Handler getHandlerByteThread(Looper looper) {
		Log.d(TAG, "SAP:: getHandlerByteThread. looper : " + looper);
		if (mHandlerByteThread == null){
			Log.d(TAG, "SAP:: getHandlerByteThread. mHandlerByteThread is null.");
			mHandlerByteThread = new Handler(looper) {
				public void handleMessage(Message msg) {
					// The base class send and secureSend are called through HMSAPSASocket.super,
					// because this class's own overrides would frame the already framed bytes
					// again.
					if (msg.what == SEND_DATA) {
						Log.d(TAG, "handleMessage: msg=" + SEND_DATA);
						int channelId = msg.getData().getInt(KEY_CHANNEL);
						byte[] buf = msg.getData().getByteArray(KEY_DATA);
						try {
							// Exceptions stop here and are only logged; the frame is not retried
							// and the original caller is not told.
							HMSAPSASocket.super.send(channelId, buf);
						} catch (Exception ex) {
							String exStr = ex.getMessage();
							Log.e(TAG, "Exception " + exStr);
							ex.printStackTrace();
						}
					} else if (msg.what == SECURE_SEND_DATA) {
						Log.d(TAG, "handleMessage: msg=" + SECURE_SEND_DATA);
						int channelId = msg.getData().getInt(KEY_CHANNEL);
						byte[] buf = msg.getData().getByteArray(KEY_DATA);
						
						try {
							HMSAPSASocket.super.secureSend(channelId, buf);
						} catch (Exception ex) {
							String exStr = ex.getMessage();
							Log.e(TAG, "Exception " + exStr);
							ex.printStackTrace();
						}
					}
				}
			};
		}
		return mHandlerByteThread;
	}
	
    /**
     * Clears listeners, file transfer state and the cached handler, so a later send builds a new
     * handler on the looper set at that time; frames already queued on the old handler are still
     * handled.
     */
    public void close()
    {
    	Log.d(TAG, "close");
        super.close();
        isConnected = false;
        isConnecting = false;
        mDataReader = null;
        mServiceConnection = null;
        if (mFileTransfer != null) {
		  mFileTransfer.clear();
		  mFileTransfer = null;
	    }
		mSAFileTransfer = null;
		// Queued messages keep a reference to the old handler, so nulling this field does not
		// cancel them.
		mHandlerByteThread = null;
		
    }
    
	/**
	 * Returns a one-line summary with the connection flags, stored address, device name and
	 * connect type.
	 */
	@Override
	public String toString() {
		return "[-- HMSAPSASocket --]" +
				" isConnected : " + isConnected +
				" isConnecting : " + isConnecting +
				" address : " + getDeviceBTAddress() +
				" DeviceName : " + mDeviceName +
				" connectType : " + getConnectType();
	}
}
/**@}*/
