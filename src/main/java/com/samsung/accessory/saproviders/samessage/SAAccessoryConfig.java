/*
 * Caches device, carrier-feature and SIM-slot settings in static fields, so the rest of the
 * messaging code can query them without repeating platform lookups. init drives the setup in
 * order: it stores the context, loads the CSC and floating-feature interfaces once, re-probes the
 * multi-SIM state, and reads carrier flags (by literal key on API 28+, by reflected tag constants
 * before that). Only when the manufacturer and brand properties pass does init go on to load the
 * sales code and the preference-backed toggles and start a background scan of database columns.
 * Getters return the cached fields, so before init they give the field defaults. The SmsManager
 * and subscription helpers look up platform classes and methods by reflection on every call and do
 * not use the cached SIM state.
 */
package com.samsung.accessory.saproviders.samessage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.utils.SAAccessoryPreference;
import com.samsung.accessory.saproviders.samessage.utils.SAEasySignUpManager;
import com.samsung.accessory.saproviders.samessage.utils.SAMessagePermissionCheck;
import com.samsung.accessory.saproviders.samessage.utils.SAMethodReflector;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.CscFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.telephony.PhoneNumberUtilsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.CscFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.libinterface.floatingfeature.FloatingFeatureInterface;
import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.coreapps.sdk.easysignup.EasySignUpManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SAAccessoryConfig {
	private static final String TAG = "GM/AccessoryConfig";
	/**
	 * Set only in init's vendor branch from the sales-code system property; while it stays null,
	 * is() and isUSA() return false.
	 */
	private static String sSalesCode = null;
	/**
	 * Number of digits used for caller-ID matching; stays 0 until a CSC init finds either a CLI
	 * digit setting other than -1 or the dynamic matching flag.
	 */
	private static int sContactMatchCliDigit = 0;
	public static final int TRANSPORT_TYPE_BT = 0;
	public static final int TRANSPORT_TYPE_SCS = 1;
	/**
	 * Starts true and is only ever assigned false in this class (missing CSC interface or failed
	 * manufacturer check), so once cleared it stays false for the life of the process.
	 */
	private static boolean sSecDevice = true;
	private static boolean sEngineerBinary = false;
	/**
	 * Written by setTransportType and read by isScsConnected; defaults to TRANSPORT_TYPE_BT until
	 * a caller sets it.
	 */
	private static int sTranportType = TRANSPORT_TYPE_BT;

	/**
	 * Compared against the lower-cased IMS MDMN type as a substring, so any casing of this word in
	 * that setting turns on sEnableJansky.
	 */
	private static final String CSCFEATURE_CONSTANT_JANSKY = "jansky";

	public static final String GROUP_ID = "group_id";
	public static final String HIDDEN = "hidden";
	public static final String NOTSET = "notSet";

	private static Boolean sEnableUnknownAddressToNullInDB = false;

	private static String sCountryIso = null;

	private static CscFeatureInterface sCscFeatureInterface = null;
	public static final int CMAS_PROVIDER_GENERAL = 0;
	public static final int CMAS_PROVIDER_TMO = 1;
	public static final int CMAS_PROVIDER_ATT = 2;
	public static final int CMAS_PROVIDER_VZW = 3;
	public static final int CMAS_PROVIDER_SPR = 4;
	public static final int CMAS_PROVIDER_USC = 5;
	public static final int CMAS_PROVIDER_CHO = 6;
	public static final int CMAS_PROVIDER_TFG = 7;
	public static final int CMAS_PROVIDER_SKT = 8;
	public static final int CMAS_PROVIDER_KT = 9;
	public static final int CMAS_PROVIDER_LGU = 10;

	/**
	 * Set by setCmasProvider from the carrier CSC string; stays CMAS_PROVIDER_GENERAL while that
	 * string is null.
	 */
	private static int sCmasProvider = CMAS_PROVIDER_GENERAL;
	private static boolean sEnableDualNumber4Korea = false;
	/**
	 * Holds the raw CSC string rather than a flag; it is empty until init reads it.
	 */
	private static String sEnableRTSReject = "";
	private static boolean sEnableDocomoAccountAsDefault = false;
	private static boolean sEnableAttachmentFilenameEncoding = false;
	private static boolean sEnableOMA13NameEncoding = false;
	private static boolean sEnableSupportCallLogs = true;

	private static boolean sDiableMms = false;
	private static boolean sConfigOpBackupSync = false;
	/**
	 * Raw backup-sync setting: "TRUE" in any case sets sConfigOpBackupSync, while "3" is the value
	 * getEnableCloudService looks for.
	 */
	private static String sConfigOpBackupSyncVersion;
	private static boolean sEnableJansky = false;
	private static boolean sEnableSingleChatSend = true;
	private static boolean sConfigOpGroupMsg = false;
	private static boolean sEnableSupportGroupMMS = false;
	private static boolean sEnableSupportDeleteSync = false;
	private static boolean sEnableResetMsg = false;
	private static boolean sSupportReadDeleteAck = false;
	private static String sConnectedDevice = "";
	private static boolean sSupportFreeMessage = false;

	private static FloatingFeatureInterface sFloatingFeatureInterface = null;
	/**
	 * Reflected tag-constant classes that supply CSC key names to the pre-API-28 path; each may be
	 * null when its class cannot be loaded.
	 */
	private static Class<?> sCscFeatureTagMmsClass = null;
	private static Class<?>  sCscFeatureTagRilClass = null;
	private static Class<?>  sCscFeatureTagContactsClass = null;

	/**
	 * Captured by init and used later by getSimSlotInserted(int) and getCallDefaultSimSlot to
	 * reach the telephony helpers.
	 */
	private static Context sContext = null;

	/**
	 * Each SmsManager helper resets and refills this shared field, so its value reflects only the
	 * latest helper call.
	 */
	private static SmsManager smsManager = null;
	private static Class<?> sSmsManagerClass = null;
	private static Method sSmsManagerGetDefault = null;
	private static Class<?> sMultiSimSmsManagerClass = null; 
	private static Method sMultiSimSmsGetDefault = null; 

	private static Class<?> sMultiSimManagerClass = null;
	private static MultiSimManagerInterface sMultiSimManagerInterface = null;
	private static Class<?> sSubscriptionManagerClass;
	private static Method sGetSubId = null;
	private static Method sGetDefaultSubId = null;
	private static Method sSetDefaultSmsSubId = null;

	/**
	 * Rebuilt by loadMultiSimManager on every init; sSimSlotInserted can end up null when no
	 * per-slot probe is available, so callers of getSimSlotInserted() must allow for null.
	 */
	private static boolean sMultiSimDevice = false;
	private static int sSimSlotCount = 0;
	private static int sInsertedSimNum = 0;
	private static ArrayList<Boolean> sSimSlotInserted = new ArrayList<>();
	private static ArrayList<String> sSimSlotImsi = new ArrayList<>();
	/**
	 * Set only by setSimSlotInsertedListFromProperties when it filled the list; it tells the probe
	 * loop in loadMultiSimManager to keep that list instead of nulling it.
	 */
	private static boolean sHasListSimSlotInserted = false;
	private static Method sIsInsertedSimSlot = null;
	private static Method sHasIccCard = null;
	public static final int SIMSLOT1 = 0;
	public static final int SIMSLOT2 = 1;
	public static final String SIM_SLOT = "sim_slot";
	public static final String SIM_IMSI = "sim_imsi";
	/**
	 * One flag per message type, nine entries, indexed like SAEventType.URI; the fill methods set
	 * a flag true once the sim_slot column (or, in the second array, sim_imsi) is found in that
	 * table.
	 */
	private static boolean[] sExistSimSlotColumn = {false,false,false,false,false,false,false,false,false};
	private static boolean[] sExistSimImsiColumn = {false,false,false,false,false,false,false,false,false};

	/**
	 * Sales code captured at most once, only on multi-SIM devices and only while still null;
	 * isCTCDevice compares against it.
	 */
	private static String sBuildcarrier=null;
	
	public static void setTransportType(int connectType) {
		sTranportType = connectType;
	}

	public static int getTransportType() {
		return sTranportType;
	}

	/**
	 * Any transport value other than TRANSPORT_TYPE_SCS, including an unknown one, is reported as
	 * BT.
	 */
	public static boolean isScsConnected() {
		Log.d(TAG, "check Connection(SCS/BT)");
		if(sTranportType == TRANSPORT_TYPE_SCS) {
			Log.d(TAG, "SCS connected");
			return true;
		} 
		Log.d(TAG, "BT connected");
		return false;
	}

	/**
	 * Picks the SEM or legacy CSC class name from FeatureUtil.supportSem and creates the factory
	 * interface only if that class loads. The message and contact tag classes have different names
	 * before and from Lollipop, and the RIL tag class is loaded in both cases; only the pre-API-28
	 * reads use them.
	 */
	public static void loadCscFeature() {
		Class<?> clazz =null;
		if (FeatureUtil.supportSem()) {
			clazz = SAMethodReflector.getClass("com.samsung.android.feature.SemCscFeature");
		} else {
			clazz = SAMethodReflector.getClass("com.sec.android.app.CscFeature");
		}
		if(clazz != null)
			sCscFeatureInterface = CscFeatureFactory.get();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			sCscFeatureTagContactsClass = SAMethodReflector.getClass("com.sec.android.app.CscFeatureTagContacts");
			sCscFeatureTagMmsClass =  SAMethodReflector.getClass("com.sec.android.app.CscFeatureTagMms");
		} else {
			sCscFeatureTagMmsClass =  SAMethodReflector.getClass("com.sec.android.app.CscFeatureTagMessage");
			sCscFeatureTagContactsClass =  SAMethodReflector.getClass("com.sec.android.app.CscFeatureTagContact");
		}
		sCscFeatureTagRilClass =  SAMethodReflector.getClass("com.sec.android.app.CscFeatureTagRIL");

	}
	/**
	 * Same pattern as loadCscFeature: the floating-feature interface is created only when the SEM
	 * or legacy class is present; otherwise it stays null and initEnableSupportCallLogs keeps its
	 * current value.
	 */
	public static void loadSecFloatingFeature() {
		Class<?> clazz =null;
		if (FeatureUtil.supportSem()) {
			clazz = SAMethodReflector.getClass("com.samsung.android.feature.SemFloatingFeature");
		} else {
			clazz = SAMethodReflector.getClass("com.samsung.android.feature.FloatingFeature");
		}
		if(clazz != null)
			sFloatingFeatureInterface = FloatingFeatureFactory.get();
	}

	/**
	 * Before Lollipop the internal class name is tried first, and the second name is the fallback
	 * on all versions. The factory interface is fetched when either class exists or SEM is
	 * supported, so with SEM it can be non-null even though sMultiSimManagerClass is null.
	 */
	public static void loadMultiSimManager(Context context) {
		Log.d(TAG, "loadMultiSimManager()");
		if (!isOverLollipopDevice()) {
			sMultiSimManagerClass = SAMethodReflector.getClass("com.android.internal.telephony.MultiSimManager");
		}
		if (sMultiSimManagerClass == null) {
			sMultiSimManagerClass = SAMethodReflector.getClass("com.samsung.android.telephony.MultiSimManager");
		}
		if(sMultiSimManagerClass != null || FeatureUtil.supportSem()) {
			sMultiSimManagerInterface = MultiSimManagerFactory.get();
		}

		if (sMultiSimManagerInterface != null) {
			TelephonyManager telephonyManager = sMultiSimManagerInterface.getTelephonyManager(context);
			SubscriptionManager subscriptionManager = sMultiSimManagerInterface.getSubscriptionManager(context);

			// A device counts as multi-SIM if the interface says so or it reports more than one
			// slot; for example, isMultiSimSlot false with 2 slots still gives true.
			sMultiSimDevice = sMultiSimManagerInterface.isMultiSimSlot(telephonyManager);
			sSimSlotCount = sMultiSimManagerInterface.getSimSlotCount(telephonyManager);
			if (sSimSlotCount > 1) {
				sMultiSimDevice = true;
			}
			// The inserted-SIM count is read only with phone permission; otherwise it keeps its
			// previous value (0 on the first run).
			if(SAMessagePermissionCheck.hasPhonePermission()) {
				sInsertedSimNum = sMultiSimManagerInterface.getInsertedSimNum(subscriptionManager);
			}
			// Resetting here lets repeated init calls rebuild the per-slot lists from scratch
			// instead of appending to old entries.
			sSimSlotInserted = new ArrayList<>();
			sSimSlotImsi.clear();
			sHasListSimSlotInserted = false;

			// Three probe strategies in priority order: the reflected isInsertedSimSlot method,
			// then hasIccCard, then the ril properties. Reflection here only checks that a method
			// exists; the actual per-slot calls go through the interface.
			if (sMultiSimManagerClass != null) {
				sIsInsertedSimSlot = SAMethodReflector.getMethod(sMultiSimManagerClass, "isInsertedSimSlot", int.class);
			}
			if (sIsInsertedSimSlot == null && sMultiSimManagerClass != null) {
				sHasIccCard = SAMethodReflector.getMethod(sMultiSimManagerClass, "hasIccCard", int.class);
			}
			// The property fallback runs only when neither method is found; it may fill
			// sSimSlotInserted and set sHasListSimSlotInserted.
			if (sIsInsertedSimSlot == null && sHasIccCard == null) {
				setSimSlotInsertedListFromProperties();
			}
			for (int simSlot = 0; simSlot < sSimSlotCount; simSlot++) {
				if (sIsInsertedSimSlot != null) {
					sSimSlotInserted.add(sMultiSimManagerInterface.isInsertedSimSlot(simSlot));
				} else if (sHasIccCard != null) {
					sSimSlotInserted.add(sMultiSimManagerInterface.hasIccCard(telephonyManager, simSlot));
				} else {
					// With no method probe, a list already filled from properties is kept;
					// otherwise the list becomes null, marking per-slot state as unknown.
					if (!sHasListSimSlotInserted) {
						sSimSlotInserted = null;
					}
				}
				// IMSIs are appended only with phone permission, so sSimSlotImsi is either empty
				// or holds one entry per slot.
				if(SAMessagePermissionCheck.hasPhonePermission()) {
					sSimSlotImsi.add(sMultiSimManagerInterface.getSubscriberId(telephonyManager, simSlot));
				}
			}
		}
	}

	/**
	 * getSimSlotInserted(int simSlot)
	 * This method use with sMultiSimManagerInterface
	 * */
	public static boolean getSimSlotInserted(int simSlot) {
		// Checks the slot live, unlike the cached list from getSimSlotInserted(). With the
		// multi-SIM interface it calls hasIccCard using init's context. Without it, slot 0 reads
		// ril.ICC_TYPE, and any other slot reads ril.ICC_TYPE2 and then ril.ICC2_TYPE if the first
		// is unset. A slot is inserted when the value is neither "notSet" nor "0": "1" gives true,
		// "0" gives false, and an exception gives false.
		boolean isInserted = false;
		if (sMultiSimManagerInterface != null) {
			TelephonyManager telephonyManager = sMultiSimManagerInterface.getTelephonyManager(sContext);
			isInserted = sMultiSimManagerInterface.hasIccCard(telephonyManager, simSlot);
			Log.d(TAG, "getSimSlotInserted simSlot = " + simSlot + " isInserted = " + isInserted);
		} else {
			try {
				String cardType = null;
				if (simSlot == 0) {
					cardType = SystemPropertyFactory.getAndroidSystemProperty().get("ril.ICC_TYPE", "notSet");
				} else {
					cardType = SystemPropertyFactory.getAndroidSystemProperty().get("ril.ICC_TYPE2", "notSet");
					if ("notSet".equals(cardType)) {
						cardType = SystemPropertyFactory.getAndroidSystemProperty().get("ril.ICC2_TYPE", "notSet");
					}
				}
				if (!"notSet".equals(cardType) && !"0".equals(cardType)) {
					isInserted = true;
				}
			} catch (Exception ex) {
				Log.d(TAG, "getSimSlotInserted Exception = " + ex.getMessage());
				isInserted = false;
			}
		}

		return isInserted;
	}

	/**
	 * Maps the CSC CMAS operator string to a CMAS_PROVIDER constant by exact match; for example
	 * "us-att-3g" gives CMAS_PROVIDER_ATT (2) and "kor_open" gives CMAS_PROVIDER_SKT (8). An
	 * unknown string resets to CMAS_PROVIDER_GENERAL, while null leaves the previous value
	 * untouched.
	 */
	private static void setCmasProvider(String provider){
		if (provider != null) {
			if (provider.equals("us-vzw")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_VZW;
			} else if (provider.equals("us-usc")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_USC;
			} else if (provider.equals("us-spr")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_SPR;
			} else if (provider.equals("us-att-lte")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_ATT;
			} else if (provider.equals("us-att-3g")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_ATT;
			} else if (provider.equals("us-att")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_ATT;
			} else if (provider.equals("us-tmo")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_TMO;
			} else if (provider.equals("la-cho")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_CHO;
			} else if (provider.equals("la-tfg")) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_TFG;
			} else if ("skt".equals(provider)) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_SKT;
			} else if ("kt".equals(provider)) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_KT;
			} else if ("lgu".equals(provider)) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_LGU;
			} else if ("kor_open".equals(provider)) {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_SKT;
			} else {
				sCmasProvider = SAAccessoryConfig.CMAS_PROVIDER_GENERAL;
			}
		}
	}
	
	/**
	 * Pre-API-28 path: each CSC key name is read from a static field of a reflected tag class,
	 * then passed to the CSC interface. It needs loadCscFeature to have run first. If the
	 * interface or the message tag class is missing, the device is marked non-vendor and no flag
	 * changes.
	 */
	private static void initCSCByGetFieldValue(Context context) {
		if (sCscFeatureInterface != null && sCscFeatureTagMmsClass != null) {
			String tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_CMASOPERATOR");
			String cmasProvider = sCscFeatureInterface.getString(tag);
			Log.d(TAG, "operator = " + tag + " cmasProvider " + cmasProvider);
			setCmasProvider(cmasProvider);

			// Only this lookup is wrapped in try/catch; a failure leaves
			// sEnableUnknownAddressToNullInDB at its previous value and the remaining reads still
			// run.
			try {
				tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_CREATENULLDB4EMPTYORIGINATOR");
				sEnableUnknownAddressToNullInDB = sCscFeatureInterface.getEnableStatus(tag);
			} catch (Exception ex) {
				Log.d(TAG, "TAG_CSCFEATURE_MESSAGE_CREATENULLDB4EMPTYORIGINATOR e = " + ex.getMessage());
			}
			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_ENABLEDUALNUMBER4KOREA");
			sEnableDualNumber4Korea = sCscFeatureInterface.getEnableStatus(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_ENABLEDETAILERRORPOPUPWHENSENDING");
			sEnableRTSReject = sCscFeatureInterface.getString(tag);

			// Read here but applied only at the end, after the call-log flag, to choose
			// sContactMatchCliDigit.
			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagRilClass, null, "TAG_CSCFEATURE_RIL_CALLERIDMATCHINGDIGIT");
			Integer matchedCli = sCscFeatureInterface.getInt(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagContactsClass, null, "TAG_CSCFEATURE_CONTACT_ENABLEDYNCALLERIDMATCHINGDIGITWITHAUTOSIM");
			Boolean isSupportLastTenNumber = sCscFeatureInterface.getEnableStatus(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagContactsClass, null, "TAG_CSCFEATURE_CONTACT_ENABLEDOCOMOACCOUNTASDEFAULT");
			sEnableDocomoAccountAsDefault = sCscFeatureInterface.getEnableStatus(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_ENABLEMMSUNICODEFILENAMEENCODING");
			sEnableAttachmentFilenameEncoding = sCscFeatureInterface.getEnableStatus(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_ENABLEOMA13NAMEENCODING");
			sEnableOMA13NameEncoding = sCscFeatureInterface.getEnableStatus(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_DISABLEMMS");
			sDiableMms = sCscFeatureInterface.getEnableStatus(tag);

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_CONFIGOPBACKUPSYNC");
			sConfigOpBackupSyncVersion = sCscFeatureInterface.getString(tag);
			Log.v(TAG, "sConfigOpBackupSyncVersion = " + sConfigOpBackupSyncVersion);
			// Only the word TRUE, ignoring case, enables sConfigOpBackupSync; other values such as
			// "3" stay in sConfigOpBackupSyncVersion for getEnableCloudService.
			if ("TRUE".equalsIgnoreCase(sConfigOpBackupSyncVersion)) {
				sConfigOpBackupSync = true;
			}

			boolean matchJansky = false;
			// These two keys are passed as literal strings even on this path. Jansky is enabled if
			// its own flag is on or if the MDMN type contains the constant in any casing.
			String mdmnType = sCscFeatureInterface.getString("CscFeature_IMS_ConfigMdmnType");
			if (!TextUtils.isEmpty(mdmnType)) {
				matchJansky = mdmnType.toLowerCase().contains(CSCFEATURE_CONSTANT_JANSKY);
			}
			sEnableJansky = sCscFeatureInterface.getEnableStatus("CscFeature_IMS_SupportJansky") || matchJansky;

			tag = (String) SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_CONFIGOPGROUPMSG");
			// Group messaging is on only when the CSC value equals "VZW" exactly; the comparison
			// is case-sensitive and a null value gives false.
			sConfigOpGroupMsg = "VZW".equals(sCscFeatureInterface.getString(tag));
			initEnableSupportCallLogs();

			// A CLI digit setting other than -1 selects the platform min-match length. A setting
			// of -1 with dynamic matching enabled selects the LTN contacts length. Otherwise the
			// previous value (0 by default) is kept.
			if (Integer.valueOf(matchedCli) != -1) {
				sContactMatchCliDigit = PhoneNumberUtilsFactory.get().getMinMatch();
			} else if (isSupportLastTenNumber) {
				sContactMatchCliDigit = PhoneNumberUtilsFactory.get().getLTNContactsMatchLength(context);
			}
		} else {
			Log.d(TAG, "Cannot load CscFeature");
			sSecDevice = false;
		}
	}

	/**
	 * API 28+ counterpart of initCSCByGetFieldValue: the same settings are read with literal CSC
	 * key strings instead of reflected tag constants. The backup-sync, Jansky, group-message and
	 * matching-digit results follow the same rules. This path needs only the CSC interface, not
	 * the tag classes.
	 */
	private static void initCSCByDefinedString(Context context) {
		if (sCscFeatureInterface == null) {
			Log.d(TAG, "Cannot load CscFeature");
			sSecDevice = false;
		} else {
			String cmasProvider = sCscFeatureInterface.getString("CscFeature_Message_CMASOperator");
			Log.d(TAG, " cmasProvider " + cmasProvider);
			setCmasProvider(cmasProvider);

			try {
				sEnableUnknownAddressToNullInDB = sCscFeatureInterface.getEnableStatus("CscFeature_Message_CreateNullDB4EmptyOriginator");
			} catch (Exception ex) {
				Log.d(TAG, "TAG_CSCFEATURE_MESSAGE_CREATENULLDB4EMPTYORIGINATOR e = " + ex.getMessage());
			}
			sEnableDualNumber4Korea = sCscFeatureInterface.getEnableStatus("CscFeature_Message_EnableDualNumber4Korea");

			sEnableRTSReject = sCscFeatureInterface.getString("CscFeature_Message_ConfigDetailErrorPopupWhenSending");

			Integer matchedCli = sCscFeatureInterface.getInt("CscFeature_RIL_CallerIdMatchingDigit");

			Boolean isSupportLastTenNumber = sCscFeatureInterface.getEnableStatus("CscFeature_Contact_EnableDynCallerIdMatchingDigitWithAutoSim");

			sEnableDocomoAccountAsDefault = sCscFeatureInterface.getEnableStatus("CscFeature_Contact_EnableDocomoAccountAsDefault");

			sEnableAttachmentFilenameEncoding = sCscFeatureInterface.getEnableStatus("CscFeature_Message_EnableMmsUnicodeFilenameEncoding");

			sEnableOMA13NameEncoding = sCscFeatureInterface.getEnableStatus("CscFeature_Message_EnableOMA13NameEncoding");

			sDiableMms = sCscFeatureInterface.getEnableStatus("CscFeature_Message_DisableMMS");

			sConfigOpBackupSyncVersion = sCscFeatureInterface.getString("CscFeature_Message_ConfigOpBackupSync");
			Log.v(TAG, "sConfigOpBackupSyncVersion = " + sConfigOpBackupSyncVersion);
			if ("TRUE".equalsIgnoreCase(sConfigOpBackupSyncVersion)) {
				sConfigOpBackupSync = true;
			}

			boolean matchJansky = false;
			String mdmnType = sCscFeatureInterface.getString("CscFeature_IMS_ConfigMdmnType");
			if (!TextUtils.isEmpty(mdmnType)) {
				matchJansky = mdmnType.toLowerCase().contains(CSCFEATURE_CONSTANT_JANSKY);
			}
			sEnableJansky = sCscFeatureInterface.getEnableStatus("CscFeature_IMS_SupportJansky") || matchJansky;

			sConfigOpGroupMsg = "VZW".equals(sCscFeatureInterface.getString("CscFeature_Message_ConfigOpGroupMsg"));
			initEnableSupportCallLogs();

			if (Integer.valueOf(matchedCli) != -1) {
				sContactMatchCliDigit = PhoneNumberUtilsFactory.get().getMinMatch();
			} else if (isSupportLastTenNumber) {
				sContactMatchCliDigit = PhoneNumberUtilsFactory.get().getLTNContactsMatchLength(context);
			}
		}
	}

	/**
	 * init는 갱신역활을 한다
	 * it can run again
	 * */

	public static void init(Context context, boolean isSupportScover) {
		// The context is saved first because later lookups that follow an init (the SIM probe and
		// the call-default slot) read sContext.
		sContext = context;

		// Feature interfaces are created once and reused across init calls; only the multi-SIM
		// state and the CSC flags are re-read each time.
		if (sCscFeatureInterface == null) {
			loadCscFeature();
		}

		if (sFloatingFeatureInterface == null) {
			loadSecFloatingFeature();
		}

		// Multi-SIM probing runs before the vendor check below, because isMultiSimDevice() is
		// consulted there to decide whether to capture sBuildcarrier.
		loadMultiSimManager(context);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			initCSCByDefinedString(context);
		} else {
			initCSCByGetFieldValue(context);
		}

		String manufacturer = SystemPropertyFactory.getAndroidSystemProperty().get("ro.product.manufacturer");
		String brand = SystemPropertyFactory.getAndroidSystemProperty().get("ro.product.brand");
		Log.d(TAG, "manufacturer : " + manufacturer + " , brand : " + brand);
		// Vendor branch: the manufacturer must match the expected string, ignoring case, and the
		// brand must not equal the excluded one. Otherwise the device is flagged non-vendor and
		// init returns early, so the sales code and the preference-backed toggles keep their
		// defaults.
		if ("samsung".equalsIgnoreCase(manufacturer) && !"google".equalsIgnoreCase(brand)) {
			sSalesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
			SASyncStateManager.setEnableSCoverView(isSupportScover);
			SASyncStateManager.getAttachedState();
			if (isMultiSimDevice()) {
				if(sBuildcarrier==null){
					sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
				}
			} else {
				Log.d(TAG, "This device is single sim model");
			}

			// Starts the asynchronous column scan over all nine message types and returns at once,
			// so the column flags may still be false right after init.
			fillExistSimSlotColumn(context, sExistSimSlotColumn.length);

			// The free-message support probe runs only on API 24 (N) and above; a non-negative
			// result marks support and a negative one clears it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				int result = SAEasySignUpManager.getSupportedFeatures(context, 1);
				sSupportFreeMessage = result >= 0;
			}
			// The preference yields the sync-concept version, which is handed to the notification
			// check manager.
			int version = SAAccessoryPreference.initNewNotiSyncConcept(context);
			SASapNotificationCheckManager.getInstance().setNewNotiSyncConcept(version);

			sEnableSingleChatSend = SAAccessoryPreference.initEnableSingleChatSend(context);
			sEnableSupportGroupMMS = SAAccessoryPreference.initSupportGroupMMS(context);

			sEnableSupportDeleteSync = SAAccessoryPreference.initSupportDeleteSync(context);
			sEnableResetMsg = SAAccessoryPreference.initSupportResetMsg(context);
			sSupportReadDeleteAck=SAAccessoryPreference.initSupportReadDeleteACK(context);
			// The connected device name is cleared on each init; setCurrentConnectedDevice fills
			// it later.
			sConnectedDevice = "";
			try {
				// An engineering build is one whose Build.TYPE is exactly "eng"; a failure only
				// logs and leaves the previous flag.
				sEngineerBinary = android.os.Build.TYPE.equals("eng");
			} catch (Exception ex) {
				Log.v(TAG, "get Build.Type fail e :  " + ex.getMessage());
			}
		} else {
			Log.d(TAG, "product is not samsung");
			sSecDevice = false;
			return;
		}
	}

	/**  
	 * Sim Slot/IMSI 를 얻는 database column 존재 check
	 */
	public static void fillExistSimSlotByMessageType(Context context, int uniqueType) {
		// Synchronous, single-type version of fillExistSimSlotColumn. uniqueType indexes both flag
		// arrays and SAEventType.URI, so it must be 0 to 8. The database is queried only while a
		// flag is false, so a column found once is not checked again.
		if (sExistSimSlotColumn[uniqueType] == false
				&& SAMsgDbHelper.findExistColumnInTable(context, SAEventType.URI[uniqueType], SIM_SLOT)) {
			Log.d(TAG, "fillExistSimSlotByMessageType(): setExistSimSlotColumn");
			setExistSimSlotColumn(true, uniqueType);
		}
		if (sExistSimImsiColumn[uniqueType] == false
				&& SAMsgDbHelper.findExistColumnInTable(context, SAEventType.URI[uniqueType], SIM_IMSI)) {
			Log.d(TAG, "fillExistSimSlotByMessageType(): setExistSimImsiColumn");
			setExistSimImsiColumn(true, uniqueType);
		}
	}

	/**
	 * Runs the column checks on an AsyncTask so that init does not wait on database queries;
	 * messageTypes is the flag array length, nine. The worker thread carries a specific name while
	 * it works and gets the generic name back before returning.
	 */
	private static void fillExistSimSlotColumn(Context context, int messageTypes) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Thread.currentThread().setName("AST:MSG:fillExistSimSlotColumn");
				for (int messageType = 0; messageType < messageTypes; messageType++) {
					Log.d(TAG, "fillExistSimSlotColumn(): messageType=" + messageType);
					if (sExistSimSlotColumn[messageType] == false
							&& SAMsgDbHelper.findExistColumnInTable(context, SAEventType.URI[messageType], SIM_SLOT)) {
						Log.d(TAG, "fillExistSimSlotColumn(): setExistSimSlotColumn");
						setExistSimSlotColumn(true, messageType);
					}
					if (sExistSimImsiColumn[messageType] == false
							&& SAMsgDbHelper.findExistColumnInTable(context, SAEventType.URI[messageType], SIM_IMSI)) {
						Log.d(TAG, "fillExistSimSlotColumn(): setExistSimImsiColumn");
						setExistSimImsiColumn(true, messageType);
					}
				}
				Thread.currentThread().setName("AST:MSG");
				return null;
			}

		}.execute();
	}
    
	/**
	 * Reflects the outcome of the last init; before any init it is true.
	 */
	public static boolean isSecDevice() {
		Log.d(TAG, "sSecDevice = " + sSecDevice);
		return sSecDevice;
	}

	public static boolean isEngBuild() {
		return sEngineerBinary;
	}

	public static boolean isOverLollipopDevice() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			result = true;
		}
		Log.d(TAG, "isOverLollipopDevice: " + result);
		return result;
	}

	public static boolean isOverLollipopMR1Device() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			result = true;
		}
		Log.d(TAG, "isOverLollipopDevice: " + result);
		return result;
	}
	
	/**
	 * Same kind of test as isOverLollipopDevice, but for API 28, and without logging.
	 */
	public static boolean isOverPeaceDevice() {
		return (Build.VERSION.SDK_INT >= 28);
	}

	/**
	 * True for CMAS_PROVIDER_SKT, KT or LGU; because setCmasProvider maps "kor_open" to SKT, that
	 * string also counts.
	 */
	public static boolean isKORCMASFeatureEnabled (){
		if(SAAccessoryConfig.getCMASProvider() == SAAccessoryConfig.CMAS_PROVIDER_SKT
				|| SAAccessoryConfig.getCMASProvider() == SAAccessoryConfig.CMAS_PROVIDER_KT
				|| SAAccessoryConfig.getCMASProvider() == SAAccessoryConfig.CMAS_PROVIDER_LGU)
			return true;
		else return false;
	}

	/**
	 * Checks init's sales code against a fixed list; the result is false before init and on
	 * non-vendor devices, because sSalesCode is null then.
	 */
	public static boolean isUSA() {
		boolean result = false;
		result = is("VZW", "ATT", "TMB", "SPR", "BST", "VMU", "XAS", "USC", "ACG", "AIO", "LRA",
				"TFN", "TMK", "XAR", "GUM", "XAA", "CCT", "TFO", "TFA", "TFV", "CHA");
		return result;
	}

	/**
	 * Linear search: a null or empty argument array returns false. Each listed code calls equals
	 * on sSalesCode, so a null sSalesCode never matches. For example, sSalesCode "ATT" matches the
	 * second entry of isUSA's list.
	 */
	private static boolean is(String... salesCode) {
		boolean result = false;
		if (null != salesCode && salesCode.length > 0) {
			for (String code : salesCode) {
				if (code.equals(sSalesCode)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The index must be a valid message type (0 to 8); unlike the fill methods, which only set
	 * flags, these public setters can also clear one.
	 */
	public static void setExistSimSlotColumn(boolean set, int setMessageType){
		sExistSimSlotColumn[setMessageType] = set;	
	}

	public static boolean getExistSimSlotColumn(int getMessageType){
		return sExistSimSlotColumn[getMessageType];
	}

	public static void setExistSimImsiColumn(boolean set, int setMessageType){
		sExistSimImsiColumn[setMessageType] = set;
	}

	public static boolean getExistSimImsiColumn(int getMessageType){
		return sExistSimImsiColumn[getMessageType];
	}

	public static int getCMASProvider() {
		return sCmasProvider;
	}

	public static boolean getEnableUnknownAddressToNullInDB() {
		return sEnableUnknownAddressToNullInDB;
	}

	/**
	 * The locale country is read once and cached, so later changes to the default locale are not
	 * picked up.
	 */
	public static String getCurrentCountryIso() {
		if (sCountryIso==null) {
			sCountryIso = Locale.getDefault().getCountry();
		}
		return sCountryIso;
	}

	public static int getContactMatchCliDigit() {
		return sContactMatchCliDigit;
	}

	public static boolean getEnableDualNumber4Korea() {
		return sEnableDualNumber4Korea;
	}

	public static String getEnableRTSReject() {
		return sEnableRTSReject;
	}
	
	public static boolean getEnableDocomoAccountAsDefault() {
		return sEnableDocomoAccountAsDefault;
	}
	
	public static boolean getEnableAttachmentFilenameEncoding() {
		return sEnableAttachmentFilenameEncoding;
	}

	public static boolean getEnableOma13NameEncoding() {
		return sEnableOMA13NameEncoding;
	}

	public static boolean getDisableMms() {
		return sDiableMms;
	}

	/**
	 * Returns the flag that is set when the backup-sync CSC value is TRUE.
	 */
	public static boolean getEnableAttAcms() {
		return sConfigOpBackupSync;
	}

	/**
	 * True when Jansky is enabled or getEnableCloudService holds.
	 */
	public static boolean getmStoreEnabled() {
		return getEnableJansky() || getEnableCloudService();
	}
	public static boolean getEnableJansky() {
		return sEnableJansky;
	}

	/**
	 * Cloud service applies only when backup sync is not TRUE and the raw version string is "3"
	 * (case ignored); for example "3" gives true and "TRUE" gives false.
	 */
	public static boolean getEnableCloudService() {
		if(!getEnableAttAcms() && "3".equalsIgnoreCase(sConfigOpBackupSyncVersion)) {
			return true;
		}
		return false;
	}

	/****
	 * 이하로는 MultiSim Check 방법
	 * */
	public static SmsManager getMultiSimSmsGetDefault(int mSimId) {
		// Looks up the multi-SIM SmsManager class and its static getDefault(int) by reflection on
		// every call and invokes it with the slot id. It returns null when the class is absent,
		// and also leaves the result in the shared smsManager field.
		smsManager = null;
		sMultiSimSmsManagerClass = SAMethodReflector.getClass("android.telephony.MultiSimSmsManager");
		if (sMultiSimSmsManagerClass != null) {
			sMultiSimSmsGetDefault = SAMethodReflector.getMethod(sMultiSimSmsManagerClass, "getDefault", int.class);
			smsManager = (SmsManager) SAMethodReflector.invoke(null, sMultiSimSmsGetDefault, mSimId);
		} else {
			Log.d(TAG, "sMultiSimSmsManagerClass is null!!");
		}
		return smsManager;
	}
	
	/**
	 * Resolves a slot to a subscription id through a static SubscriptionManager.getSubId(int) that
	 * returns an array, taking the first element. A null or empty array falls back to the default
	 * subscription id, and a missing class gives 0.
	 */
	public static long getSubId(int simSlot) {
		long[] subID;
		long subIDdefault;
		long returnSubId = 0;
		sSubscriptionManagerClass = SAMethodReflector.getClass("android.telephony.SubscriptionManager");
		if (sSubscriptionManagerClass != null) {
			sGetSubId = SAMethodReflector.getMethod(sSubscriptionManagerClass, "getSubId", int.class);
			sGetDefaultSubId = SAMethodReflector.getMethod(sSubscriptionManagerClass, "getDefaultSubId");
			
			subID = (long[]) SAMethodReflector.invoke(null, sGetSubId, simSlot);
			if (subID != null && subID.length > 0) {
				returnSubId = subID[0];
			} else {
				subIDdefault = (Long) SAMethodReflector.invoke(null, sGetDefaultSubId);
				returnSubId = subIDdefault;
				Log.e(TAG, "subID is null or 0 length, so get DefaultSubId!!!, result = " + returnSubId);
			}
		}
		
		Log.d(TAG, "getSubId from simSlot " + simSlot +", return Value = " + returnSubId);
		return returnSubId;
	}
	
	/**
	 * Invokes a static setDefaultSmsSubId(long) by reflection; if the method is not found nothing
	 * is set, although the log line still runs.
	 */
	public static void setDefaultSmsSubId(long subID) {
		sSubscriptionManagerClass = SAMethodReflector.getClass("android.telephony.SubscriptionManager");
		if (sSubscriptionManagerClass != null) {
			sSetDefaultSmsSubId = SAMethodReflector.getMethod(sSubscriptionManagerClass,"setDefaultSmsSubId", long.class);
			if (sSetDefaultSmsSubId != null) {
				SAMethodReflector.invoke(null, sSetDefaultSmsSubId, subID);
			}
			Log.d(TAG, "setDefaultSmsSubId set as subID = " + subID);
		}
	}

	/**
	 * Fetches the default SmsManager first, then switches the default SMS subscription to the one
	 * for mSimId, so calling this changes global state. The returned manager is the one obtained
	 * before the switch.
	 */
	public static SmsManager getSmsManagerGetDefault(int mSimId) {
		smsManager = null;
		sSmsManagerClass = SAMethodReflector.getClass("android.telephony.SmsManager");
		if (sSmsManagerClass != null) {
			sSmsManagerGetDefault = SAMethodReflector.getMethod(sSmsManagerClass, "getDefault");
			smsManager = (SmsManager) SAMethodReflector.invoke(null, sSmsManagerGetDefault);
			
			long subID = getSubId(mSimId);
			setDefaultSmsSubId(subID);
		} else {
			Log.d(TAG, "sMultiSimSmsManagerClass is null!!");
		}
		return smsManager;
	}

	/**
	 * Looks up the static getSmsManagerForSubscriptionId(int) by reflection and invokes it; the
	 * result is null when the class cannot be loaded.
	 */
	public static SmsManager getSmsManagerForSubscriptionId(int mSubId) {
		smsManager = null;
		sSmsManagerClass = SAMethodReflector.getClass("android.telephony.SmsManager");
		if (sSmsManagerClass != null) {
			sSmsManagerGetDefault = SAMethodReflector.getMethod(sSmsManagerClass, "getSmsManagerForSubscriptionId", int.class);
			smsManager = (SmsManager) SAMethodReflector.invoke(null, sSmsManagerGetDefault, mSubId);
		} else {
			Log.d(TAG, "sMultiSimSmsManagerClass is null!!");
		}
		return smsManager;
	} 

	public static boolean isInitMultiSimManagerInterface() {
		boolean result = false;
		if (sMultiSimManagerInterface != null) {
			result = true;
		}
		Log.d(TAG, "isInitMultiSimManagerInterface : " + result);
		return result;
	}

	public static boolean isMultiSimDevice() {
		Log.d(TAG, "isMultiSimDevice: " + sMultiSimDevice);
		return sMultiSimDevice;
	}

	public static int getSimSlotCount() {
		Log.d(TAG, "getSimSlotCount: " + sSimSlotCount);
		return sSimSlotCount;
	}

	public static int getInsertedSimNum() {
		Log.d(TAG, "getInsertedSimNum: " + sInsertedSimNum);
		return sInsertedSimNum;
	}

	/**
	 * Uses the cached list from loadMultiSimManager: true only when slot 0 is empty and slot 1 is
	 * inserted, as in [false, true]; a null list gives false. Reading index 1 assumes the list
	 * holds at least two entries.
	 */
	public static boolean isOneSIMcardsInsertedInSlot2() {
		boolean result = false;
		if (getSimSlotInserted() != null) {
			if (!getSimSlotInserted().get(0) && getSimSlotInserted().get(1)) {
				result = true;
			}
		}
		Log.d(TAG, "isOneSIMcardsInsertedInSlot2: " + result);
		return result;
	}

	/**
	 * Property fallback for loadMultiSimManager when no per-slot method exists. It appends to
	 * sSimSlotInserted, so it expects the list to have just been reset. On API 22+ it reads the
	 * per-slot telephony property through the interface; before that it reads the ril system
	 * properties, with the ICC2 fallback for the second slot. Indexes 0 and 1 of an array sized by
	 * sSimSlotCount are written, so this branch expects at least two slots.
	 */
	public static void setSimSlotInsertedListFromProperties() {
		Log.d(TAG, "setSimSlotInsertedListFromProperties()");
		String[] cardType = new String[sSimSlotCount];
		if (isMultiSimDevice()) {
			if (isOverLollipopMR1Device()) {
				if (sMultiSimManagerInterface != null) {
					cardType[0] = sMultiSimManagerInterface.getTelephonyProperty("ril.ICC_TYPE", SIMSLOT1, "notSet");
					cardType[1] = sMultiSimManagerInterface.getTelephonyProperty("ril.ICC_TYPE", SIMSLOT2, "notSet");
				}
			} else {
				cardType[0] = SystemPropertyFactory.getAndroidSystemProperty().get("ril.ICC_TYPE", "notSet");
				cardType[1] = SystemPropertyFactory.getAndroidSystemProperty().get("ril.ICC_TYPE2", "notSet");
				if ("notSet".equals(cardType[1])) {
					cardType[1] = SystemPropertyFactory.getAndroidSystemProperty().get("ril.ICC2_TYPE", "notSet");
				}
			}
			// The list is filled only if both slots returned a real value; each slot then counts
			// as inserted unless its type is "0", so {"1","0"} gives [true, false]. If either is
			// "notSet", the list and the flag stay untouched, and loadMultiSimManager nulls the
			// list.
			if (!"notSet".equals(cardType[0]) && !"notSet".equals(cardType[1])) {
				for (int simSlot = 0; simSlot < sSimSlotCount; simSlot++) {
					if (!"0".equals(cardType[simSlot])) {
						sSimSlotInserted.add(true);
					} else {
						sSimSlotInserted.add(false);
					}
				}
				sHasListSimSlotInserted = true;
			}
		}
	}

	/**
	 * Returns the shared field itself, which may be null; a later init replaces it with a new
	 * list.
	 */
	public static ArrayList<Boolean> getSimSlotInserted() {
		return sSimSlotInserted;
	}

	public static ArrayList<String> getSimSlotImsi() {
		return sSimSlotImsi;
	}
	
	/**
	 * Compares the sales code captured on multi-SIM devices; it gives false while sBuildcarrier is
	 * null, which holds until an init sees a multi-SIM device.
	 */
	public static boolean isCTCDevice() {
		boolean result = false;
		if("CTC".equals(sBuildcarrier)){
			result = true;
		}
		Log.d(TAG, "isCTCDevice : " + result);
		return result;
	}

	/**
	 * Returns the interface's default SMS subscription as an Object; callers get a boxed -1 when
	 * the interface was never loaded.
	 */
	public static Object getDefaultSmsSubId() {
		Object result = -1;
		if (sMultiSimManagerInterface != null) {
			result = sMultiSimManagerInterface.getDefaultSmsSubId();
		} else {
			Log.e(TAG, "getDefaultSmsSubId()  failed. sMultiSimManagerInterface is null");
		}
		return result;
	}

	/**
	 * Single-SIM devices get slot 0. On Lollipop and later the slot is derived from the default
	 * SMS subscription id, through SATelephonyUtils.getSlotId with an int cast on API 26+ or
	 * through the interface's getPhoneId before that. Before Lollipop the persisted call-default
	 * SIM property is read, with 0 as the default.
	 */
	public static int getCallDefaultSimSlot() {
		int callDefaultSimSlot = 0;
		if (isMultiSimDevice()) {
			if (isOverLollipopDevice()) {
				Integer phoneId = -1;
				if (sMultiSimManagerInterface != null) {
					Object subId = sMultiSimManagerInterface.getDefaultSmsSubId();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						phoneId = SATelephonyUtils.getSlotId(sContext, (int) subId);
					} else {
						phoneId = sMultiSimManagerInterface.getPhoneId(subId);
					}
					callDefaultSimSlot = phoneId;
				} else {
					Log.e(TAG, "getSmsDefaultSimSlot() failed. sMultiSimManagerInterface is null");
				}
				Log.d(TAG, "getCallDefaultSimSlot : " + callDefaultSimSlot);
			} else {
				callDefaultSimSlot = SystemPropertyFactory.getAndroidSystemProperty().getInt("persist.radio.calldefault.simid", 0);
			}
		}
		Log.d(TAG, "getCallDefaultSimSlot, callDefaultSimSlot = " + callDefaultSimSlot);
		return callDefaultSimSlot;
	}

	/**
	 * Fixed at false; no configuration is consulted.
	 */
	public static boolean getEnableSendImsiInfo() {
		return false;
	}

	public static boolean getEnableSendMultiSimInfo() {
		return false;
	}

	
	/**
	 * Loads the feature interfaces lazily if they are missing, then starts from the floating
	 * feature (default true) and lets the CSC disable-logs flag override it. On API 28+ the CSC
	 * value always decides. Below 28 it decides when logs are already enabled or the API is 19+;
	 * for example, floating true with DisableLogs true gives false. With no floating interface,
	 * the field keeps its last value (true initially).
	 */
	private static void initEnableSupportCallLogs() {
		Log.d(TAG, "initEnableSupportCallLogs");
		if (sCscFeatureInterface == null) {
			loadCscFeature();
		}

		if (sFloatingFeatureInterface == null) {
			loadSecFloatingFeature();
		}

		if (sFloatingFeatureInterface != null) {
			sEnableSupportCallLogs = sFloatingFeatureInterface.getEnableStatus("SEC_FLOATING_FEATURE_MESSAGE_SUPPORT_CLOGS", true);
			if (sCscFeatureInterface == null) {
				return;
			}
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				sEnableSupportCallLogs = !sCscFeatureInterface.getEnableStatus("CscFeature_Message_DisableLogs", false);
			} else {
				if (sEnableSupportCallLogs || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					String tag = (String)SAMethodReflector.getFieldValue(sCscFeatureTagMmsClass, null, "TAG_CSCFEATURE_MESSAGE_DISABLELOGS");
					sEnableSupportCallLogs = !sCscFeatureInterface.getEnableStatus(tag, false);
				}
			}
		}
	}

	/**
	 * Retries the lazy load whenever either feature interface is still missing, so on a device
	 * without them each call repeats the class lookups.
	 */
	public static boolean getEnableSupportCallLogs() {
		if (sCscFeatureInterface == null || sFloatingFeatureInterface == null) {
			initEnableSupportCallLogs();
		}
		return sEnableSupportCallLogs;
	}

	public static boolean isScsRetrySupported() {
		/**
		 * 원래 버전2,3 만 지원되는 것으로 알고 있음
		 * */
		return SASapNotificationCheckManager.getInstance().isSupport("Messaging/ProtocolVer", 2) ||
				SASapNotificationCheckManager.getInstance().isSupport("Messaging/ProtocolVer", 3);
	}

	public static boolean getSupportFreeMessage() {
		return sSupportFreeMessage;
	}

	/**
	 * Works only on vendor devices. Below API 24 the sign-up SDK is called directly; from 24 on,
	 * only when init found support, and then through the wrapper. A status of 1 means enabled. Any
	 * other status, a missing SDK class (NoClassDefFoundError) or another exception gives false.
	 */
	public static boolean getEnableFreeMessage(Context context) {
		boolean result = false;

		if (isSecDevice()) {
			// check free message supported or not
			if (Build.VERSION.SDK_INT < 24 || sSupportFreeMessage) {
				try {
					int status;
					if (sSupportFreeMessage) {
						status = SAEasySignUpManager.getServiceStatus(context, 1);
					} else {
						status = EasySignUpManager.getServiceStatus(context, 1);
					}
					result = (status == 1);
				} catch (NoClassDefFoundError error) {
					Log.e(TAG, "getEnableFreeMessage NoClassDefFoundError = " + error);
				} catch (Exception ex) {
					Log.e(TAG, "getEnableFreeMessage Exception = " + ex);
				}
			}
		}

		return result;
	}

	public static boolean getEnableSingleChatSend() {
		return sEnableSingleChatSend;
	}

	/**
	 * Updates the cache and persists the value, so the next init reloads the same setting from
	 * preferences.
	 */
	public static void setEnableSingleChatSend(Context context, boolean enable) {
		sEnableSingleChatSend = enable;
		SAAccessoryPreference.setEnableSingleChatSend(context, enable);
	}

	/**
	 * Asked of the notification check manager on every call rather than cached at init.
	 */
	public static boolean getEnableNewNotiSyncConcpet() {
		boolean enable = false;

		enable = SASapNotificationCheckManager.getInstance().isSupportNewSyncConcept("Messaging/Support/MessageSyncWONotification", 0);
		Log.d(TAG, "getEnableNewNotiSyncConcpet = " + enable);

		return enable;
	}

	public static boolean getEnableNGMGroupMessage() {
		boolean result = false;
		result = sConfigOpGroupMsg;
		return result;
	}

	public static boolean getEnableSupportGroupMMS() {
		Log.d(TAG, "getEnableSupportGroupMMS : " + sEnableSupportGroupMMS);
		return sEnableSupportGroupMMS;
	}

	/**
	 * Same cache-and-persist pattern as setEnableSingleChatSend, with logging added.
	 */
	public static void setEnableSupportGroupMMS(Context context, boolean enable) {
		Log.d(TAG, "setEnableSupportGroupMMS : " + enable);
		sEnableSupportGroupMMS = enable;
		SAAccessoryPreference.setEnableSupportGroupMMS(context, enable);
	}



	/**
	 * Fixed at true; no configuration is consulted.
	 */
	public static boolean getEnableLastestReceivedMsg() {
		return true;
	}

	/**
	 * Caches the flag and persists it; init reads it back through
	 * SAAccessoryPreference.initSupportDeleteSync.
	 */
	public static void setEnableDeletedMsgSync(Context context, boolean enable) {
		sEnableSupportDeleteSync = enable;
		SAAccessoryPreference.setSupportDeleteSync(context, enable);
	}

	public static boolean getEnableDeletedMsgSync() {
		return sEnableSupportDeleteSync;
	}

	/**
	 * Caches the flag and persists it; init reads it back through
	 * SAAccessoryPreference.initSupportResetMsg.
	 */
	public static void setEnableResetMsg(Context context, boolean enable) {
		sEnableResetMsg = enable;
		SAAccessoryPreference.setSupportResetMsg(context, enable);
	}

	public static boolean getEnableResetMsg() {
		return sEnableResetMsg;
	}

	/**
	 * Fixed at true; no configuration is consulted.
	 */
	public static boolean getEnableMDC() {
		return true;
	}

	/**
	 * Both comparisons use literal strings and "GearP".equals("GearP") is true, so this always
	 * returns true.
	 */
	public static boolean isSupportDeleteSync() {
		if ("GearG".equals("GearP") || "GearP".equals("GearP")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stored as given, including null; init resets it to an empty string.
	 */
	public static void setCurrentConnectedDevice(String conectedDevice) {
		Log.d(TAG, "setCurrentConnectedDevice : " + conectedDevice);
		sConnectedDevice = conectedDevice;
	}

	public static String getCurrentConnectedDevice() {
		Log.d(TAG, "getCurrentConnectedDevice " + sConnectedDevice);
		return sConnectedDevice;
	}

	public static boolean getSupportReadDeleteACK() {
		return sSupportReadDeleteAck;
	}

	/**
	 * Caches the flag and persists it; init reloads it through
	 * SAAccessoryPreference.initSupportReadDeleteACK.
	 */
	public static void setSupportReadDeleteACK(Context context, boolean enable) {
		sSupportReadDeleteAck = enable;
		SAAccessoryPreference.setSupportReadDeleteACK(context, enable);
	}
}
