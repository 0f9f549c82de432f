package com.samsung.android.weather.common.base.info;

import java.io.Serializable;

/** One hourly forecast entry of a WeatherInfo; callers only count them. */
public class HourlyInfo implements Serializable {
}
