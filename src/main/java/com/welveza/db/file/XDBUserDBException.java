/*
 * Checked database exception carrying an int error code. Callers log it and then call
 * Failhandling, which calls XDB.xdbSqlFailAbort only for SQL_ERROR.
 */
package com.welveza.db.file;

public class XDBUserDBException extends Exception {
	
	private final static long serialVersionUID = 1L;
	private int m_ErrorCode;
	
	public static final int SQL_ERROR = 1;
	
	public XDBUserDBException(int nErrorCode){
		m_ErrorCode = nErrorCode;
	}
	
	public void Failhandling(){
		if( m_ErrorCode == SQL_ERROR ){
			XDB.xdbSqlFailAbort();
		}
	}
	
	@Override
	public String getMessage(){
		return ( "Exception occurs from : " + m_ErrorCode );
	}
}
