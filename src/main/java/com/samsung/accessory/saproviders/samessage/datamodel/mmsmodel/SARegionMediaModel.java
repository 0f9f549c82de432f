package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** A media item shown in a region of the layout (text, picture, video). */
public abstract class SARegionMediaModel extends SAMediaModel {
    protected SARegionModel mRegion;

    public SARegionMediaModel(Context context, String tag, String contentType, String src, Uri uri, SARegionModel region) {
        super(context, tag, contentType, src, uri);
        mRegion = region;
    }

    public SARegionModel getRegion() {
        return mRegion;
    }
}
