/*
 * Builds a search field inside the activity's action bar and passes its query events on to any
 * number of registered listeners. The constructor inflates the bar layout once. The SearchView's
 * single listener forwards every submit and change to the observer list, so callers add or remove
 * listeners instead of replacing the SearchView's own. The query text is read back straight from
 * the view.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.search;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.AbstractObservers;

public class SearchViewImpl implements ISearchView {

    private final Activity mActivity;

    private final SearchView mSearchView;

    private final QnQueryTextObserver mOnQueryTextObserver = new QnQueryTextObserver();

    private String mQueryText = DEFAULT_QUERY_TEXT;

    public SearchViewImpl(Activity activity) {
        mActivity = activity;
        mSearchView = createSearchView();
    }

    @Override
    public void addOnQueryTextListener(SearchView.OnQueryTextListener observer) {
        mOnQueryTextObserver.add(observer);
    }

    @Override
    public void removeOnQueryTextListener(SearchView.OnQueryTextListener observer) {
        mOnQueryTextObserver.remove(observer);
    }

    @NonNull
    @Override
    public String getQueryText() {
        // Reads the view's current text rather than a cached copy, and falls back to the empty
        // default when the view reports null.
        CharSequence query = mSearchView.getQuery();
        return query != null
                ? query.toString()
                : DEFAULT_QUERY_TEXT;
    }

    @Override
    public void setQueryText(String query) {
        // Passing true also submits the query, which reaches the registered listeners through
        // onQueryTextSubmit.
        mSearchView.setQuery(query, true);
        mQueryText = query;
    }

    private SearchView createSearchView() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then installed as the action bar's custom view. Its home
        // view closes the activity when clicked.
        final View customView = inflater.inflate(R.layout.music_transfer_action_bar_home_search,
                null);
        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customView);
        View home = customView.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        SearchView searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.search);

        final SearchManager searchManager = (SearchManager) mActivity.getApplicationContext()
                .getSystemService(Context.SEARCH_SERVICE);

        // Links the view to the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));

        // Expands the view as if its search icon had been tapped, so the text field shows at once.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        searchView.requestFocus();
        searchView.setOnQueryTextListener(mOnQueryTextListener);
        int imeOptions = searchView.getImeOptions();
        // The OR keeps any IME flags already set and adds the search action to the keyboard.
        searchView.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //return false will let search view clear its text
                return true;
            }
        });

        // The plate is a framework view, looked up by its android resource name in the whole
        // window rather than in the inflated layout. Zeroing its start and end margins lets it
        // span the bar.
        View searchFlateView = mActivity.getWindow().getDecorView().findViewById(
                mActivity.getResources().getIdentifier("search_plate", "id", "android"));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchFlateView
                .getLayoutParams();
        layoutParams.setMarginStart(0);
        layoutParams.setMarginEnd(0);
        searchFlateView.setLayoutParams(layoutParams);
        return searchView;
    }

    private final SearchView.OnQueryTextListener mOnQueryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return mOnQueryTextObserver.notifyOnQueryTextSubmit(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return mOnQueryTextObserver.notifyOnQueryTextChange(newText);
                }
            };

    private static class QnQueryTextObserver
            extends AbstractObservers<SearchView.OnQueryTextListener> {

        /**
         * Every observer is called, even after one has consumed the event. The result is true if
         * at least one returned true; for example, results false, true, false give true.
         */
        public boolean notifyOnQueryTextSubmit(String query) {
            boolean isConsumed = false;
            for (SearchView.OnQueryTextListener observer : mObserver) {
                if (observer.onQueryTextSubmit(query) || isConsumed) {
                    isConsumed = true;
                } else {
                    isConsumed = false;
                }
            }
            return isConsumed;
        }

        public boolean notifyOnQueryTextChange(String newText) {
            for (SearchView.OnQueryTextListener observer : mObserver) {
                observer.onQueryTextChange(newText);
            }
            // Returning false lets the SearchView carry on with its default handling after all
            // observers have been told.
            return false;
        }
    }

}
