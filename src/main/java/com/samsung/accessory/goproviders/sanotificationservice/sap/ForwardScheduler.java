/*
 * Runs a single background looper thread that takes notification work off its callers and performs
 * it in order, one message at a time. Callers get the shared instance and call a pushScheduler,
 * pushActionRequest or pushBlockAppRequest method; these start the thread if needed, pack the
 * arguments into a Message whose arg2 holds the task type, and post it to the thread's Handler.
 * The handler dispatches on that task type, mostly to a fresh ForwardManager, or builds a packet
 * and writes it to the socket set through setNSSocket. For posted notifications it first extracts
 * display lines, may download a sticker image and cache it, then forwards the result. If the
 * download times out, an AsyncTask retries it and later posts a send message back to the same
 * handler.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSource;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.SchedulerTaskType;
import com.samsung.accessory.goproviders.sanotificationservice.define.MessageQueueObject;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiConstructor;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.others.ParseAlgorithm;
import com.samsung.accessory.goproviders.sanotificationservice.service.NotiSAPService;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.SecurityUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.knox.PersonaManagerFactory;
import com.samsung.android.hostmanager.aidl.NotificationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardScheduler extends Thread{
	private static final String TAG = "ForwardScheduler";
	public static final int FLAG_ACTIVE_TIME = 10000;

	/**
	 * Socket used by sendNotification and isCompanionMode; stays null until setNSSocket is called,
	 * and while null, outgoing packets are only logged and dropped.
	 */
	private NotiSAPService.NSSAPSocket mNSSocket = null;

	/**
	 * Created on the scheduler thread inside run, so it is null until that thread has reached that
	 * point, and it is set back to null by StopScheduler; every posting method checks it first.
	 */
	private Handler mHandler = null;	
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object; nulling it
	 * is also the stop signal that the wait loops in the HANDLE_SAP_CONNECTION branch poll.
	 */
	private static volatile ForwardScheduler mInstance = null;

	private ForwardScheduler() {
		super("THR:NSForwardScheduler");
	}

	public void setNSSocket(NotiSAPService.NSSAPSocket mNSSock) {
		mNSSocket = mNSSock;
	}

	/**
	 * Lazily creates the shared instance but does not start the thread; the push methods start it
	 * on first use.
	 */
	public static ForwardScheduler getInstance(){
		if(mInstance == null){
			synchronized (ForwardScheduler.class) {
				if(mInstance == null){
					mInstance = new ForwardScheduler();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Clears the shared reference so the next getInstance builds a new, unstarted scheduler.
	 */
	private void destroyInstance(){
		synchronized (ForwardScheduler.class) {
			mInstance = null;
		}
	}

	/**
	 * Body of the scheduler thread: prepares a Looper, creates the Handler bound to it and then
	 * blocks in Looper.loop until the looper is quit. If anything escapes the loop, the instance
	 * is replaced so that later callers of getInstance get a fresh scheduler, which starts on its
	 * next push.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		try {
			Looper.prepare();						
			// The handler must be created after Looper.prepare on this thread so that every
			// message is processed here, serially, in posting order.
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try { 
						NSLog.d(TAG, "Got message in scheduler Handler: "+msg.arg2);
						// A new ForwardManager is built for every message, so no per-message state
						// carries over between tasks through it.
						ForwardManager forwardManager = new ForwardManager();
						// RECV_SYNC carries the sequence number in arg1 and the sync type in what,
						// as packed by pushScheduler.
						if(msg.arg2 == SchedulerTaskType.RECV_SYNC){
							forwardManager.receiveConfirmed(msg.arg1, true, msg.what);
						} else if(msg.arg2 == SchedulerTaskType.SEND_PENDING){
							forwardManager.forwardPendingNotificationsToNewDevice();
						} else if(msg.arg2 == SchedulerTaskType.REMOVE_USERID_AND_PENDING_SYNC){
							forwardManager.forwardRemovedbyUserId((Integer)(msg.obj));
						} else if(msg.arg2 == SchedulerTaskType.SEND_PENDING_SYNC){
							// Order matters: pending sync data goes first, then queued
							// notifications for the new device, and only then is the mute count
							// reset.
							forwardManager.forwardPendingSync(true);
							forwardManager.forwardPendingNotificationsToNewDevice();
							forwardManager.initMuteCount();		
						} else if(msg.arg2 == SchedulerTaskType.RECV_ALL_SYNC) {
							// When no package is supplied, the defaults are an empty package name
							// and a sync type of -1; the sync type from what is only read when obj
							// is present.
							String packageName = "";
							int syncType = -1 ;
							if(msg.obj != null){
								packageName = (String)msg.obj;
								syncType = msg.what;
							}
							forwardManager.syncAll(packageName,syncType);

						} else if(msg.arg2 == SchedulerTaskType.PARSE_AND_FORWARD){
							// PARSE_AND_FORWARD messages always carry a MessageQueueObject holding
							// both the posted Notification and the unit being built from it.
							MessageQueueObject msgObj = (MessageQueueObject)(msg.obj);
							Notification notification = msgObj.barNoti;
							NotificationUnit sNotification =  msgObj.notification;
							NSLog.v(TAG, "noti.getTime()\t\t: " + sNotification.getTime());
							
							try {
								// Notifications that are not sanitized are parsed for their two
								// display lines; sanitized ones get a fixed persona label and a
								// fixed message instead of their real content.
								if(sNotification.getIsKnoxSanitized() == false){
									StringBuffer line1 = new StringBuffer();
									StringBuffer line2 = new StringBuffer();
									
									ParseAlgorithm alg = new ParseAlgorithm(notification);
									
									String ticker = "";
									if(notification.tickerText != null){
										ticker = notification.tickerText.toString();
									}
									
									alg.parse(line1, line2);
									
									// When the standard parse finds no text on either line, the
									// custom parse fills the unit instead, and its extra extender
									// string is copied into the unit's JSON under
									// NOTIFICATION_EXTRA_EXTENDER.
									if(line1.length() == 0 && line2.length() == 0) {
										
										alg.parseForCustom(sNotification);
										
										JSONObject jsonObj = new JSONObject(sNotification.getJsonString());
										jsonObj.put("NOTIFICATION_EXTRA_EXTENDER", sNotification.getExtraExtender());
										sNotification.setJsonString(jsonObj.toString());
									}

									// Falls back to the ticker text, which is an empty string when
									// the notification has none, so line1 may still end up empty.
									if(line1.length() == 0){
										line1.append(ticker);
									}

									sNotification.setLine1(line1.toString());
									sNotification.setLine2(line2.toString());

									// Notifications tagged low_battery get their title, text and
									// big text replaced with localized resource strings.
									if (("low_battery").equals(sNotification.getTag())) {
										Context context = NotificationData.getInstance().getContext();
										sNotification.setContentTitle(context.getResources().getString(R.string.low_battery_title));
										sNotification.setContentText(context.getResources().getString(R.string.low_battery_body));
										sNotification.setBigText(context.getResources().getString(R.string.low_battery_body));
									} 
									
									// May block on a network download of up to the connect and
									// read timeouts set in createConnection, which delays every
									// later message in this queue.
									downloadSticker(sNotification, notification);
								} else {
									Context context = NotificationData.getInstance().getContext();
									String personaName = PersonaManagerFactory.get().getPersonaName(context, sNotification.getNotificationUserId());
									// A null persona name is replaced by a fixed default label so
									// line1 is never null.
									if (personaName == null) {
										personaName = "Knox";
									}
	
									if (sNotification.getIsSamsungEmail()) {
										sNotification.setLine1(personaName);
										sNotification.setLine2(context.getResources().getString(R.string.email_sanitize));
									} else {
										sNotification.setLine1(personaName);
										sNotification.setLine2(context.getResources().getString(R.string.knox_sanitize));
									}
								}
								PendingIntent pendingIntent = notification.contentIntent;

								// The content intent is kept on the unit only when present; a
								// missing one is just logged and forwarding continues.
								if (pendingIntent != null) {
									sNotification.setPendingIntent(pendingIntent);
								} else {
									NSLog.d(TAG, "setting pending intent = NULL");
								}
								
								forwardManager.forwardNotification(sNotification);							
								
							} catch (Exception e){
								NSLog.e(TAG, "Could not parse Notification object, e : "+e.toString());
								e.printStackTrace();
							}
						} else if(msg.arg2 == SchedulerTaskType.REQUEST_SET_ACTIVE_NOTI_FLAG) {
							// An arg1 of 0 requests the flag set to true and any other value
							// requests false; pushScheduler stores the delay in arg1, so a delayed
							// request always asks for false.
							forwardManager.requestSetActiveFlag(msg.arg1 == 0? true:false);
						} else if(msg.arg2 == SchedulerTaskType.ACTION_REQ) {
							MessageQueueObject msgObj = (MessageQueueObject)(msg.obj);
							Bundle request = msg.getData();
							// The request Bundle arrives as the message data, set by
							// pushActionRequest.
							forwardManager.executeActionReq(msgObj.notification, msgObj.categoryID, request);

						} else if(msg.arg2 == SchedulerTaskType.BLOCK_APP_REQ) {
							// arg1 holds the notification's sequence number and what holds the app
							// id, as packed by pushBlockAppRequest.
							forwardManager.executeBlockApp(msg.arg1, msg.what);
						} 	else if(msg.arg2 == SchedulerTaskType.FORWARD_SYNC){
							forwardManager.forwardConfirmed((NotificationUnit)msg.obj);
						} else if(msg.arg2 == SchedulerTaskType.FORWARD_RICH_NOTI) {
							forwardManager.forwardNotification((NotificationUnit)msg.obj);
						} else if(msg.arg2 == SchedulerTaskType.FORWARD_ALERT_NOTI) {
							forwardManager.forwardNotification((NotificationUnit)msg.obj);
						} else if(msg.arg2 == SchedulerTaskType.HANDLE_SAP_CONNECTION){
							// The counter is shared by both wait loops below, so together they
							// wait at most about 180 polls; for example if the socket wait uses
							// 100 polls, the init wait gets only about 79 more.
							int counter = 180;
							// wait up to 180 * 50 ms for the socket to become available
							while (counter-- > 0 && mInstance != null && NotificationData.getInstance().isSocketAvailable()==false) {
								Thread.sleep(50);
							}
							// Applies the block list held in a static PacketParser field once the
							// socket wait ends, whether or not the socket became available.
							forwardManager.handleBlockApps(PacketParser.block_app_list);
							NSLog.d(TAG, "After 1st Sleep, counter = "+counter);
							forwardManager.forwardPendingSync(true);
							NSLog.v(TAG, "starting sleep to get gInit");
							while (counter-- > 0 && mInstance != null && CommonUtil.gIsInitDone==false) {
								Thread.sleep(50);
							}
							NSLog.v(TAG, "Received gInit, out of sleep");
							NSLog.d(TAG, "After 2nd Sleep, counter = "+counter);
							// Skips the forward if StopScheduler cleared the instance during the
							// waits.
							if (mInstance!=null) {
								forwardManager.forwardActiveNotification2Gear();
							}								
						} else if (msg.arg2 ==  SchedulerTaskType.INIT_NOTIFICATION) {
							if (mInstance!=null) {
								// Reads lists and sequence numbers from static PacketParser
								// fields, so these must be filled before this task is posted; the
								// last forward is handled before the pending sync list.
								forwardManager.handleLastForward(PacketParser.unread_gear_noti_seq_num_list,	
										PacketParser.last_sequenceNumber, PacketParser.last_sequenceNumber_panel);
								forwardManager.receivePendingSyncList(PacketParser.unread_gear_noti_seq_num_list,
										PacketParser.clear_noti_list,	
										PacketParser.category_list,
										PacketParser.bClearAll, PacketParser.last_sequenceNumber_panel);
							}
						} else if (msg.arg2 ==  SchedulerTaskType.CLEAER_APP_DATA) {
							forwardManager.clearAppData("","");
						} else if (msg.arg2 ==  SchedulerTaskType.SEND_ACK) {
							PacketConstructor packetConstructor = new PacketConstructor();
							NotiComponent sNoti = (NotiComponent)msg.obj;
							// An acknowledgement is packed from an empty NotificationUnit plus the
							// component that pushScheduler placed in obj.
							byte[] packet = packetConstructor.createPacket(new NotificationUnit(), sNoti);
							sendNotification(packet);
						} else if(msg.arg2 == SchedulerTaskType.GEAR_APP_BLOCK_REQ_FROM_GM || 
								msg.arg2 ==  SchedulerTaskType.GEAR_APP_BLOCK_RES_FROM_GM 
								|| msg.arg2 ==  SchedulerTaskType.GEAR_APP_UNBLOCK_REQ_FROM_GM) {
							NotificationUnit unit;
							unit = (NotificationUnit)msg.obj;
							NSLog.d(TAG,"[NOTI_GEAR] SchedulerTaskType " + msg.arg2 + " - "+ unit.getJsonString());
							
							PacketConstructor packetConstructor = new PacketConstructor();
							// The three app block request and response types are sent as a JSON
							// packet built from the unit's JSON string.
							byte[] packet = packetConstructor.createJSONPacket((NotificationUnit)msg.obj);
							sendNotification(packet);
						} else if (msg.arg2 ==  SchedulerTaskType.FORWARD_ALERT_SYNC) {
							NotificationUnit sNoti =(NotificationUnit)msg.obj;
							forwardManager.forwardAlertConfirmd(sNoti);
						} else  if (msg.arg2 ==  SchedulerTaskType.SEND_ONCREATE_TIME) {
							PacketConstructor packetConstructor = new PacketConstructor();
							NotiConstructor notiConstructor = new NotiConstructor();
							// Packs a component from NotiConstructor holding the creation time,
							// using an empty unit.
							byte[] sendpacket = packetConstructor.createPacket(new NotificationUnit(),notiConstructor.makeSendNSCreateTimeComponent());
							sendNotification(sendpacket);
						}
						else{
							// Every other task type, including SEND_NOTI, SEND_SYNC, SEND_ADDI_REQ
							// and SEND_APP_DATA, is expected to carry a MessageQueueObject with a
							// unit and component to pack and send.
							PacketConstructor packetConstructor = new PacketConstructor();
							MessageQueueObject msgObj = (MessageQueueObject)(msg.obj);
							byte[] sendpacket = packetConstructor.createPacket(msgObj.notification, msgObj.component);
							sendNotification(sendpacket);
						}
					} catch(RuntimeException e){
						e.printStackTrace();
					} catch (Exception e) {
						NSLog.e(TAG,"Packet Construction Error in handler. "+e.toString());
						e.printStackTrace();
					}
				}
			};
			Looper.loop();
		}catch(Throwable e) {
			NSLog.e(TAG,"Thread Exception, Looper thread will stop. "+e.toString());
			destroyInstance();
			getInstance();
			e.printStackTrace();
		}

	}

	/**
	 * Quits the looper, which ends run, and clears the shared instance; a later getInstance
	 * returns a new scheduler. Nothing is done if the thread is not running.
	 */
	public void StopScheduler() {
		if(isAlive()){
			if (mHandler != null){
				mHandler.getLooper().quit();
				mHandler = null;
			}else{
				NSLog.e(TAG, "mHandler == null");
			}
			destroyInstance();
		}else{
			NSLog.e(TAG,"StopScheduler(), isAlive == false");
		}
	}

	/**
	 * Packs one task into a Message, with the task type in arg2 and the payload in obj, arg1 or
	 * what depending on the type, then posts it now or after delay milliseconds. If the thread is
	 * not running it is started and given 100 ms so that run can create the handler; if the
	 * handler still does not exist the task is logged and dropped.
	 */
	public void pushScheduler(int schType, String wDeviceDest, NotificationUnit sNotification, NotiComponent component, int seqNum, int syncType, Object obj, int delay ) {
		if(!isAlive()){
			NSLog.e(TAG,"pushScheduler(), isAlive == false --> Start again");
			start();
			SystemClock.sleep(100);
		}

		if(isAlive()) {
			Message msg = new Message();
			MessageQueueObject msgObj = new MessageQueueObject();
			msg.arg2 = schType;
			NSLog.d(TAG,"pushScheduler : Type: "+schType);		
			// Types not listed, such as SEND_PENDING or HANDLE_SAP_CONNECTION, carry no payload
			// and rely only on arg2.
			switch(schType){
			case SchedulerTaskType.SEND_NOTI:
			case SchedulerTaskType.SEND_SYNC:
			case SchedulerTaskType.SEND_ADDI_REQ:
			case SchedulerTaskType.SEND_APP_DATA:
				msgObj._destDevID = wDeviceDest;
				msgObj.component = component;
				msgObj.notification = sNotification;
				msgObj.barNoti = null;
				msg.obj = msgObj;
				break;
			case SchedulerTaskType.PARSE_AND_FORWARD:
				msgObj.component = null;
				msgObj.notification = sNotification;
				// obj must be an android Notification for this type, or the cast fails here on the
				// caller's thread.
				msgObj.barNoti = (Notification)obj;
				msg.obj = msgObj;
				break;
			case SchedulerTaskType.RECV_PENDING_SYNC_LIST:
			case SchedulerTaskType.REMOVE_USERID_AND_PENDING_SYNC:
				msg.obj = obj;
				break;
			case SchedulerTaskType.RECV_SYNC:
				msg.arg1 = seqNum;
				msg.what = syncType;
				break;
			case SchedulerTaskType.FORWARD_SYNC:
			case SchedulerTaskType.FORWARD_ALERT_NOTI:
			case SchedulerTaskType.FORWARD_RICH_NOTI:
			case SchedulerTaskType.FORWARD_ALERT_SYNC:
			case SchedulerTaskType.GEAR_APP_BLOCK_REQ_FROM_GM:
			case SchedulerTaskType.GEAR_APP_BLOCK_RES_FROM_GM:
			case SchedulerTaskType.GEAR_APP_UNBLOCK_REQ_FROM_GM:
				msg.obj = sNotification;
				break;
			case SchedulerTaskType.RECV_ALL_SYNC:
				msg.obj =obj;
				msg.arg1 = seqNum;
				msg.what = syncType;
				break;
			case SchedulerTaskType.SEND_ACK:
				msg.obj = component;
				break;
			case SchedulerTaskType.REQUEST_SET_ACTIVE_NOTI_FLAG:
				// Example: pushScheduler(REQUEST_SET_ACTIVE_NOTI_FLAG, 10000) gives what = -1 and
				// arg1 = 10000, so the handler receives it after 10 s and requests false.
				msg.what = syncType;
				msg.arg1 = delay;
				break;
			default:
				NSLog.d(TAG, "pushScheduler() - do not have any object transfer");
				break;
			}

			if(mHandler != null){
				boolean result;
				if (delay!=0) {
					// A delayed post first removes every queued message whose what equals this
					// one's, whatever its task type, so repeated delayed pushes keep only the
					// latest one.
					mHandler.removeMessages(msg.what);
					result = mHandler.sendMessageDelayed(msg, delay);
					NSLog.d(TAG,"pushScheduler() - delay : "+delay);
				} else {
					result = mHandler.sendMessage(msg);
				}
				
				NSLog.v(TAG, "pushScheduler() result : " + result);
			}else{
				NSLog.e(TAG, "pushScheduler() mHandler == null");
			}				
		} else {
			NSLog.e(TAG,"pushScheduler(), isAlive == false");
		}
	}

	/**
	 * Same as the full form with no delay.
	 */
	public void pushScheduler(int schType, String wDeviceDest, NotificationUnit sNotification, NotiComponent component, int seqNum, int syncType, Object obj ) {
		pushScheduler(schType, wDeviceDest, sNotification, component, seqNum, syncType, obj, 0);
	}

	/**
	 * Posts a task with no payload: seqNum and syncType are -1, obj is the boxed value -1 and
	 * there is no delay.
	 */
	public void pushScheduler(int schType) {
		pushScheduler(schType, null, null, null, -1, -1, -1, 0);
	}

	/**
	 * Posts a payload-free task after the given delay; a nonzero delay also clears queued messages
	 * whose what matches.
	 */
	public void pushScheduler(int schType, int delay) {
		pushScheduler(schType, null, null, null, -1, -1, -1, delay);
	}

	/**
	 * Queues an ACTION_REQ task holding the unit and category id, with the request passed as
	 * message data. A new Bundle is built from the caller's request, so later changes to the
	 * caller's Bundle object itself do not alter the queued one.
	 */
	public void pushActionRequest(NotificationUnit sNoti, int categoryID, Bundle request){
		if(!isAlive()){
			NSLog.e(TAG,"pushActionRequest(), isAlive == false --> Start again");
			start();
			SystemClock.sleep(100);
		}	
		if(isAlive()) {
			if(mHandler != null){
				NSLog.d(TAG, "pushActionRequest()");
				Message msg = mHandler.obtainMessage();
				MessageQueueObject msgObj = new MessageQueueObject();
				msgObj.notification = sNoti;
				msgObj.categoryID = categoryID;
				msg.obj = msgObj;
				msg.arg2 = SchedulerTaskType.ACTION_REQ;
				msg.setData(new Bundle(request));
				mHandler.sendMessage(msg);
			}else{
				NSLog.e(TAG, "mHandler == null");
			}
		} else {
			NSLog.e(TAG,"pushActionRequest(), isAlive == false");
		}		
	}

	/**
	 * Queues a BLOCK_APP_REQ task with the unit's sequence number in arg1 and the app id in what;
	 * only the sequence number is taken from the unit.
	 */
	public void pushBlockAppRequest(NotificationUnit sNoti, int appId){
		if(!isAlive()){
			NSLog.e(TAG,"pushBlockAppRequest(), isAlive == false --> Start again");
			start();
			SystemClock.sleep(100);
		}
		if(isAlive()) {
			NSLog.d(TAG, "pushBlockAppRequest()");
			Message msg = new Message();
			msg.arg2 = SchedulerTaskType.BLOCK_APP_REQ;
			msg.arg1 = sNoti.getSequenceNumber();
			msg.what = appId;
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}else{
				NSLog.e(TAG, "mHandler == null");
			}
		} else {
			NSLog.e(TAG,"pushBlockAppRequest(), isAlive == false");
		}
	}


	/**
	 * For notifications from one specific messaging package whose extras hold a sticker URL,
	 * attaches the sticker image as a cached content URI and records it in the unit's extra
	 * extender and JSON. Other notifications are left unchanged. Both the extra extender and the
	 * JSON string must hold valid JSON objects, or a JSONException reaches the handler, which then
	 * drops the notification.
	 */
	private void downloadSticker(NotificationUnit sNotification,
			Notification notification) throws JSONException {
		String urlString;
		long stickerId = 0;
		String mHash;

		Bundle extras = NotificationCompat.getExtras(notification);

		if(sNotification.getPackage() != null && extras!= null &&
				("jp.naver.line.android").equals(sNotification.getPackage())
				&& extras.containsKey("line.sticker.url")){  // Sticker

			urlString = extras.getString("line.sticker.url");
			// A missing sticker id leaves stickerId at 0.
			if(extras.containsKey("line.sticker.id")){
				stickerId = extras.getLong("line.sticker.id");
			} //line.sticker.id -> stickerID
			NSLog.d(TAG,"stickerId:"+stickerId+" urlString:"+urlString);
			// using key value string "" - this is for cache table,

			mHash = urlString;
			// The sticker URL itself is the cache key; a hit returns a row id and a miss returns
			// -1.
			long uriId = NotificationData.getInstance().getDBProvider()
					.isImageCached("",mHash, 5, "", -1);
			if(uriId != -1){
				// A cached image is added only to the all-images list, not to the send list, so it
				// is not sent again.
				sNotification.addAllImageUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
			} else {
				Bitmap bitmap = null;
				InputStream in = null;
				HttpsURLConnection conn = null;
				try {
					conn = createConnection(urlString);

					in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
				} catch (SocketTimeoutException e) {
					NotificationData notiData =  NotificationData.getInstance();
					if (notiData != null && notiData.getContext() != null) {
						bitmap = BitmapFactory.decodeResource(notiData.getContext().getResources(), R.drawable.dummy_icon);
						if(CommonUtil.getInternetStatus()){
							new DownloadTask().execute(sNotification, notification);
						}    							
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				} finally{
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(conn != null){
						conn.disconnect();
					}
				}
				//add sticker2 cache
				uriId = NotificationData.getInstance().getDBProvider().addImageToCache(-1, "",5,mHash, CommonUtil.convertBitmapToByte(bitmap), "");
				if(uriId != -1){
					sNotification.addAllImageUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
					sNotification.addImageForSendUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
				} 
			}

			JSONObject json = new JSONObject(sNotification.getExtraExtender());
			JSONObject jsonObj = new JSONObject();
			// The sticker entry is nested under line_sticker in the extra extender, holding the
			// image URI built from uriId and the sticker id.
			jsonObj.put("sticker_uri", Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
			jsonObj.put("sticker_id", stickerId);
			json.put("line_sticker", jsonObj);

			sNotification.setExtraExtender(json.toString());

			JSONObject jsonObjNoti = new JSONObject(sNotification.getJsonString());
			jsonObjNoti.put("NOTIFICATION_EXTRA_EXTENDER", sNotification.getExtraExtender());				


			//making bundle
			if (!sNotification.getAllImageUris().isEmpty()) {
				NSLog.d(TAG, "All imageUri list to bundle - sticker");
				JSONArray arr = new JSONArray();
				for (Uri uri : sNotification.getAllImageUris()) {
					arr.put(uri.toString()); 			            
				}
				jsonObjNoti.put("NOTIFICATION_ALL_IMAGE_LIST", arr);
			}

			if (!sNotification.getImageForSendUris().isEmpty()) {
				NSLog.d(TAG, "Image for send list to bundle - sticker");
				JSONArray arr = new JSONArray();
				for (Uri uri : sNotification.getImageForSendUris()) {
					arr.put(uri.toString());
				}
				jsonObjNoti.put("NOTIFICATION_IMAGE_FOR_SEND_LIST", arr);
			}

			sNotification.setJsonString(jsonObjNoti.toString());  


		}
	}


	/**
	 * Rewrites the URL to HTTPS through SecurityUtils and uses an SSL socket factory built from
	 * the system certificates. Connect and read timeouts of 5 s and 10 s bound the wait, and
	 * exceeding either surfaces as the SocketTimeoutException handled by callers.
	 */
	protected HttpsURLConnection createConnection(String url) throws IOException {
		NSLog.i(TAG, "createConnection() - url : "+url);
		final String checkUrl =  SecurityUtils.urlReplaceToHTTPS(url);
		URL connectionUrl = new URL(checkUrl);
		HttpsURLConnection conn =(HttpsURLConnection) connectionUrl.openConnection();
		conn.setSSLSocketFactory(SecurityUtils.createSystemCertificates().getSocketFactory());


		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/**
	 * Background retry of a sticker download started by downloadSticker after a timeout. The
	 * fields carry the unit, URL and sticker id from doInBackground to onPostExecute, so each
	 * instance serves a single download.
	 */
	private class DownloadTask extends AsyncTask<Object, String, Bitmap>{ 

		NotificationUnit sNotification = null;
		Notification notification = null;
		Bitmap bitmap=null;
		String mHash = null;
		long stickerId = 0;
		String urlString = null;

		@Override
		protected Bitmap doInBackground(Object... notis) {

			// The worker thread is renamed for the duration of the download and given a different
			// fixed name afterwards.
			Thread.currentThread().setName("AST:Noti-DownloadTask");
			HttpsURLConnection conn = null;
			InputStream inStream = null;
			try
			{
				sNotification =(NotificationUnit)notis[0];
				notification = (Notification)notis[1];
				Bundle extras = NotificationCompat.getExtras(notification); // id, url

				// With no extras, nothing is downloaded and a null bitmap is returned, so
				// onPostExecute does nothing.
				if(extras != null){
				if(extras.containsKey("line.sticker.url")){
					urlString = extras.getString("line.sticker.url");
				} //line.sticker.id -> stickerID
				if(extras.containsKey("line.sticker.id")){
					stickerId = extras.getLong("line.sticker.id");
				}

				mHash = urlString;			
				NSLog.d(TAG,"doInBackground urlString "+urlString);
				conn = createConnection(urlString);
				inStream = conn.getInputStream();
				// Any failure is only printed, leaving the bitmap null.
				bitmap = BitmapFactory.decodeStream(inStream);
				}
			}catch(SocketTimeoutException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}finally{
				if(inStream != null){
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(conn != null){
					conn.disconnect();
				}
			}
			Thread.currentThread().setName("AST:NOTI");
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			NSLog.d(TAG, "onPostExecute");

			if(bitmap != null){
				long uriId = NotificationData.getInstance().getDBProvider().addImageToCache(-1, "",5,mHash, CommonUtil.convertBitmapToByte(bitmap),"");
				NSLog.v(TAG, "Checkers postExecute uriId"+uriId);
				if(uriId != -1){
					sNotification.addAllImageUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
					sNotification.addImageForSendUri(Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
				}

				try{

					//Sticker 
					// Json Decode -> Append -> Json Encode

					JSONObject json = new JSONObject(sNotification.getExtraExtender());
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("sticker_uri", Uri.parse("content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/"+uriId));
					jsonObj.put("sticker_id", stickerId);
					json.put("line_sticker", jsonObj);

					sNotification.setExtraExtender(json.toString());
					// The resent notification is marked as not a pop-up, since it was already
					// forwarded once with the placeholder.
					sNotification.setIsPopUp(false);
					JSONObject jsonObjNoti = new JSONObject(sNotification.getJsonString());
					jsonObjNoti.put("NOTIFICATION_EXTRA_EXTENDER", sNotification.getExtraExtender());


					if (!sNotification.getAllImageUris().isEmpty()) {
						NSLog.v(TAG, "All imageUri list to bundle - sticker");
						JSONArray arr = new JSONArray();
						for (Uri uri : sNotification.getAllImageUris()) {
							arr.put(uri.toString()); 			            
						}
						jsonObjNoti.put("NOTIFICATION_ALL_IMAGE_LIST", arr);
					}

					if (!sNotification.getImageForSendUris().isEmpty()) {
						NSLog.v(TAG, "Image for send list to bundle - sticker");
						JSONArray arr = new JSONArray();
						for (Uri uri : sNotification.getImageForSendUris()) {
							arr.put(uri.toString());
						}
						jsonObjNoti.put("NOTIFICATION_IMAGE_FOR_SEND_LIST", arr);
					}

					sNotification.setJsonString(jsonObjNoti.toString());    							
				}catch(JSONException e){
					// A JSON failure is rethrown unchecked, so the resend below is not reached.
					throw new RuntimeException(e);
				}
				
				NotiConstructor __notificationConstructor = new NotiConstructor();
				// Looks up the app's notification settings for the unit's user and package; only
				// the first entry is used to build the forward component.
				List<NotificationInfo> _notiList = HMinterface.getInstance().getAppNotificationLevel(sNotification.getNotificationUserId(), 
						sNotification.getPackage(), getGearManagerSourceType(sNotification));

				if(_notiList != null && !_notiList.isEmpty()){
					NotificationInfo notificationInfo = _notiList.get(0);					
					NotiComponent component = __notificationConstructor.makeForwardNotificationComponent(notificationInfo,sNotification.getSequenceNumber(),sNotification);


					Message msg = new Message();
					MessageQueueObject msgObj = new MessageQueueObject();
					msgObj._destDevID = null;
					msgObj.component = component;
					msgObj.notification = sNotification;
					msg.obj = msgObj;
					// Posted straight to the scheduler handler as SEND_NOTI, so the final else
					// branch packs and sends it on the scheduler thread; if the handler is gone,
					// the resend is skipped.
					msg.arg2 = SchedulerTaskType.SEND_NOTI;
					if(mHandler != null){
						mHandler.sendMessage(msg);
					}								
				} else {
					NSLog.d(TAG,"Noti list is null or empty");
				}	

			}
		}
	}

	/**
	 * Values of 3 or below also map to 4, so the result is only ever 2 or 4.
	 */
	private int getGearManagerSourceType(NotificationUnit notiUnit) {
		// source 7, or source 5 with routing condition, maps to 4; other sources above 3 map to 2
		int operationMode = 0;
		if ((notiUnit.getSource() == NotificationSource.NOTIFICATION_SOURCE_V2_SDK)
				||((notiUnit.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL)&&(notiUnit.getRoutingCondition()))){
			operationMode = 4;
		} else if (notiUnit.getSource() > 3) {
			operationMode = 2;
		} else {
			operationMode = 4;
		}
		return operationMode;
	}

	/**
	 * Writes the packet to the socket on a fixed channel id. With no socket the packet is dropped,
	 * and an IOException during the send is only logged, so callers never learn whether the send
	 * succeeded.
	 */
	public void sendNotification(byte[] data) {
		if(mNSSocket != null){
			NSLog.d(TAG,"sending packet : "+data.length);
			try {
				mNSSocket.send(104, data);
			} catch (IOException e) {
				NSLog.d(TAG,"I/O Error occured while send");
				e.printStackTrace();
			}
		}	else{
			NSLog.d(TAG,"mNSSocket is NULL - connection check");
		}
	}

	/**
	 * True only when a socket is set and the connected peer's accessory reports a transport type
	 * equal to the fixed value 16.
	 */
	public boolean isCompanionMode(){
		if(mNSSocket != null &&
				mNSSocket.getConnectedPeerAgent().getAccessory().getTransportType() == 16){
			NSLog.d(TAG,"Companion Mode: true");
			return true;
		} else {
			NSLog.d(TAG,"Companion Mode: false");
			return false;
		}
	}
}
