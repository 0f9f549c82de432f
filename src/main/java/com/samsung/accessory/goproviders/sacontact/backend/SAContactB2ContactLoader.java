/*
 * Loads contacts that have phone numbers from the Android contacts provider, plus the newest call
 * log entry, and hands them to a registered listener as JSON list models together with a
 * connection id, a response message id and fetch info. Favourites and all-contacts requests run in
 * two stages: a contacts query builds an ordered id and name list and tracks the newest update
 * timestamp, then a data query gathers phone numbers per contact into a map, and fetchContacts
 * joins the two. Search requests fill either the same list and map or a second pair of
 * index-aligned SCN lists, from a name filter, a number LIKE match or the call log. State lives in
 * instance fields that initialize() replaces per request, while the timestamp and skipped-count
 * fields carry over between requests. Progress and timings go to the log and are appended to the
 * static SAContactB2StatusService.results string.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImpl;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactFetchModel.ContactsFetchRequest;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactFetchModel.CtListModelJson;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactFetchModel.NumberModelJson;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2FavoriteFetchModel.FavouritesFetchRequest;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2FetchInfoDS;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2SimpleContactDS;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2SimpleContactDetailDS;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2SimpleContactDetailDS.PhonesDS;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2StatusService;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SAContactB2ContactLoader {
	
	/**
	 * Largest id count for which the favourites detail query binds each id as a placeholder in an
	 * IN list; above it the query reads phone rows for every contact, and the join in
	 * fetchContacts keeps only those in the list.
	 */
	private static final int NORMAL_CASE = 500;
	/**
	 * Number searches shorter than this are ignored, so "12" returns nothing while "123" becomes
	 * the LIKE argument "%123%".
	 */
	private static final int MIN_LENGTH_OF_NUM_QUERY = 3;
	
	private static final String TAG = "SAContactLoader";
	
	/**
	 * Response message ids passed to the listener; fetchContacts uses contains() checks on these
	 * values to pick the timestamp pair and the skipped counter.
	 */
	public static final String FETCH_FAVORITE                   = "favorites-fetch-rsp";
    public static final String FETCH_ALL_CONTACTS               = "contacts-fetch-rsp";
    public static final String FETCH_SMARTSEARCH_NAME_RESULT    = "smartname-search-rsp";
    public static final String FETCH_SMARTSEARCH_NUM_RESULT     = "smartnumber-search-rsp";
    public static final String FETCH_SMARTSEARCH_RESULT         = "smart-search-rsp";
    public static final String FETCH_LASTCALL_RESULT            = "lastcall-fetch-rsp";
    
    /**
     * Contacts columns read when SDK18_OR_MORE is false, with no update timestamp.
     */
    private static final String[] COLUMNS_CONTACTS = {
                    Contacts._ID,
                    Contacts.DISPLAY_NAME,
                    Contacts.DISPLAY_NAME_ALTERNATIVE,
    };
    
    /**
     * Same columns plus the last-updated timestamp, used when SDK18_OR_MORE so changed contacts
     * can be flagged.
     */
    private static final String[] COLUMNS_CONTACTS_43 = {
                    Contacts._ID,
                    Contacts.DISPLAY_NAME,
                    Contacts.DISPLAY_NAME_ALTERNATIVE,
                    "contact_last_updated_timestamp",
	};
	
	/**
	 * Data columns for the favourites and smart-search detail queries; the trailing numbers are
	 * positions, but the code looks every column up by name.
	 */
	private static final String[] COLUMNS_DATA = {
		 			ContactsContract.Data.CONTACT_ID, //0
                    ContactsContract.Data.MIMETYPE, //1
                    ContactsContract.Data.DATA1, //2
                    ContactsContract.Data.DATA2, //3
                    ContactsContract.Data.IS_SUPER_PRIMARY, //4
    };
    
	/**
	 * Used by the all-contacts detail query, whose selection already limits rows to the phone
	 * mimetype, so MIMETYPE is not read back.
	 */
	private static final String[] COLUMNS_DATA_WITHOUT_PHOTO = {
		 ContactsContract.Data.CONTACT_ID, //0
         ContactsContract.Data.DATA1, //1
         ContactsContract.Data.DATA2, //2
         ContactsContract.Data.IS_SUPER_PRIMARY, //3
	};
	
    /**
     * Column name read from the cursor for the timestamp; it must match the extra entry in
     * COLUMNS_CONTACTS_43.
     */
    private static final String LAST_UPDATED_TIME = "contact_last_updated_timestamp";
    
	/**
	 * Projection for the name filter search; only the contact id and display name are read back
	 * from it.
	 */
	private static final String[] PROJECTION_NAME = {
	    Data.CONTACT_ID, Contacts.DISPLAY_NAME, Contacts.DISPLAY_NAME_ALTERNATIVE,
	    Contacts.SORT_KEY_PRIMARY, Contacts.STARRED, Contacts.LOOKUP_KEY,
	    "phonetic_name", "action_code","action_code_alt","action_code_type",
	};
	
	/**
	 * Projection for the number search; the loop reads DATA1 and DATA2, which are the same columns
	 * as Phone.NUMBER and Phone.TYPE.
	 */
	private static final String[] PROJECTION_NUMBER = {
	    Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_ID,
	    Phone.NUMBER, Phone.TYPE,
	};
	
	/**
	 * Contacts in display-name order for the favourites, all-contacts and name-search results;
	 * fetchContacts joins them with mContactDetailDSMap by contact id.
	 */
	private ArrayList<SAContactB2SimpleContactDS> mContactDsArray;
    /**
     * Phone details keyed by contact id, rebuilt by each detail query; a contact with no entry or
     * no phones is left out of the reply.
     */
    private HashMap<Long, SAContactB2SimpleContactDetailDS> mContactDetailDSMap;
    /**
     * Number-search and last-call entries; element i pairs with element i of
     * mContactDetailSCNDSArray by position, not by id.
     */
    private ArrayList<SAContactB2SimpleContactDS> mContactSCNDsArray;
    private ArrayList<SAContactB2SimpleContactDetailDS> mContactDetailSCNDSArray;
    
    private Context mContext;
    
	/**
	 * Receives each finished result list with the connection id it was requested on, the response
	 * message id and the reason and timestamp info.
	 */
	public interface ContactsLoaderListener {
        abstract public void fetch(List<CtListModelJson> uList, int connectionId, String msgId, SAContactB2FetchInfoDS info);
    }
	
	/**
	 * Optional; when null, fetchContacts still builds the list but delivers it nowhere.
	 */
	private ContactsLoaderListener mContactsLoaderListener;
	
	/**
	 * Decided once in the constructor; it selects the timestamp projection and enables isUpdate
	 * and the newest-timestamp tracking.
	 */
	private boolean SDK18_OR_MORE;
	
	/**
	 * initialize is not called here, so the result collections stay null until a query path runs
	 * it.
	 */
	public SAContactB2ContactLoader(Context context) {
		mContext = context;
        SDK18_OR_MORE = (SAContactB2Utils.getSDK() >= 18);
        
        mTimeStampCt_to = 0;
        mTimeStampCt_from = 0;
        mTimeStampFav_to = 0;
        mTimeStampFav_from = 0;
    }
	
	public void setListener(ContactsLoaderListener listener) {
		mContactsLoaderListener = listener;
	}
	
	/**
	 * Count of favourites actually sent in the last FETCH_FAVORITE reply; while it is 0, the
	 * nothing-changed shortcut cannot apply.
	 */
	private int mSkippedFav = 0;
	/**
	 * Count of contacts actually sent in the last FETCH_ALL_CONTACTS reply, used the same way for
	 * the all-contacts shortcut.
	 */
	private int mSkippedCt = 0;
	/**
	 * Timestamp window sent in the fetch info. The _to values hold the newest contact timestamp
	 * from the last list query; the _from values are the threshold above which a contact is
	 * flagged as updated, and every assignment in this class sets them to 0.
	 */
	private long mTimeStampFav_from = 0, mTimeStampFav_to = 0, mTimeStampCt_from = 0, mTimeStampCt_to = 0;
	
	/**
	 * Parses the request only to learn whether it asks for a partial update; a full request or
	 * unparseable JSON clears both favourite timestamps, an empty command keeps them, and the
	 * query runs in every case.
	 */
	public void loadFavourites(String command, int connectionId) {
		if (!TextUtils.isEmpty(command)) {
			FavouritesFetchRequest uReqReceived = new FavouritesFetchRequest();
			
			try {
				uReqReceived.fromJSON(command);
				if(!uReqReceived.getPartialUpdate()) {
					mTimeStampFav_to = 0;
					mTimeStampFav_from = 0;
				}
			} catch (JSONException e) {
				SAContactB1SecLog.e(TAG, e.toString());
				mTimeStampFav_to = 0;
				mTimeStampFav_from = 0;
			}
			
		}		
		
		getFavouriteContacts(connectionId);
	}
	
	/**
	 * Queries starred contacts that have a phone number, sorted by localized display name, and
	 * records ids, names and update flags. When more than 30 are found, the first 30 by name go
	 * out first as a fake-query batch (reason 2) before the full list. If the count and newest
	 * timestamp match the acknowledgment held in SAContactB2ContactProviderImpl.mFetchedInfoFav,
	 * details are skipped and a nothing-changed reply (reason 3) is sent instead.
	 */
	private void getFavouriteContacts(int mConnectionId) {

		// Resets the status text; each later step appends its own timing line to it.
		SAContactB2StatusService.results = "Favorite fetch";
		
        long startTime = System.currentTimeMillis();
        Cursor c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                SDK18_OR_MORE ? COLUMNS_CONTACTS_43 : COLUMNS_CONTACTS,
                "starred=? AND has_phone_number=?",
                new String[] {
                    "1","1"
                }, "display_name"+" COLLATE LOCALIZED ASC");
        String[] ids = null;
        String[] ids_fake = null;
        boolean isUpdate = false, nothingChanged = false;
        if (c == null) {
            SAContactB1SecLog.e("SAContactLoader", "Query failed : FavContact query returns null");
        } else {
            // Replaces all four result collections before filling them, so entries from an earlier
            // request don't leak into this reply.
            initialize();
            int i = 0;
            // timeStampOld holds the running maximum; timeStamp starts at 1 so that on older SDKs
            // every contact counts as newer than a 0 threshold.
            long timeStampOld = 0, timeStamp = 1, timeStamp_tmp = 0;
            ids = new String[c.getCount()];
            
            while(c.moveToNext()){
            	long id = c.getLong(c.getColumnIndex(Contacts._ID));
            	String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
            	int updateStat = 0; // Check for update information by the timestamp for update information
            	if(SDK18_OR_MORE) {
            		timeStamp_tmp = c.getLong(c.getColumnIndex(LAST_UPDATED_TIME));
            		timeStamp = timeStamp_tmp;
            	} else {
            		timeStamp = 1;
            	}  
            	// With mTimeStampFav_from at 0, a contact with timestamp 1700 gets updateStat 1
            	// and one with 0 gets 0; on older SDKs the constant 1 flags every contact.
            	updateStat = (timeStamp > mTimeStampFav_from) ? 1 : 0;
            	mContactDsArray.add(new SAContactB2SimpleContactDS(id, name, updateStat));
            	ids[i++] = String.valueOf(c.getLong(c.getColumnIndex(Contacts._ID)));
            	
            	if(SDK18_OR_MORE) {
                	// isUpdate turns true at the first flagged contact and stays true; it is only
                	// evaluated on SDK 18 or later, so on older SDKs it stays false.
                	isUpdate = (isUpdate)? true : (updateStat == 1)? true : false;
                	if (timeStamp > timeStampOld) {
                		timeStampOld = timeStamp;
                	}
                }
            }
            
            // Newest timestamp among the results, or 0 when the list is empty or the SDK is older;
            // a 0 here disables the nothing-changed shortcut below.
            mTimeStampFav_to = timeStampOld;
            
            // Fake query
            if(ids.length > 30) {
            	// The first 30 ids in name order; with 25 favourites ids_fake stays null and only
            	// the normal query runs.
            	ids_fake = new String[30];
            	System.arraycopy(ids, 0, ids_fake, 0, 30);
            }
            
            // Nothing-changed test: the list is non-empty, an earlier reply sent contacts, the
            // newest timestamp is non-zero and equals the acknowledged timestamp, and either the
            // new count or the last sent count equals the acknowledged amount. Example: 40
            // favourites, 38 sent with phones last time, acknowledgment of the same timestamp with
            // amount 38 matches through mSkippedFav.
            if (ids.length != 0 && mSkippedFav != 0 && mTimeStampFav_to != 0 && mTimeStampFav_to == SAContactB2ContactProviderImpl.mFetchedInfoFav.mTimeStampAck 
            		&& (ids.length == SAContactB2ContactProviderImpl.mFetchedInfoFav.mAmount || mSkippedFav == SAContactB2ContactProviderImpl.mFetchedInfoFav.mAmount)) {
            	nothingChanged = true;
            	SAContactB1SecLog.i(TAG, "Nothing changed. Count : " +  mSkippedFav + ", Time : " + mTimeStampFav_to);
            }
            
            long endTime = System.currentTimeMillis();
            SAContactB1SecLog.i("SAContactLoader", "getFavouriteContacts() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s");
            SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetFavouriteContacts() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0  + "s";
            
            c.close();
        }
        
        // The fake batch goes out before the full one; when nothing changed it is skipped, but the
        // normal call below still runs and carries nothingChanged so the listener gets the
        // reason-3 reply.
        if(ids_fake != null && !nothingChanged) {
        	// Fake query
        	getFavouriteContactDetails(ids_fake, mConnectionId, isUpdate, true, nothingChanged);
        }
        
        // Normal query
        getFavouriteContactDetails(ids, mConnectionId, isUpdate, false, nothingChanged);
    }
	
	/**
	 * Reads phone rows for the given ids into a fresh mContactDetailDSMap, then calls
	 * fetchContacts. When ids is null or empty or nothing changed, the query is skipped and
	 * fetchContacts is called with isUpdate false.
	 */
	private void getFavouriteContactDetails(String[] ids, int mConnectionId, boolean isUpdate, boolean isFakeQuery, boolean nothingChanged) {
        long startTime = System.currentTimeMillis();
        if (ids != null && ids.length >= 1 && !nothingChanged) {
            StringBuilder sb = new StringBuilder(), builder = new StringBuilder();
            if(ids.length <= NORMAL_CASE) {
	            int len = ids.length;
	            // For 3 ids the loop writes "?,?,?,", the trailing comma is swapped for ")", and
	            // the selection becomes CONTACT_ID IN (?,?,?) AND followed by the mimetype
	            // condition.
	            while(len-- > 0) {
	                sb.append("?,");
	            }
	            if (sb.length() > 0) {
	            	sb.setLength(sb.length() - 1);
	            	sb.append(")");
	            }  
	            builder.append(Data.CONTACT_ID + " IN (")
	            			.append(sb.toString())
	            			.append(" AND ");
            }
            
            // Restricts rows to phone numbers; above NORMAL_CASE this is the whole selection and
            // no arguments are bound.
            builder.append(Data.MIMETYPE + " IN ('" + Phone.CONTENT_ITEM_TYPE + "')");
            
            Cursor c = mContext.getContentResolver().query(
                    Data.CONTENT_URI,
                    COLUMNS_DATA,
                    builder.toString(),
                    ids.length <= NORMAL_CASE ? ids : null,
                    Data._ID
                     );
            if (c == null) {
                SAContactB1SecLog.e("SAContactLoader",
                        "Query failed : FavContactDetail query returns null");
            } else {
            	// A new map per call, so the fake batch's details are replaced when the normal
            	// query runs; mContactDsArray keeps the full list throughout, and only contacts
            	// that have details reach each reply.
            	mContactDetailDSMap = new HashMap<Long, SAContactB2SimpleContactDetailDS>();
            	
                while (c.moveToNext()) {
                    // ContactID
                    long contactId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
                    // Merges several phone rows of one contact into a single detail object.
                    SAContactB2SimpleContactDetailDS data = mContactDetailDSMap.get(contactId);
                    if (data == null) {
                        data = new SAContactB2SimpleContactDetailDS();
                    }
                    
                    String number = c.getString(c.getColumnIndex(Data.DATA1));
                    int type = c.getInt(c.getColumnIndex(Data.DATA2));
                    boolean isSuperPrimary = (c.getInt(c.getColumnIndex(Data.IS_SUPER_PRIMARY)))!=0?true:false;

                    // Only home, mobile, work and other numbers are stored; rows of other types
                    // still put an entry, possibly with no phones, which fetchContacts then skips.
                    switch (type) {
                        case Phone.TYPE_HOME:
                        case Phone.TYPE_MOBILE:
                        case Phone.TYPE_WORK:
                        case Phone.TYPE_OTHER:
                            data.setPhones(type, number, isSuperPrimary);
                            break;
                    }
                    mContactDetailDSMap.put(contactId, data);
                }
                
                long endTime = System.currentTimeMillis();
                SAContactB1SecLog.i("SAContactLoader", "getFavouriteContactDetails() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s");
                SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetFavouriteContactDetails() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s";
                
                c.close();
            }
            
            fetchContacts(mConnectionId, FETCH_FAVORITE, isUpdate, isFakeQuery, nothingChanged);
        } else {
            fetchContacts(mConnectionId, FETCH_FAVORITE, false, isFakeQuery, nothingChanged);
        }
    }
    
    /**
     * Same partial-update handling as loadFavourites, applied to the all-contacts timestamps
     * before querying all contacts.
     */
    public void loadContacts(String command, int connectionId) {
		if (!TextUtils.isEmpty(command)) {
			ContactsFetchRequest uReqReceived = new ContactsFetchRequest();
			
			try {
				uReqReceived.fromJSON(command);
				if(!uReqReceived.getPartialUpdate()) {
					mTimeStampCt_to = 0;
					mTimeStampCt_from = 0;
				}
			} catch (JSONException e) {
				SAContactB1SecLog.e(TAG, e.toString());
				mTimeStampCt_to = 0;
				mTimeStampCt_from = 0;
			}
			
		}
		
		getAllContacts(connectionId);
	
    }

	/**
	 * Works like getFavouriteContacts over every contact with a phone number, but a null cursor
	 * ends the request with no reply, and the details step filters by id only for an array of
	 * exactly 30 ids.
	 */
	private void getAllContacts(int mConnectionId) {
		SAContactB2StatusService.results = "All contact fetch";
        long startTime = System.currentTimeMillis();
        Cursor c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                SDK18_OR_MORE ? COLUMNS_CONTACTS_43 : COLUMNS_CONTACTS,
                "has_phone_number=?", new String[] {"1"}, Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
        String[] ids = null;
        String[] ids_fake = null;
        boolean isUpdate = false, nothingChanged = false;
        if (c == null) {
            SAContactB1SecLog.e("SAContactLoader",
                    "Query failed : AllContact query returns null");
        } else {
            initialize();
            int i = 0;
            long timeStampOld = 0, timeStamp = 1, timeStamp_tmp = 0;
            ids = new String[c.getCount()];
            
            while(c.moveToNext()){
            	long id = c.getLong(c.getColumnIndex(Contacts._ID));
            	String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
            	int updateStat = 0; // Check for update information by the timestamp for update information
            	if(SDK18_OR_MORE) {
            		timeStamp_tmp = c.getLong(c.getColumnIndex(LAST_UPDATED_TIME));
            		timeStamp = timeStamp_tmp;
            	} else {
            		timeStamp = 1;
            	}
            	updateStat = (timeStamp > mTimeStampCt_from) ? 1 : 0;
            	// The update flag passed here repeats the same test that produced updateStat.
            	mContactDsArray.add(new SAContactB2SimpleContactDS(id, name, (timeStamp > mTimeStampCt_from) ? 1 : 0));
            	ids[i++] = String.valueOf(c.getLong(c.getColumnIndex(Contacts._ID)));
            	
            	if(SDK18_OR_MORE) {
                	isUpdate = (isUpdate)? true : (updateStat == 1)? true : false;
                	if (timeStamp > timeStampOld) {
                		timeStampOld = timeStamp;
                	}
                }
            }
            
            mTimeStampCt_to = timeStampOld;
            
            // Fake query
            if(ids.length > 30) {
            	ids_fake = new String[30];
            	System.arraycopy(ids, 0, ids_fake, 0, 30);
            }

            // Same nothing-changed test as the favourites path, using mSkippedCt and the
            // acknowledgment in mFetchedInfoCt.
            if (ids.length != 0 && mSkippedCt != 0 && mTimeStampCt_to != 0 && mTimeStampCt_to == SAContactB2ContactProviderImpl.mFetchedInfoCt.mTimeStampAck 
            		&& (ids.length == SAContactB2ContactProviderImpl.mFetchedInfoCt.mAmount || mSkippedCt == SAContactB2ContactProviderImpl.mFetchedInfoCt.mAmount)) {
            	nothingChanged = true;
            	SAContactB1SecLog.i(TAG, "Nothing changed. Count : " +  mSkippedCt + ", Time : " + mTimeStampCt_to);
            }
            
            long endTime = System.currentTimeMillis();
            SAContactB1SecLog.i("SAContactLoader", "getAllContacts() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s");
            SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetAllContacts() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0  + "s";
            c.close();
        }
        // Fake query
        if(ids_fake != null && !nothingChanged) {
            getAllContactDetails(ids_fake, mConnectionId, isUpdate, true, nothingChanged);
        }
        // Normal query
        if (ids != null) {
            getAllContactDetails(ids, mConnectionId, isUpdate, false, nothingChanged);
        }
    }
	
	/**
	 * Collects phone rows for the all-contacts list into a fresh map and then calls fetchContacts;
	 * skipped query cases send isUpdate false, as in the favourites path.
	 */
	private void getAllContactDetails(String[] ids, int mConnectionId, boolean isUpdate, boolean isFakeQuery, boolean nothingChanged) {
        long startTime = System.currentTimeMillis();
        if (ids != null && ids.length >= 1 && !nothingChanged) {
            StringBuilder sb = new StringBuilder(), builder = new StringBuilder();
            // Only an array of exactly 30 ids, which the fake batch always is, gets the IN filter;
            // any other length reads phone rows for all contacts, and the join in fetchContacts
            // keeps those in mContactDsArray.
            if(ids.length == 30) {
                // Thirty placeholders with the closing parenthesis, matching the 30 bound ids.
                final String string = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                sb.append(string);
            	builder.append(Data.CONTACT_ID + " IN (")
	        			.append(sb.toString())
	        			.append(" AND ");
            }
            builder.append(Data.MIMETYPE + " IN ('"+ Phone.CONTENT_ITEM_TYPE + "')");

            Cursor c = mContext.getContentResolver().query(
                    Data.CONTENT_URI,
                    COLUMNS_DATA_WITHOUT_PHOTO,
                    builder.toString(),
                    ids.length == 30 ? ids : null,
                    Data._ID
                    );
            if (c == null) {
                SAContactB1SecLog.e("SAContactLoader",
                        "Query failed : AllContactDetail query returns null");
            } else {
            	mContactDetailDSMap = new HashMap<Long, SAContactB2SimpleContactDetailDS>();
                while (c.moveToNext()) {
                    // ContactID
                    long contactId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
                    SAContactB2SimpleContactDetailDS data = mContactDetailDSMap.get(contactId);
                    if (data == null) {
                        data = new SAContactB2SimpleContactDetailDS();
                    }
                    
                    String number = c.getString(c.getColumnIndex(Data.DATA1));
                    int type = c.getInt(c.getColumnIndex(Data.DATA2));
                    boolean isSuperPrimary = (c.getInt(c.getColumnIndex(Data.IS_SUPER_PRIMARY)))!=0?true:false;
                    
                    // Keep only Home, Mobile, Work and Other phone types
                    switch (type) {
                        case Phone.TYPE_HOME:
                        case Phone.TYPE_MOBILE:
                        case Phone.TYPE_WORK:
	                    case Phone.TYPE_OTHER:
	                            data.setPhones(type, number, isSuperPrimary);
	                            // Unlike the favourites path, a contact gets a map entry only when
	                            // one of its numbers has a kept type.
	                            mContactDetailDSMap.put(contactId, data);
	                            break;
                    }
                }

                long endTime = System.currentTimeMillis();
                SAContactB1SecLog.i("SAContactLoader", "getAllContactDetails() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s");
                SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetAllContactDetails() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s";
                c.close();
            }
            fetchContacts(mConnectionId, FETCH_ALL_CONTACTS, isUpdate, isFakeQuery, nothingChanged);
        } else {
            fetchContacts(mConnectionId, FETCH_ALL_CONTACTS, false, isFakeQuery, nothingChanged);
        }
    }
    
    /**
     * Parses the request for its search string, then picks an action by which request name the raw
     * text contains; results reach the listener through fetchContacts with the matching response
     * id. A JSON parse failure leaves the search string empty.
     */
    public void smartSearch(String strToUpdateUI, int mConnectionId) {
		String string = "";
		if (!TextUtils.isEmpty(strToUpdateUI)) {
    		ContactsFetchRequest uReqReceived = new ContactsFetchRequest();
    		try {
				uReqReceived.fromJSON(strToUpdateUI);
				string = uReqReceived.getNumber();
			} catch (JSONException e) {
				SAContactB1SecLog.e("SAContactLoader", e.toString());
			}
    	}
		
		SAContactB2StatusService.results = "Search string : " + string;
        
        // The combined search runs the name search first, which resets the collections, then adds
        // number matches to the SCN lists, so one reply carries both.
        if(strToUpdateUI.contains("smart-search-req")) {
        	
        	String[] ids = getSmartSearchContacts(mConnectionId, string);
            getSmartSearchContactsNumber(string, ids);
            fetchContacts(mConnectionId, FETCH_SMARTSEARCH_RESULT);
        } else if(strToUpdateUI.contains("smartname-search-req")) {
            
        	getSmartSearchContacts(mConnectionId, string);
            fetchContacts(mConnectionId, FETCH_SMARTSEARCH_NAME_RESULT);
        } else if(strToUpdateUI.contains("smartnumber-search-req")) {
            
        	// The number search does not reset state itself, so the reset happens here.
        	initialize();
        	getSmartSearchContactsNumber(string, null);
            fetchContacts(mConnectionId, FETCH_SMARTSEARCH_NUM_RESULT);
        } else if(strToUpdateUI.contains("lastcall-req")) {
            // getLastCallNumber resets the collections itself once it has found a call.
            getLastCallNumber();
            fetchContacts(mConnectionId, FETCH_LASTCALL_RESULT);
        }
	}
	
    
	/**
	 * Runs a name filter over contacts with a phone number, records matching ids and names with
	 * update flag 0, then loads their phone details. Returns the ids, or null when the search
	 * string is empty (after clearing results) or the cursor is null (leaving earlier results in
	 * place).
	 */
	private String[] getSmartSearchContacts(int mConnectionId, String string) {
        long startTime = System.currentTimeMillis();
        String[] ids = null;
        if (TextUtils.isEmpty(string)) {
            initialize();
            return ids;
        } else {
            // The search string is appended as an encoded path segment under dialer_keypad/filter,
            // with intermediate_name_search set to false.
            Uri URI_NAME = ContactsContract.Contacts.CONTENT_URI
                    .buildUpon().appendEncodedPath("dialer_keypad")
                    .appendEncodedPath("filter").appendEncodedPath(string)
                    .appendQueryParameter("intermediate_name_search", "false").build();
            
            StringBuilder where = new StringBuilder();
            where.append(Contacts.HAS_PHONE_NUMBER + " = 1");
            
            Cursor c = mContext.getContentResolver().query(
                    URI_NAME,
                    PROJECTION_NAME, where.toString(),
                    null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
                    );
            if (c == null) {
                return ids;
            } else {
                initialize();

                // sb collects one placeholder per match for the detail query's IN list.
                StringBuilder sb = new StringBuilder();
                int i = 0;
                ids = new String[c.getCount()];
                while (c.moveToNext()) {
                    // ContactID
                    long contactId = c.getLong(c
                            .getColumnIndex(Data.CONTACT_ID));
                    String lastKeys = String.valueOf(c.getLong(c
                            .getColumnIndex(Data.CONTACT_ID)));
                    // The contact id as a string, bound later to the placeholder at the same
                    // position.
                    ids[i] = lastKeys;

                    String displayName = c.getString(c
                            .getColumnIndex(Data.DISPLAY_NAME));
                    mContactDsArray.add(new SAContactB2SimpleContactDS(contactId, displayName, 0));

                    sb.append("?,");
                    i++;
                }
                // For two matches sb becomes "?,?)", which closes the "CONTACT_ID IN (" opened by
                // the detail query.
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                    sb.append(")");
                }

                long endTime = System.currentTimeMillis();
                SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetSmartSearchContacts() : " + ids.length + "results, " + (endTime - startTime) / 1000.0 + "s";
                SAContactB1SecLog.i("SAContactLoader", "getSmartSearchContacts() : " + ids.length + "results, " + (endTime - startTime) / 1000.0 + "s");
                // Details load before the cursor is closed; with no matches sb is empty and the
                // detail step does nothing.
                getSmartSearchContactDetails(sb, ids, mConnectionId);
                c.close();
            }
        }
        return ids;
    }
	
	/**
	 * Loads every phone row of the matched contacts, of any phone type, into a fresh
	 * mContactDetailDSMap; rows of other mimetypes are read but ignored. Does nothing if the
	 * placeholder list or ids are empty.
	 */
	private void getSmartSearchContactDetails(StringBuilder sb, String[] ids,
            int mConnectionId) {
        long startTime = System.currentTimeMillis();
        if (sb != null && sb.length() >= 1 && ids != null	&& ids.length >= 1) {
            String sb_cmp = sb.toString();
            Cursor c = mContext.getContentResolver().query(
                    Data.CONTENT_URI,
                    COLUMNS_DATA,
                    Data.CONTACT_ID + " IN (" + sb_cmp,
                    ids,
                    null
                    );
            if (c != null) {
                try {
                    // Contact detail working
                	mContactDetailDSMap = new HashMap<Long, SAContactB2SimpleContactDetailDS>();
                    while (c.moveToNext()) {
                        // mimetype
                        String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
                        // ContactID
                        long contactId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
                        SAContactB2SimpleContactDetailDS data = mContactDetailDSMap.get(contactId);
                        if (data == null) {
                            data = new SAContactB2SimpleContactDetailDS();
                        }

                        // Split for data according to Contact Details
                        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {

                            // Phone details
                            String number = c.getString(c.getColumnIndex(Data.DATA1));
                            int type = c.getInt(c.getColumnIndex(Data.DATA2));
                            boolean isSuperPrimary = (c.getInt(c.getColumnIndex(Data.IS_SUPER_PRIMARY)))!=0?true:false;
                            data.setPhones(type, number, isSuperPrimary);
                            mContactDetailDSMap.put(contactId, data);
                            
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    SAContactB1SecLog.i("SAContactLoader", "getSmartSearchContactDetails() : " + (endTime - startTime) / 1000.0 + "s");
                    SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetSmartSearchContactDetails() : " + (endTime - startTime) / 1000.0 + "s";
                } finally {
                    c.close();
                }
                
            }
        }
    }
    
    /**
     * Reads the newest call log entry and stores its number as the only SCN entry, with contact id
     * 0, an empty name and update flag 1. A null cursor returns without touching the lists; an
     * empty log clears them so the reply carries nothing.
     */
    private void getLastCallNumber() {
        long startTime = System.currentTimeMillis();
        Cursor c = null;
        try{
            String[] projection = {     
                    CallLog.Calls.CACHED_NAME,                  
            CallLog.Calls.NUMBER,                   
                    CallLog.Calls.DATE,                                                                                 
                    CallLog.Calls.NEW,
             };
            // Sorting by DATE descending makes the first row the most recent call.
            c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    projection, 
                    null, 
                    null, 
                    CallLog.Calls.DATE + " DESC ");
               if (c == null) {
                return;
                }
            if (!c.moveToFirst()) {
                initialize();
                return;
            }
            
            String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
            // The reset happens only after a row is found and its number has been read.
            initialize();
            
             mContactSCNDsArray.add(new SAContactB2SimpleContactDS(0, "", 1));
             // Built like the number-search details, with 0 in the position where those pass the
             // phone type; fetchContacts reads its phones list.
             mContactDetailSCNDSArray.add(new SAContactB2SimpleContactDetailDS(0, number, false));
            
            long endTime = System.currentTimeMillis();
            SAContactB1SecLog.i("SAContactLoader", "getLastCallNumber() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s");
            SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetLastCallNumber() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s";
        }finally{
            if(c != null){
                c.close();
            }
        }
        
    }

    /**
     * Finds phone rows whose number, after stripping '-', ')', '(' and spaces, contains the search
     * string, and appends each as an SCN contact and detail pair. ids_cmp only decides whether an
     * extra condition is added; its values are never bound. An empty string or one shorter than
     * MIN_LENGTH_OF_NUM_QUERY returns at once.
     */
    private void getSmartSearchContactsNumber(String string, String[] ids_cmp) {
        if (TextUtils.isEmpty(string) || string.length() < MIN_LENGTH_OF_NUM_QUERY) {
            return;
        } else {
            long startTime = System.currentTimeMillis();
            
            Uri URI_PHONE = Uri.parse("content://com.android.contacts/data/phones/");
            // LIKE argument that matches anywhere in the number: "555" becomes "%555%".
            String[] args_phone = new String[] {"%" + string + "%"};
            
            StringBuilder selection = new StringBuilder();
            StringBuilder compareSelection = new StringBuilder();
            
            String str = Data.DATA1;
            String tmpStr_1 = ",";
            String tmpStr_2 = "\"";
            // a is ',"' and b is '","")', so each wrap yields replace(X,"c","") for one character
            // c.
            String a = tmpStr_1 + tmpStr_2;
            String b = tmpStr_2 + tmpStr_1 + tmpStr_2 + tmpStr_2 + ")";
            selection.append("replace(")
                                .append(str)
                                .append(a)
                                .append("-")
                                .append(b);
            
            // After the first wrap str is replace(data1,"-",""); the next three wraps nest it
            // inside removals of ')', '(' and a space.
            str = selection.toString();
            selection.delete(0, selection.length());
            selection.append("replace(")
            			.append(str)
            			.append(a)
            			.append(")")
            			.append(b);
            
            str = selection.toString();
            selection.delete(0, selection.length());
            selection.append("replace(")
            			.append(str)
            			.append(a)
            			.append("(")
            			.append(b);

            str = selection.toString();
            selection.delete(0, selection.length());
            selection.append("replace(")
            			.append(str)
            			.append(a)
            			.append(" ")
            			.append(b);
    
            // When the name search returned ids, rows whose display name equals the stripped
            // number are excluded.
            if(ids_cmp != null && ids_cmp.length > 0) {
            	compareSelection.append(selection.toString())
		            				.append("!=")
		            				.append(Data.DISPLAY_NAME)
		            				.append(" and ");
            }
            
            // The placeholder is added only after all wraps; compareSelection then holds either
            // this condition alone or the exclusion followed by it.
            selection.append(" LIKE ?");
            compareSelection.append(selection.toString());
            
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(
                        URI_PHONE,
                        PROJECTION_NUMBER,
                        compareSelection.toString(),
                        args_phone,
                        Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
                        );
                if (c == null) {
                    return;
                } else {
                    while (c.moveToNext()) {
                        
                        long contactId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
                        String displayName = c.getString(c.getColumnIndex(Data.DISPLAY_NAME));
                        
                        String number = c.getString(c.getColumnIndex(Data.DATA1));
                        int type = c.getInt(c.getColumnIndex(Data.DATA2));
                        
                        // Each matching row becomes its own entry, even when one contact has
                        // several matching numbers; the update flag is 0.
                        mContactSCNDsArray.add(new SAContactB2SimpleContactDS(contactId, displayName, 0));
                        mContactDetailSCNDSArray.add(new SAContactB2SimpleContactDetailDS(type, number, false));
                        
                    }
                    long endTime = System.currentTimeMillis();
                    SAContactB1SecLog.i("SAContactLoader", "getSmartSearchContactsNumber() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s");
                    SAContactB2StatusService.results = SAContactB2StatusService.results + "\ngetSmartSearchContactsNumber() : " + c.getCount() + "results, " + (endTime - startTime) / 1000.0 + "s";
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
	
	/**
	 * Sends a search or last-call result with no update flag and not as a fake batch, so the
	 * reason is 0.
	 */
	private void fetchContacts(int mConnectionId, String msgId) {
        fetchContacts(mConnectionId, msgId, false, false, false);
    }

	/**
	 * Builds the reply from two sources: contacts in mContactDsArray joined by id with their phone
	 * details, then SCN contacts paired by index with their details. It then sets the reason and
	 * timestamp window and hands everything to the listener.
	 */
	private void fetchContacts(int mConnectionId, String msgId, boolean isUpdate, boolean isFakeQuery, boolean nothingChanged) {
		long startTime = System.currentTimeMillis();
        long timeStamp_from = 0, timeStamp_to = 0;
        
		List<CtListModelJson> uList = new ArrayList<CtListModelJson>();
		
		// Needs initialize to have run; skipped when nothingChanged, so a reason-3 reply carries
		// none of these contacts.
		if(mContactDsArray.size() > 0 && mContactDetailDSMap.size() > 0 && !nothingChanged) {
    		for(SAContactB2SimpleContactDS contact : mContactDsArray) {
    			if (contact != null) {
    				long contactId = contact.mContactId;
    				SAContactB2SimpleContactDetailDS data = mContactDetailDSMap.get(contactId);
    				// Contacts whose phones were all filtered out are neither sent nor counted.
    				if (data == null || data.mPhones == null || data.mPhones.size() == 0) {
    		            continue;
    				} else {
    					List<NumberModelJson> uPhonesList = new ArrayList<NumberModelJson>();
	    				ArrayList<PhonesDS> phones = data.mPhones;
	    				for(PhonesDS phone : phones) {
	    					String cmp = phone.mNumber;
	    					int type = phone.mType;
	    					NumberModelJson uPhone = new NumberModelJson(cmp, type);
	    					uPhonesList.add(uPhone);
	    				}
	    				
	    				CtListModelJson uContact = new CtListModelJson(contactId, contact.mName, uPhonesList, "", contact.mUpdateStat);
	    				uList.add(uContact);
    				}
    			}
    		}
    		
    		// Records how many contacts were actually sent, for the next nothing-changed test; a
    		// fake batch sets it too, but the normal query that follows overwrites it.
    		if(msgId.contains(FETCH_FAVORITE)) {
    			mSkippedFav = uList.size();
    		} else if(msgId.contains(FETCH_ALL_CONTACTS)) {
    			mSkippedCt = uList.size();
    		}
    	}
		
		// Both SCN lists grow together, so index i in one belongs to index i in the other.
		if(mContactSCNDsArray.size() > 0 && mContactDetailSCNDSArray.size() > 0) {
    		for(int i = 0 ; i < mContactSCNDsArray.size() ; i ++) {
    			SAContactB2SimpleContactDS contact = mContactSCNDsArray.get(i);
    			SAContactB2SimpleContactDetailDS data = mContactDetailSCNDSArray.get(i);
    			if (contact != null && data != null) {
    				List<NumberModelJson> uPhonesList = new ArrayList<NumberModelJson>();
    				ArrayList<PhonesDS> phones = data.mPhones;
    				for(PhonesDS phone : phones) {
    					String cmp = phone.mNumber;
    					int type = phone.mType;
    					NumberModelJson uPhone = new NumberModelJson(cmp, type);
    					uPhonesList.add(uPhone);
    				}
    				
    				CtListModelJson uContact = new CtListModelJson(contact.mContactId, contact.mName, uPhonesList, "", contact.mUpdateStat);
    				uList.add(uContact);
    			}
    		}
    	}
		
		if (mContactsLoaderListener != null) {
			int reason = 0;
			// nothingChanged takes precedence over isFakeQuery; when both are false the reason
			// stays 0.
			if(nothingChanged) {
				reason = 3;
			} else if(isFakeQuery) {
				reason = 2;
			}
			
			// Only favourites and all-contacts replies carry the timestamp window; search and
			// last-call replies send 0 and 0.
			if(msgId.contains(FETCH_FAVORITE)) {
    			timeStamp_from = mTimeStampFav_from;
    			timeStamp_to = mTimeStampFav_to;
    		} else if(msgId.contains(FETCH_ALL_CONTACTS)) {
    			timeStamp_from = mTimeStampCt_from;
    			timeStamp_to = mTimeStampCt_to;
    		}
			
			SAContactB2FetchInfoDS fetchInfo = new SAContactB2FetchInfoDS(reason, timeStamp_from, timeStamp_to);
			mContactsLoaderListener.fetch(uList, mConnectionId, msgId, fetchInfo);
        }
		
		long endTime = System.currentTimeMillis();
		SAContactB1SecLog.i("SAContactLoader", "fetchContacts() : " + (endTime - startTime) / 1000.0 + "s");
        SAContactB2StatusService.results = SAContactB2StatusService.results + "\nfetchContacts() : "+ (endTime - startTime) / 1000.0 + "s";
        
    }
	
	/**
	 * Clears the old collections before replacing them with new empty ones, so any reference held
	 * to an old collection sees it empty afterwards.
	 */
	private void initialize() {
        if(mContactDsArray!=null) {
        	mContactDsArray.clear();
        }
        mContactDsArray = new ArrayList<SAContactB2SimpleContactDS>();
        
        if(mContactDetailDSMap!=null) {
        	mContactDetailDSMap.clear();
        }
        mContactDetailDSMap = new HashMap<Long, SAContactB2SimpleContactDetailDS>();
        
        if(mContactSCNDsArray!=null) {
        	mContactSCNDsArray.clear();
        }
        mContactSCNDsArray = new ArrayList<SAContactB2SimpleContactDS>();
        
        if(mContactDetailSCNDSArray!=null) {
        	mContactDetailSCNDSArray.clear();
        }
        
        mContactDetailSCNDSArray = new ArrayList<SAContactB2SimpleContactDetailDS>();
        
    }
}
