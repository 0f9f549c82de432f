/*
 * Lets the user enter or edit one emergency contact's name and number, then writes it to the
 * phone's contacts and to a local id map. Intent extras choose the mode: when SOSID is present an
 * existing entry is edited, otherwise a new one is added. onCreate installs a custom action bar
 * holding cancel and done buttons, onCreateView fills and watches the two text fields, and
 * onPrepareOptionsMenu wires the buttons. Done runs a duplicate check through contactExists before
 * calling Save. The SharedPreferences file bnr_EMERGENCY_CONTACT_ID is read by contactExists and
 * written by Save, with contact data row ids as keys and raw contact ids as values.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HMSettingSafetyAddNewNSContact extends BaseFragment {
    private static final String TAG = HMSettingSafetyAddNewNSContact.class.getSimpleName();
    /**
     * Static, so every instance of this fragment shares the same two field references; they are
     * set each time onCreateView runs.
     */
    private static EditText mNameField;
    private static EditText mNumberField;
    public Activity mContext = null;
    public ArrayList<String> sContactName = new ArrayList<>();
    public ArrayList<String> sContactNumber = new ArrayList<>();
    /**
     * Filled in onCreate from the default locale and read by the number field's watcher to set the
     * text direction.
     */
    private int mLayoutDirection;
    private String mLaunchedFrom = null;
    private String mname = null;
    private String mnumber = null;
    private String mID = null;
    private String mRAWID = null;
    private Button mMenuCancel;
    private Button mMenuDone;

    /**
     * Returns true as soon as any saved entry's phone number matches ContactNumber after both are
     * reduced to letters and digits. Each preference key is looked up as a ContactsContract.Data
     * row of the phone MIME type, and that row's DATA1 holds the number. An empty or missing
     * preferences map gives false.
     */
    public static boolean contactExists(Activity context, String ContactNumber) {
        String SavedContactNumber = "";
        SharedPreferences prefs =
                context.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
        boolean result = false;
        if (prefs != null && prefs.getAll() != null) {
            Cursor cNumber = null;
            Map<String, ?> keys = prefs.getAll();

            if (keys == null) {
                return result;
            }
            Set<? extends Map.Entry<String, ?>> ids = keys.entrySet();
            for (Map.Entry<String, ?> entry : ids) {
                Log.d(TAG,
                        "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());

                String _id = entry.getKey();
                try {
                    // Matching on both _ID and MIMETYPE means a key that names a non-phone data
                    // row returns no rows.
                    cNumber = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data._ID + " = ? AND "
                                    + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                    if (cNumber != null) {
                        // If more than one row matched, the number from the last row is the one
                        // compared.
                        while (cNumber.moveToNext()) {
                            Log.d(TAG, "cursor.moveToNext()");
                            SavedContactNumber = cNumber.getString(
                                    cNumber.getColumnIndex(ContactsContract.Data.DATA1));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (cNumber != null) {
                        cNumber.close();
                    }
                }
                // Runs of characters outside the class are removed before comparing, so formatting
                // does not block a match; for example "12-34 56" and "123456" both become
                // "123456".
                SavedContactNumber = SavedContactNumber.replaceAll("[^a-zA-Z0-9\\\\u00b0]+", "");
                ContactNumber = ContactNumber.replaceAll("[^a-zA-Z0-9\\\\u00b0]+", "");
                if (SavedContactNumber.equals(ContactNumber)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_hmsetting_safety_add_new_nscontact, container,
                false);

        if (mContext == null) {
            mContext = getActivity();
        }
        getActivity().setTitle(R.string.empty_string);
        Intent activityIntent = getActivity().getIntent();
        // The default of "" keeps mLaunchedFrom non-null, so the equals check at the end of Save
        // works when the extra is absent; getExtras() itself must not be null here.
        mLaunchedFrom = activityIntent.getExtras().getString("launchedfrom", "");
        Log.d(TAG, "mLaunchedFrom : " + mLaunchedFrom);
        mNameField = (EditText) v.findViewById(R.id.name_field);
        mNumberField = (EditText) v.findViewById(R.id.number_field);
        mname = getActivity().getIntent().getExtras().getString("SOSNAME");
        mnumber = getActivity().getIntent().getExtras().getString("SOSNUMBER");
        // A non-null SOSID puts the screen in edit mode; Save and the done handler both branch on
        // mID.
        mID = getActivity().getIntent().getExtras().getString("SOSID");
        mRAWID = getActivity().getIntent().getExtras().getString("SOSRAWID");
        // Prefilled text gets the cursor placed at its end so the user can keep typing.
        if (mname != null) {
            mNameField.setText(mname);
            mNameField.setSelection(mname.length());
        }

        if (mnumber != null) {
            mNumberField.setText(mnumber);
            mNumberField.setSelection(mnumber.length());
        }

        // Dims each field that starts out empty.
        setTextButton();

        Log.d(TAG, "onCreateView : mNameField setPrivateImeOptions ");
        mNameField.setPrivateImeOptions(
                "inputType=PredictionOff;disableEmoticonInput=false;disableImage=true;disableSticker"
                        + "=true;disableGifKeyboard=true");
        // beforeTextChanged still sees the old text and onTextChanged sees the new text, so the
        // alpha is refreshed at both points; the done button is refreshed only once the new text
        // is in place.
        mNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                setTextButton();
            }

            @Override
            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                setDoneButtonEnabled();
                setTextButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                setTextButton();
            }

            @Override
            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                setDoneButtonEnabled();
                setTextButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only under a right-to-left locale: an empty number field follows RTL so it lines
                // up with the layout, and once digits are typed it switches to LTR so the number
                // reads in order.
                if (mLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    if (TextUtils.isEmpty(editable.toString())) {
                        mNumberField.setTextDirection(View.TEXT_DIRECTION_RTL);
                    } else {
                        mNumberField.setTextDirection(View.TEXT_DIRECTION_LTR);
                    }
                }
            }
        });
        mNameField.requestFocus();
        // Opens the keyboard with the focus on the name field as soon as the screen shows.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        getActivity().getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called, which is where the action bar buttons get
        // their listeners.
        setHasOptionsMenu(true);
        actionBarSetup();
        // The system bar flags are applied only on API level 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    /**
     * Replaces the standard action bar title with the custom view that holds the cancel and done
     * buttons; onPrepareOptionsMenu later finds those buttons inside that view.
     */
    public ActionBar actionBarSetup() {
        Log.i(TAG, "actionBarSetup()");
        ActionBar actionBar = this.getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_action_bar_done_cancel);
            actionBar.setTitle("");
        }
        return actionBar;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // mMenuCancel and mMenuDone stay null until this runs, which is why setDoneButtonEnabled
        // checks for null.
        View v = this.getActivity().getActionBar().getCustomView();
        if (v != null) {
            mMenuCancel = (Button) v
                    .findViewById(R.id.menu_cancel);
            mMenuCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are disabled before finishing so that neither can be tapped
                    // again while the activity closes.
                    mMenuCancel.setEnabled(false);
                    mMenuDone.setEnabled(false);
                    getActivity().finish();
                }
            });
            mMenuDone = (Button) v.findViewById(
                    R.id.menu_done);
            mMenuDone.setText(R.string.save);
            mMenuDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onPrepareOptionsMenu() onClick Save ");
                    // In add mode every number is checked for duplicates. On a duplicate the
                    // button stays enabled, so the user can change the number and try again.
                    if (mID == null) {
                        if (!contactExists(getActivity(), mNumberField.getText().toString())) {
                            mMenuDone.setEnabled(false);
                            Save();
                        } else {
                            mMenuDone.setEnabled(true);
                            Toast.makeText(getActivity(), R.string.contact_already_exist,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // In edit mode a number that differs from the original only in whitespace
                        // counts as unchanged and skips the duplicate check. Without this, the
                        // entry being edited would match itself in contactExists.
                        if (mNumberField.getText().toString().replaceAll("\\s", "")
                                .equals(mnumber.replaceAll("\\s", ""))) {
                            mMenuDone.setEnabled(false);
                            Save();
                        } else {
                            if (!contactExists(getActivity(), mNumberField.getText().toString())) {
                                mMenuDone.setEnabled(false);
                                Save();
                            } else {
                                mMenuDone.setEnabled(true);
                                Toast.makeText(getActivity(), R.string.contact_already_exist,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }
        // Syncs the done button with the current number field as soon as the buttons are bound.
        setDoneButtonEnabled();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    /**
     * The done button is enabled and given the primary color only while the number field holds
     * text; the name field plays no part. Text changes can arrive before the button is bound, so a
     * null button is skipped.
     */
    private void setDoneButtonEnabled() {
        if (mMenuDone != null) {
            if (mNumberField.getText().length() > 0) {
                mMenuDone.setEnabled(true);
                mMenuDone.setTextColor(
                        ContextCompat.getColor(mContext,
                                R.color.gm_color_primary));
            } else {
                mMenuDone.setEnabled(false);
                mMenuDone.setTextColor(
                        ContextCompat.getColor(mContext, R.color.save_button_disabled_text));
            }
        }
    }

    /**
     * An empty field is drawn at 33% opacity and a filled one at full opacity.
     */
    private void setTextButton() {
        if (mNameField.getText().length() > 0) {
            mNameField.setAlpha(1.0f);
        } else {
            mNameField.setAlpha(0.33f);
        }
        if (mNumberField.getText().length() > 0) {
            mNumberField.setAlpha(1.0f);
        } else {
            mNumberField.setAlpha(0.33f);
        }
    }

    /**
     * An empty number shows an error and saves nothing. Otherwise a blank or whitespace-only name
     * is replaced by the number, then the add or update path runs, and the activity finishes even
     * if the add produced no usable result.
     */
    public void Save() {
        Log.d(TAG, "Save");
        if (mNumberField.getText().toString().length() == 0) {
            mNumberField.setError("Number required");
        } else {
            if (mNameField.getText().toString().replaceAll("\\s+", "").length() == 0) {
                mNameField.setText(mNumberField.getText().toString());
            }

            SharedPreferences sp = mContext
                    .getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sp.edit();
            // Add path: SOSUtil creates the contact, and the first result's URI supplies the raw
            // contact id.
            if (mID == null) {
                Log.i(TAG, "add new contact for SOS");
                ContentProviderResult[] res =
                        SOSUtil.addNewContactForSoS(mContext, mNameField.getText().toString(),
                                mNumberField.getText().toString());
                if (res != null && res.length > 0 && res[0].uri != null) {
                    String strRawContactID = "";
                    Uri myContactUri = res[0].uri;
                    Log.d(TAG, "URI added contact:" + myContactUri);
                    // Only the trailing part of the URI is kept; for example a URI ending in "/42"
                    // gives "42".
                    String strAr[] = myContactUri.getLastPathSegment().split("/");
                    if (strAr != null && strAr.length > 0) {
                        strRawContactID = strAr[strAr.length - 1];
                    }
                    Log.i(TAG, "  strRawContactID : " + strRawContactID);
                    if (TextUtils.isEmpty(mNameField.getText().toString())) {
                        Log.i(TAG, "  UnitTesting  onSave Contact name field empty!");
                        mNumberField.getText().toString();
                    } else {
                        mNameField.getText().toString();
                    }

                    // A raw contact id of "0" is reported to the user as an existing contact, and
                    // nothing is stored.
                    if (strRawContactID.equals("0")) {
                        Toast.makeText(getActivity(), R.string.contact_already_exist,
                                Toast.LENGTH_LONG).show();
                    } else {
                        String n_ID = SOSUtil.findLastIdFromNewRawContact(strRawContactID, mContext);
                        Log.i(TAG, " n_ID " + n_ID + " strRawContactID = " + strRawContactID);
                        // The new entry is stored locally and also passed to HostManagerInterface,
                        // so later contactExists calls will see it.
                        prefsEditor.putString(n_ID, strRawContactID);
                        prefsEditor.apply();
                        HostManagerInterface.getInstance().saveEmergencyContactsPreference(n_ID,
                                strRawContactID, true);
                    }
                }
            } else {
                Log.i(TAG, "update case");
                // Update path: SOSUtil.updateContactInPhone is called only when the name or the
                // number differs exactly from the values the screen was opened with; an unchanged
                // entry writes nothing.
                if (!mname.equals(mNameField.getText().toString()) ||
                        !mnumber.equals(mNumberField.getText().toString())) {
                    Log.i(TAG,
                            "name or number has been changed, hence changing the contact details "
                                    + "in "
                                    + "contacts app" + mRAWID);
                    SOSUtil.updateContactInPhone(mContext, mID, mRAWID,
                            mNameField.getText().toString(), mNumberField.getText().toString());
                }
            }
            mContext.finish();
            // When this screen was opened from that launcher, the contact list screen is opened
            // after the activity finishes.
            if (mLaunchedFrom.equals("HMSettingSendHelpMessage_Solis")) {
                Navigator.startSecondLvlFragment(mContext, HMSettingSafetyNSContact.class);
            }
        }
    }
}
