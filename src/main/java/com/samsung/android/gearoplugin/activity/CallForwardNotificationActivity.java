/*
 * Shows a popup chosen by the launching intent's action: a call-forwarding notice, a failed-share
 * notice or a number-sync prompt. The auto-disable-failed action only shows a toast and closes.
 * onCreate inflates one shared layout, then rewrites its image, title, message and two buttons for
 * the action. Each button logs, launches another screen or sends a request, and then finishes. The
 * call-forwarding notice also wakes the screen, alerts according to ringer mode, and registers a
 * receiver that closes the popup on the hide broadcast. A static handler and a static progress
 * dialog let a host-manager callback dismiss the dialog without holding an instance.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.utils.PrefUtils;

/**
 * CallForwardNotificationActivity
 *  - It used to show Call forwarding Notification.
 */
public class CallForwardNotificationActivity extends Activity {
    private static final String TAG = CallForwardNotificationActivity.class
            .getSimpleName();
    /**
     * Created anew on each sound request in sound(). soundLoaded holds the sample id returned by
     * load, so releaseSoundPool can unload it before releasing the pool.
     */
    private SoundPool soundPool;
    private int soundLoaded;
    /**
     * onCreate compares these actions against the launching intent, except the hide action. Only
     * the receiver registered while the call-forwarding notice is showing matches the hide action.
     */
    private static final String INTENT_CF_HIDE_NORMAL_ACTION  ="UHM.ACTION_HIDE_CF_NOTIFICATION";
    private static final String INTENT_CF_SHOW_NORMAL_ACTION = "UHM.ACTION_SHOW_CF_NOTIFICATION";
    private static final String INTENT_CF_AUTO_DISABLE_FAILED_ACTION = "UHM.ACTION_CF_AUTO_DISABLE_FAILED";
    private static final String INTENT_FAILED_TSHARE_ACTION = "UHM.ACTION_SHOW_FAILED_TSHARE_NOTIFICATION";
    private static final String INTENT_NUMBERSYNC_READY_ACTION = "UHM.ACTION_SHOW_NUMBERSYNC_READY_POPUP";

