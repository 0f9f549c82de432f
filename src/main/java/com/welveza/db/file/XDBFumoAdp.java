/*
 * Gives the rest of the client field-level access to the single FUMO record kept as row 1, through
 * XDMDbSqlQuery. Every getter fetches the whole row afresh and returns one field, falling back to
 * 0, null or false when the fetch gives nothing. Every public setter fetches the row, changes its
 * fields and writes the whole row back, and does nothing when the row cannot be read. Nothing is
 * cached, so two setters called in turn each do their own read and write.
 */
package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.sec.android.fotaprovider.common.Log;

/**
 * Reads and writes the update (FUMO) record, row 1 of the fumo table.
 */
public class XDBFumoAdp {

	/**
	 * Returns null when the fetch throws. An XDBUserDBException also gets its Failhandling() run
	 * first; other exceptions are only logged.
	 */
	private static XDBFumoInfo xdbGetFumoInfo() {
		XDBFumoInfo fumoInfo = null;
		try {
			fumoInfo = XDMDbSqlQuery.xdmDbFetchFUMORow(1L);
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
		return fumoInfo;
	}

	/**
	 * Writes every field of fumoInfo over row 1. Failures are logged and not passed back, so a
	 * setter cannot tell whether its write was stored.
	 */
	private static void xdbSetFumoInfo(XDBFumoInfo fumoInfo) {
		try {
			XDMDbSqlQuery.xdmDbUpdateFUMORow(1L, fumoInfo);
		} catch (XDBUserDBException ex) {
			Log.E(ex.toString());
			ex.Failhandling();
		} catch (Exception ex) {
			Log.E(ex.toString());
		}
	}

	/**
	 * 0 when there is no record.
	 */
	public static int xdbGetFUMOStatus() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		// A missing record and a stored status of 0 look the same to the caller.
		return fumoInfo == null ? 0 : fumoInfo.nStatus;
	}

	public static void xdbSetFUMOStatus(int nStatus) {
		// For example, xdbSetFUMOStatus(200) reads row 1, sets nStatus to 200 and writes all
		// fields back; every other field keeps the value the read returned.
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		if (fumoInfo != null) {
			fumoInfo.nStatus = nStatus;
			xdbSetFumoInfo(fumoInfo);
		}
	}

	public static void xdbSetFUMOInitiatedType(int nInitiatedType) {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		if (fumoInfo != null) {
			fumoInfo.nInitiatedType = nInitiatedType;
			xdbSetFumoInfo(fumoInfo);
		}
	}

	public static String xdbGetUpdateFWVer() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? null : fumoInfo.szUpdateFWVer;
	}

	public static long xdbGetObjectSizeFUMO() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? 0 : fumoInfo.nObjectSize;
	}

	public static String xdbGetDescription() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? null : fumoInfo.szDescription;
	}

	public static String xdbGetResultCode() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? null : fumoInfo.ResultCode;
	}

	public static void xdbSetResultCode(String resultCode) {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		if (fumoInfo != null) {
			fumoInfo.ResultCode = resultCode;
			xdbSetFumoInfo(fumoInfo);
		}
	}

	public static int xdbGetFUMOInitiatedType() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? 0 : fumoInfo.nInitiatedType;
	}

	public static boolean xdbGetFUMOOptionalUpdate() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		// False both when there is no record and when the flag is off.
		return fumoInfo != null && fumoInfo.m_bOptionalUpdate;
	}

	public static boolean xdbGetFUMOOptionalCancel() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo != null && fumoInfo.m_bOptionalCancel;
	}

	public static void xdbSetFUMOCurrentDownloadMode(int nMode) {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		if (fumoInfo != null) {
			fumoInfo.nCurrentDownloadMode = nMode;
			xdbSetFumoInfo(fumoInfo);
		}
	}

	public static int xdbGetFUMOCurrentDownloadMode() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? 0 : fumoInfo.nCurrentDownloadMode;
	}

	public static boolean xdbGetFUMOWifiOnlyDownload() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo != null && fumoInfo.m_bWifiOnlyDownload;
	}

	/**
	 * What the download descriptor gave: the package url (the download url from now on), its size
	 * and the install notify url.
	 */
	public static void xdbSetFUMODownloadObject(String szObjectUrl, long nObjectSize, String szNotifyUrl) {
		// Overwrites the descriptor url that xdbSetFUMOUpdateOffer stored, so
		// m_szObjectDownloadUrl holds different urls before and after this call.
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		if (fumoInfo != null) {
			fumoInfo.m_szObjectDownloadUrl = szObjectUrl;
			fumoInfo.nObjectSize = nObjectSize;
			fumoInfo.m_szStatusNotifyUrl = szNotifyUrl;
			xdbSetFumoInfo(fumoInfo);
		}
	}

	/**
	 * The update the server offered (Exec of ./FUMO/DownloadAndUpdate): the download descriptor
	 * url, the package version and the correlator its result is reported with (status 200). The
	 * package size is unknown until the descriptor is fetched.
	 */
	public static void xdbSetFUMOUpdateOffer(String szDescriptorUrl, String szVersion, String szCorrelator) {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		if (fumoInfo != null) {
			fumoInfo.m_szObjectDownloadUrl = szDescriptorUrl;
			fumoInfo.szUpdateFWVer = szVersion;
			fumoInfo.Correlator = szCorrelator;
			// Clearing the size stops a size left from an earlier package from standing until
			// xdbSetFUMODownloadObject stores the new one.
			fumoInfo.nObjectSize = 0;
			fumoInfo.nStatus = 200;
			xdbSetFumoInfo(fumoInfo);
		}
	}

	public static String xdbGetFUMOCorrelator() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? null : fumoInfo.Correlator;
	}

	/** Content type of the download descriptor request. */
	public static String xdbGetFUMODDContentType() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? null : fumoInfo.m_szContentType;
	}

	/** Accept type of the download descriptor request. */
	public static String xdbGetFUMODDAcceptType() {
		XDBFumoInfo fumoInfo = xdbGetFumoInfo();
		return fumoInfo == null ? null : fumoInfo.m_szAcceptType;
	}
}
