/*
 * Holds the watch display settings and carries them across a binder. Brightness, outdoor mode,
 * automatic low brightness, last-app and background style are strings, and the screen timeout is
 * an int position in a list of item strings. Only the automatic-low-brightness and
 * background-style values have setters, so the rest are fixed by the constructor. The Parcel
 * constructor and writeToParcel mirror each other in seven steps.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * The watch display settings as its display_setting.xml lists them (values as text; the
 * screen timeout as an index into its items).
 */
public class DisplaySetting implements Parcelable {
    private String brightness;
    private String brightnessOutdoorMode;
    private String autoLowBrightness;
    /**
     * Nothing here checks that this index lies within screenTimeoutItems. With three items, for
     * example, 3 or -1 is kept as is, and using it as a list index would throw
     * IndexOutOfBoundsException.
     */
    private int screenTimeoutIndex;
    private ArrayList<String> screenTimeoutItems;
    private String showLastApp;
    private String backgroundStyle;

    /**
     * Leaves the strings and the list null and the index 0.
     */
    public DisplaySetting() {
    }

    public DisplaySetting(String brightness, String brightnessOutdoorMode, String autoLowBrightness, int screenTimeoutIndex, ArrayList<String> screenTimeoutItems, String showLastApp, String backgroundStyle) {
        this.brightness = brightness;
        this.brightnessOutdoorMode = brightnessOutdoorMode;
        this.autoLowBrightness = autoLowBrightness;
        this.screenTimeoutIndex = screenTimeoutIndex;
        this.screenTimeoutItems = screenTimeoutItems;
        this.showLastApp = showLastApp;
        this.backgroundStyle = backgroundStyle;
    }

    protected DisplaySetting(Parcel in) {
        brightness = in.readString();
        brightnessOutdoorMode = in.readString();
        autoLowBrightness = in.readString();
        // The index is the only int; it sits between the third string and the list, in the same
        // slot writeToParcel uses.
        screenTimeoutIndex = in.readInt();
        screenTimeoutItems = in.createStringArrayList();
        showLastApp = in.readString();
        backgroundStyle = in.readString();
    }

    public static final Creator<DisplaySetting> CREATOR = new Creator<DisplaySetting>() {
        @Override
        public DisplaySetting createFromParcel(Parcel in) {
            return new DisplaySetting(in);
        }

        @Override
        public DisplaySetting[] newArray(int size) {
            return new DisplaySetting[size];
        }
    };

    public String getBrightness() {
        return brightness;
    }

    public String getBrightnessOutdoorMode() {
        return brightnessOutdoorMode;
    }

    /**
     * Despite the Is prefix, this returns the stored String as is, with no conversion to a
     * boolean.
     */
    public String IsAutoLowBrightness() {
        return autoLowBrightness;
    }

    public int getScreenTimeoutIndex() {
        return screenTimeoutIndex;
    }

    public ArrayList<String> getScreenTimeoutItems() {
        return screenTimeoutItems;
    }

    public String getShowLastApp() {
        return showLastApp;
    }

    public String getBackgroundStyle() {
        return backgroundStyle;
    }

    /**
     * Sets the field that IsAutoLowBrightness returns; the new value reaches the other side only
     * when the object is parceled again.
     */
    public void setIsAutoLowBrightness(String autoLowBrightness) {
        this.autoLowBrightness = autoLowBrightness;
    }

    public void setBackgroundStyle(String backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: three strings, the index, the item list,
        // then two strings.
        dest.writeString(brightness);
        dest.writeString(brightnessOutdoorMode);
        dest.writeString(autoLowBrightness);
        dest.writeInt(screenTimeoutIndex);
        dest.writeStringList(screenTimeoutItems);
        dest.writeString(showLastApp);
        dest.writeString(backgroundStyle);
    }
}
