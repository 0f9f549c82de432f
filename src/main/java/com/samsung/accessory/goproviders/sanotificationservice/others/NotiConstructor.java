/*
 * Builds the NotiComponent messages that carry notifications and control signals, each pairing a
 * NotiHeaderComponent header with a NotificationInfo whose component array lists the attribute IDs
 * to send. For a forwarded notification, makeForwardNotificationComponent picks a fixed attribute
 * list for V2 SDK sources and otherwise builds the list field by field from the NotificationUnit.
 * The field-by-field path also writes to the NotificationData database: it records an app the
 * first time one is seen, and it stores icon URIs back into the notification's JSON. It also
 * stores a packed image packet on the unit. The other make* methods build fixed control messages:
 * sync, dismiss, app data, acknowledgement and create time.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSource;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotiHeaderComponent;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageManagerFactory;
import com.samsung.android.hostmanager.aidl.NotificationInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; every method works only on its arguments and on the
 * NotificationData singleton, which supplies the Context and the database provider.
 */
public class NotiConstructor {
    private static final String TAG = "NotificationConstructor";

    /**
     * The caller's NotificationInfo is changed in place: its app ID may be rewritten here, and the
     * builder replaces its component array. The same object is then placed in the returned
     * component.
     */
    public NotiComponent makeForwardNotificationComponent(
            NotificationInfo notificationInfo,
            int notificationSequenceNumber,
            NotificationUnit sNotification) {

        NSLog.v(TAG, "makeNotificationComponent(" + notificationInfo.getDeviceId() + ", " + Integer.toString(
                notificationInfo.getAppId()) + ", " + notificationSequenceNumber + ")");

        // for Messages Direct Boot Mode Support
        Context context = NotificationData.getInstance().getContext();
        // With no context the app ID is left as it is. When the rewrite to DEFAULT_APP_ID happens,
        // createComponentOtherNoti later keeps the app name and thumbnail even for an app already
        // stored in the database.
        if (context != null && NotiUtil.isMessageSupport4DirectBoot(sNotification.getPackage(), context)) {
            notificationInfo.setAppId(Constants.DEFAULT_APP_ID);
            NSLog.v(TAG, "[FBE] Message new app id = " + notificationInfo.getAppId());
        }

        // Only the V2 SDK source uses the fixed attribute list; every other source goes through
        // the field-by-field builder.
        return sNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK
                ? createComponetV2SDK(notificationInfo, notificationSequenceNumber, sNotification)
                : createComponentOtherNoti(notificationInfo, notificationSequenceNumber, sNotification);
    }

    /**
     * Unlike the forward path, this skips the direct-boot app ID rewrite and has no per-source
     * choice; it always builds the single-attribute error toast.
     */
    public NotiComponent makeForwardRichNotificationErrorToastComponent(
            NotificationInfo notificationInfo,
            int notificationSequenceNumber,
            NotificationUnit sNotification) {

        NSLog.d(TAG, "makeNotificationComponent(" + notificationInfo.getDeviceId() + ", " + Integer.toString(
                notificationInfo.getAppId()) + ", " + notificationSequenceNumber + ")");
        return createComponentORichNotificationErrorToast(notificationInfo, notificationSequenceNumber, sNotification);
    }

    /**
     * Works in three phases that must stay in step. First it sets one flag per optional field,
     * then it counts the array length from those flags, and then it fills the array by appending
     * one ID per flag. A new attribute needs a flag, a length increment and exactly one write. A
     * missing increment overruns the array, and a missing write leaves a trailing zero ID. The
     * fill order differs a little from the counting order, for example for the wear actions; only
     * the totals have to match.
     */
    private NotiComponent createComponentOtherNoti(NotificationInfo notificationInfo, int notificationSequenceNumber,
                                                   NotificationUnit sNotification) {
        NSLog.FUNC_START(TAG, "createComponentOtherNoti");

        // code for Components
        boolean remove_appname_thumbnail = false;
        boolean add_acc_launch_data = false;
        boolean add_host_launch_data = false;
        boolean add_customfield1 = false;
        boolean add_customfield2 = false;
        boolean add_itemDBID = false;
        // These two start true and are never cleared, so every result carries IDs 11 and 32 in
        // addition to the original components.
        boolean add_notificationID = true;
        boolean add_windowID = true;
        boolean add_contactName = false;
        boolean add_content_title = false;
        boolean add_content_text = false;
        boolean add_small_icon = false;
        boolean add_small_icon_only_uri = false;
        boolean add_large_icon = false;
        boolean add_large_icon_only_uri = false;
        boolean add_big_picture = false;
        boolean add_line = false;
        boolean add_summary_text = false;
        boolean add_big_text = false;
        boolean add_big_content_tile = false;
        boolean add_big_large_icon = false;
        boolean add_big_large_icon_only_uri = false;
        boolean add_info_text = false;
        boolean add_sub_text = false;
        boolean add_alert_type = false;
        boolean add_panel_actions = false;
        boolean add_wear_actions = false;
        boolean add_group_key = false;
        boolean add_sort_key = false;
        boolean add_all_flag = false;
        boolean add_image_list = false;
        boolean add_extra_extender = false;
        boolean update_bundle = false;
        boolean add_color = false;
        boolean add_messaging_style = false;
        boolean add_noti_category = false;

        int app_ID;
        int incremental_id;
        // Stays null when the stored JSON string does not parse; the parse error is only logged.
        // The object collects the icon URI updates written back at the end.
        JSONObject jsonObj = null;
        String jsonStr = sNotification.getJsonString();

        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            NSLog.d(TAG, "error writing object" + e.toString());
        }

