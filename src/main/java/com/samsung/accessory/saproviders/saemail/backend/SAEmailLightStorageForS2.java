/*
 * Keeps per-account, in-memory bookkeeping of email notifications sent to a wearable: which
 * message ids were already sent, the read, flag, IRM and deleted state last sent for each message,
 * which messages were alerted, and which notifications were cleared. Three stores are HashMaps
 * keyed by account id, while ClearedNotiDB is a flat list whose entries carry their account id;
 * none is synchronized or persisted. Getters and queryAll return the live internal collections, so
 * callers that change them change the stored state. For a new account the insert methods store the
 * caller's list itself; for an existing account they add into the stored list.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import java.util.ArrayList;
import java.util.HashMap;

public class SAEmailLightStorageForS2 {
    /**
     * Shared by all nested classes as the log tag.
     */
    private static String TAG = "SAEmailLightStorageForS2";

    public static class AlreadySentMsgDB {
        private HashMap<Integer, ArrayList<Integer>> mMsgDb
                = new HashMap<Integer, ArrayList<Integer>>();

        /**
         * For an existing account the new ids are appended and duplicates are kept. For a new
         * account the caller's list object is stored, so the caller's later changes to it show up
         * here. newItems must not be null because its size is logged first.
         */
        public void insert(int accId, ArrayList<Integer> newItems){
            SAEmailNotiLogs.LogD(TAG, "AlreadySentMsgDB.insert() accountId : " +
                    accId + "| size : " + newItems.size());

            ArrayList<Integer> itemList = mMsgDb.get(accId);
            if(itemList != null){
                SAEmailNotiLogs.LogD(TAG, "add items for exist account");
                for(int i = 0; i < newItems.size(); i++){
                    itemList.add(newItems.get(i));
                }
            } else {
                SAEmailNotiLogs.LogD(TAG, "add items for new account");
                mMsgDb.put(accId, newItems);
            }
        }

        /**
         * Does nothing when the account has no entry.
         */
        public void deleteOneAccountItems(int accId){
            ArrayList<Integer> itemList = mMsgDb.get(accId);
            if(itemList != null){
                SAEmailNotiLogs.LogD(TAG, "deleteOneAccountItems : " +
                        accId);
                mMsgDb.remove(accId);
            }
        }

        /**
         * Returns null for an unknown account, otherwise the live list.
         */
        public ArrayList<Integer> getOneAccountItems(int accId){
            return mMsgDb.get(accId);
        }
    }


    public static class AlreadySentStateDB {
        private HashMap<Integer, ArrayList<StateDataSet>> mStateDb
                = new HashMap<Integer, ArrayList<StateDataSet>>();

        /**
         * Holds the state of one message. mIrm is set only by the constructor or setIrm, while
         * update() writes its irm argument into mIrmDeleted, so the two fields can hold different
         * values. mIsEAS is fixed at construction.
         */
        public static class StateDataSet {
            private int mMsgId;
            private boolean mFlagRead;
            private int mFlagStatus;
            private int mIrm;
            private int mIrmDeleted;
            private boolean mIsNotDeleted;
            private boolean mIsEAS;

            StateDataSet(int msgId, boolean flagRead, int flagStatus, int irm,
                         boolean isNotDeleted, boolean isEAS){
                this.mMsgId = msgId;
                this.mIsEAS = isEAS;
                this.mFlagRead = flagRead;
                this.mFlagStatus = flagStatus;
                this.mIrm = irm;
                this.mIsNotDeleted = isNotDeleted;
                this.mIsEAS = isEAS;
            }

            public void update(boolean read, int status, int irm, boolean isNotDeleted){
                this.mFlagRead = read;
                this.mFlagStatus = status;
                this.mIrmDeleted = irm;
                this.mIsNotDeleted = isNotDeleted;
            }

            /**
             * Private, but the enclosing AlreadySentStateDB.resetIsNotDeleted can still call it
             * because Java lets nested and enclosing classes reach each other's private members.
             */
            private void resetIsNotDeleted(){
                this.mIsNotDeleted = false;
            }

            public int getMsgId(){
                return this.mMsgId;
            }

            public boolean geFlagRead(){
                return this.mFlagRead;
            }

            public int getFlagStatus(){
                return this.mFlagStatus;
            }

            public boolean getIsEAS(){
                return this.mIsEAS;
            }

            public boolean getIsNotDeleted(){
                return this.mIsNotDeleted;
            }

            public int getIrm(){
                return this.mIrm;
            }

            public void setIrm(int irm){
                this.mIrm = irm;
            }

            public int getIrmDeleted(){
                return this.mIrmDeleted;
            }
        }

        /**
         * Copies the keys into a new list in HashMap iteration order, which is unspecified;
         * changing the returned list does not touch the map.
         */
        public ArrayList<Integer> getAccountIds(){
            ArrayList<Integer> accountIds = new ArrayList<Integer>();
            for(int accId : mStateDb.keySet()){
                accountIds.add(accId);
            }

            return accountIds;
        }

        public ArrayList<StateDataSet> getOneAccountItems(int accId){
            return mStateDb.get(accId);
        }


        /**
         * Replaces any existing list for the account as a whole, unlike insertOrUpdate, which
         * merges message by message.
         */
        public void insertItem(int accountId, ArrayList<StateDataSet> newItem){
            mStateDb.put(accountId, newItem);
        }


        /**
         * Searches the account's list for msgId linearly. The value passed as isDeleted is stored
         * as the entry's mIsNotDeleted flag, and isEAS is used only when a new entry is created.
         */
        public void insertOrUpdate(int accountId, int msgId, boolean read,
                                   int flag, int irm, boolean isDeleted, boolean isEAS) {
            SAEmailNotiLogs.LogD(TAG, "AlreadySentState.insertOrUpdate() account : "
                    + accountId + "| messageId : "+msgId);

            ArrayList<StateDataSet> stateItemList = mStateDb.get(accountId);
            int idx = -1;
            if(stateItemList != null){
                for(int i = 0; i < stateItemList.size(); i++){
                    StateDataSet stateItem = stateItemList.get(i);
                    if(stateItem.getMsgId() == msgId){
                        idx = i;
                        break;
                    }
                }
            }

            // Example: account 3 holds message 10. A call with msgId 10 updates that entry in
            // place; a call with msgId 11 appends a new entry.
            if(idx != -1){
                SAEmailNotiLogs.LogD(TAG, "update state");
                stateItemList.get(idx).update(read, flag, irm, isDeleted);
            } else {
                if(stateItemList == null){
                    stateItemList = new ArrayList<StateDataSet>();
                }
                SAEmailNotiLogs.LogD(TAG, "insert state");
                stateItemList.add(new StateDataSet(msgId, read, flag, irm, isDeleted, isEAS));

                // The put is needed only when the list was just created; for an existing list it
                // stores the same object again.
                mStateDb.put(accountId, stateItemList);
            }
        }

        public void deleteOneAccountItems(int accountId){
            SAEmailNotiLogs.LogD(TAG, "AlreadySentState.deleteOneAccountItems() account : "
                    + accountId);
            if(mStateDb.containsKey(accountId)){
                mStateDb.remove(accountId);
            }
        }

        /**
         * Sets mIsNotDeleted to false on every stored message of every account and keeps all other
         * fields and entries.
         */
        public void resetIsNotDeleted() {
            for(int accId : mStateDb.keySet()){
                SAEmailNotiLogs.LogD(TAG, "AlreadySentStateDB.resetIsNotDeleted() accountId : "
                        + accId);
                ArrayList<StateDataSet> stateItemList = mStateDb.get(accId);
                for (StateDataSet item : stateItemList) {
                    item.resetIsNotDeleted();
                }
            }
        }
    }


    public static class AlertedMsgDB {
        private HashMap<Integer, ArrayList<Integer>> mAlertedMsgDb
                = new HashMap<Integer, ArrayList<Integer>>();


        /**
         * For an existing account each new id is added only if it is not already present, which
         * takes a full scan per id. For example, existing [1,2] plus [2,3] gives [1,2,3]. For a
         * new account the passed list is stored as it is, including any duplicates inside it.
         */
        public void insert(int accId, ArrayList<Integer> newItems){
            SAEmailNotiLogs.LogD(TAG, "AlertedMsgDB.insert() account : " +
                    accId + "| size : " + newItems.size());

            ArrayList<Integer> itemList = mAlertedMsgDb.get(accId);
            if(itemList != null){
                for(int i = 0; i < newItems.size(); i++){
                    int newMsgId = newItems.get(i);
                    boolean isExisted = false;
                    for (int oldMsgId : itemList) {
                        if (oldMsgId == newMsgId) {
                            isExisted = true;
                        }
                    }
                    if (!isExisted) {
                        SAEmailNotiLogs.LogD(TAG, "insert exist account item : " + newMsgId);
                        itemList.add(newMsgId);
                    }
                }
            } else {
                SAEmailNotiLogs.LogD(TAG, "insert new account items");
                mAlertedMsgDb.put(accId, newItems);
            }
        }


        /**
         * Returns the live map, not a copy.
         */
        public HashMap<Integer, ArrayList<Integer>> queryAll(){
            return mAlertedMsgDb;
        }

        public void clearAll(){
            SAEmailNotiLogs.LogD(TAG, "AlertedMsgDB.clearAll()");
            mAlertedMsgDb.clear();
        }

        public void deleteOneAccountItems(int accId){
            SAEmailNotiLogs.LogD(TAG, "AlertedMsgDB.deleteOneAccountItems(), accountId : "
                    + accId);
            ArrayList<Integer> itemList = mAlertedMsgDb.get(accId);
            if(itemList != null){
                mAlertedMsgDb.remove(accId);
            }
        }


        /**
         * True once any account has a non-empty list; an account mapped to an empty list does not
         * count.
         */
        public boolean hasAnyItems() {
            boolean ret = false;
            for(int accId : mAlertedMsgDb.keySet()){
                ArrayList<Integer> itemList = mAlertedMsgDb.get(accId);
                if(itemList.size() != 0){
                    ret = true;
                    break;
                }
            }

            return ret;
        }


        /**
         * Checks only whether the key exists, so an account with an empty list still returns true,
         * unlike hasAnyItems.
         */
        public boolean hasOneAccountItems(int accountId) {
            boolean ret = false;
            for(int accId : mAlertedMsgDb.keySet()){
                if(accId == accountId){
                    ret = true;
                    break;
                }
            }

            return ret;
        }

    }


    /**
     * Entries are matched by notiId alone, across all accounts.
     */
    public static class ClearedNotiDB {
        private ArrayList<ClearedNotiDataSet> mClearedMsgDb = new ArrayList<ClearedNotiDataSet>();

        public static class ClearedNotiDataSet {
            private int mAccountId;
            private int mNotiId;
            private String mPkgName;
            private boolean mIsAccountDeleted;
            private boolean mIsLaunched;

            ClearedNotiDataSet(int accountId, int notiId, String pkgName,
                               boolean isAccountDeleted, boolean isLaunched) {
                this.mAccountId = accountId;
                this.mNotiId = notiId;
                this.mPkgName = pkgName;
                this.mIsAccountDeleted = isAccountDeleted;
                this.mIsLaunched = isLaunched;
            }

            public void update(boolean isAccountDeleted, boolean isLaunched) {
                this.mIsAccountDeleted = isAccountDeleted;
                this.mIsLaunched = isLaunched;
            }

            public int getAccountId() {
                return this.mAccountId;
            }

            public int getNotiId() {
                return this.mNotiId;
            }

            public String getPkgName() {
                return this.mPkgName;
            }

            public boolean getIsAccountDeleted() {
                return this.mIsAccountDeleted;
            }

            public boolean getIsLaunched() {
                return this.mIsLaunched;
            }
        }

        /**
         * Example: an entry (account 1, noti 7) exists and insert(2, 7, ...) is called. Only that
         * entry's two flags are updated, and its account and package stay 1 and the old name.
         */
        public void insert(int account, int notiId, String packageName ,boolean isDeleted, boolean isLaunched){
            SAEmailNotiLogs.LogD(TAG, "ClearedNotiDB.insert() account : " + account);

            boolean isUpdateNotidata = false;
            for(ClearedNotiDataSet item : mClearedMsgDb){
                if(item.getNotiId() == notiId){
                    isUpdateNotidata = true;
                    SAEmailNotiLogs.LogD(TAG, "update cleared noti : " + account);
                    item.update(isDeleted,isLaunched);
                    break;
                }
            }

            if(!isUpdateNotidata){
                SAEmailNotiLogs.LogD(TAG, "insert cleared noti : " + account);
                ClearedNotiDataSet dumpNotiDataSet = new ClearedNotiDataSet(
                        account, notiId, packageName , isDeleted, isLaunched);

                mClearedMsgDb.add(dumpNotiDataSet);
            }

        }

        public ArrayList<ClearedNotiDataSet> queryAll(){
            return mClearedMsgDb;
        }

        public void clearAll(){
            SAEmailNotiLogs.LogD(TAG, "ClearedNotiDB.clearAll()");
            mClearedMsgDb.clear();
        }

        public boolean hasAnyItems() {
            boolean ret = false;
            if(mClearedMsgDb.size() > 0){
                ret = true;
            }

            return ret;
        }

        /**
         * Removes at most the first entry for the account on each call. The break right after
         * remove is needed, because continuing the for-each after changing the list would throw
         * ConcurrentModificationException.
         */
        public void deleteOneAccountItems(int accId){
            SAEmailNotiLogs.LogD(TAG, "ClearedNotiDB.deleteOneAccountItems() account : " + accId);
            for(ClearedNotiDataSet item : mClearedMsgDb){
                if(item.getAccountId() == accId){
                    mClearedMsgDb.remove(item);
                    break;
                }
            }
        }
    }

}
