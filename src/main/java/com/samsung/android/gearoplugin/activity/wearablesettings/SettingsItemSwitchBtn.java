/*
 * Models a two-label switch: an id, the label pair in Item and a "yes"/"no" checked flag.
 * ChangeSwitchCheckedStatus flips the flag and hands back the label other than the one passed in.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

public class SettingsItemSwitchBtn {

    private String ID = null;
    /**
     * Starts as an empty array; setItem stores a copy, so later edits to the caller's array do not
     * reach it.
     */
    private String[] Item = new String[0];
    private String SwitchChecked = null;

    public String getId() {
        return ID;
    }

    public void setId(String aID) {
        ID = aID;
    }

    public String[] getItem() {
        return Item;
    }

    public void setItem(String[] tItem) {
        Item = tItem.clone();
    }

    public String getSwitchChecked() {
        return SwitchChecked;
    }

    public void setSwitchChecked(String _SwitchChecked) {
        SwitchChecked = _SwitchChecked;
    }

    /**
     * Expects at least two labels. It flips SwitchChecked: "yes" becomes "no", and anything else,
     * null included, becomes "yes". Example: with Item {"On","Off"}, beforeTxt "On" returns "Off",
     * while "Off" or any other text returns "On". If the first label is empty, it returns null
     * without toggling.
     */
    public String ChangeSwitchCheckedStatus(String beforeTxt) {
        String retTxt = null;
        String tempSwitchChecked = null;

        if (Item[0].isEmpty()) {
            retTxt = null;
            return retTxt;
        }

        if (Item[0].equals(beforeTxt)) {
            tempSwitchChecked = getSwitchChecked();

            if ("yes".equals(tempSwitchChecked)) {
                setSwitchChecked("no");
            } else {
                setSwitchChecked("yes");
            }

            retTxt = Item[1];
        } else {
            tempSwitchChecked = getSwitchChecked();

            if ("yes".equals(tempSwitchChecked)) {
                setSwitchChecked("no");
            } else {
                setSwitchChecked("yes");
            }

            retTxt = Item[0];
        }

        return retTxt;
    }

}
