/*
 * Checks a fixed set of runtime permissions for the Activity passed in as context, asks for the
 * missing ones in one system prompt, and reports the outcome through a PermissionInterface
 * callback. checkForPermission is the entry point. A missing permission may earlier have been
 * refused while no rationale was left to show; in that case the method skips the prompt and shows
 * a dialog. The dialog lists the permission groups and can open the app's settings screen. Each
 * permission is paired with an integer key whose PermissionsUtil never-show flag is set in
 * onPermissionResult and cleared once the permission is granted. The host Activity must pass its
 * request results on to onPermissionResult.
 */
package com.samsung.android.gearoplugin.util;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ADD_VOICEMAIL;
import static android.Manifest.permission.ANSWER_PHONE_CALLS;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_MMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.RECEIVE_WAP_PUSH;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.USE_SIP;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_CALL_LOG;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds no grant state of its own. Every method asks the platform again through
 * ActivityCompat.checkSelfPermission, so each call sees the current grants. Besides the two stored
 * references, only the PermissionsUtil never-show flags link one call to the next.
 */
public class PermissionHelper {

    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = PermissionHelper.class.getSimpleName();
    /**
     * Used as a plain Context for lookups, dialogs and the settings Intent. checkForPermission,
     * onPermissionResult and their helpers also cast it to Activity, so it must be an Activity
     * instance or those casts throw ClassCastException.
     */
    private Context mContext;
    /**
     * Request code given to requestPermissions in checkForPermission and matched in
     * onPermissionResult. Results carrying any other code fall through that switch without a
     * callback.
     */
    private static final int REQUEST_PERMISSION_CONNECTION = 1;
    /**
     * Callback target. permissionGranted fires when nothing is missing or every result came back
     * granted. permissionDenied fires when a result holds a denial or the dialog's cancel button
     * is pressed. The settings button and an empty dialog call neither.
     */
    private PermissionInterface permissionInterface;
    /**
     * Permission names kept as plain strings instead of imported Manifest constants. Each is a
     * final field initialised with a literal, so it is a compile-time constant, which is what
     * allows onPermissionResult to use it as a case label.
     */
    private final String READ_PROFILE = "android.permission.READ_PROFILE";
    private final String READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";

    /**
     * Stores both references without checking them. A non-Activity context only fails later, at
     * the first cast to Activity.
     */
    public PermissionHelper(PermissionInterface permissionInterface, Context mContext) {
        this.mContext = mContext;
        this.permissionInterface = permissionInterface;
    }

    /**
     * Ends in one of three ways. If every permission is granted, it calls permissionGranted at
     * once. If some are missing and any permission has both no rationale to show and its
     * never-show flag set, it shows the settings dialog instead of prompting. Otherwise it
     * requests every missing permission in a single requestPermissions call, whose answer arrives
     * later through onPermissionResult.
     */
    public void checkForPermission() {
        Log.d(TAG, "checkForWriteContactsPermission()");
        // Each flag below is true when its permission is not granted, so true means the permission
        // still has to be obtained.
        boolean receive_sms, send_sms, read_sms, receive_wap_push, receive_mms, read_cell_broadcasts;
        boolean read_phone_state;
        boolean write_external_storage;
        boolean write_calendar;
        boolean read_calendar;
        boolean read_contacts;
        boolean write_contacts;
        boolean access_coarse_location;
        boolean access_fine_location;
        boolean read_profile;
        boolean read_call_log;
        boolean write_call_log;
        boolean call_phone;
        boolean add_voicemail;
        boolean use_sip;
        boolean process_outgoing_calls;
        boolean answer_calls;

        // Any answer other than PERMISSION_GRANTED marks the permission as missing.
        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            receive_sms = true;
        } else {
            receive_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            send_sms = true;
        } else {
            send_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            read_sms = true;
        } else {
            read_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED) {
            receive_wap_push = true;
        } else {
            receive_wap_push = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED) {
            receive_mms = true;
        } else {
            receive_mms = false;
        }

        // READ_CELL_BROADCASTS is the plain-string field and goes through the same check as the
        // platform constants.
        if (ActivityCompat.checkSelfPermission(mContext, READ_CELL_BROADCASTS) != PackageManager.PERMISSION_GRANTED) {
            read_cell_broadcasts = true;
        } else {
            read_cell_broadcasts = false;
        }


