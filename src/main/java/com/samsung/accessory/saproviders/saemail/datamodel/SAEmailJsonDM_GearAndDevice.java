/*
 * Message models for an email feature, each turned into and read back from org.json objects,
 * covering app launch, attachment checks and downloads, inline images, sync start, recipients,
 * send and reply results, follow-up messages, IRM, original-message and multi-message lookups, and
 * account policy notices. Each top-level message writes "msgId", a "seqId" for the acknowledged
 * kinds, and a "param" value that a matching parameter class builds. Reading runs the other way: a
 * top-level fromJSON parses the received text, creates a fresh parameter object and hands it the
 * parsed "param" object. Parameter classes read required keys with get*, which throw JSONException
 * when a key is absent, and optional keys with opt*. getLoggingString returns either the full JSON
 * or, for some parameter classes, a reduced set of keys.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear.PolicyDataSet;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync.ImageDataList;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel.Accessory_AckMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel.Accessory_Message;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDataModel.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own and serves only as a namespace for the static nested message and
 * parameter types, which share nothing except the key strings and constants each one declares for
 * itself.
 */
public class SAEmailJsonDM_GearAndDevice
{
    /*** General message for sending/receiving ***/

    public static final class EmailLaunchReqMessage implements Accessory_Message, JsonSerializable {
        /**
         * {"msgId":..., "param":{"application":<package name>}}
         */

        private String m_msgId;

        /**
         * No constructor exists, so this field and m_msgId are assigned only by fromJSON; call
         * fromJSON before toJSON or getLoggingString, which both read this field.
         */
        private EmailLaunchReqMessageParam m_msgLaunchParam;
        /**
         * The wire key for the nested object. It must match the key the other side writes, because
         * fromJSON reads it as a required key.
         */
        private static final String MSG_PARAM = "param";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put(MSG_PARAM, m_msgLaunchParam.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            // obj must be the raw received String, since a parsed JSONObject would fail this cast;
            // only the nested "param" object is passed on in parsed form.
            JSONObject json = new JSONObject((String) obj);
            // optString gives "" rather than null when "msgId" is absent, so getMsgId never
            // returns null after a read.
            m_msgId = json.optString("msgId", "");

            // Unlike the acknowledged messages below, this uses getJSONObject, so a missing or
            // non-object "param" throws JSONException here and nothing null is passed on.
            JSONObject jsonObj = json.getJSONObject(MSG_PARAM);
            m_msgLaunchParam = new EmailLaunchReqMessageParam();
            m_msgLaunchParam.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        /**
         * Declared to return Object, so a caller must cast the result to
         * EmailLaunchReqMessageParam to reach getPkgName.
         */
        public Object getMsgLaunchParam(){
            return m_msgLaunchParam;
        }
    }

    public static final class EmailLaunchReqMessageParam implements JsonSerializable {
        /**
         * "param": {"application":<package name>}
         */
        private String m_Pkg;
        /**
         * Holds the package name to launch under the wire key "application".
         */
        private static final String PKG_NAME = "application";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(PKG_NAME, m_Pkg);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            // The caller must pass an already parsed JSONObject. An absent "application" key gives
            // "" instead of null, so getPkgName returns a non-null value once fromJSON has run.
            m_Pkg = ((JSONObject) obj).optString(PKG_NAME, "");
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        public String getPkgName(){
            return m_Pkg;
        }
    }

    /**
     * Maps the two outcomes to the lowercase strings written into the "result" key of
     * EmailLaunchRspMessage. It is package-private, so only code in this package can use it.
     */
    enum ResultCode
    {
        SUCCESS("success"), FAILURE("failure");

        private String type;
        ResultCode(String value) {
            type = value;
        }

        public String getResult() {
            return type;
        }
    }

    public static final class EmailLaunchRspMessage implements Accessory_Message, JsonSerializable {
        /**
         * A fixed id for every constructed response; only fromJSON replaces it, taking the
         * received value or "" when the key is absent.
         */
        private String m_msgId = "email-launch-rsp";

        private String m_msgResult;
        private static final String MSG_RESULT = "result";

        private int m_msgReason;
        private static final String MSG_REASON = "reason";

        /**
         * The int status picks the "result" string. For example 1 gives "success", 0 gives
         * "failure", and any other value such as 2 or -1 gives the literal "Invalid".
         */
        public EmailLaunchRspMessage(int result_status) {
            switch (result_status) {
                case 0:
                    m_msgResult = ResultCode.FAILURE.getResult();
                    break;
                case 1:
                    m_msgResult = ResultCode.SUCCESS.getResult();
                    break;
                default:
                    m_msgResult = "Invalid";
                    break;
            }
            // Every constructed response carries reason 0; only fromJSON can load a different
            // value.
            m_msgReason = 0;
        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put(MSG_RESULT, m_msgResult);
            json.put(MSG_REASON, m_msgReason);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_msgResult = json.optString(MSG_RESULT, "");
            // "reason" is required here while the two keys above are optional. A message without
            // it throws JSONException after msgId and result have already been overwritten, which
            // leaves the object partly updated.
            m_msgReason = json.getInt(MSG_REASON);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }
    }

    /*** Message for acknowledgement sending ***/

    public static final class EmailAttachmentCheckReqMessage implements Accessory_AckMessage, JsonSerializable {

        /**
         * Assigned only by fromJSON, since the request class has no constructor that sets it; the
         * same holds for m_seqId.
         */
        private String m_msgId;
        private int m_seqId;

