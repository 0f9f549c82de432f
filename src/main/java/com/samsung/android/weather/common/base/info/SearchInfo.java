/*
 * Immutable value object for one search result: all seven fields are set once in the constructor
 * and only read through getters, and it implements Serializable so it can travel by Java
 * serialization.
 */
package com.samsung.android.weather.common.base.info;

import java.io.Serializable;

/**
 * One city search result, with its local and English names. A non-empty theme code marks an
 * international city (KOR).
 */
public class SearchInfo implements Serializable {

    private final String mName;
    private final String mNameEng;
    private final String mState;
    private final String mStateEng;
    private final String mCountry;
    private final String mCountryEng;
    private final String mThemeCode;

    /**
     * Arguments are stored as given, nulls included, so a caller testing for an international city
     * has to treat a null theme code like an empty one.
     */
    public SearchInfo(String name, String nameEng, String state, String stateEng, String country, String countryEng,
            String themeCode) {
        mName = name;
        mNameEng = nameEng;
        mState = state;
        mStateEng = stateEng;
        mCountry = country;
        mCountryEng = countryEng;
        mThemeCode = themeCode;
    }

    public String getName() {
        return mName;
    }

    public String getNameEng() {
        return mNameEng;
    }

    public String getState() {
        return mState;
    }

    public String getStateEng() {
        return mStateEng;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryEng() {
        return mCountryEng;
    }

    public String getThemeCode() {
        return mThemeCode;
    }
}
