/*
 * Maps each kind of watch message to the reflective Type that Gson deserializes it into; callers
 * pick a constant and pass its getType() to Gson.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import com.google.gson.reflect.TypeToken;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.ActionMessage;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SACapability;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data.Gear1Message;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;

import java.lang.reflect.Type;
import java.util.ArrayList;

/** The kinds of health message from the watch, each with the type Gson reads it into. */
public enum TypeTokenizer {
    /**
     * Each anonymous TypeToken subclass keeps its generic argument at run time. This matters for
     * GEAR_A_MESSAGE: a plain class literal would lose the SADeviceInfo element type of the
     * ArrayList, and Gson would build untyped elements.
     */
    WERABLEMESSAGE(new TypeToken<WearableMessageHeader>() { }.getType()),
    RESPONSE(new TypeToken<WearableResponseData>() { }.getType()),
    REQUEST(new TypeToken<WearableRequestData>() { }.getType()),
    CAPABILITY(new TypeToken<SACapability>() { }.getType()),
    ACTIONMESSAGE(new TypeToken<ActionMessage>() { }.getType()),
    GEAR1ANDROIDMESSAGE(new TypeToken<Gear1Message>() { }.getType()),
    GEAR_A_MESSAGE(new TypeToken<ArrayList<SADeviceInfo>>() { }.getType());

    /**
     * Resolved once, when the enum is initialised.
     */
    private final Type mType;

    TypeTokenizer(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
