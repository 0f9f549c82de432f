package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.saproviders.saemail.IRMEnforcer;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_GearAndDevice;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
    private static String TAG = SAEmailProviderImpl.class.getSimpleName();
    private static Context sContext;

    private static GearSupportList sGearSupportList = new GearSupportList();

    private void sendEASmailInfoResponse(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendEASmailInfoResponse()");
        long originalMsgId = 0;
        boolean isMsgDeleted = false;

        try {
            originalMsgId = (new JSONObject(data)).getJSONObject("param")
                    .getLong("originalMsgId");
        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, "sendEASmailInfoResponse1 : " + e.toString());
        }

        // check whether message was deleted or not
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String SEL = "_id=" + originalMsgId;
        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            // message is not exist
            if ((cursor != null) && (cursor.getCount() > 0)) {
                isMsgDeleted = false;
            } else {
                isMsgDeleted = true;
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "sendEASmailInfoResponse2 : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        // Get IRM License Flag
        IRMEnforcer enf = IRMEnforcer.getInstance(sContext);
        int IRMLicenseFlag = enf.getIRMLicenseFlag(originalMsgId);

        SAEmailJsonDM_GearAndDevice.MultiMsgResponseParam multiParam = new SAEmailJsonDM_GearAndDevice.MultiMsgResponseParam(
                isMsgDeleted, IRMLicenseFlag, originalMsgId);
        SAEmailJsonDM_GearAndDevice.MultiMsgResponseMessage multiResMsg = new SAEmailJsonDM_GearAndDevice.MultiMsgResponseMessage(
                multiParam, SAEmailProviderImpl.getSeqId());

        sendData(multiResMsg);
    }

    private void sendQueryIRMRespense(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendQueryIRMRespense()");
        long originalMsgId = 0;
        try {
            originalMsgId = (new JSONObject(data)).getJSONObject("param")
                    .getLong("originalMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Get IRM License Flag
        IRMEnforcer enf = IRMEnforcer.getInstance(sContext);
        int IRMLicenseFlag = enf.getIRMLicenseFlag(originalMsgId);
        SAEmailJsonDM_GearAndDevice.IRMMessageParam irmParm = new SAEmailJsonDM_GearAndDevice.IRMMessageParam(
                IRMLicenseFlag, originalMsgId);
        SAEmailJsonDM_GearAndDevice.IRMMessage irmMsg = new SAEmailJsonDM_GearAndDevice.IRMMessage(irmParm,
                SAEmailProviderImpl.getSeqId());

        sendData(irmMsg);
    }

    private void handleMoreoverReq(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendMoreoverResponse()");
        String account_id = "";
        long original_msg_id = 0;
        String more_message = "";
        String textContent = "";
        String htmlMsg = "";
        int last_index = 0;
        int start_index = -1;

        String[] cids = null;
        try {
            JSONObject jsonData = (new JSONObject(data)).getJSONObject("param");
            original_msg_id = jsonData.getLong("original-msg-id");
            account_id = jsonData.getString("account-id");
            last_index = jsonData.getInt("last-index");
            start_index = jsonData.getInt("start-index");
            JSONArray jsonArray = jsonData.getJSONArray("imageCids");
            if (jsonArray != null) {
                cids = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String cid = jsonArray.getString(i);
                    cids[i] = cid;
                }
            }

        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, "handleMoreoverReq1 : " + e.toString());
        }

        ArrayList<SAEmailJsonDM_FullSync.ImageDataList> imageData = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();
        // get the message and image cids
        boolean success = true;
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getBodyUri();
        String SEL = "messageKey=" + original_msg_id;
        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                textContent = cursor.getString(cursor.getColumnIndex("textContent"));
                htmlMsg = cursor.getString(cursor.getColumnIndex("htmlContent"));
            }
        } catch (Exception e) {
            success = false;
            more_message += "<tag:thisisover-2>";
            SAEmailNotiLogs.LogE(TAG, "handleMoreoverReq2 : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        if (success) {
            if (null != htmlMsg && !htmlMsg.equals("")) {

                SAEmailNotiLogs.LogV(TAG, ">>> has htmlMsg");
                textContent = SAEmailDataEmailSnippet.fromHtmlTextWithImage(htmlMsg,
                        htmlMsg.length());

                htmlMsg = htmlMsg.toUpperCase();
                boolean bodyHasImage = SAEmailUtils.parseHtmlATag(htmlMsg);
                if (bodyHasImage) {
                    SAEmailNotiLogs.LogD(TAG, "body has image");
                } else {
                    SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                }
            }

            if (null == textContent)
                textContent = "";

            SAEmailDataEmail emailData = new SAEmailDataEmail(sContext);
            List<String> imageCids = SAEmailUtils.parseImageDatafromCid(textContent);
            // exclude already sent images for efficiency
            // normally, imageCids has same cids with the cid, which was sent to Gear
            // just to clear the logic, exclude it
            if (cids != null) {
                for (int i = 0; i < cids.length; i++) {
                    if (imageCids.contains(cids[i])) {
                        imageCids.remove(cids[i]);
                    }
                }
            }

            if (imageCids.size() > 0) {
                imageData = emailData.getImageData(imageCids, original_msg_id);
            }

            // get the message
            char[] tempString = textContent.toCharArray();

            int newLength = last_index;
            int tag_index = last_index;
            // last part of body

            SAEmailNotiLogs.LogV(TAG, ">>> tempString.length =  " + tempString.length
                    + " last_index  = " + last_index);
            if (tempString.length < last_index) {
                // set index as a filed data of JSON
                newLength = tempString.length;
                tag_index = -1;
            }
            if (newLength < 0) {
                newLength = 0;
            }

            SAEmailNotiLogs.LogV(TAG, ">>> tag_index" + tag_index);

            char[] smallMsg = new char[newLength];
            for (int i = 0; i < newLength; i++) {
                smallMsg[i] = tempString[i];
            }

            String smallMsgStr;

            SAEmailNotiLogs.LogV(TAG, ">>> start_index" + start_index);
            if (start_index != -1) {
                SAEmailNotiLogs.LogV(TAG, ">>> start_index = " + start_index + " smallMsg.length = "
                        + smallMsg.length);
                if (start_index >= 0 && start_index < smallMsg.length) {
                    smallMsgStr = new String(smallMsg, start_index, smallMsg.length - start_index);
                } else {
                    smallMsgStr = "";
                }
            } else {
                smallMsgStr = new String(smallMsg, 0, smallMsg.length);
            }
            String final_result = smallMsgStr + "<tag:thisisover" + tag_index + ">";
            more_message = final_result;
            SAEmailNotiLogs.LogV(TAG, ">>> textContent " + more_message);
        }

        SAEmailJsonDM_GearAndDevice.MoreoverReqMessageParam param = new SAEmailJsonDM_GearAndDevice.MoreoverReqMessageParam(
                account_id, more_message, original_msg_id, imageData);
        SAEmailJsonDM_GearAndDevice.MoreoverReqMessage moreOverReqMsg = new SAEmailJsonDM_GearAndDevice.MoreoverReqMessage(
                param, SAEmailProviderImpl.getSeqId());

        sendData(moreOverReqMsg);
    }

    private void sendInitResponse(List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList) {
        SAEmailNotiLogs.LogD(TAG, "sendInitResponse()");
        JSONArray supportedOperatoinlistArray;

        boolean support = true;
        boolean version = SAEmailProviderImpl.checkEmailVersion(sContext);

        SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");

        JSONArray listArray = new JSONArray();
        try {
            for (SAEmailJsonDM_DeviceToGear.AccountInfo i : itemList) {
                listArray.put(i.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        supportedOperatoinlistArray = collectSupports();

        if (supportedOperatoinlistArray == null || supportedOperatoinlistArray.length() <= 0) {
            support = false;
        }

        SAEmailJsonDM_GearAndDevice.InitSyncMessageParam param;

        if (support) {
            param = new SAEmailJsonDM_GearAndDevice.InitSyncMessageParam(sGearSupportList.isAckSupport, version,
                    listArray, supportedOperatoinlistArray);
        } else {
            param = new SAEmailJsonDM_GearAndDevice.InitSyncMessageParam(sGearSupportList.isAckSupport, version,
                    listArray);
        }

        String msgId = "email-init-req";
        if (isSupportFullSync()) {
            msgId = "email-init-res";
        }

        SAEmailJsonDM_GearAndDevice.InitSyncMessage initSyncMsg = new SAEmailJsonDM_GearAndDevice.InitSyncMessage(msgId,
                param, SAEmailProviderImpl.getSeqId());

        sendData(initSyncMsg);

    }

    private void sendInitAccount(List<SAEmailJsonDM_DeviceToGear.AccountInfo> itemList) {
        sendAccountData(itemList);
    }

    private void handleShowOnDeviceInd(String data) {
        SAEmailNotiLogs.LogD(TAG, "showOnDevice()");
        long originalMsgId = -1;
        try {
            originalMsgId = (new JSONObject(data)).getJSONObject("param")
                    .getLong("originalMsgId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        if (SAEmailConfig.isNewEmail()) {

            ComponentName cn;
            if (SAEmailConfig.isOneApkEmail()) {
                cn = new ComponentName("com.samsung.android.email.provider",
                        "com.samsung.android.email.ui.activity.MessageListXL");
            } else {
                cn = new ComponentName("com.samsung.android.email.ui",
                        "com.samsung.android.email.ui.activity.MessageListXL");
            }

            intent.setComponent(cn);
            intent.putExtra("MESSAGE_ID", originalMsgId);

        } else {
            intent.setClassName("com.android.email", "com.android.email.activity.Welcome");
            intent.setType("vnd.android.cursor.item/email");

            intent.putExtra("com.android.email.MessageView_message_id", originalMsgId);
            intent.putExtra("com.android.email.LogProvider", "com.android.email.LogProvider");
        }
        dismissKeyguard();

        try {
            addDefaultFlag(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sContext.startActivity(intent);
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "startActivity : ActivityNotFoundException");
        }

    }

    private void sendOriginalMsgCheckResponse(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendOriginalMsgCheckResponse()");
        long original_msg_id = 0;
        boolean isMsgDeleted = false;
        try {

            JSONObject jsonData = (new JSONObject(data)).getJSONObject("param");
            original_msg_id = jsonData.getLong("originalMsgId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // check whether message was deleted or not
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String SEL = "_id=" + original_msg_id;
        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            // message is not exist
            if ((cursor != null) && (cursor.getCount() > 0)) {
                isMsgDeleted = false;
            } else {
                isMsgDeleted = true;
            }

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "sendOriginalMsgCheckResponse : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        SAEmailJsonDM_GearAndDevice.OriginalMsgResponseParam msgParam = new SAEmailJsonDM_GearAndDevice.OriginalMsgResponseParam(
                isMsgDeleted, original_msg_id);
        SAEmailJsonDM_GearAndDevice.OriginalMsgResponseMessage originMsgResMsg = new SAEmailJsonDM_GearAndDevice.OriginalMsgResponseMessage(
                msgParam, SAEmailProviderImpl.getSeqId());

        sendData(originMsgResMsg);
    }

    private void sendGetRecipientsResponse(String data) {
        SAEmailNotiLogs.LogD(TAG, "sendGetRecipientsResponse()");
        long original_msg_id = 0;
        try {
            JSONObject jsonData = (new JSONObject(data)).getJSONObject("param");
            original_msg_id = jsonData.getLong("originalMsgId");
        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, "sendGetRecipientsResponse1 : " + e.toString());
        }

        Cursor cursor = null;
        ContentResolver mContent = sContext.getContentResolver();
        String toList = "";
        String ccList = "";
        JSONArray toListArray = new JSONArray();
        JSONArray ccListArray = new JSONArray();
        Uri URI = SAEmailConfig.getMessageUri();
        String SEL = "_id=" + original_msg_id;
        try {
            cursor = mContent.query(URI, null, SEL, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                toList = cursor.getString(cursor.getColumnIndex("toList"));
                ccList = cursor.getString(cursor.getColumnIndex("ccList"));
            }

        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getPartialAccountInfo2 : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        if (toList != null) {
            String[] adressArray = toList.split("\u0001");
            for (int i = 0; i < adressArray.length; i++)
                toListArray.put(adressArray[i]);
        }

        if (ccList != null) {
            String[] adressArray = ccList.split("\u0001");
            for (int i = 0; i < adressArray.length; i++)
                ccListArray.put(adressArray[i]);
        }

        SAEmailJsonDM_GearAndDevice.RecipientsResponseMessageParam param = new SAEmailJsonDM_GearAndDevice.RecipientsResponseMessageParam(
                toListArray, ccListArray, original_msg_id);
        SAEmailJsonDM_GearAndDevice.RecipientsResponseMessage msg = new SAEmailJsonDM_GearAndDevice.RecipientsResponseMessage(
                param, getSeqId());
        sendData(msg);
    }

    private void sendReplySentResponse(Intent intent) {
        SAEmailNotiLogs.LogD(TAG, "sendReplySentResponse()");
        long original_msg_id;
        String account_address = "";
        if (intent.getStringExtra("account-id") != null) {
            account_address = intent.getStringExtra("account-id");
        }

        if (account_address.equals("")) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: account_address is empty.");
            return;
        }

        if (intent.getLongExtra("originalMsgId", -1) != -1) {
            original_msg_id = intent.getLongExtra("originalMsgId", -1);
        } else {
            original_msg_id = intent.getLongExtra("original-msg-id", -1);
        }

        if (original_msg_id == 0 || original_msg_id == -1) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendReplySentResponse message: original_msg_id is"
                    + original_msg_id);
            return;
        }

        SAEmailJsonDM_GearAndDevice.ReplyResponseMessageParam param = new SAEmailJsonDM_GearAndDevice.ReplyResponseMessageParam(
                account_address, original_msg_id);
        SAEmailJsonDM_GearAndDevice.ReplyResponseMessage msg = new SAEmailJsonDM_GearAndDevice.ReplyResponseMessage(param,
                getSeqId());

        sendData(msg);
    }

    private void sendSentResponse(Intent intent) {
        SAEmailNotiLogs.LogD(TAG, "sendSentResponse()");
        long original_msg_id = 0;
        String account_address = intent.getStringExtra("accountAddress");
        if (account_address.equals("")) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: account_address is empty.");
            return;
        }

        original_msg_id = intent.getLongExtra("originalMsgId", -1);
        if (original_msg_id == 0) {
            SAEmailNotiLogs.LogV(TAG, ">>> Text sendSentResponse message: original_msg_id is" + original_msg_id);
            return;
        }

        String action = intent.getStringExtra("action");
        Boolean result = intent.getBooleanExtra("result", true);

        SAEmailJsonDM_GearAndDevice.SendResponseMessageParam param = new SAEmailJsonDM_GearAndDevice.SendResponseMessageParam(
                action, result, account_address, original_msg_id);
        SAEmailJsonDM_GearAndDevice.SendResponseMessage sendResMsg = new SAEmailJsonDM_GearAndDevice.SendResponseMessage(
                param, SAEmailProviderImpl.getSeqId());

        sendData(sendResMsg);
    }

    private void resetNewMessageFlag() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();

        try {
            cursor = sContext.getContentResolver().query(URI, null, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int flag = cursor.getInt(cursor.getColumnIndex("flags"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    if ((flag & 0x00040000) != 0) {
                        Uri UPDATE_URI = ContentUris.withAppendedId(URI, id);

                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(UPDATE_URI);

                        flag = flag & ~0x00040000;
                        builder.withValue("flags", flag);
                        operationList.add(builder.build());
                    }

                }
            }
            if (SAEmailConfig.isNewEmail()) {
                sContext.getContentResolver().applyBatch("com.samsung.android.email.provider",
                        operationList);
            } else {
                sContext.getContentResolver().applyBatch("com.android.email.provider",
                        operationList);
            }
            operationList.clear();
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "resetNewMessageFlag : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
    }

    private void resetNewCount(int notificationId) {

        int accountId = notificationId - 0x40000000;

        ContentResolver cr = sContext.getContentResolver();
        Uri URI = SAEmailConfig.getAccountUri();
        Uri UPDATE_URI = ContentUris.withAppendedId(URI, accountId);
        if (accountId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("newMessageCount", 0);
            cr.update(UPDATE_URI, cv, null, null); // To reset new message count of the particular
            // account to zero
        }
    }
}
