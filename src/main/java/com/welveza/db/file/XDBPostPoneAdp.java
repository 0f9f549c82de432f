/*
 * Keeps the postpone state held in row 1 of the database and reaches it only through
 * xdbGetPostPoneInfo and xdbSetPostPoneInfo. Each getter reads the whole record and returns one
 * field. When the read fails or returns null, a getter falls back to a fixed default of 0, false,
 * 3 or the empty string. Each setter reads the record, changes one field and writes it all back.
 * Failures are logged and never thrown, and many accessors also log the value at info level.
 */
package com.welveza.db.file;

import android.text.TextUtils;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDMInterface;
import com.sec.android.fotaprovider.common.Log;

public class XDBPostPoneAdp implements XDMInterface {
	
	/**
	 * Returns null when the fetch throws, and the getters below turn that null into their defaults
	 * through their catch blocks.
	 */
	public static XDBPostPoneInfo xdbGetPostPoneInfo(){
		XDBPostPoneInfo pXPostPoneInfo = null;
		try{
			pXPostPoneInfo = XDMDbSqlQuery.xdmDbFetchPostPoneRow(1L);
		}catch( XDBUserDBException ex ){
			Log.E( ex.toString() );
			ex.Failhandling();
		}catch( Exception ex){
			Log.E( ex.toString() );
		}
		return pXPostPoneInfo;
	}
	
	public static void xdbSetPostPoneInfo( XDBPostPoneInfo pXPostPoneInfo ){
		try {
			XDMDbSqlQuery.xdmDbUpdatePostPoneRow( 1L, pXPostPoneInfo );
		} catch ( XDBUserDBException ex ) {
			Log.E( ex.toString() );
			ex.Failhandling();
		}catch( Exception ex ){
			Log.E( ex.toString() );
		}	
	}
	
	public static int xdbGetPostponeCount(){
		int nCount = 0;
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			nCount = ptPostPone.nPostPoneCount;
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		// Logged after the try, so the log shows 0 when the read failed.
		Log.I( "Get Postpone count : " + nCount );
		return nCount;
	}
	
	public static void xdbSetPostponeCount( int nCount ){
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			ptPostPone.nPostPoneCount = nCount;
			xdbSetPostPoneInfo( ptPostPone );
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		
		// Logged even when the write was skipped because the fetch failed.
		Log.I( "Set Postpone count : " + nCount );
	}
	
	public static int xdbGetPostponeMaxCount(){
		// Starts at 3, the same as the field default in XDBPostPoneInfo, so a failed read reports
		// that limit rather than 0.
		int nCount = 3;
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			nCount = ptPostPone.nPostPoneMaxCount;
		} catch ( NullPointerException ex ) {
			Log.E( ex.toString() );
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		Log.I( "Get Postpone Max Count : " + nCount );
		return nCount;
	}
	
	public static void xdbSetPostponeMaxCount( int nCount ){
		Log.I( "Set Postpone Max Count : " + nCount );

		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			ptPostPone.nPostPoneMaxCount = nCount;
			xdbSetPostPoneInfo( ptPostPone );
		} catch ( NullPointerException ex ) {
			Log.E( ex.toString() );
		}catch( Exception ex ){
			Log.E( ex.toString() );
		}
	}
	
	public static int xdbGetDownloadPostponeStatus(){
		int nStatus = 0;
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			nStatus = ptPostPone.nPostPoneDownload;
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		Log.I( "Get Download Postpone status : " + nStatus );
		return nStatus;
	}
	
	public static void xdbSetDownloadPostponeStatus( int nStatus ){
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			ptPostPone.nPostPoneDownload = nStatus;
			xdbSetPostPoneInfo( ptPostPone );
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		Log.I( "Set Download Postpone status : " + nStatus );
	}
	
	public static String xdbGetPostPoneCurrentVersion(){
		String szCurrentVersion = "";
		
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			// TextUtils.isEmpty treats null and "" alike, so either one leaves the empty-string
			// default in place.
			if ( !TextUtils.isEmpty( ptPostPone.CurrentVersion ) ) {
				szCurrentVersion = ptPostPone.CurrentVersion;
			}
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		return szCurrentVersion;
	}
	
	/**
	 * Accepts any object and stores its toString(); a null argument throws inside the try, is
	 * logged, and leaves the row unchanged.
	 */
	public static void xdbSetPostPoneCurrentVersion( Object CurrentVersion ){
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			ptPostPone.CurrentVersion = CurrentVersion.toString();
			xdbSetPostPoneInfo( ptPostPone );
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}	
	}
	
	public static boolean xdbGetPostponeAutoinstall(){
		// A failed read reports false, meaning auto-install is off.
		boolean bFlag = false;
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			bFlag = ptPostPone.bAutoInstall;
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		return bFlag;
	}
	
	public static void xdbSetPostponeAutoinstall( boolean bAutoInstall ){
		Log.I( "Set Autoinstall status : " + bAutoInstall );
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			ptPostPone.bAutoInstall = bAutoInstall;
			xdbSetPostPoneInfo( ptPostPone );
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
	}
	
	
	public static int xdbGetPostponeForce(){
		int nForce = 0;
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			nForce = ptPostPone.nForce;
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		Log.I( "Get Force status : " + nForce );
		return nForce;
	}
	
	public static void xdbSetPostponeForce( int nforce ){
		Log.I( "Set Force status : " + nforce );
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			ptPostPone.nForce = nforce;
			xdbSetPostPoneInfo( ptPostPone );
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
	}

	
	/**
	 * Same read-one-field pattern as the other getters, and it returns 0 on failure.
	 */
	public static int xdbGetPostponeWifiCount() {
		int nWifiPostponeCount = 0;
		try {
			XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
			nWifiPostponeCount = ptPostPone.nWifiPostPoneCount;
		} catch ( Exception ex ) {
			Log.E( ex.toString() );
		}
		Log.I( "Get WifiPostponeCount : " + nWifiPostponeCount );
		return nWifiPostponeCount;
	}

	public static void xdbSetPostponeWifiCount( int nWifiPostponeCount ) {
		Log.I( "Set WifiPostponeCount : " + nWifiPostponeCount );
	   	// Changes only the Wi-Fi count and writes the whole record back.
	   	try {
	   		XDBPostPoneInfo ptPostPone = xdbGetPostPoneInfo();
	   		ptPostPone.nWifiPostPoneCount = nWifiPostponeCount;
	    	xdbSetPostPoneInfo( ptPostPone );
	   	} catch ( Exception ex ) {
	   		Log.E( ex.toString() );
	   	}
	}
	
}
