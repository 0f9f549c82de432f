// Stand-in for the watch software-update (FOTA) device-management server, as far as the update
// client reaches it: OMA DM 1.2 sessions, SyncML messages in WBXML (code pages SyncML and MetInf)
// posted over HTTP. A small HTTP server on this machine (loopback) decodes each client message
// and answers it: Status for the SyncHdr and each command, Get ./FUMO/State when a session opens,
// and - when an update is configured and the client reports no result - the update offer
// (Replace ./FUMO/PkgName, PkgVersion, DownloadAndUpdate/PkgURL = the download descriptor url,
// then Exec ./FUMO/DownloadAndUpdate). A message with no command to answer ends the session. The
// results of Generic Alerts (1226) are kept. start() points the setting "fota.server.url" at
// itself; stop() restores it.
// Usage (tests or the runner): DmServer s = DmServer.start(); s.offerUpdate(ddUrl, name, version);
// ... s.reports() ... s.stop();
package standin.fota;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs an HTTP server on a free loopback port that decodes each posted WBXML SyncML message into a
 * Node tree, builds a reply tree in answer(), and encodes that tree back to WBXML. start() points
 * the system property fota.server.url at the server, offerUpdate() sets the update that later
 * sessions offer, and stop() shuts the server down and puts the old property value back.
 */
public final class DmServer {
    private static final String SETTING = "fota.server.url";
    private static final String CONTENT_TYPE = "application/vnd.syncml.dm+wbxml";

    /* WBXML tag names by code: code page 0 SyncML, code page 1 MetInf (OMA SyncML representation 1.2) */
    private static final String[][] PAGES = new String[2][64];
    static {
        String[] syncml = {"Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID", "CmdRef", "Copy", "Cred",
                "Data", "Delete", "Exec", "Final", "Get", "Item", "Lang", "LocName", "LocURI", "Map", "MapItem",
                "Meta", "MsgID", "MsgRef", "NoResp", "NoResults", "Put", "Replace", "RespURI", "Results", "Search",
                "Sequence", "SessionID", "SftDel", "Source", "SourceRef", "Status", "Sync", "SyncBody", "SyncHdr",
                "SyncML", "Target", "TargetRef", "Reserved", "VerDTD", "VerProto", "NumberOfChanges", "MoreData",
                "Field", "Filter", "Record", "FilterType", "SourceParent", "TargetParent", "Move", "Correlator"};
        String[] metinf = {"Anchor", "EMI", "Format", "FreeID", "FreeMem", "Last", "Mark", "MaxMsgSize", "Mem",
                "MetInf", "Next", "NextNonce", "SharedMem", "Size", "Type", "Version", "MaxObjSize"};
        System.arraycopy(syncml, 0, PAGES[0], 5, syncml.length);
        System.arraycopy(metinf, 0, PAGES[1], 5, metinf.length);
    }

    /** One element: its name, its text or its children. */
    static final class Node {
        final String name;
        String text;
        final List<Node> children = new ArrayList<>();

        Node(String name, String text) {
            this.name = name;
            this.text = text;
        }

        Node add(String childName, String childText) {
            Node child = new Node(childName, childText);
            children.add(child);
            return child;
        }

        Node child(String childName) {
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return new Node(childName, null);
        }

        String text(String childName) {
            return child(childName).text;
        }
    }

    private final HttpServer mServer;
    private final String mPreviousSetting;
    private final List<String> mReports = new CopyOnWriteArrayList<>();
    private volatile String[] mOffer;
    private String mUrl;

    private DmServer(HttpServer server, String previousSetting) {
        mServer = server;
        mPreviousSetting = previousSetting;
    }

