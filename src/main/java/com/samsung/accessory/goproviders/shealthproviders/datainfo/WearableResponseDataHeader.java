package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** What every health response from the watch starts with: which response it is. */
public class WearableResponseDataHeader implements Serializable {
    private String responseMessage;

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
