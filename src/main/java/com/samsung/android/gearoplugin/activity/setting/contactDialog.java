/*
 * Shows a two-item dialog for adding emergency contacts. The first item opens a screen for
 * entering a contact by hand. The second starts a contact picker, whose result comes back through
 * onActivityResult either as one data URI, handled by addNewContact, or as a list of strings that
 * getDatatFromString turns into data ids, each read by addSingleContact. Every new phone row is
 * checked against the saved ones by contactExists, stored as data id to raw contact id in the
 * bnr_EMERGENCY_CONTACT_ID preferences, and passed to HostManagerInterface. The static mSize is
 * seeded from the arguments in onCreate and counts contacts; it caps the multi-picker at four and
 * decides in closeDialog whether the dialog is dismissed.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class contactDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static String TAG = "contactDialog";
    private ListView mContactDialogList;
    /**
     * Data ids parsed from the latest multi-pick result; null until one arrives, and closeDialog
     * adds its size to mSize.
     */
    private ArrayList<String> conlist;
    /**
     * Static, so every instance of this dialog shares it: seeded from the "size_available"
     * argument, raised by addNewContact and closeDialog, and read as the count already held when
     * the picker limit 4 - mSize is set.
     */
    public static int mSize = 0;
    /**
     * Request code for every picker started in onItemClick; onActivityResult saves contacts only
     * for this code and just closes the dialog for any other.
     */
    public static final int PICK_CONTACT = 0;

    /**
     * API level of Android 9; from this level on the picker is the plain phone ACTION_PICK instead
     * of the multi-pick action.
     */
    public static final int ANDROID_P_OS = 28;

    public HostManagerInterface mHostManagerInterface = null;
    public OnDismissListener onDismissListener;
    /**
     * Value of the "launchedFrom" argument; forwarded to the add-contact screen and compared in
     * onActivityResult to decide whether HMSettingSafetyNSContact is opened.
     */
    public String mLaunchedFrom = null;

    public interface OnDismissListener {
        void onDismiss(contactDialog dialog);
    }

    public void setDissmissListener(OnDismissListener dissmissListener) {
        onDismissListener = dissmissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal is done before the listener hears of
        // it; this fires for each dismissal, including the getDialog().dismiss() calls in
        // closeDialog and onItemClick.
        super.onDismiss(dialog);

        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    /**
     * Returns true when a phone number stored under any saved data id matches ContactNumber once
     * both are normalized. ContactNumber must be non-null, as it is normalized with replaceAll; an
     * empty preference file yields false.
     */
    public static boolean contactExists(Activity context, String ContactNumber) {
        Cursor cursor = null;
        String _id = null;
        String SavedContactNumber = "";
        boolean result = false;

        SharedPreferences mPreference = context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
        if (mPreference != null && mPreference.getAll() != null) {
            Map<String, ?> keys = mPreference.getAll();

            if (keys != null) {
                // Each key is a Data row _ID saved by addNewContact or addSingleContact; the row
                // is queried again, so the number compared is the one the contacts provider holds
                // now.
                for (Map.Entry<String, ?> entry : keys.entrySet()) {
                    Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                    _id = entry.getKey();
                    try {
                        // Restricting MIMETYPE to the phone item type means a key whose row is
                        // gone, or is not a phone row, returns no rows.
                        cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.MIMETYPE + "=?",
                                new String[]{_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                        if (cursor != null) {
                            Log.d(TAG, "cursor size : " + cursor.getCount());
                            // If several rows match, the last row's number is kept.
                            while (cursor.moveToNext()) {
                                Log.d(TAG, "cursor.moveToNext()");
                                SavedContactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from the query is only logged; finally still
                        // closes the cursor.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The regex removes every run of characters other than ASCII letters, digits
                    // and backslash, so "(012) 345-67" and "012 34567" both become "01234567" and
                    // count as the same number.
                    if (SavedContactNumber.replaceAll("[^a-zA-Z0-9\\\\u00b0]+", "").equals(ContactNumber.replaceAll("[^a-zA-Z0-9\\\\u00b0]+", "")
                    )) {
                        result = true;
                        // The first match ends the scan; later keys are not queried.
                        break;
                    }
                }
            }
        }
        return result;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact_dialog, null, false);
        mContactDialogList = (ListView) view.findViewById(R.id.list);
        // The order of R.array.nscontactmenu must match onItemClick, where position 0 opens the
        // new-contact screen and position 1 starts the picker.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.sos_list_item, getActivity().getApplicationContext().getResources().getStringArray(R.array.nscontactmenu));
        mContactDialogList.setAdapter(adapter);
        mContactDialogList.setOnItemClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setTextColor(getActivity().getResources().getColor(R.color.daynight_dark_theme_text_color));
        ((TextView) view.findViewById(R.id.title)).setText(R.string.add_emergency_contact);
        Dialog mdialog = new Dialog(getActivity(), R.style.DialogTheme);
        // No window title; the layout's own title TextView carries the heading.
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.setContentView(view);
        // setLayout follows setContentView so the window spans the full width and wraps its
        // content height.
        mdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mdialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateDialog, so this replaces the adapter set there with
        // a new one over the same array and registers this fragment as click listener again.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.sos_list_item, getActivity().getApplicationContext().getResources().getStringArray(R.array.nscontactmenu));
        mContactDialogList.setAdapter(adapter);
        mContactDialogList.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing "size_available" gives 0 and a missing
        // "launchedFrom" gives null.
        mSize = getArguments().getInt("size_available");
        mLaunchedFrom = getArguments().getString("launchedFrom");
        Log.i(TAG, "mSize= " + mSize + " launchedFrom " + mLaunchedFrom);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT:
                // A cancelled pick skips all saving but still reaches closeDialog below.
                if (resultCode == Activity.RESULT_OK) {
                    boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
                    Log.d(TAG, "isSamsungDevice" + isSamsungDevice);
                    // Same device and API check as onItemClick, so this branch matches the kind of
                    // picker that was started.
                    if (isSamsungDevice && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        String content = "content://com.android.contacts/data/";

                        if (data != null && data.getExtras() != null) {
                            // Only the multi-pick action returns a "result" string list; the
                            // ACTION_PICK started from API 28 on returns none, so its result falls
                            // to addNewContact.
                            ArrayList<String> contacts = data.getExtras().getStringArrayList("result");
                            if (contacts != null) {
                                Log.i(TAG, "launchMultiplePhonePicker bundle ");
                                getDatatFromString(contacts.toString());
                            } else {
                                addNewContact(data);
                            }
                        }

                        if (conlist != null) {
                            for (int i = 0; i < conlist.size(); i++) {
                                String tempURI = content + conlist.get(i);
                                tempURI = tempURI.replaceAll("\\s", "");
                                Log.i(TAG, "printing value to send : " + tempURI);
                                addSingleContact(tempURI);
                            }
                        }

                    } else {
                        Log.d(TAG, "Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT");
                        // These devices started ACTION_PICK, whose result carries a single contact
                        // URI.
                        addNewContact(data);
                    }
                }
                // Runs for cancelled and successful picks alike; the dialog stays open when mSize
                // is still 0.
                closeDialog();
                if (mLaunchedFrom != null && mLaunchedFrom.equals("HMSettingSendHelpMessage_Solis")) {
                    // The application context is handed over instead of the activity, so the
                    // intent gets FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is
                    // started from a non-activity context.
                    Navigator.startSecondLvlFragment(getActivity().getApplicationContext(), HMSettingSafetyNSContact.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    });
                }
                break;
            default:
                closeDialog();
                break;
        }

    }

    /**
     * Adds the multi-pick count to mSize, then dismisses only if mSize is above 0. Example: mSize
     * 0 and three ids in conlist gives 3 and dismisses; mSize 0 with conlist null leaves the
     * dialog open.
     */
    public void closeDialog() {
        Log.d(TAG, "closeDialog called mSize = " + mSize);
        if (conlist != null) {
            mSize += conlist.size();
            Log.d(TAG, "closeDialog called mSize + conlist.size = " + mSize);
        }
        if (contactDialog.mSize > 0) {
            Log.d(TAG, "closeDialog dismiss");
            getDialog().dismiss();
        }
    }

    /**
     * Handles one picked phone row at data.getData(), so data and its URI must be non-null. mSize
     * grows by the cursor's row count before the duplicate check runs.
     */
    public void addNewContact(Intent data) {
        Log.d(TAG, "addNewContact");
        Cursor c = null;
        Uri contactData = data.getData();
        try {
            c = getActivity().getContentResolver().query(contactData, null, null, null, null);
            if (c != null) {
                Log.d(TAG, "addNewContact called mSize = " + mSize + " c.getCount = " + c.getCount());
                mSize += c.getCount();

                if (c.moveToFirst()) {
                    // RAW_CONTACT_ID becomes the stored value and the Data row _ID the key, the
                    // same key contactExists later queries by.
                    String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    String _id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                    int phoneNumberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = c.getString(phoneNumberIndex);

                    // On a duplicate number a toast is shown and nothing is saved; the return
                    // still passes through finally, which closes the cursor.
                    if (contactExists(getActivity(), phoneNumber)) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                        return;
                    }

                    SharedPreferences mPreference = getActivity().getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPreference.edit();

                    Log.d(TAG, " Data from Contact app: _id " + _id);
                    editor.putString(_id, contactId);
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold the entry, so a later contactExists call sees it.
                    editor.apply();

                    // HostManagerInterface receives the same _id and raw contact id pair, with
                    // true, as addSingleContact sends.
                    HostManagerInterface.getInstance().saveEmergencyContactsPreference(_id, contactId, true);
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // Takes the data id after the last ';' of each picked entry; the trailing ']' of the list string is cut off
    private void getDatatFromString(String s) {

        // Example: "[x;12, y;34]" splits into "[x;12" and " y;34]", whose last ';' parts are "12"
        // and " 34]"; the last loses its final character, giving conlist ["12", " 34"], and the
        // space is removed when onActivityResult builds the URI.
        String[] stringArray = s.split(",");
        String[] tempStr;
        String tempID;
        // A new list on each call, so conlist holds only the latest multi-pick result.
        conlist = new ArrayList<>();
        for (int i = 0; i < stringArray.length; i++) {
            tempStr = stringArray[i].split(";");
            if (i == stringArray.length - 1) {
                tempID = tempStr[tempStr.length - 1].substring(0, tempStr[tempStr.length - 1].length() - 1);
            } else {
                tempID = tempStr[tempStr.length - 1];
            }
            Log.d(TAG, "tempID: " + tempID);
            conlist.add(tempID);
        }
    }

    /**
     * Same lookup, duplicate check and save as addNewContact, but for a URI built from one parsed
     * id; mSize is not changed here because closeDialog adds the whole conlist size at once.
     */
    private void addSingleContact(String s) {
        Log.d(TAG, "addSingleContact : " );
        Uri uri1 = Uri.parse(s);
        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(uri1, null, null, null, null);
            if (c != null) {

                if (c.moveToFirst()) {
                    String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    Log.d(TAG,"contactId to check : " + contactId);
                    String _id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    int phoneNumberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = c.getString(phoneNumberIndex);

                    if (contactExists(getActivity(), phoneNumber)) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.contact_already_exist, Toast.LENGTH_LONG).show();
                        return;
                    }

                    SharedPreferences mPreference = getActivity().getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPreference.edit();
                    Log.d(TAG, " _id " + _id);
                    editor.putString(_id, contactId);
                    editor.apply();

                    HostManagerInterface.getInstance().saveEmergencyContactsPreference(_id, contactId, true);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 opens the hand-entry screen, passing mLaunchedFrom under the lowercase key
        // "launchedfrom", and dismisses at once since no result comes back to this dialog;
        // positions other than 0 and 1 do nothing.
        if (position == 0) {
            Navigator.startSecondLvlFragment(getActivity(), HMSettingSafetyAddNewNSContact.class, new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent intent) {
                    intent.putExtra("launchedfrom", mLaunchedFrom);
                }
            });
            getDialog().dismiss();
        } else if (position == 1) {
            boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
            Log.d(TAG, "isSamsungDevice" + isSamsungDevice);
            // The picker depends on device and API level: from API 28 the phone ACTION_PICK, above
            // KitKat the multi-pick action, otherwise ACTION_PICK on the contacts URI.
            if (isSamsungDevice && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= ANDROID_P_OS) {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(i, PICK_CONTACT);
                } else {
                    Intent phonebookIntent = new Intent("intent.action.INTERACTION_TOPMENU");
                    phonebookIntent.putExtra("additional", "remote-share-phone-multi");
                    phonebookIntent.putExtra("has_additional", true);
                    phonebookIntent.putExtra("existingRecipientCount", 0);
                    // Caps the selection at four contacts in all, counting those already held:
                    // with mSize 1 the picker allows 3.
                    phonebookIntent.putExtra("maxRecipientCount", 4 - contactDialog.mSize);
                    phonebookIntent.putExtra("excludeProfile", true);
                    try {
                        startActivityForResult(phonebookIntent, PICK_CONTACT);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, phonebookIntent.getAction() + " doesn't exist.");
                    }
                }
            } else {
                Log.d(TAG, "Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT");
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        }
    }
}