        /**
         * Filled only through fromJSON, so toJSON requires a prior read.
         */
        private EmailAttachmentCheckReqMessageParam m_attach_check_param;
        private static final String MSG_PARAM = "param";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_attach_check_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            // optInt returns 0 when "seqId" is missing or not numeric, so a sequence id of 0
            // cannot be told apart from an absent one.
            m_seqId = json.optInt("seqId");

            // optJSONObject yields null when "param" is absent or is not an object. That null is
            // handed to the parameter class unchanged, and that class reads required keys from it,
            // so a message without "param" does not parse.
            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_attach_check_param = new EmailAttachmentCheckReqMessageParam();
            m_attach_check_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        /**
         * Returns Object; cast it to EmailAttachmentCheckReqMessageParam to read getAttachmentId
         * and getOriginalMsgId.
         */
        public Object getAttachmentCheckReqMessageParam(){
            return m_attach_check_param;
        }

        /**
         * Implements the sequence-id part of Accessory_AckMessage; the value comes from "seqId",
         * or 0 when that key was absent.
         */
        @Override
        public int getSeqId() {return m_seqId;}
    }

    public static final class EmailAttachmentCheckResMessage implements Accessory_AckMessage, JsonSerializable {

        private String m_msgId;
        /**
         * A constant id copied into m_msgId by the constructor, so every constructed check
         * response sends "email-attachment-check-res".
         */
        private static final String msg_id = "email-attachment-check-res";
        private int m_seqId;

        private EmailAttachmentCheckResMessageParam m_attach_check_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null before toJSON, which calls its toJSON; seqId is written back
         * unchanged as "seqId".
         */
        public EmailAttachmentCheckResMessage(EmailAttachmentCheckResMessageParam param, int seqId){
            m_msgId = msg_id;
            m_attach_check_param = param;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_attach_check_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_attach_check_param = new EmailAttachmentCheckResMessageParam();
            // The parameter object is rebuilt on every read rather than updated, so one passed to
            // the constructor earlier is no longer referenced afterwards.
            m_attach_check_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() { return m_msgId; }

        @Override
        public int getSeqId() {return m_seqId;}
    }

    public static final class EmailAttachmentDownloadReqMessage implements Accessory_AckMessage, JsonSerializable {

        private String m_msgId;
        private int m_seqId;

        /**
         * Set only by fromJSON; the getter below hands it out as Object.
         */
        private EmailAttachmentDownloadReqMessageParam m_attach_download_param;
        private static final String MSG_PARAM = "param";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_attach_download_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_attach_download_param = new EmailAttachmentDownloadReqMessageParam();
            // The param reader requires both "attachmentId" and "originalMsgId", so a download
            // request lacking either throws JSONException here.
            m_attach_download_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() { return m_msgId; }

        /**
         * Cast the result to EmailAttachmentDownloadReqMessageParam to read the ids.
         */
        public Object getAttachmentDownloadReqMessageParam(){
            return m_attach_download_param;
        }

        @Override
        public int getSeqId() {return m_seqId;}
    }

    public static final class EmailAttachmentDownloadResMessage implements Accessory_AckMessage, JsonSerializable {

        /**
         * Initialised at declaration rather than in the constructor; the effect is the same, a
         * fixed id that only fromJSON overwrites.
         */
        private String m_msgId = "email-attachment-download-res";
        private int m_seqId;

        private EmailAttachmentDownloadResMessageParam m_attach_download_param;
        private static final String MSG_PARAM = "param";

        /**
         * No msgId argument; param must be non-null before toJSON is called.
         */
        public EmailAttachmentDownloadResMessage(EmailAttachmentDownloadResMessageParam param, int seqId){
            m_attach_download_param = param;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_attach_download_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_attach_download_param = new EmailAttachmentDownloadResMessageParam();
            m_attach_download_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() { return m_msgId; }

        @Override
        public int getSeqId() {return m_seqId;}
    }

    public static final class InlineImageDownloadReqMessage implements Accessory_AckMessage, JsonSerializable {

        private String m_msgId;
        private int m_seqId;

        /**
         * Filled only by fromJSON. The nested reader requires "imageCids" and "originalMsgId".
         */
        private InlineImageDownloadReqMessageParam m_inline_image_download_param;
        private static final String MSG_PARAM = "param";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_inline_image_download_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_inline_image_download_param = new InlineImageDownloadReqMessageParam();
            m_inline_image_download_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() { return m_msgId; }

        /**
         * Cast to InlineImageDownloadReqMessageParam to reach getOriginalMsgId.
         */
        public Object getInlineImageDownloadReqMessageParam(){
            return m_inline_image_download_param;
        }

        @Override
        public int getSeqId() {return m_seqId;}
    }

    public static final class InlineImageDownloadResMessage implements Accessory_AckMessage, JsonSerializable {

        /**
         * Fixed id sent with every inline image response built through the constructor.
         */
        private String m_msgId = "email-inline-image-download-res";
        private int m_seqId;

        private InlineImageDownloadResMessageParam m_inline_image_download_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null, and its image list must be too, because its toJSON loops over
         * that list without a null check.
         */
        public InlineImageDownloadResMessage(InlineImageDownloadResMessageParam param, int seqId){
            m_inline_image_download_param = param;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_inline_image_download_param.toJSON());
            return json;
        }
        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_inline_image_download_param = new InlineImageDownloadResMessageParam();
            m_inline_image_download_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() { return m_msgId; }

