package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Intent;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.bugreport.BugReportManager;
import com.samsung.android.hostmanager.eSimManager.HMeSIMManager;
import com.samsung.android.hostmanager.jsoncontroller.AppsDataJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.CFJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ESimJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.HomeScreenJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.IMEJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PushJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.WatchFaceJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import org.json.JSONObject;

/**
 * Service hosting the phone-side dispatch of companion app messages to the watch. Each message ID
 * maps to either a receiver singleton or a direct JSONSender call.
 */
public class HostManager extends Service {

    private static final String TAG = HostManager.class.getSimpleName();


    /**
     * Dispatches a message received from the companion app to the matching JSON receiver or
     * helper, keyed by message ID.
     */
    public void sendJSONDataFromApp(String deviceID, int messageID, String data) {

        Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() deviceID = " + deviceID +
                    " messageID = " + messageID + " data = " + data);
        // A null deviceID only logs and shows a toast. Nothing is sent to the watch and no
        // receiver runs, so every case below can assume deviceID is non-null.
        if (deviceID == null) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "(HM)HostManager.java::sendJSONDataFromApp() DeviceId is null!!!!!");
            CommonUtils.showToast("sendJSONDataFrommgr_force_appinfo_list App deviceID is null!!");

        } else {


            // IDs with no case fall to default and are dropped without a log line. A new message
            // ID needs its own case here or the request is silently ignored.
            switch (messageID) {
                //Edit Clock
                case 1301:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_DATESTR_REQ_FROM_APPSIDE");
                    // These clock cases use only deviceID, except 1302, which passes data on as
                    // the idle clock choice.
                    ClockSettingsJSONReceiver.getInstance().sendClockDateStringReq(deviceID);
                    break;

                case 1302:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_SET_IDLE_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().reqSetIdleClock(data, deviceID);
                    break;

                case 1305:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().sendClockOrderXml(deviceID);
                    break;

                case 1306:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_REORDER_INFO_REQ_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().reqClocksOrderInfo(deviceID);
                    break;

                case 1307:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_REORDER_TYPE_REQ_FROM_APPSIDE");
                    ClockSettingsJSONReceiver.getInstance().reqClocksOrderTypeInfo(deviceID);
                    break;

                case 1308:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_WATCHFACE_GET_CLOCKLIST_MISMATCH_REQ_FROM_WEARABLE");
                    // Requests the clock list and then the clock order. The list request goes over
                    // the non-secure channel and the order request over the secure one. Both are
                    // sent every time, in this order.
                    JSONObject jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKSLIST_REQ, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());

                    jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceID);
                    JSONSender.getInstance().sendSecureMessage(jsonObject.toString());
                    break;

                //FMG
                case 4032:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_FMG_LOCK_GEAR_STATE_REQUEST");
                    JSONSender.getInstance().sendNotSecureMessage(data);
                    break;

                case 4033:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST");

                    // The payload is wrapped in a host message delivery request only when
                    // compareGearOSVersion("4.0") returns SAME or higher. For an older watch OS
                    // the raw data string is forwarded unchanged, so both formats must stay valid
                    // for the receiving side.
                    if(CommonUtils.SAME <= CommonUtils.compareGearOSVersion("4.0")) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "tizenOSVersion is higher than 4.0, Sending using WMS provider message delivery api ");
                        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                        data = json.toString();
                    }

                    JSONSender.getInstance().sendNotSecureMessage(data);
                    break;

                // The payload is forwarded as-is, with no wrapping and no log line.
                case 4048:
                    JSONSender.getInstance().sendNotSecureMessage(data);
                    break;


                case 4050:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_FMG_LOCK_GEAR_RAND_REQUEST");
                    // Unlike 4033, this request is always wrapped, with no OS version check.
                    JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                    JSONSender.getInstance().sendNotSecureMessage(json.toString());
                    break;

                case 5004:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SMART_RELAY_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().updateSmartRelay(deviceID, data);
                    break;

                case 5007:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
                    // The alert duration is fixed at "180" whatever data says. The call-state flag
                    // is "true" only when data contains the exact text "callState : true", spacing
                    // included. Any other spelling sends "false". Expects data to be non-null.
                    JSONObject jsObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_START_ALERT_REQ, "180", (data.contains("callState : true") ? "true" : "false"), deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(jsObject.toString());
                    break;

                case 5008:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_FIND_MY_WEARABLE_DEVICE_FROM_APPSIDE");
                    // The local stop broadcast is sent before the stop request reaches the watch.
                    // Phone-side UI listening for this action is told to stop even if the watch
                    // message is delayed.
                    Intent intent_Return = new Intent();
                    intent_Return.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent_Return);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Send FindMyWatchAlertStop intent!!! ");
                    // "0" is sent as a fixed value on every stop request, whatever data contains.
                    JSONObject jsObject2 = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ, "0", deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(jsObject2.toString());
                    break;

                case 5010:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE");
                    // 5010 and 5011 differ only in the last flag. 5011 passes true to send
                    // unconditionally.
                    SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, false);
                    break;

                case 5011:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE_UNCONDITIONALLY");
                    SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(data, deviceID, true);
                    break;

                case 5012:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_SETTING_VOICE_CONTROL_FROM_APPSIDE");
                    // Expects data of the form "first/second", split on File.separator. For
                    // example, "a/b" sends "a" and "b". Segments after the second are ignored.
                    // Input with fewer than two non-empty-trailing parts, such as "a" or "a/",
                    // sends nothing, because split drops trailing empty strings.
                    if ( (data != null) ) {
                        String[] splitedTemp = data.split(File.separator);
                        if( (splitedTemp != null) && (splitedTemp.length > 1) ) {
                            SettingsJSONReceiver.getInstance().sendJsonSettingVoiceControl(splitedTemp[0], splitedTemp[1], deviceID);
                        }
                    }
                    break;

                case 5013:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_SEND_HELP_MSG_VOICE_RECORDING_FROM_APPSIDE");
					// do nothing
                    break;

                case 5015:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_EULA_SCREEN_LAUNCHED_FROM_APPSIDE");
                    // Only deviceID is sent. Data is not read for the EULA launch notice.
                    JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_EULA_SCREEN_LAUNCHED_REQ, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(obj.toString());
                    break;

                case 5016:
                    Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_RESET_FROM_APPSIDE");
                    // Only deviceID is sent with the reset request. Data is not read.
                    JSONObject reset = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_RESET_DEVICE_REQ, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(reset.toString());
                    break;

                // Find My Watch
                case 5018:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_WEARABLE_LOCATION_FROM_APPSIDE");
                    // Data is passed through unparsed as the location request's parameter.
                    JSONObject locationJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_LOCATION_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(locationJson.toString());
                    break;


                //Settings
                case 5019:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_APPSIDE");
                    // 5019 and 5023 call the same method. Which palm motion setting changes
                    // depends only on the contents of data.
                    SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                    break;

                case 5020:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_FONT_FROM_APPSIDE");
                    HomeScreenJSONReceiver.getInstance().sendFontSet(data, deviceID);
                    break;

                case 5021:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_CALL_FORWARDING_FROM_APPSIDE");

                    // Data is passed through unparsed as the call forwarding parameter.
                    JSONObject callForwardingJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SETTINGS_FWD_PHONETOGEAR_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(callForwardingJson.toString());

                    break;

                case 5022:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_MULTISIM_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendJsonMultiSimValueReqMessage(data, deviceID);
                    break;

                case 5023:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PAUSE_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonSettingPalmMotionReqMessage(data, deviceID);
                    break;

                case 5024:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_IME_FROM_APPSIDE");
                    IMEJSONReceiver.getInstance().sendIMESet(data, deviceID);
                    break;

                case 5025:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_CHANGE_GEARNUMBER_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendChangedWearableNumber(data, deviceID);
                    break;

                case 5026:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE");
                    // The value "7" selects the set-primary request. Any other value must be a
                    // decimal integer string. Integer.valueOf is not guarded here, unlike the
                    // parse in 5048, so a non-numeric value throws out of this method.
                    if ("7".equals(data)) {
                        CFJSONReceiver.getInstance().sendJsonCallforwardingSetPrimaryReqMessage(deviceID);
                    } else {
                        CFJSONReceiver.getInstance().doCallForwarding(deviceID, Integer.valueOf(data));
                    }
                    break;

                case 5028:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonMobileNetworkReqMessage(data, deviceID);
                    break;

                case 5029:
                    Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_HANDLE_RESET_GEAR_FROM_APPSIDE");
                    // Sends only deviceID. 5016 and 5029 build different messages even though both
                    // concern resetting the watch.
                    JSONObject handleObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HANDLE_FACTORY_RESET_REQ,deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(handleObj.toString());

                    break;



                case 5030:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_READING_CALLFORWARD_SETTINGS_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().doReadCallForwardingSettings(deviceID);
                    break;

                case 5031:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendJsonAutoCFDValueReqMessage(data, deviceID);
                    break;

                case 5032:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_CHANGE_CALLFORWARD_AGREE_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendJsonCallForwardAgreeReqMessage(deviceID);
                    break;

                case 5036:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING");

                    // Data is ignored. This only triggers the bug report to be sent from the app
                    // context.
                    BugReportManager.sendReport(HMApplication.getAppContext());
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_EMAIL_LOGGING_SETTING ends");
                    break;

                case 5038:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SEND_REQUEST_WATCHFACE_RESOURCE_FROM_APPSIDE");
                    WatchFaceJSONReceiver.getInstance().sendRequestWatchFaceResource(deviceID);
                    break;

                //WIFI Sync
                case 5039:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE " + data);
                    // Data is only logged. The Wi-Fi sync is always started with the flag false,
                    // whatever the payload says.
                    WifiAPDataHandler.getInstance(HMApplication.getAppContext()).sendWifiData(deviceID, false);
                    break;

                case 5042:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE");
                    AppsDataJSONReceiver.getInstance().myAppsReorderSaveAndSend(deviceID);
                    break;

                case 5043:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_SMART_REPLY_FROM_APPSIDE");
                    SettingsJSONReceiver.getInstance().sendJsonSettingSmartReply(deviceID, data);
                    break;

                case 5044:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_MGR_NS_PRIMARY_CONTACTLIST_REQ");
                    // The primary contact list is always sent with the flag false.
                    SettingsJSONReceiver.getInstance().sendPrimaryContactsToGear(deviceID,false);
                    break;

                case 5045:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE");
                    // Data is ignored. Only a change notification goes to the auto-update
                    // controller.
                    AutoUpdateControllerFactory.getInstance().notifyAutoUpdateSettingChanged();
                    break;

                case 5046:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SETTING_AUTO_UPDATE_NOTIFICATION_SETTING");
                    AutoUpdateControllerFactory.getInstance().notifyAutoUpdateNotificationSettingChanged();
                    break;

                case 5047:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_LOGIN_STATE_TO_TSHARE");
                    // The login state argument is always -1 here. Data is not read for this
                    // message.
                    CFJSONReceiver.getInstance().sendLoginStateToGear(-1);
                    break;

                case 5048:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "GS::sendJSONDataFromApp()::JSON_MESSAGE_ACCOUNT_INFO_RES");
                    try {
                        // A numeric code of 0 reports "success", and any other code reports
                        // "failure". The code itself is always sent along. For example, "0" gives
                        // ("success", 0) and "3" gives ("failure", 3). Non-numeric data only
                        // prints the stack trace, and no response is sent.
                        int errorRes = Integer.parseInt(data);
                        String result = "failure";
                        if (errorRes == 0) {
                            result = "success";
                        }
                        JSONObject object = JSONUtil.toJSON(
                                JSONUtil.HMMessage.MGR_ACCOUNT_INFO_RES, result, errorRes, deviceID);
                        JSONSender.getInstance().sendNotSecureMessage(object.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;

                case 5049:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_PSM_OFF_ON");
                    // Data is passed through as the power-saving mode value without checking it.
                    JSONObject jsonobj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UPS_MODE_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(jsonobj.toString());
                    break;
                case 5055:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_HIDE_APSS_FROM_APPSIDE" + data);
                    // The hide-apps payload is wrapped as a host message delivery request, the
                    // same way as 4050.
                    JSONObject obj1 = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                    JSONSender.getInstance().sendNotSecureMessage(obj1.toString());
                    break;

                case 6010:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SEND_REQUEST_NUMBERSYNC_SETUP_FROM_APPSIDE");
                    CFJSONReceiver.getInstance().sendNumberSyncSetupReq(deviceID, data);

                    break;

                case 6013:

                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ");
                    // Boolean.valueOf yields true only for "true", ignoring case. Null or any
                    // other text sends false.
                    JSONObject frowardingJsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_NOTIFICATION_SHOW_WHILE_WEARING_GEAR_REQ, deviceID, Boolean.valueOf(data));
                    JSONSender.getInstance().sendNotSecureMessage(frowardingJsonObject.toString());

                    break;

                //ESIM
                case 6110:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_DOWNLOAD_REQ");
                    // eSIM requests pass deviceID and the raw data straight to HMeSIMManager. Any
                    // parsing happens there.
                    HMeSIMManager.getInstance().requestDownloadProfile(deviceID,data);
                    break;

                case 6120:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_STATUS_REQ");
                    HMeSIMManager.getInstance().requestProfileStatus(deviceID,data);
                    break;

                case 6123:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_ACTIVATE_REQ");
                    HMeSIMManager.getInstance().requestProfileActivate(deviceID, data);
                    break;

                case 6112:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_MODIFY_PROFILE_REQ");
                    HMeSIMManager.getInstance().requestModifyProfile(deviceID, data);
                    break;

                case 6114:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM_ONENUMBER_INFO_SET_REQ");
                    HMeSIMManager.getInstance().requestOneNumberStatus(deviceID, data);
                    break;

                case 6116:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_FINISH_NETWORK_SETUP_REQ");
                    HMeSIMManager.getInstance().requestFinishNetworkSetup(deviceID, data);
                    break;


                case 6119:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_ESIM2_PROFILE_INFO_ALLOW_RES");
                    HMeSIMManager.getInstance().agreeDownloadProfile(deviceID,data);
                    break;


                case 6130:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_MGR_WATCH_BATTERY_REQ");
                    // Data is ignored. Only deviceID is used for the battery request.
                    ESimJSONReceiver.getInstance().sendWatchBatteryRequestMessage(deviceID);
                    break;

                case 6137:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MSG_MGR_ESIM2_BACKGROUND_REQ");
                    // Data is ignored for the background request.
                    HMeSIMManager.getInstance().requestESIMBackground(deviceID);
                    break;


                case 7001:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_AUTO_SWITCH_CONNECTION");
                    // Same Boolean parsing as 6013: only "true", in any case, enables auto switch.
                    // Anything else, null included, disables it.
                    JSONObject autoswitchConnJsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_AUTO_SWITCH_CONNECTION_REQ, deviceID, Boolean.valueOf(data));
                    JSONSender.getInstance().sendNotSecureMessage(autoswitchConnJsonObject.toString());
                    break;

                case 7004:
                    // 7004 and 7005 have no log line. They differ only in which agreement request
                    // method receives data.
                    SettingsJSONReceiver.getInstance().sendJsonUserAgreementRequestToGear(data, deviceID);
                    break;

                case 7005:
                    SettingsJSONReceiver.getInstance().sendJsonUserAgreementFMDFMGRequestToGear(data, deviceID);
                    break;

                case 7006:
                    // Data is passed through unparsed with the eSIM activation request.
                    JSONObject mgParams = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_ESIM_ACTIVATION_REQ, deviceID, data);
                    JSONSender.getInstance().sendNotSecureMessage(mgParams.toString());
                    break;

                case 7008:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_PUSH_APPS_LIST_DISABLED_REQ");
                    PushJSONReceiver.getInstance().sendPushAppsDisabledRequestJSON(deviceID,data);
                    break;

                case 7052:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_APP_INFO_FROM_APPSIDE");
                    // Data is ignored. The initial data request is forced for deviceID only.
                    ConnectionExchangeJSONReceiver.getInstance().sendForceGetInitialDataRequest(deviceID);
                    break;
                case 7011:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SHOW_ON_GEAR_REQ");
                    // Data is passed through unparsed with the show-on-watch request.
                    JSONObject showOnGearJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SHOW_ON_GEAR_REQ, deviceID,data);
                    JSONSender.getInstance().sendNotSecureMessage(showOnGearJson.toString());
                    break;
                case 7053:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_TEXT_TEMPLATE_IN_EDIT_MODE_REQ");
                    // Sends two messages in order: the edit-mode request to the watch first, then
                    // the edit-mode message.
                    JSONObject tempJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE_REQ_TO_GEAR, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(tempJson.toString());
                    tempJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_IN_EDIT_MODE, deviceID);
                    JSONSender.getInstance().sendNotSecureMessage(tempJson.toString());
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::MGR_TEXT_TEMPLATE_IN_EDIT_MODE");
                    break;

                case 7054:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_SET_WIDGETS_REORDER_FROM_APPSIDE");
                    AppsDataJSONReceiver.getInstance().sendWidgetsOrderFile(deviceID);
                    break;

                // 8001 and 8003 share one path. Data is wrapped as a host message delivery request
                // and forwarded.
                case 8001:
                case 8003:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::" + messageID);
                    JSONObject backupItemsReqJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_HOST_MESSAGE_DELIVERY_REQ, data);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_REQUEST_BACKUP_ITEMS_FROM_GEAR json : " + backupItemsReqJson.toString());
                    JSONSender.getInstance().sendNotSecureMessage(backupItemsReqJson.toString());
                    break;

                case 8005:
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_RESPONSE_STATUS_TO_GEAR");
                    // The delivery response is always addressed to the fixed backup server app ID,
                    // with data as its payload.
                    JSONObject responseStatusJson = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APP_MESSAGE_DELIVERY_RES, "usr.bin.samsung.cloud.backup.server", data);
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "sendJSONDataFromApp()::JSON_MESSAGE_RESPONSE_STATUS_TO_GEAR json : " + responseStatusJson.toString());
                    JSONSender.getInstance().sendNotSecureMessage(responseStatusJson.toString());
                    break;

                default:
                    break;

            }


        }

    }

}