        if (sNotification.getLaunchAccApplication() != null && sNotification.getLaunchAccApplication().length() > 0) {
            add_acc_launch_data = true;
        }

        if (sNotification.getLaunchApplication() != null && sNotification.getLaunchApplication().length() > 0) {
            add_host_launch_data = true;
        }

        app_ID = notificationInfo.getAppId();
        // The unit's own sequence number is the database key for the JSON update below. The
        // notificationSequenceNumber parameter goes only into the header.
        incremental_id = sNotification.getSequenceNumber(); // For database Key

        // A text attribute is added only when the field is not the empty string; the same test is
        // used for the line, summary, big text, big title, info and sub text fields below.
        if (!sNotification.getContentTitle().equals("")) {
            add_content_title = true;
        }

        if (!sNotification.getContentText().equals("")) {
            add_content_text = true;
        }

        // Exactly one of add_small_icon and add_small_icon_only_uri ends up true when a small icon
        // exists. For example, if the cache call returns false and send-all-image is off, ID 100
        // is sent instead of 18. With send-all-image on, 18 is sent regardless of the cache
        // result.
        if (sNotification.getSmallIcon() != null) {
            add_small_icon = sNotification.setIconUriByCacheDb(1, app_ID, -1); // pass invalid notificationSequenceNumber for generating random ID
            if (sNotification.isSendAllImage()) {
                add_small_icon = true; // temporarily set true to put it in UBM component list
            }
            if (!add_small_icon) {
                add_small_icon_only_uri = true;
            }
            // Each icon block combines its own result into update_bundle, so the flag is set when
            // any icon present updated the JSON.
            update_bundle |= sNotification.updateStringToJsonObject(jsonObj, "SMALL_ICON_URI", sNotification.getsmallIconURL());
        }

        // Same pattern as the small icon, with cache kind 2 and IDs 19 (full) or 101 (URI only).
        if (sNotification.getLargeIcon() != null) {
            add_large_icon = sNotification.setIconUriByCacheDb(2, app_ID, -1); // pass invalid notificationSequenceNumber for generating random ID
            if (sNotification.isSendAllImage()) {
                add_large_icon = true; // temporarily set true to put it in UBM component list
            }
            if (!add_large_icon) {
                add_large_icon_only_uri = true;
            }
            update_bundle |= sNotification.updateStringToJsonObject(jsonObj, "LARGE_ICON_URI", sNotification.getlargeIconURL());
        }

        if (sNotification.getBigpicture() != null) {
            add_big_picture = true;
        }

        if (!sNotification.getAddline().equals("")) {
            add_line = true;
        }

        if (!sNotification.getSummaryText().equals("")) {
            add_summary_text = true;
        }

        if (!sNotification.getBigText().equals("")) {
            add_big_text = true;
        }

        if (!sNotification.getBigContentTitle().equals("")) {
            add_big_content_tile = true;
        }

        // Same pattern again, with cache kind 3 and IDs 28 (full) or 102 (URI only).
        if (sNotification.getBigLargeIcon() != null) {
            add_big_large_icon = sNotification.setIconUriByCacheDb(3, app_ID, -1); // pass invalid notificationSequenceNumber for generating random ID
            if (sNotification.isSendAllImage()) {
                add_big_large_icon = true; // temporarily set true to put it in UBM component list
            }
            if (!add_big_large_icon) {
                add_big_large_icon_only_uri = true;
            }
            update_bundle |= sNotification.updateStringToJsonObject(jsonObj, "BIG_LARGE_ICON_URI", sNotification.getbigLargeIconURL());
        }

