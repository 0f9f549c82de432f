package com.samsung.android.weather.resource.eula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.resource.broadcast.IntentUtil;
import com.samsung.android.weather.resource.util.ToastUtil;
import com.samsung.android.weather.service.provider.InternalNetworkRetriever;

/**
 * Obtains the user's agreement to use the current location. With location services and the
 * network ready the listener is told at once (onUserAgrrement). With location services off, the
 * location settings are opened (request code IntentUtil.LOCATION_SETTING_REQUEST_CODE) and the
 * answer waits for the return from there. Every other state is a refusal with its
 * Constants location code.
 */
public class EULAManager {

    private static final String LOG_TAG = "EULA";

    private Context mContext;
    private final int mMode;
    private InternalNetworkRetriever mRetriever;
    private EULAListener mPendingListener;

    public interface EULAListener {
        void onUserRefusal(int errorCode);

        void onUserAgrrement();

        Activity getUIContext();
    }

    /**
     * @param mode the caller's mode (0: settings screen)
     * @param retriever the data service the agreed request will go to
     */
    public EULAManager(Context context, int mode, InternalNetworkRetriever retriever) {
        mContext = context;
        mMode = mode;
        mRetriever = retriever;
    }

    public void getUserAgreement(Activity activity, EULAListener listener) {
        int state = DeviceUtil.getLocationCheck(activity);
        SLog.d(LOG_TAG, "getUserAgreement] mode=" + mMode + ", state=" + state);
        switch (state) {
            case Constants.LOCATION_READY:
            case Constants.LOCATION_SERVICE_GPS_ONLY:
                mPendingListener = null;
                listener.onUserAgrrement();
                break;
            case Constants.DISABLE_LOCATION_SERVICES:
                mPendingListener = listener;
                ToastUtil.makeText(activity, R.string.enable_location_services);
                IntentUtil.startLocationSettingActivity(activity, true);
                break;
            case Constants.NETWORK_UNAVAILABLE:
                mPendingListener = null;
                ToastUtil.makeText(activity, R.string.message_network_unavailable);
                listener.onUserRefusal(state);
                break;
            default:
                mPendingListener = null;
                listener.onUserRefusal(state);
                break;
        }
    }

    /** Back on the screen: a pending request is agreed once location services are on. */
    public void onResume() {
        if (mPendingListener != null && mPendingListener.getUIContext() != null) {
            int state = DeviceUtil.getLocationCheck(mPendingListener.getUIContext());
            if (state == Constants.LOCATION_READY || state == Constants.LOCATION_SERVICE_GPS_ONLY) {
                EULAListener listener = mPendingListener;
                mPendingListener = null;
                listener.onUserAgrrement();
            }
        }
    }

    /** The return from the location settings answers the pending request. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != IntentUtil.LOCATION_SETTING_REQUEST_CODE || mPendingListener == null) {
            return;
        }
        EULAListener listener = mPendingListener;
        mPendingListener = null;
        int state = DeviceUtil.getLocationCheck(activity);
        if (state == Constants.LOCATION_READY || state == Constants.LOCATION_SERVICE_GPS_ONLY) {
            listener.onUserAgrrement();
        } else {
            listener.onUserRefusal(state);
        }
    }

    public void destroy() {
        mPendingListener = null;
        mRetriever = null;
        mContext = null;
    }
}
