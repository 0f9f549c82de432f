/*
 * Builds a settings card holding one mobile-networks row. The card is shown only while that row is
 * not GONE, and the row is enabled or disabled as the watch connects, disconnects or enters ups or
 * scs mode. onCreateView creates a SettingsCardPresenter that pushes connection state back through
 * the SettingsCardInterface.View callbacks, and onResume and onBackendConnected ask it to re-run
 * that check. Tapping the row either lets eSIMUtil open a screen directly or requests operator
 * info behind a waiting dialog. The two handle methods later close that dialog and choose the next
 * screen from the result.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.EsimLog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.util.HashSet;
import java.util.Set;

public class SettingsCard4 extends GearCardCollection implements SettingsCardInterface.View, HostManagerConnectionInterface {
    private static final String TAG = SettingsCard4.class.getSimpleName();
    private Context mContext;
    private LinearLayout settingsView;
    /**
     * The single card returned to the card manager; onCreateView fills in its cardView and
     * visibility, and afterwards only notifyCardVisibilityIfChanged changes its visibility.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD4, 2400);

    //menu
    private RelativeLayout mMobileNetworks;

    private SettingsCardInterface.Presenter mPresenter;
    private String device_type;
    private String mDeviceId;
    private String mDeviceName;
    private LayoutInflater inflater;
    private HostManagerInterface mHostManagerInterface;

    /**
     * Non-null only while an operator-info reply is awaited. Both handle methods act only when it
     * is set and clear it after dismissing, so a second reply is just logged.
     */
    private CommonDialog commonDialogWaiting;

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView: ");
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext, this);
        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        setCardName(CardsName.SETTING_CARD4);
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        supportCapabilityCheck();
        settingCard.cardView = settingsView;
        // Recomputed here because notifyCardVisibilityIfChanged may already have run inside
        // supportCapabilityCheck; this assignment is what the returned card carries.
        settingCard.visibility = checkForCardVisibility();
        return new HashSet<GearCard>() {{
            add(settingCard);
        }};
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // start re-reads the connection state and replays it through deviceConnected,
        // deviceDisconnected, upsModeOn or scsModeOn, so the row matches the current state each
        // time the card resumes.
        mPresenter.start();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Removes the presenter's ConnectionManager subscriptions; without this they would keep
        // calling back into this card after it is gone.
        mPresenter.onDestroy();
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected: ");
        updateMenuStatus(true);
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        updateMenuStatus(false);
    }

    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        updateMenuStatus(false);
    }

    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        updateMenuStatus(false);
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");
        mPresenter.start();
    }

    /**
     * Acts only if the waiting dialog from the row click is still open. Dismissing it also runs
     * its dismiss listener, which clears the wait handler. A result of "success" in any letter
     * case opens the profile check; null, empty or any other value shows the no-connectivity
     * dialog.
     */
    public void handleOperatorInfoDetailsAvailable(Message msg){
        if(commonDialogWaiting != null) {
            String resultOperatorInfo = msg.getData().getString("result");
            commonDialogWaiting.dismiss();
            commonDialogWaiting = null;
            EsimLog.d(TAG, "OPERATOR_INFO_DETAILS_AVAILABLE resultOperatorInfo: "+ resultOperatorInfo);
            if(!TextUtils.isEmpty(resultOperatorInfo) && "SUCCESS".equalsIgnoreCase(resultOperatorInfo)){
                eSIMUtil.checkLaunchProfileExistsActivity(getContext(), mDeviceId);
            } else {
                eSIMUtil.showNoConnectivityDialog(getContext());
            }
        } else {
            EsimLog.d(TAG, "commonDialogWaiting is null!! ");
        }
    }

    /**
     * Same guard as above, but with no result to inspect: once the waiting dialog was open, this
     * path ends in the no-connectivity dialog.
     */
    public void handleOperatorInfoNotAvailable(){
        if(commonDialogWaiting != null) {
            commonDialogWaiting.dismiss();
            commonDialogWaiting = null;
            EsimLog.d(TAG, "OPERATOR_INFO_UNAVAILABLE_BT_DISCONNECTED");
            eSIMUtil.showNoConnectivityDialog(getContext());
        } else {
            EsimLog.d(TAG, "commonDialogWaiting is null!! ");
        }
    }

    private int getCardLayoutRes() {
        return R.layout.card_settings4;
    }

    /**
     * Only deviceConnected passes true; disconnect, ups mode and scs mode all pass false. The
     * actual row update is delegated to SettingsCardHelper.
     */
    private void updateMenuStatus(boolean currentStatus) {
        SettingsCardHelper.updateMenuStatus(mMobileNetworks, currentStatus, Settings.MOBILE_NETWORKS, mContext);
    }

    /**
     * Captures the current device id, its Bluetooth name and the last connected device type once,
     * at creation; device_type falls back to an empty string. The row click later uses this cached
     * mDeviceId rather than reading it again.
     */
    private void initConnectedDeviceInfo() {
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                "last_connnected_device_type", "");
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    /**
     * Calls the card manager only when the computed value differs from the stored one, so repeated
     * calls with an unchanged row send nothing.
     */
    private void notifyCardVisibilityIfChanged(){
        int cardVisibility = checkForCardVisibility();
        if(settingCard.visibility != cardVisibility){
            settingCard.visibility = cardVisibility;
            getCardManager().changedVisibility(new HashSet<GearCard>(){{
                add(settingCard);
            }});
        }
    }

    /**
     * The card follows the mobile-networks row: it is VISIBLE unless the row is GONE. For example,
     * a row set to INVISIBLE still yields a VISIBLE card.
     */
    private int checkForCardVisibility(){
        int finalVisibility = View.VISIBLE;

        if(View.GONE != mMobileNetworks.getVisibility()){
            finalVisibility = View.VISIBLE;
        } else {
            finalVisibility = View.GONE;
        }
        return finalVisibility;
    }

    private void initView() {
        mMobileNetworks = (RelativeLayout) settingsView.findViewById(R.id.menu_mobile_networks);
    }

    /**
     * If eSIMUtil does not launch a mobile-network screen itself, the click registers the settings
     * handler as the wait handler first. Only then does it build the waiting dialog and send the
     * operator-info request for the cached device id.
     */
    private void setOnClickListenerForViews() {
        getmHostManagerInterface();
        mMobileNetworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2030L, "Settings_Mobile_networks");
                boolean phoneSIMSupported = CallforwardingUtil.hasPhoneSIM(mDeviceId);
                // The phone-SIM flag is passed to eSIMUtil along with the device id; the boolean
                // it returns tells whether it launched a screen itself.
                boolean isLaunchedesim = eSIMUtil.checkLaunchMobileNetworkActivity(getContext(), mDeviceId, phoneSIMSupported);
                if(!isLaunchedesim) {
                    HostManagerInterface.getInstance().setWaitForOperatorInfoHandler(getCardManager().getmSettingsHandler());
                    showWaitingDialogForOperatorInfoRespose(getContext());
                    ICHostManager.getInstance().requestOperatorInfo(mDeviceId);
                }
            }
        });

        mMobileNetworks.findViewById(R.id.menu_mobile_networks_name).setFocusable(false);
    }

    /**
     * The support phase is refreshed first so that the following getSupportEsim2 query reads the
     * updated value. When that query returns false, the row keeps the visibility from its layout.
     */
    private void supportCapabilityCheck() {
        // update eSIMSupport Status
        eSIMUtil.updateSupporteSIMPhase(mContext, mDeviceId);

        if (eSIMUtil.getSupportEsim2(mContext, mDeviceId)) {
            enableMobileNetworks();
        }
    }

    private Context getContext(){
        return mContext;
    }

    private Context getActivity(){
        return mContext;
    }

    /**
     * Lazily fetches the HostManagerInterface singleton on the first call and caches it in the
     * field.
     */
    private HostManagerInterface getmHostManagerInterface() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        return mHostManagerInterface;
    }

    /**
     * The visibility notification runs even when the context is null. In that case it reports
     * whatever the row's existing visibility implies.
     */
    private void enableMobileNetworks() {
        Context context = getActivity();
        if (context != null) {
            mMobileNetworks.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "activity is null");
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * Builds the dialog that marks an outstanding operator-info request, and it cannot be closed
     * by touching outside it. However it is dismissed, the listener clears the wait handler that
     * the row click registered.
     */
    private void showWaitingDialogForOperatorInfoRespose(Context context) {
        EsimLog.d(TAG,"showWaitingDialogForOperatorInfoRespose()");
        commonDialogWaiting = new CommonDialog(context, 0, 4, 0);
        commonDialogWaiting.createDialog();
        commonDialogWaiting.setMessage(getContext().getResources().getString(R.string.mobile_networks_search_info));
        commonDialogWaiting.setCanceledOnTouchOutside(false);
        commonDialogWaiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                HostManagerInterface.getInstance().setWaitForOperatorInfoHandler(null);
            }
        });
    }
}
