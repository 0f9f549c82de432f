/*
 * Contract for one alert dialog: getters for the title, body, optional checkbox and three button
 * labels, plus handlers that receive the dialog's ViewHolder so they can read its widgets.
 */
package com.samsung.accessory.goproviders.samusictransfer.dialog.message;

import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment.ViewHolder;

public interface IDialogMessage {
    public String getTitle();
    public String getContent();
    public String getCheckboxText();
    public String getPositiveText();
    public String getNegativeText();
    public String getNeutralText();
    public void doPositive(ViewHolder viewHolder);
    public void doNegative(ViewHolder viewHolder);
    public void doNeutral(ViewHolder viewHolder);
}
