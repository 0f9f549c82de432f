/*
 * Turns phone notifications into packets for a connected accessory peer, and manages the accessory
 * socket that carries them. A listener sends messages to the Messenger returned by onBind.
 * IncomingHandler converts each StatusBarNotification into a NotificationUnit plus a JSON string,
 * then queues it on the ForwardScheduler singleton, which sends over the socket. Connection
 * callbacks adopt one NSSAPSocket, share it with ForwardScheduler, and flag the NotificationData
 * singleton as socket-available; bytes from the peer go to PacketParser. The constructor must
 * finish, running onCreate, before any message is handled, since the handler relies on mNotiData,
 * mNotiPermissionManager and mAlertBuilder. releaseAgent undoes this setup in a fixed order.
 */
package com.samsung.accessory.goproviders.sanotificationservice.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.ListenerMessageTypes;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListenerLegacy;
import com.samsung.accessory.goproviders.sanotificationservice.others.AlertBuilder;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiPermissionManager;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.others.WearableJsonBuilder;
import com.samsung.accessory.goproviders.sanotificationservice.others.WearableManager;
import com.samsung.accessory.goproviders.sanotificationservice.sap.BufferStream;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.sap.PacketParser;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.MLogger;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.UtilMessagingStyle;
import com.samsung.android.app.watchmanager.plugin.libfactory.knox.PersonaManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent is built with a Context rather than through a system lifecycle. The constructor calls
 * onCreate itself, so every collaborator field is set once construction returns.
 */
public class NotiSAPService extends SAAgentV2 {
    /**
     * Milliseconds used twice in createSocket: as the delay for the permission
     * ongoing-notification message, and as the delay before the listener is restarted or active
     * notifications are resent.
     */
    private static final int DELAYED_TIME = 5000;
    private static final String TAG = NotiSAPService.class.getSimpleName();
    /**
     * onBind returns this binder. Messages sent to it run on IncomingHandler, which binds to the
     * looper of the thread that constructed the service, because Handler() takes the current
     * looper.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Holds at most one live connection; null means not connected. createSocket adopts a socket
     * only while this is null, and onServiceConnectionLost and releaseAgent set it back to null.
     */
    private NSSAPSocket mSAPSocket = null;
    private HMinterface mHMSerivce = null;
    /**
     * Set only when a connection fails with result 1280, so that mSAConnectionRetryHandler knows
     * which peer to ask again.
     */
    private SAPeerAgent mPeerAgent = null;
    private Context mContext;
    /**
     * Created once in onCreate with its thread already started. It receives every byte array from
     * NSSAPSocket.onReceive and is stopped and cleared in releaseAgent.
     */
    private PacketParser mReceiveParser = null;
    private AlertBuilder mAlertBuilder = null;
    private NotiPermissionManager mNotiPermissionManager = null;
    private boolean bHandleSAP = false;
    private HashMap<Integer, Boolean> knoxSanitizeHashmap = new HashMap<>();
    private Handler mShutdownHandler = null;
    /**
     * Refers to the process-wide NotificationData singleton. initNotiData fills it with a context,
     * a WearableManager and a DBProvider; other classes read the same instance.
     */
    private NotificationData mNotiData = null;

    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                NSLog.d2(TAG, "handleMessage()");

                switch (msg.what) {

                    // msg.obj carries the posted StatusBarNotification. arg1 carries the channel
                    // alert value, which NotiUtil.getAlertType combines with the notification to
                    // get the alert type.
                    case ListenerMessageTypes.MSG_NOTIFICATION_43_FORWARD:
                        NSLog.d(TAG, "MSG_NOTIFICATION_43_FORWARD");
                        StatusBarNotification sbn = (StatusBarNotification) msg.obj;
                        int channelalert = msg.arg1;

                        createNotificationData(sbn, channelalert);
                        break;

                    case ListenerMessageTypes.MSG_NOTIFICATION_SYNC:
                        NSLog.i(TAG, "MSG_NOTIFICATION_SYNC");
                        // A sync unit arrives already built, so it goes straight to the scheduler
                        // without passing through the JSON building in createNotificationData.
                        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.FORWARD_SYNC, null, (NotificationUnit) msg.obj, null, -1, -1, null);
                        break;

                    case ListenerMessageTypes.MSG_NLS_STARTED:
                        NSLog.i(TAG, "MSG_NLS_STARTED");
                        NotiUtil.requestDisableNotiEffect("NLS_STARTED");
                        // Once the listener has started, the ongoing notification that asks for
                        // listener permission is no longer needed, so it is removed with no delay.
                        mNotiPermissionManager.sendMessage4Permission(NotiPermissionManager.MSG_REMOVE_ON_GOING_NOTI, 0);
                        break;

                    case ListenerMessageTypes.MSG_MAKE_ALERT_FOR_BLOCKED_APP:
                        NSLog.i(TAG, "MSG_MAKE_ALERT_FOR_BLOCKED_APP");

                        // The alert for a blocked app is built only when that feature is supported
                        // and a socket is up. Otherwise the message is dropped without action.
                        if (mNotiData.isSupportBlockedAppNoti() && mNotiData.isSocketAvailable()) {
                            StatusBarNotification _sbn = (StatusBarNotification) msg.obj;
                            mAlertBuilder.makeAlert(_sbn);
                        }
                        break;

