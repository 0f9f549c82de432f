// Stand-in for a hidden vendor platform API: system properties as the vendor exposes them, read from
// the platform's own system properties (the sales code is empty on this phone).
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }
}
