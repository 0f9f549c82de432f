/*
 * A fragment that lets the user pick emergency contacts to delete from a list handed over in the
 * hosting activity's intent, removes them from a private shared-preferences store and tells the
 * host manager. Names, numbers and lookup keys arrive as three lists indexed in parallel by row
 * position, and the adapter keeps each row's check state in a SparseBooleanArray. Row taps and an
 * action-bar select-all box change that state, then call updateSelectionMenu to refresh the
 * counter and the delete button. Pressing delete removes every checked row's preference entry,
 * re-scans the remaining contacts, broadcasts their numbers and finishes the activity.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class HMSettingNSContactDeleteList extends BaseFragment {

    private static String TAG = HMSettingNSContactDeleteList.class.getSimpleName();
    public Activity mContext = null;
    /**
     * Phone numbers of stored contacts that still exist; cleared and rebuilt by
     * queryEmergencyContactSize, then broadcast.
     */
    public ArrayList<String> sContactNumber = new ArrayList<String>();
    private SOSDeleteListAdapter mSOSDeleteListAdapter;
    /**
     * Row names; its size is the adapter's row count and the bound for every selection loop.
     */
    ArrayList<String> listname1 = new ArrayList<String>();
    ArrayList<String> listphno1 = new ArrayList<String>();
    /**
     * Per-row keys; delete compares them to preference keys, and getView resolves them to a
     * contact photo.
     */
    ArrayList<String> listlookup = new ArrayList<String>();
    StringBuilder checkedcontacts = new StringBuilder();
    private ListView mContactListView;
    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";
    private TextView mDeleteContact;
    private TextView mDeleteCounter;
    private CheckBox mSelectAllCheckBox;
    private View mSelectAllView;
    private LargeSizeTextView mSelectedCountView;
    /**
     * Row position as a string, taken from getExtra and preselected on open; every user selection
     * sets it back to null.
     */
    private String posLongPressed = null;
    /**
     * Once true, getView stops doing contact and photo lookups, so redraws after a selection
     * change only rebind text and check state; Delete resets it.
     */
    private boolean dontAllowContactOperations = false;
    private int positonLongPressed = 0;
    /**
     * Only the denominator of the counter text, e.g. three contacts show "3/4".
     */
    private int max_contacts = 4;
    private boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();

    @Override
    public View onCreateView(LayoutInflater l, ViewGroup vg, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView ");
        View v = l.inflate(R.layout.activity_hmsetting_nscontact_delete_list, vg, false);
        // Keeps an Activity that was already assigned; otherwise the hosting activity is used.
        if (mContext == null) {
            mContext = getActivity();
        }

        // Each extra must be present: a missing one yields null, and the adapter constructor and
        // getCount call listname1.size().
        listname1 = this.mContext.getIntent().getStringArrayListExtra("key");
        listphno1 = this.mContext.getIntent().getStringArrayListExtra("key1");
        listlookup = this.mContext.getIntent().getStringArrayListExtra("key2");
        if (getExtra() != null) {
            Log.d(TAG, "getExtra() != null");
            posLongPressed = getExtra();
            try {
                // If the extra isn't numeric, positonLongPressed stays 0; the value is only logged
                // here.
                positonLongPressed = Integer.parseInt(posLongPressed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "posLongPressed:" + posLongPressed + " positonLongPressed :" + positonLongPressed);
        }

        mContactListView = (ListView) v.findViewById(R.id.lv);
        // Built after the lists are assigned, because its constructor sizes the check-state array
        // from listname1.
        mSOSDeleteListAdapter = new SOSDeleteListAdapter();
        mContactListView.setAdapter(mSOSDeleteListAdapter);
        mContactListView.setItemsCanFocus(false);
        mContactListView.setTextFilterEnabled(true);
        mDeleteContact = (TextView) v.findViewById(R.id.delete_contact);
        mDeleteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the list so taps can't change check state while the checked rows are
                // being deleted.
                mContactListView.setEnabled(false);
                Delete();
            }
        });
        // Must run after the adapter, list view and delete button exist, because it ends in
        // updateSelectionMenu, which uses all three.
        startActionMode();
        if (posLongPressed != null) {
            Log.d(TAG, "position came from last activity: " + posLongPressed);
            // Preselects the row that was long-pressed on the previous screen, so it arrives
            // already checked.
            mSOSDeleteListAdapter.toggle(Integer.parseInt(posLongPressed));
            updateSelectionMenu();
        }
        getActivity().getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));

        mDeleteCounter = (TextView) v.findViewById(R.id.delete_counter);
        mDeleteCounter.setText(listname1.size() + "/" + max_contacts);
        // With a single contact, that row is checked up front so the delete button is visible at
        // once.
        if (listname1.size() == 1) {
            posLongPressed = null;
            mSOSDeleteListAdapter.setChecked(0, true);
            mSOSDeleteListAdapter.notifyDataSetChanged();
            updateSelectionMenu();

        }

        return v;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not used; every menu item goes to the base class.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the rows by index; an unset position reads as unchecked. Each checked row has its name
     * appended to checkedcontacts and its preference entry removed by delete(i).
     */
    private void Delete() {
        for (int i = 0; i < listname1.size(); i++) {
            if (mSOSDeleteListAdapter.mCheckStates.get(i)) {
                checkedcontacts.append(listname1.get(i).toString());
                checkedcontacts.append("\n");
                delete(i);
            } else {
                if (listname1.get(i) != null) {
                    Log.d(TAG, "Not Checked " + listname1.get(i).toString());
                }
            }
        }
        // Runs after all removals, so the broadcast lists only the contacts that remain; its count
        // is not used here.
        queryEmergencyContactSize();
        dontAllowContactOperations = false;
        mContext.finish();
    }

    /**
     * Counts the checked positions over the adapter's rows, e.g. four rows with 0 and 2 checked
     * returns 2.
     */
    private int getCountChecked() {
        int retCount = 0;
        for (int i = 0; i < mSOSDeleteListAdapter.getCount(); i++) {
            if (mSOSDeleteListAdapter.mCheckStates.get(i)) {
                retCount++;
            }
        }
        return retCount;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hmsetting_nscontact_delete_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scans every entry of the "bnr_EMERGENCY_CONTACT_ID" store (keys are matched against lookup
     * keys, values are logged as contact IDs) and acts on the key equal to row i's lookup key. A
     * match is reported to the host manager as deselected and removed from the store.
     */
    public void delete(int i) {
        Log.d(TAG, "delete");

        String _id;
        SharedPreferences sp = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);

        Map<String, ?> keys = sp.getAll();

        if (keys != null) {
            Log.d(TAG, "keys != null");
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                _id = entry.getKey();
                if (_id.equals(listlookup.get(i))) {
                    Log.d(TAG, "Deleting contact and sending pref to hostmanager with _id " + _id);
                    HostManagerInterface.getInstance().saveEmergencyContactsPreference(_id, entry.getValue().toString(), false);
                    // apply() updates the in-memory preferences at once, so the getAll below
                    // already reflects this removal.
                    sp.edit().remove(entry.getKey()).apply();
                    try {
                        Map<String, ?> new_k = sp.getAll();
                        // Deleting the last stored contact turns safety assistance off: the
                        // send-help preference becomes "0", the setup's safety flag false, the
                        // watch gets a JSON message, and a flag asks for the SOS-won't-be-sent
                        // popup.
                        if (new_k.size() == 0) {
                            Log.d(TAG, "All contacts deleted");
                            HostManagerInterface mHostManagerInterface = HostManagerInterface.getInstance();
                            String mDevID = HostManagerUtils.getCurrentDeviceID(mContext);
                            mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0));
                            mHostManagerInterface.getSettingsSetup(mDevID).setSafety(false);
                            mHostManagerInterface.setSettingsSetup(mDevID, "safety", "false");
                            mHostManagerInterface.sendJSONDataFromApp(mDevID, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE, String.valueOf(0));
                            // On M and later the flag goes through the host manager's Settings
                            // wrapper with a context; older versions write platform system
                            // settings through the content resolver.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Settings.System.putInt(mContext,
                                        SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 1);
                            } else {
                                android.provider.Settings.System.putInt(mContext.getContentResolver(),
                                        SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 1);
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    private void setVisibility(boolean b) {

    }

    private void updateSelectAllState(boolean b) {

        mSelectAllCheckBox.setChecked(b);
    }

    /**
     * Hides the home icon and title and puts a custom view with the select-all box and
     * selected-count text into the action bar.
     */
    public void startActionMode() {
        final ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams")
        View mCustomView = mInflater.inflate(R.layout.actionbar_checkbox_view, null);
        mSelectAllCheckBox = (CheckBox) mCustomView
                .findViewById(R.id.select_all_checkbox);
        mSelectedCountView = (LargeSizeTextView) mCustomView.findViewById(R.id.select_all_textview);
        mSelectedCountView.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
        mSelectAllView = mCustomView.findViewById(R.id.custom_layout);
        // Selects every row if any is unchecked, otherwise clears them all: with three rows, two
        // checked selects all, three checked clears all.
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                posLongPressed = null;
                dontAllowContactOperations = true;
                int total = mSOSDeleteListAdapter.getCount();
                int checked = getCountChecked();

                if (total > checked) {
                    selectAll();
                } else {
                    deselectAll();
                }
                updateSelectionMenu();

            }
        });
        mActionBar.setCustomView(mCustomView);
        // Sets the initial header text and delete-button visibility before the custom view is
        // shown.
        updateSelectionMenu();
        mActionBar.setDisplayShowCustomEnabled(true);
        mSOSDeleteListAdapter.notifyDataSetChanged();
    }

    /**
     * With nothing checked the header shows a prompt and the delete button is hidden; otherwise it
     * shows checked over the list view's count, e.g. "2/3".
     */
    public void updateSelectionMenu() {
        int totalItems = mSOSDeleteListAdapter.getCount();
        int checkedItems = getCountChecked();
        String format = String.valueOf(checkedItems);
        if (checkedItems == 0) {
            this.setVisibility(false);
            mSelectedCountView.setText(R.string.select_contact);
            mDeleteContact.setVisibility(View.GONE);
        } else {
            this.setVisibility(true);
            mSelectedCountView.setText(

                    format + "/" + mContactListView.getCount());
            mDeleteContact.setVisibility(View.VISIBLE);
        }
        // The select-all box is ticked only when every row is checked; an empty list disables the
        // header controls.
        if (totalItems > 0) {
            mSelectAllView.setEnabled(true);
            mSelectAllCheckBox.setEnabled(true);
            mSelectedCountView.setEnabled(true);
            boolean allChecked = totalItems == 0 ? false : checkedItems == totalItems;
            updateSelectAllState(allChecked);
        } else {
            mSelectAllView.setEnabled(false);
            mSelectAllCheckBox.setEnabled(false);
            mSelectedCountView.setEnabled(false);
        }
    }

    /**
     * setChecked doesn't redraw, so the notify after the loop refreshes every visible checkbox.
     */
    public void selectAll() {
        for (int position = 0; position < listname1.size(); position++) {
            mSOSDeleteListAdapter.setChecked(position, true);
        }
        mSOSDeleteListAdapter.notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int position = 0; position < listname1.size(); position++) {
            mSOSDeleteListAdapter.setChecked(position, false);
        }
        mSOSDeleteListAdapter.notifyDataSetChanged();
    }

    /**
     * For each stored key, SOSUtil fills a SoSRawContact; existing contacts add their number and
     * count, and keys whose contact is gone are removed. The remaining numbers are sent as a
     * broadcast to a fixed package, and the count is returned.
     */
    public int queryEmergencyContactSize() {
        Log.i(TAG, "queryEmergencyContactSize()");
        int contactCount = 0;
        sContactNumber.clear();
        SharedPreferences sp = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE);
        Map<String, ?> keys = sp.getAll();
        String contactId;
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());
                contactId = entry.getKey();
                SOSUtil.SoSRawContact contact = new SOSUtil.SoSRawContact();
                boolean isContactExist = SOSUtil.getUpdatedDataFromContact(contactId, mContext, contact);
                if (isContactExist) {
                    Log.d(TAG, "Contact exists, add to SOS list : " + contactId + " , " + contact._name + ", " + contact._number);
                    sContactNumber.add(contact._number);
                    contactCount++;

                } else {
                    sp.edit().remove(entry.getKey()).apply();
                }
            }

        }
        Log.i(TAG, "queryEmergencyContactSize() size" + contactCount);
        Log.d(TAG, "send EmergencyContact to S1");
        Intent i = new Intent("com.android.samsung.gearmanager.safety.sendto");
        i.setPackage("kr.co.s1.safeservice.gear");
        i.putStringArrayListExtra("contactlist", sContactNumber);
        mContext.sendBroadcast(i);
        return contactCount;
    }

    /**
     * Rows map one to one to positions in listname1; getItem returns the position and getItemId
     * always 0, so row identity is the position.
     */
    class SOSDeleteListAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        private SparseBooleanArray mCheckStates;

        public SOSDeleteListAdapter() {

            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The size is only an initial capacity; every row starts unchecked because lookups
            // default to false.
            mCheckStates = new SparseBooleanArray(listname1.size());
        }

        @Override
        public int getCount() {

            return listname1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.action_hmsettingsnscontact_deletelist, null);
                holder = new ViewHolder();
                holder.mTextContactName = (TextView) convertView.findViewById(R.id.contact_name);
                holder.mTextPhoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
                holder.mContactIcon = (ImageView) convertView.findViewById(R.id.img_contact);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
                holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.listitem_layout_sos);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.mTextContactName.setText(listname1.get(position));
                holder.mTextPhoneNumber.setText(listphno1.get(position));
                // Tags the checkbox and row with the current position, which changes when a view
                // is recycled.
                holder.mCheckBox.setTag(Integer.valueOf(position));
                holder.mItemLayout.setTag(Integer.valueOf(position));
                holder.mCheckBox.setChecked(mCheckStates.get(position, false));

                // Resolves the lookup key to a raw contact ID and then a contact ID to load the
                // photo; this runs only until the first user selection.
                if (!dontAllowContactOperations) {
                    String rawContactId = SOSUtil.getRawContactID(mContext, listlookup.get(position));
                    String contactId = SOSUtil.getContactID(mContext, rawContactId);
                    Bitmap temp = retrieveContactPhoto(contactId);
                    if (temp != null) {
                        Log.d(TAG, "temp!=null");
                        RoundedBitmapDrawable roundedTemp = RoundedBitmapDrawableFactory.create(getResources(), temp);
                        if (roundedTemp != null) {
                            Log.d(TAG, "roundedTemp!=null");
                            // The radius is half the larger side, e.g. a 96x120 photo gets 60.
                            roundedTemp.setCornerRadius(Math.max(temp.getWidth(), temp.getHeight()) / 2.0f);
                            roundedTemp.setCircular(true);
                            holder.mContactIcon.setBackground(roundedTemp);
                            holder.mContactIcon.setImageDrawable(null);
                        } else {
                            holder.mContactIcon.setBackground(null);
                            holder.mContactIcon.setImageDrawable(null);
                            if (isSamsungDevice) {
                                updateProfilePic(position, holder.mContactIcon);
                            }else{
                                updateProfilePicForNonSamsung(position, holder.mContactIcon);
                            }
                        }
                    } else {
                        // Without a photo the icon is cleared and replaced by a generated default
                        // avatar, chosen by device type.
                        holder.mContactIcon.setBackground(null);
                        holder.mContactIcon.setImageDrawable(null);
                        if (isSamsungDevice) {
                            updateProfilePic(position, holder.mContactIcon);
                        }else{
                            updateProfilePicForNonSamsung(position, holder.mContactIcon);
                        }
                    }
                }
                // The listener is replaced on every bind and captures this call's position, so a
                // recycled row toggles the row it now shows.
                holder.mItemLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                posLongPressed = null;
                                dontAllowContactOperations = true;
                                mSOSDeleteListAdapter.toggle(position);
                                mSOSDeleteListAdapter.notifyDataSetChanged();
                                updateSelectionMenu();

                            }
                        });

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * On M and later uses the newer default drawable with no background. Earlier versions use
         * the older drawable, with no background if the name starts with a letter and the default
         * background otherwise; an empty name keeps the current background.
         */
        private void updateProfilePic(final int position, final ImageView contactIcon) {
            String contactName = listname1.get(position);
            int drawableId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawableId = R.drawable.contacts_default_caller_id_list_new;
                contactIcon.setBackgroundResource(0);
            }else{
                drawableId = R.drawable.contacts_default_caller_id_list;
                if(!TextUtils.isEmpty(contactName)){
                    char firstChar = Character.toUpperCase(contactName.charAt(0));
                    boolean isAlphabet = Character.isLetter(firstChar);
                    if(isAlphabet){
                        contactIcon.setBackgroundResource(0);
                    }else{
                        contactIcon.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
                    }
                }
            }
            Bitmap defaultDrawable = Utilities.getCircleProfileImageBitmapForOnePerson(mContext,
                    drawableId, contactName, 1);
            contactIcon.setImageBitmap(defaultDrawable);

        }

        /**
         * Same choice as the pre-M branch of updateProfilePic, applied on every API level.
         */
        private void updateProfilePicForNonSamsung(final int position, final ImageView contactIcon) {
            Log.d("PROFILE_IMAGE", "This is non-samsung device");
            String contactName = listname1.get(position);
            int drawableId;
            drawableId = R.drawable.contacts_default_caller_id_list;
            if(!TextUtils.isEmpty(contactName)){
                char firstChar = Character.toUpperCase(contactName.charAt(0));
                boolean isAlphabet = Character.isLetter(firstChar);
                if(isAlphabet){
                    contactIcon.setBackgroundResource(0);
                }else{
                    contactIcon.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
                }
            }
            Bitmap defaultDrawable = Utilities.getCircleProfileImageBitmapForOnePerson(mContext,
                    drawableId, contactName, 1);
            contactIcon.setImageBitmap(defaultDrawable);

        }

        public boolean isChecked(int position) {
            boolean value = mCheckStates.get(position, false);
            Log.d(TAG, "value: " + value);
            return value;
        }

        /**
         * Only records the state; callers notify the adapter themselves when the rows must redraw.
         */
        public void setChecked(int position, boolean isChecked) {
            mCheckStates.put(position, isChecked);

        }

        public void toggle(int position) {
            setChecked(position, !isChecked(position));
        }

        private class ViewHolder {
            private TextView mTextContactName;
            private TextView mTextPhoneNumber;
            private CheckBox mCheckBox;
            private ImageView mContactIcon;
            private RelativeLayout mItemLayout;
        }

        /**
         * Opens the contact's photo stream and decodes it; no photo stream or an IOException gives
         * null, and the caller then draws a default avatar.
         */
        private Bitmap retrieveContactPhoto(String contactID) {
            Bitmap photo = null;

            try {
                InputStream inputStream = ContactsContract.Contacts
                        .openContactPhotoInputStream(mContext.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                        new Long(contactID)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    assert inputStream != null;
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return photo;
        }
    }
}
