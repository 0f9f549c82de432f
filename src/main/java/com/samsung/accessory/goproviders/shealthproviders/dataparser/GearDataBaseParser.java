/*
 * Turns one wearable sync response into a single JWearableData object and passes it on for
 * syncing. makeWearableData creates a fresh object and runs eleven add steps in a fixed order.
 * Each step reads one part of the response, copies its records field by field into the SDK's J
 * types, and stores the resulting array or object on the shared wearableData field.
 * makeDefaultWearableData then stamps device and version onto that same object, and
 * sendParsedDataToSync hands it to DataCommunicationUtil. Every add step fills its field only when
 * ShealthProvidersSettingVariables.useSocket is true; otherwise it just logs.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.companion.GPSData;
import com.samsung.accessory.goproviders.shealthproviders.companion.GpsDataManager;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.CoachHeartRateMonitors;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.CoachLocation;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.HeartRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.JCoachingProfileRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.JUVProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.JexerciseGoal;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.PedometerResetTime;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.PedometerResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingExerciseResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingExerciseResultRecords;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingProfileRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingResultRecords;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingVars;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingVarsResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SHeartRateResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SPedoResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SStressResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SUserProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SettingGoalProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SleepResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SleepResults;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.StressResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.UVRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.UVResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.DataCommunicationUtil;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.PerformanceLogUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.FirstBeatRegisterThread;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoaching;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoachingProfile;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JCoachingResult;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JExercise;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JExerciseBundle;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JExerciseGoal;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JExtra;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JGoal;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JHeartRateMonitor;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JHeartRateRawData;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JLocation;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JPedometer;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JProfile;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JSleep;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JStress;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JUvRay;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JUvRayProfile;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so only a subclass can be created. The subclass supplies the SyncManager and reuses
 * the shared conversion steps and the single wearableData slot below.
 */
public abstract class GearDataBaseParser implements IDataParser {

	private static final String TAG = "SHealth_Provider - GearDataBaseParser";
	
    /**
     * Holds the id of the exercise record being converted, used in log lines. After a parse it
     * keeps the id of the last non-null exercise record, and the value persists on this instance
     * across later parses.
     */
    long id = 0;
    
    /**
     * The object built by the latest makeWearableData call. It stays null until the first call
     * with a WearableResponseData. Every add step, makeDefaultWearableData and
     * sendParsedDataToSync read or write this one reference, so they must run on the same instance
     * in that order.
     */
    private JWearableData wearableData;
	/**
	 * Set once by the constructor and visible to subclasses.
	 */
	protected SyncManager mSyncManager;
    
    public GearDataBaseParser(SyncManager syncManager)
    {
    	mSyncManager = syncManager;
    }
	
	/**
	 * Needs makeWearableData to have already created wearableData on this instance. Before that it
	 * only logs an error and copies nothing. The device and version come from the same response
	 * the records were read from.
	 */
	protected void makeDefaultWearableData(WearableResponseData response){
		if(wearableData!=null){
			WLOG.d(TAG, " makeDefaultWearableData device : " +response.getDevice() +
					" version : " + response.getVersion());
			wearableData.device = response.getDevice(); 
			wearableData.version = response.getVersion();
		}else{
			WLOG.e(TAG, "NO Socket data found");
		}
    }
    
	
	/**
	 * Sends whatever wearableData currently holds. That is null if no WearableResponseData has
	 * been parsed yet, or the previous response's object if the latest header was of another type.
	 */
	protected void sendParsedDataToSync(){
		WLOG.d(TAG, " sendParsedDataToSync() : ");
		DataCommunicationUtil.getInstance().sendParsedData(wearableData);
	}
	
	
	/**
	 * Acts only on the two sync-done action strings; any other request message is logged and
	 * ignored. On a match the pedometer alarm reset runs only when an application context exists.
	 * The internal sync-done action is sent either way.
	 */
	@Override
	public void parseIncomingMessage(WearableRequestData request){
		WLOG.d(TAG, " GearDataBaseParser parseIncomingMessage(request) : " +request.getRequestMessage());
		if("com.samsung.android.shealth.GEAR.SYNC_DONE".equals(request.getRequestMessage()) ||
				"com.samsung.android.shealth.GEAR2.SYNC_DONE".equals(request.getRequestMessage())){
			WLOG.d(TAG, "[WEARABLE_FLOW] [11] Receive sync_done message");
			Context appContext = ShealthProvidersApplication.getAppContext();
			if(appContext!=null){
				PedometerUtil.getInstance().resetAlarmOnSync(appContext);
			}else{
				WLOG.d(TAG, "appContext is Null!");
			}
			// Flow timing is recorded only when the performance test flag is on.
			if(ShealthProvidersSettingVariables.Performtest){
				PerformanceLogUtil.ManageFlowTimeDuration(1, 0, true);
			}
			FunctionUtil.sendDataToInternal("ACTION_SYNC_DONE_INTERNAL");
		}
	}

	
	/**
	 * Creates a new JWearableData before any add step runs, because each step writes into it and
	 * otherwise hits its null branch. Fields from an earlier response therefore never carry over.
	 * A header that is not a WearableResponseData leaves the old object in place. The order
	 * matters for coachingProfile: addProfileData may set it twice, and the later write wins.
	 */
	public void makeWearableData(WearableResponseDataHeader baseResponse){
		if(baseResponse instanceof WearableResponseData){
			WearableResponseData response = (WearableResponseData)baseResponse;
			WLOG.d(TAG, " GearDataBaseParser parseIncomingMessage(response) : " +response.getResponseMessage());
			wearableData = new JWearableData();
			addPedometerData(response);
			addSleepData(response);
			addStressData(response);
			addSCoachingVarsRecords(response);
			addCoachingExerciseResultRecords(response);
			addAllResultRecordRecords(response);
			addHeartRateData(response);
			addUVRaydata(response);
			addProfileData(response);
			addResetdata(response);
			addUVProfiledata(response);
		}else{
			WLOG.e(TAG, "Not Proper instance");
		}
	}

