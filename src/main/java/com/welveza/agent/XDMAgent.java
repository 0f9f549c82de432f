/*
 * xdmAgentStartSession runs one complete session on a fresh agent, then maps how it ended to a UI
 * event, or hands an offered update to the download agent. Inside the session, a loop sends a
 * package, receives the reply and parses it into command objects. xdmAgentHandleMessage builds the
 * next package from those commands, and a null package ends the loop. Per-session state lives in
 * the instance: the message and command counters, the ids of the two alerts so the server's Status
 * can be matched, and the error and offer flags. The static sync mode and service state are what
 * other code reads.
 */
package com.welveza.agent;

import android.os.Build;
import android.text.TextUtils;

import com.sec.android.fotaagent.ProcessFOTA;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.agent.fota.XFOTADlAgent;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBRegister;
import com.welveza.db.file.XDBRegisterInfo;
import com.welveza.db.sql.XDMAccessoryDbSqlQuery;
import com.welveza.eng.core.XDMEncoder;
import com.welveza.eng.core.XDMList;
import com.welveza.eng.core.XDMMsg;
import com.welveza.eng.core.XDMWbxml;
import com.welveza.eng.parser.XDMParser;
import com.welveza.eng.parser.XDMParserAdd;
import com.welveza.eng.parser.XDMParserExec;
import com.welveza.eng.parser.XDMParserGet;
import com.welveza.eng.parser.XDMParserItemCmd;
import com.welveza.eng.parser.XDMParserReplace;
import com.welveza.eng.parser.XDMParserStatus;
import com.welveza.eng.parser.XDMParserSyncHdr;
import com.welveza.interfaces.XTPInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device-management agent: whether a session with the server is running, and the session
 * itself (OMA DM 1.2, SyncML in WBXML over HTTP through XTPAdapter, appId 0). The client's first
 * package opens the session (Alert 1201, or 1200 when the server asked for it by push), sends
 * ./DevInfo and the result of the last update (Generic Alert 1226); then the client answers each
 * server package (Status for every command, Results for Get) until the server sends no more
 * commands. The server works on a small device tree: ./DevInfo (read only) and ./FUMO; an Exec of
 * ./FUMO/DownloadAndUpdate is the update offer, kept in the FUMO row for the download.
 */
public class XDMAgent implements XDMWbxml {
    /**
     * Volatile so reads from other threads see the latest value; the finally block in
     * xdmAgentStartSession resets it to 0, so an exception never leaves it set.
     */
    private static volatile int g_nSyncMode = 0;

    /**
     * 0 when no session runs, otherwise the kind of the running session.
     */
    public static int xdmAgentGetSyncMode() {
        return g_nSyncMode;
    }

    /**
     * Written only when the server's Status to the opening Alert arrives, and kept after the
     * session ends.
     */
    private static volatile String g_szSvcState = null;

    /**
     * The service state the server last reported ("261" when the server is partly open); null
     * before any session.
     */
    public static String xdmAgentGetSvcState() {
        return g_szSvcState;
    }

    /* sync modes: a session the client starts, one the server asked for */
    private static final int XDM_SYNC_CLIENT_INITIATED = 1;
    private static final int XDM_SYNC_SERVER_INITIATED = 2;

    /**
     * Data of the opening Alert: 1201 when the client starts the session, 1200 when a push
     * supplied the session id.
     */
    private static final String XDM_ALERT_CLIENT_INITIATED = "1201";
    private static final String XDM_ALERT_SERVER_INITIATED = "1200";
    /**
     * Generic Alert code that carries the update result; the server's Status to its CmdID decides
     * whether the stored result is cleared.
     */
    private static final String XDM_ALERT_GENERIC = "1226";

