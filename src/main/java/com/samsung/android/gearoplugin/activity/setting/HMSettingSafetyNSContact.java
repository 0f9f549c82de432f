/*
 * Shows and manages the emergency (SOS) contact list kept in the "bnr_EMERGENCY_CONTACT_ID" shared
 * preferences, where at most max_contacts entries can be added through the add button. Each resume
 * runs updateSOSList, which rebuilds parallel lists from the stored keys, drops keys whose contact
 * SOSUtil no longer finds, then sorts the lists and refreshes the views through Initialize,
 * display, setVisibility and onShowCount. When the list is empty and no delete screen was opened,
 * display opens the shared contactDialog under the tag "dialog", as the add button does through
 * CreateDialog. Rows and the delete menu item open other fragments through Navigator with the
 * lists as extras, and onDestroy writes safety_enable 0 once no contacts remain.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class HMSettingSafetyNSContact extends BaseFragment {
    private static final String TAG = HMSettingSafetyNSContact.class.getSimpleName();
    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";

    /**
     * Parallel lists: the same index in sContactName, sContactNumber, sContactId and rawContactId
     * describes one contact, and updateSOSList and sortByName rebuild them together. sContactToken
     * is only passed along as the "key3" extra.
     */
    ArrayList<String> sContactName = new ArrayList<String>();
    ArrayList<String> sContactNumber = new ArrayList<String>();
    ArrayList<String> sContactId = new ArrayList<String>();
    ArrayList<String> rawContactId = new ArrayList<String>();
    ArrayList<String> sContactToken = new ArrayList<String>();
    /**
     * One dialog instance is shared by CreateDialog, display and onDestroy. It is shown under the
     * tag "dialog", and that tag is how those methods detect whether it is already attached.
     */
    contactDialog mDialog = new contactDialog();
    private RelativeLayout createPrimaryContact = null;
    private LinearLayout mContactListLayout;
    private TextView mTotalContactsTextView;
    private TextView noContactsTxtView;
    private ListView mContactListView;
    private SOSListAdapter mSOSListAdapter;
    /**
     * Number of valid contacts loaded by updateSOSList. It decides whether the list, the count
     * text, the add button and the delete menu item are visible.
     */
    private int size = 0;
    /**
     * The add button is hidden once size reaches this value, and the value is passed to the
     * noOfContactsInList format along with size.
     */
    private int max_contacts = 4;
    private ImageButton FAB;
    public Activity mContext = null;

    /**
     * Blocks a second dialog from a fast double tap: CreateDialog sets it and the add button's
     * handler clears it 200 ms later.
     */
    private boolean isClickedAddButton = false;
    private boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
    /**
     * Static, so it outlives this fragment instance. It is set when the delete screen is opened so
     * that coming back with an empty list does not pop the add dialog again, and onDestroy clears
     * it.
     */
    private static boolean mItemDeleted = false;
    private MenuItem mMenuItem;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_hmsetting_safety_nscontact, container, false);

        mTotalContactsTextView = (TextView) v.findViewById(R.id.totalContactsText);
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        FAB = (ImageButton) v.findViewById(R.id.imageButton);
        FAB.setContentDescription(getActivity().getString(R.string.menu_add));
        return v;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        if (mContext == null)
            mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.settings_sos_contact));

        setHasOptionsMenu(true);
    }

    /**
     * Holds a row's child views in the row's tag so that getView skips findViewById when a row is
     * recycled.
     */
    private class ViewHolder {
        private TextView mTextContactName, mTextPhoneNumber;
        private ImageView mContactIcon;
        private LinearLayout mItemLayout;
    }

    /**
     * Opens the add dialog with size_available and launchedFrom arguments, but only when fewer
     * than 4 contacts exist and no "dialog" fragment is attached. With size 4 the arguments are
     * set and nothing is shown. While the dialog is up, the list, the empty text and the add
     * button are hidden.
     */
    public void CreateDialog() {
        if (!isClickedAddButton) {
            isClickedAddButton = true;
            Bundle args = new Bundle();
            Log.i(TAG, "size_available " + size);
            args.putInt("size_available", size);
            args.putString("launchedFrom", TAG);
            mDialog.setArguments(args);
            if (size < 4) {
                Fragment ft = getActivity().getFragmentManager().findFragmentByTag("dialog");
                if (ft == null) {
                    Log.i(TAG, "CreateDialog Not null");
                    noContactsTxtView.setVisibility(View.GONE);
                    mContactListLayout.setVisibility(View.GONE);
                    FAB.setVisibility(View.GONE);
                    // The listener reads size when the dialog closes, not when it opens, so the
                    // restored views match the count at dismissal.
                    mDialog.setDissmissListener(new contactDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(contactDialog myDialogFragment) {
                            mContactListLayout.setVisibility(View.VISIBLE);
                            if (size != 0) {
                                noContactsTxtView.setVisibility(View.GONE);
                            } else if (size == 0) {
                                noContactsTxtView.setVisibility(View.VISIBLE);
                            }

                            if (FAB != null) {
                                if (size < max_contacts) {
                                    FAB.setVisibility(View.VISIBLE);
                                } else {
                                    FAB.setVisibility(View.GONE);
                                }
                            }
                        }

                    });
                    mDialog.show(getActivity().getFragmentManager(), "dialog");
                }
            }
        } else Log.d(TAG, " Coming for second time");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_appsettings_edit, menu);
        // onPrepareOptionsMenu dereferences mMenuItem without a null check, so it depends on this
        // method having run first, which the menu lifecycle ensures.
        mMenuItem = menu.getItem(0);
        mMenuItem.setActionView(R.layout.qm_delete_actionbar);
        RelativeLayout badgeLayout = (RelativeLayout) mMenuItem.getActionView();
        Log.d(TAG, "badgeview: " + badgeLayout);
        ImageView tv = (ImageView) badgeLayout.findViewById(R.id.qm_delete_icon);
        Log.d(TAG, "TextView: " + tv);

        tv.setClickable(true);
        tv.setFocusable(true);

        tv.setContentDescription(getActivity().getString(R.string.delete) + " " + getActivity().getString(R.string.button_tts));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMenuItem);

            }
        });
    }

    /**
     * Looks up the list views through the activity, which needs the fragment's view to be
     * attached. invalidateOptionsMenu then makes onPrepareOptionsMenu recompute the menu item and
     * the add button for the new size.
     */
    public void Initialize() {
        mContactListLayout = (LinearLayout) getActivity().findViewById(R.id.contact_list_layout);
        noContactsTxtView = (TextView) getActivity().findViewById(R.id.noContactsTextView);
        mContactListView = (ListView) getActivity().findViewById(R.id.list_view1);
        mContext.invalidateOptionsMenu();
    }



    /**
     * Covers three cases. With contacts, a new adapter is bound over the current lists. With none
     * and no delete screen opened, the add dialog opens automatically. With none after a delete
     * screen was opened, only the empty text is shown.
     */
    public void display() {
        Log.i(TAG, "display()");
        if (size != 0) {
            noContactsTxtView.setVisibility(View.GONE);
            mTotalContactsTextView.setVisibility(View.VISIBLE);
            mSOSListAdapter = new SOSListAdapter();
            mContactListView.setAdapter(mSOSListAdapter);
        } else if (size == 0 && !mItemDeleted) {
            noContactsTxtView.setVisibility(View.VISIBLE);
            mTotalContactsTextView.setVisibility(View.GONE);
            try {
                Fragment ft = null;
                ft = getActivity().getFragmentManager().findFragmentByTag("dialog");
                Log.d(TAG, "mDialog: " + mDialog + " ft: " + ft);
                // If a "dialog" fragment is already attached, the shared instance is dismissed
                // before the code decides whether to show it again.
                if (ft != null) {
                    mDialog.dismiss();
                }
                Bundle args = new Bundle();
                Log.i(TAG, "size_available " + size + " mDialog.isResumed(): " + mDialog.isResumed() + " mDialog.isAdded(): "+ mDialog.isAdded());
                args.putInt("size_available", size);
                // The dialog is shown only when the shared instance is not currently added;
                // otherwise the code just logs.
                if (!mDialog.isAdded()) {
                    Log.i(TAG, "CreateDialog null");
                    mDialog.setArguments(args);
                    noContactsTxtView.setVisibility(View.GONE);
                    mContactListLayout.setVisibility(View.GONE);
                    FAB.setVisibility(View.GONE);
                    mDialog.setDissmissListener(new contactDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(contactDialog myDialogFragment) {
                            mContactListLayout.setVisibility(View.VISIBLE);
                            if (size != 0) {
                                noContactsTxtView.setVisibility(View.GONE);
                            } else if (size == 0) {
                                noContactsTxtView.setVisibility(View.VISIBLE);
                            }

                            if (FAB != null) {
                                if (size < max_contacts) {
                                    FAB.setVisibility(View.VISIBLE);
                                } else {
                                    FAB.setVisibility(View.GONE);
                                }
                            }
                        }

                    });
                    mDialog.show(getActivity().getFragmentManager(), "dialog");
                } else {
                    Log.i(TAG, "CreateDialog");
                    Log.i(TAG, "Now showing dialog because it is added & running " );
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception getFragmentManager = " + e);
                e.printStackTrace();
            }
        } else if (size == 0 && mItemDeleted) {
            Log.d(TAG, "mItemDeleted" + mItemDeleted);
            noContactsTxtView.setVisibility(View.VISIBLE);
            mTotalContactsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        if (mContext == null)
            mContext = getActivity();
        updateSOSList();

        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowCount();
                CreateDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClickedAddButton = false;
                    }
                }, 200);
            }
        });
    }

    /**
     * Each preference key is a data _id and its value is kept as the raw contact id.
     * SOSUtil.getUpdatedDataFromContact fills the SoSRawContact and reports whether the contact
     * still exists. For example, with three stored keys where one contact was removed from the
     * phone, size ends at 2 and that key is deleted from the preferences.
     */
    private void updateSOSList() {
        Log.i(TAG, "updateSOSList()");
        // sContactToken is not cleared or filled here, and size is reset to 0 so it counts only
        // entries that pass the existence check.
        sContactNumber.clear();
        sContactName.clear();
        sContactId.clear();
        rawContactId.clear();
        size = 0;
        SharedPreferences prefs = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", 0);
        Map<String, ?> keys = prefs.getAll();
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // Values are read with toString, so each stored value must be non-null.
                Log.d(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());

                String _id = entry.getKey();
                SOSUtil.SoSRawContact contact = new SOSUtil.SoSRawContact();
                boolean isContactExist = SOSUtil.getUpdatedDataFromContact(_id, mContext, contact);
                if (isContactExist) {
					Log.d(TAG,"Contact exists, add to SOS list : " + _id + " , " + contact._name + ", " + contact._number);
                    sContactName.add(contact._name);
                    sContactNumber.add(contact._number);
                    sContactId.add(_id);
                    rawContactId.add(entry.getValue().toString());
                    size++;
                } else {
                    // contact no longer exists, drop it from the stored SOS list
                    prefs.edit().remove(entry.getKey()).apply();
                    continue;
                }
            }
        }
        // The order matters. sortByName must run before display binds the adapter, Initialize must
        // find the views before display and setVisibility use them, and onShowCount then updates
        // the count text for the final size.
        sortByName();
        Initialize();
        display();
        setVisibility();
        onShowCount();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setVisibility();
        if (FAB != null) {
            if (size < max_contacts) {
                FAB.setVisibility(View.VISIBLE);
            } else {
                FAB.setVisibility(View.GONE);
            }
        }
        mMenuItem.setVisible((size == 0 ? false : true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.edit_call_reject:
                Navigator.startSecondLvlFragment(getActivity(), HMSettingNSContactDeleteList.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.putStringArrayListExtra("key", sContactName);
                        intent.putStringArrayListExtra("key1", sContactNumber);
                        intent.putStringArrayListExtra("key2", sContactId);
                        intent.putStringArrayListExtra("key3", sContactToken);
                    }
                });
                mItemDeleted = true;
                onShowCount();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shows the count text and the list only when size is above 0. The null checks let it run from
     * onPrepareOptionsMenu before Initialize has found the list view.
     */
    private void setVisibility() {
        if (size == 0) {
            if (mTotalContactsTextView != null)
                mTotalContactsTextView.setVisibility(View.GONE);
            if (mContactListView != null)
                mContactListView.setVisibility(View.GONE);
        } else {
            if (mTotalContactsTextView != null)
                mTotalContactsTextView.setVisibility(View.VISIBLE);
            if (mContactListView != null)
                mContactListView.setVisibility(View.VISIBLE);
        }

    }



    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mContext == null)
            mContext = getActivity();
        if (size == 0 && mContext != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                Settings.System.putInt(mContext, "safety_enable", 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable",
                        0);
            }
        }
        // Resetting the static flag keeps it from carrying over to the next instance of this
        // screen.
        mItemDeleted = false;
        if (mContext != null && mContext.getFragmentManager()
                .findFragmentByTag("dialog") != null) {
            Log.i(TAG, "mDialog.dismiss()");
            if (mDialog != null && mDialog.getDialog() != null && mDialog.getDialog().isShowing())
            mDialog.dismiss();
        }

        if (mContext != null) {
            if (createPrimaryContact != null) {
                createPrimaryContact.setOnClickListener(null);
                createPrimaryContact = null;
            }
            super.onDestroy();
        }
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_sos_contact);
    }

    /**
     * Wraps each index into an SOSContact, sorts the array with SOSContact.ALPHABETICAL_ORDER, and
     * writes all four lists back in that order so they stay aligned. For example, if the
     * comparator puts entry 1 before entry 0, each list swaps those two entries together. It reads
     * exactly size entries, so size must match the list lengths.
     */
    public void sortByName() {
        Log.d(TAG, " sortByName() , size =" + size);
        SOSContact[] sosContact = new SOSContact[size];
        for (int i = 0; i < size; i++) {
            sosContact[i] = new SOSContact(sContactName.get(i), sContactNumber.get(i), sContactId.get(i), rawContactId.get(i));
        }
        Arrays.sort(sosContact, SOSContact.ALPHABETICAL_ORDER);
        sContactNumber.clear();
        sContactName.clear();
        sContactId.clear();
        rawContactId.clear();
        for (int i = 0; i < size; i++) {
            sContactName.add(sosContact[i].getContactName());
            sContactNumber.add(sosContact[i].getContactNumber());
            sContactId.add(sosContact[i].getContactID());
            rawContactId.add(sosContact[i].getRAWcontactID());
        }
        Log.d(TAG, " sorted list is: ");
        // With at least one contact, show_popup_sos_will_not_be_sent is written as 0, using the
        // same API 23 split as onDestroy.
        if (size > 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                Settings.System.putInt(mContext, SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 0);
            } else {
                android.provider.Settings.System.putInt(mContext.getContentResolver(), SHOW_POPUP_SOS_WILL_NOT_BE_SENT,
                        0);
            }
        }
    }

    /**
     * Formats the count text from size and max_contacts, hides the add button at the limit, and
     * hides the delete menu item at 0. It needs mTotalContactsTextView from onCreateView.
     */
    public void onShowCount() {
        String message = String.format(getResources().getString(R.string.noOfContactsInList), size, max_contacts);
        mTotalContactsTextView.setText(message);
        if (FAB != null) {
            if (size < max_contacts) {
                FAB.setVisibility(View.VISIBLE);
            } else {
                FAB.setVisibility(View.GONE);
            }
        }
        if (mMenuItem != null)
        mMenuItem.setVisible((size == 0 ? false : true));
    }

    /**
     * Reads the fragment's lists directly instead of copying them, so getCount follows
     * sContactName and each row reads the same index from all the lists.
     */
    class SOSListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SOSListAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return sContactName.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simplerow,
                        null);
                holder = new ViewHolder();
                holder.mTextContactName = (TextView) convertView.findViewById(R.id.contact_name);
                holder.mTextPhoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
                holder.mContactIcon = (ImageView) convertView.findViewById(R.id.img_contact);
                holder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.list_entry_base);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTextContactName.setText(sContactName.get(position));
            holder.mTextPhoneNumber.setText(sContactNumber.get(position));

            Bitmap temp = null;
            try {
                // The photo lookup goes from data _id to raw contact id to contact id to photo
                // stream. If no row matches, getContactID returns "", and new Long("") in
                // retrieveContactPhoto throws NumberFormatException. That exception is caught here
                // and temp stays null, so the avatar fallback is used.
                String contactID = getContactID(getRawContactID(sContactId.get(position)));
                temp = retrieveContactPhoto(contactID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp != null) {
                Log.d(TAG, "temp!=null");
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), temp);
                if (dr != null) {
                    Log.d(TAG, "roundedTemp!=null");
                    dr.setCornerRadius(Math.max(temp.getWidth(), temp.getHeight()) / 2.0f);
                    dr.setCircular(true);
                    holder.mContactIcon.setBackground(dr);
                    holder.mContactIcon.setImageDrawable(null);
                } else {
                    // The background and image are cleared before the avatar is drawn because a
                    // recycled row may still hold the previous contact's photo.
                    holder.mContactIcon.setBackground(null);
                    holder.mContactIcon.setImageDrawable(null);
                    if (isSamsungDevice) {
                        updateProfilePic(position, holder.mContactIcon);
                    } else {
                        updateProfilePicForNonSamsung(position, holder.mContactIcon);
                    }
                }
            } else {
                // Same reset as above, for rows whose contact has no photo stream.
                holder.mContactIcon.setBackground(null);
                holder.mContactIcon.setImageDrawable(null);
                if (isSamsungDevice) {
                    updateProfilePic(position, holder.mContactIcon);
                } else {
                    updateProfilePicForNonSamsung(position, holder.mContactIcon);
                }
            }
            holder.mItemLayout.setClickable(true);
            holder.mItemLayout.setFocusable(true);
            // A long press opens the delete list with this row's position as the "fagmentExtra"
            // string and sets mItemDeleted, just as the delete menu item does.
            holder.mItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "setOnItemLongClickListener: pos " + position);
                    Navigator.startSecondLvlFragment(getActivity(), HMSettingNSContactDeleteList.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putStringArrayListExtra("key", sContactName);
                            intent.putStringArrayListExtra("key1", sContactNumber);
                            intent.putStringArrayListExtra("key2", sContactId);
                            intent.putStringArrayListExtra("key3", sContactToken);
                            intent.putExtra("fagmentExtra", Integer.toString(position));
                        }
                    });
                    mItemDeleted = true;
                    return true;
                }
            });
            // A tap opens HMSettingSafetyAddNewNSContact with this row's name, number, id and raw
            // id, plus the "fromItemClick" extra. The position is fixed when the row is bound, so
            // it indexes the lists as they were then.
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "setOnItemLongClickListener: pos " + position);


                    Navigator.startSecondLvlFragment(getActivity(), HMSettingSafetyAddNewNSContact.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("SOSNAME", sContactName.get(position));
                            intent.putExtra("SOSNUMBER", sContactNumber.get(position));
                            intent.putExtra("SOSID", sContactId.get(position));
                            intent.putExtra("SOSRAWID", rawContactId.get(position));

                            intent.putExtra("fromItemClick", "temp");
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * On API 23 and later it uses the _new default drawable and clears the background. Below
         * 23, a name starting with a letter clears the background and any other first character,
         * such as "#1", gets contacts_default_caller_id_bg. An empty name leaves the background
         * unchanged. Utilities then draws the circular bitmap from the drawable and the name.
         */
        private void updateProfilePic(int position, ImageView profilePic) {
            Bitmap combine;
            String name = sContactName.get(position);
            int id = R.drawable.contacts_default_caller_id_list;
            if (Build.VERSION.SDK_INT >= 23) {
                id = R.drawable.contacts_default_caller_id_list_new;
                profilePic.setBackgroundResource(0);
            }
            if (!TextUtils.isEmpty(name) && Build.VERSION.SDK_INT < 23) {
                char ch = Character.toUpperCase(name.charAt(0));
                if (Character.isLetter(ch)) {
                    profilePic.setBackgroundResource(0);
                } else
                    profilePic.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
            }
            combine = Utilities.getCircleProfileImageBitmapForOnePerson(mContext, id, name, 1);
            profilePic.setImageBitmap(combine);
        }

        /**
         * Same letter test as updateProfilePic, but it runs on every API level and always uses the
         * older default drawable.
         */
        private void updateProfilePicForNonSamsung(int position, ImageView profilePic) {
            Bitmap combine;
            Log.d("PROFILE_IMAGE", "This is non-samsung device");
            String name = sContactName.get(position);
            int id = R.drawable.contacts_default_caller_id_list;
            if (!TextUtils.isEmpty(name)) {
                char ch = Character.toUpperCase(name.charAt(0));
                if (Character.isLetter(ch)) {
                    profilePic.setBackgroundResource(0);
                } else
                    profilePic.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
            }
            combine = Utilities.getCircleProfileImageBitmapForOnePerson(mContext, id, name, 1);
            profilePic.setImageBitmap(combine);
        }

        /**
         * Returns null when the contact has no photo, because the stream is null. An IOException
         * from decoding or closing is logged and whatever was decoded is still returned.
         */
        private Bitmap retrieveContactPhoto(String contactID) {
            Bitmap photo = null;
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        mContext.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactID)));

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

    /**
     * Finds the phone data rows for a raw contact id. The loop keeps the CONTACT_ID of the last
     * row, and the result is "" when no row matches. The cursor is closed in finally on every
     * path.
     */
    public String getContactID(String rawContact) {
        String contactID = "";
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    "raw_contact_id = ? AND mimetype=?",
                    new String[]{rawContact, "vnd.android.cursor.item/phone_v2"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    Log.d(TAG, "CONTACT_ID : " + contactID);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactID;
    }

    /**
     * Looks up the phone data row by its _id and returns its RAW_CONTACT_ID, or null when no row
     * matches, in which case getContactID finds nothing and the photo lookup falls back to the
     * avatar.
     */
    public String getRawContactID(String _ID) {
        String contactID = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    "_id = ? AND mimetype=?",
                    new String[]{_ID, "vnd.android.cursor.item/phone_v2"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                    Log.d(TAG, "RawCONTACT_ID : " + contactID);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactID;
    }

}
