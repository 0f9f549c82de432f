package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONObject;

/** Told when the rows of one change type (insert, update, delete, photo...) are built. */
public interface SAContactB2ChangeTypeModelListener {
    void onChangeTypeLoadComplete(JSONObject jsonObjectForAChangeType, String modelChangeType);
}
