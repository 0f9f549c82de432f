// Stand-in for the GPS assistance (GPS plus) download server that the location server's download
// service asks for the watch's GPS chip (GET <setting>?chip=n, setting "gpsplus_server_url" of the
// "salbsserver" preferences). A small HTTP server on this machine (loopback) answers each chip type
// it knows (1: Qualcomm, XTRA-style data; 2: Broadcom, LTO-style data) with assistance data made for
// that request: a header naming the chip's format, the time of the request and the end of its
// validity (7 days on), then orbit blocks derived from the chip and the day of the request. An
// unknown or missing chip type is answered 404 (the client's "server failed").
// Usage (tests or the runner): GpsPlusServer s = GpsPlusServer.start(); the setting s.address(); ... s.stop();
package standin.gpsplus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import standin.Requests;

public final class GpsPlusServer {
    private static final long VALIDITY_MS = 7L * 24 * 60 * 60 * 1000;
    private static final int ORBIT_BLOCKS = 32;
    private static final int BLOCK_SIZE = 64;

    private final HttpServer mServer;

    private GpsPlusServer(HttpServer server) {
        mServer = server;
    }

    /** Starts the server on a free loopback port. */
    public static GpsPlusServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GpsPlusServer gps = new GpsPlusServer(server);
        server.createContext("/gpsplus", gps::download);
        server.start();
        return gps;
    }

    /** The address to set as the download service's "gpsplus_server_url". */
    public String address() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/gpsplus";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The format of the assistance data for that chip type, or null for a chip this server does not serve. */
    private static String format(String chip) {
        return "1".equals(chip) ? "XTRA" : "2".equals(chip) ? "LTO" : null;
    }

    private void download(HttpExchange exchange) throws IOException {
        String chip = Requests.query(exchange.getRequestURI().getRawQuery()).get("chip");
        String format = format(chip);
        if (format == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long now = System.currentTimeMillis();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write((format + " chip=" + chip + " issued=" + now + " valid-until=" + (now + VALIDITY_MS) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        Random orbits = new Random(Integer.parseInt(chip) * 100003L + now / (24 * 60 * 60 * 1000));
        byte[] block = new byte[BLOCK_SIZE];
        for (int i = 0; i < ORBIT_BLOCKS; i++) {
            orbits.nextBytes(block);
            data.write(block);
        }
        byte[] body = data.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
