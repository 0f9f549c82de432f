package com.samsung.accessory.saweather.ui.search;

/**
 * Runs the city searches of a search screen; the host activity sets it on its search fragments.
 */
public class WeatherSearchDataController {
}
