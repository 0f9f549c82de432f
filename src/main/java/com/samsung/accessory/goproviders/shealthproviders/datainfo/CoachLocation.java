package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class CoachLocation implements Serializable {
    private double al;
    private double de;
    private double in;
    private double la;
    private double lo;
    private double sp;
    private long ti;

    public double getAl() {
        return al;
    }

    public double getDe() {
        return de;
    }

    public double getIn() {
        return in;
    }

    public double getLa() {
        return la;
    }

    public double getLo() {
        return lo;
    }

    public double getSp() {
        return sp;
    }

    public long getTi() {
        return ti;
    }
}
