package com.samsung.android.gearoplugin.activity.setting;

/**
 * The send-help (SOS) screen as opened for watches other than the "solis" release: the same
 * screen as HMSettingSendHelpMessage_Solis, which adapts its pages to the watch it finds, under
 * the name the agreement, assistance and settings card screens open.
 */
public class HMSettingSendHelpMessage extends HMSettingSendHelpMessage_Solis {
}
