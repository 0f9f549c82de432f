/*
 * Shows the transfer home screen: an action-bar title worded by the connected device's name, a
 * home button that closes the screen, and music and gallery sections added as fragments into their
 * own containers. A device-connection receiver, registered from onStart to onStop, finishes the
 * activity when it reports a disconnect. Four hardware key codes page-scroll the main scroll view
 * instead of taking default handling.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferMainFragment;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceConnectionReceiver;
import com.samsung.accessory.goproviders.samusictransfer.list.MainFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class SATransferActivity extends BaseActivity {
    private static final String TAG = SATransferActivity.class.getSimpleName();

    private final DeviceConnectionReceiver mDeviceConnectionReceiver = new DeviceConnectionReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity_main);

        String gearName = UiUtils.getGearName(this);
        iLog.d(TAG, "onCreate gearName: " + gearName);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.music_transfer_action_bar_home_title);
        actionBar.setBackgroundDrawable(null);
        View customView = actionBar.getCustomView();
        TextView titleView = (TextView) customView.findViewById(R.id.title);
        // The title wording depends on whether UiUtils treats the gear name as a watch string.
        titleView.setText(UiUtils.isWatchString(gearName) ? R.string.add_content_to_your_watch
                : R.string.transfer_content_to_gear);
        View home = customView.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SAMTransferLogUtil.insertSALog("403", "1000");
                finish();
            }
        });
        // The music fragment is replaced on every create. The gallery fragment below is added only
        // when none is found by its tag, so an existing gallery fragment is kept.
        getFragmentManager().beginTransaction()
                .replace(R.id.music_fragment, new MainFragment(), MainFragment.TAG)
                .commit();

        SAGalleryAppFeatures.brandGlowEffect(this);

        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(new DeviceConnectionReceiver.OnDeviceDisconnectListener() {
            @Override
            public void onDisconnected() {
                // Skips finishing when the activity is already finishing or destroyed, for example
                // when a disconnect broadcast arrives late or more than once.
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        });

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(SAGalleryTransferMainFragment.TAG);
        if (fragment == null) {
            fragmentTransaction.replace(R.id.gallery_fragment,
                    new SAGalleryTransferMainFragment(), SAGalleryTransferMainFragment.TAG);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Disconnects are noticed only between onStart and onStop, since the receiver is
        // unregistered once the activity stops.
        registerReceiver(mDeviceConnectionReceiver,
                new IntentFilter("com.samsung.android.uhm.db.CONNECTION_UPDATED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mDeviceConnectionReceiver);
    }

    /**
     * Each of four key codes maps to a pageScroll direction, two codes per direction value. The
     * scroll runs only on key down, so one press scrolls one page, but the key up and a missing
     * scroll view still return true, consuming the event. Any other key gets default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent - event : " + event);
        boolean bIsKeyEvent = true;
        int direction = -1;
        switch (event.getKeyCode()) {
            case 0x5c:
                direction = 33;
                break;
            case 0x5d:
                direction = 130;
                break;
            case 0x7a:
                direction = 33;
                break;
            case 0x7b:
                direction = 130;
                break;
            default:
                bIsKeyEvent = false;
                break;
        }
        if (bIsKeyEvent) {
            if (direction == -1) {
                return super.dispatchKeyEvent(event);
            } else {
                ScrollView scrollView = (ScrollView) findViewById(R.id.media_transfer_layout_scrollview);
                final int res = direction;
                if (scrollView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Posting runs the scroll on the view's message queue after the current key
                    // dispatch returns.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.pageScroll(res);
                        }
                    });
                }
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
