/*
 * Bridges host-manager binder calls to the eSIM engine. connect keeps the application context,
 * starts the engine's push manager through UIMediator, and registers this object with
 * ICHostManager under a fixed id. Each request method copies the host request's fields into the
 * matching engine request and hands it to UIMediator together with a CallbackResponse. When the
 * engine answers, a toHost overload or an inline conversion rebuilds the answer in the host
 * manager's form and sends it back through ICHostManager. Enums travel by name, and a missing web
 * page or error code becomes null fields. connect must run before any request, because mediator()
 * passes mContext, which stays null until then.
 */
package com.samsung.android.esimmanager;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.esimmanager.subscription.rest.sgc.model.SgcGetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.UIMediator;
import com.samsung.android.esimmanager.subscription.uimediator.message.CallbackResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CancelSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ChangeSubscriptionType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceData;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceType;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.EsErrorCode;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.WebViewData;
import com.samsung.android.esimmanager.subscription.util.SubsLog;
import com.samsung.android.hostmanager.aidl.ICHostManagerListener;
import com.samsung.android.hostmanager.aidl.WebviewDataHeaders;
import com.samsung.android.hostmanager.service.ICHostManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The eSIM listener the bridge registers with the host manager: it turns each host-manager request
 * into an engine request for UIMediator and hands each engine answer back to the host manager in
 * the host manager's form.
 */
public class EsimManagerHMListener extends ICHostManagerListener.Stub {
    private static final String TAG = EsimManagerHMListener.class.getSimpleName();
    /**
     * The id under which this listener registers with the host manager.
     */
    private static final String LISTENER_ID = "esimmanager";

    /**
     * The single shared instance. getInstance creates it lazily under the class lock, so
     * concurrent first calls still get one object.
     */
    private static EsimManagerHMListener sInstance;

    private Context mContext;
    /**
     * Set only from the result of registerListenerEsim. If registration returns false or throws,
     * it stays false, and a later connect runs the whole sequence again, including the push
     * manager start.
     */
    private boolean mConnected = false;

    public static synchronized EsimManagerHMListener getInstance() {
        if (sInstance == null) {
            sInstance = new EsimManagerHMListener();
        }
        return sInstance;
    }

