/*
 * Reassembles a sequence of received byte arrays into reads of a caller-chosen length. readByte
 * keeps the array it is reading in the inputStream field across calls. When that array runs out,
 * it moves on to the next queued one, so reads need not line up with array boundaries.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Queue of received byte arrays. addbyteStream is the producer, and readByte pulls from the queue,
 * blocking in getData while the queue is empty. All queue access runs under this object's
 * monitor.
 */
public class BufferStream {
	
	private static final String TAG = "BufferStream";
	
	/**
	 * Array being read now; it persists between readByte calls, so a read can begin partway
	 * through an array.
	 */
	private ByteArrayInputStream inputStream = null; 
	private LinkedList<ByteArrayInputStream> bufferStreamQueue = null;

	/**
	 * Static, so it applies to every instance; getData checks it only after a wait returns.
	 */
	public static boolean exitFlag = false;
	private int dataLen;

	public BufferStream() {
		bufferStreamQueue = new LinkedList<ByteArrayInputStream>();
	}

	public void addbyteStream(byte[] receiveByte) {

		synchronized(this){

			if (bufferStreamQueue != null) {

				bufferStreamQueue.offer(new ByteArrayInputStream(receiveByte));
				dataLen = receiveByte.length;
				notify();
			}
			else {
				NSLog.e(TAG, "bufferStreamQueue == null");
			}
		}
	}

	private ByteArrayInputStream getData() throws InterruptedException {

		if (bufferStreamQueue != null) {
			for (;;) {
				synchronized(this){
					if(bufferStreamQueue.peek() == null){

						// Woken by notify in addbyteStream; the loop re-checks the queue
						// afterwards.
						wait();

					}else{
						return bufferStreamQueue.poll();
					}
				}
				if(exitFlag){
					NSLog.d(TAG, "exitflag true ");

					synchronized(this){
					// On exit, closes and drops the first queued array and returns null; with an
					// empty queue the loop goes back to waiting.
					while(null != (inputStream = bufferStreamQueue.peek())) {
						NSLog.d(TAG, "peek != null");

						try {
							if (inputStream != null) {
								inputStream.close();
								inputStream = null;
								bufferStreamQueue.poll();
								NSLog.d(TAG, "inputStream not null");
							}else{
								NSLog.d(TAG, "inputStream null");
							}
							return null;
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					}
				}
			}
		} else {
			NSLog.e(TAG, "bufferStreamQueue == null");
		}

		return null;
	}

	public byte[] readByte(int size) throws InterruptedException {

		int seek = 0;
		int temp = 0;
		byte[] returnByte = new byte[size];
		int _size = size;

		while (true) {
			Thread.yield();
			if (inputStream == null) {
				inputStream = getData();
			}
			if (inputStream != null) { 
				while (inputStream != null) { 
					// Example: queued arrays of 3 and 5 bytes with size 6 read 3, hit -1, fetch
					// the next array and read 3 more; closing a ByteArrayInputStream has no
					// effect, so the last 2 bytes stay in inputStream for the next call.
					temp = inputStream.read(returnByte, seek, _size);
					if (temp == -1) {
						break;
					} else {
						seek += temp;
						_size -= temp;
						if (_size == 0) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							return returnByte;
						}
					}
				}

				inputStream = null;

			} else {
				NSLog.d(TAG, "inputStream is null ");
				return null;
			}
		}
	}

	public byte[] readByte() throws InterruptedException {
		
		// After a 10-byte add, this reads 9 bytes and leaves dataLen at 10.
		int dSize = dataLen - 1;
		return readByte(dSize);
	}
}
