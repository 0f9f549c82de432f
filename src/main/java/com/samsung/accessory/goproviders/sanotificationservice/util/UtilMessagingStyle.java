/*
 * Reads messaging-style conversation data back out of a posted Notification's extras into plain
 * fields and a list of simple message objects. extractMessagingStyleFromNotification checks for
 * the self-display-name key, then restoreFromCompatExtras fills the name, title and both message
 * lists. The lists come from UtilMessage.getMessagesFromBundleArray, which keeps at most the
 * newest ten bundles and converts each one with getMessageFromBundle. getMessagingStyleDetails
 * runs that extraction and logs every current and historic message.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.app.Notification;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilMessagingStyle extends NotificationCompat.Style {

    private static final String TAG = "UtilMessagingStyle";

    /**
     * These keys match the platform's Notification extras keys for messaging style, so the bundle
     * written by the posting app can be read directly.
     */
    private static final String EXTRA_CONVERSATION_TITLE = "android.conversationTitle";
    private static final String EXTRA_SELF_DISPLAY_NAME = "android.selfDisplayName";
    private static final String EXTRA_MESSAGES = "android.messages";
    private static final String EXTRA_HISTORIC_MESSAGES = "android.messages.historic";

    /**
     * Cap on how many messages are kept from each array; the newest entries, at the end of the
     * array, are the ones kept.
     */
    private static final int MAX_NUMBER_OF_MESSAGES = 10;

    CharSequence mUserDisplayName;
    CharSequence mConversationTitle;
    /**
     * Both lists start empty, so the getters never return null after construction;
     * restoreFromCompatExtras replaces a list only when the matching extras array is non-empty.
     */
    List<UtilMessage> mMessages = new ArrayList<>();
    List<UtilMessage> mHistoricMessages = new ArrayList<>();

    public UtilMessagingStyle() {
    }

    public CharSequence getUserDisplayName() {
        return mUserDisplayName;
    }

    public CharSequence getConversationTitle() {
        return mConversationTitle;
    }

    public List<UtilMessage> getMessages() {
        return mMessages;
    }

    public List<UtilMessage> getHistoricMessages(){return mHistoricMessages; }

    /**
     * Ignores this instance's own fields and returns the newly extracted object, or null if the
     * notification has no messaging style. The rest only logs each message, printing "Me" when the
     * sender is null, which marks the user's own message.
     */
    public UtilMessagingStyle getMessagingStyleDetails(Notification noti){
        NSLog.FUNC_START_NO_DUMP(TAG, "getMessagingStyleDetails");

        UtilMessagingStyle mMessagingStyle = extractMessagingStyleFromNotification(noti);

        if (mMessagingStyle != null) {
            NSLog.d(TAG, "MessagingStyle = " + mMessagingStyle);
            CharSequence USerDisplayName = mMessagingStyle.getUserDisplayName();
            NSLog.d(TAG, "UserDisplayName = " + USerDisplayName);
            CharSequence ConversationTitle = mMessagingStyle.getConversationTitle();
            NSLog.d(TAG, "ConversationTitle = " + ConversationTitle);
            List<UtilMessage> messages = mMessagingStyle.getMessages();
            NSLog.d(TAG, "Number of messages = " + messages.size());
            List<UtilMessage> historicMessages = mMessagingStyle.getHistoricMessages();
            NSLog.d(TAG, "Number of historicMessages = " + historicMessages.size());

            UtilMessage msg;
            // Log format is month/day/year hour:minute:second:millisecond; one formatter serves
            // both loops.
            SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss:S");

            for(UtilMessage m : messages){
                msg = m;
                Timestamp ts = new Timestamp(msg.getTimestamp());
                String MimeType = msg.getDataMimeType();
                Uri uri = msg.getDataUri();
                if(msg.getSender() == null){
                    NSLog.d(TAG,"Sender: Me || Text: " + msg.getText() + " || Time: " + date.format(ts) + " || MimeType: " + MimeType + " || URI: " + uri);
                } else{
                    NSLog.d(TAG,"Sender: " + msg.getSender().toString() + " || Text: " + msg.getText() + " || Time: " + date.format(ts) + " || MimeType: " + MimeType + " || URI: " + uri);
                }
            }

            NSLog.d(TAG, "Historic Messages List");
            Iterator iterator = historicMessages.iterator();
            while (iterator.hasNext()){
                msg = (UtilMessage)iterator.next();
                Timestamp ts = new Timestamp(msg.getTimestamp());
                String MimeType = msg.getDataMimeType();
                Uri uri = msg.getDataUri();
                if(msg.getSender() == null){
                    NSLog.d(TAG,"Sender: Me || Text: " + msg.getText() + " || Time: " + date.format(ts) + " || MimeType: " + MimeType + " || URI: " + uri);
                } else{
                    NSLog.d(TAG,"Sender: " + msg.getSender().toString() + " || Text: " + msg.getText() + " || Time: " + date.format(ts) + " || MimeType: " + MimeType + " || URI: " + uri);
                }
            }
        }
        return  mMessagingStyle;
    }

    /**
     * Treats the presence of the self display name key as the sign of a messaging-style
     * notification. A mistyped extra that throws ClassCastException while restoring gives null,
     * not a partly filled object.
     */
    public static UtilMessagingStyle extractMessagingStyleFromNotification(Notification notif) {
        NSLog.FUNC_START_NO_DUMP(TAG, "extractMessagingStyleFromNotification");

        UtilMessagingStyle MessagingStyle;
        Bundle extras = NotificationCompat.getExtras(notif);

        if(!extras.containsKey(EXTRA_SELF_DISPLAY_NAME)) {
            NSLog.d(TAG,"does not contain key, so ignore it");
            MessagingStyle = null;
        } else {
            try {
                NSLog.d(TAG,"messaging style noti");
                MessagingStyle = new UtilMessagingStyle();
                MessagingStyle.restoreFromCompatExtras(extras);
            } catch (ClassCastException e) {
                MessagingStyle = null;
            }
        }
        return MessagingStyle;
    }

    /**
     * Clearing mMessages first stops a reused instance from keeping old messages when the new
     * extras carry none. The historic list is only reassigned when its array is present and
     * non-empty.
     */
    @Override
    protected void restoreFromCompatExtras(Bundle extras) {

        mMessages.clear();

        mUserDisplayName = extras.getCharSequence(EXTRA_SELF_DISPLAY_NAME);
        mConversationTitle = extras.getCharSequence(EXTRA_CONVERSATION_TITLE);

        Parcelable[] parcelables = extras.getParcelableArray(EXTRA_MESSAGES);

        if (parcelables != null && parcelables.length > 0) {
            mMessages = UtilMessage.getMessagesFromBundleArray(parcelables);
        }

        Parcelable[] HistoricParcelables = extras.getParcelableArray(EXTRA_HISTORIC_MESSAGES);
        if (HistoricParcelables != null && HistoricParcelables.length > 0) {
            if (HistoricParcelables instanceof Parcelable[]) {
                mHistoricMessages = UtilMessage.getMessagesFromBundleArray(HistoricParcelables);
            }
        }
    }

    public void setUserDisplayName(CharSequence userDisplayName) {
        mUserDisplayName = userDisplayName;
    }

    public void setConversationTitle(CharSequence conversationTitle) {
        mConversationTitle = conversationTitle;
    }

    public void setMessages(List<UtilMessage> messages) {
        mMessages = messages;
    }

    /**
     * One message with fixed text, timestamp and sender; the data MIME type and URI are optional
     * and attached afterwards through setData, which returns this so the calls can be chained.
     */
    public static final class UtilMessage{

        static final String KEY_TEXT = "text";
        static final String KEY_TIMESTAMP = "time";
        static final String KEY_SENDER = "sender";
        static final String KEY_DATA_MIME_TYPE = "type";
        static final String KEY_DATA_URI = "uri";
        private final long mTimestamp;
        private final CharSequence mSender;
        private final CharSequence mText;

        private String mDataMimeType;
        private Uri mDataUri;

        public UtilMessage(CharSequence text, long timestamp, CharSequence sender) {
            mText = text;
            mTimestamp = timestamp;
            mSender = sender;
        }

        public UtilMessage setData(String dataMimeType, Uri dataUri) {
            mDataMimeType = dataMimeType;
            mDataUri = dataUri;

            return this;
        }

        /**
         * Only sender, timestamp and text are written, not the data fields. With org.json, putting
         * a null value removes the key, so a message with a null sender has no mSender entry.
         */
        public JSONObject getJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mSender", mSender);
                obj.put("mTimestamp", mTimestamp);
                obj.put("mText", mText);
            } catch (JSONException e) {
                NSLog.d(TAG,"JSONException: " + e.getMessage());
            }
            return obj;
        }

        public CharSequence getText() { return mText; }

        public long getTimestamp() { return mTimestamp; }

        public CharSequence getSender() { return mSender; }

        public String getDataMimeType() { return mDataMimeType; }

        public Uri getDataUri() { return mDataUri; }

        /**
         * Returns null for an empty array, which is why restoreFromCompatExtras checks the length
         * first. For 15 bundles, arraySize becomes 10 and indices 15 - 10 + i run from 5 to 14.
         * Entries that are not Bundles, or that getMessageFromBundle rejects, are skipped, so the
         * list can be shorter than arraySize.
         */
        static List<UtilMessage> getMessagesFromBundleArray(Parcelable[] bundles){
            //limit the messages
            int arraySize = bundles.length;
            List<UtilMessage> messages;
            if (arraySize <= 0) {
                messages = null;
            } else {
                if (arraySize > MAX_NUMBER_OF_MESSAGES) {
                    NSLog.d(TAG, "Number of messages more than " + MAX_NUMBER_OF_MESSAGES + ", Number of messages is " + bundles.length);
                    arraySize = MAX_NUMBER_OF_MESSAGES;
                }

                messages = new ArrayList<UtilMessage>(arraySize);
                for (int i = 0; i < arraySize; i++) {
                    if (bundles[bundles.length - arraySize + i] instanceof Bundle) {
                        UtilMessage message = getMessageFromBundle((Bundle)bundles[bundles.length - arraySize + i]);
                        if (message != null){
                            messages.add(message);
                        }
                    }
                }
            }
            return messages;
        }

        /**
         * Needs both the text and time keys, otherwise it returns null; the sender may be null. A
         * timestamp with 16 digits is treated as microseconds and divided by 1000; 13-digit
         * millisecond values pass through unchanged. The data fields are set only when both the
         * type and uri keys are present, and a ClassCastException from a mistyped value gives
         * null.
         */
        static UtilMessage getMessageFromBundle(Bundle bundle) {
            NSLog.d(TAG, "getMessageFromBundle");
            UtilMessage message = null;
            try {
                if (bundle.containsKey(KEY_TEXT) && bundle.containsKey(KEY_TIMESTAMP)) {
                    CharSequence text = bundle.getCharSequence(KEY_TEXT);
                    CharSequence sender = bundle.getCharSequence(KEY_SENDER);
                    long time = bundle.getLong(KEY_TIMESTAMP);

                    if(Long.toString(time).length() == 16){
                        //If time is in microseconds then change it to milliseconds
                        time = time/1000;
                        NSLog.d(TAG,"timestamp :: " + time);
                    }

                    message = new UtilMessage(text, time, sender);
                    if (bundle.containsKey(KEY_DATA_MIME_TYPE) &&
                            bundle.containsKey(KEY_DATA_URI)) {
                        message.setData(bundle.getString(KEY_DATA_MIME_TYPE),
                                (Uri) bundle.getParcelable(KEY_DATA_URI));
                    }
                }
            } catch (ClassCastException e) {
                message = null;
            }
            return message;
        }
    }
}