        @Override
        public int getSeqId() {return m_seqId;}
    }

    /**
     * Unlike the response classes, the message id is not fixed here; the constructor takes it from
     * the caller, and fromJSON replaces it with the received value.
     */
    public static final class InitSyncMessage implements Accessory_AckMessage, JsonSerializable{
        /**
         {"msgId":...,"seqId":3,"param":{"ack-support":true,"supportreply":true,"accountId":[...],"support":[...]}}
         */

        private String m_msgId;
        private int m_seqId;

        private InitSyncMessageParam m_msgInitParam;
        private static final String MSG_PARAM = "param";

        /**
         * A seqId passed here is written unchanged as "seqId". For reading, the instance is
         * created through this constructor and then overwritten by fromJSON.
         */
        public InitSyncMessage(String msgId, InitSyncMessageParam param, int seqId){
            m_msgId = msgId;
            m_msgInitParam = param;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_msgInitParam.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_msgInitParam = new InitSyncMessageParam();
            m_msgInitParam.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        @Override
        public int getSeqId() {return m_seqId;}

    }

    /**
     * Carries the capability flags and account and feature arrays of a sync-start message. The
     * arrays are stored and written back as JSONArray objects, not converted to Java lists.
     */
    public static final class InitSyncMessageParam implements JsonSerializable{
        /**
         * "param":{"ack-support":true,"supportreply":true,"accountId":[...],"support":[...]}
         * */

        private boolean m_ackSupport;
        private boolean m_supportReply;
        private JSONArray m_accountId;
        private JSONArray m_support;

        private static final String ACK_SUPPORT = "ack-support";
        private static final String SUPPORT_REPLY = "supportreply";
        private static final String ACCOUNT_ID = "accountId";
        private static final String SUPPORT = "support";

        /**
         * Used before fromJSON, which then fills every field.
         */
        public InitSyncMessageParam() {
        }

        public InitSyncMessageParam(boolean ackSupport, boolean supportReply, JSONArray accountId, JSONArray support){
            m_ackSupport = ackSupport;
            m_supportReply = supportReply;
            m_accountId = accountId;
            m_support = support;
        }

        /**
         * Leaves m_support null. Because org.json's put drops a key whose value is null, toJSON
         * then omits "support", and reading that output back with fromJSON throws, since "support"
         * is required there.
         */
        public InitSyncMessageParam(boolean ackSupport, boolean supportReply, JSONArray accountId){
            m_ackSupport = ackSupport;
            m_supportReply = supportReply;
            m_accountId = accountId;
        }

