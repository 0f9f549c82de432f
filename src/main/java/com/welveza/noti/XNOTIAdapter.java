/*
 * Keeps notification state on profile row 1 and drains the "noti" queue table. The helpers
 * profileList and save wrap the fetch and update of that row and log database errors, handing them
 * to Failhandling, so callers see only a null profile or a skipped write. Reset and clear zero the
 * saved session state. Resume reconnects with the stored session id only while that state is
 * nonzero. The queue handler dispatches one queued row per call.
 */
package com.welveza.noti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDBProfileListInfo;
import com.welveza.db.file.XDBUserDBException;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;

/**
 * Server notifications (push package 0): the queue of those waiting for a session, and the saved
 * state of the session a notification started.
 */
public class XNOTIAdapter {
    private static XDBProfileListInfo profileList() {
        try {
            return XDMDbSqlQuery.xdmDbFetchProfileListRow(1L);
        } catch (XDBUserDBException e) {
            Log.E(e.toString());
            e.Failhandling();
            return null;
        }
    }

    private static void save(XDBProfileListInfo info) {
        try {
            XDMDbSqlQuery.xdmDbUpdateProfileListRow(1L, info);
        } catch (XDBUserDBException e) {
            Log.E(e.toString());
            e.Failhandling();
        }
    }

    public static void xnotiPushAdpResetSessionSaveState() {
        XDBProfileListInfo info = profileList();
        if (info != null) {
            info.NotiResumeState.nSessionSaveState = 0;
            save(info);
        }
    }

    /**
     * The session of the notification ended: its event and session id are forgotten.
     */
    public static void xnotiPushAdpClearSessionStatus() {
        XDBProfileListInfo info = profileList();
        if (info != null) {
            info.nNotiEvent = 0;
            info.m_szSessionID = null;
            info.NotiResumeState.nSessionSaveState = 0;
            save(info);
        }
    }

    /**
     * The oldest waiting notification leaves the queue and starts its session.
     */
    public static void xnotiPushAdpHandleNotiQueue() {
        // Nothing is dequeued when no writable database is available.
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Ordering by rowid with a limit of 1 means only the lowest rowid is read per call. An
            // empty table leaves moveToFirst false, and nothing is sent.
            cursor = db.query("noti", new String[] {"rowid", "sessionid"}, null, null, null, null, "rowid", "1");
            if (cursor != null && cursor.moveToFirst()) {
                long rowid = cursor.getLong(0);
                String sessionId = cursor.getString(1);
                // The row is deleted before the connect message goes out, so the next call reaches
                // the following entry rather than the same one again.
                db.delete("noti", "rowid=?", new String[] {String.valueOf(rowid)});
                Log.I("queued notification, session " + sessionId);
                XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, sessionId, null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * A session a notification started and that was interrupted starts again.
     */
    public static void xnotiPushAdpResumeNotiAction() {
        XDBProfileListInfo info = profileList();
        // A save state of 0, as left by the reset and clear methods, means there is nothing to
        // resume.
        if (info != null && info.NotiResumeState.nSessionSaveState != 0) {
            XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, info.m_szSessionID, null);
        }
    }
}
