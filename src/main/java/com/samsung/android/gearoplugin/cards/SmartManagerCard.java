/*
 * Builds the card with three clickable rows, then constructs SmartManagerPresenter. The presenter
 * is expected to set mPresenter through setPresenter before start is called on it. The figures
 * come as one JSON string kept by the host manager. setSmartMangerCardValuesFromSP converts them
 * into display strings and passes them through the set*Information methods, which show only the
 * availability, the battery text and the status strings. After onDestroy, mPresenter is null, so
 * onBackendConnected does nothing.
 */
package com.samsung.android.gearoplugin.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.SmartManager;
import com.samsung.android.gearoplugin.activity.SmartManagerPresenter;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.HMSmartManagerBattery;
import com.samsung.android.gearoplugin.activity.setting.HMSmartManagerRAM;
import com.samsung.android.gearoplugin.activity.setting.HMSmartManagerStorage;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * The Home tab's watch care card: the watch's battery, RAM and storage figures as the host manager
 * keeps them from the watch's answers (SmartManagerPresenter asks again when they are more than five
 * minutes old); each row opens its watch care screen. Dimmed while the watch is disconnected.
 */
public class SmartManagerCard extends GearCardCollection implements SmartManager.View, HostManagerConnectionInterface {
    private static final String TAG = SmartManagerCard.class.getSimpleName();
    /**
     * 300000 milliseconds.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    /**
     * At most one decimal digit, with no trailing zero: 1.50 becomes "1.5" and 2.0 becomes "2".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.#");
    private final GearCard mCard = new GearCard("Smart Manager Card", 400);
    private SmartManager.Presenter mPresenter;
    private Context mContext;
    private View mCardView;
    private TextView mBatteryText;
    private TextView mRamText;
    private TextView mStorageText;

    @Override
    public Set<GearCard> onCreateView(final Context context) {
        mContext = context;
        mCardView = LayoutInflater.from(context).inflate(R.layout.card_smart_manager, null);
        ((TextView) mCardView.findViewById(R.id.smart_manager_card_title)).setText(R.string.watch_care);
        mBatteryText = mCardView.findViewById(R.id.smart_manager_card_battery_value);
        mRamText = mCardView.findViewById(R.id.smart_manager_card_ram_value);
        mStorageText = mCardView.findViewById(R.id.smart_manager_card_storage_value);
        open(R.id.smart_manager_card_battery, HMSmartManagerBattery.class);
        open(R.id.smart_manager_card_ram, HMSmartManagerRAM.class);
        open(R.id.smart_manager_card_storage, HMSmartManagerStorage.class);
        mCard.cardView = mCardView;
        // The presenter object is not kept here. The start call on the next line relies on
        // setPresenter having run during the construction.
        new SmartManagerPresenter(this, context);
        mPresenter.start();
        Set<GearCard> cards = new HashSet<GearCard>();
        cards.add(mCard);
        return cards;
    }

    private void open(int row, final Class<?> screen) {
        // Tapping a row opens its screen as a second-level fragment; screen is final so the
        // listener can capture it.
        mCardView.findViewById(row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(mContext, screen);
            }
        });
    }

    @Override
    public void onBackendConnected() {
        // Starts again once the host manager is bound, so data that could not be read earlier can
        // be loaded now.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
            // Setting it to null turns later onBackendConnected calls into no-ops.
            mPresenter = null;
        }
    }

    @Override
    public void setPresenter(SmartManager.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void deviceConnected() {
        mCardView.setAlpha(1f);
        mPresenter.start();
    }

    @Override
    public void deviceDisconnected() {
        mCardView.setAlpha(0.4f);
    }

    @Override
    public void setBatteryInformation(int level, int temperature, int power, boolean isAvailable) {
        // Unavailable gives an empty row. Otherwise, for example, level 76 with power 1 gives the
        // percentage text for 76, a space and the charging text. temperature is not used.
        mBatteryText.setText(!isAvailable ? "" : mContext.getString(R.string.percentage, level)
                + (power > 0 ? " " + mContext.getString(R.string.battery_charging) : ""));
    }

    @Override
    public void setRAMInformation(String ramTotal, String ramUsed, String ramFree, String ramUnit, String ramPercent,
            String ramStatus, int ramTotalValue, int ramUsedValue, int ramFreeValue, boolean isRamAvailable) {
        // Only the status string is shown; the other RAM figures are ignored by this card.
        mRamText.setText(isRamAvailable ? ramStatus : "");
    }

    @Override
    public void setStorageInformation(String memoryTotal, String memoryUsed, String memoryFree, String memoryUnit,
            String memoryPercent, String memoryStatus, long memoryTotalValue, long memoryUsedValue, int memoryUnitValue,
            boolean isStorageAvailable) {
        mStorageText.setText(isStorageAvailable ? memoryStatus : "");
    }

    /** True when the host manager holds no figures of the watch, or holds some older than five minutes. */
    @Override
    public boolean checkFiveMinElapseSinceLastDataRecieved() {
        String data = HostManagerInterface.getInstance().getSmartManagerCardInfoFromSP("time");
        try {
            // The stored value is JSON whose "time" field holds epoch milliseconds. For example,
            // if 360000 ms have passed, that exceeds 300000 and the result is true. No stored data
            // gives -1, which also means true, and bad JSON or a missing key returns true from the
            // catch.
            long time = data == null ? -1 : new JSONObject(data).getLong("time");
            return time == -1 || System.currentTimeMillis() - time > FIVE_MINUTES;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * Shows the figures the host manager keeps: the battery level and charging state, RAM in KB and
     * storage in bytes, each with the free amount in the unit of its total (GB, MB or KB).
     */
    @Override
    public void setSmartMangerCardValuesFromSP() {
        String data = HostManagerInterface.getInstance().getSmartManagerCardInfoFromSP(GlobalConst.SMCDATA);
        Log.d(TAG, "setSmartMangerCardValuesFromSP " + data);
        if (data == null) {
            return;
        }
        try {
            JSONObject smc = new JSONObject(data);
            // A negative battery value marks the battery as unavailable, so the row is blank. -1
            // is passed as the temperature.
            int battery = Integer.parseInt(smc.getString("battery"));
            setBatteryInformation(battery, -1, Integer.parseInt(smc.getString("charging")), battery >= 0);

            int ramTotal = smc.getInt("ramtotal");
            int ramUsed = smc.getInt("ramused");
            int ramFree = smc.getInt("ramfree");
            // RAM arrives in KB, so it is multiplied by 1024 to bytes before the unit is chosen.
            // For example, 1572864 KB is 1610612736 bytes, which is at least 2^30, so the unit is
            // GB and the total shows as "1.5".
            long ramUnit = unit(ramTotal * 1024L);
            setRAMInformation(FORMAT.format(ramTotal * 1024D / ramUnit), FORMAT.format(ramUsed * 1024D / ramUnit),
                    FORMAT.format(ramFree * 1024D / ramUnit), unitName(ramUnit), percent(ramUsed, ramTotal),
                    free(ramFree * 1024L, ramUnit, R.string.no_ram_available), ramTotal, ramUsed, ramFree, ramTotal > 0);

            // Storage values arrive in bytes, as strings. For example, 8000000000 bytes picks GB
            // and shows as "7.5". The unit cast to int fits, since it is at most 2^30.
            long storageTotal = Long.parseLong(smc.getString("storagetotal"));
            long storageUsed = Long.parseLong(smc.getString("storageused"));
            long storageFree = Long.parseLong(smc.getString("storagefree"));
            long storageUnit = unit(storageTotal);
            setStorageInformation(FORMAT.format((double) storageTotal / storageUnit), FORMAT.format((double) storageUsed / storageUnit),
                    FORMAT.format((double) storageFree / storageUnit), unitName(storageUnit), percent(storageUsed, storageTotal),
                    free(storageFree, storageUnit, R.string.no_space), storageTotal, storageUsed, (int) storageUnit, storageTotal > 0);
        } catch (JSONException | NumberFormatException e) {
            Log.e(TAG, "setSmartMangerCardValuesFromSP " + e);
        }
    }

    private static long unit(long bytes) {
        // Binary thresholds: 2^30 bytes or more means GB, 2^20 or more means MB, and anything
        // smaller, including 0 and negatives, means KB.
        return bytes >= 1073741824L ? 1073741824L : bytes >= 1048576L ? 1048576L : 1024L;
    }

    private String unitName(long unit) {
        return mContext.getString(unit == 1073741824L ? R.string.common_gb : unit == 1048576L ? R.string.common_mb : R.string.common_kb);
    }

    private static String percent(long used, long total) {
        // Integer division truncates the percentage; for example, 786431 used of 1572864 gives
        // "49". A total of 0 or less gives an empty string.
        return total > 0 ? String.valueOf(used * 100 / total) : "";
    }

    private String free(long bytes, long unit, int none) {
        // The free amount uses the unit chosen from the total. For example, 536870912 bytes free
        // under GB shows "0.5" with the GB name. A free amount of 0 or less shows the string given
        // as none instead.
        return bytes > 0 ? mContext.getString(R.string.size_free_text, FORMAT.format((double) bytes / unit), unitName(unit))
                : mContext.getString(none);
    }
}
