package com.samsung.accessory.goproviders.savoicerecorder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages of the voice memo profile ("msgId" names each one). The watch announces how many memos
 * it will send and their sizes, the phone answers with its free memory and the auto transfer
 * setting; converted text goes back to the watch.
 */
public class SAVoiceRecorderModelImpl {
    public static final String MSG_ID = "msgId";

    private static JSONObject message(String msgId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(MSG_ID, msgId);
        return json;
    }

    /** The auto transfer setting (0 off, 1 on), asked by the watch or changed on the phone. */
    public static class AutoTransferResMsg {
        private final int mState;

        public AutoTransferResMsg(int state) {
            mState = state;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = message("voicememo-autotransfer-rsp");
            json.put("state", mState);
            return json;
        }
    }

    /** The watch tells how many memos it is about to send. */
    public static class TransferCntResMsg {
        private int mTransferFileCount;

        public void fromJSON(JSONObject json) throws JSONException {
            mTransferFileCount = json.getInt("count");
        }

        public int getTransferFileCount() {
            return mTransferFileCount;
        }
    }

    /** The phone is ready for the announced memos. */
    public static class TransferOkReqMsg {
        public JSONObject toJSON() throws JSONException {
            return message("voicememo-autotransfer_ok-req");
        }
    }

    /** The phone received the emergency (SOS) recording request. */
    public static class EmergencyRespJson {
        public JSONObject toJSON() throws JSONException {
            JSONObject json = message("voicememo-emergency-rsp");
            json.put("result", "success");
            return json;
        }
    }

    /** The watch asks whether a memo of this size fits; it may carry the memo's speech-to-text data. */
    public static class TransferFileSizeReqMsg {
        private long mTransferFileSize;
        private String mTransferFilePath;
        private String mSttData;

        public void fromJSON(JSONObject json) throws JSONException {
            mTransferFileSize = json.getLong("filesize");
            mTransferFilePath = json.optString("filepath", null);
            mSttData = json.optString("sttdata", null);
        }

        public long getTransferFileSize() {
            return mTransferFileSize;
        }

        public String getTransferFilePath() {
            return mTransferFilePath;
        }

        public String getSttData() {
            return mSttData;
        }
    }

    /** The free memory left after the memo at this path (negative: it does not fit). */
    public static class TransferAvalableMemoryResMsg {
        private final String mFilePath;
        private final long mAvailableMemory;

        public TransferAvalableMemoryResMsg(String filePath, long availableMemory) {
            mFilePath = filePath;
            mAvailableMemory = availableMemory;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = message("voicememo-autotransfer_filesize-rsp");
            json.put("filepath", mFilePath);
            json.put("availablememory", mAvailableMemory);
            return json;
        }
    }

    /** The watch has nothing new to send; it tells how many memos it holds. */
    public static class TransferNoFilesResMsg {
        private int mStoredFileCount;

        public void fromJSON(JSONObject json) throws JSONException {
            mStoredFileCount = json.getInt("count");
        }

        public int getStoredFileCount() {
            return mStoredFileCount;
        }
    }

    /** The text converted from a memo, for the watch. */
    public static class ConvertDataTransferReqMsg {
        private final String mFileName;
        private final String mText;

        public ConvertDataTransferReqMsg(String fileName, String text) {
            mFileName = fileName;
            mText = text;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = message("voicememo-convertdata-req");
            json.put("filename", mFileName);
            json.put("text", mText);
            return json;
        }
    }

    /** "Transfer now" pressed on the phone. */
    public static class TransferNowReqMsg {
        public JSONObject toJSON() throws JSONException {
            return message("voicememo-transfernow-req");
        }
    }

    /** Asks the watch for its voice memo version. */
    public static class VersionCheckReqMsg {
        public JSONObject toJSON() throws JSONException {
            return message("voicememo-version-req");
        }
    }
}
