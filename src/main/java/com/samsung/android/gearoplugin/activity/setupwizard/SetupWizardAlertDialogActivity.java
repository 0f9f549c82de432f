/*
 * Shows a full-screen alert whose text and OK action depend on an integer mode passed in the
 * launch intent, together with a device id. onCreate reads both extras, inflates the layout,
 * caches its views and then calls setDialog, which must run after the views are found because it
 * hides and fills them. In the side-loading mode OK only closes the activity. In the show-on-watch
 * mode the window is also raised over the lock screen, and OK sends a request to the device,
 * schedules a connection change one second later and closes. Back presses are ignored, so the
 * known modes are dismissed through OK.
 */
package com.samsung.android.gearoplugin.activity.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.Log;

public class SetupWizardAlertDialogActivity extends Activity {

    private static final String TAG = SetupWizardAlertDialogActivity.class.getSimpleName();
    
    /**
     * These are the mode values compared in setDialog. Any other value, including the -1 default,
     * matches no case and leaves the inflated layout as it is with no OK listener.
     */
    private static final int DIALOG_MODE_SIDE_LOADING = 8001;
    private static final int DIALOG_MODE_SHOW_ON_GEAR = 9001;
    private static final String EXTRA_DATA_KEY_DEVICE_ADDRESS = "deviceId";
    private static final String EXTRA_DATA_KEY_DIAOLOG_MODE = "dialog_mode";
    private static final String DATA				            = "connect_to_phone";
    
    private TextView cfTitleTextMessage;
    private TextView cfTextMessage;
    private TextView buttonOk;
    private TextView buttonLeft;
    /**
     * This is null when the intent carries no device id, and it is then passed unchanged to the
     * host calls in the OK handler.
     */
    String mDeviceId;
    private ImageView image;
    /**
     * This stays -1 when the intent has no mode extra. getIntExtra also falls back to -1 when the
     * extra holds a value of another type.
     */
    int mDialogMdoe = -1;
    HostManagerInterface mHostManagerInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHostManagerInterface = HostManagerInterface.getInstance();
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_DATA_KEY_DEVICE_ADDRESS)) {
            mDeviceId = intent.getStringExtra(EXTRA_DATA_KEY_DEVICE_ADDRESS);
            HostManagerInterface.getInstance().logging(TAG, "onCreate()::mDeviceID = "+mDeviceId);
        }
        if(intent.hasExtra(EXTRA_DATA_KEY_DIAOLOG_MODE)) {
            mDialogMdoe = intent.getIntExtra(EXTRA_DATA_KEY_DIAOLOG_MODE, -1);
            HostManagerInterface.getInstance().logging(TAG, "onCreate()::mDialogMdoe = "+mDialogMdoe);
        }
        // The views below are looked up in this layout, so setContentView must come first or
        // findViewById returns null.
        setContentView(R.layout.activity_show_on_gear_notify);
        image = (ImageView) findViewById(R.id.dialogImageLayout);
        buttonLeft = (TextView) findViewById(R.id.btn_left);
        buttonOk =  (TextView)findViewById(R.id.btn_ok);
        cfTitleTextMessage = (TextView) findViewById(R.id.textView_popuptitle);
        cfTextMessage = (TextView)findViewById(R.id.textView_message);
        setDialog();
    }

    private void setDialog() {

        switch (mDialogMdoe) {
            case DIALOG_MODE_SIDE_LOADING:
                // Only the title, the message and the OK button remain visible, because GONE
                // removes the image and the left button from the layout.
                image.setVisibility(View.GONE);
                buttonLeft.setVisibility(View.GONE);
                cfTitleTextMessage.setText("Installation Warning !!");
                cfTextMessage.setText(
                        "Samsung Gear detected manual installation with apk file directly. Manual installation using apk may cause some operation which we are not supposed to know." +
                        " Please remove all plugin packages in application setting(Setting > apps), and we recommend you strictly to make installation using " +
                        "\"Google Play Store\" or \"Galaxy apps\"." +
                        " ");


                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;

            case DIALOG_MODE_SHOW_ON_GEAR:
                image.setVisibility(View.GONE);
                buttonLeft.setVisibility(View.GONE);
                cfTitleTextMessage.setVisibility(View.GONE);
                buttonOk.setText(getString(R.string.show_on_watch_title));
                cfTextMessage.setText(getString(R.string.show_on_watch_body));
                // Adds window flags so the dialog can show over the keyguard, dismiss it and turn
                // the screen on.
                activateScreen();

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HostManagerInterface.getInstance().logging(TAG, "setDialog(DIALOG_MODE_SHOW_ON_GEAR)::onClickOK::mDeviceID = "+mDeviceId);
                        if (mHostManagerInterface != null) {
                            // The request is sent before the delayed task is posted. The new
                            // Handler binds to the main looper because onClick runs on the main
                            // thread.
                            mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SHOW_ON_GEAR_REQ,
                                    DATA);
                            // The task runs 1000 ms later even though finish() follows at once,
                            // because finishing the activity does not remove posted callbacks. It
                            // then calls manageConnectionInfo with the value 2 for the same device
                            // id.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            HostManagerInterface.getInstance().logging(TAG, "setDialog(DIALOG_MODE_SHOW_ON_GEAR)::disconnect from Gear...Gear is standalone mode...");
                                            mHostManagerInterface.manageConnectionInfo(mDeviceId, 2);
                                        }
                                    }, 1000);
                        }
                        // Closes the dialog whether or not the host interface was available.
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Back is consumed without calling super, so the system never finishes the activity from a
     * back press.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume starts");
        // Applies the fade animations to the transition that brings this activity to the front.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onResume();
        Log.d(TAG, "onResume ends");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy starts");
        super.onDestroy();
        Log.d(TAG, "onDestroy ends");
    }

    /**
     * Flags are added to the current window attributes and stay set for the rest of the activity's
     * life.
     */
    private void activateScreen() {
        Window ww = getWindow();
        ww.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        ww.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        ww.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
