/*
 * Holds the views of the select-all row and switches them between usable and greyed out.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class SelectAllViewHolder implements ViewEnabler {
    public View itemView;
    public CheckBox checkBox;
    public TextView checkedItemCountText;
    public TextView checkBoxBelowText;
    public View clickArea;

    @Override
    public void setViewEnabled(boolean enable) {
        // Enabling restores clicks and full opacity. Disabling blocks clicks on the click area and
        // dims the whole row to 60 percent.
        if (enable) {
            clickArea.setClickable(true);
            itemView.setEnabled(true);
            itemView.setAlpha(1f);
        } else {
            clickArea.setClickable(false);
            itemView.setEnabled(false);
            itemView.setAlpha(0.6f);
        }
    }

}
