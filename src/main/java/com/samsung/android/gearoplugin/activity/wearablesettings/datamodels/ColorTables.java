/*
 * Keeps an ordered list of color entries, each with an id, a value string, a name, R, G, B and A
 * channel strings and a clock-hands string, plus a selected id that points into that list. Entries
 * are appended with addColorTable. The selection is set directly, or by setCurColorTable, which
 * matches channel strings. The current color, value, clock-hands and name getters each scan the
 * list for the selected id and return null when none matches. Methods that touch the list lock on
 * the instance.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class ColorTables {
    private static final String TAG = ColorTables.class.getSimpleName();

    public static final String TYPE_SEC = "sec";
    public static final String TYPE_SEC_EXTRA = "sec_extra";

    /**
     * Starts at 0, so the selected-entry getters return null until an entry with id 0 exists or
     * another id is set.
     */
    private int mSelectedColorTableId;
    private String mType;

    public static class ColorTable extends Color {
        public int mColorId;
        public String mColorValue;
        public String mColorName;
        public String mSelectedClockHands;

        public ColorTable(int colorId, String colorValue, String colorName, String R, String G, String B, String A, String selectedClockHands) {
            super(R, G, B, A);
            this.mColorId = colorId;
            this.mColorValue = colorValue;
            this.mColorName = colorName;
            this.mSelectedClockHands = selectedClockHands;
        }
    }
    /**
     * Kept in insertion order, and duplicate ids and names are allowed. Lookups take the first
     * match, except setCurColorTable, which takes the last.
     */
    private ArrayList<ColorTable> mColorTableList = new ArrayList<ColorTable>();

    public ColorTables() {
        mColorTableList.clear();
        mSelectedColorTableId = 0;
    }

    public int getSelectedColorTableId() {
        return this.mSelectedColorTableId;
    }

    public void setSelectedColorTableId(int selectedColorTableId) {
        this.mSelectedColorTableId = selectedColorTableId;
    }

    public String getType() {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public synchronized void addColorTable(int colorId, String colorValue, String colorName, String R, String G, String B, String A, String selectedClockHands) {
        mColorTableList.add(new ColorTable(colorId, colorValue, colorName, R, G, B, A, selectedClockHands));
    }

    /**
     * All four strings must match exactly, so "088" differs from "88". The loop does not stop on a
     * hit, so the last matching entry's id wins; with no match the previous selection stays.
     */
    public synchronized void setCurColorTable(String R, String G, String B, String A) {
        Log.d(TAG, "setCurColorTable() - R : " + R + ", G : " + G + ", B : " + B + ", A : " + A);
        for (ColorTable colorTable : mColorTableList) {
            if (colorTable.getR().equals(R) && colorTable.getG().equals(G) &&
                colorTable.getB().equals(B) && colorTable.getA().equals(A)) {
                this.mSelectedColorTableId = colorTable.mColorId;
            }
        }
        Log.d(TAG, "setCurColorTable() - mSelectedColorTableId : " + mSelectedColorTableId);
    }

    public synchronized Color getCurColorTable() {
        return getColorTable(mSelectedColorTableId);
    }

    /**
     * The first entry whose name equals the argument ignoring case wins. Entries with a null name
     * are skipped, and a null argument matches nothing, giving null.
     */
    public synchronized Integer getColor(String name) {
        Log.i(TAG, "getColorTable() - name : " + name);
        Integer color = null;
        for (ColorTable colorTable : mColorTableList) {
            if (colorTable.mColorName != null) {
                if (colorTable.mColorName.equalsIgnoreCase(name)) {
                    // A channel that is not a decimal integer prints the exception and leaves the
                    // result null. The break still ends the search, so later entries with the same
                    // name are not tried.
                    try {
                        int a = (Integer.valueOf(colorTable.getA()));
                        int r = (Integer.valueOf(colorTable.getR()));
                        int g = (Integer.valueOf(colorTable.getG()));
                        int b = (Integer.valueOf(colorTable.getB()));
                        // Alpha goes into the top byte: A "255" with R, G and B "88" gives
                        // 0xFF585858.
                        color = android.graphics.Color.argb(a, r, g, b);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return color;
    }

    public synchronized int size() {
        return mColorTableList.size();
    }

    /**
     * Returns a newly built Color for the first entry with the id, or null if none has it.
     */
    synchronized private Color getColorTable(int selectedColorId) {
        Log.d(TAG, "getColorTable() - selectedColorId : " + selectedColorId);
        for (ColorTable colorTable : mColorTableList) {
            if (colorTable.mColorId == selectedColorId) {
                return new Color(colorTable.getR(), colorTable.getG(), colorTable.getB(), colorTable.getA());
            }
        }
        Log.e(TAG, "getColorTable() - It is not found the matched color table.");
        return null;
    }

    public String getCurColorValue() {
        return getColorValue(mSelectedColorTableId);
    }

    synchronized private String getColorValue(int selectedColorId) {
        Log.d(TAG, "getColorTable() - selectedColorId : " + selectedColorId);
        for (ColorTable colorTable : mColorTableList) {
            if (colorTable.mColorId == selectedColorId) {
                return colorTable.mColorValue;
            }
        }
        Log.e(TAG, "getColorValue() - It is not found the matched color table.");
        return null;
    }

    /**
     * Builds a fresh list of new Color objects in insertion order, carrying only the channels.
     * Ids, names and values are dropped, so list position is the only link back to an entry.
     */
    synchronized public ArrayList<Color> getColorTableList() {
        Log.d(TAG, "getColorTableList()");
        ArrayList<Color> colorList = new ArrayList<Color>();

        for (ColorTable colorTable: mColorTableList) {
            colorList.add(new Color(colorTable.getR(), colorTable.getG(), colorTable.getB(), colorTable.getA()));
            Log.d(TAG, "R : " + colorTable.getR() + ", G : " + colorTable.getG() + ", B : " + colorTable.getB());
        }

        return colorList;
    }

    /**
     * Null either when no entry has the selected id or when that entry's clock-hands string is
     * null.
     */
    synchronized public String getSelectedClockHands() {
        Log.d(TAG, "getSelectedClockHands()");
        for (ColorTable colorTable: mColorTableList) {
            if (colorTable.mColorId == mSelectedColorTableId) {
                return colorTable.mSelectedClockHands;
            }
        }
        Log.e(TAG, "getSelectedClockHands() - selectedClockHands is not supported.");
        return null;
    }

    synchronized public String getSelectedColorName() {
        Log.d(TAG, "getSelectedColorName()");
        for (ColorTable colorTable: mColorTableList) {
            if (colorTable.mColorId == mSelectedColorTableId) {
                return colorTable.mColorName;
            }
        }
        Log.e(TAG, "getSelectedColorName() - selectedColorName is not supported.");
        return null;
    }    
}
