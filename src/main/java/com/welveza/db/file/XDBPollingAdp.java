/*
 * Reads and writes the polling settings kept in row 1 of the database through XDMDbSqlQuery. Every
 * access goes through xdbGetPollingInfo and xdbSetPollingInfo. Each single-field setter fetches
 * the whole record, changes one field and writes the whole record back. Errors are logged rather
 * than thrown, an XDBUserDBException also runs its Failhandling step, and a failed fetch yields
 * null.
 */
package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDBInterface;
import com.welveza.interfaces.XPollingInterface;
import com.sec.android.fotaprovider.common.Log;

public class XDBPollingAdp implements XDBInterface, XPollingInterface {
	/**
	 * Returns null when the fetch throws, so callers must expect null.
	 */
	public static XDBPollingInfo xdbGetPollingInfo(){
		XDBPollingInfo pXPollingInfo = null;
		try {
			pXPollingInfo = XDMDbSqlQuery.xdmDbFetchPollingRow( 1L );
		} catch ( XDBUserDBException ex ) {
			Log.E( ex.toString() );
			// Failhandling acts only for SQL_ERROR codes; other codes are just logged.
			ex.Failhandling();
		}catch( Exception ex ){
			Log.E( ex.toString() );
		}
		
		return pXPollingInfo;
	}
	
	public static void xdbSetPollingInfo( XDBPollingInfo pXPollingInfo ){
		try {
			// Overwrites row 1 with the given record and returns nothing, so a failed write shows
			// only in the log.
			XDMDbSqlQuery.xdmDbUpdatePollingRow( 1L, pXPollingInfo );
		} catch ( XDBUserDBException ex ) {
			Log.E( ex.toString() );
			ex.Failhandling();
		}catch( Exception ex ){
			Log.E( ex.toString() );
		}	
	}
	
	public static void xdbSetPollingUrl( String url ){

		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			// If the fetch failed, the record is null and this line throws; the catch below logs
			// it and no write happens.
			pXPollingInfo.m_szUrl = url;
			// Writes the full record back, so every field other than m_szUrl keeps the value that
			// was just read.
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}
	
	public static void xdbSetPollingPeriodUnit( String periodUnit ){
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_szPeriodUnit = periodUnit;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}
	
	
	public static void xdbSetPollingPeriod( int period ){
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_nPeriod = period;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}
	
	public static void xdbSetPollingTime( int time ){

		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_nTime = time;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}
	
	public static void xdbSetPollingRange( int range ){
		
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_nRange = range;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}

	public static void xdbSetPollingCycleOfDeviceHeartbeat( int cycleOfDeviceHeartbeat ){
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_nCycleOfDeviceHeartbeat = cycleOfDeviceHeartbeat;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}
	
	public static void xdbSetPollingServiceURL( String serviceURL ){
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_szServiceURL = serviceURL;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}
	
	/**
	 * Returns 0 when the row cannot be read, which a caller cannot tell apart from a stored 0.
	 */
	public static long xdbGetPollingNextPollingTime(){
		long nexttime = 0;
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			nexttime = pXPollingInfo.m_nNextPollingTime;
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
		return nexttime;
	}
	
	
	public static void xdbSetPollingNextPollingTime( long pollingtime ){
		try {
			XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
			pXPollingInfo.m_nNextPollingTime = pollingtime;
			xdbSetPollingInfo( pXPollingInfo );
		} catch ( Exception e ) {
			Log.E( e.toString() );
		}
	}

    /**
     * Same fetch, change one field, write back pattern as the other setters; a failed fetch skips
     * the write.
     */
    public static void xdbSetPollingVersionFileName( String versionFileName ){

        try {
            XDBPollingInfo pXPollingInfo = xdbGetPollingInfo();
            pXPollingInfo.m_szVersionFileName = versionFileName;
            xdbSetPollingInfo( pXPollingInfo );
        } catch ( Exception e ) {
            Log.E( e.toString() );
        }
    } 
}
