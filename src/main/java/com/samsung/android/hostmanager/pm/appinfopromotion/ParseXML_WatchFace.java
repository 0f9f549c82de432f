/*
 * Builds watch face promotion objects, in document order, from the maps that ParseXML.parseItems
 * produces, one per appInfo element.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.Context;

import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.pm.log.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the store's list of recommended watch faces, in the same &lt;appInfo&gt; form as ParseXML.
 */
public class ParseXML_WatchFace {
    private static final String TAG = "PM:ParseXML_WatchFace";

    public static ArrayList<WatchFacePromotion> parseAppInfoList(Context context, String response) {
        ArrayList<WatchFacePromotion> list = new ArrayList<WatchFacePromotion>();
        for (Map<String, String> item : ParseXML.parseItems(response)) {
            // Unlike the app list, GUID is not read. Missing tags give null fields, and unparsable
            // XML gives a partial or empty list.
            list.add(new WatchFacePromotion(item.get("productID"), item.get("productName"), item.get("hostAppId"),
                    item.get("productImgUrl"), item.get("averageRating")));
        }
        Log.d(TAG, "parseAppInfoList size " + list.size());
        return list;
    }
}
