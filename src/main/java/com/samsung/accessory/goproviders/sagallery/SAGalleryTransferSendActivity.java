/*
 * Runs the phone-side flow for sending images to a connected accessory: it obtains the transfer
 * agent, gets images from a picker or from a share intent, hands them to the agent through
 * checkSendList, and then shows a progress fragment and a list fragment. A launch with the
 * "SAGallery_Share_Image" action first binds the host manager service and requests the agent only
 * over a Bluetooth-type connection; any other launch requests the agent straight from onCreate.
 * The agent callback picks the screen from the agent's current send status. Local broadcasts from
 * the service then drive progress updates, failure dialogs and finishing. A saved-state flag makes
 * a recreated instance forward any picked data and finish instead of starting the flow again.
 */
package com.samsung.accessory.goproviders.sagallery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferringListFragment;
import com.samsung.accessory.goproviders.sagallery.fragment.SAGalleryTransferringProgressFragment;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryTransferFTService;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryDialogActivity;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferAlertDialog;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryTransferDailogUtility;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.util.List;

/**
 * This Activity displays the progress for sending images. Before it shows the
 * progress Dialog, it allows the user to select images from the gallery
 */

public class SAGalleryTransferSendActivity extends Activity {
	private static final String TAG = SAGalleryTransferSendActivity.class.getSimpleName();
	private SAGalleryTransferringProgressFragment mSendDialog;
	private SAGalleryTransferringListFragment mImageSendingListFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private Context mContext;
	/**
	 * Bundle key that onSaveInstanceState always sets to true, so every recreated instance reads
	 * mIsRestarted as true.
	 */
	private static final String KEY_IS_RESTARTED = "is_restarted";

