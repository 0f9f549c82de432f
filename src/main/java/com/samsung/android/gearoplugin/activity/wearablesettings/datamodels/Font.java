/*
 * Keeps a list of font style names, a color and the selected style as a one-based number held in a
 * string. A style is chosen by name or by number, and read back either as a name or as a
 * zero-based index.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class Font {

    private static final String TAG = Font.class.getSimpleName();
    private String mSelectedNum;
    private final ArrayList<String> mFontStyleList;
    private final Color mColor;

    public Font() {
        mSelectedNum = "";
        mFontStyleList = new ArrayList<String>();
        mColor = new Color();
    }

    /**
     * Starts from the first list entry, so the list must hold at least one style. A stored "3"
     * then selects index 2. If the stored text is not a number, such as the initial empty string,
     * the stack trace is printed and the first entry is returned.
     */
    public String getSelectedFontStyle() {
        String selectedFontStyleName = mFontStyleList.get(0);
        try {
            int num = Integer.parseInt(mSelectedNum);
            num -= 1;
            selectedFontStyleName = mFontStyleList.get(num);
            Log.i(TAG, "getSelectedFontStyle() : " + selectedFontStyleName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return selectedFontStyleName;
    }

    /**
     * A name that is not in the list leaves the selection unchanged.
     */
    public void setSelectedFontStyle(String fontStyle) {
        Log.i(TAG, "setSelectedFontStyle() - fontStyle : " + fontStyle);
        int num = getFontStyleIndex(fontStyle);
        if (num != -1) {
            setSelectedFontStyleNum(num);
        }
    }

    /**
     * Converts the one-based stored value to zero-based, so "2" gives 1; text that does not parse
     * gives 0.
     */
    public int getSelectedFontStyleNum() {
        int prevNum = 0;
        try {
            prevNum = Integer.parseInt(mSelectedNum) - 1;
            Log.i(TAG, "getSelectedFontStyleNum() : " + prevNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return prevNum;
    }

    public void setSelectedFontStyleNum(String num) {
        Log.i(TAG, "setSelectedFontNum() - index : " + num);
        mSelectedNum = num;
    }

    /**
     * Returns the one-based position of the first equal name, or -1 when the name is absent.
     */
    private int getFontStyleIndex(String fontStyle) {
        int mFontStyleSize = mFontStyleList.size();
        for (int i = 0; i < mFontStyleSize; i++) {
            if ((mFontStyleList.get(i)).equals(fontStyle)) {
                Log.i(TAG, "getFontStyleIndex() : " + (i + 1));
                return (i + 1);
            }
        }
        return -1;
    }

    /**
     * Expects a one-based number, the form that getFontStyleIndex produces.
     */
    public void setSelectedFontStyleNum(int num) {
        Log.i(TAG, "setSelectedFontStyleNum() - index : " + num);
        mSelectedNum = String.valueOf(num);
    }

    public ArrayList<String> getFontStyleList() {
        return mFontStyleList;
    }

    public Color getColor() {
        return mColor;
    }
}
