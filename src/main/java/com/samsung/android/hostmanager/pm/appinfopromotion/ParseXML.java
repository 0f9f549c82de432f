/*
 * Turns the store's XML answer into flat maps, one per appInfo element, through parseItems, which
 * the app and watch face readers share. parseAppInfoList maps those onto promotion objects.
 * CompareData reads the copy saved on disk for the current watch model and compares its product
 * ids, in order, with those of a new answer to tell whether anything changed.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.CommonUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the store's list of recommended apps: one &lt;appInfo&gt; per app with productID,
 * productName, GUID (watch app id), hostAppId, productImgUrl and averageRating.
 */
public class ParseXML {
    private static final String TAG = "PM:ParseXML";

    /** The saved answer, see RecommendAppManager.saveGearAppsForYouXML. */
    private static File savedFile(Context context) {
        // The path includes the watch model name, so each model keeps its own saved answer under
        // the encryption context's files directory.
        return new File(FileEncryptionUtils.getEncryptionContext(context).getFilesDir().getAbsolutePath()
                + File.separator + "featured_card" + File.separator + CommonUtils.getGearModelName()
                + File.separator + "apps" + File.separator + "AppInfoPromotion.xml");
    }

    /**
     * True when the answer lists the same apps as the saved one (so nothing needs updating); a
     * forced request always counts as changed.
     */
    public static boolean CompareData(Context context, String response, boolean isForce) {
        // A null answer is treated as a change.
        if (isForce || response == null) {
            return false;
        }
        File saved = savedFile(context);
        if (!saved.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(saved)) {
            // Reads the whole file into a buffer of its size. A short read loops, and an early end
            // of stream leaves off below the length, so only the bytes actually read are decoded.
            byte[] data = new byte[(int) saved.length()];
            int off = 0;
            while (off < data.length) {
                int read = in.read(data, off, data.length - off);
                if (read < 0) {
                    break;
                }
                off += read;
            }
            List<String> oldIds = productIds(parseItems(new String(data, 0, off, Charset.forName("UTF-8"))));
            List<String> newIds = productIds(parseItems(response));
            // Order counts, so the same ids reordered compare unequal. Two answers that both yield
            // no items compare equal.
            return oldIds.equals(newIds);
        } catch (Exception e) {
            Log.e(TAG, "CompareData() : " + e);
            return false;
        }
    }

    public static ArrayList<AppInfoPromotion> parseAppInfoList(Context context, String response) {
        ArrayList<AppInfoPromotion> list = new ArrayList<AppInfoPromotion>();
        for (Map<String, String> item : parseItems(response)) {
            // A child tag missing from an item gives a null field. The context argument is not
            // used.
            list.add(new AppInfoPromotion(item.get("productID"), item.get("productName"), item.get("hostAppId"),
                    item.get("GUID"), item.get("productImgUrl"), item.get("averageRating")));
        }
        Log.d(TAG, "parseAppInfoList size " + list.size());
        return list;
    }

    private static List<String> productIds(List<Map<String, String>> items) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, String> item : items) {
            ids.add(item.get("productID"));
        }
        return ids;
    }

    /** Each &lt;appInfo&gt; as a map of its child tags to their text. */
    static List<Map<String, String>> parseItems(String xml) {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        if (xml == null) {
            return items;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            Map<String, String> current = null;
            // Holds the name of the last opened element, so text is stored under the child tag it
            // sits in. It is reset on each closing tag so text between elements is not stored.
            String tag = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("appInfo".equalsIgnoreCase(tag)) {
                        // A second appInfo opened before the first closes replaces it, so only the
                        // inner one is kept.
                        current = new HashMap<String, String>();
                    }
                } else if (event == XmlPullParser.TEXT && current != null && tag != null) {
                    String text = parser.getText().trim();
                    if (!text.isEmpty()) {
                        // A repeated child tag overwrites the earlier value. For example, an
                        // appInfo holding productID 10 and productName Clock gives the map
                        // {productID=10, productName=Clock}.
                        current.put(tag, text);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("appInfo".equalsIgnoreCase(parser.getName()) && current != null) {
                        items.add(current);
                        current = null;
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Errors are logged and the items completed so far are returned, so broken XML yields
            // a partial or empty list instead of an exception.
            Log.e(TAG, "parseItems() : " + e);
        }
        return items;
    }
}
