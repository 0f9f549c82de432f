package com.samsung.android.gearoplugin.activity.fullsetting.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Base of the watch settings screens (sound, display, advanced features, accessibility). The host
 * manager keeps the watch's settings; a screen shows them and sends each change with settingSync.
 * The setting handler gets 9900 when the values changed on the watch (FROM_WHERE is 1 while the
 * screen refreshes, so the refresh is not sent back), 9902 when a change was refused during a call
 * and 9903 with the category the watch closed ("all" or the screen's own closes it).
 */
public abstract class GearSettingFragment extends BaseFragment implements ActionBarHelper.ActionBarListener {
    public static final int MSG_SETTING_UPDATED = 9900;
    public static final int MSG_DURING_CALL = 9902;
    public static final int MSG_CLOSE_CATEGORY = 9903;

    /** 0 while a change comes from the user, 1 while the screen shows values from the watch. */
    protected int FROM_WHERE = 0;
    protected String mCategory = null;
    protected Handler mSettingHandler = null;
    /** Rows of screens built with the row helpers below. */
    protected LinearLayout mRowContainer = null;

    /** Reads the setting object again from the host manager and redraws, or closes the screen. */
    protected abstract void updateSettingValue();

    protected abstract void updateUI();

    /**
     * The category whose close request (9903) finishes this screen besides "all"; null for none.
     */
    protected String getSettingCategory() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSettingHandler == null) {
            addDefaultSettingHandler();
        }
        updateSettingValue();
    }

    @Override
    public void onStop() {
        super.onStop();
        mSettingHandler = null;
    }

    private void addDefaultSettingHandler() {
        mSettingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SETTING_UPDATED:
                        FROM_WHERE = 1;
                        updateSettingValue();
                        FROM_WHERE = 0;
                        break;
                    case MSG_DURING_CALL:
                        showDuringCallToast();
                        break;
                    case MSG_CLOSE_CATEGORY:
                        mCategory = msg.getData().getString("result");
                        if (mCategory != null && (mCategory.equals("all") || mCategory.equals(getSettingCategory()))
                                && getActivity() != null) {
                            getActivity().finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        HostManagerInterface.getInstance().setSettingHandler(mSettingHandler);
    }

    protected void showDuringCallToast() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.setting_unavailable_during_call, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void closeScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Inflates the plain list screen that the row helpers fill. */
    protected View inflateRowList(LayoutInflater inflater, ViewGroup container, int titleRes) {
        View root = inflater.inflate(R.layout.gear_setting_list, container, false);
        mRowContainer = (LinearLayout) root.findViewById(R.id.gear_setting_list_container);
        if (getActivity() != null) {
            getActivity().setTitle(titleRes);
        }
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(getString(titleRes));
        }
        return root;
    }

    private View newRow(CharSequence title) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.gear_setting_row, mRowContainer, false);
        ((TextView) row.findViewById(R.id.gear_setting_row_title)).setText(title);
        mRowContainer.addView(row);
        return row;
    }

    /** A row that opens another screen of the second level activity. */
    protected View addLinkRow(int titleRes, final Class<?> fragment) {
        View row = newRow(getString(titleRes));
        row.findViewById(R.id.gear_setting_row_switch).setVisibility(View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(getActivity(), fragment);
            }
        });
        return row;
    }

    /** A row with a switch; a user change (not a refresh) is passed to the listener. */
    protected Switch addSwitchRow(int titleRes, final CompoundButton.OnCheckedChangeListener listener) {
        View row = newRow(getString(titleRes));
        final Switch sw = (Switch) row.findViewById(R.id.gear_setting_row_switch);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (FROM_WHERE == 0) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sw.setChecked(!sw.isChecked());
            }
        });
        return sw;
    }

    /** A row with a value under its title; returns the value's text view. */
    protected TextView addValueRow(CharSequence title, View.OnClickListener listener) {
        View row = newRow(title);
        row.findViewById(R.id.gear_setting_row_switch).setVisibility(View.GONE);
        TextView summary = (TextView) row.findViewById(R.id.gear_setting_row_summary);
        summary.setVisibility(View.VISIBLE);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        return summary;
    }

    /** Shows a value from the watch on a switch without sending it back. */
    protected void setSwitchFromWatch(Switch sw, String value) {
        int saved = FROM_WHERE;
        FROM_WHERE = 1;
        sw.setChecked(Boolean.parseBoolean(value));
        FROM_WHERE = saved;
    }
}
