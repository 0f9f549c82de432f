// Stand-in for the operator's eSIM entitlement server (ES, as the entitlement engine's standard flow
// reaches it): a small HTTP server on this machine (loopback) that authenticates any device with a
// SIM identity (EAP_ID) by handing out a token, answers CheckEligibility with the eligibility it is
// set to, and refuses every operation whose token is not the one it handed out. Answers are RCC.14
// provisioning documents. Its address is what the operator info names as the entitlement server.
// ManageSubscription sends a watch without a plan to the carrier page (the "subscribe" page under its
// address, the user data naming the phone and the watch it was sent); opening that page takes the
// plan and gives out a profile (an ICCID) for the watch, which the next ManageSubscription hands over
// as DownloadInfo and AcquireConfiguration then reports as the watch's configuration. ManageService
// answers for the ICCIDs it has given out.
// Usage (tests or the runner): EntitlementServer s = new EntitlementServer(); ... s.address() ... s.stop();
package standin.esim;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Requests;

public final class EntitlementServer {
    public static final String TOKEN = "token-from-stand-in";

    private final HttpServer mServer;
    /** The query of each request received, in order. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** The CompanionAppEligibility that CheckEligibility answers (1: eligible). */
    public volatile int companionAppEligibility = 1;
    /** The ICCID given out for each companion_terminal_id whose plan was taken on the carrier page. */
    private final Map<String, String> mIccids = new HashMap<>();

    public EntitlementServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Map<String, String> query = Requests.query(exchange.getRequestURI().getRawQuery());
            synchronized (requests) {
                requests.add(query);
            }
            int status = 200;
            String body;
            String watch = query.get("companion_terminal_id");
            boolean subscribePage = exchange.getRequestURI().getPath().endsWith("/subscribe");
            String iccid;
            synchronized (mIccids) {
                if (subscribePage && watch != null) {
                    mIccids.putIfAbsent(watch, String.format("8901260%012d", mIccids.size() + 1));
                }
                iccid = mIccids.get(watch);
            }
            String op = query.get("operation");
            if (subscribePage) {
                body = "<html><body>Plan taken for " + watch + ": " + iccid + "</body></html>";
            } else if (query.containsKey("EAP_ID")) {
                body = doc("<characteristic type=\"TOKEN\"><parm name=\"token\" value=\"" + TOKEN + "\"/></characteristic>");
            } else if (!TOKEN.equals(query.get("token"))) {
                status = 403;
                body = "";
            } else if ("CheckEligibility".equals(query.get("operation"))) {
                body = doc("<characteristic type=\"APPLICATION\">"
                        + "<parm name=\"AppID\" value=\"CompanionDevice\"/>"
                        + "<parm name=\"OperationResult\" value=\"1\"/>"
                        + "<parm name=\"CompanionAppEligibility\" value=\"" + companionAppEligibility + "\"/>"
                        + "</characteristic>");
            } else if ("AcquireConfiguration".equals(op)) {
                body = application((query.get("notif_token") != null ? parm("RegisterNotifStatus", "1") : "")
                        + (iccid == null ? "" : "<characteristic type=\"CompanionConfigurations\">"
                        + "<characteristic type=\"CompanionConfiguration\">" + parm("ICCID", iccid)
                        + parm("ServiceStatus", "1") + parm("CallForkStatus", "1") + "</characteristic></characteristic>"));
            } else if ("ManageSubscription".equals(op) && "1".equals(query.get("operation_type"))) {
                synchronized (mIccids) {
                    mIccids.remove(watch);
                }
                body = application("");
            } else if ("ManageSubscription".equals(op) && iccid == null) {
                body = application(parm("SubscriptionResult", "1") + parm("SubscriptionServiceURL", address() + "subscribe")
                        + parm("SubscriptionServiceUserData", userData(query, "terminal_id", "companion_terminal_id")));
            } else if ("ManageSubscription".equals(op)) {
                String smdp = "localhost:" + mServer.getAddress().getPort();
                body = application(parm("SubscriptionResult", "2") + "<characteristic type=\"DownloadInfo\">"
                        + parm("ProfileSmdpAddress", smdp) + parm("ProfileActivationCode", "1$" + smdp + "$" + iccid)
                        + parm("ProfileIccid", iccid) + "</characteristic>");
            } else if ("ManageService".equals(op)) {
                boolean given;
                synchronized (mIccids) {
                    given = mIccids.containsValue(query.get("companion_terminal_iccid"));
                }
                body = given ? application(parm("ServiceResult", "1")) : doc("<characteristic type=\"APPLICATION\">"
                        + parm("OperationResult", "0") + "</characteristic>");
            } else {
                status = 400;
                body = "";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
    }

    /** The address the operator info names as the entitlement server. */
    public String address() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/es/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The named fields of the request as a query (its '&' escaped for the XML attribute). */
    private static String userData(Map<String, String> query, String... names) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            if (query.get(name) != null) {
                data.append(data.length() > 0 ? "&amp;" : "").append(name).append('=')
                        .append(URLEncoder.encode(query.get(name), "UTF-8"));
            }
        }
        return data.toString();
    }

    private static String parm(String name, String value) {
        return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /** A successful answer: the APPLICATION characteristic with OperationResult 1 and this content. */
    private static String application(String content) {
        return doc("<characteristic type=\"APPLICATION\">" + parm("AppID", "CompanionDevice")
                + parm("OperationResult", "1") + content + "</characteristic>");
    }

    private static String doc(String content) {
        return "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                + "<characteristic type=\"VERS\"><parm name=\"version\" value=\"1\"/></characteristic>"
                + content + "</wap-provisioningdoc>";
    }
}
