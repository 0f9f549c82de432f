/*
 * Reacts to Wi-Fi Direct broadcasts to start or stop screen mirroring through ProviderServiceImpl.
 * When peers change and no wireless display is connecting or connected, each available display's
 * name and address goes to the agent in a start-mirroring intent. The agent is the instance held
 * by WifiDisplayCtrl, or one requested from SAAgentV2. A connection-change broadcast that reports
 * no connected network sends a disconnect intent to the agent stored in mProviderServiceImpl. That
 * field is the only state the two branches share, so the disconnect reaches an agent only if this
 * same receiver instance obtained one earlier.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;
import android.hardware.display.SemWifiDisplayStatus;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class DisplayDeviceListReceiver extends BroadcastReceiver{
    /**
     * Set in the peers-changed branch, either directly or later from the requestAgent callback;
     * the disconnect branch only reads it.
     */
    private ProviderServiceImpl mProviderServiceImpl = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.logd(new Exception(), "DisplayDeviceListReceiver::onReceive - Change Display connection. (context: " + context.toString() + ")");

        DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        final String strAction = intent.getAction();
        Debug.logd(new Exception(), strAction);

        if (strAction.equals("android.net.wifi.p2p.PEERS_CHANGED")) {
            Debug.logd(new Exception(), "try to get display status");
            // The status is queried twice; the display list comes from this first result and the
            // active state from the second.
            SemWifiDisplayStatus mWifiDisplayStatus = SemDisplayManager.semGetWifiDisplayStatus(mDisplayManager);
            int displayState = SemDisplayManager.semGetWifiDisplayStatus(mDisplayManager).getActiveDisplayState();
            // 1: connecting, 2: connected
            if (displayState == 1 || displayState == 2) {
                Debug.logd(new Exception(), "Display state is already connecting or connected.");
            } else {
                // Every available display with an address gets its own start command, so with two
                // such displays onStartCommand runs twice, in list order when the agent is already
                // held.
                for (SemWifiDisplay semWifiDisplay : mWifiDisplayStatus.getDisplays()) {
                    if (semWifiDisplay.isAvailable()) {
                        Debug.logd(new Exception(), semWifiDisplay.getDeviceAddress());
                        if (semWifiDisplay.getDeviceAddress() != null) {
                            final Intent intentProviderServiceImpl = new Intent(context, ProviderServiceImpl.class);
                            intentProviderServiceImpl.setAction("com.samsung.accessory.saproviders.sacameracontrolprovider.START_MIRRORING");
                            intentProviderServiceImpl.putExtra("device-name", semWifiDisplay.getDeviceName());
                            intentProviderServiceImpl.putExtra("device-address", semWifiDisplay.getDeviceAddress());
                            Debug.logd(new Exception(), "Device name: " + semWifiDisplay.getDeviceName() + ", Device Address: " + semWifiDisplay.getDeviceAddress());

                            // Looked up again for each display; if WifiDisplayCtrl has no
                            // instance, the agent is requested and the intent is delivered only
                            // after onReceive has returned.
                            mProviderServiceImpl = com.samsung.accessory.saproviders.sacameracontrolprovider.WifiDisplayCtrl.getProviderServiceImpl();
                            if (mProviderServiceImpl == null) {
                                SAAgentV2.requestAgent(context.getApplicationContext(), ProviderServiceImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
                                    @Override
                                    public void onAgentAvailable(SAAgentV2 agent) {
                                        Debug.logd(new Exception(), "onAgentAvailable()");

                                        mProviderServiceImpl = ((ProviderServiceImpl) agent);
                                        mProviderServiceImpl.onStartCommand(intentProviderServiceImpl, 0, 0);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Debug.logd(new Exception(), "onError");
                                    }
                                });
                            } else {
                                mProviderServiceImpl.onStartCommand(intentProviderServiceImpl, 0, 0);
                            }
                        } else {
                            Debug.logd(new Exception(), "device address is null");
                        }
                    } else {
                        Debug.logd(new Exception(), "display is not available");
                    }
                }
            }
        } else if (strAction.equals("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")) {

            Debug.logd(new Exception(), "p2p connection changed");

            // This status is read only to log whether a display is still connecting or connected;
            // it does not change what follows.
            SemDisplayManager.semGetWifiDisplayStatus(mDisplayManager);
            int displayState = SemDisplayManager.semGetWifiDisplayStatus(mDisplayManager).getActiveDisplayState();
            if (displayState == 1 || displayState == 2) {
                Debug.logd(new Exception(), "Display state is connecting or connected.");
            } else {
                Debug.logd(new Exception(), "Display state is disconnected.");
            }

            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // A missing network-info extra is treated the same as a reported loss of connection.
            if (networkInfo != null && networkInfo.isConnected() == true) {
                Debug.logd(new Exception(), "P2P connection changed - connected with the other device");
            } else {
                Debug.logd(new Exception(), "P2P connection changed - DISCONNECTED");
                final Intent intentProviderServiceImpl = new Intent(context, ProviderServiceImpl.class);
                intentProviderServiceImpl.setAction("com.samsung.accessory.saproviders.sacameracontrolprovider.WFD_DISCONNECTED");

                // If this instance never obtained an agent, the disconnect is only logged and not
                // delivered.
                if (mProviderServiceImpl == null){
                    Debug.logd(new Exception(), "mProviderServiceImpl is null");
                } else {
                    mProviderServiceImpl.onStartCommand(intentProviderServiceImpl, 0, 0);
                }
            }
        }
    }
}
