/*
 * Routes subscription requests from callers to a FlowManager running on a dedicated "ES Service"
 * handler thread, and hands each reply to the caller's callback. A single shared instance owns
 * that thread, a map of callbacks keyed by reply event code, and an atomic busy flag. Only one
 * request may be in flight; a second one gets an immediate FAIL/BUSY reply on the caller's thread.
 * FlowManager posts replies to UIMediatorHandler, which looks up the callback by message code,
 * clears the busy flag and invokes it. cancelSubscription resets both the map and the flag, and
 * pushEventNotification rebroadcasts push events to this package's receivers after a delay.
 */
package com.samsung.android.esimmanager.subscription.uimediator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.esimmanager.EsimManagerHMConnection;
import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.flow.data.FlowManagerEvents;
import com.samsung.android.esimmanager.subscription.uimediator.message.CallbackResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CancelSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CancelSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.ChangeSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckEligibleOnlyResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.CheckServiceStatusResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.GetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.GetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.PushEventNotification;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.RefreshPushTokenResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.Response;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.SetOperatorInfoResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionRequest;
import com.samsung.android.esimmanager.subscription.uimediator.message.StartSubscriptionResponse;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.OperationResult;
import com.samsung.android.esimmanager.subscription.uimediator.message.data.ResultCode;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UIMediator {
    public static final String TAG = UIMediator.class.getSimpleName();
    /**
     * Created once by getInstance. The Context passed on that first call is the one every later
     * request and broadcast uses, and contexts passed on later calls are ignored.
     */
    private static UIMediator mUIMediator;

    /**
     * Its looper is shared by UIMediatorHandler and FlowManager, so FlowManager's work and the
     * reply dispatch here both run on this one thread.
     */
    private HandlerThread mEsServiceThread;
    private Handler mUIMediatorHandler;
    /**
     * Keyed by reply event code, with one callback per code, so a new request of the same kind
     * overwrites the previous entry. Written by the request methods on the caller's thread, read
     * in UIMediatorHandler on the ES Service thread, and emptied by cancelSubscription.
     */
    private HashMap<Integer, CallbackResponse> mCbMap = new HashMap<>();
    private FlowManager mFlowManager;
    private Context mContext;
    /**
     * True from the moment isProcessing claims it until a reply with a stored callback arrives or
     * cancelSubscription runs. While it is true, each request method that calls isProcessing
     * answers BUSY.
     */
    private AtomicBoolean mIsProcess;

    private UIMediator(Context context){
        this.mContext = context;
        init();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances, each
     * with its own thread and FlowManager.
     */
    public synchronized static UIMediator getInstance(Context context){
        if(mUIMediator == null) {
            mUIMediator = new UIMediator(context);
        }
        return mUIMediator;
    }

    /**
     * Order matters here. The thread must be started before getLooper, which blocks until its
     * looper exists, and the handler must exist before FlowManager, which receives it as the
     * target for its replies.
     */
    private void init(){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "init");
        mEsServiceThread = new HandlerThread("ES Service", 0);
        mEsServiceThread.start();
        mUIMediatorHandler = new UIMediatorHandler(mEsServiceThread.getLooper());
        mFlowManager = new FlowManager(mContext, mEsServiceThread.getLooper(), mUIMediatorHandler);
        mIsProcess = new AtomicBoolean(false);

    }

    /**
     * All request methods follow one pattern. isProcessing() claims the busy flag. If another
     * request holds it, the callback fires right away on the caller's thread. Otherwise the
     * callback is stored under the next code (1 → 2, 12 → 13, 18 → 19), then the request is posted
     * under one code, so that a reply as fast as the request finds its callback.
     */
    public void getOperatorInfo(GetOperatorInfoRequest request, CallbackResponse<GetOperatorInfoResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "getOperatorInfo");
        if(isProcessing()){
            // Neither the map nor the flag is touched on this path, so the request already running
            // keeps its callback.
            callback.onResponse(GetOperatorInfoResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.GET_OPERATOR_INFO_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.GET_OPERATOR_INFO_REQUEST, request).sendToTarget();
        }
    }

    public void setOperatorInfo(SetOperatorInfoRequest request, CallbackResponse<SetOperatorInfoResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "setOperatorInfo");
        if(isProcessing()){
            callback.onResponse(SetOperatorInfoResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.SET_OPERATOR_INFO_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.SET_OPERATOR_INFO_REQUEST, request).sendToTarget();
        }
    }

    public void startSubscription(StartSubscriptionRequest request, CallbackResponse<StartSubscriptionResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "startSubscription");
        if(isProcessing()){
            callback.onResponse(StartSubscriptionResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.START_SUBSCRIPTION_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.START_SUBSCRIPTION_REQUEST, request).sendToTarget();
        }
    }

    /**
     * Unlike the other request methods, this never checks the busy flag, so it works even while a
     * request is pending. After the map is cleared, any reply FlowManager still posts finds no
     * callback and is ignored by UIMediatorHandler, which leaves the flag alone. The flag is reset
     * here instead, and the caller is answered at once with an empty response.
     */
    public void cancelSubscription(CancelSubscriptionRequest request, CallbackResponse<CancelSubscriptionResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "cancelSubscription");
        SubsLog.d("CancelSubscriptionRequest");
        mCbMap.clear();
        mFlowManager.cancel();
        mIsProcess.compareAndSet(true, false);
        callback.onResponse(new CancelSubscriptionResponse());
    }

    public void checkServiceStatus(CheckServiceStatusRequest request, CallbackResponse<CheckServiceStatusResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "checkServiceStatus");
        if(isProcessing()){
            // The BUSY reply copies the request's type back, so the caller can tell which status
            // check was refused.
            callback.onResponse(CheckServiceStatusResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .type(request.getType())
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.CHECK_SERVICE_STATUS_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHECK_SERVICE_STATUS_REQUEST, request).sendToTarget();
        }
    }

    public void checkEligibleOnly(CheckEligibleOnlyRequest request, CallbackResponse<CheckEligibleOnlyResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "checkEligibleOnly");

        if(isProcessing()){
            callback.onResponse(CheckEligibleOnlyResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.CHECK_ELIGIBLE_ONLY_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHECK_ELIGIBLE_ONLY_REQUEST, request).sendToTarget();
        }
    }

    public void changeSubscription(ChangeSubscriptionRequest request, CallbackResponse<ChangeSubscriptionResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "changeSubscription");
        if(isProcessing()){
            callback.onResponse(ChangeSubscriptionResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .type(request.getType())
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.CHANGE_SUBSCRIPTION_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.CHANGE_SUBSCRIPTION_REQUEST, request).sendToTarget();
        }
    }

    /**
     * Independent of the busy flag and the callback map. The intent is limited to this app's
     * package and carries the push type's enum name under "pushType".
     */
    public void pushEventNotification(PushEventNotification pushEventNotification){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "pushEventNotification");
        Intent intent = new Intent("com.samsung.android.geargplugin.esim.push");
        intent.setPackage(mContext.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushType", pushEventNotification.getType().name());

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. The broadcast goes out 10 * 1000 ms, that is 10 seconds, later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "run delayed push broadcast");
                // From API 26, manifest-declared receivers no longer get implicit broadcasts, so
                // an explicit copy is sent to each receiver that queryBroadcastReceivers finds for
                // this intent.
                if (Build.VERSION.SDK_INT >= 26) {
                    ArrayList<Intent> intentList = convertImplicitToExplicitForBroadCast(mContext, intent);
                    if(intentList != null) {
                        for (Intent bcIntent : intentList) {
                            mContext.sendBroadcast(bcIntent);
                        }
                    }

                }
                // Also sent on every API level, which reaches receivers registered at runtime; the
                // explicit conversion does not list those.
                mContext.sendBroadcast(intent);
            }
        }, 10 * 1000);
    }

    public void refreshPushToken(RefreshPushTokenRequest request, CallbackResponse<RefreshPushTokenResponse> callback){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "refreshPushToken");

        if(isProcessing()){
            callback.onResponse(RefreshPushTokenResponse.builder()
                    .result(OperationResult.FAIL)
                    .resultCode(ResultCode.BUSY)
                    .build());
        }else{
            mCbMap.put(FlowManagerEvents.REFRESH_PUSH_TOKEN_RESPONSE, callback);
            mFlowManager.getHandler().obtainMessage(FlowManagerEvents.REFRESH_PUSH_TOKEN_REQUEST, request).sendToTarget();
        }
    }

    /**
     * Posted with no callback and without claiming the busy flag, so it runs even while another
     * request is pending and produces no reply here.
     */
    public void initializePushManager(){
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "initialPushManager");
        mFlowManager.getHandler().obtainMessage(FlowManagerEvents.INITIALIZE_PUSH_MANAGER).sendToTarget();
    }

    /**
     * Synchronized so that the read and the set happen as one step for concurrent callers. A false
     * result means the caller has just claimed the flag. The first call sees false, sets it to
     * true and returns false; a second call before the reply sees true and returns true.
     */
    private synchronized boolean isProcessing(){
        if(mIsProcess.get()){
            SubsLog.d("During processing event, The next event request come");
            return true;
        }else{
            mIsProcess.compareAndSet(false, true);
            return false;
        }
    }

    /**
     * Runs on the ES Service thread and receives FlowManager's replies, with msg.what as the reply
     * event code and msg.obj as the response.
     */
    private class UIMediatorHandler extends Handler {
        public UIMediatorHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "handleMessage");
            super.handleMessage(msg);
            // A code with no stored callback, including every reply after cancelSubscription, is
            // ignored and the busy flag stays as it is. The callback is not removed after use, so
            // a later message with the same code reaches it again.
            CallbackResponse cb = mCbMap.get(msg.what);
            if(cb != null) {
                // The flag is released before the callback runs, so a callback that starts a new
                // request from onResponse is not refused as BUSY.
                mIsProcess.compareAndSet(true, false);
                // msg.obj must be a Response, or this cast throws on the handler thread.
                cb.onResponse((Response) msg.obj);
            }
        }
    }

    /**
     * quitSafely, available from API 18, lets messages that are already due run before the looper
     * stops. On older versions the thread is left running.
     */
    @Override
    protected void finalize() throws Throwable {
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "finalize");
        if (Build.VERSION.SDK_INT >= 18) {
            mEsServiceThread.quitSafely();
        }
        super.finalize();
    }

    /**
     * Returns one copy of the intent per receiver the package manager resolves, each with that
     * receiver's component set. The list is empty when none resolve.
     */
    public static ArrayList<Intent> convertImplicitToExplicitForBroadCast(Context context, Intent implicitIntent) {
        EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "convertImplicitToExplicitForBroadCast() intent : "+implicitIntent);
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resolveInfoList = pm.queryBroadcastReceivers(implicitIntent, 0);
        ArrayList<Intent> intentList = new ArrayList<>();

        if(resolveInfoList != null){
            for (int i = 0; i < resolveInfoList.size(); i++) {
                ResolveInfo resolveInfo = resolveInfoList.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                EsimManagerHMConnection.getInstance().eSIMlogging("debug", TAG,  "convertImplicitToExplicitForBroadCast packageName : "+packageName +"/ className : " + className);
                ComponentName component = new ComponentName(packageName, className);
                Intent explicitIntent = new Intent(implicitIntent);
                explicitIntent.setComponent(component);
                intentList.add(explicitIntent);
            }
        }

        return intentList;
    }

}
