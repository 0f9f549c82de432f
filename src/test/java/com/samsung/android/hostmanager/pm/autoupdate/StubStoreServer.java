package com.samsung.android.hostmanager.pm.autoupdate;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in app store on the loopback address: answers every POST with a fixed update list and
 * keeps the last request body.
 */
public class StubStoreServer implements AutoCloseable {
    private final HttpServer mServer;
    private final String mAnswer;
    volatile String lastPath;
    volatile String lastBody;

    public StubStoreServer(String answerXml) throws IOException {
        mAnswer = answerXml;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            lastBody = read(exchange.getRequestBody());
            byte[] answer = mAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
    }

    public String baseUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