                    case ListenerMessageTypes.MSG_FINISH_HANDLE_ACTIVE_NOTIFICATIONS:
                        NSLog.i(TAG, "MSG_FINISH_HANDLE_ACTIVE_NOTIFICATIONS");
                        // Tells the scheduler that the first batch of active notifications has
                        // been handled, so it can run its initialisation task.
                        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.INIT_NOTIFICATION, null, null, null, -1, -1, null);
                        break;

                    default:
                        NSLog.d(TAG, "default");
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                NSLog.d(TAG, "exception NS Main handler");
                e.printStackTrace();
            }
        }

        /**
         * Builds a NotificationUnit and its JSON mirror from a posted notification, then queues
         * both for parsing and forwarding. Flags, alert type, category and keys are always
         * recorded. Title, text, images, actions and extender data are added only when the unit is
         * not marked sanitized.
         */
        private void createNotificationData(StatusBarNotification sbn, int alertType) throws JSONException {

            int userId = sbn.getUserId();
            // Negative user ids, such as -1, are mapped to 0. The unit, the icon lookup and the
            // isKnoxUser check therefore all use a non-negative user id.
            if (userId <= 0) {
                userId = 0;
            }

            Notification noti = sbn.getNotification();
            if (noti == null) {
                NSLog.w(TAG, "createNotificationData : sbn.getNotification() - null");
            } else {
                // The high-priority argument is true only when priority equals exactly
                // PRIORITY_HIGH. A PRIORITY_MAX notification passes false.
                NotificationUnit sNotification = new NotificationUnit(sbn.getPackageName(), userId, noti.when, sbn.getId(), sbn.getTag(), (sbn.getNotification()).priority == Notification.PRIORITY_HIGH, null);

                JSONObject jsonObj = new JSONObject();

                sNotification.setWindowID(sbn);
                sNotification.setIsPopUp(true);

                // Notification.category exists only from Lollipop. A null or empty category is
                // left out of both the unit and the JSON.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    String category = noti.category;
                    NSLog.d(TAG, "Notification category : " + category);
                    if (category != null && category.equals("") == false) {
                        sNotification.setCategory(category);
                        jsonObj.put("NOTIFICATION_CATEGORY", category);
                    }
                }

                // Notification.color is read only above KitKat; older releases record 0.
                sNotification.setColor(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? noti.color : 0);

                // Messaging-style details are collected only on N and later. Elsewhere the field
                // stays unset, and createNoti4Normal then skips the NOTIFICATION_MESSAGING_STYLE
                // key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    UtilMessagingStyle utilMessagingStyle = new UtilMessagingStyle();
                    sNotification.setMessagingStyle(utilMessagingStyle.getMessagingStyleDetails(noti));

                }


                // A null tag is replaced with a fixed marker string, so the tag is never null
                // later on. For example, the "low_battery" comparison in createNoti4Normal always
                // has a value to compare.
                if (sNotification.getTag() == null) {
                    sNotification.setTag("#%_VALUE_NULL_%#");
                }

                sNotification.setGroupKey(NotificationCompat.getGroup(noti));
                sNotification.setSortKey(NotificationCompat.getSortKey(noti));

                Bundle extras = NotificationCompat.getExtras(noti);

                // The summary state from the compat extras is written into the notification's own
                // flags. setAllFlag and NOTIFICATION_ALL_FLAG then carry it, and the same mutated
                // Notification is later handed to the scheduler.
                if (NotificationCompat.isGroupSummary(noti)) {
                    noti.flags |= Notification.FLAG_GROUP_SUMMARY;
                }

                sNotification.setAllFlag(noti.flags);
                jsonObj.put("NOTIFICATION_ALL_FLAG", noti.flags);
                NSLog.d(TAG, "all flag = " + noti.flags);

                // The alert type is computed once, and that one value is stored in both the JSON
                // and the unit so the two cannot differ.
                int iAlertType = NotiUtil.getAlertType(sbn, alertType);
                jsonObj.put("NOTIFICATION_ALERT_TYPE", iAlertType);
                sNotification.setAlertType(iAlertType);
                sNotification.setSource(5);

                // Sanitized state is looked up per user in the NotificationData Knox hash; a
                // missing entry counts as false. Packages in KNOX_EMAIL_PACKAGES are always forced
                // to sanitized and marked as email.
                if (PersonaManagerFactory.get().isKnoxUser(userId)) {
                    Boolean isKnoxSanitized = NotificationData.getInstance().getKnoxHash().get(userId);
                    if (isKnoxSanitized == null)
                        isKnoxSanitized = false;
                    sNotification.setIsKnoxSanitized(isKnoxSanitized);
                    NSLog.d(TAG, "Sanitized " + isKnoxSanitized);

                    if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.KNOX_EMAIL_PACKAGES)) {
                        sNotification.setIsKnoxSanitized(true);
                        sNotification.setIsSamsungEmail(true);
                    }
                }
                // For a sanitized unit, all content is skipped. Its JSON holds only category,
                // all-flags, alert type and the group and sort keys.
                if (sNotification.getIsKnoxSanitized() == false) {
                    if (extras != null) {

                        jsonObj = createNoti4NormalExtra(jsonObj, extras, sNotification);
                    }
                    // Runs even when extras is null, so extenders, actions, image lists and
                    // messaging style are still collected for notifications without extras.
                    jsonObj = createNoti4Normal(jsonObj, noti, sNotification);
                }

                // Added after the content so they are present whether or not the unit is
                // sanitized. A null key removes the entry, because JSONObject.put with a null
                // value removes the mapping.
                jsonObj.put("NOTI_GROUP_KEY", sNotification.getGroupKey());
                jsonObj.put("NOTI_SORT_KEY", sNotification.getSortKey());

                // The JSON is frozen into a string only after every field above has been added.
                // Later changes to jsonObj would not reach the unit.
                sNotification.setJsonString(jsonObj.toString());

                NSLog.p(TAG, "jsonObj : ", jsonObj.toString());

                pushSchedulerForParseAndForward(sNotification, sbn.getNotification());
            }
        }

        @SuppressLint("NewApi")
        private JSONObject createNoti4NormalExtra(JSONObject jsonObj, Bundle extras, NotificationUnit sNotification) throws JSONException {

            String pkg_name = sNotification.getPackage();

            if (extras.containsKey(Notification.EXTRA_TITLE)) {
                Object stringObj = extras.get(Notification.EXTRA_TITLE);
                if (stringObj != null) {
                    String text = CommonUtil.makeHtmlString(stringObj, true);
                    sNotification.setContentTitle(text);
                    jsonObj.put("CONTENT_TITLE", text);
                }
            }
            if (extras.containsKey(Notification.EXTRA_TEXT)) {
                Object stringObj = extras.get(Notification.EXTRA_TEXT);
                if (stringObj != null) {
                    String text = CommonUtil.makeHtmlString(stringObj, true);
                    sNotification.setContentText(text);
                    jsonObj.put("CONTENT_TEXT", text);
                }
            }

            // The small-icon resource id is resolved inside the posting package for the
            // notification's user, and returned as badged image bytes.
            if (extras.containsKey(Notification.EXTRA_SMALL_ICON)) {
                int id = extras.getInt(Notification.EXTRA_SMALL_ICON);

                byte[] temp = CommonUtil.getPackageResourceWithBadge(pkg_name, sNotification.getNotificationUserId(), id);
                sNotification.setSmallIcon(temp);

                // For this one package, when no large icon is present, the small-icon bytes are
                // resized to 100 by 100 and used as the large icon. A null EXTRA_LARGE_ICON below
                // only logs, so this fallback is kept.
                if ("com.google.android.googlequicksearchbox".equals(pkg_name)) {
                    Object largeIcon = extras.get(Notification.EXTRA_LARGE_ICON);
                    if (largeIcon == null) {
                        Bitmap temp_large_icon = CommonUtil.byteArrayToBitmap(sNotification.getSmallIcon());
                        byte[] tmp_large = CommonUtil.convertResizeBitmapToByte(temp_large_icon, 100, 100);//resize
                        if (tmp_large != null) {
                            sNotification.setLargeIcon(tmp_large);
                        } else {
                            NSLog.v(TAG, "tmp_large_icon byte is null");
                        }
                    } else {
                        NSLog.v(TAG, "GoogleNow Large Icon is not Null");
                    }
                }
            }
            if (extras.containsKey(Notification.EXTRA_LARGE_ICON)) {
                Object largeIconObj = extras.get(Notification.EXTRA_LARGE_ICON);
                Bitmap bitmap = null;
                // The large icon may be a Bitmap, or on M and later an Icon. An Icon is loaded
                // through the application context and turned into a Bitmap; any other type leaves
                // bitmap null.
                if (largeIconObj instanceof Bitmap) {
                    bitmap = (Bitmap) largeIconObj;
                } else if (largeIconObj instanceof Icon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Drawable drawable = ((Icon) largeIconObj).loadDrawable(NotiSAPService.this.getApplicationContext());
                    bitmap = CommonUtil.convertDrawableToBitmap(drawable);
                }
                // Null and recycled bitmaps are skipped, since a recycled bitmap's pixels cannot
                // be read for scaling.
                if (bitmap == null || bitmap.isRecycled()) {
                    NSLog.v(TAG, pkg_name + " bitmap==null");
                } else {
                    NSLog.v(TAG, "large_icon width : " + bitmap.getWidth());
                    NSLog.v(TAG, "large_icon height : " + bitmap.getHeight());

                    byte[] tmpArr = CommonUtil.getB3ScaledPNGImage(bitmap);
                    if (tmpArr != null) {
                        sNotification.setLargeIcon(tmpArr);
                    } else {
                        NSLog.v(TAG, "tmpArr is null");
                    }
                }
            } else {
                NSLog.v(TAG, pkg_name + " doesn't have large Icon");
            }

            if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                // Only the scaled PNG bytes of the big picture are kept. There is no JSON entry,
                // and a null or recycled bitmap is silently ignored.
                Bitmap bitmap = (Bitmap) extras.get(Notification.EXTRA_PICTURE);
                if (bitmap == null || bitmap.isRecycled()) {
                } else {
                    NSLog.v(TAG, "big_picture width : " + bitmap.getWidth());
                    NSLog.v(TAG, "big_picture height : " + bitmap.getHeight());

                    byte[] tmpArr = CommonUtil.getB3ScaledPNGImage(bitmap);
                    if (tmpArr != null) {
                        sNotification.setBigpicture(tmpArr);
                    }
                }
            }
            if (extras.containsKey(Notification.EXTRA_TEXT_LINES)) {
                String contentText = "";
                // Reads the converted CONTENT_TEXT already in the JSON, so the plain-line branch
                // can drop text lines that only repeat it.
                if (jsonObj.has("CONTENT_TEXT")) {
                    contentText = jsonObj.getString("CONTENT_TEXT");
                }
                Object[] xSeq = (Object[]) extras.get(Notification.EXTRA_TEXT_LINES);
                if (xSeq != null && xSeq.length > 0) {

                    String lines = "";
                    // The format is chosen from the first element's class. Spannable lines keep
                    // markup through makeHtmlStringWithTags, with the first line flagged true. Any
                    // other type is joined with newlines and compared against the content text.
                    if (xSeq[0].getClass().getSimpleName().equals("SpannableString")) {

                        for (int i = 0; i < xSeq.length; i++) {
                            if (i == 0) {
                                lines = lines.concat(CommonUtil.makeHtmlStringWithTags(xSeq[i], true, i));
                            } else {
                                lines = lines.concat(CommonUtil.makeHtmlStringWithTags(xSeq[i], false, i));
                            }
                        }
                        NSLog.privateInfo(TAG, "[span] setAddLine : " + lines, "[span] setAddLine : private content");
                        sNotification.setAddline(lines);
                        jsonObj.put("ADD_LINE", lines);
                    } else {
                        for (Object aXSeq : xSeq) {
                            lines = lines.concat(aXSeq + "\n");
                        }
                        // truncate long text lines
                        if ((lines.length()) > 2048) {
                            // Joined text longer than 2048 characters is cut to its first 2047.
                            // For example, 3000 characters become 2047.
                            lines = lines.substring(0, 2047);
                        }
                        // Drops the last character, normally the final newline, before comparing.
                        // For example, a single line "Hi" gives "Hi\n", which matches a content
                        // text of "Hi", so the lines are discarded. xSeq is non-empty here, so
                        // lines is never empty and the substring is in range.
                        if (contentText.equals(lines.substring(0, lines.length() - 1)) == false) {
                            sNotification.setAddline(lines);
                            jsonObj.put("ADD_LINE", lines);
                        } else {
                            NSLog.d(TAG, "Text lines and content text is same. Discard text lines");
                        }
                    }
                } else {
                    NSLog.d(TAG, "EXTRA_TEXT_LINES IS NULL");
                }
            }
            if (extras.containsKey(Notification.EXTRA_SUMMARY_TEXT)) {
                Object stringObj = extras.get(Notification.EXTRA_SUMMARY_TEXT);
                if (stringObj != null) {
                    String text = CommonUtil.makeHtmlString(stringObj, true);
                    sNotification.setSummaryText(text);
                    jsonObj.put("SUMMARY_TEXT", text);
                }
            }
            // The big text is converted like the other texts. Its length is logged, but not its
            // content.
            if (extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
                Object stringObj = extras.get(Notification.EXTRA_BIG_TEXT);
                if (stringObj != null) {

                    String text = CommonUtil.makeHtmlString(stringObj, true);
                    sNotification.setBigText(text);
                    jsonObj.put("BIG_CONTENT_TEXT", text);
                    NSLog.d(TAG, "bigcontent length : " + sNotification.getBigText().length());
                }
            }
            if (extras.containsKey(Notification.EXTRA_TITLE_BIG)) {
                Object stringObj = extras.get(Notification.EXTRA_TITLE_BIG);
                if (stringObj != null) {
                    String big_title = CommonUtil.makeHtmlString(stringObj, true);
                    sNotification.setBigContentTitle(big_title);
                    NSLog.d(TAG, "bigcontent length: " + sNotification.getBigContentTitle().length());
                    jsonObj.put("BIG_CONTENT_TITLE", big_title);
                }
            }
            // Mirrors the large-icon handling for the expanded large icon. A null value is
            // ignored, a Bitmap is scaled directly, and an Icon is converted only on M and later;
            // before M it is just logged.
            if (extras.containsKey(Notification.EXTRA_LARGE_ICON_BIG)) {

                Object iconObj = extras.get(Notification.EXTRA_LARGE_ICON_BIG);

                if (iconObj == null) {
                    // no logs
                } else if (iconObj instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) iconObj;
                    if (bitmap == null || bitmap.isRecycled()) {
                    } else {
                        NSLog.v(TAG, "[Bitmap]big_large_icon width : " + bitmap.getWidth());
                        NSLog.v(TAG, "[Bitmap]big_large_icon height : " + bitmap.getHeight());

                        byte[] tmpArr = CommonUtil.getB3ScaledPNGImage(bitmap);
                        if (tmpArr != null) {
                            sNotification.setBigLargeIcon(tmpArr);
                        }
                    }
                } else if (iconObj instanceof Icon) {
                    Icon icon = (Icon) iconObj;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Drawable drawable = icon.loadDrawable(NotiSAPService.this.getApplicationContext());
                        Bitmap bitmap = CommonUtil.convertDrawableToBitmap(drawable);

                        if (bitmap == null || bitmap.isRecycled()) {
                        } else {
                            NSLog.v(TAG, "[icon]big_large_icon width : " + bitmap.getWidth());
                            NSLog.v(TAG, "[icon]big_large_icon height : " + bitmap.getHeight());

                            byte[] tmpArr = CommonUtil.getB3ScaledPNGImage(bitmap);
                            if (tmpArr != null) {
                                sNotification.setBigLargeIcon(tmpArr);
                            }
                        }
                    } else {
                        NSLog.e(TAG, "Icon type supported from M");
                    }
                }
            }

            if (extras.containsKey(Notification.EXTRA_INFO_TEXT)) {
                Object stringobj = extras.get(Notification.EXTRA_INFO_TEXT);
                if (stringobj != null) {
                    String text = CommonUtil.makeHtmlString(stringobj, true);
                    sNotification.setInfoText(text);
                    jsonObj.put("INFO_TEXT", text);
                }
            }

            if (extras.containsKey(Notification.EXTRA_SUB_TEXT)) {
                Object stringObj = extras.get(Notification.EXTRA_SUB_TEXT);
                if (stringObj != null) {
                    String text = CommonUtil.makeHtmlString(stringObj, true);
                    sNotification.setExtraSubText(text);
                    jsonObj.put("SUB_TEXT", text);
                }
            }

            // A custom extra. Only the value 1 sets the routing condition and the JSON key; if it
            // is absent or has any other value, the unit keeps its default.
            if (extras.containsKey("[NS]extra_enable_panel_noti")) {
                int isEnabled = extras.getInt("[NS]extra_enable_panel_noti");
                if (isEnabled == 1) {
                    sNotification.setRoutingCondition(true);
                    NSLog.i(TAG, "EXTRA_ENABLE_PANEL_NOTI : ENABLE_NOTIFICATION");
                    jsonObj.put("[NS]extra_enable_panel_noti", 1);
                }
            }

            return jsonObj;

        }

        /**
         * Adds extender data, up to three actions, image URI lists and messaging style to the unit
         * and JSON. The image lists are read only after the extender and action thumbnails have
         * been processed in this method.
         */
        private JSONObject createNoti4Normal(JSONObject jsonObj, Notification noti, NotificationUnit sNotification) throws JSONException {

            sNotification.setExtraExtender(WearableJsonBuilder.buildExtraJson(noti));

            if (sNotification.getExtraExtender() == null || sNotification.getExtraExtender().length() <= 0) {
                NSLog.d(TAG, "ExtraExtender is not found");
            } else {
                NSLog.v(TAG, "ExtraExtender is found");
                jsonObj.put("NOTIFICATION_EXTRA_EXTENDER", sNotification.getExtraExtender());

            }
            NSLog.v(TAG, "sNotification.getExtraExtender(): " + sNotification.getExtraExtender());

            // The wearable protocol comes from the WearableManager that initNotiData placed in the
            // singleton. An empty or null result leaves NOTIFICATION_WEARABLE_EXTEND_JSON out of
            // the JSON.
            sNotification.setWearExtender(mNotiData.getWearableManager().makeProtocol(noti, sNotification.getPackage()));

            if (sNotification.getWearExtender() == null || sNotification.getWearExtender().length() <= 0) {
                NSLog.d(TAG, "WearExtender is not found");
            } else {
                NSLog.d(TAG, "WearExtender action found");
                jsonObj.put("NOTIFICATION_WEARABLE_EXTEND_JSON", sNotification.getWearExtender());
            }

            // Actions are collected unless the tag is "low_battery". At most three actions with
            // distinct titles are kept, and action_id counts only the ones added. For example,
            // titles Reply, Reply, Read, Delete, Archive give ids 0 Reply, 1 Read and 2 Delete;
            // the loop then stops before Archive.
            if (NotificationCompat.getActionCount(noti) > 0 && "low_battery".equals(sNotification.getTag()) == false) {

                int action_id = 0;
                List<String> tempActionTitleList = new ArrayList<String>();

                for (int index = 0; index < NotificationCompat.getActionCount(noti) && action_id < 3; index++) {
                    NotificationCompat.Action _action = NotificationCompat.getAction(noti, index);

                    if (!tempActionTitleList.contains(_action.title.toString())) {
                        NotificationAction actionObj = new NotificationAction(_action);
                        actionObj.setId(action_id);
                        actionObj.setPendingIntent(_action.actionIntent);
                        CommonUtil.getPackageResource(sNotification.getPackage(), _action.icon);
                        actionObj.setThumbNail(CommonUtil.getPackageResource(sNotification.getPackage(), _action.icon));
                        // Only a thumbnail with at least one byte is given a cached image URI.
                        if (actionObj.getThumbNail() != null && actionObj.getThumbNail().length > 0) {
                            String uri = WearableJsonBuilder.getCachedImageUri(actionObj.getThumbNail());
                            actionObj.setThumbNailURI(uri);
                            NSLog.v(TAG, "Panel action image uri added:" + uri);
                        }
                        actionObj.setTitle(_action.title.toString());
                        sNotification.addAction(actionObj);
                        action_id++;
                        tempActionTitleList.add(_action.title.toString());
                        NSLog.d(TAG, "Added action.title = " + _action.title);
                    } else {
                        NSLog.d(TAG, "Duplicate action.title = " + _action.title);
                    }
                }
                tempActionTitleList.clear();
                // The action list is serialised as a string value inside the JSON, not as a nested
                // array.
                jsonObj.put("NOTIFICATION_ACTION_LIST", sNotification.getActionListJSONFormat().toString());
            }

            sNotification.setImageForSendUris(WearableJsonBuilder.getImageForSendUris());
            sNotification.setAllImageUris(WearableJsonBuilder.getAllImageUris());

            // Each URI list becomes a JSON array of strings. An empty list leaves its key out.
            if (sNotification.getAllImageUris().isEmpty() == false) {
                NSLog.v(TAG, "All imageUri list to bundle");

                JSONArray arr = new JSONArray();
                for (Uri uri : sNotification.getAllImageUris()) {
                    arr.put(uri.toString());
                }
                jsonObj.put("NOTIFICATION_ALL_IMAGE_LIST", arr);
            } else {
                NSLog.v(TAG, "All imageUri list is empty");
            }
            if (sNotification.getImageForSendUris().isEmpty() == false) {
                NSLog.v(TAG, "Image for send list to bundle");

                JSONArray arr = new JSONArray();
                for (Uri uri : sNotification.getImageForSendUris()) {
                    arr.put(uri.toString());
                }
                jsonObj.put("NOTIFICATION_IMAGE_FOR_SEND_LIST", arr);
            } else {
                NSLog.v(TAG, "Image for send list is empty");
            }

            if (sNotification.getMessagingStyle() != null) {
                NSLog.v(TAG, "Messaging Style to bundle");

                // CommonUtil converts the messaging style collected in createNotificationData. It
                // is present only on N and later.
                JSONObject obj = CommonUtil.getJsonFromMessagingStyle(sNotification.getMessagingStyle());
                jsonObj.put("NOTIFICATION_MESSAGING_STYLE", obj);
            } else {
                NSLog.v(TAG, "Messaging Style is empty");
            }

            return jsonObj;
        }
    }

    /**
     * Logs a message for SDK error types 0 to 4. It returns false only for type 4, where an update
     * is merely recommended; every other type, including unknown ones, returns true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        boolean exit = true;
        Log.d(TAG, "processUnsupportedException");
        e.printStackTrace();
        int errType = e.getType();

        if (errType == 0 || errType == 1) {
            Log.e(TAG, "This device does not support SAccessory.");
        } else if (errType == 2) {
            Log.e(TAG, "You need to install SAccessory package to use this application.");
        } else if (errType == 3) {
            Log.e(TAG, "You need to update SAccessory package to use this application");
        } else if (errType == 4) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory software before using this application.");
            exit = false;
        }

        return exit;
    }

    /**
     * Passes NSSAPSocket.class, so the SDK creates that socket type for connections, which
     * createSocket then casts. An SDK init failure is only logged; construction goes on and always
     * ends in onCreate.
     */
    public NotiSAPService(Context context) {
        super(TAG, context, NSSAPSocket.class);

        SA mAccessory = new SA();
        mContext = context;
        try {
            mAccessory.initialize(context);
        } catch (SsdkUnsupportedException e) {
            processUnsupportedException(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        onCreate();
    }

    //Dump from dumpstate
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        NSLog.d2(TAG, "run filedump from dumpstate");
        if (writer != null) {
            try {
                writer.println("\n[dump info]");
                MLogger.printLog(writer);
                MLogger.dump(MLogger.Category.NS);
                MLogger.copyToSdcard(MLogger.Category.NS);

                if (mNotiData != null) {
                    mNotiData.getDBProvider().printRecords(writer);
                    writer.println("\n" + mNotiData.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Dump from our app internal service
    public void dumpFromOurService(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Public entry point so the app's own service can produce the same dump as dumpstate.
        dump(fd, writer, args);
    }


    /**
     * Builds the string as versionName followed by versionCode in brackets; for a name N and code
     * C, the result is "N[C]". Any lookup failure leaves "unknown".
     */
    private String getVersion() {
        // unknown return is error case
        String version = "unknown";
        try {
            PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = i.versionName + "[" + i.versionCode + "]";
        } catch (PackageManager.NameNotFoundException e) {
            NSLog.w(TAG, e.toString());
        } catch (Exception e) {
            NSLog.w(TAG, e.toString());
        }
        return version;
    }

    /**
     * initNotiData must come first, because every later step reads mNotiData. The parser and
     * permission manager are created only if still null. Stopping the scheduler before starting it
     * ensures each call starts from a stopped scheduler.
     */
    public void onCreate() {
        NSLog.FUNC_START(TAG, "onCreate");
        NSLog.d(TAG, "[INFO] APK version : " + getVersion());
        NSLog.d(TAG, "[INFO] SDK version : " + Build.VERSION.SDK_INT);

        //Init NotificationData instance
        initNotiData(mContext);

        if (mNotiData.getNotificationListener() != null) {
            ServiceHelper.startServiceAfterNotiPermission(mContext);
        }

        if (mReceiveParser == null) {

            mReceiveParser = new PacketParser();
            mReceiveParser.startThread();
        }

        if (mNotiPermissionManager == null) {
            mNotiPermissionManager = NotiPermissionManager.getInstance(mNotiData.getContext());
        }

        mAlertBuilder = new AlertBuilder(this.getApplicationContext());

        ForwardScheduler.getInstance().StopScheduler();
        ForwardScheduler.getInstance().start();
        mShutdownHandler = new Handler(mContext.getMainLooper());
    }


    // Init one instance in Service and use for other classes
    private void initNotiData(Context context) {
        if (context == null) {
            NSLog.e(TAG, "context is null");
        } else {
            NSLog.d(TAG, "Init notification data");

            mNotiData = NotificationData.getInstance();
            mNotiData.setContext(FileEncryptionUtils.getEncryptionContext(context));


            mNotiData.setWearableManager(new WearableManager(FileEncryptionUtils.getEncryptionContext(context)));
            mNotiData.setDBProvider(new DBProvider(FileEncryptionUtils.getEncryptionContext(context), DBProvider.getDBName()));
        }
    }

    private void notifyRichNotificationAvailable(int setValue, boolean setExtraValue) {
        if (CommonUtil.isSamsungDevice()) {
        }
    }

    /**
     * Clients that bind get the Messenger, so all their messages arrive through IncomingHandler.
     */
    public IBinder onBind() {
        NSLog.FUNC_START(TAG, "onBind");
        return mMessenger.getBinder();
    }

    /**
     * Unbinds the host manager only while it reports a connection. Only in that case are the
     * buffer and parser flags reset here.
     */
    private void unbindHMService() {
        if ((HMinterface.getInstance() != null) && (HMinterface.getInstance().isServiceConnected() == true)) {
            HMinterface.getInstance().unbindHostManager();
            resetConfigInfo();
        }
    }

    /**
     * Marks initialisation as not done and tells the buffer to stop. The next connection then sets
     * up state again; createSocket clears gIsInitDone as well.
     */
    void resetConfigInfo() {

        NSLog.FUNC_START(TAG, "resetConfigInfo");

        CommonUtil.gIsInitDone = false;

        BufferStream.exitFlag = true; // Buffer Stop
        //Send dummy byte to packetParser for escaping thread
        if (mReceiveParser != null && mReceiveParser.getBuffer() != null) {
            byte[] dummy = {3};
            NSLog.d(TAG, "buffer is empty");
            mReceiveParser.getBuffer().addbyteStream(dummy);
        }
    }

    @Override
    public void releaseAgent() {
        super.releaseAgent();

        NSLog.d(TAG, "on service Destroy IN");

        // Pending retry messages are dropped first, so a delayed retry cannot ask for a new
        // connection once teardown has begun.
        if (mSAConnectionRetryHandler != null) {
            mSAConnectionRetryHandler.removeCallbacksAndMessages(null);
            mSAConnectionRetryHandler = null;
        }
        if (mSAPSocket != null) {
            mSAPSocket.close();
            mSAPSocket = null;
        }

        ForwardScheduler.getInstance().StopScheduler();

        if (mHMSerivce != null) {
            mHMSerivce = null;
        }

        if (mNotiData != null && mNotiData.getDBProvider() != null) {
            mNotiData.getDBProvider().closeMemoryDbLock();
            mNotiData.setDBProvider(null);
        }

        //stop the buffer and packet parser threads
        resetConfigInfo();

        if (mReceiveParser != null) {
            mReceiveParser.stopThread();
            mReceiveParser = null;
        }

        unbindHMService();

        NSLog.d(TAG, "on service Destroy OUT");
    }

    /**
     * Connection related
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peearAgents, int result) {
        NSLog.d(TAG, "onFindPeerAgentResponse: Enter, result : " + result);
        switch (result) {
            case 0: // PEER_AGENT_FOUND
                if (peearAgents == null) {
                    NSLog.d(TAG, "PEER_AGENT_FOUND : RemoteAgent is null. return ");
                } else {
                    for (SAPeerAgent peerAgent : peearAgents) {
                        requestServiceConnection(peerAgent);
                        NSLog.d(TAG, "PEER_AGENT_FOUND : peer = " + peerAgent.getPeerId());
                    }
                }
                break;
            case 1793:
                NSLog.d(TAG, "FINDPEER_DEVICE_NOT_CONNECTED");
                break;
            case 1794:
                NSLog.d(TAG, "FINDPEER_SERVICE_NOT_FOUND");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        NSLog.i(TAG, "onServiceConnectionRequested " + peerAgent.getPeerId());
        acceptServiceConnectionRequest(peerAgent);
    }

    /**
     * Created without an explicit looper, so it uses the looper of the constructing thread. It
     * only re-requests a connection to the peer saved in mPeerAgent.
     */
    private Handler mSAConnectionRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int cmd = msg.what;
            switch (cmd) {
                case MSG_REQUEST_RETRY:
                    if (mPeerAgent != null) {
                        NSLog.d(TAG, " mSAConnectionRetryHandler retrying");
                        requestServiceConnection(mPeerAgent);
                    } else {
                        NSLog.d(TAG, "mSAConnectionRetryHandler mPeerAgent is null");
                    }
                    break;
                default:
                    NSLog.d(TAG, "mSAConnectionRetryHandler invalid message");
                    break;
            }
        }
    };

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket uThisConnection, int result) {
        NSLog.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse");
        NSLog.FUNC_START(TAG, "onServiceConnectionResponse");

        if (result == 0) {

            NSLog.d(TAG, "CONNECTION_SUCCESS");
            createSocket(uThisConnection, peerAgent);
            notifyRichNotificationAvailable(1, true);

        } else if (result == 1040) {
            NSLog.d(TAG, "CONNECTION_DUPLICATE_REQUEST");
        } else if (result == 1029) {
            NSLog.d(TAG, "CONNECTION_ALREADY_EXIST");

            if (mSAPSocket == null) {
                NSLog.d(TAG, "CONNECTION_SUCCESS but receiving CONNECTION_ALREADY_EXIST");
                createSocket(uThisConnection, peerAgent);
            }
        } else if (result == 1030) {
            // Connection failure because no response from peer.
            NSLog.d(TAG, "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        } else if (result == 1280) {

            NSLog.d(TAG, "CONNECTION_FAILURE_NETWORK");
            mPeerAgent = peerAgent;
            mSAConnectionRetryHandler.sendEmptyMessageDelayed(MSG_REQUEST_RETRY, 1000);
        } else {
            NSLog.e(TAG, "Connection failed:" + result);
            mSAPSocket = null;
        }
    }

    private static final int MSG_REQUEST_RETRY = 1;

    /**
     * Adopts the first connection while mSAPSocket is null; later sockets are ignored. It shares
     * the socket, reopens the buffer, records the device address, queues the connection task,
     * handles listener permission, and schedules a delayed listener check.
     */
    private void createSocket(SASocket uThisConnection, SAPeerAgent peerAgent) {
        if (mNotiData == null) {
            NSLog.e(TAG, "onServiceConnectionResponse : mNotiData NULL");
            initNotiData(mContext);
        }

        if (mSAPSocket == null) {

            mSAPSocket = (NSSAPSocket) uThisConnection;

            if (mSAPSocket == null) {
                NSLog.e(TAG, "onServiceConnectionResponse : mSAPSocket NULL");
            } else {

                NSLog.d(TAG, "createSocket - socket share");

                // The socket is flagged available and handed to the scheduler before
                // HANDLE_SAP_CONNECTION is queued, so that task can send at once.
                mNotiData.setSocketAvailable(true);
                ForwardScheduler.getInstance().setNSSocket(mSAPSocket);

                NotiUtil.requestDisableNotiEffect("SOCKET_AVAILABLE");

                // Clears the stop flag set by resetConfigInfo, so the buffer accepts data again.
                // This happens only while a parser exists.
                if (mReceiveParser != null) {
                    BufferStream.exitFlag = false;
                }

                String strAddr = peerAgent.getAccessory().getAddress();
                mNotiData.setLastConnectedDevice(strAddr);
                NSLog.d(TAG, "onServiceConnectionResponse : Success, devID = " + strAddr);
                printValues();

                NSLog.d(TAG, "In onServiceConnectionResponse, gIsInitDone = " + CommonUtil.gIsInitDone);
                // Cleared so that the queued connection task performs initialisation again for
                // this connection.
                CommonUtil.gIsInitDone = false;

                ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.HANDLE_SAP_CONNECTION, null, null, null, -1, -1, null);

                // The permission prompt is shown after DELAYED_TIME. When a listener already
                // exists, it is removed straight away below.
                mNotiPermissionManager.sendMessage4Permission(NotiPermissionManager.MSG_CREATE_ON_GOING_NOTI, DELAYED_TIME);

                if (mNotiData.getNotificationListener() == null) {
                    // All three request outcomes are only logged; none changes the flow here.
                    int requestType = mNotiPermissionManager.requestNLSAccessPermission();
                    switch (requestType) {
                        case NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_NORMAL:
                            NSLog.d(TAG, "createSocket() It was already have notification access permission");
                            break;
                        case NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_SUCCESS:
                            NSLog.d(TAG, "createSocket() notification access permission requested - success");
                            break;
                        case NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_FAIL:
                            NSLog.d(TAG, "createSocket() It must be requested on-going notification for permission");
                            break;
                    }
                } else {
                    NSLog.d(TAG, "createSocket() It was already have notificationListener");
                    mNotiPermissionManager.sendMessage4Permission(NotiPermissionManager.MSG_REMOVE_ON_GOING_NOTI, 0);
                }

                // after a delay, restart the listener component or resend the active notifications
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        if (mNotiData == null) {
                            NSLog.d(TAG, "run - mNotiData = null.");
                        } else if (mNotiData.getNotificationListener() == null) {

                            NSLog.d(TAG, "after 5000ms, start NLS");

                            Class<?> MyNLSService;
                            // The legacy listener class is used below KitKat; otherwise the
                            // standard one.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                MyNLSService = NotificationListenerLegacy.class;
                            } else {
                                MyNLSService = NotificationListener.class;
                            }

                            ComponentName NLSService = new ComponentName(getApplicationContext(), MyNLSService);

                            PackageManager pm = getApplicationContext().getPackageManager();

                            // The flag value 1 is logged as DONT_KILL_APP, so toggling the
                            // component does not kill this process.
                            pm.setComponentEnabledSetting(NLSService, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
                            pm.setComponentEnabledSetting(NLSService, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
                            NSLog.c(TAG, "request NLSService - PackageManager.DONT_KILL_APP");
                        } else {
                            //send all active notifications to the local broadcast receiver

                            NSLog.d(TAG, "createSocket : send ACTION_SEND_SBN_OBJECT");
                            StatusBarNotification[] sbnData = mNotiData.getNotificationListener().getActiveNotifications();
                            Intent intentSBNdata = new Intent("com.samsung.accessory.goproviders.sanotificationservice.ACTION_SEND_SBN_OBJECT");
                            intentSBNdata.putExtra("sbnData", sbnData);
                            LocalBroadcastManager.getInstance(mNotiData.getContext()).sendBroadcast(intentSBNdata);
                        }
                    }
                }, DELAYED_TIME);
            }
        }
    }


    /**
     * Logs the connected peer's ids, name, product, address, profile version, app name and
     * transport type, only while a socket exists.
     */
    void printValues() {

        if (mSAPSocket != null) {
            NSLog.v(TAG, "Peer ID = " + mSAPSocket.getConnectedPeerAgent().getPeerId());
            NSLog.v(TAG, "Accessory ID = " + mSAPSocket.getConnectedPeerAgent().getAccessoryId());

            NSLog.v(TAG, "Name = " + mSAPSocket.getConnectedPeerAgent().getAccessory().getName());
            NSLog.v(TAG, "Product ID = " + mSAPSocket.getConnectedPeerAgent().getAccessory().getProductId());
            NSLog.v(TAG, "Address = " + mSAPSocket.getConnectedPeerAgent().getAccessory().getAddress());
            NSLog.v(TAG, "Profile Version = " + mSAPSocket.getConnectedPeerAgent().getProfileVersion());
            NSLog.v(TAG, "App Name = " + mSAPSocket.getConnectedPeerAgent().getAppName());
            NSLog.v(TAG, "Transport Type = " + mSAPSocket.getConnectedPeerAgent().getAccessory().getTransportType());
        }
    }

    /**
     * Queues a PARSE_AND_FORWARD task carrying the unit and the original Notification. The other
     * scheduler slots get null and -1.
     */
    void pushSchedulerForParseAndForward(NotificationUnit sNotification, Notification notification) {
        NSLog.d(TAG, "Group:: pushSchedulerForParseAndForward() noti : " + sNotification.getPackage());
        ForwardScheduler.getInstance().pushScheduler(SchedulerTaskType.PARSE_AND_FORWARD, null, sNotification, null, -1, -1, notification);
    }

    /**
     * An inner class, so it reaches the service's parser and socket field directly. Incoming bytes
     * go straight to PacketParser, and data arriving while the parser is null is dropped after a
     * log line.
     */
    public class NSSAPSocket extends SASocket {

        public static final String TAG = "NSSAPSocket";

        public NSSAPSocket() {
            super(NSSAPSocket.class.getName());
        }

        /* Reading from SAP */
        @Override
        public void onReceive(int channelId, byte[] data) {
            NSLog.d(TAG, "NSSAPSocket - onReceive : " + data.length);
            if (mReceiveParser != null) {
                mReceiveParser.receivePacket(data);
            } else {
                NSLog.e(TAG, "NSSAPSocket - onReceive : mReceiveParser null");
            }
        }

        @Override
        public void onError(int channelId, String errorString, int ErrorCode) {
            NSLog.e(TAG, "Connection is not alive ERROR: " + errorString + "  " + ErrorCode);
        }

        /**
         * Takes the socket away from the scheduler first, so no more sends are attempted. Then it
         * marks the socket unavailable, through the singleton if mNotiData is null, and clears the
         * field so createSocket can adopt the next connection.
         */
        @Override
        protected void onServiceConnectionLost(int errorcode) {
            NSLog.d(TAG, "NSSAPSocket - onServiceConnectionLost : " + errorcode);

            ForwardScheduler.getInstance().setNSSocket(null);

            if (mNotiData != null) {
                mNotiData.setSocketAvailable(false);
            } else {
                NotificationData.getInstance().setSocketAvailable(false);
            }

            mSAPSocket = null;
            notifyRichNotificationAvailable(0, false);

            NotiUtil.requestDisableNotiEffect("SAP_DISCONNECTED");
        }
    }

    /**
     * Writes dumps for every MLogger category, then copies all of them.
     */
    static class ShutdownTask implements Runnable {
        public void run() {
            NSLog.d(TAG, "ShutdownTask - run filedump for shutdown");
            MLogger.dumpAllCategories();
            MLogger.copyToSdcardAllCategories();
        }
    }
}
