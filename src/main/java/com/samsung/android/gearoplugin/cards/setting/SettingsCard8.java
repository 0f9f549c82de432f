/*
 * Builds a settings card with two navigation rows: one opens the watch's about screen and one
 * opens the companion app's about screen. A badge on the first row is kept in step with the
 * connection. A SettingsCardPresenter created in onCreateView reports connection, ups and scs
 * changes through the SettingsCardInterface.View callbacks. On connect, the badge shows whether
 * HostManagerUtils reports a FOTA update, and it is hidden on disconnect or in ups mode. Each row
 * click logs analytics labelled by the cached device type and then opens its screen through
 * Navigator.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearoplugin.activity.setting.HMAboutSamsungGear;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithBadgeItem;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.util.HashSet;
import java.util.Set;

public class SettingsCard8 extends GearCardCollection implements SettingsCardInterface.View, HostManagerConnectionInterface {
    private static final String TAG = SettingsCard8.class.getSimpleName();
    private Context mContext;
    /**
     * Unlike SettingsCard4, this card never assigns the card's visibility, so it keeps GearCard's
     * own initial value.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD8, 2700);
    private LinearLayout settingsView;

    //menu
    private RelativeLayout mAboutGearMenu;
    private SettingSingleTextWithBadgeItem mAboutGearBadge;
    private RelativeLayout mAboutSamsungGearAppMenu;
    private TextView mVersionMenu;

    private SettingsCardInterface.Presenter mPresenter;
    private String device_type;
    private String mDeviceId;
    private String mDeviceName;
    private LayoutInflater inflater;
    private HostManagerInterface mHostManagerInterface;

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView: ");
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext,this);

        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        setCardName(CardsName.SETTING_CARD8);

        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();

        settingCard.cardView = settingsView;
        return new HashSet<GearCard>() {
            {
                add(settingCard);
            }
        };
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        mPresenter.start();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected: ");
        // The badge is shown only when HostManagerUtils reports a FOTA update as available;
        // otherwise this call hides it.
        mAboutGearBadge.showbadge(HostManagerUtils.isAvailableFOTA(getActivity()));
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        mAboutGearBadge.showbadge(false);
    }

    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        mAboutGearBadge.showbadge(false);
    }

    @Override
    public void scsModeOn() {
        // scs mode leaves the badge exactly as it was.
        Log.d(TAG, "scsModeOn: ");
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");
        mPresenter.start();
    }


    private int getCardLayoutRes() {
        return R.layout.card_settings8;
    }

    /**
     * Read once at creation. device_type, which is empty if unset, picks the analytics label in
     * both click handlers.
     */
    private void initConnectedDeviceInfo() {
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                "last_connnected_device_type", "");
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }


    /**
     * mVersionMenu is searched for only inside the app row rather than the whole card, so a layout
     * without that id in the row gives null.
     */
    private void initView() {
        mAboutGearMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_aboutgear);
        mAboutGearBadge = (SettingSingleTextWithBadgeItem) settingsView.findViewById(R.id.menu_aboutgear_badge);
        mAboutSamsungGearAppMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_aboutsamsunggearapp);
        mVersionMenu = (TextView) mAboutSamsungGearAppMenu.findViewById(R.id.menu_aboutsamsunggearapp_name);
    }

    /**
     * Wires both rows: each click sends an SA log and a LoggerUtil event, then opens a
     * second-level screen with the card's context.
     */
    private void setOnClickListenerForViews() {
        getmHostManagerInterface();
        mAboutGearBadge.setBackground(null); // clear the badge item's own background
        // About Gear
        mAboutGearMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2013L, "SET_AboutWatch");
                // Logging uses the application context, which shadows the card's mContext field,
                // while the navigation below still uses the card's own context.
                Context mContext = HostManagerApplication.getAppContext();
                // Label by device type: "Gear C" and "Gear S3" give "S3/About Gear", "Gear S2"
                // gives "S2/About Gear", and anything else, including the empty default, gives
                // plain "About Gear".
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(mContext, "G303")
                            .setExtra("S3/About Gear").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(mContext, "G303")
                            .setExtra("S2/About Gear").buildAndSend();
                } else {
                    new LoggerUtil.Builder(mContext, "G303")
                            .setExtra("About Gear").buildAndSend();
                }

                Navigator.startSecondLvlFragment(getContext(), HMAboutDeviceActivity.class);
            }
        });

        // About Samsung Gear app
        mAboutSamsungGearAppMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2014L, "SET_About Galaxy Wear app.");
                Context mContext = HostManagerApplication.getAppContext();
                // Same device-type mapping as the About Gear row, applied to the "About Samsung
                // Gear app" label.
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(mContext, "G303")
                            .setExtra("S3/About Samsung Gear app").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(mContext, "G303")
                            .setExtra("S2/About Samsung Gear app").buildAndSend();
                } else {
                    new LoggerUtil.Builder(mContext, "G303")
                            .setExtra("About Samsung Gear app").buildAndSend();
                }
                Navigator.startSecondLvlFragment(getContext(), HMAboutSamsungGear.class);
            }
        });
        // Both the badge item and the app-name text are made non-focusable; the click listeners
        // sit on their parent rows.
        mAboutGearBadge.setFocusable(false);
        mAboutSamsungGearAppMenu.findViewById(R.id.menu_aboutsamsunggearapp_name).setFocusable(false);
    }

    /**
     * Both this and getActivity return the context passed to onCreateView, which is null before
     * that call.
     */
    private Context getContext(){
        return mContext;
    }

    private Context getActivity(){
        return mContext;
    }

    private HostManagerInterface getmHostManagerInterface() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        return mHostManagerInterface;
    }
}
