package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

/**
 * An extra image drawn with a clock hand (the settings XML's ExtraHandImage element). ClockHand
 * keeps a list of them; nothing reads their content yet.
 */
public class ExtraHandImage {
}
