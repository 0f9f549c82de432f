/*
 * Settings screen where the user chooses which account stores new contacts. onCreate builds a
 * custom action bar and a list whose footer opens the system add-account screen. Each onResume
 * clears a saved default that matches no current account, calls initializeDefaultAccount, reloads
 * the accounts, moves "com.osp.app.signin" accounts to the front and installs a new adapter. The
 * choice is kept as AccountItem.toString() under "contacts_default_account_preference", with
 * "EMPTY" meaning none. Tapping an unchecked row re-checks the visible radio buttons, commits the
 * preference, logs the change and shows a toast.
 */
package com.samsung.accessory.goproviders.sacontact.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactLogger;

import java.util.List;

public class SAContactsSettingActivity extends Activity {
    private static final String TAG = SAContactsSettingActivity.class.getSimpleName();
    private RelativeLayout mTopMenu;
    private ImageView mBackBtn;
    private ListView mListView;
    private TextView mThemeText;
    /**
     * Opened in onCreate, which runs before onResume, so checkExistDefaultAccount and the adapter
     * always find it set.
     */
    private SharedPreferences pref;
    private DefaultStorageListAdapter mAdapter;
    /**
     * Copy of the saved default in the same toString form; bindview checks the row whose item
     * string equals it.
     */
    private String defaultAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        setContentView(R.layout.contacts_setting_activity);