        if (!sNotification.getInfoText().equals("")) {
            add_info_text = true;
        }

        if (!sNotification.getExtraSubText().equals("")) {
            add_sub_text = true;
        }

        // Only the 43_PANEL source gets the alert type (31) and all-flag (36) attributes, and it
        // always gets them as a pair.
        if (sNotification.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL) {
            add_alert_type = true;
            add_all_flag = true;
        }

        if (sNotification.getActions().size() > 0) {
            add_panel_actions = true;
        }

        if (sNotification.getGroupKey() != null && !sNotification.getGroupKey().isEmpty()) {
            add_group_key = true;
        }

        if (sNotification.getSortKey() != null && !sNotification.getSortKey().isEmpty()) {
            add_sort_key = true;
        }

        // App name and thumbnail are sent once per app and device pair. On first sight the app is
        // recorded and its label, and for the Knox path its thumbnail, is filled in. On later
        // notifications IDs 6 and 7 are dropped. When the provider is null neither branch runs, so
        // remove_appname_thumbnail stays false and the app info is kept.
        if (NotificationData.getInstance().getDBProvider() != null) {
            AppData appData = NotificationData.getInstance().getDBProvider()
                    .getAppDataObjectByAppIDAndDevID(
                            Integer.toString(notificationInfo.getAppId()),
                            notificationInfo.getDeviceId()); // check if the app is already saved in DB

            if (appData == null) { // Thumnail information has not been saved yet.
                NSLog.d(TAG, "AppData == null, --> Store App. info in DB");
                // Recording the app here with a placeholder thumbnail value is what makes the next
                // notification from the same app and device take the else branch below.
                NotificationData.getInstance().getDBProvider().addAppDataInfo( // Store App
                        Integer.toString(notificationInfo.getAppId()),
                        sNotification.getPackage(),
                        "thumbnailURL", // Dummy URI for check
                        2,
                        notificationInfo.getDeviceId());

                // A non-zero user ID on Lollipop or later resolves the label and a badged icon
                // through that user's package query. Otherwise only the label is taken from the
                // package name.
                if (sNotification.getNotificationUserId() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getAppInfoKnox(sNotification);
                } else {
                    sNotification.setAppLabel(CommonUtil.getAppNameFromPackageName(sNotification.getPackage()));
                }
            } else {  //APP Info already exists in DB
                if (Constants.DEFAULT_APP_ID != notificationInfo.getAppId()) {
                    // B1 and B2 alert sources keep the app name and thumbnail even when the app is
                    // already stored.
                    if (sNotification.getSource() != NotificationSource.NOTIFICATION_SOURCE_B1_ALERT && sNotification.getSource() != NotificationSource.NOTIFICATION_SOURCE_B2_ALERT) {
                        remove_appname_thumbnail = true;
                    }
                } else {
                    // for FBE (Direct Boot mode) - Do not remove thumbnail & appname
                    NSLog.d(TAG, "[FBE] DEFAULT_APP_ID. force set package name");
                    sNotification.setAppLabel(CommonUtil.getAppNameFromPackageName(sNotification.getPackage()));
                }

                NSLog.d(TAG, "remove_appname_thumbnail = " + (remove_appname_thumbnail ? "true, -> App. Info. should not be transfered." : "false, -> App. Info. should be transfered."));
            }
        }


        if (sNotification.getCustomField1() != null && sNotification.getCustomField1().length() > 0) {
            add_customfield1 = true;
        }

        if (sNotification.getCustomField2() != null && sNotification.getCustomField2().length() > 0) {
            add_customfield2 = true;
        }

        if (sNotification.getAppliedItemDBID() != -1) {
            add_itemDBID = true;
        }

        if (sNotification.getContactName() != null && sNotification.getContactName().length() > 0) {
            add_contactName = true;
        }

        if (sNotification.getExtraExtender() != null && sNotification.getExtraExtender().length() > 0) {
            add_extra_extender = true;
        }
        if (sNotification.getWearExtender() != null && sNotification.getWearExtender().length() > 0) {
            add_wear_actions = true;
        }

        // the code to combine the imageUri and its image data.
        if (sNotification.isSendAllImage() ) {
            if (sNotification.getAllImageUris() != null && !sNotification.getAllImageUris().isEmpty()) {
                sNotification.setImageUriResponse(createImageBytes(sNotification.getAllImageUris()));
            }
        } else {
            if (sNotification.getImageForSendUris() != null && !sNotification.getImageForSendUris().isEmpty()) {
                sNotification.setImageUriResponse(createImageBytes(sNotification.getImageForSendUris()));
            }
        }