    /**
     * Starts the engine and registers with the host manager; a second call does nothing.
     */
    public synchronized void connect(Context context) {
        if (mConnected) {
            return;
        }
        // Keeps the application context, which lives as long as the process, rather than the
        // possibly short-lived context the caller passed in.
        mContext = context.getApplicationContext();
        // The push manager starts before registration, so it is running even when registration
        // then fails.
        UIMediator.getInstance(mContext).initializePushManager();
        try {
            mConnected = ICHostManager.getInstance().registerListenerEsim(LISTENER_ID, this);
        } catch (RemoteException e) {
            // A binder failure is only logged. mConnected keeps its previous false value and the
            // method returns normally.
            SubsLog.e("registerListenerEsim failed : " + e.getMessage());
        }
        EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "connected : " + mConnected);
    }

    /**
     * Fetches the engine on every call using the stored application context, which is null before
     * connect.
     */
    private UIMediator mediator() {
        return UIMediator.getInstance(mContext);
    }

    @Override
    public boolean getEsimManagerConnected() {
        return mConnected;
    }

    @Override
    public void setOperatorInfo(com.samsung.android.hostmanager.aidl.SetOperatorInfoRequest request) {
        // Copies slot, MCC, MNC, raw data, app name and version, and device name field by field.
        // The answer is converted by the SetOperatorInfoResponse overload of toHost.
        mediator().setOperatorInfo(new SetOperatorInfoRequest(request.getSimSlot(), request.getMCC(),
                        request.getMNC(), request.getRawData(), request.getAppName(), request.getAppVersion(),
                        request.getDeviceName()),
                new CallbackResponse<SetOperatorInfoResponse>() {
                    @Override
                    public void onResponse(SetOperatorInfoResponse response) {
                        ICHostManager.getInstance().sendOperatorInfoToApp(toHost(response));
                    }
                });
    }

    @Override
    public void startSubscription(com.samsung.android.hostmanager.aidl.StartSubscriptionRequest request) {
        // The first argument is the fixed value 0. The remaining arguments are the host request's
        // watch identifiers, tokens, server address and redirect address, in order.
        mediator().startSubscription(new StartSubscriptionRequest(0, request.getSecondaryImei(),
                        request.getSecondaryEid(), request.getSecondaryIccid(), request.getSecondaryModelName(),
                        request.getSecondarySwVersion(), request.getAuthCode(), request.getAcToken(),
                        request.getOpenIDState(), request.getEsAddress(), request.getRedirectURL()),
                new CallbackResponse<StartSubscriptionResponse>() {
                    @Override
                    public void onResponse(StartSubscriptionResponse response) {
                        ICHostManager.getInstance().sendStartSubscriptionToApp(toHost(response));
                    }
                });
    }

    /**
     * Both status checks share this builder, so the normal and polling paths send identical engine
     * requests.
     */
    private CheckServiceStatusRequest toEngine(com.samsung.android.hostmanager.aidl.CheckServiceStatusRequest request) {
        // A missing type defaults to CHECK_ONE_NUMBER. Any other string must exactly equal a
        // CheckServiceType constant name, because valueOf throws IllegalArgumentException
        // otherwise, for example on a lower-case spelling.
        CheckServiceType type = request.getType() == null ? CheckServiceType.CHECK_ONE_NUMBER
                : CheckServiceType.valueOf(request.getType());
        return new CheckServiceStatusRequest(type, request.getSecondaryImei(), request.getSecondaryEid(),
                request.getSecondaryIccid(), request.getSecondaryModel(), request.getSecondarySwVersion(),
                request.getAuthCode(), request.getAcToken(), request.getOpenIDState(), request.getEsAddress(),
                request.getRedirectURL());
    }

    @Override
    public void checkServiceStatus(com.samsung.android.hostmanager.aidl.CheckServiceStatusRequest request) {
        mediator().checkServiceStatus(toEngine(request), new CallbackResponse<CheckServiceStatusResponse>() {
            @Override
            public void onResponse(CheckServiceStatusResponse response) {
                ICHostManager.getInstance().sendCheckServiceStatusToApp(toHost(response));
            }
        });
    }

    /**
     * Makes the same engine call as checkServiceStatus; only the host-manager method that receives
     * the answer differs.
     */
    @Override
    public void checkServiceStatusForPolling(com.samsung.android.hostmanager.aidl.CheckServiceStatusRequest request) {
        mediator().checkServiceStatus(toEngine(request), new CallbackResponse<CheckServiceStatusResponse>() {
            @Override
            public void onResponse(CheckServiceStatusResponse response) {
                ICHostManager.getInstance().sendCheckServiceStatusForPolling(toHost(response));
            }
        });
    }

    @Override
    public void checkEligibleOnly(com.samsung.android.hostmanager.aidl.CheckEligibleOnlyRequest request) {
        mediator().checkEligibleOnly(new CheckEligibleOnlyRequest(request.getSecondaryImei(),
                        request.getSecondaryModel(), request.getSecondarySwVersion(), request.getAuthCode(),
                        request.getAcToken(), request.getOpenIDState(), request.getEsAddress(), request.getRedirectURL()),
                new CallbackResponse<CheckEligibleOnlyResponse>() {
                    @Override
                    public void onResponse(CheckEligibleOnlyResponse response) {
                        // The web page data may be absent. method and headers handle null
                        // themselves, and url and body are guarded inline.
                        WebViewData web = response.getWebViewData();
                        ICHostManager.getInstance().sendCheckEligibleOnlyToApp(
                                new com.samsung.android.hostmanager.aidl.CheckEligibleOnlyResponse(
                                        response.getResult().name(), response.getResultCode(), method(web),
                                        web == null ? null : web.getUrl(), headers(web),
                                        web == null ? null : web.getBody()));
                    }
                });
    }

    /**
     * manageSubscriptionType 0 changes the subscription, 1 ends it.
     */
    @Override
    public void requestChangeSubscription(com.samsung.android.hostmanager.aidl.ChangeSubscriptionRequest request,
                                          int manageSubscriptionType) {
        // Only 1 selects UNSUBSCRIBE. Every other value, for example 2 or -1, changes the
        // subscription just as 0 does.
        ChangeSubscriptionType type = manageSubscriptionType == 1 ? ChangeSubscriptionType.UNSUBSCRIBE
                : ChangeSubscriptionType.CHANGE_SUBSCRIPTION;
        // The host request's ICCID goes in second position, and the third argument is always null.
        mediator().changeSubscription(new ChangeSubscriptionRequest(type, request.getSecondaryIccid(), null,
                        request.getSecondaryImei(), request.getSecondaryEid(), request.getSecondaryModelName(),
                        request.getSecondarySwVersion(), request.getAuthCode(), request.getAcToken(),
                        request.getOpenIDState(), request.getEsAddress(), request.getRedirectURL()),
                new CallbackResponse<ChangeSubscriptionResponse>() {
                    @Override
                    public void onResponse(ChangeSubscriptionResponse response) {
                        WebViewData web = response.getWebViewData();
                        ICHostManager.getInstance().sendChangeSubscriptionToApp(
                                new com.samsung.android.hostmanager.aidl.ChangeSubscriptionResponse(
                                        response.getResult().name(), response.getResultCode(), method(web),
                                        web == null ? null : web.getUrl(), headers(web),
                                        web == null ? null : web.getBody()));
                    }
                });
    }

    @Override
    public void requestPushTokenRefresh(com.samsung.android.hostmanager.aidl.RefreshPushTokenRequest request) {
        // The sixth and eighth arguments are always null; every other argument is copied from the
        // host request in order.
        mediator().refreshPushToken(new RefreshPushTokenRequest(request.getSecondaryImei(),
                        request.getSecondaryModelName(), request.getSecondarySwVersion(), request.getAuthCode(),
                        request.getAcToken(), null, request.getEsAddress(), null),
                new CallbackResponse<RefreshPushTokenResponse>() {
                    @Override
                    public void onResponse(RefreshPushTokenResponse response) {
                        EsErrorCode error = response.getEsErrorCode();
                        // The host answer carries only result, result code and error code; the
                        // four fields in between are always null.
                        ICHostManager.getInstance().sendRefreshPushTokenResponseToApp(
                                new com.samsung.android.hostmanager.aidl.RefreshPushTokenResponse(
                                        response.getResult().name(), response.getResultCode(), null, null, null, null,
                                        error == null ? null : error.getErrCode()));
                    }
                });
    }

    @Override
    public void cancelSubscription() {
        // The cancellation answer is not forwarded to the host manager; it only produces a log
        // line.
        mediator().cancelSubscription(new CancelSubscriptionRequest(), response -> EsimManagerHMConnection.getInstance().eSIMlogging("info", TAG, "subscription cancelled"));
    }

    // Engine answers in the host manager's form: enums by name, the web page split into method,
    // address, headers and body.

    private static String method(WebViewData web) {
        // Returns null when either the page or its method type is missing, and otherwise the enum
        // constant's name.
        return web == null || web.getMethodType() == null ? null : web.getMethodType().name();
    }

    /**
     * Copies each header map entry into a WebviewDataHeaders pair, in the map's iteration order. A
     * missing page or header map gives null, while an empty map gives an empty list.
     */
    private static ArrayList<WebviewDataHeaders> headers(WebViewData web) {
        if (web == null || web.getHeaders() == null) {
            return null;
        }
        ArrayList<WebviewDataHeaders> list = new ArrayList<>();
        for (Map.Entry<String, String> header : web.getHeaders().entrySet()) {
            list.add(new WebviewDataHeaders(header.getKey(), header.getValue()));
        }
        return list;
    }

    /**
     * A null-safe enum name, used for the response type and for each service item's status fields.
     */
    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    /**
     * With no operator info, every flag is false and every list and string is null, so only the
     * result and result code carry data.
     */
    private static com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse toHost(SetOperatorInfoResponse response) {
        SgcGetOperatorInfoResponse op = response.getOperatorInfo();
        if (op == null) {
            return new com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse(response.getResult().name(),
                    response.getResultCode(), false, false, false, false, null, null, false, null, false, null,
                    false, false, false, null);
        }
        // Each priority flag is true only when priority is present and its value is above 0. For
        // example, online 2, QR code 0 and offline -1 give true, false, false.
        SgcGetOperatorInfoResponse.SubscriptionPriority priority = op.getSubscriptionPriority();
        // The call fork flag is true only for exactly 1, and authentication counts as present only
        // when its string is non-empty. Bit 0 and bit 1 of getStatusSSOperation become two
        // separate flags, so 3 sets both and 2 sets only the second.
        return new com.samsung.android.hostmanager.aidl.SetOperatorInfoResponse(response.getResult().name(),
                response.getResultCode(), op.isEntitlementSupported(),
                priority != null && priority.getOnline() > 0, priority != null && priority.getQrCode() > 0,
                priority != null && priority.getOffline() > 0, list(op.getSmdpUrl()), list(op.getSmdsUrl()),
                op.getStatusCallFork() == 1, list(op.getEntitlementUrl()),
                op.getEntitlementAuthentication() != null && !op.getEntitlementAuthentication().isEmpty(),
                op.getName(), op.isOneNumberSupported(), (op.getStatusSSOperation() & 1) != 0,
                (op.getStatusSSOperation() & 2) != 0, op.getGmFeature());
    }

    /**
     * Copies into the ArrayList type the host-manager constructors take, and keeps null as null.
     */
    private static ArrayList<String> list(java.util.List<String> items) {
        return items == null ? null : new ArrayList<>(items);
    }

    private static com.samsung.android.hostmanager.aidl.StartSubscriptionResponse toHost(StartSubscriptionResponse response) {
        // When download information is present, it supplies the profile SMDP address and the
        // activation code; otherwise both are null.
        WebViewData web = response.getWebViewData();
        EsErrorCode error = response.getEsErrorCode();
        return new com.samsung.android.hostmanager.aidl.StartSubscriptionResponse(response.getResult().name(),
                response.getResultCode(), method(web), web == null ? null : web.getUrl(), headers(web),
                web == null ? null : web.getBody(),
                response.getDownloadInfo() == null ? null : response.getDownloadInfo().getProfileSmdpAddress(),
                response.getDownloadInfo() == null ? null : response.getDownloadInfo().getActivationCode(),
                response.isProvisioningRequired(), error == null ? null : error.getApiName(),
                error == null ? null : error.getErrCode(), error == null ? null : error.getErrString());
    }

    private static com.samsung.android.hostmanager.aidl.CheckServiceStatusResponse toHost(CheckServiceStatusResponse response) {
        WebViewData web = response.getWebViewData();
        EsErrorCode error = response.getEsErrorCode();
        // Stays null when the engine gave no list, so a missing list arrives as null and an empty
        // one as an empty list.
        ArrayList<com.samsung.android.hostmanager.aidl.CheckServiceData> data = null;
        if (response.getCheckServiceData() != null) {
            data = new ArrayList<>();
            for (CheckServiceData item : response.getCheckServiceData()) {
                // Null items are dropped, so the host list can be shorter than the engine's.
                if (item != null) {
                    data.add(new com.samsung.android.hostmanager.aidl.CheckServiceData(item.getSecondaryDeviceIccid(),
                            name(item.getSubscriptionStatus()), name(item.getServiceStatus()),
                            name(item.getCallForkStatus()), name(item.getMsgSyncStatus()), name(item.getLogSyncStatus())));
                }
            }
        }
        // The check type travels by name and is null when the engine gave none.
        return new com.samsung.android.hostmanager.aidl.CheckServiceStatusResponse(response.getResult().name(),
                response.getResultCode(), name(response.getType()), data, method(web),
                web == null ? null : web.getUrl(), headers(web), web == null ? null : web.getBody(),
                error == null ? null : error.getApiName(), error == null ? null : error.getErrCode(),
                error == null ? null : error.getErrString());
    }
}