        if (ActivityCompat.checkSelfPermission(mContext, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            read_phone_state = true;
        } else {
            read_phone_state = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            write_external_storage = true;
        } else {
            write_external_storage = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            write_calendar = true;
        } else {
            write_calendar = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            read_calendar = true;
        } else {
            read_calendar = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            read_contacts = true;
        } else {
            read_contacts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            write_contacts = true;
        } else {
            write_contacts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            access_coarse_location = true;
        } else {
            access_coarse_location = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            access_fine_location = true;
        } else {
            access_fine_location = false;
        }

        // READ_PROFILE is likewise the plain-string field. A denied result here adds it to the
        // request list like any other.
        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) != PackageManager.PERMISSION_GRANTED) {
            read_profile = true;
        } else {
            read_profile = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            read_call_log = true;
        } else {
            read_call_log = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            write_call_log = true;
        } else {
            write_call_log = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            call_phone = true;
        } else {
            call_phone = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ADD_VOICEMAIL) != PackageManager.PERMISSION_GRANTED) {
            add_voicemail = true;
        } else {
            add_voicemail = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, USE_SIP) != PackageManager.PERMISSION_GRANTED) {
            use_sip = true;
        } else {
            use_sip = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            process_outgoing_calls = true;
        } else {
            process_outgoing_calls = false;
        }

        // ANSWER_PHONE_CALLS exists only from API 26 (O). Below that it counts as granted, so it
        // can neither keep the check from passing nor be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            answer_calls = ActivityCompat.checkSelfPermission(mContext,
                    ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED;
        } else {
            answer_calls = false;
        }


        // Must run before the decision below. A granted permission has no rationale to show, so a
        // stale never-show flag would still satisfy the dialog test at the next step. Clearing
        // flags for everything granted now, for example in the settings screen, keeps granted
        // permissions out of that test.
        writePreferenceIfGranted();

        // Debug dump of the flags, where true values are the missing permissions.
        Log.d(TAG, "receive_sms: " + receive_sms +
                "read_phone_state: " + read_phone_state +
                "write_external_storage: " + write_external_storage +
                "write_calendar: " + write_calendar +
                "read_calendar" + read_calendar +
                "read_contacts: " + read_contacts +
                "write_contacts: " + write_contacts +
                "read_cell_broadcasts: " + read_cell_broadcasts +
                "call_phone: " + call_phone +
                "add_voicemail: " + add_voicemail +
                "use_sip: " + use_sip +
                "process_outgoing_calls: " + process_outgoing_calls +
                "receive_sms: " + receive_sms +
                "access_coarse_location: " + access_coarse_location +
                "access_fine_location: " + access_fine_location +
                "read_profile: " + read_profile +
                "write_call_log: " + write_call_log +
                "send_sms: " + send_sms +
                "read_sms: " + read_sms +
                "receive_wap_push: " + receive_wap_push +
                "receive_mms: " + receive_mms +
                "answer_calls: " + answer_calls);

        // One missing permission is enough to leave the granted path. This OR has to name every
        // flag computed above, or a missing permission would end in permissionGranted.
        if (receive_sms || read_phone_state
                || write_external_storage
                || write_calendar
                || read_calendar
                || read_contacts
                || write_contacts
                || access_coarse_location
                || access_fine_location
                || read_profile
                || read_call_log
                || write_call_log
                || send_sms
                || read_sms
                || receive_wap_push
                || receive_mms
                || read_cell_broadcasts
                || call_phone
                || add_voicemail
                || use_sip
                || process_outgoing_calls
                || answer_calls)
        {
            // Tests every permission for two conditions together: no rationale to show and
            // never-show flag set. shouldShowRequestPermissionRationale is false both for a
            // permission never asked and for one refused with don't-ask-again, so the stored flag
            // is what marks the second case. Granted permissions also enter the test, but only
            // with a flag that was just cleared. Each key given to isNeverShowEnabled must equal
            // the one used with setNeverShow for that permission. The SDK guard on the last term
            // keeps ANSWER_PHONE_CALLS out below O.
            if ((!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, RECEIVE_SMS) && PermissionsUtil.isNeverShowEnabled(1001)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_PHONE_STATE) && PermissionsUtil.isNeverShowEnabled(1002)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_EXTERNAL_STORAGE) && PermissionsUtil.isNeverShowEnabled(1003)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_CALENDAR) && PermissionsUtil.isNeverShowEnabled(1004)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CALENDAR) && PermissionsUtil.isNeverShowEnabled(1019)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CONTACTS) && PermissionsUtil.isNeverShowEnabled(1022)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_CONTACTS) && PermissionsUtil.isNeverShowEnabled(1005)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ACCESS_COARSE_LOCATION) && PermissionsUtil.isNeverShowEnabled(1021)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ACCESS_FINE_LOCATION) && PermissionsUtil.isNeverShowEnabled(1006)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_PROFILE) && PermissionsUtil.isNeverShowEnabled(1007)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CALL_LOG) && PermissionsUtil.isNeverShowEnabled(1008)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_CALL_LOG) && PermissionsUtil.isNeverShowEnabled(1009)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, SEND_SMS) && PermissionsUtil.isNeverShowEnabled(1010)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_SMS) && PermissionsUtil.isNeverShowEnabled(1011)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, RECEIVE_WAP_PUSH) && PermissionsUtil.isNeverShowEnabled(1012)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, RECEIVE_MMS) && PermissionsUtil.isNeverShowEnabled(1013)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CELL_BROADCASTS) && PermissionsUtil.isNeverShowEnabled(1014)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, CALL_PHONE) && PermissionsUtil.isNeverShowEnabled(1015)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ADD_VOICEMAIL) && PermissionsUtil.isNeverShowEnabled(1016)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, USE_SIP) && PermissionsUtil.isNeverShowEnabled(1017)) || (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, PROCESS_OUTGOING_CALLS) && PermissionsUtil.isNeverShowEnabled(1018)) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ANSWER_PHONE_CALLS) && PermissionsUtil.isNeverShowEnabled(1020)))
                    ) {
                // Prompting is skipped here. The dialog lists every missing permission, not only
                // the flagged ones, because it builds its list from getPermissionList.
                Log.e(TAG, "User keep denying");
                showPermissionDialogBox();
            } else {
                // Collects only the missing permissions so that the system prompt covers them in
                // one batch. The matching grantResults come back together in onPermissionResult.
                List<String> permissionList = new ArrayList<>();
                // Each permission added here needs a case in onPermissionResult's switch, or a
                // grant on the result path will not clear its never-show key.
                if (receive_sms) {
                    permissionList.add(RECEIVE_SMS);
                }
                if (read_phone_state) {
                    permissionList.add(READ_PHONE_STATE);
                }
                if (write_external_storage) {
                    permissionList.add(WRITE_EXTERNAL_STORAGE);
                }
                if (write_calendar) {
                    permissionList.add(WRITE_CALENDAR);
                }
                if (read_calendar) {
                    permissionList.add(READ_CALENDAR);
                }
                if (read_contacts) {
                    permissionList.add(READ_CONTACTS);
                }
                if (write_contacts) {
                    permissionList.add(WRITE_CONTACTS);
                }
                if (access_coarse_location) {
                    permissionList.add(ACCESS_COARSE_LOCATION);
                }
                if (access_fine_location) {
                    permissionList.add(ACCESS_FINE_LOCATION);
                }
                if (read_profile) {
                    permissionList.add(READ_PROFILE);
                }
                if (read_call_log) {
                    permissionList.add(READ_CALL_LOG);
                }
                if (write_call_log) {
                    permissionList.add(WRITE_CALL_LOG);
                }
                if (send_sms) {
                    permissionList.add(SEND_SMS);
                }
                if (read_sms) {
                    permissionList.add(READ_SMS);
                }
                if (receive_wap_push) {
                    permissionList.add(RECEIVE_WAP_PUSH);
                }
                if (receive_mms) {
                    permissionList.add(RECEIVE_MMS);
                }

                if (read_cell_broadcasts) {
                    permissionList.add(READ_CELL_BROADCASTS);
                }
                if (call_phone) {
                    permissionList.add(CALL_PHONE);
                }
                if (add_voicemail) {
                    permissionList.add(ADD_VOICEMAIL);
                }
                if (use_sip) {
                    permissionList.add(USE_SIP);
                }
                if (process_outgoing_calls) {
                    permissionList.add(PROCESS_OUTGOING_CALLS);
                }
                // answer_calls is already false below O. The extra SDK check keeps the constant
                // off the list on platforms that lack it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && answer_calls) {
                    permissionList.add(ANSWER_PHONE_CALLS);
                }
                // The list cannot be empty here: reaching this branch needed at least one true
                // flag, and every flag has its add above. The answer is delivered asynchronously
                // to the Activity rather than returned.
                ActivityCompat.requestPermissions((Activity) mContext, permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_PERMISSION_CONNECTION);
            }


        } else {
            // No permission is missing, so the granted callback runs synchronously with no prompt
            // at all.
            Log.d(TAG, "checkForWriteContactsPermission() permission has been granted");
            permissionInterface.permissionGranted();
        }

    }

    /**
     * Clears the never-show key of each permission granted right now and leaves the keys of
     * missing ones as they are. A flag set by onPermissionResult therefore lasts until the
     * permission is actually granted. Calling it twice has the same effect as calling it once.
     */
    public void writePreferenceIfGranted() {
        Log.d(TAG, "write Preference if granted");
        // The key here, 1001 for RECEIVE_SMS, must stay equal to the one used for the same
        // permission in checkForPermission and onPermissionResult.
        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1001, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1002, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1003, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1004, false);
        }

        // Keys do not follow the order of the permissions. READ_CALENDAR uses 1019 and
        // READ_CONTACTS 1022, so take each key from an existing pair instead of counting.
        if (ActivityCompat.checkSelfPermission(mContext, READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1019, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1022, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1005, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1021, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1006, false);
        }
        // READ_PROFILE is checked through its plain-string field and uses key 1007 everywhere.
        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1007, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1008, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1009, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1010, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1011, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_WAP_PUSH) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1012, false);
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_MMS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1013, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, READ_CELL_BROADCASTS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1014, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1015, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, ADD_VOICEMAIL) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1016, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, USE_SIP) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1017, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1018, false);
        }
        // Skipped below O, which leaves key 1020 as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ActivityCompat.checkSelfPermission(mContext, ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            PermissionsUtil.setNeverShow(1020, false);
        }
    }

    /**
     * Returns the permissions not granted right now, in the same order that checkForPermission
     * requests them. The never-show flags play no part. The result feeds the no-argument
     * showPermissionDialogBox, and it is empty when everything is granted.
     */
    public ArrayList<String> getPermissionList() {

        boolean receive_sms, send_sms, read_sms, receive_wap_push, receive_mms, read_cell_broadcasts;
        boolean read_phone_state;
        boolean write_external_storage;
        boolean write_calendar;
        boolean read_calendar;
        boolean read_contacts;
        boolean write_contacts;
        boolean access_coarse_location;
        boolean access_fine_location;
        boolean read_profile;
        boolean read_call_log;
        boolean write_call_log;
        boolean call_phone;
        boolean add_voicemail;
        boolean use_sip;
        boolean process_outgoing_calls;
        // Starts false and is recomputed only on O and later, so ANSWER_PHONE_CALLS is never
        // listed below O.
        boolean answer_calls = false;

        // Same checks and meaning as in checkForPermission: true marks a missing permission.
        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            receive_sms = true;
        } else {
            receive_sms = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            read_phone_state = true;
        } else {
            read_phone_state = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            write_external_storage = true;
        } else {
            write_external_storage = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            write_calendar = true;
        } else {
            write_calendar = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            read_calendar = true;
        } else {
            read_calendar = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            read_contacts = true;
        } else {
            read_contacts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            write_contacts = true;
        } else {
            write_contacts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            access_coarse_location = true;
        } else {
            access_coarse_location = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            access_fine_location = true;
        } else {
            access_fine_location = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) != PackageManager.PERMISSION_GRANTED) {
            read_profile = true;
        } else {
            read_profile = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            read_call_log = true;
        } else {
            read_call_log = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            write_call_log = true;
        } else {
            write_call_log = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            send_sms = true;
        } else {
            send_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            read_sms = true;
        } else {
            read_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED) {
            receive_wap_push = true;
        } else {
            receive_wap_push = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED) {
            receive_mms = true;
        } else {
            receive_mms = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, READ_CELL_BROADCASTS) != PackageManager.PERMISSION_GRANTED) {
            read_cell_broadcasts = true;
        } else {
            read_cell_broadcasts = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            call_phone = true;
        } else {
            call_phone = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, ADD_VOICEMAIL) != PackageManager.PERMISSION_GRANTED) {
            add_voicemail = true;
        } else {
            add_voicemail = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, USE_SIP) != PackageManager.PERMISSION_GRANTED) {
            use_sip = true;
        } else {
            use_sip = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            process_outgoing_calls = true;
        } else {
            process_outgoing_calls = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            answer_calls = ActivityCompat.checkSelfPermission(mContext,
                    ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED;
        }
        // Typed as ArrayList to match the parameter of showPermissionDialogBox.
        ArrayList<String> permissionList = new ArrayList<>();
        if (receive_sms) {
            permissionList.add(RECEIVE_SMS);
        }
        if (read_phone_state) {
            permissionList.add(READ_PHONE_STATE);
        }
        if (write_external_storage) {
            permissionList.add(WRITE_EXTERNAL_STORAGE);
        }
        if (write_calendar) {
            permissionList.add(WRITE_CALENDAR);
        }
        if (read_calendar) {
            permissionList.add(READ_CALENDAR);
        }
        if (read_contacts) {
            permissionList.add(READ_CONTACTS);
        }
        if (write_contacts) {
            permissionList.add(WRITE_CONTACTS);
        }
        if (access_coarse_location) {
            permissionList.add(ACCESS_COARSE_LOCATION);
        }
        if (access_fine_location) {
            permissionList.add(ACCESS_FINE_LOCATION);
        }
        if (read_profile) {
            permissionList.add(READ_PROFILE);
        }
        if (read_call_log) {
            permissionList.add(READ_CALL_LOG);
        }
        if (write_call_log) {
            permissionList.add(WRITE_CALL_LOG);
        }
        if (send_sms) {
            permissionList.add(SEND_SMS);
        }
        if (read_sms) {
            permissionList.add(READ_SMS);
        }
        if (receive_wap_push) {
            permissionList.add(RECEIVE_WAP_PUSH);
        }
        if (receive_mms) {
            permissionList.add(RECEIVE_MMS);
        }
        if (read_cell_broadcasts) {
            permissionList.add(READ_CELL_BROADCASTS);
        }
        if (call_phone) {
            permissionList.add(CALL_PHONE);
        }
        if (add_voicemail) {
            permissionList.add(ADD_VOICEMAIL);
        }

        if (use_sip) {
            permissionList.add(USE_SIP);
        }

        if (process_outgoing_calls) {
            permissionList.add(PROCESS_OUTGOING_CALLS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && answer_calls) {
            permissionList.add(ANSWER_PHONE_CALLS);
        }
        return permissionList;

    }

    /**
     * Recomputes the missing-permission flags and only logs them, changing no state.
     * onPermissionResult calls it first, so the log shows the grant state as the result arrives.
     */
    private void printPermissionResults() {
        Log.d(TAG, " printPermissionResults");
        boolean receive_sms, send_sms, read_sms, receive_wap_push, receive_mms, read_cell_broadcasts;
        boolean read_phone_state;
        boolean write_external_storage;
        boolean write_calendar;
        boolean read_calendar;
        boolean read_contacts;
        boolean write_contacts;
        boolean access_coarse_location;
        boolean access_fine_location;
        boolean read_profile;
        boolean write_call_log;
        boolean call_phone;
        boolean add_voicemail;
        boolean use_sip;
        boolean process_outgoing_calls;
        boolean answer_calls;

        // Repeats checkForPermission's checks. A permission added to or removed from the set has
        // to be changed here too for the log to stay complete.
        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            receive_sms = true;
        } else {
            receive_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            send_sms = true;
        } else {
            send_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            read_sms = true;
        } else {
            read_sms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED) {
            receive_wap_push = true;
        } else {
            receive_wap_push = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED) {
            receive_mms = true;
        } else {
            receive_mms = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CELL_BROADCASTS) != PackageManager.PERMISSION_GRANTED) {
            read_cell_broadcasts = true;
        } else {
            read_cell_broadcasts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            read_phone_state = true;
        } else {
            read_phone_state = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            write_external_storage = true;
        } else {
            write_external_storage = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            write_calendar = true;
        } else {
            write_calendar = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            read_calendar = true;
        } else {
            read_calendar = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            read_contacts = true;
        } else {
            read_contacts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            write_contacts = true;
        } else {
            write_contacts = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            access_coarse_location = true;
        } else {
            access_coarse_location = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            access_fine_location = true;
        } else {
            access_fine_location = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) != PackageManager.PERMISSION_GRANTED) {
            read_profile = true;
        } else {
            read_profile = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
        }

        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            write_call_log = true;
        } else {
            write_call_log = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            call_phone = true;
        } else {
            call_phone = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, ADD_VOICEMAIL) != PackageManager.PERMISSION_GRANTED) {
            add_voicemail = true;
        } else {
            add_voicemail = false;
        }

        if (ActivityCompat.checkSelfPermission(mContext, USE_SIP) != PackageManager.PERMISSION_GRANTED) {
            use_sip = true;
        } else {
            use_sip = false;
        }
        if (ActivityCompat.checkSelfPermission(mContext, PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            process_outgoing_calls = true;
        } else {
            process_outgoing_calls = false;
        }

        // The SDK guard and the check share one condition, so below O the short-circuit skips the
        // check and the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(mContext,
                ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            answer_calls = true;
        } else {
            answer_calls = false;
        }

        // Written before onPermissionResult touches any flag.
        Log.d(TAG, "receive_sms: " + receive_sms +
                "read_phone_state: " + read_phone_state +
                "write_external_storage: " + write_external_storage +
                "write_calendar: " + write_calendar +
                "read_calendar: " + read_calendar +
                "read_contacts: " + read_contacts +
                "write_contacts: " + write_contacts +
                "read_cell_broadcasts: " + read_cell_broadcasts +
                "call_phone: " + call_phone +
                "add_voicemail: " + add_voicemail +
                "use_sip: " + use_sip +
                "process_outgoing_calls: " + process_outgoing_calls +
                "receive_sms: " + receive_sms +
                "access_coarse_location: " + access_coarse_location +
                "access_fine_location: " + access_fine_location +
                "read_profile: " + read_profile +
                "write_call_log: " + write_call_log +
                "send_sms: " + send_sms +
                "read_sms: " + read_sms +
                "receive_wap_push: " + receive_wap_push +
                "receive_mms: " + receive_mms +
                "answer_calls: " + answer_calls);
    }

    /**
     * Expects the arguments of the Activity's onRequestPermissionsResult, because nothing else
     * delivers them here. For code 1 it updates the never-show keys from the outcome, then calls
     * permissionGranted or permissionDenied once. Other codes are ignored.
     */
    public void onPermissionResult(int requestCode, String[] permissions,
                                   int[] grantResults) {
        Log.d(TAG, "onPermissionResult");
        printPermissionResults();
        switch (requestCode) {
            case REQUEST_PERMISSION_CONNECTION: {
                // Stays true only if no entry in grantResults is a denial. With an empty
                // grantResults the loop body never runs, and the granted callback fires.
                boolean permissionGranted = true;
                // Iterates over results, not permission names. Each branch below then acts on the
                // whole permission set.
                for (int result : grantResults) {
                    // On any denial, every permission that is still missing is checked again, not
                    // only the one at this index. The rescan repeats for each denied entry and
                    // gives the same outcome each time.
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        // The check for a missing permission has to come first. A granted
                        // permission also has no rationale to show, so skipping this check would
                        // set the never-show key on permissions already granted.
                        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                            // Right after a prompt, a missing permission with no rationale is
                            // treated as refused with don't-ask-again. Setting its key makes the
                            // next checkForPermission open the settings dialog instead of
                            // prompting.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, RECEIVE_SMS)) {
                                PermissionsUtil.setNeverShow(1001, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_PHONE_STATE)) {
                                PermissionsUtil.setNeverShow(1002, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_EXTERNAL_STORAGE)) {
                                PermissionsUtil.setNeverShow(1003, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_CALENDAR)) {
                                PermissionsUtil.setNeverShow(1004, true);
                            }
                        }

                        if (ActivityCompat.checkSelfPermission(mContext, READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CALENDAR)) {
                                PermissionsUtil.setNeverShow(1019, true);
                            }
                        }

                        if (ActivityCompat.checkSelfPermission(mContext, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CONTACTS)) {
                                PermissionsUtil.setNeverShow(1022, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_CONTACTS)) {
                                PermissionsUtil.setNeverShow(1005, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ACCESS_COARSE_LOCATION)) {
                                PermissionsUtil.setNeverShow(1021, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ACCESS_FINE_LOCATION)) {
                                PermissionsUtil.setNeverShow(1006, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_PROFILE)) {
                                PermissionsUtil.setNeverShow(1007, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CALL_LOG)) {
                                PermissionsUtil.setNeverShow(1008, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, WRITE_CALL_LOG)) {
                                PermissionsUtil.setNeverShow(1009, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, SEND_SMS)) {
                                PermissionsUtil.setNeverShow(1010, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_SMS)) {
                                PermissionsUtil.setNeverShow(1011, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, RECEIVE_WAP_PUSH)) {
                                PermissionsUtil.setNeverShow(1012, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, RECEIVE_MMS)) {
                                PermissionsUtil.setNeverShow(1013, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, READ_CELL_BROADCASTS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_CELL_BROADCASTS)) {
                                PermissionsUtil.setNeverShow(1014, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, CALL_PHONE)) {
                                PermissionsUtil.setNeverShow(1015, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, ADD_VOICEMAIL) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ADD_VOICEMAIL)) {
                                PermissionsUtil.setNeverShow(1016, true);
                            }
                        }

                        if (ActivityCompat.checkSelfPermission(mContext, USE_SIP) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, USE_SIP)) {
                                PermissionsUtil.setNeverShow(1017, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, PROCESS_OUTGOING_CALLS)) {
                                PermissionsUtil.setNeverShow(1018, true);
                            }
                        }
                        // Below O the short-circuit skips both the check and the rationale call
                        // for ANSWER_PHONE_CALLS.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(mContext, ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ANSWER_PHONE_CALLS)) {
                                PermissionsUtil.setNeverShow(1020, true);
                            }
                        }

                    } else {
                        // For a granted entry, walks every returned entry and clears the key of
                        // each one that came back granted. permissions and grantResults are
                        // parallel arrays, so one index selects a matching name and result.
                        for (int index = 0; index < grantResults.length; index++) {
                            // A switch on String compares names with equals. A name with no case
                            // below is passed over without changing any key.
                            switch (permissions[index]) {
                                case Manifest.permission.RECEIVE_SMS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1001, false);
                                    }
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1002, false);
                                    }
                                    break;
                                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1003, false);
                                    }
                                    break;
                                case Manifest.permission.WRITE_CALENDAR:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1004, false);
                                    }
                                    break;
                                case Manifest.permission.READ_CALENDAR:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1019, false);
                                    }
                                    break;
                                case Manifest.permission.READ_CONTACTS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1022, false);
                                    }
                                    break;
                                case Manifest.permission.WRITE_CONTACTS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1005, false);
                                    }
                                    break;
                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1021, false);
                                    }
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1006, false);
                                    }
                                    break;
                                // Matched against the plain-string field, so the name returned by
                                // the system must equal it exactly.
                                case READ_PROFILE:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1007, false);
                                    }
                                    break;
                                case Manifest.permission.READ_CALL_LOG:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1008, false);
                                    }
                                    break;
                                case Manifest.permission.WRITE_CALL_LOG:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1009, false);
                                    }
                                    break;
                                case Manifest.permission.SEND_SMS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1010, false);
                                    }
                                    break;
                                case Manifest.permission.READ_SMS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1011, false);
                                    }
                                    break;
                                case Manifest.permission.RECEIVE_WAP_PUSH:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1012, false);
                                    }
                                    break;
                                case Manifest.permission.RECEIVE_MMS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1013, false);
                                    }
                                    break;
                                // Also a plain-string field, matched the same way as READ_PROFILE.
                                case READ_CELL_BROADCASTS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1014, false);
                                    }
                                    break;
                                case Manifest.permission.CALL_PHONE:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1015, false);
                                    }
                                    break;
                                case Manifest.permission.ADD_VOICEMAIL:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1016, false);
                                    }
                                    break;
                                case Manifest.permission.USE_SIP:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1017, false);
                                    }
                                    break;
                                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1018, false);
                                    }
                                    break;
                                // Can only appear in results on O and later, because it is
                                // requested only there.
                                case Manifest.permission.ANSWER_PHONE_CALLS:
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        PermissionsUtil.setNeverShow(1020, false);
                                    }
                                    break;


                            }
                        }
                    }
                }
                // Reports once, after every flag update for this result, so a callback that calls
                // checkForPermission again sees the new flags.
                if (permissionGranted) {
                    Log.d(TAG, "onRequestPermissionsResult() success");
                    permissionInterface.permissionGranted();
                } else {
                    permissionInterface.permissionDenied();
                }
                return;
            }
        }
    }

    /**
     * Turns each permission name into its permission group's icon and label. It then shows a
     * dialog that cannot be cancelled, holding that list, a message, a cancel button and a
     * settings button. Cancel reports permissionDenied, and settings opens the app's details
     * screen. With an empty list, or when no group resolves, nothing is shown and no callback
     * runs.
     */
    public void showPermissionDialogBox(ArrayList<String> permissionList) {
        // The array is only iterated and counted. The length check below skips all work for an
        // empty list.
        String[] mStringArray = permissionList.toArray(new String[permissionList.size()]);
        Log.i(TAG, "permissionList.size()" + mStringArray.length);
        if (mStringArray.length != 0) {
            Log.i(TAG, "mStringArray.length" + mStringArray.length);
            // Whether two permissions of one group give one row depends on PermissionItem's equals
            // and hashCode. Row order follows the set's iteration order, not the input order.
            HashSet<PermissionItem> pgList = new HashSet<PermissionItem>(permissionList.size());
            // Serves the permission and group lookups, and also loads each group's icon and label.
            PackageManager pm = mContext.getPackageManager();

            for (String permission : mStringArray) {
                try {
                    PermissionInfo permInfo;
                    // getPermissionInfo throws NameNotFoundException for a name the package
                    // manager does not know. The catch below drops that permission from the
                    // dialog.
                    permInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    // permInfo.group names the group the permission belongs to. The dialog shows
                    // the group's icon and label, not those of the single permission.
                    PermissionGroupInfo pgInfo = pm
                            .getPermissionGroupInfo(permInfo.group,
                                    PackageManager.GET_META_DATA);
                    pgList.add(new PermissionItem(pgInfo.loadIcon(pm),
                            pgInfo.loadLabel(pm).toString()));
                } catch (Exception e) {
                    // Any exception from these lookups is logged with its stack trace, and the
                    // loop goes on to the next permission.
                    Log.w(TAG, "Permission label fetch", e);
                }
            }

            // A dialog is built only when at least one group resolved. Otherwise the method
            // returns without showing anything.
            if (pgList.size() > 0) {

                // Copies the set into the list handed to the adapter. Its size also caps the
                // height calculation below.
                ArrayList<PermissionItem> pgListItem = new ArrayList<>(pgList);
                final PermissionListAdapter permissionListAdapter = new PermissionListAdapter(
                        mContext, pgListItem);
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent because it becomes the dialog's content. The layout
                // must contain permission_list, popup_message_textview, cancel_btn and settings,
                // which are looked up below.
                View linearLayout = layoutInflater.inflate(R.layout.item_list_permission, null);
                ListView listView = (ListView) linearLayout.findViewById(R.id.permission_list);
                listView.setAdapter(permissionListAdapter);
                // The cap equals the number of rows given to the adapter, so each row is measured
                // and the ListView is sized to hold all of them.
                setListViewHeightBasedOnItems(listView, pgListItem.size());
                // Formats the message resource with the app name string as its single argument.
                final String message = String.format(mContext.getResources().
                        getString(R.string.dialog_permission_message),
                        mContext.getResources().
                                getString(R.string.gearmanager_app_name));

                Log.i(TAG, "message" + message);
                TextView messageTextView = (TextView) linearLayout.findViewById(R.id.popup_message_textview);
                // The dialog gets no title or message of its own; this text view inside the custom
                // layout carries the text.
                messageTextView.setText(message);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                // setCancelable(false) blocks the back key, and setCanceledOnTouchOutside below
                // blocks outside taps. The dialog therefore closes only through its two buttons.
                final AlertDialog alertDialog = alertDialogBuilder.setView(linearLayout).setCancelable(false).create();
                TextView mCancelBtn = (TextView) linearLayout.findViewById(R.id.cancel_btn);

                mCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Clicked cancel on permission dialog");
                        // Dismisses first, so the denied callback runs with the dialog already
                        // gone.
                        alertDialog.dismiss();
                        permissionInterface.permissionDenied();
                    }
                });

                // The view with id settings is the button that leads to the system settings
                // screen.
                TextView mOkBtn = (TextView) linearLayout.findViewById(R.id.settings);

                mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No callback fires on this path. The new grant state is seen only by a
                        // later checkForPermission, which also clears the keys of anything granted
                        // in settings.
                        alertDialog.dismiss();
                        startManagePermissionsActivity();

                    }
                });

                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Replaces the window background with a transparent drawable so that only the
                // inflated layout's own background shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        }
    }

    /**
     * Lists every permission missing right now. checkForPermission uses this form when a
     * never-show flag blocks the prompt.
     */
    public void showPermissionDialogBox() {
        showPermissionDialogBox(getPermissionList());
    }

    /**
     * Opens the system application details screen for this package, where permissions can be
     * granted by hand.
     */
    private void startManagePermissionsActivity() {

        Log.d(TAG, "startManagePermissionsActivity");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI with this app's package name, which selects whose details screen
        // the settings action opens.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        try {
            // Started from mContext, which is an Activity in this flow, so the Intent needs no
            // FLAG_ACTIVITY_NEW_TASK.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no activity resolves the Intent. The failure is only logged, and with
            // the dialog already dismissed, no callback runs.
            Log.w(TAG,
                    "No app can handle Settings.ACTION_APPLICATION_DETAILS_SETTINGS");
        }
    }

    /**
     * Sets the ListView's layout height to the summed heights of its first rows, up to
     * maxVisibleItemCount, plus the dividers between them. Example: five rows of 48 px, cap 3 and
     * a 2 px divider give 3 × 48 + 2 × 2 = 148 px. Returns false and changes nothing when no
     * adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView, int maxVisibleItemCount) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            // The adapter's own count, which may be below the cap, decides how many rows are
            // measured.
            int numberOfItems = listAdapter.getCount();
            int items;
            // Count of items to measure, capped at the visible maximum.
            if (numberOfItems > maxVisibleItemCount) {
                items = maxVisibleItemCount;
            } else {
                items = numberOfItems;
            }

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < items; itemPos++) {
                // A null convertView asks the adapter for a new row just for measuring. The row is
                // never attached to the list.
                View item = listAdapter.getView(itemPos, null, listView);

                if (item != null) {
                    // measure(0, 0) passes MeasureSpec value 0, which means UNSPECIFIED mode with
                    // size 0. Each row therefore reports its natural height without a width limit
                    // from the list.
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (items - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Overwrites whatever height the layout gave the list. The ListView comes from an
            // inflated layout, so it has layout params to change.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            // Makes the new height take effect on the next layout pass.
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }


}
