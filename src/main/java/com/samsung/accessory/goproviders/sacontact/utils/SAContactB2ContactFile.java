/*
 * Writes a byte payload into a file under the app's send directory on external storage, either as
 * plain bytes or as a zip holding one entry, and offers static helpers that create that directory
 * and purge files from the send or receive directories. Each content-taking constructor picks the
 * target file name from the payload kind and a millisecond timestamp. makeFile then creates the
 * directory, replaces any existing file and hands off to the plain or zip writer chosen by the
 * compression flag. readFile loads a file's bytes into the same content field that getFileContent
 * returns. mFile is set only by the constructors that take content, and getPath, getSizeOfFile and
 * makeFile all read it.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SAContactB2ContactFile {
	private static final String TAG = "SAContactFile" ;
	
	/**
	 * Fixed name used by the single-argument constructor, so every such instance targets the same
	 * file and makeFile replaces it each time.
	 */
	private static final String mFileName = "SAContactFile.dat";
	private static final String EXTENSION_ZIP = ".zip";
	private static final String EXTENSION_DAT = ".dat";
	
	/**
	 * Prefixes for generated file names; the three-argument constructor compares providerType
	 * against the contact and emergency prefixes to choose one.
	 */
	public static final String mJsonFileNameContact = "SAContactJSONFile";
	public static final String mJsonFileProfile = "SAProfileJSONFile";
	public static final String mJsonFileNameLog = "SALogsJSONFile";
	public static final String mJsonFileProfileLog = "SAProviderLogsFile";
	public static final String mJsonFileNameEmergency="SAEmergencyJSONFile";

	public static final String mReceiveFileNameLog = "SALogsJSONFileUpload";
	
	
	/**
	 * Passed as the pattern to the delete helpers to remove every file in a directory instead of
	 * matching by substring.
	 */
	public static final String DELETE_ALL_FILES = "all";
	
	private static final String mRootDirectory = "/Android/data/com.samsung.accessory.contacts";
	
    /**
     * Built once at class load from the external storage root; writeZipFile compares canonical
     * paths against this exact string.
     */
    public static final String mFilePathForSend = Environment.getExternalStorageDirectory().getAbsolutePath()+ mRootDirectory+"/send";
    public static final String mFilePathForReceive =  Environment.getExternalStorageDirectory().getAbsolutePath()+ mRootDirectory+"/receive";
    
	private byte[] mContent;
	private File mFile;
	
	/**
	 * Chosen at construction; it sets the extension, .zip or .dat, and makeFile reads it to pick
	 * writeZipFile or writeFile.
	 */
	private boolean isCompressed = false;
	
	/**
	 * Constructor that only makes sure the send directory exists
	 */
	public SAContactB2ContactFile( ) {
		
		makeDirectory(mFilePathForSend);
		
	}
	
	
	/**
	 * Constructor used for Normal File Creation 
	 */
	public SAContactB2ContactFile(byte[] pContent) {
		mContent = pContent;
		mFile = new File(mFilePathForSend + "/"+mFileName);
	}
	
	/**
	 * Constructor used for Normal File Creation *Or* Compressed Files Creation. 
	 * 
	 * @param pContent
	 * @param providerType
	 * @param isCompressioNeeded
	 */
	public SAContactB2ContactFile(byte[] pContent,String providerType,boolean isCompressioNeeded) {
		mContent = pContent;
		isCompressed = isCompressioNeeded;
		
		// With compression on, a providerType equal to mJsonFileNameContact and a clock of 1700
		// give send/SAContactJSONFile1700.zip; any other value, including null, falls to the
		// profile prefix because equals is called on the constant.
		if (isCompressed) {
			/**
			 * When Compression is ON
			 */
			if (SAContactB2ContactFile.mJsonFileNameContact.equals(providerType))
				mFile = new File(mFilePathForSend + "/"+mJsonFileNameContact+System.currentTimeMillis()+EXTENSION_ZIP);
			else if (SAContactB2ContactFile.mJsonFileNameEmergency.equals(providerType))
				mFile = new File(mFilePathForSend + "/"+mJsonFileNameEmergency+System.currentTimeMillis()+EXTENSION_ZIP);
			else
				mFile = new File(mFilePathForSend + "/"+mJsonFileProfile+System.currentTimeMillis()+EXTENSION_ZIP);
		} else {
			/**
			 * When Compression is OFF
			 */
			if (SAContactB2ContactFile.mJsonFileNameContact.equals(providerType))
				mFile = new File(mFilePathForSend + "/"+mJsonFileNameContact+System.currentTimeMillis()+EXTENSION_DAT);
			else if (SAContactB2ContactFile.mJsonFileNameEmergency.equals(providerType))
				mFile = new File(mFilePathForSend + "/"+mJsonFileNameEmergency+System.currentTimeMillis()+EXTENSION_DAT);
			else
				mFile = new File(mFilePathForSend + "/"+mJsonFileProfile+System.currentTimeMillis()+EXTENSION_DAT);
		}

	}
	
	
	/**
	 * Constructor used for Normal File Creation *Or* Compressed Files Creation 
	 * @param pContent
	 * @param isCompressioNeeded
	 */
	public SAContactB2ContactFile(byte[] pContent,  boolean isPassiveRequest, boolean isCompressioNeeded) {
		mContent = pContent;
		isCompressed = isCompressioNeeded;

		String path = "";
		// Log payloads always use the log prefix; a passive request adds _REQUEST before the
		// extension, for example SALogsJSONFile1700_REQUEST.dat when compression is off.
		if(isCompressed)
		{
			/**
			 * When Compression is ON
			 */
			
			if(isPassiveRequest)
				path = mFilePathForSend + "/"+SAContactB2ContactFile.mJsonFileNameLog+System.currentTimeMillis()+"_REQUEST"+EXTENSION_ZIP;
			else
				path = mFilePathForSend + "/"+SAContactB2ContactFile.mJsonFileNameLog+System.currentTimeMillis()+EXTENSION_ZIP;
			
			mFile = new File(path);
		}
		else
		{
			/**
			 * When Compression is OFF
			 */
			if(isPassiveRequest)
				path = mFilePathForSend + "/"+SAContactB2ContactFile.mJsonFileNameLog+System.currentTimeMillis()+"_REQUEST"+EXTENSION_DAT;
			else
				path = mFilePathForSend + "/"+SAContactB2ContactFile.mJsonFileNameLog+System.currentTimeMillis()+EXTENSION_DAT;
			
			mFile = new File(path);
		}
		
	}
	
	
	/**
	 * MAIN METHOD : used for creating the File itself.  
	 * @return true or false depending on the success of the operation.
	 */
	public boolean makeFile() {
		// A failed directory creation is only logged; createNewFile below then decides whether the
		// write can go ahead.
		boolean result = makeDirectory(mFilePathForSend);
		
		if (result == false) {
			SAContactB1SecLog.e(TAG, "makeFile() Unable to Create Directory");
		}
		
		// Deleting first lets createNewFile succeed for a name already on disk; otherwise it
		// returns false and makeFile stops with false.
		if(mFile.exists())
			mFile.delete();
		try {
			if (!mFile.createNewFile()) {
				SAContactB1SecLog.e(TAG, "createNewFile() is failed");
				return false;
			}
		} catch (IOException e) {
			// An IOException here is only printed; the writers then check that the file exists and
			// return false if it does not.
			e.printStackTrace();
		}
		
		if (isCompressed) {
			result = writeZipFile();
		} else {
			result = writeFile();	
		}
		return result;
	}
	
	/**
	 * @return Absolute path of the File Created 
	 */
	public String getPath() {
		return mFile.getAbsolutePath();
	}
	
	private boolean writeFile() {
		boolean result = false;		
		
		// These preconditions return false. I/O errors after this point are logged and also
		// return false.
		if (mFile == null) return result;			
		
		if (!mFile.exists()) return result;
		
		if (mContent == null) return result;

		result = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mFile);
			
			String UTF8String;
			try {
				// The bytes are decoded as UTF-8 and then re-encoded with the platform default
				// charset before they are written.
				UTF8String = new String(mContent, "UTF8");
				fos.write(UTF8String.getBytes());
				
				fos.flush();
				
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} finally {
			// Closing in finally releases the stream on every path, including the write failures
			// caught above.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;		
	}
	
	private boolean writeZipFile() {
		boolean result = false;
		if (mFile == null) return result;			
		
		if (!mFile.exists()) return result;
		
		if (mContent == null) return result;

		// A rejected path or an I/O error makes this fail; I/O errors are also logged
		result = true;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		
		try {
			fos = new FileOutputStream(mFile);
			zos = new ZipOutputStream(fos);
			
			// The single entry takes the archive's name with .zip turned into .dat, so
			// SAContactJSONFile1700.zip holds SAContactJSONFile1700.dat.
			ZipEntry ze = new ZipEntry(mFile.getName().replaceAll(EXTENSION_ZIP, EXTENSION_DAT));
			
			try {
				// The canonical path, with links and dot segments resolved, must begin with the
				// send directory path; on a mismatch no entry is written and false is returned.
				if(!mFile.getCanonicalPath().startsWith(
						mFilePathForSend)) {
					SAContactB1SecLog.e(TAG, "Directory traversal attack!");
					result = false;
				} else {
					zos.putNextEntry(ze);
					zos.write(mContent);
					zos.closeEntry();
					// Closing the zip stream writes the archive's central directory; the finally
					// block closes both streams again.
					zos.close();
					result = true;
					
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (zos != null) zos.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Replaces mContent with the whole file only when every byte arrived; a missing file, an I/O
	 * error or a short read leaves mContent as it was.
	 */
	public void readFile(String fileName) {
		File file = new File(fileName);
		
		if (file == null) 
			return;

		if (!file.exists()) 
			return;

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			
			//---create byte array to fit file content---
			byte[] buffer = new byte[(int) file.length()];

			int read = 0;
			// read may return fewer bytes than requested, so the loop keeps filling from the
			// current offset until the buffer is full or end of stream returns -1.
			while (read < buffer.length) {
				int count = fis.read(buffer, read, buffer.length - read);
				if (count < 0) break;
				read += count;
			}
			
			// For an empty file both the read count and the buffer length are 0, so after this log
			// mContent still becomes an empty array.
			if (read == 0) {
				SAContactB1SecLog.e(TAG, "file is nothing to read");
			}
			if (read == buffer.length) {
				mContent = buffer;
			} else {
				SAContactB1SecLog.e(TAG, "readFile() incomplete read");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 
	 * @return Content passed in the Constructor or read by readFile()
	 */
	public byte[] getFileContent() {
		return mContent;
	}
	
	/**
	 * Used to make a directory on SD Card if/when NOT present. 
	 * @param dir_path
	 * @return true/ false depending on the operation
	 */
    public synchronized static boolean makeDirectory(String dir_path){
    	// Synchronized on the class, so concurrent callers of this method cannot interleave the
    	// exists check and mkdirs; mkdirs also creates missing parents and returns false if it
    	// cannot.
    	File dir = new File(dir_path);
    	if(!dir.exists())
    	{
    	    String parentDir = dir.getParent();
    	    File parentWriteTest = new File(parentDir);
            SAContactB1SecLog.i(TAG,"makeDirectory() Directory doesn't exist from before. Create one.");
    	    SAContactB1SecLog.d(TAG,"makeDirectory() Directory Parent: "+parentDir+" Is Parent Directory Writable:"+parentWriteTest.canWrite());
    	    return dir.mkdirs();
    	}
    	else
    	{
    		return true;
    	}	
    }
	
    public long getSizeOfFile() {
        // Reads the size on disk, which is 0 until makeFile has created the file.
        return mFile.length();
    }

	/**
	 * @param pattern: token that is to be looked for when deleting a File.   
	 */
	public static void deletePendingFiles(String pattern) {

		SAContactB1SecLog.e(TAG, "deletePendingFiles(): "  +pattern);
		File dir = new File(mFilePathForSend);
		// With a pattern other than all, a file is deleted when its absolute path contains the
		// pattern, so SALogsJSONFile removes every log file, including the _REQUEST ones.
		if (dir != null && dir.exists() && dir.listFiles() != null) {
			for (File file : dir.listFiles()) {
				if ((file != null) && file.exists()) {
					if (DELETE_ALL_FILES.equals(pattern)) {
						SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + file.getAbsolutePath());
						file.delete();
					} else if (file.getAbsolutePath().contains(pattern)) {
						file.delete();
						SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + file.getAbsolutePath());
					}
				}
			}
		}
	}
	
	/**
	 * @param pattern: token that is to be looked for when deleting a File.   
	 */
	public static void deletePendingUploadFiles(String pattern) {

		SAContactB1SecLog.e(TAG, "deletePendingUploadFiles(): "  +pattern);
		// Same matching as deletePendingFiles, applied to the receive directory.
		File dir = new File(mFilePathForReceive);
		if (dir != null && dir.exists() && dir.listFiles() != null) {
			for (File file : dir.listFiles()) {
				if ((file != null) && file.exists()) {
					if (DELETE_ALL_FILES.equals(pattern)) {
						SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + file.getAbsolutePath());
						file.delete();
					} else if (file.getAbsolutePath().contains(pattern)) {
						file.delete();
						SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + file.getAbsolutePath());
					}
				}
			}
		}
	}
}
