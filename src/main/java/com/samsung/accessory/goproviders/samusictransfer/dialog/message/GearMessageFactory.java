/*
 * Builds the text and button actions of the music-transfer app's alert dialogs from a Bundle.
 * obtainMessage reads the result code stored under EXTRA_RESULT_CODE and creates one nested
 * AbsGearMessage subclass. That subclass supplies the title, body, checkbox and button labels from
 * string resources. When a button is pressed, it calls ServiceSendUtils, updates
 * TransferPreferenceUtils, or finishes the hosting Activity. The duplicate-track message works
 * through a queue of duplicates carried in its bundle. It re-broadcasts itself with shorter lists
 * until every duplicate is decided, then sends the collected audio ids in one call.
 */
package com.samsung.accessory.goproviders.samusictransfer.dialog.message;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.Sendable;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment.ViewHolder;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.SendItemInfo;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

public final class GearMessageFactory {
    private static final String TAG = GearMessageFactory.class.getSimpleName();

    /**
     * Simple class names of three nested message types, exposed as string tags so other code can
     * refer to these dialogs. They follow any rename of the nested classes automatically.
     */
    public final static String COOL_DOWN_TAG = CoolDownMessage.class.getSimpleName();
    public final static String POWER_CONSUMPTION_TAG = PowerConsumptionMessage.class.getSimpleName();
    public final static String APPLY_TAG = ApplyMessage.class.getSimpleName();

    /**
     * Consecutive codes 10000 to 10008 carried under EXTRA_RESULT_CODE. obtainMessage maps each
     * one to exactly one message class, so a new code needs both a constant here and a case in
     * that switch.
     */
    public final static class ResultCode {
        public final static int LOW_MEMORY_MESSAGE = 10000;
        public final static int LOW_MEMORY_TRANSFER = 10001;
        public final static int FAILED = 10002;
        public final static int DUPLICATE_TRACK = 10003;
        public final static int UNSUPPORT_FORMAT_FILE_CHECK = 10004;
        public final static int AUTO_TRANSFER = 10005;
        public final static int COOL_DOWN = 10006;
        public final static int POWER_CONSUMPTION = 10007;
        public final static int APPLY = 10008;
    }

    public static final String TOTAL_SIZE = "total_size";
    /**
     * EXTRA_RESULT_CODE holds one of the ResultCode values; the other extras each message reads
     * come from the same bundle.
     */
    public static final String EXTRA_RESULT_CODE = "extra_result_code";

    /**
     * Creates a fresh message object on every call and hands it the whole bundle, so each message
     * reads its own extras later. A missing result key reads as 0. Like any unlisted code, it
     * falls through to default and returns null, so callers must handle a null message.
     */
    public static IDialogMessage obtainMessage(Activity activity, Bundle bundle) {
        IDialogMessage message = null;

        int resultCode = bundle.getInt(EXTRA_RESULT_CODE);
        iLog.d(TAG, "obtainMessage resultCode: " + resultCode);
        switch (resultCode) {
            case ResultCode.LOW_MEMORY_MESSAGE :
                message = LowMemoryMessage.obtain(activity, bundle);
                break;
            case ResultCode.LOW_MEMORY_TRANSFER :
                message = LowMemoryTransferMessage.obtain(activity, bundle);
                break;
            case ResultCode.FAILED :
                message = FailedMessage.obtain(activity, bundle);
                break;
            case ResultCode.DUPLICATE_TRACK :
                message = DuplicateTrackMessage.obtain(activity, bundle);
                break;
            case ResultCode.UNSUPPORT_FORMAT_FILE_CHECK :
                message = UnsupportFormatFileCheckMessage.obtain(activity, bundle);
                break;
            case ResultCode.AUTO_TRANSFER :
                message = AutoTransferMessage.obtain(activity, bundle);
                break;
            case ResultCode.COOL_DOWN :
                message = CoolDownMessage.obtain(activity, bundle);
                break;
            case ResultCode.POWER_CONSUMPTION :
                message = PowerConsumptionMessage.obtain(activity, bundle);
                break;
            case ResultCode.APPLY :
                message = ApplyMessage.obtain(activity, bundle);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Shown for LOW_MEMORY_MESSAGE and offers only an OK button.
     */
    private static class LowMemoryMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new LowMemoryMessage(activity, bundle);
        }

        protected LowMemoryMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return mActivity.getString(R.string.cant_transfer_tracks);
        }

