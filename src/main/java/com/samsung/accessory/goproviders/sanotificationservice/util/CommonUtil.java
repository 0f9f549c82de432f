/*
 * Static helpers for the notification service: reading device state (screen, keyguard, cover,
 * dock), waking the screen and launching apps or pending intents, turning app icons into PNG or
 * JPEG bytes, shaping notification text into length-capped HTML, converting bundles and messaging
 * data to JSON, and packing numbers into big-endian bytes. Most methods get the Android Context
 * from NotificationData.getInstance(). When that singleton or its context is absent they return a
 * neutral value (false, null, "" or nothing), so the shared NotificationData must be set up before
 * these calls do anything. Icons flow from a package resource or drawable, to a Bitmap, to
 * convertBitmapToByte, which hands bitmaps over 1 MB to the 360-pixel-wide scaler.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.util.Base64;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Cap used by both makeHtml methods. Longer text is cut to NOTI_TEXT_MAX_LENGTH - 1
     * characters, so 3000 characters become 2047, while exactly 2048 are kept.
     */
    public static final int NOTI_TEXT_MAX_LENGTH = 2048;

    public static boolean gIsInitDone = false;
    public static long NSCreateTime = 0;

    /**
     * Returns false for the two models matched by isSamsungGEDModel before the manufacturer is
     * checked, so those models take the non-cover branch of isDeviceActive.
     */
    public static boolean isSamsungDevice() {
        if (isSamsungGEDModel()) {
            return false;
        }
        NSLog.d2(TAG, "isSamsungDevice()");

        return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    /**
     * True only when NotificationData exists, reports mute-pending support, and HMinterface
     * reports the screen off. A missing HMinterface counts as screen on, which yields false.
     */
    public static boolean isEnablePendingMuteFeature() {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null) {
            return false;
        }

        if (!notiData.isSupportMutePendingNoti()) {
            return false;
        }

        // enabled only while the screen is off
        HMinterface hmInterface = HMinterface.getInstance();
        if (hmInterface != null && !hmInterface.getScreenOnoff()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Substring match on Build.MODEL against two fixed model strings, so variants whose model
     * contains either string also match.
     */
    public static boolean isSamsungGEDModel() {
        String model = Build.MODEL;
        if (model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G"))) {
            NSLog.d(TAG, "SamsungGEDModel : " + model);
            return true;
        }

        return false;
    }

    /**
     * A notification counts as existing or updated only when its key equals the item's window id
     * (ignoring case) and its post time is not older than the item's. For example, with equal
     * keys, when=2000 against an item time of 1500 gives true, and when=1000 gives false.
     */
    public static boolean isExistOrUpdatedNoti(StatusBarNotification sbn, NotificationUnit item) {
        String sbnKey = CommonUtil.getKey(sbn);

        if (sbnKey == null || !sbnKey.equalsIgnoreCase(item.getWindowID())) {
            return false; // New noti, not exist
        }

        // exist noti, it should be removed and added
        Notification notification = sbn.getNotification();
        if (notification != null) {
            if (notification.when >= item.getTime()) {
                // Added because time is same or newer and window id is same
                return true;
            }
        }

        return false;
    }

    /**
     * On API 21 and later the platform key is used; earlier releases build an equivalent id from
     * package, id and tag through generateWindowId.
     */
    public static String getKey(StatusBarNotification sbn) {
        return Build.VERSION.SDK_INT >= 21 ? sbn.getKey() : generateWindowId(sbn.getPackageName(), sbn.getId(), sbn.getTag());
    }

    public static int generateGearAppID(NotificationApp app) {
        return generateGearAppID(app.getPackageName());
    }

    /**
     * The id is String.hashCode of the package name behind a fixed prefix, so it is stable across
     * runs, but distinct names can share an id.
     */
    public static int generateGearAppID(String packageName) {
        return ("Tizen" + packageName).hashCode();
    }


    /**
     * Exact, case-sensitive match. A null name returns false without touching the array.
     */
    public static boolean isContainPackage(String checkPackageName, String[] Packages) {
        if (checkPackageName != null) {
            for (String PackagesName : Packages) {
                if (checkPackageName.equals(PackagesName)) {
                    NSLog.i(TAG, "* " + checkPackageName + " is Inclued package");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty tag, or one equal to the literal placeholder, is left out. ("com.a", 5,
     * null) gives "com.a#5", and ("com.a", 5, "t") gives "com.a#5#t".
     */
    public static String generateWindowId(String packageName, int id, String tag) {
        if (tag == null || tag.equals("#%_VALUE_NULL_%#") || tag.isEmpty())
            return packageName + "#" + id;
        return packageName + "#" + id + "#" + tag;
    }

    /**
     * Screen and keyguard state are read once up front and shared by both branches. Only the
     * manufacturer branch consults dock and cover state from NotificationData.
     */
    public static boolean isDeviceActive() {
        //Device is active when the cover is open, the screen is on and the keyguard is not locked

        boolean isDeviceActive = false;
        NotificationData notiData = NotificationData.getInstance();
        boolean isScreenOn = isScreenOn();
        boolean isKeyLocked = isKeyLocked();
        //for SAMSUNG's model
        if (isSamsungDevice()) {
            // Docked is logged as active, but isDeviceActive is left false on this path.
            if (notiData.isDocked()) {
                NSLog.d(TAG, "DOCKED is ACTIVE");
            } else {
                boolean isCoverOpen = notiData.isCoverOpen();
                NSLog.d(TAG, "[P_STATUS] isDeviceActive() - isKeyLocked: " + isKeyLocked + " - isScreenOn: " + isScreenOn + " - isCoverOpen: " + isCoverOpen);

                //if isCoverOpen is true, isScreenOn is true and isKeyLocked is false
                if (isCoverOpen && isScreenOn && !isKeyLocked) {
                    NSLog.d2(TAG, "[P_STATUS] DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
                    isDeviceActive = true;
                } else {
                    NSLog.d2(TAG, ".[P_STATUS] INACTIVE");
                }
            }

        } else {
            //if isScreenOn is true and isKeyLocked is false
            NSLog.d(TAG, "[P_STATUS] isDeviceActive() - isKeyLocked: " + isKeyLocked + " - isScreenOn: " + isScreenOn);
            if (isScreenOn && !isKeyLocked) {
                NSLog.d2(TAG, "[P_STATUS] DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
                isDeviceActive = true;
            } else {
                NSLog.d2(TAG, ".[P_STATUS] INACTIVE");
            }
        }

        return isDeviceActive;
    }


    /**
     * Detects the style from the template class name stored in the extras. For example,
     * "android.app.Notification$MediaStyle" split on "$" yields "MediaStyle" at index 1.
     */
    public static boolean isMediaStyle(Notification noti) {
        boolean isMediaStyle = false;
        Bundle extras = NotificationCompat.getExtras(noti);
        if (extras != null) {
            String extra_template = extras.getString(Notification.EXTRA_TEMPLATE);
            if (extra_template != null) {
                NSLog.d(TAG, "extra_template : " + extra_template);
                try {
                    // A template with no "$" gives a one-element array, and the index-1 read
                    // throws, which the catch below turns into false.
                    extra_template = extra_template.split("\\$")[1];
                    if (extra_template != null && extra_template.equals("MediaStyle")) {
                        isMediaStyle = true;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return isMediaStyle;
    }

    /**
     * True whenever the system reports any active network, whether or not it can actually reach
     * the internet.
     */
    public static boolean getInternetStatus() {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return false;
        }
        ConnectivityManager mConnectivityManager;
        NetworkInfo mNetworkInfo;
        mConnectivityManager = (ConnectivityManager) notiData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        if (mNetworkInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the context is missing, the package is not installed, or any step throws.
     * A non-zero userId on API 21 and later gets the profile badge drawn over the icon.
     */
    public static Bitmap getThumbnailFromPackageName(String packageName, int userId) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return null;
        }
        try {
            Drawable imgDrawable = notiData.getContext().getPackageManager().getApplicationIcon(packageName);
            if (userId != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NSLog.i(TAG, "getDrawableWithBadge");
                imgDrawable = getDrawableWithBadge(userId, imgDrawable);
            }

            if (imgDrawable != null) {
                // Convert the Drawable to a Bitmap
                return convertDrawableToBitmap(imgDrawable);
            } else {
                NSLog.d(TAG, "drawable is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawableWithBadge(int userId, Drawable imgDrawable) {
        NSLog.i(TAG, "getDrawableWithBadge()");
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return null;
        }
        Drawable resultDrawalbe = imgDrawable;
        UserManager um = (UserManager) notiData.getContext().getSystemService(Context.USER_SERVICE);
        List<UserHandle> profiles = um.getUserProfiles();
        UserHandle userHandle = null;
        if (profiles != null) {
            for (UserHandle curHandle : profiles) {
                Integer identifier = UserHandleFactory.get().getIdentifier(curHandle);
                if (identifier == null) {
                    continue;
                }

                int curUserId = identifier;
                if (curUserId == userId) {
                    userHandle = curHandle;
                    break;
                }
            }

            if (userHandle != null) {
                resultDrawalbe = notiData.getContext().getPackageManager().getUserBadgedIcon(imgDrawable, userHandle);
            }
        }

        return resultDrawalbe;
    }

    /**
     * Returns "" when there is no context and "unknown" when the package lookup fails. Otherwise
     * it returns the installed app's label.
     */
    public static String getAppNameFromPackageName(String packageName) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return "";
        }
        String appName;
        ApplicationInfo ai = null;
        PackageManager pm = notiData.getContext().getPackageManager();

        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");
        NSLog.d(TAG, "getAppNameFromPackageName(" + packageName + ") returns : " + appName);
        return appName;
    }

    //Launches the app of the given package
    public static void LaunchAppFromPackageName(String packageName) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            NSLog.e(TAG, "context is null");
            return;
        }
        boolean bLock;
        // The lock state is read before wakeUpScreen, which may dismiss the keyguard, so bLock
        // reflects the state at the moment of the call.
        bLock = isKeyLocked();
        wakeUpScreen();

        if (packageName != null && packageName.length() > 0) {
            Intent intent = notiData.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            boolean bForeGround = isPackageInForeground(packageName);

            // A background app needs NEW_TASK to be started from this non-activity context.
            // SINGLE_TOP avoids stacking a second copy of a top activity.
            if (!bForeGround) {
                NSLog.d(TAG, "package in background");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }

            //nothing to launch when the package is already in the foreground and the keyguard is not locked
            if (!bLock && bForeGround) {
                NSLog.d(TAG, "package in foregfound and unlocked");
                NSLog.d(TAG, "bLock == false");
                NSLog.d(TAG, "bForeGround == true");
            } else if (intent != null) {
                NSLog.d(TAG, "startActivity(" + packageName + ") called");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                NSLog.d(TAG, "intent null");
            }
        } else {
            NSLog.d(TAG, "packageName is null");
        }

    }

    /**
     * Starts through the shared context; a missing context or an ActivityNotFoundException
     * silently does nothing.
     */
    private static void startActivity(Intent intent) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return;
        }

        try {
            notiData.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the pending intent was cancelled or sending throws. Otherwise it returns
     * true.
     */
    public static boolean launchPendingIntent(PendingIntent pIntent) {
        boolean retValue = true;
        try {

            pIntent.send();
        } catch (PendingIntent.CanceledException e) {
            NSLog.d(TAG, "launchPendingIntent CanceledException");
            e.printStackTrace();
            retValue = false;
        } catch (Exception excp) {
            NSLog.d(TAG, "launchPendingIntent Exception");
            excp.printStackTrace();
            retValue = false;
        }

        return retValue;
    }

    /**
     * Does nothing without a context; otherwise it delegates delivery to BroadcastHelper.
     */
    public static void sendBroadcast(Intent intent) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return;
        }

        BroadcastHelper.sendBroadcast(notiData.getContext(), intent);
    }

    /**
     * Sends the pending intent with a fill-in intent carrying data under "extra_action_data".
     * Request code 0 and the fill-in rules of PendingIntent decide what reaches the target.
     * Returns true only if send returns normally.
     */
    public static boolean launchPendingIntentWithExtras(PendingIntent pIntent, String data) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return false;
        }
        boolean retValue = false;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_action_data", data);

        try {
            pIntent.send(notiData.getContext(), 0, resultIntent);
            retValue = true;
        } catch (PendingIntent.CanceledException e) {
            NSLog.d(TAG, "launchPendingIntent CanceledException");
            e.printStackTrace();
        } catch (Exception excp) {
            NSLog.d(TAG, "launchPendingIntent Exception");
            excp.printStackTrace();
        }

        return retValue;
    }

    /**
     * If the screen is already on, only the keyguard is dismissed. Otherwise the wake-from-service
     * flag is set, and a full wake lock that forces the screen on is acquired with a 5000 ms
     * timeout, so it releases itself.
     */
    public static void wakeUpScreen() {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return;
        }
        final android.os.PowerManager pm = (android.os.PowerManager) notiData.getContext().getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            dismissKeyguard();
            return;
        } else {
            NotificationData.getInstance().setWakeUpFromNS(true);
            pm.newWakeLock(android.os.PowerManager.FULL_WAKE_LOCK | android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP, "CommonUtil").acquire(5 * 1000); //should turn on the screen
            NSLog.d(TAG, "wakelocked. Now calling dismiss()");
        }
    }

    /**
     * Reports false when no context is available, so callers treat an unknown state as unlocked.
     */
    private static boolean isKeyLocked() {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return false;
        }

        final KeyguardManager keyguardManager = (KeyguardManager) notiData.getContext().getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.isKeyguardLocked();
    }

    /**
     * Dismissal goes through the WindowManagerFactory wrapper rather than KeyguardManager
     * directly.
     */
    public static void dismissKeyguard() {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return;
        }
        final KeyguardManager keyguardManager = (KeyguardManager) notiData.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(keyguardManager);
    }

    /**
     * Uses PowerManager.isScreenOn up to API 19 (KitKat) and isInteractive after it.
     */
    public static boolean isScreenOn() {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return false;
        }
        final android.os.PowerManager pm = (android.os.PowerManager) notiData.getContext().getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? pm.isScreenOn() : pm.isInteractive();

    }

    /**
     * Compares, ignoring case, against the package of the top activity of the single most recent
     * task. An empty task list gives false, and so does a null packageName, through the catch.
     */
    private static boolean isPackageInForeground(String packageName) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return false;
        }
        String topPackage = null;
        ActivityManager activityManager = (ActivityManager) notiData.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            topPackage = runningTaskInfos.get(0).topActivity.getPackageName();
        }

        if (topPackage != null) {
            try {
                return packageName.equalsIgnoreCase(topPackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Decodes resource id from the other package's resources and badges it for userId above 0 on
     * API 21 and later. Returns PNG bytes, or null if any step throws.
     */
    public static byte[] getPackageResourceWithBadge(String package_name, int userId, int id) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return null;
        }
        Bitmap icon = null;
        byte[] icon_bytes = null;
        try {
            Context remote;
            // A package context with flags 0 is enough to read the other app's resources without
            // running its code.
            remote = notiData.getContext().createPackageContext(package_name, 0);

            icon = BitmapFactory.decodeResource(remote.getResources(), id);

            if (userId > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable imgDrawable = new BitmapDrawable(remote.getResources(), icon);
                Drawable resultDrawalbe = getDrawableWithBadge(userId, imgDrawable);
                icon = convertDrawableToBitmap(resultDrawalbe);
            }

            return convertBitmapToByte(icon);
        } catch (Exception e) {
            NSLog.d(TAG, e.getMessage());

        }
        return icon_bytes;
    }

    /**
     * Like getPackageResourceWithBadge without badging, but it also handles resources
     * BitmapFactory cannot decode, such as vector or XML drawables.
     */
    public static byte[] getPackageResource(String package_name, int id) {
        NotificationData notiData = NotificationData.getInstance();
        if (notiData == null || notiData.getContext() == null) {
            return null;
        }
        Bitmap icon = null;
        byte[] icon_bytes = null;
        Context remote;
        try {
            remote = notiData.getContext().createPackageContext(package_name, 0);

            icon = BitmapFactory.decodeResource(remote.getResources(), id);
            // BitmapFactory returns null for non-bitmap resources, so the drawable is drawn onto
            // an ARGB canvas instead. A non-positive intrinsic size becomes 1, so a shape with no
            // size yields a 1x1 bitmap rather than an exception.
            if (icon == null) {
                Drawable d = remote.getResources().getDrawable(id);
                icon = Bitmap.createBitmap(d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 1, d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }

            return convertBitmapToByte(icon);
        } catch (Exception e) {
            NSLog.e(TAG, e.getMessage());
        }

        return icon_bytes;
    }

    /**
     * Lower-case hex MD5 of the bytes. BigInteger drops leading zeros, so a digest starting with
     * 0x0F gives fewer than 32 characters.
     */
    public static String generateHash(byte[] image) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException();
        }
        md.update(image);
        return new BigInteger(1, md.digest()).toString(16);
    }

    /**
     * Spannable text becomes HTML with every span tag removed but inner text and other tags kept,
     * optionally prefixed with the span marker. Any other object becomes its toString. Both paths
     * cap the length as NOTI_TEXT_MAX_LENGTH describes. The index only labels the log lines.
     */
    public static String makeHtmlStringWithTags(Object extraString, Boolean isPrefix, int index) {
        String temp = null;
        // The check compares the exact simple class name, so other Spanned types such as
        // SpannedString take the plain toString path and lose their markup.
        if (extraString.getClass().getSimpleName().equals("SpannableString")) {
            SpannableString spanString = new SpannableString((CharSequence) extraString);
            if (spanString.length() > NOTI_TEXT_MAX_LENGTH) {
                spanString = new SpannableString(spanString.subSequence(0, NOTI_TEXT_MAX_LENGTH - 1));
            }
            String tempStart;
            temp = Html.toHtml(spanString);
            NSLog.privateInfo(TAG, "[span][" + index + "] before : " + temp, "[span][" + index + "] before : private content");
            // Removes opening span tags with any attributes and, next, the closing tags. For
            // example, "<p><span style=x>Hi</span></p>" becomes "<p>Hi</p>".
            Pattern start = Pattern.compile("<span[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            tempStart = start.matcher(temp).replaceAll("");
            Pattern end = Pattern.compile("</span>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            temp = end.matcher(tempStart).replaceAll("");
            NSLog.privateInfo(TAG, "[span][" + index + "] after : " + temp, "[span][" + index + "] after : private content");
            if (isPrefix) {
                tempStart = "<*#samsung.v1.span#>";
                temp = tempStart.concat(temp);
                NSLog.privateInfo(TAG, "[span][" + index + "] ret : " + temp, "[span][" + index + "] ret : private content");
            }
        } else {
            temp = extraString.toString();
            if (temp.length() > NOTI_TEXT_MAX_LENGTH) {
                temp = temp.substring(0, NOTI_TEXT_MAX_LENGTH - 1);
            }
        }
        return temp;
    }

    /**
     * Same as makeHtmlStringWithTags, except the HTML from Html.toHtml keeps its span tags.
     */
    public static String makeHtmlString(Object extraString, Boolean isPrefix) {
        SpannableString spanString;
        String temp = null;
        if (extraString.getClass().getSimpleName().equals("SpannableString")) {
            spanString = new SpannableString((CharSequence) extraString);
            if (spanString.length() > NOTI_TEXT_MAX_LENGTH) {
                spanString = new SpannableString(spanString.subSequence(0, NOTI_TEXT_MAX_LENGTH - 1));
            }
            temp = Html.toHtml(spanString);
            if (isPrefix) {
                String tempStart = "<*#samsung.v1.span#>";
                temp = tempStart.concat(temp);
            }
        } else {
            temp = extraString.toString();
            if (temp.length() > NOTI_TEXT_MAX_LENGTH) {
                temp = temp.substring(0, NOTI_TEXT_MAX_LENGTH - 1);
            }
        }
        return temp;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. A drawable whose
     * intrinsic width or height is not positive makes createBitmap throw.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        Bitmap mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        if (mutableBitmap != null && !mutableBitmap.isRecycled()) {
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return mutableBitmap;
    }

    /**
     * Each bundle entry becomes a JSON member. On API 19 and later JSONObject.wrap is used; before
     * that, jwrap gives the same wrapping. An entry that fails to be written is logged and
     * skipped, and the rest continue.
     */
    public static String ConvertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } else {
                    json.put(key, jwrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                NSLog.d(TAG, "error writing object" + e.toString());
            }
        }

        return json.toString();
    }

    /**
     * Converts a value into a form JSONObject accepts. JSON types, boxed primitives, String, Uri
     * and UUID pass through. Collections, arrays and maps are wrapped. Other java., javax. or
     * bootstrap-loaded classes become toString. Anything else is returned as is, and a wrapping
     * failure gives null.
     */
    public static Object jwrap(Object o) {

        if (o == null) {
            return null;
        }

        //special classes for default json wrap
        if (o instanceof JSONObject || o instanceof JSONArray || o == null || o instanceof Byte || o instanceof Uri || o instanceof Character || o instanceof UUID || o instanceof Short || o instanceof Integer || o instanceof Long || o instanceof Boolean || o instanceof Float || o instanceof Double || o instanceof String) {
            return o;
        }


        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return new JSONArray(o);
                } else {
                    // Before API 19 JSONArray has no array constructor, so elements are read
                    // reflectively and each is wrapped recursively.
                    JSONArray array = new JSONArray();
                    int length = Array.getLength(o);
                    for (int i = 0; i < length; i++) {
                        array.put(jwrap(Array.get(o, i)));
                    }
                    return array;
                }
            }
            if (o instanceof Map) {
                return new JSONObject((Map) o);
            }
            Package objectPackage = o.getClass().getPackage();
            String objectPackageName = objectPackage != null ? objectPackage.getName() : "";
            if (objectPackageName.startsWith("java.") || objectPackageName.startsWith("javax.") || o.getClass().getClassLoader() == null) {
                return o.toString();
            }
        } catch (Exception ignored) {
            return null;
        }

        return o;
    }

    /**
     * Returns PNG bytes, or an empty array (not null) for a null or recycled bitmap. Bitmaps above
     * 1 MB go to getB3ScaledPNGImage. For example, 600x600 ARGB_8888 is 1,440,000 bytes, which is
     * scaled to 360x360.
     */
    public static byte[] convertBitmapToByte(@NonNull Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap == null || bitmap.isRecycled()) {
            NSLog.e(TAG, "convertBitmapToByte() bitmap is null.");
            return stream.toByteArray();
        }

        if (bitmap.getByteCount() > 1048576) { //if 1M byte over, should be resize
            NSLog.d(TAG, "bitmap size over, resize");
            return CommonUtil.getB3ScaledPNGImage(bitmap);
        }

        if (!bitmap.isRecycled()) {
            // Encodes a same-size scaled bitmap, not the caller's, then recycles that one.
            Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
            if (!scBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                NSLog.e(TAG, "scBitmap.compress() == false");
            }
            scBitmap.recycle();
        }

        return stream.toByteArray();
    }

    /**
     * Scales to width by height and encodes JPEG at quality 50. It recycles both the scaled copy
     * and the input bitmap, so the caller must not use the input afterwards. Returns null when the
     * input is null or recycled.
     */
    private static byte[] convertBitmapToJpeg(Bitmap bitmap, int width, int height) {
        byte[] bytes = null;
        if (bitmap == null || bitmap.isRecycled()) {
            NSLog.d(TAG, "convertBitmapPngToJpeg - bitmap is null");
            return bytes;
        }

        Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();


        if (scBitmap == null || bitmap.isRecycled()) {
            NSLog.d(TAG, "convertBitmapPngToJpeg - scBitmap is null");
            return bytes;
        }

        // A bitmap with no known config is copied to ARGB_8888 before it is compressed.
        if (scBitmap.getConfig() == null) {
            scBitmap = scBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        if (scBitmap == null) {
            NSLog.d(TAG, "scBitmap is null");
            return bytes;
        }

        if (!scBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)) {
            NSLog.e(TAG, "scBitmap.compress() == false");
        }

        bitmap.recycle();
        scBitmap.recycle();
        bytes = stream.toByteArray();

        return bytes;
    }

    /**
     * Scales to exactly width by height without keeping the aspect ratio. The PNG quality value is
     * ignored by the lossless PNG encoder. Returns null for a null or recycled input; the input
     * itself is left intact.
     */
    public static byte[] convertResizeBitmapToByte(Bitmap bitmap, int width, int height) {
        byte[] bytes = null;
        if (bitmap == null || bitmap.isRecycled()) {
            NSLog.d(TAG,"convertResizeBitmapToByte(Bitmap bitmap) , bitmap is null");
            return bytes;
        }

        NSLog.d(TAG, "convertResizeBitmapToByte(" + height + ", " + width + ")");

        Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (!scBitmap.isRecycled() && !scBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream)) {
            NSLog.e(TAG, "scBitmap.compress() == false");
        }

        scBitmap.recycle();
        bytes = stream.toByteArray();

        return bytes;
    }

    /**
     * Forces a 100x100 PNG regardless of the source aspect ratio.
     */
    public static byte[] convertResizeBitmapToByte(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap == null || bitmap.isRecycled()) {
            NSLog.d(TAG,"convertResizeBitmapToByte(Bitmap bitmap) , bitmap is null");
            return bytes;
        }
        int width = 100;
        int height = 100;
        Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (!scBitmap.isRecycled() && !scBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
            NSLog.e(TAG, "scBitmap.compress() == false");
        }

        scBitmap.recycle();
        bytes = stream.toByteArray();

        return bytes;
    }

    /**
     * Scales to 78x78 PNG and returns it as single-line Base64, because NO_WRAP omits line breaks.
     * Returns null for a null or recycled bitmap.
     */
    public static String convertResizeBitmapToString(Bitmap bitmap) {
        String encodedImage = null;
        if (bitmap == null || bitmap.isRecycled()) {
            NSLog.d(TAG,"convertResizeBitmapToString(Bitmap bitmap) , bitmap is null");
            return encodedImage;
        }

        Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, 78, 78, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if (!scBitmap.isRecycled() && !scBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream)) {
            NSLog.e(TAG, "scBitmap.compress() == false");
        }
        scBitmap.recycle();

        byte[] tempByte = stream.toByteArray();

        encodedImage = Base64.encodeToString(tempByte, Base64.NO_WRAP);

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encodedImage;
    }


    /**
     * Big-endian: 0x1234 gives {0x12, 0x34}. longToByte and integerToByte follow the same
     * high-byte-first order.
     */
    public static byte[] shortToByte(short value) {
        byte[] writeBuffer = new byte[ 2 ];
        writeBuffer[ 0 ] = (byte) (value >>> 8);
        writeBuffer[ 1 ] = (byte) (value);

        return writeBuffer;
    }

    public static byte[] integerToByte(int value) {
        byte[] writeBuffer = new byte[ 4 ];

        writeBuffer[ 0 ] = (byte) (value >>> 24);
        writeBuffer[ 1 ] = (byte) (value >>> 16);
        writeBuffer[ 2 ] = (byte) (value >>> 8);
        writeBuffer[ 3 ] = (byte) (value);

        return writeBuffer;
    }

    public static byte[] longToByte(long value) {
        byte[] writeBuffer = new byte[ 8 ];

        writeBuffer[ 0 ] = (byte) (value >>> 56);
        writeBuffer[ 1 ] = (byte) (value >>> 48);
        writeBuffer[ 2 ] = (byte) (value >>> 40);
        writeBuffer[ 3 ] = (byte) (value >>> 32);
        writeBuffer[ 4 ] = (byte) (value >>> 24);
        writeBuffer[ 5 ] = (byte) (value >>> 16);
        writeBuffer[ 6 ] = (byte) (value >>> 8);
        writeBuffer[ 7 ] = (byte) (value);

        return writeBuffer;
    }

    // UTF-8 bytes of the string, or null for a null or empty string
    public static byte[] stringToByte(String str) {
        // UnsupportedEncodingException cannot occur for UTF-8 on Android, so in practice only a
        // null or empty string yields null.
        byte[] nullBuffer = null;

        try {
            if (str != null && str.length() > 0) {
                nullBuffer = str.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException ex) {
            NSLog.d(TAG, "stringToByte UnsupportedEncodingException.");
            ex.printStackTrace();
        } catch (Exception e) {
            NSLog.d(TAG, "stringToByte exception. " + e.getMessage());
            e.printStackTrace();
        }

        return nullBuffer;
    }

    /**
     * Reads the first four bytes as an unsigned big-endian int: {0, 0, 1, 2} gives 258. A null
     * array or one shorter than four bytes gives -999. Bytes after the fourth are ignored.
     */
    public static int byteArrayToInt(byte[] test) {
        int length = -999;
        if (test != null) {
            length = 0;
            for (int index = 0; index < 4; index++) {
                int shift = (4 - index - 1) * 8;
                try {
                    // The 0xFF mask stops sign extension, so byte 0x80 adds 128 rather than -128.
                    length += (test[ index ] & 0x000000FF) << shift;
                } catch (Exception e) {
                    e.printStackTrace();
                    length = -999;
                }
            }
        }
        return length;

    }

    /**
     * Three-byte big-endian version of byteArrayToInt: {1, 0, 0} gives 65536. A null or shorter
     * array gives -999.
     */
    public static int threeByteArrayToInt(byte[] test) {
        int length = -999;

        if (test != null) {
            length = 0;
            for (int index = 0; index < 3; index++) {
                int shift = (3 - index - 1) * 8;
                try {
                    length += (test[ index ] & 0x000000FF) << shift;
                } catch (Exception e) {
                    e.printStackTrace();
                    length = -999;
                }
            }
        }
        return length;

    }

    /**
     * Two-byte big-endian version: {1, 2} gives 258. A null or one-byte array gives -999.
     */
    public static int twoByteArrayToInt(byte[] test) {
        int length = -999;

        if (test != null) {
            length = 0;
            for (int index = 0; index < 2; index++) {
                int shift = (2 - index - 1) * 8;
                try {
                    length += (test[ index ] & 0x000000FF) << shift;
                } catch (Exception e) {
                    e.printStackTrace();
                    length = -999;
                }
            }
        }
        return length;
    }

    /**
     * Folds every byte in big-endian order. Past eight bytes the earliest ones shift out, so only
     * the last eight count. A null array gives 0.
     */
    public static long byteArrayToLong(byte[] byteArray) {
        long result = 0;
        if (byteArray != null) {
            try {
                for (int i = 0; i < byteArray.length; i++) {
                    result <<= 8;
                    result |= (byteArray[ i ] & 0xFF);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    /**
     * Returns null for a null array or data BitmapFactory cannot decode.
     */
    public static Bitmap byteArrayToBitmap(byte[] byteArray) {
        Bitmap bitmap = null;
        if (byteArray != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * A null array or a decoding failure gives "" rather than null.
     */
    public static String byteArraytoString(byte[] byteArray) {
        String str = "";
        try {
            if (byteArray != null) {
                str = new String(byteArray, "UTF-8");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                str = "";
            } catch (Exception ee) {
                ee.printStackTrace();
                str = "";
            }
        }


        return str;
    }

    /**
     * Caps width at 360 and keeps the aspect ratio; height alone is never capped. For example,
     * 720x1280 has ratio 0.5625, giving 360x640. Bitmaps no wider than 360 keep their size.
     * Returns null for a null or recycled bitmap.
     */
    public static byte[] getB3ScaledPNGImage(Bitmap bitmap) {
        byte[] imgArr = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int newWidth, newHeight;
            double aspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();

            // set B3 size limits.
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();

            if (newWidth > 360) {
                newWidth = 360;
                // Integer truncation can make the height 0 for very wide images, such as 4000x3
                // giving 360x0.
                newHeight = (int) (newWidth / aspectRatio);
            }
            NSLog.d(TAG, "newWidth = " + newWidth + " newHeight = " + newHeight);
            imgArr = convertResizeBitmapToByte(bitmap, newWidth, newHeight);

        }
        return imgArr;
    }

    /**
     * Same width capping as getB3ScaledPNGImage, but encoded as JPEG through convertBitmapToJpeg,
     * which recycles the passed bitmap.
     */
    public static byte[] getB3ScaledJpegImage(Bitmap bitmap) {
        byte[] imgArr = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int newWidth, newHeight;
            double aspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();

            // set B3 size limits.
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();

            if (newWidth > 360) {
                newWidth = 360;
                newHeight = (int) (newWidth / aspectRatio);
            }
            NSLog.d(TAG, "aspectRatio = " + Double.toString(aspectRatio));
            NSLog.d(TAG, "newWidth = " + newWidth + " newHeight = " + newHeight);
            imgArr = convertBitmapToJpeg(bitmap, newWidth, newHeight);

        }
        return imgArr;
    }

    // Marshals the bundle through a Parcel into a byte array
    public static byte[] ConvertBundleToByteArray(Bundle bd) {
        NSLog.FUNC_START(TAG, "ConvertBundleToByteArray");
        byte[] returnArrary = null;
        if (bd == null) {
            return null;
        }

        // The pooled Parcel is recycled in finally, so it returns to the pool even when writing or
        // marshalling throws. A failure returns null.
        Parcel p = Parcel.obtain();

        try {
            p.writeBundle(bd);

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(p.marshall());
            returnArrary = outStream.toByteArray();

            outStream.close();

        } catch (Exception e) {
            NSLog.d(TAG, "error writing object" + e.toString());
        } finally {
            p.recycle();
        }
        return returnArrary;
    }

    /**
     * Writes the user display name and conversation title when non-null, plus "messages" and
     * "historicMessages" arrays built from each message's own JSON object. A JSON error on one key
     * is printed and the remaining keys are still written.
     */
    public static JSONObject getJsonFromMessagingStyle(UtilMessagingStyle messagingStyle) {
        List<UtilMessagingStyle.UtilMessage> mMessages;
        List<UtilMessagingStyle.UtilMessage> mHistoricMessages;
        CharSequence userDisplayName;
        CharSequence conversationTitle;

        mMessages = messagingStyle.getMessages();
        mHistoricMessages = messagingStyle.getHistoricMessages();
        userDisplayName = messagingStyle.getUserDisplayName();
        conversationTitle = messagingStyle.getConversationTitle();

        JSONObject json = new JSONObject();

        if (userDisplayName != null) {
            try {
                json.put("user_display_name", userDisplayName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (conversationTitle != null) {
            try {
                json.put("conversation_title", conversationTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mMessages.size(); i++) {
            jsonArray.put(mMessages.get(i).getJSONObject());
        }

        try {
            json.put("messages", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArrayHistoric = new JSONArray();
        for (int i = 0; i < mHistoricMessages.size(); i++) {
            jsonArrayHistoric.put(mHistoricMessages.get(i).getJSONObject());
        }

        try {
            json.put("historicMessages", jsonArrayHistoric);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NSLog.d(TAG, "messagingStyle toJson [" + json.toString() + "]");

        getMessagingStyleFromJson(json);
        return json;
    }

    /**
     * Each top-level field is read in its own try, so a missing name does not stop the title. If
     * any message lacks mSender, mTimestamp or mText, the loop aborts and setMessages is never
     * called, leaving messages at the UtilMessagingStyle default.
     */
    public static UtilMessagingStyle getMessagingStyleFromJson(JSONObject json) {
        NSLog.FUNC_START_NO_DUMP(TAG, "getMessagingStyleFromJson");
        UtilMessagingStyle messagingStyle = new UtilMessagingStyle();
        List<UtilMessagingStyle.UtilMessage> mMessages = new ArrayList<UtilMessagingStyle.UtilMessage>();
        try {
            String name = json.getString("user_display_name");
            messagingStyle.setUserDisplayName(name);
            NSLog.d(TAG, " name: " + name);
        } catch (JSONException e) {
            NSLog.d(TAG, "error getting user_display_name, " + e);
        }

        try {
            String title = json.getString("conversation_title");
            messagingStyle.setConversationTitle(title);
            NSLog.d(TAG, " title: " + title);
        } catch (JSONException e) {
            NSLog.d(TAG, "error getting conversation_title, " + e);
        }

        try {
            JSONArray array = json.getJSONArray("messages");
            NSLog.d(TAG, "messages list : " + array);
            String sender;
            Long timestamp;
            String text;
            for (int index = 0; index < array.length(); index++) {
                JSONObject message = array.getJSONObject(index);
                sender = message.getString("mSender");
                // getLong also accepts numeric strings, which JSONObject coerces to long.
                timestamp = message.getLong("mTimestamp");
                text = message.getString("mText");
                NSLog.d(TAG, "##sender: " + sender + " ##timestamp: " + timestamp + " ##text: " + text);
                mMessages.add(new UtilMessagingStyle.UtilMessage(
                        text,
                        timestamp,
                        sender));
            }
            messagingStyle.setMessages(mMessages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messagingStyle;
    }
}
