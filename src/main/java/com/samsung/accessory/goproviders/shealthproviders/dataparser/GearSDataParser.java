/*
 * Translates between the watch-side wearable message objects and S Health's JWearableData for the
 * Gear S family. An incoming "Gear_Sync_Cmd" request records the current time and starts the S
 * Health service. An incoming WearableResponseData is filled by the base-class builders and then
 * handed on for sync. The outgoing path builds one WearableResponseData from a JWearableData,
 * copying each section only when it is present (arrays must also be non-empty). It sends the
 * result once through the inherited mSyncManager.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.JCoachingProfileRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.JCoachingResultRecords;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.JUVProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingEnergyExercise;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingExerciseResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingExerciseResultRecords;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingRunningExercise;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingRunningExerciseResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingVars;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingVarsResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SPedometerProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SUserProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SettingEnergyExercise;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoachingEnergy;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoachingProfile;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoachingResult;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoachingRunningExercise;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

public class GearSDataParser extends GearDataBaseParser {
    private static final String TAG = "SHealth_Provider - GearSDataParser";

    public GearSDataParser(SyncManager adaptorHandler) {
        super(adaptorHandler);
    }

    @Override
    public void parseIncomingMessage(WearableRequestData request) {
        // Base-class request handling always runs first; the sync command is then recognised by
        // exact string match, and any other message gets no extra handling here.
        super.parseIncomingMessage(request);
        if ("Gear_Sync_Cmd".equals(request.getRequestMessage())) {
            WLOG.d(TAG, "[WEARABLE_FLOW] [1] Receive Gear_Sync_Cmd S/S2/Fit2  : " + request.getRequestMessage()
                    + " D : " + request.getDevice() + " V : " + request.getVersion());
            // The static setting is overwritten with wall-clock milliseconds on each sync command,
            // so it always holds the time of the most recent one.
            ShealthProvidersSettingVariables.previousTime = System.currentTimeMillis();
            IntentDataConnection.sendDataToShealthStartService(request);
        }
    }

    @Override
    public void parseIncomingMessage(WearableResponseDataHeader baseResponse) {
        if (baseResponse instanceof WearableResponseData) {
            WearableResponseData response = (WearableResponseData) baseResponse;

            WLOG.d(TAG, "[WEARABLE_FLOW] useSocket : " + ShealthProvidersSettingVariables.useSocket
                    + " sync flag : " + TimerManager.getInstance().isExecuting()
                    + " GearS/S2(Socket) Data Parser ");

            // The two base-class builders run on the same response in this order, and only after
            // both does sendParsedDataToSync forward the result.
            super.makeWearableData(response);
            super.makeDefaultWearableData(response);
            sendParsedDataToSync();
        } else {
            // Any other header subtype is only logged; nothing is built or sent for it.
            WLOG.e(TAG, "Not Proper instance");
        }
    }

    @Override
    public void parseOutgoingMessage(JWearableData healthResponse) {
        WLOG.d(TAG, "shealth.ACTION_SHEALTH_RESPONSE");
        WLOG.d(TAG, "sendCoachResponseMeesageToGear response making");
        try {
            WearableResponseData newResponse = new WearableResponseData();
            newResponse.setResponseMessage("com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE");
            // The response code carries the current epoch-millisecond time rather than a status
            // value.
            newResponse.setReponseCode(System.currentTimeMillis());
            // Version and device come from the S Health data as they are, so the outgoing response
            // names the same device and version.
            newResponse.setVersion(healthResponse.version);
            newResponse.setDevice(healthResponse.device);

            WLOG.d(TAG, " sendCoachResponseMeesageToGear, Response message..." + newResponse.getResponseMessage()
                    + " Device : " + newResponse.getDevice() + " Version : " + newResponse.getVersion());

            // Each section below is optional: when its source is null, or an empty array, it is
            // left unset on the response and only logged, and sending still goes ahead.
            if (healthResponse.coachingVar != null) {
                SCoachingVarsResult coachingVarsResult = new SCoachingVarsResult();
                if (coachingVarsResult != null) {
                    // The eleven coaching-variable fields are passed by position, so their order
                    // must match the SCoachingVars constructor.
                    SCoachingVars sCoachingVars = new SCoachingVars(healthResponse.coachingVar.ac,
                            healthResponse.coachingVar.maxHeartRate, healthResponse.coachingVar.maxMET,
                            healthResponse.coachingVar.recourceRecovery, healthResponse.coachingVar.startDate,
                            healthResponse.coachingVar.trainingLevel,
                            healthResponse.coachingVar.lastTrainingLevelUpdate,
                            healthResponse.coachingVar.previousTrainingLevel,
                            healthResponse.coachingVar.previousToPreviousTrainingLevel,
                            healthResponse.coachingVar.latestFeedbackPhraseNumber,
                            healthResponse.coachingVar.latestExerciseTime);
                    WLOG.d(TAG, " coaching_response : Coach var parse ...success : " + sCoachingVars.toString());
                    coachingVarsResult.setsCoachVars(sCoachingVars);
                    newResponse.setCoachVarsResult(coachingVarsResult);
                }
            } else {
                WLOG.d(TAG, " Coaching Var is Null");
            }

            // coaching result
            if (healthResponse.coachingResult != null && healthResponse.coachingResult.length > 0) {
                SCoachingExerciseResultRecords exerciseResults = new SCoachingExerciseResultRecords();
                int length = healthResponse.coachingResult.length;
                for (int i = 0; i < length; i++) {
                    JCoachingResult lCoachingExerciseResult = healthResponse.coachingResult[i];
                    WLOG.d(TAG, " coachingResult parse ... number " + i);
                    // Six fields per result record are copied by position: end time, distance,
                    // peak training load, max MET, resource recovery and device key.
                    SCoachingExerciseResultRecord lSCoachingExerciseResultRecord = new SCoachingExerciseResultRecord(
                            lCoachingExerciseResult.endTime, lCoachingExerciseResult.distance,
                            lCoachingExerciseResult.eteTrainingLoadPeak, lCoachingExerciseResult.eteMaxMET,
                            lCoachingExerciseResult.eteResourceRecovery, lCoachingExerciseResult.devicePkId);
                    exerciseResults.addSExerciseResultRecord(lSCoachingExerciseResultRecord);
                    WLOG.d(TAG, "coachingResult parse ... value " + lSCoachingExerciseResultRecord.toString());
                }
                WLOG.d(TAG, " CoachingExerciseResult size: " + healthResponse.coachingResult.length);
                newResponse.setCoachingExerciseResultRecords(exerciseResults);
            } else {
                WLOG.d(TAG, " CoachingResult is Null or size less than 0");
            }

            // coach user profile; unknown units fall back to 0
            int unit = 0;
            int gender = 0;
            int heightUnit = 0;
            int weightUnit = 0;
            if (healthResponse.userProfile != null) {
                SUserProfile lsUserProfile = new SUserProfile();
                lsUserProfile.setmTimeStamp(healthResponse.userProfile.time);
                lsUserProfile.setmAge(healthResponse.userProfile.age);
                lsUserProfile.setmBirthday(healthResponse.userProfile.birthday);
                // distance
                if (healthResponse.userProfile.distanceUnit == 170001) {
                    // Distance codes map to indexes that are not in numeric order: 170001 gives 0,
                    // 170003 gives 1 and 170002 gives 2. Any other code keeps the initial 0.
                    unit = 0;
                } else if (healthResponse.userProfile.distanceUnit == 170003) {
                    unit = 1;
                } else if (healthResponse.userProfile.distanceUnit == 170002) {
                    unit = 2;
                }
                lsUserProfile.setmDistanceUnit(unit);
                // gender
                if (healthResponse.userProfile.gender == 190005) {
                    // Gender 190005 gives 0 and 190006 gives 1. An unrecognised code also yields
                    // 0, so it cannot be told apart from 190005 on the watch side.
                    gender = 0;
                } else if (healthResponse.userProfile.gender == 190006) {
                    gender = 1;
                }
                lsUserProfile.setmGender(gender);
                // weight
                if (healthResponse.userProfile.weightUnit == 130001) {
                    // Weight unit 130001 maps to 0 and 130002 to 1. Height unit below follows the
                    // same pattern with 150001 and 150002.
                    weightUnit = 0;
                } else if (healthResponse.userProfile.weightUnit == 130002) {
                    weightUnit = 1;
                }
                lsUserProfile.setmWeightUnit(weightUnit);
                // height
                if (healthResponse.userProfile.heightUnit == 150001) {
                    heightUnit = 0;
                } else if (healthResponse.userProfile.heightUnit == 150002) {
                    heightUnit = 1;
                }
                lsUserProfile.setmHeightUnit(heightUnit);
                // Weight, height and name are copied without conversion; only the unit fields are
                // translated.
                lsUserProfile.setmWeight(healthResponse.userProfile.weight);
                lsUserProfile.setmHeight(healthResponse.userProfile.height);
                lsUserProfile.setmName(healthResponse.userProfile.name);

                WLOG.d(TAG, "p recieved from Sh, to GS");
                WLOG.d(TAG, " t" + lsUserProfile.getmTimeStamp() + " /G " + lsUserProfile.getmGender() + "/HU "
                        + lsUserProfile.getmHeightUnit() + "/WU " + lsUserProfile.getmWeightUnit());

                newResponse.setUserProfile(lsUserProfile);
            } else {
                WLOG.d(TAG, " User profile is Null");
            }

            // Coach pedometer goal
            if (healthResponse.pedometerGoal != null) {
                SPedometerProfile lSpedoPro = new SPedometerProfile();
                // Goal and timestamp are copied directly; this section has no array and no unit
                // mapping.
                lSpedoPro.setmGoal(healthResponse.pedometerGoal.goal);
                lSpedoPro.setmTimeStamp(healthResponse.pedometerGoal.time);
                WLOG.i(TAG, "sending  .. GOAL " + lSpedoPro.toString());
                newResponse.setPedometerProfile(lSpedoPro);
            } else {
                WLOG.d(TAG, " PedometerGoal is Null");
            }

            // coach profile
            if (healthResponse.coachingProfile != null && healthResponse.coachingProfile.length > 0) {
                // Every coaching profile goes into one JCoachingResultRecords container, and eight
                // fields per entry are copied by position. The container is attached through
                // setCoachingProfileRecord2.
                JCoachingResultRecords coachingProfileRecordGear3 = new JCoachingResultRecords();
                int len = healthResponse.coachingProfile.length;

                WLOG.d(TAG, "coachProfileList length" + len);
                for (int i = 0; i < len; i++) {
                    JCoachingProfile lSCoachingProfile = healthResponse.coachingProfile[i];
                    JCoachingProfileRecord coachingProfileRecordRaw = new JCoachingProfileRecord(
                            lSCoachingProfile.type, lSCoachingProfile.timeStamp, lSCoachingProfile.noGoal,
                            lSCoachingProfile.timeGoal, lSCoachingProfile.distanceGoal, lSCoachingProfile.caloryGoal,
                            lSCoachingProfile.trainingEffectIntensityGoal, lSCoachingProfile.trainingEffectTimeGoal);
                    coachingProfileRecordGear3.addSCoachingResultRecord(coachingProfileRecordRaw);
                    WLOG.d(TAG, " coachProfileList : [" + i + "]" + coachingProfileRecordRaw.toString());
                }

                newResponse.setCoachingProfileRecord2(coachingProfileRecordGear3);
                WLOG.d(TAG, " coachProfile parse success");
            } else {
                WLOG.d(TAG, " Coaching Profile is Null or Coaching Profile length less than 0");
            }

            // coaching Running Exercise
            if (healthResponse.coachingRunningExercise != null && healthResponse.coachingRunningExercise.length > 0) {
                SCoachingRunningExerciseResult coachingRunningExerciseResult = new SCoachingRunningExerciseResult();
                int len = healthResponse.coachingRunningExercise.length;
                WLOG.d(TAG, "coachingRunningExerciseList parse ...size : " + len);

                for (int i = 0; i < len; i++) {
                    WLOG.d(TAG, "coachingRunningExerciseList parse ... number" + i);
                    JCoachingRunningExercise lcoachingRunningExercise = healthResponse.coachingRunningExercise[i];
                    // Each running exercise contributes end time, distance, peak training load and
                    // duration in milliseconds, appended in array order.
                    SCoachingRunningExercise coachingRunningExercise = new SCoachingRunningExercise(
                            lcoachingRunningExercise.endTime, lcoachingRunningExercise.distance,
                            lcoachingRunningExercise.eteTraingLoadPeak, lcoachingRunningExercise.durationMilliSecond);
                    WLOG.d(TAG, "coachingRunningExerciseList parse ...value : " + coachingRunningExercise.toString());
                    coachingRunningExerciseResult.addSRunningExerciseRecord(coachingRunningExercise);
                }
                // The logged size is read back from the result's list, so it reflects the records
                // actually added.
                WLOG.d(TAG, "CoachingRunningExerciseResult size: "
                        + coachingRunningExerciseResult.getsRunningExercises().size());
                newResponse.setCoachingRunningExerciseResult(coachingRunningExerciseResult);
            } else {
                WLOG.d(TAG, " coachingRunningExercise is Null or coachingRunningExercise length less than 0");
            }

            // coachingenergy exercise
            if (healthResponse.coachingEnergy != null && healthResponse.coachingEnergy.length > 0) {
                WLOG.d(TAG, "energyExerciseList parse ...1");
                SCoachingEnergyExercise lSCoachingEnergyExercise = new SCoachingEnergyExercise();
                int len = healthResponse.coachingEnergy.length;

                WLOG.d(TAG, "energyExerciseList length" + len);

                for (int i = 0; i < len; i++) {
                    JCoachingEnergy lCoachingEnergyExercise = healthResponse.coachingEnergy[i];
                    // Each energy entry copies time, peak training load, calories and duration
                    // into one SCoachingEnergyExercise collection.
                    SettingEnergyExercise energyExercise = new SettingEnergyExercise(lCoachingEnergyExercise.time,
                            lCoachingEnergyExercise.eteTrainingLoadPeak, lCoachingEnergyExercise.calories,
                            lCoachingEnergyExercise.duration);
                    lSCoachingEnergyExercise.addEnergyExercise(energyExercise);
                    WLOG.d(TAG, "energyExerciseList [" + i + "] : " + energyExercise.toString());
                }

                newResponse.setCoachingEnergyExercise(lSCoachingEnergyExercise);
            } else {
                WLOG.d(TAG, " coachingEnergy is Null or coachingEnergy length less than 0");
            }

            // UV exposure
            if (healthResponse.uvProfile != null) {
                WLOG.d(TAG, "---------------------UV profile data----------------");
                // The UV profile carries three values: timestamp, skin tone and skin type.
                JUVProfile uvProfileData = new JUVProfile(healthResponse.uvProfile.time,
                        healthResponse.uvProfile.skinTone, healthResponse.uvProfile.skinType);
                WLOG.d(TAG, "UV profile recieved from Shealth, will send to gear3");
                WLOG.d(TAG, " t/" + uvProfileData.getmTimeStamp() + "sto/" + uvProfileData.getmSkinTone() + "sty/"
                        + uvProfileData.getmSkinType());
                newResponse.setUVProfileResult(uvProfileData);
            } else {
                WLOG.d(TAG, "-------------No UV profile data-----------------");
            }
            WLOG.d(TAG, "[WEARABLE_FLOW] [10] HealthResponse paring is done and send it to Gear");
            // Sending happens once, after all sections, so an exception in any earlier section
            // means nothing reaches the watch.
            mSyncManager.sendHealthResponseData(newResponse);

        } catch (Exception e) {
            // Every exception is caught and only logged, so callers such as the Gear S2 override
            // cannot tell whether the response was sent.
            WLOG.e(TAG, " sendCoachResponseMeesageToGear Error ");
            e.printStackTrace();
        }
    }

}
