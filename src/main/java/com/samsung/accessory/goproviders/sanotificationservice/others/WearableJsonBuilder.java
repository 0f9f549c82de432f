/*
 * Turns a notification's wearable-extender data into the JSON strings sent to a wearable device,
 * with images replaced by content URIs instead of inline data. buildJson writes the actions, the
 * content icon, the hide-icon hint, the background and the flattened page list (through
 * pagesToJson), while buildExtraJson writes priority, visibility, style and content action as a
 * separate string. Every image goes through getCachedImageUri, which hashes the bytes, stores
 * unseen images in the database cache and records their URIs in two static lists. Those lists are
 * cleared at the start of each buildJson, so getImageForSendUris and getAllImageUris reflect only
 * the latest buildJson call and must be read before the next one.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.Notification;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.util.Base64;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableJsonBuilder {
    private static final String TAG = "WearableJsonBuilder";
    private static final String ACTION_TITLE = "title";
    private static final String ACTIONS = "actions";
    private static final String ACTION_ID = "action_id";
    private static final String ACTION_REMOTEINPUTS = "remote_inputs";
    private static final String ACTION_ICON_URI = "icon_uri";
    private static final String WEARABLE_BACKGROUND_URI = "background_uri";
    private static final String START_SCROLL_BOTTOM = "start_scroll_bottom";
    private static final String CONTENT_ICON_URI = "content_icon_uri";
    private static final String HINT_HIDE_ICON = "hint_hide_icon";
    private static final String CONTENT_ACTION = "content_action";
    private static final String PAGE = "page";
    private static final String PRIORITY = "priority";
    private static final String VISIBILITY = "visibility";
    private static final String STYLE = "style";

    private static final String EXTRA_TITLE_BIG = "extra_title_big";
    private static final String EXTRA_SMALL_ICON_URI = "extra_small_icon_uri";
    private static final String EXTRA_LARGE_ICON_URI = "extra_large_icon_uri";
    private static final String EXTRA_LARGE_ICON_BIG_URI = "extra_big_large_icon_uri";
    private static final String EXTRA_TEXT = "extra_content_text";
    private static final String EXTRA_BIG_TEXT = "big_text";
    private static final String EXTRA_PICTURE_URI = "extra_picture_uri";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String REMOTEINPUT_LABEL = "label";
    private static final String REMOTEINPUT_ALLOW_FREE_INPUT = "allow_free_input";
    private static final String REMOTEINPUT_KEY = "key";
    private static final String REMOTEINPUT_CHOICES = "choices";

    /**
     * URIs of images newly inserted into the cache during the current buildJson run; an image
     * found already cached is not added here.
     */
    private static final List<Uri> imageUris = new ArrayList<Uri>(100);
    /**
     * URIs of every image referenced during the current run, new or already cached, kept free of
     * duplicates by the contains check in getCachedImageUri.
     */
    private static final ArrayList<Uri> allImageUris = new ArrayList<Uri>(100);

    /**
     * Build JSON Parameters (actions, content icon, hint, background and pages)
     *
     * @param actions         a list of actions
     * @param wearablePages   a list of wearable pages
     * @param backGround      a background bitmap
     * @param contentIcon     a bitmap for content
     * @param isHintHideIcon,   a hint whether or not  hide icon
     * @return JSON object expected for wearable devices.
     * @throws JSONException
     */
    public static String buildJson(String packagenName, List<WearableAction> actions, List<Notification> wearablePages,
                                   Bitmap backGround, Bitmap contentIcon, boolean isHintHideIcon) throws JSONException {
        // Both lists are emptied together when either holds entries, so URIs from a previous build
        // never appear in this build's results.
        if (imageUris.isEmpty() == false || allImageUris.isEmpty() == false) {
            imageUris.clear();
            allImageUris.clear();
        }

        JSONObject json = new JSONObject();

        if (actions != null && actions.size() > 0) {
            JSONArray actionArray = new JSONArray();
            for (WearableAction action : actions) {
                JSONObject jaction = new JSONObject();

                // The action icon is a resource id of the posting package, loaded as bytes from
                // that package's resources and then cached; when no URI comes back the icon_uri
                // key is simply left out.
                byte[] bitmapbyte = CommonUtil.getPackageResource(packagenName, action.getIcon());
                String resultURI = getCachedImageUri(bitmapbyte);
                if (resultURI != null) {
                    jaction.put(ACTION_ICON_URI, resultURI);
                }
                // action_id is the number WearableManager assigned, which the device sends back so
                // the matching executor can be found.
                jaction.put(ACTION_TITLE, action.getTitle());
                jaction.put(ACTION_ID, action.getId());
                NSLog.d(TAG, "action_id : " + action.getId() + " getIcon :" + action.getIcon());
                // remote_inputs is written only for actions that carry inputs, each one converted
                // by buildRemoteInput.
                if (action.hasRemoteInputs()) {
                    jaction.put(ACTION_REMOTEINPUTS, buildRemoteInputArray(action.getRemoteInputs()));
                }
                actionArray.put(jaction);
            }
            json.put(ACTIONS, actionArray);
        }
        if (contentIcon != null) {
            String resultURI = getCachedImageUri(CommonUtil.convertBitmapToByte(contentIcon));
            if (resultURI != null) {
                json.put(CONTENT_ICON_URI, resultURI);
            }

        }
        // hint_hide_icon is always written, unlike the image keys, which appear only when a URI
        // was obtained.
        json.put(HINT_HIDE_ICON, isHintHideIcon);
        if (backGround != null) {
            String resultURI = getCachedImageUri(CommonUtil.convertBitmapToByte(backGround));
            if (resultURI != null) {
                json.put(WEARABLE_BACKGROUND_URI, resultURI);
            }
        }

        // Pages are added last; pagesToJson writes the page key only when the list is non-null and
        // non-empty.
        pagesToJson(wearablePages, json, packagenName);
        String mResultStr = json.toString();

        return mResultStr;
    }

    /**
     * Build JSON EXTRA (Priority + visibility)
     *
     * @param noti Notification from which extra (notification priority, visibility) can be made.
     * @return JSON object expected for wearable devices.
     * @throws JSONException
     */
    public static String buildExtraJson(Notification noti) throws JSONException {

        JSONObject json = new JSONObject();
        // Priority is written on every Android version; visibility exists only from Lollipop on,
        // so older releases get a fixed 0 instead.
        json.put(PRIORITY, noti.priority);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            json.put(VISIBILITY, noti.visibility);
            Bundle bundle = NotificationCompat.getExtras(noti);

            if (bundle != null) {

                String template = bundle.getString(Notification.EXTRA_TEMPLATE);
                // mIndex is copied through unchanged and only when present in the extras.
                String index = bundle.getString("mIndex");
                // The template holds a class name in which '$' separates outer and nested class,
                // so the segment after the first '$' is taken:
                // android.app.Notification$BigTextStyle yields BigTextStyle. With several '$' only
                // the second segment is kept, a trailing '$' gives an empty segment that is
                // skipped, and a template without '$' adds no style key.
                String parsedTemplate = (template != null && template.indexOf('$') >= 0) ? template.split("\\$", -1)[1] : null;
                if (parsedTemplate != null && parsedTemplate.length() > 0) {
                    json.put(STYLE, parsedTemplate);
                }

                if(index != null){
                    json.put("mIndex", index);
                }

                // The line.chat.id value is copied under chatId as whatever type the bundle holds.
                if (bundle.containsKey("line.chat.id")) {
                    json.put("chatId", bundle.get("line.chat.id"));
                }
            }
        }else{
            json.put(VISIBILITY, 0);
        }
        NotificationCompat.WearableExtender wExtenter = new NotificationCompat.WearableExtender(noti);
        int contentAction = wExtenter.getContentAction();
        // -1 is treated as no content action, so the key is present only for a real action index.
        if (contentAction != -1) {
            json.put(CONTENT_ACTION, contentAction);
        }
        // version is a constant written last on every extra JSON.
        json.put("version", 1);
        return json.toString();
    }

    /**
     * Returns a content URI for the given image bytes, or null when the image was not cached and
     * inserting it failed. Images are looked up by the hash of their bytes, so identical images
     * across actions, pages and icons share one cache row and one URI.
     */
    public static String getCachedImageUri(byte[] imageBinary) {
        String result = null;
        String imageHash = CommonUtil.generateHash(imageBinary);
        // The lookup and the insert use fixed argument values; only the hash and, for inserts, the
        // bytes vary between calls.
        long uriId = NotificationData.getInstance().getDBProvider().isImageCached("", imageHash, 5, "", -1);

        // -1 from the lookup means no cached entry, and -1 from the insert means it failed, in
        // which case result stays null and nothing is recorded.
        if (uriId == -1) {
            uriId = NotificationData.getInstance().getDBProvider().addImageToCache(-1, "", 5, imageHash, imageBinary, "");
            if (uriId != -1) {
                NSLog.d(TAG, "image cached add both uri list, uriID=" + uriId);
                // A freshly cached image goes into both lists: imageUris marks it as new in this
                // build, allImageUris records that this build references it.
                imageUris.add(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                allImageUris.add(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId));
                result = "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId;
            }
        } else {
            // A hit means the row existed before this call, from an earlier build or an earlier
            // image of this one, so only allImageUris is updated, and only once.
            NSLog.v(TAG, "already cached add one uri list, uriID=" + uriId);
            Uri imageUri = Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId);
            if (!allImageUris.contains(imageUri))
                allImageUris.add(imageUri);
            result = "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/" + uriId;
        }
        return result;
    }

    /**
     * Keeps the order of the input array, so the device sees inputs in the order the notification
     * declared them.
     */
    private static JSONArray buildRemoteInputArray(RemoteInput[] remoteInputs) throws JSONException {
        JSONArray remoteInputArray = new JSONArray();
        for (RemoteInput remote : remoteInputs) {
            remoteInputArray.put(buildRemoteInput(remote));
        }
        return remoteInputArray;
    }

    private static JSONObject buildRemoteInput(RemoteInput remoteInput) throws JSONException {
        JSONObject remoteInputObject = new JSONObject();
        // The label is converted with toString, so any text styling in the CharSequence is
        // dropped; the free-form flag is sent as 1 or 0 instead of a boolean.
        remoteInputObject.put(REMOTEINPUT_LABEL, remoteInput.getLabel().toString());
        remoteInputObject.put(REMOTEINPUT_KEY, remoteInput.getResultKey());
        remoteInputObject.put(REMOTEINPUT_ALLOW_FREE_INPUT, remoteInput.getAllowFreeFormInput() ? 1 : 0);
        CharSequence choices[] = remoteInput.getChoices();
        // A null choices array leaves the key out, while an empty non-null array is written as [].
        if (choices != null) {
            JSONArray choicesArray = new JSONArray();
            for (CharSequence choice : choices) {
                choicesArray.put(choice.toString());
            }
            remoteInputObject.put(REMOTEINPUT_CHOICES, choicesArray);
        }
        return remoteInputObject;
    }

    /**
     * Compresses the bitmap to PNG at quality 100 and returns it as Base64 text, or null for a
     * null bitmap. The bitmap is recycled in the finally block, so it cannot be drawn or reused
     * after this call, even when compression threw.
     */
    private static String encodeBitmap(Bitmap bitmap) {

        String contentIconBase64 = null;
        if (bitmap == null) {
            NSLog.e(TAG, "decoding bitmap failed.");
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] iconArray = byteArrayOutputStream.toByteArray();
                contentIconBase64 = Base64.encodeToString(iconArray, Base64.DEFAULT);
            } finally {
                bitmap.recycle();

                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }

        }
        return contentIconBase64;
    }

    /**
     * Appends one JSON object per page under the page key, in list order. Text extras go through
     * CommonUtil.makeHtmlString, images become cache URIs through getCachedImageUri, and per-page
     * wearable settings come from a WearableExtender built on the page itself, reusing the
     * top-level key names for background, content icon, hide-icon hint and content action.
     */
    private static void pagesToJson(List<Notification> wearablePages, JSONObject json, String packagName) throws JSONException {
        if (wearablePages != null && wearablePages.size() > 0) {
            JSONArray pageArray = new JSONArray();
            for (Notification noti : wearablePages) {
                NSLog.d(TAG, "[Page TO JSON ]#n");

                Bundle extras = NotificationCompat.getExtras(noti);
                JSONObject pages = new JSONObject();

                // A page without extras still produces an object that carries the wearable
                // extender fields set below.
                if (extras != null) {
                    if (extras.containsKey(Notification.EXTRA_TITLE)) {
                        NSLog.d(TAG, "EXTRA_TITLE exist");

                        Object origin = extras.get(Notification.EXTRA_TITLE);

                        // containsKey is true for a key stored with a null value, so the value is
                        // checked before conversion.
                        if(origin != null){
                            String title = CommonUtil.makeHtmlString(origin, true);
                            pages.put(EXTRA_TITLE, title);
                        }
                    }
                    if (extras.containsKey(Notification.EXTRA_TITLE_BIG)) {
                        NSLog.d(TAG, "EXTRA_TITLE_BIG exist");

                        Object origin = extras.get(Notification.EXTRA_TITLE_BIG);

                        if(origin != null){
                            String bigTitle = CommonUtil.makeHtmlString(origin, true);
                            pages.put(EXTRA_TITLE_BIG, bigTitle);

                        }

                    }
                    if (extras.containsKey(Notification.EXTRA_TEXT)) {
                        if(extras.get(Notification.EXTRA_TEXT) != null) {
                            NSLog.d(TAG, "EXTRA_TEXT exist");

                            Object origin = extras.get(Notification.EXTRA_TEXT);

                            if (origin != null) {
                                String text = CommonUtil.makeHtmlString(origin, true);
                                pages.put(EXTRA_TEXT, text);
                            }
                        }
                    }
                    if (extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
                        if(extras.get(Notification.EXTRA_BIG_TEXT) != null) {
                            NSLog.d(TAG, "EXTRA_BIG_TEXT exist");

                            Object origin = extras.get(Notification.EXTRA_BIG_TEXT);

                            if(origin != null) {
                                String bigText = CommonUtil.makeHtmlString(origin, true);
                                pages.put(EXTRA_BIG_TEXT, bigText);
                                NSLog.d(TAG, "[Extra big Text : ] length:" + bigText.length());
                            }
                        }
                    }
                    if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                        NSLog.d(TAG, "EXTRA_PICTURE exist");

                        // The picture is cast straight to Bitmap, unlike the large icons below,
                        // which are checked with instanceof and skipped when they are not Bitmaps.
                        String resultURI = getCachedImageUri(CommonUtil.convertBitmapToByte((Bitmap) extras.getParcelable(Notification.EXTRA_PICTURE)));
                        if (resultURI != null) {
                            pages.put(EXTRA_PICTURE_URI, resultURI);
                        }

                    }
                    if (extras.containsKey(Notification.EXTRA_LARGE_ICON_BIG)) {
                        NSLog.d(TAG, "EXTRA_LARGE_ICON_BIG exist");

                        Object bigLargeIcon = extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG);
                        String resultURI = (bigLargeIcon instanceof Bitmap) ? getCachedImageUri(CommonUtil.convertBitmapToByte((Bitmap) bigLargeIcon)) : null;
                        if (resultURI != null) {
                            pages.put(EXTRA_LARGE_ICON_BIG_URI, resultURI);
                        }
                    }
                    if (extras.containsKey(Notification.EXTRA_LARGE_ICON)) {
                        NSLog.d(TAG, "EXTRA_LARGE_ICON exist");

                        Object largeIcon = extras.getParcelable(Notification.EXTRA_LARGE_ICON);
                        String resultURI = (largeIcon instanceof Bitmap) ? getCachedImageUri(CommonUtil.convertBitmapToByte((Bitmap) largeIcon)) : null;
                        NSLog.d(TAG, "EXTRA_SMALL_ICON from parcelable -> Bitmap");
                        if (resultURI != null) {
                            pages.put(EXTRA_LARGE_ICON_URI, resultURI);
                        }
                    }
                    if (extras.containsKey(Notification.EXTRA_SMALL_ICON)) {
                        NSLog.d(TAG, "EXTRA_SMALL_ICON exist");

                        // EXTRA_SMALL_ICON holds a resource id in the posting package; 0 means no
                        // resource and is skipped, and a failed lookup only logs.
                        if (extras.getInt(Notification.EXTRA_SMALL_ICON) != 0) {
                            byte[] resIntByte = CommonUtil.getPackageResource(packagName, extras.getInt(Notification.EXTRA_SMALL_ICON));

                            if(resIntByte != null) {
                                String resultURI = getCachedImageUri(resIntByte);

                                if (resultURI != null) {
                                    pages.put(EXTRA_SMALL_ICON_URI, resultURI);
                                }
                            }else{
                                NSLog.e(TAG, "EXTRA_SMALL_ICON is null");
                            }
                        }else{
                            NSLog.d(TAG, "EXTRA_SMALL_ICON is 0");
                        }
                    }
                }

                NotificationCompat.WearableExtender se = new NotificationCompat.WearableExtender(noti);

                NSLog.d(TAG, "getStartScrollBottom() : " + se.getStartScrollBottom());
                // start_scroll_bottom and hint_hide_icon are written for every page, while
                // background, content icon and content action appear only when set.
                pages.put(START_SCROLL_BOTTOM, se.getStartScrollBottom());
                if (se.getBackground() != null) {
                    NSLog.d(TAG, "background exist");

                    String resultURI = getCachedImageUri(CommonUtil.convertBitmapToByte(se.getBackground()));
                    if (resultURI != null) {
                        pages.put(WEARABLE_BACKGROUND_URI, resultURI);
                    }
                }
                // The content icon is a resource id resolved against packagName, so it must be the
                // package that posted the notification.
                if (se.getContentIcon() != 0) {
                    NSLog.d(TAG, "getContentIcon exist"+se.getContentIcon());

                    byte[] bitmapbyte = CommonUtil.getPackageResource(packagName, se.getContentIcon());
                    String resultURI = getCachedImageUri(bitmapbyte);
                    if (resultURI != null) {
                        pages.put(CONTENT_ICON_URI, resultURI);
                    }
                }
                NSLog.d(TAG, "getHintHideIcon exist"+se.getHintHideIcon());
                pages.put(HINT_HIDE_ICON, se.getHintHideIcon());
                if (se.getContentAction() != -1) {
                    NSLog.d(TAG, "getContentAction exist"+se.getContentAction());
                    pages.put(CONTENT_ACTION, se.getContentAction());
                }
                pageArray.put(pages);
            }
            json.put(PAGE, pageArray);
            NSLog.v(TAG, "[Page TO JSON ]# END");
        }
    }

    /**
     * Returns the live static list, not a copy; the next buildJson clears it, so callers finish
     * with it before building again.
     */
    public static List<Uri> getImageForSendUris() {
        return imageUris;
    }

    /**
     * Same live list as allImageUris, also cleared by the next buildJson.
     */
    public static ArrayList<Uri> getAllImageUris() {
        return allImageUris;
    }
}
