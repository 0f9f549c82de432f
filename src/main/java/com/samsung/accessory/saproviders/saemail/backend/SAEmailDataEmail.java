/*
 * Reads accounts, messages, mailboxes, attachments, IT policy rows and notification records from
 * the email provider through one ContentResolver, and turns them into the datamodel objects of
 * SAEmailJsonDM_FullSync and SAEmailJsonDM_DeviceToGear. The protocol check (account row, then
 * hostAuthKeyRecv, then the hostauth protocol) is shared by the message state encoding, the
 * account info and the EAS account listing. The notification path is a chain:
 * queryAllNotifications, then the sync-on filter, then the per-account channel filter on newer
 * email apps, then the showing filter, then the inbox check. Every query closes its cursor in a
 * finally block, and most methods log failures and return a default instead of throwing. The only
 * shared state is the context and the resolver set in the constructor.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailImageUri;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_DeviceToGear;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailJsonDM_FullSync;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SAEmailDataEmail {
    private static final String TAG = "SAEmailDataEmail";

    public static final int MESSAGE_SMS = 256;
    /**
     * Threshold for isMaxMsgLength: a string of 498 or more characters counts as reaching the
     * limit.
     */
    private static final int SIZE_CHECK = 498;

    /**
     * Bit tested in the account "flags" column on the older path of getPartialAccountInfo; for
     * example flags 6 has bit 2 set, so vibration counts as on, while flags 5 does not.
     */
    private static final int FLAGS_VIBRATE_ALWAYS = 2;

    /**
     * Obtained from the context once in the constructor and used by every query here except
     * isChannelNotiEnabled, which asks the context for its resolver again.
     */
    private ContentResolver mContent = null;
    private Context mContext = null;
    /**
     * The context must be non-null, because its resolver is fetched right away.
     */
    public SAEmailDataEmail(Context context) {
        mContext = context;
        mContent = mContext.getContentResolver();
    }

    /**
     * Builds one EmailState per message matched by the configured per-account selection, newest
     * timestamp first. The EAS check runs first because handleEmailState reads flagStatus for EAS
     * accounts and flagFavorite for the rest. Returns an empty list when no rows match and null
     * when the query or a row read throws, so callers must handle both results.
     */
    @SuppressLint("DefaultLocale")
    public ArrayList<SAEmailJsonDM_FullSync.EmailState> getStatesForEachAccount(int accountId, long latestTimeStamp,
            long destinationTimestamp) {
    	 // checking whether the account is EAS or POP/IMAP by querying HOST_AUTH_RECV field from ACCOUNT table
        boolean isProtocolEasAccount = isEasAccount(accountId)[0]; // true or false
        Cursor cursor = null;
        ArrayList<SAEmailJsonDM_FullSync.EmailState> emailStateList = new ArrayList<SAEmailJsonDM_FullSync.EmailState>();

        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = SAEmailConfig.MSG_STATE_PROJECTION;
        String SEL = SAEmailConfig.PER_ACCOUNT_INBOX_EMAIL_STATE_SELECTION;
        // These bind by position to the placeholders of the configured selection, so their order
        // has to match it.
        String[] ARGS = new String[] { Integer.toString(accountId), Long.toString(latestTimeStamp), Long.toString(destinationTimestamp) };
        String ORDER = "timestamp DESC";

        try {
            cursor = mContent.query(URI, PROJ, SEL, ARGS, ORDER);

            // The loop is bounded both by the row count and by moveToNext, so it ends at whichever
            // runs out first.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int msgCount = cursor.getCount();
                SAEmailJsonDM_FullSync.EmailState emailState;
                for (int i = 0; i < msgCount; i++) {
                    emailState = handleEmailState(cursor, isProtocolEasAccount);
                    emailStateList.add(emailState);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getStatesForEachAccount : " +e.toString());
            // The partly filled list is dropped, so a failure midway returns no states at all
            // rather than some of them.
            emailStateList = null;
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return emailStateList;
    }

    // NOTIFICATION HANDLING ////////////////////////////////////////////

    // Read all notifications from noti DB
    private ArrayList<NotiAccount> queryAllNotifications() {
        // Groups the notification rows by account id, with one item per distinct message id. An
        // account is marked showing once any of its rows has type 1. Example: rows (account 3,
        // message 10, type 0), (3, 11, 1), (4, 12, 0) give account 3 with two items marked
        // showing, and account 4 with one item not showing.
        ArrayList<NotiAccount> notiAccoutList = new ArrayList<NotiAccount>();
        Cursor cursor = null;
        Uri URI = SAEmailConfig.NEW_EMAIL_NOTIFICATION_NEW_MESSAGE_CONTENT_URI;
        String[] PROJ = SAEmailConfig.NOTI_PROJECTION;

        try {
            cursor = mContent.query(URI, PROJ, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int notiCount = cursor.getCount();
                for (int i = 0; i < notiCount; i++) {
                    int accountId = cursor.getInt(cursor.getColumnIndex("accountId"));
                    int messageId = cursor.getInt(cursor.getColumnIndex("messageId"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    // Linear search of the accounts gathered so far; -1 means this account id has
                    // not been seen yet.
                    int index = -1;
                    for (int j = 0; j < notiAccoutList.size(); j++) {
                        if (accountId == notiAccoutList.get(j).getAccId()) {
                            index = j;
                            break;
                        }
                    }

                    if (index != -1) {
                        //Already account exists
                        NotiAccount notiAccount = notiAccoutList.get(index);
                        ArrayList<NotiItem> itemList = notiAccount.getItemList();

                        int index2 = -1;
                        //Check if same messageId exists or not.
                        for (int j = 0; j < itemList.size(); j++) {
                            if (messageId == itemList.get(j).getMsgId()) {
                                index2 = j;
                                break;
                            }
                        }

                        // A repeated message id overwrites the stored type instead of adding a
                        // second item. Showing can only be raised here, so an account stays
                        // showing even if a later row for the same message carries another type.
                        if (index2 != -1) {
                            //Already messageId exists
                            itemList.get(index2).setType(type);
                            if (!notiAccount.isShowing()) {
                                // type 1 marks a notification that is showing
                                if (type == 1) {
                                    notiAccount.setIsShowing(true);
                                }
                            }
                        } else {
                            //Add MessageId
                            itemList.add(new NotiItem(messageId, type));
                            if (!notiAccount.isShowing()) {
                                if (type == 1) {
                                    notiAccount.setIsShowing(true);
                                }
                            }
                        }

                    } else {
                        //Add accountId
                        NotiAccount notiAccount = new NotiAccount(accountId, messageId, type);
                        notiAccoutList.add(notiAccount);
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On failure the accounts gathered before the exception are still returned, not an
            // empty list.
            SAEmailNotiLogs.LogE(TAG, "queryAllNotifications : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return notiAccoutList;
    }

    // add sync-on accounts from the notification-supported list
    private ArrayList<NotiAccount> getSyncOnNotiAccountList(ArrayList<NotiAccount> allNotiAccoutList) {
        // Keeps the input order and makes one SAEmailUtils sync-off check per account.
        ArrayList<NotiAccount> syncOnNotiAccountList = new ArrayList<NotiAccount>();

        for (int i = 0; i < allNotiAccoutList.size(); i++) {
            NotiAccount notiAccount = allNotiAccoutList.get(i);
            int accId = notiAccount.getAccId();

            // Sync off account will be not shown
            if (!SAEmailUtils.isAccountSyncOff(accId, mContext)) {
                syncOnNotiAccountList.add(notiAccount);
            }
        }
        return syncOnNotiAccountList;
    }

    /**
     * Flattens the items of every account marked showing, including items whose own type is not 1,
     * because showing is tracked per account and not per item.
     */
    private ArrayList<NotiItem> getShowingNotifications(ArrayList<NotiAccount> notiAccoutList) {
        ArrayList<NotiItem> showingNotiList = new ArrayList<NotiItem>();
        for (int i = 0; i < notiAccoutList.size(); i++) {
            NotiAccount notiAccount = notiAccoutList.get(i);
            boolean isShowing = notiAccount.isShowing();
            if (isShowing) {
                ArrayList<NotiItem> itemList = notiAccount.getItemList();
                for (int j = 0; j < itemList.size(); j++) {
                    showingNotiList.add(itemList.get(j));
                }
            }
        }
        return showingNotiList;
    }

    /**
     * Joins the message ids into one OR selection; for messages 5 and 9 it becomes "_id= 5 OR _id=
     * 9". The only caller passes a non-empty list, since an empty list would leave the selection
     * empty.
     */
    private ArrayList<Integer> getShowingNotiInboxMessages(ArrayList<NotiItem> showingNotiList) {
        ArrayList<Integer> showingNotiInboxMsgList = new ArrayList<Integer>();

        // F/W new messages from the inbox of the accounts that has noti shown
        StringBuffer selectionBuf = new StringBuffer();
        NotiItem item;
        int size = showingNotiList.size();
        for (int i = 0; i < size; i++) {
            item = showingNotiList.get(i);
            selectionBuf.append("_id= ").append(item.getMsgId());
            if (i < size - 1) {
                selectionBuf.append(" OR ");
            }
        }

        Cursor cursor = null;
        Uri URI = SAEmailConfig.getMessageUri();
        String[] PROJ = SAEmailConfig.MSG_MAILBOX_KEY_PROJECTION;
        String SEL = selectionBuf.toString();

        Cursor mailboxCursor = null;
        Uri MAILBOX_URI = SAEmailConfig.getMailboxUri();
        String[] MAILBOX_PROJ = SAEmailConfig.MAILBOX_TYPE_PROJECTION;

        // Caches only the mailbox keys confirmed as inbox. An inbox is queried once, while a key
        // found not to be an inbox is queried again for each later message in that mailbox.
        ArrayList<Integer> inboxKeys = new ArrayList<Integer>();
        try {
            cursor = mContent.query(URI, PROJ, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int msgCount = cursor.getCount();
                for (int i = 0; i < msgCount; i++) {
                    int msgId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int mailboxKey = cursor.getInt(cursor.getColumnIndex("mailboxkey"));

                    // check whether inbox mailboxkey already has added
                    boolean found = false;
                    for (int j = 0; j < inboxKeys.size(); j++) {
                        if (inboxKeys.get(j).intValue() == mailboxKey) {
                            // do not query, message of the same inbox mailboxkey was already added
                            showingNotiInboxMsgList.add(msgId); //add inbox message;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // need to query for determining whether the message in inbox
                        final String MAILBOX_SELECTION =  "_id" + "= " + Integer.toString(mailboxKey);
                        // Closes the cursor from the previous mailbox lookup before reassigning
                        // it, so only the latest one is left for the finally block to close.
                        SAEmailUtils.closeCursor(mailboxCursor);
                        mailboxCursor = mContent.query(MAILBOX_URI, MAILBOX_PROJ, MAILBOX_SELECTION, null, null);

                        if (mailboxCursor != null && mailboxCursor.getCount() > 0 && mailboxCursor.moveToFirst()) {
                            int type = mailboxCursor.getInt(mailboxCursor.getColumnIndex("type"));
                            // mailbox type 0 is the inbox
                            if (type == 0) {
                                showingNotiInboxMsgList.add(msgId); //add inbox message;
                                inboxKeys.add(mailboxKey); //add inbox mailboxkey;
                            }
                        }
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Message ids collected before the failure are still returned.
            SAEmailNotiLogs.LogE(TAG, "getShowingNotiInboxMessages : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
            SAEmailUtils.closeCursor(mailboxCursor);
        }
        return showingNotiInboxMsgList;
    }

    // checks whether email notification settings option in PHONE is enabled
    public boolean isEmailSettingsNotiEnabled() {
        // Starts as true, so a missing row or a failed query counts as enabled; only a first
        // column other than 1 turns it off.
        boolean isSettingsNotiEnabled = true;
        Cursor cursor = null;
        // Appends the segment PACKAGE_INFO to the notification content URI, giving
        // <base>/PACKAGE_INFO.
        Uri URI = SAEmailConfig.NEW_EMAIL_NOTIFICATION_CONTENT_URI.buildUpon().appendPath("PACKAGE_INFO").build();
        try {
            cursor = mContent.query(URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The notification status is checked only for the first column
                if (cursor.getInt(0) == 1) {
                    isSettingsNotiEnabled = true;
                }
                else {
                    isSettingsNotiEnabled = false;
                }
            }
        }
        catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "get noti info : "+e.toString());
        }
        finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return isSettingsNotiEnabled;
    }

    // QUERY THE NOTIFICATION DB TO CHECK WHETHER NOTIFICATION IS SHOWING CORRESPONDING TO THAT MESSAGE
    // Get the messages with noti-show from DB
    public ArrayList<Integer> getSyncOnShowingInboxNotisFromNotiDb() {
        // Each stage narrows the previous one, and an empty result at any stage returns this empty
        // list at once, skipping the later provider queries. Example: three notification accounts,
        // one sync-off and one channel-disabled, leave one account; its showing items are then
        // kept only if their message sits in an inbox.
        ArrayList<Integer> finalnotiList = new ArrayList<Integer>();

        // read all notifications from DB
        ArrayList<NotiAccount> allNotiAccoutList = queryAllNotifications();
        if (allNotiAccoutList.size() == 0) {
            return finalnotiList;
        }

        // add sync-on accounts among the accounts that is in the queried DB
        ArrayList<NotiAccount> syncOnNotiAccountList = getSyncOnNotiAccountList(allNotiAccoutList);
        if (syncOnNotiAccountList.size() == 0) {
            return finalnotiList;
        }

        // The per-account channel check runs only when isAfterOOSEmail is true; otherwise the
        // sync-on accounts go straight to the showing filter.
        if(SAEmailConfig.isAfterOOSEmail(mContext))
        {
            // checks whether each sync-on account is enabled for notification
            syncOnNotiAccountList = getEmailChannelNotification(syncOnNotiAccountList);
            if (syncOnNotiAccountList.size() == 0) {
                return finalnotiList;
            }
        }

        // add showing notifications from the sync-on and notification accounts
        ArrayList<NotiItem> showingNotiList = getShowingNotifications(syncOnNotiAccountList);
        if (showingNotiList.size() == 0) {
            return finalnotiList;
        }

        // add inbox messages from shown messages
        finalnotiList = getShowingNotiInboxMessages(showingNotiList);
        return finalnotiList;
    }

    // check whether the notification of the account is enabled on Email settings
    public boolean isChannelNotiEnabled(NotiAccount notiAccount) {
    	// Queries <base>/<accountId>/CHANNEL_INFO and reads column index 2. Any value other than 1
    	// disables the account and is logged, while a missing row or an exception leaves it
    	// enabled. For account 7 the URI is <base>/7/CHANNEL_INFO.
    	boolean isChannelnotiEnabled = true;
    	Cursor cursor = null;
    	Uri URI = SAEmailConfig.NEW_EMAIL_NOTIFICATION_CONTENT_URI.buildUpon().appendPath(Long.toString(notiAccount.getAccId())).appendPath("CHANNEL_INFO").build();

    	try {
    		cursor = mContext.getContentResolver().query(URI, null, null, null, null);
    		if (cursor != null && cursor.moveToFirst()) {
    			if (cursor.getInt(2) == 1) {
    				isChannelnotiEnabled = true;
    			}
    			else
    			{
    				isChannelnotiEnabled = false;
    				SAEmailNotiLogs.LogE(TAG, "notification off for account " + notiAccount.getAccId());
    			}
    		}
    	}
    	catch(Exception e) {
    		SAEmailNotiLogs.LogE(TAG, "get noti info : " +e.toString());
    	}
    	finally {
            SAEmailUtils.closeCursor(cursor);
        }
    	return isChannelnotiEnabled;
    }

    /**
     * Makes one channel query per account and keeps the enabled accounts in their input order.
     */
    private ArrayList<NotiAccount> getEmailChannelNotification(ArrayList<NotiAccount> syncOnNotiAccountList) {
        ArrayList<NotiAccount> channelNotification = new ArrayList<NotiAccount>();

        for (int i = 0; i < syncOnNotiAccountList.size(); i++) {
            NotiAccount notiAccount = syncOnNotiAccountList.get(i);

            if (isChannelNotiEnabled(notiAccount)) {
                channelNotification.add(notiAccount);
            }
        }
        return channelNotification;
    }

    // C: EMAIL STATE HANDLING //////////////////////////////////////////
    private SAEmailJsonDM_FullSync.EmailState handleEmailState(Cursor c, boolean isProtocolEasAccount) {
        // The cursor must sit on a row whose projection includes _id, flagRead, the flag column
        // and IRMLicenseFlag. Example: an EAS message that is read, has flagStatus 2 and
        // IRMLicenseFlag -1 gives 2|8 = 10. A non-EAS message that is unread, has flagFavorite 1
        // and IRMLicenseFlag 5 gives 1|8|0x20 = 41. A flag value outside the listed ones, such as
        // EAS flagStatus 3, adds no flag bit.
        int state = 0;
        int messageId = c.getInt(c.getColumnIndex("_id"));
        long flagRead = c.getLong(c.getColumnIndex("flagRead"));
        int flagStatus;
        // EAS accounts keep a three-valued flagStatus; the other accounts use flagFavorite, which
        // is matched only against 0 and 1.
        if (isProtocolEasAccount) {
            flagStatus = c.getInt(c.getColumnIndex("flagStatus"));
        } else {
            flagStatus = c.getInt(c.getColumnIndex("flagFavorite"));
        }

        // state bits: 1 unread, 2 read, 4 no flag, 8 flagged, 0x10 EAS flag status 1, 0x20 IRM license set
        if (flagRead == 0) {
            state |= 1;
        } else {
            state |= 2;
        }

        if (isProtocolEasAccount) {
            if (flagStatus == 0) {
                state |= 4;
            }
            if (flagStatus == 1) {
                state |= 0x10;
            }
            if (flagStatus == 2) {
                state |= 8;
            }
        } else {
            if (flagStatus == 0) {
                state |= 4;
            }
            if (flagStatus == 1) {
                state |= 8;
            }
        }

        if (c.getLong(c.getColumnIndex("IRMLicenseFlag")) != -1L) {
            state |= 0x20;
        }
        return new SAEmailJsonDM_FullSync.EmailState(messageId, state);
    }

    // END C: EMAIL STATE HANDLING //////////////////////////////////////////

    // B: MESSAGE RELATED ///////////////////////////////////////////////
    public int getMessageBodyPosition(int messageKey, Cursor bodyCursor) {
        // Scans the body cursor from its first row and returns the position of the first row whose
        // messageKey matches. Returns -1 for a null or empty cursor or when no row matches. It
        // moves the caller's cursor and leaves it on the match or past the last row.
        int index = -1;
        if (bodyCursor != null && bodyCursor.getCount() > 0 && bodyCursor.moveToFirst()) {
            do {
                if (bodyCursor.getInt(bodyCursor.getColumnIndex("messageKey")) == messageKey) {
                    index = bodyCursor.getPosition();
                    break;
                }
            } while (bodyCursor.moveToNext());
        }
        return index;
    }

    /**
     * Integer arithmetic: 50000*1024 = 51,200,000, which fits in an int, and dividing by 1000
     * gives 51200.
     */
    private static final int MAX_FILE_SIZE = 50000*1024/1000;
    private byte[] doImageResizing(final Uri uri, final int size) {
        Log.d(TAG, "uri = " + uri);
        byte[] image_downsized = null;

        try {
            final SAEmailImageUri uriImage = new SAEmailImageUri(mContext, uri);

            Log.d(TAG, "size = " + size);
            // The original bytes are kept only when both limits hold. A size of 40000 with width
            // 800 is resized, a size of 60000 with width 300 is resized, and a size of 40000 with
            // width 300 is sent as is.
            if (size <= MAX_FILE_SIZE && uriImage.mWidth <= 360)
            {
                image_downsized = uriImage.getOriginalImageData(mContext); // we dont want to resize
                Log.d(TAG, "send original image.");
            }
            else
            {
                // Fits the image within 360 by 360; the third argument evaluates to 200*1024/2 =
                // 102400.
                image_downsized = uriImage.getResizedImageData(360, 360, 200*1024/2, uri, mContext);
                Log.d(TAG, "send resized image.");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any failure, including opening the URI, gives null, and getImageData then adds the
            // entry without content data.
            image_downsized = null;
            Log.e(TAG, "****resizing failed****");
        }

        return image_downsized;
    }

    /**
     * Looks up the hostauth row by id and returns true only when its protocol column equals "eas"
     * exactly, with case counting. A missing row or a failure gives false.
     */
    private boolean isProtocolEas(final long hostAuth) {

        Boolean isEas = false;

        Cursor cursor = null;
        final Uri URI = SAEmailConfig.getHostauthUri();
        final String[] PROJ = new String[] { "protocol" };
        final String SEL = "_id" + " =" + hostAuth;

        try {
            cursor = mContent.query(URI, PROJ, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                isEas = "eas".equals(cursor.getString(0));
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "isProtocolEas : " + e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return isEas;
    }

    /**
     * True only when the account has a PasswordMode policy row whose value is above zero. No row,
     * a value of zero or less, or a failure all give false.
     */
    public boolean isItPolicyAccount(final int accountId) {
        Cursor cursor = null;
        boolean ret = false;
        final Uri URI = SAEmailConfig.getPolicyUri();
        final String[] PROJ = new String[] { "value" };
        final String SEL = "account_id" + " = " + accountId + " AND " + "name" + " = 'PasswordMode'";

        try {
            cursor = mContent.query(URI, PROJ, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int value = cursor.getInt(0);
                if (value > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "isItPolicyAccount : " +e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return ret;
    }

    // ret[0] = isProtocolEasAccount; ret[1] = isItPolicyAccount
    public boolean[] isEasAccount(final int accountId) {
        // Makes up to three queries: the account row for hostAuthKeyRecv, the hostauth protocol,
        // and the policy check only for EAS accounts. The result [false, true] therefore never
        // occurs, and an unknown account gives [false, false].
        Cursor cursor = null;
        boolean isProtocolEas = false;
        boolean isItPolicyAcct = false;

        final Uri URI = SAEmailConfig.getAccountUri();
        final String[] PROJ = new String[] { "hostAuthKeyRecv" };

        final String SEL = "_id" + " =" + accountId;

        try {
            cursor = mContent.query(URI, PROJ, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final long hostAuth = cursor.getLong(0);
                isProtocolEas = isProtocolEas(hostAuth);
                if (isProtocolEas) {
                    isItPolicyAcct = isItPolicyAccount(accountId);
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "isEasAccount : " +e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        final boolean ret[] = { isProtocolEas, isItPolicyAcct };
        return ret;
    }

    /**
     * Plain holder with public mutable fields. An imAlertType or imEmailSize of -1, together with
     * null names, means the account row was not found or its read failed before those fields were
     * set.
     */
    public static class PartialAccountInfo {
        // imAccountName holds the account's emailAddress
        public String  imAccountName;
        public String  imDisplayName;
        public int     imAlertType;
        public boolean imIsProtocolEasAccount;
        public boolean imIsITPolicyAccount;
        public int     imEmailSize;

        PartialAccountInfo(final String accountName, final String displayName, final int alertType, final boolean isProtocolEasAccount, final boolean isITPolicyAccount, final int emailSize) {
            this.imAccountName = accountName;
            this.imDisplayName = displayName;
            this.imAlertType = alertType;
            this.imIsProtocolEasAccount = isProtocolEasAccount;
            this.imIsITPolicyAccount = isITPolicyAccount;
            this.imEmailSize = emailSize;
        }
    }

    /**
     * The policy check runs before and apart from the account query and ignores the protocol, so
     * its flag is reported even when the account row is missing. Sound and vibration come from the
     * account row on older email apps and from the channel info on newer ones, and are then
     * combined into one alert type.
     */
    public PartialAccountInfo getPartialAccountInfo(final int accountId) {
        String accountName = null;
        String displayName = null;
        int alertType = -1;
        int emailSize = -1;
        boolean isProtocolEasAccount = false;

        final boolean isITPolicyAccount = isItPolicyAccount(accountId);
        Cursor cursor = null;
        final Uri URI = SAEmailConfig.getAccountUri();
        final String SEL = "_id" + " =" + accountId;

        final boolean isAfterOOSEmail = SAEmailConfig.isAfterOOSEmail(mContext);

        try {
            cursor = mContent.query(URI, null, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                accountName = cursor.getString(cursor.getColumnIndex("emailAddress"));
                displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                final long hostAuth = cursor.getLong(cursor.getColumnIndex("hostAuthKeyRecv"));
                isProtocolEasAccount = isProtocolEas(hostAuth);
                emailSize = cursor.getInt(cursor.getColumnIndex("emailSize"));

                boolean isRingtoneOn = false;
                boolean isVibrateOn = false;

                // Older path: sound counts as on when ringtoneUri is non-null, and vibration when
                // the FLAGS_VIBRATE_ALWAYS bit is set in flags.
                if ( !isAfterOOSEmail ) {
                    final int flags = cursor.getInt(cursor.getColumnIndex("flags"));
                    isRingtoneOn = (cursor.getString(cursor.getColumnIndex("ringtoneUri")) != null);
                    isVibrateOn = ((flags & FLAGS_VIBRATE_ALWAYS) != 0);
                }
                else
                {
                    Cursor cursor2 = null;
                    // A failure in this inner query is logged and swallowed. Both settings then
                    // stay false, so the alert type becomes 0 while the rest of the info is still
                    // returned.
                    try {
                        // Get sound and vibration settings from the notification channel info of this account id
                        Uri URI2 = SAEmailConfig.NEW_EMAIL_NOTIFICATION_CONTENT_URI.buildUpon().appendEncodedPath(Long.toString(accountId)).appendEncodedPath("/CHANNEL_INFO").build();
                        cursor2 = mContent.query(URI2, null, null, null, null);
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            // Sound is on when column 0 is not null, vibration is on when column 1 equals 1
                            isRingtoneOn = (cursor2.getString(0) != null);

                            if (cursor2.getInt(1) == 1) {
                                isVibrateOn = true;
                            } else {
                                isVibrateOn = false;
                            }
                        }
                    }
                    catch(Exception e2) {
                        SAEmailNotiLogs.LogE(TAG, "get noti info : "+e2.toString());
                    }
                    finally {
                        SAEmailUtils.closeCursor(cursor2);
                    }
                }

                // alert type: 3 sound and vibrate, 2 sound only, 1 vibrate only, 0 off
                if (isRingtoneOn) {
                    if (isVibrateOn) {
                        alertType = 3;
                    } else {
                        alertType = 2;
                    }
                } else {
                    if (isVibrateOn) {
                        alertType = 1;
                    } else {
                        alertType = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Fields read before the exception keep their values, and fields not reached keep
            // their defaults.
            SAEmailNotiLogs.LogE(TAG, "getPartialAccountInfo : " +e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return new PartialAccountInfo(accountName, displayName, alertType, isProtocolEasAccount, isITPolicyAccount, emailSize);
    }

    /**
     * Only the two columns that getEasAccountIds reads.
     */
    private static final String[] ACCOUNT_PROJECTION = new String[] {
        "_id", "hostAuthKeyRecv"
    };

    /**
     * Makes one extra hostauth query per account row and returns the EAS account ids in provider
     * order. On failure it returns the ids collected so far.
     */
    public List<Integer> getEasAccountIds() {
        final List<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = null;
        final Uri URI = SAEmailConfig.getAccountUri();
        final String[] PROJ = ACCOUNT_PROJECTION;


        try {
            cursor = mContent.query(URI, PROJ, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    final int accountId = cursor.getInt(cursor.getColumnIndex("_id"));
                    final long hostAuth = cursor.getLong(cursor.getColumnIndex("hostAuthKeyRecv"));
                    final boolean isEas = isProtocolEas(hostAuth);
                    if (isEas) {
                        ids.add(accountId);
                    }
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getEasAccountIds : " +e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return ids;
    }

    /**
     * Null when queryPolicies finds no policy rows for the account. When the password mode is 0,
     * setDefaultValueForOptionals is applied to the set; otherwise the values are returned as
     * read.
     */
    public SAEmailJsonDM_DeviceToGear.PolicyDataSet getAccountEASpolicy(final int accountId) {
        SAEmailJsonDM_DeviceToGear.PolicyDataSet policySet = queryPolicies(accountId);
        if(policySet==null) {
            policySet = null;
        }
        else if(policySet.getPolicyPasswordMode()==0)
        {
            policySet.setDefaultValueForOptionals();
        }

        return policySet;
    }

    /**
     * Maps each policy row to a setter by its name and ignores names it does not list. Policies
     * without a row keep whatever PolicyDataSet starts with, and the result is null only when the
     * account has no rows at all.
     */
    private SAEmailJsonDM_DeviceToGear.PolicyDataSet queryPolicies(final int accountId) {
        final SAEmailJsonDM_DeviceToGear.PolicyDataSet policySet = new SAEmailJsonDM_DeviceToGear.PolicyDataSet();
        Cursor cursor = null;

        final Uri URI = SAEmailConfig.getPolicyUri();
        final String SEL = "account_id" + " = " + accountId;

        boolean hasPoilcySet = false;
        try {
            cursor = mContent.query(URI, null, SEL, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Set before any row is read, so an exception midway returns a partly filled set
                // instead of null.
                hasPoilcySet = true;

                cursor.moveToFirst();
                do {
                    final String name = cursor.getString(cursor.getColumnIndex("name"));
                    // Holds the column index of "value", not the value itself; each branch reads
                    // that column as an int or as a string.
                    final int value = cursor.getColumnIndex("value");
                    if (name.equals("PasswordMode"))
                    {
                        // Example: a PasswordMode of 2 gives password enabled true and mode 2; a
                        // PasswordMode of 0 gives false and 0.
                        policySet.setPolicyDevicePasswordEnabled((cursor.getInt(value) == 0) ? false : true);
                        policySet.setPolicyPasswordMode(cursor.getInt(value));
                    }
                    else if (name.equals("AllowSimpleDevicePassword"))
                    {
                        // String policies compare case-insensitively against "true": "TRUE" gives
                        // true, while "1" or "yes" give false.
                        policySet.setPolicyAllowSimpleDevicePassword((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("MinPasswordComplexCharacters"))
                    {
                        policySet.setPolicyMinPasswordComplexChars(cursor.getInt(value));
                    }
                    else if (name.equals("MinDevicePasswordLength"))
                    {
                        policySet.setPolicyMinDevicePasswordLength(cursor.getInt(value));
                    }
                    else if (name.equals("MaxDevicePasswordFailedAttempts"))
                    {
                        policySet.setPolicyMaxDevicePasswordFailedAttempts(cursor.getInt(value));
                    }
                    else if (name.equals("MaxInactivityTime"))
                    {
                        policySet.setPolicyMaxInactivityTime(cursor.getInt(value));
                    }
                    else if (name.equals("PasswordRecoveryEnabled"))
                    {
                        policySet.setPolicyPasswordRecoveryEnabled((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("DevicePasswordExpiration"))
                    {
                        policySet.setPolicyDevicePasswordExpiration(cursor.getInt(value));
                    }
                    else if (name.equals("DevicePasswordHistory"))
                    {
                        policySet.setPolicyDevicePasswordHistory(cursor.getInt(value));
                    }
                    else if (name.equals("RequireDeviceEncryption"))
                    {
                        policySet.setPolicyRequireDeviceEncryption((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowBluetoothMode"))
                    {
                        // Unlike the string flags this one is numeric: 0 or 1 give false, and 2 or
                        // more give true.
                        policySet.setPolicyAllowBluetooth((cursor.getInt(value) > 1) ? true : false);
                    }
                    else if (name.equals("AllowBrowser"))
                    {
                        policySet.setPolicyAllowBrowser((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowCamera"))
                    {
                        policySet.setPolicyAllowCamera((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowPOPIMAPEmail"))
                    {
                        policySet.setPolicyAllowPopimapEmail((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowDesktopSync"))
                    {
                        policySet.setPolicyAllowDesktopSync((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowInternetSharing"))
                    {
                        policySet.setPolicyAllowInternetSharing((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowStorageCard"))
                    {
                        policySet.setPolicyAllowStorageCard((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowTextMessaging"))
                    {
                        policySet.setPolicyAllowTextMessaging((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                    else if (name.equals("AllowWifi"))
                    {
                        policySet.setPolicyAllowWifi((cursor.getString(value).equalsIgnoreCase("true")) ? true : false);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "queryPolicies : " +e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        if (!hasPoilcySet) {
            SAEmailNotiLogs.LogD(TAG , "No IT policy account : "+accountId);
            return null;
        }
        return policySet;
    }

    /**
     * Returns an empty string when no row matches or the query fails, and null when the
     * emailAddress column itself is null.
     */
    public String getAccountNamebyId(final int accountId) {
        String accountName = "";
        Cursor cursor = null;

        final Uri URI = SAEmailConfig.getAccountUri();
        final String SEL = "_id" + " =" + accountId;

        try {
            cursor = mContent.query(URI, null, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                accountName = cursor.getString(cursor.getColumnIndex("emailAddress"));
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return accountName;
    }

    /**
     * Example: a 497-character string gives false and a 498-character string gives true; a null
     * msg throws NullPointerException.
     */
    public boolean isMaxMsgLength(final String msg) {
        return (msg.length() >= SIZE_CHECK);
    }

    /**
     * Makes no contact query. A negative contact id gives a single entry whose number and type are
     * empty strings, and any other id gives an empty list.
     */
    public ArrayList<SAEmailJsonDM_FullSync.PhoneNumberList> getPhoneNumbers(final int contactId) {

        final ArrayList<SAEmailJsonDM_FullSync.PhoneNumberList> mPhoneNumberList = new ArrayList<SAEmailJsonDM_FullSync.PhoneNumberList>();

        if (contactId < 0) {
            final SAEmailJsonDM_FullSync.PhoneNumberList PhoneNumberDS = new SAEmailJsonDM_FullSync.PhoneNumberList();
            PhoneNumberDS.setMsgNumber("");
            PhoneNumberDS.setMsgType("");
            mPhoneNumberList.add(PhoneNumberDS);
        }
        return mPhoneNumberList;
    }

    /**
     * Runs one query for the inline attachments of the given message that match any of the listed
     * content ids, and returns one ImageDataList per row. The image bytes are attached as base64
     * when they can be read.
     */
    public ArrayList<SAEmailJsonDM_FullSync.ImageDataList> getImageData(final List<String> result, final long messageId) {

        final ArrayList<SAEmailJsonDM_FullSync.ImageDataList> mImageData = new ArrayList<SAEmailJsonDM_FullSync.ImageDataList>();

        final StringBuffer imgCid = new StringBuffer();
        // content ids are passed as selection arguments, not concatenated into the SQL
        final String[] cidArgs = new String[result.size()];
        // The content ids are bound as arguments in list order. For two ids the clause becomes
        // "contentId = ? OR contentId = ?" with cidArgs holding both ids.
        for (int i = 0; i < result.size(); i++) {
            imgCid.append("contentId" + " = ?");
            cidArgs[i] = String.valueOf(result.get(i));
            if (i < result.size() - 1) {
                imgCid.append(" OR ");
            }
        }

        // An empty id list leaves the clause empty, so the query is skipped and an empty list is
        // returned.
        if (!imgCid.toString().equals("")) {

            Cursor cursor = null;
            final Uri URI = SAEmailConfig.getAttachmentUri();
            final String[] PROJ = new String[] { "fileName", "mimeType", "size", "contentId", "contentUri", "messageKey", "isInline"};
            // For two ids and message 42 this gives "(contentId = ? OR contentId = ?) AND isInline
            // == 1 AND messageKey = 42".
            final String SEL = "(" + imgCid.toString() + ")" + " AND isInline == " + 1 + " AND messageKey = "+messageId;

            try {
                cursor = mContent.query(URI, PROJ, SEL, cidArgs, null);

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            final SAEmailJsonDM_FullSync.ImageDataList imageData = new SAEmailJsonDM_FullSync.ImageDataList();

                            imageData.setContentId(cursor.getString(cursor.getColumnIndex("contentId")));
                            imageData.setContentType(cursor.getString(cursor.getColumnIndex("mimeType")));
                            imageData.setContentName(cursor.getString(cursor.getColumnIndex("fileName")));
                            imageData.setContentSize(cursor.getInt(cursor.getColumnIndex("size")));

                            // Rows without a contentUri, or whose resizing returns null, are still
                            // added, only without content data.
                            if (cursor.getString(cursor.getColumnIndex("contentUri")) != null) {
                                final byte[] imageResized = doImageResizing(Uri.parse(cursor.getString(cursor.getColumnIndex("contentUri"))),
                                        cursor.getInt(cursor.getColumnIndex("size")));
                                if (imageResized != null) {
                                    // NO_WRAP keeps the base64 text on one line with no line
                                    // breaks inside it.
                                    final String data = Base64.encodeToString(imageResized, Base64.NO_WRAP);
                                    imageData.setContentData(data);
                                }
                            }
                            mImageData.add(imageData);

                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                SAEmailNotiLogs.LogE(TAG, "getImageData : "+e.toString());
            } finally {
                SAEmailUtils.closeCursor(cursor);
            }
        }
        return mImageData;
    }

    /**
     * Lists the non-inline attachments of one message. The attachment row's _id is stored as the
     * content id, unlike getImageData, which stores the contentId string.
     */
    public ArrayList<SAEmailJsonDM_FullSync.AttachDataList> getAttachInfo(final int msgId) {
        final ArrayList<SAEmailJsonDM_FullSync.AttachDataList> mAttachList = new ArrayList<SAEmailJsonDM_FullSync.AttachDataList>();
        Cursor cursor = null;

        final Uri URI = SAEmailConfig.getAttachmentUri();
        final String[] PROJ = new String[] { "_id", "fileName", "mimeType", "size", "messageKey", "isInline" };
        final String SEL = "messageKey" + "=" + msgId + " AND isInline != 1";

        try {
            cursor = mContent.query(URI, PROJ, SEL, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        final SAEmailJsonDM_FullSync.AttachDataList attachData = new SAEmailJsonDM_FullSync.AttachDataList();

                        attachData.setContentId(cursor.getInt(cursor.getColumnIndex("_id")));
                        attachData.setContentType(cursor.getString(cursor.getColumnIndex("mimeType")));
                        attachData.setContentName(cursor.getString(cursor.getColumnIndex("fileName")));
                        attachData.setContentSize(cursor.getInt(cursor.getColumnIndex("size")));
                        mAttachList.add(attachData);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SAEmailNotiLogs.LogE(TAG, "getAttachInfo : " +e.toString());
        } finally {
            SAEmailUtils.closeCursor(cursor);
        }
        return mAttachList;
    }

    public String modifyString(String content) {

        if (content != null && content.contains("\"")) {
            content = content.replaceAll("\"", "\\\"");
        }
        return content;
    }

    /**
     * Notification items of one account, with whether any of them is showing
     */
    private static class NotiAccount {
        private int mAccId;
        private boolean mIsShowing = false;
        /**
         * Never empty, because the constructor adds the first item. getItemList returns this live
         * list, and queryAllNotifications appends to it directly.
         */
        private ArrayList<NotiItem> mItemiList = new ArrayList<NotiItem>();

        /**
         * Seeds the account with its first message and marks it showing when that message's type
         * is 1.
         */
        public NotiAccount(int accountId, int messageId, int type) {
            mAccId = accountId;

            if (type == 1) {
                mIsShowing = true;
            }

            mItemiList.add(new NotiItem(messageId, type));
        }

        public int getAccId() {
            return mAccId;
        }

        public boolean isShowing() {
            return mIsShowing;
        }

        public void setIsShowing(boolean isShowing) {
            // Only false -> true
            if (!mIsShowing) {
                mIsShowing = isShowing;
            }
        }

        public ArrayList<NotiItem> getItemList() {
            return mItemiList;
        }
    }

    /**
     * Holds a message id and the latest type seen for it. getMsgId widens the int id to long, so
     * the comparisons with int ids in queryAllNotifications still match.
     */
    private static class NotiItem {
        private int mMsgId;
        private int mType;

        public NotiItem(int messageId, int type) {
            mMsgId = messageId;
            mType = type;
        }

        public long getMsgId() {
            return mMsgId;
        }

        public void setType(int type) {
            mType = type;
        }
    }
}