	/**
	 * Does nothing; outgoing intents are not handled at this level.
	 */
	@Override
	public void parseOutgoingMessage(Intent intent){
	}

	
	/**
	 * Pedometer records become a JPedometer array of the same length and order as the source list.
	 * The array is stored only for a non-empty list with useSocket on, so a null or empty list
	 * leaves wearableData.pedometer unset.
	 */
	private void addPedometerData(WearableResponseData response){
		WLOG.d(TAG,"############### Parse Pedometer Data #############################");
    	//Pedometer records
 		PedometerResult pedoResult = response.getPedometerResults();
 		if(pedoResult!=null){
 			ArrayList<SPedoResultRecord> pedoResultList = pedoResult.getSPedoResult();
 			WLOG.d(TAG, "Pedo Result list: " +pedoResultList);
 			if(pedoResultList!=null && pedoResultList.size()>0){
 				//Converting results in iProvider format
 				int size = pedoResultList.size();
 				// Without socket support the records are counted but not converted.
 				if(ShealthProvidersSettingVariables.useSocket){
 					JPedometer[] dPedometer = new JPedometer[size];
 					WLOG.d(TAG, "Pedo Count ..........."+size);
 					for(int i=0;i<size;i++){
 						SPedoResultRecord lSPedoResultRecord = pedoResultList.get(i);
 						dPedometer[i] = new JPedometer();
 						// Each wearable record is copied field by field. The J object's walkTime
 						// and runTime are not assigned here, so the log shows their defaults.
 						dPedometer[i].time = lSPedoResultRecord.getMtimeCreated();
 						dPedometer[i].walkStep = lSPedoResultRecord.getmWalkStepCount();
 						dPedometer[i].runStep = lSPedoResultRecord.getmRunStepCount();
 						dPedometer[i].distance = lSPedoResultRecord.getmDistance();
 						dPedometer[i].calories = lSPedoResultRecord.getmCalory();
 						dPedometer[i].totalStep = lSPedoResultRecord.getmTotalStepCount();
 						dPedometer[i].speed = lSPedoResultRecord.getmSpeed();
 						dPedometer[i].healthyStep = lSPedoResultRecord.getmHealthyStep();
 						dPedometer[i].activeTime = lSPedoResultRecord.getmActiveTime();
 						dPedometer[i].devicePkId = lSPedoResultRecord.getDevicePKId();
 						dPedometer[i].crud = lSPedoResultRecord.getmCRUD();
 						dPedometer[i].upStep = lSPedoResultRecord.getmUpStep();
 						dPedometer[i].downStep = lSPedoResultRecord.getmDownStep();
 						dPedometer[i].versionCode = lSPedoResultRecord.getmVersionCode();
 						WLOG.d(TAG, "["+i+"] time : " +dPedometer[i].time +" WS : " +  dPedometer[i].walkStep + " RS: " + dPedometer[i].runStep
 								+ " dst :" + dPedometer[i].distance + " cli : " + dPedometer[i].calories
 								+" TS : " + dPedometer[i].totalStep + " Spd : " + dPedometer[i].speed
 								+ " WST : " + dPedometer[i].walkTime + "RST : " + dPedometer[i].runTime
 								+ "HES : " + dPedometer[i].healthyStep +" acTime : " + dPedometer[i].activeTime
 								+ "Pk : " + dPedometer[i].devicePkId +" CRUD : " + dPedometer[i].crud
 								+ " upS : " + dPedometer[i].upStep + " doS : " + dPedometer[i].downStep
 								+" ver : " + dPedometer[i].versionCode);
 					}
 					if(wearableData!=null){
 					wearableData.pedometer = dPedometer;
 					}else{
	 					WLOG.e(TAG,"Could not send Ped Rs, wearableData is NULL!");
	 				}
 				}else{
 					WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
 				}
 			}else{
 				WLOG.d(TAG, "No Pedometer Data");
 			}
 		}else{
 			WLOG.d(TAG, "No Pedometer object");
 		}
    }
	
	/**
	 * Sleep sessions become a JSleep array, one entry per session. Each entry also gets per-stage
	 * arrays whose time fields depend on the session's jsonVersion.
	 */
	private void addSleepData(WearableResponseData response){
		WLOG.d(TAG,"############### Parse Sleep Data #############################");
		 //Sleep Data
	    SleepResults sleepresults = response.getSleepResults();
	    if(sleepresults!=null){
		    ArrayList<SleepResult> listSleep = sleepresults.getSleepResult();
		    if(listSleep!=null){
				// The list was already checked for null just above, so only the size test decides
				// here.
				if(listSleep!=null && listSleep.size()>0){
					//Converting Sleep data to iProvider Format
					int size = listSleep.size();
					if(ShealthProvidersSettingVariables.useSocket){
						JSleep[] dSleep = new JSleep[size];
						WLOG.d(TAG,"Sleep size: " +size);
						for(int i=0;i<size;i++){
							SleepResult sleepResult = listSleep.get(i);
							dSleep[i] = new JSleep();
							dSleep[i].efficiency = sleepResult.getmEfficiency();
							dSleep[i].endTime = sleepResult.getmEndTime();
							dSleep[i].startTime = sleepResult.getmStartTime();
							dSleep[i].rating = sleepResult.getmRating();
							dSleep[i].tagging = sleepResult.getmTagging();
							dSleep[i].tagIndex = sleepResult.getmTagIndex();
							dSleep[i].tagIcon = sleepResult.getmTagIcon();
							dSleep[i].devicePkId = sleepResult.getDevicePKId();
							dSleep[i].crud = sleepResult.getmCRUD();
							dSleep[i].jsonVersion = sleepResult.getmJsonVersion();
							WLOG.d(TAG,"Sleep efficiency: " +dSleep[i].efficiency
									 + " endTime :" + dSleep[i].endTime
									 + " startTime: " + dSleep[i].startTime
									 + " Raing : " + dSleep[i].rating + " Tag : " + dSleep[i].tagging
									 + " TagIndex : " + dSleep[i].tagIndex + " TagIcon : " + dSleep[i].tagIcon
									 +" Pk :" + dSleep[i].devicePkId + " CRUD : " + dSleep[i].crud + " json ver : " + dSleep[i].jsonVersion);
							// The detail block is optional. Without it, or with an empty info
							// list, the session is still sent, but status and time stay null.
							if(sleepResult.getSleepResultRecord()!=null
									&& sleepResult.getSleepResultRecord().getSSleepInfo()!=null){
								int sleepinfoSize = sleepResult.getSleepResultRecord().getSSleepInfo().size();
								if(sleepinfoSize>0){
									// status and time always match the info list's length.
									// rowDataEndTime is allocated only for jsonVersion 1 or
									// higher. For example, three entries at version 1 give
									// three-element status, time and rowDataEndTime arrays.
									dSleep[i].status = new int[sleepinfoSize];
									dSleep[i].time = new long[sleepinfoSize];
									if(dSleep[i].jsonVersion >= 1){
										dSleep[i].rowDataEndTime = new long[sleepinfoSize];
									}
									for(int j=0; j<sleepinfoSize; j++){
										dSleep[i].status[j] = sleepResult.getSleepResultRecord().getSSleepInfo().get(j).getmLevel();
										// Version 0 keeps a single timestamp per stage. Version 1
										// and above keep a start in time and an end in
										// rowDataEndTime. A negative version fills status only and
										// leaves every time entry at 0.
										if(dSleep[i].jsonVersion==0){
											dSleep[i].time[j] = sleepResult.getSleepResultRecord().getSSleepInfo().get(j).getmTimeStamp();
											WLOG.d(TAG,"Sleep status: " +dSleep[i].status[j] + " time : " + dSleep[i].time[j]);
										}else if(dSleep[i].jsonVersion >= 1){											
											dSleep[i].time[j] = sleepResult.getSleepResultRecord().getSSleepInfo().get(j).getmStartTimeStamp();
											dSleep[i].rowDataEndTime[j] = sleepResult.getSleepResultRecord().getSSleepInfo().get(j).getmEndTimeStamp();
											WLOG.d(TAG,"Sleep status: " +dSleep[i].status[j] + " s time : " + dSleep[i].time[j]
													+" e time : " + dSleep[i].rowDataEndTime[j]);
										}
									}
								}else{
									WLOG.d(TAG,"sleepinfoSize less than 0");
								}
							}else{
								WLOG.d(TAG,"There is no sleep detail info!");
							}
						}
						WLOG.d(TAG,"Sleep records : " + dSleep.length);
						
						if(wearableData!=null){
							wearableData.sleep = dSleep;
						}else{
							WLOG.e(TAG,"Could not send Sleep");
						}
					}else{
						WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
					}
				}else{
					WLOG.d(TAG, "No Sleep data");
				}
		    }else{
		    	WLOG.d(TAG,"No SleepResult array");
		    }
	    }else{
    		WLOG.d(TAG,"No SleepResult object");
    	}
	}
	
