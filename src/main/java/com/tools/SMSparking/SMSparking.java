/*
 * Lets the user pay for street or garage parking by SMS: they pick a saved car registration, a
 * city and a zone, and the app fills in the message and the zone's number in the device's SMS app.
 * The city table built at startup maps each city to coordinates, per-zone SMS numbers and per-zone
 * background colors, and every zone label, color and number lookup goes through it. Buttons and
 * menu items open numbered dialogs, and the chosen results come back through onDialogResponse,
 * which updates the buttons or sends the message. A cell or GPS fix is matched against the city
 * table once so the nearest city can be offered. The last registration, city and zone are saved
 * when the activity stops and restored when it starts.
 */
package com.tools.SMSparking;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Main screen activity and the click listener for its five buttons, so every button tap arrives in
 * onClick.
 */
public class SMSparking extends Activity implements View.OnClickListener  { 

	/**
	 * Started only when the cell lookup gives no location, and stopped once a location has been
	 * handled or the activity stops.
	 */
	GPSLocator gps=null;
	/**
	 * Tried first at startup; if it already holds a location, GPS is never started.
	 */
	CellLocator cell=null;
	/**
	 * Root layout whose background is repainted with the selected zone's color each time the city
	 * or zone changes.
	 */
	LinearLayout pozadina=null;
	Button btnReg=null, btnCity=null, btnZone=null, btnHour=null, btnHHour=null;
	/**
	 * Maps each city name to its SingleCityData; filled once by fillCityCollection before any
	 * other lookup runs.
	 */
	Hashtable cityCollection=null;
	/**
	 * cities is cityCollection's key set sorted alphabetically, so a city dialog index maps
	 * straight to cities[idx]; regs is re-read from podaci after every add or delete so delete and
	 * select indices match the list shown.
	 */
	String[] cities=null, regs=null;
	/**
	 * Holds the current city's zone labels as both key and value; used only for fast containsKey
	 * checks when switching city.
	 */
	Hashtable zoneCollection=null;
	/**
	 * Zone labels of the current city in slot order; the zone dialog lists them, so its index
	 * selects zone[idx].
	 */
	String[] zone=null;
	/**
	 * Holds the registration map and the last registration, city and zone; loaded in onCreate and
	 * written back in onStop.
	 */
	Podaci podaci=null;
	/**
	 * Stays null until the first location is handled; locationReceived uses that null to run its
	 * search only once.
	 */
	String najblizi_grad=null;
	
	// dialogs
	public final static int LISTA_GRADOVA_DLG=1;
	/**
	 * Dialog ids go to showDialog and come back as the id in onCreateDialog and the dialogID in
	 * onDialogResponse, so each value must be unique among the dialogs.
	 */
	public final static int LISTA_TABLICA_DLG=2;
	public final static int LISTA_ZONA_DLG=3;
	public final static int LISTA_PLATI_DLG=4;
	public final static int LISTA_PLATI_POLA_DLG=10;
	public final static int GARAZA_DLG=5;
	public final static int TABLICA_DODAJ_DLG=6;
	public final static int TABLICA_BRISI_DLG=7;
	public final static int HELP_DLG=8;
	public final static int GPSLOC_DLG=9;
	public final static int ABOUT_DLG=11;
	
	// menus
	public final static int GARAZA_MENU=11;
	/**
	 * Menu item ids, compared only in onOptionsItemSelected; ABOUT_DLG and GARAZA_MENU share the
	 * value 11, but they are only ever compared in separate switches.
	 */
	public final static int TABLICE_MENU_DODAJ=12;
	public final static int TABLICE_MENU_OBRISI=13;
	public final static int HELP_MENU=14;
	public final static int ABOUT_MENU=15;
	
    // predefined colors
	public final static int BLACK	=  0x00000000;
	/**
	 * ARGB int colors passed per zone in the city table and handed to setBackgroundColor.
	 */
	public final static int WHITE	=  0xFFFFFFFF;
	public final static int RED	=  0xFFFF0000;
	public final static int GREEN	=  0xFF00A000;
	public final static int BLUE	=  0xFF0000FF;
	public final static int PINK	=  0xFFFF00FF;
	public final static int ORANGE =  0xFFFFA000;
	public final static int YELLOW	=  0xFFFFFF00;
	public final static int GRAY	=  0xFFB0B0B0;
	