        pref = getSharedPreferences("contacts_shared_preference",
                Activity.MODE_PRIVATE);
        // Must follow setContentView because it looks up android.R.id.list in that layout.
        initDefaultStorgeView();
    }

    private void initDefaultStorgeView() {
        setActionBarTitleAndTypeCount();
        mListView = (ListView) findViewById(android.R.id.list);
        // Lets the focusable row containers, which carry the click listeners, take focus inside
        // the list.
        mListView.setItemsCanFocus(true);

        View addAnotherAccount = View.inflate(this, R.layout.contacts_setting_list_footer, null);
        addAnotherAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SAContactLogger.insertGeneralLog(getApplicationContext(), "CD03");

                String screenId = "609";
                SAContactB2Utils.insertSALog(screenId, "6029");

                Intent addAnotherAccount = new Intent();
                addAnotherAccount.setAction("android.settings.ADD_ACCOUNT_SETTINGS");
                // The authorities extra asks the system screen to offer only account types that
                // sync the contacts authority.
                addAnotherAccount.putExtra("authorities", new String[]{"com.android.contacts"});
                startActivity(addAnotherAccount);
            }
        });
        addAnotherAccount.setContentDescription(getString(R.string.add_another_account));
        // Set once here; each adapter set later in onResume keeps this footer, because ListView
        // wraps every new adapter together with its footers.
        mListView.addFooterView(addAnotherAccount);
    }

    private void setActionBarTitleAndTypeCount() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout customActionBarView = (LinearLayout) inflater.inflate(
                R.layout.contacts_setting_actionbar, null);

        TextView actionBarTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
        LinearLayout actionBarUpView = (LinearLayout) customActionBarView.findViewById(R.id.actionbar_arrow);

        actionBarTextView.setText(getString(R.string.contacts_setting));
        actionBarTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        actionBarTextView.setSelected(true);

        // In right-to-left layouts the up arrow is turned 180 degrees so it points toward the
        // start edge.
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            actionBarUpView.setRotation(180);

        ActionBar actionBar = getActionBar();
        if(null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions replaces every display flag, leaving only the custom view shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(customActionBarView, params);
        }
        // Attached even when there is no action bar; the arrow then simply never appears.
        actionBarUpView.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 String screenId = "609";
                 SAContactB2Utils.insertSALog(screenId, "1000");
                 finish();
             }
         });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before initializeDefaultAccount so that a default whose account was deleted is
        // already reset to "EMPTY" when that call runs.
        checkExistDefaultAccount();
        SAContactB2Utils.initializeDefaultAccount(this);
        // Rebuilt on every resume, so accounts added through the footer screen show up when the
        // user returns.
        configureAccountsWithCount();
    }

    private void configureAccountsWithCount() {
        List<SAContactB2Utils.AccountItem> writableAccounts = SAContactB2Utils.getAccountList(this);
        updateDisplayOrder(writableAccounts);
        mAdapter = new DefaultStorageListAdapter(this, writableAccounts);
        mListView.setAdapter(mAdapter);
    }

    // move Samsung accounts to the front, keeping their relative order
    private void updateDisplayOrder(List<SAContactB2Utils.AccountItem> writableAccounts) {
        // Moving an item from i to index, where index <= i, leaves the next item at i + 1, so none
        // is skipped; for [G, S1, P, S2], i=1 gives [S1, G, P, S2] and i=3 gives [S1, S2, G, P].
        // The list is changed in place, so it must support remove and add.
        if(writableAccounts != null && writableAccounts.size() > 0) {
            int index = 0;
            for(int i=0; i < writableAccounts.size(); i++) {
                if("com.osp.app.signin".equals(writableAccounts.get(i).accountType)) {
                    SAContactB2Utils.AccountItem m = writableAccounts.get(i);
                    writableAccounts.remove(i);
                    writableAccounts.add(index++, m);
                }
            }
        }
    }

    /**
     * check if the account in pref is deleted
     */
    private void checkExistDefaultAccount() {
        List<SAContactB2Utils.AccountItem> accounts = SAContactB2Utils.getAccountList(this);
        boolean isExist = false;
        // "EMPTY" is the sentinel for no saved default, and it is also the value used when the key
        // is missing.
        String account = pref.getString("contacts_default_account_preference",
                "EMPTY");
        if(!"EMPTY".equals(account)) {
            if(accounts != null && accounts.size() > 0) {
                for(int i=0; i < accounts.size(); i++) {
                    SAContactB2Utils.AccountItem item = accounts.get(i);
                    // Matches against the same toString form that onAccountSelected stores.
                    if(item.toString().equals(account)) {
                        isExist = true;
                    }
                }
            }
        }
        // Also taken when the value is already "EMPTY" or no accounts exist, so in those cases
        // "EMPTY" is written again.
        if(!isExist) {
            // commit writes synchronously and returns whether it succeeded; only success is
            // logged.
            if(pref.edit().putString("contacts_default_account_preference", "EMPTY")
                    .commit()) {
                SAContactB1SecLog.d(TAG, "checkExistDefaultAccount account in preference is deleted.");
            }
        }
    }

    /**
     * Backs the list with the reordered accounts; a new instance is built on each resume.
     */
    private class DefaultStorageListAdapter extends BaseAdapter {
        private List<SAContactB2Utils.AccountItem> mAccounts;
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * Holds only the container of the row bound most recently.
         */
        private LinearLayout mListContainer;

        DefaultStorageListAdapter(Context context, List<SAContactB2Utils.AccountItem> accounts) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mAccounts = accounts;
            // Read when the adapter is built; selecting an account later also updates this
            // field.
            defaultAccount = pref.getString("contacts_default_account_preference", null);
        }

        @Override
        public int getCount() {
            return mAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return mAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the accounts have no stable key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            String contentDescription;
            // Only newView creates rows, so any recycled view already carries an ItemCache tag.
            if (convertView != null) {
                view = convertView;
            } else {
                view = newView(parent);
            }
            ItemCache rowItem = (ItemCache) view.getTag();
            bindview(position, rowItem);
            // Built after binding so it reflects the current labels and checked state, for example
            // "Label, Name. " followed by the selected or not-selected phrase.
            if (rowItem.mLabel2.getVisibility() == View.VISIBLE) {
                contentDescription = rowItem.mLabel1.getText().toString() + ", ";
                contentDescription = contentDescription + rowItem.mLabel2.getText().toString() + ". " ;
            } else {
                contentDescription = rowItem.mLabel1.getText().toString() + ". ";
            }
            if (rowItem.radioButton.isChecked()) {
                contentDescription = contentDescription +
                        SAContactsSettingActivity.this.getResources().
                        getString(R.string.accs_opt_selected_tts);
            }
            else {
                contentDescription = contentDescription +
                       SAContactsSettingActivity.this.getResources().
                       getString(R.string.accs_opt_not_selected_tts);
            }
            view.setContentDescription(contentDescription);
            mListContainer = ((LinearLayout)view.findViewById(R.id.default_storage_list_container));
            // Replaced on every bind, so a recycled row acts on its new final position instead of
            // the old one.
            mListContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v.findViewById(R.id.radioButton);
                    // A tap on the row that is already checked does nothing, so the preference is
                    // not written again and no toast is shown.
                    if (!rb.isChecked()) {
                        SAContactB1SecLog.d(TAG, "onClick isChecked = FALSE");
                        // Updates the visible buttons at once; rows off screen pick up the change
                        // in bindview through defaultAccount.
                        setToAccount(position);
                        onAccountSelected(((SAContactB2Utils.AccountItem) getItem(position)));
                    } else {
                        SAContactB1SecLog.d(TAG, "onClick isChecked = TRUE");
                    }
                }
            });
            return view;
        }

        private View newView(ViewGroup parent) {
            View view = mLayoutInflater.inflate(R.layout.contacts_setting_list_item, parent, false);
            ItemCache holder = new ItemCache();
            holder.mLabel1 = (TextView)view.findViewById(R.id.label1);
            holder.mLabel2 = (TextView)view.findViewById(R.id.label2);
            holder.radioButton = (RadioButton)view.findViewById(R.id.radioButton);
            view.setTag(holder);
            return view;
        }

        private void bindview(int position, ItemCache holder) {
            SAContactB2Utils.AccountItem item = (SAContactB2Utils.AccountItem) getItem(position);
            // Reset on each bind because recycled rows may have shown the second label before.
            holder.mLabel2.setVisibility(View.GONE);
            // Phone-type accounts and accounts with an empty type show only their label; all
            // others also show the account name.
            if("vnd.sec.contact.phone".equals(item.accountType)
                    || TextUtils.isEmpty(item.accountType)) {
                holder.mLabel1.setText(item.accountLabel);
            } else {
                holder.mLabel1.setText(item.accountLabel);
                holder.mLabel2.setText(item.accountName);
                holder.mLabel2.setVisibility(View.VISIBLE);
            }
            SAContactB1SecLog.d(TAG, "bindview account=" + item);
            SAContactB1SecLog.d(TAG, "bindview defaultAccount=" + defaultAccount);
            // The status log runs each time the checked row is bound, so scrolling it back into
            // view logs again.
            if(item.toString().equals(defaultAccount)) {
                holder.radioButton.setChecked(true);
                SAContactLogger.insertStatusLog(getApplicationContext(),
                        "CD01",
                        item.accountType);
            } else {
                holder.radioButton.setChecked(false);
            }
        }

        private void onAccountSelected(SAContactB2Utils.AccountItem account) {
            SAContactB1SecLog.d(TAG, "onAccountSelected acount = " + account.toString());
            SAContactLogger.insertGeneralLog(getApplicationContext(),
                    "CD02");
            // defaultAccount and the logs change only when the commit succeeds, but the toast
            // below is shown either way.
            if(pref.edit().putString("contacts_default_account_preference",
                    account.toString()).commit()) {
                SAContactB1SecLog.d(TAG, "Default Account changed");
                defaultAccount = account.toString();
                insertSALog(account.accountType);
                SAContactB2Utils.updatePrefSALog(pref, account.accountType);
            }
            Toast.makeText(getApplicationContext(),
                    R.string.default_storage_location_changed,
                    Toast.LENGTH_SHORT).show();
        }
        private void setToAccount(int position) {
            if(mListView != null) {
                // getChildCount counts only the rows on screen, including the footer when it is
                // visible.
                int childCount = mListView.getChildCount();
                // i counts visible child rows from the top and is offset by the first visible
                // position before comparing with the adapter position. The footer has no container
                // and is skipped.
                for (int i = 0; i < childCount; i++) {
                    View view = mListView.getChildAt(i);
                            if (view != null) {
                                LinearLayout listContainer = (LinearLayout)view.findViewById(R.id.default_storage_list_container);
                                if (listContainer != null) {
                                    RadioButton rb = (RadioButton) listContainer.findViewById(R.id.radioButton);
                                    // Child i is adapter position i plus the first visible
                                    // position; for example, with the first visible position 3,
                                    // child 2 is checked only when position is 5.
                                    rb.setChecked(i + mListView.getFirstVisiblePosition() == position);
                            }
                        }
                  }
            }
        }

        private class ItemCache {
            private TextView mLabel1, mLabel2;
            private RadioButton radioButton;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // -1 equals RESULT_OK; it is set on both the down and the up event of the back key.
            setResult(-1);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                String screenId = "609";
                // Logs the same screen and section as the custom up arrow before going back.
                SAContactB2Utils.insertSALog(screenId, "1000");
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void insertSALog(String accountType) {
        String value ="d";
        // Null is mapped to "" because a switch on a null String throws NullPointerException;
        // phone, Google and "com.osp.app.signin" types give "a", "b" and "c", and any other type
        // gives "d".
        switch (accountType == null ? "" : accountType) {
            case "vnd.sec.contact.phone":
                value="a";
                break;
            case "com.google":
                value="b";
                break;
            case "com.osp.app.signin":
                value="c";
                break;
        }
        String screenId = "609";
        String sectionId = "6028";
        SAContactB2Utils.insertSALog(screenId, sectionId, value);
    }
}