	/**
	 * Stress records become a JStress array of the same length, each with timestamp, value, device
	 * key and CRUD flag. A null or empty list leaves wearableData.stress unset.
	 */
	private void addStressData(WearableResponseData response){
		WLOG.d(TAG,"############### Parse Stress Data #############################");
    	//Stress data
	      StressResult stressResult = response.getStressResults();
	      if(stressResult != null){
		      ArrayList<SStressResultRecord> stressResultList = stressResult.getStressResultRecords();
		      if(stressResultList!=null && stressResultList.size()>0){
	    		  WLOG.d(TAG, "stressResult .....");
	    		  int size = stressResultList.size();
	    		  if(ShealthProvidersSettingVariables.useSocket){
		    		  JStress[] dStress = new JStress[size];
		    		  WLOG.d(TAG,"_Stress value  size" + size);
		    		  for(int i=0;i<size;i++){
				    		  SStressResultRecord lStressResultRecord = stressResultList.get(i);
				    		  dStress[i] = new JStress();
				    		  dStress[i].time = lStressResultRecord.getmTimeStamp();
				    		  dStress[i].stressValue = lStressResultRecord.getmStressValue();
				    		  dStress[i].devicePkId = lStressResultRecord.getDevicePKId();
				    		  dStress[i].crud = lStressResultRecord.getmCRUD();
				    		  WLOG.d(TAG, " Stress time   " +dStress[i].time
                                      + " value :" + dStress[i].stressValue
                                      + " Pk : " + lStressResultRecord.getDevicePKId()
                                      +" CRUD: " + dStress[i].crud);
				    	  }
		    		  // The record count is logged even when wearableData is null and nothing was
		    		  // stored.
		    		  if(wearableData!=null){
		    		  wearableData.stress = dStress;
	    			  }else{
					   WLOG.e(TAG,"Could not send Stress Rs");
					  }
					  WLOG.d(TAG, "Stress records : " +dStress.length);
	    		  }else{
	    			  WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
	    		  }
	    	  }else{
	    		  WLOG.d(TAG, "No Stress Data");
	    	  }
	      }else{
	    	  WLOG.d(TAG,"No Stress object");
	      }
	}
	
	/**
	 * Copies a single coaching-variables record into one JCoaching object; no array is built here.
	 */
	private void addSCoachingVarsRecords(WearableResponseData response){
		WLOG.d(TAG,"############### Parse SCoachingVars Records########################");
	    //Sending coach variables if any
	     SCoachingVarsResult coachingVarResult = response.getCoachVarsResult();
	     if(coachingVarResult!=null){
				SCoachingVars lSCoachingVars = coachingVarResult.getsCoachVars();
				// Any exception thrown while reading the variables is caught and only logged. If
				// it happens before the store below, coachingVar stays unset and the remaining add
				// steps still run.
				try{
					if(ShealthProvidersSettingVariables.useSocket){
						if(lSCoachingVars!=null){
							//Converting Coachvar data to iProvider format
							JCoaching coachingVar = new JCoaching();
							coachingVar.ac = lSCoachingVars.getmAC();
							coachingVar.lastTrainingLevelUpdate = lSCoachingVars.getmLastTrainingLevelUpdate();
							coachingVar.latestExerciseTime = lSCoachingVars.getmLatestExerciseTime();
							coachingVar.latestFeedbackPhraseNumber = lSCoachingVars.getmLatestFeedbackPhraseNumber();
							coachingVar.maxHeartRate = lSCoachingVars.getmMaxHr();
							coachingVar.maxMET = lSCoachingVars.getmMaxMET();
							coachingVar.previousToPreviousTrainingLevel = lSCoachingVars.getmPreviousToPreviousTrainingLevel();
							coachingVar.previousTrainingLevel = lSCoachingVars.getmPreviousTrainingLevel();
							coachingVar.recourceRecovery = lSCoachingVars.getmRecourceRecovery();
							coachingVar.startDate = lSCoachingVars.getmStartDate();
							coachingVar.trainingLevel = lSCoachingVars.getmTrainingLevel();
							WLOG.d(TAG,"coachingVar ac : " +coachingVar.ac
									+" lastTrainingLevelUpdate : "+coachingVar.lastTrainingLevelUpdate
									+" lastestExerciseTime : "+coachingVar.latestExerciseTime
									+" latestFeedbackPhraseNumber : "+coachingVar.latestFeedbackPhraseNumber
									+" maxHR : " +coachingVar.maxHeartRate
									+" maxMet" +coachingVar.maxMET
									+" previousTopreviousTraniningLevel : " + coachingVar.previousToPreviousTrainingLevel
									+" previousTrainingLevel" +coachingVar.previousTrainingLevel
									+" recourceRecovery : " +coachingVar.recourceRecovery
									+" startData : " + coachingVar.startDate
									+" trainingLevel : " + coachingVar.trainingLevel);

							if(wearableData!=null){
								wearableData.coachingVar = coachingVar;
							}else{
								WLOG.e(TAG,"Could not send Coach V");
							}
						}else{
							WLOG.d(TAG,"No Coaching Var : sending notthing");
						}
					}else{
						WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
					}
				}catch(Exception e){
					WLOG.d(TAG, "Parsing error at the .....");
				}
	     }else{	
	    	 WLOG.d(TAG,"No CoachingVar object");
	     }
	     
	}
	
