/*
 * Moves reminder payloads between byte arrays, a private cache folder and JSON text, and rewrites
 * fields inside that JSON. writeRepDataToCache stores a payload as a uniquely named file under
 * reminder_temp in the app cache and returns its path. That path is later passed to
 * readJsonRepDataFromCache, which reads the file, gunzips it if needed, then deletes it and
 * removes the folder once empty. deleteOldCacheFile sweeps files left there for more than ten
 * minutes. The getters log JSON errors and return null or 0, while the path and call-number
 * rewriters let JSONException reach the caller.
 */
package com.samsung.accessory.saproviders.sareminder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAJsonUtils {
    private static final String TAG = "SAJsonUtils";

    /**
     * Returns null instead of throwing when data is not a valid JSON object, so callers must check
     * the result.
     */
    public static @Nullable JSONObject createJsonObject(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            SALog.e(TAG, "getString: e : " + e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Only JSONException is caught, so a missing key yields null after logging.
     */
    public static @Nullable String getString(JSONObject jsonObject, String name) {
        String str = null;
        try {
            str = jsonObject.getString(name);
        } catch (JSONException e) {
            SALog.e(TAG, "getString: e : " + e.getMessage());
        }

        return str;
    }

    /**
     * Parses data again on every call. To read several keys from one payload, parse once with
     * createJsonObject and use the JSONObject overload. Invalid JSON and a missing key both give
     * null.
     */
    public static @Nullable String getString(String data, String name) {
        String str = null;
        try {
            JSONObject dataObject = new JSONObject(data);
            str = dataObject.getString(name);
        } catch (JSONException e) {
            SALog.e(TAG, "getString: e : " + e.getMessage());
        }

        return str;
    }

    /**
     * A missing or non-numeric value returns 0, which callers cannot tell apart from a stored 0.
     */
    public static long getLong(JSONObject jsonObject, String name) {
        long l = 0;
        try {
            l = jsonObject.getLong(name);
        } catch (JSONException e) {
            SALog.e(TAG, "getLong: e : " + e.getMessage());
        }

        return l;
    }

    /**
     * Returns the new file's path, or null when buffer is null or empty or the file cannot be
     * created or written. The caller hands this path to readJsonRepDataFromCache, which deletes
     * the file after reading it.
     */
    public static String writeRepDataToCache(Context context, byte[] buffer) {
        String fullPath = null;

        if (buffer != null && buffer.length > 0) {
            SALog.d(TAG, "message size is " + buffer.length);

            File intentDir = new File(context.getCacheDir().getPath() + "/reminder_temp");

            // create temp folder if it doesn't exist
            if (!intentDir.exists()) {
                SALog.d(TAG, "intent temp folder doesn't exit, create");
                intentDir.mkdir();
            }

            FileOutputStream outputStream = null;
            File newFile = null;
            try {
                // createTempFile picks a unique name of the form temp_<digits>.dat, so concurrent
                // writes get separate files.
                newFile = File.createTempFile("temp_", ".dat", intentDir);
                outputStream = new FileOutputStream(newFile);
                outputStream.write(buffer);
                // fullPath is set only after write returns, so a failed create or write leaves the
                // result null.
                fullPath = newFile.getPath();
            } catch (IOException e) {
                SALog.d(TAG, "create Failed!!!!");
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        SALog.e(TAG, "Couldn't close fileoutputstream");
                    } catch (Exception e) {
                    }
                }
            }
        }
        SADevLog.d(TAG, "writeRepDataToCache path is " + fullPath);
        // Logs only whether the path is empty; the full path goes to SADevLog on the line above.
        SALog.d(TAG, "writeRepDataToCache path is " + TextUtils.isEmpty(fullPath));
        return fullPath;
    }

    /**
     * Rewrites image paths only when the package named below is installed with a version code at
     * or above the threshold. If that package is not installed, json comes back untouched.
     * Malformed json throws JSONException out of changePath.
     */
    public static String changeFilePath(Context context, String json, String replace, String replaced) throws JSONException {
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo info = pkgManager.getPackageInfo("com.samsung.android.app.reminder", 0);
            SALog.d(TAG, "Reminder Version: " + info.versionCode);

            /** Paths are only changed for Reminder version code 1000000000 and above */
            if (info.versionCode >= 1000000000) {
                json = changePath(json, replace, replaced, "web_image_list", "web_image");
                json = changePath(json, replace, replaced, "app_image_list", "app_image");
            }
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Replaces every literal occurrence of replace with replaced in each key2 string of the key1
     * array. For example, "/old/a.jpg" with replace "/old" and replaced "/new" becomes
     * "/new/a.jpg". The object is re-serialized even when nothing changed.
     */
    private static String changePath(String json, String replace, String replaced, String key1, String key2) throws JSONException {
        JSONObject object = new JSONObject(json);
        if (object.has(key1)) {
            JSONArray array = object.getJSONArray(key1);
            for (int i = 0; i < array.length(); i++) {
                JSONObject imageObj = array.getJSONObject(i);
                if (imageObj.has(key2)) {
                    String from = imageObj.getString(key2);
                    if (!TextUtils.isEmpty(from)) {
                        String to = from.replace(replace, replaced);
                        // Skips storing an empty path, which happens when replaced is empty and
                        // replace covers the whole string.
                        if (!TextUtils.isEmpty(to)) {
                            SADevLog.d(TAG, "changePath result - " + to);
                            imageObj.put(key2, to);
                        }
                    }
                }
            }
        }

        return object.toString();
    }

    /**
     * For each list entry whose app_card_type is 4, pulls the call number out of
     * app_card_content_intent and stores it in app_card_info_2, leaving other entries as they are.
     * A non-numeric app_card_type makes getInt throw, which aborts the whole call.
     */
    public static String setCallNumber(String json) throws JSONException {
        JSONObject object = new JSONObject(json);

        if (object.has("list")) {
            JSONArray array = object.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("app_card_type") && obj.getInt("app_card_type") == 4 && obj.has("app_card_content_intent")) {
                    String intent = obj.getString("app_card_content_intent");
                    if (!TextUtils.isEmpty(intent)) {
                        String callNo = getCallNumberWithRegex(intent);
                        // Entries whose intent has no match keep their existing app_card_info_2.
                        if (!TextUtils.isEmpty(callNo)) {
                            SADevLog.d(TAG, "setCallNumber result - " + callNo);
                            obj.put("app_card_info_2", callNo);
                        }
                    }
                }
            }
        }

        return object.toString();
    }

    /**
     * Uses only the first match and strips the prefix and '#'. For "tel:+1-555#", the dot after
     * the prefix takes '+', the class takes "1-555", and the result is "+1-555". Returns null when
     * nothing matches.
     */
    private static String getCallNumberWithRegex(String source) {
        String matchedString = null;
        // Matches digits, '-' and '+' between a "tel:" or "intent:" prefix and a closing '#'
        String regex = "(tel:|intent:).[0-9|\\-|\\+]*#";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(source);
        if (m.find()) {
            matchedString = source.substring(m.start(), m.end())
                    .replace("tel:", "")
                    .replace("intent:", "")
                    .replace("#", "");
            SADevLog.d(TAG, "matchedString - " + matchedString);
        }
        return matchedString;
    }

    /**
     * Returns the cached payload as text, or null for an empty path, a missing file or a read
     * failure. An existing file is deleted after the attempt whether or not decoding worked, so
     * each path can be read only once.
     */
    public static String readJsonRepDataFromCache(Context context, String filePath) {
        String json = null;
        SADevLog.d(TAG, " readJsonRepDataFromCache filePath is " + filePath);
        SALog.d(TAG, " readJsonRepDataFromCache filePath " + TextUtils.isEmpty(filePath));

        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File localFile = new File(filePath);
        if (localFile != null && localFile.exists()) {
            // The whole file goes into one array sized from its length, cast to int.
            int size = (int) localFile.length();
            byte[] messageBytes = new byte[size];
            BufferedInputStream buf = null;
            try {
                buf = new BufferedInputStream(new FileInputStream(localFile));
                buf.read(messageBytes, 0, messageBytes.length);
            } catch (IOException e) {
                SALog.d(TAG, "create Failed!!!!");
                e.printStackTrace();
                messageBytes = null;
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Compressed payloads are gunzipped into a string, and a decompression error leaves
            // json null. Plain payloads are decoded with the platform default charset.
            if (messageBytes != null && SAGZipCompression.isCompressed(messageBytes)) {
                try {
                    json = SAGZipCompression.decompress(messageBytes);
                } catch (IOException e) {
                    SALog.e(TAG, "GZipCompression - decompress : " + e.toString());
                }
            } else if (messageBytes != null) {
                json = new String(messageBytes);
            }

            if (!TextUtils.isEmpty(json)) {
                SALog.e(TAG, "json not null and length " + json.length());
            }

            deleteCacheFile(context, filePath);
        }
        SADevLog.d(TAG, " return  json is " + json);
        SALog.d(TAG, " return json " + TextUtils.isEmpty(json));
        return json;
    }

    /**
     * Deletes files in reminder_temp last modified more than ten minutes ago (10 * 60 * 1000 =
     * 600000 ms), which catches payloads that were written but never read. The folder itself is
     * removed if it ends up empty.
     */
    public static void deleteOldCacheFile(Context context) {
        if (context.getCacheDir() != null) {
            String gearCacheDirectory = context.getCacheDir().getPath() + "/reminder_temp";
            File file = new File(gearCacheDirectory);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        if (child == null) {
                            continue;
                        }
                        long fileTime = child.lastModified();

                        // lastModified returns 0 when the time is unknown, so such files are kept.
                        if (fileTime > 0) {

                            Date fileCreateTime = new Date(fileTime);
                            Date currentTime = new Date(System.currentTimeMillis());
                            if ((currentTime.getTime() - fileCreateTime.getTime()) > (10 * 60 * 1000)) {
                                child.delete();
                            }
                        }
                    }

                    // Lists the folder again because the first array still holds the entries just
                    // deleted.
                    files = file.listFiles();
                    if (files != null && files.length == 0) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Removes the folder only after the file delete succeeds and the folder is then empty; the
     * next writeRepDataToCache recreates it.
     */
    private static void deleteCacheFile(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    if (context.getCacheDir() != null) {
                        String gearCacheDirectory = context.getCacheDir().getPath() + "/reminder_temp";
                        File gearFile = new File(gearCacheDirectory);
                        if (gearFile.exists() && gearFile.isDirectory()) {
                            File[] files = gearFile.listFiles();
                            if (files != null && files.length == 0) {
                                gearFile.delete();
                            }
                        }
                    }
                }
            }
        }
    }
}
