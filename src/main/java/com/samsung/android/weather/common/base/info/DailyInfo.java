package com.samsung.android.weather.common.base.info;

import java.io.Serializable;

/** One daily forecast entry of a WeatherInfo; callers only count them. */
public class DailyInfo implements Serializable {
}
