/*
 * Encodes secure-element terminal requests (list readers, get ATR, open channel, close channel,
 * transmit an APDU) as JSON byte arrays and decodes the matching JSON replies. Each request
 * builder sets msg_type and, for all but the reader list, a msg_data object, then serializes with
 * the platform default charset; each response parser decodes with that same charset, so both ends
 * must agree on it. Every parser except the reader-list one first checks msg_error against 0 and
 * turns any other code into an exception labelled through RESPONSE_ERROR_MSG. Binary values (AID,
 * P2, certificate hashes, APDUs, ATR, select responses) travel as hex strings via
 * ByteArrayConverter, and JSON failures surface as IOException.
 */
package com.samsung.accessory.saproviders.sagearseinterface.sapterminal;

import android.util.Pair;
import android.util.SparseArray;

import com.samsung.accessory.saproviders.sagearseinterface.common.internal.ByteArrayConverter;
import com.samsung.accessory.saproviders.sagearseinterface.common.internal.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataFormat {
    public static final String TAG = "GearSEIF_JsonDataFormat";

    /**
     * Values written under channel_type by requestOpenChannel: basic gives 0, logical gives 1.
     */
    public static final int TYPE_BASIC_CHANNEL = 0;
    public static final int TYPE_LOGICAL_CHANNEL = 1;

    /**
     * The msg_error value that means success; any other value makes the response parsers throw.
     */
    public static final int RESPONSE_SUCCESS = 0;

    public static final String MSG_TYPE_GET_READERS = "GET_READERS";
    public static final String MSG_TYPE_GET_ATR = "GET_ATR";
    public static final String MSG_TYPE_OPEN_CHANNEL = "OPEN_CHANNEL";
    public static final String MSG_TYPE_CLOSE_CHANNEL = "CLOSE_CHANNEL";
    public static final String MSG_TYPE_TRANSMIT = "TRANSMIT";

    public static final String PROPERTY_MSG_TYPE = "msg_type";
    public static final String PROPERTY_MSG_ERROR = "msg_error";
    public static final String PROPERTY_MSG_DATA = "msg_data";

    public static final String DATA_TYPE_READER_NAME = "name";
    public static final String DATA_TYPE_CERTINFO_HASH = "hash";

    public static final String REQEST_ARGUMENT_TAG_CHANNEL_TYPE = "channel_type";
    public static final String REQEST_ARGUMENT_TAG_AID = "aid";
    public static final String REQEST_ARGUMENT_TAG_P2 = "P2";
    public static final String REQEST_ARGUMENT_TAG_CERT_LIST = "cert_list";
    /**
     * The "reader" key has two roles: in requests it carries the reader name, and in the
     * GET_READERS reply it names the array of reader entries inside msg_data.
     */
    public static final String REQEST_ARGUMENT_TAG_READER = "reader";
    public static final String REQUEST_ARGUMENT_TAG_CHANNEL = "channel";
    public static final String REQUEST_ARGUMENT_TAG_COMMAND = "command";

    public static final String RESPONSE_ARGUMENT_TAG_ATR = "atr";
    public static final String RESPONSE_ARGUMENT_TAG_CHANNEL = "channel";
    public static final String RESPONSE_ARGUMENT_TAG_SELECT_RESPONSE = "select_response";
    public static final String RESPONSE_ARGUMENT_TAG_RESPONSE = "response";

    /**
     * Maps msg_error codes to labels used in logs and exception text; a code outside -6..0 has no
     * entry, so get returns null and the message shows "[null]". responseOpenChannel finds codes
     * by these label strings, so its "ACCESS_DENIED" and "CHANNEL_NOT_AVAILABLE" lookups must
     * match the labels here.
     */
    public static final SparseArray<String> RESPONSE_ERROR_MSG = new SparseArray<String>() {{
        append(-6, "AUTHENTICATION FAILED");
        append(-5, "CHANNEL_NOT_AVAILABLE");
        append(-4, "REQUEST_TIMEOUT");
        append(-3, "ACCESS_DENIED");
        append(-2, "READER_NOT_EXIST");
        append(-1, "ERROR_UNKNOWN");
        append(0, "SUCCESS");
    }};

    /**
     * The reader-list request is only {"msg_type":"GET_READERS"}, with no msg_data.
     */
    public static byte[] requestGetReaders() throws IOException {
        JSONObject jsonCommand = new JSONObject();
        try {
            jsonCommand.put(PROPERTY_MSG_TYPE, MSG_TYPE_GET_READERS);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        // Encoded with the default charset, matching how the response parsers decode replies.
        byte[] command = jsonCommand.toString().getBytes(Charset.defaultCharset());
        return command;
    }

    /**
     * Reads msg_data.reader as an array of objects and collects each "name"; unlike the other
     * parsers it never reads msg_error. For [{"name":"A"},{"name":""}] the result is ["A"]. An
     * entry without a name key makes getString throw, which aborts the whole parse as an
     * IOException rather than skipping that entry.
     */
    public static ArrayList<String> responseGetResders(byte[] rawResponse) throws IOException {
        ArrayList<String> readerNames = new ArrayList<>();
        String responseStr = new String(rawResponse, Charset.defaultCharset());

        try {
            JSONObject jsonTopObject = new JSONObject(responseStr);
            JSONArray jsonArrReaderName = jsonTopObject
                    .getJSONObject(PROPERTY_MSG_DATA)
                    .getJSONArray(REQEST_ARGUMENT_TAG_READER);
            for (int i = 0; i < jsonArrReaderName.length(); i++) {
                String readerName = jsonArrReaderName.getJSONObject(i).getString(DATA_TYPE_READER_NAME);
                // Empty names are dropped, so the list may be shorter than the array or empty.
                if (readerName == null || readerName.equals("")) {
                    continue;
                }
                readerNames.add(readerName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        return readerNames;
    }

    /**
     * Request body is {"msg_type":"GET_ATR","msg_data":{"reader":readerName}}.
     */
    public static byte[] requestGetAtr(String readerName) throws IOException {
        JSONObject jsonCommand;
        try {
            jsonCommand = new JSONObject()
                    .put(PROPERTY_MSG_TYPE, MSG_TYPE_GET_ATR)
                    .put(PROPERTY_MSG_DATA, new JSONObject().put(REQEST_ARGUMENT_TAG_READER, readerName));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        if (jsonCommand == null) {
            throw new IOException("Command byte is null");
        }

        byte[] command = jsonCommand.toString().getBytes(Charset.defaultCharset());
        return command;
    }

    /**
     * Returns the ATR bytes decoded from msg_data.atr, or null when the reply carries an empty ATR
     * string; a nonzero msg_error throws IOException before the data is read.
     */
    public static byte[] responseGetAtr(byte[] rawResponse) throws IOException {
        byte[] response = null;
        String responseStr = new String(rawResponse, Charset.defaultCharset());

        try {
            JSONObject jsonRes = new JSONObject(responseStr);

            // getInt throws if msg_error is absent, so a reply without it is reported as a JSON
            // format error.
            int nMsgErrorCode = jsonRes.getInt(PROPERTY_MSG_ERROR);
            if (nMsgErrorCode != RESPONSE_SUCCESS) {
                Util.Log.e(TAG, "Error : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                throw new IOException("Error Code : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
            }

            String strAtr = jsonRes.optJSONObject(PROPERTY_MSG_DATA).getString(RESPONSE_ARGUMENT_TAG_ATR);
            // An empty string leaves response null instead of producing an empty array, so callers
            // must handle null.
            if (strAtr.length() != 0) {
                response = ByteArrayConverter.hexStringToByteArray(strAtr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        return response;
    }

    /**
     * Builds an OPEN_CHANNEL request whose msg_data holds the reader name, channel type (0 basic,
     * 1 logical), the AID as hex, the certificate hash list and P2. P2 is passed through the same
     * hex conversion by wrapping it in a one-element array.
     */
    public static byte[] requestOpenChannel(String readerName, boolean isBasicChannel, byte[] aid, byte p2, ArrayList<byte[]> certHashList) throws IOException {
        JSONObject jsonCommand = new JSONObject();

        try {
            jsonCommand.put(PROPERTY_MSG_TYPE, MSG_TYPE_OPEN_CHANNEL);

            JSONArray certInfos = new JSONArray();
            // certHashList must not be null; each hash becomes {"hash": hex} in cert_list, and an
            // empty list yields an empty JSON array.
            for (byte[] hash: certHashList) {
                JSONObject certInfo = new JSONObject().put(DATA_TYPE_CERTINFO_HASH, ByteArrayConverter.byteArrayToHexString(hash));
                certInfos.put(certInfo);
            }

            JSONObject jsonData = new JSONObject()
                    .put(REQEST_ARGUMENT_TAG_READER, readerName)
                    .put(REQEST_ARGUMENT_TAG_CHANNEL_TYPE, isBasicChannel ? TYPE_BASIC_CHANNEL : TYPE_LOGICAL_CHANNEL)
                    .put(REQEST_ARGUMENT_TAG_AID, ByteArrayConverter.byteArrayToHexString(aid))
                    .put(REQEST_ARGUMENT_TAG_CERT_LIST, certInfos)
                    .put(REQEST_ARGUMENT_TAG_P2, ByteArrayConverter.byteArrayToHexString(new byte[]{p2}));
            jsonCommand.put(PROPERTY_MSG_DATA, jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong! : " + e.toString());
        }

        byte[] command = jsonCommand.toString().getBytes(Charset.defaultCharset());
        return command;
    }

    /**
     * On msg_error 0, returns the channel number paired with the decoded select response. Code -3
     * becomes SecurityException, -5 becomes NoSuchElementException and any other nonzero code
     * becomes IOException, letting callers tell a refused open from an unavailable channel.
     */
    public static Pair<Integer, byte[]> responseOpenChannel(byte[] rawResponse) throws IOException, SecurityException, NoSuchElementException {
        String responseStr = new String(rawResponse, Charset.defaultCharset());

        int nChNum;
        byte[] resOpenChannel;
        try {
            JSONObject jsonRes = new JSONObject(responseStr);

            int nMsgErrorCode = jsonRes.getInt(PROPERTY_MSG_ERROR);
            if (nMsgErrorCode != RESPONSE_SUCCESS) {
                Util.Log.e(TAG, "Error : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                // The code is found by label rather than a literal: indexOfValue locates
                // "ACCESS_DENIED" and keyAt returns its key, -3; the next branch resolves
                // "CHANNEL_NOT_AVAILABLE" to -5 the same way.
                if(nMsgErrorCode == RESPONSE_ERROR_MSG.keyAt(RESPONSE_ERROR_MSG.indexOfValue("ACCESS_DENIED"))) {
                    throw new SecurityException("Error Code : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                } else if(nMsgErrorCode == RESPONSE_ERROR_MSG.keyAt(RESPONSE_ERROR_MSG.indexOfValue("CHANNEL_NOT_AVAILABLE"))) {
                    throw new NoSuchElementException("Error Code : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                } else {
                    throw new IOException("Error Code : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                }
            }

            JSONObject jsonObjData = jsonRes.optJSONObject(PROPERTY_MSG_DATA);
            // Both channel and select_response are required; a missing key raises JSONException,
            // reported as IOException.
            nChNum = jsonObjData.getInt(RESPONSE_ARGUMENT_TAG_CHANNEL);
            String strSelectResponse = jsonObjData.getString(RESPONSE_ARGUMENT_TAG_SELECT_RESPONSE);
            resOpenChannel = ByteArrayConverter.hexStringToByteArray(strSelectResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong! : " + e.toString());
        }

        // A channel number of -1 or a null decoded select response counts as a failed open even
        // when msg_error was 0.
        if (nChNum == -1 || resOpenChannel == null) {
            throw new IOException("Channel number or Response is wrong.");
        }

        Pair<Integer, byte[]> channelInfo = new Pair<>(nChNum, resOpenChannel);
        return channelInfo;
    }

    /**
     * Body is {"msg_type":"CLOSE_CHANNEL","msg_data":{"reader":…,"channel":channelNumber}}.
     */
    public static byte[] requestCloseChannel(String readerName, int channelNumber) throws IOException {
        JSONObject jsonCommand = new JSONObject();

        try {
            jsonCommand.put(PROPERTY_MSG_TYPE, MSG_TYPE_CLOSE_CHANNEL);
            JSONObject jsonData = new JSONObject()
                    .put(REQEST_ARGUMENT_TAG_READER, readerName)
                    .put(REQUEST_ARGUMENT_TAG_CHANNEL, channelNumber);
            jsonCommand.put(PROPERTY_MSG_DATA, jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong! : " + e.toString());
        }

        byte[] command = jsonCommand.toString().getBytes(Charset.defaultCharset());
        return command;
    }

    /**
     * Only ever returns true; every failure, whether a nonzero msg_error or malformed JSON, is
     * reported by throwing IOException.
     */
    public static boolean responseCloseChannel(byte[] rawResponse) throws IOException {
        String responseStr = new String(rawResponse, Charset.defaultCharset());

        try {
            JSONObject jsonRes = new JSONObject(responseStr);

            int nMsgErrorCode = jsonRes.getInt(PROPERTY_MSG_ERROR);
            if (nMsgErrorCode != RESPONSE_SUCCESS) {
                Util.Log.e(TAG, "Error : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                throw new IOException("Error Code : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        return true;
    }

    /**
     * Sends the command APDU as a hex string together with the reader name and channel number so
     * the peer can route it to the open channel.
     */
    public static byte[] requestTransmit(String readerName, int channelNumber,  byte[] cmdApdu) throws IOException {
        JSONObject jsonCommand = new JSONObject();
        try {
            jsonCommand.put(PROPERTY_MSG_TYPE, MSG_TYPE_TRANSMIT);
            JSONObject jsonData = new JSONObject()
                    .put(REQEST_ARGUMENT_TAG_READER, readerName)
                    .put(REQUEST_ARGUMENT_TAG_CHANNEL, channelNumber)
                    .put(REQUEST_ARGUMENT_TAG_COMMAND, ByteArrayConverter.byteArrayToHexString(cmdApdu));
            jsonCommand.put(PROPERTY_MSG_DATA, jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        byte[] command = jsonCommand.toString().getBytes(Charset.defaultCharset());
        return command;
    }

    /**
     * Returns the response APDU decoded from msg_data.response, or null when that string is empty.
     */
    public static byte[] responseTransmit(byte[] rawResponse) throws IOException {
        byte[] response = null;
        String responseStr = new String(rawResponse, Charset.defaultCharset());

        try {
            JSONObject jsonRes = new JSONObject(responseStr);

            int nMsgErrorCode = jsonRes.getInt(PROPERTY_MSG_ERROR);
            if (nMsgErrorCode != RESPONSE_SUCCESS) {
                Util.Log.e(TAG, "Error : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
                throw new IOException("Error Code : " + nMsgErrorCode + "[" + RESPONSE_ERROR_MSG.get(nMsgErrorCode) + "]");
            }

            // getJSONObject is used here, so a missing msg_data raises JSONException and is
            // reported as IOException.
            String strResponse = jsonRes.getJSONObject(PROPERTY_MSG_DATA).getString(RESPONSE_ARGUMENT_TAG_RESPONSE);
            if (strResponse.length() != 0) {
                response = ByteArrayConverter.hexStringToByteArray(strResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("JSON Format is wrong!");
        }

        return response;
    }
}
