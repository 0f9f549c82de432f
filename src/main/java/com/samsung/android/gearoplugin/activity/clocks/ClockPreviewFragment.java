/*
 * Shows a live preview of the watch face that is currently set on the device, with a sliding strip
 * of preset "sampler" styles below it. The preview frame holds four stacked views: a GL surface, a
 * static image, a digital clock view and a dynamic digital clock view. setPreviewIndexTo makes one
 * of them visible and records it in curView. configurationClockPreview drives a refresh in this
 * order: parse the idle clock's settings XML, update the edit button, draw the preview, then load
 * or hide the sampler strip. The strip slides up and down with 200 ms translate animations,
 * tracked by the mIsBringingUp and mIsBringingDown flags, and a 3-second countdown slides it down
 * again. Tapping a sampler applies that preset to the result XML, saves its bitmap as the clock
 * image and redraws the preview.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearoplugin.activity.HMTabsSubscriber;
import com.samsung.android.gearoplugin.activity.ITabs;
import com.samsung.android.gearoplugin.activity.clocks.util.RecyclingImageView;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsTypeDecision;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Most methods read views that onCreateView creates, so they assume it has already run.
 * mEditTabButton is only looked up in onResume, which is why every use of it checks for null.
 */
public class ClockPreviewFragment extends BaseFragment {
    private static final String TAG = ClockPreviewFragment.class.getSimpleName();
    private Context mContext = null;

    private String mDeviceID;

    private RelativeLayout mPreviewLayout = null;
    private RelativeLayout mPreviewRoot = null;
    private TextView mEditTabButton = null;
    private View curView;
    /**
     * Holds the parse result from the last configurationClockPreview call.
     * updateUIonPreviewFragment reuses it without parsing again.
     */
    private boolean isParsed;

    private ClockPreviewGLSurfaceView mGLView = null;

    /**
     * These four values are the child positions that onCreateView adds the views at.
     * setPreviewIndexTo uses them only to choose a case; it never looks a child up by index.
     */
    private static final int GL_INDEX = 0;
    private static final int TP_INDEX = 1;
    private static final int DC_INDEX = 2;
    private static final int DD_INDEX = 3;

    private View mThirdPartyInflateView = null;
    private RecyclingImageView mThirdPartyImageView;

    private DigitalClockView mDigitalClock;
    private DynamicDigitalClockView mDynamicDigitalClock;

    /**
     * Rebuilt by storeBitMap and read by the adapter. Entries 0..n-1 follow the order of the
     * parser's static sampler nodes. When a user sampler exists, it is appended as entry n.
     */
    private ArrayList<BitmapDrawable> mSamplerBitmapList = null;
    View samplerLinearLayout = null;
    RecyclerView samplerRecylcingView = null;
    public ClockSamplerViewAdapter clockSamplerViewAdapter;