	/**
	 * Coaching exercise results become a JCoachingResult array as long as the source list.
	 */
	private  void addCoachingExerciseResultRecords(WearableResponseData response){
		WLOG.d(TAG,"############### ParseAll ExerciseCoachingResult Records#########################");
	      //Sending coaching exercise record details
	      SCoachingExerciseResultRecords exerciseResults = response.getCoachingExerciseResultRecords();
	      if(exerciseResults!=null){
		      ArrayList<SCoachingExerciseResultRecord> list = exerciseResults.getsExerciseResultRecords();
		      if(list!=null && list.size()>0){
		    	//Converting Coaching exercise record details to iProvider format
					  int size = list.size();
					  if(ShealthProvidersSettingVariables.useSocket){			
						  JCoachingResult[] lJCoachingResultList = new JCoachingResult[size];
						  for(int i=0;i<size;i++){
							  // The slot is filled before the null check, so a null source record
							  // still yields a JCoachingResult with default values rather than a
							  // null slot.
							  lJCoachingResultList[i] = new JCoachingResult();
							  SCoachingExerciseResultRecord lSCoachingExerciseResultRecord = list.get(i);
							  if(lSCoachingExerciseResultRecord!=null){
								  lJCoachingResultList[i].distance = lSCoachingExerciseResultRecord.getmDistance();
								  lJCoachingResultList[i].endTime = lSCoachingExerciseResultRecord.getmEndTime();
								  lJCoachingResultList[i].eteMaxMET = lSCoachingExerciseResultRecord.getmETEmaximalMET();
								  lJCoachingResultList[i].eteResourceRecovery = lSCoachingExerciseResultRecord.getmETEresourceRecovery();
								  lJCoachingResultList[i].eteTrainingLoadPeak = lSCoachingExerciseResultRecord.getmETEtrainingLoadPeak();
								  lJCoachingResultList[i].devicePkId = lSCoachingExerciseResultRecord.getDevicePKId();
								  WLOG.d(TAG," CoachingResult ["+i+"] EndTime : " + lJCoachingResultList[i].endTime
										  + " Distance : " +lJCoachingResultList[i].distance
										  +" TrainingLoadPeak : "+lJCoachingResultList[i].eteTrainingLoadPeak
										  +" MaxMET : " +lJCoachingResultList[i].eteMaxMET
										  +" ResourceRecovery : "+lJCoachingResultList[i].eteResourceRecovery+" Pk"+lJCoachingResultList[i].devicePkId);
								  }else{
									  WLOG.d(TAG,"lSCoachingExerciseResultRecord is Null!");
								  }
							  }
						  if(wearableData!=null){
							  wearableData.coachingResult = lJCoachingResultList;
						  }else{
							  WLOG.e(TAG,"Could not send Coach Rs");
						  }
				  }else{
					  WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
				  }
		      }else{
		    	  WLOG.d(TAG," NO ExerciseCoachingResult Records: sending notthing");
		      }
	      }else{
	    	  WLOG.d(TAG,"No Coaching Exercise Result object");
	      }
	}
	
