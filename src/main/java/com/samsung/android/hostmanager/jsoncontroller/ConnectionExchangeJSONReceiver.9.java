package com.samsung.android.hostmanager.jsoncontroller;

import android.util.Base64;
import android.util.Log;

import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the font and TTS list exchanges. Each writes the list file, its image, setting and
 * result files into the device data folder, then replies with "success" or "failure".
 */
public class ConnectionExchangeJSONReceiver extends JSONReceiver2 {
	private static final String TAG = ConnectionExchangeJSONReceiver.class
			.getSimpleName();

	/**
	 * Stores the font list and its files for deviceId, then sends MGR_FONT_LIST_RES. The reply
	 * reads "success" only if fontlist.xml and every listed image file exist afterwards.
	 */
	public void handleFontList(JSONObject data, String deviceId) {
		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleFontList() starts..");

		String Fontlist = null;
		String[] setting_name = null;
		String[] setting_data = null;
		String[] image_name = null;
		String[] image_data = null;
		String[] result_name = null;
		String[] result_data = null;

		// get message format
		JSONUtil.HMMessage HMmsg = JSONUtil.HMMessage.MGR_FONT_LIST_REQ;

		if (HMmsg != null) {
			Fontlist = (String) JSONUtil.fromJSON(HMmsg, data, "fontlist");

			// Returns without sending any MGR_FONT_LIST_RES, so the peer gets no reply for this
			// request.
			if (Fontlist == null) {
				com.samsung.android.hostmanager.utils.Log
						.e(TAG,
								"handleFontList() fontlist is null!!!");
				return;
			}

			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleFontList() Fontlist = " + Fontlist);

			setting_name = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"settinganmearray"));
			setting_data = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"settingdataarray"));
			image_name = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"imagenamearray"));
			image_data = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"imagedataarray"));
			result_name = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"resultnamearray"));
			result_data = JSONUtil
					.getStringArray((JSONArray) JSONUtil.fromJSON(HMmsg, data,
							"resultdataarray"));
		}

		if (setting_name != null) {
			for (int i = 0; i < setting_name.length; i++) {
				Log.d(TAG, "handleFontList() setting_name[" + i + "] = "
						+ setting_name[i] + " :: setting_data = "
						+ setting_data[i]);
			}
		}

		if (result_name != null) {
			for (int i = 0; i < result_name.length; i++) {
				Log.d(TAG, "handleFontList() result_name[" + i + "] = "
						+ result_name[i] + " :: result_data = "
						+ result_data[i]);
			}
		}

		// With no setup manager nothing is written and no reply is sent.
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);
		if (setupmgr != null) {

			// Write the font list to the device data folder.
			setupmgr.writeFileToDeviceDataFolder("fontlist.xml", Fontlist);

			// TODO Find a better solution without IF statements
			byte[] bytedata = null;

			int count = 0;
			int j = 0;

			// Images are written only when both name arrays are present and of equal length.
			// Otherwise none are written, and the check below then reports failure unless the
			// files already exist.
			if (setting_name != null && image_name != null
					&& setting_name.length == image_name.length) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() setting_name.length = "
										+ setting_name.length);
				j = setting_name.length;
				count = 0;
				for (; count < j;) {
					// A bad image name, or a setting name other than the literal "null" that fails
					// the path check, skips only this entry. The loop goes on with the rest.
					if (!isRelativeChildPath(image_name[count])
							|| (!"null".equals(setting_name[count])
									&& !isRelativeChildPath(setting_name[count]))) {
						Log.w(TAG, "handleFontList() invalid file name at index "
								+ count);
						count++;
						continue;
					}
					// A null setting name already failed the check above, so the equals call here
					// never sees null.
					if (!setting_name[count].equals("null")) {
						Log.d(TAG,
								"handleFontList() Font : have setting file");

						bytedata = Base64.decode(image_data[count],
								Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(
								setting_name[count], setting_data[count]);
						setupmgr.writeFileToDeviceDataFolder(
								image_name[count], bytedata);
					} else {
						com.samsung.android.hostmanager.utils.Log
								.d(TAG,
										"handleFontList() Font : no setting file");

						bytedata = Base64.decode(image_data[count],
								Base64.DEFAULT);
						setupmgr.writeFileToDeviceDataFolder(
								image_name[count], bytedata);
					}

					count++;
				}

			}

			if (result_name != null && result_data != null) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG, "handleFontList() result_name.length = "
								+ result_name.length
								+ ", result_data.length = "
								+ result_data.length);
				// Result files are written only when both arrays are non-empty and of equal
				// length. Otherwise nothing is written, and the reply does not change.
				if (result_name.length > 0 && result_data.length > 0
						&& result_name.length == result_data.length) {
					j = result_name.length;
					count = 0;
					for (; count < j;) {

						// Result names that fail the path check are dropped silently and do not
						// affect the reply.
						if (isRelativeChildPath(result_name[count])) {
							Log.d(TAG,
									"handleFontList() result_name[" + count
											+ "] = " + result_name[count]);
							// Write each result file to the device data folder.
							setupmgr.writeFileToDeviceDataFolder(
									result_name[count], result_data[count]);
						}

						count++;
					}
				}
			} else {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG, "handleFontList() result_name is NULL");
			}

			// The reply depends on what is now on disk, not on whether each write above succeeded,
			// so files left from an earlier exchange also count.
			boolean isFontExists = setupmgr.isFileExists("fontlist.xml");
			boolean imageFilechecker = true;
			count = 0;
			j = 0;
			if (image_name != null)
				j = image_name.length;

			// Every listed image is checked, including ones skipped as invalid. One missing file
			// ends the scan and turns the reply into "failure". With no image list only the font
			// list file decides the result.
			for (; count < j;) {
				boolean isImageExists = setupmgr
						.isFileExists(image_name[count]);
				if (!isImageExists) {
					imageFilechecker = false;
					break;
				}

				count++;
			}

			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleFontList() isFontExists-"
							+ isFontExists + ", imageFilechecker-"
							+ imageFilechecker);
			if (isFontExists && imageFilechecker) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() Font data received successfully");

				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() COPYING setting files to SD card..");

				JSONObject json_send = JSONUtil.toJSON(
						JSONUtil.HMMessage.MGR_FONT_LIST_RES, deviceId,
						"success", 0);
				JSONSender.getInstance().sendNotSecureMessage(
						json_send.toString());
			} else {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG,
								"handleFontList() fail to receive Font data");

				JSONObject json_send = JSONUtil.toJSON(
						JSONUtil.HMMessage.MGR_FONT_LIST_RES, deviceId,
						"failure", 0);
				JSONSender.getInstance().sendNotSecureMessage(
						json_send.toString());
			}

			com.samsung.android.hostmanager.utils.Log
					.i(TAG, "handleFontList() requestFontListXML...END");

		} else {
			com.samsung.android.hostmanager.utils.Log
					.e(TAG, "handleFontList() setupmgr is null!!!");
		}
	}

	/**
	 * Same flow as handleFontList for MGR_TTS_LIST_REQ data. It writes ttslist.xml and replies
	 * with MGR_TTS_LIST_RES.
	 */
	public void handleTTSList(JSONObject data, String deviceId) {
		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleTTSList() starts...");

		String TTSlist = null;
		String[] setting_name = null;
		String[] setting_data = null;
		String[] image_name = null;
		String[] image_data = null;
		String[] result_name = null;
		String[] result_data = null;

		// get message format
		JSONUtil.HMMessage HMmsg = JSONUtil.HMMessage.MGR_TTS_LIST_REQ;

		TTSlist = (String) JSONUtil.fromJSON(HMmsg, data, "ttslist");

		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleTTSList() TTSlist = " + TTSlist);
		setting_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "settinganmearray"));
		setting_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "settingdataarray"));
		image_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "imagenamearray"));
		image_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "imagedataarray"));
		result_name = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "resultnamearray"));
		result_data = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(
				HMmsg, data, "resultdataarray"));

		if (setting_name != null) {
			for (int i = 0; i < setting_name.length; i++) {
				Log.d(TAG, "handleTTSList() setting_name[" + i + "] = "
						+ setting_name[i] + " :: setting_data = "
						+ setting_data[i]);
			}
		}

		if (image_name != null) {
			for (int i = 0; i < image_name.length; i++) {
				Log.d(TAG, "handleTTSList() image_name[" + i + "] = "
						+ image_name[i] + " :: image_data.length() = "
						+ (image_data[i] != null ? image_data[i].length() : "Null"));
			}
		}

		if (result_name != null) {
			for (int i = 0; i < result_name.length; i++) {
				com.samsung.android.hostmanager.utils.Log
						.d(TAG, "handleTTSList() result_name[" + i + "] = "
								+ result_name[i] + " :: result_data = "
								+ result_data[i]);
			}
		}

		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceId);

		// Write the TTS list to the device data folder.
		setupmgr.writeFileToDeviceDataFolder("ttslist.xml", TTSlist);

		// TODO Find a better solution without IF statements
		byte[] bytedata = null;

		int count = 0;
		int j = 0;

		if (setting_name != null && image_name != null
				&& setting_name.length == image_name.length) {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleTTSList() setting_name.length = "
							+ setting_name.length);
			j = setting_name.length;
			count = 0;
			// Write the TTS image files, and their setting files where present,
			// to the device data folder.
			for (; count < j;) {
				// Same rule as the font path: a bad name skips only this index, and a setting name
				// of "null" means the entry has no setting file.
				if (!isRelativeChildPath(image_name[count])
						|| (!"null".equals(setting_name[count])
								&& !isRelativeChildPath(setting_name[count]))) {
					Log.w(TAG, "handleTTSList() invalid file name at index "
							+ count);
					count++;
					continue;
				}
				if (!setting_name[count].equals("null")) {
					Log.d(TAG, "handleTTSList() TTS : have setting file");

					bytedata = Base64.decode(image_data[count],
							Base64.DEFAULT);
					setupmgr.writeFileToDeviceDataFolder(
							setting_name[count], setting_data[count]);
					setupmgr.writeFileToDeviceDataFolder(
							image_name[count], bytedata);
				} else {
					com.samsung.android.hostmanager.utils.Log
							.d(TAG,
									"handleTTSList() TTS : no setting file");

					bytedata = Base64.decode(image_data[count],
							Base64.DEFAULT);
					setupmgr.writeFileToDeviceDataFolder(
							image_name[count], bytedata);
				}

				count++;
			}

		}

		if (result_name != null && result_data != null) {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleTTSList() result_name.length = "
							+ result_name.length + ", result_data.length = "
							+ result_data.length);
			if (result_name.length > 0 && result_data.length > 0
					&& result_name.length == result_data.length) {
				j = result_name.length;
				count = 0;
				for (; count < j;) {

					if (isRelativeChildPath(result_name[count])) {
						Log.d(TAG, "handleTTSList() result_name[" + count
								+ "] = " + result_name[count]);
						// Write each result file to the device data folder.
						setupmgr.writeFileToDeviceDataFolder(
								result_name[count], result_data[count]);
					}

					count++;
				}
			}
		} else {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG, "handleTTSList() result_name is NULL");
		}

		// As with fonts, success is judged by files present on disk rather than by the writes
		// above.
		boolean isTTSExists = setupmgr.isFileExists("ttslist.xml");

		boolean imageFilechecker = true;
		count = 0;
		j = 0;
		if (image_name != null)
			j = image_name.length;

		// Any listed image missing from disk, including one skipped above, makes the reply
		// "failure".
		for (; count < j;) {
			boolean isImageExists = setupmgr.isFileExists(image_name[count]);
			if (!isImageExists) {
				imageFilechecker = false;
				break;
			}
			count++;
		}

		com.samsung.android.hostmanager.utils.Log
				.d(TAG, "handleTTSList() isTTSExists-" + isTTSExists
						+ ", imageFilechecker-" + imageFilechecker);
		if (isTTSExists && imageFilechecker) {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG,
							"handleTTSList() TTS data received successfully");

			com.samsung.android.hostmanager.utils.Log
					.d(TAG,
							"handleTTSList() COPYING setting files to SD card..");

			JSONObject json_send = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_TTS_LIST_RES, deviceId, "success",
					0);
			JSONSender.getInstance().sendNotSecureMessage(
					json_send.toString());
		} else {
			com.samsung.android.hostmanager.utils.Log
					.d(TAG,
							"handleTTSList() fail to receive TTS data");

			JSONObject json_send = JSONUtil.toJSON(
					JSONUtil.HMMessage.MGR_TTS_LIST_RES, deviceId, "failure",
					0);
			JSONSender.getInstance().sendNotSecureMessage(
					json_send.toString());
		}

		com.samsung.android.hostmanager.utils.Log
				.i(TAG, "handleTTSList() requestTTSListXML...END");
	}

	/**
	 * Accepts only a non-empty name that does not start with "/" and has no ".." segment, so a
	 * write cannot land outside the device data folder. For example, "fonts/a.ttf" and "a//b"
	 * pass, while "/etc/x", "../x" and "a/../b" fail.
	 */
	private static boolean isRelativeChildPath(String name) {
		if (name == null || name.isEmpty() || name.startsWith("/")) {
			return false;
		}
		// String.split drops trailing empty parts, so "a/" is checked as "a" and still passes.
		for (String part : name.split("/")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

}
