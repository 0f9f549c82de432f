/*
 * Persists the device-management client's state in SQLite as flat rows addressed by rowid, one
 * table each for profile, network, profile list, FUMO, postpone, SIM info, polling, account node,
 * resync mode and agent info. Every method opens its own handle from FotaProviderApplication, runs
 * one statement or query, and closes the handle in a finally block once it has one, so no
 * connection or cursor is held between calls and callers need no open or close order. Writers copy
 * object fields into ContentValues, passing some URL fields and the four profile login fields
 * through XDBAESCrypt first. Readers project a fixed column list and copy cursor values back by
 * position, turning stored 0/1 integers into booleans. The two reset methods drop and recreate
 * tables, after which rows must be inserted again before the update, fetch, exists and fixed-rowid
 * helpers find anything.
 */
package com.welveza.db.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.db.file.XDBAESCrypt;
import com.welveza.db.file.XDBAccXNodeInfo;
import com.welveza.db.file.XDBAgentInfo;
import com.welveza.db.file.XDBConRefInfo;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.file.XDBPollingInfo;
import com.welveza.db.file.XDBPostPoneInfo;
import com.welveza.db.file.XDBProfileInfo;
import com.welveza.db.file.XDBProfileListInfo;
import com.welveza.db.file.XDBResyncModeInfo;
import com.welveza.db.file.XDBSimInfo;
import com.welveza.db.file.XDBUserDBException;
import com.welveza.interfaces.XDBInterface;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * The class declares no fields and every member is static, so each call stands alone and the only
 * shared state is the database file, which the notification, accessory and register query classes
 * also use through the reset method.
 */
public class XDMDbSqlQuery implements XDBInterface{