	/**
	 * Builds the exercise history. Each record becomes a JExercise with an extra bundle, optional
	 * goals, a location track and optional raw heart-rate samples. A null record leaves its slot
	 * null, so the array length always equals the list size.
	 */
	private void addAllResultRecordRecords(WearableResponseData response){
		WLOG.d(TAG,"############### ParseAll ExerciseRecord Records#############################");
	       //Sending coaching result record for Exercise history
	       SCoachingResultRecords ResultRecords = response.getCoachingResultRecords();
	       if(ResultRecords!=null){
	      ArrayList<SCoachingResultRecord> list = ResultRecords.getsCoachingResultRecords();
	      if( list!=null && list.size()>0){
	    	  int size = list.size();
	    	  if(ShealthProvidersSettingVariables.useSocket){
			      JExercise[] jExercisesList = new JExercise[size];
			      for(int i=0;i<size;i++){
			      	  SCoachingResultRecord lSCoachingResultRecord = list.get(i);
					  if(lSCoachingResultRecord!=null){
						  jExercisesList[i] = new JExercise();
						  WLOG.d(TAG,"############### ID #############################" +lSCoachingResultRecord.getId());
					      jExercisesList[i] = new JExercise();
					      jExercisesList[i].time = lSCoachingResultRecord.getmTimeStamp();
					      jExercisesList[i].duration = lSCoachingResultRecord.getmDuration();
					      jExercisesList[i].calorie = lSCoachingResultRecord.getmCalorie();
					      jExercisesList[i].heartRate = lSCoachingResultRecord.getmHeartRate();
					      jExercisesList[i].distance = lSCoachingResultRecord.getmDistance();
					      jExercisesList[i].devicePkId = lSCoachingResultRecord.getDevicePKId();
					      jExercisesList[i].crud = lSCoachingResultRecord.getmCRUD();
					      //map the gear exercise type to a valid type
					      int exercise_type = DataParserFactory.getInstance().getValidGearExerciseType(lSCoachingResultRecord.getmType());
					      jExercisesList[i].type = exercise_type;
					      WLOG.d(TAG," Exercise type(before) : "+lSCoachingResultRecord.getmType() + " After : " +jExercisesList[i].type);
					      // The bundle must be attached here, before the heart-rate block further
					      // down, because that block writes into extraExercise.heartRateRawData.
					      JExerciseBundle lBundle = new JExerciseBundle();
					      lBundle.maxSpeed = lSCoachingResultRecord.getmMaxSpeed();
					      lBundle.averageSpeed = lSCoachingResultRecord.getmAverageSpeed();
					      lBundle.maxAltitude = lSCoachingResultRecord.getmMaxAltitude();
					      lBundle.minAltitude = lSCoachingResultRecord.getmMinAltitude();
					      lBundle.maxHeartRate = lSCoachingResultRecord.getmMaxHeartRate();
					      jExercisesList[i].extraExercise = lBundle;
					      WLOG.d(TAG," msd: " +lSCoachingResultRecord.getmMaxSpeed()+" asd: "+lSCoachingResultRecord.getmAverageSpeed()
							  		 +" mhe: "+lSCoachingResultRecord.getmMaxHeartRate()+"maxA: "+lSCoachingResultRecord.getmMaxAltitude()
							  		 +" minA: "+lSCoachingResultRecord.getmMinAltitude());
					      jExercisesList[i].trainingEffect = lSCoachingResultRecord.getmTE();
					      jExercisesList[i].recoveryTime = lSCoachingResultRecord.getmRecoveryTime();
					      jExercisesList[i].fitnessLevel = lSCoachingResultRecord.getmFitnessLevel();
					      jExercisesList[i].fatBurnTime = lSCoachingResultRecord.getmFatBurnTime();
					      // Updates the shared id field to the current record's id, which the
					      // location and heart-rate log lines below print.
					      id = lSCoachingResultRecord.getId(); 
					
					      WLOG.d(TAG,i+" Output Exercise Data " +" dst :"+jExercisesList[i].distance
							  + " cli: "+jExercisesList[i].calorie+" dn: "+jExercisesList[i].duration
							  + " he: "+jExercisesList[i].heartRate + " fitnessLevel: "+ jExercisesList[i].fitnessLevel
							  + " exercise type" +jExercisesList[i].type+" time: "+jExercisesList[i].time
							  + " TE : " +jExercisesList[i].trainingEffect
							  + " id : " +id
							  + " Pk : " + jExercisesList[i].devicePkId +" recoveryTime : "+jExercisesList[i].recoveryTime
							  + " fatburnTime : " + jExercisesList[i].fatBurnTime
							  + " CRUD : " + jExercisesList[i].crud);
					
					      //JExerciseGoal
					      if(lSCoachingResultRecord.getGoals()!=null && lSCoachingResultRecord.getGoals().size()>0){
					    	  int sizeGoal = lSCoachingResultRecord.getGoals().size();
					    	  JExerciseGoal[] jGoal = new JExerciseGoal[sizeGoal];
					    	  WLOG.d(TAG, " Exercise Goal size : "+sizeGoal);
					    	  for(int j=0;j<sizeGoal;j++){
					    		  jGoal[j] = new JExerciseGoal();
					    		  JexerciseGoal lGoal = lSCoachingResultRecord.getGoals().get(j);
					    		  jGoal[j].achievedBadge = lGoal.getmBadge();
					    		  jGoal[j].achivedType = lGoal.getmGoalType();
					    		  jGoal[j].achivedValue = lGoal.getmGoalValue();
					    		  WLOG.d(TAG, " Exercise Goal ["+j+"] badge : "+jGoal[j].achievedBadge + " type : " +jGoal[j].achivedType
					    				  + " value : " +jGoal[j].achivedValue);
					    	  }
					    	  jExercisesList[i].exerciseGoal = jGoal;
				    	  }else{
				    		  WLOG.d(TAG," No Goals!");
				    	  }
				    	  
					      //JLocation
					      if(lSCoachingResultRecord.getLocations()!=null && lSCoachingResultRecord.getLocations().size()>0){
						      // The array is attached only after every point converts. An
						      // exception mid-loop is caught, and this exercise then has no
						      // location while the others are unaffected.
						      try{
					    	    int sizeGps = lSCoachingResultRecord.getLocations().size();
					    	    WLOG.i(TAG,"G Ex sending data(Gear data): " + sizeGps);
					    		JLocation[] llocation = new JLocation[sizeGps];
					    		for(int j=0;j<sizeGps;j++){
					    			llocation[j] = new JLocation();
					    			CoachLocation lSAPedometerSettingCoachLocation = lSCoachingResultRecord.getLocations().get(j);
					    			llocation[j].time = lSAPedometerSettingCoachLocation.getTi();
					    			llocation[j].speed = lSAPedometerSettingCoachLocation.getSp();
					    			llocation[j].longitude = lSAPedometerSettingCoachLocation.getLo();
					    			llocation[j].latitude = lSAPedometerSettingCoachLocation.getLa();
					    			llocation[j].altitude = lSAPedometerSettingCoachLocation.getAl();
					    			llocation[j].extra = new JExtra();
					    			llocation[j].extra.inclineDistance = lSAPedometerSettingCoachLocation.getIn();
					    			llocation[j].extra.declineDistance = lSAPedometerSettingCoachLocation.getDe();
					    			WLOG.d(TAG,"Output(gear) G Ex data row: ["+i+"] G Data ID: " +id
					    					+" te: "+llocation[j].time+ " sd: "+llocation[j].speed
					    					+" in : " + llocation[j].extra.inclineDistance
					    					+" de : " + llocation[j].extra.declineDistance
					    					+" a : " + llocation[j].altitude);
					    		}
					    		jExercisesList[i].location = llocation;
						      }catch(Exception e){
						    	  WLOG.e(TAG, "Error GPS data from gear");
						    	  e.printStackTrace();
						      }
			
					      }else{
					    	  try{
					    		  // Fallback source: points saved on this side for the same record
					    		  // id, converted with the same fields, including incline and
					    		  // decline distance in a new JExtra.
					    		  List<GPSData> listdata = GpsDataManager.getInstance().getGPSAllDataById(lSCoachingResultRecord.getId());
					    		  if(listdata!=null && listdata.size()>0){
					    			  int sizeGps = listdata.size();
					    			  WLOG.d(TAG,"############### send G ############# sizeG" + sizeGps);
					    			  JLocation[] llocation = new JLocation[sizeGps];
					    			  for(int j=0;j<sizeGps;j++){
					    				  GPSData dbData = listdata.get(j);
										  llocation[j] = new JLocation();
										  llocation[j].time = dbData.getmTimeStamp();
										  llocation[j].speed = dbData.getmCurrentSpeed();
										  llocation[j].longitude = dbData.getmLongitude();
										  llocation[j].latitude = dbData.getmLatitude();
										  llocation[j].altitude = dbData.getmCurrentAltitude();
										  llocation[j].extra = new JExtra();
										  llocation[j].extra.inclineDistance = dbData.getmInclineDistance();
										  llocation[j].extra.declineDistance = dbData.getmDeclineDistance();
										  WLOG.d(TAG,"Output(provider) G data row: " +i+" G Data ID: "+id+" te: "+llocation[j].time
												  +" sd: "+llocation[j].speed + " inc: " + llocation[j].extra.inclineDistance + " dec: "+ llocation[j].extra.declineDistance
												  +" a: "+llocation[j].altitude);
					    			  }
										// An empty or null stored list leaves location unset, just
										// like a failure inside the try block.
										jExercisesList[i].location = llocation;
										
					    		  }else{
					    			  WLOG.d(TAG, "############### send G ############################# NONE");
					    		  }
								} catch (Exception e) {
									 WLOG.e(TAG, "Error GPS data from provider");
						    	  e.printStackTrace();
								}
					      }
					      //JHeartRateRawData
					      if(lSCoachingResultRecord.getHeartRateMonitors()!=null && lSCoachingResultRecord.getHeartRateMonitors().size()>0){
							  try{
				  		    	int sizeHRM = lSCoachingResultRecord.getHeartRateMonitors().size();
				  		    	WLOG.i(TAG,"HRM data size in Exercise: " + sizeHRM);
				  		  		JHeartRateRawData[] lHRM = new JHeartRateRawData[sizeHRM];
				  		  		for(int j=0;j<sizeHRM;j++){
				  		  			lHRM[j] = new JHeartRateRawData();
				  		  			CoachHeartRateMonitors lSAPedometerSettingCoachHRM = lSCoachingResultRecord.getHeartRateMonitors().get(j);
				  		  			lHRM[j].samplingTime = lSAPedometerSettingCoachHRM.getTi();
				  		  			lHRM[j].heartRate = lSAPedometerSettingCoachHRM.getHr();
				  		  			WLOG.d(TAG," Output h data, ID : "+id+" time"+lHRM[j].samplingTime+" Hvalue"
				  		  					+lHRM[j].heartRate);
				  		  		}
				  		  		jExercisesList[i].extraExercise.heartRateRawData = lHRM;
				  		  	}catch(Exception e){
								 WLOG.e(TAG, "Error GPS data from gear");
					    	  e.printStackTrace();
							}
					      }else{
					    	  WLOG.d(TAG," There is no HRM data in Exercise");
					      }
	      			}
	      			// This store sits inside the loop and writes the same array reference on every
	      			// pass. Slots filled in later passes are still visible through it.
	      			if(wearableData!=null){
	      				wearableData.exerciseResult = jExercisesList;
	      			}else{
	      				WLOG.e(TAG,"Could not send Ex Rs");
	      			}
			  }
		  }else{
			  WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
		  }
	      }else{
	    	  WLOG.d(TAG," NO ExerciseRecord : sending notthing");
	      }
	  }else{
		  WLOG.d(TAG,"No Exercise Result object");
	  }
	}
	
