package com.welveza.db.file;

import com.welveza.XDMDmUtils;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.tp.XTPHttpUtil;
import com.sec.android.fotaprovider.common.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The device-management database as a whole.
 */
public class XDB {
	/**
	 * A query failed in a way the tables cannot recover from: every table is made again empty,
	 * with its first rows.
	 */
	public static void xdbSqlFailAbort() {
		Log.E("SQL failure, the update database is reset");
		XDMDbSqlQuery.xdmDbFullReset();
		xdbInsertDefaultRows();
	}

	/**
	 * Row 1 of the fumo, postpone, polling, profile list, profile and network tables, which the
	 * adapters read and update.
	 */
	public static void xdbInsertDefaultRows() {
		if (!XDMDbSqlQuery.xdmDbExistsFUMORow(1L)) {
			XDMDbSqlQuery.xdmDbInsertFUMORow(new XDBFumoInfo());
		}
		if (!XDMDbSqlQuery.xdmDbExistsPostPoneRow(1L)) {
			XDMDbSqlQuery.xdmDbInsertPostPoneRow(new XDBPostPoneInfo());
		}
		if (!XDMDbSqlQuery.xdmDbExistsPollingRow(1L)) {
			XDMDbSqlQuery.xdmDbInsertPollingRow(new XDBPollingInfo());
		}
		if (!XDMDbSqlQuery.xdmDbExistsProfileListRow(1L)) {
			XDMDbSqlQuery.xdmDbInsertProfileListRow(new XDBProfileListInfo());
		}
		if (!XDMDbSqlQuery.xdmDbExistsProfileRow(1L)) {
			XDMDbSqlQuery.xdmDbInsertProfileRow(xdbDefaultProfile());
		}
		if (!XDMDbSqlQuery.xdmDbExistsNetworkRow(1L)) {
			XDMDbSqlQuery.xdmDbInsertNetworkRow(new XDBConRefInfo());
		}
	}

	/** The setting that names the device-management server (its URL, on this machine). */
	public static final String XDB_DM_SERVER_URL_SETTING = "fota.server.url";

	/**
	 * The first server account: the device-management server the setting names (none when it is
	 * not set).
	 */
	private static XDBProfileInfo xdbDefaultProfile() {
		XDBProfileInfo info = new XDBProfileInfo();
		String szUrl = System.getProperty(XDB_DM_SERVER_URL_SETTING);
		Log.I("DM server: " + szUrl);
		if (szUrl != null && !szUrl.isEmpty()) {
			XDBUrlInfo url = XTPHttpUtil.xtpURLParser(szUrl);
			info.ServerUrl = szUrl;
			info.ServerIP = url.pAddress;
			info.ServerPort = url.nPort;
			info.Protocol = url.pProtocol;
			info.Path = url.pPath;
			info.ServerUrl_Org = szUrl;
			info.ServerIP_Org = url.pAddress;
			info.ServerPort_Org = url.nPort;
			info.Protocol_Org = url.pProtocol;
			info.Path_Org = url.pPath;
		}
		info.ProfileName = "fota";
		return info;
	}

