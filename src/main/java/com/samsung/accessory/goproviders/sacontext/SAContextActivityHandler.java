/*
 * Builds the Intent that opens a phone app screen for an application name, a screen type and a
 * JSON array of extra data, picking the target by probing installed packages and content
 * providers. getIntent maps the name, pulls an item id from the extras with getItemId, and for
 * message types resolves the conversation thread through getThreadId or queryThreadExist before
 * choosing a conversation, cover or launcher intent. isEmailCheck, isSingleCheck and
 * isIntentAvailable choose among app variants by which packages or actions exist. Two static
 * package-name fields are rewritten during getIntent and then read by the same call.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract.Contacts;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SAContextActivityHandler {


    /**
     * Return values of isSingleCheck: 2 when the newer package is installed, 1 for the older one,
     * and SIGNLE_NOT (-1) for neither.
     */
    public static final int SIGNLE_MOBILEMYSINGLE = 1;
    public static final int SIGNLE_NEXTMOBILEMYSINGLE = 2;

    /**
     * isEmailCheck returns one of these three; any value other than LEGACY sends getIntent to the
     * MessageListXL component.
     */
    public static final int EMAIL_APP_TYPE_LEGACY = 1;    // Legacy
    public static final int EMAIL_APP_TYPE_FIVE_APK = 2;  // 5 divided Apks
    public static final int EMAIL_APP_TYPE_ONE_APK = 3;    // One Apk

    public static final int SIGNLE_NOT = -1;

    /**
     * Both names are mutable statics: getIntent overwrites MESSAGE_PACKAGE_NAME for message types
     * and getContactsPackageName may replace CONTACTS_PACKAGE_NAME; nothing sets either back to
     * its default.
     */
    public static String MESSAGE_PACKAGE_NAME = "com.android.mms";
    public static String CONTACTS_PACKAGE_NAME = "com.android.contacts";

    public static final String TAG = "SAContextActivityHandler";

    /**
     * Thread list URI queried by queryThreadExist to check that a conversation id exists.
     */
    public static final Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();

    /**
     * Returns a new Intent on each call; when the name or type matches no branch, or a needed item
     * id is missing, the Intent gets no action or component, apart from the message-package step
     * at the end. Ids handed to Long.valueOf or Integer.valueOf must be decimal strings, since
     * those throw NumberFormatException otherwise.
     */
    @SuppressLint("LongLogTag")
    public static Intent getIntent(Context context, String application, String type, JSONArray extraData, boolean isNotiOnCover) {

        Log.d(TAG, "getIntent : application = " + application);
        // Runs first so the contacts branch below reads the SDK-dependent package name.
        getContactsPackageName();
        // All branches compare against the mapped name, not the raw argument.
        application = SAContextModel.Applications.getName(application);
        Intent intent = new Intent();
        if ("phone".equals(application)) {
            if ("history".equals(type)) {
                intent.setAction("com.android.phone.action.RECENT_CALLS");
            }
        } else if ("contacts".equals(application)) {
            if ("favorites".equals(type)) {
                intent.setAction(CONTACTS_PACKAGE_NAME + ".action.LIST_STARRED");
            } else if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                if (itemId != null) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName(CONTACTS_PACKAGE_NAME, CONTACTS_PACKAGE_NAME + ".activities.ContactDetailActivity");
                    Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.valueOf(itemId));
                    intent.setData(contactUri);
                }
            }
        } else if ("sms".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                if (itemId != null) {
                    Uri uri = Sms.CONTENT_URI;
                    String[] SMS_THREAD_ID_PROJECTION = { Sms.THREAD_ID };
                    long threadId = getThreadId(context, uri.buildUpon().appendPath(itemId).build(), SMS_THREAD_ID_PROJECTION, null, null);
                    Log.d(TAG, "sms threadId " + threadId);
                    if (threadId > 0 && isNotiOnCover) {
                        // The cover intent gets the base provider URI, not the per-message one,
                        // along with the numeric message id.
                        setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(itemId));
                    } else if (threadId > 0) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri threadUri = MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                        intent.setData(threadUri);
                    } else {
                        setDefaultMessageIntent(intent);
                    }
                }
            }
        } else if ("cb-msg".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                if (itemId != null) {
                    // Cell broadcast messages are read from the same SMS provider and handled
                    // exactly like the sms branch.
                    Uri uri = Sms.CONTENT_URI;
                    String[] CB_THREAD_ID_PROJECTION = { Sms.THREAD_ID };
                    long threadId = getThreadId(context, uri.buildUpon().appendPath(itemId).build(), CB_THREAD_ID_PROJECTION, null, null);
                    Log.d(TAG, "cb msg threadId " + threadId);
                    if (threadId > 0 && isNotiOnCover) {
                        setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(itemId));
                    } else if (threadId > 0) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri threadUri = MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                        intent.setData(threadUri);
                    } else {
                        setDefaultMessageIntent(intent);
                    }
                }
            }
        } else if ("mms".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                if (itemId != null) {
                    // MMS rows come from the MMS provider; the thread handling that follows
                    // matches the sms branch.
                    Uri uri = Mms.CONTENT_URI;
                    String[] MMS_THREAD_ID_PROJECTION = { Mms.THREAD_ID };
                    long threadId = getThreadId(context, uri.buildUpon().appendPath(itemId).build(), MMS_THREAD_ID_PROJECTION, null, null);
                    Log.d(TAG, "mms threadId " + threadId);
                    if (threadId > 0 && isNotiOnCover) {
                        setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(itemId));
                    } else if (threadId > 0) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri threadUri = MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                        intent.setData(threadUri);
                    } else {
                        setDefaultMessageIntent(intent);
                    }
                }
            }
        } else if ("cmas".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                if (itemId != null) {
                    Uri uri = Uri.parse("content://sms/cmas");
                    String[] CMAS_THREAD_ID_PROJECTION = { "cmas.thread_id" };
                    // The selection requires the id to match both the sms row and the cmas row, so
                    // itemId is passed twice as the selection arguments.
                    long threadId = getThreadId(context, uri.buildUpon().appendPath(itemId).build(), CMAS_THREAD_ID_PROJECTION,
                            "sms._id = ? and cmas.sms_id = ?", new String[] { itemId, itemId });
                    Log.d(TAG, "cmas threadId " + threadId);
                    if (threadId > 0 && isNotiOnCover) {
                        setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(itemId));
                    } else if (threadId > 0) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri threadUri = MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                        intent.setData(threadUri);
                    } else {
                        setDefaultMessageIntent(intent);
                    }
                }
            }
        } else if ("wap-push".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                if (itemId != null) {
                    // WAP push messages are read from the wap-push-messages path under the MmsSms
                    // provider URI.
                    Uri uri = Uri.withAppendedPath(MmsSms.CONTENT_URI, "wap-push-messages");
                    String[] WAPPUSH_THREAD_ID_PROJECTION = { Mms.THREAD_ID };
                    long threadId = getThreadId(context, uri.buildUpon().appendPath(itemId).build(), WAPPUSH_THREAD_ID_PROJECTION, null, null);
                    Log.d(TAG, "wap push threadId " + threadId);
                    if (threadId > 0 && isNotiOnCover) {
                        setMissedMsgActivityIntent(intent, threadId, uri.toString(), Long.valueOf(itemId));
                    } else if (threadId > 0) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri threadUri = MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(Long.toString(threadId)).build();
                        intent.setData(threadUri);
                    } else {
                        setDefaultMessageIntent(intent);
                    }
                }
            }
        } else if ("directdisplaymessage".equals(application)) {
            if ("detail-view".equals(type)) {
                // Here the item id already is a thread id, so it is only checked for existence; a
                // missing or unknown thread opens the launcher intent.
                String threadId = getItemId(extraData);
                Log.d(TAG, "directDisplayMessage threadId " + threadId);
                if (threadId != null && queryThreadExist(Long.valueOf(threadId), context)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri threadUri = MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendPath(threadId).build();
                    intent.setData(threadUri);
                } else {
                    setDefaultMessageIntent(intent);
                }

            }
        } else if ("email".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                // The installed email variant picks the target; non-legacy variants need an item
                // id and open MessageListXL in a new, cleared task with the id as a long
                // MESSAGE_ID extra.
                int type_email = isEmailCheck(context);
                if (type_email != EMAIL_APP_TYPE_LEGACY) {
                    if (itemId != null) {
                        // This string is the package part of the ComponentName: the provider
                        // package for the one-APK layout, the ui package for the five-APK layout.
                        String className = "com.samsung.android.email.provider";
                        if (type_email == EMAIL_APP_TYPE_FIVE_APK) {
                            className = "com.samsung.android.email.ui";
                        }

                        ComponentName component = new ComponentName(className, "com.samsung.android.email.ui.activity.MessageListXL");

                        intent.setComponent(component);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("MESSAGE_ID", Long.valueOf(itemId));
                    }
                } else {
                    // Legacy email opens its Welcome activity with the id under the message view
                    // extra key.
                    if (itemId != null) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.email", "com.android.email.activity.Welcome");
                        intent.setType("vnd.android.cursor.item/email");
                        intent.putExtra("com.android.email.MessageView_message_id", Long.valueOf(itemId));
                        intent.putExtra("com.android.email.LogProvider", "com.android.email.LogProvider");
                    }
                }

            }
        } else if ("calendar".equals(application)) {
            // Calendar has no detail-view check: with an item id present the action is VIEW for
            // any type, and only the two detail types add a target.
            String itemId = getItemId(extraData);
            if (itemId != null) {
                intent.setAction(Intent.ACTION_VIEW);

                if ("detail-view-task".equals(type)) {
                    intent.setClassName("com.android.calendar", "com.android.calendar.task.TaskInfoActivity");
                    intent.setData(Uri.parse("content://com.android.calendar/tasks/" + itemId));
                } else if ("detail-view-event".equals(type)) {
                    // Events use the CalendarContract events URI with the id appended.
                    Uri calender = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(itemId));
                    intent.setData(calender);
                }
            }
        } else if ("accuweather".equals(application)) {
            if ("detail-view".equals(type)) {
                String mAWClockIntentId = "";
                // Each later available action replaces the earlier one, so the last match wins: if
                // MENU_DETAIL and the weather DETAIL action both resolve, DETAIL is used.
                if (isIntentAvailable(context, "com.samsung.sec.android.widgetapp.intent.action.MENU_TWTABS")) {
                    mAWClockIntentId = "com.samsung.sec.android.widgetapp.intent.action.MENU_TWTABS";
                }
                if (isIntentAvailable(context, "com.samsung.sec.android.widgetapp.intent.action.MENU_DETAIL")) {
                    mAWClockIntentId = "com.samsung.sec.android.widgetapp.intent.action.MENU_DETAIL";
                }

                if (isIntentAvailable(context, "com.samsung.sec.android.widgetapp.intent.action.MENU_DETAIL_GL")) {
                    mAWClockIntentId = "com.samsung.sec.android.widgetapp.intent.action.MENU_DETAIL_GL";
                }

                if (isIntentAvailable(context, "com.samsung.android.weather.intent.action.DETAIL")) {
                    mAWClockIntentId = "com.samsung.android.weather.intent.action.DETAIL";
                }
                Log.d(TAG, "Accuweather intent = " + mAWClockIntentId);
                if (mAWClockIntentId != "") {
                    intent.setAction(mAWClockIntentId);
                    intent.putExtra("searchlocation", "cityId:current");
                } else {
                    Log.d(TAG, "intent is not available");
                }
            }
        } else if ("mobilemysingle".equals(application)) {
            if ("detail-view".equals(type)) {

                // -999 stays when the id cannot be parsed, including a null id, since
                // Integer.parseInt throws NumberFormatException for both.
                int itemInt_id = -999;
                String itemId = getItemId(extraData);
                int type_mobilemysingle = isSingleCheck(context);
                if (type_mobilemysingle == SIGNLE_NEXTMOBILEMYSINGLE) {
                    try {
                        itemInt_id = Integer.parseInt(itemId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Negative ids open the approval detail and the rest open the mail detail, so
                    // -3 gives approval id -3 and 12 gives mail id 12; a non-null id that fails to
                    // parse reaches the approval branch with -999.
                    if (itemId != null && itemInt_id < 0) {
                        intent.setAction("com.sds.mms.ui.intent.action.SHOW_NEWAPPROVAL");
                        intent.setClassName("com.sds.mms.ui", "com.sds.mms.ui.approval.ApprovalItemDetailUI");
                        intent.putExtra("startTab", "Pending");
                        intent.putExtra("com.sds.mms.ui.approval_id", itemInt_id);
                    } else if (itemId != null) {
                        intent.setAction("com.sds.mms.ui.intent.action.SHOW_NEWMAIL");
                        intent.setClassName("com.sds.mms.ui", "com.sds.mms.ui.mail.MailItemDetailUI");
                        intent.putExtra("com.sds.mms.ui.mail_id", Integer.valueOf(itemId));
                    }
                } else if (type_mobilemysingle == SIGNLE_MOBILEMYSINGLE) {

                    if (itemId != null && Integer.valueOf(itemId) == itemInt_id) {
                        intent.setAction("com.sds.mobiledesk.intent.action.SHOW_NEWAPPROVAL");
                        intent.setClassName("com.sds.mobiledesk", "com.sds.mobiledesk.main.MainTabUI");
                        intent.putExtra("startTab", "Pending");
                        intent.putExtra("com.sds.mobiledesk.approval_id", itemInt_id);
                    } else if (itemId != null) {
                        intent.setAction("com.sds.mobiledesk.intent.action.SHOW_NEWMAIL");
                        intent.setClassName("com.sds.mobiledesk", "com.sds.mobiledesk.ui.mail.MailViewUI");
                        intent.putExtra("com.sds.mobiledesk.mail_id", Integer.valueOf(itemId));
                    }

                } else {
                    Log.d(TAG, "don't have single");
                }
            }
        } else if ("wallet".equals(application)) {
            if ("detail-view".equals(type)) {
                String itemId = getItemId(extraData);
                // The ticket id is passed as a string, unlike the numeric ids of the other
                // branches.
                if (itemId != null) {
                    intent.setAction("com.sec.android.wallet.action.VIEW_TICKET");
                    intent.putExtra("TICKET_ID", itemId);
                    intent.putExtra("COME_B_PROJECT", true);
                }
            }
        } else if ("svoice".equals(application)) {
            {
                // Set for any type; the extra data is not read.
                intent.setAction("com.svoice.action.smartrelay");
                intent.setPackage("com.samsung.svoiceprovider");
            }
        }
        
        // Every message-type result is pinned to the message app package, the launcher fallback
        // included, so the Intent resolves only within that package.
        if ( "sms".equals(application) || "mms".equals(application) || "cb-msg".equals(application) ||
             "cmas".equals(application) || "wap-push".equals(application) || "directdisplaymessage".equals(application) ) {
            Log.e(TAG, "App is a message type");
            // The looked-up name is also written to the static MESSAGE_PACKAGE_NAME.
            MESSAGE_PACKAGE_NAME = getMessagePackageName(context);
            intent.setPackage(MESSAGE_PACKAGE_NAME);
        }

        return intent;
    }

    /**
     * Turns the passed Intent into a MAIN/LAUNCHER intent, which, once getIntent pins the package,
     * opens the message app's start screen.
     */
    private static void setDefaultMessageIntent(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Adds the thread id, the provider URI string and the message id as extras for the cover
     * missed-message action.
     */
    private static void setMissedMsgActivityIntent(Intent intent, long threadId, String uri, long msId) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction("com.android.mms.cover.MissedMsgActivity");
        intent.putExtra("thread_id", threadId);
        intent.putExtra("NOTIFICATION_ITEM_URI", uri);
        intent.putExtra("msg_id", msId);
    }

    /**
     * Scans the array in order and returns the item-id of the first object that has one, so a
     * later duplicate is ignored; a numeric value such as 42 comes back as the string 42. Returns
     * null for a null array, when no object has the key, or when an element is not a JSON object,
     * since the JSONException ends the scan.
     */
    private static String getItemId(JSONArray extraData) {
        String itemId = null;
        JSONObject obj;

        if (extraData != null) {
            for (int i = 0; i < extraData.length(); i++) {
                try {
                    obj = extraData.getJSONObject(i);
                    if (obj.has("item-id")) {
                        itemId = obj.getString("item-id");
                        return itemId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return itemId;
                }
            }
        } else {
            Log.e(TAG, "getItemId, extraData is null!!");
        }
        return itemId;
    }

    @SuppressLint("LongLogTag")
    public static long getThreadId(Context context, Uri uri, String[] projection, String where, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
        long threadId = -1;
        if (cursor == null) {
            Log.e(TAG, "cursor = null");
            return threadId;
        }
        try {
            if (cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndex(Mms.THREAD_ID));
            } else {
                Log.e(TAG, "thread id not found");
                threadId = -1;
            }

        } finally {
            // The cursor is closed on every path out of the try, including an exception from
            // getLong.
            if (cursor != null) {
                cursor.close();
            }
        }

        return threadId;
    }

    /**
     * True when the thread list has at least one row whose _id equals the given id; a null cursor
     * counts as not existing.
     */
    public static boolean queryThreadExist(long threadId, Context context) {
        boolean isExist = false;

        Cursor cursor = context.getContentResolver().query(sAllThreadsUri, new String[] { Threads._ID },
                Threads._ID + "=" + Long.toString(threadId), null, null);
        if (cursor == null) {
            return isExist;
        }
        try {
            if (cursor.getCount() > 0) {
                isExist = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    /**
     * Resolves the action against activities that accept the default category and reports whether
     * the first match is exported; no match gives false.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo.size() == 0) {
            return false;
        }
        return resolveInfo.get(0).activityInfo.exported;
    }

    @SuppressLint("LongLogTag")
    public static int isEmailCheck(Context sContext) {
        int type_email = EMAIL_APP_TYPE_LEGACY;
        try {
            sContext.getPackageManager().getPackageInfo("com.samsung.android.email.sync", PackageManager.GET_META_DATA);

            type_email = EMAIL_APP_TYPE_FIVE_APK;
            Log.d(TAG, "Email is 5APK type.");
        } catch (NameNotFoundException e) {
            try {
                sContext.getPackageManager().getPackageInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);

                type_email = EMAIL_APP_TYPE_ONE_APK;
                Log.d(TAG, "Email is one apk type.");
            } catch (NameNotFoundException e1) {
                type_email = EMAIL_APP_TYPE_LEGACY;
                Log.d(TAG, "Email is legacy type.");
            }
        }

        return type_email;
    }

    /**
     * Same probing order as isEmailCheck: the newer package first, then the older one, else
     * SIGNLE_NOT.
     */
    public static int isSingleCheck(Context sContext) {
        int single_type = SIGNLE_NOT;
        try {
            sContext.getPackageManager().getPackageInfo("com.sds.mms.ui", PackageManager.GET_META_DATA);

            single_type = SIGNLE_NEXTMOBILEMYSINGLE;
            Log.d(TAG, "Single is SIGNLE_NEXTMOBILEMYSINGLE.");
        } catch (NameNotFoundException e) {
            try {
                sContext.getPackageManager().getPackageInfo("com.sds.mobiledesk", PackageManager.GET_META_DATA);

                single_type = SIGNLE_MOBILEMYSINGLE;
                Log.d(TAG, "Single is SIGNLE_MOBILEMYSINGLE..");
            } catch (NameNotFoundException e1) {
                single_type = SIGNLE_NOT;
                Log.d(TAG, "Single is  SIGNLE_NOT");
            }
        }

        return single_type;
    }

    /**
     * Uses the floating-feature message package only when it differs from com.android.mms and is
     * installed; otherwise returns com.android.mms.
     */
    public static String getMessagePackageName(Context context) {
        String packageName = "com.android.mms";
        String messagePackageNameFromFloatingfeature = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME",
                packageName);
        if (!packageName.equals(messagePackageNameFromFloatingfeature)) {
            try {
                context.getPackageManager().getPackageInfo(messagePackageNameFromFloatingfeature, 0);
                packageName = messagePackageNameFromFloatingfeature;
            } catch (NameNotFoundException e) {
                // configured package is not installed, keep the default one
            }
        }
        return packageName;
    }
    
    public static void getContactsPackageName() {
        // SDK_INT above 24 means API 25 and later; on older versions the field keeps whatever
        // value it already has.
        if(Build.VERSION.SDK_INT > 24) {
            CONTACTS_PACKAGE_NAME = "com.samsung.android.contacts";
        }
        Log.d(TAG, "CONTACT PACKAGE NAME : " +CONTACTS_PACKAGE_NAME);
    }

    /**
     * The two listed models give false whatever their manufacturer; every other device is judged
     * by a case-insensitive manufacturer match.
     */
    public static boolean isSamsungDevice() {
        if (isSamsungGEDModel()) return false;
        return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    public static boolean isSamsungGEDModel() {
        // Matches by substring, so any model string that contains either code, with any prefix or
        // suffix, counts.
        if (Build.MODEL != null &&
                (Build.MODEL.contains("SM-G900FG") || Build.MODEL.contains("GT-I9505G"))) {
            Log.d(TAG, "SamsungGEDModel : " + Build.MODEL);
            return true;
        }
        return false;
    }

}