    /**
     * Runs for 3000 ms and ticks every 1000 ms, then slides the sampler strip down. The bring-up
     * listener and restartSamplerCounterAndShowSampler restart it. A bring-down start and
     * hideSamplerImmediately cancel it.
     */
    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) { //3sec
        public void onTick(long millisUntilFinished) {
            Log.d(TAG, "onTick() - remain : " + millisUntilFinished);
        }
        public void onFinish() {
            Log.d(TAG, "onFinish()");
            bringDownTheView(samplerLinearLayout);
        }
    };
    /**
     * Set by enableClockPreviewFragement. While it is false, sampler item taps are ignored and
     * onResumeContents hides the strip.
     */
    public boolean isWFTabEnabled = true;
    /**
     * Set only through blockInput. While it is true, preview taps, edit clicks and sampler taps
     * are swallowed without any action.
     */
    public boolean mInputBlocked = false;

    /**
     * Shared by mPreviewLayout and the sampler strip. It acts only on ACTION_UP and returns true
     * for every event, so neither view gets any other touch handling. If the strip is visible and
     * sliding down, the slide is reversed back up. If it is visible otherwise, any slide up is
     * cancelled and it slides down. If it is hidden, it slides up.
     */
    private View.OnTouchListener mCustomSetOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mInputBlocked) {
                    Log.d(TAG, "input is blocked.");
                    return true;
                }
                // Inside the settings screen the preview is display only: the tap is consumed with
                // no click and no sampler toggle.
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof SettingsMain) {
                    Log.d(TAG, "touch from settings");
                    return true;
                }

                Log.d(TAG, "onTouchListener action up of previewLayout samplerLinearLayout =" + samplerLinearLayout);
                // Fires the view's click handling and accessibility event, because the listener
                // consumes the raw event.
                v.performClick();

                // The strip is toggled only when the current face is styleable, supports samplers
                // and delete mode is off.
                if(samplerLinearLayout!= null && SettingsParser.getInstance().isStyleable() && SettingsParser.getInstance().isSupportSampler() && !ClockUtils.isWatchfaceDeleteMode()) {
                    Log.d(TAG, "onTouchListener  of previewLayout sampler is " + samplerLinearLayout + " isShown=" + samplerLinearLayout.isShown());
                    if(samplerLinearLayout.getVisibility() == View.VISIBLE) {
                        // Cancels the running slide-down before starting a slide-up, so the two
                        // animations never overlap on the strip.
                        if(mIsBringingDown) {
                            samplerLinearLayout.clearAnimation();
                            samplerLinearLayout.animate().cancel();
                            bringUPTheView(samplerLinearLayout);
                        } else {
                            if (mIsBringingUp) {
                                samplerLinearLayout.clearAnimation();
                                samplerLinearLayout.animate().cancel();
                            }
                            bringDownTheView(samplerLinearLayout);
                        }
                    } else {
                        samplerLinearLayout.animate().cancel();
                        bringUPTheView(samplerLinearLayout);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Index of the highlighted sampler item; -1 means none. configurationClockPreview resets it, a
     * sampler tap sets it, and onBindViewHolder shows the overlay only on the matching position.
     */
    private int samplerSelectedPos = -1;

    /**
     * Disabling only disables the views and dims the layout to half alpha. Enabling also re-runs
     * configurationClockPreview(false), which parses again and may slide the sampler strip up.
     * mPreviewLayout must already exist.
     */
    public void enableClockPreviewFragement(boolean enable) {
        Log.d(TAG, "layout :: "+ mPreviewLayout + "   enable :: "+ enable+" sampler="+samplerLinearLayout);
        mPreviewLayout.setEnabled(enable);
        isWFTabEnabled = enable;
        if (!enable) {
            if (mEditTabButton != null) {
                mEditTabButton.setEnabled(false);
            }
        } else {
            if (mEditTabButton != null) {
                mEditTabButton.setEnabled(true);
            }
            configurationClockPreview(false);
        }

        mPreviewLayout.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * Saturation 0 makes the colour matrix map every pixel to its gray level.
     */
    public void setGrayScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }

    /**
     * A reset ColorMatrix is the identity, so this filter leaves the colours as they are and
     * replaces any gray filter set earlier.
     */
    public void setOriginalScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.reset();
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }

    /**
     * Each child is added at an index equal to the child count at that moment, so the four views
     * end up at positions 0 to 3. The GL view starts out as the visible one. This method also
     * registers the update handler and subscribes the tab listener; onDestroy unsubscribes the tab
     * listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mContext = getActivity();

        mDeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        mPreviewLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_clock_preview, container, false);
        mPreviewRoot = (RelativeLayout)mPreviewLayout.findViewById(R.id.clock_preview_frame);
        mGLView = new ClockPreviewGLSurfaceView(mContext);
        mPreviewRoot.addView(mGLView, GL_INDEX);

        mThirdPartyInflateView = inflater
                .inflate(R.layout.activity_3rdparty_clock, container, false);
        mThirdPartyImageView = (RecyclingImageView) mThirdPartyInflateView.findViewById(R.id.thirdparty_clock);
        mPreviewRoot.addView(mThirdPartyInflateView,TP_INDEX);

        mDigitalClock = new DigitalClockView(mContext);
        mPreviewRoot.addView(mDigitalClock.getView(),DC_INDEX);

        mDynamicDigitalClock = new DynamicDigitalClockView(mContext);
        mPreviewRoot.addView(mDynamicDigitalClock, DD_INDEX);

        // curView must always be the visible one of the four views. drawClockPreview compares
        // against it to avoid switching to a view that is already shown.
        curView = mGLView;
        mGLView.setVisibility(View.VISIBLE);
        mThirdPartyInflateView.setVisibility(View.GONE);
        mDigitalClock.getView().setVisibility(View.GONE);
        mDynamicDigitalClock.setVisibility(View.GONE);

        // Giving the strip the same listener means taps on its background toggle it, just like
        // taps on the preview.
        samplerLinearLayout = mPreviewLayout.findViewById(R.id.sampler_tab_view);
        samplerLinearLayout.setOnTouchListener(mCustomSetOnTouchListener);

        samplerRecylcingView = (RecyclerView)mPreviewLayout.findViewById(R.id.sampler_imageview_tab);
        // Horizontal and not reversed, so sampler 1 sits at the left.
        LinearLayoutManager horizontal_manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        samplerRecylcingView.setLayoutManager(horizontal_manager);

        clockSamplerViewAdapter = new ClockSamplerViewAdapter();
        samplerRecylcingView.setAdapter(clockSamplerViewAdapter);

        HostManagerInterface.getInstance().setClockPreviewUpdateListener(mClockPreviewUpdateHandler);
        HMTabsSubscriber.getInstance().subscribe(mConnectedTabListener);

        return mPreviewLayout;
    }

    /**
     * Picks a fallback bezel drawable by comparing the Bluetooth name against four fixed names.
     * Each comparison calls equals on the literal, so a null or unknown name falls through to the
     * last drawable.
     */
    private int getOldModelBezelResource(String btName) {

        return "Gear S3".equals(btName) ? R.drawable.gearmanager_preview_watch_s3_frontier :
                "Gear C".equals(btName) ? R.drawable.gearmanager_preview_watch_s3_classic :
                        "Gear Sport".equals(btName) ? R.drawable.gearmanager_preview_watch_sport :
                                "Gear S2".equals(btName) ? R.drawable.gearmanager_preview_watch_s2 : R.drawable.gearmanager_preview_watch_s2_sport;

    }


    /**
     * Chooses the bezel shown behind the preview. It uses the stored preference file name when the
     * device supports bezel images and is not a sport model; otherwise it uses the fixed name from
     * ClockUtils. A non-.png name is first tried as a drawable resource. Next the file is decoded
     * as a bitmap. If that fails, the Bluetooth-name fallback is used.
     */
    private void setBackgroundBasedWatchConnected(View inflateView) {
        ImageView watchBGView = (ImageView) inflateView.findViewById(R.id.watchImageBackground);
        String btName = HostManagerUtils.getBTName(mContext);
        // The name is not available while disconnected, so it is read through the device ID
        // instead.
        if(btName==null){
            btName =  HostManagerUtils.getBTNameOnDisconnectedCase(mContext,mDeviceID);
        }
        Log.d(TAG, "btName=" + btName);
        String imageFile = null;
        if(Utilities.isSupportFeatureWearable(mDeviceID, "support.bezel.image") && !ClockUtils.isGearSport(mContext, mDeviceID)) {
            imageFile = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceID,
                    GlobalConst.PREF_WATCHFACE_PREF_FILE, GlobalConst.PREF_KEY_BEZEL_IMAGE_FILE_NAME);
            Log.d(TAG, "setBackgroundBasedWatchConnected() - Feature available imageFile : " + imageFile);
        }

        if(imageFile==null) {
            imageFile = ClockUtils.getFixedBezelImageName(mContext);
            Log.d(TAG, "setBackgroundBasedWatchConnected() - getFixed imageFile : " + imageFile);
        }

        // This drops the last four characters as an extension. For example "frame.jpg" gives the
        // resource name "frame". A match is applied directly and the method returns without
        // decoding any file.
        if(imageFile != null && !imageFile.endsWith(".png")) {
            try {
                String name = imageFile.substring(0, imageFile.length() - 4);
                Log.d(TAG, "setBackgroundBasedWatchConnected - find resource name : "+name);
                // getIdentifier returns 0 when no drawable has that name; execution then falls
                // through to bitmap decoding.
                int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
                if(id != 0) {
                    Log.d(TAG,"setBackgroundBasedWatchConnected() - replace file found. forece apply resouce : " + id);
                    watchBGView.setImageResource(id);
                    return;
                }
            } catch(Exception e){
                Log.e(TAG,"setBackgroundBasedWatchConnected() - error from identifier : "+ e);
            }
        }

        final Bitmap watchImageBMP = ClockUtils.getBezelImageForWatch(mContext, imageFile);
        if (watchImageBMP != null) {
            Log.d(TAG, "setBackgroundBasedWatchConnected() - update bitmap image");
            watchBGView.setImageBitmap(watchImageBMP);
        } else {
            Log.d(TAG, "setBackgroundBasedWatchConnected() - Couldn't decode or decoded image is null");
            watchBGView.setImageResource(getOldModelBezelResource(btName));
        }
    }

    /**
     * The listener is attached here because mPreviewLayout now exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCustomOnTouchListener(true);
    }

    /**
     * Passing false removes the listener, so taps on the preview no longer toggle the sampler or
     * trigger a click.
     */
    public void setCustomOnTouchListener(boolean listenerEnable){
        Log.d(TAG,"setCustomOnTouchListener() listenerEnable:"+listenerEnable);
        if(listenerEnable) {
            if (mCustomSetOnTouchListener != null) {
                mPreviewLayout.setOnTouchListener(mCustomSetOnTouchListener);
            }else{
                Log.d(TAG,"setCustomOnTouchListener() mCustomSetOnTouchListener is null");
            }
        }else{
            mPreviewLayout.setOnTouchListener(null);
        }
    }

    /**
     * Recreates the GL view if needed and resumes its rendering; onStop pauses it again. On
     * phones, setSecondDepth(true) runs when the fragment is nested in SettingsMain or hosted by
     * HMSecondFragmentActivity. super.onStart is called last.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        if(mGLView==null){
            Log.i(TAG, "onStart() mGLView is null");
            mGLView = new ClockPreviewGLSurfaceView(mContext);
        }
        mGLView.onResume();
        // When the current view has been detached, the GL view is appended to the end of the
        // preview root rather than at GL_INDEX.
        if(curView.getParent()==null){
            Log.i(TAG,"onStart() mGLView is de-attached");
            mPreviewRoot.addView(mGLView);
        }
        Fragment fragment = getParentFragment();
        Log.d(TAG,"onStart() Parent fragment:"+fragment);
        Log.i(TAG, "onActivityCreated() mContext: " + mContext);
        // && binds tighter than ||, so the activity test applies only when mContext is non-null.
        // The whole condition is skipped on tablets.
        if (!Utilities.isTablet() && ((fragment instanceof SettingsMain) ||
                (mContext != null) && (mContext instanceof HMSecondFragmentActivity))) {
            setSecondDepth(true);
        }
        super.onStart();
    }

    /**
     * Looks up the edit button on every resume and hides it when the activity's main fragment is
     * SettingsMain. Preview contents are refreshed only when the host manager reports it is
     * available; otherwise this call leaves them as they are.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        if (mDigitalClock != null) {
            Log.d(TAG, "resume digital view");
            mDigitalClock.resumeView((Activity) mContext);
        }

        mEditTabButton = (TextView) mPreviewLayout.findViewById(R.id.clock_edit_textview_tab);
        Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.general_layout);
        if (fragment instanceof SettingsMain) {
            mEditTabButton.setVisibility(View.GONE);
        } else {
            mEditTabButton.setVisibility(View.VISIBLE);
        }
        if (HostManagerInterface.getInstance().IsAvailable()) {
            onResumeContents();
        }
    }

    /**
     * Called from onResume and from the update handler. In SettingsMain it adds top and bottom
     * margins and draws the idle clock from the parser's current info without parsing again.
     * Elsewhere it runs a full configuration and hides the sampler when the tab is disabled. In
     * both cases it then installs a new edit click listener, replacing any earlier one, and
     * reloads the bezel.
     */
    public void onResumeContents() {
        Log.i(TAG, "onResumeContents()");

        if(mContext==null){
            mContext = getActivity();
        }

        Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.general_layout);
        if (fragment instanceof SettingsMain) {
            Log.d(TAG, "inside SettingsMain Fragment");
            if (mEditTabButton != null) {
                mEditTabButton.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPreviewRoot.getLayoutParams();
            int margin = (int) mContext.getResources().getDimension(R.dimen.clock_preview_margin_top_bottom);
            lp.setMargins(0, margin, 0, margin);
            mPreviewRoot.setLayoutParams(lp);
            drawClockPreview(ClockUtils.getIdleClockSetup(mContext), false);
        } else {
            // Passes the negation, so a disabled tab hides the sampler strip at once.
            configurationClockPreview(!isWFTabEnabled);
        }

        if (mEditTabButton != null) {
            mEditTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mInputBlocked) {
                        Log.d(TAG, "EditButton::onClick() - input is blocked");
                    } else {
                        Log.i(TAG, "EditTabButton::onClick()");
                        // Opens the edit screen first, then drops the sampler strip without
                        // animation.
                        editClickEvent();
                        hideSamplerImmediately();
                    }
                }
            });
        }

        setBackgroundBasedWatchConnected(mPreviewLayout); // background image

    }

    /**
     * Rebuilds the sampler bitmaps and refreshes the adapter only when parsing succeeded and the
     * face supports samplers and is styleable. Otherwise the strip is hidden at once. In
     * SettingsMain it does nothing, leaving the current list as it is.
     */
    private void loadSamplerLayout(boolean isParsed) {
        Fragment fragment = null;

        if(samplerLinearLayout == null) {
            Log.e(TAG,"loadSamplerLayout() - samplerLinearLayout is null.");
            return;
        }

        if(mContext == null) {
            Log.e(TAG,"loadSamplerLayout() - mContext is null.");
            return;
        }

        Log.d(TAG, "loadSamplerLayout: isParsed:"+isParsed+" mContext="+mContext );
        if (isParsed && SettingsParser.getInstance().isSupportSampler() && SettingsParser.getInstance().isStyleable()) {
            fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.general_layout);

            if(fragment instanceof SettingsMain) {
                Log.d(TAG, "loadSamplerLayout() - fragment is from SettingsMain.");
            } else {
                storeBitMap();

                clockSamplerViewAdapter.notifyDataSetChanged();
            }
        } else {
            hideSamplerImmediately();
        }
    }

    /**
     * Opens the setting screen for the idle clock. The edit button and list item clicks stay
     * disabled for 1000 ms, so repeated taps in that window do not call startSetting again. The
     * host is notified even when no idle clock setup is found.
     */
    public void editClickEvent() {
        ClocksSetup clocksSetup;

        clocksSetup = ClockUtils.getIdleClockSetup(mContext);
        if(ClockListFragment.mClockListFragment==null || ClockListFragment.mClockListFragment.mClockGridView == null){
            Log.e(TAG,"ClockListFragment.mClockListFragment is null or ClockListFragment.mClockListFragment.mClockGridView is null!!!");
        }else {
            ClockListFragment.mClockListFragment.mClockGridView.setEnabled(false);
        }

        if (clocksSetup != null) {
            enableEditButton(false);
            if (ClockListFragment.mClockListFragment != null) {
                ClockListFragment.mClockListFragment.setBlockItemClick(true);
            }
            
            LoggerUtil.insertLog(mContext, "G050", clocksSetup.getPackageName());
            SALogUtil.insertSALog("150", 1505L, "Customizewatch face", clocksSetup.getClockName());

            String settingFileName, imageFileName;
            settingFileName = clocksSetup.getSettingFileName();
            imageFileName = clocksSetup.getClockImageName();

            // Both paths are the device folder joined directly to the file names stored in the
            // setup.
            String settingFilePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + settingFileName;
            String imageFilePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + imageFileName;

            SettingsTypeDecision settingsTypeDecision = new SettingsTypeDecision(clocksSetup.getClockName(),
                    clocksSetup.getPackageName(),
                    settingFilePath,
                    imageFilePath,
                    clocksSetup.getShownState(),
                    clocksSetup.getPreloadedState(),
                    true,
                    mContext);
            settingsTypeDecision.startSetting();

            // The Handler is bound to the calling thread's looper, which is the UI thread when
            // this runs from the edit button's click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableEditButton(true);
                    if (ClockListFragment.mClockListFragment != null) {
                        ClockListFragment.mClockListFragment.setBlockItemClick(false);
                    }
                }
            }, 1000);
        }
        HostManagerInterface.getInstance().notifyWatchFaceSetting(HostManagerUtils.getCurrentDeviceID(mContext));
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    /**
     * Pauses GL rendering to pair with onResume in onStart. It also re-enables the edit button and
     * list clicks, so leaving the screen during the 1000 ms delay in editClickEvent does not leave
     * them blocked.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        if (mGLView != null) {
            mGLView.onPause();
        }

        enableEditButton(true);
        if (ClockListFragment.mClockListFragment != null) {
            ClockListFragment.mClockListFragment.setBlockItemClick(false);
        }
    }

    /**
     * The digital clock is destroyed only while mContext is still set. mContext is cleared only
     * after destroy succeeds. An IllegalArgumentException from destroy is printed and mContext is
     * left as it was.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mContext != null) {
            try {
                mDigitalClock.destroy();
                mContext = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        HMTabsSubscriber.getInstance().unsubscribe(mConnectedTabListener);

        super.onDestroy();
    }

    public View getCurrentView() {
        Log.i(TAG, "getCurrentView()");
        return this.curView;
    }

    public DigitalClockView getDigitalClock(){
        return mDigitalClock;
    }

    public DynamicDigitalClockView getDynamicDigitalClock() {
        return mDynamicDigitalClock;
    }

    /**
     * Names containing Analog, Digital, Luxury or Background (case-sensitive) load from the clock
     * resource folder; all other names load from the device folder. For example "my_wallpaper.jpg"
     * loads from the device folder and is then cropped by getCroppedBitmap. An empty name returns
     * null. A decode failure clears the digital clock's background and returns null.
     */
    private Bitmap getBitmapFromFile(String fileName) {
        if (!fileName.isEmpty()) {
            String imagePath;
            if (fileName.contains("Analog") ||
                    fileName.contains("Digital") ||
                    fileName.contains("Luxury") ||
                    fileName.contains("Background")) {
                imagePath = ClockUtils.getClockRscFolderFullPath(mContext) + fileName;
            } else {
                imagePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + fileName;
            }
            Log.i(TAG, "getBitmapFromFile : " + imagePath);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
            if (bitmap != null) {
                if(fileName.contains("wallpaper")) {
                    bitmap = ClockUtils.getCroppedBitmap(bitmap);
                }
                return bitmap;
            } else {
                if (mDigitalClock != null) {
                    mDigitalClock.setBackground("", "", "");
                    Log.e(TAG, "background file DOES NOT EXIST - " + fileName);
                }
            }
        }
        return null;
    }

    /**
     * Always reads from the device folder first. If decoding fails, it retries the same name in
     * the resource cache folder and returns that result, which is null if both decodes fail.
     */
    private Bitmap getBitmapFromFile_create(String fileName) {
        if (!fileName.isEmpty()) {
            String imagePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + fileName;
            Log.i(TAG, "getBitmapFromFile_create : " + imagePath);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
            if (bitmap != null) {
                return bitmap;
            } else {
                if (mDigitalClock != null) {
                    mDigitalClock.setBackground("", "", "");
                    Log.e(TAG, "background file DOES NOT EXIST - " + fileName);
                }

                Log.e(TAG, "file DOES NOT EXIST - Try to use backup" + fileName);
                String imageCachePath = ClockUtils.getClockRscCacheFolderFullPath(mContext) + fileName;
                bitmap = BitmapFactory.decodeFile(imageCachePath, op);

                return bitmap;
            }
        }
        return null;
    }
    /**
     * Names containing "extended_wallpaper_" are converted for the selected clock type and checked
     * in the device folder; any other name is checked in the resource folder. If the file exists,
     * the name is returned, converted where that applies. If not, the selection falls back to the
     * first background in the full list, the result XML is rewritten, and that first name is
     * returned.
     */
    private String checkExistedImage(String fileName) {

        Log.i(TAG, "checkExistedImage() - fileName : " + fileName);

        String imagePath;

        if(fileName.contains("extended_wallpaper_"))
        {
            String clockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();
            fileName = ClockUtils.convertGalleryPath(fileName, clockType, false);
            Log.d(TAG, "clockType : " + clockType + ", fileName : " + fileName);
            imagePath = ClockUtils.getGMDeviceFolderFullPath(mContext) + fileName;
        }
        else
        {
            imagePath = ClockUtils.getClockRscFolderFullPath(mContext) + fileName;
        }

        boolean isExisted = ClockUtils.isExistedFile(imagePath);

        if (!isExisted) {
            ArrayList<String> arrayImageNames = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getAllBGList();
            ArrayList<String> selectedBGList = new ArrayList<String>();
            selectedBGList.add(arrayImageNames.get(0));
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(selectedBGList);
            Log.d(TAG, "checkExistedImage() - arrayImageNames.get(0) : " + arrayImageNames.get(0));
            // Lets the parser re-evaluate its hand setting now that the background has changed,
            // before the result XML is written.
            SettingsParser.getInstance().checkChangeableClockHand();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return arrayImageNames.get(0);
        }

        return fileName;
    }

    /**
     * A true argument means the sampler should stay hidden: the strip is hidden at once and
     * loadSamplerUI will not slide it up. The order matters: parse first, so that the edit button
     * state, the drawn preview and the sampler list all read the new parser data. Nothing happens
     * when there is no idle clock setup.
     */
    public void configurationClockPreview(boolean isEnabled) {
        if(mContext==null){
            mContext = getActivity();
        }

        Log.i(TAG, "configurationClockPreview() Context="+mContext + ", hideSampler : "+isEnabled);
        if(mContext!=null) {
            Fragment fragment = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.general_layout);

            ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
            // No sampler item is highlighted after a fresh configuration, even if one was picked
            // before.
            this.samplerSelectedPos = -1;
            if (clocksSetup != null) {
                isParsed = SettingsParser.getInstance().parseXML(mContext, clocksSetup);

                updateStylizeState(isParsed);

                // A failed parse draws the static default image instead of a styled preview.
                drawClockPreview(clocksSetup, !isParsed);

                if (isEnabled) {
                    hideSamplerImmediately();
                }

                loadSamplerUI(isParsed, isEnabled);
            }
        }
    }

    /**
     * Skipped entirely while TalkBack is on, so the strip is neither loaded nor shown then. The
     * strip slides up only if it is hidden or currently sliding down, which avoids restarting an
     * upward slide that is already in place.
     */
    private void loadSamplerUI(boolean isParsed, boolean isEnabled) {
        if (!ClockUtils.isTalkbackEnabled(mContext)) {
            loadSamplerLayout(isParsed);

            if (!isEnabled && isParsed && SettingsParser.getInstance().isSupportSampler() && SettingsParser.getInstance().isStyleable()) {
                if ((mIsBringingDown) || (samplerLinearLayout.getVisibility() != View.VISIBLE)) {
                    bringUPTheView(samplerLinearLayout);
                }
            }
        }
    }

    /**
     * Picks which of the four views shows the clock. A styled preview needs isDefault false and
     * either a null setup or one whose setting file is not the text "null" and whose type is
     * neither "2nd" nor "3rd". Photo, digital-photo and large types use the digital clock view,
     * and the dynamic_digital, static and static2 preview types use the dynamic view. Anything
     * else uses the GL view in HMSecondFragmentActivity and the static image elsewhere.
     */
    public void drawClockPreview(ClocksSetup clocksSetup, boolean isDefault) {
        Log.i(TAG, "drawClockPreview()");
        SALogUtil.insertSALog("150", 1509L, "Current watch faces_Status", clocksSetup.getClockName());
        SettingsClockPreviewInfo clockSettingsPreviewInfo;
        clockSettingsPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();

        if (clockSettingsPreviewInfo == null) {
            Log.e(TAG, "settingsClockPreviewInfo is null!!!");
            return;
        }

        String clockType = clockSettingsPreviewInfo.getSelectedClockType();
        Log.d(TAG, "drawClockPreview() - showDefaultImage : " + isDefault+ " / selectedClockType : " + clockType
                + " previewtype:"+clockSettingsPreviewInfo.getClockPreviewType());

        if (!isDefault && ((clocksSetup == null) || ((!clocksSetup.getSettingFileName().equals("null"))
                && (!clocksSetup.getClockType().equals("2nd"))
                && (!clocksSetup.getClockType().equals("3rd"))))) {

            // Uses only the first selected background and the first selected complication.
            if (ClockUtils.isMyPhotoClock(clockType)) {
                mDigitalClock.setNormalLargeDigital("MyPhoto");
                ArrayList<String> BGList = clockSettingsPreviewInfo.getBGInfo().getSelectedBGList();
                // checkExistedImage may replace a missing background with the first available one
                // and rewrite the result XML before the bitmap is loaded.
                String imageName = checkExistedImage(BGList.get(0));
                mDigitalClock.setBackground(new BitmapDrawable(getBitmapFromFile(imageName)));
                mDigitalClock.setDigitalComplication(clockSettingsPreviewInfo.getSelectedComplicationList().get(0).getID());
                if (!this.curView.equals(mDigitalClock.getView()))
                    setPreviewIndexTo(DC_INDEX);

            } else if (ClockUtils.isDigitalPhotoClock(clockType)) {
                mDigitalClock.setNormalLargeDigital("Normal");
                mDigitalClock.changeDateVisibility(clockSettingsPreviewInfo.getShownState_ShowDate());
                // The font colour's red, green and blue parts are combined into one int colour for
                // the view.
                int color = ClockUtils.rgbtoint(clockSettingsPreviewInfo.getFontInfo().getColor().getR(), clockSettingsPreviewInfo.getFontInfo().getColor().getG(), clockSettingsPreviewInfo.getFontInfo().getColor().getB());
                mDigitalClock.setColor(color);
                mDigitalClock.setFontType(clockSettingsPreviewInfo.getFontInfo().getSelectedFontStyle());
                mDigitalClock.setDigitalComplication(clockSettingsPreviewInfo.getSelectedComplicationList().get(0).getID());
                ArrayList<String> BGList = clockSettingsPreviewInfo.getBGInfo().getSelectedBGList();
                Log.d(TAG, "digital bg list : " + BGList.get(0)+ " / list size : " + BGList.size());
                String imageName = checkExistedImage(BGList.get(0));
                Log.d(TAG, "imageName : " + imageName);
                mDigitalClock.setBackground(new BitmapDrawable(getBitmapFromFile(imageName)));

                if (!this.curView.equals(mDigitalClock.getView())) {
                    setPreviewIndexTo(DC_INDEX);

                }
            } else if (ClockUtils.isLargeClock(clockType)) {
                mDigitalClock.setNormalLargeDigital("Large");
                int color = ClockUtils.rgbtoint(clockSettingsPreviewInfo.getFontInfo().getColor().getR(), clockSettingsPreviewInfo.getFontInfo().getColor().getG(), clockSettingsPreviewInfo.getFontInfo().getColor().getB());
                mDigitalClock.setColor(color);
                mDigitalClock.setFontType(clockSettingsPreviewInfo.getFontInfo().getSelectedFontStyle());

                if (!this.curView.equals(mDigitalClock.getView()))
                    setPreviewIndexTo(DC_INDEX);
            } else if ((clockSettingsPreviewInfo.getClockPreviewType()!=null) && (clockSettingsPreviewInfo.getClockPreviewType().equals("dynamic_digital")
                       || clockSettingsPreviewInfo.getClockPreviewType().equals("static") || clockSettingsPreviewInfo.getClockPreviewType().equals("static2"))) {
                // The dynamic view reads the parser's full preview info itself; unlike the other
                // branches, this one switches views without checking curView first.
                mDynamicDigitalClock.setSettingsClockPreviewInfo(SettingsParser.getInstance().getSettingsClockPreviewInfo());
                setPreviewIndexTo(DD_INDEX);
            } else {
                Log.d(TAG, "GLView");
                // The GL renderer is only used in the second-depth activity; in any other host the
                // same clock type falls back to the static image.
                if (getActivity() instanceof HMSecondFragmentActivity) {
                    mGLView.setClockType(clockType);
                    if (!this.curView.equals(mGLView))
                        setPreviewIndexTo(GL_INDEX);
                } else {
                    loadClockStaticImage(clocksSetup);
                }
            }
        } else {
            Log.e(TAG, "Show default clock image, mClocksSetupList.get(position).getClockImageName() : " + clocksSetup.getClockImageName());
            loadClockStaticImage(clocksSetup);
        }

        if (mEditTabButton != null) {
            // Whatever happened above, the final enabled state of the edit button comes from
            // canWFTabBeEnabled.
            mEditTabButton.setEnabled(ClockUtils.canWFTabBeEnabled(mContext));
        }
    }

    /**
     * Does nothing when the button has not been looked up yet; any exception from setEnabled is
     * logged and not rethrown.
     */
    public void enableEditButton(boolean isEnabled) {
        if (mEditTabButton != null) {
            try {
                Log.d(TAG, "enableEditButton() - enable : " + isEnabled);
                mEditTabButton.setEnabled(isEnabled);
            } catch (Exception e) {
                Log.e(TAG, "enableEditButton() - error occured from edit button enabling");
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "enableEditButton() - editTabButton is null");
        }
    }


    /**
     * TalkBack and delete mode both hide the edit button. Otherwise, for a known idle clock, the
     * first check sets visibility from the parse result and the clock type. The styleable check
     * then runs and sets it again, so the visible end state follows isStyleable alone. With no
     * idle clock the button is left unchanged.
     */
    public void updateStylizeState(boolean isParsed) {
        Log.i(TAG, "updateStylizeState()- isParsed : " + isParsed+"mContext="+mContext);

        if (mContext != null) {
            if (ClockUtils.isTalkbackEnabled(mContext)) {
                Log.i(TAG, "updateStylizeState() - accessibility is enabled");
                if (mEditTabButton != null) {
                    mEditTabButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if(!ClockUtils.isWatchfaceDeleteMode()) {
                    ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
                    if (clocksSetup != null) {
                        Log.d(TAG, "updateStylizeState() - getClockType : " + clocksSetup.getClockType());

                        if ((isParsed) && (!clocksSetup.getSettingFileName().equals("null")) && (!clocksSetup.getClockType().equals("2nd")) && (!clocksSetup.getClockType().equals("3rd"))) {

                            if (mEditTabButton != null) {
                                mEditTabButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mEditTabButton != null) {
                                mEditTabButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        boolean isStyleable = SettingsParser.getInstance().isStyleable();
                        Log.i(TAG, "decisionDetailSetting() - isStyleable : " + isStyleable);
                        if (isStyleable) {
                            if (mEditTabButton != null) {
                                mEditTabButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mEditTabButton != null) {
                                mEditTabButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }else if (mEditTabButton != null) {
                    mEditTabButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shows the chosen view, sets the other three to GONE so they take no layout space, and
     * records the chosen view in curView. An unknown index only logs and changes nothing.
     */
    private void setPreviewIndexTo(int clockIndex) {
        Log.i(TAG, "setPreviewIndexTo : " + clockIndex);
        switch (clockIndex) {
            case GL_INDEX:
                Log.d(TAG, "Setting to GL_INDEX");
                if (!this.curView.equals(mGLView))
                    mGLView.setVisibility(View.VISIBLE);
                mDigitalClock.getView().setVisibility(View.GONE);
                mThirdPartyInflateView.setVisibility(View.GONE);
                mDynamicDigitalClock.setVisibility(View.GONE);
                this.curView = mGLView;
                break;
            case TP_INDEX:
                Log.d(TAG, "Setting to TP_INDEX");
                if (!this.curView.equals(mThirdPartyInflateView))
                    mThirdPartyInflateView.setVisibility(View.VISIBLE);
                mGLView.setVisibility(View.GONE);
                mDigitalClock.getView().setVisibility(View.GONE);
                mDynamicDigitalClock.setVisibility(View.GONE);
                this.curView = mThirdPartyInflateView;
                break;
            case DC_INDEX:
                Log.d(TAG, "Setting to DC_INDEX");
                if (!this.curView.equals(mDigitalClock.getView()))
                    mDigitalClock.getView().setVisibility(View.VISIBLE);
                mGLView.setVisibility(View.GONE);
                mThirdPartyInflateView.setVisibility(View.GONE);
                mDynamicDigitalClock.setVisibility(View.GONE);
                this.curView = mDigitalClock.getView();
                break;
            case DD_INDEX:
                Log.d(TAG, "Setting to DD_INDEX");
                if (!this.curView.equals(mDynamicDigitalClock))
                    mDynamicDigitalClock.setVisibility(View.VISIBLE);
                mGLView.setVisibility(View.GONE);
                mDigitalClock.getView().setVisibility(View.GONE);
                mThirdPartyInflateView.setVisibility(View.GONE);
                this.curView = mDynamicDigitalClock;
                break;
            default:
                Log.e(TAG, "Setting to Wrong Index!");
                break;
        }
    }

    /**
     * Preloaded clocks show their image as decoded; all other clocks are cropped to a circle
     * first. If decoding returns null, the drawable holds no bitmap and the view shows nothing.
     * After switching to the static image view, that view is stretched to fill its parent.
     */
    private void loadClockStaticImage(ClocksSetup clocksSetup) {
        Drawable drawable;
        if (clocksSetup.getPreloadedState()) {
            drawable = new BitmapDrawable(getBitmapFromFile_create(clocksSetup.getClockImageName()));
        } else {
            drawable = new BitmapDrawable(ClockUtils.getCircularCroppedBitmap(getBitmapFromFile_create(clocksSetup.getClockImageName())));
        }

        mThirdPartyImageView.setImageDrawable(drawable);
        if (!curView.equals(mThirdPartyInflateView)) {
            setPreviewIndexTo(TP_INDEX);
        }

        curView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called after a sampler pick. If sampler support has gone, the strip is hidden at once. A
     * hidden strip slides up, and the bring-up listener restarts the timer. A visible strip just
     * restarts the 3-second timer, so it stays up 3 seconds past the latest pick.
     */
    private void restartSamplerCounterAndShowSampler() {
        Log.d(TAG,"restartSamplerCounterAndShowSampler() countDownTimer ="+countDownTimer+" samplerLinearLayout ="+samplerLinearLayout);

        if (!SettingsParser.getInstance().isSupportSampler() || !SettingsParser.getInstance().isStyleable()) {
            hideSamplerImmediately();
            return;
        }

        if (samplerLinearLayout != null && samplerLinearLayout.getVisibility() != View.VISIBLE) {
            bringUPTheView(samplerLinearLayout);
        } else {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Always starts a new list, so the adapter sees an empty list if the parser has no sampler
     * paths. Each path is resolved to its country-specific file; if loading that fails, the same
     * path is tried under the resource folder. The user sampler image is appended last, and only
     * when both its PNG and its user result XML exist.
     */
    private void storeBitMap() {
        Log.d(TAG,"storeBitMap");

        mSamplerBitmapList = new ArrayList<>();
        ArrayList<String> samplerPreviewImagePathList = SettingsParser.getInstance().getSamplerPreviewImagePath();

        if(samplerPreviewImagePathList != null) {

            int samplerPreviewImagePathCount = samplerPreviewImagePathList.size();
            Log.d(TAG,"samplerPreviewImagePathList_num : " + samplerPreviewImagePathCount);

            for(int i = 0; i < samplerPreviewImagePathCount; i++){
                String filePath = ClockUtils.getCountryImageFilepath(mContext, samplerPreviewImagePathList.get(i));
                BitmapDrawable bitmapDrawable = ClockUtils.getDrawableFromFile(mContext, filePath);

                if(bitmapDrawable != null)
                    mSamplerBitmapList.add(bitmapDrawable);
                else {
                    mSamplerBitmapList.add((BitmapDrawable) BitmapDrawable.createFromPath(ClockUtils.getClockRscFolderFullPath(mContext)+filePath));
                }
            }

            /* store user sampler file */
            ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
            if(clocksSetup != null) {
                String preloadName = clocksSetup.getPackageName();
                String gmRootFolder = ClockUtils.getGMDeviceFolderFullPath(mContext);
                String samplerName = preloadName + "_sampler.png";
                File samplerFile = new File(gmRootFolder + File.separator + samplerName);
                File userSamplerResultFile = new File(gmRootFolder + preloadName + "_result_user_sampler.xml");

                // Because the user sampler is appended after all static entries, its position is
                // the static count. Tapping it makes samplerPreviewNL.item return null, which
                // selects the user-sampler branch.
                if (samplerFile.exists() && userSamplerResultFile.exists()) {
                    Log.d(TAG, "userSampler is Exists");
                    BitmapDrawable bitmapDrawable = ClockUtils.getDrawableFromFile(mContext, samplerName);
                    if(bitmapDrawable != null)
                        mSamplerBitmapList.add(bitmapDrawable);
                    else
                        mSamplerBitmapList.add((BitmapDrawable) BitmapDrawable.createFromPath(gmRootFolder + File.separator + samplerName));
                }
            }

        }

    }

    /**
     * Overwrites the idle clock's image file in the device folder with the picked sampler bitmap
     * as PNG; the quality value 100 has no effect for PNG. It then sends the modified settings for
     * the clock type and refreshes the list thumbnails if the list adapter exists. A write error
     * is printed and the steps after it still run.
     */
    private void doSaveSampler(BitmapDrawable bitmapDrawable) {
        Log.i(TAG, "doSaveSampler()");

        ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);

        String mImageFileName = ClockUtils.getGMDeviceFolderFullPath(mContext) + clocksSetup.getClockImageName();

        FileOutputStream fileOut = null;
        try {
            try {
                fileOut = new FileOutputStream(mImageFileName);
                bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fileOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SettingsParser.getInstance().sendSettingResultForModify(clocksSetup.getClockType());
        if(ClockListFragment.mClockListFragment.mClockFragmentAdapter != null) {
            ClockListFragment.mClockListFragment.asyncBitmapUpdate();
        }
    }

    /**
     * Slides the view from one view-height below its place up to its place in 200 ms. setFillAfter
     * keeps the end position. The listener makes the view visible when the slide starts and
     * restarts the auto-hide timer.
     */
    private void bringUPTheView(View view) {
        if(view == null) {
            Log.e(TAG,"bringUPTheView() - view is null");
            return;
        }

        Log.d(TAG,"bringUPTheView() - view : " + view);
        TranslateAnimation bringUpAnim = new TranslateAnimation(0.0f,0.0f,view.getHeight(),0.0f);
        bringUpAnim.setDuration(200);
        bringUpAnim.setFillAfter(true);

        bringUpAnim.setAnimationListener(mBringUpListener);
        view.startAnimation(bringUpAnim);
    }

    /**
     * Slides the view from its place down by one view-height in 200 ms. The listener sets it to
     * GONE when the slide ends, so the space is freed only after the motion.
     */
    private void bringDownTheView(View view) {
        if(view == null) {
            Log.e(TAG,"bringDownTheView() - view is null");
            return;
        }

        Log.d(TAG,"bringDownTheView() - view : " + view);
        TranslateAnimation bringDownAnim = new TranslateAnimation(0.0f,0.0f,0.0f,view.getHeight());
        bringDownAnim.setDuration(200);
        bringDownAnim.setFillAfter(true);

        bringDownAnim.setAnimationListener(mBringDownListener);
        view.startAnimation(bringDownAnim);
    }

    /**
     * Hides the strip with no animation. It cancels the auto-hide timer and any running slide
     * first, so a late slide end cannot change the visibility afterwards.
     */
    private void hideSamplerImmediately() {
        Log.d(TAG,"hideSamplerImmediately() - up : "
                + mIsBringingUp + ", down : " + mIsBringingDown
                + ", v : " + samplerLinearLayout.getVisibility());
        if (countDownTimer != null)
            countDownTimer.cancel();

        if(mIsBringingUp || mIsBringingDown) {
            samplerLinearLayout.clearAnimation();
            samplerLinearLayout.animate().cancel();
        }
        samplerLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Each flag is true only between its animation's start and end callbacks. The touch handlers
     * read them to reverse or ignore a slide that is in progress.
     */
    private boolean mIsBringingUp = false;
    private boolean mIsBringingDown = false;

    /**
     * Visibility is set at the start of the slide so that the strip can be seen while it moves up.
     * The timer restart here is what begins every 3-second auto-hide.
     */
    private Animation.AnimationListener mBringUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG,"BringUpListener::start()");
            mIsBringingUp = true;
            samplerLinearLayout.setVisibility(View.VISIBLE);
            if(countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG,"BringUpListener::end()");
            mIsBringingUp = false;
            // Clearing the finished animation is harmless because its end position equals the
            // strip's layout position.
            samplerLinearLayout.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    };

    /**
     * Cancelling the timer at the start of the slide keeps onFinish from starting a second
     * slide-down. Setting GONE at the end makes the next bring-up start from the hidden state.
     */
    private Animation.AnimationListener mBringDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG,"BringDownListener::start()");
            mIsBringingDown = true;
            if(countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG,"BringDownListener::end()");
            mIsBringingDown = false;
            samplerLinearLayout.setVisibility(View.GONE);
            samplerLinearLayout.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    };

    /**
     * Binds mSamplerBitmapList into the horizontal strip; positions match list indexes one to one.
     */
    public class ClockSamplerViewAdapter extends RecyclerView.Adapter<ClockSamplerViewAdapter.samplerViewHolder> {
        @Override
        public samplerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d(TAG,"onCreateViewHolder() - viewType : " + viewType);
            return new samplerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clock_sampler_tab, parent, false));
        }

        public class samplerViewHolder extends RecyclerView.ViewHolder {
            RecyclingImageView image;
            View samplerSelectedView;

            public samplerViewHolder(View itemView) {
                super(itemView);
                Log.d(TAG, "samplerViewHolder ");
                image = (RecyclingImageView) itemView.findViewById(R.id.sampler_imageview_tab);
                samplerSelectedView = itemView.findViewById(R.id.clock_sampler_tab_item_imageview_overlay);
                // Handles only ACTION_UP. A tap is ignored when input is blocked, the tab is
                // disabled, delete mode is on, samplers are unsupported or the strip is not ready.
                // It acts only when the strip is visible and not sliding down. A static sampler
                // applies its preview node to the result XML. The user sampler instead copies its
                // saved result file over the current one and parses that.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            if(mInputBlocked) {
                                Log.d(TAG, "Sampler::onClick() - input is blocked.");
                            } else if (!isWFTabEnabled || ClockUtils.isWatchfaceDeleteMode() || !SettingsParser.getInstance().isSupportSampler() || !SettingsParser.getInstance().isStyleable()) {
                                Log.d(TAG, "onClick() - Not using sampler case");
                            } else if (samplerLinearLayout == null || !samplerLinearLayout.isEnabled()) {
                                Log.d(TAG, "onClick() - samplerLinearLayout not ready : " + samplerLinearLayout);
                            } else if(!mIsBringingDown && samplerLinearLayout.getVisibility() == View.VISIBLE) {

                                int position = samplerViewHolder.this.getAdapterPosition();
                                // -1 is RecyclerView.NO_POSITION: the holder is no longer bound,
                                // so the tap is consumed with no effect.
                                if(position == -1) {
                                    Log.d(TAG,"onClick() - no position");
                                    return true;
                                }

                                Log.d(TAG, "onClick() Position:" +position);
                                // Names are 1-based, so position 0 is logged as "Sampler 1".
                                String samplerName = "Sampler " + (position + 1);
                                int old_position = samplerSelectedPos;
                                samplerSelectedPos = position;

                                // A DOM NodeList returns null for an index past its end, so the
                                // appended user sampler entry reaches the else branch below.
                                Element element = (Element) SettingsParser.getInstance().samplerPreviewNL.item(position);
                                ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
                                if (element != null) {
                                    Log.d(TAG, "Static Sampler");
                                    SettingsParser.getInstance().PreviewTagParsing_ResultFile(element);
                                    try {
                                        SettingsParser.getInstance().makeResultXML();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    SALogUtil.insertSALog("150", 1506L, "Sampler", samplerName + "," + clocksSetup.getClockName());
                                } else {
                                    Log.d(TAG, "User Sampler");
                                    String preloadCategory = "";
                                    if (clocksSetup != null) {
                                        preloadCategory = clocksSetup.getPackageName();
                                    }
                                    ClockUtils.copyUserSamplerResultFile(mContext, preloadCategory + "_result_user_sampler.xml", preloadCategory + "_result.xml");
                                    SettingsParser.getInstance().parseUserSamplerResultXML();

                                    SALogUtil.insertSALog("150", 1507L, "User custom", clocksSetup.getClockName());
                                }
                                // Runs after the result XML is updated, so the saved image and the
                                // redraw both reflect the new preset.
                                doSaveSampler(mSamplerBitmapList.get(position));

                                drawClockPreview(ClockUtils.getIdleClockSetup(mContext), false);
                                restartSamplerCounterAndShowSampler();

                                // A full rebind moves the selection overlay from the previous item
                                // to the new one.
                                ClockSamplerViewAdapter.this.notifyDataSetChanged();
                            } else {
                                Log.d(TAG, "onClick() - layout goes down");
                            }
                        }
                        return true;
                    }
                });
            }
        }

        /**
         * Each item gets the 1-based name "Sampler N" as its content description and shows the
         * overlay only when it is the selected position.
         */
        @Override
        public void onBindViewHolder(@NonNull ClockSamplerViewAdapter.samplerViewHolder holder, final int position) {
            Log.d(TAG, "onBindViewHolder: Position: " + position + ", selected : " + samplerSelectedPos);

            holder.image.setImageDrawable(mSamplerBitmapList.get(position));
            String samplerName = "Sampler " + (position + 1);
            holder.itemView.setContentDescription(samplerName);
            if (samplerSelectedPos == position) {
                holder.samplerSelectedView.setVisibility(View.VISIBLE);
            } else {
                holder.samplerSelectedView.setVisibility(View.INVISIBLE);
            }
            Log.d(TAG, "Sampler Content Decription: " + holder.itemView.getContentDescription());

        }

        @Override
        public int getItemCount() {
            // Returns 0 until storeBitMap has built the list at least once.
            return mSamplerBitmapList == null ? 0 : mSamplerBitmapList.size();
        }
    }


    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive. Messages are dropped once the fragment is gone or no longer added. Only what
     * 1309 is handled, and it refreshes the contents through onResumeContents; every other value
     * is ignored.
     */
    private static class ClockPreviewUpdateHandler extends Handler {
        private final WeakReference<ClockPreviewFragment> mActivity;

        public ClockPreviewUpdateHandler(ClockPreviewFragment activity) {
            mActivity = new WeakReference<ClockPreviewFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockPreviewFragment activity = mActivity.get();
            if (activity == null || !activity.isAdded()) {
                Log.e(TAG, "ClockPreviewUpdateHandler handleMessage() activity is finishing...");
                return;
            }
            Log.i(TAG, "ClockPreviewUpdateHandler() - msg.what : " + msg.what);
            switch (msg.what) {
                case 1309:
                    Log.d(TAG, "update Watchface Bezel");
                    activity.onResumeContents();
                    break;
            }
        }
    }

    /**
     * Created together with the fragment and handed to the host manager in onCreateView.
     */
    private ClockPreviewUpdateHandler mClockPreviewUpdateHandler = new ClockPreviewUpdateHandler(this);

    /**
     * Each tab event recomputes the shared ClockListFragment flag from the device state and
     * applies the result to this preview.
     */
    private final ITabs.IConnectTabListener mConnectedTabListener = new ITabs.IConnectTabListener() {
        @Override
        public void action(int layoutType) {
            ClockListFragment.isWFTabEnabled = ClockUtils.canWFTabBeEnabled(getContext());
            enableClockPreviewFragement(ClockListFragment.isWFTabEnabled);
        }
    };

    /**
     * Safe to call before onCreateView; it does nothing while the layout does not exist.
     */
    public void setVisibility(int visibility) {
        Log.d(TAG,"setVisibility() - visibility : " + visibility);
        if (mPreviewLayout != null)
            mPreviewLayout.setVisibility(visibility);
    }
    /**
     * isShown is also false when an ancestor is hidden, so this can start a slide-up even when the
     * strip itself is already VISIBLE.
     */
    public void bringSamplerLayout() {
        Log.d(TAG,"bringSamplerLayout");
        if(samplerLinearLayout != null && !samplerLinearLayout.isShown())
            bringUPTheView(samplerLinearLayout);
    }

    /**
     * Uses the cached isParsed value instead of parsing again. When enabled it may slide the strip
     * up; when disabled it slides a visible strip down with animation rather than hiding it at
     * once.
     */
    public void updateUIonPreviewFragment(boolean isEnabledWFTab) {
        Log.d(TAG, "updateUIonPreviewFragment");
        Log.d(TAG,"updateUIonPreviewFragment() isParsed:"+isParsed);
        if (isEnabledWFTab) {
            loadSamplerUI(isParsed, false);
        } else {
            if(samplerLinearLayout != null && samplerLinearLayout.getVisibility() == View.VISIBLE) {
                bringDownTheView(samplerLinearLayout);
            }
        }
    }

    /**
     * Only stores the flag; the touch and click handlers check it on each event.
     */
    public void blockInput(boolean block) {
        mInputBlocked = block;
    }
}
