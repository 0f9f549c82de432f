/*
 * Chooses, for each kind of request, the concrete request-helper object for the weather content
 * provider the device is set up for. Each branching method tests the DeviceUtil provider flags and
 * builds the first match, passing only the arguments that provider's helper takes. Most methods
 * test in the order TWC, ACC, CMA, KOR, JPN, WCN, so an earlier flag wins if several are true.
 * Single-helper methods throw UnsupportedOperationException for a provider without that feature,
 * while the two branching list builders return an empty list instead.
 * WeatherCscFeature.getConfigCpType() is called before the flag tests, and its result is
 * discarded.
 */
package com.samsung.android.weather.network.v1.request;

import android.content.Context;
import android.os.Build;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.info.RecommendInfo;
import com.samsung.android.weather.common.base.info.ReportWrongCityInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.network.v1.request.accu.AccuAutoComplete;
import com.samsung.android.weather.network.v1.request.accu.AccuBriefData;
import com.samsung.android.weather.network.v1.request.accu.AccuGeoMarkerData;
import com.samsung.android.weather.network.v1.request.accu.AccuGeoPosition;
import com.samsung.android.weather.network.v1.request.accu.AccuLocalWeather;
import com.samsung.android.weather.network.v1.request.accu.AccuMarkerData;
import com.samsung.android.weather.network.v1.request.accu.AccuSearch;
import com.samsung.android.weather.network.v1.request.cma.CMABriefData;
import com.samsung.android.weather.network.v1.request.cma.CMAGeoMarkerData;
import com.samsung.android.weather.network.v1.request.cma.CMAGeoPosition;
import com.samsung.android.weather.network.v1.request.cma.CMALocalWeather;
import com.samsung.android.weather.network.v1.request.cma.CMASearch;
import com.samsung.android.weather.network.v1.request.twc.TWCAutoComplete;
import com.samsung.android.weather.network.v1.request.twc.TWCBriefData;
import com.samsung.android.weather.network.v1.request.twc.TWCGeoLocalWeather;
import com.samsung.android.weather.network.v1.request.twc.TWCGeoMarkerData;
import com.samsung.android.weather.network.v1.request.twc.TWCLocalWeather;
import com.samsung.android.weather.network.v1.request.twc.TWCMarkerData;
import com.samsung.android.weather.network.v1.request.twc.TWCSearch;
import com.samsung.android.weather.network.v1.request.wcn.WCNGeoMarkerData;
import com.samsung.android.weather.network.v1.request.wcn.WCNGeoPosition;
import com.samsung.android.weather.network.v1.request.wcn.WCNLocalWeather;
import com.samsung.android.weather.network.v1.request.wcn.WCNMarkerData;
import com.samsung.android.weather.network.v1.request.wcn.WCNRecommend;
import com.samsung.android.weather.network.v1.request.wcn.WCNReportWrongCity;
import com.samsung.android.weather.network.v1.request.wcn.WCNSearch;
import com.samsung.android.weather.network.v1.request.wjp.WJPBriefData;
import com.samsung.android.weather.network.v1.request.wjp.WJPCurrentVersion;
import com.samsung.android.weather.network.v1.request.wjp.WJPDBUpdate;
import com.samsung.android.weather.network.v1.request.wjp.WJPGeoMarkerData;
import com.samsung.android.weather.network.v1.request.wjp.WJPGeoPosition;
import com.samsung.android.weather.network.v1.request.wjp.WJPLocalWeather;
import com.samsung.android.weather.network.v1.request.wjp.WJPMarkerData;
import com.samsung.android.weather.network.v1.request.wjp.WJPRecommend;
import com.samsung.android.weather.network.v1.request.wjp.WJPReportWrongCity;
import com.samsung.android.weather.network.v1.request.wjp.WJPSearch;
import com.samsung.android.weather.network.v1.request.wni.WNIAirQualityList;
import com.samsung.android.weather.network.v1.request.wni.WNIBriefData;
import com.samsung.android.weather.network.v1.request.wni.WNIGeoMarkerData;
import com.samsung.android.weather.network.v1.request.wni.WNIGeoPosition;
import com.samsung.android.weather.network.v1.request.wni.WNILocalWeather;
import com.samsung.android.weather.network.v1.request.wni.WNIMarkerData;
import com.samsung.android.weather.network.v1.request.wni.WNIRecommend;
import com.samsung.android.weather.network.v1.request.wni.WNIReportWrongCity;
import com.samsung.android.weather.network.v1.request.wni.WNISearch;
import com.samsung.android.weather.network.v1.request.wni.WNISearchCity;
import com.samsung.android.weather.network.v1.request.wni.WNIThemeList;
import com.samsung.android.weather.network.v1.request.wni.WNIThemeMapData;
import com.samsung.android.weather.network.v1.request.wni.WNIVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The methods are static and package-private, so only classes in this package can call them.
 */
