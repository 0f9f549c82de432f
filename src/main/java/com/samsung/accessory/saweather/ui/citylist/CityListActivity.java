package com.samsung.accessory.saweather.ui.citylist;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the cities stored for the watch's weather (opened from the weather settings). Each
 * row shows the city name and its state.
 */
public class CityListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.locations);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        for (WeatherInfo city : DBRetriever.getInstance(this).getCities(false)) {
            String state = city.getState();
            rows.add(state == null || state.isEmpty() ? city.getName() : city.getName() + ", " + state);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
