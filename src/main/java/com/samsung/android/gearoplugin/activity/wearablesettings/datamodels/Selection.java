/*
 * Models one selectable option with an id fixed at construction, an icon image and color, display
 * text, a default flag and a list of targets. Fields left unset stay null or false, and toString
 * reports only the id.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import java.util.ArrayList;

public class Selection {
    private String mId;
    private String mIconImage;
    private String mIconColor;
    private String mText;
    private boolean mDefault;
    /**
     * Filled by addTarget in call order; getTargets returns this same list, so changes made
     * through it show here.
     */
    private ArrayList<Target> mTargets;

    public Selection(String id) {
        mId = id;
        mTargets = new ArrayList<Target>();
    }

    public String getId() {
        return mId;
    }

    public String getIconImage() {
        return mIconImage;
    }

    public void setIconImage(String iconImage) {
        mIconImage = iconImage;
    }

    public String getIconColor() {
        return mIconColor;
    }

    public void setIconColor(String iconColor) {
        mIconColor = iconColor;
    }

    public String getText() {
        return mText;
    }

    /**
     * Removes every literal "&#x200b;" zero-width space character reference from the text. A null
     * argument keeps the previous text instead of clearing it.
     */
    public void setText(String text) {
        if ( text != null )
            mText = text.replace("&#x200b;", "");
    }

    public boolean isDefault() {
        return mDefault;
    }

    /**
     * The parameter is named _default because default is a Java keyword.
     */
    public void setDefault(boolean _default) {
        mDefault = _default;
    }

    public ArrayList<Target> getTargets() {
        return mTargets;
    }

    public void addTarget(Target target) {
        mTargets.add(target);
    }

    public String toString() {
        return "{Selection id : " + mId + "}";
    }
}