        // A packet always starts with one count byte, so a length above 1 means at least one image
        // entry was packed. For example, if no URI had cached data, the packet is the single count
        // byte and ID 40 is not added.
        if (sNotification.getImageUriResponseByte() != null && sNotification.getImageUriResponseByte().length > 1) {
            add_image_list = true;
        }

        // A color of 0 is treated as no color.
        if (sNotification.getColor() != 0) {
            add_color = true;
        }

        if (sNotification.getMessagingStyle() != null) {
            add_messaging_style = true;
        }

        if (sNotification.getCategory() != null) {
            add_noti_category = true;
        }

        // Set only when one of the three icon blocks reported a change to the JSON; the updated
        // JSON is then written back under the unit's sequence number.
        if (update_bundle) {
            NotificationData.getInstance().getDBProvider().updateNotificationJsonString(incremental_id, jsonObj.toString());
        }

        // Counting starts from the original component count and adds one slot per flag set above.
        int new_length = notificationInfo.getComponent().length;

        // at the end of original notification component, attach more components for accessory only information
        if (add_acc_launch_data) {
            new_length++;
        }

        if (remove_appname_thumbnail) { // app name and app thumbnail cannot be delivered for some notifications
            // Two slots are taken away to match the two IDs, 6 and 7, that the copy loop below
            // skips. For example, 8 original components plus accessory launch, notification ID,
            // window ID, title and text, with removal on, gives 8 + 1 - 2 + 1 + 1 + 1 + 1 = 11.
            new_length = new_length - 2;
        }

        if (add_host_launch_data) {
            new_length++;
        }

        if (add_customfield1) {
            new_length++;
        }

        if (add_customfield2) {
            new_length++;
        }

        if (add_itemDBID) {
            new_length++;
        }

        if (add_notificationID) {
            new_length++;
        }

        if (add_windowID) {
            new_length++;
        }

        if (add_contactName) {
            new_length++;
        }

        if (add_content_title) {
            new_length++;
        }

        if (add_content_text) {
            new_length++;
        }

        if (add_small_icon) {
            new_length++;
        }

        if (add_small_icon_only_uri) {
            new_length++;
        }

        if (add_large_icon) {
            new_length++;
        }

        if (add_large_icon_only_uri) {
            new_length++;
        }

        if (add_big_picture) {
            new_length++;
        }

        if (add_line) {
            new_length++;
        }

        if (add_summary_text) {
            new_length++;
        }

        if (add_big_text) {
            new_length++;
        }

        if (add_big_content_tile) {
            new_length++;
        }

        if (add_big_large_icon) {
            new_length++;
        }

        if (add_big_large_icon_only_uri) {
            new_length++;
        }

        if (add_info_text) {
            new_length++;
        }

        if (add_sub_text) {
            new_length++;
        }

        if (add_alert_type) {
            new_length++;
        }

        if (add_panel_actions) {
            new_length++;
        }

        if (add_group_key) {
            new_length++;
        }

        if (add_sort_key) {
            new_length++;
        }

        if (add_wear_actions) {
            new_length++;
        }

        if (add_all_flag) {
            new_length++;
        }

        if (add_extra_extender) {
            new_length++;
        }

        if (add_image_list) {
            new_length++;
        }

        if (add_color) {
            new_length++;
        }
        if (add_messaging_style) {
            new_length++;
        }

        if (add_noti_category) {
            new_length++;
        }

        // Sized exactly from the count above, so every slot is written by the copy loop plus the
        // appends.
        int[] notification_components = new int[new_length];

        int pos = 0;
        // Original components keep their relative order and come first; the accessory-only IDs are
        // appended after them.
        for (int i = 0; i < notificationInfo.getComponent().length; i++) {
            // application name is not sent when app info is removed
            if (notificationInfo.getComponent()[i] == 6 && remove_appname_thumbnail) {
                continue;
            }

            // application thumbnail is not sent when app info is removed
            if (notificationInfo.getComponent()[i] == 7 && remove_appname_thumbnail) {
                continue;
            }

            notification_components[pos++] = notificationInfo.getComponent()[i];
        }

        // Each append below writes the ID for one flag counted above, in the order in which the
        // receiver sees them.
        if (add_acc_launch_data) {
            notification_components[pos++] = 9;
        }

        if (add_host_launch_data) {
            notification_components[pos++] = 10;
        }

        if (add_customfield1) {
            notification_components[pos++] = 12;
        }

        if (add_customfield2) {
            notification_components[pos++] = 13;
        }

        if (add_itemDBID) {
            notification_components[pos++] = 14;
        }

        if (add_notificationID) {
            notification_components[pos++] = 11;
        }

