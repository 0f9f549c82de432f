/*
 * Stores and queries synced notifications, per-app metadata and cached notification images for the
 * notification service. Notifications whose source is NOTIFICATION_SOURCE_43_PANEL live in a
 * process-wide DBMemory store; the others go to the SQLite table
 * SANotificationServiceNotificationStatusDBProvider, and most lookups check memory first and then
 * fall back to or merge with SQLite. Every SQLite access goes through one fair single-permit
 * semaphore: a method takes it with getWritableLock or getReadableLock, works on the returned
 * database, and must hand it back through releaseLock in a finally block. Rows are addressed by
 * ns_id, a sequence number that addNotification derives from the SQLite row id and writes back
 * after the insert.
 */
package com.samsung.accessory.goproviders.sanotificationservice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceRichProvider;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSource;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.others.AppData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.NotificationApp;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class DBProvider extends SQLiteOpenHelper {
    /**
     * Modulus for sequence numbers, 2^18. Row ids above it wrap: id 262145 gives 1 and id 524288
     * gives 0, while id 262144 itself is not greater than the range and is kept unchanged.
     */
    private static final int B3_SEQUENCE_NUMBER_RANGE = 262144;
    private static final String DATABASE_NAME = "notificationManager.db";
    private static final String DATABASE_NAME_LEGACY = "notificationManager";

    private static final String TAG = "DBProvider";

    private static final long EXPIRY_TIME = 7 * 24 * 60 * 60 * 1000L; // 1 week
    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates
     * every table, so stored notifications, app data and cached images are lost.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Static, so every DBProvider instance shares one memory store; it is created by the first
     * constructor call and set to null by closeMemoryDbLock.
     */
    private static DBMemory mDBMemory;

    /**
     * One permit, fair ordering: at most one thread uses the SQLite database at a time, and
     * waiting threads get it in arrival order. The permit is not reentrant, so a method must not
     * call another locking method while it holds it.
     */
    private final static Semaphore providerDbLock = new Semaphore(1, true);

    /**
     * Guards the lazy creation of mDBMemory so that concurrent constructors create it only once.
     */
    private final static Object lock = new Object();


    /**
     * The memory store takes the encryption context of whichever Context reaches this constructor
     * first; later instances reuse that store and their own context is not used for it.
     */
    public DBProvider(Context context, String databaseName){
        super(context, databaseName, null, DATABASE_VERSION);
        synchronized (lock){
            if(mDBMemory == null){
                mDBMemory = new DBMemory(FileEncryptionUtils.getEncryptionContext(context));
            }
        }
    }

    static public String getDBName(){
        // GearO and GearFit2 keep the legacy database name
        NSLog.e("DBProvider", "getDBName - " + "GearP");
        String dbName = DATABASE_NAME;
        if("GearP".equals("GearO") || "GearP".equals("GearFit2")){
            NSLog.e("DBProvider", "getDBName - "+ DATABASE_NAME_LEGACY);
            dbName = DATABASE_NAME_LEGACY;
        }
        return dbName;
    }

    /**
     * Returns an open writable database with the semaphore held, or null with the semaphore not
     * held. An interrupt while waiting returns null before the permit is taken; an open failure
     * gives the permit back before returning null, so callers release only when the result is
     * non-null.
     */
    SQLiteDatabase getWritableLock()
    {
        SQLiteDatabase db = null;
        try {
            providerDbLock.acquire();
        } catch (InterruptedException ie) {
            NSLog.e(TAG, "Error in locking in getWritableLock");
            ie.printStackTrace();
            return null;
        }
        try {
            db = getWritableDatabase();
        } catch (Exception e)
        {
            NSLog.e(TAG, "Error in opening db in getWritableLock");
            e.printStackTrace();
            providerDbLock.release();
        }
        return db;
    }

    /**
     * Same contract as getWritableLock, but opens through getReadableDatabase; the shared
     * semaphore means readers also exclude each other and writers.
     */
    SQLiteDatabase getReadableLock()
    {
        SQLiteDatabase db = null;
        try {
            providerDbLock.acquire();
        } catch (InterruptedException ie) {
            NSLog.e(TAG, "Error in locking in getReadableLock");
            ie.printStackTrace();
            return null;
        }
        try {
            db = getReadableDatabase();
        } catch (Exception e)
        {
            NSLog.e(TAG, "Error in opening db in getReadableLock");
            e.printStackTrace();
            providerDbLock.release();
        }
        return db;
    }

    /**
     * Dumps only the in-memory records; nothing is printed once closeMemoryDbLock has cleared the
     * memory store.
     */
    public void printRecords(PrintWriter writer) {

        if(mDBMemory != null) {
            NSLog.e(TAG,"printRecords");
            mDBMemory.printRecords(writer);
        }

    }

    /**
     * Must run exactly once for each non-null database returned by a get*Lock method. It closes
     * the handle and frees the permit; a second call for the same acquisition would add an extra
     * permit and let two threads in at once.
     */
    void releaseLock(SQLiteDatabase db)
    {
        db.close();
        providerDbLock.release();
    }

    /**
     * After this, only printRecords checks for the missing store; the other memory-backed methods
     * need a new DBProvider to be constructed first so that the constructor recreates mDBMemory.
     */
    public void closeMemoryDbLock(){
        NSLog.i(TAG,"Close memoryDB writable lock");
        mDBMemory.releaseDb();
        mDBMemory = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NSLog.FUNC_START(TAG,  "onCreate");
        db.execSQL(DBTables.TABLE_NOTIFICATION.getCreateString());
        db.execSQL(DBTables.TABLE_APPDATA.getCreateString());
        db.execSQL(DBTables.TABLE_RICH_NOTIFICATION_DYNAMIC_IMAGE.getCreateString());
        db.execSQL(DBTables.TABLE_RICH_NOTIFICATION_STATIC_IMAGE.getCreateString());
        db.execSQL(DBTables.TABLE_IMAGE_CACHE.getCreateString());
        NSLog.FUNC_END(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop statements use literal table names, so a table added to onCreate also needs a
        // drop here for an upgrade to reset it before onCreate runs again.
        NSLog.FUNC_START(TAG,  "onUpgrade " + oldVersion + " -> " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS SANotificationServiceNotificationStatusDBProvider");
        db.execSQL("DROP TABLE IF EXISTS NotificationAppDataDBProvider");
        db.execSQL("DROP TABLE IF EXISTS RichNotificationCacheImageDBProvider");
        db.execSQL("DROP TABLE IF EXISTS RichNotificationStaticCachedImageDBProvider");
        db.execSQL("DROP TABLE IF EXISTS NotificationImageCacheDBProvider");
        onCreate(db);
    }


    /**
     * Returns the sequence number assigned to the notification, or -1 when the database cannot be
     * opened or the insert fails. Memory-sourced units get their number from DBMemory and never
     * touch SQLite.
     */
    public int addNotification(NotificationUnit notification) {
        int incrementalId = -1;

        if(notification.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL){
            incrementalId = mDBMemory.addNotification(notification);
        } else {
            // For every source except the V2 SDK, an existing row with the same window id is
            // removed first, so a reposted notification replaces its old row. This call takes and
            // releases the semaphore itself, which is why it runs before getWritableLock below.
            if(notification.getSource() != NotificationSource.NOTIFICATION_SOURCE_V2_SDK){
                deleteNotificationByWindowId(notification.getWindowID());
            }
            SQLiteDatabase db = getWritableLock();

            if(db == null)
            {
                NSLog.e(TAG, "Error getting DB in addNotification");
                return -1;
            }

            try{

                ContentValues values = new ContentValues();
                values.put("notification_id", notification.getNotificationID());
                values.put("applicationPackage", notification.getPackage());
                values.put("time", Long.toString(notification.getTime()));
                values.put("line1", notification.getLine1());
                values.put("line2", notification.getLine2());
                values.put("thumbnailUrl", "");
                values.put("tag", notification.getTag());
                values.put("urgentFlag", notification.getUrgentStatus());
                values.put("source", notification.getSource());
                values.put("ns_id", 0);
                values.put("window_id", notification.getWindowID());
                values.put("color", notification.getColor());

                // The JSON is parsed before the insert, so malformed JSON throws into the catch
                // block, no row is written and -1 is returned. When the JSON has a "uuid" key it
                // is copied into rich_uuid for getDBIDByUUIDAndPackage.
                String tempJsonStr = notification.getJsonString();

                if (tempJsonStr != null && !tempJsonStr.isEmpty()) {
                    JSONObject jsonObj = new JSONObject(tempJsonStr);
                    values.put("bundleBlob", tempJsonStr);
                    if (jsonObj.has("uuid"))
                        values.put("rich_uuid", jsonObj.getString("uuid"));
                } else {
                    NSLog.d(TAG, "Can't add extra bundles");
                }

                // New rows start with status 0; updateNotificationStatus moves them on later.
                values.put("status", 0);

                //Inserting Row in Table
                long id = db.insert("SANotificationServiceNotificationStatusDBProvider", null, values);

                // The row id is folded into the sequence range: insert id 300000 becomes 300000 %
                // 262144 = 37856. A failed insert returns -1, which stays -1 here.
                if (id > DBProvider.B3_SEQUENCE_NUMBER_RANGE) {
                    incrementalId = (int) (id % DBProvider.B3_SEQUENCE_NUMBER_RANGE);
                } else {
                    incrementalId = (int) id;
                }

                // The sequence number is only known after the insert, so it is written back in a
                // second statement keyed by the row id; for a failed insert the id is -1 and no
                // row is updated.
                ContentValues updateValues = new ContentValues();
                updateValues.put("ns_id", incrementalId);

                // V2 SDK rows get a window id made unique by the sequence number, for example "w1"
                // with number 42 becomes "w1#42"; that is why no earlier row is deleted for this
                // source.
                if (notification.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK) {
                    updateValues.put("window_id", notification.getWindowID() + "#" + incrementalId);
                }

                db.update("SANotificationServiceNotificationStatusDBProvider", updateValues, "id = ?",
                        new String[] { String.valueOf(id) });
            } catch (Exception e) {
                e.printStackTrace();
                NSLog.e(TAG, "error : " + e.toString());
            }finally {
                releaseLock(db);
            }
        }
        NSLog.d(TAG, "incremental ID:" + incrementalId);
        return incrementalId;
    }

    /**
     * Returns how many SQLite rows were removed; null or empty window ids return 0 without taking
     * the lock. Memory-held notifications are not touched here.
     */
    public int deleteNotificationByWindowId(String windowId) {

        int deleteCount = 0;
        if (windowId == null || windowId.isEmpty()) {
            NSLog.e(TAG, "deleteNotificationByWindowId() windowId is empty");
            return deleteCount;
        }

        SQLiteDatabase db = getWritableLock();
        if (db == null) {
            NSLog.e(TAG, "Error getting DB in deleteNotificationByWindowId");
            return deleteCount;
        }

        try{
            deleteCount = db.delete("SANotificationServiceNotificationStatusDBProvider",
                "window_id=?", new String[]{windowId});
        } catch (Exception e){
            NSLog.e(TAG, e.getMessage());
        }finally {
            releaseLock(db);
        }
        NSLog.i(TAG, "deleteNotificationByWindowId windowId =" + windowId + "  - deleteCount : " +  deleteCount);

        return deleteCount;
    }

    /**
     * Looks up the app through HMinterface and does nothing when it is unknown. Memory entries are
     * matched by package and user id; SQLite rows carry no user column and are matched by package
     * alone, so they are only removed for user ids of 0 or below.
     */
    public void deleteNotificationbyAppId(int appId){
        NotificationApp notificationApp = HMinterface.getInstance().getNotificationAppByAppId(appId);
        if(notificationApp != null) {
            mDBMemory.deleteNotificationByPackageName(notificationApp.getPackageName(),notificationApp.getUserId());
            if(notificationApp.getUserId() <= 0){
                SQLiteDatabase db = getWritableLock();
                if (db == null) {
                    NSLog.e(TAG, "Error getting DB in deleteNotificationbyAppId");
                    return;
                }
                try {
                    db.delete("SANotificationServiceNotificationStatusDBProvider",
                            "applicationPackage=?", new String[]{notificationApp.getPackageName()});
                } catch (Exception e){
                    NSLog.e(TAG, e.getMessage());
                } finally {
                    releaseLock(db);
                }
            }
        }
    }

    /**
     * Each call inserts a new row with no check for an existing entry, so repeated calls for the
     * same app and device add more rows; insert errors are only logged.
     */
    public void addAppDataInfo(String appID, String packageName, String thumbnailurl, int protov, String deviceID)
    {
        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in addAppDataInfo");
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("app_id", appID);
            values.put("package_name", packageName);
            values.put("thumbnail", thumbnailurl);
            values.put("proto_version", protov);
            values.put("device_id", deviceID);

            //Inserting Row in Table
            NSLog.d(TAG, "Inserting Row in TABLE_NOTIFICATION_APPDATA");
            db.insert("NotificationAppDataDBProvider", null, values);
        }catch (Exception e){
            e.printStackTrace();
            NSLog.d(TAG, "error : " + e.toString());
        }finally{
            releaseLock(db);
        }
    }

    /**
     * Returns the first row matching both ids, or null when none matches, the lock fails or
     * proto_version cannot be parsed as an integer. Indexes follow the projection: 1 app_id, 2
     * package_name, 4 proto_version, 5 device_id; the thumbnail at 3 is not passed to AppData.
     */
    public AppData getAppDataObjectByAppIDAndDevID(String appID, String devID) {

        AppData appD = null;
        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG,"Error getting DB in getAppDataObjectByAppIDAndDevID");
            return appD;
        }
        Cursor cursor = null;

        try {
            cursor = db.query("NotificationAppDataDBProvider",
                    new String[]{"id",
                            "app_id",
                            "package_name",
                            "thumbnail",
                            "proto_version",
                            "device_id"},
                    "app_id=? AND device_id=?",
                    new String[]{appID, devID}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();

                appD = new AppData(cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(4)), cursor.getString(5));
            }
        } catch (Exception e)
        {
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return appD;
    }

    /**
     * Served from memory only; SQLite rows carry no user id.
     */
    public List<NotificationUnit> getNotificationByUserId(int userId) {
        return mDBMemory.getNotificationByUserId(userId);
    }

    @Nullable
    public NotificationUnit getNotificationByDBID(int id) {

        NotificationUnit notification = mDBMemory.getNotificationByDBID(id);
        if(notification != null){
            notification.setSource(5);
        } else {
            SQLiteDatabase db = getReadableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in getNotificationByDBID");
                return notification;
            }

            Cursor cursor = null;
            try {
                cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                        null,
                        "ns_id=?",
                        new String[]{String.valueOf(id)}, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    try {
                        notification = createNotificationUnit(cursor);
                    } catch (Exception e) {
                        NSLog.d(TAG, "DB Error");
                    }
                }
            } catch (Exception e) {
                NSLog.d(TAG, "DB error 209" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
        }
        return notification;
    }

    /**
     * Reads "versionCode" from the JSON stored with the SQLite row for this sequence number. A
     * missing row, missing key or unparseable JSON all leave the result at 0; memory-held
     * notifications are not consulted.
     */
    public int getVersionCode(int sequenceNumber) {

        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG,"Error getting DB in deleteNotificationbySequenceNumber");
            return 0;
        }

        Cursor cursor = null;

        int version = 0;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider", null,
                    "ns_id=?",
                    new String[]{String.valueOf(sequenceNumber)}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                NotificationUnit notification = createNotificationUnit(cursor);
                String jsonStr1 = notification.getJsonString();
                NSLog.d(TAG, "jsonStr1:---" + jsonStr1);
                JSONObject packageJsonObject = new JSONObject(jsonStr1);
                version = packageJsonObject.getInt("versionCode");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }

        NSLog.i(TAG, "version-- " + version);
        return version;
    }

    /**
     * Starts from the list returned by DBMemory and appends the matching SQLite sequence numbers
     * to it. Returns null when the lock cannot be taken, so callers must check for null as well as
     * for an empty list.
     */
    public List<Integer> getDBIDByNotificationIDAndPackage(int notificationId, String packageName) {

        List<Integer> dbIDList = mDBMemory.getDBIDByNotificationIDAndPackage(notificationId, packageName);
        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG,"Error getting DB in getDBIDByNotificationIDAndPackage");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider", new String[]{"ns_id"},
                    "notification_id=? AND applicationPackage=?" ,
                    new String[]{String.valueOf(notificationId),packageName}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    dbIDList.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return dbIDList;
    }

    /**
     * Memory is searched first; SQLite is read only when memory has no match, and the first
     * matching row wins. Returns null when neither has it or the lock fails.
     */
    public NotificationUnit getNotificationbyWindowId(String windowId) {

        NotificationUnit notification = mDBMemory.getNotificationByWindowId(windowId);
        if(notification == null){

            SQLiteDatabase db = getReadableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in getDBIDByNotificationIDAndPackage");
                return notification;
            }
            Cursor cursor = null;
            try {
                cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                    null, "window_id=?", new String[] {windowId }, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    notification = createNotificationUnit(cursor);
                }
            }catch (Exception e){
                NSLog.e(TAG,e.getMessage());
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
        }
        return notification;
    }

    /**
     * SQLite only: collects the ns_id of every row whose rich_uuid, copied from the JSON "uuid" at
     * insert time, and package match. Returns null when the lock fails and an empty list when
     * nothing matches.
     */
    public List<Integer>  getDBIDByUUIDAndPackage(String uuid, String packageName) {

        SQLiteDatabase db = getReadableLock();
        List<Integer> dbIDList = new ArrayList<>();

        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getDBIDByUUIDAndPackage");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider", new String[]{"ns_id"},
                    "rich_uuid=? AND applicationPackage=?" ,
                    new String[]{uuid,packageName}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    dbIDList.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return dbIDList;
    }

    @NonNull
    public List<NotificationUnit> getNotificationsByPackageName(String packageName, int userId) {

        List<NotificationUnit> notification = mDBMemory.getNotificationsByPackageName(packageName, userId);
        if(userId <= 0) {
            SQLiteDatabase db = getReadableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in getNotificationByDBID");
                return notification;
            }
            Cursor cursor = null;
            try {
                cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                        new String[]{"id",
                                "notification_id",
                                "applicationPackage",
                                "time",
                                "line1",
                                "line2",
                                "thumbnailUrl",
                                "tag",
                                "urgentFlag",
                                "status",
                                "source",
                                "bundleBlob",
                                "ns_id"},
                        "applicationPackage=?",
                        new String[]{packageName}, null, null, null, null);

                // Units are built here rather than with createNotificationUnit because this
                // 13-column projection has no indexes 14 and 15; the index order 0 to 12 matches
                // the projection list above. Each row has its own try, so a bad row is skipped and
                // the rest are still read.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        try {
                            NotificationUnit unit = new NotificationUnit(cursor.getInt(12), cursor.getInt(1),
                                    cursor.getString(2), Long.parseLong(cursor.getString(3)),
                                    cursor.getString(4), cursor.getString(5),
                                    cursor.getString(7), cursor.getInt(8),
                                    cursor.getInt(10), cursor.getString(11));
                            unit.setStatus(cursor.getInt(9));
                            notification.add(unit);
                        } catch (Exception e) {
                            NSLog.d(TAG, "DB Error");
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                NSLog.d(TAG, "DB error 209" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
        }
        return notification;
    }

    /**
     * Returns the rich_uuid of every SQLite row for the package whose source is 7, an empty list
     * when none exist, or null when the lock fails.
     */
    public ArrayList<String> getNotificationByPackageNameOfV2(String pkgName) {

        SQLiteDatabase db = getReadableLock();
        ArrayList<String> uuidList = new ArrayList<>();

        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationByPackageNameOfV2");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider", new String[]{"rich_uuid"},
                    "applicationPackage=? AND source=?" ,
                    new String[]{pkgName, String.valueOf(7)}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    uuidList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            NSLog.d(TAG, "DB error 209"+ e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return uuidList;
    }

    /**
     * SQL selects the source 7 rows of the package, and the associated id and tag are then
     * compared in Java against the JSON in column 11 of each row.
     */
    public List<NotificationUnit> getRichNotiByAssociatedNotiIDPackageAndTag(
            int associatedNotiID, String packName, String associatedTag) {
        List<NotificationUnit> notiList = new ArrayList<>();

        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG,"Error getting DB in getRichNotiByAssociatedNotiIDPackageAndTag");
            return null;
        }
        Cursor cursor = null;
        try {
            // Select All rich notification Query
            String selectQuery = "SELECT  * FROM SANotificationServiceNotificationStatusDBProvider WHERE " +
                    "source=?" + " AND " + "applicationPackage=?";

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(7)
                    , packName});

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObj = new JSONObject(cursor.getString(11));

                    if(jsonObj != null) {
                        // Missing keys fall back to -1 and a fixed sentinel string, so rows
                        // without those keys match only a caller that passes the same values. The
                        // parse sits outside any per-row try, so one unparseable row ends the scan
                        // and only rows already collected are returned.
                        int tempNotiID = -1;
                        if(jsonObj.has("ASSOCIATED_NOTI_ID"))
                            tempNotiID = jsonObj.getInt("ASSOCIATED_NOTI_ID");

                        String tempTag = "#%_VALUE_NULL_%#";
                        if(jsonObj.has("ASSOCIATED_NOTI_TAG"))
                            tempTag = jsonObj.getString("ASSOCIATED_NOTI_TAG");

                        if(tempNotiID == associatedNotiID && tempTag.equals(associatedTag)) {
                            NotificationUnit notification =  createNotificationUnit(cursor);
                            notiList.add(notification);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            NSLog.d(TAG, "error : " + e.toString());
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return notiList;
    }

    public int getMaxDbIdByPackageName(String packageName) {
        return mDBMemory.getMaxDbIdByPackageName(packageName);
    }

    public List<Integer> getDBIDByNotificationIDTagAndPackage(int notificationId, String tag, String packageName)
    {

        List<Integer> dbIDList = mDBMemory.getDBIDByNotificationIDTagAndPackage(notificationId, tag, packageName);
        SQLiteDatabase db = getReadableLock();

        if(db == null)
        {
            NSLog.e(TAG,"Error getting DB in getDBIDByNotificationIDTagAndPackage");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider", new String[]{"ns_id"},
                    "notification_id=? AND tag=? AND "+
                            "applicationPackage=?" ,
                    new String[]{String.valueOf(notificationId),tag,packageName}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    dbIDList.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return dbIDList;
    }

    /**
     * Source 5 selects the memory store alone; any other source reads only SQLite rows with ns_id
     * above seqNumber. The result is never null: a failed lock returns the empty list.
     */
    @NonNull
    public List<NotificationUnit> getNotificationsLargerThan(int source, int seqNumber){
        List<NotificationUnit>  notificationList = new ArrayList<>();

        if(source == 5) {
            notificationList = mDBMemory.getNotificationsLargerThan(seqNumber);
        } else {
            SQLiteDatabase db = getReadableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in getNotificationsLargerThan");
                return notificationList;
            }
            Cursor cursor = null;
            try {
                cursor = db.query("SANotificationServiceNotificationStatusDBProvider", null, "ns_id>?",
                        new String[]{String.valueOf(seqNumber)}, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        NotificationUnit notification = createNotificationUnit(cursor);
                        notificationList.add(notification);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                NSLog.d(TAG, "error : " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
            NSLog.d(TAG, "getNotificationsLargerThan with seqNumber " + seqNumber + "memory table notificationList : size = " + notificationList.size());
        }
        return notificationList;
    }

    @NonNull
    public List<NotificationUnit> getSentNotifications(){

        DBProvider dbProvider = NotificationData.getInstance().getDBProvider();

        List<NotificationUnit> notificationList = dbProvider.getNotificationsByStatus(3);
        notificationList.addAll(dbProvider.getNotificationsByStatus(4));
        return notificationList;
    }

    @NonNull
    public List<NotificationUnit> getNotificationsByStatus(int status){

        List<NotificationUnit>  notificationList = mDBMemory.getNotificationsByStatus(status);
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG,"Error getting DB in getNotificationsLargerThan");
        } else {
            Cursor cursor = null;
            try {
                cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                    null, "status=?",
                    new String[]{String.valueOf(status)}, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        notificationList.add(createNotificationUnit(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                NSLog.d(TAG, "error : " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
            NSLog.d(TAG, "getNotificationsByStatus() : status = " + Constants.NotificationSyncStatus.toString(status)
                + " size = " + notificationList.size());
        }
        return notificationList;
    }

    /**
     * SQLite rows come first, then every memory entry with a sequence number above 0, each tagged
     * with source 5. Returns null when the lock fails, in which case memory entries are not
     * returned either.
     */
    public List<NotificationUnit>  getAllNotifications()
    {
        List<NotificationUnit> notificationList = new ArrayList<>();
        SQLiteDatabase db = getReadableLock();
        if(db == null) {
            NSLog.e(TAG, "Error getting DB in getAllNotifications");
            return null;
        }
        Cursor cursor = null;
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM SANotificationServiceNotificationStatusDBProvider";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    NotificationUnit notification = createNotificationUnit(cursor);
                    notificationList.add(notification);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            NSLog.d(TAG, "error : " + e.toString());
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        List<NotificationUnit> dbNotificationList =  mDBMemory.getNotificationsLargerThan(0);
        for(NotificationUnit unit : dbNotificationList){
            unit.setSource(5);
            notificationList.add(unit);
        }
        return notificationList;
    }

    /**
     * Reads by fixed column index, so the cursor must carry all table columns in table order, as
     * from a null projection or SELECT *; index 12 is ns_id, 14 window_id and 15 color. The time
     * column is parsed with Long.parseLong, so a non-numeric time throws to the caller. The
     * pending intent is always null because it is not stored.
     */
    private NotificationUnit createNotificationUnit(Cursor cursor){

        NotificationUnit notification =  new NotificationUnit();

        // setting sequence number
        notification.setSequenceNumber(cursor.getInt(12));
        // setting notification id
        notification.setNotificationID(cursor.getInt(1));
        // setting packageName
        notification.setPackageName(cursor.getString(2));
        // setting time
        notification.setTime(Long.parseLong(cursor.getString(3)));
        // setting line1
        notification.setLine1(cursor.getString(4));
        // setting line2
        notification.setLine2(cursor.getString(5));
        // setting pending intent
        notification.setPendingIntent(null);
        // setting tag
        notification.setTag(cursor.getString(7));
        // setting urgent status
        notification.setUrgentStatus(cursor.getInt(8));
        // setting status
        notification.setStatus(cursor.getInt(9));
        // setting source
        notification.setSource(cursor.getInt(10));
        // setting extra bundles
        notification.setJsonString(cursor.getString(11));
        // setting windows id
        notification.setWindowID(cursor.getString(14));
        // setting color
        notification.setColor(cursor.getInt(15));

        return notification;
    }
    /**
     * Memory-sourced units are checked in DBMemory; otherwise a SQLite row with this sequence
     * number and a status of 3 or higher counts as sent. A failed lock or query gives false.
     */
    public boolean getSentInfoExists(NotificationUnit unit){
        boolean returnValue = false;
        if(unit.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL) {
            returnValue = mDBMemory.getSentInfoExists(unit.getSequenceNumber());
        } else {
            int sId = unit.getSequenceNumber();
            SQLiteDatabase db = getReadableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in getSyncInfoExists");
                return false;
            }
            Cursor cursor = null;
            NSLog.d(TAG, "getSentInfoExists(" + sId + ")");
            try {
                cursor = db.query("SANotificationServiceNotificationStatusDBProvider", new String[]{"id"},
                        "ns_id=? AND status>=?",
                        new String[]{String.valueOf(sId), String.valueOf(3)}, null, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    returnValue = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                NSLog.d(TAG, "error : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
        }
        return returnValue;
    }

    /**
     * The memory store is tried first; SQLite is updated only when memory reports no updated
     * entry, so a sequence number held in memory never reaches SQLite.
     */
    public void updateNotificationStatus(int seq_id, int new_status) {

        int count = -1;
        if(mDBMemory.updateNotificationStatus(seq_id, new_status) <= 0) {
            SQLiteDatabase db = getWritableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in updateNotificationStatus");
                return;
            }

            try {

                ContentValues values = new ContentValues();
                values.put("status", new_status);

                // updating row
                count = db.update("SANotificationServiceNotificationStatusDBProvider", values, "ns_id = ?",
                        new String[]{String.valueOf(seq_id)});
            } catch (Exception e) {
                NSLog.e(TAG, e.getMessage());
            } finally {
                releaseLock(db);
            }

            NSLog.d(TAG, "UpdateNotificationStatus [seq_id] : " + seq_id + " [status] : " + Constants.NotificationSyncStatus.toString(new_status) + " [success count] : " + count);
        }
    }

    /**
     * Same memory-first order as updateNotificationStatus. With a null jsonString the values stay
     * empty, and SQLiteDatabase.update rejects empty values with an exception that is only logged.
     */
    public void updateNotificationJsonString(int seq_id,String jsonString) {

        if(mDBMemory.updateNotificationJsonString(seq_id,jsonString) <= 0){
            SQLiteDatabase db = getWritableLock();

            if(db == null)
            {
                NSLog.e(TAG, "Error getting DB in updateNotificationStatus");
                return;
            }

            NSLog.e(TAG, "updateNotificationBundle : " + seq_id);
            try {
                ContentValues values = new ContentValues();
                if (jsonString == null) {
                    NSLog.d(TAG, "Can't add extra bundles");
                } else {
                    values.put("bundleBlob", jsonString);
                }

                db.update("SANotificationServiceNotificationStatusDBProvider", values, "ns_id = ?",
                        new String[] { String.valueOf(seq_id) });
            }catch (Exception e){
                NSLog.e(TAG,e.getMessage());
            }finally {
                releaseLock(db);
            }
        }
    }

    /**
     * Maps sequence number to window id for every notification with the status. Memory entries are
     * put first, so a SQLite row with the same number replaces the memory entry. Returns null when
     * the lock fails, dropping the memory entries already gathered.
     */
    public HashMap<Integer, String> getSequencesByStatusForSync(int status) {

        HashMap<Integer, String> seqIDList = new HashMap<>();
        seqIDList.putAll(mDBMemory.getSequencesByStatusForSync(status));

        SQLiteDatabase db = getReadableLock();
        if(db == null){
            NSLog.e(TAG, "Error getting DB in getSequencesByStatusForSync");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("SANotificationServiceNotificationStatusDBProvider",
                    new String[]{"ns_id","window_id"},
                    "status=?", new String[] {String.valueOf(status)}, null,null, null,null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    seqIDList.put(cursor.getInt(0),cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch(Exception e){
            NSLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return seqIDList;
    }

    /**
     * SQLite is touched only when the memory store reports that it held no entry with this
     * sequence number.
     */
    public void deleteNotificationbySequenceNumber(int sequenceNumber) {

        if(!mDBMemory.deleteNotificationbySequenceNumber(sequenceNumber)) {
            int deleteCount = 0;
            SQLiteDatabase db = getWritableLock();
            if (db == null) {
                NSLog.e(TAG, "Error getting DB in deleteNotificationbySequenceNumber");
                return;
            }
            try {
                deleteCount = db.delete("SANotificationServiceNotificationStatusDBProvider",
                    "ns_id = ?", new String[] {String.valueOf(sequenceNumber) });
            } catch (Exception e) {
                NSLog.e(TAG, e.getMessage());
            } finally {
                releaseLock(db);
            }
            NSLog.i(TAG, "deleteNotificationbySequenceNumber sequenceNumber =" + sequenceNumber
                    + "  =deleteCount" + deleteCount);
        }
    }

    /**
     * Removes every app-data row for the package across all devices.
     */
    public void deleteAppDatabyPackageName(String packageName) {

        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in deleteAppDatabyPackageName");
            return;
        }
        try{
            db.delete("NotificationAppDataDBProvider",
                    "package_name = ?", new String[] { packageName });
        } catch (Exception e){
            NSLog.e(TAG, e.getMessage());
        }finally {
            releaseLock(db);
        }
    }

    /**
     * Removes every app-data row recorded for the device, whatever the app.
     */
    public void deleteAppDatabyDeviceID(String devId) {

        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in deleteAppDatabyDeviceID");
            return;
        }
        try{
            db.delete("NotificationAppDataDBProvider", "device_id = ?",
                    new String[] { devId });
        } catch (Exception e){
            NSLog.e(TAG, e.getMessage());
        }finally {
            releaseLock(db);
        }
    }

    /**
     * Removes only rows matching both device and app id.
     */
    public void deleteAppDatabyDeviceIDAndAppID(String dID, String appID) {

        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in deleteAppDatabyDeviceIDAndAppID");
            return;
        }
        try {
            db.delete("NotificationAppDataDBProvider",
                    "device_id = ? AND app_id=?", new String[]{dID, appID});
        } catch (Exception e){
                NSLog.e(TAG, e.getMessage());
        }finally {
                releaseLock(db);
        }
    }

    /**
     * SELECT * relies on the column order id, app_id, package_name, thumbnail, proto_version,
     * device_id used in getAppDataObjectByAppIDAndDevID. A row whose proto_version does not parse
     * ends the loop, and the rows read so far are returned; a failed lock returns null.
     */
    public List<AppData> getAllAppData()
    {
        List<AppData> appDataList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in getAllAppData");
            return null;
        }
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM NotificationAppDataDBProvider";

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    AppData appData = new AppData(cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(4)), cursor.getString(5));

                    // Adding app data to list
                    appDataList.add(appData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e)
        {
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return appDataList;
    }

    /**
     * Counts SQLite rows by loading them into a cursor and adds the memory count, for example 12
     * rows plus 3 memory entries gives 15. A failed lock returns -1 without the memory count.
     */
    public int getNotificationsCount() {

        int returnCount = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in getNotificationsCount");
            return -1;
        }
        try {
            // Select All Query
            String countQuery = "SELECT  * FROM SANotificationServiceNotificationStatusDBProvider";
            cursor = db.rawQuery(countQuery, null);
            if(cursor != null)
                returnCount = cursor.getCount();

        } catch (Exception e) {
            NSLog.d(TAG, "getCount exception" + e.getMessage());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return returnCount + mDBMemory.getNotificationsCount();
    }


    //Table related with Rich Notification Start

    public byte[] getRichNotificationImage(Uri uri)
    {
        // The rich content provider's matcher decides the table: code 3 reads the dynamic table
        // keyed by id, and any other recognised code reads the static table keyed by SQLite rowid.
        int matchedCode = SANotificationServiceRichProvider.match(uri);

        if (matchedCode == -1)
        {
            throw new IllegalArgumentException("Unknown uri : " + uri);
        }

        SQLiteDatabase db;
        Cursor cursor = null;
        byte[] result = null;
        String table;
        String idField;

        // The id is the last path segment of the uri, so the uri must have at least one path
        // segment.
        List<String> paths = uri.getPathSegments();
        String id = paths.get(paths.size() - 1);

        if (matchedCode == 3) {
            table = "RichNotificationCacheImageDBProvider";
            idField = "id";
        } else {
            table = "RichNotificationStaticCachedImageDBProvider";
            idField = "rowid";
        }

        db = getReadableLock();
        if (db != null) {
            try {
                cursor = db.query(table, null, idField + "=?", new String[]{id}, null, null, null);

                // The result is framed as one type byte (1 when image_type is "jpg", otherwise 0),
                // four bytes of length from CommonUtil.integerToByte, then the image. A 1000-byte
                // jpg gives a 1005-byte array starting with 1. Returning here still runs the
                // finally block, so the lock is released.
                if (cursor != null && cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("image"));
                    byte imageType = (byte) (cursor.getString(cursor.getColumnIndex("image_type")).equals("jpg") ? 1 : 0);
                    result = new byte[data.length + 5];
                    result[0] = imageType;
                    System.arraycopy(CommonUtil.integerToByte(data.length), 0, result, 1, 4);
                    System.arraycopy(data, 0, result, 5, data.length);
                    return result;
                }
            } catch (Exception e) {
                NSLog.e(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseLock(db);
            }
            // Reached when no row matched or the read failed
            throw new IllegalStateException("No data for id " + id + " in " + table);
        } else {
            NSLog.e(TAG, "Error getting DB in getRichNotificationImage");
        }
        return result;
    }

    /**
     * Deletes rows whose expiry_time is at or before the current time from both rich image tables,
     * each delete reading the clock separately.
     */
    public void checkRichNotificationImageDelete() {

        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in checkRichNotificationImageDelete");
            return;
        }
        try {
            int deleteRseult = db.delete("RichNotificationStaticCachedImageDBProvider", "expiry_time<=" + Long.toString(System.currentTimeMillis()), null);
            NSLog.d(TAG, "static deleteImageCacheDB Rseult : " + deleteRseult);

            deleteRseult = db.delete("RichNotificationCacheImageDBProvider", "expiry_time<=" + Long.toString(System.currentTimeMillis()), null);
            NSLog.d(TAG, "dynamic deleteImageCacheDB Rseult : " + deleteRseult);
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            releaseLock(db);
        }
    }
    //Table related with Rich Notification End


    //Table related with Cache Image Start
    public byte[] getCachedImageByUri(Uri uri){
        Cursor cursor = null;
        byte[] result = null;

        List<String> paths = uri.getPathSegments();
        String uri_id = paths.get(paths.size() - 1);

        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in getCachedImageByUri");
            return null;
        }

        try {
            cursor = db.query("NotificationImageCacheDBProvider", new String[]{"image"}, "uri_id=?", new String[]{uri_id}, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                byte[] retArr = cursor.getBlob(cursor.getColumnIndex("image"));
                NSLog.v(TAG, "Image URI : "+uri_id+" image size : "+retArr.length);

                result = new byte[retArr.length+5];
                result[0] = 0;
                System.arraycopy(CommonUtil.integerToByte(retArr.length), 0, result, 1, 4);
                System.arraycopy(retArr, 0, result, 5, retArr.length);
                return result;
            }
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        // Reached when no row matched or the read failed
        throw new IllegalStateException("No data for id " + uri_id + " in image");
    }

    /**
     * Rows whose insert time is more than EXPIRY_TIME (604,800,000 ms) ago are removed: at a
     * current time of 1,000,000,000,000 the cutoff is 999,395,200,000.
     */
    public void deleteExpiredImage() {

        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in deleteExpiredImage");
            return;
        }
        try {
            int cacheRemoved = db.delete("NotificationImageCacheDBProvider", "time < ?",
                    new String[]{Long.toString(System.currentTimeMillis() - EXPIRY_TIME)});
            NSLog.d(TAG, "Deleted Expired Image, Number = " + cacheRemoved);

        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            releaseLock(db);
        }
    }

    /**
     * Returns the uri_id of the first row matching all five keys, or -1 when none matches, the
     * query fails or the lock cannot be taken; a non-negative result lets a caller reuse the
     * stored image.
     */
    public long isImageCached(String app_id, String hash, int type, String title, int incrementalId){
        long retVal = -1;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in isImageCached");
            return -1;
        }
        try {
            cursor = db.query("NotificationImageCacheDBProvider", new String[]{"uri_id"},
                    "app_id=? AND hash=? AND "+
                            "title=? AND attribute_type=? AND " +
                            "incremental_id=?",
                    new String[]{app_id, hash, title, Integer.toString(type), Integer.toString(incrementalId)}, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                retVal = cursor.getLong(cursor.getColumnIndex("uri_id"));
            }
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            releaseLock(db);
        }
        return retVal;
    }


    /**
     * Empty or null images are refused before the lock is taken. The time column set here is what
     * deleteExpiredImage compares against; the return value is the new row id, or -1 on any
     * failure.
     */
    public long addImageToCache(int incremental_id, String app_id, int attributeType, @NonNull String hash, @NonNull byte[] image, String title){
        long rowid = -1;
        if(image == null || image.length == 0){
            NSLog.e(TAG, "addImageToCache image is null or empty.");
            return -1;
        }
        SQLiteDatabase db = getWritableLock();
        if(db == null) {
            NSLog.e(TAG, "Error getting DB in addImageToCache");
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("incremental_id", incremental_id);
            values.put("app_id", app_id);
            values.put("attribute_type", attributeType);
            values.put("hash", hash);
            values.put("title", title);
            values.put("image", image);
            values.put("time", System.currentTimeMillis());

            //Inserting Row in Table
            rowid = db.insert("NotificationImageCacheDBProvider", null, values);
            if(rowid == -1){
                NSLog.d(TAG, "Failed to cache image");
            }
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally{
            releaseLock(db);
        }
        return rowid;
    }

    /**
     * The int id is compared as its decimal string, so it matches rows whose app_id was stored as
     * that same text, as addImageToCache does with its String app_id.
     */
    public void deleteCachedImageByAppID(int app_id) {

        int delete = 0;
        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in deleteCachedImageByAppID");
            return;
        }
        try {
            delete = db.delete("NotificationImageCacheDBProvider", "app_id =?", new String[]{Integer.toString(app_id)});
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            releaseLock(db);
        }
        NSLog.i(TAG, "deleteCachedImageByAppID : " + delete );
    }

    /**
     * Removes all cached images stored under one notification's sequence number.
     */
    public void deleteCachedImageByIncrementalID(int incrementalId) {

        int deleteCount = 0;
        SQLiteDatabase db = getWritableLock();
        if(db == null)
        {
            NSLog.e(TAG, "Error getting DB in deleteCachedImageByAppID");
            return;
        }
        try {
            deleteCount = db.delete("NotificationImageCacheDBProvider", "incremental_id =?", new String[]{Integer.toString(incrementalId)});
        }catch (Exception e){
            NSLog.e(TAG,e.getMessage());
        }finally {
            releaseLock(db);
        }
        NSLog.i(TAG, "deleteCachedImageByIncrementalID: " + incrementalId + " deleteCount : " + deleteCount );
    }

    /**
     * Checks the memory store only; SQLite rows are not compared.
     */
    public Boolean checkDuplicationNotification(NotificationUnit unit){
        return mDBMemory.checkDuplicationNotification(unit);
    }

    /**
     * Clears the memory store only; SQLite tables keep their rows.
     */
    public void clearDataFromLightDB(){
        mDBMemory.clearDataFromDB();
    }
}
