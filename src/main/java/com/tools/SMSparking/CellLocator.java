package com.tools.SMSparking;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The network (cell) fix known when the activity starts, or null.
 */
public class CellLocator {

	Location loc=null;
	
	public CellLocator(SMSparking parent) {
		LocationManager lm=(LocationManager)parent.getSystemService(Context.LOCATION_SERVICE);
		loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
