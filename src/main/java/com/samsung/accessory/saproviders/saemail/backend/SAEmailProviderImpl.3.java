package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;
import com.samsung.accessory.saproviders.saemail.observer.SAEmailEASPolicyCheckObserver;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {

    private static String TAG = SAEmailProviderImpl.class.getSimpleName();
    private static Context sContext;
    private static String mConnectedPeerId = "0";
    
    private SAEmailEASPolicyCheckObserver mEASPolicyObserver;

  private static GearSupportList sGearSupportList = new GearSupportList();

    private void IncomingMessage(String uConnectedPeerId, long channelId, String data) {
        SAEmailNotiLogs.LogI(TAG, " This is response received" + data);
        SAEmailNotiLogs.LogI(TAG, "incoming data on channel = " + channelId + ": from peer =" + uConnectedPeerId);
        String payload = new String(data);
        mConnectedPeerId = uConnectedPeerId;
        if (payload.contains("email-launch-req")) {
            handleLaunchReq(data);
        } else if (payload.contains("email-policy-status-ind")) {
            handlePolicyStatusInd(data);
        } else if (payload.contains("email-update-ind")) {
            handleNotiUpdateReq(data);
        } else if (payload.contains("email-mail-state-ind")) {
            handleMailStateInd(data);
        } else if (payload.contains("email-attachment-check-req")) {
            handleAttCheckReq(data);
        } else if (payload.contains("email-attachment-download-req")) {
            handleAttDownReq(data);
        } else if (payload.contains("email-inline-image-download-req")) {
            handleInlineImageDownReq(data);
        } else if (payload.contains("email-reply-req")) {
            handleEmailReplyReq(data);
        } else if (payload.contains("email-init-req")) {
            handleEmailInitReq(data);
        } else if (payload.contains("email-moreover-req")) {
            handleMoreoverReq(data);
        } else if (payload.contains("email-send-req")) {
            handleEmailSendReq(data);
        } else if (payload.contains("email-recipients-req")) {
            handleGetRecipientsReq(data);
        } else if (payload.contains("email-originalmsg-req")) {
            handleOriginMsgReq(data);
        } else if (payload.contains("email-showondevice-ind")) {
            handleShowOnDeviceInd(data);
        } else if (payload.contains("email-irm-req")) {
            handleIrmReq(data);
        } else if (payload.contains("email-multi-req")) {
            handleMultiReq(data);
        } else if (payload.contains("email-launch-composer-req")) {
            handleLaunchComposerReq(data);
        } else if (payload.contains("email-latest-timestamp-res")) {
            HashMap<Integer, Long> latestTimeStamps = parseLatestTimeStampRes(data);
            if (latestTimeStamps.size() != 0) {
                try {
                    JSONObject obj = new JSONObject(data);
                    boolean isScreenOff = obj.getBoolean("isScreenOff");
                    boolean isInitialSync = obj.getBoolean("isInitialSync");
                    sendMailsAndStatesToGear(latestTimeStamps, isScreenOff, isInitialSync);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (payload.contains("email-fetch-mails-req")) {
            sendAckMessage(data);
            HashMap<Integer, ArrayList<Integer>> itemIdList = parseFetchMailsReq(data);
            sendAllFetchedEmails(sContext, itemIdList, isHiddenBodyData(), "email-fetch-mails-res");
            sendAllNotisToGear();
        } else if (payload.contains("email-sync-off-res")) {
            int accountId = parseSyncOffMessage(data, "email-sync-off-res");
            if (accountId != -1) {
                Intent intent = new Intent("com.samsung.android.email.intent.action.ACTION_EMAIL_SYNC_OFF_RES_FROM_GEAR", null);
                intent.putExtra("accountId", accountId);
                BroadcastHelper.sendBroadcast(sContext, intent);
            }
        } else if (payload.contains("email-sync-off-req")) {
            int accountId = parseSyncOffMessage(data, "email-sync-off-req");
            if (accountId != -1) {
                SAEmailAccountInfoXml accInfoXml = SAEmailAccountInfoXml.getAccountInfoXml(sContext);
                if (accInfoXml != null) {
                    accInfoXml.setCheck(accountId, false);
                    sendSyncOffMessage(accountId, "email-sync-off-res");
                } else {
                    SAEmailNotiLogs.LogE(TAG, "EMAIL_SYNC_OFF_REQ, accInfoXml is null");
                }
            }
        }
    }
    
    private int parseSyncOffMessage(String data, String msg) {
        int accountId = -1;
        try {
            JSONObject json = new JSONObject(data);
            accountId = json.getInt("accountId");
        } catch (JSONException e) {
            SAEmailNotiLogs.LogE(TAG, msg + " : " + e.getMessage());
        }
        return accountId;
    }
    
    private void sendSyncOffMessage(int accountId, String msgId) {
        SAEmailJsonDM_FullSync.EmailSyncOffMessage syncOffResMsg = new SAEmailJsonDM_FullSync.EmailSyncOffMessage(getSeqId(), accountId, msgId);
        sendData(syncOffResMsg);
    }
    
    private void sendOneAccountAlertedEmailsForS2VP1(Context ctx, int accountId, ArrayList<Integer> itemList, boolean hiddenBodyData) {
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = SAEmailConfig.MSG_PROJECTION;
        String SEL;
        String[] ARGS = null;
        String ORDER = null;

        StringBuffer selectionBuf = new StringBuffer();
        for (int i=0; i<itemList.size(); i++) {
            selectionBuf.append("_id= ").append(itemList.get(i));
            if (i < itemList.size() - 1)
                selectionBuf.append(" OR ");
        }
        SEL = selectionBuf.toString();

        sendOneAccountEmails(ctx, accountId, hiddenBodyData, "email-received-ind", URI, PROJ, SEL, ARGS, ORDER);
    }

    private void sendAllFetchedEmails(Context ctx, HashMap<Integer, ArrayList<Integer>> itemIdList, boolean hiddenBodyData, String msgId) throws ConcurrentModificationException{
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = SAEmailConfig.MSG_PROJECTION;
        String SEL;
        String[] ARGS = null;
        String ORDER = null;

        for (int accountId : itemIdList.keySet()) {
            ArrayList<Integer> msgIdList = itemIdList.get(accountId);

            StringBuffer selectionBuf = new StringBuffer();
            for (int i=0; i<msgIdList.size(); i++) {
                selectionBuf.append("_id= ").append(msgIdList.get(i));
                if (i < msgIdList.size() - 1)
                    selectionBuf.append(" OR ");
            }
            SEL = selectionBuf.toString();

            sendOneAccountEmails(ctx, accountId, hiddenBodyData, msgId, URI, PROJ, SEL, ARGS, ORDER);
        }
    }
    
    private boolean isHiddenBodyData() {
        boolean isAppliedEncryptionPolicy = mEASPolicyObserver.isAppliedDeviceEncryption();
        boolean isAppliedGear = false;
        if (sGearSupportList.policySupportList.containsKey("requireDeviceEncryption")) {
            isAppliedGear = sGearSupportList.policySupportList.get("requireDeviceEncryption").booleanValue();
        }

        SAEmailNotiLogs.LogD(TAG, "isAppliedEncryptionPolicy : " + isAppliedEncryptionPolicy + ", isAppliedGear : " + isAppliedGear);
        return (isAppliedEncryptionPolicy && !isAppliedGear);
    }
    
    private void requestLatestTimeStamp(int accountId, boolean isScreenOff, boolean isInitialSync) {
        if (isATTBlockMode("email-latest-timestamp-req")) {
            return;
        }
        SAEmailJsonDM_FullSync.LatestTimeStmapRequestMessage timeStampMsg = new SAEmailJsonDM_FullSync.LatestTimeStmapRequestMessage(getSeqId(), accountId, isScreenOff, isInitialSync);
        sendData(timeStampMsg);
    }
    
    private HashMap<Integer, ArrayList<Integer>> parseFetchMailsReq(String data) {
        SAEmailNotiLogs.LogD(TAG, "parseFetchMailsReq()");

        int accountId = -1;
        HashMap<Integer, ArrayList<Integer>> itemIdList = new HashMap<Integer, ArrayList<Integer>>();
        ArrayList<Integer> itemIds = new ArrayList<Integer>();

        try {
            JSONObject msg = new JSONObject(data);
            accountId = msg.getInt("accountId");
            JSONObject param = msg.getJSONObject("param");

            JSONArray jsonArray = param.getJSONArray("itemId");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    int item = jsonArray.getInt(i);
                    itemIds.add(item);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        itemIdList.put(accountId, itemIds);
        return itemIdList;
    }
    
    private HashMap<Integer, Long> parseLatestTimeStampRes(String data) {
        
        HashMap<Integer, Long> latestTimeStamps = new HashMap<Integer, Long>();
        
        try {
            JSONObject jsonResp = new JSONObject(data);
            JSONArray json_accounts = jsonResp.getJSONArray("accounts");
            
            for (int i =0; i < json_accounts.length(); i++) {
                JSONObject json_account = (JSONObject) json_accounts.get(i);
                int accId = json_account.getInt("id");
                if(!SAEmailUtils.isAccountSyncOff(accId, sContext)){
                long timeStamp = json_account.getLong("timestamp");
                latestTimeStamps.put(accId, timeStamp);
                }
            }  
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return latestTimeStamps;
    }
    
    private boolean sendAllEmailsAfterTimestamp(HashMap<Integer, Long> latestTimeStamps, long before31daysTimestamp, Context ctx) {
        boolean ret = false;
        for (int accId : latestTimeStamps.keySet()) {
            long latestTimeStamp = latestTimeStamps.get(accId);
            latestTimeStamp = SAEmailUtils.getModifiedTimestampForReceivedInd(latestTimeStamp, before31daysTimestamp);
            
            Uri URI = SAEmailConfig.getMessageUri();
            String[] PROJ = SAEmailConfig.MSG_PROJECTION;
            String SELECTION = SAEmailConfig.PER_ACCOUNT_INBOX_EMAIL_SELECTION;
            String[] SELECTION_ARGS = { Integer.toString(accId), Long.toString(latestTimeStamp) };
            String ORDER = "timestamp DESC";
            boolean hasNewEmail = sendOneAccountEmails(ctx, accId, isHiddenBodyData(), "email-received-ind", URI, PROJ, SELECTION, SELECTION_ARGS, ORDER);
            if(ret == false && hasNewEmail)
                ret = hasNewEmail;
        }
        return ret;
    }

    private boolean sendOneAccountEmails(Context ctx, int accountId, boolean hiddenBodyData, final String msgId, Uri URI, String[] PROJ, String SELECTION, String[] SELECTION_ARGS, String ORDER) {
        boolean hasEmails = false;
        
        if (isATTBlockMode("email-received-ind")) {
            return hasEmails;
        }
        
        SAEmailDataEmail saEmailDataEmail = new SAEmailDataEmail(ctx);
        SAEmailDataEmail.PartialAccountInfo pai = saEmailDataEmail.getPartialAccountInfo(accountId);
        ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemList = new ArrayList<SAEmailJsonDM_FullSync.EmailItem>();

        Cursor cursor = null;
        try {
            cursor = sContext.getContentResolver().query(URI, PROJ, SELECTION, SELECTION_ARGS, ORDER);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int msgCount = cursor.getCount();
                    if (msgCount > 0) {
                        hasEmails = true;
                    }
                    for (int i = 0; i < msgCount; i++) {
                        SAEmailJsonDM_FullSync.EmailItem param = new SAEmailJsonDM_FullSync.EmailItem();
                        param.m_item_db_id = cursor.getInt(cursor.getColumnIndex("_id"));

                        param.m_main_text = saEmailDataEmail.modifyString(cursor.getString(cursor.getColumnIndex("subject")));

                        param.m_email_address = cursor.getString(cursor.getColumnIndex("fromList"));

                        param.m_date_time = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                        param.m_is_read = cursor.getLong(cursor.getColumnIndex("flagRead")) == 1;
                        if (pai.imIsITPolicyAccount) {
                            param.m_favorite = cursor.getInt(cursor.getColumnIndex("flagStatus"));
                        } else {
                            param.m_favorite = cursor.getInt(cursor.getColumnIndex("flagFavorite"));
                        }
                        param.m_irm = cursor.getInt(cursor.getColumnIndex("IRMLicenseFlag"));

                        // 0x100 marks an SMS message
                        int tempNum1 = cursor.getInt(cursor.getColumnIndex("messageType"));
                        param.m_is_sms = ((tempNum1 & 0x100) == 0x100);

                        param.toList = cursor.getString(cursor.getColumnIndex("toList"));
                        param.ccList = cursor.getString(cursor.getColumnIndex("ccList"));
                        param.m_account_id = cursor.getInt(cursor.getColumnIndex("accountKey"));
                        itemList.add(param);

                        // send in batches of 50
                        if (itemList.size() == 50) {
                            itemList = getMessageBody(ctx, saEmailDataEmail, itemList);
                            itemList = makeFinalDataSet(itemList, saEmailDataEmail, pai, hiddenBodyData);
                            sendEmailData(msgId, itemList);
                            itemList.clear();
                        }

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "sendOneAccountEmails : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        // some emails remain to be sent and could be sent
        if (itemList.size() != 0) {
            itemList = getMessageBody(ctx, saEmailDataEmail, itemList);
            itemList = makeFinalDataSet(itemList, saEmailDataEmail, pai, hiddenBodyData);
            sendEmailData(msgId, itemList);
            itemList.clear();
        }
        return hasEmails;
    }

    private ArrayList<SAEmailJsonDM_FullSync.EmailItem> getMessageBody(Context ctx, SAEmailDataEmail saEmailDataEmail, ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemList) {
        Cursor cursor = null;
        int i = 0;

        StringBuffer bodySelectionBuf = new StringBuffer();
        for (i = 0; i < itemList.size(); i++) {
            bodySelectionBuf.append("messageKey = ").append(itemList.get(i).m_item_db_id);
            if (i < itemList.size() - 1)
                bodySelectionBuf.append(" OR ");
        }

        Uri URI = SAEmailConfig.getBodyUri();
        String SEL = bodySelectionBuf.toString();

        try {
            cursor = sContext.getContentResolver().query(URI, null, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                for (i = 0; i < cursor.getCount(); i++) {

                    SAEmailJsonDM_FullSync.EmailItem param = itemList.get(i);

                    param.body_position = saEmailDataEmail.getMessageBodyPosition(param.m_item_db_id, cursor);

                    if (param.body_position != -1) {
                        param.plain_text = cursor.getString(cursor.getColumnIndex("textContent"));
                        param.html_text = cursor.getString(cursor.getColumnIndex("htmlContent"));
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getMessageBody : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }

        return itemList;
    }

    private ArrayList<SAEmailJsonDM_FullSync.EmailItem> makeFinalDataSet(ArrayList<SAEmailJsonDM_FullSync.EmailItem> itemList, SAEmailDataEmail saEmailDataEmail, SAEmailDataEmail.PartialAccountInfo pai, boolean hiddenBodyData) {
        if (itemList.size() != 0) {
            SAEmailJsonDM_FullSync.EmailItem param;

            // set final data to param for sending
            for (int i = 0; i < itemList.size(); i++) {
                param = itemList.get(i);

                //attach data
                ArrayList<SAEmailJsonDM_FullSync.AttachDataList> attachInfo = new ArrayList<SAEmailJsonDM_FullSync.AttachDataList>();
                int attCount = 0;

                //JSON image Data
                boolean bodyHasImage = false;
                ArrayList<SAEmailJsonDM_FullSync.ImageDataList> imageData = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();

                //body_text
                String textContent = "";
                
                if(hiddenBodyData == false) {
                    
                    //get attached list info
                    attachInfo = saEmailDataEmail.getAttachInfo(param.m_item_db_id);
                    attCount = attachInfo.size();

                    if (param.body_position != -1) {
                        String htmlMsg = param.html_text;
                        textContent = param.plain_text;

                        if (htmlMsg != null) {
                            textContent = SAEmailDataEmailSnippet.fromHtmlTextWithImage(htmlMsg, htmlMsg.length());
                            bodyHasImage = SAEmailUtils.parseHtmlATag(htmlMsg.toUpperCase());
                            if (bodyHasImage) {
                                SAEmailNotiLogs.LogD(TAG, "body has image");
                            } else {
                                SAEmailNotiLogs.LogD(TAG, "body does not contain image");
                            }
                        }
                        if (textContent != null) {

                            //max length message process
                            boolean moreMsg = saEmailDataEmail.isMaxMsgLength(textContent);
                            if (moreMsg == true) {
                                char[] tempString = textContent.toCharArray();
                                char[] smallMsg = new char[500];
                                int length = Math.min(smallMsg.length, tempString.length);
                                for (int j = 0; j < length; j++) {
                                    smallMsg[j] = tempString[j];
                                }
                                String textMsg = new String(smallMsg, 0, length);
                                textContent = textMsg + "<tag:thisisover500>";
                            } else if (!moreMsg && !textContent.equals("")) {
                                textContent = textContent + "<tag:thisisover-1>";
                            }
                        }
                    }

                    //process for image data
                    if (textContent != null && !textContent.equals("")) {
                        String[] urlList = SAEmailUtils.parseImageDatafromCid(textContent);
                        imageData = saEmailDataEmail.getImageData(urlList, param.m_item_db_id.intValue());
                    } else if (pai.imEmailSize == 0) {
                        textContent = "<tag:thisisover-1>";
                    } else {
                        textContent = "<tag:thisisover0>";
                    }
                }

                // For recipients
                int recipientsCount = 0;
                JSONArray toListArray = new JSONArray();
                JSONArray ccListArray = new JSONArray();
                if (param.toList != null) {
                    String[] addressArray = param.toList.split("\u0001");
                    for (int j = 0; j < addressArray.length; j++) {
                        toListArray.put(addressArray[j]);
                        recipientsCount++;
                    }
                }
                if (param.ccList != null) {
                    String[] addressArray = param.ccList.split("\u0001");
                    for (int j = 0; j < addressArray.length; j++) {
                        ccListArray.put(addressArray[j]);
                        recipientsCount++;
                    }
                }

                param.m_attached_num = attCount;
                param.m_photo = "";
                param.m_device_launch = "com.android.email";
                param.m_accessory_launch = "";
                param.m_has_image = bodyHasImage;
                param.m_type_distinguish = false;
                param.m_is_multiple_recipients = recipientsCount > 1 ? true : false;
                param.m_numberlist = saEmailDataEmail.getPhoneNumbers(-1);
                param.m_text_message = saEmailDataEmail.modifyString(textContent);
                param.m_contact_name = "";
                param.m_imagelist = imageData;
                param.m_attachslist = attachInfo;
                param.m_to_list_array = toListArray;
                param.m_cc_list_array = ccListArray;
                param.m_account_name = pai.imAccountName;
                param.m_display_name = pai.imDisplayName;
                param.m_is_eas = pai.imIsProtocolEasAccount;
                param.m_is_itpolicy = pai.imIsITPolicyAccount;
                param.m_alert_type = pai.imAlertType;
            }
        }
        return itemList;
    }
}
