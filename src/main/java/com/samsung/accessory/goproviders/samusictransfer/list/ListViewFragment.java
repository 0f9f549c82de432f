/*
 * An abstract fragment that shows a cursor-backed list in a MusicListView, with subclasses
 * supplying the adapter, loader id and query. onViewCreated creates the adapter, then starts a
 * loader whose id comes from getListType. onCreateLoader builds a MusicCursorLoader from the
 * subclass's QueryArgs. onLoadFinished passes the cursor to the adapter and the optional
 * IndexViewManager and toggles a lazily inflated empty view, but only for loader ids registered
 * through initListLoader. An index view set through setIndexViewable takes the place of the list's
 * fast scroller.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.PermissionCheckUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.accessory.goproviders.samusictransfer.widget.HeaderView;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

import java.util.HashSet;

public abstract class ListViewFragment
		<T extends ListCursorAdapter> extends BaseFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		ListViewableList, ScreenIdGetter {
	/**
	 * Because this is true, every iLog.d call guarded by it runs.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = ListViewFragment.class.getSimpleName();
	/**
	 * Passed to setUpdateThrottle, so a throttle of 0 lets content changes reach onLoadFinished
	 * without delay.
	 */
	private static final int BASE_THROTTLE_TIME = 0;

	/**
	 * Supplies a column name to the IndexViewManager created in setIndexViewable.
	 */
	public interface IndexViewable {
		String getColumnName();
	}

	private View mEmptyView;
	/**
	 * The value -1 means no empty layout is configured, and setEmptyViewVisibility then inflates
	 * nothing.
	 */
	@LayoutRes
	private int mEmptyViewLayoutResId = -1;
	@StringRes
	private int mEmptyViewStringResId = -1;
	@StringRes
	private int mEmptyViewSubStringResId = -1;

	protected T mAdapter;
	private MusicListView mListView;
	private ViewGroup mListContainer;
	private boolean mListShown;
	/**
	 * Ids of loaders whose results feed the adapter; onLoadFinished ignores results from any other
	 * loader.
	 */
	private final HashSet<Integer> mListLoaderIds = new HashSet<Integer>();
	private IndexViewManager mIndexViewManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = getActivity();
		if (activity != null) {
			if (!PermissionCheckUtil.hasPermission(activity.getApplicationContext(),
					"android.permission.READ_EXTERNAL_STORAGE")) {
				iLog.w(TAG, "onCreate no permission ");
				activity.finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			iLog.d(TAG, this + " onCreateView()");
		}

		View view = inflater.inflate(R.layout.music_transfer_fragment_list_default,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListContainer = (ViewGroup) view.findViewById(R.id.listContainer);
		mListView = (MusicListView) view.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		// The adapter must be attached before the loader starts, because initLoader can deliver an
		// existing result to onLoadFinished at once, and that callback swaps the cursor into
		// mAdapter.
		mAdapter = onCreateAdapter();
		mListView.setAdapter(mAdapter);
		mListView.goToTopEnabled(true);
		mListView.setFastScrollEnabled(true);

		initListLoader(getListType());

		if (DEBUG) {
			iLog.d(TAG, this + " onViewCreated()");
		}
	}

	/**
	 * Registers the id before initLoader, so a result delivered at once is already accepted;
	 * initLoader reuses a loader that has this id and calls onCreateLoader only when none exists.
	 */
	protected void initListLoader(int id) {
		mListLoaderIds.add(id);
		final Loader<Cursor> l = getLoaderManager().initLoader(id, null, this);
		if (DEBUG) {
			iLog.d(TAG, this + " initListLoader() - loader : " + l
					+ " l.isReset() : "
					+ (l == null ? " Loader is null" : l.isReset()));
		}
	}

	/**
	 * Drops the current loader and builds a new one through onCreateLoader, which calls
	 * onCreateQueryArgs again; the new result reaches the adapter only if this id was passed to
	 * initListLoader earlier.
	 */
	protected void restartListLoader(int id) {
		getLoaderManager().restartLoader(id, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		final QueryArgs args = onCreateQueryArgs();
		if (DEBUG && args != null) {
			iLog.d(TAG, this + " onCreateLoader() - id: " + id + " uri: "
					+ args.uri.toString() + " selection: " + args.selection
					+ " orderBy: " + args.orderBy);
		}

		AsyncTaskLoader<Cursor> cl = null;
		if (args != null) {
			cl = new MusicCursorLoader(getActivity().getApplicationContext(), args.uri,
					args.projection, args.selection, args.selectionArgs,
					args.orderBy);
			cl.setUpdateThrottle(BASE_THROTTLE_TIME);
		}
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (DEBUG) {
			iLog.d(TAG, this
					+ " onLoadFinished() - data size: "
					+ (data == null ? "Cursor is null" : data.getCount())
					+ " id: " + loader.getId());
		}

		if (mListLoaderIds.contains(loader.getId())) {
			// A null cursor counts as 0 rows, so it also shows the empty view.
			final int count = data != null ? data.getCount() : 0;
			setEmptyViewVisibility(count == 0);

			mAdapter.swapCursor(data);
			if (mIndexViewManager != null) {
				mIndexViewManager.swapCursor(data);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (DEBUG) {
			iLog.d(TAG, this + " onLoaderReset()");
		}
		// Clears the adapter so it no longer holds the cursor from the reset loader.
		mAdapter.swapCursor(null);
	}

	public final T getAdapter() {
		return mAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public final MusicListView getListView() {
		return mListView;
	}

	/**
	 * Does nothing when the visibility is unchanged; otherwise it fades or clears the container's
	 * animation, then sets it to VISIBLE or GONE.
	 */
	void setListShown(boolean shown, boolean animate) {
		if (DEBUG) {
			iLog.d(TAG, this + " setListShown() - shown: " + shown
					+ " animate: " + animate + " mListShown: " + mListShown);
		}

		if (mListShown != shown) {
			mListShown = shown;
			final Context context = getActivity().getApplicationContext();
			if (shown) {
				if (animate) {
					mListContainer.startAnimation(AnimationUtils.loadAnimation(context,
							android.R.anim.fade_in));
				} else {
					mListContainer.clearAnimation();
				}
				mListContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
                    mListContainer.startAnimation(AnimationUtils.loadAnimation(
                            context, android.R.anim.fade_out));
				} else {
                    mListContainer.clearAnimation();
				}
				mListContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clearing mEmptyView makes the next empty result inflate a fresh view from the new resource
	 * ids.
	 */
	protected final void setEmptyView(@LayoutRes int resId, @StringRes int tId,
			@StringRes int sId) {
		mEmptyView = null;
		mEmptyViewLayoutResId = resId;
		mEmptyViewStringResId = tId;
		mEmptyViewSubStringResId = sId;
	}

	/**
	 * Inflates the empty view once, on the first empty result. The layout must contain
	 * no_item_text and no_item_sub_text. Without a configured layout, the list stays as it is.
	 */
	protected void setEmptyViewVisibility(boolean empty) {
		if (empty) {
			if (mEmptyView == null && mEmptyViewLayoutResId != -1) {
				mEmptyView = LayoutInflater.from(getActivity()).inflate(
						mEmptyViewLayoutResId, mListContainer, false);
				TextView textTV = (TextView) mEmptyView
						.findViewById(R.id.no_item_text);
				textTV.setText(mEmptyViewStringResId);

				TextView subTextTV = (TextView) mEmptyView
						.findViewById(R.id.no_item_sub_text);
				subTextTV.setText(mEmptyViewSubStringResId);

				mListContainer.addView(mEmptyView);
			}

			if (mEmptyView != null) {
				// INVISIBLE keeps the list's layout space while the empty view shows.
				mListView.setVisibility(View.INVISIBLE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mEmptyView != null) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	protected abstract String getKeyWord();

	protected abstract int getListType();

	protected abstract T onCreateAdapter();

	protected abstract QueryArgs onCreateQueryArgs();

	/**
	 * Counts positions whose adapter item id is positive; for example, ids 5, 0 and 7 give 2.
	 * Returns 0 before the view exists.
	 */
	public int getValidItemCount() {
		int validItemCount = 0;

		if (mListView != null) {
			int itemCount = mListView.getCount();
			for (int i = 0; i < itemCount; i++) {
				if (mAdapter.getItemId(i) > 0) {
					validItemCount++;
				}
			}
		}

		return validItemCount;
	}

	/**
	 * Adds a non-selectable header whose height is the given dimension, pushing the first row
	 * down; call it after onViewCreated so that mListView is set.
	 */
	protected final void setListSpaceTop(@DimenRes int resId) {
		final Activity activity = getActivity();
		final View listHeaderSpace =
				LayoutInflater.from(activity)
						.inflate(R.layout.music_transfer_list_spacing_top, mListView, false);
		final ViewGroup.LayoutParams params = listHeaderSpace.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(resId);
		listHeaderSpace.setLayoutParams(params);

		final HeaderView headerView = new HeaderView(activity);
		headerView.addView(listHeaderSpace);
		mListView.addHeaderView(headerView, null, false);
	}

	/**
	 * Only the first call creates the manager and switches to the index view; later calls are
	 * ignored.
	 */
	protected final void setIndexViewable(IndexViewable indexViewable) {
		if (mIndexViewManager == null) {
			mIndexViewManager =
					new IndexViewManager(this, mListContainer, indexViewable);
			setIndexViewEnabled(true);
		}
	}

	/**
	 * Keeps the fast scroller and the index view mutually exclusive: turning one on turns the
	 * other off.
	 */
	public final void setIndexViewEnabled(boolean enabled) {
		if (mIndexViewManager == null) {
			iLog.w(TAG, "setIndexViewEnabled failed - mIndexViewManager is null");
		} else {
			if (enabled) {
				mListView.setFastScrollEnabled(false);
				mIndexViewManager.setIndexViewEnabled(true);
			} else {
				mListView.setFastScrollEnabled(true);
				mIndexViewManager.setIndexViewEnabled(false);
			}
		}
	}

	@Override
	@Nullable
	public String getScreenId() {
		// Returns the string "-1" unless a subclass overrides it.
		return String.valueOf(-1);
	}
}
