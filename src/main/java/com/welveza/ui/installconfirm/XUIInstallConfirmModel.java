/*
 * Holds the install-confirmation logic as one shared instance: it reads and writes postpone state
 * through the database adapters, decides whether installation is forced, and supplies the screen's
 * texts. The presenter calls initializeInstall on creation, then startInstall, postponeByMode or
 * cancel depending on the user's choice. When installation is forced, a nested countdown handler
 * ticks once a second on its own thread, updates the head text through the view on the UI thread,
 * and calls startInstall itself at zero. startForceInstallCount builds a new handler only when
 * none is currently counting.
 */
package com.welveza.ui.installconfirm;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.adapter.XDMInitAdapter;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.db.file.XDBPostPoneInfo;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPFileTransferAdapter;
import com.welveza.ui.XUIAdapter;
import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsModel;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.XUINotificationType;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.GeneralUtil;
import com.sec.android.fotaprovider.util.StringChanger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class XUIInstallConfirmModel extends XUIFullscreenWithBottomButtonsModel {

    /**
     * Created eagerly, so the countdown handler field is shared by every activity instance that
     * obtains the model.
     */
    private static final XUIInstallConfirmModel instance = new XUIInstallConfirmModel();
    private XUIForceInstallCountDownHandler forceInstallCountDownHandler;

    public static XUIInstallConfirmModel getInstance() {
        return instance;
    }

    protected void initializeInstall() {
        Log.I("Postpone count: " + getPostponeCount());

        // Any pending postpone alarm is stopped when the confirmation screen opens, so an earlier
        // postpone does not fire while the user is deciding.
        XDMDmUtils.getInstance().xdmStopAlarm(XDMDmUtils.ALARM_POSTPONE);

        initializeNotification();
    }

    protected void startInstall() {
        Log.I("");

        // The countdown is stopped first, so a manual install does not also trigger the automatic
        // install at zero.
        stopForceInstallCount();

        XTPFileTransferAdapter.FileTransferCheckDeviceInfo(XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_INSTALL);
    }

    protected void cancel() {
        Log.I("");

        // Clears the postpone status and both postpone counters, sets the UI mode and initiated
        // type, and reports result code "473" before resetting the device transfer.
        clearNotification();

        XDBPostPoneAdp.xdbSetDownloadPostponeStatus(0);
        XDBPostPoneAdp.xdbSetPostponeCount(0);
        XDBPostPoneAdp.xdbSetPostponeWifiCount(0);
        XUIAdapter.xuiAdpSetUiMode(2);
        XDBFumoAdp.xdbSetFUMOInitiatedType(0);
        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport("473");

        XTPFileTransferAdapter.FileTransferResetDevice();
    }

    protected void postponeByMode(int mode) {
        Log.I("");

        // The stored record's count is incremented and the current firmware version recorded, then
        // a new span and end time are computed and saved before the status is chosen.
        XDBPostPoneInfo pPostponeUpdate = XDBPostPoneAdp.xdbGetPostPoneInfo();

        XDMDmUtils.getInstance().xdmStopAlarm(XDMDmUtils.ALARM_POSTPONE);

        pPostponeUpdate.nPostPoneCount++;
        pPostponeUpdate.CurrentVersion = XDMDevinfAdapter.xdmDevAdpGetFirmwareVersion();
        generatePostponeTimeInfoByMode(pPostponeUpdate, mode);
        setPostponeInfoToDB(pPostponeUpdate);

        // Status 3 and the postpone notification are set only when the FUMO status is 220, 50 or
        // 251; otherwise the postpone status is cleared to 0, but the alarm is started for the
        // computed end time either way.
        if (isAvailableToSetPostponeByFumoStatus()) {
            XDBFumoAdp.xdbSetFUMOStatus(220);
            XDBPostPoneAdp.xdbSetDownloadPostponeStatus(3);

            showPostponeNotification();
        } else {
            XDBPostPoneAdp.xdbSetDownloadPostponeStatus(0);
        }

        startPostponeTimer(pPostponeUpdate.tEndTime);
    }

    private void startPostponeTimer(long alarmTime) {
        Log.I("");

        XDMDmUtils.getInstance().xdmStartAlarm(alarmTime);
    }

    private void generatePostponeTimeInfoByMode(XDBPostPoneInfo pPostponeUpdate, int mode) {
        // The clock is read twice, so tEndTime can exceed tCurrentTime plus nPostPoneTime by a few
        // milliseconds; a call at 1,000 ms with the one-day span gives tEndTime near 86,401,000.
        pPostponeUpdate.tCurrentTime = System.currentTimeMillis();
        pPostponeUpdate.nPostPoneTime = getPostponeTime(mode);
        pPostponeUpdate.tEndTime = System.currentTimeMillis() + pPostponeUpdate.nPostPoneTime;

        Log.H("PostPoneTime :" + GeneralUtil.convertMillisToDateTime(pPostponeUpdate.tEndTime));
    }

    private void setPostponeInfoToDB(XDBPostPoneInfo pPostponeUpdate) {
        XDBPostPoneAdp.xdbSetPostPoneInfo(pPostponeUpdate);
    }

    private boolean isAvailableToSetPostponeByFumoStatus() {
        int nStatus = XDBFumoAdp.xdbGetFUMOStatus();
        return nStatus == 220 || nStatus == 50 || nStatus == 251;
    }

    // every mode currently postpones by one day
    private long getPostponeTime(int mode) {
        switch (mode) {
            default:
                return 86400000L;
        }
    }

    /**
     * Re-arms a postpone from the stored record: if both span and end time are zero it first
     * regenerates a one-day span from now and saves it; then, when a download postpone is recorded
     * and the postpone status is 3, it shows the postpone notification and restarts the alarm.
     * With no recorded postpone it clears the notification instead.
     */
    public void updateAndRestartPostpone() {
        Log.I("");

        XDBPostPoneInfo pPostponeUpdate = XDBPostPoneAdp.xdbGetPostPoneInfo();

        if(pPostponeUpdate == null){
            Log.W("postpone data from database is null. return without any action");
            return;
        }

        // Both values zero mark a record that was never set or has expired; mode 1 falls to the
        // default one-day span.
        if (pPostponeUpdate.nPostPoneTime == 0 && pPostponeUpdate.tEndTime == 0) {
            Log.I("pPostUpdate not set or postpone time is passed by");

            generatePostponeTimeInfoByMode(pPostponeUpdate, 1);
            setPostponeInfoToDB(pPostponeUpdate);

            if(isAvailableToSetPostponeByFumoStatus()){
                XDBFumoAdp.xdbSetFUMOStatus(220);
            }
        }

        // nPostPoneDownload comes from the record loaded above; regenerating the times does not
        // change it.
        if (pPostponeUpdate.nPostPoneDownload != 0) {
            if (XDBPostPoneAdp.xdbGetDownloadPostponeStatus() == 3) {
                showPostponeNotification();

                startPostponeTimer(pPostponeUpdate.tEndTime);
            }
        } else {
            Log.W("previous postpone is none, so not restart postpone");

            clearNotification();
        }
    }

    private int getPostponeCount() {
        return XDBPostPoneAdp.xdbGetPostponeCount();
    }

    protected boolean isAvailablePostponeCount(){
        // Later is offered while fewer than three postpones are counted; at 3 or more the left
        // button reads Cancel and the presenter cancels instead of postponing.
        return getPostponeCount() < 3;
    }

    /**
     * Forced only when the force flag is 1 and either the max count is 0 or the postpone count has
     * reached a positive max: flag 1, max 3, count 3 forces; flag 1, max 3, count 2 does not; flag
     * 0 never forces. It is called for the caution text and again when the presenter applies force
     * mode.
     */
    public boolean isForceInstall() {
        boolean force = false;

        int nMaxCount = XDBPostPoneAdp.xdbGetPostponeMaxCount();
        if (XDBPostPoneAdp.xdbGetPostponeForce() == 1) {
            if (nMaxCount == 0 || (nMaxCount > 0 && getPostponeCount() >= nMaxCount)) {
                Log.I("It is force install");
                // Reset only once force is decided, so any later call sees 0 and forces as well.
                XDBPostPoneAdp.xdbSetPostponeMaxCount(0);
                force = true;
            }
        }

        if (!force) {
            Log.I("It is not force install");
        }

        return force;
    }

    protected void startForceInstallCount(XUIInstallConfirmContract.View view) {
        // A new handler is built only if none is running; a handler that stopped on its own stays
        // referenced but reports not started, so it gets replaced.
        if (!isCountingDown()) {
            forceInstallCountDownHandler = new XUIForceInstallCountDownHandler(view, this);
            forceInstallCountDownHandler.start();
        }
    }

    protected void stopForceInstallCount() {
        if (forceInstallCountDownHandler != null) {
            forceInstallCountDownHandler.stop();
            // Dropping the reference makes isCountingDown false, so a later start builds a fresh
            // executor, since a shut-down executor cannot take new tasks.
            forceInstallCountDownHandler = null;
        }
    }

    private boolean isCountingDown() {
        return forceInstallCountDownHandler != null && forceInstallCountDownHandler.isStarted();
    }

    private void initializeNotification() {
        clearNotification();

        // The general update indicator is set only when no postpone is active (status 0);
        // otherwise the notification is left cleared.
        if (XDBPostPoneAdp.xdbGetDownloadPostponeStatus() == 0) {
            XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_FOTA_UPDATE);
        }
    }

    private void showPostponeNotification() {
        clearNotification();

        XUINotificationManager.getInstance().xuiSetIndicator(XUINotificationType.XUI_INDICATOR_UPDATE_POSTPONE);
    }

    @Override
    protected String getHeadText() {
        return FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_INSTALL_CONFIRM);
    }

    protected String getCautionsDescriptionText() {
        String cautionsDescriptionText;

        if (isForceInstall()) {
            cautionsDescriptionText = FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_FORCE);
            // A -1 id makes this extra line skipped; each line that is present is appended after a
            // newline.
            if (StringChanger.STR_FOTA_CAUTIONS_DETAILS_FORCE_2 != -1) {
                cautionsDescriptionText += "\n" + FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_FORCE_2);
            }
        } else {
            cautionsDescriptionText = FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS);
            if (StringChanger.STR_FOTA_CAUTIONS_DETAILS_2 != -1) {
                cautionsDescriptionText += "\n" + FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_2);
            }
            if (StringChanger.STR_FOTA_CAUTIONS_DETAILS_3 != -1) {
                cautionsDescriptionText += "\n" + FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_CAUTIONS_DETAILS_3);
            }
        }

        return cautionsDescriptionText;
    }

    @Override
    protected String getLeftBottomButtonTitleText() {
        return isAvailablePostponeCount() ? FotaProviderApplication.getContext().getString(R.string.STR_BTN_LATER)
                                            : FotaProviderApplication.getContext().getString(R.string.STR_BTN_CANCEL);
    }

    @Override
    protected String getRightBottomButtonTitleText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_BTN_INSTALL_NOW);
    }

    /**
     * Counts down from 30 to 0 once per second on a single scheduled thread while holding a wake
     * lock; view and model are held weakly, so if either is collected the countdown stops without
     * installing.
     */
    static class XUIForceInstallCountDownHandler {

        enum State {STARTED, STOPPED}

        private static final int COUNT_DOWN_STEP = 1;
        private static final int COUNT_DOWN_START = 30;

        private final WeakReference<XUIInstallConfirmContract.View> viewReference;
        private final WeakReference<XUIInstallConfirmModel> modelReference;
        private final ScheduledExecutorService scheduledExecutorService;

        /**
         * Read and written on the scheduler thread and reset to 30 by stop.
         */
        private int remainingTime = COUNT_DOWN_START;
        private XUIForceInstallCountDownHandler.State state;

        XUIForceInstallCountDownHandler(XUIInstallConfirmContract.View viewReferent, XUIInstallConfirmModel modelReferent) {
            viewReference = new WeakReference<>(viewReferent);
            modelReference = new WeakReference<>(modelReferent);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            state = XUIForceInstallCountDownHandler.State.STOPPED;
        }

        void start() {
            state = XUIForceInstallCountDownHandler.State.STARTED;

            XDMDmUtils.getInstance().xdmWakeLockAcquire("FotaProvider_Install");

            // With an initial delay of 0 the first tick shows 30 immediately; ticks for 30 down to
            // 0 take 31 runs, so installation starts about 30 seconds after start.
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    Log.I("remainingTime: " + remainingTime);
                    final XUIInstallConfirmContract.View view = viewReference.get();
                    final XUIInstallConfirmModel model = modelReference.get();

                    if (view != null && model != null) {
                        // Copied because remainingTime is decremented right after posting, before
                        // the UI runnable may run.
                        final int shownTime = remainingTime;
                        view.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.xuiSetHeadText(getHeadTextForForceInstall(shownTime));
                            }
                        });

                        // At zero the handler stops, starts installation and closes the view;
                        // startInstall also runs stopForceInstallCount on the model, clearing its
                        // reference to this handler.
                        if (remainingTime == 0) {
                            stop();
                            Log.I("Install Timer ends!!");

                            model.startInstall();

                            view.finish();
                        }

                        // Also runs on the final tick after stop has reset the count to 30; the
                        // shut-down executor runs no further periodic ticks, so that value is
                        // never shown.
                        remainingTime -= COUNT_DOWN_STEP;
                    } else {
                        Log.W("view: " + view + ", model: " + model);
                        stop();
                    }
                }
            }, 0, COUNT_DOWN_STEP, TimeUnit.SECONDS);
        }

        void stop() {
            Log.I("");

            XDMDmUtils.getInstance().xdmWakeLockRelease();

            // Under the default executor policy shutdown cancels the periodic task, and the
            // executor cannot be restarted, which is why the model builds a new handler for each
            // countdown.
            scheduledExecutorService.shutdown();

            remainingTime = COUNT_DOWN_START;

            state = XUIForceInstallCountDownHandler.State.STOPPED;
        }

        boolean isStarted() {
            return state == XUIForceInstallCountDownHandler.State.STARTED;
        }

        private String getHeadTextForForceInstall(int remainingTime) {
            // The format string receives the seconds left as its single argument.
            return String.format(FotaProviderApplication.getContext().getString(StringChanger.STR_FOTA_INSTALL_CONFIRM_FORCE), remainingTime);
        }
    }
}