        @Override
        public String getContent() {
            return mActivity.getString(R.string.low_memory_auto_content);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.ok);
        }

        /**
         * Cancels the send in progress, then turns auto transfer off in preferences. Both calls
         * use the application context; the Activity is not finished here.
         */
        @Override
        public void doPositive(ViewHolder viewHolder) {
            Context appContext = mActivity.getApplicationContext();
            ServiceSendUtils.cancel(appContext);
            TransferPreferenceUtils.setAutoEnabled(appContext, false);
        }
    }

    /**
     * Has no title. Retry asks ServiceSendUtils to run the send again, while Cancel closes the
     * hosting Activity.
     */
    private static class FailedMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new FailedMessage(activity, bundle);
        }

        protected FailedMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getContent() {
            // The wording depends on whether UiUtils judges the connected gear's name to be a
            // watch name; the same choice appears in LowMemoryTransferMessage.
            String gearName = UiUtils.getGearName(mActivity);
            int resId;
            if (UiUtils.isWatchString(gearName)) {
                resId = R.string.couldnt_add_tracks_to_watch;
            } else {
                resId = R.string.failed_to_transfer;
            }
            return mActivity.getString(resId);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.retry);
        }

        @Override
        public String getNegativeText() {
            return mActivity.getString(R.string.cancel);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            Context appContext = mActivity.getApplicationContext();
            ServiceSendUtils.retry(appContext);
        }

        @Override
        public void doNegative(ViewHolder viewHolder) {
            mActivity.finish();
        }
    }

    /**
     * Public, unlike the other messages. Its bundle holds two lists: duplicate_info, the tracks
     * still awaiting a replace-or-skip answer, and send_info, the tracks already chosen for
     * sending. Each answer either moves the head of duplicate_info into send_info or drops it.
     */
    public static class DuplicateTrackMessage extends AbsGearMessage {

        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new DuplicateTrackMessage(activity, bundle);
        }

        DuplicateTrackMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return mActivity.getString(R.string.replace_track);
        }

        @Override
        public String getContent() {
            // Names only the first pending duplicate, so duplicate_info must hold at least one
            // item when this runs. For example, with [A, B] the text shows A's title.
            List<SendItemInfo> duplicateInfos = mBundle.getParcelableArrayList("duplicate_info");
            String gearName = UiUtils.getGearName(mActivity);
            int resId;
            if (UiUtils.isWatchString(gearName)) {
                resId = R.string.duplicated_track_message_watch;
            } else {
                resId = R.string.duplicated_track_message;
            }
            return mActivity.getString(resId, duplicateInfos.get(0).mTitle);
        }

        @Override
        public String getCheckboxText() {
            // The checkbox applies the current answer to every remaining duplicate instead of
            // asking one by one.
            return mActivity.getString(R.string.apply_to_all_items);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.replace);
        }

        @Override
        public String getNegativeText() {
            return mActivity.getString(R.string.cancel);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            Context appContext = mActivity.getApplicationContext();

            List<SendItemInfo> duplicateList = mBundle.getParcelableArrayList("duplicate_info");
            List<SendItemInfo> sendList = mBundle.getParcelableArrayList("send_info");
            // The checkbox is read from the dialog's ViewHolder, so it must exist whenever this
            // message is shown.
            boolean isChecked = viewHolder.checkBox.isChecked();

            iLog.d(TAG, "positive duplicateSize: " + duplicateList.size() + ", sendSize: " + sendList.size() + ", isChecked: " + isChecked);

            // Example: duplicates [A, B, C], send [X], box unchecked. A joins send, giving [X, A],
            // and the duplicates become [B, C]. The same dialog is then requested again through a
            // local broadcast carrying both lists. With only one duplicate left, or with the box
            // checked, the else branch runs instead.
            if (duplicateList.size() > 1 && !isChecked) { // one by one
                SendItemInfo info = duplicateList.get(0);
                sendList.add(info);

                duplicateList.remove(0);

                Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog");

                Bundle bundle = new Bundle();
                // The result code must be DUPLICATE_TRACK so that obtainMessage rebuilds this same
                // message type from the re-broadcast bundle.
                bundle.putInt(EXTRA_RESULT_CODE, ResultCode.DUPLICATE_TRACK);
                bundle.putParcelableArrayList("duplicate_info", (ArrayList<? extends android.os.Parcelable>) duplicateList);
                bundle.putParcelableArrayList("send_info", (ArrayList<? extends android.os.Parcelable>) sendList);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

            } else { // replace all
                // Replace all appends every remaining duplicate. For example, [X] plus [A, B, C]
                // sends the ids of X, A, B and C in that order.
                sendList.addAll(duplicateList);
                long[] audioIds = getAudioIds(sendList);
                ServiceSendUtils.sendFilesDirect(appContext, audioIds);
            }
        }

        @Override
        public void doNegative(ViewHolder viewHolder) {
            // Skips duplicates instead of replacing them, so send_info is never added to on this
            // path.
            Context appContext = mActivity.getApplicationContext();

            List<SendItemInfo> duplicateList = mBundle.getParcelableArrayList("duplicate_info");
            List<SendItemInfo> sendList = mBundle.getParcelableArrayList("send_info");
            boolean isChecked = viewHolder.checkBox.isChecked();

            iLog.d(TAG, "doNegative duplicateSize: " + duplicateList.size() + ", sendSize: " + sendList.size() + ", isChecked: " + isChecked);

            // Checked skips every remaining duplicate at once. If nothing was chosen for sending,
            // the send state is reset to NONE and the Activity finishes; otherwise only send_info
            // is sent.
            if (isChecked) { // all cancel
                if (sendList.size() == 0) {
                    TransferPreferenceUtils.setSendState(appContext, TransferPreferenceUtils.SendState.NONE);
                    mActivity.finish();
                } else {
                    long[] audioIds = getAudioIds(sendList);
                    ServiceSendUtils.sendFilesDirect(appContext, audioIds);
                }
            } else { // cancel one by one
                // Drops the current head; for example, [A, B] becomes [B], which is shown again by
                // broadcast. If that was the last duplicate, the same end handling as the checked
                // case runs.
                duplicateList.remove(0);
                if (duplicateList.size() == 0) {
                    if (sendList.size() == 0) {
                        TransferPreferenceUtils.setSendState(appContext, TransferPreferenceUtils.SendState.NONE);
                        mActivity.finish();
                    } else {
                        long[] audioIds = getAudioIds(sendList);
                        ServiceSendUtils.sendFilesDirect(appContext, audioIds);
                    }
                } else {
                    Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog");
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_RESULT_CODE, ResultCode.DUPLICATE_TRACK);
                    bundle.putParcelableArrayList("duplicate_info", (ArrayList<? extends android.os.Parcelable>) duplicateList);
                    bundle.putParcelableArrayList("send_info", (ArrayList<? extends android.os.Parcelable>) sendList);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * OK passes the ids stored under checked_item_ids to ServiceSendUtils.saveAuto and then closes
     * the Activity; Cancel only closes it.
     */
    private static class UnsupportFormatFileCheckMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new UnsupportFormatFileCheckMessage(activity, bundle);
        }

        protected UnsupportFormatFileCheckMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return mActivity.getString(R.string.attention);
        }

        @Override
        public String getContent() {
            return mActivity.getString(R.string.unsupported_file_format_playlist);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.ok);
        }

        @Override
        public String getNegativeText() {
            return mActivity.getString(R.string.cancel);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            long[] checkedIds = mBundle.getLongArray("checked_item_ids");
            Context appContext = mActivity.getApplicationContext();
            ServiceSendUtils.saveAuto(appContext, checkedIds);
            mActivity.finish();
        }

        @Override
        public void doNegative(ViewHolder viewHolder) {
            mActivity.finish();
        }
    }

    /**
     * Informational message whose single OK button only closes the Activity.
     */
    private static class AutoTransferMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new AutoTransferMessage(activity, bundle);
        }

        protected AutoTransferMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return mActivity.getString(R.string.attention);
        }

        @Override
        public String getContent() {
            return mActivity.getString(R.string.auto_sync_dialog_message);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.ok);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            mActivity.finish();
        }
    }

    /**
     * Informational message whose single OK button only closes the Activity; it shares its title
     * resource with LowMemoryMessage.
     */
    private static class CoolDownMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new CoolDownMessage(activity, bundle);
        }

        protected CoolDownMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return mActivity.getString(R.string.cant_transfer_tracks);
        }

        @Override
        public String getContent() {
            return mActivity.getString(R.string.cool_down_explanation);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.ok);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            mActivity.finish();
        }
    }

    /**
     * Offers a do-not-show-again checkbox. Both buttons record a log event through
     * SAMTransferLogUtil with the same first argument and different second arguments.
     */
    private static class PowerConsumptionMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new PowerConsumptionMessage(activity, bundle);
        }

        protected PowerConsumptionMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return mActivity.getString(R.string.power_consumption_title);
        }

        @Override
        public String getContent() {
            return mActivity.getString(R.string.power_consumption_content);
        }

        @Override
        public String getCheckboxText() {
            return mActivity.getString(R.string.do_not_show_again);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.ok);
        }

        @Override
        public String getNegativeText() {
            return mActivity.getString(R.string.cancel);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            // The checkbox state is logged as 1 or 0, and a checked box is also persisted as the
            // dialog-info flag.
            SAMTransferLogUtil.insertSALog("403",
                    "4013",
                    viewHolder.checkBox.isChecked() ? "1" : "0");
            if (viewHolder.checkBox.isChecked()) {// don't show again
                TransferPreferenceUtils.setDialogInfoChecked(mActivity.getApplicationContext(), true);
            }

            // The CHAGE_AUTO_ENABLED action, addressed to TransferService, is passed straight to
            // AgentUtils.onStartCommand rather than to Context.startService.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mActivity, TransferService.class));
            intent.setAction("com.samsung.accessory.goproviders.samusictransfer.service.action.CHAGE_AUTO_ENABLED");
            AgentUtils.getInstance(mActivity).onStartCommand(intent);
        }

        @Override
        public void doNegative(ViewHolder viewHolder) {
            SAMTransferLogUtil.insertSALog("403",
                    "4012");
            // Cancel turns auto transfer off in preferences and leaves the Activity open.
            TransferPreferenceUtils.setAutoEnabled(mActivity.getApplicationContext(), false);
        }
    }

    /**
     * Uses the same title and content choice as FailedMessage, but its only button cancels the
     * send and closes the Activity.
     */
    private static class LowMemoryTransferMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new LowMemoryTransferMessage(activity, bundle);
        }

        protected LowMemoryTransferMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getContent() {
            String gearName = UiUtils.getGearName(mActivity);
            int resId;
            if (UiUtils.isWatchString(gearName)) {
                resId = R.string.couldnt_add_tracks_to_watch;
            } else {
                resId = R.string.failed_to_transfer;
            }
            return mActivity.getString(resId);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.ok);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            Context appContext = mActivity.getApplicationContext();
            ServiceSendUtils.cancel(appContext);
            mActivity.finish();
        }

    }

    /**
     * Has three buttons. Apply calls send() only when the host Activity implements Sendable, and
     * Discard closes the Activity. The title and the Cancel action are inherited from
     * AbsGearMessage.
     */
    private static class ApplyMessage extends AbsGearMessage {
        public static IDialogMessage obtain(Activity activity, Bundle bundle) {
            return new ApplyMessage(activity, bundle);
        }

        protected ApplyMessage(Activity activity, Bundle data) {
            super(activity, data);
        }

        @Override
        public String getContent() {
            return mActivity.getString(R.string.apply_dialog_message);
        }

        @Override
        public String getPositiveText() {
            return mActivity.getString(R.string.apply);
        }

        @Override
        public String getNegativeText() {
            return mActivity.getString(R.string.cancel);
        }

        @Override
        public String getNeutralText() {
            return mActivity.getString(R.string.discard);
        }

        @Override
        public void doPositive(ViewHolder viewHolder) {
            // If the host is not Sendable, pressing Apply does nothing here.
            if (mActivity instanceof Sendable) {
                ((Sendable) mActivity).send();
            }
        }

        @Override
        public void doNeutral(ViewHolder viewHolder) {
            mActivity.finish();
        }

    }

    /**
     * Converts each item's mSourceId to a long with Long.valueOf, keeping list order. An empty
     * list gives an empty array.
     */
    private static long[] getAudioIds(List<SendItemInfo> sendList) {
        long[] audioIds = new long[sendList.size()];
        int i = 0;
        for (SendItemInfo info : sendList) {
            audioIds[i++] = Long.valueOf(info.mSourceId);
        }
        return audioIds;
    }
}
