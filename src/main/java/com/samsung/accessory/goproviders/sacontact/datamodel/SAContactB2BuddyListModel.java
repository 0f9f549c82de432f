package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.content.Intent;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2BuddyListModel implements SAContactB2JsonSerializable {

	private String TAG = "SAContactB2BuddyListModel";
	public String str_ContactId_list = null;
	public String str_requestId = "0";
	public boolean isWithRawContact = false;
	public String[] strContactId = null;
	public String[] strRawContactId = null;
	
	
	/**
	 * Message_type is read as "<requestId> <true|false>". A value without a space is taken as the
	 * request id alone, with isWithRawContact left false.
	 */
	public SAContactB2BuddyListModel(Intent intent){
		SAContactB1SecLog.i(TAG,"SAContactB2BuddyListModel contractor");
		str_ContactId_list = intent.getStringExtra("buddy_data");
		String str_MessageType = intent.getStringExtra("Message_type");
		if(str_MessageType != null && str_MessageType.length() > 1 ){
			SAContactB1SecLog.d(TAG,"str_MessageType ="+str_MessageType);
			String[] strMessage = str_MessageType.split(" ");
			str_requestId = strMessage[0];
			if (strMessage.length > 1 && "true".equals(strMessage[1])){
				isWithRawContact = true;
			}else{
				isWithRawContact = false;
			}
		}else{
			SAContactB1SecLog.d(TAG," str_MessageType is null or length() < 1");
			isWithRawContact = false;
			str_requestId = "0";
		}
		
		SAContactB1SecLog.d(TAG,"str_requestId ="+str_requestId+"isWithRawContact = "+isWithRawContact);

		
		init();
	}

	private void init() {
		if(str_ContactId_list != null){
			strContactId = str_ContactId_list.split(",");
		}
		
		// strContactId is only assigned when buddy_data is present; otherwise no raw id slots are made.
		// The raw id slots start as null and must be filled before getRawContactIdArrayList is called.
		strRawContactId =  new String[strContactId == null ? 0 : strContactId.length]; 
	}

	/**
	 * @return the str_ContactId_list is a list of Contact IDs
	 */
	public StringBuilder getContactsIdList() {
		return new StringBuilder(str_ContactId_list);
	}

	/**
	 * Each strRawContactId entry is a comma-separated list. The entries are flattened in contact
	 * order into one list.
	 */
	public ArrayList<String> getRawContactIdArrayList() {
		ArrayList<String> mReturn = new ArrayList<>();
		for(int i=0; i<strContactId.length; i++){

			String[] rawContactList = strRawContactId[i].split(",");

			for(int j=0; j<rawContactList.length; j++){
				mReturn.add(rawContactList[j]);
			}
		}
		
		return mReturn;
	}
	
	public String[] getContactId() {
		return strContactId;
	}
	
	public JSONArray toJSONArray() throws JSONException {
		JSONObject json;
		JSONArray jsonArray = new JSONArray();

		// Null or empty ids are skipped. A non-numeric id throws
		// NumberFormatException.
		for(int i=0; i<strContactId.length; i++){

			if((strContactId[i] != null) && (strContactId[i].length() != 0)){

				json = new JSONObject();
				json.put("contact_id", Integer.parseInt(strContactId[i]));
				jsonArray.put(json);	
			}
			else{
				continue;
			}

		}
		return jsonArray;

	}

	@Override
	public JSONObject toJSON() throws JSONException {

		JSONObject json = new JSONObject();
		// The same key is written on every pass, so the result holds only the last id.
		for(int i=0; i<strContactId.length; i++){
			json.put("contact_id", Integer.parseInt(strContactId[i]));
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) throws JSONException {		
	}

}
