/*
 * Answers whether a lunar calendar is supported. It reads the CSC string
 * CscFeature_Calendar_EnableLocalHolidayDisplay, picks a region-specific SECCalendarFeatures
 * subclass for it and delegates the question to that object. Any value other than KOREA, CHINA,
 * HKTW, JAPAN or VI falls back to the base SECCalendarFeatures.
 */
package com.samsung.android.app.watchmanager.plugin.sdllibrary.SECCalendarFeature;

import com.samsung.android.app.watchmanager.plugin.libinterface.SECCalendarFeature.SECCalendarFeatureInterface;
import com.samsung.android.calendar.secfeature.CHN_SECCalendarFeatures;
import com.samsung.android.calendar.secfeature.HKTW_SECCalendarFeatures;
import com.samsung.android.calendar.secfeature.JPN_SECCalendarFeatures;
import com.samsung.android.calendar.secfeature.KOR_SECCalendarFeatures;
import com.samsung.android.calendar.secfeature.SECCalendarFeatures;
import com.samsung.android.calendar.secfeature.VI_SECCalendarFeatures;
import com.sec.android.app.CscFeature;

public class SECCalendarFeature implements SECCalendarFeatureInterface {

    /**
     * The declared errors arise when these feature classes or their methods are absent at runtime,
     * so callers must be ready to catch them.
     */
    @Override
    public boolean isLunarCalendarSupported() throws NoClassDefFoundError, NoSuchMethodError {
        SECCalendarFeatures secCalendarFeatures;
        String CSC = CscFeature.getInstance().getString("CscFeature_Calendar_EnableLocalHolidayDisplay");
        // Matching is exact and case-sensitive: "korea" does not equal "KOREA", so it falls
        // through to the base class.
        if (CSC.equals("KOREA")) {
            secCalendarFeatures = new KOR_SECCalendarFeatures();
        } else if (CSC.equals("CHINA")) {
            secCalendarFeatures= new CHN_SECCalendarFeatures();
        } else if (CSC.equals("HKTW")) {
            secCalendarFeatures= new HKTW_SECCalendarFeatures();
        } else if (CSC.equals("JAPAN")) {
            secCalendarFeatures= new JPN_SECCalendarFeatures();
        } else if (CSC.equals("VI")) {
            secCalendarFeatures= new VI_SECCalendarFeatures();
        } else {
            secCalendarFeatures = new SECCalendarFeatures();
        }
        // Only the chosen object is asked; for example, CHINA routes the answer to
        // CHN_SECCalendarFeatures.isLunarCalendarSupported().
        return secCalendarFeatures.isLunarCalendarSupported();
    }

}
