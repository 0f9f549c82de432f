/*
 * Fronts a secure element reached over a SAP link. Each card operation is encoded as a JSON
 * request by JsonDataFormat, sent through the shared SapTransceiver, and its reply is decoded; a
 * null reply becomes an IOException. Clients reach the terminal through GearSeIfServiceReader
 * binders, which open Session objects via openSession, and each open Session stays in mSessions
 * until sessionClosed drops it. Opening a channel first gathers SHA hashes of the calling
 * package's signing certificates and sends them with the AID. transmit completes APDU exchanges by
 * following the 6C and 61 status words with extra requests.
 */
package com.samsung.accessory.saproviders.sagearseinterface.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Pair;

import com.samsung.accessory.saproviders.sagearseinterface.common.internal.ByteArrayConverter;
import com.samsung.accessory.saproviders.sagearseinterface.common.internal.Util;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.GearSeIfError;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceReader;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.IGearSeIfServiceSession;
import com.samsung.accessory.saproviders.sagearseinterface.common.service.OpenLogicalChannelResponse;
import com.samsung.accessory.saproviders.sagearseinterface.common.util.ResponseApdu;
import com.samsung.accessory.saproviders.sagearseinterface.sapterminal.JsonDataFormat;
import com.samsung.accessory.saproviders.sagearseinterface.sapterminal.SapTransceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Terminal {
    public static final String TAG = "GearSEIF_Terminal";
    private static final String[] RESPONSE_ERROR_MSG = {"SUCCESS", "ERROR_UNKNOWN", "READER_NOT_EXIST", "ACCESS_DENIED", "REQUEST_TIMEOUT", "CHANNEL_NOT_AVAILABLE", "AUTHENTICATION FAILED"};
    /**
     * Display name, the service name prefixed with "SA:", so "abc" becomes "SA:abc"; getName and
     * dump use it, while every JSON request carries mRealName.
     */
    private final String mName;
    private final String mRealName;
    /**
     * Sessions opened here and not yet closed; adds and removals are guarded by mLock, and
     * getBasicChannel, closeSessions and dump read it.
     */
    private final ArrayList<Session> mSessions = new ArrayList();
    private Context mContext;
    private final Object mLock = new Object();
    private SapTransceiver mSapTransceiver;
    private final Object mConnectionLock = new Object();

    /**
     * Binder stub handed to clients; each instance keeps its own list of the sessions it opened,
     * separate from the Terminal-wide list it shadows, so its closeSessions closes only those.
     */
    class GearSeIfServiceReader extends IGearSeIfServiceReader.Stub {
        private final ArrayList<Session> mSessions = new ArrayList();

        private GearSeIfServiceReader() {
        }

        @Override
        public boolean isSecureElementPresent() throws RemoteException {
            return Terminal.this.isCardPresent();
        }

        @Override
        public IGearSeIfServiceSession openSession(GearSeIfError error) throws RemoteException {
            // On failure the exception is stored in the caller's GearSeIfError and null is
            // returned rather than anything being thrown.
            IGearSeIfServiceSession session = null;
            try {
                Session sess = Terminal.this.openSession();
                this.mSessions.add(sess);
                session = sess.getBinder();
            } catch (Exception e) {
                Util.Log.e(Terminal.TAG, "Error during openSession(). Exception : " + e.toString());
                error.set(e);
            }
            return session;
        }

        @Override
        public void closeSessions(GearSeIfError error) throws RemoteException {
            try {
                // Closes from the front until the list is empty; if one close throws, the loop
                // stops, that session and the rest stay listed, and the exception goes into error.
                while (this.mSessions.size() > 0) {
                    this.mSessions.get(0).close();
                    this.mSessions.remove(this.mSessions.get(0));
                }
            } catch (Exception e) {
                Util.Log.e(Terminal.TAG, "Error during closeSessions(). Exception : " + e);
                error.set(e);
            }
        }
    }

    public Terminal(Context context, SapTransceiver sapTransceiver, String serviceName) {
        this.mContext = context;
        this.mSapTransceiver = sapTransceiver;
        this.mName = "SA:" + serviceName;
        this.mRealName = serviceName;
    }

    /**
     * A new stub per call, so each client binder tracks its own sessions.
     */
    public GearSeIfServiceReader getBinder() {
        return new GearSeIfServiceReader();
    }

    /**
     * Closes every open session at shutdown; failures are only logged as warnings so shutdown
     * carries on.
     */
    public void onGearSeIfServiceShutdown() {
        try {
            closeSessions();
        } catch (Exception e) {
            Util.Log.w(TAG, "Error during closeSessions(). Exception : " + e);
        }
    }

    public Session openSession() throws Exception {
        // Refuses with an IOException when the SAP link is down, since no card can be reached.
        if (isCardPresent()) {
            Session session;
            synchronized (this.mLock) {
                session = new Session(this, this.mContext);
                this.mSessions.add(session);
            }
            return session;
        }
        throw new IOException("Secure Element is not presented.");
    }

    /**
     * Drops a closing Session from mSessions; closeSessions relies on this removal to make
     * progress.
     */
    void sessionClosed(Session session) {
        synchronized (this.mLock) {
            this.mSessions.remove(session);
        }
    }

    private synchronized void closeSessions() throws Exception {
        // Always closes the head entry, so the loop advances only as each close removes its
        // session through sessionClosed.
        while (this.mSessions.size() > 0) {
            this.mSessions.get(0).close();
        }
    }

    /**
     * Returns the first non-null basic channel across sessions in opening order, or null when no
     * session has one or none is open.
     */
    public Channel getBasicChannel() {
        Channel channel = null;
        Iterator it = this.mSessions.iterator();
        while (it.hasNext()) {
            channel = ((Session) it.next()).getBasicChannel();
            if (channel != null) {
                break;
            }
        }
        return channel;
    }

    public String getName() {
        return this.mName;
    }

    public String getRealName() {
        return this.mRealName;
    }

    /**
     * Builds one SHA digest per signing certificate of the calling package, in signature order.
     * The package name is resolved from the binder caller's uid together with callerPkgName. Any
     * failure inside, including the AccessControlException for an unencodable certificate, is
     * rethrown as a SecurityException with the same message.
     */
    private ArrayList<byte[]> getCertificate(String callerPkgName) {
        ArrayList<byte[]> appCertsHash = new ArrayList();
        String packageName = Util.getPackageNameFromCallingUid(this.mContext, Binder.getCallingUid(), callerPkgName);
        if (packageName == null || packageName.isEmpty()) {
            throw new SecurityException("package names must be specified");
        }
        try {
            Certificate[] appCerts = getAPPCerts(packageName);
            if (appCerts == null || appCerts.length == 0) {
                throw new SecurityException("Application certificates are invalid or do not exist.");
            }
            for (Certificate appCert : appCerts) {
                try {
                    byte[] hash = getAppCertHash(appCert);
                    appCertsHash.add(hash);
                } catch (CertificateEncodingException e) {
                    throw new AccessControlException("Problem with Application Certificate.");
                }
            }
            return appCertsHash;
        } catch (Exception exp) {
            throw new SecurityException(exp.getMessage());
        }
    }

    public Certificate[] getAPPCerts(String packageName) throws CertificateException, NoSuchAlgorithmException, SecurityException {
        if (packageName == null || packageName.length() == 0) {
            throw new SecurityException("Package Name not defined");
        }
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, so signatures is filled in; an unknown
            // package surfaces as a SecurityException rather than NameNotFoundException.
            PackageInfo foundPkgInfo = this.mContext.getPackageManager().getPackageInfo(packageName, 64);
            if (foundPkgInfo == null) {
                throw new SecurityException("Package does not exist");
            }
            ArrayList<Certificate> appCerts = new ArrayList();
            for (Signature signature : foundPkgInfo.signatures) {
                // Each signature's bytes are parsed as an X.509 certificate; a malformed one
                // throws CertificateException out of this method.
                appCerts.add(decodeCertificate(signature.toByteArray()));
            }
            return appCerts.toArray(new Certificate[appCerts.size()]);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityException("Package does not exist");
        }
    }

    public static Certificate decodeCertificate(byte[] certData) throws CertificateException {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData));
    }

    /**
     * Digests the certificate's encoded form with "SHA", which Java maps to SHA-1, giving a
     * 20-byte hash. Up to 10 attempts are made with errors swallowed; if none yields a
     * MessageDigest, a SecurityException is thrown.
     */
    public static byte[] getAppCertHash(Certificate appCert) throws CertificateEncodingException {
        int i;
        MessageDigest md = null;
        // Retry obtaining the digest a few times before giving up
        for (i = 0; i < 10; i++) {
            try {
                md = MessageDigest.getInstance("SHA");
                break;
            } catch (Exception e) {
            }
        }
        if (md != null) {
            return md.digest(appCert.getEncoded());
        }
        throw new SecurityException("Hash can not be computed");
    }

    /**
     * Asks the card over SAP to open a basic or logical channel selecting aid with the given P2,
     * sending the caller's certificate hashes in the request. The reply yields a channel number
     * and the SELECT response APDU.
     */
    public OpenLogicalChannelResponse internalOpenChannel(byte[] aid, byte p2, String callerPkgName, boolean isBasicChannel) throws Exception {
        ArrayList<byte[]> certHashList = getCertificate(callerPkgName);
        byte[] cmdOpenChannel = JsonDataFormat.requestOpenChannel(getRealName(), isBasicChannel, aid, p2, certHashList);
        byte[] resOpenChannel = this.mSapTransceiver.transmit(cmdOpenChannel);
        if (resOpenChannel == null) {
            throw new IOException("response JSON data is null");
        }
        Pair<Integer, byte[]> responsePair = JsonDataFormat.responseOpenChannel(resOpenChannel);
        int nChannelNumber = responsePair.first.intValue();
        byte[] bytesSelectResponse = responsePair.second;
        ResponseApdu resp = new ResponseApdu(bytesSelectResponse);
        // Accepted when SW is 0x9000 (36864) or SW1 is 0x62 (98) or 0x63 (99), the ISO 7816
        // warning classes. For example, SW 6283 passes, while 6A82 has SW1 0x6A and ends in
        // NoSuchElementException.
        if (resp.getSwValue() == 36864 || resp.getSw1Value() == 98 || resp.getSw1Value() == 99) {
            return new OpenLogicalChannelResponse(nChannelNumber, bytesSelectResponse);
        }
        Util.Log.w(TAG, "Select command failed. response sw is " + ByteArrayConverter.byteArrayToHexString(resp.getSw()));
        throw new NoSuchElementException("Select command failed");
    }

    /**
     * A null reply throws, but a reply reporting failure is only logged, so callers get no error
     * for it.
     */
    public void internalCloseLogicalChannel(int channelNumber) throws IOException, InterruptedException {
        boolean isSuccessful = true;
        byte[] cmdCloseChannel = JsonDataFormat.requestCloseChannel(getRealName(), channelNumber);
        byte[] resCloseChannel = this.mSapTransceiver.transmit(cmdCloseChannel);
        if (resCloseChannel == null) {
            throw new IOException("response JSON data is null");
        }
        if (!JsonDataFormat.responseCloseChannel(resCloseChannel)) {
            isSuccessful = false;
        }
        if (!isSuccessful) {
            Util.Log.e(TAG, "close channel [" + channelNumber + "] is failed.");
        }
    }

    /**
     * Wraps command for the given channel number in a JSON request and returns the decoded
     * response APDU, whose last two bytes transmit reads as the status word.
     */
    public byte[] internalTransmit(int channel, byte[] command) throws Exception {
        byte[] cmdTransmit = JsonDataFormat.requestTransmit(getRealName(), channel, command);
        byte[] resTransmit = this.mSapTransceiver.transmit(cmdTransmit);
        if (resTransmit == null) {
            throw new IOException("response JSON data is null");
        }
        return JsonDataFormat.responseTransmit(resTransmit);
    }

    /**
     * Any exception, a null reply included, is logged and null is returned instead of anything
     * being thrown.
     */
    public byte[] getAtr() throws RemoteException {
        byte[] atr = null;
        try {
            byte[] cmdGetAtr = JsonDataFormat.requestGetAtr(getRealName());
            byte[] resGetAtr = this.mSapTransceiver.transmit(cmdGetAtr);
            if (resGetAtr == null) {
                throw new IOException("response JSON data is null");
            }
            atr = JsonDataFormat.responseGetAtr(resGetAtr);
        } catch (Exception e) {
            Util.Log.e(TAG, "Error during getATR(). Exception: " + e.toString());
        }
        return atr;
    }

    /**
     * Presence is equated with the SAP link being up; no card state is queried.
     */
    public boolean isCardPresent() {
        return this.mSapTransceiver.isSapConnected();
    }

    /**
     * Synchronized on this Terminal, so one exchange, follow-up requests included, runs at a time.
     * Responses shorter than 2 bytes are rejected because the status word needs two.
     */
    public synchronized byte[] transmit(int channel, byte[] cmd) throws Exception {
        byte[] rsp;
        rsp = internalTransmit(channel, cmd);
        if (rsp == null) {
            throw new IOException("Response is null");
        } else if (rsp.length < 2) {
            throw new IOException("Unexpected response length");
        } else {
            int sw1 = rsp[rsp.length - 2] & 255;
            int sw2 = rsp[rsp.length - 1] & 255;
            byte[] aux;
            // SW1 0x6C (108) means wrong length, with SW2 giving the right one. The last byte of
            // cmd, taken as Le, is overwritten in the caller's array and the command is resent
            // once, so Le 00 with a reply of 6C 10 is resent with Le 10. That second reply is
            // returned without 61 handling.
            if (sw1 == 108) {
                cmd[cmd.length - 1] = rsp[rsp.length - 1];
                rsp = internalTransmit(channel, cmd);
                if (rsp == null) {
                    throw new IOException("Response is null");
                }
            } else if (sw1 == 97) {
                do {
                    // GET RESPONSE: CLA copied from cmd, INS 0xC0 (-64), P1 and P2 zero, and Le
                    // set to the announced SW2.
                    byte[] getResponseCmd = new byte[]{cmd[0], (byte) -64, (byte) 0, (byte) 0, (byte) sw2};
                    byte[] tmp = internalTransmit(channel, getResponseCmd);
                    if (tmp == null) {
                        throw new IOException("Response is null");
                    }
                    aux = rsp;
                    // Drops the 2-byte status of the data so far and appends the new reply whole,
                    // so the result ends with the latest status word. For example, aux of 10 data
                    // bytes plus 61 20 and tmp of 32 bytes plus 90 00 give 12 + 34 - 2 = 44 bytes.
                    rsp = new byte[((aux.length + tmp.length) - 2)];
                    System.arraycopy(aux, 0, rsp, 0, aux.length - 2);
                    System.arraycopy(tmp, 0, rsp, aux.length - 2, tmp.length);
                    sw1 = rsp[rsp.length - 2] & 255;
                    sw2 = rsp[rsp.length - 1] & 255;
                } while (sw1 == 97);
            }
        }
        return rsp;
    }

    private boolean isConnected() {
        return this.mSapTransceiver.isSapConnected();
    }

    /**
     * Writes the terminal name and link state, then, indented two more spaces, the dump of each
     * non-null session not yet closed.
     */
    public void dump(PrintWriter writer, String prefix) {
        writer.println(prefix + "GEARSEIF SERVICE TERMINAL: " + getName());
        writer.println();
        prefix = prefix + "  ";
        writer.println(prefix + "mIsConnected:" + isConnected());
        writer.println();
        writer.println(prefix + "List of open channels:");
        Iterator it = this.mSessions.iterator();
        while (it.hasNext()) {
            Session session = (Session) it.next();
            if (session != null && !session.isClosed()) {
                session.dump(writer, prefix);
            }
        }
        writer.println();
    }
}
