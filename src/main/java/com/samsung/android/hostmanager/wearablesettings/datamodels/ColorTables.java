package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

/**
 * Holds the color tables of one type and which of them is selected; entries are matched by
 * mColorId or by exact RGBA strings.
 */
public class ColorTables {

	public static final String TAG		= ColorTables.class.getSimpleName();
	public static final String TYPE_SEC	= "sec";

	/**
	 * One entry: the RGBA components go to Color, plus an id and a separate value string returned
	 * by getColorValue.
	 */
	public static class ColorTable extends Color {

		public int		mColorId;
		public String	mColorValue;

		public ColorTable(int colorID, String colorValue, String R, String G, String B, String A) {
			super(R, G, B, A);
			mColorId	= colorID;
			mColorValue	= colorValue;
		}
	}

	private String					mType;				// Color Table type (sec)
	private ArrayList<ColorTable>	mColorTableList;	// Color Table
	private int						mSelectedColorTableId;

	/**
	 * Constructor of ColorTables
	 * - Initialize Color Table
	 */
	public ColorTables() {
		mColorTableList = new ArrayList<ColorTable>();
		mColorTableList.clear();
		// Zero selects nothing until an entry with id 0 is added; until then the getCur methods
		// return null.
		mSelectedColorTableId = 0;
	}

	public void setSelectedColorTableId(int selectedColorTableId) {
		mSelectedColorTableId = selectedColorTableId;
	}

	/**
	 *
	 * @return Selected Color Table ID
	 */
	public int getSelectedColorTableId() {
		return mSelectedColorTableId;
	}

	/**
	 *
	 * @param type : Type of Color Table
	 */
	public void setType(String type) {
		mType = type;
	}

	/**
	 * addColorTable
	 * @param colorID : id of colorTable
	 */
	public void addColorTable(int colorID, String colorValue, String R, String G, String B, String A) {
		mColorTableList.add(new ColorTable(colorID, colorValue, R, G, B, A));
	}

	/**
	 *
	 * @return Color Table Type
	 */
	public String getType() {
		return mType;
	}

	/**
	 *
	 * @param R : red
	 * @param G : green
	 * @param B : blue
	 * @param A : Alpha
	 */
	public void setCurColorTable(String R, String G, String B, String A) {
		Log.d(TAG, "setCurColorTable() - R : " + R + ", G : " + G + ", B : " + B + ", A : " + A);
		// No break, so when several entries share the same RGBA the last one wins. With no match
		// the previous selection is kept. Comparison is exact string equality, so "088" does not
		// match "88".
		for (ColorTable colorTable : mColorTableList) {
			if (colorTable.getR().equals(R) && colorTable.getG().equals(G) &&
                    colorTable.getB().equals(B) && colorTable.getA().equals(A)) {
				mSelectedColorTableId = colorTable.mColorId;
			}	
		}
		Log.d(TAG, "setCurColorTable() - mSelectedColorTableId : " + mSelectedColorTableId);
	}

	/**
	 *
	 * @return Selected Color Table
	 */
	public Color getCurColorTable() {
		return getColorTable(mSelectedColorTableId);
	}

	/**
	 *
	 * @return Selected Color Table
	 */
	public Color getColorTable(int selectedColorID) {
		Log.d(TAG, "getColorTable() - selectedColorId : " + selectedColorID);
		// The first entry with the id wins if ids repeat; the result is a new Color, so changing
		// it does not change the table.
		for (ColorTable colorTable : mColorTableList) {
			if (colorTable.mColorId == selectedColorID) {
				return new Color(colorTable.getR(), colorTable.getG(), colorTable.getB(), colorTable.getA());
			}
		} 
		
		Log.e(TAG, "getColorTable() - It is not found the matched color table.");
		return null;
	}

	/**
	 *
	 * @return Current selected color value
     */
	public String getCurColorValue() {
		return getColorValue(mSelectedColorTableId);
	}

	/**
	 *
	 * @return Selected Color Value
     */
	public String getColorValue(int selectedColorID) {
		Log.d(TAG, "getColorTable() - selectedColorId : " + selectedColorID);
		for (ColorTable colorTable : mColorTableList) {
			if (colorTable.mColorId == selectedColorID) {
				return colorTable.mColorValue;
			}
		}
		
		Log.e(TAG, "getColorValue() - It is not found the matched color table.");
		return null;
	}

}