	/**
	 * Placeholder label on the registration button while no registration is chosen; payment and
	 * add logic compare against it ignoring case.
	 */
	final String REGISTRACIJE="REGISTRACIJE";
	/**
	 * Shown in full by the HELP_DLG message dialog.
	 */
	final String tekst_pomoci="Da bi izvrsili placanje parkiranja potrebno je:\n\n\n" +
			"Odabrati registraciju (ako ih imate vise)\n\n" +
			"Odabrati grad\n\n" +
			"Odabrati zonu\n\n" +
			"Odabrati 'Plati 1 sat' i potvrditi slanje." +
			" Aplikacija ce pripremiti podatke (poruka i broj) te Vas preusmjeriti u aplikaciju za slanje SMS-a gdje istu treba poslati." +
			" Pricekati da se SMS posalje\n\n\n" +
			"Povratnu SMS poruku o uspjesnosti placanja sacuvati te postupiti po uputama iz iste.\n\n" +
			"Program pamti zadnju odabranu zonu, grad i registraciju te ih automatski postavlja kad slijedeci put startate aplikaciju\n\n" +
			"Ukoliko aplikacija, koristeci GPS zakljuci da se nalazite u drugom gradu, bit ce Vam automatski ponudjen.\n\n" +
			"Registracije mozete dodavati i/ili brisati odabirom opcije 'Registracije' iz izbornika\n\n" +
			"Odabirom opcije 'Vip.parking garage' mozete platiti i parkiranje u garazama koje podrzavaju taj nacin placanja\n\n";
		
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // One try covers the whole UI setup, so any failure shows its message in a toast and the
        // location lookup below still runs.
        try {
			// The layout must be set before the findViewById calls below can return the buttons.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.glavni);
			
			// indroduce cities
			fillCityCollection();
			
			// restore user data
			podaci=new Podaci(this);
			// Loading must happen before the saved registration, city and zone are read back
			// below.
			podaci.load();
			// Cached here because onCreateDialog for the add dialog and onDialogResponse both read
			// regs.
			regs=podaci.dajRegistracije();
			
			// get object references
			pozadina=(LinearLayout)findViewById(R.id.podloga);
	    	// The view ids cast here are the same ids matched in onClick's switch.
	    	btnReg=(Button)findViewById(R.id.registracije);
	    	btnCity=(Button)findViewById(R.id.grad);
	    	btnZone=(Button)findViewById(R.id.zona);
	    	btnHour=(Button)findViewById(R.id.plati);
	    	btnHHour=(Button)findViewById(R.id.plati_pola);

	    	// set event handlers
	    	btnReg.setOnClickListener(this);
	    	btnCity.setOnClickListener(this);
	    	btnZone.setOnClickListener(this);
	    	btnHour.setOnClickListener(this);
	    	btnHHour.setOnClickListener(this);
	    	// Hidden by default; postaviGrad and postaviZonu show it only for the one city and
	    	// zone pair that allows a half-hour payment.
	    	btnHHour.setVisibility(View.INVISIBLE);
	    	
	    	// set user data
	    	if (podaci.regsCollection.containsKey(podaci.zadnja_tablica)) 
	    		btnReg.setText(podaci.zadnja_tablica);
	    	else
	    		btnReg.setText(REGISTRACIJE);
	    	// A saved city missing from the table would make postaviGrad fail on a null city
	    	// entry, so such a value falls back to Zagreb.
	    	if (!cityCollection.containsKey(podaci.zadnji_grad)) 
	    		podaci.zadnji_grad="Zagreb";
	    	// The city must be set first because it fills zone and zoneCollection and the zone
	    	// lookups read the city button's text.
	    	postaviGrad(podaci.zadnji_grad);
	    	// Puts the saved zone on the button without checking it against the city's zones.
	    	postaviZonu(podaci.zadnji_zona);
	    	
	    	// The second call rechecks the zone just set: if the saved zone is not one of this
	    	// city's labels, it is replaced with the first zone, and the color, title and
	    	// half-hour button are recomputed.
	    	postaviGrad(podaci.zadnji_grad);
	    	
	    	// display dialog if no car registration saved
	    	if (regs.length==0) myShowDialog(TABLICA_DODAJ_DLG);
        } catch (Exception e) {
        	// Exceptions here are only reported, so the activity stays open with whatever setup
        	// finished before the failure.
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        
    	// start GPS collection
        try {cell=new CellLocator(this);} catch (Exception e){}
        // Constructor failures are swallowed, leaving cell or gps null; the null checks here and
        // in onStop and locationReceived depend on that.
        if (cell!=null && cell.loc!=null) locationReceived(cell.loc);
        else
        	try {gps=new GPSLocator(this);} catch (Exception e){}
    }

    
    /**
     * Saves the screen state through podaci each time the activity leaves the foreground, so the
     * buttons' current texts are what gets restored next start.
     */
    @Override
    protected void onStop() {
    	// save user data
    	podaci.zadnja_tablica=btnReg.getText().toString();
    	// The saved values are the labels currently on the buttons, so the placeholder text can be
    	// saved as the last registration; onCreate then shows the placeholder again because it is
    	// not a key in the map.
    	podaci.zadnji_grad=btnCity.getText().toString();
    	podaci.zadnji_zona=btnZone.getText().toString();
    	// Persisted before GPS is stopped and before the superclass call.
    	podaci.save();
    	
    	// Stops location updates when the activity is no longer visible.
    	if (gps!=null) gps.Stop();
    	
    	super.onStop();
    }
    
    //////////////////////////////// miscellaneous methods ///////////////////////////
    
    
      
