package com.samsung.android.gearoplugin.pm.webstore;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.hostmanager.pm.autoupdate.StoreServer;

/**
 * What the web store should show on a phone without the store app: a target page, a category, or
 * an item (app id and product id) of a given type, and where the request came from. The store
 * server is the one StoreServer names (the code's store host, or the setting).
 */
public class MobileWebStoreConfig {
    static final String WEB_STORE_URL = "/webstore";

    private final Context mContext;
    private String mTarget = "main";
    private String mFromWhere = null;
    private String mCategoryID = null;
    private String mAppID = null;
    private String mProductID = null;
    private String mItemType = null;

    public MobileWebStoreConfig(Context context) {
        mContext = context;
    }

    public MobileWebStoreConfig(Context context, String appID, String productID, String itemType) {
        this(context);
        mAppID = appID;
        mProductID = productID;
        mItemType = itemType;
        mTarget = "detail";
    }

    public void setTarget(String target) {
        mTarget = target;
    }

    public void setFromWhere(String fromWhere) {
        mFromWhere = fromWhere;
    }

    public void setCategoryID(String categoryID) {
        mCategoryID = categoryID;
        mTarget = "category";
    }

    /** The page address on the store server, with the request in its query. */
    public Uri getUri() {
        String server = StoreServer.resolve(mContext, WEB_STORE_URL);
        Uri.Builder builder = Uri.parse(server).buildUpon().appendQueryParameter("target", mTarget);
        if (mCategoryID != null) {
            builder.appendQueryParameter("categoryID", mCategoryID);
        }
        if (mAppID != null) {
            builder.appendQueryParameter("appId", mAppID);
        }
        if (mProductID != null) {
            builder.appendQueryParameter("productId", mProductID);
        }
        if (mItemType != null) {
            builder.appendQueryParameter("type", mItemType);
        }
        if (mFromWhere != null) {
            builder.appendQueryParameter("from", mFromWhere);
        }
        return builder.build();
    }
}
