/*
 * Builds a motion listener and calls process directly, checking the result code it returns for a
 * body that is not JSON and for an unknown message id.
 */
package com.samsung.accessory.goproviders.sacontext;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Motion registration requests from the watch and their result codes. */
@RunWith(RobolectricTestRunner.class)
public class SAContextMotionListenerTest {

    private SAContextMotionListener listener() {
        // The callback ignores every response, so these tests check only the MessageStruct that
        // process returns, not anything passed to onResponse.
        return new SAContextMotionListener(RuntimeEnvironment.getApplication(), new SAContextModel.ResponseCallbackListner() {
            @Override
            public void onResponse(String peerId, String res) {
            }
        });
    }

    @Test
    public void malformedRequestIsAnErrorInJson() {
        SAContextModel.MessageStruct res = listener().process("7", "context-registermotion-req", "not json");
        assertEquals("error-in-json", res.mCode);
    }

    @Test
    public void unknownMessageIsIllegal() {
        SAContextModel.MessageStruct res = listener().process("7", "unknown", "{}");
        assertEquals("error-illegal-message", res.mCode);
    }
}
