/*
 * Static entry points that forward each transfer request and callback registration to the
 * ServiceCommand singleton for the given context, so callers need not hold that object.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.Context;

public class ServiceSendUtils {

    /**
     * Private constructor, since only the static methods are used.
     */
    private ServiceSendUtils() {
    }

    public static void sendFilesManual(Context ctx, long[] trackIds) {
        ServiceCommand.getInstance(ctx).sendFilesManual(trackIds);
    }

    public static void sendFilesDirect(Context ctx, long[] trackIds) {
        ServiceCommand.getInstance(ctx).sendFilesDirect(trackIds);
    }

    public static void saveAuto(Context ctx, long[] playlistIds) {
        ServiceCommand.getInstance(ctx).saveAuto(playlistIds);
    }

    // thread - PowerSaveReceiver
    public static void cancel(Context ctx) {
        // Only the first context ever passed to ServiceCommand.getInstance is kept; later contexts
        // here serve only to look it up.
        ServiceCommand.getInstance(ctx).cancel();
    }

    public static void retry(Context ctx) {
        ServiceCommand.getInstance(ctx).retry();
    }

    public static void registerSendFilesCallback(Context ctx, ICoreTransferService.IServiceSendFilesCallback callback) {
        ServiceCommand.getInstance(ctx).registerSendFilesCallback(callback);
    }

    public static void unregisterSendFilesCallback(Context ctx, ICoreTransferService.IServiceSendFilesCallback callback) {
        ServiceCommand.getInstance(ctx).unregisterSendFilesCallback(callback);
    }

}
