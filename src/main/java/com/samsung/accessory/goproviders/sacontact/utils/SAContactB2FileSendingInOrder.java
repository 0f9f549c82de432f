/*
 * Queues outgoing file paths of one file type and sends them strictly one at a time, moving on
 * only when the transfer of the head file is confirmed. sendFile adds a path and starts a transfer
 * when the queue was empty. The listener's sendingFileCallBack starts the real transfer and
 * returns a transaction id, which the owner later reports to fileSentSuccess or sendingFileError.
 * Success deletes the local file, removes it from the queue and sends the next one; an error
 * resends the head once. setFileSendingListner must run before sendFile because the listener is
 * called without a null check; without a socket, files are queued but not sent.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImpl;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The queue is a LinkedHashMap keyed and valued by path, so iteration yields the oldest file, the
 * one in flight; adding a path already queued keeps its place and creates no duplicate.
 */
public class SAContactB2FileSendingInOrder {
	private static final int COUNT_FOR_RETRY = 1;
	public static final boolean FILE_SEND_ORDER_FLAG = true;
	private static final String TAG = "SAContactFileSendingInOrder";
	/**
	 * validateTransactionId compares the listener's returned id against this value.
	 */
	public static final int DELETE_FILE_ERROR = -200;// using this when error happens in while deleteing file of not found
	
	
	/**
	 * Set when the head could not be started or restarted; the next sendFile then restarts the
	 * head through getNextFileForSending instead of only appending.
	 */
	private boolean IS_FILE_SEND_ERROR = false;
	/**
	 * Id of the transfer in flight; it becomes -100 once a result is handled, so a repeated or
	 * late callback with that id is ignored.
	 */
	private int mSentTransId = 0;
	private String mFileType = "";
	
	// Using Synchronized means multiple threads cannot access the same resource  at a time
	private Map<String, String> mFileSendingArray = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	
	 SAContactB2ContactProviderImpl.SAContactsProviderConnection mSocket;
	 FileSendingListener fileSendingListner;
	 public void setFileSendingListner(FileSendingListener listner)
	{
		fileSendingListner = listner;
	}
	
	/**
	 * Includes the file in flight, which stays in the map until it succeeds or is dropped.
	 */
	public int getRemainCount(){
		return mFileSendingArray.size();
	}

	
	 public SAContactB2FileSendingInOrder(String fileType) {
		 IS_FILE_SEND_ERROR = false;
		 mFileType = fileType;
	}
	
	 /**
	  * Drops the queue without deleting any files, so results for transfers started earlier find
	  * an empty queue and are ignored.
	  */
	 public void reInitializeFileSendingArray()
	 {
		 SAContactB1SecLog.v(TAG, "reInitializeFileSendingArray: "+mFileType);
		mFileSendingArray = Collections.synchronizedMap(new LinkedHashMap<String, String>());	
		IS_FILE_SEND_ERROR = false;
		count=1;
		mSentTransId = 0;
	 }
	 
	public void setmSocket(SAContactB2ContactProviderImpl.SAContactsProviderConnection socket) {
		mSocket = socket;
		if(mSocket!=null)
			SAContactB1SecLog.v(TAG,"SOcket connection Success: "+mSocket);
		else
			SAContactB1SecLog.e(TAG,"Error SOcket connection Failures: "+mSocket);
	}


	 /**
	  * Retry budget for the head: 1 allows one resend in sendingFileError, after which it is 0;
	  * success or a fresh send from an empty queue resets it to 1.
	  */
	 int count = 1;