        @Override
        public Object toJSON() throws JSONException {
            // Booleans are always written; each array key appears only when its field is non-null.
            JSONObject json = new JSONObject();
            json.put(ACK_SUPPORT, m_ackSupport);
            json.put(SUPPORT_REPLY, m_supportReply);
            json.put(ACCOUNT_ID, m_accountId);
            json.put(SUPPORT, m_support);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // All four keys are required: getBoolean and getJSONArray throw JSONException when a
            // key is missing or has the wrong type, and fields read before the failing one stay
            // overwritten.
            m_ackSupport = json.getBoolean(ACK_SUPPORT);
            m_supportReply = json.getBoolean(SUPPORT_REPLY);
            m_accountId = json.getJSONArray(ACCOUNT_ID);
            m_support = json.getJSONArray(SUPPORT);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Response that carries a message's To and Cc lists; the full lists go out in toJSON, but
     * getLoggingString on the parameter reduces them to the id.
     */
    public static final class RecipientsResponseMessage implements Accessory_AckMessage, JsonSerializable {

        /**
         * Fixed id for every constructed recipients response; fromJSON may replace it with the
         * received value or "".
         */
        private String m_msgId = "email-recipients-res";
        private int m_seqId;

        private RecipientsResponseMessageParam m_recipients_res_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null before toJSON; seqId is echoed as given.
         */
        public RecipientsResponseMessage(RecipientsResponseMessageParam param, int seqId){
            m_recipients_res_param = param;
            m_seqId = seqId;
        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_recipients_res_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_recipients_res_param = new RecipientsResponseMessageParam();
            m_recipients_res_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        @Override
        public int getSeqId() {return m_seqId;}
    }

    /**
     * Send-result response; its parameter holds the action, a boolean result, the account address
     * and the original message id.
     */
    public static final class SendResponseMessage implements Accessory_AckMessage, JsonSerializable {

        /**
         * Fixed id sent by every constructed send response.
         */
        private String m_msgId = "email-send-res";
        private int m_seqId;

        private SendResponseMessageParam m_send_res_param;
        private static final String MSG_PARAM = "param";

        public SendResponseMessage(SendResponseMessageParam param, int seqId){
            m_send_res_param = param;
            m_seqId = seqId;

        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_send_res_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_send_res_param = new SendResponseMessageParam();
            m_send_res_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        @Override
        public int getSeqId() {return m_seqId;}

    }

    /**
     * Reply-result response; note that its parameter class uses snake_case wire keys, unlike most
     * classes here.
     */
    public static final class ReplyResponseMessage implements Accessory_AckMessage, JsonSerializable {

        /**
         * Fixed id sent by every constructed reply response.
         */
        private String m_msgId = "email-reply-res";
        private int m_seqId;

        private ReplyResponseMessageParam m_reply_res_param;
        private static final String MSG_PARAM = "param";

        public ReplyResponseMessage(ReplyResponseMessageParam param, int seqId){
            m_reply_res_param = param;
            m_seqId = seqId;

        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_reply_res_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_reply_res_param = new ReplyResponseMessageParam();
            m_reply_res_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        @Override
        public int getSeqId() {return m_seqId;}
    }

    /**
     * The only request type in this group with a constructor and a fixed id, so this side builds
     * and sends it rather than only reading it.
     */
    public static final class MoreoverReqMessage implements Accessory_AckMessage, JsonSerializable {
        /**
         * {"msgId":"email-moreover-req","seqId":14,"param":{"account-id":"15","original-msg-id":161246,
         * "more-message":"...","ImageData":[...]}}
         */

        private String m_msgId = "email-moreover-req";
        private int m_seqId;

        private MoreoverReqMessageParam m_moreover_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null before toJSON; its image list may be null or empty, in which case
         * no "ImageData" key is written.
         */
        public MoreoverReqMessage(MoreoverReqMessageParam param, int seqId){
            m_moreover_param = param;
            m_seqId = seqId;

        }
        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_moreover_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_moreover_param = new MoreoverReqMessageParam();
            // The reader requires "account-id", "more-message" and "original-msg-id"; "ImageData"
            // is optional.
            m_moreover_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        @Override
        public int getSeqId() {return m_seqId;}
    }

    /**
     * IRM response whose "param" carries an int flag and a long original message id.
     */
    public static final class IRMMessage implements Accessory_AckMessage, JsonSerializable {
        /**
         * {"msgId":"email-irm-res","seqId":3,"param":{"irm":1,"originalMsgId":2000011}}
         */

        private String m_msgId = "email-irm-res";
        /**
         * The sequence id given to the constructor, written as "seqId".
         */
        private int m_seqId;

        private IRMMessageParam m_irm_res_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null before toJSON; the message id stays "email-irm-res" unless
         * fromJSON replaces it.
         */
        public IRMMessage(IRMMessageParam param, int seqId) {
            m_irm_res_param = param;
            m_seqId = seqId;

        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_irm_res_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_irm_res_param = new IRMMessageParam();
            m_irm_res_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Both fields are required when reading; the constructor fills them for sending.
     */
    public static final class IRMMessageParam implements JsonSerializable {
        /**
         * "param": {"irm":1,"originalMsgId":59}
         */
        private long m_original_msg_id;
        private int m_irm;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String IRM_FLAG = "irm";

        public IRMMessageParam() {
        }

        /**
         * The argument order is flag first, then id, while the JSON is written id first; this
         * order decides nothing on the wire.
         */
        public IRMMessageParam(int irmFlag, long originalMsgId){
            m_irm = irmFlag;
            m_original_msg_id = originalMsgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(IRM_FLAG, m_irm);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // getLong and getInt throw JSONException when the key is missing or not numeric, so
            // "originalMsgId" and "irm" must both be present.
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            m_irm = json.getInt(IRM_FLAG);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Response that reports whether an original message is deleted, keyed by its long id.
     */
    public static final class OriginalMsgResponseMessage implements Accessory_AckMessage, JsonSerializable {
        /**
         * {"msgId":"email-originalmsg-res","seqId":3,"param":{"originalMsgId":2000011,"isDeleted":true}}
         */
        private String m_msgId;
        /**
         * Constant id copied into m_msgId by the constructor.
         */
        private static final String msg_Id = "email-originalmsg-res";
        private int m_seqId;

        private OriginalMsgResponseParam m_orig_msg_res_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null before toJSON; seqId is echoed unchanged.
         */
        public OriginalMsgResponseMessage(OriginalMsgResponseParam param, int seqId) {
            m_msgId = msg_Id;
            m_orig_msg_res_param = param;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_orig_msg_res_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_orig_msg_res_param = new OriginalMsgResponseParam();
            m_orig_msg_res_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Unlike the IRM and recipients parameters, one of its keys is optional when reading.
     */
    public static final class OriginalMsgResponseParam implements JsonSerializable {
        /**
         * "param": {"originalMsgId":59, "isDeleted": false}
         */
        private long m_original_msg_id;
        private boolean m_is_deleted;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String IS_DELETED = "isDeleted";

        public OriginalMsgResponseParam() {
        }

        /**
         * The boolean comes first and the id second here; the JSON keys are named, so this order
         * has no effect on the wire.
         */
        public OriginalMsgResponseParam(boolean isDeleted, long originalMsgId){
            m_is_deleted = isDeleted;
            m_original_msg_id = originalMsgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(IS_DELETED, m_is_deleted);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            // "isDeleted" is optional: optBoolean gives false when it is absent, so an absent flag
            // reads as "not deleted", while "originalMsgId" above is required.
            m_is_deleted = json.optBoolean(IS_DELETED);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Combines the original-message and IRM answers in one response.
     */
    public static final class MultiMsgResponseMessage implements Accessory_AckMessage, JsonSerializable {
        /**
         * {"msgId":"email-multi-res","seqId":4,"param":{"originalMsgId":52,"isDeleted":false,"irm":1}}
         */
        private String m_msgId = "email-multi-res";
        /**
         * Echoed sequence id given to the constructor.
         */
        private int m_seqId;

        private MultiMsgResponseParam m_multi_msg_res_param;
        private static final String MSG_PARAM = "param";

        /**
         * param must be non-null before toJSON.
         */
        public MultiMsgResponseMessage(MultiMsgResponseParam param, int seqId) {
            m_multi_msg_res_param = param;
            m_seqId = seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);
            json.put(MSG_PARAM, m_multi_msg_res_param.toJSON());
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            JSONObject jsonObj = json.optJSONObject(MSG_PARAM);

            m_multi_msg_res_param = new MultiMsgResponseParam();
            m_multi_msg_res_param.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }
    }

    /**
     * Merges the keys of OriginalMsgResponseParam and IRMMessageParam into one object.
     */
    public static final class MultiMsgResponseParam implements JsonSerializable {
        /**
         * "param": {"originalMsgId":59, "isDeleted": false, "irm": 1}
         */
        private long m_original_msg_id;
        private boolean m_is_deleted;
        private int m_irm;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String IS_DELETED = "isDeleted";
        private static final String IRM_FLAG = "irm";

        public MultiMsgResponseParam() {
        }

        /**
         * Argument order is isDeleted, irm, originalMsgId. Each has a distinct Java type, so a
         * swap would not compile.
         */
        public MultiMsgResponseParam(boolean isDeleted, int irm, long originalMsgId){
            m_is_deleted = isDeleted;
            m_original_msg_id = originalMsgId;
            m_irm = irm;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(IS_DELETED, m_is_deleted);
            json.put(IRM_FLAG, m_irm);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            // As in OriginalMsgResponseParam, an absent "isDeleted" reads as false, whereas "irm"
            // on the next line is required and throws JSONException when missing.
            m_is_deleted = json.optBoolean(IS_DELETED);
            m_irm =  json.getInt(IRM_FLAG);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Holds the id plus To and Cc arrays as JSONArray values.
     */
    public static final class RecipientsResponseMessageParam implements JsonSerializable{
        /**
         * "param":{"originalMsgId":59,"toList":[...],"ccList":[...]}
         * */

        private long m_original_msg_id;
        private JSONArray m_to_list_array;
        private JSONArray m_cc_list_array;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String TO_LIST_ARRAY = "toList";
        private static final String CC_LIST_ARRAY = "ccList";

        public RecipientsResponseMessageParam() {
        }

        /**
         * A null list argument leaves its key out of toJSON, because put drops null values;
         * fromJSON then requires both lists.
         */
        public RecipientsResponseMessageParam(JSONArray toListArray, JSONArray ccListArray, long originalMsgId) {
            m_to_list_array = toListArray;
            m_cc_list_array = ccListArray;
            m_original_msg_id = originalMsgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(TO_LIST_ARRAY, m_to_list_array);
            json.put(CC_LIST_ARRAY, m_cc_list_array);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // All three keys are required, so an empty list must still be sent as an empty array
            // rather than left out.
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            m_to_list_array = json.getJSONArray(TO_LIST_ARRAY);
            m_cc_list_array = json.getJSONArray(CC_LIST_ARRAY);
        }

        /**
         * Logs only "originalMsgId" and leaves out both recipient arrays, so the log line differs
         * from what toJSON sends.
         */
        @Override
        public String getLoggingString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            return json.toString();
        }
    }

    /**
     * Uses hyphenated wire keys and a String account id, unlike the camelCase keys and numeric ids
     * of most other parameter classes.
     */
    public static final class MoreoverReqMessageParam implements JsonSerializable{
        /**
         *"param": {"account-id":"15","original-msg-id":161246,"more-message":"...","ImageData":[...]}
         * */

        private String m_account_id;
        private String m_more_message;
        private long m_original_msg_id;
        private List<ImageDataList> m_imagelist;

        /**
         * These hyphenated keys must match the peer exactly. "ImageData" is the only key here that
         * is optional on read.
         */
        private static final String ACCOUNT_ID = "account-id";
        private static final String MORE_MESSAGE = "more-message";
        private static final String ORIGINAL_MSG_ID = "original-msg-id";
        private static final String IMAGE_DATA = "ImageData";

        public MoreoverReqMessageParam() {
        }

        /**
         * image_list may be null or empty; toJSON then writes no "ImageData" key.
         */
        public MoreoverReqMessageParam(String accountId, String moreMessage, long originalMsgId, List<ImageDataList> image_list) {
            m_account_id = accountId;
            m_more_message = moreMessage;
            m_original_msg_id = originalMsgId;
            m_imagelist = image_list;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACCOUNT_ID, m_account_id);
            json.put(MORE_MESSAGE, m_more_message);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);

            // "ImageData" is written only when there are images
            if (m_imagelist != null && m_imagelist.size() != 0) {
                // Each ImageDataList becomes one array element through its own toJSON, in list
                // order.
                JSONArray imagearray = new JSONArray();
                for (ImageDataList image : m_imagelist) {
                    Object obj = image.toJSON();
                    imagearray.put(obj);
                }
                json.put(IMAGE_DATA, imagearray);
            }
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // The three scalar keys are required; getString throws JSONException when "account-id"
            // or "more-message" is missing.
            m_account_id = json.getString(ACCOUNT_ID);
            m_more_message = json.getString(MORE_MESSAGE);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);

            JSONArray imageJsonArray = json.optJSONArray(IMAGE_DATA);
            // The list is always replaced with a new non-null one. For example, a sender with an
            // empty list omits "ImageData", and the reader then gets an empty list, so null and
            // empty both read back as empty.
            m_imagelist = new ArrayList<>();
            if (imageJsonArray != null) {
                for (int i=0;i<imageJsonArray.length();i++){
                    JSONObject jsonObjct = imageJsonArray.getJSONObject(i);
                    ImageDataList imageList = new ImageDataList();
                    imageList.fromJSON(jsonObjct);
                    m_imagelist.add(imageList);
                }
            }
        }

        /**
         * Logs only the account id and original message id, leaving out the message text and the
         * images.
         */
        @Override
        public String getLoggingString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACCOUNT_ID, m_account_id);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            return json.toString();
        }
    }

    /**
     * A request parameter with no constructor; both fields are set only by fromJSON.
     */
    public static final class InlineImageDownloadReqMessageParam implements JsonSerializable{
        /**
         * "param":{ "imageCids":["image001.jpg@01D0CD70.D67A7E70","image003.gif@01D0CD70.D67A7E70"],"originalMsgId":161435}
         */

        private JSONArray m_image_cids;
        private long m_original_msg_id;

        private static final String IMAGE_CIDS = "imageCids";
        private static final String ORIGINAL_MSG_ID = "originalMsgId";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(IMAGE_CIDS, m_image_cids);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // Both keys are required. The cids stay a JSONArray, so callers iterate it with
            // JSONArray accessors.
            m_image_cids = json.getJSONArray(IMAGE_CIDS);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        /**
         * The long id read from "originalMsgId".
         */
        public long getOriginalMsgId(){return m_original_msg_id;}
    }

    /**
     * Reports whether one attachment of one message passed the check.
     */
    public static final class EmailAttachmentCheckResMessageParam implements JsonSerializable{
        /**
         * "param":{"originalMsgId":8967,"attachmentId":8971,"result":true}
         */

        private long m_original_msg_id;
        private long m_attachment_id;
        private boolean m_result;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String ATTACHMENT_ID = "attachmentId";
        private static final String RESULT = "result";

        public EmailAttachmentCheckResMessageParam(){}

        /**
         * Argument order is attachmentId then originalMsgId, and both are long, so swapping them
         * compiles and silently sends the ids under each other's keys.
         */
        public EmailAttachmentCheckResMessageParam(long attachmentId, long originalMsgId, boolean result){
            m_attachment_id = attachmentId;
            m_original_msg_id = originalMsgId;
            m_result = result;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ATTACHMENT_ID, m_attachment_id);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(RESULT, m_result);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            m_attachment_id = json.getLong(ATTACHMENT_ID);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            // All three keys are required when reading; a missing "result" throws JSONException
            // instead of defaulting to false.
            m_result = json.getBoolean(RESULT);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Request counterpart of EmailAttachmentCheckResMessageParam; it is filled only by fromJSON
     * and has no constructor.
     */
    public static final class EmailAttachmentCheckReqMessageParam implements JsonSerializable{
        /**
         * "param":{"originalMsgId":8967,"attachmentId":8971}
         */

        private long m_original_msg_id;
        private long m_attachment_id;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String ATTACHMENT_ID = "attachmentId";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ATTACHMENT_ID, m_attachment_id);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // Both ids are required, and each throws JSONException when absent or not numeric.
            m_attachment_id = json.getLong(ATTACHMENT_ID);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        public long getAttachmentId(){
            return m_attachment_id;
        }

        public long getOriginalMsgId(){
            return m_original_msg_id;
        }
    }

    /**
     * Besides the outcome and local path, it carries two settings copied from a caller-supplied
     * JSONObject.
     */
    public static final class EmailAttachmentDownloadResMessageParam implements JsonSerializable{
        /**
         * {"msgId":"email-attachment-download-res","seqId":4,"param":{"originalMsgId":8967,"attachmentId":15385246,
         * "devicePath":"...","result":true,"AttachmentsEnabled":true,"MaxAttachmentSize":100}}
         */

        private long m_original_msg_id;
        private long m_attachment_id;
        private String m_device_path;
        private boolean m_result;
        /**
         * These defaults, true and -1, go out whenever the constructor could not read the settings
         * from its json argument.
         */
        private boolean m_attachments_enabled = true;
        private int m_max_attachment_size = -1;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String ATTACHMENT_ID = "attachmentId";
        private static final String RESULT = "result";
        private static final String DEVICE_PATH = "devicePath";
        private static final String ATTACHMENTS_ENABLED = "AttachmentsEnabled";
        private static final String MAX_ATTACHMENT_SIZE = "MaxAttachmentSize";

        public EmailAttachmentDownloadResMessageParam(){}

        /**
         * Two long ids come first in this order, attachmentId then originalMsgId, so passing them
         * swapped still compiles.
         */
        public EmailAttachmentDownloadResMessageParam(long attachmentId, long originalMsgId, String devicePath, boolean result, JSONObject json){
            m_attachment_id = attachmentId;
            m_original_msg_id = originalMsgId;
            m_device_path = devicePath;
            m_result = result;
            // Read one after the other inside a single try. For example, if json lacks
            // "AttachmentsEnabled", the exception skips the size read too, and the message goes
            // out with true and -1; if only the size is missing, the flag is taken from json and
            // the size stays -1.
            try {
                m_attachments_enabled = json.getBoolean(ATTACHMENTS_ENABLED);
                m_max_attachment_size = json.getInt(MAX_ATTACHMENT_SIZE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ATTACHMENT_ID, m_attachment_id);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(DEVICE_PATH, m_device_path);
            json.put(RESULT, m_result);
            json.put(ATTACHMENTS_ENABLED, m_attachments_enabled);
            json.put(MAX_ATTACHMENT_SIZE, m_max_attachment_size);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            m_attachment_id = json.getLong(ATTACHMENT_ID);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            m_device_path = json.getString(DEVICE_PATH);
            m_result = json.getBoolean(RESULT);
            // Reading is stricter than the constructor: all six keys are required here, including
            // the two settings that the constructor treats as optional.
            m_attachments_enabled = json.getBoolean(ATTACHMENTS_ENABLED);
            m_max_attachment_size = json.getInt(MAX_ATTACHMENT_SIZE);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Request parameter with only the two ids; it has no constructor and is filled only by
     * fromJSON.
     */
    public static final class EmailAttachmentDownloadReqMessageParam implements JsonSerializable{

        private long m_original_msg_id;
        private long m_attachment_id;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String ATTACHMENT_ID = "attachmentId";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ATTACHMENT_ID, m_attachment_id);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // Both ids are required, as in the check request.
            m_attachment_id = json.getLong(ATTACHMENT_ID);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        public long getAttachmentId(){
            return m_attachment_id;
        }

        public long getOriginalMsgId(){
            return m_original_msg_id;
        }
    }

    /**
     * Returns a message's inline images as ImageDataList entries together with a success flag.
     */
    public static final class InlineImageDownloadResMessageParam implements JsonSerializable{
       /**{"msgId":"email-inline-image-download-res","seqId":4,"param":{"originalMsgId":162086,
         *  "ImageData":[...],"result":true}}*/

        private long m_original_msg_id;
        private List<ImageDataList> m_imagelist;
        /**
         * Starts as true and the constructor has no way to change it, so every constructed
         * response reports success; only fromJSON loads a received value.
         */
        private boolean m_result = true;

        private static final String ORIGINAL_MSG_ID = "originalMsgId";
        private static final String IMAGE_DATA = "ImageData";
        private static final String RESULT = "result";

        public InlineImageDownloadResMessageParam(){}

        /**
         * image_list must be non-null, because toJSON loops over it without a null check; an empty
         * list is allowed.
         */
        public InlineImageDownloadResMessageParam(long originalMsgId, List<ImageDataList> image_list){
            m_original_msg_id = originalMsgId;
            m_imagelist = image_list;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            json.put(RESULT, m_result);

            // Always writes "ImageData", even when empty (an empty list gives "ImageData":[]),
            // unlike MoreoverReqMessageParam, which drops the key.
            JSONArray imagearray = new JSONArray();
            for (ImageDataList no : m_imagelist) {
                Object obj = no.toJSON();
                imagearray.put(obj);
            }
            json.put(IMAGE_DATA, imagearray);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
            // Both "result" and "ImageData" are required here, matching what toJSON always writes.
            m_result = json.getBoolean(RESULT);

            JSONArray imageJsonArray = json.getJSONArray(IMAGE_DATA);
            m_imagelist = new ArrayList<>();
            // Each array element must be a JSON object; getJSONObject throws JSONException for any
            // other element type.
            for (int i=0;i<imageJsonArray.length();i++){
                JSONObject jsonObjct = imageJsonArray.getJSONObject(i);
                ImageDataList imageList = new ImageDataList();
                imageList.fromJSON(jsonObjct);
                m_imagelist.add(imageList);
            }
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }
    }

    /**
     * Holds the account address and the original message id of a reply result.
     */
    public static final class ReplyResponseMessageParam implements JsonSerializable{
        /**
         * {"msgId":"email-reply-res","seqId":15387,"param":
         * {"account_address":"...","original_msg_id":65}}
         **/

        private String m_account_address;
        private long m_original_msg_id;

        /**
         * snake_case keys, unlike the camelCase "accountAddress" and "originalMsgId" in
         * SendResponseMessageParam; each class must keep the exact spelling the peer reads.
         */
        private static final String ACCOUNT_ADDRESS = "account_address";
        private static final String ORIGINAL_MSG_ID = "original_msg_id";

        public ReplyResponseMessageParam() {
        }

        public ReplyResponseMessageParam(String accountAddress, long originalMsgId) {
            m_account_address = accountAddress;
            m_original_msg_id = originalMsgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACCOUNT_ADDRESS, m_account_address);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // Both keys are required when reading.
            m_account_address = json.getString(ACCOUNT_ADDRESS);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
        }

        @Override
        public String getLoggingString() throws JSONException {
            // Logs only the original message id and leaves out the account address.
            JSONObject json = new JSONObject();
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            return json.toString();
        }
    }

    /**
     * Holds the action string, the boolean outcome, the account address and the original message
     * id of a send result.
     */
    public static final class SendResponseMessageParam implements JsonSerializable{
        /**
         * {"msgId":"email-send-res","seqId":15387,"param":
         * {"action":"send", "result":true, "accountAddress":"...", "originalMsgId":12344}}
         **/
        private String m_action;
        private boolean m_result;
        private String m_account_address;
        private long m_original_msg_id;

        private static final String ACTION = "action";
        private static final String RESULT = "result";
        private static final String ACCOUNT_ADDRESS = "accountAddress";
        private static final String ORIGINAL_MSG_ID = "originalMsgId";

        public SendResponseMessageParam() {
        }

        /**
         * The arguments follow the JSON key order; both Strings come first and third, so a swap of
         * action and address would still compile.
         */
        public SendResponseMessageParam(String action, boolean result, String accountAddress, long originalMsgId) {
            m_action = action;
            m_result = result;
            m_account_address = accountAddress;
            m_original_msg_id = originalMsgId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACTION, m_action);
            json.put(RESULT, m_result);
            json.put(ACCOUNT_ADDRESS, m_account_address);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = (JSONObject) obj;
            // All four keys are required; any missing one throws JSONException, and fields read
            // before it stay overwritten.
            m_action = json.getString(ACTION);
            m_result = json.getBoolean(RESULT);
            m_account_address = json.getString(ACCOUNT_ADDRESS);
            m_original_msg_id = json.getLong(ORIGINAL_MSG_ID);
        }

        /**
         * Builds a separate object without "accountAddress" rather than reusing toJSON.
         */
        @Override
        public String getLoggingString() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACTION, m_action);
            json.put(RESULT, m_result);
            json.put(ORIGINAL_MSG_ID, m_original_msg_id);
            return json.toString();
        }
    }

    /**
     * The only message here whose "param" is a JSON array, with one element per account, rather
     * than a single object.
     */
    public static final class ITPolicyIndMessage implements Accessory_AckMessage, JsonSerializable{
        /** {"msgId":"email-itpolicy-ind","seqId":50,"param":[{"accountId":217,"policySet":{...},"accountName":"..."}]} */

        private String m_msgId = "email-itpolicy-ind";
        private int m_seqId;

        private List<ITPolicyIndMessageParam> m_param;
        private static final String MSG_PARAM = "param";

        /**
         * seqId comes first here, unlike the other constructors; param must be non-null, because
         * toJSON loops over it.
         */
        public ITPolicyIndMessage(int seqId, List<ITPolicyIndMessageParam> param){
            m_seqId = seqId;
            m_param = param;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("msgId", m_msgId);
            json.put("seqId", m_seqId);

            // Each list entry becomes one array element in list order; an empty list sends
            // "param":[].
            JSONArray listArray = new JSONArray();
            for (ITPolicyIndMessageParam i : m_param) {
                Object objs = i.toJSON();
                listArray.put(objs);
            }
            json.put(MSG_PARAM, listArray);

            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            JSONObject json = new JSONObject((String) obj);
            m_msgId = json.optString("msgId", "");
            m_seqId = json.optInt("seqId");

            // "param" is required and must be an array; each element is taken as a parsed
            // JSONObject, which is why the element reader below accepts that type as well as a
            // String.
            JSONArray jsonArray = json.getJSONArray(MSG_PARAM);
            m_param = new ArrayList<>();
            for (int i=0; i < jsonArray.length(); i++){
                JSONObject jsonObjct = jsonArray.getJSONObject(i);
                ITPolicyIndMessageParam paramList = new ITPolicyIndMessageParam();
                paramList.fromJSON(jsonObjct);
                m_param.add(paramList);
            }
        }

        @Override
        public String getLoggingString() throws JSONException {
            return toJSON().toString();
        }

        @Override
        public String getMsgId() {return m_msgId;}

        @Override
        public int getSeqId() {return m_seqId;}
    }

    /**
     * One account's entry in the policy array: a numeric id, a nested PolicyDataSet and a display
     * name.
     */
    public static final class ITPolicyIndMessageParam implements JsonSerializable{
        /** {"accountId":217,"policySet":{...},"accountName":"..."} */

        private int m_account_id;
        private PolicyDataSet m_policy_set;
        private String m_account_name;

        private static final String ACCOUNT_ID = "accountId";
        private static final String POLICY_DATA_SET = "policySet";
        private static final String ACCOUNT_NAME = "accountName";

        public ITPolicyIndMessageParam(){}

        /**
         * policyData must be non-null before toJSON or getLoggingString, because both call its
         * toJSON.
         */
        public ITPolicyIndMessageParam(int accountId, PolicyDataSet policyData, String accountName){
            m_account_id = accountId;
            m_policy_set = policyData;
            m_account_name = accountName;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(ACCOUNT_ID, m_account_id);
            json.put(POLICY_DATA_SET, m_policy_set.toJSON());
            json.put(ACCOUNT_NAME, m_account_name);
            return json;
        }

        @Override
        public void fromJSON(Object obj) throws JSONException {
            // accepts either a JSON string or an already parsed array element
            JSONObject json = obj instanceof JSONObject ? (JSONObject) obj : new JSONObject((String) obj);
            // Both keys are optional: an absent name reads as "" and an absent or non-numeric id
            // reads as 0.
            m_account_name = json.optString(ACCOUNT_NAME, "");
            m_account_id = json.optInt(ACCOUNT_ID);

            // May be null when "policySet" is absent or not an object; it is passed to
            // PolicyDataSet.fromJSON unchanged.
            JSONObject jsonObj = json.optJSONObject(POLICY_DATA_SET);

            m_policy_set = new PolicyDataSet();
            m_policy_set.fromJSON(jsonObj);
        }

        @Override
        public String getLoggingString() throws JSONException {
            // Logs the id and the policy set, but leaves out "accountName".
            JSONObject json = new JSONObject();
            json.put(ACCOUNT_ID, m_account_id);
            json.put(POLICY_DATA_SET, m_policy_set.toJSON());
            return json.toString();
        }
    }

}
