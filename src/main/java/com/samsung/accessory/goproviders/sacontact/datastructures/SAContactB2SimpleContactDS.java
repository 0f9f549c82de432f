package com.samsung.accessory.goproviders.sacontact.datastructures;

/** A contact of a fetch: id, display name and whether it changed since the last fetch (1). */
public class SAContactB2SimpleContactDS {
    public long mContactId;
    public String mName;
    public int mUpdateStat;

    public SAContactB2SimpleContactDS(long contactId, String name, int updateStat) {
        mContactId = contactId;
        mName = name;
        mUpdateStat = updateStat;
    }
}