    /**
     * Discards every network row by dropping the table and creating it again empty. Because the
     * table uses AUTOINCREMENT, dropping it also removes its sqlite_sequence entry, so the next
     * xdmDbInsertNetworkRow gets rowid 1 again. Errors are logged and not thrown, and the method
     * returns nothing, so a caller cannot tell whether the table was rebuilt.
     */
    public static void xdmDbResetNetworkTable() {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db) {
            Log.E("db is null");
        } else {
            try {
                // IF EXISTS keeps the drop from failing on a database where the network table was
                // never created, so the reset also works on a first run.
                String DROP_NETWORK_TABLE = "DROP TABLE IF EXISTS network";
                db.execSQL(DROP_NETWORK_TABLE);

                // This column list must stay identical to the network definition in
                // xdmDbFullReset; the insert, update and fetch methods name these columns
                // directly, and whichever reset ran last decides which columns the table has.
                String CREATE_NETWORK_TABLE =
                        "create table if not exists network" + " (rowid integer primary key autoincrement,"
                                + " homeurl text," + " service integer," + " active integer," + " proxyuse integer,"
                                + " napnetworkprofilename text," + " napbearer integer," + " napaddrtype integer,"
                                + " napaddr text," + " nappapid text," + " nappapsecret text,"
                                + " pxportnbr integer," + " pxaddrtype integer," + " pxaddr text,"
                                + " pxpapid text," + " pxpapsecret text,"
                                + " staticipuse integer," + " staticip text," + " staticdnsuse integer,"
                                + " staticdns1 integer," + " staticdns2 integer,"
                                + " trafficclass integer);";

                db.execSQL(CREATE_NETWORK_TABLE);
            } catch (SQLException e) {
                // A failure in either statement ends up here; if the drop succeeded and the create
                // failed, the database has no network table until the next reset, and later
                // network calls hit SQL errors.
                Log.E( e.toString());
            } finally {
                // Running the close in finally releases the handle after success and after a
                // logged SQL error alike.
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * Rebuilds the whole schema on one handle: it first drops every table this class owns plus
     * those of the notification, accessory and register query classes, then recreates all of them
     * empty. Drops and creates sit in separate try blocks, so a failed drop is only logged and
     * creation still runs; CREATE ... IF NOT EXISTS then leaves any table that failed to drop as
     * it was, old rows included.
     */
    public static void xdmDbFullReset() {
        Log.I("xdmDbFullReset");
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                // Each drop uses IF EXISTS, so a database where some or none of these tables exist
                // yet passes through without an exception.
                String DROP_PROFILE_TABLE = "DROP TABLE IF EXISTS profile";
                db.execSQL(DROP_PROFILE_TABLE);
                String DROP_NETWORK_TABLE = "DROP TABLE IF EXISTS network";
                db.execSQL(DROP_NETWORK_TABLE);
                String DROP_PROFILELIST_TABLE = "DROP TABLE IF EXISTS profilelist";
                db.execSQL(DROP_PROFILELIST_TABLE);
                String DROP_FUMO_TABLE = "DROP TABLE IF EXISTS fumo";
                db.execSQL(DROP_FUMO_TABLE);
                String DROP_POSTPONE_TABLE = "DROP TABLE IF EXISTS postpone";
                db.execSQL(DROP_POSTPONE_TABLE);
                String DROP_SIM_INFO_TABLE = "DROP TABLE IF EXISTS siminfo";
                db.execSQL(DROP_SIM_INFO_TABLE);
                String DROP_POLLING_TABLE = "DROP TABLE IF EXISTS polling";
                db.execSQL(DROP_POLLING_TABLE);

                String DROP_ACCXNODE_NODE_TABLE = "DROP TABLE IF EXISTS accxlistnode";
                db.execSQL(DROP_ACCXNODE_NODE_TABLE);

                String DROP_RESYNCMODE_INFO_TABLE = "DROP TABLE IF EXISTS resyncmode";
                db.execSQL(DROP_RESYNCMODE_INFO_TABLE);

                // The table name is spelled DmAgnetInfo here, in the create below and in every
                // agent-info method; renaming it in only some of these places would leave the
                // others pointing at a missing table.
                String DROP_DmAgent_INFO_TABLE = "DROP TABLE IF EXISTS DmAgnetInfo";
                db.execSQL(DROP_DmAgent_INFO_TABLE);

                // The helper classes receive the handle that is already open; the create block
                // below still uses it, and the only close happens in the second finally.
                XNOTIDbSqlQuery.xnotiDbSqlDrop(db);
                XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlDrop(db);
                XDMRegisterDbSqlQuery.xdmregisterDbSqlDrop(db);

            } catch (SQLException e) {
                // An SQLException skips every drop after the failing one, including the
                // helper-class drops, but does not stop the create block.
                Log.E( e.toString());
            }

            // Creation always follows the drop block, even when that block failed part way.
            try {
                // The four credential columns are declared byte, and fetch reads them with
                // getBlob. SQLite keeps a blob as a blob whatever the declared type, so the
                // xdbEncryptor output comes back as raw bytes, while the URL columns hold text
                // produced by xdbEncryptorStrBase64.
                String CREATE_PROFILE_TABLE =
                        "create table if not exists profile" + " (rowid integer primary key autoincrement,"
                                + " protocol text," + " serverport integer,"
                                + " serverurl text," + " serverip text,"
                                + " path text," + " protocol_org text," + " serverport_org integer,"
                                + " serverurl_org text," + " serverip_org text,"
                                + " path_org text," + " changedprotocol integer,"
                                + " obextype integer," + " authtype integer," + " serverauthtype integer,"
                                + " appid text," + " authlevel text," + " serverauthlevel text,"
                                + " prefconref text,"
                                + " username byte," + " password byte," + " serverid byte,"
                                + " serverpwd byte," + " clientnonce text," + " servernonce text,"
                                + " servernonceformat integer," + " clientnonceformat integer,"
                                + " profilename text,"
                                + " networkconnname text," + " networkconnindex integer,"
                                + " magicnumber integer);";

                db.execSQL(CREATE_PROFILE_TABLE);

                // Same definition as in xdmDbResetNetworkTable; the two copies must be changed
                // together.
                String CREATE_NETWORK_TABLE =
                        "create table if not exists network" + " (rowid integer primary key autoincrement,"
                                + " homeurl text," + " service integer," + " active integer," + " proxyuse integer,"
                                + " napnetworkprofilename text," + " napbearer integer," + " napaddrtype integer,"
                                + " napaddr text," + " nappapid text," + " nappapsecret text,"
                                + " pxportnbr integer," + " pxaddrtype integer," + " pxaddr text,"
                                + " pxpapid text," + " pxpapsecret text,"
                                + " staticipuse integer," + " staticip text," + " staticdnsuse integer,"
                                + " staticdns1 integer," + " staticdns2 integer,"
                                + " trafficclass integer);";

                db.execSQL(CREATE_NETWORK_TABLE);

                // ProfileName is split over profilename1 and profilename2, which insert and fetch
                // map to array slots 0 and 1. wifionly, autoupdate and pushmessage are declared
                // boolean, which SQLite treats as a numeric type, so they hold the 1 or 0 bound
                // for Java booleans.
                String CREATE_PROFILELIST_TABLE =
                        "create table if not exists profilelist" + " (rowid integer primary key autoincrement,"
                                + " networkconnname text," + " proxyindex integer,"
                                + " profileindex integer,"
                                + " profilename1 text," + " profilename2 text," + " sessionid text,"
                                + " notievent integer," + " notiopmode integer," + " notijobid integer,"
                                + " destorynotitime integer," + " notiresyncmode integer,"
                                + " ddfparsernodeindex integer,"
                                + " skipdevdiscovery integer," + " magicnumber integer,"
                                + " sessionsavestate integer," + " notiuievent integer,"
                                + " notiretrycount integer,"
                                + " status integer," + " appid integer," + " uictype integer,"
                                + " result integer," + " number integer," + " text text,"
                                + " len integer," + " size integer," + " wifionly boolean,"
                                + " autoupdate boolean,"
                                + " pushmessage boolean," + " savedeltafileindex integer,"
                                + " devicereqister integer);";
                // profilelist is created after network; if this statement fails, the fumo table
                // and every later table stay missing, because the rest of the block is skipped.
                db.execSQL(CREATE_PROFILELIST_TABLE);

                // serverurl, objectdownloadurl and statusnotifyurl hold encrypted Base64 text.
                // objectsize is read back with getLong, so sizes above 2147483647 are not cut down
                // on the way out.
                String CREATE_FUMO_TABLE =
                        "create table if not exists fumo" + " (rowid integer primary key autoincrement,"
                                + " protocol text," + " obextype integer," + " authtype integer,"
                                + " serverport integer," + " serverurl text," + " serverip text,"
                                + " objectdownloadprotocol text,"
                                + " objectdownloadurl text," + " objectdownloadip text,"
                                + " objectdownloadport integer,"
                                + " statusnotifyprotocol text," + " statusnotifyurl text,"
                                + " statusnotifyip text," + " statusnotifyport integer,"
                                + " reporturi text," + " objectsize integer," + " ffswritesize integer,"
                                + " status integer," + " statusnodename text," + " resultcode text,"
                                + " updatemechanism integer," + " downloadmode integer,"
                                + " correlator text," + " contenttype text," + " accepttype text,"
                                + " updatewait integer," + " initiatedtype integer," + " description text,"
                                + " optionalupdate integer," + " optionalcancel integer,"
                                + " downloadResultcode text," + " wifionlydownload integer,"
                                + " checkRooting integer," + " currentdownloadmode integer,"
                                + " bigDeltaDownload integer,"
                                + " copyretrycount integer," + " networkconntype text,"
                                + " lowbatteryretrycount integer,"
                                + " objecthash text," + " updatefwver text);";
                db.execSQL(CREATE_FUMO_TABLE);

                // currenttime, endtime and postponetime are read back with getLong, so they can
                // hold values beyond the int range; the remaining integer columns are read with
                // getInt.
                String CREATE_POSTPONE_TABLE =
                        "create table if not exists postpone" + " (rowid integer primary key autoincrement,"
                                + " currenttime integer," + " endtime integer,"
                                + " afterdownloadbatterystatus integer," + " postponetime integer,"
                                + " postponecount integer," + " postponemaxcount integer,"
                                + " postponedownload integer,"
                                + " currentversion text," + " autoinstall integer,"
                                + " force integer,"
                                + " wifipostponecount integer);";
                db.execSQL(CREATE_POSTPONE_TABLE);

                String CREATE_SIMINFO_TABLE =
                        "create table if not exists siminfo" + " (rowid integer primary key autoincrement,"
                                + " imsi text," + " imsi2 text);";
                db.execSQL(CREATE_SIMINFO_TABLE);

                // nextpollingtime and nextreporttime are read back as long; period, time, range
                // and cycleofdeviceheartbeat are read as int, and the URLs are stored as plain
                // text.
                String CREATE_POLLING_TABLE = "create table if not exists polling"
                        + " (rowid integer primary key autoincrement," + " originalurl text," + " url text,"
                        + " periodunit text," + " period integer," + " time integer," + " range integer,"
                        + " cycleofdeviceheartbeat integer," + " serviceurl text," + " nextpollingtime integer,"
                        + " nextreporttime integer," + " versionfilename text);";
                db.execSQL(CREATE_POLLING_TABLE);

                String CREATE_ACCXNODE_TABLE = "create table if not exists accxlistnode"
                        + " (rowid integer primary key autoincrement," + " account text," + " appaddr text,"
                        + " appaddrport text," + " clientappauth text," + " serverappauth text,"
                        + " toconref text);";
                db.execSQL(CREATE_ACCXNODE_TABLE);

                // nonceresyncmode is an integer column filled from a Java boolean, so it holds 1
                // or 0, and fetch maps any nonzero value back to true.
                String CREATE_RESYNCMODE_TABLE =
                        "create table if not exists resyncmode" + " (rowid integer primary key autoincrement,"
                                + " nonceresyncmode integer);";
                db.execSQL(CREATE_RESYNCMODE_TABLE);

                String CREATE_DmAgentInfo_TABLE =
                        "create table if not exists DmAgnetInfo" + " (rowid integer primary key autoincrement,"
                                + " AgentType integer);";
                db.execSQL(CREATE_DmAgentInfo_TABLE);

                // The helper tables are created last, on the same handle, after all of this
                // class's own tables.
                XNOTIDbSqlQuery.xnotiDbSqlCreate(db);
                XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlCreate(db);
                XDMRegisterDbSqlQuery.xdmregisterDbSqlCreate(db);

            } catch (SQLException e) {
                // A failed create skips every later create in this block, so the tables after the
                // failing one, and the helper tables, stay missing until the next successful
                // reset.
                Log.E(e.toString());
            } finally {
                // This is the single close for the handle opened at the top; the first try block
                // has no finally, so the handle stays open into this block.
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    // Profile
    public static long xdmDbInsertProfileRow(XDBProfileInfo dminfo) {
        // Returns the new rowid from SQLiteDatabase.insert, or -1 when the database is
        // unavailable, an SQLException is caught, or insert itself reports failure. On a freshly
        // created profile table the first insert returns 1. A null dminfo throws
        // NullPointerException, which is not caught, though the finally still closes the handle.
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("protocol", dminfo.Protocol);
                initialContent.put("serverport", dminfo.ServerPort);
                // ServerUrl and ServerUrl_Org pass through xdbEncryptorStrBase64, and
                // xdmDbFetchProfileRow applies xdbDecryptorStrBase64 with the same second
                // argument; changing one side alone means fetch no longer reverses what insert
                // stored.
                initialContent.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(dminfo.ServerUrl, "smldm"));
                initialContent.put("serverip", dminfo.ServerIP);
                initialContent.put("path", dminfo.Path);
                initialContent.put("protocol_org", dminfo.Protocol_Org);
                initialContent.put("serverport_org", dminfo.ServerPort_Org);
                initialContent.put("serverurl_org", XDBAESCrypt.xdbEncryptorStrBase64(dminfo.ServerUrl_Org, "smldm"));
                initialContent.put("serverip_org", dminfo.ServerIP_Org);
                initialContent.put("path_org", dminfo.Path_Org);
				// Java booleans put into ContentValues are bound as 1 or 0 in the integer column,
				// and fetch turns them back with a nonzero test.
				initialContent.put("changedprotocol", dminfo.bChangedProtocol);
				initialContent.put("obextype", dminfo.ObexType);
                initialContent.put("authtype", dminfo.AuthType);
                initialContent.put("serverauthtype", dminfo.nServerAuthType);
                initialContent.put("appid", dminfo.AppID);
                initialContent.put("authlevel", dminfo.AuthLevel);
                initialContent.put("serverauthlevel", dminfo.ServerAuthLevel);
                initialContent.put("prefconref", dminfo.PrefConRef);
                // The four login values are stored as the direct output of xdbEncryptor, not as
                // Base64 text, which is why fetch reads these columns with getBlob rather than
                // getString.
                initialContent.put("username", XDBAESCrypt.xdbEncryptor(dminfo.UserName, "smldm"));
                initialContent.put("password", XDBAESCrypt.xdbEncryptor(dminfo.Password, "smldm"));
                initialContent.put("serverid", XDBAESCrypt.xdbEncryptor(dminfo.ServerID, "smldm"));
                initialContent.put("serverpwd", XDBAESCrypt.xdbEncryptor(dminfo.ServerPwd, "smldm"));
                initialContent.put("clientnonce", dminfo.ClientNonce);
                initialContent.put("servernonce", dminfo.ServerNonce);
                initialContent.put("servernonceformat", dminfo.ServerNonceFormat);
                initialContent.put("clientnonceformat", dminfo.ClientNonceFormat);
                initialContent.put("profilename", dminfo.ProfileName);
                initialContent.put("networkconnname", dminfo.NetworkConnName);
                initialContent.put("networkconnindex", dminfo.nNetworkConnIndex);
                initialContent.put("magicnumber", dminfo.MagicNumber);

                // No nullColumnHack is passed; every column name is put into initialContent above,
                // so the insert never has an empty value set.
                rawid = db.insert("profile", null, initialContent);
            } catch (SQLException e) {
                // The exception is logged and rawid stays -1, so callers see a failure only
                // through the return value.
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Overwrites every column of the row with the given rowid, using the same encryption as
     * insert. The count of changed rows that db.update returns is ignored, so a rowid with no row
     * passes silently; call xdmDbExistsProfileRow first when that matters. An SQLException becomes
     * XDBUserDBException(1), while a null database is only logged.
     */
    public static void xdmDbUpdateProfileRow(long rowid, XDBProfileInfo dminfo) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("protocol", dminfo.Protocol);
                args.put("serverport", dminfo.ServerPort);
                args.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(dminfo.ServerUrl, "smldm"));
                args.put("serverip", dminfo.ServerIP);
                args.put("path", dminfo.Path);
                args.put("protocol_org", dminfo.Protocol_Org);
                args.put("serverport_org", dminfo.ServerPort_Org);
                args.put("serverurl_org", XDBAESCrypt.xdbEncryptorStrBase64(dminfo.ServerUrl_Org, "smldm"));
                args.put("serverip_org", dminfo.ServerIP_Org);
                args.put("path_org", dminfo.Path_Org);
                args.put("changedprotocol", dminfo.bChangedProtocol);
                args.put("obextype", dminfo.ObexType);
                args.put("authtype", dminfo.AuthType);
                args.put("serverauthtype", dminfo.nServerAuthType);
                args.put("appid", dminfo.AppID);
                args.put("authlevel", dminfo.AuthLevel);
                args.put("serverauthlevel", dminfo.ServerAuthLevel);
                args.put("prefconref", dminfo.PrefConRef);
                args.put("username", XDBAESCrypt.xdbEncryptor(dminfo.UserName, "smldm"));
                args.put("password", XDBAESCrypt.xdbEncryptor(dminfo.Password, "smldm"));
                args.put("serverid", XDBAESCrypt.xdbEncryptor(dminfo.ServerID, "smldm"));
                args.put("serverpwd", XDBAESCrypt.xdbEncryptor(dminfo.ServerPwd, "smldm"));
                args.put("clientnonce", dminfo.ClientNonce);
                args.put("servernonce", dminfo.ServerNonce);
                args.put("servernonceformat", dminfo.ServerNonceFormat);
                args.put("clientnonceformat", dminfo.ClientNonceFormat);
                args.put("profilename", dminfo.ProfileName);
                args.put("networkconnname", dminfo.NetworkConnName);
                args.put("networkconnindex", dminfo.nNetworkConnIndex);
                args.put("magicnumber", dminfo.MagicNumber);

                // The long rowid is concatenated into the where clause, so rowid 3 gives the
                // selection rowid=3 and no selection arguments are needed.
                db.update("profile", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E( e.toString());
                // The finally block still closes the handle before this exception reaches the
                // caller.
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * Returns a filled XDBProfileInfo for the row, or null when the database is unavailable, the
     * cursor is null or no row has that rowid. An SQLException is rethrown as
     * XDBUserDBException(1) after both the cursor and the database are closed.
     */
    public static XDBProfileInfo xdmDbFetchProfileRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBProfileInfo profinfo = null;
        // Cursor positions follow this array: index 0 is rowid and is never read, so protocol is
        // 1, serverurl 3, changedprotocol 11, username 19 and magicnumber 30. Adding or reordering
        // a name here shifts every getX index below.
        String[] FROM_TABLE = new String[] {"rowid", "protocol", "serverport", "serverurl", "serverip",
                                            "path", "protocol_org", "serverport_org", "serverurl_org", "serverip_org",
                                            "path_org", "changedprotocol", "obextype", "authtype", "serverauthtype",
                                            "appid", "authlevel", "serverauthlevel", "prefconref", "username",
                                            "password", "serverid", "serverpwd", "clientnonce", "servernonce",
                                            "servernonceformat", "clientnonceformat", "profilename", "networkconnname",
                                            "networkconnindex", "magicnumber"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return profinfo;
        }

        try {
            // The distinct flag has no effect here, since rowid is part of the projection and
            // unique; at most one row comes back.
            mCursor = db.query(true, /* distinct */
                    "profile", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);
            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                // moveToFirst is needed because a new cursor sits before its first row; when no
                // row matches, the count test fails and profinfo stays null.
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    profinfo = new XDBProfileInfo();
                    profinfo.Protocol = mCursor.getString(1);
                    profinfo.ServerPort = mCursor.getInt(2);
                    // Decrypts the Base64 text written by insert or update; the two _Org URLs use
                    // the same pairing.
                    profinfo.ServerUrl = XDBAESCrypt.xdbDecryptorStrBase64(mCursor.getString(3), "smldm");
                    profinfo.ServerIP = mCursor.getString(4);
                    profinfo.Path = mCursor.getString(5);
                    profinfo.Protocol_Org = mCursor.getString(6);
                    profinfo.ServerPort_Org = mCursor.getInt(7);
                    profinfo.ServerUrl_Org = XDBAESCrypt.xdbDecryptorStrBase64(mCursor.getString(8), "smldm");
                    profinfo.ServerIP_Org = mCursor.getString(9);
                    profinfo.Path_Org = mCursor.getString(10);

                    // changedprotocol was written as 1 or 0; any nonzero value reads as true.
                    if (0 != mCursor.getInt(11)) {
                        profinfo.bChangedProtocol = true;
                    } else {
                        profinfo.bChangedProtocol = false;
                    }

                    profinfo.ObexType = mCursor.getInt(12);
                    profinfo.AuthType = mCursor.getInt(13);
                    profinfo.nServerAuthType = mCursor.getInt(14);
                    profinfo.AppID = mCursor.getString(15);
                    profinfo.AuthLevel = mCursor.getString(16);
                    profinfo.ServerAuthLevel = mCursor.getString(17);
                    profinfo.PrefConRef = mCursor.getString(18);
                    // The four credential columns are read as blobs and passed to xdbDecryptor,
                    // the counterpart of the xdbEncryptor call on the write side.
                    profinfo.UserName = XDBAESCrypt.xdbDecryptor( mCursor.getBlob(19), "smldm");
                    profinfo.Password = XDBAESCrypt.xdbDecryptor( mCursor.getBlob(20), "smldm");
                    profinfo.ServerID = XDBAESCrypt.xdbDecryptor( mCursor.getBlob(21), "smldm");
                    profinfo.ServerPwd = XDBAESCrypt.xdbDecryptor( mCursor.getBlob(22), "smldm");
                    profinfo.ClientNonce = mCursor.getString(23);
                    profinfo.ServerNonce = mCursor.getString(24);
                    profinfo.ServerNonceFormat = mCursor.getInt(25);
                    profinfo.ClientNonceFormat = mCursor.getInt(26);
                    profinfo.ProfileName = mCursor.getString(27);
                    profinfo.NetworkConnName = mCursor.getString(28);
                    profinfo.nNetworkConnIndex = mCursor.getInt(29);
                    profinfo.MagicNumber = mCursor.getInt(30);
                }
            }
        } catch (SQLException e) {
            Log.E( e.toString());
            throw new XDBUserDBException(1);
        } finally {
            // The cursor is closed before the database, on every path, including the rethrow
            // above.
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return profinfo;
    }

    /**
     * Reports whether a profile row with this rowid exists by counting the rows of the same keyed
     * query; the projected columns are never read. Unlike fetch, an SQLException yields false
     * instead of an exception, so false means either that the row is absent or that the query
     * failed.
     */
    public static boolean xdmDbExistsProfileRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "protocol", "serverport", "serverurl", "serverip",
                                            "path", "protocol_org", "serverport_org", "serverurl_org", "serverip_org",
                                            "path_org", "changedprotocol", "obextype", "authtype", "serverauthtype",
                                            "appid", "authlevel", "serverauthlevel", "prefconref", "username",
                                            "password", "serverid", "serverpwd", "clientnonce", "servernonce",
                                            "servernonceformat", "clientnonceformat", "profilename", "networkconnname",
                                            "networkconnindex", "magicnumber"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "profile", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                // Returning from inside the try still runs the finally, which closes the database.
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    // Network
    public static void xdmDbInsertNetworkRow(XDBConRefInfo ConRef) {
        // Adds a network row but, unlike the profile insert, discards the rowid that insert
        // returns, so the caller learns neither the new id nor whether the insert failed. ConRef
        // and its NAP, NAP.Auth, PX, PX.Auth and tAdvSetting members must be non-null; a
        // NullPointerException is not caught here, though the finally still closes the database.
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("homeurl", ConRef.m_szHomeUrl);
                initialContent.put("service", ConRef.nService);
                initialContent.put("active", ConRef.Active);
                // bProxyUse, like Active, bStaticIpUse and bStaticDnsUse, is bound as 1 or 0 and
                // restored by a nonzero test in fetch.
                initialContent.put("proxyuse", ConRef.bProxyUse);
                initialContent.put("napnetworkprofilename", ConRef.NAP.NetworkProfileName);
                initialContent.put("napbearer", ConRef.NAP.nBearer);
                initialContent.put("napaddrtype", ConRef.NAP.nAddrType);
                initialContent.put("napaddr", ConRef.NAP.Addr);
                initialContent.put("nappapid", ConRef.NAP.Auth.PAP_ID);
                initialContent.put("nappapsecret", ConRef.NAP.Auth.PAP_Secret);
                initialContent.put("pxportnbr", ConRef.PX.nPortNbr);
                initialContent.put("pxaddrtype", ConRef.PX.nAddrType);
                initialContent.put("pxaddr", ConRef.PX.Addr);
                initialContent.put("pxpapid", ConRef.PX.Auth.PAP_ID);
                initialContent.put("pxpapsecret", ConRef.PX.Auth.PAP_Secret);
                initialContent.put("staticipuse", ConRef.tAdvSetting.bStaticIpUse);
                initialContent.put("staticip", ConRef.tAdvSetting.m_szStaticIp);
                initialContent.put("staticdnsuse", ConRef.tAdvSetting.bStaticDnsUse);
                // staticdns1 and staticdns2 are integer columns, and fetch reads them back with
                // getInt into szStaticDns1 and szStaticDns2.
                initialContent.put("staticdns1", ConRef.tAdvSetting.szStaticDns1);
                initialContent.put("staticdns2", ConRef.tAdvSetting.szStaticDns2);
                initialContent.put("trafficclass", ConRef.tAdvSetting.nTrafficClass);

                db.insert("network", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * Overwrites every network column of the given row with the values of conref. As with the
     * profile update, a rowid with no row changes nothing and raises no error; SQL failures become
     * XDBUserDBException(1) and a null database is only logged.
     */
    public static void xdmDbUpdateNetworkRow(long rowid, XDBConRefInfo conref) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("homeurl", conref.m_szHomeUrl);
                args.put("service", conref.nService);
                args.put("active", conref.Active);
                args.put("proxyuse", conref.bProxyUse);
                args.put("napnetworkprofilename", conref.NAP.NetworkProfileName);
                args.put("napbearer", conref.NAP.nBearer);
                args.put("napaddrtype", conref.NAP.nAddrType);
                args.put("napaddr", conref.NAP.Addr);
                args.put("nappapid", conref.NAP.Auth.PAP_ID);
                args.put("nappapsecret", conref.NAP.Auth.PAP_Secret);
                args.put("pxportnbr", conref.PX.nPortNbr);
                args.put("pxaddrtype", conref.PX.nAddrType);
                args.put("pxaddr", conref.PX.Addr);
                args.put("pxpapid", conref.PX.Auth.PAP_ID);
                args.put("pxpapsecret", conref.PX.Auth.PAP_Secret);
                args.put("staticipuse", conref.tAdvSetting.bStaticIpUse);
                args.put("staticip", conref.tAdvSetting.m_szStaticIp);
                args.put("staticdnsuse", conref.tAdvSetting.bStaticDnsUse);
                args.put("staticdns1", conref.tAdvSetting.szStaticDns1);
                args.put("staticdns2", conref.tAdvSetting.szStaticDns2);
                args.put("trafficclass", conref.tAdvSetting.nTrafficClass);

                // The number of rows updated is ignored, so the caller cannot tell whether the row
                // existed.
                db.update("network", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * Unlike the other fetch methods, this one starts from a new XDBConRefInfo and returns it even
     * when the database is unavailable or no row matches. The result is therefore never null, and
     * a missing row looks like a freshly constructed object; use xdmDbExistsNetworkRow to tell the
     * cases apart. SQL errors are still rethrown as XDBUserDBException(1).
     */
    public static XDBConRefInfo xdmDbFetchNetworkRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBConRefInfo conref = new XDBConRefInfo();
        // Index map for the reads below: homeurl 1, active 3, proxyuse 4, napbearer 6, nappapid 9,
        // pxportnbr 11, staticipuse 16, staticdns1 19 and trafficclass 21; rowid at 0 is skipped.
        String[] FROM_TABLE = new String[] {"rowid", "homeurl", "service", "active", "proxyuse",
                                            "napnetworkprofilename", "napbearer", "napaddrtype", "napaddr",
                                            "nappapid", "nappapsecret", "pxportnbr", "pxaddrtype", "pxaddr",
                                            "pxpapid", "pxpapsecret", "staticipuse", "staticip", "staticdnsuse",
                                            "staticdns1", "staticdns2", "trafficclass"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return conref;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "network", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    conref.m_szHomeUrl = mCursor.getString(1);
                    conref.nService = mCursor.getInt(2);
                    // Columns 3, 4, 16 and 18 hold booleans written as 1 or 0; only 0 reads back
                    // as false.
                    if (mCursor.getInt(3) != 0)
                        conref.Active = true;
                    else
                        conref.Active = false;
                    if (mCursor.getInt(4) != 0)
                        conref.bProxyUse = true;
                    else
                        conref.bProxyUse = false;
                    // The nested NAP, PX and their Auth objects are written into in place, so the
                    // XDBConRefInfo constructor has to supply them, or these lines throw
                    // NullPointerException.
                    conref.NAP.NetworkProfileName = mCursor.getString(5);
                    conref.NAP.nBearer = mCursor.getInt(6);
                    conref.NAP.nAddrType = mCursor.getInt(7);
                    conref.NAP.Addr = mCursor.getString(8);
                    conref.NAP.Auth.PAP_ID = mCursor.getString(9);
                    conref.NAP.Auth.PAP_Secret = mCursor.getString(10);
                    conref.PX.nPortNbr = mCursor.getInt(11);
                    conref.PX.nAddrType = mCursor.getInt(12);
                    conref.PX.Addr = mCursor.getString(13);
                    conref.PX.Auth.PAP_ID = mCursor.getString(14);
                    conref.PX.Auth.PAP_Secret = mCursor.getString(15);
                    if (mCursor.getInt(16) != 0)
                        conref.tAdvSetting.bStaticIpUse = true;
                    else
                        conref.tAdvSetting.bStaticIpUse = false;
                    conref.tAdvSetting.m_szStaticIp = mCursor.getString(17);
                    if (mCursor.getInt(18) != 0)
                        conref.tAdvSetting.bStaticDnsUse = true;
                    else
                        conref.tAdvSetting.bStaticDnsUse = false;
                    conref.tAdvSetting.szStaticDns1 = mCursor.getInt(19);
                    conref.tAdvSetting.szStaticDns2 = mCursor.getInt(20);
                    conref.tAdvSetting.nTrafficClass = mCursor.getInt(21);
                }
            }

        } catch (SQLException e) {
            Log.E( e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return conref;
    }

    /**
     * True only when a network row with this rowid exists; an SQL error or a null cursor also
     * gives false. This is the way to tell a real row from the default object that
     * xdmDbFetchNetworkRow returns when nothing matches.
     */
    public static boolean xdmDbExistsNetworkRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "homeurl", "service", "active", "proxyuse",
                                            "napnetworkprofilename", "napbearer", "napaddrtype", "napaddr",
                                            "nappapid", "nappapsecret", "pxportnbr", "pxaddrtype", "pxaddr",
                                            "pxpapid", "pxpapsecret", "staticipuse", "staticip", "staticdnsuse",
                                            "staticdns1", "staticdns2", "trafficclass"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "network", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    // ProfileList
    public static long xdmDbInsertProfileListRow(XDBProfileListInfo profilelist) {
        // Returns the new profilelist rowid, or -1 on any logged failure. ProfileName must have at
        // least two slots, and NotiResumeState and tUicResultKeep must be non-null; otherwise an
        // uncaught runtime exception leaves the method after the finally has closed the handle.
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("networkconnname", profilelist.m_szNetworkConnName);
                initialContent.put("proxyindex", profilelist.nProxyIndex);
                initialContent.put("profileindex", profilelist.Profileindex);
                // Slots 0 and 1 of ProfileName map to profilename1 and profilename2; any further
                // slots are not stored.
                initialContent.put("profilename1", profilelist.ProfileName[0]);
                initialContent.put("profilename2", profilelist.ProfileName[1]);
                initialContent.put("sessionid", profilelist.m_szSessionID);
                initialContent.put("notievent", profilelist.nNotiEvent);
                initialContent.put("notiopmode", profilelist.nNotiOpMode);
                initialContent.put("notijobid", profilelist.nNotiJobId);
                initialContent.put("destorynotitime", profilelist.nDestoryNotiTime);
                initialContent.put("notiresyncmode", profilelist.nNotiReSyncMode);
                initialContent.put("ddfparsernodeindex", profilelist.nDDFParserNodeIndex);
                initialContent.put("skipdevdiscovery", profilelist.bSkipDevDiscovery);
                initialContent.put("magicnumber", profilelist.MagicNumber);
                // The nested resume state and UI-result values are flattened into top-level
                // columns; fetch rebuilds them into the same nested objects.
                initialContent.put("sessionsavestate", profilelist.NotiResumeState.nSessionSaveState);
                initialContent.put("notiuievent", profilelist.NotiResumeState.nNotiUiEvent);
                initialContent.put("notiretrycount", profilelist.NotiResumeState.nNotiRetryCount);
                initialContent.put("status", profilelist.tUicResultKeep.eStatus);
                initialContent.put("appid", profilelist.tUicResultKeep.appId);
                initialContent.put("uictype", profilelist.tUicResultKeep.UICType);
                initialContent.put("result", profilelist.tUicResultKeep.result);
                initialContent.put("number", profilelist.tUicResultKeep.number);
                initialContent.put("text", profilelist.tUicResultKeep.m_szText);
                initialContent.put("len", profilelist.tUicResultKeep.nLen);
                initialContent.put("size", profilelist.tUicResultKeep.nSize);
                // The three boolean flags go into columns declared boolean and come back through
                // nonzero tests in fetch.
                initialContent.put("wifionly", profilelist.bWifiOnly);
                initialContent.put("autoupdate", profilelist.bAutoUpdate);
                initialContent.put("pushmessage", profilelist.bPushMessage);
                initialContent.put("savedeltafileindex", profilelist.nSaveDeltaFileIndex);
                // The column name devicereqister is spelled the same way in the schema and in all
                // three mapping methods; changing it in one place only breaks the others.
                initialContent.put("devicereqister", profilelist.nDeviceRegister);

                rawid = db.insert("profilelist", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Overwrites every profilelist column of the given row from profilelist. It needs the same
     * non-null nested members and two-slot ProfileName as insert. A missing row is not reported;
     * an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdateProfileListRow(long rowid, XDBProfileListInfo profilelist) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("networkconnname", profilelist.m_szNetworkConnName);
                args.put("proxyindex", profilelist.nProxyIndex);
                args.put("profileindex", profilelist.Profileindex);
                args.put("profilename1", profilelist.ProfileName[0]);
                args.put("profilename2", profilelist.ProfileName[1]);
                args.put("sessionid", profilelist.m_szSessionID);
                args.put("notievent", profilelist.nNotiEvent);
                args.put("notiopmode", profilelist.nNotiOpMode);
                args.put("notijobid", profilelist.nNotiJobId);
                args.put("destorynotitime", profilelist.nDestoryNotiTime);
                args.put("notiresyncmode", profilelist.nNotiReSyncMode);
                args.put("ddfparsernodeindex", profilelist.nDDFParserNodeIndex);
                args.put("skipdevdiscovery", profilelist.bSkipDevDiscovery);
                args.put("magicnumber", profilelist.MagicNumber);
                args.put("sessionsavestate", profilelist.NotiResumeState.nSessionSaveState);
                args.put("notiuievent", profilelist.NotiResumeState.nNotiUiEvent);
                args.put("notiretrycount", profilelist.NotiResumeState.nNotiRetryCount);
                args.put("status", profilelist.tUicResultKeep.eStatus);
                args.put("appid", profilelist.tUicResultKeep.appId);
                args.put("uictype", profilelist.tUicResultKeep.UICType);
                args.put("result", profilelist.tUicResultKeep.result);
                args.put("number", profilelist.tUicResultKeep.number);
                args.put("text", profilelist.tUicResultKeep.m_szText);
                args.put("len", profilelist.tUicResultKeep.nLen);
                args.put("size", profilelist.tUicResultKeep.nSize);
                args.put("wifionly", profilelist.bWifiOnly);
                args.put("autoupdate", profilelist.bAutoUpdate);
                args.put("pushmessage", profilelist.bPushMessage);
                args.put("savedeltafileindex", profilelist.nSaveDeltaFileIndex);
                args.put("devicereqister", profilelist.nDeviceRegister);

                // The update count is ignored here as in the other update methods.
                db.update("profilelist", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * Returns a filled XDBProfileListInfo, or null when the database or cursor is missing or no
     * row has that rowid; SQL errors are rethrown as XDBUserDBException(1) after closing.
     */
    public static XDBProfileListInfo xdmDbFetchProfileListRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBProfileListInfo profilelist = null;
        // Index map: networkconnname 1, profilename1 4, skipdevdiscovery 13, magicnumber 14,
        // sessionsavestate 15, status 18, text 23, wifionly 26 and devicereqister 30; the reads
        // below depend on this order.
        String[] FROM_TABLE = new String[] {"rowid", "networkconnname", "proxyindex", "profileindex", "profilename1",
                                            "profilename2", "sessionid", "notievent", "notiopmode", "notijobid",
                                            "destorynotitime", "notiresyncmode", "ddfparsernodeindex",
                                            "skipdevdiscovery", "magicnumber", "sessionsavestate", "notiuievent",
                                            "notiretrycount", "status", "appid", "uictype", "result", "number", "text",
                                            "len", "size", "wifionly", "autoupdate", "pushmessage", "savedeltafileindex",
                                            "devicereqister"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return profilelist;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "profilelist", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    // The new object's ProfileName array and its NotiResumeState and
                    // tUicResultKeep members are filled in place, so the constructor has to
                    // provide an array of at least two entries and both nested objects.
                    profilelist = new XDBProfileListInfo();
                    profilelist.m_szNetworkConnName = mCursor.getString(1);
                    profilelist.nProxyIndex = mCursor.getInt(2);
                    profilelist.Profileindex = mCursor.getInt(3);
                    profilelist.ProfileName[0] = mCursor.getString(4);
                    profilelist.ProfileName[1] = mCursor.getString(5);
                    profilelist.m_szSessionID = mCursor.getString(6);
                    profilelist.nNotiEvent = mCursor.getInt(7);
                    profilelist.nNotiOpMode = mCursor.getInt(8);
                    profilelist.nNotiJobId = mCursor.getInt(9);
                    profilelist.nDestoryNotiTime = mCursor.getInt(10);
                    profilelist.nNotiReSyncMode = mCursor.getInt(11);
                    profilelist.nDDFParserNodeIndex = mCursor.getInt(12);
                    // Columns 13, 26, 27 and 28 hold booleans written as 1 or 0; any nonzero value
                    // reads as true.
                    if (0 != mCursor.getInt(13)) {
                        profilelist.bSkipDevDiscovery = true;
                    } else {
                        profilelist.bSkipDevDiscovery = false;
                    }
                    profilelist.MagicNumber = mCursor.getInt(14);
                    profilelist.NotiResumeState.nSessionSaveState = mCursor.getInt(15);
                    profilelist.NotiResumeState.nNotiUiEvent = mCursor.getInt(16);
                    profilelist.NotiResumeState.nNotiRetryCount = mCursor.getInt(17);
                    profilelist.tUicResultKeep.eStatus = mCursor.getInt(18);
                    profilelist.tUicResultKeep.appId = mCursor.getInt(19);
                    profilelist.tUicResultKeep.UICType = mCursor.getInt(20);
                    profilelist.tUicResultKeep.result = mCursor.getInt(21);
                    profilelist.tUicResultKeep.number = mCursor.getInt(22);
                    profilelist.tUicResultKeep.m_szText = mCursor.getString(23);
                    profilelist.tUicResultKeep.nLen = mCursor.getInt(24);
                    profilelist.tUicResultKeep.nSize = mCursor.getInt(25);

                    if (0 != mCursor.getInt(26)) {
                        profilelist.bWifiOnly = true;
                    } else {
                        profilelist.bWifiOnly = false;
                    }

                    if (0 != mCursor.getInt(27)) {
                        profilelist.bAutoUpdate = true;
                    } else {
                        profilelist.bAutoUpdate = false;
                    }

                    if (0 != mCursor.getInt(28)) {
                        profilelist.bPushMessage = true;
                    } else {
                        profilelist.bPushMessage = false;
                    }

                    profilelist.nSaveDeltaFileIndex = mCursor.getInt(29);
                    profilelist.nDeviceRegister = mCursor.getInt(30);
                }
            }

        } catch (SQLException e) {
            Log.E( e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return profilelist;
    }

    /**
     * True only when a profilelist row with this rowid exists; an SQL error or a null cursor gives
     * false instead of throwing.
     */
    public static boolean xdmDbExistsProfileListRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "networkconnname", "proxyindex", "profileindex", "profilename1",
                                            "profilename2", "sessionid", "notievent", "notiopmode", "notijobid",
                                            "destorynotitime", "notiresyncmode", "ddfparsernodeindex",
                                            "skipdevdiscovery", "magicnumber", "sessionsavestate", "notiuievent",
                                            "notiretrycount", "status", "appid", "uictype", "result", "number", "text",
                                            "len", "size", "wifionly", "autoupdate", "pushmessage", "savedeltafileindex",
                                            "devicereqister"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "profilelist", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    // FUMO
    public static long xdmDbInsertFUMORow(XDBFumoInfo fumoinfo) {
        // Returns the new fumo rowid or -1 on a logged failure. The three URL fields are encrypted
        // to Base64 text; every other field, including nObjectSize, is stored as given. On a new
        // or reset fumo table the first row gets rowid 1, the row that xdmDbsqlGetFUMOStatus and
        // xdmdbsqlGetFumoInitType read.
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("protocol", fumoinfo.m_szProtocol);
                initialContent.put("obextype", fumoinfo.ObexType);
                initialContent.put("authtype", fumoinfo.AuthType);
                initialContent.put("serverport", fumoinfo.ServerPort);
                initialContent.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoinfo.ServerUrl, "smldm"));
                initialContent.put("serverip", fumoinfo.ServerIP);
                initialContent.put("objectdownloadprotocol", fumoinfo.m_szObjectDownloadProtocol);
                initialContent.put("objectdownloadurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoinfo.m_szObjectDownloadUrl, "smldm"));
                initialContent.put("objectdownloadip", fumoinfo.m_szObjectDownloadIP);
                initialContent.put("objectdownloadport", fumoinfo.nObjectDownloadPort);
                initialContent.put("statusnotifyprotocol", fumoinfo.m_szStatusNotifyProtocol);
                initialContent.put("statusnotifyurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoinfo.m_szStatusNotifyUrl, "smldm"));
                initialContent.put("statusnotifyip", fumoinfo.m_szStatusNotifyIP);
                initialContent.put("statusnotifyport", fumoinfo.nStatusNotifyPort);
                initialContent.put("reporturi", fumoinfo.m_szReportURI);
                initialContent.put("objectsize", fumoinfo.nObjectSize);
                initialContent.put("ffswritesize", fumoinfo.nFFSWriteSize);
                initialContent.put("status", fumoinfo.nStatus);
                initialContent.put("statusnodename", fumoinfo.m_szStatusNodeName);
                initialContent.put("resultcode", fumoinfo.ResultCode);
                initialContent.put("updatemechanism", fumoinfo.nUpdateMechanism);
                // nDownloadMode holds a boolean (fetch assigns true or false to it), so it is
                // bound as 1 or 0 in this integer column.
                initialContent.put("downloadmode", fumoinfo.nDownloadMode);
                initialContent.put("correlator", fumoinfo.Correlator);
                initialContent.put("contenttype", fumoinfo.m_szContentType);
                initialContent.put("accepttype", fumoinfo.m_szAcceptType);
                // bUpdateWait, m_bOptionalUpdate, m_bOptionalCancel, m_bWifiOnlyDownload,
                // m_bCheckRooting and m_bBigDeltaDownload are booleans stored as 1 or 0 in integer
                // columns.
                initialContent.put("updatewait", fumoinfo.bUpdateWait);
                initialContent.put("initiatedtype", fumoinfo.nInitiatedType);
                initialContent.put("description", fumoinfo.szDescription);
                initialContent.put("optionalupdate", fumoinfo.m_bOptionalUpdate);
                initialContent.put("optionalcancel", fumoinfo.m_bOptionalCancel);
                initialContent.put("downloadResultcode", fumoinfo.szDownloadResultCode);
                initialContent.put("wifionlydownload", fumoinfo.m_bWifiOnlyDownload);
                initialContent.put("checkRooting", fumoinfo.m_bCheckRooting);
                initialContent.put("currentdownloadmode", fumoinfo.nCurrentDownloadMode);
				initialContent.put("bigDeltaDownload", fumoinfo.m_bBigDeltaDownload);
				initialContent.put("copyretrycount", fumoinfo.nCopyRetryCount);
                initialContent.put("networkconntype", fumoinfo.szNetworkConnType);
                initialContent.put("lowbatteryretrycount", fumoinfo.nLowBatteryRetryCount);
                initialContent.put("objecthash", fumoinfo.szObjectHash);
                initialContent.put("updatefwver", fumoinfo.szUpdateFWVer);
                // Failure is reported through the return value only: -1 when insert fails or an
                // SQLException is caught.
                rawid = db.insert("fumo", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Returns a filled XDBFumoInfo for the row, or null when the database or cursor is missing or
     * no row has that rowid; SQL errors are rethrown as XDBUserDBException(1) after the cursor and
     * database are closed.
     */
    public static XDBFumoInfo xdmDbFetchFUMORow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBFumoInfo fumoinfo = null;
        // Index map: serverurl 5, objectdownloadurl 8, statusnotifyurl 12, objectsize 16, status
        // 18, downloadmode 22, initiatedtype 27, bigDeltaDownload 35 and updatefwver 40. The getX
        // calls below use these positions directly.
        String[] FROM_TABLE = new String[] {"rowid", "protocol", "obextype", "authtype", "serverport", "serverurl",
                                            "serverip",
                                            "objectdownloadprotocol", "objectdownloadurl", "objectdownloadip",
                                            "objectdownloadport", "statusnotifyprotocol", "statusnotifyurl",
                                            "statusnotifyip",
                                            "statusnotifyport", "reporturi", "objectsize", "ffswritesize", "status",
                                            "statusnodename", "resultcode", "updatemechanism", "downloadmode",
                                            "correlator",
                                            "contenttype", "accepttype", "updatewait", "initiatedtype", "description",
                                            "optionalupdate", "optionalcancel", "downloadResultcode", "wifionlydownload",
                                            "checkRooting", "currentdownloadmode", "bigDeltaDownload", "copyretrycount",
                                            "networkconntype", "lowbatteryretrycount", "objecthash", "updatefwver"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return fumoinfo;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "fumo", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    fumoinfo = new XDBFumoInfo();
                    fumoinfo.m_szProtocol = mCursor.getString(1);
                    fumoinfo.ObexType = mCursor.getInt(2);
                    fumoinfo.AuthType = mCursor.getInt(3);
                    fumoinfo.ServerPort = mCursor.getInt(4);
                    // The three encrypted URLs at 5, 8 and 12 are decrypted with
                    // xdbDecryptorStrBase64, the counterpart of the encryptor used by insert and
                    // update.
                    fumoinfo.ServerUrl = XDBAESCrypt.xdbDecryptorStrBase64(mCursor.getString(5), "smldm");
                    fumoinfo.ServerIP = mCursor.getString(6);
                    fumoinfo.m_szObjectDownloadProtocol = mCursor.getString(7);
                    fumoinfo.m_szObjectDownloadUrl = XDBAESCrypt.xdbDecryptorStrBase64(mCursor.getString(8), "smldm");
                    fumoinfo.m_szObjectDownloadIP = mCursor.getString(9);
                    fumoinfo.nObjectDownloadPort = mCursor.getInt(10);
                    fumoinfo.m_szStatusNotifyProtocol = mCursor.getString(11);
                    fumoinfo.m_szStatusNotifyUrl = XDBAESCrypt.xdbDecryptorStrBase64(mCursor.getString(12), "smldm");
                    fumoinfo.m_szStatusNotifyIP = mCursor.getString(13);
                    fumoinfo.nStatusNotifyPort = mCursor.getInt(14);
                    fumoinfo.m_szReportURI = mCursor.getString(15);
                    // objectsize is read with getLong, unlike ffswritesize, so a value beyond the
                    // int range survives the round trip.
                    fumoinfo.nObjectSize = mCursor.getLong(16);
                    fumoinfo.nFFSWriteSize = mCursor.getInt(17);
                    fumoinfo.nStatus = mCursor.getInt(18);
                    fumoinfo.m_szStatusNodeName = mCursor.getString(19);
                    fumoinfo.ResultCode = mCursor.getString(20);
                    fumoinfo.nUpdateMechanism = mCursor.getInt(21);
                    // Columns 22, 26, 29, 30, 32, 33 and 35 hold booleans; each is read as an int,
                    // and only 0 maps to false.
                    if (0 == mCursor.getInt(22))
                        fumoinfo.nDownloadMode = false;
                    else
                        fumoinfo.nDownloadMode = true;
                    fumoinfo.Correlator = mCursor.getString(23);
                    fumoinfo.m_szContentType = mCursor.getString(24);
                    fumoinfo.m_szAcceptType = mCursor.getString(25);
                    if (0 == mCursor.getInt(26))
                        fumoinfo.bUpdateWait = false;
                    else
                        fumoinfo.bUpdateWait = true;
                    fumoinfo.nInitiatedType = mCursor.getInt(27);
                    fumoinfo.szDescription = mCursor.getString(28);

                    if (0 == mCursor.getInt(29))
                        fumoinfo.m_bOptionalUpdate = false;
                    else
                        fumoinfo.m_bOptionalUpdate = true;

                    if (0 == mCursor.getInt(30))
                        fumoinfo.m_bOptionalCancel = false;
                    else
                        fumoinfo.m_bOptionalCancel = true;

                    fumoinfo.szDownloadResultCode = mCursor.getString(31);

                    if (0 == mCursor.getInt(32))
                        fumoinfo.m_bWifiOnlyDownload = false;
                    else
                        fumoinfo.m_bWifiOnlyDownload = true;

                    if (0 == mCursor.getInt(33))
                        fumoinfo.m_bCheckRooting = false;
                    else
                        fumoinfo.m_bCheckRooting = true;
                    fumoinfo.nCurrentDownloadMode = mCursor.getInt(34);

					if (0 == mCursor.getInt(35))
						fumoinfo.m_bBigDeltaDownload = false;
					else
						fumoinfo.m_bBigDeltaDownload = true;

                    fumoinfo.nCopyRetryCount = mCursor.getInt(36);
                    fumoinfo.szNetworkConnType = mCursor.getString(37);
                    fumoinfo.nLowBatteryRetryCount = mCursor.getInt(38);
                    fumoinfo.szObjectHash = mCursor.getString(39);
                    fumoinfo.szUpdateFWVer = mCursor.getString(40);
				}
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return fumoinfo;
    }

    /**
     * Overwrites every fumo column of the given row, encrypting the same three URLs as insert. A
     * rowid with no row changes nothing and raises no error; SQL errors become
     * XDBUserDBException(1), and a null database is only logged.
     */
    public static void xdmDbUpdateFUMORow(long rowid, XDBFumoInfo fumoinfo) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("protocol", fumoinfo.m_szProtocol);
                args.put("obextype", fumoinfo.ObexType);
                args.put("authtype", fumoinfo.AuthType);
                args.put("serverport", fumoinfo.ServerPort);
                args.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoinfo.ServerUrl, "smldm"));
                args.put("serverip", fumoinfo.ServerIP);
                args.put("objectdownloadprotocol", fumoinfo.m_szObjectDownloadProtocol);
                args.put("objectdownloadurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoinfo.m_szObjectDownloadUrl, "smldm"));
                args.put("objectdownloadip", fumoinfo.m_szObjectDownloadIP);
                args.put("objectdownloadport", fumoinfo.nObjectDownloadPort);
                args.put("statusnotifyprotocol", fumoinfo.m_szStatusNotifyProtocol);
                args.put("statusnotifyurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoinfo.m_szStatusNotifyUrl, "smldm"));
                args.put("statusnotifyip", fumoinfo.m_szStatusNotifyIP);
                args.put("statusnotifyport", fumoinfo.nStatusNotifyPort);
                args.put("reporturi", fumoinfo.m_szReportURI);
                args.put("objectsize", fumoinfo.nObjectSize);
                args.put("ffswritesize", fumoinfo.nFFSWriteSize);
                args.put("status", fumoinfo.nStatus);
                args.put("statusnodename", fumoinfo.m_szStatusNodeName);
                args.put("resultcode", fumoinfo.ResultCode);
                args.put("updatemechanism", fumoinfo.nUpdateMechanism);
                args.put("downloadmode", fumoinfo.nDownloadMode);
                args.put("correlator", fumoinfo.Correlator);
                args.put("contenttype", fumoinfo.m_szContentType);
                args.put("accepttype", fumoinfo.m_szAcceptType);
                args.put("updatewait", fumoinfo.bUpdateWait);
                args.put("initiatedtype", fumoinfo.nInitiatedType);
                args.put("description", fumoinfo.szDescription);
                args.put("optionalupdate", fumoinfo.m_bOptionalUpdate);
                args.put("optionalcancel", fumoinfo.m_bOptionalCancel);
                args.put("downloadResultcode", fumoinfo.szDownloadResultCode);
                args.put("wifionlydownload", fumoinfo.m_bWifiOnlyDownload);
                args.put("checkRooting", fumoinfo.m_bCheckRooting);
                args.put("currentdownloadmode", fumoinfo.nCurrentDownloadMode);
                args.put("bigDeltaDownload", fumoinfo.m_bBigDeltaDownload);
                args.put("copyretrycount", fumoinfo.nCopyRetryCount);
                args.put("networkconntype", fumoinfo.szNetworkConnType);
                args.put("lowbatteryretrycount", fumoinfo.nLowBatteryRetryCount);
                args.put("objecthash", fumoinfo.szObjectHash);
                args.put("updatefwver", fumoinfo.szUpdateFWVer);
                // The update count is ignored; callers that must know the row exists use
                // xdmDbExistsFUMORow.
                db.update("fumo", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when a fumo row with this rowid exists. The full column list is projected but only
     * the row count is used, and an SQL error gives false instead of throwing.
     */
    public static boolean xdmDbExistsFUMORow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "protocol", "obextype", "authtype", "serverport", "serverurl",
                                            "serverip",
                                            "objectdownloadprotocol", "objectdownloadurl", "objectdownloadip",
                                            "objectdownloadport", "statusnotifyprotocol", "statusnotifyurl",
                                            "statusnotifyip",
                                            "statusnotifyport", "reporturi", "objectsize", "ffswritesize", "status",
                                            "statusnodename", "resultcode", "updatemechanism", "downloadmode",
                                            "correlator",
                                            "contenttype", "accepttype", "updatewait", "initiatedtype", "description",
                                            "optionalupdate", "optionalcancel", "downloadResultcode", "wifionlydownload",
                                            "checkRooting", "currentdownloadmode", "bigDeltaDownload", "copyretrycount",
                                            "networkconntype", "lowbatteryretrycount", "objecthash", "updatefwver"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "fumo", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    // PostPone
    public static long xdmDbInsertPostPoneRow(XDBPostPoneInfo postpone) {
        // Returns the new postpone rowid, or -1 when the database is unavailable or the insert
        // fails. nAfterDownLoadBatteryStatus and bAutoInstall are booleans and are bound as 1 or
        // 0.
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("currenttime", postpone.tCurrentTime);
                initialContent.put("endtime", postpone.tEndTime);
                initialContent.put("afterdownloadbatterystatus", postpone.nAfterDownLoadBatteryStatus);
                initialContent.put("postponetime", postpone.nPostPoneTime);
                initialContent.put("postponecount", postpone.nPostPoneCount);
                initialContent.put("postponemaxcount", postpone.nPostPoneMaxCount);
                initialContent.put("postponedownload", postpone.nPostPoneDownload);
                initialContent.put("currentversion", postpone.CurrentVersion);
                initialContent.put("autoinstall", postpone.bAutoInstall);
                initialContent.put("force", postpone.nForce);
                initialContent.put("wifipostponecount", postpone.nWifiPostPoneCount);

                rawid = db.insert("postpone", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Returns a filled XDBPostPoneInfo for the row or null when nothing matches; SQL errors become
     * XDBUserDBException(1). Index map: currenttime 1, endtime 2, afterdownloadbatterystatus 3,
     * postponetime 4, currentversion 8, autoinstall 9 and wifipostponecount 11.
     */
    public static XDBPostPoneInfo xdmDbFetchPostPoneRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBPostPoneInfo postpone = null;
        String[] FROM_TABLE = new String[] {"rowid", "currenttime", "endtime", "afterdownloadbatterystatus",
                                            "postponetime", "postponecount", "postponemaxcount", "postponedownload",
                                            "currentversion", "autoinstall", "force", "wifipostponecount"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return postpone;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "postpone", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    postpone = new XDBPostPoneInfo();
                    // The times at 1, 2 and 4 are read with getLong, so values beyond the int
                    // range are kept.
                    postpone.tCurrentTime = mCursor.getLong(1);
                    postpone.tEndTime = mCursor.getLong(2);
                    // afterdownloadbatterystatus was written from a boolean; 0 reads as false and
                    // any other value as true, as for autoinstall at 9.
                    if (0 == mCursor.getInt(3))
                        postpone.nAfterDownLoadBatteryStatus = false;
                    else
                        postpone.nAfterDownLoadBatteryStatus = true;
                    postpone.nPostPoneTime = mCursor.getLong(4);
                    postpone.nPostPoneCount = mCursor.getInt(5);
                    postpone.nPostPoneMaxCount = mCursor.getInt(6);
                    postpone.nPostPoneDownload = mCursor.getInt(7);
                    postpone.CurrentVersion = mCursor.getString(8);

                    if (0 == mCursor.getInt(9))
                        postpone.bAutoInstall = false;
                    else
                        postpone.bAutoInstall = true;

                    postpone.nForce = mCursor.getInt(10);
                    postpone.nWifiPostPoneCount = mCursor.getInt(11);
                }
            }

        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return postpone;
    }

    /**
     * Overwrites every postpone column of the row rowID. A missing row is not reported, SQL errors
     * become XDBUserDBException(1), and a null database is only logged.
     */
    public static void xdmDbUpdatePostPoneRow(long rowID, XDBPostPoneInfo postpone) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("currenttime", postpone.tCurrentTime);
                args.put("endtime", postpone.tEndTime);
                args.put("afterdownloadbatterystatus", postpone.nAfterDownLoadBatteryStatus);
                args.put("postponetime", postpone.nPostPoneTime);
                args.put("postponecount", postpone.nPostPoneCount);
                args.put("postponemaxcount", postpone.nPostPoneMaxCount);
                args.put("postponedownload", postpone.nPostPoneDownload);
                args.put("currentversion", postpone.CurrentVersion);
                args.put("autoinstall", postpone.bAutoInstall);
                args.put("force", postpone.nForce);
                args.put("wifipostponecount", postpone.nWifiPostPoneCount);


                db.update("postpone", args, "rowid=" + rowID, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when a postpone row with this rowid exists; an SQL error or a null cursor gives
     * false.
     */
    public static boolean xdmDbExistsPostPoneRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "currenttime", "endtime", "afterdownloadbatterystatus",
                                            "postponetime", "postponecount", "postponemaxcount", "postponedownload",
                                            "currentversion", "autoinstall", "force", "wifipostponecount"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "postpone", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    // SIM Info
    public static long xdmDbInsertSimInfoRow(XDBSimInfo siminfo) {
        // Returns the new siminfo rowid, or -1 on a logged failure; both IMSI strings are stored
        // as plain text.
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("imsi", siminfo.m_szIMSI);
                initialContent.put("imsi2", siminfo.m_szIMSI2);

                rawid = db.insert("siminfo", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Returns an XDBSimInfo with the two IMSI strings of the row, or null when nothing matches;
     * index 1 is imsi and index 2 is imsi2. SQL errors become XDBUserDBException(1).
     */
    public static XDBSimInfo xdmDbFetchSimInfoRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBSimInfo siminfo = null;
        String[] FROM_TABLE = new String[] {"rowid", "imsi", "imsi2"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return siminfo;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "siminfo", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    siminfo = new XDBSimInfo();
                    siminfo.m_szIMSI = mCursor.getString(1);
                    siminfo.m_szIMSI2 = mCursor.getString(2);

                }
            }

        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return siminfo;
    }

    /**
     * Overwrites both IMSI columns of the given row. A rowid with no row changes nothing and is
     * not reported; SQL errors become XDBUserDBException(1).
     */
    public static void xdmDbUpdateSimInfoRow(long rowid, XDBSimInfo siminfo) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("imsi", siminfo.m_szIMSI);
                args.put("imsi2", siminfo.m_szIMSI2);

                db.update("siminfo", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when a siminfo row with this rowid exists; errors give false.
     */
    public static boolean xdmDbExistsSimInfoRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "imsi", "imsi2"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "siminfo", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    /**
     * Returns the new polling rowid, or -1 on a logged failure. Unlike the URL columns of the
     * profile and fumo tables, the polling URLs are stored here as plain text without XDBAESCrypt.
     */
    public static long xdmDbInsertPollingRow(XDBPollingInfo pollingInfo) {
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("originalurl", pollingInfo.m_szOrginalUrl);
                initialContent.put("url", pollingInfo.m_szUrl);
                initialContent.put("periodunit", pollingInfo.m_szPeriodUnit);
                initialContent.put("period", pollingInfo.m_nPeriod);
                initialContent.put("time", pollingInfo.m_nTime);
                initialContent.put("range", pollingInfo.m_nRange);
                initialContent.put("cycleofdeviceheartbeat", pollingInfo.m_nCycleOfDeviceHeartbeat);
                initialContent.put("serviceurl", pollingInfo.m_szServiceURL);
                initialContent.put("nextpollingtime", pollingInfo.m_nNextPollingTime);
                initialContent.put("nextreporttime", pollingInfo.m_nNextReportTime);
                initialContent.put("versionfilename", pollingInfo.m_szVersionFileName);
                rawid = db.insert("polling", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Returns a filled XDBPollingInfo for the row identified by rawid, or null when nothing
     * matches; SQL errors become XDBUserDBException(1). Index map: originalurl 1, url 2,
     * periodunit 3, period 4, serviceurl 8, nextpollingtime 9 and versionfilename 11.
     */
    public static XDBPollingInfo xdmDbFetchPollingRow(long rawid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBPollingInfo pollingInfo = null;
        String[] FROM_TABLE = new String[] {"rowid", "originalurl", "url", "periodunit", "period", "time", "range",
                                            "cycleofdeviceheartbeat", "serviceurl", "nextpollingtime", "nextreporttime",
                                            "versionfilename"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return pollingInfo;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "polling", FROM_TABLE, "rowid=" + rawid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    pollingInfo = new XDBPollingInfo();
                    // The URLs are read with plain getString, matching the unencrypted writes in
                    // insert and update.
                    pollingInfo.m_szOrginalUrl = mCursor.getString(1);
                    pollingInfo.m_szUrl = mCursor.getString(2);
                    pollingInfo.m_szPeriodUnit = mCursor.getString(3);
                    pollingInfo.m_nPeriod = mCursor.getInt(4);
                    pollingInfo.m_nTime = mCursor.getInt(5);
                    pollingInfo.m_nRange = mCursor.getInt(6);
                    pollingInfo.m_nCycleOfDeviceHeartbeat = mCursor.getInt(7);
                    pollingInfo.m_szServiceURL = mCursor.getString(8);
                    // The next polling and report times at 9 and 10 are read with getLong; the
                    // other numeric columns fit in an int.
                    pollingInfo.m_nNextPollingTime = mCursor.getLong(9);
                    pollingInfo.m_nNextReportTime = mCursor.getLong(10);
                    pollingInfo.m_szVersionFileName = mCursor.getString(11);
                }
            }

        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return pollingInfo;
    }

    /**
     * Overwrites every polling column of the row rawid. A missing row is not reported, SQL errors
     * become XDBUserDBException(1), and a null database is only logged.
     */
    public static void xdmDbUpdatePollingRow(long rawid, XDBPollingInfo pollingInfo) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("originalurl", pollingInfo.m_szOrginalUrl);
                args.put("url", pollingInfo.m_szUrl);
                args.put("periodunit", pollingInfo.m_szPeriodUnit);
                args.put("period", pollingInfo.m_nPeriod);
                args.put("time", pollingInfo.m_nTime);
                args.put("range", pollingInfo.m_nRange);
                args.put("cycleofdeviceheartbeat", pollingInfo.m_nCycleOfDeviceHeartbeat);
                args.put("serviceurl", pollingInfo.m_szServiceURL);
                args.put("nextpollingtime", pollingInfo.m_nNextPollingTime);
                args.put("nextreporttime", pollingInfo.m_nNextReportTime);
                args.put("versionfilename", pollingInfo.m_szVersionFileName);
                db.update("polling", args, "rowid=" + rawid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when a polling row with this rowid exists; an SQL error or a null cursor gives
     * false.
     */
    public static boolean xdmDbExistsPollingRow(long rawid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "originalurl", "url", "periodunit", "period", "time", "range",
                                            "cycleofdeviceheartbeat", "serviceurl", "nextpollingtime", "nextreporttime",
                                            "versionfilename"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "polling", FROM_TABLE, "rowid=" + rawid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    // AccXListNode
    public static void xdmDbInsertAccXListNodeRow(XDBAccXNodeInfo accxnode) {
        // Adds an accxlistnode row and, like the network insert, discards the rowid that insert
        // returns, so neither the new id nor a failure reaches the caller. All six values are
        // stored as plain text.
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("account", accxnode.m_szAccount);
                initialContent.put("appaddr", accxnode.m_szAppAddr);
                initialContent.put("appaddrport", accxnode.m_szAppAddrPort);
                initialContent.put("clientappauth", accxnode.m_szClientAppAuth);
                initialContent.put("serverappauth", accxnode.m_szServerAppAuth);
                initialContent.put("toconref", accxnode.m_szToConRef);

                db.insert("accxlistnode", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * Returns an XDBAccXNodeInfo with the six text columns of the row, or null when nothing
     * matches; positions 1 to 6 follow the order account, appaddr, appaddrport, clientappauth,
     * serverappauth, toconref. SQL errors become XDBUserDBException(1).
     */
    public static XDBAccXNodeInfo xdmDbFetchAccXListNodeRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBAccXNodeInfo accxnode = null;
        String[] FROM_TABLE = new String[] {"rowid", "account", "appaddr", "appaddrport", "clientappauth",
                                            "serverappauth", "toconref"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return accxnode;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "accxlistnode", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    accxnode = new XDBAccXNodeInfo();
                    accxnode.m_szAccount = mCursor.getString(1);
                    accxnode.m_szAppAddr = mCursor.getString(2);
                    accxnode.m_szAppAddrPort = mCursor.getString(3);
                    accxnode.m_szClientAppAuth = mCursor.getString(4);
                    accxnode.m_szServerAppAuth = mCursor.getString(5);
                    accxnode.m_szToConRef = mCursor.getString(6);
                }
            }

        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return accxnode;
    }

    /**
     * Overwrites all six accxlistnode columns of the given row. A missing row is not reported; SQL
     * errors become XDBUserDBException(1).
     */
    public static void xdmDbUpdateAccXListNodeRow(long rowid, XDBAccXNodeInfo accxnode) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("account", accxnode.m_szAccount);
                args.put("appaddr", accxnode.m_szAppAddr);
                args.put("appaddrport", accxnode.m_szAppAddrPort);
                args.put("clientappauth", accxnode.m_szClientAppAuth);
                args.put("serverappauth", accxnode.m_szServerAppAuth);
                args.put("toconref", accxnode.m_szToConRef);

                db.update("accxlistnode", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when an accxlistnode row with this rowid exists; errors give false.
     */
    public static boolean xdmDbExistsAccXListNodeRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "account", "appaddr", "appaddrport", "clientappauth",
                                            "serverappauth", "toconref"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "accxlistnode", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    /**
     * Returns the new resyncmode rowid, or -1 on a logged failure. The single value is a boolean
     * and is bound as 1 or 0.
     */
    public static long xdmDbInsertResyncModeRow(XDBResyncModeInfo resyncmode) {
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("nonceresyncmode", resyncmode.nNoceResyncMode);

                rawid = db.insert("resyncmode", null, initialContent);
            } catch (SQLException e) {
                Log.E(e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Returns an XDBResyncModeInfo for the row, or null when nothing matches; SQL errors become
     * XDBUserDBException(1).
     */
    public static XDBResyncModeInfo xdmDbFetchResyncModeRow(long rowid) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBResyncModeInfo rsyncmode = null;
        String[] FROM_TABLE = new String[] {"rowid", "nonceresyncmode"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return rsyncmode;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "resyncmode", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    rsyncmode = new XDBResyncModeInfo();
                    // The stored 1 or 0 at index 1 is turned back into the boolean field; only 0
                    // gives false.
                    if (0 == mCursor.getInt(1))
                        rsyncmode.nNoceResyncMode = false;
                    else
                        rsyncmode.nNoceResyncMode = true;
                }
            }

        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return rsyncmode;
    }

    /**
     * Overwrites the one resyncmode column of the given row. A missing row is not reported; SQL
     * errors become XDBUserDBException(1).
     */
    public static void xdmDbUpdateResyncModeRow(long rowid, XDBResyncModeInfo resyncmode) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("nonceresyncmode", resyncmode.nNoceResyncMode);

                db.update("resyncmode", args, "rowid=" + rowid, null);
            } catch (SQLException e) {
                Log.E(e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when a resyncmode row with this rowid exists; an SQL error or a null cursor gives
     * false.
     */
    public static boolean xdmDbExistsResyncModeRow(long rowid) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "nonceresyncmode"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "resyncmode", FROM_TABLE, "rowid=" + rowid, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E(e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    /**
     * Returns the new rowid in the DmAgnetInfo table, or -1 on a logged failure; only m_nAgentType
     * is stored.
     */
    public static long xdmDbSqlAgentInfoInsertRow(XDBAgentInfo DmAgentInfo) {
        long rawid = -1;
        ContentValues initialContent = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db)
            Log.E("db is null");
        else {
            try {
                initialContent.put("AgentType", DmAgentInfo.m_nAgentType);

                rawid = db.insert("DmAgnetInfo", null, initialContent);
            } catch (SQLException e) {
                Log.E( e.toString());
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
        return rawid;
    }

    /**
     * Returns an XDBAgentInfo holding the AgentType at cursor index 1, or null when no row has
     * RowId; SQL errors become XDBUserDBException(1).
     */
    public static XDBAgentInfo xdmDbSqlAgentInfoFetchRow(long RowId) throws XDBUserDBException {
        Cursor mCursor = null;
        XDBAgentInfo DmAgentInfo = null;
        String[] FROM_TABLE = new String[] {"rowid", "AgentType"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return DmAgentInfo;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "DmAgnetInfo", FROM_TABLE, "rowid=" + RowId, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst())) {
                    DmAgentInfo = new XDBAgentInfo();
                    DmAgentInfo.m_nAgentType = mCursor.getInt(1);
                }
            }

        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return DmAgentInfo;
    }

    /**
     * Overwrites AgentType in the row RowId. A missing row is not reported; SQL errors become
     * XDBUserDBException(1), and a null database is only logged.
     */
    public static void xdmDbSqlAgentInfoUpdateRow(long RowId, XDBAgentInfo DmAgentInfo) throws XDBUserDBException {
        ContentValues args = new ContentValues();
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();

        if (null == db)
            Log.E("db is null");
        else {
            try {
                args.put("AgentType", DmAgentInfo.m_nAgentType);
                db.update("DmAgnetInfo", args, "rowid=" + RowId, null);
            } catch (SQLException e) {
                Log.E( e.toString());
                throw new XDBUserDBException(1);
            } finally {
                FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
            }
        }
    }

    /**
     * True only when a DmAgnetInfo row with RowId exists; an SQL error or a null cursor gives
     * false.
     */
    public static boolean xdmDbSqlAgentInfoExistsRow(long RowId) {
        Cursor mCursor = null;
        boolean bRet = false;
        String[] FROM_TABLE = new String[] {"rowid", "AgentType"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return bRet;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "DmAgnetInfo", FROM_TABLE, "rowid=" + RowId, null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return bRet;
            }

            if (mCursor.getCount() > 0)
                bRet = true;

        } catch (SQLException e) {
            Log.E( e.toString());
            bRet = false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bRet;
    }

    /**
     * Reads only the status column of fumo row 1, the rowid a first insert into a new or reset
     * fumo table receives. It returns 0 when the database, cursor or row is missing or the query
     * fails, so 0 cannot be told apart from a stored status of 0. Errors are logged and never
     * thrown.
     */
    public static int xdmDbsqlGetFUMOStatus() {
        Cursor mCursor = null;
        int nStatus = 0;
        String[] FROM_TABLE = new String[] {"status"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return nStatus;
        }

        try {
            // With a one-column projection the value sits at cursor index 0, not at the position
            // it has in xdmDbFetchFUMORow.
            mCursor = db.query(true, /* distinct */
                    "fumo", FROM_TABLE, "rowid=1", null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
                return nStatus;
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst()))
                    nStatus = mCursor.getInt(0);
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        // The log line runs after the finally on every path that does not return early, including
        // after a caught SQLException, and prints the value being returned.
        Log.I("xdbsqlGetFUMOStatus : "+nStatus);
        return nStatus;
    }

    /**
     * Reads initiatedtype from fumo row 1 only; a missing database, cursor or row, or a failed
     * query, returns 0 without throwing, so 0 also stands for no data.
     */
    public static int xdmdbsqlGetFumoInitType() {
        Cursor mCursor = null;
        int nInitType = 0;
        String[] FROM_TABLE = new String[] {"initiatedtype"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return nInitType;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "fumo", FROM_TABLE, "rowid=1", null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst()))
                    nInitType = mCursor.getInt(0);
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return nInitType;
    }

    /**
     * Reads sessionsavestate from profilelist row 1 only; it returns 0 when the row is missing or
     * the query fails, so callers cannot tell that case from a stored 0.
     */
    public static int xdmdbsqlGetNotiSaveState() {
        Cursor mCursor = null;
        int nStatus = 0;
        String[] FROM_TABLE = new String[] {"sessionsavestate"};
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return nStatus;
        }

        try {
            mCursor = db.query(true, /* distinct */
                    "profilelist", FROM_TABLE, "rowid=1", null, null, null, null, null);

            if (null == mCursor) {
                Log.E("cursor is null");
            } else {
                if ((mCursor.getCount() > 0) && (mCursor.moveToFirst()))
                    nStatus = mCursor.getInt(0);
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return nStatus;
    }

    /**
     * Looks the name up in sqlite_master, SQLite's schema table, binding it as an argument rather
     * than concatenating it, so any string can be passed. The comparison is the default
     * case-sensitive one; for example, the agent table matches only as DmAgnetInfo. Every
     * exception, not only SQLException, is logged and turns into false.
     */
    public static boolean xdmdbsqlGetExistsTable(String szTableName) {
        boolean bResult = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // The handle is obtained inside the try, so an exception thrown while opening the
            // database is caught as well; the finally passes db to the close helper on every path
            // out of the try.
            db = FotaProviderApplication.xdmDbGetReadableDatabase();
            if (null == db) {
                Log.I("db is null");
                return bResult;
            }

            // In sqlite_master, tbl_name also names the owning table for index and trigger
            // entries, so one table can appear in several rows; only whether the count is above
            // zero matters.
            cursor = db.query(true, /* distinct */
                    "sqlite_master", new String[] {"tbl_name"}, "tbl_name = ?", new String[] {szTableName}, null, null,
                    null, null, null);

            if (null == cursor) {
                Log.I("cursor is null");
                return bResult;
            }

            // Any matching catalogue row makes the result true, whether or not the table holds any
            // data rows.
            if (cursor.getCount() > 0)
                bResult = true;

        } catch (Exception e) {
            Log.E(e.toString());
            bResult = false;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return bResult;
    }
}
