/*
 * Setup wizard step that lets the user choose where the watch's contacts go: an account from
 * HostManagerUtils.getAccountList, or an appended "cancel" entry. onCreate reads the contact count
 * and device id from the fragment arguments. onCreateView builds a single-choice list whose row i
 * is built from mAccountList entry i. The bottom OK button sends START_MOVE_CONTACTS with the
 * checked entry's type, name and label, then picks the next wizard step. Row and list indexes stay
 * aligned because rows are added in list order, and the broadcast relies on that.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMLaunchActivity;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.commonui.UIUtils;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

public class SetupWizardMoveGearContactsFragment extends Fragment {
    protected Activity mActivity;
    private static final String TAG = SetupWizardMoveGearContactsFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; onCreate overwrites it from the
     * "number_of_contacts" argument, with 0 when the key is absent.
     */
    static private int mNumberOfContacts = 0;
    /**
     * Besides the broadcast and logging checks on account type, the adapter compares this against
     * a row's desc, which holds the account name, to pick the single-line layout.
     */
    private static final String DEVICE_ACCOUNT_TYPE = "vnd.sec.contact.phone";
    /**
     * Sentinel used as label, type and name of the appended "do not move" entry; the adapter
     * detects it through desc and the broadcast code through type.
     */
    private static final String CANCEL = "cancel";
    static private final String ACTION_START_MOVE_CONTACTS = "com.samsung.accessory.goproviders.action.START_MOVE_CONTACTS";

    private SetupwizardBottomLayout mBottomLayout;
    private ListView mListView;
    private Activity mContext;
    private TextView mMainDesciption;
    private String mDeviceId;

    /**
     * Null until setContactSyncAccountList runs, and stays null when getAccountList returns null;
     * otherwise its last element is the cancel entry.
     */
    private List<SAContactB2Utils.AccountItem> mAccountList = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!HostManagerInterface.getInstance().IsAvailable()) {
            HostManagerInterface.getInstance().init(HostManagerApplication.getAppContext());
        }
        mContext = getActivity();
        // getArguments() must be non-null here or onCreate throws.
        mNumberOfContacts = getArguments().getInt("number_of_contacts", 0);
        mDeviceId = getArguments().getString("deviceId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_setupwizard_move_gear_contacts_fragment, container, false);

        mBottomLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);

        String mDescription = getResources().getString(R.string.move_gear_contacts_to_description_first, mNumberOfContacts) + "\n" + "\n" + getResources().getString(R.string.move_gear_contacts_to_description);

        mBottomLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);
        mBottomLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedItemPosition gives -1 when no row is checked; the broadcast then
                // returns early, but setNextActivity still runs.
                int pos = mListView.getCheckedItemPosition();
                HostManagerInterface.getInstance().logging(TAG, "CM::Click OK...pos = " + pos);
                sendMoveContactsBroadcast(pos);
                setNextActivity();
            }
        });

        setContactSyncAccountList(mContext, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "inside onPause()");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory() starts");
        super.onDestroy();
    }

    /**
     * Rows are ListViewItem title/desc pairs kept in insertion order; getView chooses one of three
     * layouts from desc.
     */
    private static class MoveGearContactAdapter extends BaseAdapter {

        private ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>();
        /**
         * These view fields are overwritten on every getView call, so after a bind they hold the
         * views of the last row bound.
         */
        public TextView titleTextView;
        public TextView descTextView;
        public Context mContext;
        public RadioButton radioButton;
        protected LayoutInflater mInflater;

        public MoveGearContactAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return listViewItemList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int pos = position;
            final Context context = parent.getContext();

            ListViewItem listViewItem = listViewItemList.get(position);

            // Reference comparison: a recycled view is reused only if it was built for this same
            // item, so a view inflated with another row's layout or text is never shown for this
            // row.
            if (convertView == null || convertView.getTag() != listViewItem) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null desc or one equal to DEVICE_ACCOUNT_TYPE gets the single-line layout
                // showing only the title.
                if (listViewItem.getDesc() == null || DEVICE_ACCOUNT_TYPE.equals(listViewItem.getDesc())) {
                    convertView = inflater.inflate(R.layout.item_move_gear_contact_single, parent, false);

                    titleTextView = (TextView) convertView.findViewById(R.id.textView1);
                    titleTextView.setText(listViewItem.getTitle());

                } else if (listViewItem.getDesc().equals(CANCEL)) {
                    // For the cancel row the item's own title is ignored and both lines come from
                    // string resources.
                    convertView = inflater.inflate(R.layout.item_move_gear_contact, parent, false);

                    titleTextView = (TextView) convertView.findViewById(R.id.textView1);
                    descTextView = (TextView) convertView.findViewById(R.id.textView2);

                    titleTextView.setText(context.getResources().getString(R.string.do_not_move));
                    descTextView.setText(context.getResources().getString(R.string.contacts_on_gear_will_be_deleted));
                } else {
                    // Any other account shows its label as the title and its name as the second
                    // line.
                    convertView = inflater.inflate(R.layout.item_move_gear_contact, parent, false);

                    titleTextView = (TextView) convertView.findViewById(R.id.textView1);
                    descTextView = (TextView) convertView.findViewById(R.id.textView2);

                    titleTextView.setText(listViewItem.getTitle());
                    descTextView.setText(listViewItem.getDesc());
                }
                convertView.setTag(listViewItem);
            }

            radioButton = (RadioButton) convertView.findViewById(R.id.radio_button_1);
            // The radio mirrors the list's checked row; row 0 starts checked via setItemChecked(0, true).
            boolean checked = ((ListView) parent).isItemChecked(pos);
            radioButton.setChecked(checked);
            radioButton.setSelected(checked);

            // The radio takes no focus or clicks, so taps reach the row and fire onItemClick, and
            // the list's checked state stays the source of truth on rebind.
            radioButton.setFocusable(false);
            radioButton.setClickable(false);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they line up with mAccountList indexes.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return listViewItemList.get(position);
        }

        /**
         * Appends at the end; the call order sets the row position.
         */
        public void addItem(String accountTitle, String accountName) {
            ListViewItem item = new ListViewItem();

            item.setTitle(accountTitle);
            item.setDesc(accountName);

            listViewItemList.add(item);
        }

        public class ListViewItem {
            private String titleStr;
            private String descStr;

            public String getTitle() {
                return this.titleStr;
            }

            public void setTitle(String titleStr) {
                this.titleStr = titleStr;
            }

            public String getDesc() {
                return this.descStr;
            }

            public void setDesc(String descStr) {
                this.descStr = descStr;
            }
        }
    }

    /**
     * A missing list, an out-of-range pos or a null entry returns without logging or
     * broadcasting.
     */
    private void sendMoveContactsBroadcast(int pos) {

        if (mAccountList == null || pos < 0 || pos >= mAccountList.size() || mAccountList.get(pos) == null) {
            return;
        }

        // Type decides the log labels below; label, name and type all go into the broadcast.
        String accountType = mAccountList.get(pos).accountType;

        //H008: Move Gear contact
        if (!(CANCEL).equals(accountType)) {
            // H008 is logged for every choice except cancel.
            LoggerUtil.insertLog(mContext, "H008");
        }

        // H012 records the choice: DONT MOVE for cancel, DEVICE for the device type, and ACCOUNT
        // for any other type.
        if (CANCEL.equals(accountType)) {
            LoggerUtil.insertLog(mContext, "H012", "DONT MOVE");
        } else if (DEVICE_ACCOUNT_TYPE.equals(accountType)) {
            LoggerUtil.insertLog(mContext, "H012", "DEVICE");
        } else {
            LoggerUtil.insertLog(mContext, "H012", "ACCOUNT");
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_START_MOVE_CONTACTS);
        // For the cancel entry all three extras are the string "cancel".
        intent.putExtra("account_type", mAccountList.get(pos).accountType);
        intent.putExtra("account_name", mAccountList.get(pos).accountName);
        intent.putExtra("account_label", mAccountList.get(pos).accountLabel);

        HostManagerInterface.getInstance().logging(TAG, "sendMoveContactsBroadcast()::accountLabel = " + mAccountList.get(pos).accountLabel
                + ", accountName = " + mAccountList.get(pos).accountName
                + ", accountType = " + mAccountList.get(pos).accountType);

        // For example, type "com.google" gives detail "b" and the cancel entry gives "e".
        String logDetail = getSALoggingDetailByType(mAccountList.get(pos).accountType);
        SALogUtil.insertSALog("520", 5133L, "MGC_Next", logDetail);

        // Sent only after every log entry has been written.
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * Creates and attaches the adapter, fills it from the account list plus the cancel entry,
     * wires row taps, pre-checks row 0 and sizes the list after its first layout.
     */
    private void setContactSyncAccountList(Context context, View rootView) {
        MoveGearContactAdapter adapter = new MoveGearContactAdapter(context);

        mListView = (ListView) rootView.findViewById(R.id.listview1);
        mListView.setAdapter(adapter);

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mAccountList = HostManagerUtils.getAccountList(context);
        if (mAccountList != null) {
            //add cancel account
            SAContactB2Utils.AccountItem item = new SAContactB2Utils.AccountItem();
            item.accountLabel = CANCEL;
            item.accountType = CANCEL;
            item.accountName = CANCEL;
            // Added last, so the cancel entry is always the final row.
            mAccountList.add(item);

            com.samsung.android.gearoplugin.util.Log.d(TAG, "AccountList::" + mAccountList.size());

            for (int i = 0; i < mAccountList.size(); i++) {

                HostManagerInterface.getInstance().logging(TAG, "setContactSyncAccountList()::accountLabel = " + mAccountList.get(i).accountLabel
                        + ", accountName = " + mAccountList.get(i).accountName
                        + ", accountType = " + mAccountList.get(i).accountType);

                // Row title is the label and desc is the name, so row i matches mAccountList entry
                // i.
                adapter.addItem(mAccountList.get(i).accountLabel, mAccountList.get(i).accountName);

            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                RadioButton seletedRadioButton = (RadioButton) v.findViewById(R.id.radio_button_1);

                try {
                    for (int i = 0; i < mAccountList.size(); i++) {
                        // getChildAt indexes visible children, not adapter positions; a null child
                        // throws, and the catch ends the clearing early.
                        RadioButton radioButton = (RadioButton) parent.getChildAt(i).findViewById(R.id.radio_button_1);
                        radioButton.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Because the loop has usually just unchecked the tapped row's radio, this first
                // branch normally runs and marks it checked.
                if (!seletedRadioButton.isChecked()) {
                    seletedRadioButton.setChecked(true);
                    seletedRadioButton.setSelected(true);
                } else {
                    seletedRadioButton.setChecked(false);
                    seletedRadioButton.setSelected(false);
                }
            }
        });

        // Pre-selects row 0, so pressing OK without a tap sends the first entry; with a single
        // account that is the account, not cancel.
        mListView.setItemChecked(0, true);

        ViewTreeObserver oberver = mListView.getViewTreeObserver();
        oberver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                com.samsung.android.gearoplugin.util.Log.d(TAG, "onGlobalLayout() starts");
                // Hands the list to UIUtils.setListViewHeightBasedOnChildren once it has been laid
                // out, then unregisters so this runs only on the first global layout.
                UIUtils.setListViewHeightBasedOnChildren(mListView);
                ViewTreeObserver obs = mListView.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }

        });
    }

    /**
     * Order matters: on API 23+ a package "com.samsung.accessory" not exempt from battery
     * optimisation goes to step 2007 and stops. Otherwise, in order, an eSIM launch finishes the
     * activity, number sync goes to 2009, and auto call forwarding goes to 2008 when not hidden;
     * anything else completes setup. mActivity must be an HMLaunchActivity or the cast throws.
     */
    private void setNextActivity() {
        HMLaunchActivity myActivity = (HMLaunchActivity) mActivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            boolean isWhitelisted = pm.isIgnoringBatteryOptimizations("com.samsung.accessory");
            if (!isWhitelisted){
                myActivity.updateFragment(2007, null);
                return;
            }
        }
        // When this returns true, the hosting activity is finished instead of moving to another
        // step.
        if(eSIMUtil.launchOOBEEsimActivity(mContext,mDeviceId)){
            getActivity().finish();
        }else if(CallforwardingUtil.isNextNumberSync(mDeviceId)){
            com.samsung.android.gearoplugin.util.Log.d(TAG,"support Numbersync");
            myActivity.updateFragment(2009,null);
        }else if (!CallforwardingUtil.isHiddenCallforwarding(mDeviceId) && CallforwardingUtil.isNextAutoCallforwarding(mContext, mDeviceId)) {
            com.samsung.android.gearoplugin.util.Log.d(TAG,"launch activity - SetupWizardAutoCallforwarding");
            myActivity.updateFragment(2008, null);
        } else {
            com.samsung.android.gearoplugin.util.Log.d(TAG,"launch activity - Gear Manager");
            launchCompleteActivity();
        }
    }

    private void launchCompleteActivity() {
        HMLaunchActivity myActivity = (HMLaunchActivity) mActivity;
        myActivity.launchCompleteActivity();
    }


    /**
     * Maps an account type to a one-letter logging detail; null, empty or unknown types such as
     * "com.example" fall through to "d".
     */
    public String getSALoggingDetailByType(String contactType) {
        if (!TextUtils.isEmpty(contactType)) {
            switch (contactType) {
                case DEVICE_ACCOUNT_TYPE:
                    return "a";
                case "com.google":
                    return "b";
                case "com.osp.app.signin":
                    return "c";
                case CANCEL:
                    return "e";
            }
        }
        return "d";
    }
}
