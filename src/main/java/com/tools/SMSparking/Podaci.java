/*
 * Mirrors the private "podaci" preferences file in memory: load replaces the fields with the
 * stored values, and save writes them back in one commit. Registrations are kept as keys of a
 * Hashtable, so a plate added twice is stored once; dajRegistracije turns them into the sorted
 * array that save writes.
 */
package com.tools.SMSparking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * User data kept across restarts: the registrations and the last registration, city and zone
 * shown.
 */
public class Podaci {

	SharedPreferences prefs=null;
	Hashtable regsCollection=new Hashtable();
	String zadnja_tablica="", zadnji_grad="", zadnji_zona="";
	
	public Podaci(Context context) {
		prefs=context.getSharedPreferences("podaci", Context.MODE_PRIVATE);
	}
	
	public void load() {
		regsCollection.clear();
		// A missing key falls back to an empty set, and the last choices fall back to "", so a
		// first run starts with no registrations.
		for (String s : prefs.getStringSet("registracije", new HashSet<String>()))
			regsCollection.put(s, s);
		zadnja_tablica=prefs.getString("zadnja_tablica", "");
		zadnji_grad=prefs.getString("zadnji_grad", "");
		zadnji_zona=prefs.getString("zadnji_zona", "");
	}
	
	public void save() {
		prefs.edit()
			.putStringSet("registracije", new HashSet<String>(Arrays.asList(dajRegistracije())))
			.putString("zadnja_tablica", zadnja_tablica)
			.putString("zadnji_grad", zadnji_grad)
			.putString("zadnji_zona", zadnji_zona)
			.commit();
	}
	
	/**
	 * registrations sorted, so list dialog indices stay stable
	 */
	public String[] dajRegistracije() {
		String[] regs=new String[regsCollection.size()];
		Enumeration e=regsCollection.keys();
		int counter=0;
		while (e.hasMoreElements()) regs[counter++]=(String) e.nextElement();
		// e.g. keys ZG1111A and ST2222B come out as ST2222B, ZG1111A, whatever order the hash
		// gives.
		Arrays.sort(regs);
		return regs;
	}
}