	/**Send file in orderly manner, One by One, in the order they were queued.
	 * @param fileName file to be sent to GO
	 */
	public void sendFile(final String fileName) {

		SAContactB1SecLog.i(TAG, "Send File name ="+fileName+", Wait in Queue: " + mFileSendingArray.size());
		SAContactB1SecLog.d(TAG, "mFileType -> " +mFileType);
		
		if (isSCSConnection()) {
			SAContactB1SecLog.e(TAG, "sendFile() Cannot send file in SCS mode");
			return;
		}
		
		if ("LogsFile".equals(mFileType)) {
			if (!SAContactB2Utils.isLogSyncEnabled()) {
				SAContactB1SecLog.e(TAG, "Log sync is disabled");
				return;
			}
		}
		
		// A missing file also measures 0, so it is logged and deleteSentFile only reports that
		// nothing was there; such a path never enters the queue.
		if(getSizeOFFile(fileName) == 0){
			SAContactB1SecLog.e(TAG, "Invalid File: "+fileName+", zero file size");
			deleteSentFile(fileName);
			return;
		}
		
		if(SAContactB2FileSendingInOrder.FILE_SEND_ORDER_FLAG)
		{	
			fileSendingListner.onSetSharedPreference(fileName);
			synchronized (mFileSendingArray) {
			// A non-empty queue means a transfer is in flight or the head is stalled; the path is
			// only appended, and a stalled head (flag set) is restarted, which is the oldest file,
			// not necessarily this one.
			if(mFileSendingArray.size() > 0)
			{
				SAContactB1SecLog.i(TAG, "Send File " +mFileType+", Wait in Queue: " + mFileSendingArray.size()+" ,Adding : "+fileName+", FILE_SEND_ERROR:"+IS_FILE_SEND_ERROR);
				mFileSendingArray.put(fileName, fileName);
				
				if(IS_FILE_SEND_ERROR == true){ 
					IS_FILE_SEND_ERROR = false;
					getNextFileForSending();
				}
				
			}
			else
			{
				// Empty queue: the path becomes the head and is sent at once.
				mFileSendingArray.put(fileName, fileName);
				if(mSocket!=null)
				{
					IS_FILE_SEND_ERROR = false;
					mSentTransId = fileSendingListner.sendingFileCallBack(fileName,mFileType);
					validateTransactionId(fileName,mSentTransId);
					count =1;
					SAContactB1SecLog.v(TAG, "Sending file:"+mFileType+" : "+fileName+", token id: "+mSentTransId);
					getSizeOFFile(fileName);
				}
				else
				{
					// Without a socket the file stays queued as head, and the flag lets the next
					// sendFile restart it.
					IS_FILE_SEND_ERROR = true;
					SAContactB1SecLog.e(TAG, "No socket connection error");
				}
			}
			}
		}
	}
	
	private long getSizeOFFile(String fileName) {
		// Returns 0 for a missing file; calls made after a transfer starts use it only for the
		// size log.
		File mFile = new File(fileName);
		long sizeInBytes = 0;
		if((mFile!=null)&&(mFile.exists()))
		{
			sizeInBytes = mFile.length();
			SAContactB1SecLog.v(TAG, "Size of the sending file: "+mFileType+": " + sizeInBytes);
		}	
		return sizeInBytes;
	}