    private static final String XDM_FUMO_DOWNLOADANDUPDATE = "./FUMO/DownloadAndUpdate";
    /**
     * PkgURL must be filled by a server Replace earlier in the same session; xdmAgentTreeExec
     * answers 400 while it is empty.
     */
    private static final String XDM_FUMO_PKGURL = "./FUMO/DownloadAndUpdate/PkgURL";
    private static final String XDM_FUMO_PKGVERSION = "./FUMO/PkgVersion";
    private static final String XDM_FUMO_STATE = "./FUMO/State";
    /**
     * Meta Type of the Generic Alert item, naming the FUMO operation the reported result belongs
     * to.
     */
    private static final String XDM_FUMO_ALERT_TYPE = "org.openmobilealliance.dm.firmwareupdate.downloadandupdate";

    /** A session that goes on longer than this many server packages is broken off. */
    private static final int XDM_MAX_PACKAGES = 10;

    /**
     * Transport for appId 0; it is closed in the finally block of xdmAgentStartSession whatever
     * the outcome.
     */
    private final XTPAdapter m_Tp = new XTPAdapter();
    /** The device tree: ./DevInfo leaves, read only, and the ./FUMO leaves the server may replace. */
    private final Map<String, String> m_Tree = new LinkedHashMap<>();
    /**
     * Either the push message or an upper-case hex string taken from the low 16 bits of the clock.
     */
    private String m_szSessionId;
    /**
     * Starts as the stored server URL; any RespURI in a server SyncHdr replaces it, so later
     * packages go to the new address.
     */
    private String m_szServerUrl;
    /**
     * Empty rather than null when neither the accessory database nor the register row has a device
     * id.
     */
    private String m_szDevId;
    /**
     * MsgID of the client's packages, incremented per package so the first is 1; m_nCmdId restarts
     * at 0 in each package and is pre-incremented, so the first command of a package is 1.
     */
    private int m_nMsgId = 0;
    private int m_nCmdId = 0;
    /**
     * CmdIDs of the opening Alert and of the result report. A server Status is matched to them by
     * CmdRef, and only when its MsgRef is 1.
     */
    private String m_szAlertCmdId = null;
    private String m_szReportCmdId = null;
    /**
     * Set by a refused SyncHdr Status; the loop checks it after each server message and ends the
     * session.
     */
    private boolean m_bSyncError = false;
    /**
     * Set by an accepted Exec of DownloadAndUpdate; it turns a normal end into the download
     * hand-off.
     */
    private boolean m_bUpdateOffered = false;

    /**
     * XEVENT_DM_CONNECT on the device-management task: one session. param is the push message
     * (session id) when the server asked for the session, null otherwise. The UI task is told how
     * it ended; an offered update goes to the download agent first, which fetches its descriptor.
     */
    public static void xdmAgentStartSession(Object param) {
        // Only a non-empty String counts as a push; null, "" or any other object makes the session
        // client-initiated.
        String szPush = param instanceof String && !TextUtils.isEmpty((String) param) ? (String) param : null;
        if (XDBFumoAdp.xdbGetFUMOInitiatedType() == 0) {
            // nobody in front started it: polling, push or a report
            XDBFumoAdp.xdbSetFUMOInitiatedType(2);
        }
        // The mode is known to other code only while the session runs, because the finally block
        // clears it.
        g_nSyncMode = szPush == null ? XDM_SYNC_CLIENT_INITIATED : XDM_SYNC_SERVER_INITIATED;
        XDMAgent agent = new XDMAgent();
        Object uiEvent;
        // Any exception inside the session becomes a sync error, so a crash still ends with an
        // event rather than escaping the task.
        try {
            uiEvent = agent.xdmAgentSession(szPush);
        } catch (Exception e) {
            Log.E(e.toString());
            uiEvent = XUIEventInterface.DM_UIEVENT.XUI_DM_SYNC_ERROR;
        } finally {
            agent.m_Tp.xtpAdpClose(0);
            g_nSyncMode = 0;
        }
        Log.I("session end: " + uiEvent);
        // Both a plain finish and an offer mean the server ended the session normally, so either
        // one registers the device.
        if (uiEvent == XUIEventInterface.DM_UIEVENT.XUI_DM_FINISH || uiEvent == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO) {
            xdmAgentSetRegistered(agent.m_szDevId);
        }
        // An offer is passed to XFOTADlAgent and no UI message is sent from here; every other
        // result goes to the UI task.
        if (uiEvent == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO) {
            XFOTADlAgent.xfotaDlAgentConnect();
        } else {
            XDMMsg.xdmSendUIMessage(uiEvent, null, null);
        }
    }

