package com.samsung.android.uhm.framework.ui.actionbar;

import android.view.View;

/**
 * One button of the action bar: an icon and/or a text (resource ids, 0 for none), a content
 * description and the click listener. capital shows the text in upper case.
 */
public class ActionBarButton {
    public int iconId;
    public int textId;
    public int descriptionId;
    public View.OnClickListener listener;
    public boolean capital = false;

    public ActionBarButton(int iconId, int textId, int descriptionId, View.OnClickListener listener) {
        this.iconId = iconId;
        this.textId = textId;
        this.descriptionId = descriptionId;
        this.listener = listener;
    }
}
