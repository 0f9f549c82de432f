/*
 * Tracks whether the device cover is open and whether something is docked, and writes both flags
 * into the shared NotificationData instance. When the cover closes or the device is undocked, it
 * queues a SEND_PENDING_SYNC task on ForwardScheduler. Cover changes arrive two ways: from the
 * SCover listener registered during construction, and from cover-open broadcasts passed to
 * onReceivedEvent. Dock changes arrive only as broadcasts. Both cover paths end in
 * onCoverStateChange, so either source has the same effect.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

public class AccessoryEventHandler extends ScoverManager.StateListener implements EventCallback {

    private static final String TAG = "AccessoryEventHandler";

    private NotificationData mNotiData = null;

    // for using SCover
    private ScoverManager mScoverManager = null;

    /**
     * mNotiData must be set before registerScoverCallback runs, because that method reads its
     * context and writes the initial cover flag into it.
     */
    public AccessoryEventHandler(){
        mNotiData = NotificationData.getInstance();
        registerScoverCallback();
    }

    // Accessory
    private boolean registerScoverCallback() {

        NSLog.d(TAG, "registerScoverCallback");
        boolean ret = false;
        if (Build.VERSION.SDK_INT < 19)
        {
            NSLog.d(TAG, "under KK - use Reflection");
            boolean isCoverOpen = WindowManagerFactory.get().isCoverOpen();

            mNotiData.setCoverOpen(isCoverOpen);
        }
        else
        {
            NSLog.d(TAG, "Use SCover SDK");
            Scover mScover = new Scover();
            try {
                mScover.initialize(mNotiData.getContext());
                mScoverManager = new ScoverManager(mNotiData.getContext());
                // A null state leaves the cover flag as NotificationData already had it, but the
                // listener is still registered.
                ScoverState scState = mScoverManager.getCoverState();
                if (scState != null)
                    mNotiData.setCoverOpen(scState.getSwitchState());
                mScoverManager.registerListener(this);

                ret = true;

            } catch(IllegalArgumentException e) {
                mNotiData.setCoverOpen(true);
                NSLog.d(TAG, "IllegalArgumentException Exception");
            } catch (SsdkUnsupportedException e) {
                mNotiData.setCoverOpen(true);
                NSLog.d(TAG, "SsdkUnsupportedException Exception");
            } catch (Exception e) {
                mNotiData.setCoverOpen(true);
                NSLog.d(TAG, "Exception Exception");
            }

        }
        return ret;
    }

    @Override
    public void onCoverStateChanged(ScoverState cState) {
        Boolean isCoverOpen = cState.getSwitchState();
        onCoverStateChange(isCoverOpen);
    }

    @Override
    public void onReceivedEvent(Message msg) {

        // msg.obj must be an Intent, and its action picks the branch. Any other action is only
        // logged.
        Intent intent = (Intent) msg.obj;

        if("com.samsung.cover.OPEN".equals(intent.getAction()))
            processScoverOpenChanged(intent);
        else if(Intent.ACTION_DOCK_EVENT.equals(intent.getAction()))
            processDockEventChanged(intent);
        else
            NSLog.d(TAG, "must not enter here. Itent api is not defined");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void processScoverOpenChanged(Intent intent){
        NSLog.d(TAG, "processScoverOpenChanged");

        // A missing coverOpen extra counts as open, so it never queues a pending sync.
        Boolean isCoverOpen = intent.getBooleanExtra("coverOpen", true);

        onCoverStateChange(isCoverOpen);

    }

    private void processDockEventChanged(Intent intent){
        NSLog.d(TAG, "processDockEventChanged");

        // The value -1 marks a missing extra and is ignored, which leaves the docked flag
        // unchanged. For example, EXTRA_DOCK_STATE_UNDOCKED (0) clears the flag and queues a sync,
        // while any other state, such as a desk or car dock, sets the flag.
        int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

        if (state != -1){
            if (state == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                NSLog.d(TAG, "something is unDocked");
                mNotiData.setDocked(false);
                doPendingSync();
            } else {
                NSLog.d(TAG, "something is Docked");
                mNotiData.setDocked(true);
            }
        }
    }

    /**
     * Opening only records the flag. Closing records false first and then queues the pending sync.
     */
    private void onCoverStateChange(boolean isCoverOpen){
        NSLog.d(TAG, "onCoverStateChange - internal");

        if (isCoverOpen == true) {
            NSLog.d(TAG, "coverOpen true");
            mNotiData.setCoverOpen(true);

        } else {
            NSLog.d(TAG, "coverOpen false");
            mNotiData.setCoverOpen(false);

            // send pending notifications
            doPendingSync();
        }

    }

    /**
     * Queues a SEND_PENDING_SYNC task with no payload; every other argument is null or -1.
     */
    private void doPendingSync() {
        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.SEND_PENDING_SYNC, null, null, null, -1, -1, null);
    }
}
