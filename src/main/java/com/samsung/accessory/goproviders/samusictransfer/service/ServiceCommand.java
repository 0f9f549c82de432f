/*
 * Turns transfer requests from the app into action intents and hands them straight to the
 * TransferService instance obtained from AgentUtils, calling its onStartCommand instead of going
 * through the system. One lazily created instance holds the application context. Send and save
 * requests carry track or playlist id arrays as extras, and cancel and the free-space check first
 * test that an instance is returned. Callback registration also asks AgentUtils to deliver the
 * agent later and registers on it when it becomes available.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.sdk.accessory.SAAgentV2;

public final class ServiceCommand {
    private static ServiceCommand mServiceCommand;
    private static final String TAG = ServiceCommand.class.getSimpleName();

    private final Context mContext;

    /**
     * Created on first call; later calls return the same object and ignore the context passed.
     */
    public static ServiceCommand getInstance(Context ctx) {
        if (mServiceCommand == null) {
            mServiceCommand = new ServiceCommand(ctx);
        }

        return mServiceCommand;
    }

    private ServiceCommand(Context ctx) {
        // Application context, so the singleton does not hold an Activity or other short-lived
        // context.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Builds a bare intent with only the action set; no component is attached because it is handed
     * directly to onStartCommand.
     */
    private Intent getServiceIntent(String action) {
        Intent i = new Intent(action);

        return i;
    }

    public void sendFilesManual(final long[] trackIds) {
        // A null array is logged as a count of 0, and the null is still put into the extra.
        iLog.d(TAG, "sendFilesManual - trackIds:" + (trackIds == null ? 0 : trackIds.length));

        Intent intent = getServiceIntent("com.samsung.accessory.goproviders.samusictransfer.service.action.SEND_MANUAL");
        intent.putExtra("track_ids", trackIds);

        AgentUtils.getInstance(mContext).onStartCommand(intent);
    }

    public void sendFilesDirect(final long[] trackIds) {
        iLog.d(TAG, "sendFilesDirect - trackIds:" + (trackIds == null ? 0 : trackIds.length));

        Intent intent = getServiceIntent("com.samsung.accessory.goproviders.samusictransfer.service.action.SEND_DIRECT");
        intent.putExtra("track_ids", trackIds);

        AgentUtils.getInstance(mContext).onStartCommand(intent);
    }

    public void saveAuto(long[] playlistIds) {
        iLog.d(TAG, "saveAuto - ids:" + (playlistIds == null ? 0 : playlistIds.length));
        final Intent intent = getServiceIntent("com.samsung.accessory.goproviders.samusictransfer.service.action.SAVE_AUTO");
        intent.putExtra("playlist_ids", playlistIds);

        AgentUtils.getInstance(mContext).onStartCommand(intent);
    }

    // thread - PowerSaveReceiver
    public void cancel() {
        TransferService transferService = AgentUtils.getInstance(mContext);
        iLog.d(TAG, "cancel transferService: " + transferService);

        // Skips the cancel when no service instance is returned.
        if (transferService != null) {
            Intent intent = getServiceIntent("com.samsung.accessory.goproviders.samusictransfer.service.action.CANCEL");

            AgentUtils.getInstance(mContext).onStartCommand(intent);
        }
    }

    public void retry() {
        iLog.d(TAG, "retry");
        Intent intent = getServiceIntent("com.samsung.accessory.goproviders.samusictransfer.service.action.RETRY");

        AgentUtils.getInstance(mContext).onStartCommand(intent);

    }

    public void checkFreeSpace() {
        TransferService transferService = AgentUtils.getInstance(mContext);
        iLog.d(TAG, "checkFreeSpace");
        if (transferService != null) {
            Intent intent = getServiceIntent("com.samsung.accessory.goproviders.samusictransfer.service.action.CHECK_FREE_SPACE");

            AgentUtils.getInstance(mContext).onStartCommand(intent);
        }

    }

    public void registerSendFilesCallback(final ICoreTransferService.IServiceSendFilesCallback callback) {
        // If an instance is returned now it is registered directly below; the callback also
        // registers on the agent once it becomes available. Errors from the request are ignored.
        final TransferService transferService = AgentUtils.getInstanceCallback(mContext, new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                ((TransferService) agent).registerSendFilesCallback(callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
        iLog.d(TAG, "registerSendFilesCallback transferService: " + transferService);
        if (transferService != null) {
            transferService.registerSendFilesCallback(callback);
        }
    }

    public void unregisterSendFilesCallback(final ICoreTransferService.IServiceSendFilesCallback callback) {
        // Mirrors registerSendFilesCallback, for removal.
        final TransferService transferService = AgentUtils.getInstanceCallback(mContext, new SAAgentV2.RequestAgentCallback() {
            @Override
            public void onAgentAvailable(SAAgentV2 agent) {
                ((TransferService) agent).unregisterSendFilesCallback(callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
        iLog.d(TAG, "unregisterSendFilesCallback transferService: " + transferService);
        if (transferService != null) {
            transferService.unregisterSendFilesCallback(callback);
        }
    }

}
