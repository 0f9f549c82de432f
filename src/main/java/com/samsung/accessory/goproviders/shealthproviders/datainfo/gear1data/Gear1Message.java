package com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data;

import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class Gear1Message {
    private String requestMessage;
    private int responseCode;
    private String responseMessage;
    private ArrayList<Gear1MessageResult> results;

    public String getRequestMessage() {
        return requestMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ArrayList<Gear1MessageResult> getResults() {
        return results;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
