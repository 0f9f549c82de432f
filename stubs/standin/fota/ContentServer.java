// Stand-in for the watch software update's download (content) server: a small HTTP server on this
// machine (loopback) that serves an OMA download descriptor (/dd, application/vnd.oma.dd+xml:
// objectURI, size, type, installNotifyURI) and the package file it is given (/package,
// application/octet-stream, honouring a "Range: bytes=N-" request with 206). The descriptor names
// an install notify url (/notify), but the client sends no install notify, so nothing serves it:
// it and any other path answer 404. The urls carry the server's own loopback address and port;
// the caller hands ddUrl() to whatever points the client at the descriptor (the
// device-management server stand-in or the FUMO row).
// Usage (tests or the runner): ContentServer s = ContentServer.start(bytes); s.ddUrl(); ... s.stop();
package standin.fota;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContentServer {
    private final HttpServer mServer;
    private final byte[] mPackage;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    private ContentServer(HttpServer server, byte[] packageBytes) {
        mServer = server;
        mPackage = packageBytes;
    }

    /** Starts the server on a free loopback port, serving packageBytes as the package. */
    public static ContentServer start(byte[] packageBytes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ContentServer cs = new ContentServer(server, packageBytes);
        server.createContext("/dd", cs::descriptor);
        server.createContext("/package", cs::packageFile);
        server.start();
        return cs;
    }

    /** The server's url for path (e.g. "/dd"). */
    public String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + path;
    }

    public String ddUrl() {
        return url("/dd");
    }

    /** Method, path and Range header of each request received, in order ("GET /package bytes=10-"). */
    public List<String> requests() {
        return mRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void record(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (range == null ? "" : " " + range));
    }

    private void descriptor(HttpExchange exchange) throws IOException {
        record(exchange);
        String dd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<media xmlns=\"http://www.openmobilealliance.org/xmlns/dd\">\n"
                + "  <type>application/octet-stream</type>\n"
                + "  <size>" + mPackage.length + "</size>\n"
                + "  <objectURI>" + url("/package") + "</objectURI>\n"
                + "  <installNotifyURI>" + url("/notify") + "</installNotifyURI>\n"
                + "</media>\n";
        send(exchange, 200, "application/vnd.oma.dd+xml", dd.getBytes(StandardCharsets.UTF_8), 0, -1);
    }

    private void packageFile(HttpExchange exchange) throws IOException {
        record(exchange);
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        }
        if (from > mPackage.length) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (mPackage.length - 1) + "/" + mPackage.length);
        }
        send(exchange, from > 0 ? 206 : 200, "application/octet-stream", mPackage, from, mPackage.length - from);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, int from, int length)
            throws IOException {
        int count = length < 0 ? body.length : length;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, count);
        }
    }
}
