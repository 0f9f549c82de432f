package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.sec.android.fotaprovider.common.Log;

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
	 * Row 1 of the fumo, postpone, polling and profile list tables, which the adapters read and update.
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
}
