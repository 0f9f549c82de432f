// Part of the server stand-ins (stubs/standin/...), not of any outside code: what they read from a
// request - the parameters of its query, and for the servers that answer by place, the place
// nearest to the one asked about among those a server keeps.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Requests {
    /** How far from a place a server still answers for it. */
    public static final double NEAR_KM = 50;

    private Requests() {
    }

    /**
     * The row of {@code places} (latitude at index 1, longitude at index 2) nearest to the place
     * given as text, or null when none is within NEAR_KM or the place is missing or unreadable.
     */
    public static String[] nearest(String[][] places, String latitude, String longitude) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
        String[] best = null;
        double bestKm = NEAR_KM;
        for (String[] place : places) {
            double km = distanceKm(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (km <= bestKm) {
                best = place;
                bestKm = km;
            }
        }
        return best;
    }

    /** As nearest(places, latitude, longitude), the place given as "latitude,longitude". */
    public static String[] nearest(String[][] places, String latLon) {
        int comma = latLon == null ? -1 : latLon.indexOf(',');
        return comma < 0 ? null : nearest(places, latLon.substring(0, comma), latLon.substring(comma + 1));
    }

    /** Great-circle distance between two places. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The decoded parameters of a raw query string (empty for none). */
    public static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
