/*
 * Holds per-type lookup tables for message events. The int constants MMS through FT index parallel
 * arrays of tokens, names, content URIs, notification ids, column projections and SQL selection
 * strings, so one index picks every setting for a type. Slot 6 ("class0") has no named constant
 * and is null in most query tables. The chatbot filter is computed once, when the class loads,
 * through SATelephonyDbUtils with the application context, and is then built into the CHAT and FT
 * selections. Selections containing "?" expect bind arguments in the order they appear.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

public class SAEventType {
	public static final int MMS = 0;
	public static final int SMS = 1;
	public static final int WAP = 2;
	public static final int CMAS = 3;
	public static final int CB  = 4;
	public static final int DDM  = 5;
	/**
	 * Equals the length of the parallel arrays below (nine entries, indexes 0 to 8) rather than
	 * the largest type value.
	 */
	public static final int MAX = 9;
	public static final int CHAT = 7;
	public static final int FT = 8;
	/**
	 * Every array here keeps the same order as the type constants. Adding or reordering a type
	 * means editing each array at the same position, or lookups by index will mix types.
	 */
	public static final String[] TOKEN = {
		"mms/", "sms/", "wap/", "cmas/", "cb/", "ddm/", "class0/", "chat/", "ft/",
	};
	public static final String[] NAME = {
		"mms", "sms", "wap", "cmas", "cb", "ddm", "class0", "chat", "ft",
	};
	/**
	 * Differs from NAME only at CB. "CBmessages" is the literal address that the CB selections
	 * match and the SMS selections reject.
	 */
	public static final String[] REAL_NAME = {
		"mms", "sms", "wap", "cmas", "CBmessages", "ddm", "class0", "chat", "ft",
	};
	/**
	 * Matches URI except at DDM and class0, where it holds marker URIs parsed from plain words.
	 * CMAS and CB share the SMS provider and are told apart only by their selections.
	 */
	public static final Uri[] TYPE = {
		Mms.CONTENT_URI,
		Sms.CONTENT_URI,
		Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages"),
		Sms.CONTENT_URI,
		Sms.CONTENT_URI,
		Uri.parse("directDisplayMessage"),
		Uri.parse("class0"),
		Uri.parse("content://im/chat/"),
		Uri.parse("content://im/ft/"),
	};
	/**
	 * class0 has no provider URI here (null), and DDM points at the SMS provider.
	 */
	public static final Uri[] URI = {
		Mms.CONTENT_URI,
		Sms.CONTENT_URI,
		Uri.withAppendedPath(Telephony.MmsSms.CONTENT_URI, "wap-push-messages"),
		Sms.CONTENT_URI,
		Sms.CONTENT_URI,
		Sms.CONTENT_URI,
		null,
		Uri.parse("content://im/chat/"),
		Uri.parse("content://im/ft/")


	};
	/**
	 * Every type but CMAS (1052), DDM (888) and class0 (999) shares id 123.
	 */
	public static final int[] NOTIFICATION_ID = {
		123,
		123,
		123,
		1052,
		123,
		888,
		999,
        123,
		123
	};
	
	/**
	 * These message_type values are the ones SYSTEM_MESSAGE_CONSTRAINT excludes: 1, 2, 3, 4, 8, 9,
	 * 10, 11 and 12.
	 */
	public static final int SYSTEM_REGISTERED_VALUE=4;
	public static final int SYSTEM_DISABLED_VALUE=9;
    public static final int SYSTEM_ENABLED_VALUE=8;

	
	public static final int SYSTEM_DEREGISTERED_VALUE=3;
	public static final int SYSTEM_LEAVE_VALUE=2;
	public static final int SYSTEM_ENTER_VALUE=1;
	public static final int SYSTEM_PARTIAL_UPDATE = 12;
	public static final int SYSTEM_TIMED_MSG_ON = 10;
	public static final int SYSTEM_TIMED_MSG_OFF = 11;
	private static final String GSMA_BOT_MESSAGE_JSON = "application/vnd.gsma.botmessage.v1.0+json";
    private static final String GSMA_BOT_SUGGESTION_JSON = "application/vnd.gsma.botsuggestion.v1.0+json";
    private static final String GSMA_BOT_SUGGESTION_RESPONSE_JSON = "application/vnd.gsma.botsuggestion.response.v1.0+json";
    private static final String GSMA_BOT_SHARED_CLIENT_DATA_JSON = "application/vnd.gsma.botsharedclientdata.v1.0+json";
	
	/**
	 * Keeps a row when its address is null, or neither starts with "sip:" nor contains "bot", and
	 * its content_type starts with none of the four bot MIME types above. A null content_type
	 * makes the NOT LIKE tests unknown in SQL, so the clause is not true and that row is dropped.
	 */
	private static final String NOT_CHATBOT_MESSAGE_TYPE = "(address IS NULL OR (address NOT LIKE 'sip:%' AND address NOT LIKE '%bot%')) AND "+
            " (content_type NOT LIKE '"+GSMA_BOT_MESSAGE_JSON+"%' AND content_type NOT LIKE '"+GSMA_BOT_SUGGESTION_JSON+"%' AND "+
            "content_type NOT LIKE '"+GSMA_BOT_SUGGESTION_RESPONSE_JSON+"%' AND "+
            "content_type NOT LIKE '"+GSMA_BOT_SHARED_CLIENT_DATA_JSON+"%')";
	/**
	 * Only the CHAT selections (index 7) add this filter; the FT ones do not.
	 */
	private static final String SYSTEM_MESSAGE_CONSTRAINT= " (message_type != "+ SYSTEM_ENTER_VALUE+
			" AND message_type != " + SYSTEM_LEAVE_VALUE +
            " AND message_type != " + SYSTEM_DEREGISTERED_VALUE +
			" AND message_type != " + SYSTEM_REGISTERED_VALUE + 
			" AND message_type != "+ SYSTEM_ENABLED_VALUE +
    	    " AND message_type != "+ SYSTEM_DISABLED_VALUE +
    	    " AND message_type != "+ SYSTEM_TIMED_MSG_ON +
    		" AND message_type != "+ SYSTEM_TIMED_MSG_OFF+
    		" AND message_type != "+ SYSTEM_PARTIAL_UPDATE+")";
    public static final String IS_NOT_BOT_MESSAGE = "(is_bot == 0 OR is_bot IS NULL)";
	/**
	 * Returns the base non-chatbot filter, and appends the is_bot test only when
	 * SATelephonyDbUtils.isChatBotExist reports true.
	 */
	public static String getChatbotConstraint(Context context) {
		boolean isExist;
		isExist = SATelephonyDbUtils.isChatBotExist(context);
		Log.d("GM/SAEventType", "isExist : " + isExist);
		if (isExist) {
			return NOT_CHATBOT_MESSAGE_TYPE + " AND " +
					IS_NOT_BOT_MESSAGE;
		}
		else {
			return NOT_CHATBOT_MESSAGE_TYPE;
		}
	}

    /**
     * Not final, and evaluated during class loading before the selection arrays below. Those
     * arrays copy its text at that moment, so assigning this field later changes none of them. It
     * must stay declared ahead of them.
     */
    public static String CHATBOT_MESSAGE_CONSTRAINT = getChatbotConstraint(SAProvidersApp.getContext());

	/**
	 * Callers reading columns by position depend on this order. class0 has no entry in any
	 * projection.
	 */
	public static final String[][] ID_PROJECTION = new String[][] {
		new String[] {Mms._ID,Mms.READ,Mms.MESSAGE_BOX,Mms.MESSAGE_TYPE},
		new String[] {Sms._ID,Sms.READ,Sms.TYPE,Sms.ADDRESS,Sms.PROTOCOL,Sms.DATE},
		new String[] {Sms._ID,Sms.READ,Sms.TYPE},
		new String[] {Sms._ID,Sms.READ,Sms.TYPE,Sms.ADDRESS},
		new String[] {Sms._ID,Sms.READ,Sms.TYPE,Sms.ADDRESS},
		new String[] {Sms._ID,Sms.READ,Sms.TYPE,Sms.ADDRESS},
		null,
		new String[] {Sms._ID,Sms.READ,Sms.TYPE,Sms.ADDRESS,Sms.DATE},
		new String[] {Sms._ID,Sms.READ,Sms.TYPE,Sms.ADDRESS,Sms.STATUS}
	};
	/**
	 * For FT, status sits at index 3 and imdn_message_id at index 5, the positions SAFtEvent
	 * reads.
	 */
	public static final String[][] WHOLE_PROJECTION = new String[][] {
		new String[] { Mms.THREAD_ID, Mms.DATE, Mms.MESSAGE_TYPE, Mms.SUBJECT, Mms.SUBJECT_CHARSET, Mms.MESSAGE_ID, Mms.TRANSACTION_ID },
		new String[] { Sms.THREAD_ID, Sms.DATE, Sms.BODY, Sms.ADDRESS, Sms.PROTOCOL, "callback_number", "group_id", "hidden"},
		
		new String[] { Sms.THREAD_ID, Sms.DATE, Sms.BODY, "href" },
		new String[] { Sms.THREAD_ID, Sms.DATE, Sms.BODY, Sms.ADDRESS },
		new String[] { Sms.THREAD_ID, Sms.DATE, Sms.BODY, Sms.ADDRESS },
		new String[] { Sms.THREAD_ID, "delivery_date", Sms.STATUS, Sms.ADDRESS},
		null,
		new String[] { "thread_id", "date", "address", "body", "display_notification_status", "imdn_message_id" },
		new String[] { "thread_id", "date", "address", "status", "file_path", "imdn_message_id"}
	};
	public static final String[][] MESSAGE_DATA_PROJECTION = new String[][] {
		new String[] { Mms._ID, Mms.DATE, Mms.MESSAGE_BOX, Mms.MESSAGE_ID },
		new String[] { Sms._ID, Sms.ADDRESS, Sms.DATE, Sms.TYPE },
		new String[] { Sms._ID, Sms.DATE, Sms.TYPE },
		new String[] { Sms._ID, Sms.ADDRESS, Sms.DATE, Sms.TYPE },
		new String[] { Sms._ID, Sms.ADDRESS, Sms.DATE, Sms.TYPE},
		null,
		null,
		new String[] { "_id", "date", "address", "type", "imdn_message_id" },
		new String[] { "_id", "date", "address", "type", "imdn_message_id" }


	};

	/**
	 * Unread incoming rows per type, with no bind arguments. SMS excludes CB and CMAS rows by
	 * address, so each row belongs to one type. DDM instead selects type 2 rows with status 0 and
	 * has no read test.
	 */
	public static final String SELECTION[] = new String[] {
		"(msg_box=1 AND read=0 AND (m_type=130 OR m_type=132) AND thread_id NOT NULL)",
		"(type = 1 AND address != '"+REAL_NAME[CB]+"' AND (address not like \"#CMAS#%\" AND address not like \"#Emergency Alert#%\") AND read = 0 AND thread_id NOT NULL)",
		"(read = 0 AND thread_id NOT NULL)",
		"((address like \"#CMAS#%\" OR address like \"#Emergency Alert#%\") AND read = 0 AND thread_id NOT NULL)",
		"(address = '"+REAL_NAME[CB]+"' AND read = 0 AND thread_id NOT NULL)",
		"(type = 2 AND status=0)",
		null,
		"( type = 1 AND read = 0 AND "+ SYSTEM_MESSAGE_CONSTRAINT + " AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL )",
			"( type = 1 AND read = 0 AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL )"

	};
	
	/**
	 * Same filters as SELECTION without the read test.
	 */
	public static final String SELECTION2[] = new String[] {
		"(msg_box=1 AND (m_type=130 OR m_type=132) AND thread_id NOT NULL)",
		"(type = 1 AND address != '"+REAL_NAME[CB]+"' AND (address not like \"#CMAS#%\" AND address not like \"#Emergency Alert#%\") AND thread_id NOT NULL)",
		"(thread_id NOT NULL)",
		"((address like \"#CMAS#%\" OR address like \"#Emergency Alert#%\") AND thread_id NOT NULL)",
		"(address = '"+REAL_NAME[CB]+"' AND thread_id NOT NULL)",
		"(type = 2 AND status=0)",
		null,
		"( type = 1 AND " + SYSTEM_MESSAGE_CONSTRAINT + " AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL )",
			"( type = 1 AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL )"

	};
	
	/**
	 * Takes one bind argument, the highest _id to include. For example, "100" selects unread rows
	 * with _id up to 100. DDM and class0 have no entry.
	 */
	public static final String UNREAD_SELECTION[] = new String[] {
		"(msg_box=1 AND read=0 AND (m_type=130 OR m_type=132) AND thread_id NOT NULL AND _id<=? )",
		"(type = 1 AND address != '"+REAL_NAME[CB]+"' AND (address not like \"#CMAS#%\" AND address not like \"#Emergency Alert#%\") AND read = 0 AND thread_id NOT NULL AND _id<=? )",
		"(read = 0 AND thread_id NOT NULL AND _id <=? )",
		"((address like \"#CMAS#%\" OR address like \"#Emergency Alert#%\") AND read = 0 AND thread_id NOT NULL AND _id<=? )",
		"(address = '"+REAL_NAME[CB]+"' AND read = 0 AND thread_id NOT NULL AND _id<=? )",
		null,
		null,
		"( type = 1 AND read = 0 AND "+ SYSTEM_MESSAGE_CONSTRAINT + " AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND _id <=? )",
			"( type = 1 AND read = 0 AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL  AND _id <=? )"

	};
	
	/**
	 * Read counterpart of SELECTION, while DDM keeps its status filter unchanged.
	 */
	public static final String READ_SELECTION[] = new String[] {

		"(msg_box=1 AND read=1 AND (m_type=130 OR m_type=132) AND thread_id NOT NULL)",
		"(type = 1 AND address != '"+REAL_NAME[CB]+"' AND (address not like \"#CMAS#%\" AND address not like \"#Emergency Alert#%\") AND read = 1 AND thread_id NOT NULL)",
		"(read = 1 AND thread_id NOT NULL)",
		"((address like \"#CMAS#%\" OR address like \"#Emergency Alert#%\") AND read = 1 AND thread_id NOT NULL)",
		"(address = '"+REAL_NAME[CB]+"' AND read = 1 AND thread_id NOT NULL)",
		"(type = 2 AND status=0)",
		null,
		"( type = 1 AND read = 1 AND "+ SYSTEM_MESSAGE_CONSTRAINT+ " AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL)",
		"( type = 1 AND read = 1 AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL )"

	};

	/**
	 * Takes one bind argument, the last seen _id, so only newer rows match. For SMS, an unread row
	 * with a nonzero protocol also matches even at an older _id. MMS and SMS also exclude rows
	 * with app_id -1.
	 */
	public static final String RECEIVED_SELECTION[] = new String[] {
		"(msg_box=1 AND (m_type=130 OR m_type=132) AND thread_id NOT NULL AND app_id!=-1 AND  _id>? )", // mms
		"(type = 1 AND address != '"+REAL_NAME[CB]+"' AND (address not like \"#CMAS#%\" AND address not like \"#Emergency Alert#%\") AND thread_id NOT NULL AND app_id!=-1 AND  ( (read=0  AND protocol != 0) OR _id>? ))",// sms
		"(thread_id NOT NULL AND _id >? )",// Wap
		"((address like \"#CMAS#%\" OR address like \"#Emergency Alert#%\") AND thread_id NOT NULL AND _id >? )", // CMAS
		"(address = '"+REAL_NAME[CB]+"' AND thread_id NOT NULL AND _id >? )", // CB 
		"(type = 2 AND status=0 AND _id >? )", // DDM
		null,// class0
		"( type = 1 AND " + SYSTEM_MESSAGE_CONSTRAINT + " AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND _id >? )",
		"( type = 1 AND "+ CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND _id >? )"

	};


	/**
	 * Takes two bind arguments in order: the last seen _id, then a lower date bound. Only MMS,
	 * SMS, CHAT and FT have sent queries. SMS skips group rows (group_id above 0) and hidden rows,
	 * and MMS skips app_id 100609.
	 */
	public static final String SENT_SELECTION[] = new String[] {
			// mms
		"(msg_box=2 AND thread_id NOT NULL AND _id>? AND app_id!=100609 AND date>?)",
		// sms (not in group)
		"(type = 2 AND ( group_id is null or group_id <= 0) AND thread_id NOT NULL AND _id>? AND date>? AND app_id!=-1 AND hidden=0)",
		null, // WAP
		null, // CMAS
		null, // CB 
		null, // DDM
		null, // class0
		"( type = 2 AND "+ CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND hidden = 0 AND _id >? AND date>?)",
		"( type = 2 AND "+ CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND hidden = 0 AND _id >? AND date>?)"

	};
	
	/**
	 * Takes one bind argument, a date lower bound. It matches both incoming and sent rows of the
	 * type that are newer than that date.
	 */
	public static final String RESET_SELECTION[] = new String[] {
			
			// mms
		"( ((msg_box=1 AND (m_type=130 OR m_type=132)) OR (msg_box=2)) AND thread_id NOT NULL AND date> ?)",
			// sms
		"( ((type = 1 AND address != '"+REAL_NAME[CB]+"' AND (address not like \"#CMAS#%\" AND address not like \"#Emergency Alert#%\")) OR (type = 2 AND hidden=0)) AND thread_id NOT NULL AND date>?)",
		"(thread_id NOT NULL AND date > ?)", // WAP
		"((address like \"#CMAS#%\" OR address like \"#Emergency Alert#%\") AND thread_id NOT NULL AND date>?)", // CMAS
		"(address = '"+REAL_NAME[CB]+"' AND thread_id NOT NULL AND date>?)", // CB 
		null, // DDM
		null, // class0
		"( (type = 1 OR type = 2) AND "+ SYSTEM_MESSAGE_CONSTRAINT + " AND " + CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND hidden = 0 AND date > ?)",
		"( (type = 1 OR type = 2) AND "+ CHATBOT_MESSAGE_CONSTRAINT + " AND thread_id  NOT NULL AND hidden = 0 AND date > ?)"

	};
}
