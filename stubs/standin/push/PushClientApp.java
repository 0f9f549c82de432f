// Stand-in for the push client app (com.sec.spp.push) that the host manager's push service talks to
// on a phone without Play services: its request service. A registration request (reqType 1) for an
// app id registers the app and answers, as the client does, with the broadcast
// com.sec.spp.RegistrationChangedAction carrying the app id, status 0 and a registration id made
// for that registration; a deregistration (reqType 2) forgets the app and answers status 2, or
// status 3 for an app it does not know. The runner or a test makes PACKAGE known to the package
// manager and hands it each intent the app starts for the client (under Robolectric:
// ShadowApplication.getNextStartedService()).
package standin.push;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushClientApp {
    public static final String PACKAGE = "com.sec.spp.push";
    public static final String ACTION = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";

    private final Map<String, String> mRegistered = new ConcurrentHashMap<>();

    /** The client's service gets a request the app started. */
    public void onStartCommand(Context context, Intent request) {
        String appId = request.getStringExtra("appId");
        Intent answer = new Intent("com.sec.spp.RegistrationChangedAction").putExtra("appId", appId);
        if (request.getIntExtra("reqType", 0) == 1) {
            String regId = appId + ":" + UUID.randomUUID();
            mRegistered.put(appId, regId);
            answer.putExtra("com.sec.spp.Status", 0).putExtra("RegistrationID", regId);
        } else {
            answer.putExtra("com.sec.spp.Status", mRegistered.remove(appId) != null ? 2 : 3);
        }
        context.sendBroadcast(answer);
    }

    /** The id the client holds for that app, null when it is not registered. */
    public String registrationId(String appId) {
        return mRegistered.get(appId);
    }
}
