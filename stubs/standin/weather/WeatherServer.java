// Stand-in for the weather content provider's server, as far as the weather screens reach it: the
// city lookup by coordinates ("geo position") of API version 2 (/v2/geoposition?lat=&lon=&lang=)
// and version 1 (/v1/geoposition?q=lat,lon&language=). A small HTTP server on this machine
// (loopback) answers with the one city it was given, as JSON {"location", "name", "state",
// "latitude", "longitude"}, or 204 when it has none. start() points the setting
// "weather.server.url" at itself; stop() restores it.
// Usage (tests or the runner): WeatherServer s = WeatherServer.start(); s.setCity(...); ... s.stop();
package standin.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeatherServer {
    private static final String SETTING = "weather.server.url";

    private final HttpServer mServer;
    private final String mPreviousSetting;
    private final List<String> mQueries = new CopyOnWriteArrayList<>();
    private volatile String mCityJson;

    private WeatherServer(HttpServer server, String previousSetting) {
        mServer = server;
        mPreviousSetting = previousSetting;
    }

    /** Starts the server on a free loopback port and points the setting at it. */
    public static WeatherServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final WeatherServer ws = new WeatherServer(server, System.getProperty(SETTING));
        server.createContext("/v1/geoposition", ws::geoPosition);
        server.createContext("/v2/geoposition", ws::geoPosition);
        server.start();
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        return ws;
    }

    /** The city answered from now on. */
    public void setCity(String location, String name, String state, String latitude, String longitude) {
        mCityJson = "{\"location\":\"" + location + "\",\"name\":\"" + name + "\",\"state\":\"" + state
                + "\",\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude + "\"}";
    }

    /** Path and query of each request received, in order. */
    public List<String> queries() {
        return mQueries;
    }

    public void stop() {
        mServer.stop(0);
        if (mPreviousSetting == null) {
            System.clearProperty(SETTING);
        } else {
            System.setProperty(SETTING, mPreviousSetting);
        }
    }

    private void geoPosition(HttpExchange exchange) throws IOException {
        mQueries.add(exchange.getRequestURI().toString());
        String city = mCityJson;
        if (city == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] body = city.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