	/**
	 * Heart-rate records become a JHeartRateMonitor array. The check is only for a non-null list,
	 * so an empty list still stores a zero-length array, unlike the pedometer step.
	 */
	private void addHeartRateData(WearableResponseData response){
		WLOG.d(TAG,"############### Parse HRM Data #############################");
	       //Heart Rate data
	      HeartRecord heartRecord = response.getHeartRateResult(); 
	      if(heartRecord!=null  && heartRecord.getHeartRateResultRecords()!=null){
	    	  ArrayList<SHeartRateResultRecord> heartRateResultRecords = heartRecord.getHeartRateResultRecords();
	    	  int size = heartRecord.getHeartRateResultRecords().size();
	    	  if(ShealthProvidersSettingVariables.useSocket){
				  JHeartRateMonitor[] dHeartRateMonitors = new JHeartRateMonitor[size];
				  for(int i=0;i<size;i++){
					  SHeartRateResultRecord lSHeartRateResultRecord = heartRateResultRecords.get(i);
					  // A null record leaves its slot null, keeping the array aligned with the
					  // source indices.
					  if(lSHeartRateResultRecord!=null){
						  dHeartRateMonitors[i] = new JHeartRateMonitor();
						  dHeartRateMonitors[i].time =lSHeartRateResultRecord.getmTimeStamp();
						  dHeartRateMonitors[i].heartRate = lSHeartRateResultRecord.getmHeartRateResultRecord();
						  dHeartRateMonitors[i].tagging = lSHeartRateResultRecord.getmTagging();
						  dHeartRateMonitors[i].tagIndex = lSHeartRateResultRecord.getmTagIndex();
						  dHeartRateMonitors[i].tagIcon = lSHeartRateResultRecord.getmTagIcon();
						  dHeartRateMonitors[i].devicePkId = lSHeartRateResultRecord.getDevicePKId();
						  dHeartRateMonitors[i].crud = lSHeartRateResultRecord.getmCRUD();
						  WLOG.d(TAG," HR record [:"+i+"] hr : " + dHeartRateMonitors[i].heartRate + "time : "
								  +dHeartRateMonitors[i].time + " Tag : " + dHeartRateMonitors[i].tagging + " TagIndex : "
								  +dHeartRateMonitors[i].tagIndex + " TagIcon : " + dHeartRateMonitors[i].tagIcon
		  						  +" Pk : " + dHeartRateMonitors[i].devicePkId+" CRUD : " + dHeartRateMonitors[i].crud);
					  }
				  }

				  WLOG.d(TAG," HR Records : " +dHeartRateMonitors.length);
				  if(wearableData!=null){
				  wearableData.heartMonitor = dHeartRateMonitors;
				  }else{
					  WLOG.e(TAG,"Could not send HR Rs");
				  }
				  
	    	  }else{
	    		  WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
	    	  }
		  }else{
			  WLOG.d(TAG," NO HR object: sending notthing");
		  }
	}
	
