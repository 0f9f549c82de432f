package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.textinput.SACallRejectTemplateProvider;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModel;
import com.samsung.android.hostmanager.textinput.datamodel.SACallRejectJSonTableModelPOP;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModel;
import com.samsung.android.hostmanager.textinput.datamodel.SATextTemplateJSonTableModelPOP;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class HostManager extends Service {
    private static final String TAG = HostManager.class.getSimpleName();
    private String tempAddress = null;
    private Context mContext;
    private IWConnectionManager mWearableConnectionManager;
    /**
     * Created when the class is initialised, so it posts to the looper of that thread.
     */
    private static Handler mConnectingHandler = new Handler();

    public boolean isConnecting() {
        Log.d(TAG, "isConnecting()");
        if (mWearableConnectionManager != null) {
            Map<String, HMSAPSASocket> sockets = mWearableConnectionManager.getSASockets();
            if (sockets != null) {
                if (sockets.size() > 0) {
                    try {
                        // Returns true on the first socket marked as connecting. An exception
                        // while iterating is printed, and the method falls through to false.
                        for (Map.Entry<String, HMSAPSASocket> socket : sockets
                                .entrySet()) {
                            if (socket.getValue().isConnecting) {
                                Log.d(TAG, "CM::already conncting socket = "
                                        + socket.getValue().getDeviceBTAddress());
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    Log.d(TAG, "isConnecting() sockets.size() is zero");
            } else
                Log.d(TAG, "isConnecting() sockets is null");

        } else
            Log.d(TAG, "isConnecting() mWearableConnectionManager is null");
        Log.d(TAG, "CM::isConnecting() return false");
        return false;
    }


    public boolean isConnected(String BTAddress) {
        // A null or empty address is treated as not connected.
        if (TextUtils.isEmpty(BTAddress)) {
            android.util.Log.d(TAG, "isConnected() BTAddress is empty, return false");
            return false;
        }

        boolean isConnected = false;
        HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(BTAddress);
        boolean isHostConnected = false;

        if (mWearableConnectionManager.hasProxy()) {
            isHostConnected = isConnectedWithCM(BTAddress);
        } else {
            // Without a proxy the connection manager is only asked to initialise one, and the
            // socket's own flag is taken as the answer. When there is no socket, the code falls
            // through and returns false.
            mWearableConnectionManager.proxyInit(null, -1);
            if (socket != null) {
                return socket.isConnected;
            }
        }

        if (socket == null) {
            Log.d(TAG, "CM::isConnected() return false because there is no Socket");
            isConnected = false;
        } else {
            if (isHostConnected) {
                if (socket.isConnected) {
                    isConnected = true;
                    // Notifications are cleared only once the socket has left the connecting
                    // state.
                    if (!socket.isConnecting) {
                        GearNotificationIconManager.getInstance().cancellAllNotifications();
                    }
                } else if (socket.isConnecting) {
                    if (mConnectingHandler == null)
                        mConnectingHandler = new Handler();
                    tempAddress = BTAddress;
                    // clear a connecting flag that stays set for too long
                    mConnectingHandler.postDelayed(new Runnable() {
                        public void run() {
                            Log.d(TAG, "CM::isConnecting is true for 60s. set false...");
                            // The runnable reads tempAddress when it fires, not when it is posted.
                            // Each call made while the socket is connecting posts another
                            // runnable, and none are removed.
                            SAPHolder.getSocketByDeviceId(tempAddress).isConnecting = false;
                        }
                    }, 60 * 1000);
                } else {
                    isConnected = true;
                    GearNotificationIconManager.getInstance().cancellAllNotifications();
                }
            } else {
                isConnected = false;
            }
        }

        return isConnected;
    }

    public String startGetAppSettingString(String deviceID, String settingFileName) {
        // The setup manager for deviceID is used as returned.
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppSettingString() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        return setupmgr.getAppSettingString(settingFileName);
    }

    public void startPushResultFileToHM(String settingFileName, String data, String deviceID) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startPushResultFileToHM() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        setupmgr.pushResultFileToHM(settingFileName, data);
    }

    public String[] startGetAppsData(String deviceID) {
        SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppsData() setupmgr = " + setupmgr + ", deviceID = " + deviceID);
        return setupmgr.getAppsData();
    }

    public ArrayList<String> getTextinputNames(String deviceID, int type) {
        ArrayList<String> names = new ArrayList<String>();
        // type 2 selects call-reject templates. Any other value selects general text templates.
        // Both are read newest first ("time DESC").
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);
            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);
            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }


        String[] texts = null;
        // The feature check uses the connected device found by type "Gear", not the deviceID
        // argument.
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        Log.v(TAG, "createTextTemplateTable : mDeviceId" + mDeviceId);
        boolean isNewGearBinaryVP1 = StatusUtils.isSupportFeatureWearable(mDeviceId, "support.texttemplate.default.vp1");

        if (!isNewGearBinaryVP1) {
            texts = mContext.getResources().getStringArray(
                    type == 2 ? R.array.templates_wc : R.array.templates_b3);
        } else {
            texts = mContext.getResources().getStringArray(
                    type == 2 ? R.array.templates_wc_new : R.array.templates_b3_new);
        }

        // The cursor is moved to the first row, then walked getCount() times, one moveToNext per
        // row.
        if (templateCursor != null) {
            templateCursor.moveToFirst();
            int mCount = templateCursor.getCount();
            Log.d(TAG, "templateCursor.getCount() " + templateCursor.getCount());
            for (int i = 0; i < mCount; i++) {
                int tempgetInt = templateCursor.getInt(2);
                // newer gear binaries store the default template index with an offset
                if (isNewGearBinaryVP1) {
                    if (type == 2) {
                        tempgetInt -= 5;
                    } else {
                        tempgetInt -= 12;
                    }
                }
                Log.d(TAG, "tempGetIntVal " + tempgetInt);

                // texts is picked from the same type and vp1 support as the offset above, so the
                // index refers to that array.
                if (tempgetInt >= 0) {
                    // The "emoticon_smile" placeholder in the array is shown as the emoji rather
                    // than as the literal key.
                    if ("emoticon_smile".equals(texts[tempgetInt])) {
                        names.add(getEmijoByUnicode());
                    } else
                        names.add(texts[tempgetInt]);
                } else {
                    String str = templateCursor.getString(1);

                    names.add(str);
                }
                templateCursor.moveToNext();

            }
        }
        return names;
    }

    public String getEmijoByUnicode()
    {
        // 128515 lies above 0xFFFF, so Character.toChars returns a surrogate pair and the string
        // has length 2.
        return new String(Character.toChars(128515));
    }

    public String getTextinputString(String deviceID, String str, int type) {
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            // The template is created only if the provider query returned a cursor. The method
            // always returns null.
            if (templateCursor != null)
                mCallRejectTemplateProvider.createTemplate(str);

        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null) {
                // Only text templates replace the "emoticon_smile" key with the emoji before
                // storing it. Call-reject text is stored as given.
                if ("emoticon_smile".equals(str)) {
                    str = getEmijoByUnicode();
                }
                mSATextTemplateProvider.createTemplate(str);
            }
        }
        return null;
    }

    public String getTextinputStringCheckedValue(String deviceID, String str, int type, int checkedValue) {
        if (type == 2) {
            Log.d(TAG, "getTextinputString GlobalConst.QUICK_CALLREJECT str: " + str + " checked value: " + checkedValue);
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mCallRejectTemplateProvider.createTemplate(str, checkedValue);
        } else {
            Log.d(TAG, "getTextinputString GlobalConst.QUICK_TEXTTEMPLATE str: " + str + "  checkedvalue: " + checkedValue);
            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null) {
                if ("emoticon_smile".equals(str)) {
                    str = getEmijoByUnicode();
                }
                mSATextTemplateProvider.createTemplate(str, checkedValue);
            }
        }
        return null;
    }

    public int getTextupdateCount(String deviceID, int type) {
        int mCount = 0;
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        // Returns 0 when the query yields no cursor.
        if (templateCursor != null) {
            mCount = templateCursor.getCount();
        }
        return mCount;
    }

    public int getTextinputCheckedIndex(String deviceID, int num, int type) {

        int mCount = 0;
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        if (templateCursor != null) {
            // num is a position in the newest-first ordering. The value returned is the raw stored
            // column 2, with no vp1 offset removed.
            templateCursor.moveToPosition(num);
            mCount = templateCursor.getInt(2);
        }

        return mCount;
    }

    public String getTextinputBody(String deviceID, int num, int type) {

        String str = null;
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        if (templateCursor != null) {
            templateCursor.moveToPosition(num);
            // Column 1 holds the template text at position num in the newest-first ordering.
            str = templateCursor.getString(1);
        }

        return str;
    }

    public void getTextinputDelete(String deviceID, int num, int type) {
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mCallRejectTemplateProvider.deleteTemplate(templateCursor, num);
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");

            if (templateCursor != null)
                mSATextTemplateProvider.deleteTemplate(templateCursor, num);
        }
    }

    public void getTextinputUpdate(String deviceID, int num, String str, int type) {
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mCallRejectTemplateProvider.updateTemplate(templateCursor, num, str,
                        true);
        } else {

            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
            if (templateCursor != null)
                mSATextTemplateProvider.updateTemplate(templateCursor, num, str,
                        true);
        }
    }

    /**
     * Rewrites stored default templates in the language of the new locale, for the table chosen by
     * type.
     */
    public void updateQuickMessagesDbNewLocale(int type) {

        Log.d(TAG, "updateQuickMessagesDbNewLocale() since locale has been changed,");
        if (type == 2) {
            mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

            templateCursor = mCallRejectTemplateProvider.query(null,
                    SACallRejectTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        } else {
            mSATextTemplateProvider = new SATextTemplateProvider(this);

            templateCursor = mSATextTemplateProvider.query(null,
                    SATextTemplateProvider.PROJECTION, null, null,
                    "time DESC");
        }

        String[] texts = null;
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        Log.v(TAG, "createTextTemplateTable : mDeviceId" + mDeviceId);

        boolean isNewGearBinaryVP1 = StatusUtils.isSupportFeatureWearable(mDeviceId, "support.texttemplate.default.vp1");

        if (!isNewGearBinaryVP1) {
            texts = mContext.getResources()
                    .getStringArray(type == 2 ? R.array.templates_wc : R.array.templates_b3);
        } else {
            texts = mContext.getResources()
                    .getStringArray(type == 2 ? R.array.templates_wc_new : R.array.templates_b3_new);

        }

        if (texts != null) {
            // Logs every template string for the current locale before the rows are rewritten.
            for (int i = 0; i < texts.length; i++) {
                Log.d(TAG, "array according to Locale : " + texts[i]);
            }
        }
        if (templateCursor != null) {
            templateCursor.moveToFirst();
            int mCount = templateCursor.getCount();
            Log.d(TAG, "templateCursor.getCount() " + templateCursor.getCount());
            for (int i = 0; i < mCount; i++) {
                int tempgetInt = templateCursor.getInt(2);
                // newer gear binaries store the default template index with an offset
                if (isNewGearBinaryVP1) {

                    if (type == 2) {
                        tempgetInt -= 5;
                    } else {
                        tempgetInt -= 12;
                    }
                }
                Log.d(TAG, "tempGetIntVal " + tempgetInt);

                // Rows that map to a default template get the string for the current locale. Rows
                // with a negative index are custom text and are written back with their own column
                // 1 text.
                if (tempgetInt >= 0) {
                    if ("emoticon_smile".equals(texts[tempgetInt])) {
                        if (type == 2) {
                            mCallRejectTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, getEmijoByUnicode(),
                                    templateCursor.getInt(2));
                        } else {
                            mSATextTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, getEmijoByUnicode(),
                                    templateCursor.getInt(2));

                        }
                    } else if (type == 2) {
                        mCallRejectTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, texts[tempgetInt],
                                templateCursor.getInt(2));
                    } else {
                        mSATextTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, texts[tempgetInt],
                                templateCursor.getInt(2));
                    }
                } else {
                    String str = templateCursor.getString(1);
                    if (type == 2) {
                        mCallRejectTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, str,
                                templateCursor.getInt(2));
                    } else {
                        mSATextTemplateProvider.updateTemplateLocaleChanged(templateCursor, i, str,
                                templateCursor.getInt(2));

                    }
                }
                templateCursor.moveToNext();

            }
        }

    }

    private SATextTemplateProvider mSATextTemplateProvider;
    private SACallRejectTemplateProvider mCallRejectTemplateProvider;
    /**
     * This field is shared by all template methods. Each call replaces it with a fresh query and
     * does not close the previous cursor.
     */
    private Cursor templateCursor;


    public void sendMessageListToWMS(String deviceID) {
        Log.d(TAG, "sendMessageListToWMS()");

        mCallRejectTemplateProvider = new SACallRejectTemplateProvider(this);

        Cursor CallRejectMessageCursor = mCallRejectTemplateProvider.query(null,
                SACallRejectTemplateProvider.PROJECTION, null, null,
                "time DESC");

        mSATextTemplateProvider = new SATextTemplateProvider(this);

        Cursor GeneralMessageCursor = mSATextTemplateProvider.query(null,
                SATextTemplateProvider.PROJECTION, null, null,
                "time DESC");

        // Both tables are sent in one message, so nothing is sent unless both queries return a
        // cursor.
        if (CallRejectMessageCursor == null || GeneralMessageCursor == null) {
            Log.d(TAG, "Cursor is null, returning.");
            return;
        }

        try {
            String messageJson;

            JSONObject json;
            // The message type and table models depend on whether message sync is supported. The
            // pop branch sends the text table first and the call-reject table second.
            if (!CommonUtils.isMessageSyncSupported()) {
                Log.d(TAG, "sendMessageListToWMS() old impl");
                json = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_DB_SYNC_TABLE_REQ,
                        deviceID,
                        new SACallRejectJSonTableModel(GeneralMessageCursor)
                                .getJSONArray(),
                        new SATextTemplateJSonTableModel(
                                CallRejectMessageCursor).getJSONArray());
            } else {
                Log.d(TAG, "sendMessageListToWMS() pop");
                json = JSONUtil.toJSON(
                        JSONUtil.HMMessage.MGR_TEXT_TEMPLATE_UPDATE_REQ_TO_GEAR,
                        deviceID,
                        new SATextTemplateJSonTableModelPOP(
                                GeneralMessageCursor).getJSONArray(),
                        new SACallRejectJSonTableModelPOP(
                                CallRejectMessageCursor).getJSONArray());
            }

            messageJson = json.toString();
            // A JSONException while building the message is only printed, and nothing is sent.
            JSONSender.getInstance().sendNotSecureMessage(messageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (GeneralMessageCursor != null)
                GeneralMessageCursor.close();
            if (CallRejectMessageCursor != null)
                CallRejectMessageCursor.close();
        }
    }

    public void procHandleGearAuthCode(int requestCode, String deviceId) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() starts .. it supports Gear SA Client, requestId : " + requestCode);
        // The preferences come from the encryption context, not from this service's own context.
        SharedPreferences pref = FileEncryptionUtils.getEncryptionContext(this).getSharedPreferences("scs_pref_WMS", Context.MODE_PRIVATE);

        String authcode = pref.getString("auth_code", "");
        String auth_server_url = pref.getString("auth_server_url", "");
        String api_server_url = pref.getString("api_server_url", "");
        String login_id = pref.getString("login_id", "");

        // All four stored values must be non-empty. Otherwise the request is only logged and
        // nothing is sent to the account controller.
        if (TextUtils.isEmpty(authcode) || TextUtils.isEmpty(auth_server_url)
                || TextUtils.isEmpty(api_server_url) || TextUtils.isEmpty(login_id)) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "sendGearAuthCodeMessage() data is empty, can't send request meessage");
        } else {
            // The controller's DSC is created if needed before the auth response is processed.
            SamsungAccountController.getInstance().createDSCIfNotExist();
            // The numeric requestCode is mapped to a request mode before the call.
            SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(requestCode);
            SamsungAccountController.getInstance().authResponseProcess(
                    requestMode,
                    deviceId,
                    authcode,
                    auth_server_url,
                    api_server_url,
                    login_id);
        }
    }
}
