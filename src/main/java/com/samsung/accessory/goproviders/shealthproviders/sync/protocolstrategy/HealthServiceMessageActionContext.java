/*
 * Chooses the strategy that turns incoming intents into provider messages, based on the wearable
 * type code from GearTypeFinder. Call createStrategy before reading actionStrategy, which stays
 * null until then. A code listed in Constants.DeviceInformation takes precedence and gets a new
 * GearS3 strategy on each call. Any other code goes through a switch that creates one instance per
 * strategy on first need and reuses it afterwards.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync.protocolstrategy;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

/**
 *  Picks the message action strategy that matches the connected wearable type.
 */
public class HealthServiceMessageActionContext {
	private static final String TAG = "SHealth_Provider - HealthServiceMessageActionContext";
	/**
	 * Set by each createStrategy call. Callers read it directly.
	 */
	public HealthServiceMessageStrategy actionStrategy;
	
	/**
	 * Cached instances, one per switch branch. The DeviceInformation path never fills
	 * gearS3Action.
	 */
	HealthServiceMessageActionStrategy gear1Action;
	HealthServiceMessageActionStrategy gear2Action;
	HealthServiceMessageActionStrategy gearSAction;
	HealthServiceMessageActionStrategy gearS2Action;
	HealthServiceMessageActionStrategy gearS3Action;
	HealthServiceMessageActionStrategy gearDefaultAction;
	
	
	public void createStrategy() {
		int wearableType = GearTypeFinder.getInstance().getWearableType();
		Constants.DeviceInformation deviceInformation = null;
		boolean isInclude = false;
		// Stops at the first constant whose manager device type equals the code, so a duplicate
		// code resolves to the earlier constant.
		for(Constants.DeviceInformation DeviceInformation : Constants.DeviceInformation.values()){
			if(wearableType == DeviceInformation.getManagerDeviceType()){
				isInclude = true;
				deviceInformation = DeviceInformation;
				break;
			}
		}
		
		if(isInclude){
			WLOG.d(TAG, "[WEARABLEMSG_FLOW] createStrategy() This device support HealthServiceMessageGearS2Action. deviceInformation.modelName : " + deviceInformation.getModelName());
			actionStrategy = new HealthServiceMessageGearS3Action();
		}
		else{
			switch (wearableType) {

			case 1000:
				if (gear1Action == null) {
					gear1Action = new HealthServiceMessageGear1Action();
				}
				actionStrategy = gear1Action;
				break;

			// Both codes share one instance. For example, a later call with 1004 reuses the
			// instance that a call with 1001 created.
			case 1001:
			case 1004:
				if (gear2Action == null) {
					gear2Action = new HealthServiceMessageGear2Action();
				}
				actionStrategy = gear2Action;
				break;

			case 1002:
				if (gearSAction == null) {
					gearSAction = new HealthServiceMessageGearSAction();
				}
				actionStrategy = gearSAction;

				break;

			case 1003:
			case 1005:
				if (gearS2Action == null) {
					gearS2Action = new HealthServiceMessageGearS2Action();
				}
				actionStrategy = gearS2Action;
				break;

			case 1006:
				if (gearS3Action == null) {
					gearS3Action = new HealthServiceMessageGearS3Action();
				}
				actionStrategy = gearS3Action;
				break;
				
			// Unknown codes fall back to the base strategy class itself.
			default:
				WLOG.w(TAG, "[WEARABLEMSG_FLOW] createStrategy() : No matched WearableType. Use Default");
				if (gearDefaultAction == null) {
					gearDefaultAction = new HealthServiceMessageActionStrategy();
				}
				actionStrategy = gearDefaultAction;
				break;
			}
		}
		
		return;
	}
}
