package com.samsung.android.esimmanager.subscription.uimediator;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small entitlement server on the loopback interface: it authenticates any device with a SIM
 * identity (EAP_ID) by handing out a token, answers CheckEligibility with the eligibility it is
 * set to, and refuses every operation whose token is not the one it handed out. Answers are RCC.14
 * provisioning documents.
 */
class EntitlementServerStandIn {
    static final String TOKEN = "token-from-stand-in";

    private final HttpServer mServer;
    final List<Map<String, String>> requests = new ArrayList<>();
    int companionAppEligibility = 1;

    EntitlementServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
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
    String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/es/";
    }

    void stop() {
        mServer.stop(0);
    }

    private static String doc(String content) {
        return "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                + "<characteristic type=\"VERS\"><parm name=\"version\" value=\"1\"/></characteristic>"
                + content + "</wap-provisioningdoc>";
    }

    private static Map<String, String> parse(String rawQuery) {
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
