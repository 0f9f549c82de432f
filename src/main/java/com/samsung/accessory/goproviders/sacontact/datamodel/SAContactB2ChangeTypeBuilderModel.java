/*
 * Wraps a contact list array with its count in one JSON object. toJSON and fromJSON use
 * number_of_raw_contacts and raw_contact_list, while toEmergencyJSON writes the same two values
 * under emergency key names.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ChangeTypeBuilderModel implements SAContactB2JsonSerializable{

	private long mNumberOfContacts;
	private JSONArray mContactListJSONArray;
    
	public SAContactB2ChangeTypeBuilderModel(long noOfContacts, JSONArray contactListJSONArray) {
		mNumberOfContacts = noOfContacts;
		mContactListJSONArray = contactListJSONArray;
	}

	@Override
	public JSONObject toJSON() throws JSONException {

		JSONObject json = new JSONObject();

		json.put("number_of_raw_contacts", mNumberOfContacts);
		json.put("raw_contact_list", mContactListJSONArray);

		return json;
	}

	/**
	 * Only the key names differ from toJSON. fromJSON reads only the raw contact keys, so it
	 * cannot read back the output of this method.
	 */
	public JSONObject toEmergencyJSON() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("number_of_emergency_contacts", mNumberOfContacts);
		json.put("emergency_contact_list", mContactListJSONArray);

		return json;
	}

	@Override
	public void fromJSON(JSONObject json) throws JSONException {		
		mNumberOfContacts = json.getLong("number_of_raw_contacts");
		mContactListJSONArray = json.getJSONArray("raw_contact_list");
	}

}
