package com.samsung.accessory.saproviders.saskmsagentproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;

import com.skms.android.agent.SKMSAgentProxy;
import com.skms.android.agent.SKMSProxyData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S7: a key-management client binds the proxy and sends commands. */
@RunWith(RobolectricTestRunner.class)
public class SKMSAgentProxyServiceTest {

    private SKMSAgentProxy bind(String action) {
        SKMSAgentProxyService service = Robolectric.buildService(SKMSAgentProxyService.class).create().get();
        IBinder binder = service.onBind(new Intent(action));
        return binder == null ? null : SKMSAgentProxy.Stub.asInterface(binder);
    }

    @Test
    public void debugOnlyCommandIsRefusedInReleaseBuild() throws Exception {
        SKMSAgentProxy proxy = bind(SKMSAgentProxyService.class.getName());
        SKMSProxyData data = new SKMSProxyData();
        data.mCmd = 501;
        data.mTempString = new String[]{"localhost", "8443"};
        JSONObject result = new JSONObject(proxy.jobExecutorManager(data));
        assertEquals("10000001", result.getString("ReturnCode"));
    }

    @Test
    public void bindWithAnotherActionGetsNoBinder() {
        assertNull(bind("some.other.ACTION"));
    }
}