    /** Starts the server on a free loopback port, with no update, and points the setting at it. */
    public static DmServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        DmServer dm = new DmServer(server, System.getProperty(SETTING));
        server.createContext("/dm", dm::session);
        server.start();
        dm.mUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/dm";
        System.setProperty(SETTING, dm.mUrl);
        return dm;
    }

    /** Sessions from now on offer this update: the descriptor url, package name and version. */
    public void offerUpdate(String descriptorUrl, String pkgName, String pkgVersion) {
        mOffer = new String[] {descriptorUrl, pkgName, pkgVersion};
    }

    /** The result codes of the Generic Alerts (1226) received, in order. */
    public List<String> reports() {
        return mReports;
    }

    public void stop() {
        if (mUrl == null) {
            return;
        }
        mUrl = null;
        mServer.stop(0);
        if (mPreviousSetting == null) {
            System.clearProperty(SETTING);
        } else {
            System.setProperty(SETTING, mPreviousSetting);
        }
    }

    private void session(HttpExchange exchange) throws IOException {
        byte[] reply;
        try (InputStream in = exchange.getRequestBody()) {
            reply = encode(answer(decode(in.readAllBytes())));
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The server's message in answer to the client's. */
    private Node answer(Node message) {
        Node hdr = message.child("SyncHdr");
        Node body = message.child("SyncBody");
        String msgId = hdr.text("MsgID");

        Node reply = new Node("SyncML", null);
        Node replyHdr = reply.add("SyncHdr", null);
        replyHdr.add("VerDTD", "1.2");
        replyHdr.add("VerProto", "DM/1.2");
        replyHdr.add("SessionID", hdr.text("SessionID"));
        replyHdr.add("MsgID", msgId);
        replyHdr.add("Target", null).add("LocURI", hdr.child("Source").text("LocURI"));
        replyHdr.add("Source", null).add("LocURI", mUrl);
        Node replyBody = reply.add("SyncBody", null);
        int[] cmdId = {0};
        status(replyBody, cmdId, msgId, "0", "SyncHdr", "200");

        boolean opening = false;
        boolean report = false;
        for (Node command : body.children) {
            if (command.name.equals("Status") || command.name.equals("Final")) {
                continue;
            }
            if (command.name.equals("Alert")) {
                String alert = command.text("Data");
                if ("1226".equals(alert)) {
                    mReports.add(command.child("Item").text("Data"));
                    report = true;
                } else if ("1200".equals(alert) || "1201".equals(alert)) {
                    opening = true;
                }
            }
            status(replyBody, cmdId, msgId, command.text("CmdID"), command.name, "200");
        }

        String[] offer = mOffer;
        if (opening) {
            item(command(replyBody, cmdId, "Get"), "./FUMO/State", null);
            if (offer != null && !report) {
                Node replace = command(replyBody, cmdId, "Replace");
                item(replace, "./FUMO/PkgName", offer[1]);
                item(replace, "./FUMO/PkgVersion", offer[2]);
                item(replace, "./FUMO/DownloadAndUpdate/PkgURL", offer[0]);
                item(command(replyBody, cmdId, "Exec"), "./FUMO/DownloadAndUpdate", null);
            }
        }
        replyBody.add("Final", null);
        return reply;
    }

    private static void status(Node body, int[] cmdId, String msgRef, String cmdRef, String cmd, String code) {
        Node status = body.add("Status", null);
        status.add("CmdID", String.valueOf(++cmdId[0]));
        status.add("MsgRef", msgRef);
        status.add("CmdRef", cmdRef);
        status.add("Cmd", cmd);
        status.add("Data", code);
    }

    private static Node command(Node body, int[] cmdId, String name) {
        Node command = body.add(name, null);
        command.add("CmdID", String.valueOf(++cmdId[0]));
        return command;
    }

    private static void item(Node command, String target, String data) {
        Node item = command.add("Item", null);
        item.add("Target", null).add("LocURI", target);
        if (data != null) {
            item.add("Data", data);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* WBXML 1.2: header, tags with content flag, SWITCH_PAGE (0x00), END (0x01), STR_I (0x03),    */
    /* STR_T (0x83), OPAQUE (0xC3); no attributes                                                  */

    private static Node decode(byte[] wbxml) {
        int[] pos = {1};                            /* after the version */
        int publicId = mbUint(wbxml, pos);
        if (publicId == 0) {
            mbUint(wbxml, pos);
        }
        mbUint(wbxml, pos);                         /* charset */
        int tableStart = mbUint(wbxml, pos);
        byte[] table = Arrays.copyOfRange(wbxml, pos[0], pos[0] + tableStart);
        pos[0] += tableStart;
        int[] page = {0};
        return element(wbxml, pos, page, table);
    }

    private static Node element(byte[] b, int[] pos, int[] page, byte[] table) {
        while ((b[pos[0]] & 0xFF) == 0x00) {
            page[0] = b[pos[0] + 1];
            pos[0] += 2;
        }
        int tag = b[pos[0]++] & 0xFF;
        String name = PAGES[page[0]][tag & 0x3F];
        // WBXML 1.2 sets bit 7 of a tag when the tag carries attributes, but this decoder rejects
        // every such tag. Global tokens it does not handle, such as ENTITY, LITERAL, PI and the
        // extension tokens, have low codes with no name on either page, so they throw too. A page
        // above 1 throws an index error. Each of these becomes a 400 reply through the catch in
        // session().
        if (name == null || (tag & 0x80) != 0) {
            throw new IllegalArgumentException("unknown tag " + tag + " on page " + page[0]);
        }
        Node node = new Node(name, null);
        if ((tag & 0x40) == 0) {
            return node;
        }
        while (true) {
            int token = b[pos[0]] & 0xFF;
            if (token == 0x01) {
                pos[0]++;
                return node;
            } else if (token == 0x00) {
                page[0] = b[pos[0] + 1];
                pos[0] += 2;
            } else if (token == 0x03) {
                int end = pos[0] + 1;
                while (b[end] != 0) {
                    end++;
                }
                node.text = (node.text == null ? "" : node.text) + new String(b, pos[0] + 1, end - pos[0] - 1, StandardCharsets.UTF_8);
                pos[0] = end + 1;
            } else if (token == 0x83) {
                pos[0]++;
                int start = mbUint(b, pos);
                int end = start;
                while (table[end] != 0) {
                    end++;
                }
                node.text = (node.text == null ? "" : node.text) + new String(table, start, end - start, StandardCharsets.UTF_8);
            } else if (token == 0xC3) {
                pos[0]++;
                int length = mbUint(b, pos);
                node.text = (node.text == null ? "" : node.text) + new String(b, pos[0], length, StandardCharsets.UTF_8);
                pos[0] += length;
            } else {
                node.children.add(element(b, pos, page, table));
            }
        }
    }

    private static int mbUint(byte[] b, int[] pos) {
        int value = 0;
        int octet;
        do {
            octet = b[pos[0]++] & 0xFF;
            value = (value << 7) | (octet & 0x7F);
        } while ((octet & 0x80) != 0);
        return value;
    }

    private static byte[] encode(Node message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0x02, (byte) 0xA4, 0x01, 0x6A, 0x00});   /* WBXML 1.2, SyncML 1.2, UTF-8 */
        write(out, message, new int[] {0});
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Node node, int[] page) {
        int code = Arrays.asList(PAGES[0]).indexOf(node.name);
        int nodePage = 0;
        // A name found on neither page leaves code at -1, and the writes below then put the byte
        // 0xFF or 0x7F into the output.
        if (code < 0) {
            code = Arrays.asList(PAGES[1]).indexOf(node.name);
            nodePage = 1;
        }
        if (nodePage != page[0]) {
            out.write(0x00);
            out.write(nodePage);
            page[0] = nodePage;
        }
        if (node.text == null && node.children.isEmpty()) {
            out.write(code);
            return;
        }
        out.write(code | 0x40);
        if (node.text != null) {
            out.write(0x03);
            out.writeBytes(node.text.getBytes(StandardCharsets.UTF_8));
            out.write(0);
        }
        for (Node child : node.children) {
            write(out, child, page);
        }
        out.write(0x01);
    }
}
