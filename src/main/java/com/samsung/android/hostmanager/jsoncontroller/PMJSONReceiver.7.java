package com.samsung.android.hostmanager.jsoncontroller;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.MyWidgetsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.message.Msg;
import com.samsung.android.hostmanager.message.modules.PMMessage;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.WidgetUtils;
import java.io.File;
import java.util.ArrayList;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import org.json.JSONObject;

public class PMJSONReceiver extends JSONReceiver2 {

	/** Tag for logging */
	private static final String TAG = PMJSONReceiver.class.getSimpleName();

	
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mNotificationBuilder;
	private IWearableApplication mApp;

	private HMSAPSASocket.FileTransfer fileTransferListener;

	/**
	 * Requests the app list again from the device with an unsecured message, then clears any
	 * pending update entry for the package.
	 */
	private void dataRecoveryAtError(String deviceId, String packageName) {
        Log.d(TAG, "dataRecoveryAtError, send MGR_WAPPSLIST_REQ");
		JSONObject jsonRequestAppList = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ,
				deviceId);
        JSONSender.getInstance().sendNotSecureMessage(jsonRequestAppList.toString());

        PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = prefs.edit();
        SharedPreferences   preferencescount = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_hm_shared_preference",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorcount = preferencescount.edit();
        // Everything below runs only if the package was still pending in the update list.
        if(prefs.contains(packageName)) {
            editer.remove(packageName);
            editer.apply();
            //here we have to decrement the value in tipcard count.
            String value = preferencescount.getString("app_update_tip_app_count_show",null);
            if(value!=null){
                int  tmpvalue = Integer.parseInt(value);
                // The tip card count is only decremented while above zero, so it never goes
                // negative. A non-numeric stored value throws NumberFormatException.
                if(tmpvalue >0){
                    tmpvalue = tmpvalue - 1;
                    editorcount.putString("app_update_tip_app_count_show",String.valueOf(tmpvalue));
                    editorcount.apply();
                }
            }
            Message msg = HMSetupHandler.getInstance().obtainMessage(9001);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            msg.setData(bundle);
            msg.sendToTarget();

            Message msg1 = HMSetupHandler.getInstance().obtainMessage(9002);
            Bundle bundle1 = new Bundle();
            bundle1.putString("isInstalled", "false");
            msg1.setData(bundle);
            msg1.sendToTarget();
        }
    }

	/**
	 * When the store version and members checks both pass, the code is moved into a range at or
	 * below -10000, e.g. -5 becomes -10005, 0 becomes -10000 and 5 becomes -10010. Otherwise it is
	 * returned unchanged.
	 */
	private int returnErrorForSamsungMem(int code) {
		if(CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 420301110) &&
                CommonUtils.isSamsungMembersInstalled(HMApplication.getAppContext())) {
			if(code < 0) {
				// keep negative number
				code = code - 10000;
			} else {
				// make negative number
				code = (code + 10000) * -1;
			}
		}
		Log.d(TAG, "returnErrorForSamsungMem return code(" + code + ")");
		return code;
	}

	public void removeProviderApp(String hPackageName) {
		Log.d(TAG, "removeProviderApp(" + hPackageName +")");

		String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		boolean isFromAppStore = false;
		// The from-store flag is read and then cleared, so it applies only to the next removal.
		// With no package manager the flag counts as false and the uninstall may go ahead.
		IPackageManager pm = getPMInstance(deviceId);
		if(pm != null) {
			isFromAppStore = pm.IsFromAppStore();
			pm.setFromAppStore(false);
		}

		Log.d(TAG, "removeProviderApp(" + hPackageName + ") - isFromAppStore :"
                + isFromAppStore);
		
		// The phone-side provider is uninstalled only when the removal did not come from the
		// store, the package is installed, and it is not the retail package.
		if(!isFromAppStore){
			if(CommonUtils.isInstalledApplication(HMApplication.getAppContext(), hPackageName)){
                if (!CommonUtils.getRetailPackageName().equals(hPackageName)) {
                    Uri packageURI = Uri.parse("package:" + hPackageName);

                    Log.d(TAG, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + packageURI.getPath());

                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // With no activity to handle ACTION_DELETE, the uninstall is skipped and only
                    // the stack trace is printed.
                    try {
                        HMApplication.getAppContext().startActivity(uninstallIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "removeProviderApp(), try to uninstall retailMode. skip the uninstallation.");
                }
			}else{
				Log.d(TAG, "removeProviderApp(" + hPackageName + ") is not installed.");
			}
		}

	}
	

	private void showMasterAppInstallDialog(String masterAppName, String installedAppName, String deeplink){
		Log.d(TAG, "showMasterAppInstallDialog(" + masterAppName + ", "+ installedAppName+", "+deeplink+")" );
		// If any value is null, nothing is broadcast.
		if(masterAppName==null || installedAppName==null || deeplink==null){
			Log.d(TAG, "showMasterAppInstallDialog()-->Inavlid info." );
			return;
		}
		Intent intent = new Intent("com.samsung.android.gearoplugin.ACTION_MASTER_APP_INSTALL_NOTI");
		intent.putExtra("masterAppName", masterAppName);
		intent.putExtra("installedAppName", installedAppName);
		intent.putExtra("deeplink", deeplink);
		BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
	}
	
	public HMSAPSASocket.FileTransfer getFileTransferListener() {
		return fileTransferListener;
	}
		
	/**
	 * Posts an ongoing download notification at 0 of 100 that alerts only once. The app must be
	 * non-null.
	 */
	public void setNotificationBuilder(IWearableApplication app) {

		mNotificationBuilder = new NotificationCompat.Builder(HMApplication.getAppContext());
        // Titles are cut to 23 characters, or 16 on API 24 and above.
        int maxTitleLen =23;
        if(Build.VERSION.SDK_INT >= 24){
            maxTitleLen = 16;
        }
        mApp = app;
        File ff = null;
        if(app.getImagePath() != null) {
           ff = new File(app.getImagePath()); 
        }
        // The app's image is used as the large icon only if its file exists.
        if(ff != null && ff.exists()) {
            Bitmap icon = CommonUtils.decodeFile(ff);
            mNotificationBuilder.setLargeIcon(icon);
            mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(
                            app.getName(),maxTitleLen)).setSmallIcon(R.drawable.download_anim)
                    .setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%")
                    .setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text))
                    .setOngoing(true)
                    .setProgress(100, 0, false)
                    .setOnlyAlertOnce(true);
        } else {
                mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(
                                app.getName(),maxTitleLen)).setSmallIcon(R.drawable.download_anim)
                        .setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%")
                        .setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text))
                        .setOngoing(true)
                        .setProgress(100, 0, false)
                        .setOnlyAlertOnce(true);
            // Without an app image, pre-Lollipop devices get the download frame as the large icon,
            // and only if it is larger than the notification icon size.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                    AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0))
            {
                Bitmap icon = CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0);
                mNotificationBuilder.setLargeIcon(icon);
            }

        }
        // Android O and above require a channel. Older versions ignore it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
		// The manager is fetched once and reused.
		if(mNotifyManager==null){
			mNotifyManager = (NotificationManager)HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notify("key_content_transferred", 5568, mNotificationBuilder.build());
	}



	/** Handles MGR_WAPPS_UNINSTALL_RES.
	 *  params["result"] : "failure" if uninstallation failed.*/
	private void HandleWappsUninstallResultResponse(JSONObject data, String deviceId) throws Exception{
		Log.i(TAG,"HandleWappsUninstallResultResponse()");
		Msg msg = PMMessage.MGR_WAPPS_UNINSTALL_RES;
		try{
			int returnCode = (Integer)JSONUtil.fromJSON(data, "reason");
			String packageName = (String)JSONUtil.fromJSON(data, "result");
                        String companion_packageName = (String)JSONUtil.fromJSON(data, "companion_packageName");
                        int errorCode=0;
                        
                          // errorcode is optional. If reading it fails, it stays 0 and only the
                          // reason decides the outcome.
                          try{

                              errorCode =(Integer)JSONUtil.fromJSON(data, "errorcode");
                          }catch (Exception e) {
                            e.printStackTrace();
                         }

                        // Always false on this path, because this response comes back from the
                        // watch.
                        boolean UnInstall_Intiated_from_Gear=false;
                        

			Log.d(TAG,"HandleWappsUninstallResultResponse(), package name = "+packageName+", returnCode = "+returnCode+",errorCode = "+errorCode);


			// "result" carries the package name. A value of "failure", or no value, means there is
			// nothing to handle.
			if("failure".equals(packageName) || packageName == null) {
				Log.d(TAG, "HandleWappsUninstallResultResponse(), Response needn't to be handled or, uninstalled due to sync after gear switch.");
			} else if(returnCode ==1 ||returnCode ==3) {
				/** success case */
				handleWappsUninstallSuccess(packageName, deviceId, UnInstall_Intiated_from_Gear,companion_packageName);
			} else if(errorCode==3)
                        {
                            handleWappsUninstallSuccess(packageName, deviceId, UnInstall_Intiated_from_Gear,companion_packageName);
                        }
                         else {
				handleWappsUninstallFailure(packageName, deviceId);
			}

		}catch(JSONException e){
			Log.d(TAG,"HandleWappsUninstallResultResponse(), invalid JSON response message.");
			e.printStackTrace();
		}
	}

	private void removeWidget(String deviceID, String packageName){
		Log.d(TAG,"going to remove Widget packageName: "+packageName);
		SetupManager setupmgr = ManagerUtils.getSetupMgr(deviceID);
		ArrayList<MyWidgetsSetup> widgetList = setupmgr.getMyWidgetsSetupList();
        int counter = 0;
		if(widgetList!=null){
			// Removal walks a clone so the original list can be edited without a
			// ConcurrentModificationException. The counter is the item's index in the original
			// list and advances only for kept items, because each removal shifts later items down.
			// For example, removing A from [A, B, A] removes index 0, keeps B at index 0 (counter
			// becomes 1), then removes index 1.
			ArrayList<MyWidgetsSetup> tempList = (ArrayList)widgetList.clone();
			if(tempList != null){
				for(MyWidgetsSetup item : tempList)
				{
					if(item.getmPackageName() != null && item.getmPackageName().equals(packageName))
					{
						widgetList.remove(counter);
					}
					else
					{
						counter++;
					}
				}
			} else{
                Log.d(TAG,"cloning did not happen properly.");
            }
			// finally update the widget list in xml file.
			String filePath = setupmgr.getDataFullPath()+ "widgetlist.xml";
			// The list is rewritten even when no entry matched. Write errors are only printed.
			try {
				WidgetUtils.writeWidgetsListToXML(filePath, widgetList);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
	}
    public void handleWappsUninstallSuccess(String bPackageName, String deviceId, boolean UnInstall_Intiated_from_Gear,String companion_packageName)
    {
        try
        {
            handleWappsUninstallSuccess(bPackageName, deviceId, UnInstall_Intiated_from_Gear);
			// also uninstall the companion provider app from the phone
            if (companion_packageName!=null&&!companion_packageName.equals("null"))
		    {
		        // The companion is removed only if the uninstalled watch app is its consumer.
		        if (CommonUtils.isConsumerOfCompanion(HMApplication.getAppContext(), bPackageName, companion_packageName))
		        {
		            removeProviderApp(companion_packageName);
		        }
		        else
		        {
		            Log.d(TAG, "handleWappsUninstallSuccess : is not consumer of this companion");
		        }
		    }
            else
            {
             Log.d(TAG, "handleWappsUninstallSuccess : Companion_packageName is null");
            }    
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
