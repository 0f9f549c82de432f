package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import com.google.gson.Gson;

/**
 * A message of the carrier provisioning API, exchanged as JSON with the provisioning app.
 */
public class Request {
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Reads a message of this object's own class from the JSON text.
     */
    public Request fromJson(String json) {
        return new Gson().fromJson(json, getClass());
    }
}
