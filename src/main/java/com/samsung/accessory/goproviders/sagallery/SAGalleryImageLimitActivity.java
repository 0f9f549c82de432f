/*
 * Lets the user pick the image limit number from four fixed values, 20, 50, 100 and 200. The value
 * is stored through SAGallerySettings in the same preferences file the album list uses. Each click
 * writes the new limit at once and updates the checkmarks. The value read at startup is kept so
 * onDestroy can restart auto sync only when the limit actually changed.
 */
package com.samsung.accessory.goproviders.sagallery;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

public class SAGalleryImageLimitActivity extends Activity implements
		View.OnClickListener {

	protected SharedPreferences mSettings;

	private static final String TAG = SAGalleryImageLimitActivity.class
			.getSimpleName();

	private Context mContext;

	/**
	 * These are the only limits offered; setLimitRadiaBtn compares against them, so a stored value
	 * outside them leaves no row checked.
	 */
	private static interface LimitNumber {
		public static final int TWENTY = 20;
		public static final int FIFTY = 50;
		public static final int ONE_HUNDRED = 100;
		public static final int TWO_HUNDRED = 200;
	}

	/**
	 * This is the limit read when the screen opened; onDestroy compares the saved value against it
	 * to detect a change.
	 */
	private int mPhotosLimitNumber;
	private CheckedTextView mRadioLimit20;
	private CheckedTextView mRadioLimit50;
	private CheckedTextView mRadioLimit100;
	private CheckedTextView mRadioLimit200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.gallery_transfer_image_limit);

		mContext = getApplicationContext();
		mSettings = mContext.getSharedPreferences(
				"SAGalleryTransferPreference", Context.MODE_PRIVATE);

		init();
		initActionBar(getActionBar());
	}

	protected void init() {

		mRadioLimit20 = (CheckedTextView) findViewById(R.id.photos_limit_20);
		mRadioLimit50 = (CheckedTextView) findViewById(R.id.photos_limit_50);
		mRadioLimit100 = (CheckedTextView) findViewById(R.id.photos_limit_100);
		mRadioLimit200 = (CheckedTextView) findViewById(R.id.photos_limit_200);

		// Each label is formatted with the same numbers that LimitNumber holds.
		mRadioLimit20.setText(getResources().getString(R.string.sagallery_image_limit_count,20));
		mRadioLimit50.setText(getResources().getString(R.string.sagallery_image_limit_count,50));
		mRadioLimit100.setText(getResources().getString(R.string.sagallery_image_limit_count,100));
		mRadioLimit200.setText(getResources().getString(R.string.sagallery_image_limit_count,200));

		mRadioLimit20.setOnClickListener(this);
		mRadioLimit50.setOnClickListener(this);
		mRadioLimit100.setOnClickListener(this);
		mRadioLimit200.setOnClickListener(this);

		mPhotosLimitNumber = SAGallerySettings.getAlbumSettings(mSettings).getImageLimitNumber();
		setLimitRadiaBtn(mPhotosLimitNumber);

	}

	/**
	 * One row is checked when number matches one of the four values, and none otherwise.
	 */
	private void setLimitRadiaBtn(int number) {
		(mRadioLimit20).setChecked(number == LimitNumber.TWENTY);
		(mRadioLimit50).setChecked(number == LimitNumber.FIFTY);
		(mRadioLimit100).setChecked(number == LimitNumber.ONE_HUNDRED);
		(mRadioLimit200).setChecked(number == LimitNumber.TWO_HUNDRED);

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
		titleView.setText(R.string.sagallery_image_limit_title);
		customView.findViewById(R.id.home_as_up).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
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

	/**
	 * The chained conditionals map the clicked view id to its limit, with 200 as the fallback for
	 * an unmatched id. For example, a click on photos_limit_50 first gives 200, then 50, and the
	 * later checks leave it at 50. The value is saved right away, not on exit.
	 */
	public void onClick(View v) {
		// Check which option was clicked
		if (mSettings != null) {
			int number = (v.getId() == R.id.photos_limit_20) ? LimitNumber.TWENTY
					: LimitNumber.TWO_HUNDRED;
			number = (v.getId() == R.id.photos_limit_50) ? LimitNumber.FIFTY : number;
			number = (v.getId() == R.id.photos_limit_100) ? LimitNumber.ONE_HUNDRED : number;
			number = (v.getId() == R.id.photos_limit_200) ? LimitNumber.TWO_HUNDRED : number;
			setLimitRadiaBtn(number);
			SAGallerySettings.getAlbumSettings(mSettings).setImageLimitNumber(number);		
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, "onDestroy()");

		int number = SAGallerySettings.getAlbumSettings(mSettings)
				.getImageLimitNumber();
		// Auto sync is restarted only when the saved limit differs from the one read in init;
		// changing 50 to 100 and back to 50 causes no restart.
		if (mPhotosLimitNumber != number) {
			SAGalleryAppFeatures.stoptAutoSync(getApplicationContext(), true);
			SAGalleryAppFeatures.startAutoSync(getApplicationContext(), false);

		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_fade_in,
				R.anim.activity_fade_out);
	}
}
