// Stand-in for the two weather servers that the exercise library's PressureTask asks for the
// sea-level pressure at a place (a weather-news XML API and a location-key + current-conditions
// JSON API). A small HTTPS server on this machine (loopback) answers both; start() makes a
// self-signed certificate with the JDK's keytool, trusts it in this JVM and points the settings
// "exercise.pressure.weathernews.url" / "exercise.pressure.accuweather.url" at itself.
// Usage (tests or the runner): PressureServers s = PressureServers.start(1009.5f); ... s.stop();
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PressureServers {
    private static final String PASSWORD = "standin";

    private static final String[] PROPERTIES = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType", "exercise.pressure.weathernews.url", "exercise.pressure.accuweather.url"};

    private final HttpsServer mServer;
    private final String[] mPreviousProperties = new String[PROPERTIES.length];
    private volatile float mPressure;
    private volatile int mRequests;

    private PressureServers(HttpsServer server, float pressure) {
        mServer = server;
        mPressure = pressure;
    }

    /** Starts the servers answering the given pressure (hPa) and points the settings at them. */
    public static PressureServers start(float pressureHpa) throws Exception {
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
        final PressureServers servers = new PressureServers(server, pressureHpa);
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

    public void setPressure(float pressureHpa) {
        mPressure = pressureHpa;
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
        String query = exchange.getRequestURI().getQuery();
        String body;
        String type = "application/json";
        int status = 200;
        if (path.equals("/api/weather.cgi") && query != null && query.contains("lat=") && query.contains("lon=")) {
            type = "text/xml";
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weather><press>" + mPressure + "</press></weather>";
        } else if (path.equals("/locations/v1/cities/geoposition/search.json") && query != null && query.startsWith("q=")) {
            String q = query.substring(2, query.indexOf('&') > 0 ? query.indexOf('&') : query.length());
            body = "{\"Key\":\"" + q.replace(',', '_') + "\"}";
        } else if (path.startsWith("/currentconditions/v1/") && path.endsWith(".json")) {
            body = "[{\"Pressure\":{\"Metric\":{\"Value\":" + mPressure + ",\"Unit\":\"mb\"}}}]";
        } else {
            status = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
