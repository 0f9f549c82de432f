/*
 * Holds the layout and image sets for a date button: a shown flag, an axis, positions for the
 * background, date and day areas, and image groups for numbers, days and months. Each image set is
 * a list of ImageFiles groups. An add call puts the file into the group whose id matches, creating
 * that group on first use. A get call returns that group's file for the inner id, or null when no
 * group matches.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

public class DateButtonImgInfo {

	private static final String TAG = DateButtonImgInfo.class.getSimpleName();

	private boolean	mIsShown;
	private int		mAxis;
	private ImageInfo mBackgroundInfo;
	private ImageInfo mDateInfo;
	private ImageInfo mDayInfo;
	private ArrayList<ImageFiles>	mNumberImages;
	private ArrayList<ImageFiles>	mDayImages;
	private ArrayList<ImageFiles>	mMonthImages;

	public DateButtonImgInfo() {
		super();
		Log.i(TAG, "DateButtonImgInfo()");

		mIsShown			= false;
		mAxis				= 0;
		// The positions stay null until their setters run, so a getter called first returns null.
		mBackgroundInfo		= null;
		mDateInfo			= null;
		mDayInfo			= null;
		mNumberImages		= new ArrayList<ImageFiles>();
		mDayImages			= new ArrayList<ImageFiles>();
		mMonthImages		= new ArrayList<ImageFiles>();
	}

	public void setIsShown(boolean isShown) {
		mIsShown = isShown;
	}

	public boolean getIsShown() {
		return mIsShown;
	}

	public void setAxis(int axis) {
		mAxis = axis;
	}

	public int getAxis() {
		return mAxis;
	}

	public void setBackgroundInfo(int left, int top) {
		mBackgroundInfo = new ImageInfo(left, top);
	}

	public ImageInfo getBackgroundInfo() {
		return mBackgroundInfo;
	}

	/**
	 * Only the date area carries a width and height; the background and day positions keep just
	 * left and top.
	 */
	public void setDateInfo(int left, int top, int width, int height) {
		mDateInfo = new ImageInfo(left, top, width, height);
	}

	public ImageInfo getDateInfo() {
		return mDateInfo;
	}

	public void setDayInfo(int left, int top) {
		mDayInfo = new ImageInfo(left, top);
	}

	public ImageInfo getDayInfo() {
		return mDayInfo;
	}

	/**
	 * Number groups are matched with exact, case-sensitive equality, unlike day and month groups.
	 */
	public void addNumberImage(String numberId, String id, String imageFileName) {
		for (ImageFiles numberImages: mNumberImages) {
			if (numberImages.mImageFilesID.equals(numberId)) {
				numberImages.mImageFileName.put(id, imageFileName);
				return;
			}
		}
		mNumberImages.add(new ImageFiles(numberId, id, imageFileName));
	}

	public String getNumberImage(String numberId, String id) {
		for (ImageFiles numberImages: mNumberImages) {
			if (numberImages.mImageFilesID.equals(numberId)) {
				return numberImages.getImageFileName(id);
			}
		}
		Log.e(TAG, "getNumberImage() - It is not found the matched number image.");
		return null;
	}

	/**
	 * Matching ignores case, so adding under "MON" after "mon" extends the same group instead of
	 * creating a second one, and getDayImage finds it under either spelling.
	 */
	public void addDayImage(String dayId, String id, String imageFileName) {
		for (ImageFiles dayImages: mDayImages) {
			if (dayImages.mImageFilesID.equalsIgnoreCase(dayId)) {
				dayImages.mImageFileName.put(id, imageFileName);
				return;
			}
		}
		mDayImages.add(new ImageFiles(dayId, id, imageFileName));
	}

	/**
	 * Uses the same case-insensitive grouping as addDayImage, applied to the month list.
	 */
	public void addMonthImage(String monthId, String id, String imageFileName) {
		for (ImageFiles monthImages: mMonthImages) {
			if (monthImages.mImageFilesID.equalsIgnoreCase(monthId)) {
				monthImages.mImageFileName.put(id, imageFileName);
				return;
			}
		}
		mMonthImages.add(new ImageFiles(monthId, id, imageFileName));
	}

	public String getDayImage(String dayId, String id) {
		for (ImageFiles dayImages: mDayImages) {
			if (dayImages.mImageFilesID.equalsIgnoreCase(dayId)) {
				return dayImages.getImageFileName(id);
			}
		}
		Log.e(TAG, "getDayImage() - It is not found the matched day image.");
		return null;
	}

	public String getMonthImage(String monthId, String id) {
		for (ImageFiles monthImages: mMonthImages) {
			if (monthImages.mImageFilesID.equalsIgnoreCase(monthId)) {
				return monthImages.getImageFileName(id);
			}
		}
		Log.e(TAG, "getMonthImage() - It is not found the matched month image.");
		return null;
	}
}
