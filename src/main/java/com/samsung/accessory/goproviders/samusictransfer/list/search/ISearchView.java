/*
 * Contract for a search field: listeners receive query submit and change events, and callers can
 * read or set the query text.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.search;

import android.support.annotation.NonNull;
import android.widget.SearchView;

public interface ISearchView {
    String DEFAULT_QUERY_TEXT = "";
    void addOnQueryTextListener(SearchView.OnQueryTextListener observer);
    void removeOnQueryTextListener(SearchView.OnQueryTextListener observer);
    @NonNull
    String getQueryText();
    void setQueryText(String query);
}
