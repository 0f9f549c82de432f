// Stand-in for the app store server that the watch apps' update check (UpdateCheckTask) posts to: a
// small HTTP server on this machine (loopback) holding the store's catalogue (package -> version
// name and code, given to the constructor). For each "package@versionCode" of the appInfo the
// check sends, it answers an appInfo with resultCode 2 (update) when the catalogue has a higher
// version code, else 0. The download check (gearAppDownload.as, DownloadCheckURLTask) gets for each
// package it holds resultCode 1 with a downloadURI on this server, the package's size and version
// (resultCode 0 for one it doesn't hold); that URI serves the package: a wgt (zip) whose config.xml
// names the package, its version and name. The Discover tab's featured apps (getRecommendAppList.as)
// are the apps it holds, in package order, from startNum to endNum of the request, each with its name
// and rating when the catalogue gives them (else the package and rating 0) and a small icon it serves
// under /icon/. Point the setting "store_server" of the preference file "hm_servers" at baseUrl() for
// a run or a test.
package standin.store;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.Requests;

public class AppStoreServer implements AutoCloseable {
    private final HttpServer mServer;
    /** The request path and body of the last request. */
    public volatile String lastPath;
    public volatile String lastBody;

    /** catalogue: package name -> {versionName, versionCode} or {versionName, versionCode, name, rating}. */
    public AppStoreServer(final Map<String, String[]> catalogue) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            lastBody = read(exchange.getRequestBody());
            StringBuilder result = new StringBuilder("<result>");
            if (lastPath.startsWith("/icon/")) {
                BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics paint = icon.getGraphics();
                paint.setColor(new Color(lastPath.hashCode() & 0xffffff));
                paint.fillRect(0, 0, 48, 48);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(icon, "png", png);
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
                return;
            }
            if (lastPath.startsWith("/wgt/")) {
                String pkg = lastPath.substring(5, lastPath.length() - 4);
                byte[] wgt = catalogue.containsKey(pkg) ? wgt(pkg, catalogue.get(pkg)) : new byte[0];
                exchange.sendResponseHeaders(wgt.length > 0 ? 200 : 404, wgt.length > 0 ? wgt.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(wgt);
                }
                return;
            }
            if (lastPath.endsWith("/getRecommendAppList.as")) {
                Map<String, String> query = Requests.query(exchange.getRequestURI().getRawQuery());
                int n = 0;
                for (Map.Entry<String, String[]> app : new TreeMap<>(catalogue).entrySet()) {
                    n++;
                    if (n < Integer.parseInt(query.getOrDefault("startNum", "1"))
                            || n > Integer.parseInt(query.getOrDefault("endNum", String.valueOf(n)))) {
                        continue;
                    }
                    String[] held = app.getValue();
                    result.append("<appInfo><productID>").append(app.getKey()).append("</productID><productName>")
                            .append(held.length > 2 ? held[2] : app.getKey()).append("</productName><GUID>")
                            .append(app.getKey()).append("</GUID><productImgUrl>/icon/").append(app.getKey())
                            .append(".png</productImgUrl><averageRating>").append(held.length > 3 ? held[3] : "0")
                            .append("</averageRating></appInfo>");
                }
            }
            for (String pair : lastBody.split("&")) {
                if (!pair.startsWith("appInfo=")) {
                    continue;
                }
                for (String app : URLDecoder.decode(pair.substring(8), "UTF-8").split(":")) {
                    String[] parts = app.split("@");
                    String[] published = catalogue.get(parts[0]);
                    long sent = parts.length > 1 && !parts[1].isEmpty() ? Long.parseLong(parts[1]) : 0;
                    boolean newer = published != null && Long.parseLong(published[1]) > sent;
                    boolean download = lastPath.endsWith("/gearAppDownload.as");
                    result.append("<appInfo><appId>").append(parts[0]).append("</appId><resultCode>")
                            .append(download ? (published != null ? 1 : 0) : (newer ? 2 : 0)).append("</resultCode>");
                    if (download && published != null) {
                        result.append("<downloadURI>").append(baseUrl()).append("/wgt/").append(parts[0])
                                .append(".wgt</downloadURI><contentSize>").append(wgt(parts[0], published).length)
                                .append("</contentSize>");
                    }
                    result.append("<versionName>")
                            .append(published != null ? published[0] : "").append("</versionName><versionCode>")
                            .append(published != null ? published[1] : "").append("</versionCode></appInfo>");
                }
            }
            byte[] answer = result.append("</result>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
    }

    /** The package as the store serves it: a wgt whose config.xml names the package, version and name. */
    private static byte[] wgt(String pkg, String[] held) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write(("<widget xmlns=\"http://www.w3.org/ns/widgets\" xmlns:tizen=\"http://tizen.org/ns/widgets\""
                    + " version=\"" + held[0] + "\"><tizen:application package=\"" + pkg + "\"/><name>"
                    + (held.length > 2 ? held[2] : pkg) + "</name></widget>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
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
