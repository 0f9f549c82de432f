// Stand-in for the operator's eSIM entitlement server (ES, as the entitlement engine's standard flow
// reaches it): a small HTTP server on this machine (loopback) that authenticates any device with a
// SIM identity (EAP_ID) by handing out a token, answers CheckEligibility with the eligibility it is
// set to, and refuses every operation whose token is not the one it handed out. Answers are RCC.14
// provisioning documents. Its address is what the operator info names as the entitlement server.
// Usage (tests or the runner): EntitlementServer s = new EntitlementServer(); ... s.address() ... s.stop();
package standin.esim;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    public EntitlementServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Map<String, String> query = Requests.query(exchange.getRequestURI().getRawQuery());
            synchronized (requests) {
                requests.add(query);
            }
            int status = 200;
            String body;
            if (query.containsKey("EAP_ID")) {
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

    private static String doc(String content) {
        return "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                + "<characteristic type=\"VERS\"><parm name=\"version\" value=\"1\"/></characteristic>"
                + content + "</wap-provisioningdoc>";
    }
}
