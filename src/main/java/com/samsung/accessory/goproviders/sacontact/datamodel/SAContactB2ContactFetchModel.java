/*
 * Groups the JSON messages of a contacts fetch exchange as nested classes sharing the
 * JsonSerializable interface declared at the end. These are a request naming a number with a
 * partial update flag, and a response holding result fields and a list of contact entries, each
 * with a list of numbers. There is also an acknowledgement carrying a range, an amount and a
 * timestamp. Each toJSON builds a JSONObject. The top-level messages parse a JSON string in
 * fromJSON, while the nested entries parse a JSONObject handed down by their parent's loop. The
 * transient marks affect only Java object serialization; toJSON still writes those fields.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ContactFetchModel {

	/**
	 * Acknowledgement with a message id, start and end, amount and timestamp. It has no
	 * constructor arguments or setters, so its values come only from fromJSON.
	 */
	public static final class ContactsAck implements JsonSerializable{
		private String msgId = "";
		private int mStart = 0;
		private int mEnd = 0;
		private long mTimeStamp = 0;
		private int mAmount = 0;

		public  static final String MSGID  = "msgId";
		public  static final String START  = "start";
		public  static final String END  = "end";
		public  static final String AMOUNT  = "amount";
		public  static final String TIMESTANP  = "timestamp";

		@Override
		public Object toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(MSGID, msgId);
			json.put(START, mStart);
			json.put(END, mEnd);
			json.put(AMOUNT, mAmount);
			json.put(TIMESTANP, mTimeStamp);
			return json;
		}

		@Override
		public void fromJSON(Object jsonObj) throws JSONException {
			// The argument must be a String holding JSON text; a JSONObject here throws
			// ClassCastException. Every key is required, and getInt throws JSONException if a
			// value is missing or cannot be read as a number.
			JSONObject json = new JSONObject((String)jsonObj);
			msgId = json.getString(MSGID);
			mStart = json.getInt(START);
			mEnd = json.getInt(END);
			mAmount = json.getInt(AMOUNT);
			mTimeStamp = json.getLong(TIMESTANP);
		}

		public int getStart() {
			return mStart;
		}

		public int getEnd() {
			return mEnd;
		}

		public int getAmount() {
			return mAmount;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}
	}

	/**
	 * One phone number with its type, nested inside a contact entry's numList.
	 */
	public static final class NumberModelJson implements JsonSerializable{
		transient private String mFrom = "";
		transient private int mType = 0;
		
		public static final  String NUMBER = "phoneNo";
		public static final  String TYPE  = "type";
		
		public NumberModelJson(){}
		public NumberModelJson(String from,int type) {
			this.mFrom = from;
			this.mType = type;
		}
		@Override
		public void fromJSON(Object jsonObj) throws JSONException {
			// Takes an already parsed JSONObject, as CtListModelJson passes each array element.
			// Both keys are required.
			JSONObject json = (JSONObject) jsonObj;
			mFrom = json.getString(NUMBER);
			mType = json.getInt(TYPE);
			
			
		}

		@Override
		public Object toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(NUMBER, mFrom);
			json.put(TYPE, mType);
			return json;
		}
	}
	
	/**
	 * One contact entry: id, name, image string and its numbers. The state value is set only by
	 * the constructor and read through getState; toJSON does not write it.
	 */
	public static final class CtListModelJson implements JsonSerializable{
		transient private String mFromName = "";
		transient private String mFromImage = "";
		transient private long mId = 0;
		         private transient int mState=0;
		
		public static final  String NUMLIST = "numList";
		public static final  String FROM_NAME = "name";
		public static final  String FROM_IMAGE = "image";
		public static final  String ID = "id";
		
		public CtListModelJson(){}
		public CtListModelJson(long id,String from_name, List<NumberModelJson>numlist,String from_image,int state) {
			this.mId = id;
			this.numberList = numlist;
			this.mFromName = from_name;
			this.mFromImage = from_image;
			this.mState=state;
		}
		public  long getId(){
			return mId;
		}
		public int getState(){
			return mState;
		}
		/**
		 * Left null by the no-argument constructor until fromJSON runs. toJSON iterates it, so it
		 * must be set first.
		 */
		transient public List<NumberModelJson> numberList;
		@Override
		public void fromJSON(Object jsonObj) throws JSONException {
				JSONObject json = (JSONObject) jsonObj;
				mId = json.getInt(ID);
				// numList must be present but may be empty; each element is parsed by a fresh
				// NumberModelJson.
				JSONArray jsonArray = json.getJSONArray(NUMLIST);
				numberList = new ArrayList<NumberModelJson>();
				for (int i=0; i < jsonArray.length(); i++){
					JSONObject jsonObjct = jsonArray.getJSONObject(i);
					NumberModelJson no = new NumberModelJson();
					no.fromJSON(jsonObjct);
					numberList.add(no);
					}
				mFromName = json.getString(FROM_NAME);
				mFromImage = json.getString(FROM_IMAGE);
			}
			
		@Override
		public Object toJSON() throws JSONException {
				JSONObject json = new JSONObject();
				json.put(FROM_NAME,mFromName);
				json.put(FROM_IMAGE,mFromImage);
				json.put(ID,mId);
				JSONArray numarray = new JSONArray();
				Object obj;
				// Numbers are written in list order; an empty list gives an empty numList array.
				for (NumberModelJson no : numberList){
					obj = no.toJSON();
					numarray.put(obj);
				}
				json.put(NUMLIST, numarray);
				return json;
		}

	}
	

	/**
	 * Response to a fetch request: message id, count, result text, reason, fetch status, index, a
	 * timestamp range and the contact entries.
	 */
	public static final class ContactsFetchResponse implements JsonSerializable{
		
		/**
		 * Stays empty when the object is built with the constructor; only fromJSON sets it.
		 */
		private String mNumCount="";
		transient private String msgId = "";
		transient private int mNumber = 0;
		transient private String mResult = "";
		transient private int mReason = 0;
		transient private String mIndex = "";
		transient private long mTimeStamp_from = 0;
		transient private long mTimeStamp_to = 0;
		private int mFetchStatus=0;
		
		public  static final String MSGID  = "msgId";
		public  static final String NUMLOGS  = "numLogs";
		public  static final String NUMCOUNT  = "numCount";
		public  static final String RESULT   = "result";
		public  static final String REASON   = "reason";
		public  static final String FETCHSTATUS   = "fetchStatus";
		public  static final String INDEX   = "index";
		public  static final String LIST   = "list";
		public  static final String TIMESTAMP_FROM = "timestamp_from";
		public  static final String TIMESTAMP_TO = "timestamp_to";
		
		public long getTimeStamp_to() {
			return mTimeStamp_to;
		}
		
		transient public List<CtListModelJson> mList;
		
		public ContactsFetchResponse(int number,List<CtListModelJson>list,int status_code,int fetchStatus,String messageId,
				int reason,String index,long timeStamp_from,long timeStamp_to) {
			mNumber = number;
			msgId = messageId;
			mReason=reason;
			mFetchStatus=fetchStatus;
			mIndex=index;
			mTimeStamp_from = timeStamp_from;
			mTimeStamp_to = timeStamp_to;
			// The entries are copied into a new list, so later changes to the caller's list do not
			// affect this response. A null list throws NullPointerException from addAll.
			this.mList = new ArrayList<CtListModelJson>();
			this.mList.addAll(list);
			// status_code: 0 = fetch failed, 1 = fetch succeeded
			switch(status_code){
				case 0:
					mResult = "failure";
					break;
					
				case 1:
					mResult = "success";
					break;
					
				// Any other code, such as 2, is recorded as "Invalid" rather than rejected.
				default:
					mResult = "Invalid";
					break;
			}
		}

		@Override
		public Object toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(MSGID, msgId);
			json.put(NUMLOGS, mNumber);
			json.put(NUMCOUNT, mNumCount);
			json.put(RESULT,mResult);
			json.put(REASON,mReason);
			json.put(FETCHSTATUS,mFetchStatus);
			json.put(INDEX,mIndex);
			json.put(TIMESTAMP_FROM, mTimeStamp_from);
			json.put(TIMESTAMP_TO, mTimeStamp_to);
			// Each entry writes itself through CtListModelJson.toJSON, so every entry needs its
			// numberList set.
			JSONArray msgarray = new JSONArray();
			Object obj;
			for(CtListModelJson log : mList){
				obj = log.toJSON();
				msgarray.put(obj);
			}
			json.put(LIST, msgarray);
			return json;
			
		}

		@Override
		public void fromJSON(Object Obj) throws JSONException {
			// Expects a JSON string, like the other top-level messages. Each key read is required,
			// and the list is rebuilt from scratch, replacing any entries given to the
			// constructor.
			JSONObject json = new JSONObject((String)Obj);
			msgId = json.getString(MSGID);
			mNumber = json.getInt(NUMLOGS);
			mNumCount = json.getString(NUMCOUNT);
			mResult = json.getString(RESULT);
			mReason = json.getInt(REASON);
			mIndex  = json.getString(INDEX);
			mTimeStamp_from = json.getLong(TIMESTAMP_FROM);
			mTimeStamp_to = json.getLong(TIMESTAMP_TO);
			JSONArray jsonArray = json.getJSONArray(LIST);
			mList = new ArrayList<CtListModelJson>();
			for (int i=0; i < jsonArray.length(); i++){
				JSONObject jsonObjct = jsonArray.getJSONObject(i);
				CtListModelJson ctlist = new CtListModelJson();
				ctlist.fromJSON(jsonObjct);
				mList.add(ctlist);
			}
			
		}

	}
	
	
	

	/**
	 * Request for contacts tied to a number, with a flag for a partial update; its values come
	 * only from fromJSON.
	 */
	public static final class ContactsFetchRequest implements JsonSerializable{
		transient private String mNumber = "";
		transient private String msgId = "";
		transient private boolean mPartialUpdate=false;
		public  static final String MSGID  = "msgId";
		public  static final String NUMBER  = "number";
		public  static final String PARTIAL_UPDATE  = "partial_update";

		@Override
		public Object toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(MSGID, msgId);
			json.put(NUMBER, mNumber);
			json.put(PARTIAL_UPDATE, mPartialUpdate);
			return json;
			
		}

		@Override
		public void fromJSON(Object jsonObj) throws JSONException {
			JSONObject json = new JSONObject((String)jsonObj);
			msgId = json.getString(MSGID);
			mNumber = json.getString(NUMBER);
			// getBoolean also accepts the strings "true" and "false", and a missing key throws
			// JSONException.
			mPartialUpdate = json.getBoolean(PARTIAL_UPDATE);
		}
		public String getNumber() {
			return mNumber;	
		}
		
		public boolean getPartialUpdate() {
			return mPartialUpdate;	
		}

		
	}
	
	
	
	/**
	 * Shared by the nested classes. toJSON returns Object, and fromJSON accepts either a JSON
	 * string or a parsed JSONObject, depending on the implementing class.
	 */
	public interface JsonSerializable {

		/**
		 * Constructs a JSON object from this message's data members.
		 * 
		 * @return Object A JSON object containing data members of this class
		 * @throws JSONException
		 */
		public Object toJSON() throws JSONException;

		/**
		 * Parses an incoming JSON message and sets values in the data member variables of this object.
		 * 
		 * @param jsonObj
		 *            The JSON message received
		 * @throws JSONException

		 */
		public void fromJSON(Object jsonObj) throws JSONException;
	}
}
