package com.samsung.android.gearoplugin.activity.setting;

import java.text.Collator;
import java.util.Comparator;

/**
 * One emergency contact of the SOS list: name, number, contact id and raw contact id, kept
 * together so the list can be sorted as whole records.
 */
public class SOSContact {
    /** By name, in the order of the current locale; a null name sorts first. */
    public static final Comparator<SOSContact> ALPHABETICAL_ORDER = new Comparator<SOSContact>() {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(SOSContact c1, SOSContact c2) {
            String n1 = c1.getContactName() == null ? "" : c1.getContactName();
            String n2 = c2.getContactName() == null ? "" : c2.getContactName();
            return mCollator.compare(n1, n2);
        }
    };

    private final String mContactName;
    private final String mContactNumber;
    private final String mContactID;
    private final String mRAWcontactID;

    public SOSContact(String contactName, String contactNumber, String contactID, String rawContactID) {
        mContactName = contactName;
        mContactNumber = contactNumber;
        mContactID = contactID;
        mRAWcontactID = rawContactID;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getContactID() {
        return mContactID;
    }

    public String getRAWcontactID() {
        return mRAWcontactID;
    }
}
