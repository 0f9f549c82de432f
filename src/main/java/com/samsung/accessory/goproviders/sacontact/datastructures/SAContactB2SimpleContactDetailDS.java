/*
 * Collects a contact's phone numbers in a list whose first entry is the super-primary number, when
 * one was added.
 */
package com.samsung.accessory.goproviders.sacontact.datastructures;

import java.util.ArrayList;

/** The phone numbers of a contact of a fetch; the super-primary number comes first. */
public class SAContactB2SimpleContactDetailDS {
    public ArrayList<PhonesDS> mPhones = new ArrayList<PhonesDS>();

    public SAContactB2SimpleContactDetailDS() {
    }

    public SAContactB2SimpleContactDetailDS(int type, String number, boolean isSuperPrimary) {
        setPhones(type, number, isSuperPrimary);
    }

    public void setPhones(int type, String number, boolean isSuperPrimary) {
        PhonesDS phone = new PhonesDS(type, number);
        // Inserting at index 0 keeps the super-primary number first whatever order numbers arrive
        // in. A second super-primary number would push the earlier one down to second place.
        if (isSuperPrimary) {
            mPhones.add(0, phone);
        } else {
            mPhones.add(phone);
        }
    }

    public static class PhonesDS {
        public int mType;
        public String mNumber;

        public PhonesDS(int type, String number) {
            mType = type;
            mNumber = number;
        }
    }
}
