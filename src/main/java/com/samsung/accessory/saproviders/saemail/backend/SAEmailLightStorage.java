/*
 * Keeps notification delivery state in memory: a retry queue of payloads keyed by sequence id,
 * each with a remaining retry count, and a list of message ids shown on the device. Neither
 * structure is synchronized or persisted, so callers that share an instance must serialize access
 * themselves, and the contents are lost with the process.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import java.util.ArrayList;

public class SAEmailLightStorage {

    public static class RetryPendingQueue {

        private ArrayList<DataSet> mPendingQueue = new ArrayList<>();

        public RetryPendingQueue() {

        }

        /**
         * Duplicates are not checked, so inserting the same seqId twice leaves two entries, and
         * update and delete then touch only the first.
         */
        public void insert(long seqId, String jsonString, int retry) {
            DataSet ds = new DataSet(seqId, jsonString, retry);
            mPendingQueue.add(ds);
        }

        /**
         * Re-keys the first entry that matches seqId (for example 5 becomes 9) and replaces its
         * retry count. An unknown seqId is ignored.
         */
        public void update(long seqId, long newSeqId, int retry) {
            for (int i = 0; i < mPendingQueue.size(); i++) {
                DataSet ds = mPendingQueue.get(i);
                if (ds.getSeqId() == seqId) {
                    ds.setSeqId(newSeqId);
                    ds.setretryCount(retry);
                    break;
                }
            }
        }

        // seqID == -1 : clear all items from RetryPendingQueue
        public void delete(long seqId){
            if(seqId == -1){
                mPendingQueue.clear();
                return;
            }

            // Only the first match is removed; removing by index inside the loop is fine because
            // the loop breaks right after.
            for (int i = 0; i < mPendingQueue.size(); i++) {
                DataSet ds = mPendingQueue.get(i);
                if (ds.getSeqId() == seqId) {
                    mPendingQueue.remove(i);
                    break;
                }
            }
        }

        public int size() {
            return mPendingQueue.size();
        }

        /**
         * Returns the live DataSet, so changes made through its setters change the queued entry;
         * an index outside 0..size()-1 throws IndexOutOfBoundsException.
         */
        public DataSet get(int index) {
            return mPendingQueue.get(index);
        }

        /**
         * The fields are package-visible and mutable; seqId and retry count change in place
         * through update().
         */
        public static class DataSet {
            long mSeqId;
            String mData;
            int mRetryCount;

            public DataSet(long seqId, String data, int count) {
                this.mSeqId = seqId;
                this.mData = data;
                this.mRetryCount = count;
            }

            public long getSeqId() {
                return mSeqId;
            }

            public String getData() {
                return mData;
            }

            public int getRetryCount() {
                return mRetryCount;
            }

            public void setSeqId(long seqId) {
                this.mSeqId = seqId;
            }

            public void setretryCount(int count) {
                this.mRetryCount = count;
            }
        }

    }

    public static class ShowingNotificationsOnDevice {

        /**
         * Ids keep insertion order and may repeat; get() unboxes the stored Integer, so the index
         * must be in range.
         */
        private ArrayList<Integer> msgIds = new ArrayList<Integer>();
        public ShowingNotificationsOnDevice() {

        }

        public void add(int msgId) {
            msgIds.add(msgId);
        }

        public int get(int index) {
            return msgIds.get(index);
        }

        public int size() {
            return msgIds.size();
        }
    }

}
