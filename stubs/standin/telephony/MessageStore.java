// Stand-in for the platform's message providers (the telephony provider's content://sms, content://mms
// and content://mms-sms), which the phone's messaging app writes and this app reads: SMS rows, MMS
// rows with their addresses (content://mms/ID/addr) and parts (content://mms/ID/part, the data of a
// non-text part in a file opened through content://mms/part/ID), conversation threads found or made
// for a set of recipients (content://mms-sms/threadID?recipient=...), the threads and their
// canonical addresses (content://mms-sms/threads, content://mms-sms/canonical-addresses), and the
// WAP push messages (content://mms-sms/wap-push-messages). Columns are the public ones of
// android.provider.Telephony and those a Samsung phone's provider adds (app_id, group_id, hidden,
// callback_number, delivery_date, reserved, sim_slot, sim_imsi, a thread's is_mute). A message
// inserted into a box (sms/inbox, mms/sent, ...) gets that box's type; an SMS without a thread
// joins the thread of its address; a message's creator is the package that wrote it. Every change
// is announced on its URI and on content://mms-sms/, as the platform does.
// The runner or a test registers one instance under the authorities sms, mms and mms-sms (under
// Robolectric: Robolectric.buildContentProvider(...).create(a ProviderInfo with AUTHORITIES) and
// ShadowContentResolver.registerProviderInternal for each).
package standin.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class MessageStore extends ContentProvider {
    /** Its authorities, as a provider declares them. */
    public static final String AUTHORITIES = "sms;mms;mms-sms";

    private static final int SMS = 1;
    private static final int SMS_ID = 2;
    private static final int SMS_BOX = 3;
    private static final int MMS = 10;
    private static final int MMS_ID = 11;
    private static final int MMS_BOX = 12;
    private static final int MMS_ADDR = 13;
    private static final int MMS_PARTS = 14;
    private static final int PART_ID = 15;
    private static final int THREAD_ID = 20;
    private static final int CANONICAL_ADDRESSES = 21;
    private static final int WAP_PUSH_MESSAGES = 22;
    private static final int THREADS = 23;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "*", SMS_BOX);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "part/#", PART_ID);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms", "#/part", MMS_PARTS);
        MATCHER.addURI("mms", "*", MMS_BOX);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        MATCHER.addURI("mms-sms", "wap-push-messages", WAP_PUSH_MESSAGES);
        MATCHER.addURI("mms-sms", "threads", THREADS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "standin-telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                        + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                        + " service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                        + " error_code INTEGER DEFAULT 0, creator TEXT, app_id INTEGER DEFAULT 0,"
                        + " group_id INTEGER, hidden INTEGER DEFAULT 0, callback_number TEXT,"
                        + " delivery_date INTEGER, reserved INTEGER DEFAULT 0, sim_slot INTEGER DEFAULT 0,"
                        + " sim_imsi TEXT)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT,"
                        + " exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER,"
                        + " rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT,"
                        + " retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                        + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT,"
                        + " text_only INTEGER DEFAULT 0, app_id INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0,"
                        + " reserved INTEGER DEFAULT 0, sim_slot INTEGER DEFAULT 0, sim_imsi TEXT)");
                db.execSQL("CREATE TABLE wpm (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                        + " body TEXT, href TEXT, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                        + " locked INTEGER DEFAULT 0, creator TEXT, app_id INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER,"
                        + " address TEXT, type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0,"
                        + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT,"
                        + " ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                        + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                        + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0,"
                        + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0,"
                        + " is_mute INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == THREAD_ID) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Telephony.Threads._ID});
            cursor.addRow(new Object[] {threadFor(uri.getQueryParameters("recipient"))});
            return cursor;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(match, uri));
        String where = where(match, uri);
        if (where != null) {
            builder.appendWhere(where);
        }
        return acrossProcesses(builder.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder));
    }

    /** The cursor as an app in another process gets it, where column names match in any letter case. */
    private static Cursor acrossProcesses(Cursor cursor) {
        return new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String columnName) {
                String[] names = getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase(columnName)) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getColumnIndexOrThrow(String columnName) {
                int index = getColumnIndex(columnName);
                if (index < 0) {
                    throw new IllegalArgumentException("column '" + columnName + "' does not exist");
                }
                return index;
            }
        };
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        // Any calling package can write messages here. On the platform since Android 4.4, only the
        // default SMS app's writes to these providers take effect, and writes from other apps are
        // silently dropped.
        int match = MATCHER.match(uri);
        ContentValues values = new ContentValues(given);
        List<String> segments = uri.getPathSegments();
        Uri base;
        switch (match) {
            case SMS:
            case SMS_BOX:
                if (match == SMS_BOX && !values.containsKey(Telephony.Sms.TYPE)) {
                    values.put(Telephony.Sms.TYPE, smsType(segments.get(0)));
                }
                if (!values.containsKey(Telephony.Sms.DATE)) {
                    values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                }
                if (!values.containsKey(Telephony.Sms.THREAD_ID) && values.getAsString(Telephony.Sms.ADDRESS) != null) {
                    List<String> address = new ArrayList<String>();
                    address.add(values.getAsString(Telephony.Sms.ADDRESS));
                    // The thread found or made here keeps its default date, message_count, snippet
                    // and read values, because nothing here updates them. The platform's database
                    // triggers refresh those thread columns whenever a message is inserted,
                    // updated or deleted.
                    values.put(Telephony.Sms.THREAD_ID, threadFor(address));
                }
                base = Telephony.Sms.CONTENT_URI;
                break;
            case MMS:
            case MMS_BOX:
                if (match == MMS_BOX) {
                    values.put(Telephony.Mms.MESSAGE_BOX, mmsBox(segments.get(0)));
                }
                if (!values.containsKey(Telephony.Mms.DATE)) {
                    values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000L);
                }
                base = Telephony.Mms.CONTENT_URI;
                break;
            case MMS_ADDR:
                values.put(Telephony.Mms.Addr.MSG_ID, Long.parseLong(segments.get(0)));
                base = uri;
                break;
            case MMS_PARTS:
                values.put(Telephony.Mms.Part.MSG_ID, Long.parseLong(segments.get(0)));
                base = Uri.parse("content://mms/part");
                break;
            default:
                throw new IllegalArgumentException("no insert into " + uri);
        }
        if ((match == SMS || match == SMS_BOX || match == MMS || match == MMS_BOX)
                && !values.containsKey(Telephony.Sms.CREATOR)) {
            values.put(Telephony.Sms.CREATOR, getCallingPackage() != null ? getCallingPackage() : getContext().getPackageName());
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id = db.insert(table(match, uri), null, values);
        if (id < 0) {
            return null;
        }
        if (match == MMS_PARTS && !isTextType(values.getAsString(Telephony.Mms.Part.CONTENT_TYPE))) {
            ContentValues data = new ContentValues();
            data.put(Telephony.Mms.Part._DATA, new File(partsDir(), "PART_" + id).getPath());
            db.update("part", data, "_id=?", new String[] {Long.toString(id)});
        }
        Uri inserted = ContentUris.withAppendedId(base, id);
        notifyChange(uri);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = mHelper.getWritableDatabase().update(table(match, uri), values,
                combine(where(match, uri), selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = combine(where(match, uri), selection);
        if (match == PART_ID || match == MMS_PARTS) {
            Cursor c = mHelper.getReadableDatabase().query("part", new String[] {Telephony.Mms.Part._DATA},
                    where, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
            c.close();
        }
        // Deleting an MMS message (mms, mms/ID or a box) removes only its pdu row, leaving its
        // addr and part rows and any part files behind. The platform's provider deletes those
        // along with the message.
        int count = mHelper.getWritableDatabase().delete(table(match, uri), where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PART_ID) {
            throw new FileNotFoundException(uri + " has no file");
        }
        Cursor c = mHelper.getReadableDatabase().query("part", new String[] {Telephony.Mms.Part._DATA},
                "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException(uri + " has no file");
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // This returns null for every URI. The platform's message providers return a MIME type for
        // each message URI they handle.
        return null;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null);
    }

    private File partsDir() {
        File dir = new File(getContext().getFilesDir(), "standin-mms-parts");
        dir.mkdirs();
        return dir;
    }

    /**
     * The thread whose recipients are exactly these addresses (numbers compared as phone numbers),
     * made when there is none yet.
     */
    private long threadFor(List<String> recipients) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        TreeSet<Long> ids = new TreeSet<Long>();
        for (String recipient : recipients) {
            long id = -1;
            Cursor c = db.query("canonical_addresses", new String[] {"_id", "address"}, null, null, null, null, null);
            while (id < 0 && c.moveToNext()) {
                if (recipient.equals(c.getString(1)) || PhoneNumberUtils.compare(recipient, c.getString(1))) {
                    id = c.getLong(0);
                }
            }
            c.close();
            if (id < 0) {
                ContentValues values = new ContentValues();
                values.put("address", recipient);
                id = db.insert("canonical_addresses", null, values);
            }
            ids.add(id);
        }
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[] {"_id"}, "recipient_ids=?", new String[] {recipientIds},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case SMS: case SMS_ID: case SMS_BOX: return "sms";
            case MMS: case MMS_ID: case MMS_BOX: return "pdu";
            case MMS_ADDR: return "addr";
            case MMS_PARTS: case PART_ID: return "part";
            case CANONICAL_ADDRESSES: return "canonical_addresses";
            case WAP_PUSH_MESSAGES: return "wpm";
            case THREADS: return "threads";
            default: throw new IllegalArgumentException("unknown URI " + uri);
        }
    }

    /** The rows a URI names, as a condition; its values are digits the matcher checked. */
    private static String where(int match, Uri uri) {
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case SMS_ID: case MMS_ID: case PART_ID: return "_id=" + uri.getLastPathSegment();
            case SMS_BOX: return "type=" + smsType(segments.get(0));
            case MMS_BOX: return "msg_box=" + mmsBox(segments.get(0));
            case MMS_ADDR: return "msg_id=" + segments.get(0);
            case MMS_PARTS: return "mid=" + segments.get(0);
            default: return null;
        }
    }

    private static String combine(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    private static int smsType(String box) {
        switch (box) {
            case "inbox": return Telephony.Sms.MESSAGE_TYPE_INBOX;
            case "sent": return Telephony.Sms.MESSAGE_TYPE_SENT;
            case "draft": return Telephony.Sms.MESSAGE_TYPE_DRAFT;
            case "outbox": return Telephony.Sms.MESSAGE_TYPE_OUTBOX;
            case "failed": return Telephony.Sms.MESSAGE_TYPE_FAILED;
            case "queued": return Telephony.Sms.MESSAGE_TYPE_QUEUED;
            default: throw new IllegalArgumentException("no SMS box " + box);
        }
    }

    private static int mmsBox(String box) {
        switch (box) {
            case "inbox": return Telephony.Mms.MESSAGE_BOX_INBOX;
            case "sent": return Telephony.Mms.MESSAGE_BOX_SENT;
            case "drafts": return Telephony.Mms.MESSAGE_BOX_DRAFTS;
            case "outbox": return Telephony.Mms.MESSAGE_BOX_OUTBOX;
            default: throw new IllegalArgumentException("no MMS box " + box);
        }
    }

    private static boolean isTextType(String type) {
        return "text/plain".equalsIgnoreCase(type) || "application/smil".equalsIgnoreCase(type)
                || "text/html".equalsIgnoreCase(type);
    }
}
