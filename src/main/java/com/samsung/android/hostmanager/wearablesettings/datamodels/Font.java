/*
 * Keeps an ordered list of font style names, a color, and the selected style as a one-based number
 * held as a string. Selecting by name stores that style's position plus one, and reading the
 * selection converts the number back to a list index.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

/**
 * Font Information Class.
 */
public class Font {
    private static final String TAG = Font.class.getSimpleName();
    private final ArrayList<String> mFontStyleList;
    private String mSelectedNum;
    private final Color mColor;

    public Font() {
        mSelectedNum = "";
        mFontStyleList = new ArrayList<String>();
        mColor = new Color();
    }

    /**
     * The list must not be empty, since its first entry is read before parsing. If the stored
     * number is not numeric, as with the initial empty string, the catch keeps that first entry.
     * Otherwise number "3" with list [a, b, c] gives index 2, which is "c". A number outside 1 to
     * the list size is not caught.
     */
    public String getSelectedFontStyle() {
        String selectedFontStyle = mFontStyleList.get(0);
        try {
            selectedFontStyle = mFontStyleList.get(Integer.parseInt(mSelectedNum)-1);
            Log.i(TAG, "getSelectedFontStyle() : " + selectedFontStyle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return selectedFontStyle;
    }

    /**
     * Returns the one-based position of the first equal name, or -1 when the name is absent.
     */
    private int getFontStyleIndex(String fontStyle) {
        int fontStyle_size = mFontStyleList.size();
        for (int index = 0; index < fontStyle_size; index++) {
            if (mFontStyleList.get(index).equals(fontStyle)) {
                Log.i(TAG, "getFontStyleIndex() : " + index + "1");
                return index + 1;
            }
        }
        return -1;
    }

    private void setSelectedFontStyleNum(int index) {
        Log.i(TAG, "setSelectedFontStyleNum() - index : " + index);
        mSelectedNum = String.valueOf(index);
    }

    public void setSelectedFontStyleNum(String index) {
        Log.i(TAG, "setSelectedFontNum() - index : " + index);
        mSelectedNum = index;
    }

    /**
     * An unknown name leaves the current selection unchanged.
     */
    public void setSelectedFontStyle(String fontStyle) {
        Log.i(TAG, "setSelectedFontStyle() - fontStyle : " + fontStyle);
        int fontStyleIndex = getFontStyleIndex(fontStyle);
        if(fontStyleIndex != -1) {
            setSelectedFontStyleNum(fontStyleIndex);
        }
    }

    public ArrayList<String> getFontStyleList() {
        return mFontStyleList;
    }

    public Color getColor() {
        return mColor;
    }

}