	/**
	 * UV index records become a JUvRay array. As with heart rate, an empty list still stores a
	 * zero-length array, and null records leave null slots.
	 */
	private void addUVRaydata(WearableResponseData response){
		WLOG.d(TAG,"############### Parse UV Data #############################");
			//UVray data
			UVRecord uvRecord = response.getUVResult();
			if(uvRecord!=null && uvRecord.getUVResultRecords()!=null ){
				ArrayList<UVResultRecord> uvResultRecords = uvRecord.getUVResultRecords();
				int size = uvRecord.getUVResultRecords().size();
		    	if(ShealthProvidersSettingVariables.useSocket){
					JUvRay[] jUVRay = new JUvRay[size];
					for(int i=0;i<size;i++){
						UVResultRecord lUVResultRecord = uvResultRecords.get(i);
						if(lUVResultRecord!=null){
							jUVRay[i] = new JUvRay();
							jUVRay[i].time = lUVResultRecord.getmTimeStamp();
							jUVRay[i].index= lUVResultRecord.getmIndex();
							jUVRay[i].devicePkId = lUVResultRecord.getDevicePKId();
							jUVRay[i].crud = lUVResultRecord.getmCRUD();
							WLOG.d(TAG," UVRay record [" + i+"] = index : " + jUVRay[i].index + " time : " +jUVRay[i].time
									+" Pk : " + jUVRay[i].devicePkId+" CRUD : " + jUVRay[i].crud);
						}
				  	}
					WLOG.d(TAG," Total UVRay Records : " +jUVRay.length);
					if(wearableData!=null){
						wearableData.uvRay = jUVRay;
					}else{
						WLOG.e(TAG,"Could not send UV Rs");
					}
		    	}else{
		    		WLOG.d(TAG, "SHealth is not support Socket(Gear3)");
		    	}
			}else{
				WLOG.d(TAG," No UVRay Object : Sending Nothing");
			}
	}
	
		
	/**
	 * Copies the profile-type sections. All of them sit behind the socket flag: the pedometer
	 * goal, a fixed four-type coaching profile, the goal history, the user profile, and a
	 * per-record coaching profile list.
	 */
	private void addProfileData(WearableResponseData response){
		WLOG.d(TAG,"############### Parse goalProfile and userProfile Data #############################");
		if(ShealthProvidersSettingVariables.useSocket){
				// The current step goal is a single JGoal holding the goal value and its
				// timestamp.
				if((response.getPedometerProfile()!=null)){
							
							//Goal profile
							JGoal dGoalProfile = new JGoal();
							dGoalProfile.goal = response.getPedometerProfile().getmGoal();
							dGoalProfile.time = response.getPedometerProfile().getmTimeStamp();
							WLOG.d(TAG,"goal: " +response.getPedometerProfile().getmGoal()+
									" time: " +response.getPedometerProfile().getmTimeStamp());
		
							if(wearableData!=null){
								wearableData.pedometerGoal = dGoalProfile;
							}else{
								WLOG.e(TAG,"Could not send P goal");
							}
				}else{
					WLOG.d(TAG,"No Pedometer Goal Profile");
				}
				
				//Coaching profile per exercise type (walking, running, cycling, hiking)
				if(response.getCoachingProfileRecords()!=null){
					SCoachingProfileRecord coachingProfile = response.getCoachingProfileRecords();
					JCoachingProfile[] dCoachingProfile = new JCoachingProfile[4];
					dCoachingProfile[0] = new JCoachingProfile();
					dCoachingProfile[0].type = 18002;
					dCoachingProfile[0].caloryGoal = coachingProfile.getmWalkCaloryGoal();
					dCoachingProfile[0].distanceGoal = coachingProfile.getmWalkDistanceGoal();
					dCoachingProfile[0].timeGoal = coachingProfile.getmWalkTimeGoal();
					dCoachingProfile[0].timeStamp = coachingProfile.getmWalkTimpStamp();
					dCoachingProfile[0].trainingEffectIntensityGoal = coachingProfile.getmWalkTrainingEffectGoal();
					dCoachingProfile[0].trainingEffectTimeGoal = coachingProfile.getmWalkTrainingEffectTimeGoal();
					dCoachingProfile[1] = new JCoachingProfile();
					dCoachingProfile[1].type = 18003;
					dCoachingProfile[1].caloryGoal = coachingProfile.getmRunCaloryGoal();
					dCoachingProfile[1].distanceGoal = coachingProfile.getmRunDistanceGoal();
					dCoachingProfile[1].timeGoal = coachingProfile.getmRunTimeGoal();
					dCoachingProfile[1].timeStamp = coachingProfile.getmRunTimpStamp();
					dCoachingProfile[1].trainingEffectIntensityGoal = coachingProfile.getmRunTrainingEffectGoal();
					dCoachingProfile[1].trainingEffectTimeGoal = coachingProfile.getmRunTrainingEffectTimeGoal();
					dCoachingProfile[2] = new JCoachingProfile();
					dCoachingProfile[2].type = 18004;
					dCoachingProfile[2].caloryGoal = coachingProfile.getmCyclingCaloryGoal();
					dCoachingProfile[2].distanceGoal = coachingProfile.getmCyclingDistanceGoal();
					dCoachingProfile[2].timeGoal = coachingProfile.getmCyclingTimeGoal();
					dCoachingProfile[2].timeStamp = coachingProfile.getmCyclingTimpStamp();
					dCoachingProfile[2].trainingEffectIntensityGoal = coachingProfile.getmCyclingTrainingEffectGoal();
					dCoachingProfile[2].trainingEffectTimeGoal = coachingProfile.getmCyclingTrainingEffectTimeGoal();
					dCoachingProfile[3] = new JCoachingProfile();
					dCoachingProfile[3].type = 18005;
					dCoachingProfile[3].caloryGoal = coachingProfile.getmHikingCaloryGoal();
					dCoachingProfile[3].distanceGoal = coachingProfile.getmHikingDistanceGoal();
					dCoachingProfile[3].timeGoal = coachingProfile.getmHikingTimeGoal();
					dCoachingProfile[3].timeStamp = coachingProfile.getmHikingTimpStamp();
					dCoachingProfile[3].trainingEffectIntensityGoal = coachingProfile.getmHikingTrainingEffectGoal();
					dCoachingProfile[3].trainingEffectTimeGoal = coachingProfile.getmHikingTrainingEffectTimeGoal();
					if(wearableData!=null){
						wearableData.coachingProfile = dCoachingProfile;
					}else{
						WLOG.e(TAG,"Could not send Coach P");
					}
				}
				
			//Goal profile history
					if(response.getGoalProfiles()!=null && response.getGoalProfiles().getGoalProfile()!=null){
						WLOG.d(TAG,"== Pedometer Goal Profile ==");
						int size = response.getGoalProfiles().getGoalProfile().size();
						if(size>0){
							JGoal[] dGoalProfileHistory = new JGoal[size];
							for(int i=0; i<size; i++){
								dGoalProfileHistory[i] = new JGoal();
								SettingGoalProfile lSAPedometerSettingGoalProfile = response.getGoalProfiles().getGoalProfile().get(i);
								dGoalProfileHistory[i].goal = lSAPedometerSettingGoalProfile.getmGoal();
								dGoalProfileHistory[i].time = lSAPedometerSettingGoalProfile.getmTimeStamp();
								WLOG.d(TAG, i +" goal_h: " +lSAPedometerSettingGoalProfile.getmGoal()+" goal_t: "
										+ lSAPedometerSettingGoalProfile.getmTimeStamp());
							}
							WLOG.d(TAG,"Pedometer Goal history Profiles : " + size);
							if(wearableData!=null){
								wearableData.pedometerGoalHistory = dGoalProfileHistory;
							}else{
								WLOG.e(TAG,"Could not send Profile history goal");
							}
						}else{
							WLOG.d(TAG,"No Pedometer goal history profile");
						}
					}else{
						WLOG.d(TAG,"No Pedometer goal history profiles ");
					}
							
				
					
					//User Profile
					if(response.getUserProfile()!=null ){
					WLOG.d(TAG,"== User Profile ==");
	
					JProfile dUserProfile = new JProfile();
					SUserProfile sUserProfile = response.getUserProfile();
					dUserProfile.time = sUserProfile.getmTimeStamp();
					dUserProfile.height = sUserProfile.getmHeight();
					dUserProfile.weight = sUserProfile.getmWeight();
					dUserProfile.age = sUserProfile.getmAge();
					dUserProfile.birthday = sUserProfile.getmBirthday();
					dUserProfile.name = sUserProfile.getmName();
					// Gender code 0 becomes 190005 and 1 becomes 190006.
					switch (sUserProfile.getmGender()){
					case 0:
						dUserProfile.gender = 190005;
						break;
					case 1:
						dUserProfile.gender = 190006;
						break;
					default:
						dUserProfile.gender = -1;
						break;
					   }
					
					// The distance unit mapping is not in code order. For example, code 1 gives
					// 170003 and code 2 gives 170002.
					switch(sUserProfile.getmDistanceUnit()){
						case 0:
							dUserProfile.distanceUnit = 170001;
							break;
						case 1:
							dUserProfile.distanceUnit = 170003;
							break;
						case 2:
							dUserProfile.distanceUnit = 170002;
							break;
						default:
							dUserProfile.distanceUnit = -1;
							break;
					}
					
					// Height unit code 0 becomes 150001 and 1 becomes 150002.
					switch(sUserProfile.getmHeightUnit()){
						case 0:
							dUserProfile.heightUnit = 150001;
							break;
						case 1:
							dUserProfile.heightUnit = 150002;
							break;
						default:
							dUserProfile.heightUnit = -1;
							break;
					}
					// Weight unit code 0 becomes 130001 and 1 becomes 130002.
					switch(sUserProfile.getmWeightUnit()){
						case 0:
							dUserProfile.weightUnit = 130001;
							break;
						case 1:
							dUserProfile.weightUnit = 130002;
							break;
						default:
							dUserProfile.weightUnit = -1;
							break;
					}
					
					
					
					//check the activation flag
					if(sUserProfile.getmActivate()==1){//ASCR
	        			WLOG.i(TAG, "sUserProfile.getmActivate() : " + sUserProfile.getmActivate());
	        			if(SharedPreferencesHelper.getSharedHelper().getFirstbeatAscrActivated() == false){
	        				WLOG.d(TAG,"SharedPreferencesHelper.setFirstbeatAscrActivated() is false..");
	        				//run RegisterThread
	        				FirstBeatRegisterThread thread = new FirstBeatRegisterThread(ShealthProvidersApplication.getAppContext());
	        				thread.start();
	        			} else{
	        				WLOG.d(TAG,"SharedPreferencesHelper.setFirstbeatAscrActivated() is true.. //Already activated//");
	        			}
	        		}
	        		WLOG.d(TAG, "Add profile : " + sUserProfile.getmTimeStamp()
	        				+ " Activate : " + sUserProfile.getmActivate());
	        		// The profile is stored whether or not the register thread was started.
	        		if(wearableData!=null){
	        			wearableData.userProfile = dUserProfile;
	        		}else{
	        			WLOG.e(TAG,"Could not send pr");
	        		}
					
				} else {
					WLOG.d(TAG,"No Uesr profile");
				}
					
				//Coaching profile
				if(response.getCoachingProfileRecord2()!=null
	    				 && response.getCoachingProfileRecord2().getsCoachingResultRecords()!=null){
	    			 WLOG.d(TAG,"== CoachingProfile ==");
	    			 int size = response.getCoachingProfileRecord2().getsCoachingResultRecords().size();
	    			 if(size>0){
	    				 JCoachingProfile[] dCoachingProfile = new JCoachingProfile[size];
	    				 for(int i=0; i<size; i++){
	    					dCoachingProfile[i] = new JCoachingProfile(); 
	    					JCoachingProfileRecord lcoachingProfile = response.getCoachingProfileRecord2().getsCoachingResultRecords().get(i);
	    					int exercise_type = DataParserFactory.getInstance().getValidGearExerciseType(lcoachingProfile.getmExerciseType());
	    					dCoachingProfile[i].type = exercise_type;
	    					dCoachingProfile[i].timeStamp =lcoachingProfile.getmTimeStamp();
	    					dCoachingProfile[i].timeGoal = lcoachingProfile.getmTimeGoal();
	    					dCoachingProfile[i].distanceGoal = lcoachingProfile.getmDistanceGoal();
	    					dCoachingProfile[i].caloryGoal = lcoachingProfile.getmCaloryGoal();
	    					dCoachingProfile[i].trainingEffectIntensityGoal = lcoachingProfile.getmTrainingEffectGoal();
	    					dCoachingProfile[i].trainingEffectTimeGoal = lcoachingProfile.getmTrainingEffectTimeGoal();
	    				 }
	    				 if(wearableData!=null){
	    					 wearableData.coachingProfile = dCoachingProfile;
	    				 }else{
	    					 WLOG.d(TAG, "Could not send Coach Profile");
	    				 }
	    			 }
	    		 }else{
	    			 WLOG.d(TAG,"No Coaching profile");
	    		 }
		} else {
			WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
		}
	}
	
