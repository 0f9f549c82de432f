/*
 * JSON message types for a gallery transfer exchange, each a nested class that builds its JSON
 * object in toJSON and, for the ones received, reads it back in fromJSON or in a JSONObject
 * constructor. All of them extend FileTransferMessage for an optional integer transaction id:
 * toJSON writes "tID" only when the id is not -1, and parsing treats tID as optional, keeping the
 * current id when it is missing or not an int. Every toJSON writes "msgId"; most classes fix that
 * id in their constructor, while TransferEndMsg, TransferStopCancelMsg, AutoSyncListMsg and
 * DuplicateListMsg take it from the caller. Message-specific fields follow the id, and most of
 * them are required when parsing, so a missing key throws JSONException.
 */
package com.samsung.accessory.goproviders.sagallery.datamodel;

import android.graphics.Rect;
import android.util.Log;

import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAGalleryTransferServiceImpl {
    private static final String TAG = "SAGalleryTransferServiceImpl";
    public static final int SACAMERA_CHANNEL_ID = 4444;
    /**
     * Shared base that carries only the transaction id; -1 means unset, so setting -1 explicitly
     * has the same effect as never setting it.
     */
    public abstract static class FileTransferMessage {
        public static final String FLD_TRANSACTION_ID = "tID";
        public static final int TRANSACTION_ID_UNKNOWN = -1;
        /**
         * Package-private so the nested message classes read and write it directly.
         */
        int mTransactionId = TRANSACTION_ID_UNKNOWN;
        public void setTransactionId(int id) {
            mTransactionId = id;
        }
        public int getTransactionId() {
            return mTransactionId;
        }
    }

    public static final class TransferAutoStartReqMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        String mMessageId = "";
        public TransferAutoStartReqMsg() {
            mMessageId = "gallerytransfer-start-req";
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            return jsonObj;
        }

        /**
         * msgId is required; tID is read inside a catch that swallows every failure, so a message
         * without it keeps the id it already had, -1 on a new instance.
         */
        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {
            }
        }
    }

    public static final class TransferStartMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        String mMessageId = "";
        public TransferStartMsg() {
            mMessageId = "gallerytransfer-send-start-ind";
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            return jsonObj;
        }

        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {
            }
        }
    }

    /**
     * Sent and read with a count; the message id comes from the caller, so one class serves
     * whatever end-type ids the callers pass.
     */
    public static final class TransferEndMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        public static final String COUNT = "count";

        String mMessageId = "";
        int mCount = 0;

        public TransferEndMsg(String msgId, int count) {
            mMessageId = msgId;
            mCount = count;
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            // count is always written, including its default 0.
            jsonObj.put(COUNT, mCount);
            return jsonObj;
        }

        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {
            }
            // count is required and read last, so when it is missing the exception leaves msgId
            // and tID already assigned.
            mCount = obj.getInt(COUNT);
        }
    }

    /**
     * Carries a reason string; the one-argument constructor leaves it as "", so toJSON still
     * writes a reason key, just empty.
     */
    public static final class TransferStopCancelMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        public static final String REASON = "reason";

        String mMessageId = "";
        String mReason = "";

        public TransferStopCancelMsg(String msgId) {
            mMessageId = msgId;
        }

        public TransferStopCancelMsg(String msgId, String reason) {
            mMessageId = msgId;
            mReason = reason;
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            jsonObj.put(REASON, mReason);
            return jsonObj;
        }

        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {
            }
            // reason is required when parsing even though it may be empty.
            mReason = obj.getString(REASON);
        }
        public String getReason() { return mReason; }
    }

    /**
     * List message with a result, a reason, a version and a list of images. toJSON reads mImages,
     * so it needs the four-argument constructor or an earlier fromJSON whose result was not
     * "disable"; the one-argument constructor leaves mImages null.
     */
    public static class AutoSyncListMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        String mMessageId = "";
        public AutoSyncListMsg(String msgId) {
            mMessageId = msgId;
        }

        /**
         * The version is always 3 here, and the given list is copied into a new ArrayList, a null
         * list giving an empty one.
         */
        public AutoSyncListMsg(String msgId, String result, String reason, List<SAGalleryLocalImage> list) {
            mMessageId = msgId;
            mResult = result;
            mReason = reason;
            mVersion = 3;
            mImages = new ArrayList<SAGalleryLocalImage>();
            if (null != list) mImages.addAll(list);
        }

        /**
         * Inner class used to put an image on the wire with just its path under "filename" and its
         * size under "size"; no other image field is sent or read.
         */
        public class JSONImage extends SAGalleryLocalImage {
            public JSONImage() {}

            public void fromJSON(JSONObject jsonObjc) throws JSONException{
                path = jsonObjc.getString(IMAGE_PATH);
                size = jsonObjc.getLong(IMAGE_SIZE);
            }

            public JSONObject toJSON() throws JSONException {
                JSONObject jsonObjc = new JSONObject();
                jsonObjc.put(IMAGE_SIZE, size);
                jsonObjc.put(IMAGE_PATH, path);
                return jsonObjc;
            }

            /**
             * Ignores the receiver's own fields and returns a new instance holding the given
             * image's path and size.
             */
            public JSONImage makeJSON(SAGalleryLocalImage image) {
                JSONImage jsonImage = new JSONImage();
                jsonImage.path =  image.path;
                jsonImage.size = image.size;
                return jsonImage;
            }
        }

        public static final String LIST = "list";
        public static final String IMAGE_PATH = "filename";
        public static final String IMAGE_SIZE = "size";
        public static final String RESULT = "result";
        public static final String VALUE_RESULT_SUCCESS = "success";
        public static final String VALUE_RESULT_ENABLE = "enable";
        public static final String VALUE_RESULT_DISABLE = "disable";
        public static final String REASON = "reason";
        public static final String VERSION = "version";

        protected String mResult;
        protected String mReason;
        private int mVersion;

        private List<SAGalleryLocalImage> mImages;
        /**
         * With a null value, org.json's put removes the key, so a null result or reason is left
         * out of the object rather than sent as null.
         */
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            jsonObj.put(RESULT, mResult);
            jsonObj.put(REASON, mReason);

            JSONArray jsonArray = new JSONArray();
            // A single helper instance is created only so makeJSON can be called; each loop pass
            // still builds a fresh JSONImage.
            JSONImage jsonimage = new JSONImage();

            Log.d(TAG, "AutoSyncListMsg toJSON - list size : " + mImages.size());
            for (SAGalleryLocalImage imageinfo : mImages) {
                jsonArray.put(jsonimage.makeJSON(imageinfo).toJSON());
            }
            jsonObj.put(LIST, jsonArray);
            jsonObj.put(VERSION, mVersion);
            return jsonObj;
        }

        /**
         * result is required; when it equals "disable" in any case, for example "Disable", the
         * list is not read and mImages keeps its previous value, null on a one-argument instance.
         * Otherwise list is required and each entry needs filename and size. reason and version
         * are never read.
         */
        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {
            }
            mResult = obj.getString(RESULT);
            if (!mResult.equalsIgnoreCase(VALUE_RESULT_DISABLE)) {
                JSONArray imagesArray = obj.getJSONArray(LIST);
                mImages = new ArrayList<SAGalleryLocalImage>();

                Log.d(TAG, "AutoSyncListMsg fromJSON - list size : " + imagesArray.length());
                for (int i = 0; i < imagesArray.length(); i++) {
                    JSONImage imageinfo = new JSONImage();
                    JSONObject objjson = imagesArray.getJSONObject(i);
                    imageinfo.fromJSON(objjson);
                    mImages.add(imageinfo);
                }
            }
        }

        /**
         * May return null, as described for fromJSON above.
         */
        public List<SAGalleryLocalImage> getImages() {
            return mImages;
        }
        public String getResult() {
            return mResult;
        }
    }

    /**
     * Same wire format and parsing as AutoSyncListMsg; only the Java type and the caller's message
     * id differ.
     */
    public static final class DuplicateListMsg extends AutoSyncListMsg implements SAGalleryJSONModel.JsonSerializable {
        public DuplicateListMsg (String msgId) {
            super(msgId);
        }
        public DuplicateListMsg(String msgId, String result, String reason, List<SAGalleryLocalImage> list) {
            super(msgId, result, reason, list);
        }
    }

    /**
     * Sends face rectangles found in one image, with the image's name, orientation, width and
     * height, all as strings. It is only serialized: fromJSON reads nothing.
     */
    public static final class FaceListMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        public static final String LIST = "list";
        public static final String IMAGE_NAME = "filename";
        public static final String IMAGE_ORIENTATION = "orientation";
        public static final String IMAGE_WIDTH = "width";
        public static final String IMAGE_HEIGHT = "height";
        public static final String FACE_COUNT = "count";
        public static final String POS_LEFT = "pos_left";
        public static final String POS_TOP = "pos_top";
        public static final String POS_RIGHT = "pos_right";
        public static final String POS_BOTTOM = "pos_bottom";

        /**
         * Inner helper that writes one rectangle as pos_left, pos_top, pos_right and pos_bottom
         * integers.
         */
        public class JSONRect {
            int left=0, top=0, right=0, bottom=0;
            public JSONRect(){}
            public JSONObject toJSON() throws JSONException {
                JSONObject jsonObjc = new JSONObject();
                jsonObjc.put(POS_LEFT, left);
                jsonObjc.put(POS_TOP, top);
                jsonObjc.put(POS_RIGHT, right);
                jsonObjc.put(POS_BOTTOM, bottom);
                return jsonObjc;
            }
            public JSONRect makeJSON(Rect r) {
                JSONRect jsonRect = new JSONRect();
                jsonRect.left =  r.left;
                jsonRect.top = r.top;
                jsonRect.right = r.right;
                jsonRect.bottom = r.bottom;
                return jsonRect;
            }
        }

        private String mFileName, mFileOrientation, mFileWidth, mFileHeight, mCount;
        private List<Rect> mFaceList;
        private String mMessageId = "";
        public FaceListMsg (String fileName, String fileOrientation, String fileWidth, String fileHeight, List<Rect> faceList) {
            mMessageId = "gallerytransfer-send-face-data";
            mFileName = fileName;
            mFileOrientation = fileOrientation;
            mFileWidth = fileWidth;
            mFileHeight = fileHeight;
            // The count is derived from the list: a null list sends "0" and an empty array, while
            // two rectangles send "2" and two entries.
            mCount = "0";

            mFaceList = new ArrayList<Rect>();
            if (faceList != null) {
                mCount = String.valueOf(faceList.size());
                mFaceList.addAll(faceList);
            }
        }
        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            jsonObj.put(IMAGE_NAME, mFileName);
            jsonObj.put(IMAGE_ORIENTATION, mFileOrientation);
            jsonObj.put(IMAGE_WIDTH, mFileWidth);
            jsonObj.put(IMAGE_HEIGHT, mFileHeight);
            jsonObj.put(FACE_COUNT, mCount);

            JSONArray faceArray = new JSONArray();
            JSONRect jsonRect = new JSONRect();
            // Each Rect gets its own JSONRect from makeJSON; the helper made above only supplies
            // the method.
            for (Rect face : mFaceList) {
                faceArray.put(jsonRect.makeJSON(face).toJSON());
            }
            jsonObj.put(LIST, faceArray);
            return jsonObj;
        }

        /**
         * Empty, so parsing a received face message leaves every field as it was.
         */
        public void fromJSON(Object objJson) throws JSONException {
        }
    }

    /**
     * Carries nothing beyond msgId and the optional tID.
     */
    public static final class TransferCountAckMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        String mMessageId = "";
        public TransferCountAckMsg() {
            mMessageId = "sacamera-transfer-cnt-ack";
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            return jsonObj;
        }

        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {

            }

        }
    }

    /**
     * mCount is set only by fromJSON, so toJSON on a new instance always sends transfer_count 0.
     */
    public final static class TransferCountMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        public static final String TRANSFER_COUNT = "transfer_count";

        String mMessageId = "";
        int mCount = 0;

        public TransferCountMsg() {
            mMessageId = "sacamera-transfer-cnt";
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            jsonObj.put(TRANSFER_COUNT, mCount);
            return jsonObj;
        }

        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {

            }
            // transfer_count is required; a missing key throws after msgId and tID have been
            // assigned.
            mCount = obj.getInt(TRANSFER_COUNT);
        }

        public int getTransferCount() {
            return mCount;
        }
    }

    /**
     * Only the parse side carries the reason: toJSON sends msgId and tID and never writes
     * transfer_done_reason.
     */
    public final static class TransferDoneMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        String mMessageId = "";
        int mReason = 0;

        public TransferDoneMsg() {
            mMessageId = "sacamera-transfer-done";
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMessageId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            return jsonObj;
        }

        public void fromJSON(Object objJson) throws JSONException {
            JSONObject obj = (JSONObject) objJson;
            mMessageId = obj.getString("msgId");
            // The reason is required and read before tID, so a message without it throws before
            // the transaction id is looked at.
            mReason = obj.getInt("transfer_done_reason");
            try {
                mTransactionId = obj.getInt(FLD_TRANSACTION_ID);
            }catch (Exception ex) {
            }
        }

        public int getReason() {
            return mReason;
        }
    }

    /**
     * Command response whose message id is fixed; the command text goes under "key".
     */
    public static class GalleryTransferCmdResMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        private final String mMsgId = "gallerytransfer-cmd-res";
        private String mCommand;
        public GalleryTransferCmdResMsg(final String command) {
            mCommand = command;
        }

        /**
         * Parsing happens here rather than in fromJSON: a null object leaves the command null,
         * otherwise "key" is required and the incoming msgId is not checked.
         */
        public GalleryTransferCmdResMsg(JSONObject objJson) throws JSONException {
            mCommand = null;
            if (null != objJson) {
                try {
                    mTransactionId = objJson.getInt(FLD_TRANSACTION_ID);
                }catch (Exception ex) {

                }
                mCommand = objJson.getString("key");
            }
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMsgId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }
            // A null command removes the key from the object, so the response then carries no key
            // at all.
            jsonObj.put("key", mCommand);

            return jsonObj;
        }

        /**
         * Empty; use the JSONObject constructor to read a received response.
         */
        public void fromJSON(Object objJson) throws JSONException {
        }

    }

    /**
     * Command request with the same layout as the response above: fixed message id, command under
     * "key", parsing done in the constructor.
     */
    public static class  GalleryTransferCmdReqMsg extends FileTransferMessage implements SAGalleryJSONModel.JsonSerializable {
        private final String mMsgId = "gallerytransfer-cmd-req";
        private String mCommand;

        public GalleryTransferCmdReqMsg(final String command) {
            mCommand = command;
        }

        /**
         * A null object gives a null command; otherwise "key" is required, tID stays optional and
         * msgId is not read.
         */
        public GalleryTransferCmdReqMsg(JSONObject objJson) throws JSONException {
            mCommand = null;
            if (null != objJson) {
                try {
                    mTransactionId = objJson.getInt(FLD_TRANSACTION_ID);
                }catch (Exception ex) {

                }
                mCommand = objJson.getString("key");
            }
        }

        public Object toJSON() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msgId", mMsgId);
            if (mTransactionId != TRANSACTION_ID_UNKNOWN) {
                jsonObj.put(FLD_TRANSACTION_ID, mTransactionId);
            }

            jsonObj.put("key", mCommand);

            return jsonObj;
        }

        /**
         * Empty; a received request is read through the JSONObject constructor, and getCommand
         * returns what it found.
         */
        public void fromJSON(Object objJson) throws JSONException {
        }
        public String getCommand() {
            return mCommand;
        }
    }
}