        if (add_windowID) {
            notification_components[pos++] = 32;
        }

        if (add_contactName) {
            notification_components[pos++] = 15;
        }

        if (add_content_title) {
            notification_components[pos++] = 26;
        }

        if (add_content_text) {
            notification_components[pos++] = 27;
        }

        if (add_small_icon) {
            notification_components[pos++] = 18;
        }

        if (add_small_icon_only_uri) {
            notification_components[pos++] = 100;
        }

        if (add_large_icon) {
            notification_components[pos++] = 19;
        }

        if (add_large_icon_only_uri) {
            notification_components[pos++] = 101;
        }

        if (add_big_picture) {
            notification_components[pos++] = 23;
        }

        if (add_line) {
            notification_components[pos++] = 25;
        }

        if (add_summary_text) {
            notification_components[pos++] = 21;
        }

        if (add_big_text) {
            notification_components[pos++] = 22;
        }

        if (add_big_content_tile) {
            notification_components[pos++] = 24;
        }

        if (add_big_large_icon) {
            notification_components[pos++] = 28;
        }

        if (add_big_large_icon_only_uri) {
            notification_components[pos++] = 102;
        }

        if (add_info_text) {
            notification_components[pos++] = 29;
        }

        if (add_sub_text) {
            notification_components[pos++] = 30;
        }

        if (add_alert_type) {
            notification_components[pos++] = 31;
        }

        if (add_panel_actions) {
            notification_components[pos++] = 16;
        }

        if (add_group_key) {
            notification_components[pos++] = 33;
        }

        if (add_sort_key) {
            notification_components[pos++] = 34;
        }

        if (add_extra_extender) {
            notification_components[pos++] = 38;
        }

        if (add_image_list) {
            notification_components[pos++] = 40;
        }

        if (add_color) {
            notification_components[pos++] = 43;
        }
        if (add_messaging_style) {
            notification_components[pos++] = 44;
        }

        if (add_wear_actions) {
            notification_components[pos++] = 41;
        }

        if (add_all_flag) {
            notification_components[pos++] = 36;
        }

        // notification_noti category
        if (add_noti_category) {
            notification_components[pos++] = 45;
        }

        // Replaces the caller's component array, so the NotificationInfo passed in now describes
        // the message being built.
        notificationInfo.setComponent(notification_components);
        NotiComponent notification_component = new NotiComponent();

        // set header
        notification_component.getHeaderComponent().setUrgent(sNotification.getUrgentStatus() == 1);
        notification_component.getHeaderComponent().setCategoryID(0);
        notification_component.getHeaderComponent().setAppID(notificationInfo.getAppId());
        notification_component.getHeaderComponent().setNotificationSequenceNumber(notificationSequenceNumber);
        notification_component.setNotificationInfo(notificationInfo);


        // A pop-up notification gets header type 0; all others get type 5.
        if (sNotification.getIsPopUp()) {
            notification_component.getHeaderComponent().setType(0);
        } else {
            notification_component.getHeaderComponent().setType(5);
        }


        // Read after setComponent so the count matches the final array, including the appended and
        // removed IDs.
        notification_component.getHeaderComponent().setAttributeCount(notificationInfo.getComponent().length);

        // Sources below 5 pass through unchanged. Higher values are folded into one of two panel
        // sources by whether a pending intent exists. For example, source 3 stays 3, while source
        // 7 with a pending intent becomes PANEL_WITH_PENDINGINTENT.
        if (sNotification.getSource() < 5) {
            notification_component.getHeaderComponent().setSource(sNotification.getSource());
        } else {
            if (sNotification.getPendingIntent() != null) {
                notification_component.getHeaderComponent().setSource(NotificationSource.NOTIFICATION_SOURCE_PANEL_WITH_PENDINGINTENT);
            } else {
                notification_component.getHeaderComponent().setSource(NotificationSource.NOTIFICATION_SOURCE_PANEL_WITHOUT_PENDINGINTENT);
            }
        }

