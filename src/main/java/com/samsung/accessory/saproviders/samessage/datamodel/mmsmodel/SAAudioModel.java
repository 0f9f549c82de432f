package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/** The sound of a slide; it takes no region. */
public class SAAudioModel extends SAMediaModel {

    public SAAudioModel(Context context, Uri uri) throws Exception {
        super(context, "audio", null, null, uri);
        initFromUri(uri);
        initMediaDuration();
    }
}
