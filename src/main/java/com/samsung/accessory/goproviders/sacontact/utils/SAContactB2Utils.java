package com.samsung.accessory.goproviders.sacontact.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sacontact.db.SAContactDBManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class SAContactB2Utils {

    private static final String TAG = "SAContactUtils";
    public static final int JB43_SDK = 18;
    public static final String CONTACTS_SHARED_PREFERENCE = "contacts_shared_preference";
    public static final String CONTACTS_DEFAULT_ACCOUNT = "contacts_default_account_preference";
    public static final String CONTACTS_DEFAULT_ACCOUNT_FOR_SALOGGING = "contacts_default_account_pref_for_sa_logging";
    public static final int FAKE_QUERY_CNT = 30;

    public static final String NO_DEFAULT_ACCOUNT = "EMPTY";
    public static final String SA_LOGGING_SETTING_SCREEN_ID = "609";
    public static final String SA_LOGGING_SETTING_SAVE_CONTACTS_LOCATION = "6030";
    public static final String SA_LOGGING_SETTING_SELECT_LOCATION = "6028";
    public static final String SA_LOGGING_SETTING_ADD_ACCOUNT = "6029";
    public static final String SA_LOGGING_SETTING_UPBUTTON = "1000";

    private static final String SYNC_DEFAULT_ACCOUNT_COMPLETED = "sync_default_account_completed";
    private static final String SYNC_COMPLETED = "1";

    public static final class AccountType {
        public static final String DEVICE = "vnd.sec.contact.phone";
        public static final String SAMSUNG = "com.osp.app.signin";
        public static final String GOOGLE = "com.google";
        public static final String EXCHANGE_AOSP = "com.android.exchange";
        public static final String EXCHANGE_GOOGLE = "com.samsung.android.exchange";
        public static final String EXCHANGE_GOOGLE_GM = "com.google.android.gm.exchange";
        public static final String SHAREPOINT = "com.android.sharepoint";
        public static final String TMOACCOUNT = "vnd.tmobileus.contact.phone";
        public static final String SEVEN = "com.seven.Z7.work";
        public static final String DOCOMO = "com.android.nttdocomo";
        public static final String AUID = "com.kddi.ast.auoneid";
    }

    public static class AccountItem {
        public String accountName;
        public String accountType;
        public String accountLabel;

        @Override
        public String toString() {
            return accountName + "/" + accountType;
        }
    }
    private static final Uri DEFAULT_STORAGE_URI = Uri.parse(
            "content://com.samsung.android.provider.contacts.defaultstorage/getdefaultstorage");
    private static final String PREF_VALUE_NOT_EXIST = "NOT_EXIST";

    private static final String BNR_HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";

    private static final String GEARO_NAME = "com.samsung.android.gearoplugin";
    private static final double GEAR_OS_VERSION_4_0 = 4.0;

    private static final String STRINGIFY_SEPARATOR = "\u0001";
    private static final Pattern STRINGIFY_SEPARATOR_PAT = Pattern.compile(Pattern.quote(STRINGIFY_SEPARATOR));

    private static int sSDK;
    private static String sPackageName;
    private static SharedPreferences sPrefs;
    private static boolean sIsInitialized;

    private static void initialize() {
        sSDK = android.os.Build.VERSION.SDK_INT;
        if(HMApplication.getAppContext() != null) {
            sPackageName = HMApplication.getAppContext().getApplicationContext().getPackageName();
            SAContactB1SecLog.d(TAG, "initialize sPackageName = " + sPackageName);
            if (FileEncryptionUtils.isUserUnlocked(HMApplication.getAppContext().getApplicationContext())) {
                sPrefs = HMApplication.getAppContext().getApplicationContext().getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);
                sIsInitialized = true;
            }
        }
        registerPrefValueSALog(CONTACTS_DEFAULT_ACCOUNT_FOR_SALOGGING, SA_LOGGING_SETTING_SAVE_CONTACTS_LOCATION);
    }
    public static int getSDK() {
        if (!sIsInitialized) {
            initialize();
        }
        return sSDK;
    }

    public static void flushOldFiles() {
        String mRootDirectory = "/Android/data/com.samsung.accessory.contacts";
        String mPath = Environment.getExternalStorageDirectory().getPath() + mRootDirectory;

        File lFile = new File(mPath);
        if(lFile != null && lFile.isDirectory() && lFile.exists()) {
            try {
                File[] files = lFile.listFiles();
                if(files != null) {
                    for(File file : files) {
                        if(file != null) {
                            file.delete();
                        }
                    }
                }
            } catch (NullPointerException ex) {
                SAContactB1SecLog.e(TAG, "File Null Point Exception" +ex.getMessage());
            }
        }
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    public static void cancelMissedCallsNotification() {
        SAContactB1SecLog.i(TAG, "inside cancelMissedCallsNotification");
        try {

            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            Object phoneService = getServiceMethod.invoke(null, "phone");

            Class<?> itelephony = Class.forName("com.android.internal.telephony.ITelephony");
            Class clazz = null;

            for (Class innerClass : itelephony.getDeclaredClasses()) {
                if (innerClass.getSimpleName().equals("Stub")) {
                    clazz = innerClass;
                    break;
                }
            }

            if (clazz != null) {
                Class<?> pInternalStub = Class.forName("android.os.IBinder");
                Method asInterfaceMethod = clazz.getDeclaredMethod("asInterface", pInternalStub);

                Object iInstance = asInterfaceMethod.invoke(null, phoneService);

                if (iInstance != null) {
                    SAContactB1SecLog.i(TAG, " cancelMissedCallsNotification");
                    Method cancelMissedCallsNotification = iInstance.getClass().getMethod("cancelMissedCallsNotification");
                    cancelMissedCallsNotification.invoke(iInstance);
                } else {
                    SAContactB1SecLog.e(TAG, "Telephony service is null, can't call cancelMissedCallsNotification");
                }
            } else {
                SAContactB1SecLog.e(TAG, "Unable to locate ITelephony.Stub class!");
            }
        } catch (ClassNotFoundException ex) {
            SAContactB1SecLog.e(TAG, "Failed to clear missed calls notification due to ClassNotFoundException!", ex);
        } catch (InvocationTargetException ex) {
            SAContactB1SecLog.e(TAG, "Failed to clear missed calls notification due to InvocationTargetException!", ex);
        } catch (NoSuchMethodException ex) {
            SAContactB1SecLog.e(TAG, "Failed to clear missed calls notification due to NoSuchMethodException!", ex);
        } catch (Throwable ex) {
            SAContactB1SecLog.e(TAG, "Failed to clear missed calls notification due to Throwable!"+ ex.getMessage());
        }
    }

    public static boolean isSamsungDevice() {
        if(isSamsungGEDModel()) {
            return false;
        }

        return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    // Samsung-made models that are handled like non-Samsung (GED) devices
    private static boolean isSamsungGEDModel() {
        final String model = Build.MODEL;
        if (model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G"))) {
            return true;
        }
        return false;
    }

    public static boolean isAndroidVersionBelow18() {
        return android.os.Build.VERSION.SDK_INT < 18 ? true : false;
    }

    public static ArrayList<File> SortFiles(String dirPath) {
        File fileList[];
        FilesComparer[] compareFiles;
        ArrayList<File> listFiles = new ArrayList<File>();

        SAContactB1SecLog.v(TAG, "Utils SortFiles: " + dirPath);
        try {
            File fDir = new File(dirPath);
            if (fDir != null && fDir.exists()) {
                fileList = fDir.listFiles();

                if (fileList != null) {
                    compareFiles = new FilesComparer[fileList.length];

                    for (int i = 0; i < fileList.length; i++) {
                        compareFiles[i] = getFilesComparer(fileList[i]);
                    }

                    Arrays.sort(compareFiles);
                    for (int j = 0; j < compareFiles.length; j++) {
                        listFiles.add(compareFiles[j].file);
                        SAContactB1SecLog.v(TAG, j + " : " + compareFiles[j].file.getName());
                    }
                }
            }
        } catch (ClassCastException e) {
            SAContactB1SecLog.e(TAG, "Exception ClassCastException: " + e.getMessage());
        }
        return listFiles;
    }

    private static class FilesComparer implements Comparable<FilesComparer> {
        public FilesComparer(File f) {
            file = f;
            timeStamp = f.lastModified();
            SAContactB1SecLog.i(TAG, f.getName() + ", " + timeStamp);
        }

        @Override
        public int compareTo(FilesComparer another) {
            long argTimeStamp = another.timeStamp;

            if (timeStamp < argTimeStamp) {
                return -1;
            } else if (timeStamp > argTimeStamp) {
                return 1;
            } else {
                return 0;
            }
        }

            File file;
        long timeStamp;
    }

    public static FilesComparer getFilesComparer(File f) {
        return new FilesComparer(f);
    }

    public static boolean isAPIVersionMoreThen20() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isAPIVersionMoreThen22() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static void cancelMissedCallNotificationsAboveL(Context mContext) {
        TelecomManager telecom = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        telecom.cancelMissedCallsNotification();
    }

    public static List<AccountItem> getAccountList(Context context) {
        if(context == null) {
            SAContactB1SecLog.e(TAG, "getAccountList context is NULL");
            return null;
        }
        long startTime = System.nanoTime();

        final AccountManager mAccountManager = AccountManager.get(context);
        final Account[] accounts = mAccountManager.getAccounts();

        final AuthenticatorDescription[] auths = mAccountManager.getAuthenticatorTypes();
        final List<AccountItem> contactWritableAccounts = new ArrayList<AccountItem>();
        final AccountItem deviceAccItem = new AccountItem();
        int count = -1;

        if (isSamsungDevice()) {
            deviceAccItem.accountName = AccountType.DEVICE;
            deviceAccItem.accountType = AccountType.DEVICE;
            deviceAccItem.accountLabel = context.getString(R.string.account_phone);
            contactWritableAccounts.add(deviceAccItem);
        } else {
            final Cursor c = context.getContentResolver().query(
                    ContactsContract.Settings.CONTENT_URI,
                    new String[] { ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE },
                    null, null, null);

            if (c != null) {
                count = c.getCount();
                if (count > 0) {
                    c.moveToFirst();
                    final String firstAccountName = c.getString(c.getColumnIndex(ContactsContract.Settings.ACCOUNT_NAME));
                    final String firstAccountType = c.getString(c.getColumnIndex(ContactsContract.Settings.ACCOUNT_TYPE));

                    SAContactB1SecLog.d(TAG, "getAccountList firstAccountName =" + firstAccountName);
                    SAContactB1SecLog.d(TAG, "getAccountList firstAccountType =" + firstAccountType);

                    if(isGEDDeviceAccount(firstAccountType)) {
                        SAContactB1SecLog.d(TAG, "getAccountList do not make OEM");
                    } else {
                        deviceAccItem.accountName = firstAccountName;
                        deviceAccItem.accountType = firstAccountType;
                        deviceAccItem.accountLabel = context.getString(R.string.account_phone);
                        contactWritableAccounts.add(deviceAccItem);
                    }
                } else {
                    SAContactB1SecLog.d(TAG, "Cursor count is Zero");
                }
                c.close();
            }
        }

        for (final Account account : accounts) {
            final AuthenticatorDescription auth = findAuthenticator(auths, account.type);
            if (auth == null) {
                SAContactB1SecLog.w(TAG, "No authenticator found for type=" + account.type + ", ignoring it.");
            } else if (isSamsungDevice()) {
                if (isSamsungDeviceAccount(account.type)) {
                    final AccountItem accItem = new AccountItem();
                    final CharSequence label = getResourceText(context, auth.packageName, auth.labelId, account.type);
                    if (label != null) {
                        accItem.accountLabel = label.toString();
                    } else {
                        accItem.accountLabel = null;
                    }
                    accItem.accountName = account.name;
                    accItem.accountType = account.type;
                    contactWritableAccounts.add(accItem);
                }
            } else {
                if (isGEDDeviceAccount(account.type)) {
                    final AccountItem accItem = new AccountItem();
                    final CharSequence label = getResourceText(context, auth.packageName, auth.labelId, account.type);
                    if (label != null) {
                        accItem.accountLabel = label.toString();
                    } else {
                        accItem.accountLabel = null;
                    }
                    accItem.accountName = account.name;
                    accItem.accountType = account.type;
                    contactWritableAccounts.add(accItem);
                }
            }
        }
        if (count == 0 && contactWritableAccounts.isEmpty()) {
            SAContactB1SecLog.d(TAG, "getAccountList firstAccount is NULL");
            deviceAccItem.accountName = null;
            deviceAccItem.accountType = null;
            deviceAccItem.accountLabel = context.getString(R.string.account_phone);
            contactWritableAccounts.add(deviceAccItem);
        }

        for(int i = 0 ; i < contactWritableAccounts.size() ; i++) {
            SAContactB1SecLog.d(TAG, "contactWritableAccounts(" + i + ")=" + contactWritableAccounts.get(i).accountName + ", " + contactWritableAccounts.get(i).accountType + ", " + contactWritableAccounts.get(i).accountLabel);
        }
        long endTime = System.nanoTime();
        SAContactB1SecLog.d(TAG, "Total time = " + (int) (endTime - startTime)/1000000 + "ms");

        return contactWritableAccounts;
    }

    private static boolean isSamsungDeviceAccount(String accountType) {
        return AccountType.GOOGLE.equals(accountType) || AccountType.EXCHANGE_AOSP.equals(accountType) || AccountType.EXCHANGE_GOOGLE.equals(accountType)
                || AccountType.EXCHANGE_GOOGLE_GM.equals(accountType) || AccountType.SHAREPOINT.equals(accountType)
                || AccountType.TMOACCOUNT.equals(accountType) || AccountType.SEVEN.equals(accountType) || AccountType.SAMSUNG.equals(accountType)
                || AccountType.DOCOMO.equals(accountType) || AccountType.AUID.equals(accountType);
    }

    private static boolean isGEDDeviceAccount(String accountType) {
        return AccountType.GOOGLE.equals(accountType) || AccountType.EXCHANGE_AOSP.equals(accountType)
                || AccountType.EXCHANGE_GOOGLE.equals(accountType) || AccountType.EXCHANGE_GOOGLE_GM.equals(accountType);
    }

    private static AuthenticatorDescription findAuthenticator(final AuthenticatorDescription[] auths, final String accountType) {
        for (final AuthenticatorDescription auth : auths) {
            if (accountType.equals(auth.type)) {
                return auth;
            }
        }
        return null;
    }

    private static CharSequence getResourceText(Context context, String packageName, int resId, String defaultValue) {
        CharSequence text = null;
        if (resId != -1 && packageName != null) {
            final PackageManager pm = context.getPackageManager();
            if (pm != null) {
                text = pm.getText(packageName, resId, null);
            }
        } else if (resId != -1) {
            text = context.getText(resId);
        } else {
            text = defaultValue;
        }
        return text;
    }

    public static boolean isPowerSavingMode() {
        SharedPreferences bnr_hm_pref = HMApplication.getAppContext()
                .getSharedPreferences(BNR_HM_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String modeStatus = bnr_hm_pref.getString("ups_mode_status_pref", "0");
        int modeStatusNum = Integer.parseInt(modeStatus);
        SAContactB1SecLog.e(TAG, "isPowerSavingMode value="+modeStatusNum);
        if (modeStatusNum > 1) {
            return true;
        }
        return false;
    }

    public static void initializeDefaultAccount(Context context) {
        SAContactB1SecLog.d(TAG, "initializeDefaultAccount");
        SharedPreferences pref = context.getSharedPreferences(CONTACTS_SHARED_PREFERENCE, Context.MODE_PRIVATE);

        if (isSamsungDevice()) {
            String defaultAccountSyncCompleted = pref.getString(SYNC_DEFAULT_ACCOUNT_COMPLETED, null);
            if (TextUtils.isEmpty(defaultAccountSyncCompleted) || !SYNC_COMPLETED.equals(defaultAccountSyncCompleted)) {
                readDefaultAccountFromContactsApp(context, pref);
            }
        }

        String defaultAccount = pref.getString(CONTACTS_DEFAULT_ACCOUNT, NO_DEFAULT_ACCOUNT);
        SAContactB1SecLog.d(TAG, "initializeDefaultAccount defaultAccount = " + defaultAccount);
        if (!TextUtils.equals(NO_DEFAULT_ACCOUNT, defaultAccount)) {
            String toAccountName = null;
            String toAccountType = null;
            if (TextUtils.isEmpty(defaultAccount) == false) {
                StringTokenizer st = new StringTokenizer(defaultAccount, "/");
                if(st.hasMoreElements()) {
                    toAccountName = st.nextToken();
                }
                if(st.hasMoreElements()) {
                    toAccountType = st.nextToken();
                }
            }

            if(!TextUtils.isEmpty(toAccountName) && !TextUtils.isEmpty(toAccountType)) {
                List<AccountItem> result = getAccountList(context);

                if (result != null) {
                    for (AccountItem item : result) {
                        if (toAccountName.equals(item.accountName) && toAccountType.equals(item.accountType)) {
                            SAContactB1SecLog.d(TAG, "initializeDefaultAccount - Find same account");
                            return;
                        }
                    }
                }
            }
        }

        if (isSamsungDevice()) {
            AccountItem accItem = new AccountItem();
            accItem.accountType = AccountType.DEVICE;
            accItem.accountName = AccountType.DEVICE;
            if (pref.edit().putString(CONTACTS_DEFAULT_ACCOUNT, accItem.toString()).commit()) {
                updatePrefSALog(pref, accItem.accountType);
                SAContactB1SecLog.d(TAG, "initializeDefaultAccount DefaultAccount is DEVICE");
            } else {
                SAContactB1SecLog.d(TAG, "initializeDefaultAccount Failed to set DefaultAccount");
            }
        } else {
            List<AccountItem> result = getAccountList(context);
            if (result != null && !result.isEmpty()) {
                if (pref.edit().putString(CONTACTS_DEFAULT_ACCOUNT, result.get(0).toString()).commit()) {
                    updatePrefSALog(pref, result.get(0).accountType);
                    SAContactB1SecLog.d(TAG, "initializeDefaultAccount DefaultAccount is " + result.get(0).toString());
                } else {
                    SAContactB1SecLog.d(TAG, "initializeDefaultAccount Failed to set DefaultAccount");
                }
            }
        }
    }

    private static void readDefaultAccountFromContactsApp(Context context, SharedPreferences pref) {
        SAContactB1SecLog.d(TAG, "readDefaultAccountFromContactsApp");
        String spValueFromContacts = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DEFAULT_STORAGE_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                spValueFromContacts = cursor.getString(0);
                SAContactB1SecLog.d(TAG, "readDefaultAccountFromContactsApp spValueFromContacts=" + spValueFromContacts);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (TextUtils.isEmpty(spValueFromContacts) == false) {
            String[] list = STRINGIFY_SEPARATOR_PAT.split(spValueFromContacts, 3);
            if (list.length < 3) {
                throw new IllegalArgumentException("Invalid string : " + spValueFromContacts);
            } else {
                AccountItem accItem = new AccountItem();
                accItem.accountType = list[1];
                accItem.accountName = list[0];
                pref.edit().putString(CONTACTS_DEFAULT_ACCOUNT, accItem.toString()).apply();
            }
        }
        pref.edit().putString(SYNC_DEFAULT_ACCOUNT_COMPLETED, SYNC_COMPLETED).apply();
    }

    private static boolean isGearO() {
        if (!sIsInitialized) {
            initialize();
        }
        return GEARO_NAME.equals(sPackageName);
    }
    private static double mGearOSVersion = 1000;
    public static boolean isSupportCacheDB() {
        if (!sIsInitialized) {
            initialize();
        }
        return !isGearO() || (mGearOSVersion >= GEAR_OS_VERSION_4_0)? true : false;
    }
    public static boolean isSupportMDCFeature() {
        if (!sIsInitialized) {
            initialize();
        }
        return !isGearO() || (mGearOSVersion >= GEAR_OS_VERSION_4_0)? true : false;
    }

    private static boolean getPrefLogSyncEnabled() {
        if (!sIsInitialized) {
            initialize();
        }
        boolean prefVal = true;
        if (sPrefs != null) {
            prefVal = sPrefs.getBoolean("sync_log_enabled", false);
        } else {
            SAContactB1SecLog.i(TAG, "getPrefLogSyncEnabled sPrefs is NULL");
        }
        return prefVal;
    }

    public static void resetPrefSyncValue() {
        if (!sIsInitialized) {
            initialize();
        }
        if (sPrefs != null) {
            SharedPreferences.Editor sharedEditor = sPrefs.edit();
            sharedEditor.remove("sync_log_enabled");
            sharedEditor.apply();
        } else {
            SAContactB1SecLog.i(TAG, "resetPrefSyncValue sPrefs is NULL");
        }
    }

   public static boolean isLogSyncEnabled() {
        boolean isEnabled = true;
        if (isSupportMDCFeature()) {
            isEnabled = getPrefLogSyncEnabled();
			SAContactB1SecLog.d(TAG, "isLogSyncEnabled : "+isEnabled);
        }
        return isEnabled;
    }

    public static void insertSALog(String screenID, String event) {
        SAContactB1SecLog.d(TAG, "screenID = " + screenID + " / event = " + event);
        if (screenID != null) {
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenID)
                    .setEventName(event)
                    .build());
        }
    }

    public static void insertSALog(String screenID, String event, String detail) {
        SAContactB1SecLog.d(TAG, "screenID = " + screenID + " / event = " + event + " / detail = " + detail);
        if (screenID != null) {
            Map<String, String> customDimen = new HashMap<String, String>();
            customDimen.put("det", detail);
            SamsungAnalytics.getInstance().sendLog(new LogBuilders.EventBuilder()
                    .setScreenView(screenID)
                    .setEventName(event)
                    .setDimension(customDimen)
                    .build());
        }
    }

    private static void registerPrefValueSALog(String prefName, String key) {
        LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
        sPrefBuilder.addKey(prefName, key);
        SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
    }

    public static void updatePrefSALog(SharedPreferences pref, String accountType) {
        String str = null;
        if (!TextUtils.isEmpty(accountType)) {
            switch (accountType) {
            case AccountType.DEVICE:
                str = "a";
                break;
            case AccountType.GOOGLE:
                str = "b";
                break;
            case AccountType.SAMSUNG:
                str = "c";
                break;
            default :
                str = "d";
                break;
            }
        } else {
            str = "d";
        }
        if (pref != null) {
            pref.edit().putString(CONTACTS_DEFAULT_ACCOUNT_FOR_SALOGGING, str).apply();
        }
    }

    public static void updateGearOSVesrion() {
        try {
            String ver = CommonUtils.getGearOSVersion(CommonUtils.getConnectedGearID());
            if (TextUtils.isEmpty(ver)) {
                mGearOSVersion = 1000;
            } else {
                mGearOSVersion = Double.valueOf(ver.substring(0, 3));
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            mGearOSVersion = 1000;
        }
        String gearOSVersion = getPrefGearOSVersion();
        SAContactB1SecLog.d(TAG, "updateGearOSVesrion gearOSVersion(pref) = " + gearOSVersion);
        if (PREF_VALUE_NOT_EXIST.equals(gearOSVersion)
                && mGearOSVersion >= GEAR_OS_VERSION_4_0
                && mGearOSVersion < 1000) {
            SAContactB1SecLog.d(TAG, "updateGearOSVesrion isFOTATo40 is true");
            isFOTATo40 = true;
            setPrefGearOSVersion();
        }
    }

    public static boolean isBTConnected() {
        return ICHostManager.getInstance().getConnectedByDeviceID(CommonUtils.getConnectedGearID()) == 2;
    }

    private static void setPrefGearOSVersion() {
        if (!sIsInitialized) {
            initialize();
        }
        if (sPrefs != null) {
            SharedPreferences.Editor sharedEditor = sPrefs.edit();
            sharedEditor.putString("pref_gear_os_version", String.valueOf(mGearOSVersion));
            sharedEditor.apply();
        } else {
            SAContactB1SecLog.i(TAG, "setPrefGearOSVersion sPrefs is NULL");
        }
    }

    private static String getPrefGearOSVersion() {
        if (!sIsInitialized) {
            initialize();
        }
        String prefVal = "";
        if (sPrefs != null) {
            prefVal = sPrefs.getString("pref_gear_os_version", PREF_VALUE_NOT_EXIST);
        } else {
            SAContactB1SecLog.i(TAG, "getPrefLogSyncEnabled sPrefs is NULL");
        }
        return prefVal;
    }

    private static boolean isFOTATo40 = false;
    public static boolean needResetTimeStampForContacts() {
        if (!isGearO() || !isFOTATo40) {
            return false;
        }
        if (!sIsInitialized) {
            initialize();
        }
        SAContactB1SecLog.d(TAG, "needResetTimeStampForContacts time stamp is reset");
        SAContactDBManager.getInstance().reset();

        if (sPrefs != null) {
            SharedPreferences.Editor sharedEditor = sPrefs.edit();
            sharedEditor.remove("lastUpdatedTime");
            sharedEditor.remove("lastUpdatedTime_contacts_db");
            sharedEditor.remove("raw_contact_list");
            sharedEditor.remove("raw_contact_list_sp");
            sharedEditor.apply();
        } else {
            SAContactB1SecLog.i(TAG, "needResetTimeStampForContacts sPrefs is NULL");
        }
        isFOTATo40 = false;
        return true;
    }

    public static void setIsFOTAto40(boolean flag) {
        isFOTATo40 = flag;
    }

    public static int getMissedCallCount(Context context) {
        String select = "type = 3" + " AND " + "new = 1" + " ";
        Cursor cursor = null;
        int missedCallCount = -1;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID }, select, null, null);
            if (cursor != null) {
                missedCallCount = cursor.getCount();
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        SAContactB1SecLog.i(TAG, "missedCallCount : " + missedCallCount);
        return missedCallCount;
    }
}
