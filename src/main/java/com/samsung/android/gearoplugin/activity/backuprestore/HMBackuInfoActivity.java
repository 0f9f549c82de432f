/*
 * A fragment that shows a static information page about backup. onCreate caches the context, the
 * HostManagerInterface instance and the current device id. onCreateView inflates the layout and
 * initText fills it: scrolling titles, bulleted lines for auto-backup conditions and backed-up
 * data, and a terms paragraph built with the terms address. On a configuration change the fragment
 * detaches and reattaches itself, so the view is rebuilt from the new resources. The action bar
 * title is set in customizeActionBar.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
* Fragment showing information about backup and restore
*/

public class HMBackuInfoActivity extends BaseFragment {

    public static final String TAG = HMBackuInfoActivity.class.getSimpleName();
    private HostManagerInterface mHostManagerInterface;

    private Context mContext;
    /**
     * onCreate fills this only while it is still null, so a value set earlier is kept.
     */
    private String mDeviceId = null;

    /**
     * Passed as the format argument to the terms string in initText.
     */
    private String BNR_TERMS_CONDN_URL = "https://account.samsung.com/membership/notice/getBoardListInfo.do";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        View v;
        // Also set in onCreate. It is set again here because the view can be rebuilt after a
        // detach and attach.
        mContext = getActivity();

        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the returned view itself.
        v = inflater.inflate(R.layout.activity_backup_info, container,
                false);
        initText(v);

        return v;
    }

    /**
     * The four title views scroll as a marquee. A marquee only runs while the view is selected,
     * hence setSelected(true), and a repeat limit of -1 scrolls without end.
     */
    private void initText(View v){

        TextView info_auto_backup_working_conditions = (TextView) v.findViewById(R.id.auto_backup_working_conditions);
        info_auto_backup_working_conditions.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        info_auto_backup_working_conditions.setMarqueeRepeatLimit(-1);
        info_auto_backup_working_conditions.setSelected(true);

        TextView info_what_is_backedup_title = (TextView) v.findViewById(R.id.what_is_backed_up_title);
        info_what_is_backedup_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        info_what_is_backedup_title.setMarqueeRepeatLimit(-1);
        info_what_is_backedup_title.setSelected(true);

        TextView model_and_system_software_title = (TextView) v.findViewById(R.id.model_and_system_software_title);
        model_and_system_software_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        model_and_system_software_title.setMarqueeRepeatLimit(-1);
        model_and_system_software_title.setSelected(true);

        TextView info_terms_and_conditions = (TextView) v.findViewById(R.id.terms_and_conditions);
        info_terms_and_conditions.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        info_terms_and_conditions.setMarqueeRepeatLimit(-1);
        info_terms_and_conditions.setSelected(true);

        TextView info_auto_condition_1 = (TextView) v.findViewById(R.id.auto_condition_1);
        // Each condition line is the resource text with a "- " bullet prefix.
        info_auto_condition_1.setText("- " +getResources().getString(R.string.info_auto_backup_phone_and_gear_charging));

        TextView info_auto_condition_2 = (TextView) v.findViewById(R.id.auto_condition_2);
        info_auto_condition_2.setText("- " +getResources().getString(R.string.info_atto_backup_wfi_connected));

        TextView info_auto_condition_3 = (TextView) v.findViewById(R.id.auto_condition_3);
        info_auto_condition_3.setText("- " +getResources().getString(R.string.info_atuo_backup_screen_off_for_an_hour));

        TextView bakup_info_1 = (TextView) v.findViewById(R.id.backup_info_1);
        // The backed-up-data lines read their resources with getText rather than getString, then
        // add the same bullet prefix.
        bakup_info_1.setText("- " +getResources().getText(R.string.info_app_data_and_settings_for_preloaded_apps));

        TextView bakup_info_2 = (TextView) v.findViewById(R.id.backup_info_2);
        bakup_info_2.setText("- " +getResources().getText(R.string.info_list_apps_downloaded_and_installed));

        TextView bakup_info_3 = (TextView) v.findViewById(R.id.backup_info_3);
        bakup_info_3.setText("- " +getResources().getText(R.string.info_watch_face_settings_current_watch_face_current_order));

        TextView bakup_info_4 = (TextView) v.findViewById(R.id.backup_info_4);
        bakup_info_4.setText("- " +getResources().getText(R.string.info_app_and_widget_settings));

        TextView bakup_info_5 = (TextView) v.findViewById(R.id.backup_info_5);
        bakup_info_5.setText("- " +getResources().getText(R.string.info_system_settings_display_input_sound_vibration_settings));

        TextView bakup_info_6 = (TextView) v.findViewById(R.id.termsAndConditionsDetails);
        // The string resource is formatted with BNR_TERMS_CONDN_URL as its argument.
        String header = getResources().getString(R.string.info_detail_terms_conditions_privacy_policy, this.BNR_TERMS_CONDN_URL);
        bakup_info_6.setText(header);
        // The content description appends the link announcement string, so accessibility services
        // read out that the paragraph carries a link.
        bakup_info_6.setContentDescription(header + "  " + getResources().getString(R.string.text_link_tts));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if(mDeviceId == null)
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Drops the activity reference when the fragment is destroyed.
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        // Detaching and then attaching tears down the view and runs onCreateView again, so the
        // layout and strings reload for the new configuration. commitAllowingStateLoss lets the
        // commit go ahead even after state has been saved.
        getFragmentManager().beginTransaction().detach(this).attach(this)
                .commitAllowingStateLoss();
    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();
        mActionBarHelper.setActionBarTitle(R.string.main_tab_info);
    }
}
