package com.samsung.android.gearoplugin.cards;

/**
 * Names of the settings cards of the Home tab; a card registers under its name and the card
 * handler finds it by that name.
 */
public class CardsName {
    public static final String SETTING_CARD1 = "SettingCard1";
    public static final String SETTING_CARD2 = "SettingCard2";
    public static final String SETTING_CARD3 = "SettingCard3";
    public static final String SETTING_CARD4 = "SettingCard4";
    public static final String SETTING_CARD5 = "SettingCard5";
    public static final String SETTING_CARD6 = "SettingCard6";
    public static final String SETTING_CARD7 = "SettingCard7";
    public static final String SETTING_CARD8 = "SettingCard8";
}
