/*
 * Stores and loads the registration record through XDMRegisterDbSqlQuery, logging errors instead
 * of throwing them.
 */
package com.welveza.db.file;

import com.welveza.db.sql.XDMRegisterDbSqlQuery;
import com.sec.android.fotaprovider.common.Log;

public class XDBRegister {
	
	public static void xdbRegisterSetInfo( XDBRegisterInfo registerInfo ) {
		try {
			// Writes to row 1, while the fetch below takes no row id, so the query class decides
			// which row it returns.
			XDMRegisterDbSqlQuery.xdmregisterDbSqlUpdateRow( 1L, registerInfo );
		} catch(XDBUserDBException ex ) {
			Log.E( ex.toString() );
			ex.Failhandling();
		} catch(Exception ex) {
			Log.E( ex.toString() );
		} 
	}

	/**
	 * Returns null when the fetch throws.
	 */
	public static XDBRegisterInfo xdbRegisterGetInfo( ) {
		XDBRegisterInfo pXinfo = null;

		try {
			pXinfo = XDMRegisterDbSqlQuery.xdmregisterDbSqlFetchRow();
		} catch ( XDBUserDBException ex ) {
			Log.E( ex.toString() );
			ex.Failhandling();
		} catch ( Exception ex ) { 
			Log.E( ex.toString() );
		}	
		
		return pXinfo;
	}

}
