package com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel;

import android.content.Context;
import android.net.Uri;

/**
 * A file sent beside the slides (vCard, vCalendar, other files), not placed on any slide. Its data
 * is read from the URI when the body is built, so getData() gives none.
 */
public class SAAttachmentModel extends SAMediaModel {

    public SAAttachmentModel(Context context, Uri uri) throws Exception {
        super(context, "ref", null, null, uri);
        initFromUri(uri);
    }

    public byte[] getData() {
        return null;
    }
}
