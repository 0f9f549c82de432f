/*
 * Declares registration of callbacks that report per-file progress counts and a final result with
 * success and failure counts for a file send, delivered on a worker thread.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.support.annotation.WorkerThread;

public interface ICoreTransferService {

    void registerSendFilesCallback(IServiceSendFilesCallback callback);

    void unregisterSendFilesCallback(IServiceSendFilesCallback callback);

    interface IServiceSendFilesCallback {
        
        @WorkerThread
        void onProgress(String fileName, int succebeesNum, int failuresNum, int totalNum);

        @WorkerThread
        void onCompleted(int result, int succebeesNum, int failuresNum);
        
    }
}
