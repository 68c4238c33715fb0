package com.tools.SMSparking;

import android.location.Location;

/**
 * One city of the table: its position, the SMS numbers of zones 0..6 ("" where the city has no
 * such zone) and the background color of each zone.
 */
public class SingleCityData {

	double latitude, longitude;
	String[] zona;
	int[] color;
	
	public SingleCityData(double latitude, double longitude,
			String z0, String z1, String z2, String z3, String z4, String z5, String z6,
			int c0, int c1, int c2, int c3, int c4, int c5, int c6) {
		this.latitude=latitude;
		this.longitude=longitude;
		zona=new String[] {z0, z1, z2, z3, z4, z5, z6};
		color=new int[] {c0, c1, c2, c3, c4, c5, c6};
	}
	
	/**
	 * distance from the city to the given location, in kilometres
	 */
	public double distanceTo(Location loc) {
		float[] results=new float[1];
		Location.distanceBetween(latitude, longitude, loc.getLatitude(), loc.getLongitude(), results);
		return results[0]/1000.0;
	}
}