	/**
	 * Fetch Next file in ordely manner
	 */
	private void getNextFileForSending(){
		// Starts the transfer of the queue head without removing it; removal happens only in
		// fileSentSuccess or when validateTransactionId drops a file that no longer exists.
		if (isSCSConnection()) {
			SAContactB1SecLog.e(TAG, "getNextFileForSending(), Cannot send file in SCS mode");
			return;
		}
		
		if ("LogsFile".equals(mFileType)) {
			if (!SAContactB2Utils.isLogSyncEnabled()) {
				IS_FILE_SEND_ERROR = true;
				SAContactB1SecLog.e(TAG, "Log sync is disabled");
				return;
			}
		}
		
			
		synchronized (mFileSendingArray) {

			// An empty queue clears the flag, so the next sendFile starts fresh through its
			// empty-queue branch.
			if(mFileSendingArray.size() > 0 && mFileSendingArray.values().iterator().hasNext())
			{
				String fileName= mFileSendingArray.values().iterator().next();
				if(mSocket!=null)	
				{
					IS_FILE_SEND_ERROR = false;
					mSentTransId = fileSendingListner.sendingFileCallBack(fileName,mFileType);
					validateTransactionId(fileName,mSentTransId);
					SAContactB1SecLog.v(TAG, "getNextFileForSending()--- Sending Next file: "+mFileType+": "+fileName+", token id: "+mSentTransId+", Remaining Files:"+mFileSendingArray.size());
					getSizeOFFile(fileName);
				}
				else
				{
					IS_FILE_SEND_ERROR = true;
					SAContactB1SecLog.e(TAG, "getNextFileForSending No socket connection error");
				}
			}
			else
			{
				IS_FILE_SEND_ERROR = false;
				SAContactB1SecLog.e(TAG, "getNextFileForSending No files in a Queue to Send");
			}
		}

		
	}
	
	
	/**
	 * @param fileName
	 * @param trasId
	 * @return false when the listener reported DELETE_FILE_ERROR and the file no longer exists;
	 * the file is then dropped from the queue.
	 */
	private boolean validateTransactionId(String fileName,int trasId){
		boolean result = true;
		
		// Callers only log the result; a dropped file is not retried, and because the flag is set,
		// the next sendFile moves on to the new head. A DELETE_FILE_ERROR for a file that still
		// exists leaves it queued as head with no transfer started.
		if(trasId ==DELETE_FILE_ERROR){
			File mFile = new File(fileName);
			if(mFile==null ||(!mFile.exists()))
			{
				SAContactB1SecLog.i(TAG, "validateTransactionId File doesnot exists");
				IS_FILE_SEND_ERROR = true;
				if(mFileSendingArray.size() > 0 ){
					try{
						mFileSendingArray.remove(fileName);
						
					}catch(ArrayIndexOutOfBoundsException exc)
					{
						SAContactB1SecLog.e(TAG, "validateTransactionId ArrayIndexOutOfBoundsException:"+exc.getMessage());
						
					}
				}
				result = false;
			}
			
		}
		SAContactB1SecLog.i(TAG, "validateTransactionId result:"+result);
		return result;
	}

	/**
	 * @param transId the value gives the transaction Id of the failed JSON file.
	 */
	public void sendingFileError(int transId) {
		
		// Only an error for the transfer in flight counts; mSentTransId becomes -100 first, so a
		// repeated report with the same id fails this check.
		if(mFileSendingArray.size() > 0  && transId == mSentTransId)
		{
			mSentTransId =  -100; // Make sure until error or success should not call this method
			synchronized (mFileSendingArray) 
			{
				String fileName= mFileSendingArray.values().iterator().next();
				SAContactB1SecLog.e(TAG," Error happened forthe file: " +mFileType+": transId:"+transId+",fileName: "+fileName+",FILE_SEND_ERROR:"+IS_FILE_SEND_ERROR+", count:"+count);
				// With count 1 the head is resent once and count drops to 0; a second error takes
				// the else branch, sets the flag and leaves the file queued, so the next sendFile
				// retries it.
				if((count>0)){
					if (this.isSCSConnection()) {
						SAContactB1SecLog.e(TAG, "sendingFileError(), Cannot send file in SCS mode");
						// Returning here leaves mSentTransId at -100 and the file queued; the flag
						// set by isSCSConnection lets a later sendFile restart it.
						return;
					}
					
					if ("LogsFile".equals(mFileType)) {
						if (!SAContactB2Utils.isLogSyncEnabled()) {
							IS_FILE_SEND_ERROR = true;
							SAContactB1SecLog.e(TAG, "Log sync is disabled");
							return;
						}
					}
					
					if(mSocket!=null){
						IS_FILE_SEND_ERROR = false;
						//---get this call-back method from provider---
						mSentTransId = fileSendingListner.sendingFileCallBack(fileName,mFileType);
						validateTransactionId(fileName,mSentTransId);
						--count;
						SAContactB1SecLog.e(TAG,"sendingFileError()--- ReSending same file: "+mFileType+": "+fileName+", token id: "+mSentTransId+" Count: "+count);
					}else
					{
						IS_FILE_SEND_ERROR = true;
						SAContactB1SecLog.e(TAG, "No socket connection error");
					}
				}else{
					IS_FILE_SEND_ERROR = true;
					SAContactB1SecLog.e(TAG,"Provider: Could not send the file"+fileName);
				}
			}
		} else{
			SAContactB1SecLog.e(TAG," sendingFileError() "+mFileType+",with  wrong:  Transaction Id "+transId+", Expected trans Id: "+mSentTransId);
		}
	}
	
