package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailConst;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailLightStorageForS2.AlreadySentStateDB.StateDataSet;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailLightStorageForS2.ClearedNotiDB.ClearedNotiDataSet;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.MessageItemParam;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.NotificationCheckedMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.NotificationCheckedParam;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.StateSyncMessage;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_Support_S2.StateSyncMessageParam;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SAEmailProviderImpl extends SAAgentV2 {
	private static Context sContext;
	private static String TAG = SAEmailProviderImpl.class.getSimpleName();

	private static GearSupportList sGearSupportList = new GearSupportList();

	private SAPeerAgent mPeerAgent;

	// Light Storage for id list of already sent messages
	private SAEmailLightStorageForS2.AlreadySentMsgDB mS2AlreadySentMsgDB = new SAEmailLightStorageForS2.AlreadySentMsgDB();

	// Light Storage for email state of already sent messages
    private SAEmailLightStorageForS2.AlreadySentStateDB mS2AlreadySentStateDB = new SAEmailLightStorageForS2.AlreadySentStateDB();

	// Light Storage for fetched list of new messages
	private SAEmailLightStorageForS2.AlertedMsgDB mS2AlertedMsgDB = new SAEmailLightStorageForS2.AlertedMsgDB();

	// Light Storage for checked/cleared list of notifications
	private SAEmailLightStorageForS2.ClearedNotiDB mS2ClearedNotiDB = new SAEmailLightStorageForS2.ClearedNotiDB();

	// Last sent state payload, used to detect state changes
	private static String mPreviousStateItem;
	
	/**
	 * Returns true only when the query yields no row, including a null cursor. On an exception the
	 * account is treated as still present.
	 */
	private boolean isAccountDeleted(int targetAccId){
		
		Uri uri = null;
		uri = SAEmailConfig.getAccountUri();
		Cursor cursorAccount = null;

		SAEmailNotiLogs.LogD(TAG, "Check if there is account : "+targetAccId);
		
		try {
			ContentResolver contentResolver = sContext.getContentResolver();
			cursorAccount = contentResolver.query(uri, null, "_id =" + targetAccId, null,null);
			if ((cursorAccount != null) && (cursorAccount.getCount() > 0)) {
				cursorAccount.moveToFirst();
				SAEmailNotiLogs.LogD(TAG, cursorAccount.getString(cursorAccount.getColumnIndex("emailAddress")));
			} else {
				// No matching account row means the account was deleted
				SAEmailNotiLogs.LogD(TAG, targetAccId + " account deleted");
				return true;
			}
			SAEmailNotiLogs.LogD(TAG, targetAccId + " account checked");
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursorAccount != null && !cursorAccount.isClosed()) {
				cursorAccount.close();
			}
		}
		
		return false;
	}
	
	private void deleteStatesByAccountDeleted(int targetAccId){
		mS2AlreadySentStateDB.deleteOneAccountItems(targetAccId);
	}
	
	/**
	 * The notification id sent is always a single 0. The caller's appId travels separately.
	 */
	private void sendClearNotiResult(String pkgName, int appId, boolean isAccountDeleted, int targetAccId, boolean isLaunched) {

		int notiId[] = new int[1];
		notiId[0] = 0;

		// For the new email app, the caller's package name is replaced by the provider or sync
		// package, depending on the build.
		if (SAEmailConfig.isNewEmail()) {
			if (SAEmailConfig.isOneApkEmail()){
				pkgName = "com.samsung.android.email.provider";
			}else{
				pkgName = "com.samsung.android.email.sync";
			}
		}

		requestConnect();
		
		SAEmailNotiLogs.LogD(TAG, "sendNotifcationItemChecked :" + pkgName);
		NotificationCheckedParam notiCheckedParam = new NotificationCheckedParam(pkgName, notiId, appId, isAccountDeleted, isLaunched);

		NotificationCheckedMessage notiCheckedMessage = new NotificationCheckedMessage(notiCheckedParam, getSeqId());
		JSONObject notiChecked = null;
		String resNotiChecked = null;
		try {
			notiChecked = notiCheckedMessage.toJSON();
			resNotiChecked = notiChecked.toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text sendNotifcationItemCheck message: " + resNotiChecked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sequence id advances even when serialization failed and nothing is sent.
		increaseSeqId();
		
		// The deleted-account preference is written only after the message has been queued.
		if (resNotiChecked != null){
			sendPendingData(notiCheckedMessage);
			SAEmailPreferences.getPreferences(sContext).setDeletedAccountPref(targetAccId);
		}
	}
	
	/**
	 * Ids below 1073741824 always need sending. Above that, sending is skipped when the package is
	 * the email app's own for the current build.
	 */
	private boolean returnCaseS2NotiCheck(int appId, String pkgName) {
		boolean isNeedSending = false;
		if (appId < 1073741824) {
			isNeedSending = true;
		} else {
			if (SAEmailConfig.isNewEmail()) {
				if (!"com.samsung.android.email.sync".equals(pkgName)
						&& !"com.samsung.android.email.provider".equals(pkgName)) {
					isNeedSending = true;
				}
			} else {
				if (! "com.android.email".equals(pkgName)) {
					isNeedSending = true;
				}
			}
		}
		return isNeedSending;
	}


    /**
     * Builds one state-sync message covering every message in the sent-state store. Read or unread
     * goes into exactly one list, flag state into one of three, and an item may also land in the
     * delete or IRM list.
     */
    private void sendEmailMailStateInd(boolean isFullSync) {
        // When blocked, nothing is computed, the baseline in mPreviousStateItem is left unchanged,
        // and the sequence id does not advance.
        if (!isATTBlockMode("email-mail-state-ind")) {
            SAEmailNotiLogs.LogD(TAG, "sendEmailMailStateInd()");
            String resEmailState = null;
            ArrayList<Integer> removedItemsToBeUpdatedDB = new ArrayList<Integer>();
            HashMap<Integer, ArrayList<Integer>> irmRemovedItemsList = new HashMap<Integer, ArrayList<Integer>>();
            boolean isMailStateChanged = false;

            JSONArray unreadItems = new JSONArray();
            JSONArray readItems = new JSONArray();
            JSONArray unflagItems = new JSONArray();
            JSONArray flagItems = new JSONArray();
            JSONArray completeItems = new JSONArray();
            JSONArray deleteItems = new JSONArray();
            JSONArray irmItems = new JSONArray();

            // create unique accountId list queried from lightDB
            ArrayList<Integer> idListAccountLight = mS2AlreadySentStateDB.getAccountIds();
            for (int accountId : idListAccountLight) {
                ArrayList<Integer> irmRemovedItems = new ArrayList<Integer>();
                ArrayList<StateDataSet> stateItems = mS2AlreadySentStateDB.getOneAccountItems(accountId);
                for (StateDataSet item : stateItems) {
                    int msgId = item.getMsgId();
                    boolean flagRead = item.geFlagRead();
                    int flagStatus = item.getFlagStatus();
                    boolean isNotDeleted = item.getIsNotDeleted();
                    boolean isEAS = item.getIsEAS();
                    int irm = item.getIrm();
                    int irmDeleted = item.getIrmDeleted();

                    if (!flagRead) {
                        unreadItems.put(msgId);
                    } else {
                        readItems.put(msgId);
                    }

                    // Non-EAS items treat any nonzero flagStatus as flagged. EAS items use three
                    // states: 0 is unflagged, 2 is flagged, and any other value is complete. For
                    // example, an EAS item with status 1 is listed as complete.
                    if (!isEAS) {
                        if (flagStatus == 0) {
                            unflagItems.put(msgId);
                        } else {
                            flagItems.put(msgId);
                        }
                    } else {
                        if (flagStatus == 0) {
                            unflagItems.put(msgId);
                        } else if (flagStatus == 2) {
                            flagItems.put(msgId);
                        } else {
                            completeItems.put(msgId);
                        }
                    }

                    if (!isNotDeleted) {
                        deleteItems.put(msgId);
                        removedItemsToBeUpdatedDB.add(msgId);
                    }

                    // An IRM change is reported only for items not marked deleted, so a deleted
                    // message never shows up in both the delete and IRM lists.
                    if (irm != irmDeleted && isNotDeleted) {
                        irmItems.put(msgId);
                        irmRemovedItems.add(msgId);
                    }
                }
                // An entry is added for every account, even with an empty list, so
                // irmRemovedItemsList is non-empty whenever the store has any account.
                irmRemovedItemsList.put(accountId, irmRemovedItems);
            }
            // create message
            MessageItemParam unreadItem = new MessageItemParam(unreadItems);
            MessageItemParam readItem = new MessageItemParam(readItems);
            MessageItemParam unflagItem = new MessageItemParam(unflagItems);
            MessageItemParam flagItem = new MessageItemParam(flagItems);
            MessageItemParam completeItem = new MessageItemParam(completeItems);
            MessageItemParam deleteItem = new MessageItemParam(deleteItems);
            MessageItemParam irmItem = new MessageItemParam(irmItems);

            StateSyncMessageParam emailStateParam = new StateSyncMessageParam(readItem, unreadItem, flagItem, unflagItem, completeItem, deleteItem, irmItem);
            StateSyncMessage emailStateMessage = new StateSyncMessage(emailStateParam, getSeqId());
            JSONObject emailState = null;
            try {
                // The baseline is static and shared by all instances. When it is still null on an
                // incremental run, the current payload only becomes the baseline and nothing is
                // sent. The comparison ignores case.
                if (!isFullSync && (mPreviousStateItem != null)) {
                    if (mPreviousStateItem.equalsIgnoreCase(emailStateParam.toJSON().toString())) {
                        isMailStateChanged = false;
                    } else {
                        mPreviousStateItem = emailStateParam.toJSON().toString();
                        isMailStateChanged = true;
                    }
                } else {
                    // A full sync resets the baseline. It is still sent because the check below
                    // also accepts isFullSync.
                    isMailStateChanged = false;
                    mPreviousStateItem = emailStateParam.toJSON().toString();
                }

                emailState = emailStateMessage.toJSON();
                resEmailState = emailState.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SAEmailNotiLogs.LogV(TAG, ">>> Text sendEmailStateResponse message: " + resEmailState + " isMailStateChanged = " + isMailStateChanged);

            // The sequence id advances even when nothing is sent or serialization failed.
            increaseSeqId();
            if ((isMailStateChanged || isFullSync) && resEmailState != null) {
                requestConnect();
                
                // The message is queued before the local store is pruned, so deleted ids go out
                // once before their state rows are dropped.
                sendPendingData(emailStateMessage);
                
                // remove states from light-DB if corresponding emails were removed in email DB
                if (removedItemsToBeUpdatedDB.size() > 0) {
                    removeStatesDeletedInEmailDB();
                }
                
                // update IRM removed items to light-DB if corresponding emails processed in email DB
                if (irmRemovedItemsList.size() > 0) {
                    updateIrmState(irmRemovedItemsList);
                }
            }
        }
    }

    /**
     * Refreshes each stored state item from the email provider, one account at a time. A failure
     * in one account is logged and the loop continues with the next.
     */
    public void updateStatesAsEmailDB(){
        SAEmailNotiLogs.LogD(TAG, "updateStatesAsEmailDB()");
        // This runs before the per-account queries. Whatever it sets is overwritten only for rows
        // the query returns again.
        resetDeleteStateAsDeleted();

        ArrayList<Integer> accountIdList = mS2AlreadySentStateDB.getAccountIds();
        for(int targetAccountId: accountIdList){

            ArrayList<StateDataSet> items  = mS2AlreadySentStateDB.getOneAccountItems(targetAccountId);

            if(items == null){
                continue;
            }
            int itemNum = items.size();
            if(itemNum == 0){
                continue;
            }

            ContentResolver contentResolver = sContext.getContentResolver();
            List<Long> trashBoxList = new ArrayList<Long>();
            Cursor emailCursor = null;
            Uri uriMessage = SAEmailConfig.getMessageUri();

            String[] projection = new String[]{
                    "_id",
                    "flagRead",
                    "flagFavorite",
                    "flagStatus",
                    "accountSchema",
                    "mailboxKey",
                    "IRMLicenseFlag"};


            StringBuffer strSQLWhere = new StringBuffer();

            // Builds an OR chain, e.g. ids 5 and 9 give "_id = 5 OR _id = 9". Empty lists were
            // skipped above, so the clause is never empty.
            for(int i = 0 ; i < itemNum ; i++){
                strSQLWhere.append("_id = ");
                strSQLWhere.append(items.get(i).getMsgId());

                if(i < itemNum-1){
                    strSQLWhere.append(" OR ");
                }
            }

            Cursor emailCursorTrash = null;
            Uri uriTrashBoxMethod = SAEmailConfig.getMailboxUri();
            String[] projectionTrashBoxMethod = new String[]{"_id"};

            try {
                emailCursor = contentResolver.query(uriMessage, projection, strSQLWhere.toString(), null, null);

                // mailboxes of type 6 are trash boxes
                emailCursorTrash = contentResolver.query(uriTrashBoxMethod,
                        projectionTrashBoxMethod, 
                        "type = 6",
                        null,
                        null);

                if(emailCursorTrash != null && emailCursorTrash.getCount() > 0){
                    if (emailCursorTrash.moveToFirst()) {
                        // The loop is bounded by both the row count and moveToNext, so it stops at
                        // the last row either way.
                        for (int i = 0; i < emailCursorTrash.getCount(); i++) {
                            Long id = emailCursorTrash.getLong(emailCursorTrash.getColumnIndex("_id"));
                            SAEmailNotiLogs.LogD(TAG, "get trashbox Details:: " + id);
                            trashBoxList.add(id);
                            if (!emailCursorTrash.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
                
                if (emailCursor != null && emailCursor.getCount() > 0) {
                    if (emailCursor.moveToFirst()) {
                        for (int i = 0; i < emailCursor.getCount(); i++) {
                            int msgId = emailCursor.getInt(emailCursor.getColumnIndex("_id"));
                            SAEmailNotiLogs.LogD(TAG, "get message Details:: " + msgId);

                            boolean flagRead;
                            if(emailCursor.getInt(emailCursor.getColumnIndex("flagRead")) == 1){
                                flagRead = true;
                            } else {
                                flagRead = false;
                            }

                            int mailboxKey = emailCursor.getInt(emailCursor.getColumnIndex("mailboxKey"));
                            int irm = emailCursor.getInt(emailCursor.getColumnIndex("IRMLicenseFlag"));
                            String accountSchema = emailCursor.getString(emailCursor.getColumnIndex("accountSchema"));
                            // Non-EAS rows use flagFavorite. When accountSchema is present,
                            // flagStatus replaces it, which matches the three-state handling in
                            // sendEmailMailStateInd.
                            int flagStatus = emailCursor.getInt(emailCursor.getColumnIndex("flagFavorite"));
                            if(accountSchema != null){
                                flagStatus = emailCursor.getInt(emailCursor.getColumnIndex("flagStatus"));
                            }

                            boolean isNotDeleted = true;
                            // The cast is needed because the list holds Long. An unboxed int would
                            // box to Integer and never match.
                            if(trashBoxList.contains((long) mailboxKey)){
                                isNotDeleted = false;
                            }

                            int findIndex = -1;

                            // Cursor rows may not follow the stored order. The same index is tried
                            // first, and a linear search is the fallback.
                            StateDataSet item = items.get(i);

                            if (item.getMsgId() == msgId) {
                                findIndex = i;
                            } else {
                                for (int itemPoint = 0; itemPoint < items.size(); itemPoint++) {
                                    item = items.get(itemPoint);
                                    if (item.getMsgId() == msgId) {
                                        findIndex = itemPoint;
                                        break;
                                    }
                                }
                            }
                            if (findIndex != -1) {
                                item = items.get(findIndex);
                                item.update(flagRead, flagStatus, irm, isNotDeleted);

                            }else{
                                SAEmailNotiLogs.LogE(TAG,"queried msg is not in lightStateDB, id : "+msgId);
                            }
                            if (!emailCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG,"updateMessageDBState : " + e.toString());
            } finally {
                if (emailCursor != null && !emailCursor.isClosed()) {
                    emailCursor.close();
                }
                if (emailCursorTrash != null && !emailCursorTrash.isClosed()) {
                    emailCursorTrash.close();
                }
            }
        }
    }
    
    private void resetDeleteStateAsDeleted() {
        SAEmailNotiLogs.LogD(TAG, "resetDeleteStateAsDeleted()");
        mS2AlreadySentStateDB.resetIsNotDeleted();
    }
    
    /**
     * Rewrites each account's list with only the items still marked not deleted, by deleting and
     * then re-inserting.
     */
    private void removeStatesDeletedInEmailDB() {
        // create unique accountId list queried from lightDB
        ArrayList<Integer> idListAccountLight = mS2AlreadySentStateDB.getAccountIds();
        for (int accountId : idListAccountLight) {
            ArrayList<StateDataSet> newitemList = new ArrayList<StateDataSet>();
            ArrayList<StateDataSet> oldItemList = mS2AlreadySentStateDB.getOneAccountItems(accountId);
            for (StateDataSet oldItem : oldItemList) {
                if (oldItem.getIsNotDeleted()) {
                    newitemList.add(oldItem);
                } else {
                    SAEmailNotiLogs.LogD(TAG, "remove deleted item : " + oldItem.getMsgId());
                }
            }
            mS2AlreadySentStateDB.deleteOneAccountItems(accountId);
            mS2AlreadySentStateDB.insertItem(accountId, newitemList);
        }
    }
    
    /**
     * Marks reported IRM items with irm -1. Ids not found in the account's stored list are
     * skipped.
     */
    private void updateIrmState(HashMap<Integer, ArrayList<Integer>> irmRemovedItemsList) {
        SAEmailNotiLogs.LogD(TAG, "updateIrmStateItem()");
        for (int accountId : irmRemovedItemsList.keySet()) {
            ArrayList<Integer> irmRemovedItems = irmRemovedItemsList.get(accountId);
            ArrayList<StateDataSet> dbItemList = mS2AlreadySentStateDB.getOneAccountItems(accountId);
            for (int msgId : irmRemovedItems) {
                for (StateDataSet dbItem : dbItemList) {
                    if (dbItem.getMsgId() == msgId) {
                        dbItem.setIrm(-1);
                        break;
                    }
                }
            }
        }
    }
	
	private boolean isTransportTypeBT(){		
		boolean ret = false;
		if (SAEmailConfig.getTransportType() == SAEmailConfig.TRANSPORT.BT.TYPE()) {
			ret = true;
		}
		return ret;
	}
	
	private boolean isSupportFullSync(){
		return sGearSupportList.isSupportFullSync;
	}

	/**
	 * Copies the array into a list in the same order. An empty array inserts an empty list.
	 */
	private void saveMsgToAlertedDB(int targetAccountId, int[] itemIds) {
		ArrayList<Integer> itemIdList = new ArrayList<Integer>();
		for (int i = 0; i < itemIds.length; i++) {
			itemIdList.add(itemIds[i]);
		}
		mS2AlertedMsgDB.insert(targetAccountId, itemIdList);
	}
	
	private void saveNotiToClearedDB(int targetAccountId, int notiId, String pkgName, boolean isDeletedFlag, boolean isLaunched){
		mS2ClearedNotiDB.insert(targetAccountId, notiId, pkgName, isDeletedFlag, isLaunched);
	}

	private void sendAlertedClearedDbItems(){
    	// Alerted items can go out while notifications are off if the gear allows it. Cleared
    	// items below always need notifications enabled.
    	if(((sGearSupportList.isSyncableIgnoreNotiSetting) || (isEmailNotiEnabled())) && mS2AlertedMsgDB.hasAnyItems()){
    		try{
	    		HashMap<Integer, ArrayList<Integer>> itemIdList = mS2AlertedMsgDB.queryAll();
				sendAllFetchedEmails(sContext, itemIdList, isHiddenBodyData(), "email-received-ind");
				
				// The store is cleared only after sending. A ConcurrentModificationException skips
				// the clear, so the items stay for the next call.
				mS2AlertedMsgDB.clearAll();
    		}catch(ConcurrentModificationException e){
    			SAEmailNotiLogs.LogE(TAG, "sendAlertedClearedDbItems " + e);
    		}
    	}

    	if (!isATTBlockMode("email-checked-ind")) {
			if (isEmailNotiEnabled()) {
				if (mS2ClearedNotiDB.hasAnyItems()) {
					ArrayList<ClearedNotiDataSet> itemListDB = mS2ClearedNotiDB
							.queryAll();
					for (ClearedNotiDataSet item : itemListDB) {
						String pkgName = item.getPkgName();
						int appId = item.getNotiId();
						boolean isDeletedFlag = item.getIsAccountDeleted();
						int targetAccountId = item.getAccountId();
						boolean isLaunched = item.getIsLaunched();

						sendClearNotiResult(pkgName, appId, isDeletedFlag,
								targetAccountId, isLaunched);
					}
					// Every stored item gets its own message before the store is cleared.
					mS2ClearedNotiDB.clearAll();				}

			}
		}
		
	}
	
	/**
	 * Drops the account from all four light stores.
	 */
	private void removeDeletedAccountDbItems(int accountId){
		mS2AlreadySentMsgDB.deleteOneAccountItems(accountId);
		mS2AlreadySentStateDB.deleteOneAccountItems(accountId);
		mS2AlertedMsgDB.deleteOneAccountItems(accountId);
		mS2ClearedNotiDB.deleteOneAccountItems(accountId);
	}


	private boolean isATTBlockMode(String eventName) {
		boolean isATTBlockMode = false;

		// Blocking needs the carrier or gear condition and a known peer. With a null mPeerAgent
		// this never blocks.
		if ((SAEmailConst.IS_CARRIER_ATT || isGearATT()) && mPeerAgent != null) {
			int Type = mPeerAgent.getAccessory().getTransportType();
			// Only a remote-connected transport is blocked, and only when BT sending is not
			// allowed.
			if (isRemoteConnectedMode(Type) && !isAllowBT()) {
				isATTBlockMode = true;
			}
		}

		if (isATTBlockMode) {
			SAEmailNotiLogs.LogD(TAG, "block sending msg : " + eventName);
		}

		return isATTBlockMode;
	}

	private boolean isGearATT() {
		boolean isGearATT = false;

		if ("SM-R765A".equals(sGearSupportList.gearName)
				|| "SM-R735A".equals(sGearSupportList.gearName)
				|| "SM-R730A".equals(sGearSupportList.gearName)) {
			isGearATT = true;
		}

		return isGearATT;
	}


}