    public void onClick(View v) {
    	// Handles taps on the five main buttons; an exception from building or showing a dialog
    	// ends as a toast, not a crash.
    	try {
	    	switch (v.getId()) {
		    	case R.id.registracije: {
		    		// With no registrations, the add dialog is opened instead of an empty
		    		// selection list.
		    		if (podaci.regsCollection.size()==0) myShowDialog(TABLICA_DODAJ_DLG);
		    		else myShowDialog(LISTA_TABLICA_DLG);
	    			break;
	    		}
		    	case R.id.grad: {
		    		// Plain showDialog keeps the cached city dialog because the city list never
		    		// changes after startup; onDialogResponse skips removing it for the same
		    		// reason.
		    		showDialog(LISTA_GRADOVA_DLG);
		    		break;
		    	}
		    	case R.id.zona: {
		    		myShowDialog(LISTA_ZONA_DLG);
		    		break;
		    	}
		    	// Both payment buttons require at least one registration; without one the user is
		    	// sent to the add dialog first.
		    	case R.id.plati: {
		    		if (podaci.regsCollection.size()==0) myShowDialog(TABLICA_DODAJ_DLG);
		    		else myShowDialog(LISTA_PLATI_DLG);
		    		break;
		    	}
		    	case R.id.plati_pola: {
		    		if (podaci.regsCollection.size()==0) myShowDialog(TABLICA_DODAJ_DLG);
		    		else myShowDialog(LISTA_PLATI_POLA_DLG);
		    		break;
		    	}
	    	}
    	} catch (Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * The item ids match those added in onCreateOptionsMenu; an unmatched id or a caught exception
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try {
	    	switch (item.getItemId()) {
	        case GARAZA_MENU: 
	        	myShowDialog(GARAZA_DLG);
	            return true;
	        case TABLICE_MENU_DODAJ: 
	        	myShowDialog(TABLICA_DODAJ_DLG);
	            return true;
	        case TABLICE_MENU_OBRISI: 
	        	// Deleting is offered only when more than one registration exists, so at least one
	        	// always stays; the delete handler relies on this when it falls back to regs[0].
	        	if (podaci.regsCollection.size()>1)
	        		myShowDialog(TABLICA_BRISI_DLG); 
	    		else if (podaci.regsCollection.size()==1)
	    			Toast.makeText(this, "Brisanje nije moguce\nU listi tablica mora biti barem jedna registracija !!!", Toast.LENGTH_LONG).show();
	    		else
	    			Toast.makeText(this, "Nemamo sto brisati !!!", Toast.LENGTH_LONG).show();
	            return true;
	        case HELP_MENU: 
	        	myShowDialog(HELP_DLG);
	            return true;
	        case ABOUT_MENU: 
	        	myShowDialog(ABOUT_DLG);
	            return true;
	        }
    	} catch (Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reached for unknown items and after any exception caught above.
        return false;
    }
    
    
    
	/**
	 * Builds each dialog from current activity state; because myShowDialog removes a dialog before
	 * showing it, most of these cases run again on every show and pick up fresh data.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {

    	switch(id) {
    	case LISTA_GRADOVA_DLG: {
    		try {
	    		// The city list uses the sorted cities array, so the chosen index is valid in
	    		// cities.
	    		ListConfirmDlg lcdlg=new ListConfirmDlg(this, "Izaberi grad", cities, "U redu", "Napusti");
	    	    return lcdlg.create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case LISTA_TABLICA_DLG: {
    		try {
    			// Refreshes regs from podaci just before listing, so the index returned later
    			// matches this array.
    			regs=podaci.dajRegistracije();
	    		ListConfirmDlg lcdlg=new ListConfirmDlg(this, "Izaberi tablice", regs, "U redu", "Napusti");
	    	    return lcdlg.create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case LISTA_ZONA_DLG: {
    		try {
	    		// Lists the current city's zones, so it must be rebuilt after a city change, which
	    		// myShowDialog ensures.
	    		ListDlg ldlg=new ListDlg(this, "Izaberi zonu", zone);
	    	    return ldlg.create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		// The full-hour and half-hour confirmations share one dialog; the id passed to create
		// keeps them apart in onDialogResponse.
		case LISTA_PLATI_DLG: 
		case LISTA_PLATI_POLA_DLG: {
    		try {
	    		YesNoDlg yndlg=new YesNoDlg(this, "Priprema SMS-a", "Zelite li pripremiti SMS za placanje ?", "Pripremi", "Vrati se");
	    	    return yndlg.create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case GARAZA_DLG: {
    		try {
    			// The text entered here comes back as retval in onDialogResponse.
    			EditTextDlg tdlg=new EditTextDlg(this, "Garaza", "Unesi kod", "Plati", "Napusti");
	    	    return tdlg.create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case TABLICA_DODAJ_DLG: {
    		try {
    			EditTextDlg tdlg;
    			// The first-time prompt and the add-another prompt differ only in wording, chosen
    			// by whether any registration is stored.
    			if (regs.length==0) 
    				tdlg=new EditTextDlg(this, "Tablica", "Unesi registracijsku tablicu:\n(Primjer: ZG7622B)", "U redu", "Napusti");
    			else
    				tdlg=new EditTextDlg(this, "Nova tablica", "Unesi novu tablicu:\n(Primjer: ZG7622B)", "U redu", "Napusti");
	    	    return tdlg.create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case TABLICA_BRISI_DLG: {
    		try {
    			// Built from the current regs array, which onCreate and the add and delete
    			// handlers keep in step with podaci.
    			return new ListConfirmDlg(this, "Izaberi tablice", regs, "Obrisi", "Napusti").create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case HELP_DLG: {
    		try {
    			// Shows the fixed help text above with a single close button.
    			return new MessageDlg(this, "Pomoc", tekst_pomoci, "Zatvori").create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case ABOUT_DLG: {
    		try {
    			return new MessageDlg(this, "O aplikaciji...", "SMS Parking aplikacija\n\nby Petar Primjerni\nZagreb; HR", "OK").create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
		case GPSLOC_DLG: {
    		try {
    			// najblizi_grad is read when the dialog is built, so the dialog must be created
    			// only after locationReceived sets it.
    			return new YesNoDlg(this, "GPS Lokacija", "Vasa lokacija je: "+najblizi_grad+"\nZelite li postaviti taj grad ?", "Postavi", "Ignoriraj").create(this, id);
    		} catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return null;
    	}
    	}
    	// Unknown ids, and any case whose build failed, return null and show no dialog.
    	return null;
    }   
    
    
    /**
     * Receives a dialog's result: dialogID says which dialog, idx is the chosen index or button,
     * and retval is entered text; idx of -1 means the dialog was closed with no choice.
     */
    public void onDialogResponse(int dialogID, int idx, String retval) {
    	// prvo odredimo da li je negativan rezultat
    	if (idx==-1) 
    		return; // nema se palit... a to kaze da je closeano
    	
    	// ogovaramo potvrdno...
		switch (dialogID) {
		// For the yes/no dialogs idx 1 is the confirming button; any other index does nothing.
		case GPSLOC_DLG: {
			if (idx==1)
				postaviGrad(najblizi_grad);
			break;
		}
		case LISTA_GRADOVA_DLG: {
			// idx indexes the sorted cities array used to build that dialog.
			postaviGrad(cities[idx]);
			break;
		}
		case LISTA_TABLICA_DLG: {
			// regs was refreshed when the list dialog was built, so idx refers to the same array.
			if (idx!=-1)
				btnReg.setText(regs[idx]);
			break;
		}
		case LISTA_ZONA_DLG: {
			// zone still holds the current city's labels, because the zone dialog is rebuilt on
			// each show.
			postaviZonu(zone[idx]);
			break;
		}
		case LISTA_PLATI_DLG: {
			if (idx==1) {
				// Number and message come from the buttons, so the SMS goes to the number of the
				// city and zone shown on screen.
				String broj=getZonaSMSNumber(btnCity.getText().toString(), btnZone.getText().toString());
				// The message is the registration alone; the send below is skipped while the
				// button still shows the placeholder.
				String poruka=btnReg.getText().toString();
				if (poruka.compareToIgnoreCase(REGISTRACIJE)!=0)
					sendSMS(broj, poruka);
			}
			break;
		}
		case LISTA_PLATI_POLA_DLG: {
			if (idx==1) {
				String broj=getZonaSMSNumber(btnCity.getText().toString(), btnZone.getText().toString());
				// The half-hour payment uses the same number with "#30" appended to the
				// registration.
				String poruka=btnReg.getText().toString()+"#30";
				sendSMS(broj, poruka);
			}
			break;
		}
		case GARAZA_DLG: {
			if (idx==1) {
				// Garage payments use a fixed number, and the entered code is the whole message.
				String broj="8080";
				String poruka=retval;
				// An empty code sends nothing.
				if (retval.length()>0) sendSMS(broj, poruka);
			}
			break;
		}
		case TABLICA_DODAJ_DLG: {
			if (idx==1) {
				// Input is uppercased, trimmed and stripped of '-', so "zg-7622-b " becomes
				// "ZG7622B".
				String s=killSpecChars(retval.toUpperCase().trim());
				// Strings of one character or less are not stored; since the registration is both
				// key and value, adding one twice keeps a single entry.
				if (s.length()>1) {
					Toast.makeText(this, "Dodajemo " + s, Toast.LENGTH_LONG).show();
					// Written to the in-memory map only; it reaches storage when onStop calls
					// save.
					podaci.regsCollection.put(s, s);
					regs=podaci.dajRegistracije();
				}
				// When the button still shows the placeholder, the new registration becomes the
				// selected one.
				if (regs.length!=0) {
					String ct=btnReg.getText().toString();
					if (ct.compareToIgnoreCase(REGISTRACIJE)==0)
						btnReg.setText(s);
				}
			}
			break;
		}
		case TABLICA_BRISI_DLG: {
			if (idx!=-1) {
				// idx indexes the regs array the delete dialog was built from.
				Toast.makeText(this, "Brisemo " + regs[idx], Toast.LENGTH_LONG).show();
				podaci.regsCollection.remove(regs[idx]);
				// regs is re-read so later selection and delete dialogs list the reduced set.
				regs=podaci.dajRegistracije();
				String ct=btnReg.getText().toString();
				// If the shown registration was the one deleted, the first remaining one is shown;
				// the menu allows deleting only with two or more stored, so regs[0] exists.
				if (!podaci.regsCollection.containsKey(ct))
					btnReg.setText(regs[0]);
			}
			break;
		}
		}
			
		// All handled dialogs except the city list are discarded so they are rebuilt with fresh
		// data; the city dialog is kept because its contents are fixed.
		if (dialogID!=LISTA_GRADOVA_DLG)
			removeDialog(dialogID);
    }

    
    /////////////////////////////  city and zone map methods //////////////////
    

    public void postaviGrad(String grad) {    	
		// Switches the screen to a city: the button text is set first because the color and title
		// lookups below read it.
		btnCity.setText(grad);
    	// Both the set and the array come from getZonaArray, so labels and slot mapping stay the
    	// same in all lookups.
    	zoneCollection=getZonaHashtable(grad);
    	zone=getZonaArray(grad);
    	// then set zone;
    	if (!zoneCollection.containsKey(btnZone.getText().toString()))
    		btnZone.setText(zone[0]);
    	// If the old zone label also exists in the new city it is kept; otherwise zone[0] is used,
    	// which relies on the city having at least one non-empty zone slot.
    	pozadina.setBackgroundColor(getZonaColor(btnCity.getText().toString(), btnZone.getText().toString()));
		String zona=btnZone.getText().toString();			
		// The title shows the SMS number of the chosen city and zone, or only the prefix when the
		// label maps to no number.
		setTitle("SMSParking - "+getZonaSMSNumber(btnCity.getText().toString(), zona));
		// The half-hour button is visible only for Zagreb, Zona 1, matching the extra "#30"
		// payment in onDialogResponse.
		if (grad.compareToIgnoreCase("Zagreb")==0 && (zona.compareToIgnoreCase("Zona 1")==0))
			btnHHour.setVisibility(View.VISIBLE);
		else
			btnHHour.setVisibility(View.INVISIBLE);
    	
    }
    
    /**
     * Changes only the zone: sets the label and updates color, title and the half-hour button for
     * the current city, without checking the label belongs to that city.
     */
    public void postaviZonu(String zona) {
    	String grad=btnCity.getText().toString();
		btnZone.setText(zona);
		// An unknown label gets color 0 from getZonaColor.
		pozadina.setBackgroundColor(getZonaColor(btnCity.getText().toString(), zona));
		setTitle("SMSParking - "+getZonaSMSNumber(btnCity.getText().toString(), zona));
		// Same visibility rule as postaviGrad, so the half-hour button follows both city and zone
		// changes.
		if (grad.compareToIgnoreCase("Zagreb")==0 && (zona.compareToIgnoreCase("Zona 1")==0))
			btnHHour.setVisibility(View.VISIBLE);
		else
			btnHHour.setVisibility(View.INVISIBLE);
    }
    
    
	/**
	 * The ids added here are the ones onOptionsItemSelected switches on; Dodaj and Obrisi sit in a
	 * Registracije submenu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, GARAZA_MENU, Menu.NONE, "Garaza");
        SubMenu regMenu=menu.addSubMenu("Registracije");
        regMenu.add(Menu.NONE, TABLICE_MENU_DODAJ, Menu.NONE, "Dodaj");
        regMenu.add(Menu.NONE, TABLICE_MENU_OBRISI, Menu.NONE, "Obrisi");
        menu.add(Menu.NONE, HELP_MENU, Menu.NONE, "Pomoc");
        menu.add(Menu.NONE, ABOUT_MENU, Menu.NONE, "O aplikaciji");
        return true;
    }
    
    
	//////////////////////// inicijalizacije ////////////////////////////////
	
	
	private void fillCityCollection() {
		// Each entry gives latitude, longitude, seven zone SMS number strings and seven colors;
		// the zone lookups read slots 0 to 6, and an empty string marks a slot with no zone.
		cityCollection=new Hashtable();
		
		// Slot order matters: a number in the second string becomes "Zona 1" in getZonaArray, and
		// its color comes from the same slot of the color list.
		cityCollection.put("Baska Voda", new SingleCityData(	43.358446,		16.947677,			"",			"708218",			"",		"",		"",		"",			"",		BLACK, BLACK, BLACK,		BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Bibinje", new SingleCityData(	44.073866,		15.283463,			"",			"708871",			"",		"",		"",		"",			"",		BLACK, BLACK, BLACK,		BLACK,		BLACK,		BLACK,		BLACK) );  
		cityCollection.put("Benkovac", new SingleCityData(	44.033660, 		15.611726,			"",			"708235",			"",		"",		"",		"",			"",		BLACK, 0x00FFFFFF, BLACK,	BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Biograd", new SingleCityData(	43.937831,		15.444416,			"708238",	"708237",			"",		"",		"",		"",			"",		BLACK, BLACK, BLACK,		BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Bjelovar", new SingleCityData(	45.898627,		16.842338,			"",			"708431",			"708432","",		"",		"",			"",		BLACK, BLUE, WHITE,			BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Buje", new SingleCityData(		45.409536, 		13.656577,			"",			"708852",			"",		"",		"",		"",			"",		BLACK, BLACK, BLACK,		BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Crikvenica", new SingleCityData(45.173143, 		14.691124,			"",			"708551",			"708552","708553","",		"",			"",		ORANGE, RED, YELLOW, 		GREEN,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Cakovec", new SingleCityData(	46.38985, 		16.43907,			"708400",	"708401",			"708402","708403","708404",	"",			"",		ORANGE, RED, YELLOW, 		GREEN,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Dubrovnik", new SingleCityData(	42.641878,		18.106481,			"708200",	"708201",			"708202","708203","",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, 		0x00FFFFFF,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Dubrovnik (bolnica)", new SingleCityData(0.0,	0.0,				"707008",	"",					"",		"",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, 		0x00FFFFFF,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Djakovo", new SingleCityData(	45.308050, 		18.407949,			"708930",	"708931",			"708932","708933","",		"",			"",		BLACK, RED, YELLOW, 		BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Fazana", new SingleCityData(	44.926830,		13.804150,			"", 		"708855",			"708856",			"","",		"",			"",		ORANGE, RED, YELLOW, GREEN, 	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Garesnica", new SingleCityData(	45.575688,		16.940936,			"",			"708437",			"708438", "708439","",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, GREEN, 	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Ivanac", new SingleCityData(	46.228986, 		16.123981,			"",			"708425",			"708426",			"","",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, GREEN, 	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Karlovac", new SingleCityData(	45.492945, 		15.555344,			"",			"708471",			"708472",			"708470","",		"",			"",		BLACK, RED, BLACK, 		BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Koprivnica", new SingleCityData(46.162699,	16.832063,		"",			"708481",			"708482","708483","",		"",			"",		BLACK, RED, YELLOW, GREEN,	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Krapina", new SingleCityData(	46.163785,	15.866669,		"",			"708491", 			"708492","708493","",		"",			"",		BLACK, RED, YELLOW, BLACK,	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Krizevci", new SingleCityData(	46.022297,		16.546392,			"",			"708861",			"708862",		"",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK,	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Krk", new SingleCityData(		45.026162,		14.573364,			"",			"708518",			"707003","",		"",		"",			"",		ORANGE, RED, YELLOW, GREEN,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Kutina", new SingleCityData(	45.479222,		16.776449,			"",			"708825", 			"708826","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK,	BLACK,		BLACK,		BLACK) );
		cityCollection.put("Ludbreg", new SingleCityData(	46.24963,		16.61607,			"",			"708941", 			"708942","708943",	"",		"",			"",		BLACK, BLACK, BLACK, BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Malinska", new SingleCityData(	45.119500,		14.525235,			"",			"700001", 			"700002","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK,		BLACK,		BLACK,		BLACK) );
		cityCollection.put("Makarska", new SingleCityData(	43.295262, 		17.020741,			"",			"708208",			"708209","",		"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,		BLACK) );
		cityCollection.put("Murter", new SingleCityData(	43.821153, 		15.592522,			"",			"708225",			"708226","708224",	"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,		BLACK) );
		cityCollection.put("Nasice", new SingleCityData(	45.490699, 		18.092935,			"",			"708317", 			"708318","708319",	"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, BLACK,BLACK,	BLACK) );
		cityCollection.put("Nova Gradiska", new SingleCityData(	45.258714, 	17.379306,			"",			"708811", 			"708812","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Novi Vinodolski", new SingleCityData(45.128246, 14.789021,		"",			"708956",			"708957","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Novigrad", new SingleCityData(	45.316379, 		13.563105,			"",			"708531",			"708532","708533",	"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Ogulin", new SingleCityData(45.266273, 15.225496,				"",			"708473",			"",		"",		"",		"",			"",		BLACK, WHITE, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Okrug", new SingleCityData(		43.494964, 		16.265438,			"",			"708217",			"",		"",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, GREEN, BLACK,BLACK,	BLACK) );
		cityCollection.put("Omis", new SingleCityData(		43.444067, 		16.692156,			"",			"708215",			"708216","",		"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,		BLACK) );
		cityCollection.put("Omisalj", new SingleCityData(45.212543, 14.554771,				"",			"708845", 			"708846","708847",	"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Opatija", new SingleCityData(	45.332617, 		14.303178,			"708950",	"708951",			"708952","708953",	"708954","",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Osijek", new SingleCityData(	45.560003, 		18.675885,			"",			"708311", 			"708312","708313",	"",		"",			"",		BLACK, RED, YELLOW, GRAY, BLACK,BLACK,	BLACK) );
		cityCollection.put("Pag", new SingleCityData(44.444696, 15.056838,					"",			"708841", 			"708842","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Pakrac", new SingleCityData(45.440141, 		17.194565,			"",			"708815",			"708816","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Pazin", new SingleCityData(45.239274, 		13.936421,			"",			"708535",			"",		"",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Ploce", new SingleCityData(		42.643408, 		18.115369,			"",			"708831",			"708832","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Porec", new SingleCityData(		45.226697, 		13.597752,			"",			"708527",			"708538","708539",	"",		"",			"",		BLACK, WHITE, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Pozega", new SingleCityData(45.331077, 		17.676978,			"",			"708341", 			"708342",			"",	"",		"",			"",		BLACK, ORANGE, WHITE, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Prelog", new SingleCityData(	46.337510,		16.611554,			"",			"708406", 			"708407","708408",	"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Pula", new SingleCityData(		44.869652,		13.841147,			"",			"708521",			"708522","708523",	"",		"",			"",		BLACK, WHITE, WHITE, WHITE, BLACK,BLACK,	BLACK) );
		cityCollection.put("Punat", new SingleCityData(		45.019473,		14.630527,			"",			"708519",			"",		"",			"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Rijeka", new SingleCityData(	45.328433,		14.436370,			"708510",	"708511",			"708512","708513","708514","708515",	"",		BLUE, RED, YELLOW, GREEN, PINK,BLACK,	BLACK) );
		cityCollection.put("Rogoznica", new SingleCityData(	43.526211,		15.969143,			"",			"708205",			"708206","",		"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Rovinj", new SingleCityData(	45.080841,		13.638351,			"",			"708525",			"708526","708524",	"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Samobor", new SingleCityData(	45.801854, 		15.709175,			"708014",	"708015",			"708016","708017",	"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Sinj", new SingleCityData(		43.701947, 		16.637936,			"",			"708240",			"708241","",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Sisak", new SingleCityData(		45.466667, 		16.383333,			"",			"708821",			"708822","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Slatina", new SingleCityData(	45.701994, 		17.700740,			"",			"708335",			"708336","",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Slavonski brod", new SingleCityData(45.161750, 	18.018818,			"",			"708351",			"708352","",		"",		"",			"",		BLACK, GREEN, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Split", new SingleCityData(		43.506906, 		16.442450,			"",			"708211",			"708212","708213",	"708214","",			"",		BLACK, RED, BLUE, GREEN, YELLOW,BLACK,	BLACK) );
		cityCollection.put("Starigrad (Paklenica)", new SingleCityData(	44.295104,	15.440254,			"",			"708236",			"",		"",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Sibenik", new SingleCityData(	43.733994, 		15.895068,			"",			"708221",			"708222","",		"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Tisno", new SingleCityData(		43.799845, 		15.643716,			"",			"708555",			"708556","",		"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Umag", new SingleCityData(		45.433069, 	13.520205,			"708529",	"708528",			"",		"",			"",		"",			"",		BLACK, RED, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Valpovo", new SingleCityData(	45.658673, 		18.415682,			"",			"708315", 			"708316","",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Varazdin",new SingleCityData(	46.309906, 	16.333921,		"",			"708421",			"708422","708423",	"708424","",			"",		BLACK, RED, YELLOW,	GREEN, BLACK,BLACK,	BLACK) );
		cityCollection.put("Velika Gorica",new SingleCityData(45.714939, 	16.076326,			"",			"708011",			"708012","",		"",		"",			"",		BLACK, RED, GREEN, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Vinkovci", new SingleCityData(	45.291025, 		18.801048,			"",			"708325", 			"708326","",		"",		"",			"",		BLACK, RED, YELLOW, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Virovitica", new SingleCityData(45.833410, 		17.383776,			"708330",	"708331", 			"708332","",		"",		"",			"",		YELLOW, RED, GREEN, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Vodice", new SingleCityData(43.757353, 		15.774055,			"",			"708227", 			"","",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, GREEN, BLACK,BLACK,	BLACK) );
		cityCollection.put("Vrbnik", new SingleCityData(	45.074096, 		14.673969,			"",			"708515",			"708516","708517",	"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Vukovar", new SingleCityData(	45.347532, 		18.999407,			"",			"708321",			"",		"",		"",		"",			"",		BLACK, WHITE, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Zabok", new SingleCityData(		46.028974, 		15.909722,			"",			"708495",			"708496","",		"",		"",			"",		BLACK, BLACK, BLACK, BLACK, BLACK,BLACK,	BLACK) );
		cityCollection.put("Zadar", new SingleCityData(		44.114878, 		15.228951,			"708230",	"708231",			"708232","708233",	"708234","",			"",		WHITE, BLUE, WHITE, YELLOW, WHITE,BLACK,	BLACK) );
		cityCollection.put("Zagreb", new SingleCityData(	45.814912, 		15.978514,		"",			"700101",			"700102","700103",	"700104","700105",	"700106",		BLACK, RED, YELLOW, GREEN, BLACK,ORANGE,	GREEN) );
		cityCollection.put("Zupanja", new SingleCityData(	45.071886, 		18.696082,			"",			"708328", 			"708329","",		"",		"",			"",		BLACK, 0x00FFFFFF, 0x00FFFFFF, BLACK, BLACK,BLACK,	BLACK) );

		// Keys are copied into an array sized to the table, then sorted, because Hashtable
		// enumeration order is not defined and the city dialog needs a stable order.
		cities=new String[cityCollection.size()];
		// Consumed only by the loop below.
		Enumeration e=cityCollection.keys();
		int counter=0;
		while (e.hasMoreElements()) cities[counter++]=(String) e.nextElement();
		// Sorted order is what the city dialog shows, and onDialogResponse indexes cities with the
		// chosen position.
		Arrays.sort(cities);
		
	}
	
	
	
    
    //////////////////// internally used methods ////////////////
	
	private Hashtable getZonaHashtable(String city) {
		// Builds a label set for containsKey checks; each label is stored as both key and value.
		Hashtable ht=new Hashtable();
		// Uses the same label array as the zone dialog, including the renamed sub-zone labels.
		String polje[]=getZonaArray(city);
		for (int i=0; i<polje.length; i++)
			ht.put(polje[i], polje[i]);
		return ht;
	}
	
	
	/**
	 * Labels come from the positions of non-empty numbers. For Zagreb, zona[0] is empty, so
	 * labels holds "Zona 1".."Zona 6" at indices 0..5.
	 */
	private String[] getZonaArray(String city) {
		// A city not in the table gives null here and the loop then fails, which is why onCreate
		// checks the saved city first.
		SingleCityData cd=(SingleCityData)cityCollection.get(city);
		// Two passes: first count the non-empty slots to size the array, then fill it.
		int counter=0;
		// first, how many zones ?
		for (int i=0; i<7; i++) if (cd.zona[i].length()>0) counter++;
		// now, create array
		String[] labels=new String[counter];
		counter=0;
		// Slots 0 to 6 are read, so each entry must carry at least seven zone strings.
		for (int i=0; i<7; i++) if (cd.zona[i].length()>0) {
			// The label carries the slot index, not the array position, so a city with an empty
			// slot 0 gets labels from "Zona 1"; getZonaColor and getZonaSMSNumber parse these
			// labels back to slots.
			labels[counter++]="Zona "+i;
		}
		
		// adjustments for sub-zones	
		if (city.compareToIgnoreCase("Zagreb")==0) {
			// These indices rely on Zagreb's current zones. labels[3..5] were "Zona 4".."Zona 6",
			// and getZonaColor and getZonaSMSNumber map the new names back to slots 4..6.
			labels[3]="Zona - Paromlin";
			labels[4]="Zona - Velesajam";
			labels[5]="Zona - Maksimir";
		}
		else
			if (city.compareToIgnoreCase("Garesnica")==0) {
				// Garesnica has zones 1..3, so labels[2] was "Zona 3". The new name maps back to
				// slot 3 in the color and number lookups.
				labels[2]="Zona 2 - Trznica";
			}
		
		return labels;
	}
	
	
	/**
	 * Maps a zone label back to its slot and returns that slot's color, so "Zona 2" reads slot 2
	 * and "Zona - Maksimir" reads slot 6.
	 */
	private int getZonaColor(String city, String zona) {
		int color=0;
		SingleCityData cd=(SingleCityData)cityCollection.get(city);
		if (zona.compareToIgnoreCase("Zona 0")==0)
			color=cd.color[0];
		else
			if (zona.compareToIgnoreCase("Zona 1")==0)
				color=cd.color[1];
			else
				if (zona.compareToIgnoreCase("Zona 2")==0)
					color=cd.color[2];
				else
					if (zona.compareToIgnoreCase("Zona 3")==0)
						color=cd.color[3];
					else
						if (zona.compareToIgnoreCase("Zona 4")==0)
							color=cd.color[4];
						else
							if (zona.compareToIgnoreCase("Zona 5")==0)
								color=cd.color[5];
							else
							if (zona.compareToIgnoreCase("Zona - Paromlin")==0)
								color=cd.color[4];
							else
								if (zona.compareToIgnoreCase("Zona - Velesajam")==0)
									color=cd.color[5];
								else
									if (zona.compareToIgnoreCase("Zona - Maksimir")==0)
										color=cd.color[6];
									else
										if (zona.compareToIgnoreCase("Zona 2 - Trznica")==0)
											color=cd.color[3];
		// Stays 0 for labels not listed above, including any plain "Zona 6".
		return color;
	}
	
	/**
	 * Same label-to-slot mapping as getZonaColor, returning the slot's SMS number; labels not
	 * listed give "", which still reaches sendSMS as an empty number.
	 */
	private String getZonaSMSNumber(String city, String zona) {
		SingleCityData cd=(SingleCityData)cityCollection.get(city);
		return zona.compareToIgnoreCase("Zona 0")==0?cd.zona[0]:zona.compareToIgnoreCase("Zona 1")==0?cd.zona[1]
					:zona.compareToIgnoreCase("Zona 2")==0?cd.zona[2]:zona.compareToIgnoreCase("Zona 3")==0?cd.zona[3]
					:zona.compareToIgnoreCase("Zona 4")==0?cd.zona[4]:zona.compareToIgnoreCase("Zona 5")==0?cd.zona[5]
					:zona.compareToIgnoreCase("Zona - Paromlin")==0?cd.zona[4]
					:zona.compareToIgnoreCase("Zona - Velesajam")==0?cd.zona[5]:zona.compareToIgnoreCase("Zona - Maksimir")==0?cd.zona[6]
					:zona.compareToIgnoreCase("Zona 2 - Trznica")==0?cd.zona[3]:"";
	}
	
	
	/**
	 * Removes every '-' and keeps all other characters, so "ZG-7622-B" becomes "ZG7622B".
	 */
	private String killSpecChars(String sc) { 
		String retval="";
		for (int i=0; i<sc.length(); i++) {
			if (sc.charAt(i)!='-') retval+=sc.charAt(i);
		}
		return retval;
	}
	
	
	/**
	 * Finds the city whose distanceTo the location is smallest and, when it is close and differs
	 * from the shown city, offers it in a dialog.
	 */
	public void locationReceived(Location loc) {
		String nearest_city="";
		// A large start value makes the first city's distance always win.
		double nearest_dist=1e30;
		// The search runs only once per activity instance, because najblizi_grad stays set after
		// the first location.
		if (najblizi_grad==null) {
			Enumeration e=cityCollection.keys();
			while (e.hasMoreElements()) {
				String city=(String)e.nextElement();
				SingleCityData sc=(SingleCityData)cityCollection.get(city);
				double dist=sc.distanceTo(loc);
				if (dist<nearest_dist) {
					nearest_city=city;
					nearest_dist=dist;
				}
			}
			najblizi_grad=nearest_city;
			// The offer appears only when the nearest distance is below 30, in whatever unit
			// distanceTo returns, and the city is not already selected.
			if (nearest_dist<30 && najblizi_grad.compareToIgnoreCase(btnCity.getText().toString())!=0) {
				myShowDialog(GPSLOC_DLG);
			}
			// GPS is stopped after the first location whether or not a dialog was shown.
			if (gps!=null) gps.Stop();
		}
	}
	

	//////////////////////////////////////////////////////////////
	
	private void sendSMS(String number, String message) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app with the number filled in, and
		// the sms_body extra pre-fills the text; the user still sends it.
		Intent intent=new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:"+number));
		intent.putExtra("sms_body", message);  

		// Starting only when some activity resolves the intent avoids an exception on devices with
		// no SMS app; otherwise a toast is shown.
		if (intent.resolveActivity(getPackageManager())!=null)
			startActivity(intent);
		else {
			Toast.makeText(this, "Greska pri slanju SMS-a", Toast.LENGTH_SHORT).show();
		}
	}

	
	
    /**
     * Sends the text directly through SmsManager and reports sending and delivery through toasts
     * from two broadcast receivers.
     */
    private void sendSMSOldWay(String phoneNumber, String message) {
    	String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Fires a SMS_SENT broadcast when sending finishes; the receiver registered below reads
        // the result code from it.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        // Fires a SMS_DELIVERED broadcast, handled by the second receiver.
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver(){
            // getResultCode holds the outcome set by the sending system; codes not listed show
            // nothing.
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS uspjesno poslan", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getBaseContext(), "Greska kod slanja", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), "Radio iskljucen", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getBaseContext(), "Null PDU", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), "Nema servisa", 
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver(){
            // Only RESULT_OK and RESULT_CANCELED produce a toast for delivery.
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS uspjesno dostavljen", 
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "SMS nije dostavljen", 
                                Toast.LENGTH_SHORT).show();
                        break;                        
                }
            }
        }, new IntentFilter(DELIVERED));        

        SmsManager sms = SmsManager.getDefault();
        // Splits long text into SMS-sized parts for sendMultipartTextMessage.
        ArrayList<String> smstext=sms.divideMessage(message);
        ArrayList<PendingIntent> sPI=new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> dPI=new ArrayList<PendingIntent>();
        // Each list holds one PendingIntent, no matter how many parts the text was split into.
        sPI.add(sentPI);
        dPI.add(deliveredPI);
        sms.sendMultipartTextMessage(phoneNumber, null, smstext, sPI, dPI);
    }
    

    
	/**
     * calls for removing dialog on the screen and displaying it
     */
    private void myShowDialog(int id) {
    	// Removing first drops the cached dialog, so showDialog calls onCreateDialog again and the
    	// dialog shows current registrations, zones or the nearest city.
    	removeDialog(id);
    	showDialog(id);
    }
    
    
    
}