    /**
     * The first session the server ends as it should sets the first polling alarm and registers the
     * device in the register row, with the device id it went by.
     */
    private static void xdmAgentSetRegistered(String szDevId) {
        XDBRegisterInfo register = XDBRegister.xdbRegisterGetInfo();
        // A missing row, or one already registered, leaves everything unchanged, so the polling
        // alarm is set only at the first registration.
        if (register == null || register.bRegistered) {
            return;
        }
        new ProcessFOTA().setNextPollingAlarm();
        // Stores the id this session's tree used, which may be "" when none was known.
        register.m_szDeviceId = szDevId;
        register.bRegistered = true;
        XDBRegister.xdbRegisterSetInfo(register);
    }

    private Object xdmAgentSession(String szPush) throws Exception {
        xdmAgentMakeTree();
        // Example: when the clock's low 16 bits are 0x1A2B the id is "1A2B"; leading zeros drop,
        // so 0x00F3 gives "F3".
        m_szSessionId = szPush != null ? szPush
                : Integer.toHexString((int) (System.currentTimeMillis() & 0xFFFF)).toUpperCase(Locale.US);
        m_szServerUrl = XDB.xdbGetServerUrl(0);
        // Either step failing ends the session before any package is built.
        if (m_Tp.xtpAdpInit(0) != 0 || m_Tp.xtpAdpOpen(0) != 0) {
            return XUIEventInterface.DM_UIEVENT.XUI_DM_CONNECT_FAIL;
        }

        // Building the first package also fixes the Alert and report CmdIDs that
        // xdmAgentHandleStatus matches later.
        byte[] message = xdmAgentMakeFirstPackage(szPush != null ? XDM_ALERT_SERVER_INITIATED : XDM_ALERT_CLIENT_INITIATED);
        // At most XDM_MAX_PACKAGES exchanges. With 10, a server that keeps sending commands gets
        // ten answers, and the loop stops with an answer still unsent, which is treated as an
        // error below.
        for (int i = 0; i < XDM_MAX_PACKAGES && message != null; i++) {
            int ret = m_Tp.xtpAdpSetHttpObj(m_szServerUrl, null, null, "POST", 0, false);
            if (ret == 2 || !XTPAdapter.xtpAdpGetIsConnected()) {
                // another server address (ret 2, now stored) or a closed connection: connect again
                m_Tp.xtpAdpClose(0);
                m_Tp.xtpAdpCloseNetWork(0);
                if (m_Tp.xtpAdpInit(0) != 0 || m_Tp.xtpAdpOpen(0) != 0) {
                    return XUIEventInterface.DM_UIEVENT.XUI_DM_CONNECT_FAIL;
                }
                // This is the retry after reconnecting; any non-zero result now, including 2
                // again, counts as a connect failure.
                ret = m_Tp.xtpAdpSetHttpObj(m_szServerUrl, null, null, "POST", 0, false);
            }
            if (ret != 0) {
                return XUIEventInterface.DM_UIEVENT.XUI_DM_CONNECT_FAIL;
            }
            if (m_Tp.xtpAdpSendData(message, message.length, 0) != 0) {
                return XUIEventInterface.DM_UIEVENT.XUI_DM_SEND_FAIL;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            ret = m_Tp.xtpAdpReceiveData(reply, 0);
            // An HTTP-level failure is kept apart from other receive errors so the UI can tell
            // them apart.
            if (ret == XTPInterface.XTP_RET_HTTP_RES_FAIL) {
                return XUIEventInterface.DM_UIEVENT.XUI_DM_HTTP_INTERNAL_ERROR;
            } else if (ret != 0) {
                return XUIEventInterface.DM_UIEVENT.XUI_DM_RECV_FAIL;
            }

            List<Object> commands = new ArrayList<>();
            // Commands are handled in the order the parser lists them. A command's Status uses the
            // MsgRef of the last SyncHdr seen before it, or "1" if there was none.
            if (new XDMParser(reply.toByteArray(), commands).xdmParParse() != WBXML_ERR_OK) {
                Log.E("server message not readable");
                return XUIEventInterface.DM_UIEVENT.XUI_DM_SYNC_ERROR;
            }
            // The answer to this server message becomes the next package, but a refused session is
            // caught here before that package is sent.
            message = xdmAgentHandleMessage(commands);
            if (m_bSyncError) {
                return XUIEventInterface.DM_UIEVENT.XUI_DM_SYNC_ERROR;
            }
        }
        // Reaching here with a package still pending means the package limit ran out.
        if (message != null) {
            Log.E("the server does not end the session");
            return XUIEventInterface.DM_UIEVENT.XUI_DM_SYNC_ERROR;
        }
        // A normal end; the offer flag picks which event is returned.
        return m_bUpdateOffered ? XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO
                : XUIEventInterface.DM_UIEVENT.XUI_DM_FINISH;
    }

    /**
     * The tree is rebuilt each session. The accessory database's device id wins, and the register
     * row's id is the fallback.
     */
    private void xdmAgentMakeTree() {
        String szDevId = XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlGetDeviceId();
        if (TextUtils.isEmpty(szDevId)) {
            XDBRegisterInfo register = XDBRegister.xdbRegisterGetInfo();
            szDevId = register == null ? null : register.m_szDeviceId;
        }
        String szModel = XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlGetModelName();
        m_szDevId = szDevId == null ? "" : szDevId;
        m_Tree.put("./DevInfo/DevId", m_szDevId);
        m_Tree.put("./DevInfo/Man", Build.MANUFACTURER);
        // The watch's model name is preferred; the phone's model is used when the database has
        // none.
        m_Tree.put("./DevInfo/Mod", TextUtils.isEmpty(szModel) ? Build.MODEL : szModel);
        m_Tree.put("./DevInfo/DmV", "1.2");
        m_Tree.put("./DevInfo/Lang", Locale.getDefault().getLanguage());
        // The FUMO leaves start empty each session, so an offer needs a Replace of PkgURL in the
        // same session as its Exec.
        m_Tree.put("./FUMO/PkgName", "");
        m_Tree.put(XDM_FUMO_PKGVERSION, "");
        m_Tree.put(XDM_FUMO_PKGURL, "");
        m_Tree.put(XDM_FUMO_STATE, "");
    }

    /* ---------------------------------------------------------------------------------------- */
    /* the client's packages                                                                     */

    private String xdmAgentNextCmdId() {
        // Pre-increment: the first call after xdmAgentStartMessage returns "1".
        return String.valueOf(++m_nCmdId);
    }

    /**
     * Every package gets the next MsgID and restarts its CmdIDs. Target is the current server URL,
     * which a RespURI may have changed, and Source is the device id.
     */
    private XDMEncoder xdmAgentStartMessage() {
        m_nMsgId++;
        m_nCmdId = 0;
        XDMEncoder enc = new XDMEncoder();
        enc.xdmEncStartElement(WBXML_TAG_SYNCML);
        enc.xdmEncStartElement(WBXML_TAG_SYNCHDR);
        enc.xdmEncAddElement(WBXML_TAG_VERDTD, "1.2");
        enc.xdmEncAddElement(WBXML_TAG_VERPROTO, "DM/1.2");
        enc.xdmEncAddElement(WBXML_TAG_SESSIONID, m_szSessionId);
        enc.xdmEncAddElement(WBXML_TAG_MSGID, String.valueOf(m_nMsgId));
        enc.xdmEncAddLocation(WBXML_TAG_TARGET, m_szServerUrl);
        enc.xdmEncAddLocation(WBXML_TAG_SOURCE, m_szDevId);
        enc.xdmEncEndElement();
        enc.xdmEncStartElement(WBXML_TAG_SYNCBODY);
        return enc;
    }

    private byte[] xdmAgentEndMessage(XDMEncoder enc) {
        // Final is added to every package, so the client never splits its answer over several
        // messages.
        enc.xdmEncAddEmptyElement(WBXML_TAG_FINAL);
        enc.xdmEncEndElement();                     /* SyncBody */
        enc.xdmEncEndElement();                     /* SyncML */
        return enc.xdmEncGetBuffer();
    }

    private byte[] xdmAgentMakeFirstPackage(String szAlert) {
        XDMEncoder enc = xdmAgentStartMessage();

        enc.xdmEncStartElement(WBXML_TAG_ALERT);
        // Because CmdIDs restart in each package, the Alert is always command 1 of message 1, the
        // pair xdmAgentHandleStatus checks.
        m_szAlertCmdId = xdmAgentNextCmdId();
        enc.xdmEncAddElement(WBXML_TAG_CMDID, m_szAlertCmdId);
        enc.xdmEncAddElement(WBXML_TAG_DATA, szAlert);
        enc.xdmEncEndElement();

        enc.xdmEncStartElement(WBXML_TAG_REPLACE);
        enc.xdmEncAddElement(WBXML_TAG_CMDID, xdmAgentNextCmdId());
        // The one Replace carries every ./DevInfo leaf in insertion order; the FUMO leaves are
        // never sent here.
        for (Map.Entry<String, String> node : m_Tree.entrySet()) {
            if (node.getKey().startsWith("./DevInfo/")) {
                enc.xdmEncStartElement(WBXML_TAG_ITEM);
                enc.xdmEncAddLocation(WBXML_TAG_SOURCE, node.getKey());
                enc.xdmEncAddElement(WBXML_TAG_DATA, node.getValue());
                enc.xdmEncEndElement();
            }
        }
        enc.xdmEncEndElement();

        String szResult = XDBFumoAdp.xdbGetResultCode();
        // The report goes out only while a result code is stored; it is cleared only after the
        // server accepts it with a 2xx Status. After the Alert (1) and the Replace (2), the report
        // is command 3.
        if (!TextUtils.isEmpty(szResult)) {
            Log.I("update result to report: " + szResult);
            enc.xdmEncStartElement(WBXML_TAG_ALERT);
            m_szReportCmdId = xdmAgentNextCmdId();
            enc.xdmEncAddElement(WBXML_TAG_CMDID, m_szReportCmdId);
            enc.xdmEncAddElement(WBXML_TAG_DATA, XDM_ALERT_GENERIC);
            String szCorrelator = XDBFumoAdp.xdbGetFUMOCorrelator();
            // The correlator links the report to the server's Exec when one was stored with the
            // offer.
            if (!TextUtils.isEmpty(szCorrelator)) {
                enc.xdmEncAddElement(WBXML_TAG_CORRELATOR, szCorrelator);
            }
            enc.xdmEncStartElement(WBXML_TAG_ITEM);
            enc.xdmEncAddLocation(WBXML_TAG_SOURCE, XDM_FUMO_DOWNLOADANDUPDATE);
            enc.xdmEncStartElement(WBXML_TAG_META);
            enc.xdmEncAddElement(WBXML_PAGE_METINF, WBXML_TAG_FORMAT, "int");
            enc.xdmEncAddElement(WBXML_PAGE_METINF, WBXML_TAG_TYPE, XDM_FUMO_ALERT_TYPE);
            enc.xdmEncEndElement();
            enc.xdmEncAddElement(WBXML_TAG_DATA, szResult);
            enc.xdmEncEndElement();
            enc.xdmEncEndElement();
        }
        return xdmAgentEndMessage(enc);
    }

    private void xdmAgentAddStatus(XDMEncoder enc, String szMsgRef, String szCmdRef, String szCmd,
            String szTargetRef, String szSourceRef, String szCode) {
        enc.xdmEncStartElement(WBXML_TAG_STATUS);
        enc.xdmEncAddElement(WBXML_TAG_CMDID, xdmAgentNextCmdId());
        enc.xdmEncAddElement(WBXML_TAG_MSGREF, szMsgRef);
        enc.xdmEncAddElement(WBXML_TAG_CMDREF, szCmdRef);
        enc.xdmEncAddElement(WBXML_TAG_CMD, szCmd);
        // TargetRef and SourceRef are omitted when empty, as they are for every Status except the
        // one answering the SyncHdr.
        if (!TextUtils.isEmpty(szTargetRef)) {
            enc.xdmEncAddElement(WBXML_TAG_TARGETREF, szTargetRef);
        }
        if (!TextUtils.isEmpty(szSourceRef)) {
            enc.xdmEncAddElement(WBXML_TAG_SOURCEREF, szSourceRef);
        }
        enc.xdmEncAddElement(WBXML_TAG_DATA, szCode);
        enc.xdmEncEndElement();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* the server's package                                                                      */

    /**
     * Carries out the commands of one server message and returns the client's answer; null when
     * the server sent no command (the session ends).
     */
    private byte[] xdmAgentHandleMessage(List<Object> commands) {
        XDMEncoder enc = xdmAgentStartMessage();
        // Stays "1" until a SyncHdr gives the server's MsgID.
        String szMsgRef = "1";
        // Status commands do not count, so a server message with only a header and Status entries
        // gets no answer and ends the session.
        boolean bCommand = false;

        for (Object command : commands) {
            if (command instanceof XDMParserSyncHdr) {
                XDMParserSyncHdr hdr = (XDMParserSyncHdr) command;
                szMsgRef = hdr.msgid;
                if (!TextUtils.isEmpty(hdr.respuri)) {
                    m_szServerUrl = hdr.respuri;
                }
                // CmdRef "0" with Cmd SyncHdr answers the server's header, echoing its Target and
                // Source.
                xdmAgentAddStatus(enc, szMsgRef, "0", "SyncHdr", hdr.target, hdr.source, "200");
            } else if (command instanceof XDMParserStatus) {
                xdmAgentHandleStatus((XDMParserStatus) command);
            } else if (command instanceof XDMParserItemCmd) {
                bCommand = true;
                xdmAgentHandleItemCmd(enc, szMsgRef, (XDMParserItemCmd) command);
            } else if (command instanceof XDMParserAdd) {
                // Any Add is refused with 405, yet it still counts as a command, so the session
                // goes on to send that answer.
                bCommand = true;
                // the tree takes no new nodes
                xdmAgentAddStatus(enc, szMsgRef, String.valueOf(((XDMParserAdd) command).cmdid), "Add", null, null, "405");
            }
        }
        // With no command, the Status already built for the header is discarded.
        return bCommand ? xdmAgentEndMessage(enc) : null;
    }

    private void xdmAgentHandleStatus(XDMParserStatus status) {
        Log.I("status " + status.cmd + " " + status.cmdref + ": " + status.data);
        // A null code becomes "", which fails every check below, including the SyncHdr 2xx test,
        // so it counts as a refusal.
        String szCode = status.data == null ? "" : status.data.trim();
        if ("SyncHdr".equals(status.cmd)) {
            // Any 2xx code accepts the session: "212" passes, while "401" sets the error flag that
            // ends the session once this message has been handled.
            if (!szCode.startsWith("2")) {
                Log.E("server refused the session: " + szCode);
                m_bSyncError = true;
            }
        } else if (m_szAlertCmdId != null && m_szAlertCmdId.equals(status.cmdref) && "1".equals(status.msgref)) {
            g_szSvcState = szCode;
        } else if (m_szReportCmdId != null && m_szReportCmdId.equals(status.cmdref) && "1".equals(status.msgref)
                && szCode.startsWith("2")) {
            Log.I("update result reported");
            XDBFumoAdp.xdbSetResultCode(null);
            XDBFumoAdp.xdbSetFUMOStatus(0);
        }
    }

    private void xdmAgentHandleItemCmd(XDMEncoder enc, String szMsgRef, XDMParserItemCmd command) {
        String szCmdRef = String.valueOf(command.cmdid);
        // The first item code other than 200 becomes the command's code: items answering 200, 404,
        // 405 give 404.
        String szCode = "200";
        List<XDMParser.XDMParserItem> results = new ArrayList<>();

        for (XDMList node = command.itemlist; node != null; node = node.next) {
            XDMParser.XDMParserItem item = (XDMParser.XDMParserItem) node.item;
            String szUri = item.target;
            String szItemCode;
            if (command instanceof XDMParserGet) {
                szItemCode = xdmAgentTreeGet(szUri, results);
            } else if (command instanceof XDMParserReplace) {
                szItemCode = xdmAgentTreeReplace(szUri, item.data);
            } else {
                szItemCode = xdmAgentTreeExec(szUri, command.correlator);
            }
            Log.I(command.xdmParGetCmdName() + " " + szUri + ": " + szItemCode);
            if ("200".equals(szCode)) {
                szCode = szItemCode;
            }
        }

        // The server can suppress the Status with NoResp; Results for a Get are still sent.
        if (command.is_noresp == 0) {
            xdmAgentAddStatus(enc, szMsgRef, szCmdRef, command.xdmParGetCmdName(), null, null, szCode);
        }
        // Results follow the Status, with one Item per leaf found; a Get whose leaves were all
        // missing sends none.
        if (!results.isEmpty()) {
            enc.xdmEncStartElement(WBXML_TAG_RESULTS);
            enc.xdmEncAddElement(WBXML_TAG_CMDID, xdmAgentNextCmdId());
            enc.xdmEncAddElement(WBXML_TAG_MSGREF, szMsgRef);
            enc.xdmEncAddElement(WBXML_TAG_CMDREF, szCmdRef);
            for (XDMParser.XDMParserItem result : results) {
                enc.xdmEncStartElement(WBXML_TAG_ITEM);
                enc.xdmEncAddLocation(WBXML_TAG_SOURCE, result.source);
                enc.xdmEncAddElement(WBXML_TAG_DATA, result.data);
                enc.xdmEncEndElement();
            }
            enc.xdmEncEndElement();
        }
    }

    private String xdmAgentTreeGet(String szUri, List<XDMParser.XDMParserItem> results) {
        // State is read from the FUMO row at each Get, so the server sees the stored status rather
        // than the empty start value.
        if (XDM_FUMO_STATE.equals(szUri)) {
            m_Tree.put(XDM_FUMO_STATE, String.valueOf(XDBFumoAdp.xdbGetFUMOStatus()));
        }
        String szValue = m_Tree.get(szUri);
        if (szValue == null) {
            return "404";
        }
        XDMParser.XDMParserItem result = new XDMParser.XDMParserItem();
        result.source = szUri;
        result.data = szValue;
        results.add(result);
        return "200";
    }

    private String xdmAgentTreeReplace(String szUri, String szData) {
        // Unknown paths give 404; the DevInfo leaves and ./FUMO/State are read-only and give 405,
        // and null data is stored as "".
        if (!m_Tree.containsKey(szUri)) {
            return "404";
        }
        if (!szUri.startsWith("./FUMO/") || XDM_FUMO_STATE.equals(szUri)) {
            return "405";
        }
        m_Tree.put(szUri, szData == null ? "" : szData);
        return "200";
    }

    private String xdmAgentTreeExec(String szUri, String szCorrelator) {
        // Only ./FUMO/DownloadAndUpdate can be executed; any other path, known or not, gives 405.
        if (!XDM_FUMO_DOWNLOADANDUPDATE.equals(szUri)) {
            return "405";
        }
        String szUrl = m_Tree.get(XDM_FUMO_PKGURL);
        if (TextUtils.isEmpty(szUrl)) {
            return "400";
        }
        Log.H("update offered, descriptor " + szUrl);
        // The offer is stored with its version and correlator; the session carries on, and the
        // flag turns its end into the download hand-off.
        XDBFumoAdp.xdbSetFUMOUpdateOffer(szUrl, m_Tree.get(XDM_FUMO_PKGVERSION), szCorrelator);
        m_bUpdateOffered = true;
        return "202";                               /* accepted, the result follows in a report */
    }
}
