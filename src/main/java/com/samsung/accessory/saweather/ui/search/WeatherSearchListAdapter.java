/*
 * Turns a list of SearchInfo entries into rows that show a city name and a state line, with the
 * typed search key highlighted in the name. The provider type and locale language are read once in
 * the constructor. The provider type and whether the key is plain ASCII together decide which
 * localized name, state and country fields a row shows. The adapter keeps the caller's list object
 * itself, so clear, addAll and release change that same list. After release, the adapter must not
 * be queried again.
 */
package com.samsung.accessory.saweather.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.accessory.saweather.R;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.resource.util.ResourceUtil;

import java.util.ArrayList;

class WeatherSearchListAdapter extends BaseAdapter {

    private static final String LOG_TAG = "SEARCH";
    private String mSearchKey;

    private ArrayList<SearchInfo> mSearchList;

    private Context mContext;
    private String mCpType;
    private static class ViewHolder {
        TextView locationTextView;
        TextView stateTextView;
    }
    private String mLanguage;

    /**
     * The list reference is stored as given, not copied, so changes made by the caller or through
     * clear/addAll show up here directly.
     */
    public WeatherSearchListAdapter(Context context, int resource,
                                    ArrayList<SearchInfo> objects) {
        mContext = context;
        mLanguage = context.getResources().getConfiguration().locale.getLanguage();
        mSearchList = objects;
        mCpType = WeatherCscFeature.getConfigCpType();
        SLog.d(LOG_TAG, "WeatherSearchListAdapter] cpType=" + mCpType);
    }

    public void setSearchKey(String keyWord) {
        SLog.d(LOG_TAG, "setSearchKey] " + keyWord);
        mSearchKey = keyWord;
    }

    @Override
    public SearchInfo getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final SearchInfo s = getItem(position);
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder kept in the view tag and skip the findViewById
        // lookups; only newly inflated rows create a holder.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.search_list_item_city, null);
            holder = new ViewHolder();

            holder.locationTextView = (TextView) v.findViewById(R.id.search_list_item_city_name);
            holder.stateTextView = (TextView) v.findViewById(R.id.search_list_item_city_state);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        String locationStr = s.getName();
        String stateStr = s.getState();

        String searchKey = mSearchKey;
        boolean isEngKeyword = false;
        // A key counts as English only if every character is an ASCII letter, a digit, an
        // apostrophe, a period, a comma, a space or a hyphen. For example, "St. John's" matches,
        // but any key containing an accented or non-Latin character does not.
        if (!TextUtils.isEmpty(searchKey) && searchKey.matches("^[a-zA-Z0-9'., -]+$")) {
            isEngKeyword = true;
        }

        // For KOR, a non-empty theme code marks an international city, whose state line becomes
        // "country / state". An English key switches the name, state and country to their English
        // fields, e.g. "countryEng / stateEng".
        if ("KOR".equals(mCpType)) {
            boolean isInternationalCity = false;
            if (!TextUtils.isEmpty(s.getThemeCode())) {
                isInternationalCity = true;
            }

            if (isEngKeyword) {
                locationStr = s.getNameEng();
                if (isInternationalCity) {
                    stateStr = s.getCountryEng() + " / " + s.getStateEng();
                } else {
                    stateStr = s.getStateEng();
                }
            } else {
                if (isInternationalCity) {
                    stateStr = s.getCountry() + " / " + s.getState();
                }
            }
        } else if ("CMA".equals(mCpType)) {
            // For CMA, an English key switches to the English name. The state line falls back to
            // the English country when the local state is empty. After that, any state still empty
            // becomes the local country, whichever language was chosen.
            if (isEngKeyword) {
                locationStr = s.getNameEng();
                if (TextUtils.isEmpty(stateStr)) {
                    stateStr = s.getCountryEng();
                } else {
                    stateStr = s.getStateEng();
                }
            }

            if (TextUtils.isEmpty(stateStr)) {
                stateStr = s.getCountry();
            }
        } else if ("JPN".equals(mCpType)) {
            // For JPN, only the name switches to English; the state keeps its local value.
            if (isEngKeyword) {
                locationStr = s.getNameEng();
            }
        }

        CharSequence keywordLocationStr = null;
        // A highlight is attempted only for a non-empty key. If insertHighlight returns null, the
        // row falls back to the plain name.
        if (!TextUtils.isEmpty(searchKey)) {
            keywordLocationStr = ResourceUtil.insertHighlight(searchKey, locationStr, mLanguage,
                    Color.rgb(224, 151, 33));
        }

        if (keywordLocationStr != null) {
            holder.locationTextView.setText(keywordLocationStr);
        } else {
            holder.locationTextView.setText(locationStr);
        }

        holder.stateTextView.setText(stateStr);
        SLog.d(LOG_TAG, "getView] " + locationStr + " / " + stateStr);

        return v;
    }

    /**
     * Neither clear nor addAll notifies observers, so the caller has to call notifyDataSetChanged
     * for the list to redraw.
     */
    public void clear() {
        if (mSearchList != null) {
            mSearchList.clear();
        }
    }

    public void addAll(ArrayList<SearchInfo> list) {
        // This assumes release has not run, since release sets mSearchList to null.
        mSearchList.addAll(list);
    }

    /**
     * After release, getCount and getView would dereference a null list, so the adapter must be
     * detached from its ListView first.
     */
    public void release() {
        if (mSearchList != null) {
            mSearchList.clear();
            mSearchList = null;
        }
        mContext = null;
    }
}
