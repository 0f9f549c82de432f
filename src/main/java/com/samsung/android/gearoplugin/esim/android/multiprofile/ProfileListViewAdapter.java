/*
 * Backs a list of eSIM profiles with one row per ProfileInfo, inflating or recycling a row view
 * and caching its children in a ViewHolder. Each bind picks the row's background and divider from
 * its position and the list size. It then fills either a one-line or a two-line text item based on
 * the profile's state. Taps on the row and on its setting button go to listeners registered
 * through the two setters.
 */
package com.samsung.android.gearoplugin.esim.android.multiprofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;

import java.util.ArrayList;

public class ProfileListViewAdapter extends BaseAdapter {
    public static final String TAG = ProfileListViewAdapter.class.getSimpleName();

    /**
     * This is the same list object the caller passed in, not a copy, so changes made by either
     * side show up in getCount and getView.
     */
    private ArrayList<ProfileInfo> mProfileList;

    public interface ProfileSettingClickListener {
        public void onProfileSettingClick(ProfileInfo profile);
    }

    public interface ProfileClickListener {
        public void onProfileClick(ProfileInfo profile);
    }

    private ProfileSettingClickListener mProfileSettingClickListener;
    private ProfileClickListener mProfileClickListener;

    private String mDeviceId;
    private boolean mShowAddNetwork;
    /**
     * Set once at construction from eSIMUtil.isOperatorForNoEnabled; getView checks the activation
     * state of disabled profiles only when this is true.
     */
    private boolean mShowActivateStatus;


    public ProfileListViewAdapter(String deviceId, ArrayList<ProfileInfo> profileList) {
        EsimLog.d(TAG, "constructor()");
        mDeviceId = deviceId;
        mProfileList = profileList;
        mShowAddNetwork = false;
        mShowActivateStatus = eSIMUtil.isOperatorForNoEnabled(deviceId);
    }

    public ProfileListViewAdapter(String deviceId, ArrayList<ProfileInfo> profileList, boolean showAddNetwork) {
        EsimLog.d(TAG, "constructor()");
        mDeviceId = deviceId;
        mProfileList = profileList;
        mShowAddNetwork = showAddNetwork;
        mShowActivateStatus = eSIMUtil.isOperatorForNoEnabled(deviceId);
    }

