/*
 * Collects image data for one complication location: groups of image files keyed by complication
 * id, a separate list of extract groups, per-screen positions, a bar component, and a
 * container-level offset and extract setting. Each group is found by a linear scan that takes the
 * first entry whose id equals the requested one. Add methods create a group on first use. The
 * setters for scale, axis, type and postfix only change an existing group and log an error
 * otherwise, so addComplicationImage must run for an id before them. Lookups on a missing id
 * return null or a default instead of throwing.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplicationImages {

	private static final String TAG		= ComplicationImages.class.getSimpleName();

	/**
	 * getComplicationPos matches screen ids by exact equality, so a position stored under "1_2"
	 * never answers a request for "1" or "2".
	 */
	public static final String SCREEN_1	= "1";
	public static final String SCREEN_2	= "2";
	public static final String SCREEN_3	= "3";
	public static final String SCREEN_4	= "4";
	public static final String SCREEN_1_2	= "1_2";
	public static final String SCREEN_3_4	= "3_4";

	/**
	 * One group of image files sharing a complication id, adding a color filter per image id plus
	 * scale, axis, type and postfix settings; a new group starts at scale 1.0, axis 0, empty type,
	 * postfix off.
	 */
	public static class ComplicationImage extends ImageFiles {

		public static final String TYPE_MASK	= "mask";
		public static final String TYPE_IMAGE	= "image";

		public HashMap<String, String>	mColorFilter;		// Color filter
		public double					mScale;
		public int						mAxis;
		public String					mType;
		public boolean					mAddPostFixState;
		public String					mAddPostFix;

		public ComplicationImage(String imageFilesID, String id, String imageFileName) {
			super(imageFilesID, id, imageFileName);

			mColorFilter	= new HashMap<String, String>();
			mScale			= 1.0;
			mAxis			= 0;
			mType			= "";
			mAddPostFixState	= false;
			mAddPostFix			= "";
		}

		/**
		 * Also records colorFilter under the same id as the first image, so a group built here has
		 * matching keys in both maps.
		 */
		public ComplicationImage(String imageFilesID, String id, String imageFileName, String colorFilter) {
			super(imageFilesID, id, imageFileName);

			mColorFilter	= new HashMap<String, String>();
			mScale			= 1.0;
			mAxis			= 0;
			mType			= "";
			mAddPostFixState	= false;
			mAddPostFix			= "";

			mColorFilter.put(id, colorFilter);	
		}
	}

	public static class ComplicationPos extends ImageInfo {

		public String	mScreenId;

		public ComplicationPos(String screenId, int left, int top) {
			super(left, top);
			mScreenId = screenId;
		}
	}

	private String								mLocation;

	private ArrayList<ComplicationImage>		mComplicationImage;
	private ArrayList<ComplicationImage>		mExtractComplicationImage;
	private ArrayList<ComplicationPos>			mComplicationPos;
	private ComponentImage						mComplicationBar;
	/**
	 * Container-level offset and extract setting, kept apart from the per-group values and
	 * starting at 0, 0, false and empty.
	 */
	private int		mLeft;
	private int		mTop;
	private boolean	mExtractState;
	private String	mExtractPostFix;

	public ComplicationImages() {
		super();
		mLocation				= null;
		mComplicationImage		= new ArrayList<ComplicationImage>();
		mExtractComplicationImage	= new ArrayList<ComplicationImage>();
		mComplicationPos		= new ArrayList<ComplicationPos>();
		mComplicationBar		= new ComponentImage();
		mLeft					= 0;
		mTop					= 0;
		mExtractState			= false;
		mExtractPostFix			= "";
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	/**
	 *
	 * @return Location
	 */
	public String getLocation() {
		return mLocation;
	}

	public void setExtract(boolean state, String postfix) {
		mExtractState = state;
		mExtractPostFix = postfix;
	}

	public boolean getExtractState() {
		return mExtractState;
	}

	public String getExtractPostFix() {
		return mExtractPostFix;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getLeft() {
		return mLeft;
	}

	public int getTop() {
		return mTop;
	}

	/**
	 * When a group has this id, writes both the file name and the color filter under id, so a
	 * repeated id replaces both. Otherwise it creates a group holding just this entry, so first
	 * and later calls leave the same kind of data.
	 */
	public void addComplicationImage(String complicationID, String id, String imageFileName, String colorFilter) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				complicationImage.mImageFileName.put(id, imageFileName);
				complicationImage.mColorFilter.put(id, colorFilter);
				return;
			}
		}
		mComplicationImage.add(new ComplicationImage(complicationID, id, imageFileName, colorFilter));
	}

	/**
	 * Returns null itself only when no group has complicationID; a missing id inside a found group
	 * is left to the group's own lookup.
	 */
	public String getComplicationImage(String complicationID, String id) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.getImageFileName(id);
			}
		}
		Log.e(TAG, "It is not found the matched complication image.");
		return null;
	}

	public ArrayList<String> getAllComplicationImage(String complicationID) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.getAllImageFileName();
			}
		}
		Log.e(TAG, "It is not found the matched all complication image.");
		return null;
	}

	/**
	 * Extract groups live in their own list and carry no color filter. No method here reads scale,
	 * axis, type or postfix from them.
	 */
	public void addExtractComplicationImage(String complicationID, String id, String imageFileName) {
		for (ComplicationImage complicationImage : mExtractComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				complicationImage.mImageFileName.put(id, imageFileName);
				return;
			}
		}
		mExtractComplicationImage.add(new ComplicationImage(complicationID, id, imageFileName));
	}

	public String getExtractComplicationImage(String complicationID, String id) {
		for (ComplicationImage complicationImage : mExtractComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.getImageFileName(id);
			}
		}
		Log.e(TAG, "It is not found the matched extract complication image.");
		return null;
	}

	/**
	 * Only logs when no group matches; the value is not kept for a group added later.
	 */
	public void setScale(String complicationID, double scale) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				complicationImage.mScale = scale;
				return;
			}
		}
		Log.e(TAG, "setScale() - complicationId : " + complicationID + ", scale : " + scale);
	}

	/**
	 * Falls back to 1.0, the same value a new group starts with, so a missing group looks like an
	 * unscaled one.
	 */
	public double getScale(String complicationID) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.mScale;
			}
		}
		Log.e(TAG, "It is not found scale.");
		return 1.0;
	}

	public void setAxis(String complicationID, int axis) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				complicationImage.mAxis = axis;
				return;
			}
		}
		Log.e(TAG, "setAxis() - complicationId : " + complicationID + ", axis : " + axis);
	}

	public int getAxis(String complicationID) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.mAxis;
			}
		}
		Log.e(TAG, "It is not found axis.");
		return 0;
	}

	public void setType(String complicationID, String type) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				complicationImage.mType = type;
				return;
			}
		}
		Log.e(TAG, "setType() - complicationId : " + complicationID + ", type : " + type);
	}

	/**
	 * Returns null for a missing group, while a found group that never had setType returns an
	 * empty string.
	 */
	public String getType(String complicationID) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.mType;
			}
		}
		Log.e(TAG, "It is not found type.");
		return null;
	}

	public void setAddPostFix(String complicationID, boolean addPostFixState, String addPostFix) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				complicationImage.mAddPostFixState = addPostFixState;
				complicationImage.mAddPostFix = addPostFix;
				return;
			}
		}
		Log.e(TAG, "setAdd() - complicationId : " + complicationID + ", addPostFixState : " + addPostFixState + ", addPostFix : " + addPostFix);
	}

	public boolean getAddPostFixState(String complicationID) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				return complicationImage.mAddPostFixState;
			}
		}
		Log.e(TAG, "It is not found addPostFixState.");
		return false;
	}

	/**
	 * Passes the group's file name for id and its postfix to ClockUtils.addPostFix. It returns
	 * null both when no group matches and when the group's flag is false; after setAddPostFix(c,
	 * false, x), the result for c is null even though its image exists.
	 */
	synchronized public String getAddComplicationImage(String complicationID, String id) {
		for (ComplicationImage complicationImage : mComplicationImage) {
			if (complicationImage.mImageFilesID.equals(complicationID)) {
				if (complicationImage.mAddPostFixState) {
					return ClockUtils.addPostFix(complicationImage.getImageFileName(id), complicationImage.mAddPostFix);
				} else {
					Log.e(TAG, "Is is not found add complication image.");
					return null;
				}
			}
		}
		Log.e(TAG, "Is is not found add complication image.");
		return null;
	}

	/**
	 * Appends without checking for duplicates; a second position for the same screen id is stored
	 * but never returned, because the lookup stops at the first match.
	 */
	public void addComplicationPos(String screenId, int left, int top) {
		mComplicationPos.add(new ComplicationPos(screenId, left, top));
	}

	/**
	 * Builds a new ImageInfo from the stored left and top, so changing the result leaves the
	 * stored position as it was.
	 */
	public ImageInfo getComplicationPos(String screenId) {
		for (ComplicationPos complicationPos : mComplicationPos) {
			if (complicationPos.mScreenId.equals(screenId)) {
				return new ImageInfo(complicationPos.mLeft, complicationPos.mTop);
			}
		}
		Log.e(TAG, "getComplicationPos() - It is not found the matched complication pos.");
		return null;
	}
	
	/**
	 * Returns the bar created in the constructor, never null, so anything added through it stays
	 * in this object.
	 */
	public ComponentImage getComplicationBar() {
		return mComplicationBar;
	}

}
