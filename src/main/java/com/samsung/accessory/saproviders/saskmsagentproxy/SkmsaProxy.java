/*
 * Sends numbered commands as JSON to a remote agent obtained through SAAgentV2 and turns the reply
 * into a result string for the caller. Each public command method builds a parameter map and calls
 * SendCommand. SendCommand binds the SapClient agent through BindToSap, hands the request to a
 * SendBackground thread, and blocks on the static condition variable until CompletionCb opens it.
 * Progress replies are rebroadcast to the caller package while the loop keeps waiting; any other
 * reply ends the command, after which the agent is unbound. When no value for the requested key
 * arrives, the stored result code is passed through Config.makeResult instead.
 */
package com.samsung.accessory.saproviders.saskmsagentproxy;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.skms.android.agent.SKMSProxyData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkmsaProxy {

    /**
     * ConditionVariable.block(long) takes milliseconds, so this bound is 10,000,000,000 ms,
     * roughly 115 days, before BindToSap gives up.
     */
    private static long TIMEOUT = 10000000000L;

    private Context mContext;

    private static Object waitSynch = new Object();
    /**
     * Both fields are static, so every SkmsaProxy instance shares one gate; waitSynch guards each
     * open and close, and a CompletionCb from any instance wakes every thread blocked on it.
     */
    private static ConditionVariable mWaitForCompletion = new ConditionVariable(false);

    private String mCallerPackageName;

    private SapClient sap = null;
    /**
     * Holds the last code given to SetResult; SendCommand passes it to Config.makeResult when the
     * reply supplied no value for the requested key.
     */
    private String lastResult = "";
    private String aResponse = null;
    private ServiceConnection mConnection = null;

    public SkmsaProxy(Context ctx) {
        mContext = ctx;
    }

    /**
     * Opens the shared gate before unbinding so a thread blocked in BindToSap or SendCommand is
     * released rather than left waiting.
     */
    public void Destroy() {
        SkmsaProxy.CompletionCb();
        UnbindSap();
    }

    public static void CompletionCb() {
        synchronized (SkmsaProxy.waitSynch) {
            SkmsaProxy.mWaitForCompletion.open();
        }
    }

    public void SetCaller(String caller) {
        mCallerPackageName = caller;
    }

    public void SetResult(String sres) {
        lastResult = sres;
    }

    public String GetResult() {
        return lastResult;
    }

    public String GetCplc(SKMSProxyData d) {
        return SendCommand(103, null, "ReturnCode");
    }

    public String GetMemory(SKMSProxyData d) {
        String ret = SendCommand(104, null, "MemoryInfo");
        if (Config.isDebug()) {
            AgentLog.d("Memory: " + ret);
        }
        return ret;
    }

    public String IsElligible(SKMSProxyData d) {
        Map<String,String> prms = null;
        return SendCommand(105, prms, "ReturnCode");
    }

    public String Execute(SKMSProxyData d) {
        String ret;
        Map<String, String> prms = new HashMap<String, String>();

        if (!d.mServiceId.isEmpty()) {
            prms.put("ServiceId", d.mServiceId);
        }
        if (!d.mFCId.isEmpty()) {
            prms.put("FcId", d.mFCId);
        }
        // pushReq is added on every call, while ServiceId and FcId above are sent only when
        // non-empty.
        prms.put("pushReq", "false");
        ret = SendCommand(101, prms, "ReturnCode");

        return ret;
    }

    public String GetPhoneInfo(SKMSProxyData d) {
        Map<String,String> prms = new HashMap<String, String>();
        return SendCommand(500, prms, "phoneInfo");
    }

    public String SetSkmsAddress(SKMSProxyData d) {
        String[] tmp = d.mTempString;
        String ret;
        // Without a host no command is sent; the result comes straight from Config.makeResult.
        if (tmp[0].isEmpty()) {
            AgentLog.e("Empty Host address");
            ret = Config.makeResult(mContext, "10300000");
        } else {
            String addr = tmp[0];
            // A non-empty second element is treated as a port and joined with a colon, so {"host",
            // "8080"} sends hostAddr "host:8080"; an empty second element sends the host alone.
            if (!tmp[1].isEmpty()) {
                addr = addr + ":" + tmp[1];
            }
            Map<String, String> prms = new HashMap<String, String>();
            prms.put("hostAddr", addr);
            ret = SendCommand(501, prms, "ReturnCode");
        }
        return ret;
    }

    public String KeyRotation(SKMSProxyData d) {
        String ret = "";

        // The command is only sent when Config.isDebug() is true; otherwise the method returns an
        // empty string without contacting the agent.
        if (Config.isDebug()) {
            String[] tmp = d.mTempString;
            if (tmp[0].isEmpty()) {
                AgentLog.e("Empty Auth");
                ret = Config.makeResult(mContext, "10300000");
            } else {
                String auth = tmp[0];
                Map<String, String> prms = new HashMap<>();
                prms.put("authToken", auth);
                ret = SendCommand(502, prms, "ReturnCode");
            }
        }
        return ret;
    }

    /**
     * Both outcomes open the gate that BindToSap is blocked on, but only onAgentAvailable sets
     * sap, so after onError BindToSap still sees sap as null and fails.
     */
    private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            if (Config.isDebug()) {
                AgentLog.d("onAgentAvailable()");
            }
            sap = (SapClient) agent;
            sap.StartConnection();
            AgentLog.i("***** Start onAvailable");
            CompletionCb();
        }

        @Override
        public void onError(int errorCode, String ms) {
            AgentLog.e("Agent initialization error: " + errorCode + " msg: " + ms);
            CompletionCb();
        }
    };

    /**
     * Requests the agent only when none is held, waiting on the gate until the callback fires or
     * TIMEOUT passes, then starts its connection. When sap was already set, the request is skipped
     * and StartConnection alone decides the result; a failed connection releases the agent and
     * clears sap so the next call requests a fresh one.
     */
    private boolean BindToSap() {
        AgentLog.i("Binding to remote Agent");
        boolean ret = false;

        if (sap == null) {
            AgentLog.i("Start Request");
            synchronized (waitSynch) {
                // Closed before requesting so an earlier open cannot let block return before this
                // request's callback has run.
                mWaitForCompletion.close();
            }
            SAAgentV2.requestAgent(mContext, SapClient.class.getName(), mAgentCallback);

            if (mWaitForCompletion.block(TIMEOUT) && (sap != null)) {
                ret = true;
            } else {
                AgentLog.e("Timed out waiting for bind");
                SetResult("10400008");
                ret = false;
            }
        }

        // StartConnection runs here even though onAgentAvailable already called it, and its return
        // value replaces the bind result.
        if (sap != null) {
            AgentLog.i("Start Connect");
            ret = sap.StartConnection();
            if (!ret) {
                if (Config.isDebug()) {
                    AgentLog.d("Start connection failed");
                }
                sap.releaseAgent();
                sap = null;
                SetResult("10400008");
            }
        }

        AgentLog.i("Bind : " + ret);
        return ret;
    }

    void UnbindSap() {
        synchronized (this) {
            if (sap != null) {
                sap.CloseConnection();
                sap.releaseAgent();
                sap = null;
            }
        }

        AgentLog.i("Unbound from remote Agent");
    }

    private SendBackground mJob = null;

    /**
     * The whole body runs under the instance lock, so one instance handles one command at a time;
     * the gate it waits on is still shared with all other instances.
     */
    private String SendCommand(int cmdId, Map<String, String> m, String resKey) {
        String ret = "";

        synchronized (this) {
            AgentLog.i("Sending request");
            if (BindToSap() && sap != null) {
                // Preset as the result, so an empty reply, or one carrying neither the requested
                // key nor ReturnCode, leaves this code for makeResult.
                SetResult("10400004");
                JSONObject js = new JSONObject();
                try {
                    // The command id is sent as lowercase hex text; for example 101 becomes "65",
                    // 500 becomes "1f4" and 502 becomes "1f6".
                    js.put("Cmd", Integer.toHexString(cmdId));
                    if (m != null) {
                        for (Map.Entry<String, String> pair : m.entrySet()) {
                            js.put(pair.getKey(), pair.getValue());
                        }
                    }
                } catch (JSONException e) {
                    // Returning here skips UnbindSap and the makeResult fallback, so the caller
                    // gets an empty string and the agent stays bound.
                    return "";
                }
                String sjson = js.toString();
                aResponse = null;
                if (Config.isDebug()) {
                    AgentLog.v("Request: " + js.toString());
                }

                mJob = new SendBackground(sjson);

                // The gate is closed before the response is cleared and the sending thread starts,
                // so only a completion signalled after this point can release the wait below.
                synchronized (waitSynch) {
                    mWaitForCompletion.close();
                }
                AgentLog.i("***** ClearResponse");
                sap.ClearResponse();
                // The request goes out on its own thread so this thread is free to block on the
                // gate.
                mJob.start();

                boolean done = false;
                while (!done) {
                    AgentLog.i("Waiting for response");
                    // There is no timeout here: the thread waits until CompletionCb opens the
                    // gate, then closes it again so the next iteration waits for a new signal.
                    mWaitForCompletion.block();
                    synchronized (waitSynch) {
                        mWaitForCompletion.close();
                    }

                    SapClient.ErrorCode error = sap.GetStatus();
                    aResponse = sap.GetResponse();
                    // done is set before the switch, so each continue below leaves the loop
                    // instead of waiting again; only a progress reply resets it to false.
                    done = true;
                    switch (error) {
                        case SAPC_ERROR_NONE:
                            // An empty or missing reply ends the command with the preset result
                            // code.
                            if (aResponse == null || aResponse.isEmpty()) {
                                continue;
                            }
                            try {
                                if (Config.isDebug()) {
                                    AgentLog.v("Response: " + aResponse);
                                }
                                JSONObject jres = new JSONObject(aResponse);
                                try {
                                    // A reply with ProgressState is relayed to the caller and the
                                    // loop goes back to waiting; an empty ProgressState instead
                                    // ends the command with code 10100015.
                                    if (jres.has("ProgressState")) {
                                        String progr = jres.getString("ProgressState");
                                        if (progr == null || progr.isEmpty()) {
                                            if (Config.isDebug()) {
                                                AgentLog.d("Empty progress");
                                            }
                                            SetResult("10100015");
                                            continue;
                                        }
                                        SendProgress(progr);
                                        aResponse = null;
                                        sap.ClearResponse();
                                        done = false;
                                    } else if (jres.has(resKey)) {
                                        ret = jres.getString(resKey);
                                    } else if (jres.has("ReturnCode")) {
                                        String res = jres.getString("ReturnCode");
                                        SetResult(res);
                                    }
                                    // This break leaves the switch for every reply that parsed, so
                                    // only a JSONException reaches the communication-error lines
                                    // below.
                                    break;
                                } catch (JSONException e) {
                                    //   object for response not found
                                }
                            } catch (JSONException e) {
                                // Not expected JSON
                            }
                            AgentLog.e("Communication error");
                            if (Config.isDebug()) {
                                AgentLog.d("Error parsing JSON");
                            }
                            SetResult("10100015");
                            break;
                        case SAPC_ERROR_NOT_CONNECTED:
                        case SAPC_ERROR_NO_PROVIDER:
                            AgentLog.e("Remote device not connected");
                            SetResult("10400004");
                            break;
                        case SAPC_ERROR_IO:
                            AgentLog.e("Error communicating with remote device");
                            SetResult("10100015");
                            break;
                        default:
                            AgentLog.e("Error: " + error);
                            SetResult("10000000");
                            break;
                    }
                }
                mJob = null;
                if (Config.isDebug()) {
                    AgentLog.d("Unbinding from SAP");
                }
                // The agent is released after every command that got this far, so the next command
                // binds again.
                UnbindSap();
            } else {
                AgentLog.e("Not bound");
                SetResult("10400004");
            }
            // A value found under resKey is returned as is; otherwise the stored code is converted
            // by Config.makeResult.
            if (ret.isEmpty()) {
                ret = Config.makeResult(mContext, GetResult());
            }

            AgentLog.i("Finished");

            if (Config.isDebug()) {
                AgentLog.d("Result: " + ret);
            }
        }
        return ret;
    }

    private void SendProgress(String progress) {
        // Progress is broadcast only when SetCaller supplied a package, and setPackage limits
        // delivery to that package.
        if (mCallerPackageName != null && !mCallerPackageName.isEmpty()) {
            AgentLog.i("Progress Code: " + progress);
            Intent er = new Intent();
            er.setAction("com.skms.android.agent.action.UPDATE_PROGRESS_STATE");
            er.putExtra("apduMsgCode", progress);
            er.setPackage(mCallerPackageName);
            mContext.sendBroadcast(er);
        }
    }

    /**
     * Runs sap.SendRequest off the calling thread; it reads the sap field when it runs, not when
     * it is constructed.
     */
    private class SendBackground extends Thread {

        private final String mData;

        SendBackground(String data) {
            mData = data;
        }

        @Override
        public void run() {
            if (Config.isDebug()) {
                AgentLog.v("new thread : " + android.os.Process.myPid() + " " + android.os.Process.myTid());
            }

            sap.SendRequest(mData);
        }
    }
}
