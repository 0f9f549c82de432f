/*
 * Shows the phone's email accounts as a list of per-account sync switches, plus an add-account row
 * and a signature row that opens the signature editor. onAttach must run first because it supplies
 * the context used by onCreate, which registers the sync-off reply receiver. Each onResume starts
 * a background load that reconciles the email provider's accounts with the stored account XML and
 * then rebuilds the list. Switching an account on applies at once, while switching it off goes
 * through a confirmation dialog, a handler message, a broadcast and the receiver's reply, with the
 * pending request held in the shared static mSyncOffDatas.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.SAEmailAsyncTask;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailPreferences;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailUtils;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SAEmailSettingFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener,
        AccountSyncOffDialogFragment.Callback {
    private static final String TAG = "SAEmailSettingFragment";
    /**
     * Index of the selected list row, or -1 for none; it is restored after each reload so keyboard
     * focus stays on the same row.
     */
    private int mFocusedIdx = -1;
    /**
     * Tracks the background loads so that a new load or onDestroy can cancel any that are still
     * running.
     */
    private final SAEmailAsyncTask.Tracker mTaskTracker = new SAEmailAsyncTask.Tracker();
    /**
     * These two values are also the adapter's view types, so they must stay below VIEW_TYPE_CNT.
     */
    private static final int LIST_VIEW_TYPE_ACCOUNT = 0;
    private static final int LIST_VIEW_TYPE_ADD_BUTTON = 1;
    /**
     * Created lazily by the background load and read afterwards by the adapter and the switch
     * handlers; it stays null until the first load runs.
     */
    private SAEmailAccountInfoXml mAccInfoXml;
    private static final int SYNC_OFF_START = 0;
    private static final int SYNC_OFF_END = 1;
    private final String CREATE_ACCOUNT = "com.android.email.CREATE_ACCOUNT";
    private final String NEW_EMAIL_ACCOUNT_SETUP = "com.samsung.android.email.ui.CREATE_ACCOUNT";
    private ArrayList<AccountListItem> mGeneratedAccounts;
    /**
     * Static holder for the one pending sync-off request, written when a switch is turned off and
     * read when the handler processes the start and end messages.
     */
    private static SyncOffDatas mSyncOffDatas;
    private TextView mSignature;
    private SyncOffReceiver mSyncOffReceiver;
    private AccountSyncOffDialogFragment mAccountSyncOffDialog = null;
    private Context mContext;
    private ProgressDialog mProgressDlg;
    private SharedPreferences mPreference;
    private ListView mListView;
    private LinearLayout mSettingSignatureLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is already set here because onAttach runs before onCreate.
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mSyncOffReceiver = new SyncOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.email.intent.action.ACTION_EMAIL_SYNC_OFF_RES_FROM_GEAR");
        // The broadcast permission limits delivery to senders that hold the email app's provider
        // permission; which permission name is used depends on whether the new email app is
        // present.
        mContext.registerReceiver(mSyncOffReceiver, intentFilter, SAEmailConfig.isNewEmail() ?
                "com.samsung.android.email.permission.ACCESS_PROVIDER" :
                "com.android.email.permission.ACCESS_PROVIDER", null);
        // Kept so that onDestroy can write the final account counts into this analytics preference
        // file.
        mPreference = mContext.getSharedPreferences(SAEmailUtils.EmailAnalytics.PREFERENCE_STATUS_LOG,
                Context.MODE_PRIVATE);
        SAEmailUtils.EmailAnalytics.registerPrefValueSALog(SAEmailUtils.EmailAnalytics.PREFERENCE_STATUS_LOG,
                "2074");
        SAEmailUtils.EmailAnalytics.registerPrefValueSALog(SAEmailUtils.EmailAnalytics.PREFERENCE_STATUS_LOG,
                "2075");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        int layoutId = -1;
        if (SAEmailUtils.isTablet()) {
            layoutId = R.layout.saemail_account_settings_edit_fragment_tablet;
        } else {
            layoutId = R.layout.saemail_account_settings_edit_fragment;
        }

        // Both layouts must contain the account list, while the signature row is looked up and may
        // be absent.
        View mView = inflater.inflate(layoutId, container, false);
        mListView = (ListView)mView.findViewById(R.id.account_settings_list);
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                mFocusedIdx = position;

            }

            // Clears the focus index unless it points at the last row, which is always the
            // add-account entry; with two accounts and the add row, index 2 survives but index 0
            // is reset to -1.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mFocusedIdx != (mListView.getAdapter().getCount() - 1)) {
                    mFocusedIdx = -1;
                }
            }
        });
        mSettingSignatureLayout = (LinearLayout)mView.findViewById(R.id.account_settings_setting_signature_layout);
        if (mSettingSignatureLayout != null) {
            mSignature = (TextView) mView.findViewById(R.id.account_settings_signature);
            mSettingSignatureLayout.setOnClickListener(new View.OnClickListener() {
                // Passes the stored signature, or the default one when none is stored, to the
                // editor, so the editor always opens with some text.
                public void onClick(View view) {
                    String prefSign = SAEmailPreferences.getPreferences(mContext).getSignturePref();
                    if (prefSign == null) {
                        prefSign = SAEmailUtils.getDefaultSignature(mContext);
                    }

                    Intent intent = new Intent(mContext, SAEmailSettingSignatureActvity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("signature", prefSign);
                    startActivityForResult(intent, 1);
                }
            });
        }
        // Hides the signature row when the installed email version check fails.
        if (!SAEmailProviderImpl.checkEmailVersion(mContext)) {
            mSettingSignatureLayout.setVisibility(View.GONE);
        }

        // Forces the dark background on the action bar, navigation bar and status bar whatever the
        // current theme is.
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        Window window = getActivity().getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            if (Build.VERSION.SDK_INT >= 21) {
                window.setNavigationBarColor(getResources().getColor(R.color.daynight_dark_theme_background));
            }
                // Turn off light navigation bar and light status bar modes
                if(decor != null){
                    // Clearing the light bar flags makes the system draw light icons, which keeps
                    // them readable on the dark bars set around this code.
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(getResources().getColor(R.color.daynight_dark_theme_background));
            }
        }
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Registers this fragment with its host activity only when it is the email settings
        // activity; other hosts get no callback.
        if (activity instanceof SAEmailSettingActivity) {
            ((SAEmailSettingActivity)activity).onAttach(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the account list on each resume, so accounts added in the email app show up when
        // the user returns.
        updateAccounts();
        SAEmailPreferences pref = SAEmailPreferences.getPreferences(mContext);
        String sign = pref.getSignturePref();
        // When no signature is stored, the default is both shown and saved, so later reads and the
        // signature editor find a value.
        if (sign == null) {
            mSignature.setText(SAEmailUtils.getDefaultSignature(mContext));
            pref = SAEmailPreferences.getPreferences(mContext);
            pref.setSignturePref(SAEmailUtils.getDefaultSignature(mContext));
        } else {
            mSignature.setText(sign);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only reports counts when a load created the XML; the two values of the returned pair go
        // to the two analytics keys registered in onCreate.
        if (mAccInfoXml != null) {
            Pair<Integer, Integer> count = mAccInfoXml.getAccountCount();
            SAEmailUtils.EmailAnalytics.updatePreferenceSALog(mPreference, "2074",
                    count.first.intValue());
            SAEmailUtils.EmailAnalytics.updatePreferenceSALog(mPreference, "2075",
                    count.second.intValue());
        }
        // Running loads are cancelled before the receiver is removed and the progress dialog is
        // dismissed, so no result arrives after teardown.
        mTaskTracker.cancellAllInterrupt();
        if (mSyncOffReceiver != null) {
            mContext.unregisterReceiver(mSyncOffReceiver);
            mSyncOffReceiver = null;
        }
        super.onDestroy();
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        mProgressDlg = null;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        ListPreference temp = (ListPreference)preference;
        Log.d(TAG, "onPreferenceChange value = " + Integer.parseInt(object.toString()));
        temp.setValue((String)object);
        temp.setSummary(temp.getEntry());
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    private void updateAccounts() {
        // Cancels any earlier load first, so only the newest load can replace the adapter.
        mTaskTracker.cancellAllInterrupt();
        long deletingAccountId = -1;

        new LoadAccountListTask().executeParallel(new Long[]{deletingAccountId});
    }

    private class LoadAccountListTask extends SAEmailAsyncTask<Long, Void, Object[]> {
        public LoadAccountListTask() {
            super(mTaskTracker);
        }

        /**
         * Returns null when the account XML can't be loaded or created; otherwise it returns a
         * one-element array holding the account rows, which lets onSuccess tell the two outcomes
         * apart.
         */
        @Override
        protected Object[] doInBackground(Long... params) {
            Thread.currentThread().setName("AST:MAIL:LoadAccountListTask");
            if (mAccInfoXml == null) {
                mAccInfoXml = new SAEmailAccountInfoXml();
            }

            if (!mAccInfoXml.loadOrCreateXml(mContext)) {
                return null;
            }

            AccountListItem[] result;
            Cursor cursor = null;
            Uri URI = SAEmailConfig.getAccountUri();
            final String[] PROJ = SAEmailSettingActivity.EMAIL_ACCOUNT_CONTENT_PROJECTION;
            // Leaves out the placeholder account in the query; the loop below checks for the same
            // address again.
            final String SEL = "emailAddress!='snc@snc.snc'";
            result = null;
            boolean dbRead = false;
            try {
                cursor = mContext.getContentResolver().query(URI, PROJ, SEL, null, null);
                if (cursor != null) {
                    int headerCount = cursor.getCount();
                    Log.d(TAG, "LoadAccountListTask : Accounts cnt : " + cursor.getCount());
                    // Sized to the row count; skipped rows leave null slots at the end, so every
                    // later reader of this array checks for null.
                    result = new AccountListItem[headerCount];
                    // With an empty cursor, index 0 is not below a count of 0, so the loop breaks
                    // before any column is read.
                    cursor.moveToFirst();
                    int index = 0;
                    do {
                        Log.d(TAG, "LoadAccountListTask : Accounts index : " + index + " headerCount  " + headerCount);
                        if (index >= headerCount) {
                            break;
                        }
                        int accountId = cursor.getInt(0);
                        String accountTitle = cursor.getString(2);
                        String accountName = cursor.getString(1);
                        // Column 2 is split at '@' into user and host; an address without '@'
                        // makes the index throw, which lands in the catch with dbRead still false.
                        String[] tempAccounts  =cursor.getString(2).split("@");
                        String host = tempAccounts[1].trim();
                        String user = tempAccounts[0];

                        if (user.equals("snc") && host.equals("snc.snc")) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // the row is skipped without taking an index slot.
                            continue;
                        }

                        AccountListItem item = new AccountListItem(accountId, accountTitle, accountName, LIST_VIEW_TYPE_ACCOUNT);
                        result[index++] = item;
                        // An account seen for the first time is added to the XML switched on
                        // ("true").
                        if (mAccInfoXml.hasAccount(accountId) == false) {
                            mAccInfoXml.addAccount(accountId, accountName, "true");
                        }
                    } while (cursor.moveToNext());
                }
                // Set only when the query finished without throwing; it gates the cleanup below so
                // that a failed read never deletes stored accounts.
                dbRead = cursor != null;
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "LoadAccountListTask : " + e.toString());
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> xmlAccountIds = mAccInfoXml.getAccountInfoList();

            // Drop stored accounts that no longer exist in the email provider
            for (SAEmailJsonDM_DeviceToGear.AccountInfo xmlAccId : xmlAccountIds) {
                boolean found = false;
                if (result != null) {
                    for (AccountListItem it : result) {
                        if (it != null && xmlAccId.getAccountId() == it.mAccountId) {
                            found = true;
                            break;
                        }
                    }
                }
                // For example, if the XML holds accounts 3 and 7 and the provider returned only 3,
                // account 7 is removed, but only after a successful read.
                if (!found && dbRead) {
                    mAccInfoXml.removeAccount(xmlAccId.getAccountId());
                }
            }

            // Restores the generic thread name, because the pool thread is reused by other tasks.
            Thread.currentThread().setName("AST:MAIL");

            return new Object[] {result};
        }
        @Override
        protected void onSuccess(Object[] result) {
            // A null result means the XML load failed; the list is then left as it was.
            if(result != null) {
                // Packs the non-null account rows, dropping the empty slots left by skipped rows.
                final AccountListItem[] items = (AccountListItem[])result[0];

                ArrayList<AccountListItem> tempAccounts = new ArrayList<AccountListItem>();
                if (items != null) {
                    for (AccountListItem it: items) {
                        if (it != null) {
                            tempAccounts.add(it);
                        }
                    }
                }
                // Appends the add entry: id -1 with the add-account label when accounts exist, or
                // id -2 with the set-up label when there are none; getView uses the id to style
                // it.
                if (tempAccounts.size() > 0) {
                    AccountListItem aditt = new  AccountListItem(-1, getResources().getString(R.string.add_account_action)
                            , null, LIST_VIEW_TYPE_ADD_BUTTON);
                    tempAccounts.add(aditt);
                } else {
                    AccountListItem aditt = new  AccountListItem(-2, getResources().getString(R.string.setting_set_up_email)
                            , null, LIST_VIEW_TYPE_ADD_BUTTON);
                    tempAccounts.add(aditt);
                }

                if (tempAccounts.size() > 0) {
                    // The adapter works on this copy, so later changes to tempAccounts do not
                    // reach the list.
                    mGeneratedAccounts = (ArrayList<AccountListItem>) tempAccounts.clone();
                    mListView.setAdapter(new AccountListAdapter(mContext, mGeneratedAccounts));
                    mListView.setItemsCanFocus(true);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AccountListItem tag = (AccountListItem) view.getTag();
                        }
                    });
                    mListView.invalidateViews();
                    // Puts focus back on the row that was selected before the rebuild.
                    if (mFocusedIdx > -1) {
                        mListView.requestFocus();
                        mListView.setSelection(mFocusedIdx);
                    }
                }
            }
        }

        private class AccountListAdapter extends ArrayAdapter<AccountListItem> {
            private LayoutInflater mInflater;
            private static final int VIEW_TYPE_CNT = 3;
            @Override
            public int getItemViewType(int position) {
                AccountListItem item = getItem(position);
                return item.mViewType;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false lets the list treat rows as enabled or disabled one by one
                // instead of all alike.
                return false;
            }

            @Override
            public int getViewTypeCount() {
                // The list needs this to be greater than every value returned by getItemViewType;
                // 3 covers types 0 and 1.
                return VIEW_TYPE_CNT;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            public AccountListAdapter(Context context, List<AccountListItem> objects) {
                super(context, 0, objects);
                mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * Inflates a new row on every call without reusing convertView, picks the layout by
             * view type and tablet mode, and returns null for an unknown type or a null item.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AccountListHolder holder;
                View view = null;
                AccountListItem item = getItem(position);
                if (item != null) {
                    holder = new AccountListHolder();
                    switch (item.mViewType) {
                        case LIST_VIEW_TYPE_ACCOUNT:
                        {
                            if (SAEmailUtils.isTablet()) {
                                view = mInflater.inflate(R.layout.saemail_setting_sync_account_tab, parent, false);
                            } else {
                                view = mInflater.inflate(R.layout.saemail_setting_sync_account, parent, false);
                            }

                            holder.title = (TextView) view.findViewById(R.id.account_address);
                            holder.checkbox = (Switch) view.findViewById(R.id.check_box);
                            // The item is stored as the row's tag, so click handling can get it
                            // back from the view.
                            view.setTag(item);
                            if (mAccInfoXml != null) {
                                // The switch reflects the check state stored in the XML for this
                                // account id; when the XML is still null the switch keeps its
                                // layout default.
                                boolean check = mAccInfoXml.getCheck(item.mAccountId);
                                if (check) {
                                    holder.checkbox.setChecked(true);
                                } else {
                                    holder.checkbox.setChecked(false);
                                }
                            }						
                            holder.title.setText(item.mSummary);
                            String mTitle = item.mTitle;
                            // The trailing space in the content description follows the account
                            // title read out by accessibility services.
                            holder.checkbox.setContentDescription(mTitle+ " ");
			    holder.title.setText(item.mSummary);
                            mTitle = item.mTitle;
                            holder.checkbox.setContentDescription(mTitle+ " ");
                            // The whole row layout takes clicks; AccountCheckListener then finds
                            // the switch inside the clicked view.
                            view.findViewById(R.id.account_settings_item_layout).setOnClickListener(new AccountCheckListener(position));
                        }
                        break;

                        case LIST_VIEW_TYPE_ADD_BUTTON:
                        {
                            if (SAEmailUtils.isTablet()) {
                                view = mInflater.inflate(R.layout.saemail_setting_add_account_tab, parent, false);
                            } else {
                                view = mInflater.inflate(R.layout.saemail_setting_add_account, parent, false);
                            }
                            LinearLayout add_account = (LinearLayout) view.findViewById(R.id.account_settings_add_item_layout);
                            if (add_account != null) {
                                RelativeLayout img = (RelativeLayout)add_account.findViewById(R.id.add_account);
                                TextView textTitle = (TextView)add_account.findViewById(R.id.add_account_text);
                                textTitle.setText(item.mTitle);
                                // -2 marks the set-up entry shown when no account exists
                                if (item.mAccountId == -2) {
                                    img.setVisibility(View.GONE);
                                } else {
                                    img.setVisibility(View.VISIBLE);
                                }
                                add_account.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        // The analytics event id depends on whether this is the
                                        // first-account set-up entry or the add-another-account
                                        // entry.
                                        if (item.mAccountId == -2) {
                                            SAEmailUtils.EmailAnalytics.insertSALog("204", "2068");
                                        } else {
                                            SAEmailUtils.EmailAnalytics.insertSALog("204", "2070");
                                        }
                                        SAEmailNotiLogs.appLoggingAddAccount(mContext);
                                        Intent intent;
                                        // The account-creation action is chosen according to which
                                        // email app is installed.
                                        if (SAEmailConfig.isNewEmail(mContext)) {
                                            intent = new Intent(NEW_EMAIL_ACCOUNT_SETUP);
                                        } else {
                                            intent = new Intent(CREATE_ACCOUNT);
                                        }
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // A missing account-setup screen is logged instead of
                                        // crashing the settings screen.
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            SAEmailNotiLogs.LogE(TAG, "LIST_VIEW_TYPE_ADD_BUTTON, " + e.toString());
                                        }
                                    }
                                });
                            }
                        }
                        break;

                        default:
                        {
                        }
                        break;
                    }
                }

                return view;
            }

            /**
             * Keeps the row position taken at getView time and reads the item again on click, so
             * the bounds check guards against a list that has shrunk since then.
             */
            class AccountCheckListener implements View.OnClickListener
            {
                private int mPosition;
                private AccountCheckListener(int position) {mPosition = position;}

                @Override
                public void onClick(View v) {
                    if (mPosition < getCount() && mPosition >= 0) {
                        try {
                            AccountListItem item = getItem(mPosition);
                            int accountid = item.mAccountId;
                            boolean isSwithOn;

                            mListView.setItemsCanFocus(true);
                            if (v.getId() == R.id.account_settings_item_layout) {
                                Switch cb = (Switch) v.findViewById(R.id.check_box);
                                // The requested state is the opposite of what the switch shows
                                // now.
                                isSwithOn = !cb.isChecked();

                                SAEmailUtils.EmailAnalytics.insertSALog("204", "2069", isSwithOn ? "b" : "a");

                                // When sync-off is supported, switching on is applied and
                                // broadcast at once with value 1, while switching off is only
                                // stored and confirmed through the dialog; the change itself waits
                                // for the reply handled in SyncOffHandler. Without that support
                                // both directions are applied locally with no broadcast.
                                if (SAEmailProviderImpl.isSyncOffSupport()) {
                                    if (isSwithOn) {
                                        updateSyncChangeResult(cb, isSwithOn, accountid, mAccInfoXml, mContext);
                                        sendSyncOnOffResultToGear(mContext, accountid, 1);
                                    } else {
                                        mSyncOffDatas = new SyncOffDatas(mContext, mAccInfoXml, accountid, cb);
                                        showAccountSyncOffDialog();
                                    }
                                } else {
                                    updateSyncChangeResult(cb, isSwithOn, accountid, mAccInfoXml, mContext);
                                }
                            }

                            // Rebuilds the options menu so the activity can reflect the new switch
                            // states.
                            getActivity().invalidateOptionsMenu();
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }

                }

            }

            private class AccountListHolder {
                Switch checkbox;
                TextView title;
            }
        }
    }

    /**
     * One list row: mAccountId is the provider account id, or -1 or -2 for the add entry;
     * mViewType selects the row layout.
     */
    private static class AccountListItem {

        public int mAccountId;

        public String mTitle;

        public String mSummary;

        public int mViewType;

        AccountListItem(int accountId, String title, String summary, int type) {
            mAccountId = accountId;
            mTitle = title;
            mSummary = summary;
            mViewType = type;
        }
    }

    /**
     * Only builds a new dialog when none is currently visible, so repeated taps do not stack
     * dialogs; commitAllowingStateLoss avoids an exception when the commit comes after the state
     * has been saved.
     */
    private void showAccountSyncOffDialog() {
        if (mAccountSyncOffDialog == null || !mAccountSyncOffDialog.isVisible()) {
            mAccountSyncOffDialog = AccountSyncOffDialogFragment.newInstance(this);
            if (!mAccountSyncOffDialog.isResumed()) {
                mAccountSyncOffDialog.setCallback(this);
                getFragmentManager().beginTransaction()
                    .add(mAccountSyncOffDialog, "AccountSyncOffDialogFragment")
                    .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSyncOffStart() {
        Message msg = new Message();
        msg.what = SYNC_OFF_START;
        mHandler.sendMessage(msg);
    }

    /**
     * Created at construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that creates the fragment, normally the main thread.
     */
    private Handler mHandler = new SyncOffHandler(this);

    /**
     * Static and holding the fragment only through a weak reference, so queued messages don't keep
     * a destroyed fragment alive; messages that arrive after the fragment is collected are
     * dropped.
     */
    static class SyncOffHandler extends Handler {

        WeakReference<SAEmailSettingFragment> viewHelper;

        public SyncOffHandler(SAEmailSettingFragment view) {
            viewHelper = new WeakReference<SAEmailSettingFragment>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewHelper != null) {
                SAEmailSettingFragment view = viewHelper.get();
                if (view ==  null) {
                    return;
                }
                try {
                    // Any progress dialog that is showing is closed first, so the start message
                    // replaces it and the end message simply closes it.
                    if (view.mProgressDlg != null && view.mProgressDlg.isShowing()) {
                        view.mProgressDlg.dismiss();
                        view.mProgressDlg = null;
                    }

                    switch (msg.what) {
                        case SYNC_OFF_START:
                        {
                            // The progress dialog is indeterminate and can't be cancelled, so it
                            // stays up until the SYNC_OFF_END message or onDestroy closes it.
                            view.mProgressDlg = ProgressDialog.show(view.mContext, null,
                                    view.getResources().getString(R.string.email_setting_sync_off_processing),
                                    true, false);
                            // Sends the sync-off request for the pending account with value 0; the
                            // switch is not changed until the reply arrives.
                            sendSyncOnOffResultToGear(mSyncOffDatas.imCtx, mSyncOffDatas.imAccId, 0);
                        }
                        break;
                        case SYNC_OFF_END:
                        {
                            // The reply confirms the request, so the saved switch and XML entry
                            // are now set to off.
                            updateSyncChangeResult(mSyncOffDatas.imSwitch, false, mSyncOffDatas.imAccId,
                                mSyncOffDatas.imInfoXml, mSyncOffDatas.imCtx);
                        }
                        break;
                        default:
                        break;
                    }
                } catch (IllegalStateException ie) {
                    SAEmailNotiLogs.LogE(TAG, "handleMessage : " + ie.toString());
                }
            }
        }
    }
    /**
     * Snapshot of one switch-off request; a newer request overwrites the older one, so only the
     * latest is applied on reply.
     */
    private static class SyncOffDatas {
        SyncOffDatas(Context ctx, SAEmailAccountInfoXml infoXml, int accountid, Switch sw) {
            imCtx = ctx;
            imInfoXml = infoXml;
            imAccId = accountid;
            imSwitch = sw;
        }

        public Context imCtx;
        public SAEmailAccountInfoXml imInfoXml;
        public int imAccId;
        public Switch imSwitch;
    }

    /**
     * Sets the switch and the XML state, then logs the overall state: "On" if any stored account
     * is still checked after this change, otherwise "Off". For example, with A on and B off,
     * turning A off leaves none checked and logs "Off"; an empty or null account list also logs
     * "Off".
     */
    private static void updateSyncChangeResult(Switch cb, boolean isSwithOn, int accountId,
            SAEmailAccountInfoXml accInfoXml, Context ctx) {
        cb.setChecked(isSwithOn);
        accInfoXml.setCheck(accountId, isSwithOn);
        if (isSwithOn) {
            SAEmailNotiLogs.appLoggingAccountChange(ctx, "On");
        } else {
            ArrayList<SAEmailJsonDM_DeviceToGear.AccountInfo> list = accInfoXml.getAccountInfoList();
            if (list != null && list.size() != 0) {
                boolean isOn = false;
                for (SAEmailJsonDM_DeviceToGear.AccountInfo acc : list) {
                    int accId = acc.getAccountId();
                    if (SAEmailAccountInfoXml.isXmlAccountChecked(accId, ctx)) {
                        isOn = true;
                        break;
                    }
                }
                if (isOn) {
                    SAEmailNotiLogs.appLoggingAccountChange(ctx, "On");
                } else {
                    SAEmailNotiLogs.appLoggingAccountChange(ctx, "Off");
                }
            } else {
                SAEmailNotiLogs.appLoggingAccountChange(ctx, "Off");
            }
        }
    }

    /**
     * syncOnOff is 1 for on and 0 for off; the account id and value travel as intent extras.
     */
    private static void sendSyncOnOffResultToGear(Context ctx, int accountid, int syncOnOff) {
        Intent intent = new Intent("com.samsung.android.email.intent.action.ACTION_ACCOUNT_SYNC_ON_OFF_CHANGED", (Uri) null);
        intent.putExtra("accountId", accountid);
        intent.putExtra("sync_on_off", syncOnOff);
        BroadcastHelper.sendBroadcast(ctx, intent);
    }
    /**
     * Any matching broadcast counts as the reply; the intent's contents are not read, so the reply
     * is applied to whatever request mSyncOffDatas holds.
     */
    private class SyncOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Message msg = new Message();
            msg.what = SYNC_OFF_END;
            mHandler.sendMessage(msg);
        }
    }

}
