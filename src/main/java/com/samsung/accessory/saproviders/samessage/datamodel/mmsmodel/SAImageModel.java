package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** The picture of a slide, read from its stored part or file. */
public class SAImageModel extends SARegionMediaModel {

    public SAImageModel(Context context, Uri uri, SARegionModel region) throws Exception {
        super(context, "img", null, null, uri, region);
        initFromUri(uri);
    }

    /** True for URIs of the MMS store (content://mms/...). */
    public static boolean isMmsUri(Uri uri) {
        return uri.getAuthority() != null && uri.getAuthority().startsWith("mms");
    }
}