	private static XDBProfileListInfo xdbGetProfileListInfo() {
		try {
			return XDMDbSqlQuery.xdmDbFetchProfileListRow(1L);
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
		return null;
	}

	/**
	 * The event of the server notification that started the session (0 when none).
	 */
	public static int xdbGetNotiEvent() {
		XDBProfileListInfo info = xdbGetProfileListInfo();
		return info == null ? 0 : info.nNotiEvent;
	}

	/**
	 * Whether the user lets updates download by themselves over Wi-Fi.
	 */
	public static boolean xdbGetWifiAutoDownloadFlag() {
		XDBProfileListInfo info = xdbGetProfileListInfo();
		return info != null && info.bAutoUpdate;
	}

	/** File id of the downloaded update package. */
	private static final int XDB_FILE_ID_FIRMWARE_DATA = 1;

	private static XDBProfileInfo xdbGetProfileInfo() {
		XDBProfileListInfo list = xdbGetProfileListInfo();
		long rowid = (list == null ? 0 : list.Profileindex) + 1;
		try {
			if (XDMDbSqlQuery.xdmDbExistsProfileRow(rowid)) {
				return XDMDbSqlQuery.xdmDbFetchProfileRow(rowid);
			}
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
		return null;
	}

	private static void xdbSetProfileInfo(XDBProfileInfo info) {
		XDBProfileListInfo list = xdbGetProfileListInfo();
		long rowid = (list == null ? 0 : list.Profileindex) + 1;
		try {
			XDMDbSqlQuery.xdmDbUpdateProfileRow(rowid, info);
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
	}

	private static XDBFumoInfo xdbGetFumoInfo() {
		try {
			return XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
		return null;
	}

	/**
	 * The server URL of appId: 0 the device-management server of the current profile, 1 the
	 * download object of the update.
	 */
	public static String xdbGetServerUrl(int appId) {
		if (appId == 1) {
			XDBFumoInfo fumo = xdbGetFumoInfo();
			return fumo == null ? null : fumo.m_szObjectDownloadUrl;
		}
		XDBProfileInfo info = xdbGetProfileInfo();
		return info == null ? null : info.ServerUrl;
	}

	public static String xdbGetServerAddress(int appId) {
		if (appId == 1) {
			XDBFumoInfo fumo = xdbGetFumoInfo();
			return fumo == null ? null : fumo.m_szObjectDownloadIP;
		}
		XDBProfileInfo info = xdbGetProfileInfo();
		return info == null ? null : info.ServerIP;
	}

	public static int xdbGetServerPort(int appId) {
		if (appId == 1) {
			XDBFumoInfo fumo = xdbGetFumoInfo();
			return fumo == null ? 0 : fumo.nObjectDownloadPort;
		}
		XDBProfileInfo info = xdbGetProfileInfo();
		return info == null ? 0 : info.ServerPort;
	}

	/** The device-management server of the current profile moves to this URL. */
	public static void xdbSetServerUrl(String szUrl) {
		XDBProfileInfo info = xdbGetProfileInfo();
		if (info != null) {
			info.ServerUrl = szUrl;
			xdbSetProfileInfo(info);
		}
	}

	public static void xdbSetServerAddress(String szAddress) {
		XDBProfileInfo info = xdbGetProfileInfo();
		if (info != null) {
			info.ServerIP = szAddress;
			xdbSetProfileInfo(info);
		}
	}

	public static void xdbSetServerPort(int nPort) {
		XDBProfileInfo info = xdbGetProfileInfo();
		if (info != null) {
			info.ServerPort = nPort;
			xdbSetProfileInfo(info);
		}
	}

	public static void xdbSetServerProtocol(String szProtocol) {
		XDBProfileInfo info = xdbGetProfileInfo();
		if (info != null) {
			info.Protocol = szProtocol;
			xdbSetProfileInfo(info);
		}
	}

	/** The network account (access point and proxy), row 1 of the network table. */
	public static XDBConRefInfo xdbGetConRef() {
		try {
			return XDMDbSqlQuery.xdmDbFetchNetworkRow(1L);
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
		return null;
	}

	public static void xdbSetConRef(XDBConRefInfo conRef) {
		try {
			if (XDMDbSqlQuery.xdmDbExistsNetworkRow(1L)) {
				XDMDbSqlQuery.xdmDbUpdateNetworkRow(1L, conRef);
			} else {
				XDMDbSqlQuery.xdmDbInsertNetworkRow(conRef);
			}
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
	}

	/**
	 * Whether the user lets the client use Wi-Fi only.
	 */
	public static boolean xdbGetWifiOnlyFlag() {
		XDBProfileListInfo info = xdbGetProfileListInfo();
		return info != null && info.bWifiOnly;
	}

	public static int xdbGetFileIdFirmwareData() {
		return XDB_FILE_ID_FIRMWARE_DATA;
	}

	private static File xdbGetFile(int fileId) {
		return new File(XDMDmUtils.getInstance().xdmGetWelvezaPath() + "file" + fileId + ".dat");
	}

	/** Size of the stored file (0 when there is none). */
	public static long xdbGetFileSize(int fileId) {
		File file = xdbGetFile(fileId);
		return file.exists() ? file.length() : 0;
	}

	/**
	 * 0 when the update package file can be written (its folder exists), 3 when it cannot.
	 */
	public static int xdbAdpDlFileOpenStatus() {
		File dir = xdbGetFile(XDB_FILE_ID_FIRMWARE_DATA).getParentFile();
		if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
			return 0;
		}
		return 3;
	}

	/** Removes the stored file (a package download that starts over). */
	public static void xdbDeleteFile(int fileId) {
		File file = xdbGetFile(fileId);
		if (file.exists() && !file.delete()) {
			Log.E("file " + fileId + " not deleted");
		}
	}

	/** The update package file opened for appending (a download resumes where it stopped). */
	public static FileOutputStream setFileWriteMode() throws FileNotFoundException {
		return new FileOutputStream(xdbGetFile(XDB_FILE_ID_FIRMWARE_DATA), true);
	}
}
