/*
 * Shows the watch's five volume levels (ringtone, accessibility, media, notifications, system) as
 * seek bars and sends the user's changes back through HostManagerInterface. onStart finds and
 * styles the bars, then registers a main-looper handler. When that handler gets
 * MSG_SETTING_UPDATED, updateSettingValue fetches a fresh SoundSetting, hides rows whose value is
 * null, and updateUI loads values into the bars and icons. Releasing a bar sends its level through
 * settingSync and logs an event, and onStop sends a finish sync. The notifications and system rows
 * are dimmed and ignore touches unless the sound mode equals SOUNDMODE[0].
 */
package com.samsung.android.gearoplugin.activity.fullsetting.soundsetting;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.SoundSetting;
import com.samsung.android.hostmanager.constant.SettingConstant;

public class HMVolumeFragment extends GearSettingFragment implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = HMVolumeFragment.class.getSimpleName();
    /**
     * Latest snapshot, fetched again in onStart and updateSettingValue; setMenuVisibility and
     * updateUI dereference it and rely on the caller having checked it for null.
     */
    private SoundSetting mSoundSetting;

    private SeekBar mRingtone_SeekBar = null;
    private SeekBar mAccessibility_SeekBar = null;
    private SeekBar mMedia_SeekBar = null;
    private SeekBar mNotifications_SeekBar = null;
    private SeekBar mSystem_SeekBar = null;

    private View mRootView;

    /**
     * Stays -1 until the first bar is released, then holds the event id of the last bar released,
     * which is passed to insertSALog.
     */
    private long mEventId = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sound_volume, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bars are not filled here, even when this returns a value; they keep their layout
        // defaults until the handler receives MSG_SETTING_UPDATED.
        mSoundSetting = HostManagerInterface.getInstance().getSoundSetting();

        // Looked up through the activity rather than mRootView, which only works once
        // onCreateView's layout is attached to the activity's hierarchy.
        mRingtone_SeekBar = (SeekBar) getActivity().findViewById(R.id.ringtone_seekbar);
        mAccessibility_SeekBar = (SeekBar) getActivity().findViewById(R.id.accessibility_seekbar);
        mMedia_SeekBar = (SeekBar) getActivity().findViewById(R.id.media_seekbar);
        mNotifications_SeekBar = (SeekBar) getActivity().findViewById(R.id.notifications_seekbar);
        mSystem_SeekBar = (SeekBar) getActivity().findViewById(R.id.system_seekbar);

        // One listener serves all five bars, so every callback tells them apart by view id.
        mRingtone_SeekBar.setOnSeekBarChangeListener(this);
        mAccessibility_SeekBar.setOnSeekBarChangeListener(this);
        mMedia_SeekBar.setOnSeekBarChangeListener(this);
        mNotifications_SeekBar.setOnSeekBarChangeListener(this);
        mSystem_SeekBar.setOnSeekBarChangeListener(this);

        // SRC_IN keeps the thumb's shape and replaces its colour with the primary colour.
        mRingtone_SeekBar.getThumb().setColorFilter(getResources().getColor(R.color.gm_color_primary), PorterDuff.Mode.SRC_IN);
        mAccessibility_SeekBar.getThumb().setColorFilter(getResources().getColor(R.color.gm_color_primary), PorterDuff.Mode.SRC_IN);
        mMedia_SeekBar.getThumb().setColorFilter(getResources().getColor(R.color.gm_color_primary), PorterDuff.Mode.SRC_IN);
        mNotifications_SeekBar.getThumb().setColorFilter(getResources().getColor(R.color.gm_color_primary), PorterDuff.Mode.SRC_IN);
        mSystem_SeekBar.getThumb().setColorFilter(getResources().getColor(R.color.gm_color_primary), PorterDuff.Mode.SRC_IN);

        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(getString(R.string.volume));
        }

        getActivity().setTitle(getString(R.string.volume));

        // Registered only after every bar field is set, because the handler's updateUI path
        // dereferences all five bars.
        addSettingHandler();
    }

    private void addSettingHandler() {
        // Bound to the main looper so handleMessage runs on the UI thread, where the views may be
        // changed.
        mSettingHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    // sound setting values updated
                    case MSG_SETTING_UPDATED:
                        // FROM_WHERE is 1 only while this message's refresh runs and is back to 0
                        // afterwards.
                        FROM_WHERE = 1;
                        updateSettingValue();
                        FROM_WHERE = 0;
                        break;
                    // change refused during a call
                    case MSG_DURING_CALL:
                        showDuringCallToast();
                        break;
                    // finish request for a setting category
                    case MSG_CLOSE_CATEGORY:
                        // Only the categories "all" and "sound" close this screen; a null or any
                        // other value is ignored, and nothing happens if the fragment is no longer
                        // attached.
                        mCategory = msg.getData().getString("result");
                        if (mCategory!= null &&(mCategory.equals("all")||mCategory.equals("sound"))) {
                            if (null != getActivity()) {
                                getActivity().finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        HostManagerInterface.getInstance().setSettingHandler(mSettingHandler);
    }

    @Override
    protected void updateSettingValue () {
        // A null setting while attached closes the screen; while detached, neither branch runs and
        // nothing changes.
        mSoundSetting = HostManagerInterface.getInstance().getSoundSetting();
        if (mSoundSetting != null && getActivity() != null) {
            setMenuVisibility();
            updateUI();
        } else if (mSoundSetting == null && getActivity() != null){
            getActivity().finish();
        }
    }

    /**
     * Only ever hides rows and never shows them again, so a row hidden by one update stays gone
     * even if a later setting has a value for it.
     */
    private void setMenuVisibility() {
        if (mSoundSetting.getRingtone() == null) {
            getActivity().findViewById(R.id.ringtone_text).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ringtone_layout).setVisibility(View.GONE);
        }
        if (mSoundSetting.getAccessibility() == null) {
            getActivity().findViewById(R.id.accessibility_text).setVisibility(View.GONE);
            getActivity().findViewById(R.id.accessibility_layout).setVisibility(View.GONE);
        }
        if (mSoundSetting.getMedia() == null) {
            getActivity().findViewById(R.id.media_text).setVisibility(View.GONE);
            getActivity().findViewById(R.id.media_layout).setVisibility(View.GONE);
        }
        if (mSoundSetting.getNotification() == null) {
            getActivity().findViewById(R.id.notifications_text).setVisibility(View.GONE);
            getActivity().findViewById(R.id.notifications_layout).setVisibility(View.GONE);
        }
        if (mSoundSetting.getSystem() == null) {
            getActivity().findViewById(R.id.system_text).setVisibility(View.GONE);
            getActivity().findViewById(R.id.system_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUI() {
        Log.d(TAG, "updateUI()");
        // True only when the mode equals SOUNDMODE[0]; a null mode and any other mode both leave
        // it false.
        boolean isSoundMode = false;
        if (mSoundSetting.getSoundMode() != null) {
            if (mSoundSetting.getSoundMode().equals(SettingConstant.SOUNDMODE[0])) {
                isSoundMode = true;
            }
        }
        Log.d(TAG, "isSoundMode : " + isSoundMode);

        if (mSoundSetting.getRingtone() != null) {
            // Ringtone, notifications and system show 0 outside that mode, while accessibility and
            // media always show their stored value. Stored values are strings, and a non-numeric
            // one makes parseInt throw. Example: mode other than SOUNDMODE[0] and ringtone "7"
            // give progress 0 and the off icon.
            mRingtone_SeekBar.setProgress(isSoundMode ? Integer.parseInt(mSoundSetting.getRingtone()) : 0);
            // The icon is set explicitly because setProgress calls onProgressChanged only when the
            // value actually changes. getProgress returns the value after the bar has clamped it
            // to its range.
            if (mRingtone_SeekBar.getProgress() == 0) {                
                getActivity().findViewById(R.id.ringtone_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_off);
            } else {
                getActivity().findViewById(R.id.ringtone_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_on);
            }
            // Logs the displayed, clamped level under a key specific to this stream; each of the
            // five streams uses its own key.
            SALogUtil.registerPrefDetailSALog(getActivity(), "2132", mRingtone_SeekBar.getProgress());
        }
        if (mSoundSetting.getAccessibility() != null) {
            mAccessibility_SeekBar.setProgress(Integer.parseInt(mSoundSetting.getAccessibility()));
            if (mAccessibility_SeekBar.getProgress() == 0) {
                getActivity().findViewById(R.id.accessibility_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_off);
            } else {
                getActivity().findViewById(R.id.accessibility_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_on);
            }
            SALogUtil.registerPrefDetailSALog(getActivity(), "2133", mAccessibility_SeekBar.getProgress());
        }
        if (mSoundSetting.getMedia() != null) {
            mMedia_SeekBar.setProgress(Integer.parseInt(mSoundSetting.getMedia()));
            if (mMedia_SeekBar.getProgress() == 0) {                
                getActivity().findViewById(R.id.media_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_off);
            } else {
                getActivity().findViewById(R.id.media_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_on);
            }
            SALogUtil.registerPrefDetailSALog(getActivity(), "2134", mMedia_SeekBar.getProgress());
        }
        if (mSoundSetting.getNotification() != null) {
            mNotifications_SeekBar.setProgress(isSoundMode ? Integer.parseInt(mSoundSetting.getNotification()) : 0);
            if (mNotifications_SeekBar.getProgress() == 0) {                
                getActivity().findViewById(R.id.notifications_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_off);
            } else {
                getActivity().findViewById(R.id.notifications_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_on);
            }
            SALogUtil.registerPrefDetailSALog(getActivity(), "2135", mNotifications_SeekBar.getProgress());
        }
        if (mSoundSetting.getSystem() != null) {
            mSystem_SeekBar.setProgress(isSoundMode ? Integer.parseInt(mSoundSetting.getSystem()) : 0);
            if (mSystem_SeekBar.getProgress() == 0) {                
                getActivity().findViewById(R.id.system_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_off);
            } else {
                getActivity().findViewById(R.id.system_layout_icon).setBackgroundResource(R.drawable.gm_settings_sound_on);
            }
            SALogUtil.registerPrefDetailSALog(getActivity(), "2136", mSystem_SeekBar.getProgress());
        }
        // With a null mode the rows stay enabled even though the ringtone, notifications and
        // system bars were set to 0 above.
        if (mSoundSetting.getSoundMode() != null) {
            if (!mSoundSetting.getSoundMode().equals(SettingConstant.SOUNDMODE[0])) {
                updateMenuStatus(false);
            } else {
                updateMenuStatus(true);
            } 
        } else {
            updateMenuStatus(true);            
        }

        // Copies each row's label into its bar's content description so accessibility services
        // read the label; this is refreshed on every update.
        mRingtone_SeekBar.setContentDescription(((TextView)getActivity().findViewById(R.id.ringtone_text)).getText());
        mAccessibility_SeekBar.setContentDescription(((TextView)getActivity().findViewById(R.id.accessibility_text)).getText());
        mNotifications_SeekBar.setContentDescription(((TextView)getActivity().findViewById(R.id.notifications_text)).getText());
        mMedia_SeekBar.setContentDescription(((TextView)getActivity().findViewById(R.id.media_text)).getText());
        mSystem_SeekBar.setContentDescription(((TextView)getActivity().findViewById(R.id.system_text)).getText());
    }

    /**
     * Enabled rows are fully opaque, and disabled rows are drawn at 40% alpha and set disabled.
     */
    private void updateMenuStatus(final boolean enable) {
        float alphaColor;

        if (enable) {
            alphaColor = 1.0f;
        } else {
            alphaColor = 0.4F;
        }
           
        getActivity().findViewById(R.id.notifications_container).setEnabled(enable);
        getActivity().findViewById(R.id.notifications_text).setEnabled(enable);
        getActivity().findViewById(R.id.notifications_layout).setEnabled(enable);
        getActivity().findViewById(R.id.system_container).setEnabled(enable);
        getActivity().findViewById(R.id.system_text).setEnabled(enable);
        getActivity().findViewById(R.id.system_layout).setEnabled(enable);
        getActivity().findViewById(R.id.notifications_container).setAlpha(alphaColor);
        getActivity().findViewById(R.id.system_container).setAlpha(alphaColor);
        
        // consume touches on the seek bars while disabled
        mNotifications_SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
        mSystem_SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
    }

    /**
     * Saturation 0 turns every colour into the grey of its own luminance.
     */
    public void setGrayScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }

    /**
     * After reset the matrix is the identity, so this filter leaves the colours unchanged instead
     * of removing the filter.
     */
    public void setOriginalScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.reset();

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sent each time the screen stops, and it stands apart from the per-bar syncs sent on
        // release.
        HostManagerInterface.getInstance().settingSync(5, "volume", "soundSetting", "finish");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps each bar to the icon view in its row.
        int rId = 0;
        switch(seekBar.getId()) {
            case R.id.ringtone_seekbar : rId = R.id.ringtone_layout_icon; break;
            case R.id.accessibility_seekbar : rId = R.id.accessibility_layout_icon; break;
            case R.id.media_seekbar : rId = R.id.media_layout_icon; break;
            case R.id.notifications_seekbar : rId = R.id.notifications_layout_icon; break;
            case R.id.system_seekbar : rId = R.id.system_layout_icon; break;
            default: break;
        }

        // fromUser is not checked, so the icon follows the thumb both while dragging and when
        // updateUI sets the value; 0 shows the off icon and any other level shows the on icon.
        if (progress == 0) {
            getActivity().findViewById(rId).setBackgroundResource(R.drawable.gm_settings_sound_off);
        } else {
            getActivity().findViewById(rId).setBackgroundResource(R.drawable.gm_settings_sound_on);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A null tag means the bar was not recognised, and in that case nothing is sent or logged.
        String tag = null;
        String eventName = "";

        switch(seekBar.getId()) {
            case R.id.ringtone_seekbar :
                tag = "ringtone";
                mEventId = 2127L;
                eventName = "Ringtone volume";
                break;
            case R.id.accessibility_seekbar :
                tag = "voice";
                mEventId = 2128L;
                eventName = "Accessibility volume";
                break;
            case R.id.media_seekbar :
                tag = "media";
                mEventId = 2129L;
                eventName = "Media volume";
                break;
            case R.id.notifications_seekbar :
                tag = "notification";
                mEventId = 2130L;
                eventName = "Notifications volume";
                break;
            case R.id.system_seekbar :
                tag = "system";
                mEventId = 2131L;
                eventName = "System volume";
                break;
            default:
                break;
        }

        if (tag != null) {
            // Sent only when a drag ends, not on every progress step, so each gesture sends one
            // sync. Example: releasing the media bar at 9 sends settingSync(1, "media", "volume",
            // "9") and logs event 2129 "Media volume".
            HostManagerInterface.getInstance().settingSync(1, tag, "volume", String.valueOf(seekBar.getProgress()));
            SALogUtil.insertSALog("216", mEventId, eventName);
        }
    }

    @Override
    public void closeScreen(){
        // Logs the up-button event before finishing; finishing then leads to onStop, which sends
        // the finish sync.
        SALogUtil.insertSALog("216", 1000L, "Up button");
        getActivity().finish();
    }
}
