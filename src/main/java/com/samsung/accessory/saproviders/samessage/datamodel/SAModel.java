/*
 * Declares the contract shared by the message data models. Each model turns itself into a
 * JSONObject, fills itself from a JSON string, and names its message type through getAction. The
 * action strings are the values written under KEY_ACTION, which tells the message types apart in
 * the serialized form. The models in SAMessageTransactionDataModel call fromJSON from their string
 * constructors and put getAction() first in toJSON.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public interface SAModel {
    /**
     * Key under which toJSON stores the action string. SendMessageRequestModel,
     * SendRetryMessageRequestModel and RespondMessageStatusModel all put getAction() here.
     */
    public static final String KEY_ACTION = "action";
    /**
     * Action values for the action field. The three models in SAMessageTransactionDataModel return
     * ACTION_SEND_MESSAGE, ACTION_SEND_RETRY_MESSAGE and ACTION_RESPOND_MESSAGE_STATUS. Changing
     * one of these strings changes what those models write.
     */
    public static final String ACTION_SEND_MESSAGE = "send_message";
    public static final String ACTION_RESPOND_MESSAGE_STATUS = "respond_message_status";
    public static final String ACTION_ALERTNOTIFICATION_ITEM_MESSAGE = "AlertNotificationItemMessage";
    public static final String ACTION_ALERTNOTIFICATION_ITEM_LIST = "AlertNotificationItemList";
    public static final String ACTION_NOTIFICATION_CHECKED_PARAM = "NotificationCheckedParam";
    public static final String ACTION_NOTIFICATION_CHECKED_MESSAGE = "NotificationCheckedMessage";
    public static final String ACTION_NOTIFICATION_UPDATE_PARAM = "NotificationUpdateParam";
    public static final String ACTION_NOTIFICATION_UPDATE_MESSAGE = "NotificationUpdateMessage";
    public static final String ACTION_DEFAULT_SMS_APPLICATION_REQUEST = "default_sms_application_request";
    public static final String ACTION_DEFAULT_SMS_APPLICATION_RESPONSE = "default_sms_application_response";
    public static final String ACTION_NOTIFICATION_UPDATE_LIST = "NotificationUpdatedList";
    public static final String ACTION_SHOW_ON_DEVICE_REQUEST = "show_on_device_request";
    public static final String ACTION_CURRENT_NOTI_LIST = "CurrentNotiList";
    public static final String ACTION_MULTISIM_INFO_LIST = "MultiSimInfoList";
    public static final String ACTION_STORE_MESSAGE_RESULT = "store_message_result";
    public static final String ACTION_SLIDE = "slide";
    public static final String ACTION_SLIDE_INFO = "slide_details";
    public static final String ACTION_ATTACHMENT = "attachment";
    public static final String ACTION_FILE_TRANSFER_NOTI = "notification_file_transfer_noti";
    public static final String ACTION_FILE_TRANSFER_READY = "notification_file_transfer_ready";
    public static final String ACTION_FILE_TRANSFER_REQUEST = "notification_file_transfer_req";
    public static final String ACTION_RESPOND_STORE_MESSAGE_STATUS = "respond_store_message_status";
    public static final String ACTION_SEND_MULTISIM_INFO = "send_multisim_info";
    public static final String ACTION_PHONE_NUMBER_LIST = "PhoneNumberList";
    public static final String ACTION_NOTIFY_DB_SYNC_DONE = "notify_db_sync_done";
    public static final String ACTION_RESIZE_IMAGE_UPDATE = "resize_image_update";
    public static final String ACTION_STORE_GEAR_ITEM_MESSAGE = "StoreGearItemMessage";
    public static final String ACTION_STORE_GEAR_ITEM_LIST = "StoreGearItemList";
    public static final String ACTION_FILE_LIST_IN_SLIDE = "FileListInSlide";
    public static final String ACTION_NOTIFY_NOTI_CLEAR_UPDATE = "noti_clear_update";
    public static final String ACTION_NOTIFY_NOTI_DELETE_UPDATE = "noti_delete_update";
    public static final String ACTION_NOTIFICATION_ACK_STATUS = "notification_ack_status";
    public static final String ACTION_CHANGE_DEFAULT_SMS_APPLICATION_REQUEST = "change_sms_application_request";
    public static final String ACTION_CHANGE_DEFAULT_SMS_APPLICATION_RESPONSE = "change_sms_application_response";
    public static final String ACTION_INIT_SYNC_TIME = "InitialSyncTimeInd";
    public static final String ACTION_DELETED_MESSAGE_LIST_IND = "DeletedMessageListInd";
    public static final String ACTION_ATTACH_INFO = "notification_attach_info";
    public static final String ACTION_ATTACH_EVENT_REQUEST = "peer_attached";
    public static final String ACTION_RESET_MSG_RSP = "ResetMsgRsp";
    public static final String ACTION_RESET_MSG_REQ = "ResetMsgReq";
    public static final String ACTION_RESET_MSG_IND = "ResetMsgInd";
    public static final String ACTION_REQUEST_SEND_MMS = "request_sendmms";
    public static final String ACTION_SEND_RETRY_MESSAGE = "send_retry_message";
    public static final String ACTION_NOTIFICATION_UPDATE_LIST_REQUEST = "NotificationUpdatedListMessageRequest";
    public static final String ACTION_SUPPORT_FEATURES = "support_features";
    public static final String ACTION_ENABLE_CHANNEL_MSSI = "enabled_channel";
    public static final String ACTION_REQUEST_GROUPMESSAGE_ENABLE = "RequestGroupMessageEnable";
    public static final String ACTION_RESPONSE_GROUPMESSAGE_ENABLE = "ResponseGroupMessageEnable";
    public static final String ACTION_REQUEST_GROUPCHAT_RECIPIENTS = "RequestGroupChatRecipients";
    public static final String ACTION_RESPONSE_GROUPCHAT_RECIPIENTS = "ResponseGroupChatRecipients";

    /**
     * Builds a new JSONObject from the current fields. The implementations add the action key, and
     * they may omit some fields depending on SIM support, message type or null values.
     */
    public JSONObject toJSON() throws JSONException;
    /**
     * Parses jsonStr and overwrites this object's fields. The implementations throw JSONException
     * on malformed text or when a required key is missing, and leave optional keys at their
     * defaults.
     */
    public void fromJSON(String jsonStr) throws JSONException;
    /**
     * Returns one of this interface's action constants to identify the message type. In the
     * implementations it is a fixed value that does not depend on field state.
     */
    public String getAction();
}
