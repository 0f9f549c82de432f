// Stand-in for the cloud backup server that the phone's own cloud backup (SCloudBNRManager) talks
// to: a small HTTP server on this machine (loopback). It keeps the zips posted to /scloud/backups,
// lists them (with the model, gem name and time of their upload) and gives them back, for requests
// carrying an access_token (401 otherwise). Point the setting "scloud_server" of the preference
// file "hm_servers" at baseUrl() for a run or a test.
package standin.scloud;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Requests;

public class CloudBackupServer implements AutoCloseable {
    private final HttpServer mServer;
    /** The stored zips by id, oldest first. */
    public final Map<String, byte[]> backups = new LinkedHashMap<String, byte[]>();
    /** The model, gem name and time each backup is listed with: those its upload named, and when it came. */
    private final Map<String, String> listed = new LinkedHashMap<String, String>();
    /** The query of the last request. */
    public volatile String lastQuery;

    public CloudBackupServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/scloud/backups", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            lastQuery = query;
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            int code = 200;
            if (query == null || !query.contains("access_token=")) {
                code = 401;
                answer = new byte[0];
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String id = "b" + (backups.size() + 1);
                backups.put(id, read(exchange.getRequestBody()));
                Map<String, String> named = Requests.query(query);
                listed.put(id, ",\"model\":\"" + named.getOrDefault("model", "") + "\",\"gem\":\"" + named.getOrDefault("gem", "")
                        + "\",\"time\":" + System.currentTimeMillis());
                answer = ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/scloud/backups")) {
                StringBuilder sb = new StringBuilder("{\"backups\":[");
                int i = 0;
                for (Map.Entry<String, byte[]> e : backups.entrySet()) {
                    sb.append(i++ == 0 ? "" : ",").append("{\"id\":\"").append(e.getKey())
                            .append("\",\"size\":").append(e.getValue().length).append(listed.get(e.getKey())).append('}');
                }
                answer = sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] zip = backups.get(path.substring(path.lastIndexOf('/') + 1));
                code = zip == null ? 404 : 200;
                answer = zip == null ? new byte[0] : zip;
            }
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
    }

    public String baseUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/scloud";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
