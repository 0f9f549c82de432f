/*
 * Keeps the eSIM profile list as a JSON array string under "esim_profile_list" in the
 * "esim_activation" preference file, with a profile count stored beside it. Four more preference
 * files hold, keyed by profile ID, the one-number state, activation state, provisioning state and
 * primary device IMSI. updateList replaces the whole list and then prunes those four files down to
 * IDs still listed; enableProfile, disableProfile and removeProfile rewrite single entries through
 * updateProfile, which keeps the count equal to the array length. getList parses the stored array
 * and merges in the per-ID values, and getEnabledProfile and getProfile search that merged list.
 */
package com.samsung.android.hostmanager.eSimManager.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.eSimManager.EsimUtil;
import com.samsung.android.hostmanager.eSimManager.log.EsimLog;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {
    private static final String TAG = ProfileManager.class.getSimpleName();
    private Context mContext;

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization guarantees one instance even if threads race on that first call.
     */
    private static class _Holder {
        static final ProfileManager INSTANCE = new ProfileManager();
    }

    public static ProfileManager getInstance() {
        return _Holder.INSTANCE;
    }

    private ProfileManager() {
        mContext = HMApplication.getAppContext();
    }

    /**
     * Each incoming entry gets a computed "displayName" added before storage; an entry missing
     * "profileName", "providerName" or "profileId" throws inside the loop and is left out of
     * jList.
     */
    public void updateList(String deviceID, int profileCount, JSONArray list) {
        EsimLog.d(TAG, "updateList() - list : " + list);
        int listSize;
        ArrayList<ProfileInfo> profileList;

        if (null != list) {
            listSize = list.length();
            JSONArray jList = new JSONArray();
            for (int i = 0; i < listSize; i++) {
                try {
                    JSONObject profile = list.getJSONObject(i);
                    profile.put("displayName",
                            EsimUtil.getDisplayName(profile.getString("profileName"), profile.getString("providerName"),
                                    profile.getString("profileId")));
                    jList.put(profile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EsimLog.d(TAG, "updateList after updating the JSON array: " + jList.toString());
            profileList = parseProfileList(jList);
            // Reconciles the reported count with what was parsed. Example: count 2, three valid
            // entries gives a stored count of 3. Count 3 with one of three entries lacking
            // "providerName" leaves jList at 2, so 3 != 2 and 3 != 2, and everything is wiped.
            // Count 2 with that same list matches the parsed size and stores the two good entries.
            if (profileCount != profileList.size()) {
                if (listSize != profileList.size()) {
                    EsimLog.d(TAG, "updateList() - parsing list failed");

                    profileCount = 0;
                    list = new JSONArray();
                    // Points jList at the new empty array so the empty list, not the partial one,
                    // is what gets stored below.
                    jList = list;
                } else {
                    EsimLog.d(TAG, "updateList() - profile Count mismatch!");
                    profileCount = profileList.size();
                }
            }
            EsimLog.d(TAG, "updateList() - profileJsonArray : " + list);
            PrefUtils.setPreferenceToCe(mContext, "esim_activation", "profile_count",
                    Integer.toString(profileCount));
            PrefUtils.setPreferenceToCe(mContext, "esim_activation", "esim_profile_list",
                    jList.toString());
            // Must run after the list is stored, because clearProfileInfoOutOfList reads the
            // surviving IDs back from storage through getIdList.
            clearProfileInfoOutOfList("esim_onenumber_status");
            clearProfileInfoOutOfList("esim_activated_status");
            clearProfileInfoOutOfList("esim_provisioning_status");
            clearProfileInfoOutOfList("esim_primary_device_IMSI");
        }
    }

    /**
     * Returns an empty list when the stored text does not parse as a JSON array. Otherwise it
     * returns one ProfileInfo per stored object, with per-ID states filled in from the four side
     * files.
     */
    public ArrayList<ProfileInfo> getList() {
        ArrayList<ProfileInfo> profileList;
        JSONArray jsonProfileList = getProfileListJsonArray();

        if (null != jsonProfileList) {
            profileList = parseProfileList(jsonProfileList);
            SharedPreferences prefs1 = mContext.getSharedPreferences("esim_onenumber_status", 0);
            SharedPreferences prefs2 = mContext
                    .getSharedPreferences("esim_activated_status", 0);
            SharedPreferences prefs3 = mContext.getSharedPreferences("esim_provisioning_status",
                    0);
            SharedPreferences prefs4 = mContext.getSharedPreferences("esim_primary_device_IMSI", 0);

            int listSize = profileList.size();
            for (int i = 0; i < listSize; i++) {
                ProfileInfo profile = profileList.get(i);
                // Defaults differ: one-number and activation states fall back to "UNKNOWN",
                // provisioning and IMSI to an empty string.
                String onenumberState = prefs1.getString(profile.getProfileId(), "UNKNOWN");
                String activationState = prefs2.getString(profile.getProfileId(), "UNKNOWN");
                String provisioningState = prefs3.getString(profile.getProfileId(), "");
                String primaryDeviceIMSI = prefs4.getString(profile.getProfileId(), "");
                profile.setOneNumberState(onenumberState);
                // An activation state stored as an empty string is also reported as "UNKNOWN", so
                // callers never see it blank.
                if (TextUtils.isEmpty(activationState)) {
                    profile.setNetworkActivated("UNKNOWN");
                } else {
                    profile.setNetworkActivated(activationState);
                }
                profile.setProvisioning(provisioningState);
                profile.setPrimaryDeviceIMSI(primaryDeviceIMSI);
            }
            EsimLog.d(TAG, "getList() - profileList : " + profileList.toString());
        } else {
            EsimLog.d(TAG, "getList() - jsonProfileList is null");
            profileList = new ArrayList<ProfileInfo>();
        }
        return profileList;
    }

    /**
     * IDs come back in stored order. Because parseProfileList keeps partly parsed entries, an
     * entry whose "profileId" failed to parse still contributes whatever ID its ProfileInfo holds,
     * which is why callers check for null.
     */
    public ArrayList<String> getIdList() {
        JSONArray jList = getProfileListJsonArray();
        ArrayList<String> idList = new ArrayList<String>();
        int listSize;

        if (jList != null) {
            ArrayList<ProfileInfo> profileList = parseProfileList(jList);

            listSize = profileList.size();
            for (int i = 0; i < listSize; i++) {
                idList.add(profileList.get(i).getProfileId());
            }
            EsimLog.d(TAG, "getIdList() - idList : " + idList);
        } else {
            EsimLog.e(TAG, "getIdList() - jsonProfileList is null!");
        }
        return idList;
    }

    /**
     * Returns null rather than an empty array on a parse failure; every caller treats null as "no
     * list stored".
     */
    private JSONArray getProfileListJsonArray() {
        SharedPreferences prefs = mContext.getSharedPreferences("esim_activation", 0);
        String listString = prefs.getString("esim_profile_list", "");
        JSONArray jsonList = null;

        try {
            jsonList = new JSONArray(listString);
        } catch (JSONException e) {
            EsimLog.e(TAG, "getProfileListJsonArray() - listString is wrong : " + listString);
        }

        return jsonList;
    }

    /**
     * Fields are set in order, and the first missing one stops the rest. The profile is still
     * added with the fields set so far, for example an entry lacking "ppr" keeps its ID, names,
     * plmn and enabled value but gets no display name. Only an element that is not a JSON object
     * is skipped.
     */
    private ArrayList<ProfileInfo> parseProfileList(JSONArray jsonProfileList) {
        int listSize = jsonProfileList.length();
        ArrayList<ProfileInfo> profileList = new ArrayList<ProfileInfo>();
        for (int i = 0; i < listSize; i++) {
            ProfileInfo profile = new ProfileInfo();
            JSONObject json = null;
            try {
                json = jsonProfileList.getJSONObject(i);
                profile.setProfileId(json.getString("profileId"));
                profile.setProfileName(json.getString("profileName"));
                profile.setCarrierName(json.getString("providerName"));
                profile.setPlmn(json.getString("plmn"));
                profile.setEnabled(json.getString("enabled"));
                profile.setPpr(json.getInt("ppr"));
                profile.setDisplayName(json.getString("displayName"));
            } catch (JSONException e) {
                e.printStackTrace();
                if (json == null) {
                    EsimLog.e(TAG, "parseProfileList() - cannot get Profile Object");
                    continue;
                } else {
                    EsimLog.e(TAG, "parseProfileList() - profile object has wrong value");
                }
            }

            profileList.add(profile);
        }

        return profileList;
    }

    /**
     * An empty value or the literal text "null" counts as 0; any other non-numeric text makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int getProfileCount(String deviceID) {
        int count;
        String pref = PrefUtils.getPreferenceStringFromCe(mContext, "esim_activation",
                "profile_count");
        if (TextUtils.isEmpty(pref) || "null".equals(pref)) {
            count = 0;
        } else {
            count = Integer.valueOf(pref);
        }
        EsimLog.d(TAG, "getProfileCount() - profileCount : " + count);

        return count;
    }

    /**
     * Negative counts are only logged and nothing is written, so the previous count stays.
     */
    private void setProfileCount(String deviceID, int count) {
        if (count < 0) {
            EsimLog.d(TAG, "setProfileCount() - wrong profileCount : " + count);
        } else {
            PrefUtils.setPreferenceToCe(mContext, "esim_activation", "profile_count",
                    Integer.toString(count));
        }
    }

    /**
     * After this call the ID maps to the new state. The write goes through apply, so it reaches
     * disk asynchronously, while the other three state setters use updatePreference, which commits
     * synchronously.
     */
    public void updateOneNumberState(String profileID , String state) {
        EsimLog.d(TAG, "updateOneNumberState() - state : " + state);
        SharedPreferences prefs = mContext.getSharedPreferences("esim_onenumber_status", 0);
        SharedPreferences.Editor editor = prefs.edit();

        String prevState = prefs.getString(profileID, null);
        if (prevState != null) {
            editor.remove(profileID);
        }

        editor.putString(profileID, state);
        editor.apply();
    }

    public void updateActivatedState(String profileID , String state) {
        EsimLog.d(TAG, "updateActivatedState() - state : " + state);
        updatePreference("esim_activated_status" , profileID , state);
    }

    public void updateProvisioningState(String profileID , String state) {
        EsimLog.d(TAG, "updateProvisioningState() - state : " + state);
        updatePreference("esim_provisioning_status", profileID, state);
    }

    public void updatePrimaryDeviceIMSI(String profileID , String IMSI) {
        EsimLog.d(TAG, "updatePrimaryDeviceIMSI() - IMSI : " + IMSI);
        updatePreference("esim_primary_device_IMSI", profileID, IMSI);
    }

    /**
     * Shared writer for the activation, provisioning and IMSI files; commit blocks until the value
     * is written, so a getList right after sees it.
     */
    private void updatePreference(String pref , String profileID , String info) {
        SharedPreferences prefs = mContext.getSharedPreferences(pref, 0);
        SharedPreferences.Editor editor = prefs.edit();
        String preState = prefs.getString(profileID , null);
        if (null != preState) {
            editor.remove(profileID);
        }
        editor.putString(profileID, info);
        editor.commit();
    }

    /**
     * Android applies an editor's clear before its puts, and prefs still returns the old values
     * until apply. Re-putting each listed ID therefore keeps exactly those entries. Example: a
     * file holding A, B and C with a list of A and C ends with only A and C.
     */
    private void clearProfileInfoOutOfList(String filename) {
        EsimLog.d(TAG, "clearProfileInfoOutOfList()");
        SharedPreferences prefs = mContext.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = prefs.edit();
        ArrayList<String> idList = getIdList();
        editor.clear();

        for (String id : idList) {
            if (id != null && prefs.contains(id)) {
                String value = prefs.getString(id, null);
                editor.putString(id, value);
            }
        }
        editor.apply();
    }

    /**
     * Builds the same key set that parseProfileList reads, including a computed "displayName"; if
     * a put throws, the object returned holds only the keys added before it.
     */
    private JSONObject createProfile(String profileId, String profileName, String carrierName, String plmn, String enabled, int ppr) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("profileId", profileId);
            profile.put("profileName", profileName);
            profile.put("providerName", carrierName);
            profile.put("plmn", plmn);
            profile.put("enabled", enabled);
            profile.put("ppr", ppr);
            String displayName = EsimUtil.getDisplayName(profileName, carrierName, profileId);
            profile.put("displayName", displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profile;
    }

    /**
     * A null new profile with no disabling means the matching entry is dropped, other entries are
     * kept as they are, and the count shrinks to match.
     */
    public void removeProfile(String deviceID, String profileID) {
        EsimLog.d(TAG, "removeProfile()");
        updateProfile(deviceID, profileID, null, false);
    }

    /**
     * Stores an empty array and a count of 0; the four per-ID state files are left as they are.
     */
    public void resetProfile(String deviceID) {
        JSONArray newProfilelist = new JSONArray();
        PrefUtils.setPreferenceToCe(mContext, "esim_activation", "esim_profile_list",
                newProfilelist.toString());
        setProfileCount(deviceID, 0);
    }

    /**
     * Linear search returning the first entry whose "profileId" matches, parsed fresh from
     * storage, so edits to it change nothing until written back. profileID must be non-null, or
     * the equals call throws NullPointerException.
     */
    private JSONObject getProfileJSON(String profileID) {
        JSONArray profileList = getProfileListJsonArray();
        JSONObject profileJson = null;
        if (profileList == null) {
            EsimLog.d(TAG, "getProfileJSON() - profileList is null");
        } else {
            int listSize = profileList.length();

            for (int j = 0; j < listSize; j++) {
                try {
                    profileJson = profileList.getJSONObject(j);
                    if ((profileJson != null) && profileID.equals(profileJson.getString("profileId"))) {
                        return profileJson;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so that the last object examined is not returned when no entry matched.
            profileJson = null;
        }
        return profileJson;
    }

    /**
     * Rewrites only this entry's "enabled" to "disabled" and puts it back in its old position;
     * other profiles are untouched, and an unknown ID does nothing.
     */
    public void disableProfile(String deviceID, String profileID) {
        JSONObject profileJSON = getProfileJSON(profileID);
        if (profileJSON != null) {
            profileJSON.remove("enabled");
            try {
                profileJSON.put("enabled", "disabled");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateProfile(deviceID, profileID, profileJSON, false);
        }
    }

    /**
     * Passes true so every other stored profile is marked "disabled" while this one is stored with
     * the given enabled value. Example: [A enabled, B] plus C gives [A disabled, B disabled, C].
     */
    public void enableProfile(String deviceID, String profileId, String profileName, String carrierName, String plmn,
            String enabled, int ppr) {
        EsimLog.d(TAG, "enableProfile()");
        JSONObject newProfile = createProfile(profileId, profileName, carrierName, plmn, enabled,
                ppr);
        updateProfile(deviceID, profileId, newProfile, true);
    }

    /**
     * Builds a new array in the old order. Each entry matching profileID is replaced by
     * newProfile, or dropped when it is null; the rest are copied, and marked "disabled" when the
     * flag is true. An entry whose "profileId" cannot be read throws before it is copied and so is
     * lost.
     */
    private void updateProfile(String deviceID, String profileID, JSONObject newProfile, boolean diable) {
        JSONArray profileList = getProfileListJsonArray();
        if (profileList == null) {
            EsimLog.d(TAG, "updateProfile() - profileList is null");
        } else if (profileID == null) {
            EsimLog.e(TAG, "updateProfile() - profile is null");
        } else {
            int listSize = profileList.length();
            JSONArray newProfileList = new JSONArray();
            boolean isExist = false;

             for (int i = 0; i < listSize; i++) {
                try {
                    JSONObject oldProfile = profileList.getJSONObject(i);
                    if ((oldProfile != null) && profileID.equals(oldProfile.getString("profileId"))) {
                        isExist = true;
                        if (newProfile != null ) {
                            EsimLog.d(TAG, "updateProfile() - profile exist : " + i);
                            newProfileList.put(newProfile);
                        }
                    } else if (oldProfile != null) {
                        if (diable == true) {
                            oldProfile.remove("enabled");
                            oldProfile.put("enabled", "disabled");
                        }
                        newProfileList.put(oldProfile);
                    } else {
                        EsimLog.d(TAG, "updateProfile() - profile is null : " + i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A new profile with no existing match is appended at the end; a removal of an unknown
            // ID leaves the list unchanged, though it is still rewritten.
            if (!isExist) {
                if (newProfile != null) {
                    EsimLog.d(TAG, "updateProfile() - Add new Profile : " + listSize);
                    newProfileList.put(newProfile);
                } else {
                    EsimLog.d(TAG, "updateProfile() - cannot find profile to remove");
                }
            }

            PrefUtils.setPreferenceToCe(mContext, "esim_activation", "esim_profile_list",
                    newProfileList.toString());
            // Keeps the stored count equal to the array length, writing it only when they differ.
            int profileCount = getProfileCount(deviceID);
            if (profileCount != newProfileList.length()) {
                setProfileCount(deviceID, newProfileList.length());
            }
        }
    }

    /**
     * Returns the first profile in stored order that reports itself enabled, with its merged
     * states, or null if there is none.
     */
    public ProfileInfo getEnabledProfile() {
        ArrayList<ProfileInfo> list = getList();
        Iterator<ProfileInfo> iter = list.iterator();
        while (iter.hasNext()) {
            ProfileInfo profile = iter.next();
            if (profile.isEnabled()) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Returns null for a null ID or no match; the match comes from getList, so it carries the
     * per-ID states as well.
     */
    public ProfileInfo getProfile(String profileID) {
        if (null != profileID) {
            ArrayList<ProfileInfo> list = getList();
            Iterator<ProfileInfo> iter = list.iterator();
            while (iter.hasNext()) {
                ProfileInfo profile = iter.next();
                if (profileID.equals(profile.getProfileId())) {
                    return profile;
                }
            }
        }
        return null;
    }
}
