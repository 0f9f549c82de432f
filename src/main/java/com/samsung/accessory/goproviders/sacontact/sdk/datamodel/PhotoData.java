/*
 * Holder for one contact photo row: MIME type, raw contact id, data id, the photo bytes in data15,
 * and a version. Every field except mDataVersion is transient, so Java serialization writes only
 * the version, and after deserialization the other fields are null. clone copies all five fields,
 * sharing the data15 array by reference.
 */
package com.samsung.accessory.goproviders.sacontact.sdk.datamodel;

import java.io.Serializable;

public class PhotoData implements Serializable {

    private transient String mimetype;

    private transient String rawContactId;

    private transient byte[] data15;

    /**
     * The only field that survives serialization; it is 0 until setDataVersion is called.
     */
    private int mDataVersion;

    private transient String dataId;

    /**
     * 
     * @return mimetype
     */
    public String getMimetype() {
        return mimetype;
    }

    /**
     * @param mimetype
     */
    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * 
     * @return RawContactId
     */
    public String getRawContactId() {
        return rawContactId;
    }

    /**
     * @param rawContactId
     */
    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public byte[] getData15() {
        return data15;
    }

    public void setData15(byte[] data15) {
        this.data15 = data15;
    }

    public int getDataVersion() {
        return mDataVersion;
    }

    public void setDataVersion(int mDataVersion) {
        this.mDataVersion = mDataVersion;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * A field-by-field copy; a new field needs its own line here to survive cloning.
     */
    @Override
    public PhotoData clone() {
        PhotoData content = new PhotoData();
        content.rawContactId = rawContactId;
        content.mimetype = mimetype;
        content.dataId = dataId;
        content.data15 = data15;
        content.mDataVersion = mDataVersion;

        return content;
    }
}
