/*
 * Serializable record of the postpone state that XDBPostPoneAdp reads and writes as one unit. Only
 * nPostPoneMaxCount (3) and CurrentVersion ("") start with values other than zero, false or null.
 */
package com.welveza.db.file;

import java.io.Serializable;

public class XDBPostPoneInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long tCurrentTime;
	public long tEndTime;
	public boolean nAfterDownLoadBatteryStatus;
	public int nPostPoneCount;
	public long nPostPoneTime;
	public int nPostPoneMaxCount = 3;
	public int nPostPoneDownload;
	public boolean bAutoInstall;
	public int nForce;
	public String CurrentVersion = "";
	public int nWifiPostPoneCount;
}
