package com.samsung.android.fotaprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sec.android.fotaprovider.common.Log;
import com.welveza.XDMServiceManager;
import com.welveza.db.sql.XDMDbSqlQuery;

/**
 * Process-wide state of the watch software-update provider: the application context and the
 * device-management database. HostManagerApplication calls init in the main process and
 * terminate when the application ends.
 */
public class FotaProviderApplication {
    private static final String DATABASE_NAME = "fotaprovider.db";
    private static final int DATABASE_VERSION = 1;

    private static Context g_Context = null;
    private static SQLiteOpenHelper g_DbHelper = null;

    public static void init(Context context) {
        Log.I("");
        g_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (FotaProviderApplication.class) {
            if (g_DbHelper == null) {
                g_DbHelper = new SQLiteOpenHelper(g_Context, DATABASE_NAME, null, DATABASE_VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
        // The tables are made by the full reset on first start; later starts keep their rows.
        if (!XDMDbSqlQuery.xdmdbsqlGetExistsTable("fumo")) {
            XDMDbSqlQuery.xdmDbFullReset();
        }
        XDMServiceManager.getInstance().xdmInitializeService();
        XDMServiceManager.getInstance().xdmAddObserver();
    }

    public static void terminate(Context context) {
        Log.I("");
        if (g_Context != null) {
            XDMServiceManager.getInstance().xdmDeleteObserver();
        }
        synchronized (FotaProviderApplication.class) {
            if (g_DbHelper != null) {
                g_DbHelper.close();
                g_DbHelper = null;
            }
        }
    }

    public static Context getContext() {
        return g_Context;
    }

    public static SQLiteDatabase xdmDbGetWritableDatabase() {
        synchronized (FotaProviderApplication.class) {
            return g_DbHelper == null ? null : g_DbHelper.getWritableDatabase();
        }
    }

    public static SQLiteDatabase xdmDbGetReadableDatabase() {
        synchronized (FotaProviderApplication.class) {
            return g_DbHelper == null ? null : g_DbHelper.getReadableDatabase();
        }
    }

    /**
     * The helper keeps one shared connection for the process, so a caller's close only drops its
     * use of it; the connection itself is closed in terminate.
     */
    public static void xdmDbCloseSQLiteDatabase(SQLiteDatabase db) {
    }
}
