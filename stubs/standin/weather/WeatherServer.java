// Stand-in for the weather content provider's server, as far as the weather screens reach it: the
// city lookup by coordinates ("geo position") of API version 2 (/v2/geoposition?lat=&lon=&lang=)
// and version 1 (/v1/geoposition?q=lat,lon&language=). A small HTTP server on this machine
// (loopback) keeps a few cities and answers the one nearest to the place it is asked about, as JSON
// {"location", "name", "state", "latitude", "longitude"}; with no city within 50 km of that place
// or no place in the request, it answers 204 (no content: the client's "not found"). start() points
// the setting "weather.server.url" at itself; stop() restores it.
// Usage (tests or the runner): WeatherServer s = WeatherServer.start(); ... s.queries() ... s.stop();
package standin.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Requests;

public final class WeatherServer {
    private static final String SETTING = "weather.server.url";

    /** location, latitude, longitude, name, state */
    private static final String[][] CITIES = {
            {"cityId:1835848", "37.57", "126.98", "Seoul", "Seoul"},
            {"cityId:1850147", "35.69", "139.69", "Tokyo", "Tokyo"},
            {"cityId:2643743", "51.51", "-0.13", "London", "England"},
            {"cityId:5128581", "40.71", "-74.01", "New York", "New York"},
    };

    private final HttpServer mServer;
    private final String mPreviousSetting;
    private final List<String> mQueries = new CopyOnWriteArrayList<>();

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
        System.setProperty(SETTING, "http://localhost:" + server.getAddress().getPort());
        return ws;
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
        Map<String, String> query = Requests.query(exchange.getRequestURI().getRawQuery());
        String[] city = query.containsKey("q") ? Requests.nearest(CITIES, query.get("q"))
                : Requests.nearest(CITIES, query.get("lat"), query.get("lon"));
        if (city == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] body = ("{\"location\":\"" + city[0] + "\",\"name\":\"" + city[3] + "\",\"state\":\"" + city[4]
                + "\",\"latitude\":\"" + city[1] + "\",\"longitude\":\"" + city[2] + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