        return notification_component;
    }

    /**
     * Uses a fixed list of five IDs plus ID 32 when an associated notification ID is set. The
     * attribute count is therefore 5 when the associated ID is -1 and 6 otherwise. Unlike the
     * general builder it passes the source through unchanged, uses category 18 and makes no
     * database writes.
     */
    private NotiComponent createComponetV2SDK(
            NotificationInfo notificationInfo, int notificationSequenceNumber, NotificationUnit sNotification) {

        NSLog.d(TAG, "createComponetV2SDK()");
        // Built as a list because the last entry is optional, then copied into the int array that
        // setComponent takes.
        List<Integer> noti_component_list = new ArrayList<Integer>();
        noti_component_list.add(0);
        noti_component_list.add(3);
        noti_component_list.add(7);
        noti_component_list.add(21);
        noti_component_list.add(22);

        if (sNotification.getAssociatedNotiID() != -1) {
            noti_component_list.add(32);
        }

        int[] notification_components = new int[noti_component_list.size()];

        int pos = 0;
        for (Integer component : noti_component_list) {
            notification_components[pos++] = component;
        }

        notificationInfo.setComponent(notification_components);
        NSLog.d(TAG, "current Source value : " + sNotification.getSource());
        NotiComponent notification_component = new NotiComponent();

        notification_component.getHeaderComponent().setUrgent(sNotification.getUrgentStatus() == 1);
        notification_component.getHeaderComponent().setSource(sNotification.getSource());
        notification_component.getHeaderComponent().setCategoryID(18);
        notification_component.getHeaderComponent().setAppID(notificationInfo.getAppId());
        notification_component.getHeaderComponent().setNotificationSequenceNumber(notificationSequenceNumber);
        notification_component.setNotificationInfo(notificationInfo);

        if (sNotification.getIsPopUp()) {
            notification_component.getHeaderComponent().setType(0);
        } else {
            notification_component.getHeaderComponent().setType(5);
        }

        notification_component.getHeaderComponent().setAttributeCount(notificationInfo.getComponent().length);

        return notification_component;
    }

    //rich_notification processing related
    private NotiComponent createComponentORichNotificationErrorToast(
            NotificationInfo notificationInfo, int notificationSequenceNumber, NotificationUnit sNotification) {

        // Strips the "uuid" key from the rich JSON before sending. A null or empty string, or one
        // that fails to parse, is left unchanged.
        NSLog.d(TAG, "createComponentORichNotificationErrorToast()");
        String richjson = sNotification.getRichjson();
        if(richjson != null && !richjson.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(richjson);
                jsonObj.remove("uuid");
                sNotification.setRichjson(jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The toast always carries the single ID 20, with header type 12 and category 18.
        int[] notification_components = new int[1];
        notification_components[0] = 20;
        notificationInfo.setComponent(notification_components);

        NSLog.d(TAG, "current Source value : " + sNotification.getSource());
        NotiComponent notification_component = new NotiComponent();

        notification_component.getHeaderComponent().setUrgent(sNotification.getUrgentStatus() == 1);
        notification_component.getHeaderComponent().setSource(sNotification.getSource());
        notification_component.getHeaderComponent().setCategoryID(18);
        notification_component.getHeaderComponent().setAppID(notificationInfo.getAppId());
        notification_component.getHeaderComponent().setNotificationSequenceNumber(notificationSequenceNumber);
        notification_component.setNotificationInfo(notificationInfo);

        notification_component.getHeaderComponent().setType(12);
        notification_component.getHeaderComponent().setAttributeCount(notificationInfo.getComponent().length);

        return notification_component;
    }

    /**
     * Carries no attributes: the component array is null and the attribute count is 0. Header type
     * 2 and the window ID identify the target, while app ID 0, source -1 and device "DUMMY" fill
     * the required fields.
     */
    public NotiComponent makeSyncNotificationComponent(int notificationSequenceNumber, String associatedWindowId) {

        //Header component
        NotiHeaderComponent nhComp = new NotiHeaderComponent();
        nhComp.setAppID(0);
        nhComp.setAttributeCount(0);
        nhComp.setCategoryID(0);
        nhComp.setNotificationSequenceNumber(notificationSequenceNumber);
        nhComp.setType(2);
        nhComp.setUrgent(false);
        nhComp.setSource(-1);
        nhComp.setWindowID(associatedWindowId);


        //Info component
        NotificationInfo nInfo = new NotificationInfo();
        nInfo.setComponent(null);
        nInfo.setAppId(0);
        nInfo.setDeviceId("DUMMY");
        nInfo.setMaxByte(300);

        NotiComponent nComp = new NotiComponent();
        nComp.setHeaderComponent(nhComp);
        nComp.setNotificationInfo(nInfo);

        return nComp;
    }

    /**
     * Built the same way as the sync message; only header type 1 differs.
     */
    public NotiComponent makeDismissNotificationComponent(int notificationSequenceNumber, String associatedWindowId) {

        //Header component
        NotiHeaderComponent nhComp = new NotiHeaderComponent();
        nhComp.setAppID(0);
        nhComp.setAttributeCount(0);
        nhComp.setCategoryID(0);
        nhComp.setNotificationSequenceNumber(notificationSequenceNumber);
        nhComp.setType(1);
        nhComp.setUrgent(false);
        nhComp.setSource(-1);
        nhComp.setWindowID(associatedWindowId);


        //Info component
        NotificationInfo nInfo = new NotificationInfo();
        nInfo.setComponent(null);
        nInfo.setAppId(0);
        nInfo.setDeviceId("DUMMY");
        nInfo.setMaxByte(300);

        NotiComponent nComp = new NotiComponent();
        nComp.setHeaderComponent(nhComp);
        nComp.setNotificationInfo(nInfo);

        return nComp;
    }

    /**
     * Sends the sync without an associated window ID.
     */
    public NotiComponent makeSyncNotificationComponent(int notificationSequenceNumber) {
        return makeSyncNotificationComponent(notificationSequenceNumber, null);
    }

    /**
     * Sends the single ID 7 for the given app, with header type 6 and sequence number 0. The app
     * ID is set in both the info and the header.
     */
    public NotiComponent makeAppDataComponent(int appId) {
        int[] notification_components = new int[1];
        notification_components[0] = 7;

        //Info component
        NotificationInfo nInfo = new NotificationInfo();
        nInfo.setComponent(notification_components);
        nInfo.setAppId(appId);
        nInfo.setDeviceId("DUMMY");
        nInfo.setMaxByte(300);

        //Header component
        NotiHeaderComponent nhComp = new NotiHeaderComponent();
        nhComp.setAppID(appId);
        nhComp.setAttributeCount(nInfo.getComponent().length);
        nhComp.setCategoryID(0);
        nhComp.setNotificationSequenceNumber(0);
        nhComp.setType(6);
        nhComp.setUrgent(false);
        nhComp.setSource(-1);

        NotiComponent nComp = new NotiComponent();
        nComp.setHeaderComponent(nhComp);
        nComp.setNotificationInfo(nInfo);

        return nComp;
    }

    /**
     * The short form always uses acknowledgement type 13 and app ID 0, and passes stopId in the
     * window ID position.
     */
    public NotiComponent makeAckComponent(boolean success, int notificationSequenceNumber, int stopId) {
        return makeAckComponent(13, success, notificationSequenceNumber, stopId, 0);
    }

    /**
     * The window ID is carried as the info's device ID string; for example, windowID 42 becomes
     * "42". The header type is whatever ackType the caller passes.
     */
    public NotiComponent makeAckComponent(int ackType, boolean success, int notificationSequenceNumber, int windowID, int appID) {
        int[] notification_components = new int[1];

        // Success and failure differ only in the single attribute ID, 35 or 37.
        if (success) {
            notification_components[0] = 35; // success
        } else {
            notification_components[0] = 37; // failed
        }

        //Info component
        NotificationInfo nInfo = new NotificationInfo();
        nInfo.setComponent(notification_components);
        nInfo.setAppId(appID);
        nInfo.setDeviceId(String.valueOf(windowID));
        nInfo.setMaxByte(300);

        //Header component
        NotiHeaderComponent nhComp = new NotiHeaderComponent();
        nhComp.setAppID(appID);
        nhComp.setAttributeCount(nInfo.getComponent().length);
        nhComp.setCategoryID(0);
        nhComp.setNotificationSequenceNumber(notificationSequenceNumber);
        nhComp.setType(ackType);
        nhComp.setUrgent(false);
        nhComp.setSource(-1);

        NotiComponent nComp = new NotiComponent();
        nComp.setHeaderComponent(nhComp);
        nComp.setNotificationInfo(nInfo);

        return nComp;
    }

    /**
     * The single ID 0 asks for the service's creation time. It uses header type 12, the same type
     * as the rich error toast, with a null device ID.
     */
    public NotiComponent makeSendNSCreateTimeComponent() {
        int[] notification_components = new int[1];
        notification_components[0] = 0; // Current NS Created time.

        //Info component
        NotificationInfo nInfo = new NotificationInfo();
        nInfo.setComponent(notification_components);
        nInfo.setAppId(0);
        nInfo.setDeviceId(null);
        nInfo.setMaxByte(300);

        //Header component
        NotiHeaderComponent nhComp = new NotiHeaderComponent();
        nhComp.setAppID(0);
        nhComp.setAttributeCount(nInfo.getComponent().length);
        nhComp.setCategoryID(0);
        nhComp.setNotificationSequenceNumber(0);
        nhComp.setType(12);
        nhComp.setUrgent(false);
        nhComp.setSource(-1);

        NotiComponent nComp = new NotiComponent();
        nComp.setHeaderComponent(nhComp);
        nComp.setNotificationInfo(nInfo);

        return nComp;
    }


    /**
     * Packs the images as [count: 1 byte] followed by [URI length: 2 bytes][URI bytes][image
     * bytes] for each image. A URI is skipped, and not counted, when its cached data is missing,
     * its encoded form exceeds 65535 bytes or its lookup throws. For example, one cached image
     * with a 30-byte URI and 1000 bytes of data gives 1 + 2 + 30 + 1000 = 1033 bytes, with
     * packet[0] = 1.
     */
    @Nullable
    private static byte[] createImageBytes(@NonNull List<Uri> uriList) {
        // the code to combine the imageUri and its image data.
        byte[] packet = null;

        // Null is returned only for a null or empty list. Any other list yields at least the
        // one-byte count, even when every image is skipped.
        if (uriList == null || uriList.isEmpty()) {
            NSLog.e(TAG, "createImageBytes() uriList is null or empty!");
            return packet;
        }

        final int BYTES_UDB_LENGTH = 2;
        final int BYTES_IMAGE_COUNT = 1; //1byte totalImage down to 255

        int packageLength = BYTES_IMAGE_COUNT; // init with total counting requirement
        LinkedList<byte[]> imageUriBytes = new LinkedList<>();
        int totalAddedImageCount = 0;
        for (Uri uri : uriList) {
            NSLog.d(TAG, "[retrieve imageuris]Image Uri : " + uri.toString());
            try {
                byte[] imageData = NotificationData.getInstance().getDBProvider().getCachedImageByUri(uri);
                if (imageData == null) {
                    NSLog.w(TAG, "Query image result is null.");
                    continue;
                }

                byte[] encodedUri = CommonUtil.stringToByte(uri.toString());
                // Keeps the URI length within the two bytes written for it at the add below.
                if (encodedUri.length > 65535) {
                    NSLog.e(TAG, "encoded uri length is too long" + encodedUri.length);
                    continue;
                }

                // The length and the three pieces are recorded together, so packageLength always
                // equals 1 plus the total size of everything in imageUriBytes.
                packageLength += BYTES_UDB_LENGTH + encodedUri.length + imageData.length;
                imageUriBytes.add(CommonUtil.shortToByte((short) encodedUri.length));
                imageUriBytes.add(encodedUri);
                imageUriBytes.add(imageData);
                totalAddedImageCount++;
            } catch (Exception e) {
                NSLog.w(TAG, "Query image failed for " + uri, e);
            }
        }

        // The copy loop fills from index 1 to exactly packageLength, because the pieces were
        // summed into it as they were queued.
        packet = new byte[packageLength];
        int curr_it = BYTES_IMAGE_COUNT;
        packet[0] = (byte) totalAddedImageCount;  // must recalculate image count
        for (int i = 0; i < imageUriBytes.size(); i++) {
            byte[] data = imageUriBytes.get(i);
            System.arraycopy(data, 0, packet, curr_it, data.length);
            curr_it += data.length;
        }

        NSLog.d(TAG, "Image packet length" + packet.length);

        return packet;
    }

    /**
     * Resolves the package's launcher activities for the notification's user and uses the first
     * match. The label is set from its application info. The icon is badged for that user and
     * resized to 144x144 before being stored as the thumbnail. With no match, the label and
     * thumbnail are left untouched.
     */
    private void getAppInfoKnox(NotificationUnit sNotification) {
        Intent appListIntent = new Intent(Intent.ACTION_MAIN, null);
        appListIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appListIntent.setPackage(sNotification.getPackage());

        Context context = NotificationData.getInstance().getContext();
        PackageManager pm = context.getPackageManager();

        // The per-user query with flags 0 finds the app as installed for that user profile rather
        // than for the calling user.
        List<ResolveInfo> totalAppInfo = PackageManagerFactory.get().queryIntentActivitiesAsUser(pm, appListIntent, 0, sNotification.getNotificationUserId());
        if (totalAppInfo != null && totalAppInfo.size() > 0) {
            String appLabel = totalAppInfo.get(0).activityInfo.applicationInfo.loadLabel(pm).toString();
            sNotification.setAppLabel(appLabel);

            Drawable icon = totalAppInfo.get(0).loadIcon(pm);
            icon = CommonUtil.getDrawableWithBadge(sNotification.getNotificationUserId(), icon);
            if (icon == null) {
                NSLog.d(TAG, "icon drawable is null -" + appLabel);
            } else {
                sNotification.setThumbnail(CommonUtil.convertResizeBitmapToByte(
                        CommonUtil.convertDrawableToBitmap(icon), 144, 144));
                NSLog.e(TAG, "KNOX app info LABEL : " + appLabel + " icon:" + icon.toString());
            }
        }
    }

}
