/*
 * Each constructor builds a store URI and a web store configuration, then calls open. open starts
 * the store app for that URI, or opens the web store with the configuration when the app is
 * missing or cannot handle the link. The int-request constructors all reach the six-argument one,
 * while the link constructor builds its own product-set configuration. Nothing is kept in fields,
 * so the object has no use after construction.
 */
package com.samsung.android.gearoplugin.pm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearoplugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.constant.PMConstant;

/**
 * Opens the app store at the page a request names: a tab (PMConstant.REQUEST_OPEN_*), the detail
 * page of an app (REQUEST_OPEN_DETAIL_PAGE_USTING_APPID with a link prefix and app id), or a
 * product set. Creating the object opens the page. Without the store app on the phone the same
 * request goes to the web store.
 */
public class GalaxyApps {
    private static final String TAG = GalaxyApps.class.getSimpleName();
    /**
     * Package of the store app; used both to restrict the view intent and to test whether the
     * store is installed.
     */
    static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";

    public GalaxyApps(Context context, int request) {
        this(context, request, null, null, null, null);
    }

    /** fromWhere tells the store which screen sent the user. */
    public GalaxyApps(Context context, int request, String fromWhere) {
        // fromWhere travels in the type slot, which the main constructor applies as fromWhere for
        // tab requests.
        this(context, request, null, null, null, fromWhere);
    }

    /** Opens a store link such as a product set, with the given id appended. */
    public GalaxyApps(Context context, String linkPrefix, String id) {
        Log.d(TAG, "GalaxyApps link " + linkPrefix + id);
        MobileWebStoreConfig config = new MobileWebStoreConfig(context, null, id, "productset");
        // A null id opens the bare prefix; otherwise the id is appended with no separator.
        open(context, Uri.parse(linkPrefix + (id == null ? "" : id)), config);
    }

    public GalaxyApps(Context context, int request, String linkPrefix, String appId, String type) {
        this(context, request, linkPrefix, appId, null, type);
    }

    public GalaxyApps(Context context, int request, String linkPrefix, String appId, String productId, String type) {
        Log.d(TAG, "GalaxyApps request " + request + " appId " + appId);
        MobileWebStoreConfig config;
        Uri uri;
        if (request == PMConstant.REQUEST_OPEN_DETAIL_PAGE_USTING_APPID) {
            // Without a link prefix the default store scheme is used, and the app id is appended
            // directly; a null id adds nothing.
            String prefix = linkPrefix != null ? linkPrefix : PMConstant.SAMSUNG_APPS_SCHEME;
            uri = Uri.parse(prefix + (appId == null ? "" : appId));
            // For detail pages, type feeds the web configuration's constructor rather than
            // setFromWhere.
            config = new MobileWebStoreConfig(context, appId, productId, type);
        } else {
            uri = Uri.parse(getTabLink(request));
            config = new MobileWebStoreConfig(context);
            // The two my-apps requests also point the web store at its my-apps target; every other
            // tab keeps the default configuration.
            if (request == PMConstant.REQUEST_OPEN_MYAPPS_TAB || request == PMConstant.REQUEST_OPEN_MYUPDATE_TAB) {
                config.setTarget(PMConstant.NONSAMSUNG_RENEWAL_OPEN_MYAPPS_TAB);
            }
        }
        // Detail requests skip this step because their type already went into the configuration.
        if (type != null && request != PMConstant.REQUEST_OPEN_DETAIL_PAGE_USTING_APPID) {
            config.setFromWhere(type);
        }
        open(context, uri, config);
    }

    private static String getTabLink(int request) {
        switch (request) {
            case PMConstant.REQUEST_OPEN_MYAPPS_TAB:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_MYAPPS_TAB;
            case PMConstant.REQUEST_OPEN_MYUPDATE_TAB:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_MYUPDATE_TAB;
            case PMConstant.REQUEST_OPEN_TOP_FREE_TAB:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_FREE_TAB;
            case PMConstant.REQUEST_OPEN_TOP_PAID_TAB:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_PAID_TAB;
            case PMConstant.REQUEST_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_WATCHFACE_TAB_FOR_ONLY_VOLT;
            case PMConstant.REQUEST_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_ESSENTIAL_TAB_FOR_ONLY_VOLT;
            case PMConstant.REQUEST_OPEN_TOP_TAB_FOR_ONLY_VOLT:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_TOP_TAB_FOR_ONLY_VOLT;
            case PMConstant.REQUEST_OPEN_GEAR_WATCH_TAB:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_GEAR_WATCH_TAB;
            case PMConstant.REQUEST_OPEN_GEAR_CATEGORY_TAB:
                return PMConstant.SAMSUNG_RENEWAL_OPEN_GEAR_CATEGORY_TAB;
            case PMConstant.REQUEST_OPEN_SAMSUNGAPPS_FOR_OLDER_VERSION:
                return PMConstant.SAMSUNG_OLDER_OPEN_MAIN_TAB;
            case PMConstant.REQUEST_OPEN_FEATURED_TAB:
            default:
                // Any request not listed, including REQUEST_OPEN_FEATURED_TAB, gets the featured
                // tab link.
                return PMConstant.SAMSUNG_RENEWAL_OPEN_FEATUERED_TAB;
        }
    }

    /** The store app when it is installed, else the web store. */
    private static void open(Context context, Uri uri, MobileWebStoreConfig config) {
        if (isStoreInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage keeps the link from resolving to a browser or another app.
            intent.setPackage(STORE_PACKAGE);
            // NEW_TASK lets the intent start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // The store app is installed but cannot resolve this link, so control falls
                // through to the web store.
                Log.e(TAG, "store cannot open " + uri);
            }
        }
        MobileWebStoreUtils.openWebStoreForNonSamsung(context, config);
    }

    static boolean isStoreInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only signal used.
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
