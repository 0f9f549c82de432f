// Stand-in for the carrier provisioning app (EPS) of the test network 001/01, package PACKAGE, whose
// service SERVICE the entitlement engine's carrier flow binds: the binder IEuiccProvisioningService.
// It answers each JSON request from what the request carries: CheckEligibility finds a companion
// eligible when the phone's subscription is a line of this carrier (an ICCID of network 001,
// LINE_PREFIX); AcquireConfiguration lists the companion profiles it subscribed for that companion;
// ManageSubscription subscribes (a new profile on its SM-DP+ to download) or unsubscribes them.
// Any other operation, or a subscription not of this carrier, gets an error result.
// The runner or a test makes PACKAGE known to the package manager and answers the bind of SERVICE
// with an instance (under Robolectric: ShadowPackageManager installPackage and
// ShadowApplication.setComponentNameAndServiceForBindService).
package standin.esim;

import android.os.RemoteException;

import com.symelio.entitlement.IEuiccProvisioningService;
import com.symelio.entitlement.IResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CarrierProvisioningApp extends IEuiccProvisioningService.Stub {
    public static final String PACKAGE = "com.samsung.mockmvs";
    public static final String SERVICE = "com.samsung.mockmvs.MockMvsService";
    public static final String LINE_PREFIX = "89001";

    private static final int SUCCESS = 1;
    private static final int ERROR_INVALID_OPERATION = 101;
    private static final int ERROR_INVALID_PARAMETER = 102;

    private final String mSmdpAddress;
    /** The ICCIDs of the companion profiles subscribed, by companion terminal id. */
    private final Map<String, List<String>> mProfiles = new HashMap<>();
    /** The JSON of each request received, in order. */
    public final List<JSONObject> requests = new ArrayList<>();

    /** The carrier's SM-DP+ server, whose address its profiles name. */
    public CarrierProvisioningApp(String smdpAddress) {
        mSmdpAddress = smdpAddress;
    }

    @Override
    public synchronized void request(String requestJson, IResponseCallback callback) throws RemoteException {
        try {
            JSONObject answer = new JSONObject();
            JSONObject request = new JSONObject(requestJson);
            requests.add(request);
            String companion = request.optString("companion_terminal_id");
            if (!request.optString("subscription_id").startsWith(LINE_PREFIX) || companion.isEmpty()) {
                callback.onResponse(answer.put("operation_result", ERROR_INVALID_PARAMETER).toString());
                return;
            }
            List<String> profiles = mProfiles.computeIfAbsent(companion, k -> new ArrayList<>());
            answer.put("operation_result", SUCCESS);
            switch (request.optString("operation")) {
                case "CheckEligibility":
                    answer.put("companion_app_eligibility", 1);
                    break;
                case "AcquireConfiguration":
                    JSONArray configurations = new JSONArray();
                    for (String iccid : profiles) {
                        configurations.put(new JSONObject().put("iccid", iccid).put("service_status", 1)
                                .put("call_fork_status", 1).put("log_sync_status", 1).put("msg_sync_status", 1));
                    }
                    answer.put("companion_configurations", configurations);
                    break;
                case "ManageSubscription":
                    if (request.optInt("operation_type") == 1) {
                        JSONArray iccids = request.optJSONArray("companion_iccids");
                        for (int i = 0; iccids != null && i < iccids.length(); i++) {
                            profiles.remove(iccids.getString(i));
                        }
                        answer.put("subscription_result", 3);
                        break;
                    }
                    String iccid = LINE_PREFIX + companion.substring(Math.max(0, companion.length() - 12)) + (profiles.size() + 1);
                    profiles.add(iccid);
                    answer.put("subscription_result", 2).put("download_info", new JSONObject()
                            .put("profile_iccid", iccid).put("profile_smdp_address", mSmdpAddress)
                            .put("profile_activation_code", "LPA:1$" + mSmdpAddress + "$" + iccid));
                    break;
                default:
                    answer.put("operation_result", ERROR_INVALID_OPERATION);
            }
            callback.onResponse(answer.toString());
        } catch (JSONException e) {
            callback.onResponse("{\"operation_result\":" + ERROR_INVALID_PARAMETER + "}");
        }
    }
}
