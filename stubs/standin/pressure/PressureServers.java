// Stand-in for the two weather servers that the exercise library's PressureTask asks for the
// sea-level pressure at a place (a weather-news XML API and a location-key + current-conditions
// JSON API). A small HTTPS server on this machine (loopback) answers both from a few weather
// stations it keeps: the pressure of the station nearest to the place asked about (the location key
// names that station); with no station within 50 km, or a key it did not give, it answers 404 (the
// client's "not found"). start() makes a self-signed certificate with the JDK's keytool, trusts it
// in this JVM and points the settings "exercise.pressure.weathernews.url" /
// "exercise.pressure.accuweather.url" at itself.
// Usage (tests or the runner): PressureServers s = PressureServers.start(); ... s.stop();
// Under Robolectric use the JDK's TLS (@ConscryptMode(OFF)): Conscrypt ignores javax.net.ssl.trustStore.
package standin.pressure;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.Requests;

public final class PressureServers {
    private static final String PASSWORD = "standin";

    private static final String[] PROPERTIES = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType", "exercise.pressure.weathernews.url", "exercise.pressure.accuweather.url"};

    /** key, latitude, longitude, sea-level pressure (hPa) */
    private static final String[][] STATIONS = {
            {"suwon", "37.26", "127.03", "1009.5"},
            {"seoul", "37.57", "126.98", "1011.2"},
            {"busan", "35.18", "129.08", "1013.8"},
            {"tokyo", "35.69", "139.69", "1008.1"},
    };

    private final HttpsServer mServer;
    private final String[] mPreviousProperties = new String[PROPERTIES.length];
    private volatile int mRequests;

    private PressureServers(HttpsServer server) {
        mServer = server;
    }

    /** Starts the servers and points the settings at them. */
    public static PressureServers start() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "pressure-standin");
        dir.mkdirs();
        File keyStoreFile = new File(dir, "server.p12");
        if (!keyStoreFile.exists()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final PressureServers servers = new PressureServers(server);
        for (int i = 0; i < PROPERTIES.length; i++) {
            servers.mPreviousProperties[i] = System.getProperty(PROPERTIES[i]);
        }
        // The client side (PressureTask) uses the default trust managers: trust this certificate.
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server.createContext("/", servers::handle);
        server.start();

        String base = "https://localhost:" + server.getAddress().getPort();
        System.setProperty("exercise.pressure.weathernews.url", base);
        System.setProperty("exercise.pressure.accuweather.url", base);
        return servers;
    }

    /** How many requests the servers have answered. */
    public int getRequestCount() {
        return mRequests;
    }

    /** Stops the servers and puts the settings back as they were before start(). */
    public void stop() {
        mServer.stop(0);
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (mPreviousProperties[i] == null) {
                System.clearProperty(PROPERTIES[i]);
            } else {
                System.setProperty(PROPERTIES[i], mPreviousProperties[i]);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        mRequests++;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Requests.query(exchange.getRequestURI().getRawQuery());
        String body = null;
        String type = "application/json";
        if (path.equals("/api/weather.cgi")) {
            String[] station = Requests.nearest(STATIONS, query.get("lat"), query.get("lon"));
            type = "text/xml";
            body = station == null ? null
                    : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weather><press>" + station[3] + "</press></weather>";
        } else if (path.equals("/locations/v1/cities/geoposition/search.json")) {
            String[] station = Requests.nearest(STATIONS, query.get("q"));
            body = station == null ? null : "{\"Key\":\"" + station[0] + "\"}";
        } else if (path.startsWith("/currentconditions/v1/") && path.endsWith(".json")) {
            String key = path.substring("/currentconditions/v1/".length(), path.length() - ".json".length());
            for (String[] station : STATIONS) {
                if (station[0].equals(key)) {
                    body = "[{\"Pressure\":{\"Metric\":{\"Value\":" + station[3] + ",\"Unit\":\"mb\"}}}]";
                }
            }
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
