/*
 * Shows the text templates settings screen, which has two rows. Both rows open
 * SAQuickMessageListActivity as a second-level screen and differ only in the "quickMessageType"
 * extra they pass: "text_template" or "call_reject". onStart finds the rows and wires their
 * clicks. onResume finishes the host activity when HostManagerInterface reports it is unavailable.
 * onDestroy unhooks both rows. Each click writes a LoggerUtil entry before navigating.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.activity.setting.textinput.SAQuickMessageListActivity;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSettingTextTemplates extends BaseFragment {
    private static String TAG = HMSettingTextTemplates.class.getSimpleName();
    private SettingSingleTextItem mTextManagementLayout = null;
    private SettingSingleTextItem mCallRejectManagementLayout = null;
    private Activity mContext;
    private HostManagerInterface mHostManagerInterface;

    /**
     * Inflates the layout and sets the activity title from bnr_except_texttemplate.
     * customizeActionBar puts the same string on the action bar.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_setting_text_templates, container, false);
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.bnr_except_texttemplate));
        return v;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        // In the fragment lifecycle onResume follows onStart, so mContext is still null during the
        // first onStart. It is read only in the click handlers and in onDestroy.
        if (mContext == null) {
            mContext = getActivity();
        }
        mHostManagerInterface = HostManagerInterface.getInstance();
        // When the host manager is unavailable, the host activity is finished; this method then
        // returns normally without any further setup.
        if (!mHostManagerInterface.IsAvailable()) {
            Log.i(TAG, "IUHostmanager is null");
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // Both rows are looked up through the activity, so the layout inflated in onCreateView
        // must already be attached.
        mTextManagementLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.WatchSettingTextmanageLayout);
        mCallRejectManagementLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.WatchSettingTextmanageLayout2);

        // The try/catch logs any exception from logging or navigation instead of letting it escape
        // the click callback.
        mTextManagementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onTextManagement(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mCallRejectManagementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onCallRejectManagement(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });
        // Both rows are made visible on every start, whatever visibility the layout declares.
        mTextManagementLayout.setVisibility(View.VISIBLE);
        mCallRejectManagementLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Writes log entry "S016" with mContext, then opens the quick message list. The IntentHandler
     * puts "text_template" into the launch intent, so the list shows the text template messages.
     */
    public void onTextManagement(View view) {
        Log.d(TAG, "onClicked TextManagement");
        LoggerUtil.insertLog(mContext, "S016", "Start General message activity");
        Navigator.startSecondLvlFragment(getActivity(), SAQuickMessageListActivity.class,
                new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.putExtra("quickMessageType", "text_template");
                    }
                });

    }

    /**
     * Same flow as onTextManagement, but it logs "S017" and passes "call_reject" as the quick
     * message type.
     */
    public void onCallRejectManagement(View view) {
        Log.d(TAG, "onClicked onCallRejectManagement");
        LoggerUtil.insertLog(mContext, "S017", "Start Call reject activity");
        Navigator.startSecondLvlFragment(getActivity(), SAQuickMessageListActivity.class,
                new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent intent) {
                        intent.putExtra("quickMessageType", "call_reject");
                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is only logged; every item is handed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mContext is non-null only if onResume ran. Both rows then lose their listeners and
        // references.
        if (mContext != null) {
            if (mTextManagementLayout != null) {
                mTextManagementLayout.setOnClickListener(null);
                mTextManagementLayout = null;
            }
            if (mCallRejectManagementLayout != null) {
                mCallRejectManagementLayout.setOnClickListener(null);
                mCallRejectManagementLayout = null;
            }
        }
    }


    @Override
    protected void customizeActionBar() {
        // Clears every action bar button and sets the same title string used in onCreateView.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.bnr_except_texttemplate);
    }
}
