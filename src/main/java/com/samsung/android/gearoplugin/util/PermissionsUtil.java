/*
 * Finds which runtime permissions the app still lacks and tells the user about them.
 * getPermissionList checks a fixed set of permissions and returns the missing ones.
 * postRequestPermissionNotification turns that list into a message through getFormattedList, which
 * groups permissions by their platform permission group label. It then posts a notification whose
 * action opens this app's system details screen, built by getManagePermissionsIntent, and
 * removeRequestPermissionNotification cancels it by the same id. A separate pair of methods stores
 * and reads per-code "never show" flags in one private preferences file.
 */
package com.samsung.android.gearoplugin.util;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class PermissionsUtil
{
    private static final String TAG = PermissionsUtil.class.getSimpleName();
    /**
     * Request codes are distinct ints from 1001 to 1022 but are not declared in numeric order,
     * since 1021 and 1022 sit between 1005 and 1006. Any new code must differ from all of them to
     * stay distinguishable.
     */
    public static final int REQUEST_PERMISSION_CONNECTION_SMS = 1001;
    public static final int REQUEST_PERMISSION_CONNECTION_PHONE_STATE = 1002;
    public static final int REQUEST_PERMISSION_CONNECTION_STORAGE = 1003;
    public static final int REQUEST_PERMISSION_CONNECTION_CALENDAR = 1004;
    public static final int REQUEST_PERMISSION_CONNECTION_WRITE_CONTACTS = 1005;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_COARSE_LOCATION = 1021;
    public static final int REQUEST_PERMISSION_CONNECTION_READ_CONTACTS = 1022;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_FINE_LOCATION = 1006;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_PROFILE = 1007;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CALL_LOG = 1008;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_WRITE_CALL_LOG = 1009;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_SEND_SMS = 1010;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_SMS = 1011;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_WAP_PUSH = 1012;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_MMS = 1013;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CELL_BROADCASTS = 1014;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_CALL_PHONE = 1015;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_ADD_VOICEMAIL = 1016;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_USE_SIP = 1017;
    public static final int REQUEST_PERMISSION_CONNECTION_ACCESS_PROCESS_OUTGOING_CALLS = 1018;
    public static final int REQUEST_PERMISSION_CONNECTION_READ_CALENDAR = 1019;
    public static final int REQUEST_PERMISSION_CONNECTION_ANSWER_CALL = 1020;
    /**
     * Name of the private preferences file that both isNeverShowEnabled and setNeverShow open, so
     * reads and writes hit the same store.
     */
    private static final String PREF_PERMISSION_NEVER_SHOW = "pref_permission_never_show";
    /**
     * Id under which the permission notification is posted and later cancelled. Posting and
     * removal must use this same value, or the notification would stay on screen.
     */
    public static final int REQUEST_PERMISSION_NOTIFICATION_ID = 121212;
    public static final int REQUEST_PERMISSION_NOTIFICATION_ACCESS_ID = 121213;
    /**
     * Raw permission names that getPermissionList checks and returns in place of
     * Manifest.permission fields.
     */
    public static final String READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";
    public static final String READ_PROFILE = "android.permission.READ_PROFILE";

    /**
     * Reads the flag stored under "#" plus the code, so code 1001 reads key "#1001". A code that
     * was never written returns false, so every request starts out shown.
     */
    public static boolean isNeverShowEnabled(int requestCodeUniqueIdentifier) {
        SharedPreferences preferences = HostManagerApplication.getAppContext()
                .getSharedPreferences(PREF_PERMISSION_NEVER_SHOW, Context.MODE_PRIVATE);
        boolean result = preferences.getBoolean("#" + requestCodeUniqueIdentifier, false);
        Log.d(TAG, "isNeverShowEnabled()  requestCodeUniqueIdentifier:" + requestCodeUniqueIdentifier + " result:" + result);
        return result;
    }

    /**
     * Writes the same "#"-prefixed key in the same file that isNeverShowEnabled reads, so both
     * methods must keep that prefix and file name.
     */
    public static void setNeverShow(int requestCodeUniqueIdentifier,
                                    boolean value) {
        Log.d(TAG, "setNeverShow() requestCodeUniqueIdentifier:" + requestCodeUniqueIdentifier + " value:" + value);
        SharedPreferences preferences = HostManagerApplication.getAppContext()
                .getSharedPreferences(PREF_PERMISSION_NEVER_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("#" + requestCodeUniqueIdentifier, value);
        // commit blocks until the write is persisted, so the flag survives even if the process
        // ends right after this call.
        editor.commit();
    }

    /**
     * Builds the full message from the dialog_permission_message string with the rationale string
     * filled into its format argument, then a newline, then one "- label" line per permission
     * group from formatPermission. An empty or wholly unresolvable permission array leaves only
     * the first line and its newline.
     */
    public static String getFormattedList(Context ctext, int rationaleId, String[] permissionsList) {
        return String.format(ctext.getString(R.string.dialog_permission_message), ctext.getString(rationaleId)) + "\n" + formatPermission(permissionsList);
    }

    /**
     * Maps each permission to its platform permission group and returns one "- label" line per
     * distinct group item. Permissions from one group produce items that the set keeps once when
     * PermissionItem treats them as equal. An empty array returns "".
     */
    private static String formatPermission(String[] mStringArray) {
        String str = "";
        Log.i(TAG, "permissionList.size()" + mStringArray.length);
        if (mStringArray.length != 0) {
            Log.i(TAG, "mStringArray.length" + mStringArray.length);
            // A set is used so that several permissions from one group collapse into one entry.
            // Its iteration order is unspecified, so the output lines do not follow the input
            // order.
            HashSet<PermissionItem> permissionGroupSet = new HashSet<>(mStringArray.length);
            PackageManager pm = HostManagerApplication.getAppContext().getPackageManager();

            for (String permission : mStringArray) {
                // Any failure, such as an unknown permission name or a group that cannot be
                // resolved, is logged and only that permission is skipped rather than the whole
                // list.
                try {
                    PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    PermissionGroupInfo pgInfo = pm.getPermissionGroupInfo(pi.group, PackageManager.GET_META_DATA);
                    permissionGroupSet.add(new PermissionItem(pgInfo.loadIcon(pm), pgInfo.loadLabel(pm).toString()));
                } catch (Exception e) {
                    Log.w(TAG, "Permission label fetch", e);
                }
            }

            if (permissionGroupSet.size() > 0) {
                // The set is copied into a list only to be walked, and the order stays whatever
                // the set gives.
                ArrayList<PermissionItem> needPermissionFor = new ArrayList<>(permissionGroupSet);
                Iterator<PermissionItem> iterator = needPermissionFor.iterator();

                while (iterator.hasNext()) {
                    PermissionItem item = iterator.next();
                    Log.d(TAG, "permission group name: " + item.text);
                    // Each entry adds "- label" plus a newline, so a non-empty result always ends
                    // with a newline, for example "- Phone\n- SMS\n".
                    str = str + "- " + item.text + "\n";
                }
            }
        }
        Log.d(TAG, "returning the string for group as: " + str);
        return str;
    }

    /**
     * Get list of permission that are not currently granted
     *
     * @return list of permission
     */
    public static ArrayList<String> getPermissionList(Context instance) {
        // Checks 21 permissions and counts anything other than PERMISSION_GRANTED as missing,
        // including denied or unknown permissions.
        boolean receive_sms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean read_phone_state = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
        boolean write_external_storage = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean write_calendar = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED;
        boolean read_calendar = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED;
        boolean read_contacts = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        boolean write_contacts = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        boolean access_coarse_location = ActivityCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean access_fine_location = ActivityCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean read_profile = ActivityCompat.checkSelfPermission(instance, READ_PROFILE) != PackageManager.PERMISSION_GRANTED;
        boolean read_call_log = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED;
        boolean write_call_log = ActivityCompat.checkSelfPermission(instance, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED;
        boolean send_sms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean read_sms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean receive_wap_push = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED;
        boolean receive_mms = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED;
        boolean read_cell_broadcasts = ActivityCompat.checkSelfPermission(instance, READ_CELL_BROADCASTS) != PackageManager.PERMISSION_GRANTED;
        boolean call_phone = ActivityCompat.checkSelfPermission(instance, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
        boolean add_voicemail = ActivityCompat.checkSelfPermission(instance, Manifest.permission.ADD_VOICEMAIL) != PackageManager.PERMISSION_GRANTED;
        boolean use_sip = ActivityCompat.checkSelfPermission(instance, Manifest.permission.USE_SIP) != PackageManager.PERMISSION_GRANTED;
        boolean process_outgoing_calls = ActivityCompat.checkSelfPermission(instance, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;
        // Missing permissions are appended in the fixed order of the checks above, so results are
        // stable across calls. When everything is granted, the list is empty rather than null.
        ArrayList<String> permissionsNeededList = new ArrayList<>();
        if (receive_sms) {
            permissionsNeededList.add(Manifest.permission.RECEIVE_SMS);
        }
        if (read_phone_state) {
            permissionsNeededList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (write_external_storage) {
            permissionsNeededList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (write_calendar) {
            permissionsNeededList.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (read_calendar) {
            permissionsNeededList.add(Manifest.permission.READ_CALENDAR);
        }
        if (read_contacts) {
            permissionsNeededList.add(Manifest.permission.READ_CONTACTS);
        }
        if (write_contacts) {
            permissionsNeededList.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (access_coarse_location) {
            permissionsNeededList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (access_fine_location) {
            permissionsNeededList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (read_profile) {
            permissionsNeededList.add(READ_PROFILE);
        }
        if (read_call_log) {
            permissionsNeededList.add(Manifest.permission.READ_CALL_LOG);
        }
        if (write_call_log) {
            permissionsNeededList.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (send_sms) {
            permissionsNeededList.add(Manifest.permission.SEND_SMS);
        }
        if (read_sms) {
            permissionsNeededList.add(Manifest.permission.READ_SMS);
        }
        if (receive_wap_push) {
            permissionsNeededList.add(Manifest.permission.RECEIVE_WAP_PUSH);
        }
        if (receive_mms) {
            permissionsNeededList.add(Manifest.permission.RECEIVE_MMS);
        }
        if (read_cell_broadcasts) {
            permissionsNeededList.add(READ_CELL_BROADCASTS);
        }
        if (call_phone) {
            permissionsNeededList.add(Manifest.permission.CALL_PHONE);
        }
        if (add_voicemail) {
            permissionsNeededList.add(Manifest.permission.ADD_VOICEMAIL);
        }
        if (use_sip) {
            permissionsNeededList.add(Manifest.permission.USE_SIP);
        }
        if (process_outgoing_calls) {
            permissionsNeededList.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        }
        return permissionsNeededList;
    }

    /**
     * Converts the list to an array, formats it with the application name string as the rationale,
     * and posts a big-text notification carrying a settings action. An empty list still posts a
     * notification, just without any group lines.
     */
    public static void postRequestPermissionNotification(Context instance, ArrayList<String> permissionsNeededList) {
        String[] PermRequest = new String[permissionsNeededList.size()];
        PermRequest = permissionsNeededList.toArray(PermRequest);
        String requestMsg = PermissionsUtil.getFormattedList(instance, R.string.application_name_noti, PermRequest);
        NotificationManager notiManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder NotiBuilder = new NotificationCompat.Builder(instance);
        NotiBuilder.setContentTitle(instance.getResources().getString(R.string.application_name_noti));
        NotiBuilder.setContentText(requestMsg);
        NotiBuilder.setSmallIcon(R.drawable.galaxy_wearable);
        // BigTextStyle lets the multi-line group list show when the notification is expanded,
        // whereas the content text alone shows as one collapsed line.
        NotiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(requestMsg));
        // From Android O a notification is shown only if its channel exists, so this id must name
        // a channel registered with the NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotiBuilder.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }

        Intent settingsPermissionIntent = PermissionsUtil.getManagePermissionsIntent(instance);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated posts reuse one PendingIntent and
        // refresh its extras instead of creating new ones.
        PendingIntent pendingsettingsPermissionIntent = PendingIntent.getActivity(instance, 0,
                settingsPermissionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action.Builder nActionBuilder =
                new NotificationCompat.Action.Builder(0, instance.getResources().getString(R.string.menu_settings).toUpperCase(), pendingsettingsPermissionIntent);
        NotiBuilder.addAction(nActionBuilder.build());

        // Posting under the fixed id replaces any earlier permission notification rather than
        // stacking a second one.
        notiManager.notify(REQUEST_PERMISSION_NOTIFICATION_ID, NotiBuilder.build());
        notiManager.cancel(721);
    }

    public static void removeRequestPermissionNotification(Context instance) {
        Log.d(TAG, "removeRequestPermissionNotification");
        // A null context is ignored, so callers need not check before calling.
        if (instance != null) {
            NotificationManager notiManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancel(REQUEST_PERMISSION_NOTIFICATION_ID);
        }
    }

    /**
     * This only builds the intent for this package's app details screen. The
     * caller decides whether to start it or wrap it in a PendingIntent.
     */
    public static Intent getManagePermissionsIntent(Context instance) {
        Log.d(TAG, "startManagePermissionsActivity");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts yields a "package:<package name>" URI with no fragment, and the details
        // screen uses this data to choose which app to show.
        Uri uri = Uri.fromParts("package", instance.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }
}