public class RequestHelperFactory {

    private RequestHelperFactory() {
        // no-op
    }

    /**
     * Builds the helper for a location-based request. lastDate reaches only the TWC, ACC and JPN
     * helpers; the CMA, KOR and WCN helpers are built from context, key and language. The local
     * variable is typed for WeatherInfo results, but the raw return type drops that.
     */
    static IRequestHelper getGeoPositionHelper(Context context, String key, String language, String lastDate) {
        IRequestHelper<WeatherInfo> requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isTWC()) {
            requestHelper = new TWCGeoLocalWeather(context, key, language, lastDate);
        } else if (DeviceUtil.isACC()) {
            requestHelper = new AccuGeoPosition(context, key, language, lastDate);
        } else if (DeviceUtil.isCMA()) {
            requestHelper = new CMAGeoPosition(context, key, language);
        } else if (DeviceUtil.isKOR()) {
            requestHelper = new WNIGeoPosition(context, key, language);
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPGeoPosition(context, key, language, lastDate);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNGeoPosition(context, key, language);
        } else {
            // Reached when none of the six provider flags is set.
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }

    /**
     * Builds a helper for one location key. TWC, ACC and JPN helpers receive language; CMA, KOR
     * and WCN helpers receive only context and key, so language has no effect for those providers.
     */
    static IRequestHelper getLocalWeatherHelper(Context context, String key, String language) {
        IRequestHelper<WeatherInfo> requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isTWC()) {
            requestHelper = new TWCLocalWeather(context, key, language);
        } else if (DeviceUtil.isACC()) {
            requestHelper = new AccuLocalWeather(context, key, language);
        } else if (DeviceUtil.isCMA()) {
            requestHelper = new CMALocalWeather<>(context, key);
        } else if (DeviceUtil.isKOR()) {
            requestHelper = new WNILocalWeather<>(context, key);
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPLocalWeather<>(context, key, language);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNLocalWeather<>(context, key);
        } else {
            throw new UnsupportedOperationException();
        }

