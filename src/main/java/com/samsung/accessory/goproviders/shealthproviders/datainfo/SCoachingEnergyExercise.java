package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SCoachingEnergyExercise implements Serializable {
    private ArrayList<SettingEnergyExercise> energyExercises = new ArrayList<SettingEnergyExercise>();


    public void addEnergyExercise(SettingEnergyExercise value) {
        energyExercises.add(value);
    }
}