	/**
	 * Copies only the reset timestamp into wearableData.resetTime. The inner null check repeats
	 * the outer one on the same value.
	 */
	private void addResetdata(WearableResponseData response){
		WLOG.d(TAG,"############### Parse Pedometer reset time #############################");
		if(response.getPedometerResetTime()!=null){
			PedometerResetTime lSAPedometerSettingPedometerResetTime = response.getPedometerResetTime();
			if(lSAPedometerSettingPedometerResetTime!=null){
				if(ShealthProvidersSettingVariables.useSocket){	
					if(wearableData!=null){
					wearableData.resetTime = lSAPedometerSettingPedometerResetTime.getmTimeStamp();
				}else{
					WLOG.e(TAG,"Could not send Pedometer Reset time");
				}
				}else{
					 WLOG.d(TAG,"SHealth is not support Socket(Gear3)");
				}
				// This log runs even when socket support is off and nothing was stored.
				WLOG.d(TAG,"Pedometer ResetData  time from gear : " +lSAPedometerSettingPedometerResetTime.getmTimeStamp());
			}else{
				WLOG.d(TAG,"No Reset data");
			}
		}else{
			WLOG.d(TAG,"No Pedometer Reset data object ");
		}
	}
	
	/**
	 * Copies the UV profile's timestamp, skin tone and skin type into one JUvRayProfile. Nothing
	 * is stored when the response has no UV profile.
	 */
	private void addUVProfiledata(WearableResponseData response){
		 if(ShealthProvidersSettingVariables.useSocket){
			 WLOG.d(TAG,"############### Parse UVProfile Data #############################");
			//UVProfile data
			if(response.getUVProfileResult()!=null){
				WLOG.d(TAG,"----UVProfile data----");
				JUVProfile dUVProfileData = response.getUVProfileResult();
				JUvRayProfile sUVProfile = new JUvRayProfile();
				sUVProfile.time = dUVProfileData.getmTimeStamp();
				sUVProfile.skinTone = dUVProfileData.getmSkinTone();
				sUVProfile.skinType = dUVProfileData.getmSkinType();
				if(wearableData!=null){
					wearableData.uvProfile = sUVProfile;
				}else{
					WLOG.d(TAG,"Could not send UV profile");
				}
			}
		 }else{
			 WLOG.d(TAG," SHealth is not support Socket(Gear3)");
		 }
		

	}
}
