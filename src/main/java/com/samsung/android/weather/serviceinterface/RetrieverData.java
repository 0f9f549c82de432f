package com.samsung.android.weather.serviceinterface;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The Bundle the weather service hands to its callbacks: the request type (a
 * WeatherDataServiceConstant.TYPE ordinal) and the packed result object.
 */
public class RetrieverData {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    private final Bundle mBundle;

    public RetrieverData(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public RetrieverData(int type, Serializable data) {
        mBundle = new Bundle();
        mBundle.putInt(KEY_TYPE, type);
        mBundle.putSerializable(KEY_DATA, data);
    }

    /** The type ordinal, -1 when absent. */
    public int getType() {
        return mBundle.getInt(KEY_TYPE, -1);
    }

    /** The packed object when it is of the given class, null otherwise. */
    public <T> T unpackData(Class<T> cls) {
        Object data = mBundle.getSerializable(KEY_DATA);
        return cls.isInstance(data) ? cls.cast(data) : null;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