	/**
	 * Request code for the multiple-pick intent; the generic ACTION_PICK path uses 2 instead, and
	 * either code is passed unchanged to checkSendList.
	 */
	public static final int PICK_IMAGE_REQUEST = 1;
	private static final String GalleryPackageName = "com.sec.android.gallery3d";
	private static final String Intent_MIME_TYPE_IMAGE = "image/*";
	private SAGalleryTransferFTService mFTService;
	/**
	 * Set when a picker launch begins and cleared in onActivityResult and onDestroy; while it is
	 * set, further picker launches are ignored and action_activityfinish broadcasts do not finish
	 * the activity.
	 */
	private boolean mPressPicker = false;		// Prevent double clicking
	private boolean mShowOn = false;
	/**
	 * True for a share launch; the agent callback uses it once and clears it, and onPause also
	 * clears it.
	 */
	private boolean mIsStartByShareVia = false;
	private int mServiceStatus;
	private Intent mIntent;
	LinearLayout mFragmentDivider = null;
	private View mCustomActionView = null;
	/**
	 * When true, picker results are stored instead of sent, and the agent callback forwards them
	 * and finishes.
	 */
	private boolean mIsRestarted = false;
	/**
	 * Picker result kept, with its request code, while restarted until the agent callback can
	 * forward it.
	 */
	private Intent mPickedData = null;
	private int mPickedRequestCode = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy; a plain detach broadcast is only
	 * logged.
	 */
	private BroadcastReceiver mDetachedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "mDetachedReceiver - action : " + action);
			if ("android.accessory.device.action.DETACHED".equals(action)) {
				Log.d(TAG, "Device Detached - no action");
			} else if ("com.samsung.android.uhm.db.CONNECTION_UPDATED".equals(action)) {
				// A missing extra reads as 0, so only an explicit value of 1 finishes the
				// activity.
				int isConnected = intent.getIntExtra("conntected", 0);
				if (isConnected == 1) {
					Log.d(TAG, "Device Detached - finish service");
					finish();
				}
			}
		}
	};

	/**
	 * Receives the agent asked for in bindFTService and chooses between three paths: fresh launch,
	 * share launch or restored instance.
	 */
	private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
		@Override
		public void onAgentAvailable(SAAgentV2 agent) {
			Log.d(TAG, "RequestAgentCallback : onAgentAvailable");

			mFTService = (SAGalleryTransferFTService) agent;
			mFTService.setNeedCloseConnection(false);
			if (null != mFTService) {
				mFTService.setSendingClass(SAGalleryTransferSendActivity.class);
			}

			// Fresh launch: a transfer that is sending or waiting on a replace decision reattaches
			// to the progress screen, while low memory, failure and preparing add their matching
			// dialog over it. Any other status opens the picker.
			if (mIsRestarted == false) {
				if (mIsStartByShareVia == false) {
					if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.SENDING
							|| mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.SHOWING_REPLACE_DIALOG) {
						showDialog();
					} else if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.LOW_MEMORY) {
						Log.d(TAG, "show LowMemory Dialog");
						showDialog();
						// Show LowMemory Dialog
						SAGalleryTransferDailogUtility.getInstance().showLowMemoryDialog(
								SAGalleryTransferSendActivity.this, mLowMemDialogButtonClickListener);
					} else if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.FAILED) {
						Log.d(TAG, "show SendFail Dialog");
						showDialog();
						// Show SendFail Dialog
						SAGalleryTransferDailogUtility.getInstance().showSendFailDialog(
								SAGalleryTransferSendActivity.this, mSendFailDialogButtonClickListener);
					} else if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.PREPARING) {
						// Service is preparing to send
						showDialog();
						SAGalleryTransferDailogUtility.getInstance().showPreparingDialog(
								SAGalleryTransferSendActivity.this);
					} else {
						callGalleryImagePicker();
					}
				} else {
					// Share launch: the launching intent goes to the agent with request code 2,
					// the same code as the generic picker path, and then progress is shown.
					if (mIntent != null) {
						if (mFTService != null) {
							mFTService.checkSendList(mIntent, 2);
						}
						showDialog();
					}
					// Cleared so that any later agent callback takes the fresh-launch path.
					mIsStartByShareVia = false;
				}

			} else { // Activity was restored from saved state.
				// Restored instance: forwards a picker result if onActivityResult already stored
				// one, then finishes without reopening the picker or the fragments.
				if (mFTService != null) {
					if (mPickedData != null) {
						mFTService.checkSendList(mPickedData, mPickedRequestCode);
					}
				}
				finish();
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			Log.e(TAG, "Agent initialization error: " + errorCode + ", ErrorMessage: " + errorMsg);
		}
	};

	/**
	 * Every action is first passed to the progress fragment, and some actions then add work of
	 * their own.
	 */
	private BroadcastReceiver mFileProgress = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if (mSendDialog != null)
					mSendDialog.updateProgess(action);
				// For low memory and send failure the progress fragment is told to dismiss its
				// dialog before the matching alert dialog is shown.
				if (action.equalsIgnoreCase("com.samsung.accessory.gallerytransferprovider.action_lowmemdialog")) {
					if (mSendDialog != null)
						mSendDialog.updateProgess("com.samsung.accessory.gallerytransferprovider.action_dismissdialog");
					SAGalleryTransferDailogUtility.getInstance().showLowMemoryDialog(
							SAGalleryTransferSendActivity.this, mLowMemDialogButtonClickListener);
				} else if (action.equalsIgnoreCase("com.samsung.accessory.gallerytransferprovider.action_sendfaildialog")) {
					if (mSendDialog != null)
						mSendDialog.updateProgess("com.samsung.accessory.gallerytransferprovider.action_dismissdialog");
					SAGalleryTransferDailogUtility.getInstance().showSendFailDialog(
							SAGalleryTransferSendActivity.this, mSendFailDialogButtonClickListener);
				} else if (action
						.equalsIgnoreCase("com.samsung.accessory.gallerytransferprovider.action_updateimagelist")) {
					// The list fragment is found by its "sendinglist" tag, so an instance the
					// fragment manager restored is also updated.
					SAGalleryTransferringListFragment prevListFrag = (SAGalleryTransferringListFragment) getFragmentManager()
							.findFragmentByTag("sendinglist");
					if (prevListFrag != null) {
						prevListFrag.onUpdatedImageList();
					}
				} else if(action.equalsIgnoreCase("com.samsung.accessory.gallerytransferprovider.action_activityfinish") && (mPressPicker == false)){
					finish();
				}
			}

		}

	};

	/*
	 * When SendFailDialog is launched, if user clicks the CANCEL button, then
	 * cancel the sending
	 */
	private SAGalleryTransferAlertDialog.OnDialogButtonClickListener mSendFailDialogButtonClickListener = new SAGalleryTransferAlertDialog.OnDialogButtonClickListener() {
		// Retry restarts the send through the agent and reattaches the progress screen; with no
		// agent the activity finishes.
		@Override
		public void onPositiveButtonClick() {
			if (mFTService != null) {
				mFTService.retrySendFiles();
				showDialog();
			} else {
				finish();
			}
		}

		// Cancellation is left to the agent and the activity stays open here; only without an
		// agent does it finish.
		@Override
		public void onNegativeButtonClick() {
			// When CANCEL button clicked, cancel file transfer
			if (mFTService != null) {
				mFTService.cancelFileTransfer(true);
			} else {
				finish();
			}
		}
	};

	/**
	 * Positive cancels the transfer and shows the progress screen; negative does nothing.
	 */
	private SAGalleryTransferAlertDialog.OnDialogButtonClickListener mLowMemDialogButtonClickListener = new SAGalleryTransferAlertDialog.OnDialogButtonClickListener() {
		@Override
		public void onPositiveButtonClick() {
			// When positive button pressed, cancel the file transfer
			if (mFTService != null) {
				mFTService.cancelFileTransfer(true);
				showDialog();
			} else {
				finish();
			}

		}

		@Override
		public void onNegativeButtonClick() {
		}

	};

	/**
	 * Shown when images are picked while a send is already running; confirming closes the activity
	 * and the new selection is not sent.
	 */
	private SAGalleryTransferAlertDialog.OnDialogButtonClickListener mAutoSyncStaredDialogButtonClickListener = new SAGalleryTransferAlertDialog.OnDialogButtonClickListener() {

		@Override
		public void onPositiveButtonClick() {
			// When Auto Sync Started button pressed, finish this activity
			finish();
		}

		@Override
		public void onNegativeButtonClick() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Paired with the same call in finish(), so no transition animation plays on entry or
		// exit.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Read first so that the agent callback and onActivityResult both see the restored state.
		if (savedInstanceState != null) {
			mIsRestarted = savedInstanceState.getBoolean(KEY_IS_RESTARTED);
		}

		mContext = getApplicationContext();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.gallery_transfer_sending);
		mIntent = getIntent();
		String action = mIntent.getAction();
		// Both receivers are registered before any agent or host manager request starts, so they
		// are in place when those callbacks run.
		registerFileProgressRecv();
		registerDetachedReceiver();

		// A share launch defers the agent request until the host manager connection check passes;
		// every other launch requests the agent at once below.
		if (action != null && action.equals("SAGallery_Share_Image")) {
			mIsStartByShareVia = true;
			bindHostManager();
		}
		initActionBar(getActionBar());
		SAGalleryAppFeatures.brandGlowEffect(this);

		if (mIsStartByShareVia == false) {
			bindFTService();
		}
	}

	/**
	 * Runs on each onResume; with ShowOnDevice set in the launch intent, the window may show over
	 * the keyguard and a wake lock with a 5000 ms timeout wakes the screen and then releases
	 * itself.
	 */
	public void wakeUpScreen() {
		mShowOn = getIntent().getBooleanExtra("ShowOnDevice", false);
		Log.d(TAG, "wakeUpScreen - this : " + mShowOn);
		if (mShowOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock screenLock = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "ShowOnDevice");
			screenLock.acquire(5000);
		}
	}

	/**
	 * Replaces the action bar content with a custom view whose title and back button both start
	 * hidden; showDialog later makes the title visible.
	 */
	private void initActionBar(ActionBar actionbar) {
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setBackgroundDrawable(null);
		mCustomActionView = getLayoutInflater().inflate(R.layout.gallery_custom_actionbar, null);
			TextView titleView = (TextView) mCustomActionView.findViewById(R.id.title);
			titleView.setText(R.string.sagallery_image_copy_title);
			titleView.setVisibility(View.GONE);

			mCustomActionView.findViewById(R.id.home_as_up).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish(); // for back key
				}
			});
			View homeButton = mCustomActionView.findViewById(R.id.home_as_up);
			Configuration config = getResources().getConfiguration();
			// In right-to-left layouts the back arrow is turned 180 degrees so it points the other
			// way.
			if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				homeButton.setRotation(180);
			}

			homeButton.setVisibility(View.GONE);
			actionbar.setCustomView(mCustomActionView);
	}

	@Override
	protected void onResume() {
		wakeUpScreen();
		super.onResume();
		Log.d(TAG, "onResume");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A share launch therefore counts only if the agent arrives before the first pause; a
		// later callback takes the fresh-launch path.
		mIsStartByShareVia = false;
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations and any pending host manager bind, and dismisses all dialogs
		// held by the dialog utility so none outlive this activity.
		if (mFileProgress != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mFileProgress);
		}
		if (mDetachedReceiver != null) {
			unregisterReceiver(mDetachedReceiver);
		}
		mPressPicker = false;
		// unBindHostManager clears this flag after a successful check, so this branch covers a
		// bind that never connected.
		if (mHMBindRequested) {
			unbindService(mHMServiceConn);
			mHMBindRequested = false;
		}
		SAGalleryTransferDailogUtility.getInstance().dismissAllDialog();
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	private void registerDetachedReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.accessory.device.action.DETACHED");
		intentFilter.addAction("com.samsung.android.uhm.db.CONNECTION_UPDATED");

		registerReceiver(mDetachedReceiver, intentFilter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * It opens the gallery widget to select the images to be sent
	 */

	private void callGalleryImagePicker() {
		// Guard against launching two pickers from repeated calls before a result returns.
		if (mPressPicker == false) {
			mPressPicker = true;
			// When SAGalleryAppFeatures.isSamsungDevice() holds and the gallery package is
			// installed, a multiple-pick action is used, with its name chosen by isOverNVersion();
			// otherwise ACTION_PICK with EXTRA_ALLOW_MULTIPLE is used.
			if (SAGalleryAppFeatures.isSamsungDevice() && checkPackage(GalleryPackageName)) {
				try {
					Log.d(TAG, "Sec Device");
					Intent mMultiIntent = new Intent();
					if( SAGalleryAppFeatures.isOverNVersion() ) {
				        mMultiIntent.setAction("com.samsung.intent.action.MULTIPLE_PICK");
				    } else {
				        mMultiIntent.setAction("android.intent.action.MULTIPLE_PICK");
				    }
					mMultiIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					mMultiIntent.setType(Intent_MIME_TYPE_IMAGE);
					startActivityForResult(mMultiIntent, PICK_IMAGE_REQUEST);
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "ActivityNotFoundException - MULTIPLE_PICK");
				}
			} else {
				try {
					Log.d(TAG, "Other Device");
					Intent mMultiIntent = new Intent(Intent.ACTION_PICK);
					mMultiIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					mMultiIntent.setType(Intent_MIME_TYPE_IMAGE);
					mMultiIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

					PackageManager pm = getPackageManager();
					List<ResolveInfo> imagePickPackage;
					imagePickPackage = pm.queryIntentActivities(mMultiIntent, 0);

					// If either listed photo package can handle the pick, the intent is pinned to
					// it; if both appear, the later one in query order wins, and with neither the
					// system resolves the intent.
					for (ResolveInfo info : imagePickPackage) {
						String packageName = info.activityInfo.packageName;
						if (("com.google.android.apps.photos".equals(packageName))
								|| "com.google.android.apps.plus".equals(packageName)) {
							Log.d(TAG, "ACTION_PICK - setPackage : " + packageName);
							mMultiIntent.setPackage(packageName);
						}
					}

					startActivityForResult(mMultiIntent, 2);
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "ActivityNotFoundException - ACTION_PICK");
				}
			}
		}
	}

	/**
	 * Returns whether a package is installed by asking for its application info;
	 * NameNotFoundException means it is absent.
	 */
	private boolean checkPackage(String pkgName) {
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * This method is activated when the user has selected a list of images from
	 * the picker, it then hands them to the transfer service
	 * 
	 * @param requestCode
	 *            the request code of the picker that was started
	 * @param resultCode
	 *            result code returned by the picker
	 * @param data
	 *            has the selected images
	 * 
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Clearing first makes the picker usable again and lets action_activityfinish broadcasts
		// finish the activity.
		mPressPicker = false;
		Log.d(TAG, "onActivityResult requestCode [" + requestCode + "] resultCode [" + resultCode + "]");

		// A null result, as from a cancelled picker, closes the activity.
		if (data == null) {
			Log.d(TAG, "Return data is null!");
			finish();
		} else {

			// A restored instance may not have the agent yet, so the data waits for the agent
			// callback.
			if (mIsRestarted == true) {
				mPickedData = data;
				mPickedRequestCode = requestCode;
			} else {
				if (mFTService != null) {
					// In power saving mode the selection is dropped and the activity closes.
					if (mFTService.isPowerSavingMode()) {
						finish();
					} else {
						// A running send does not take the new selection; the auto-sync dialog
						// appears and its button finishes the activity.
						if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.SENDING) {
							SAGalleryTransferDailogUtility.getInstance().showAutoSyncStartedDialog(
									SAGalleryTransferSendActivity.this, mAutoSyncStaredDialogButtonClickListener);
						} else {
							mFTService.checkSendList(data, requestCode);
							showDialog();
							SAGalleryTransferDailogUtility.getInstance().showPreparingDialog(SAGalleryTransferSendActivity.this);
						}
					}
				}
			}
		}
	}

	/**
	 * The agent arrives asynchronously in mAgentCallback, which then drives the rest of the flow.
	 */
	private void bindFTService() {
		Log.d(TAG, "bindFTService");
		SAAgentV2.requestAgent(getApplicationContext(), SAGalleryTransferFTService.class.getName(), mAgentCallback);
	}

	/**
	 * Registered with LocalBroadcastManager, so these six actions are received only from senders
	 * in this process.
	 */
	private void registerFileProgressRecv() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.accessory.gallerytransferprovider.action_updatedialog");
		filter.addAction("com.samsung.accessory.gallerytransferprovider.action_dismissdialog");
		filter.addAction("com.samsung.accessory.gallerytransferprovider.action_lowmemdialog");
		filter.addAction("com.samsung.accessory.gallerytransferprovider.action_activityfinish");
		filter.addAction("com.samsung.accessory.gallerytransferprovider.action_sendfaildialog");
		filter.addAction("com.samsung.accessory.gallerytransferprovider.action_updateimagelist");
		LocalBroadcastManager.getInstance(this).registerReceiver(mFileProgress, filter);
	}

	/**
	 * Adds the progress fragment to fragment_1 and the list fragment to fragment_2 only when no
	 * fragment with that tag exists, so repeated calls from retries, dialogs and callbacks never
	 * duplicate them.
	 */
	private void showDialog() {
		mFragmentManager = getFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();

		SAGalleryTransferringProgressFragment prevProgressFrag = (SAGalleryTransferringProgressFragment) getFragmentManager()
				.findFragmentByTag("sendDialog");
		if (null == prevProgressFrag) {
			mSendDialog = new SAGalleryTransferringProgressFragment();
			mFragmentTransaction.replace(R.id.fragment_1, mSendDialog, "sendDialog");
		}
		SAGalleryTransferringListFragment prevListFrag = (SAGalleryTransferringListFragment) getFragmentManager()
				.findFragmentByTag("sendinglist");
		if (null == prevListFrag) {
			mImageSendingListFragment = new SAGalleryTransferringListFragment();
			mFragmentTransaction.replace(R.id.fragment_2, mImageSendingListFragment,
					"sendinglist");
		}
		// Allows commits from callbacks that may run after the instance state has been saved.
		mFragmentTransaction.commitAllowingStateLoss();
		if (mCustomActionView == null) {
			mCustomActionView = getLayoutInflater().inflate(R.layout.gallery_custom_actionbar, null);
		}
		TextView titleView = (TextView) mCustomActionView.findViewById(R.id.title);
		titleView.setVisibility(View.VISIBLE);
		
		// Needs mFTService to be set; every caller reaches here only after the agent is stored or
		// checked non-null. A pending replace decision opens a separate dialog activity with the
		// image path.
		if (mFTService.getSendStatus() == SAGalleryTransferFTService.TransferState.SHOWING_REPLACE_DIALOG) {
			Intent intent = new Intent();
			String imagePath = mFTService.getReplaceImagePath();
			intent.putExtra("path", imagePath);
			intent.setClass(getApplicationContext(), SAGalleryDialogActivity.class);
			Log.d(TAG, "SAGalleryTransferSendActivity start SAGalleryDialogActivity");
			startActivity(intent);
		}
	}

	/**
	 * Looks up the divider view once and caches it, then makes it visible.
	 */
	public void showFileListTitle() {
		if (mFragmentDivider == null) {
			mFragmentDivider = (LinearLayout) findViewById(R.id.fragment_divider);
		}
		mFragmentDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Values compared with getConnectedType results; CONNECT_TYPE_UPS is produced only here, for a
	 * Bluetooth link with ultra power saving on.
	 */
	public interface ConnectType {
		int CONNECT_TYPE_NONE = -1;
		int CONNECT_TYPE_BT = 1;
		int CONNECT_TYPE_SCS = 2;
		int CONNECT_TYPE_UPS = 3;
	}

	/*
	 * Will be called when user pressed the cancel button
	 */
	public void cancelSendOperation() {

		// Does nothing when no agent has been obtained yet.
		if (mFTService != null) {
				mFTService.cancelFileTransfer(true);
		}
	}

	/**
	 * Without an interface the bind starts and the check runs later in onServiceConnected; with
	 * one, the connection check runs at once and a Bluetooth result requests the agent.
	 */
	public void bindHostManager() {
		if (gHMInterface == null) {
			Log.d(TAG, "bindHostManager");
			Intent serviceIntent = new Intent("com.samsung.android.hostmanager.service.ICHostManager");
			serviceIntent.putExtra("binderName", "com.samsung.android.hostmanager.service.ICHostManager");
			serviceIntent.setPackage(mContext.getPackageName());
			bindService(serviceIntent, mHMServiceConn, Context.BIND_AUTO_CREATE
			// @formatter:off
					| Context.BIND_WAIVE_PRIORITY
			// @formatter:on
					);
			mHMBindRequested = true;
		} else {
			int connState = getCurrentConnState(getDeviceId_2());
			if (connState != ConnectType.CONNECT_TYPE_BT) {
				finish();
			} else {
				bindFTService();
			}

		}
	}

	/**
	 * Unbinds only when an interface is held, then clears the bind flag so onDestroy does not
	 * unbind a second time.
	 */
	public void unBindHostManager() {
		Log.d(TAG, "unBindHostManager");
		if (gHMInterface != null) {
			unbindService(mHMServiceConn);
			mHMBindRequested = false;
		}
	}

	public SAGalleryTransferFTService getFTServie() {
		return mFTService;
	}

	private ICHostManagerInterface gHMInterface = null;
	private boolean mHMBindRequested = false;
	/**
	 * Binding lasts for one check: on connect it reads the device state, decides whether to finish
	 * or request the agent, then unbinds.
	 */
	private final ServiceConnection mHMServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "HostManager :: onServiceDisconnected()");
			gHMInterface = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "HostManager :: onServiceConnected()");
			gHMInterface = ICHostManagerInterface.Stub.asInterface(service);
			String deviceId = getDeviceId_2();
			try {
				// Must run before getCurrentConnState, which reads mIsUMSMode; on RemoteException
				// it stays false.
				mIsUMSMode = gHMInterface.isUltraPowerSavingMode(deviceId);
			} catch (RemoteException e) {
				Log.d(TAG, "isUltraPowerSavingMode - RemoteException exception");
			}
			int connState = getCurrentConnState(deviceId);
			if (connState != ConnectType.CONNECT_TYPE_BT) {
				finish();
			} else {
				bindFTService();
			}
			unBindHostManager();
		}
	};

	private boolean mIsUMSMode = false;

	/**
	 * Returns the first connected wearable ID, or "" when the call fails or the list is null,
	 * empty or starts with null; callers invoke it only once gHMInterface is set.
	 */
	private String getDeviceId_2() {
		Log.d(TAG, "getDeviceId");
		List<String> returnID = null;
		try {
			returnID = gHMInterface.getConnectedWearableDeviceID();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		String deviceId = "";
		Log.d(TAG, "this is the getDeviceId->" + returnID);
		if (returnID != null && !returnID.isEmpty()) {
			Log.d(TAG, "this is the getDeviceId 2->" + returnID.size());
			deviceId = returnID.get(0);
		}
		if (deviceId == null) {
			deviceId = "";
		}
		Log.d(TAG, "this is the getDeviceId->" + deviceId);
		return deviceId;
	}

	/**
	 * Maps the host manager's connection type to a ConnectType and shows a matching toast for each
	 * case except a plain Bluetooth link. For example, type 1 with ultra power saving on becomes
	 * 3, so callers finish; a RemoteException leaves type at -1, which becomes CONNECT_TYPE_NONE.
	 */
	private int getCurrentConnState(String deviceID) {
		int connState = ConnectType.CONNECT_TYPE_NONE;

		if (gHMInterface == null) {
			Log.d(TAG, "isBTConnected - gHMInterface is null");
			Toast.makeText(mContext, R.string.connect_to_gear_and_try_again, Toast.LENGTH_LONG).show();
			connState = ConnectType.CONNECT_TYPE_NONE;
		} else {
			int type = -1;
			try {
				type = gHMInterface.getConnectedType(deviceID);
				Log.d(TAG, "isBTConnected - type : " + type);
			} catch (RemoteException e) {
				Log.d(TAG, "getConnectedType - RemoteException exception");
			}
			if (type == ConnectType.CONNECT_TYPE_BT) {
				connState = ConnectType.CONNECT_TYPE_BT;
				if (mIsUMSMode) {
					Toast.makeText(mContext, R.string.power_saving_mode_on_gear, Toast.LENGTH_LONG).show();
					connState = ConnectType.CONNECT_TYPE_UPS;
				}
			} else if (type == ConnectType.CONNECT_TYPE_SCS) {
				Toast.makeText(mContext, R.string.remotely_conntected_to_gear, Toast.LENGTH_LONG).show();
				connState = ConnectType.CONNECT_TYPE_SCS;
			} else {
				// ERROR_NO_GEAR
				Toast.makeText(mContext, R.string.connect_to_gear_and_try_again, Toast.LENGTH_LONG).show();
				connState = ConnectType.CONNECT_TYPE_NONE;
			}
			Log.d(TAG, "Connection status : " + connState);
		}
		return connState;
	}

	/**
	 * Marks any later recreation as restarted, which makes the new instance forward picker data
	 * and finish.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_RESTARTED, true);
	}
}
