/*
 * Registers itself with the location service as soon as it is constructed, and forwards every GPS
 * fix to the activity's locationReceived until Stop removes this listener.
 */
package com.tools.SMSparking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks for GPS fixes and hands each one to the activity until Stop is called.
 */
public class GPSLocator implements LocationListener {

	SMSparking parent;
	LocationManager lm;
	
	public GPSLocator(SMSparking parent) {
		this.parent=parent;
		lm=(LocationManager)parent.getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and zero minimum distance ask for every fix the provider produces.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}
	
	public void Stop() {
		lm.removeUpdates(this);
	}
	
	public void onLocationChanged(Location location) {
		parent.locationReceived(location);
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	public void onProviderEnabled(String provider) {}
	
	public void onProviderDisabled(String provider) {}
}