	/**
	 * @param transId the value gives the transaction Id of the successfully sent JSON file.
	 */
	public void fileSentSuccess(int transId) {
		SAContactB1SecLog.v(TAG,"fileSentSuccess() "+mFileType+", transId: "+transId+", IS_FILE_SEND_ERROR:"+IS_FILE_SEND_ERROR);
		// The flag and retry budget are reset even when the id does not match.
		IS_FILE_SEND_ERROR = false;
		this.count = 1;
		if(mFileSendingArray.size() > 0 && transId == mSentTransId)
		{
			mSentTransId =  -100; // Make sure until error or success should not call another file to send!
			synchronized (mFileSendingArray) {
				String fileName= mFileSendingArray.values().iterator().next();
				
				SAContactB1SecLog.v(TAG,"fileSentSuccess() for file " +fileName);
				// Delete and remove run under the map lock, so the head cannot change between
				// reading it and removing it; the next send starts after the lock is released.
				deleteSentFile(fileName);
				
				mFileSendingArray.remove(fileName);
				
			}
			getNextFileForSending(); // lets send the next file now
		}else{
			SAContactB1SecLog.e(TAG,"fileSentSuccess()"+mFileType+" with wrong Transaction Id "+transId+", Expected trans Id: "+mSentTransId);
		}
	}

	private void deleteSentFile(String localPath){
		 if(localPath!=null)
		 {
			 File mFile =  new File(localPath);
			  if(mFile!=null &&mFile.exists()){
				  	mFile.delete();
				  	SAContactB1SecLog.i(TAG,"Deleted"+mFileType+" sent file: "+localPath);
			  }else{
				  SAContactB1SecLog.e(TAG,"Delete "+ mFileType+", file not present to delete"+localPath);
			  }
		 }else {
			 SAContactB1SecLog.e(TAG,"Delete "+ mFileType+", File path is null");
		 }
	}
	
	/**
	 * Also sets the error flag whenever it reports SCS mode, so a queued file is restarted by a
	 * later sendFile once the check passes; with MDC support, log files are exempt from the block.
	 */
	private boolean isSCSConnection() {
		 boolean isSCSMode = false;
		 if (mSocket != null) {
			 // Assumes the connected peer agent and its accessory are present whenever mSocket is
			 // set.
			 int transType = mSocket.getConnectedPeerAgent().getAccessory().getTransportType();
			 
			 // transport types 16 and 1 mean an SCS connection
			 if ((transType == 16) || (transType == 1)) {
				 SAContactB1SecLog.d(TAG,"SCS Connection Mode is On, transType:"+transType+", fileType:"+mFileType);
				 
				 if (SAContactB2Utils.isSupportMDCFeature()) {
					 if ("LogsFile".equals(mFileType)) {
						 SAContactB1SecLog.d(TAG,"SCS Connection Mode is On, but Log file should be sent if MDC is enabled");
					 } else {
						 isSCSMode = true;
						 IS_FILE_SEND_ERROR = true;
					 } 
				 } else {
					 isSCSMode = true;
					 IS_FILE_SEND_ERROR = true;
				 }
			 } else {
				 SAContactB1SecLog.e(TAG,"SCS Connection Mode is Off, can send file");
			 }
		 } else {
			 SAContactB1SecLog.e(TAG, "mSocket is NULL");
		 }

		 return isSCSMode;
	 }

	/**
	 * Implemented by the owner: sendingFileCallBack starts a transfer and returns its id, or
	 * DELETE_FILE_ERROR, and onSetSharedPreference receives each accepted path before it is
	 * queued.
	 */
	public interface FileSendingListener{
		public int sendingFileCallBack(String fileName,String fileType);
		public void onSetSharedPreference(String filename);
	}
}