        return requestHelper;
    }

    /**
     * Unlike getLocalWeatherHelper, this never throws. ACC gets one helper per id, and the other
     * providers get one helper for the whole list: for ids ["a","b","c"], ACC yields three helpers
     * and TWC yields one. An empty idList gives an empty list on ACC but a one-element list
     * elsewhere. An unmatched provider gives an empty list, so callers should loop over the result
     * rather than assume a size.
     */
    static List<IRequestHelper> getMultiLocalWeatherHelper(Context context, List<String> idList, String language) {
        WeatherCscFeature.getConfigCpType();

        List<IRequestHelper> requestHelperList = new ArrayList<>();
        if (DeviceUtil.isTWC()) {
            // TWC takes the whole id list plus language in one helper, unlike the single-key form
            // used by getLocalWeatherHelper.
            requestHelperList.add(new TWCLocalWeather(context, idList, language));
        } else if (DeviceUtil.isACC()) {
            // Helpers are added in idList order, so index i of the result belongs to id i.
            for (String id : idList) {
                requestHelperList.add(new AccuLocalWeather(context, id, language));
            }
        } else if (DeviceUtil.isCMA()) {
            requestHelperList.add(new CMALocalWeather(context, idList));
        } else if (DeviceUtil.isKOR()) {
            requestHelperList.add(new WNILocalWeather(context, idList));
        } else if (DeviceUtil.isJPN()) {
            requestHelperList.add(new WJPLocalWeather(context, idList, language));
        } else if (DeviceUtil.isWCN()) {
            requestHelperList.add(new WCNLocalWeather(context, idList));
        }
        return requestHelperList;
    }

    /**
     * Builds a helper for a search by key; the CMA, KOR and WCN helpers are built without
     * language.
     */
    static IRequestHelper getSearchHelper(Context context, String key, String language) {
        IRequestHelper requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isTWC()) {
            requestHelper = new TWCSearch(context, key, language);
        } else if (DeviceUtil.isACC()) {
            requestHelper = new AccuSearch(context, key, language);
        } else if (DeviceUtil.isCMA()) {
            requestHelper = new CMASearch(context, key);
        } else if (DeviceUtil.isKOR()) {
            // KOR picks its helper by platform level: Android 6.0 (API 23, M) and later get
            // WNISearch, and earlier releases such as API 22 get WNISearchCity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestHelper = new WNISearch(context, key);
            } else {
                requestHelper = new WNISearchCity(context, key);
            }
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPSearch(context, key, language);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNSearch(context, key);
        } else {
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }

    /**
     * Only TWC and ACC have separate auto-complete helpers. CMA, KOR, JPN and WCN fall back to the
     * same search helpers that getSearchHelper builds, with the same API-level choice for KOR. For
     * those providers both methods therefore return the same helper type for the same input.
     */
    static IRequestHelper getAutoCompleteHelper(Context context, String key, String language) {
        IRequestHelper requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isTWC()) {
            requestHelper = new TWCAutoComplete(context, key, language);
        } else if (DeviceUtil.isACC()) {
            requestHelper = new AccuAutoComplete(context, key, language);
        } else if (DeviceUtil.isCMA()) {
            requestHelper = new CMASearch(context, key);
        } else if (DeviceUtil.isKOR()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestHelper = new WNISearch(context, key);
            } else {
                requestHelper = new WNISearchCity(context, key);
            }
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPSearch(context, key, language);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNSearch(context, key);
        } else {
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }

    /**
     * Each provider takes different inputs: TWC and ACC use language and defaultNumber, CMA uses
     * cityIdList, and KOR and JPN use only context. There is no WCN branch here, so a WCN device
     * throws UnsupportedOperationException even though getLocalWeatherHelper handles WCN.
     */
    static IRequestHelper getBriefDataHelper(Context context, List<String> cityIdList, String language, int defaultNumber) {
        IRequestHelper<List<BriefInfo>> requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isTWC()) {
            requestHelper = new TWCBriefData(context, language, defaultNumber);
        } else if (DeviceUtil.isACC()) {
            requestHelper = new AccuBriefData(context, language, defaultNumber);
        } else if (DeviceUtil.isCMA()) {
            requestHelper = new CMABriefData(context, cityIdList);
        } else if (DeviceUtil.isKOR()) {
            requestHelper = new WNIBriefData(context);
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPBriefData(context);
        } else {
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }

    static List<IRequestHelper> getMultiBriefDataHelper(Context context, List<String> idListList, String language, int defaultNumber, int number) {
        return null;
    }

    /**
     * Works like getMultiLocalWeatherHelper: ACC yields one AccuMarkerData per location, the other
     * providers one helper for the whole list, and an unmatched provider an empty list. CMA reuses
     * CMABriefData for markers. format is passed only to the TWC, ACC and JPN helpers.
     */
    static List<IRequestHelper> getMarkerDataHelper(Context context, List<String> locationList, String format) {
        WeatherCscFeature.getConfigCpType();

        List<IRequestHelper> requestHelperList = new ArrayList<>();
        if (DeviceUtil.isTWC()) {
            requestHelperList.add(new TWCMarkerData(context, locationList, format));
        } else if (DeviceUtil.isACC()) {
            for (String id : locationList) {
                // Helpers are added in locationList order, so index i of the result belongs to
                // location i.
                requestHelperList.add(new AccuMarkerData(context, id, format));
            }
        } else if (DeviceUtil.isCMA()) {
            requestHelperList.add(new CMABriefData(context, locationList));
        } else if (DeviceUtil.isKOR()) {
            requestHelperList.add(new WNIMarkerData(context, locationList));
        } else if (DeviceUtil.isJPN()) {
            requestHelperList.add(new WJPMarkerData(context, locationList, format));
        } else if (DeviceUtil.isWCN()) {
            requestHelperList.add(new WCNMarkerData(context, locationList));
        }
        return requestHelperList;
    }

    /**
     * Arguments are routed as in getGeoPositionHelper: lastDate goes only to the TWC, ACC and JPN
     * helpers, while CMA, KOR and WCN take key and language.
     */
    static IRequestHelper getGeoMarkerDataHelper(Context context, String key, String language, String lastDate) {
        IRequestHelper requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isTWC()) {
            requestHelper = new TWCGeoMarkerData(context, key, language, lastDate);
        } else if (DeviceUtil.isACC()) {
            requestHelper = new AccuGeoMarkerData(context, key, language, lastDate);
        } else if (DeviceUtil.isCMA()) {
            requestHelper = new CMAGeoMarkerData(context, key, language);
        } else if (DeviceUtil.isKOR()) {
            requestHelper = new WNIGeoMarkerData(context, key, language);
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPGeoMarkerData(context, key, language, lastDate);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNGeoMarkerData(context, key, language);
        } else {
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }

    /**
     * Theme map, theme list, video and air quality helpers exist only for KOR; any other provider,
     * including JPN and WCN, throws UnsupportedOperationException.
     */
    static IRequestHelper getThemeMapDataHelper(Context context) {
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            return new WNIThemeMapData(context);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * menuCode, theme and lastDate are passed to WNIThemeList as given.
     */
    static IRequestHelper getThemeListHelper(Context context, String menuCode, String theme, String lastDate) {
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            return new WNIThemeList(context, menuCode, theme, lastDate);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    static IRequestHelper getVideoHelper(Context context) {
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            return new WNIVideo(context);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Current-version and DB-update helpers exist only for JPN; other providers throw
     * UnsupportedOperationException.
     */
    static IRequestHelper getCurrentVersionHelper(Context context) {
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isJPN()) {
            return new WJPCurrentVersion(context);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * currentVersion is passed to WJPDBUpdate as given, with no check here of its format or of
     * null.
     */
    static IRequestHelper getDBUpdateHelper(Context context, String currentVersion) {
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isJPN()) {
            return new WJPDBUpdate(context, currentVersion);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * KOR only, like the theme and video helpers, and built from context alone.
     */
    static IRequestHelper getAirQualityHelper(Context context) {
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            return new WNIAirQualityList(context);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Unlike most methods here, the flags are tested in the order KOR, WCN, JPN, so a device where
     * both KOR and WCN report true gets the KOR helper. All seven arguments reach each helper in
     * the same order. TWC, ACC and CMA throw UnsupportedOperationException.
     */
    static IRequestHelper getReportHelper(Context context, String key, String language, String version, String location, String correct, String comment) {
        IRequestHelper<List<ReportWrongCityInfo>> requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            requestHelper = new WNIReportWrongCity(context, key, language, version, location, correct, comment);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNReportWrongCity(context, key, language, version, location, correct, comment);
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPReportWrongCity(context, key, language, version, location, correct, comment);
        } else {
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }

    /**
     * Recommendation helpers exist for KOR, JPN and WCN, each built from context alone; TWC, ACC
     * and CMA throw UnsupportedOperationException.
     */
    static IRequestHelper getRecommendHelper(Context context) {
        IRequestHelper<List<RecommendInfo>> requestHelper;
        WeatherCscFeature.getConfigCpType();
        if (DeviceUtil.isKOR()) {
            requestHelper = new WNIRecommend(context);
        } else if (DeviceUtil.isJPN()) {
            requestHelper = new WJPRecommend(context);
        } else if (DeviceUtil.isWCN()) {
            requestHelper = new WCNRecommend(context);
        } else {
            throw new UnsupportedOperationException();
        }
        return requestHelper;
    }
}