    @Override
    public int getCount() {
        return mProfileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProfileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when updateProfileList changes the order or
        // size of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ProfileInfo selectedProfile;

        EsimLog.d(TAG, "getView() - Inflate convertView position : " + position + " /  count : " + mProfileList.size());

        // Background and divider are set on every bind, since a recycled convertView may have
        // been laid out for another position.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            try {
                convertView = inflater.inflate(R.layout.item_multi_profile_list, parent, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
                EsimLog.d(TAG, "getView() - can't Inflate convertView position : " + position + " /  count : " + mProfileList.size());
                return null;
            }

            RelativeLayout profileItemLayout = (RelativeLayout) convertView.findViewById(R.id.profile_name_layout);
            SettingDoubleTextItem subTextProfileName = (SettingDoubleTextItem) convertView.findViewById(R.id.textview_item_profile_list_enabled_profile_name);
            SettingSingleTextItem singleTextProfileName = (SettingSingleTextItem) convertView.findViewById(R.id.textview_item_profile_list_disabled_profile_name);
            LinearLayout settingButton = (LinearLayout) convertView.findViewById(R.id.button_item_profile_list_profile_setting);

            // Padding is cleared only once, at inflation; a recycled view keeps it.
            subTextProfileName.setPaddingRelative(0, 0, 0, 0);
            singleTextProfileName.setPaddingRelative(0, 0, 0, 0);

            viewHolder = new ViewHolder(profileItemLayout, subTextProfileName, singleTextProfileName, settingButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.findViewById(R.id.multi_profile_items_divider).setVisibility(View.VISIBLE);
        // With three profiles, position 0 gets top rounded corners, 2 gets bottom rounded corners
        // and no divider, and 1 gets the plain ripple. A lone profile is top-rounded with its
        // divider when mShowAddNetwork is true, and otherwise fully rounded without one.
        if (mProfileList.size() > 1) {
            if (position == 0) {
                convertView.setBackground(convertView.getResources().getDrawable(R.drawable.top_round_corner_ripple_effect));
            } else if (position == mProfileList.size() - 1) {
                convertView.findViewById(R.id.multi_profile_items_divider).setVisibility(View.GONE);
                convertView.setBackground(convertView.getResources().getDrawable(R.drawable.bottom_rounded_corner_ripple_effect));
            } else {
                convertView.setBackground(convertView.getResources().getDrawable(R.drawable.list_ripple_effect));
            }
        } else {
            if (true == mShowAddNetwork) {
                convertView.setBackground(convertView.getResources().getDrawable(R.drawable.top_round_corner_ripple_effect));
            } else {
                convertView.findViewById(R.id.multi_profile_items_divider).setVisibility(View.GONE);
                convertView.setBackground(convertView.getResources().getDrawable(R.drawable.rounded_corner_ripple_effect));
            }
        }
        selectedProfile = mProfileList.get(position);

        // The placeholder is used when the profile is null, its id is the text "null", or its name
        // is null or the text "null".
        if (selectedProfile == null || "null".equals(selectedProfile.getProfileId()) || selectedProfile.getProfileName() == null || selectedProfile.getProfileName().equals("null")) {
            viewHolder.setText("NO_PROFILE_NAME");
            EsimLog.e(TAG, "getView() - profile name is null : " + position);
        } else if (selectedProfile.isEnabled()) {
            viewHolder.setText(selectedProfile.getDisplayName(), R.string.profile_status_enabled);
        } else if (mShowActivateStatus && "ACTIVATING".equalsIgnoreCase(eSIMUtil.getNetworkActivated(mDeviceId, selectedProfile.getProfileId()))) {
            viewHolder.setText(selectedProfile.getDisplayName(), R.string.esim_settingup_service);
        } else {
            viewHolder.setText(selectedProfile.getDisplayName());
        }

        // Both listeners are replaced on every bind, so a recycled row reports the profile now at
        // its position through the captured final selectedProfile. The listener field is read at
        // tap time, so a setter called later still takes effect.
        viewHolder.profileItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProfileClickListener.onProfileClick(selectedProfile);
            }
        });

        viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProfileSettingClickListener.onProfileSettingClick(selectedProfile);
            }
        });

        return convertView;
    }

    public void setOnProfileSettingClickListener(ProfileSettingClickListener listener) {
        mProfileSettingClickListener = listener;
    }

    public void setOnProfileClickListener(ProfileClickListener listener) {
        mProfileClickListener = listener;
    }

    /**
     * Refills the list object held since construction instead of replacing the reference, so the
     * caller's original list gets the new contents too.
     */
    public void updateProfileList(ArrayList<ProfileInfo> profileList) {
        mProfileList.clear();
        mProfileList.addAll(profileList);
    }

    /**
     * Caches the four child views; the two setText overloads always show exactly one of the two
     * text items.
     */
    private static class ViewHolder {
        private final SettingDoubleTextItem subTextProfileName;
        private final SettingSingleTextItem singleTextProfileName;
        final LinearLayout settingButton;
        final RelativeLayout profileItemLayout;

        public ViewHolder(RelativeLayout profileItemLayout, SettingDoubleTextItem subTextProfileName, SettingSingleTextItem singleTextProfileName, LinearLayout settingButton) {
            this.subTextProfileName = subTextProfileName;
            this.singleTextProfileName = singleTextProfileName;
            this.settingButton = settingButton;
            this.profileItemLayout = profileItemLayout;
        }

        /**
         * Hides the two-line item so a recycled row that showed a subtext does not keep it.
         */
        public void setText(String singleText) {
            subTextProfileName.setVisibility(View.GONE);
            singleTextProfileName.setVisibility(View.VISIBLE);
            singleTextProfileName.setText(singleText);
        }

        /**
         * The name goes in the main text and the string resource in the subtext.
         */
        public void setText(String text, int subTextResId) {
            subTextProfileName.setVisibility(View.VISIBLE);
            singleTextProfileName.setVisibility(View.GONE);
            subTextProfileName.setText(text);
            subTextProfileName.setSubText(subTextResId);
        }
    }


}
