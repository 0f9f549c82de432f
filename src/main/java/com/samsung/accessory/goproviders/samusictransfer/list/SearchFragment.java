/*
 * Shows audio tracks that match the host activity's search text in a multi-select picker list, and
 * highlights the matched text in each row's title and artist. The activity must implement
 * ISearchView to supply the text and receive this fragment as its query listener, which it does
 * only between onStart and onStop. Each text change is debounced for 100 ms by
 * QueryTextChangeHandler. That handler rebuilds the query arguments, forces the list loader to
 * reload and hands the new text to SearchAdapter. Separately, a ContentObserver on the media URI
 * debounces changes for 500 ms and re-initialises the loader only while the fragment is started.
 * onDestroy clears both handlers' pending messages and unregisters the observer.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.SearchTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.search.ISearchView;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.FeatureLogger;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.accessory.goproviders.samusictransfer.widget.MatchedTextView;

public class SearchFragment extends AbsMultipleItemPickerFragment implements SearchView.OnQueryTextListener {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Host activity that supplies the query text. It stays null when the activity does not
     * implement ISearchView; then no listener is registered and getSearchText falls back to an
     * empty string.
     */
    private ISearchView mSearchView;

    /**
     * True only between onStart and onStop. ContentsChangeHandler checks it, so media changes that
     * arrive while stopped do not reload the list.
     */
    private boolean mOnStart;

    /**
     * Created in onActivityCreated and set to null in onDestroy, so query changes are only handled
     * in between.
     */
    private QueryTextChangeHandler mQueryTextChangeHandler;

    private ContentChangeObserver mObserver;

    /**
     * Create the new instance of SearchFragment
     *
     * @return the new instance of SearchFragment
     */
    public static Fragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ISearchView) {
            mSearchView = (ISearchView) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        // Both handlers are constructed here on the main thread, so their messages run on the main
        // looper. With notifyForDescendants false, the observer only fires for changes reported on
        // exactly the media content URI.
        mObserver = new ContentChangeObserver(new ContentsChangeHandler());
        mQueryTextChangeHandler = new QueryTextChangeHandler();
        activity.getContentResolver().registerContentObserver(MusicContents.getMediaContentUri(),
                false, mObserver);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set ListspaceTop at top of ListView
        setListSpaceTop(R.dimen.music_transfer_list_spacing_top);
        // Set divider onto ListView
        getListView().setDivider(R.drawable.music_transfer_divider_checkbox_albumart_inset);
        // Set empty view
        setEmptyView(R.layout.music_transfer_no_item, R.string.no_tracks, R.string.no_tracks_sub_text);
        // Customize ActionBar
        ActionBar actionBar = getActivity().getActionBar();
        final View customNav = actionBar.getCustomView();

        // Touching the left icon closes the search UI.
        customNav.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SAMTransferLogUtil.insertSALog("406", "1000");
                // Closing the activity is what dismisses the search UI; the fragment has no
                // separate close path.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mOnStart = true;
        if(mSearchView != null){
            // Registering here and removing in onStop keeps query callbacks to the started period.
            mSearchView.addOnQueryTextListener(this);
        }
    }

    @Override
    public void onStop() {
        mOnStart = false;
        if(mSearchView != null){
            mSearchView.removeOnQueryTextListener(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mObserver != null) {
            // Pending delayed reloads are dropped before unregistering, so a change queued just
            // before destruction cannot reload a destroyed list.
            mObserver.cancel();
            getActivity().getContentResolver().unregisterContentObserver(mObserver);
        }

        if (mQueryTextChangeHandler != null) {
            // Drops any debounced query message that has not fired yet.
            mQueryTextChangeHandler.removeCallbacksAndMessages(null);
            mQueryTextChangeHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hide Search button of overflow menu in Search Fragment.
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Reads the current text from mSearchView at call time, so the query arguments always
        // reflect the latest text rather than the text of the message being handled.
        return new SearchTrackQueryArgs(getSearchText());
    }

    private String getSearchText() {
        String searchText = "";
        if (mSearchView != null){
            searchText = mSearchView.getQueryText();
        }else{
            iLog.d(TAG, "There is not mSearchView");
        }
        return searchText;
    }

    @Override
    protected SearchAdapter onCreateAdapter() {
        return new SearchAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Media.TITLE)
                .setText2Col(MediaStore.Audio.Media.ARTIST)
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .setAudioIdCol(MediaStore.Audio.Media._ID)
                .setSizeCol(MediaStore.Audio.Media.SIZE)
                .build();
    }

    @Override
    protected int getListType() {
        // Also used as the loader id that QueryTextChangeHandler looks up and that
        // ContentsChangeHandler passes to initListLoader.
        return 1048585;
    }

    @Override
    protected String getKeyWord() {
        return null;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Text changes that arrive while the fragment is not attached are ignored.
        if (isAdded()){
            Message msg = mQueryTextChangeHandler.obtainMessage();
            msg.obj = newText;

            // obtainMessage leaves what at 0, so removing what 0 cancels the previous pending
            // text. For example, typing "a", "ab" and "abc" within 100 ms triggers only one
            // reload, for "abc".
            mQueryTextChangeHandler.removeMessages(0);
            mQueryTextChangeHandler.sendMessageDelayed(msg, 100L);
        }
        // Returning false reports the change as not handled by this listener.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean consumed = false;

        // Submitting only hides the keyboard and logs the event; the results are already loaded by
        // the text-change path.
        if (isAdded()) {
            FeatureLogger.insertLog(getActivity().getApplicationContext(), "G053");
            hideKeyboardAndCursor();
            consumed = true;
        }

        return consumed;
    }

    private void hideKeyboardAndCursor() {
        View inputView = getView();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the fragment root view's window token, so getView() must be non-null here.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        // Moving focus to the root view takes it away from the search field, which removes its
        // cursor.
        inputView.requestFocus();
    }

    public static class SearchAdapter extends TrackAdapter {
        /**
         * Resolved once per adapter instead of on every bind.
         */
        private final @ColorInt int mMatchedTextColor;
        /**
         * Null until QueryTextChangeHandler first calls setQueryText.
         */
        private String mQueryText;

        {
            mMatchedTextColor = ResourcesCompat.getColor(mContext.getResources(),
                    R.color.music_transfer_list_item_matched_text, null);
        }

        /**
         * Private, so instances are created only through Builder.build().
         */
        private SearchAdapter(TrackAdapter.AbsBuilder<?> builder) {
            super(builder);
        }

        @Override
        protected void onBindTextView(ListCursorAdapter.ViewHolder holder, Cursor cursor) {
            MatchedTextView view1 = (MatchedTextView) holder.textView1;
            view1.setMatchedTextColor(mMatchedTextColor);
            // Both text views receive the same query text and colour, so a match is marked in the
            // title and in the artist alike.
            view1.setText(cursor.getString(mText1Index), mQueryText);
            MatchedTextView view2 = (MatchedTextView) holder.textView2;
            view2.setMatchedTextColor(mMatchedTextColor);
            view2.setText(cursor.getString(mText2Index), mQueryText);
        }

        public void setQueryText(String queryText) {
            mQueryText = queryText;
        }

        @Override
        protected ListCursorAdapter.ViewHolder onCreateViewHolder(
                Context context, Cursor cursor, ViewGroup parent) {
            // Uses the checkbox row layout, which the picker needs for multiple selection.
            return new TrackAdapter.ViewHolder(
                    this,
                    cursor,
                    LayoutInflater.from(mFragment.getActivity()).inflate(
                            R.layout.music_transfer_list_item_check, parent, false));
        }

        public static class Builder extends TrackAdapter.AbsBuilder<Builder> {
            public Builder(Fragment fragment) {
                super(fragment);
            }

            @Override
            protected Builder self() {
                return this;
            }

            @Override
            public SearchAdapter build() {
                return new SearchAdapter(this);
            }
        }
    }

    private class QueryTextChangeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            String changedQueryText = msg.obj.toString();

            // Looks up the loader by the list-type id and casts it to MusicCursorLoader to swap in
            // fresh query arguments. forceLoad then reloads even though the loader is already
            // started.
            Loader<Cursor> loader = getLoaderManager().getLoader(getListType());

            ((MusicCursorLoader) loader).setQueryArgs(onCreateQueryArgs());
            loader.forceLoad();

            SearchAdapter adapter = (SearchAdapter) getAdapter();

            if (adapter != null) {
                // The highlight text comes from msg.obj, while the query uses getSearchText();
                // both normally hold the same text.
                adapter.setQueryText(changedQueryText);
            }
        }
    }

    private class ContentsChangeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Ignores changes while stopped; the loader is re-initialised only when a change
            // arrives after onStart.
            if (mOnStart) {
                initListLoader(getListType());
            }
        }
    }

    public static class ContentChangeObserver extends ContentObserver {

        /**
         * Kept so cancel() can drop messages that are still pending on the same handler the
         * observer dispatches on.
         */
        private final Handler mContentsHandler;

        public ContentChangeObserver(Handler handler) {
            super(handler);
            mContentsHandler = handler;
        }

        public void cancel() {
            mContentsHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            iLog.d(TAG, this
                    + "onChange selfChange : " + selfChange
                    + " Uri " + uri);

            mContentsHandler.removeMessages(0);
            // Collapses a burst of media changes into one reload. For example, ten notifications
            // within 500 ms send a single message 500 ms after the last one.
            mContentsHandler.sendEmptyMessageDelayed(0, 500L);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The older single-argument callback delegates with a null URI, so both callback forms
            // go through the same debounce.
            onChange(selfChange, null);
        }
    }

    @Nullable
    @Override
    public String getScreenId() {
        return "406";
    }
}
