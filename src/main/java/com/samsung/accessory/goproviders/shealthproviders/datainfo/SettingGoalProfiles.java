package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
import java.util.ArrayList;

/** The history of the step goal set on the watch. */
public class SettingGoalProfiles implements Serializable {
    private ArrayList<SettingGoalProfile> goalProfile;

    public ArrayList<SettingGoalProfile> getGoalProfile() {
        return goalProfile;
    }
}
