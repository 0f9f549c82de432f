/*
 * Lets the user choose which local image albums are selected, from a list built from the device's
 * images. Album discovery runs on a background HandlerThread through mAdapterHandler. That handler
 * builds or refreshes the adapter and the set of valid album ids, then posts the same message code
 * to mHandler on the main thread, which attaches or redraws the adapter and toggles the empty
 * view. A MediaStore content observer starts another refresh after image changes, debounced by 500
 * ms. Choices are saved only through the Done item or the apply dialog shown on back, and checked
 * ids survive recreation through the saved instance state.
 */
package com.samsung.accessory.goproviders.sagallery;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryAlbumDataAdapter;
import com.samsung.accessory.goproviders.sagallery.data.SAGalleryLocalAlbum;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferAlertDialog;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;

import java.util.HashSet;
import java.util.LinkedList;

public class SAGalleryAlbumListActivity extends ListActivity implements
		View.OnClickListener {

	protected SharedPreferences mSettings;
	public SAGalleryAlbumDataAdapter mAlbumDataAdapter;

	private SAGalleryLocalAlbum mLocalAlbum;

	private LinkedList<SAGalleryLocalAlbum.AlbumData> albums;
	/**
	 * The background thread replaces this set as a whole after each scan, and the main thread
	 * reads it when saving, hence volatile; it stays null until the first scan finishes.
	 */
	private volatile HashSet<String> mValidAlbumIds;
	private static final String TAG = SAGalleryAlbumListActivity.class.getName();

	private Context mContext;
	/**
	 * Both handlers share these message codes: the background handler scans for either code, then
	 * forwards the same code to mHandler.
	 */
	private static final int FIND_ALBUMS = 0, UPDATE_ALUMS = 1;

	private Handler mAdapterHandler;
	private ContentObserver mContentObserver;
	private HandlerThread mHandlerThread;

	private RelativeLayout mSelectAllLayout;
	private LinearLayout mSelectAllChecBoxWithText;
	private CheckBox mSelectAllCheckBox;
	private TextView mSelectAllText;
	private int mSelectedCount;
	private MenuItem menuItem;

	private static final int MENU_DONE = 1;

	/**
	 * Created during field initialization of the activity, so it binds to the main looper and runs
	 * the UI side of each scan result.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FIND_ALBUMS) {
				mAlbumDataAdapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {

					}

					@Override
					public void onInvalidated() {

					}
				});

				// Attaching happens only here, after the background thread has built the adapter
				// and sent FIND_ALBUMS.
				setListAdapter(mAlbumDataAdapter);
			} else if (msg.what == UPDATE_ALUMS) {
				mAlbumDataAdapter.notifyDataSetChanged();
			}

			// Runs for both codes so the empty-state view follows the current album count.
			showNoImages(mAlbumDataAdapter.getCount() == 0);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.gallery_transfer_album_list_activity);

		mContext = getApplicationContext();
		mSettings = mContext.getSharedPreferences(
				"SAGalleryTransferPreference", Context.MODE_PRIVATE);

		mLocalAlbum = new SAGalleryLocalAlbum(mContext);
		setListAdapter(mAlbumDataAdapter);
		mSelectAllLayout = (RelativeLayout) findViewById(R.id.select_all_layout);
		mSelectAllLayout.setVisibility(View.GONE);
		mSelectAllChecBoxWithText = (LinearLayout) findViewById(R.id.select_all_checkbox_layout);
		mSelectAllChecBoxWithText.setOnClickListener(this);
		mSelectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		// The custom checkbox drawable is applied unless the feature checks report both a Samsung
		// device and a version over Lollipop.
		if (!SAGalleryAppFeatures.isSamsungDevice()||!SAGalleryAppFeatures.isOverLollipopVersion()) {
			mSelectAllCheckBox.setButtonDrawable(R.drawable.manager_music_checkbox_selector);
		}
		mSelectAllText = (TextView) findViewById(R.id.select_all_text);

		mHandlerThread = new HandlerThread("THR:SAGalleryAlbumListActivityHandlerThread");
		mHandlerThread.start();
		// Each message triggers a full album scan on the worker thread; the message code only
		// decides whether to create the adapter or update the existing one.
		mAdapterHandler = new Handler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {

				// The albums field is reassigned with a new list on every scan rather than changed
				// in place.
				albums = new LinkedList<SAGalleryLocalAlbum.AlbumData>(mLocalAlbum.findAlbums());

				HashSet<String> validAlbumIds = new HashSet<String>(albums.size());
				for (SAGalleryLocalAlbum.AlbumData albumData : albums) {
					validAlbumIds.add(albumData.id);
				}
				// The set is filled completely before it is published, so a reader never sees a
				// partly built set.
				mValidAlbumIds = validAlbumIds;

				if (msg.what == FIND_ALBUMS) {
					Log.d(TAG, "FIND_ALBUMS");
					mAlbumDataAdapter = new SAGalleryAlbumDataAdapter(
							SAGalleryAlbumListActivity.this, mSettings,
							R.layout.gallery_transfer_album_list_item, albums);
					mHandler.sendEmptyMessage(FIND_ALBUMS);
					// savedInstanceState is the bundle given to onCreate, so restored checked ids
					// are applied whenever FIND_ALBUMS runs; init sends it once per creation.
					if (savedInstanceState != null) {
						String[] albumIdList = savedInstanceState
								.getStringArray("checkAlbumIds");
						if (albumIdList != null) {
							mAlbumDataAdapter
									.setCheckedAlbumListIds(albumIdList);
						}
					}
				} else if (msg.what == UPDATE_ALUMS) {
					Log.d(TAG, "UPDATE_ALUMS");
					// This branch needs the adapter created by an earlier FIND_ALBUMS.
					mAlbumDataAdapter.updateAlbums(albums);
					mHandler.sendEmptyMessage(UPDATE_ALUMS);
				}
			}
		};

		// init sends the first scan message, so it must run after mAdapterHandler exists.
		init();
		initActionBar(getActionBar());
	}

	@Override
	protected void onResume() {
		// albums is still null until the first scan finishes; the Done item is visible only when
		// at least one album exists.
		if (albums != null && menuItem != null) {
			menuItem.setVisible((albums.size() > 0));
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, "onDestroy()");

		if (mContentObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(
					mContentObserver);
		}

		// Quitting the thread and clearing both queues drops queued scans and queued UI updates
		// once the activity is gone.
		mHandlerThread.quit();
		mAdapterHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void finish() {

		super.finish();
		overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
	}

	private void initActionBar(final ActionBar actionbar) {
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setBackgroundDrawable(null);
		View customView = getLayoutInflater().inflate(
				R.layout.gallery_custom_actionbar, null);
		TextView titleView = (TextView) customView.findViewById(R.id.title);
		titleView.setText(R.string.albums_to_sync);
		customView.findViewById(R.id.home_as_up).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SAGalleryLoggerUtil.insertSALog("401", "1000");
						finish();
					}
				});

		View lv = customView.findViewById(R.id.home_as_up);
		Configuration config = getResources().getConfiguration();
		// The back arrow is turned 180 degrees so it points the right way in right-to-left
		// layouts.
		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			lv.setRotation(180);
		}

		actionbar.setCustomView(customView);
	}

	private void startAdapter() {
		// Clears queued scans so only one FIND_ALBUMS is pending.
		mAdapterHandler.removeCallbacksAndMessages(null);
		mAdapterHandler.sendEmptyMessage(FIND_ALBUMS);
	}

	protected void init() {
		mHandler.removeMessages(FIND_ALBUMS);

		startAdapter();

		// This handler uses the main looper, so onChange runs on the main thread and only queues
		// work.
		mContentObserver = new ContentObserver(
				new Handler(mContext.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				Log.d(TAG, "mContentObserver - onChange()");
				mHandler.removeMessages(UPDATE_ALUMS);
				mAdapterHandler.removeMessages(UPDATE_ALUMS);
				// Each change cancels the pending refresh and schedules a new one 500 ms later, so
				// a burst of MediaStore changes leads to one scan after the burst ends.
				mAdapterHandler.sendEmptyMessageDelayed(UPDATE_ALUMS, 500);
				super.onChange(selfChange);
			}
		};

		mContext.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mContentObserver);
	}

	private void showNoImages(boolean isNoImages) {
		View noImages = findViewById(R.id.no_images);
		if(noImages != null){
			noImages.setVisibility(isNoImages ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The select-all row is shown only when the adapter has albums. Its text is the selected
	 * count, or the title string when nothing is selected. For example, 3 of 5 selected shows "3"
	 * with the box unchecked, and 5 of 5 shows "5" with it checked.
	 */
	private void updateSelectAll() {
		if (mAlbumDataAdapter != null && mSelectAllLayout != null) {
			if (mAlbumDataAdapter.isEmpty()) {
				mSelectAllLayout.setVisibility(View.GONE);
			} else {
				mSelectAllLayout.setVisibility(View.VISIBLE);
				mSelectedCount = mAlbumDataAdapter.getSlectedAlbumCount();
				if (mAlbumDataAdapter.areAllSelected()) {
					mSelectAllText.setText(mSelectedCount + "");
					mSelectAllCheckBox.setChecked(true);
				} else {
					if(mSelectedCount ==0) {
						mSelectAllText.setText(R.string.albums_to_sync);
					}else{
						mSelectAllText.setText(mSelectedCount + "");
					}
					
					mSelectAllCheckBox.setChecked(false);
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all_checkbox_layout:
			if (mAlbumDataAdapter != null) {
				// If every album is already selected this clears them all, otherwise it selects
				// all.
				mAlbumDataAdapter.selectAll(!mAlbumDataAdapter.areAllSelected());
				updateSelectAll();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so the single Done item is not added twice and its
		// visibility follows the latest album list.
		menu.clear();
	
		menuItem = menu.add(Menu.NONE, MENU_DONE, 1, R.string.done);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if(albums !=null){
			menuItem.setVisible((albums.size() > 0));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DONE) {
			updateSelectedAlbums(true);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checked ids are copied into a String array under "checkAlbumIds", the key the FIND_ALBUMS
	 * branch reads back.
	 */
	protected void onSaveInstanceState(Bundle outState) {

		if (mAlbumDataAdapter != null
				&& mAlbumDataAdapter.getCheckedAlbumListIds() != null) {
			String[] albumIdList = new String[mAlbumDataAdapter
					.getCheckedAlbumListIds().size()];
			int index = 0;
			for (String albumId : mAlbumDataAdapter.getCheckedAlbumListIds()) {
				albumIdList[index] = albumId;
				index++;
			}
			outState.putStringArray("checkAlbumIds", albumIdList);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns without saving until a scan has produced both the adapter and the valid ids.
	 * Otherwise it persists the selection and passes the current valid ids to
	 * pruneObsoleteSettings. It then stops auto sync and starts it again only when at least one
	 * album is selected, showing a toast with the image limit, and finishes. isNeedLogging is true
	 * only from the Done item.
	 */
	private void updateSelectedAlbums(boolean isNeedLogging) {

		if (mAlbumDataAdapter == null || mValidAlbumIds == null) {
			return;
		}
		mAlbumDataAdapter.saveSelectedAlbums();
		SAGallerySettings.getAlbumSettings(mSettings).pruneObsoleteSettings(
				mValidAlbumIds);
		SAGalleryAppFeatures.stoptAutoSync(getApplicationContext(), true);
		if(isNeedLogging){
			// log the selected albums with the 4007 command
			String selectedAlbums = SAGallerySettings.getAlbumSettings(mSettings).getSelectedAlbumsList(SAGalleryAlbumListActivity.this);			
			SAGalleryLoggerUtil.insertSALog("401", "4007", selectedAlbums);
		}
		
		int slectedAlbumCount = mAlbumDataAdapter.getSlectedAlbumCount();
		Log.d(TAG, "slectedAlbumCount = " + slectedAlbumCount);
		if (slectedAlbumCount != 0) {
			SAGalleryAppFeatures.startAutoSync(getApplicationContext(), false);

			int photosLimitNumber = SAGallerySettings.getAlbumSettings(mSettings)
					.getImageLimitNumber();
			Toast.makeText(
					this,
					getResources().getString(R.string.sagallery_image_limit_toast,
							photosLimitNumber), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	// this method is called when the user clicks on the back button
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");


		// The dialog is needed when the checked set differs from the saved enabled set, either in
		// size or because some checked id is not enabled. For example, enabled {a,b} and checked
		// {a,c} have equal counts, but c is not enabled, so the dialog appears. With no adapter or
		// no checked ids, back proceeds normally.
		boolean isNeedShowApplyDialog = false;
		if (mAlbumDataAdapter != null
				&& mAlbumDataAdapter.getCheckedAlbumListIds() != null) {
			HashSet<String> mCheckedAlbumListIds = mAlbumDataAdapter
					.getCheckedAlbumListIds();
			int mEnableAlbumListCount = SAGallerySettings.getAlbumSettings(
					mSettings).getEnabledAlbumCount();
			if (mEnableAlbumListCount == mCheckedAlbumListIds.size()) {
				for (String albumId : mCheckedAlbumListIds) {
					boolean isEnable = SAGallerySettings.getAlbumSettings(
							mSettings).isAlbumEnabled(albumId);
					if (!isEnable) {
						isNeedShowApplyDialog = true;
					}
				}

			} else {
				isNeedShowApplyDialog = true;
			}
		}

		if (isNeedShowApplyDialog) {
			showApplyDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void showApplyDialog() {
		SAGalleryTransferDailogUtility.getInstance().showApplyDialog(
				SAGalleryAlbumListActivity.this,mApplyDialogButtonClickListener);
	}

	/**
	 * Confirming saves the selection without logging; declining closes the screen without saving.
	 */
	private SAGalleryTransferAlertDialog.OnDialogButtonClickListener mApplyDialogButtonClickListener = 
			new SAGalleryTransferAlertDialog.OnDialogButtonClickListener() {

		@Override
		public void onPositiveButtonClick() {
			updateSelectedAlbums(false);
		}

		@Override
		public void onNegativeButtonClick() {
			finish();
		}
	};
}