    /**
     * Static so the static handler below can reach it. showProgressDialog replaces it, and
     * hideProgressDialog dismisses it without clearing the reference.
     */
    private static CommonDialog mProgressDialog = null;
    /**
     * Closes this popup for whatever action arrives, since its filter holds only the hide action.
     * It is registered only on the call-forwarding branch and unregistered in onDestroy.
     */
    private final BroadcastReceiver mCFHideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive() - action : " + action);
            closeActivity();
        }
    };

    /**
     * It is a callback for hide ProgressDialog.
     */
    private static final Handler mCallForwardHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only the stop-call-forwarding message dismisses the dialog; every other message code
            // is ignored.
            if (msg.what == GlobalConst.JSON_MESSAGE_STOP_CALLFORWARDING) {
                com.samsung.android.gearoplugin.util.Log
                        .i(TAG, "JSON_MESSAGE_STOP_CALLFORWARDING");
                hideProgressDialog();
            }
        }
    };
    /**
     * Dismisses only a dialog that exists and is showing, so with no dialog or an already
     * dismissed one it does nothing.
     */
    private static void hideProgressDialog() {
        Log.d(TAG, "hideProgressDialog() - mProgressDialog : " + mProgressDialog);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Log.d(TAG, "mCallForwardHandler hide dialog");
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "OnCreate()");
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the platform needs window features set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String action = getIntent().getAction();
        Log.d(TAG, "action = " + action);
        // This action never inflates the layout: it shows a long toast and finishes at once.
        if (INTENT_CF_AUTO_DISABLE_FAILED_ACTION.equals(action)){
            Toast.makeText(this, getResources().getString(R.string.cf_deactivate_failed),
                    Toast.LENGTH_LONG).show();
            closeActivity();
        } else if (INTENT_CF_SHOW_NORMAL_ACTION.equals(action) || 
                 INTENT_FAILED_TSHARE_ACTION.equals(action) ||
                 INTENT_NUMBERSYNC_READY_ACTION.equals(action)){
            // The per-device preference read here is set to "true" at the end of this branch when
            // the prompt is displayed, so a later launch for the same device id finishes before
            // inflating anything.
            if (INTENT_NUMBERSYNC_READY_ACTION.equals(action)) {
                String deviceID = getIntent().getStringExtra("deviceid");
                
                String isNumbersync = PrefUtils.getPreferenceWithFilename(
                        getApplicationContext(),
                        deviceID, 
                        "PrefSettings",
                        "prefNumbersyncDoNotAgain"
                        );
                Log.d(TAG,"isNumbersync : "+isNumbersync);
                if("true".equalsIgnoreCase(isNumbersync)){
                    closeActivity();
                    return;
                }
            }
            // All three actions share this layout. Each branch below shows, hides or relabels
            // views, so any view a branch does not touch keeps the layout's defaults.
            setContentView(R.layout.activity_callforward_notify);
            ImageView image = (ImageView) findViewById(R.id.dialogImageLayout);
            LinearLayout buttons = (LinearLayout) findViewById(R.id.btn_layout);
            TextView buttonOk = (TextView) findViewById(R.id.btn_ok);
            TextView buttonLeft = (TextView)findViewById(R.id.btn_left);
            TextView cfTitleTextMessage = (TextView)findViewById(R.id.textView_popuptitle);
            TextView cfTextMessage = (TextView)findViewById(R.id.textView_message);
            if (INTENT_CF_SHOW_NORMAL_ACTION.equals(action)) {
                image.setBackgroundResource(R.drawable.gearmanager_call_image01);
                image.setVisibility(View.VISIBLE);
                buttonLeft.setText(R.string.menu_settings);
                buttonOk.setText(R.string.bnr_ok);
                // Only this branch registers the hide receiver, so only the call-forwarding notice
                // closes on the hide broadcast.
                registerHideListener();
                buttons.setVisibility(View.VISIBLE);
                // Waking the screen and alerting apply only to the call-forwarding notice; see
                // activateScreen and doVibrate.
                activateScreen();
                doVibrate();
                cfTitleTextMessage.setText(R.string.call_forwarding_notify_title);
                cfTextMessage.setText(R.string.call_forwarding_notify_msg);

                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "setOnClickListener() - setting button");
                        // Logs the click through SALogUtil before opening settings.
                        SALogUtil.insertSALog("604",
                                6011L,"Popup_Settings");

                        if(!INTENT_CF_AUTO_DISABLE_FAILED_ACTION.equals(action)){
                            Intent intentCall = new Intent(CallForwardNotificationActivity.this,
                                    HMRootActivity.class);
                            // Tells the root activity it was opened from this popup and passes on
                            // the device id from the launching intent.
                            intentCall.putExtra("fromCFNotifyDialog", "true");
                            intentCall.putExtra("deviceid",
                                    getIntent().getStringExtra("deviceid"));
                            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentCall);
                        }
                        closeActivity();
                    }
                });
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (INTENT_CF_AUTO_DISABLE_FAILED_ACTION.equals(action)){
                            Log.d(TAG, "Try to perform RETRY disable Call Forwarding logic");

                            // Get instance of HostManagerInterface
                            HostManagerInterface mHostManagerInterface = HostManagerInterface.getInstance();

                            // Set Listener Callback for Disable Call forwarding
                            mHostManagerInterface.setCallForwardingListener(mCallForwardHandler);
                            // Display Progress Dialog
                            showProgressDialog();

                            // Send SetCallForwarding(Enabled=false) request from Mobile
                            mHostManagerInterface.sendJSONDataFromApp(getIntent().getStringExtra("deviceid"),
                                    5026,
                                    "5" );

                        } else {
                            // For the call-forwarding notice, OK only logs the click and closes.
                            SALogUtil.insertSALog("604",
                                    6012L,"Popup_OK");
                            closeActivity();
                        }
                    }
                });
                // When HostManagerUtils reports that the keyboard covers the screen, the message
                // height is capped and the message is made scrollable, so long text stays
                // reachable. The cap is 100 dp converted for the current density, e.g. 300 px at
                // density 3.0.
                if(HostManagerUtils.isMobileKeyBoardCovered(this) &&INTENT_CF_SHOW_NORMAL_ACTION.equals(action)) {
                    int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                            getResources().getDisplayMetrics());
                    ViewGroup.LayoutParams layoutParams = cfTextMessage.getLayoutParams();
                    layoutParams.height = height;
                    cfTextMessage.setMovementMethod(new ScrollingMovementMethod());
                }
            }
            // Failed-share notice: the title, image and left button are hidden, leaving the
            // message and an OK button that just closes.
            if (INTENT_FAILED_TSHARE_ACTION.equals(action)){
                cfTitleTextMessage.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                cfTextMessage.setText(R.string.failed_tshare_msg);
                buttonLeft.setVisibility(View.GONE);
                buttonOk.setText(R.string.bnr_ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeActivity();
                    }
                });
            }
            
            if(INTENT_NUMBERSYNC_READY_ACTION.equals(action)){
                
                cfTitleTextMessage.setText(getResources().getString(R.string.number_sync_title));
                // The message joins four strings with blank lines between them. The second and
                // third get the bullet string and a space in front, and the last has the OK label
                // substituted into its placeholder.
                cfTextMessage.setText(
                        getString(R.string.number_sync_desc1) +
                        "\n\n" +
                        getString(R.string.number_sync_dot) +
                        " " +
                        getString(R.string.number_sync_desc2) +
                        "\n\n" +
                        getString(R.string.number_sync_dot) +
                        " " +
                        getString(R.string.number_sync_desc3) + 
                        "\n\n" +
                        String.format(
                        getString(R.string.number_sync_desc4), 
                        getString(R.string.ok)
                        ));
                buttonLeft.setText(R.string.sa_account_oobe_skip);
                buttonOk.setText(R.string.bnr_ok);
                image.setVisibility(View.GONE);
                
                // Read once as final, so both click handlers send their request for the same
                // device.
                final String deviceID = getIntent().getStringExtra("deviceid");
               
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG,"click ok button");
                        
                        // OK sends an accepting setup request, opens the number-sync management
                        // page in a browser, and closes.
                        CallforwardingUtil.sendNumberSyncSetupReq(deviceID, true);
                        CallforwardingUtil.openNumberSyncBrowser(
                                getApplicationContext(), 
                                "http://m.att.com/myatt/#/passthrough/manageNumberSync");
                        closeActivity();
                    }
                });
                
                
                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"click no button");
                        // Skip sends a declining setup request and closes. Neither button touches
                        // the do-not-show preference, which is written below.
                        CallforwardingUtil.sendNumberSyncSetupReq(deviceID, false);
                        closeActivity();
                    }
                });
                
                // Marks the prompt as shown for this device as soon as it is displayed, before any
                // button is pressed, so leaving by back also counts. The check at the top of this
                // branch then closes the popup next time.
                HostManagerInterface.getInstance()
                .setPreferenceWithFilename(
                        deviceID, 
                        "PrefSettings",
                        "prefNumbersyncDoNotAgain",
                        "true");
                
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        // Applies the fade animations to the transition into this popup.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        // The receiver is registered only for the call-forwarding notice. For any other action,
        // unregisterReceiver throws IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(mCFHideReceiver);
        } catch(IllegalArgumentException e) {
            // safe to ignore this exception
        }
        // Frees any sound pool left by doVibrate, so it does not outlive the activity.
        releaseSoundPool();
    }

    /**
     * Every close path goes through here. It only calls finish, so cleanup happens in onDestroy.
     */
    private void closeActivity() {
        Log.d(TAG, "closeActivity()");
        finish();
    }

    private void registerHideListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_CF_HIDE_NORMAL_ACTION);
        registerReceiver(mCFHideReceiver, filter);
    }

    private void doVibrate() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Ringer mode picks the alert: normal gives vibration plus sound, vibrate gives vibration
        // only, and silent gives neither.
        if (mAudioManager.getRingerMode() == android.media.AudioManager.RINGER_MODE_NORMAL) {
            vibrate();
            sound();
        } else if (mAudioManager.getRingerMode() == android.media.AudioManager.RINGER_MODE_VIBRATE) {
            vibrate();
        }
    }

    private void sound() {
        // Releasing first means a new pool is always built here, so repeated calls leave no older
        // pool or sample alive.
        releaseSoundPool();
        if (soundPool == null) {
            // At most one stream at a time, played on the notification stream.
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        }
        // loading is asynchronous, so play only once the sample is ready
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) {
                    // Plays only when the load succeeded (status 0), at full left and right
                    // volume, priority 0, no loop and normal rate.
                    pool.play(sampleId, 1, 1, 0, 0, 1.0f);
                }
            }
        });
        // The sample id is kept so releaseSoundPool can unload it.
        soundLoaded = soundPool.load(this, R.raw.bt_connect, 0);
    }

    private void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.unload(soundLoaded);
            soundPool.release();
            soundPool = null;
        }
    }

    private void vibrate() {
        Vibrator mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // A single 500 ms vibration.
        mVibrator.vibrate(500);
    }

    /**
     * Lets the popup appear over the lock screen, dismiss a non-secure keyguard, and turn the
     * display on.
     */
    private void activateScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    
    private void showProgressDialog() {
        // Any dialog already showing is dismissed first, so no older dialog stays on screen once
        // the static field points to the new one.
        hideProgressDialog();

        mProgressDialog = new CommonDialog(this, 0, 4, 0);
        mProgressDialog.createDialog();
        mProgressDialog.setMessage(getResources().getString(R.string.ss_forwarding_calls_to_gear_progress));
    }

}
