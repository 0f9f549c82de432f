package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

/**
 * RGBA color of a watch face part, each component kept as the string the settings XML holds.
 */
public class Color {
    private String mR;
    private String mG;
    private String mB;
    private String mA;

    public Color() {
        this("88", "88", "88", "255");
    }

    public Color(String r, String g, String b, String a) {
        setColor(r, g, b, a);
    }

    public void setColor(String r, String g, String b, String a) {
        mR = r;
        mG = g;
        mB = b;
        mA = a;
    }

    public String getR() {
        return mR;
    }

    public String getG() {
        return mG;
    }

    public String getB() {
        return mB;
    }

    public String getA() {
        return mA;
    }
}
