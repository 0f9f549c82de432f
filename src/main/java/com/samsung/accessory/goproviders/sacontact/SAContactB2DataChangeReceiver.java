/*
 * Relays data-change broadcasts to the contact provider agent. onReceive points the intent at the
 * provider class and requests the agent from SAAgentV2, and all dispatching happens in the
 * callback. The callback picks a route by the intent's "URI" extra, then its "buddy_data" extra,
 * then its action. A raw-contacts change may first send a cache-DB copy of the intent, then
 * decides on a worker thread, using two stored timestamps, whether to forward the original.
 * SecurityExceptions from most forwarding calls are logged and swallowed.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.samsung.accessory.goproviders.sacontact.db.SAContactDBContract;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2PermissionsNoti;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAContactB2DataChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "SAContactDataChange";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SAContactB1SecLog.i(TAG, "----onReceive----");
        // The same intent object is what most routes below pass to onStartCommand, so setting its
        // target class here covers all of them.
        intent.setClass(context, SAContactB2ContactProviderImpl.class);

		// The application context is passed in, not the receiver's context. If onError is called
		// instead of onAgentAvailable, the intent is only logged and never forwarded.
		SAAgentV2.requestAgent(context.getApplicationContext(),
				SAContactB2ContactProviderImpl.class.getName(),
				new SAAgentV2.RequestAgentCallback() {

					@Override
					public void onAgentAvailable(SAAgentV2 agent) {
						// The cast relies on the agent created for the class name requested above
						// being that class.
						SAContactB2ContactProviderImpl SAContactProviderImpl = (SAContactB2ContactProviderImpl) agent;

						// When this check fails, all branches are skipped and the intent goes
						// straight to the onStartCommand call at the end.
						if (intent != null
								&& SAContactB2PermissionsNoti.startNotificationForPermissionCheck(context)) {
							// The checks run in this order, so an intent carrying both "URI" and
							// "buddy_data" takes only the URI route, and the action is looked at
							// only when neither extra is present.
							if (intent.hasExtra("URI")) {

								Uri uri = (Uri) intent
										.getParcelableExtra("URI");

								if (uri != null) {
									SAContactB1SecLog.d(TAG, "----onReceive----" + uri.toString());

									// Matching uses substring containment, so a URI with a longer
									// path under one of these constants also matches it. The first
									// constant that matches wins, and a URI matching none of the
									// five is dropped with no log.
									if (uri.toString()
											.contains(
													SAContactB2Constants.LOGS_URI
															.toString())) {
										SAContactB1SecLog.i(
												TAG,
												"----onReceive----"
														+ SAContactB2Constants.LOGS_URI);
										// Catching the exception here lets the callback finish
										// normally. Most of the other forwarding calls are wrapped
										// the same way.
										try {
											SAContactProviderImpl
													.onStartCommand(intent);
										} catch (SecurityException se) {
											SAContactB1SecLog
													.d(TAG,
															"Security Exception can be occured while update GearManager.");
										}

									} else if (uri
											.toString()
											.contains(
													SAContactB2Constants.URI_EMERGENCY_CONTACTS
															.toString())) {
										SAContactB1SecLog
												.i(TAG,
														"----onReceive----"
																+ SAContactB2Constants.URI_EMERGENCY_CONTACTS);
										try {
											SAContactProviderImpl
													.onStartCommand(intent);
										} catch (SecurityException se) {
											SAContactB1SecLog
													.d(TAG,
															"Security Exception can be occured while update GearManager.");
										}

									} else if (uri
											.toString()
											.contains(
													SAContactB2Constants.URI_RAW_CONTACTS
															.toString())) {

										// The clone keeps the original intent's raw-contacts URI
										// for the sync path below, while the copy carries the
										// cache-DB URI. This call has no SecurityException guard.
										if(SAContactB2Utils.isSupportCacheDB()) {
											SAContactB1SecLog
											.i(TAG,
													"----onReceive----"
															+ SAContactB2Constants.URI_CACHE_DB_CONTACTS);
											Intent cacheDBIntent = (Intent) intent.clone();
											cacheDBIntent.putExtra("URI",
													SAContactB2Constants.URI_CACHE_DB_CONTACTS);
											SAContactProviderImpl.onStartCommand(cacheDBIntent);
										}

										// When a timestamp has never been stored, it reads as 0.
										SharedPreferences prefs = context.getSharedPreferences("skipped_contacts_preference",
														Context.MODE_PRIVATE);
										long gearSyncTimeStamp = prefs.getLong("lastUpdatedTime", 0);
										long gearSyncTimeStampProfile = prefs.getLong("lastUpdatedTime_profile", 0);

										// This call takes the context and its result is unused. It
										// runs before the worker thread fetches the instance
										// through the no-context accessor.
										CheckNeedToSync.getInstance(context);
										// The sync decision runs on its own thread, which delivers
										// the intent only when a sync is needed.
										Thread th = new Thread(new Runnable() {
											@Override
											public void run() {
												CheckNeedToSync checkSync = CheckNeedToSync.getInstanceWithNoContext();
												if (checkSync.startServiceIfNeeded(gearSyncTimeStamp,gearSyncTimeStampProfile)) {
													SAContactB1SecLog.i(TAG, "Start Contacts Sync");
													SAContactB1SecLog.i(
															TAG,
															"----onReceive----"
																	+ SAContactB2Constants.URI_RAW_CONTACTS);
													try {
														SAContactProviderImpl
																.onStartCommand(intent);
													} catch (SecurityException se) {
														SAContactB1SecLog
																.d(TAG,
																		"Security Exception can be occured while update GearManager.");
													}	
												} else {
													SAContactB1SecLog.i(TAG, "Do Not Contacts Sync");
												}

											}
										}, "THR:SAContactB1Sync");
										// The thread is not joined, so the callback returns before
										// the sync decision is made.
										th.start();

									} else if (uri
											.toString()
											.contains(
													SAContactB2Constants.SHOW_MESSAGE_LOGS_URI
															.toString())) {
										SAContactB1SecLog
												.i(TAG,
														"----onReceive----"
																+ SAContactB2Constants.SHOW_MESSAGE_LOGS_URI);
										try {
											SAContactProviderImpl
													.onStartCommand(intent);
										} catch (SecurityException se) {
											SAContactB1SecLog
													.d(TAG,
															"Security Exception can be occured while update GearManager.");
										}

									} else if (uri
											.toString()
											.contains(
													SAContactDBContract.RawContacts.CONTENT_URI
															.toString())) {
										SAContactB1SecLog.i(TAG,
												"----onReceive----"
														+ SAContactDBContract.RawContacts.CONTENT_URI);
										try {
											SAContactProviderImpl
													.onStartCommand(intent);
										} catch (SecurityException se) {
											SAContactB1SecLog
													.d(TAG,
															"Security Exception can be occured while update GearManager.");
										}

									}
								} else {
									// A "URI" extra that is present but null is logged as an error
									// and is not forwarded.
									SAContactB1SecLog.e(TAG,
											"----uri is null----");
								}
							} else if (intent
									.hasExtra("buddy_data")) {
								// The whole buddy payload is written to the debug log.
								String strBuddyListData = intent
										.getStringExtra("buddy_data");
								SAContactB1SecLog.d(TAG,
										"----onReceive buddy data---- "
												+ strBuddyListData);
								try {
									SAContactProviderImpl
											.onStartCommand(intent);
								} catch (SecurityException se) {
									SAContactB1SecLog
											.d(TAG,
													"Security Exception can be occured while update GearManager.");
								}

							} else if ("com.samsung.accessory.goproviders.action.START_MOVE_CONTACTS".equals(intent.getAction())) {
								String accountName = intent
										.getStringExtra("account_name");
								String accountType = intent
										.getStringExtra("account_type");
								SAContactB1SecLog
										.d(TAG,
												"----onReceive ACTION_START_MOVE_CONTACTS ---- AccountName="
														+ accountName
														+ ", AccountType="
														+ accountType);
								
								// The values read above are written back under the same keys; an
								// extra that was missing is stored as null.
								intent.putExtra("account_name", accountName);
								intent.putExtra("account_type", accountType);

								try {
									SAContactProviderImpl
											.onStartCommand(intent);
								} catch (SecurityException se) {
									SAContactB1SecLog
											.d(TAG,
													"Security Exception can be occured while update GearManager.");
								}
							} else {
								// Unlike the permission-failure path, an intent with none of the
								// expected extras or action is never forwarded.
								SAContactB1SecLog.d(TAG,
										"----no extra found----");
								return;
							}
						} else {
							// Only when the permission check fails: the agent finds the same and
							// releases itself.
							SAContactProviderImpl.onStartCommand(intent);
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						// Only the message is logged; errorCode is ignored.
						SAContactB1SecLog.d(TAG, "ERROR _____" + errorMessage);

					}
				});
    }
}
