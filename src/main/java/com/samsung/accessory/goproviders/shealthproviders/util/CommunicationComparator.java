/*
 * Orders Gear1MessageResult objects by ascending creation time.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data.Gear1MessageResult;

import java.util.Comparator;

public class CommunicationComparator implements Comparator<Gear1MessageResult> {

	@Override
	public int compare(Gear1MessageResult comm1, Gear1MessageResult comm2) 
	{
        long t1 = comm1.getTimeCreated();
        long t2 = comm2.getTimeCreated();
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause; equal times give 0.
        return Long.compare(t1, t2);
	}
}
