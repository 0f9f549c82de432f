/*
 * Holds a check box item with two labels whose checked state is a "yes"/"no" string; its toggle
 * flips that state and returns the label to show next.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

public class SettingsItemCheckBox {
    String mID = null;
    String[] mItem = {};
    String mChecked = null;

    public String getId() {
        return mID;
    }

    public void setId(String id) {
        mID = id;
    }

    public String[] getItem() {
        return mItem;
    }

    public void setItem(String[] item) {
        // Stores a copy, so later edits to the caller's array do not change the labels.
        mItem = item.clone();
    }

    public String getChecked() {
        return mChecked;
    }

    public void setChecked(String checked) {
        mChecked = checked;
    }

    /**
     * Needs two labels and a non-null checked value. It flips "yes" to "no" and anything else to
     * "yes", then returns the other label: with labels On, Off, the text "On" returns "Off" and
     * any other text returns "On".
     */
    public String ChangeCheckedStatus(String text){
        String AfterText = null;
        if(mItem[0].length()==0)
            return AfterText;
        else if(mItem[0].equals(text)){
            if(getChecked().equals("yes"))
                setChecked("no");
            else
                setChecked("yes");
            AfterText=mItem[1];
        }else{
            if(getChecked().equals("yes"))
                setChecked("no");
            else
                setChecked("yes");
            AfterText=mItem[0];
        }

        return AfterText;
    }
}
