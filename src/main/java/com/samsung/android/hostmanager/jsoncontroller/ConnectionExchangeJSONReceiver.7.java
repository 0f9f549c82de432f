package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Base64;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {

	private static final String TAG = ConnectionExchangeJSONReceiver.class.getSimpleName();

	/**
	 * A null name counts as staying in the folder. Absolute paths are rejected, as is any name
	 * with an exact ".." segment split on '/' or '\'. So "a/../b" fails, while "..b" and "a/b"
	 * pass.
	 */
	private static boolean staysInFolder(String name) {
		if (name == null) {
			return true;
		}
		if (new File(name).isAbsolute()) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	private void sendHostStatusToWearableDevice(final String specificID, final String deviceID) {
		com.samsung.android.hostmanager.utils.Log.i(TAG, "ST::SendHostStatusToWearableDevice()::deviceId = " + deviceID);

		StringBuilder xmlFileContent = new StringBuilder();
		// The status file always comes from the fixed path <files dir of the encryption
		// context>/hmStatus/HostStatus.xml.
		final String st = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
				.getFilesDir().getAbsolutePath() + File.separator
				+ "hmStatus" + File.separator + "HostStatus.xml";
		File hmStatusFile = new File(st);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "ST::SendHostStatusToWearableDevice::filePath="+ st + " " + hmStatusFile.exists());

		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(hmStatusFile));

			if ( is != null ) {
				// Files reporting more than 10,000,000 available bytes are refused before any
				// buffer is allocated. The finally block still closes the stream on this early
				// return.
				if ( is.available() > 10000000 ) { // limit to 10 MB
					com.samsung.android.hostmanager.utils.Log.e(TAG, "SendHostStatusToWearableDevice:: InputStream too large !!!!!! Failed to send apps order...");
					return;
				}

				int bytesRead;
				// The buffer is sized to what is available now, and the loop keeps reading until
				// read returns 0 or -1. Each chunk is turned into text with the platform default
				// charset.
				byte[] tempBuffer = new byte[is.available()];

				while ((bytesRead = is.read(tempBuffer)) > 0) {
					String tempString = new String(tempBuffer, 0, bytesRead);
					xmlFileContent.append(tempString);
				}
				String sT =  null;
				// A missing "finished" preference defaults to true, so the flag is sent as "true"
				// unless it was explicitly stored as false.
				boolean sU = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
						.getSharedPreferences("preapkinstall", 0).getBoolean("finished", true);
				if (sU) {
					sT = "true";
				} else {
					sT = "false";
				}

				JSONSender.getInstance().sendSecureMessage(JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_STATUS_RES, deviceID, xmlFileContent.toString(), specificID, sT + "").toString());

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Stores the clock list, setting, image and result files sent by the device into its data
	 * folder. It always replies "success" or "failure", except on a bad image payload, which
	 * returns early from the catch below.
	 */
	private void handleClockList(JSONObject jsonData, String srcDeviceID) {
		String tempStr = null;
		Log.i(TAG, "handleClockList() starts..");
		Msg msg = Watchfaces.MGR_CLOCKS_LIST_REQ;
		tempStr = (String) MsgUtil.fromJSON(msg, jsonData, "clocklist");
		Log.d(TAG, "HandleClockList() - clocklist : " + tempStr);

		String[] setting_name = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settinganmearray"));
		String[] setting_data = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingdataarray"));
		String[] image_name = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "imagenamearray"));
		String[] image_data = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "imagedataarray"));
		String[] result_name = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "resultnamearray"));
		String[] result_data = JSONUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "resultdataarray"));

		boolean isClockExists = false;
		boolean imageFileChecker = true;

		SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
		if (setupmgr != null) {
			// The list file is written before any per-item files. Its presence later decides the
			// reply.
			setupmgr.writeFileToDeviceDataFolder("clocklist.xml", tempStr);  // clocklist : string

			if ((setting_name != null) && (setting_data != null)) {
				android.util.Log.d(TAG, "setting_name.length : " + setting_name.length + ", setting_data.length : " + setting_data.length);
				if ((setting_name.length > 0) && (setting_data.length > 0)) {
					int setting_name_count = setting_name.length;
					com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name_count : " + setting_name_count);
					// Entries are read from setting_data by the same index, so setting_data must
					// be at least as long as setting_name. Names equal to the literal "null" are
					// skipped, as are names leaving the folder.
					for (int i = 0; i < setting_name_count; i++) {
						if (setting_name[i] != null) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name[" + i + "] : " + setting_name[i]);

							if (!setting_name[i].equals("null") && staysInFolder(setting_name[i])) {
								setupmgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
							}
						}
					}
				}

			} else {
				com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name is NULL");
			}
			try {
				if ((image_name != null) && (image_data != null)) {
					com.samsung.android.hostmanager.utils.Log.d(TAG, "image_name.length : " + image_name.length + ", image_data.length : " + image_data.length);
					if ((image_name.length > 0) && (image_data.length > 0)) {
						int image_name_count = image_name.length;
						com.samsung.android.hostmanager.utils.Log.d(TAG, "image_name_count : " + image_name_count);
						for (int i = 0; i < image_name_count; i++) {
							if (image_name[i] != null) {
								com.samsung.android.hostmanager.utils.Log.d(TAG, "image_name[" + i + "] : " + image_name[i]);

								if (!staysInFolder(image_name[i])) {
									com.samsung.android.hostmanager.utils.Log.e(TAG, "invalid image file name : " + image_name[i]);
									continue;
								}
								// Invalid Base64 throws IllegalArgumentException, which ends the
								// whole image loop. Images already written stay on disk.
								byte[] image_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
								setupmgr.writeFileToDeviceDataFolder(image_name[i], image_bytes);
							}
						}
					}
				} else {

					com.samsung.android.hostmanager.utils.Log.e(TAG, "image_name is NULL");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, "fail to receive clock data");
				Log.e(TAG, "PLM issue - P150825-02308");
				// This path replies "success", then returns without writing result files and
				// without the icon broadcast below.
				JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_LIST_RES, srcDeviceID, "success", 0);
				JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());
				return;
			}

			if ((result_name != null) && (result_data != null)) {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "result_name.length : " + result_name.length + ", result_data.length : " + result_data.length);
				// Result files are written only when both arrays are non-empty and have equal
				// length. Otherwise all of them are skipped silently.
				if ((result_name.length > 0) && (result_data.length > 0) && (result_name.length == result_data.length)) {
					int result_name_count = result_name.length;
					com.samsung.android.hostmanager.utils.Log.d(TAG, "result_name_count : " + result_name_count);
					for (int i = 0; i < result_name_count; i++) {
						if (result_name[i] != null) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "result_name[" + i + "] : " + result_name[i]);
							if (staysInFolder(result_name[i])) {
								setupmgr.writeFileToDeviceDataFolder(result_name[i], result_data[i]);
							} else {
								com.samsung.android.hostmanager.utils.Log.e(TAG, "invalid result file name : " + result_name[i]);
							}
						}
					}
				}
			} else {
				com.samsung.android.hostmanager.utils.Log.e(TAG, "result_name is NULL");
			}

			// Success needs clocklist.xml plus a file for every image name, including names that
			// were skipped as invalid. If the setup manager is null, isClockExists stays false and
			// "failure" is sent.
			isClockExists = setupmgr.isFileExists("clocklist.xml");
			imageFileChecker = true;

			int image_name_count = 0;
			if (image_name != null) {
				image_name_count = image_name.length;
			}
			for (int i = 0; i < image_name_count; i++) {
				boolean isImageExists = setupmgr.isFileExists(image_name[i]);
				if (isImageExists == false) {
					imageFileChecker = false;
					break;
				}
			}
		}

		Log.d(TAG, "isClockExists : " + isClockExists + ", imageFileChecker : " + imageFileChecker);

		if (isClockExists && imageFileChecker) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "clock data received successfully");
			JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_LIST_RES, srcDeviceID, "success", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());

		} else {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "fail to receive clock data");
			JSONObject jsonRes = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_LIST_RES, srcDeviceID, "failure", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());
		}


			SharedPreferences sp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
			int sync_required = sp.getInt("sync_required", -1);

		// The icon broadcast goes out only while "sync_required" has never been stored in
		// "bnr_deviceinfo", since -1 is the default.
		if (sync_required == -1) {
				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), new Intent("MGR_APPS_ICON_RES"));
		}


	}

	/**
	 * Nothing at all is written when an empty setting name array arrives. A null array still goes
	 * on, and then only the list file is written.
	 */
	private void handleCreateClockList(JSONObject jsonData, String srcDeviceID) {
		com.samsung.android.hostmanager.utils.Log.i(TAG, "HandleCreateClockList() starts...");

		String tempStr = null;

		Msg msg = Watchfaces.MGR_CREATE_CLOCKS_LIST_REQ;
		tempStr = (String) MsgUtil.fromJSON(msg, jsonData, "clocklist");
		com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleCreateClockList() - clocklist : " + tempStr);

		String[] setting_name = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settinganmearray"));
		String[] setting_data = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingdataarray"));

		if ((setting_name != null) && (setting_name.length == 0)) {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name.length is 0!!!, exit HandleCreateClockList().");
		} else {
			boolean isClockExists = false;

			SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
			if (setupmgr != null) {
				setupmgr.writeFileToDeviceDataFolder("create_clocklist.xml", tempStr);  // clocklist : string

				if ((setting_name != null) && (setting_data != null)) {

					if ((setting_name.length > 0) && (setting_data.length > 0)) {
						int setting_name_count = setting_name.length;
						for (int i = 0; i < setting_name_count; i++) {
							if (setting_name[i] != null) {
								com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name[" + i + "] : " + setting_name[i]);
								if (!setting_name[i].equals("null") && staysInFolder(setting_name[i])) {
									// Settings here go to the create-clock settings folder, not
									// the device data folder used by handleClockList.
									setupmgr.writeFileToCreateClockSettingsXmlFolder(setting_name[i], setting_data[i]);
								}
							}
						}
					}

				} else {
					com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name is NULL");
				}

				isClockExists = setupmgr.isFileExists("create_clocklist.xml");
				com.samsung.android.hostmanager.utils.Log.d(TAG, "isClockExists : " + isClockExists);

				String result = isClockExists ? "success" : "failure";
				MsgUtil.toJSON(Watchfaces.MGR_CREATE_CLOCKS_LIST_RES, srcDeviceID, result, 0);
			}
		}
	}

	/**
	 * This handler reads the setting names from "settingnamearray", not from "settinganmearray"
	 * like the other handlers.
	 */
	private void handleCreateWatchfaceList(JSONObject jsonData, String srcDeviceID) {
		com.samsung.android.hostmanager.utils.Log.i(TAG, "handleCreateWatchfaceList() starts...");
		String tempStr = null;
		Msg msg = Watchfaces.MGR_CREATE_WATCHFACE_LIST_RES;
		tempStr = (String) MsgUtil.fromJSON(msg, jsonData, "clocklist");
		com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleCreateWatchfaceList() - clocklist : " + tempStr);

		String[] setting_name = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingnamearray"));
		String[] setting_data = MsgUtil.getStringArray((JSONArray) MsgUtil.fromJSON(msg, jsonData, "settingdataarray"));

		SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
		if (setupmgr != null) {
			setupmgr.writeFileToDeviceDataFolder("create_clocklist.xml", tempStr);  // clocklist : string

			if ((setting_name != null) && (setting_data != null)) {

				com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name.length : " + setting_name.length + ", setting_data.length : " + setting_data.length);
				if ((setting_name.length > 0) && (setting_data.length > 0)) {
					int setting_name_count = setting_name.length;
					for (int i = 0; i < setting_name_count; i++) {
						if (setting_name[i] != null) {
							com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name[" + i + "] : " + setting_name[i]);

							if (!setting_name[i].equals("null") && staysInFolder(setting_name[i])) {
								setupmgr.writeFileToCreateClockSettingsXmlFolder(setting_name[i], setting_data[i]);
							}
						}
					}
				}

			} else {
				com.samsung.android.hostmanager.utils.Log.e(TAG, "setting_name is NULL");
			}
		}
	}

	/**
	 * Writes the app list file under the name given in "wapplist.name" and stores each
	 * setting/image pair. It then reloads the app setup, replies, and always posts message 5041 to
	 * HMSetupHandler.
	 */
	public void handleWappList(JSONObject jsonData, String srcDeviceID) {
		String tempStr = null;
		String tempWappList = null;

		Log.i(TAG, "handleWappList() starts...");

		JSONUtil.HMMessage msg = JSONUtil.HMMessage.MGR_WAPPS_LIST_REQ;
		tempStr = (String) JSONUtil.fromJSON(msg, jsonData, "clocklist");
		tempWappList = (String) JSONUtil.fromJSON(msg, jsonData, "wapplistname");

		String[] setting_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "settinganmearray"));
		String[] setting_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "settingdataarray"));
		String[] image_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "imagenamearray"));
		String[] image_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(msg, jsonData, "imagedataarray"));

		com.samsung.android.hostmanager.utils.Log.d(TAG, "handleWappList() wapplist = " + tempWappList + " :: " + tempStr);

		if ((setting_name != null) && (setting_data != null)) {
			// setting_data and image_data are indexed by the name arrays' positions, so each must
			// be at least as long as its name array.
			for (int i = 0; i < setting_name.length; i++) {
				android.util.Log.d(TAG, "HandleWappList() setting_name[" + i + "] = " + setting_name[i] + " :: setting_data = " + setting_data[i]);
			}
		}
		if ((image_name != null) && (image_data != null)) {
			for (int i = 0; i < image_name.length; i++) {
				android.util.Log.d(TAG, "HandleWappList() image_name[" + i + "] = "
						+ image_name[i] + " :: image_data.length() = " + ((image_data[i] != null) ? image_data[i].length() : "Null"));
			}
		}

		boolean isWAppListExits = false;
		boolean isImageListExits = false;

		SetupManager setupmgr = ManagerUtils.getSetupMgr(srcDeviceID);
		// The list file name comes from the payload, but the existence check below always looks
		// for "wapplist.xml".
		if (staysInFolder(tempWappList)) {
			setupmgr.writeFileToDeviceDataFolder(tempWappList, tempStr);
		} else {
			com.samsung.android.hostmanager.utils.Log.e(TAG, "invalid wapplist file name : " + tempWappList);
		}

		if ((setting_name != null) && (image_name != null)) {
			// Pairs are handled only when both name arrays have the same length. Index i in each
			// array describes the same app.
			if (setting_name.length == image_name.length) {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name.length in");
				int setting_name_count = setting_name.length;
				for (int i = 0; i < setting_name_count; i++) {
					if (!staysInFolder(setting_name[i]) || !staysInFolder(image_name[i])) {
						com.samsung.android.hostmanager.utils.Log.e(TAG, "wapps : invalid file name");
						continue;
					}
					byte[] image_bytes;
					// A setting name of "null" means the app has no setting file, so only its
					// image is written.
					if (setting_name[i].equals("null")) {
						com.samsung.android.hostmanager.utils.Log.d(TAG, "wapps : no setting file");
						// Unlike handleClockList, nothing here catches IllegalArgumentException
						// from invalid Base64. It leaves the method before any reply or the 5041
						// message.
						image_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(image_name[i], image_bytes);
					} else {
						android.util.Log.d(TAG, "wapps : have setting file");
						image_bytes = Base64.decode(image_data[i], Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(setting_name[i], setting_data[i]);
						setupmgr.writeFileToDeviceDataFolder(image_name[i], image_bytes);
					}
				}
			} else {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name.length != image_name.length");
			}
		} else {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "setting_name == null or image_name == null");
		}

		isWAppListExits = setupmgr.isFileExists("wapplist.xml");
		isImageListExits = true;

		// -1 only serves to skip the loop when no image names arrived. A length of 0 does the
		// same.
		int image_name_count = -1;
		if (image_name != null) {
			image_name_count = image_name.length;
		}
		for (int i = 0; i < image_name_count; i++) {
			isImageListExits = setupmgr.isFileExists("wapplist.xml");
			if (isImageListExits == false) {
				isImageListExits = false;
				break;
			}
		}

		int nsize;
		ArrayList<MyAppsSetup> tempAppslist = setupmgr.getMyAppsSetupList();
		if (tempAppslist != null) {
			nsize = tempAppslist.size();
			com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList - before size : " + nsize);
		}

		// The setup is reloaded from XML only if the list file exists. The size logs before and
		// after show how the app list changed.
		if (isWAppListExits == true) {
			setupmgr.setDeviceSetupFromXML(2);

			tempAppslist = setupmgr.getMyAppsSetupList();
			if (tempAppslist != null) {
				nsize = tempAppslist.size();
				com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList - after size : " + nsize);
			} else {
				com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList tempAppslist is null!!");
			}
		}

		if ((isWAppListExits == true) && (isImageListExits == true)) {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "wapps data received successfully");

			com.samsung.android.hostmanager.utils.Log.d(TAG, "HandleWappList() isInitialedGear = false");

			File wappfile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml", srcDeviceID));
			com.samsung.android.hostmanager.utils.Log.d(TAG, "file :: wappfile = " + wappfile);
			// Non-preload app info is saved only on the success path, from the list file in this
			// device's data directory.
			saveNonPreloadAppInfo(wappfile);

			JSONObject jsonRes = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_LIST_RES, srcDeviceID, "success", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());


		} else {
			com.samsung.android.hostmanager.utils.Log.d(TAG, "fail to receive wapps data");
			JSONObject jsonRes = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_LIST_RES, srcDeviceID, "failure", 0);
			JSONSender.getInstance().sendNotSecureMessage(jsonRes.toString());
		}

		com.samsung.android.hostmanager.utils.Log.i(TAG, "requestWappsListXML...END");

		// Message 5041 is posted after both success and failure replies.
		Message msgHandler = HMSetupHandler.getInstance().obtainMessage(5041);

		com.samsung.android.hostmanager.utils.Log.d(TAG, "Message :: msg = " + msgHandler);
		HMSetupHandler.getInstance().sendMessage(msgHandler);

	}

}
