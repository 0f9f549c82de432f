package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONObject;

/** What the contact and emergency model providers hand to the provider for sending to the watch. */
public interface SAContactB2DBModelChangeListener {
    void onDataModelLoadComplete(JSONObject json, int numberOfContacts);

    void onMultipleFileChangeTypeLoadComplete(JSONObject singleJsonFile, int numberOfContacts);

    void onContactPhotoLoadComplete(JSONObject json);

    void onContactEmergencyLoadComplete(JSONObject json);

    void onContactEmergencyDBChangeListner(boolean isChanged);

    void onSendMessage(String msg);

    void onSecureSendMessage(String msg);
}
