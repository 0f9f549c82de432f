/*
 * Builds the client socket's private inner SocketHandler by reflection and passes it one message
 * whose byte payload holds two replies, each followed by "END_OF_DATA". It then checks that the
 * listener received two separate callbacks with the delimiter removed. Before that, two private
 * socket fields are filled with a blank LocalSocket and an empty input stream.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.socket;

import static org.junit.Assert.assertEquals;

import android.net.LocalSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Framing of received data on the client's socket thread. */
@RunWith(RobolectricTestRunner.class)
public class WearableCommClientSocketTest {
    /**
     * Holds the decoded payloads in the order the listener receives them.
     */
    private final List<String> received = new ArrayList<>();

    @Test
    public void twoRepliesInOneReadAreDeliveredSeparately() throws Exception {
        WearableCommClientSocket socket = new WearableCommClientSocket(new WearableDataListener() {
            public void onConnectionSuccess(int socketId) { }
            public void onConnectionFailed(int errorCode, int socketId) { }
            public void onDataReceived(byte[] data, int length, int socketId) {
                // Decodes only the first length bytes, since the array handed over may be longer
                // than the data it carries.
                received.add(new String(data, 0, length, StandardCharsets.UTF_8));
            }
            public void onSocketDisconnected(int errorCode, int socketId) { }
        }, 1L, 2);
        set(socket, "mLocalClientSocket", new LocalSocket());
        set(socket, "mLocalClientSocketInputStream", new BufferedInputStream(new ByteArrayInputStream(new byte[0])));
        // SocketHandler is an inner class whose constructor takes the enclosing socket, so that
        // instance is passed to newInstance.
        Constructor<?> c = Class.forName(WearableCommClientSocket.class.getName() + "$SocketHandler")
                .getDeclaredConstructor(WearableCommClientSocket.class);
        // setAccessible is needed because the constructor is not visible from the test.
        c.setAccessible(true);
        Message msg = Message.obtain();
        msg.what = 17403;
        Bundle data = new Bundle();
        // Both replies are in one buffer, as they would be if a single read returned two complete
        // messages.
        data.putByteArray("RECEIVED_BYTE_DATA", "{\"a\":1}END_OF_DATA{\"b\":2}END_OF_DATA".getBytes(StandardCharsets.UTF_8));
        msg.setData(data);

        ((Handler) c.newInstance(socket)).handleMessage(msg);

        // The comparison is ordered, so the replies must arrive first "a" and then "b", each
        // without its delimiter.
        assertEquals(Arrays.asList("{\"a\":1}", "{\"b\":2}"), received);
    }

    /**
     * Looks up the field declared on WearableCommClientSocket itself, so inherited fields cannot
     * be set this way.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field f = WearableCommClientSocket.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
