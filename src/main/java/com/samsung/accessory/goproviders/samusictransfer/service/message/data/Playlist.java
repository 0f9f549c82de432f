/*
 * Holds one playlist's string id, name and track list. The constructors that take a track list
 * copy its elements into a new ArrayList, so later changes to the caller's list are not seen here,
 * and they turn a null list into an empty one. The id-and-name constructor leaves the list null,
 * so readers must allow for both cases.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message.data;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

	public static final String ID = "id";
	public static final String NAME = "playlistName";
	public static final String LIST = "list";

	public String mId;
	public String mName;

	public List<Track> mTrackList;
  
    public Playlist() { }
    
    public Playlist(long id, String name) {    	
        // The id is kept as decimal text, e.g. 42 becomes "42".
        this.mId   = Long.toString(id);
        this.mName = name;
    	this.mTrackList = null;
    }
    
    public Playlist(String name, List<Track> arTrack) { 
    	// mId stays null here, since no id is given.
    	this.mName = name;
    	this.mTrackList = new ArrayList<Track>();
    	if (arTrack != null) {
    		this.mTrackList.addAll(arTrack);
    	}
    }

    public Playlist(long id, String name, List<Track> arTrack) {    	
        this.mId   = Long.toString(id);
        this.mName = name;
    	this.mTrackList = new ArrayList<Track>();
    	if (arTrack != null) {
    		this.mTrackList.addAll(arTrack);
    	}
    }

    public String getName() {
    	return mName;
    }

}
