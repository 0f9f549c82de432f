package com.samsung.accessory.goproviders.sagallery.datamodel;

import org.json.JSONException;

/** The messages of the gallery transfer profile, as implemented in SAGalleryTransferServiceImpl. */
public class SAGalleryJSONModel {
    public interface JsonSerializable {
        Object toJSON() throws JSONException;

        void fromJSON(Object json) throws JSONException;
    }
}
