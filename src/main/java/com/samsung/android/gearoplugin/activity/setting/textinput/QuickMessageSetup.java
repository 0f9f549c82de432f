package com.samsung.android.gearoplugin.activity.setting.textinput;

/**
 * One quick message (text template or call reject message) on the delete and reorder screen: its
 * text, the value the host keeps for it, and whether it is checked for deletion.
 */
public class QuickMessageSetup {
    private final String mName;
    private final int mCheckedValue;
    private boolean mChecked = false;

    public QuickMessageSetup(String name, int checkedValue) {
        mName = name;
        mCheckedValue = checkedValue;
    }

    public String getName() {
        return mName;
    }

    public int getCheckedValue() {
        return mCheckedValue;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void toggleChecked() {
        mChecked = !mChecked;
    }
}
