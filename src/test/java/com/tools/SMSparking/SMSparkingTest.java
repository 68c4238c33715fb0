/*
 * Drives the real SMSparking activity under Robolectric. Helpers start it, click its views and
 * menu items, and act on the most recently shown AlertDialog. Each test then checks the visible
 * state or what Robolectric recorded: started intents, toasts and location listeners. Helpers that
 * click or press idle the main looper afterwards, so work posted in response, such as a new
 * dialog, runs before the next assertion. Start opens the plate dialog, so startWithPlates answers
 * it before anything else.
 */
package com.tools.SMSparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run through the real activity, its layout and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SMSparkingTest {

	/**
	 * Kept so a test can drive later lifecycle steps, such as pause, stop and destroy, on the same
	 * activity.
	 */
	ActivityController<SMSparking> controller;
	SMSparking a;

	void start() {
		// setup runs the activity through create, start and resume, so the dialogs shown at start
		// are already open.
		controller=Robolectric.buildActivity(SMSparking.class).setup();
		a=controller.get();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Every dialog helper acts on the latest AlertDialog, so a test must first open the dialog it
	 * means.
	 */
	static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	static String title() { return shadowOf(dialog()).getTitle().toString(); }

	static void press(int button) { dialog().getButton(button).performClick(); idle(); }

	static void type(String text) {
		((EditText)shadowOf(dialog()).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * clickOnItem fires the list listener with the row index; a confirm list only marks the row,
	 * while a plain list reports it at once.
	 */
	static void pick(int item) { shadowOf(dialog()).clickOnItem(item); idle(); }

	void menu(int id) { shadowOf(a).clickMenuItem(id); idle(); }

	void click(int id) { a.findViewById(id).performClick(); idle(); }

	String text(int id) { return ((Button)a.findViewById(id)).getText().toString(); }

	int background() { return ((ColorDrawable)a.findViewById(R.id.podloga).getBackground()).getColor(); }

	/** Starts the app and types the plates into the add-plate dialog it opens, then the menu's. */
	void startWithPlates(String... plates) {
		start();
		for (int i=0; i<plates.length; i++) {
			// The first plate goes into the dialog opened at start, so only the later plates need
			// the add menu item.
			if (i>0) menu(SMSparking.TABLICE_MENU_DODAJ);
			type(plates[i]);
		}
	}

	void chooseCity(String city) {
		click(R.id.grad);
		// The index comes from the activity's own cities array, so the test does not depend on
		// that array's order.
		pick(Arrays.asList(a.cities).indexOf(city));
		press(AlertDialog.BUTTON_POSITIVE);
	}

	void chooseZone(String zone) {
		click(R.id.zona);
		// No button press follows, unlike chooseCity, because the tests below expect the zone to
		// change on the tap alone.
		pick(Arrays.asList(a.zone).indexOf(zone));
	}

	/** Robolectric's package manager stands in for the phone's messaging app. */
	static void installMessagingApp() {
		ShadowPackageManager pm=shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app=new ComponentName("sms.app", "sms.app.Compose");
		pm.addActivityIfNotPresent(app);
		// Matches an ACTION_SENDTO intent with an smsto URI in the default category, the shape
		// assertSms checks; without it, paying only shows the error toast.
		IntentFilter filter=new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		pm.addIntentFilterForActivity(app, filter);
	}

	void assertSms(String number, String body) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start, and it gives null once none are left.
		Intent sent=shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// e.g. number 700101 must appear as the data string smsto:700101.
		assertEquals("smsto:"+number, sent.getDataString());
		assertEquals(body, sent.getStringExtra("sms_body"));
	}

	static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(String provider, double latitude, double longitude) {
		Location loc=new Location(provider);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}

	/**
	 * With no plate yet the activity shows Zagreb zone 1, number 700101 in the title and a red
	 * background, and it opens the Tablica dialog; the other tests start from this state.
	 */
	@Test
	public void startShowsMainScreenAndAsksForPlate() {
		start();
		assertEquals("REGISTRACIJE", text(R.id.registracije));
		assertEquals("Zagreb", text(R.id.grad));
		assertEquals("Zona 1", text(R.id.zona));
		assertEquals("Plati 1 sat", text(R.id.plati));
		assertEquals("SMSParking - 700101", a.getTitle().toString());
		assertEquals(SMSparking.RED, background());
		assertTrue(dialog().isShowing());
		assertEquals("Tablica", title());
	}

	@Test
	public void addPlateNormalisesInputAndDropsShortOne() {
		// The leading space, lower case and dashes are dropped, giving ZG7622B; the one-letter "x"
		// typed below is not stored.
		startWithPlates(" zg-7622-b");
		assertEquals("ZG7622B", text(R.id.registracije));
		menu(SMSparking.TABLICE_MENU_DODAJ);
		assertEquals("Nova tablica", title());
		type("x");
		assertEquals(Arrays.asList("ZG7622B"), Arrays.asList(a.podaci.dajRegistracije()));
		assertEquals("ZG7622B", text(R.id.registracije));
	}

	@Test
	public void payWithoutPlateAsksForOne() {
		start();
		// Cancelling the start dialog leaves no plate, so the pay button opens the same Tablica
		// dialog instead of paying.
		press(AlertDialog.BUTTON_NEGATIVE);
		click(R.id.plati);
		assertEquals("Tablica", title());
		type("ri123ab");
		assertEquals("RI123AB", text(R.id.registracije));
	}

	@Test
	public void choosePlateFromList() {
		startWithPlates("ZG1111A", "ST2222B");
		click(R.id.registracije);
		assertEquals("Izaberi tablice", title());
		// Row 0 gives ST2222B even though it was added second, which matches the sorted order of
		// dajRegistracije.
		pick(0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("ST2222B", text(R.id.registracije));
	}

	@Test
	public void deletePlateKeepsAtLeastOne() {
		start();
		press(AlertDialog.BUTTON_NEGATIVE);
		// With no plates the delete menu only shows a toast.
		menu(SMSparking.TABLICE_MENU_OBRISI);
		assertEquals("Nemamo sto brisati !!!", ShadowToast.getTextOfLatestToast());

		type("ZG1111A");
		menu(SMSparking.TABLICE_MENU_DODAJ);
		type("ST2222B");
		menu(SMSparking.TABLICE_MENU_OBRISI);
		// In sorted order row 1 is ZG1111A, so ST2222B is left and becomes the plate shown.
		pick(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("ST2222B"), Arrays.asList(a.podaci.dajRegistracije()));
		assertEquals("ST2222B", text(R.id.registracije));

		// The last plate can't be deleted: a toast is shown and the collection still holds one
		// entry.
		menu(SMSparking.TABLICE_MENU_OBRISI);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Brisanje nije moguce"));
		assertEquals(1, a.podaci.regsCollection.size());
	}

	@Test
	public void chooseCitySetsItsZones() {
		startWithPlates("ZG1111A");
		assertEquals("Baska Voda", a.cities[0]);
		chooseCity("Split");
		assertEquals("Split", text(R.id.grad));
		assertEquals("Zona 1", text(R.id.zona));
		assertEquals("SMSParking - 708211", a.getTitle().toString());
		assertEquals(SMSparking.RED, background());
		// Split zone 1 hides the half-hour button that Zagreb zone 1 shows.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.plati_pola).getVisibility());

		// the zone shown is kept when the new city has it
		chooseZone("Zona 3");
		chooseCity("Varazdin");
		assertEquals("Zona 3", text(R.id.zona));
		assertEquals("SMSParking - 708423", a.getTitle().toString());
	}

	@Test
	public void chooseZoneSetsNumberColourAndHalfHourButton() {
		startWithPlates("ZG1111A");
		assertEquals(View.VISIBLE, a.findViewById(R.id.plati_pola).getVisibility());
		// Velesajam switches the number to 700105 and the background to orange, and hides the
		// half-hour button.
		chooseZone("Zona - Velesajam");
		assertEquals("Zona - Velesajam", text(R.id.zona));
		assertEquals("SMSParking - 700105", a.getTitle().toString());
		assertEquals(SMSparking.ORANGE, background());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.plati_pola).getVisibility());

		chooseCity("Garesnica");
		chooseZone("Zona 2 - Trznica");
		assertEquals("SMSParking - 708439", a.getTitle().toString());
		assertEquals(SMSparking.GREEN, background());

		chooseCity("Rijeka");
		chooseZone("Zona 5");
		assertEquals("SMSParking - 708515", a.getTitle().toString());
	}

	@Test
	public void payOneHourHandsSmsToMessagingApp() {
		installMessagingApp();
		startWithPlates("ZG7622B");
		// The Priprema SMS-a dialog comes first; only its positive press starts the SENDTO intent,
		// with the plate as the body.
		click(R.id.plati);
		assertEquals("Priprema SMS-a", title());
		press(AlertDialog.BUTTON_POSITIVE);
		assertSms("700101", "ZG7622B");
	}

	@Test
	public void payOneHourSendsNothingWithoutAppOrPlate() {
		// No messaging app is installed yet, so the press gives the error toast and starts
		// nothing.
		startWithPlates("ZG7622B");
		click(R.id.plati);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Greska pri slanju SMS-a", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		installMessagingApp();
		// With the plate button set back to its placeholder text nothing is started, even though
		// an app is now installed.
		a.btnReg.setText("REGISTRACIJE");
		click(R.id.plati);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void payHalfHourInZagrebZoneOne() {
		installMessagingApp();
		startWithPlates("ZG7622B");
		click(R.id.plati_pola);
		press(AlertDialog.BUTTON_POSITIVE);
		// Half an hour goes to the same number, with #30 added to the plate: ZG7622B#30.
		assertSms("700101", "ZG7622B#30");
	}

	@Test
	public void payGarageByCode() {
		installMessagingApp();
		startWithPlates("ZG7622B");
		menu(SMSparking.GARAZA_MENU);
		assertEquals("Garaza", title());
		// An empty code sends nothing; the code 4711 is then sent as the body to 8080.
		type("");
		assertNull(shadowOf(a).getNextStartedActivity());
		menu(SMSparking.GARAZA_MENU);
		type("4711");
		assertSms("8080", "4711");
	}

	@Test
	public void helpAndAboutShowTheirTexts() {
		startWithPlates("ZG7622B");
		menu(SMSparking.HELP_MENU);
		assertEquals("Pomoc", title());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Da bi izvrsili placanje"));
		assertEquals("Zatvori", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// The latest-dialog helper still returns the closed help dialog, so isShowing reads false.
		assertFalse(dialog().isShowing());

		menu(SMSparking.ABOUT_MENU);
		assertEquals("O aplikaciji...", title());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("SMS Parking aplikacija"));
		assertEquals("OK", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void choicesComeBackAfterRestart() {
		startWithPlates("ZG1111A", "ST2222B");
		chooseCity("Split");
		chooseZone("Zona 2");
		// The next start creates a new activity that reads the stored preferences back, so the
		// plates and the Split zone 2 choice (number 708212) return.
		controller.pause().stop().destroy();

		start();
		assertEquals(Arrays.asList("ST2222B", "ZG1111A"), Arrays.asList(a.podaci.dajRegistracije()));
		assertEquals("ZG1111A", text(R.id.registracije));
		assertEquals("Split", text(R.id.grad));
		assertEquals("Zona 2", text(R.id.zona));
		assertEquals("SMSParking - 708212", a.getTitle().toString());
	}

	@Test
	public void cellFixAtStartOffersNearestCity() {
		// The network fix is set before start so the activity finds it at once; accepting the
		// offer sets Split.
		locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 43.52, 16.45));
		start();
		assertEquals("GPS Lokacija", title());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Split"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Split", text(R.id.grad));
		assertEquals("SMSParking - 708211", a.getTitle().toString());
		// No listeners of any provider are left, GPS included, once the offer is accepted.
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void firstGpsFixOffersNearestCityAndStopsGps() {
		start();
		// Start registers exactly one GPS listener.
		assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// simulateLocation hands the fix to the registered listener; idle lets the offer dialog
		// show.
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.33, 14.44));
		idle();
		assertEquals("GPS Lokacija", title());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Rijeka", text(R.id.grad));
		assertTrue(locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void noOfferBeyondThirtyKilometresOrForCityShown() {
		start();
		// Zagreb is already shown
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.81, 15.98));
		// Nothing new opens, so Tablica is still the latest dialog.
		idle();
		assertEquals("Tablica", title());

		// A second start with this network fix opens no offer either, and the city stays Zagreb.
		locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 47.50, 19.04));
		start();
		assertEquals("Tablica", title());
		assertEquals("Zagreb", text(R.id.grad));
	}

	@Test
	public void stopEndsGps() {
		start();
		// Pause and stop alone, without destroy, remove the GPS listener.
		controller.pause().stop();
		assertTrue(locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
