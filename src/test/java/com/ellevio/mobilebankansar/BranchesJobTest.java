package com.ellevio.mobilebankansar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.ellevio.mobilebankansar.activity.ARBranchesActivity;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.MainActivity;
import com.ellevio.mobilebankansar.activity.MapActivity;
import com.ellevio.mobilebankansar.adapter.AtmAdapter;
import com.ellevio.mobilebankansar.model.AtmBean;
import com.ellevio.mobilebankansar.model.BranchBean;
import com.ellevio.mobilebankansar.model.MapLocationsBean;
import com.ellevio.mobilebankansar.model.ProvinceBean;
import com.ellevio.mobilebankansar.widget.AnsarSpinnerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Branches and ATMs - the search by place (a city's branches and ATMs), the nearest on the map where the phone is, AR. */
@RunWith(RobolectricTestRunner.class)
public class BranchesJobTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@Test
	public void theBankBranchesAndTheAtmsNearThePhoneAreFound() throws Exception {
		MainActivity main = Drive.loggedIn("sara", "Sara5678");
		// the host's part: the phone is at Enghelab St, Tehran, and the app may read its location
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.7);
		here.setLongitude(51.4);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		Drive.openDrawerItem(main, 13);
		LoginActivity branches = Robolectric.buildActivity(LoginActivity.class, Drive.started(main, LoginActivity.class)).setup().get();

		android.view.View mapButton = Drive.viewWithText(branches.getWindow().getDecorView(), branches.getString(R.string.map));
		while (!mapButton.isClickable()) mapButton = (android.view.View) mapButton.getParent();
		mapButton.performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, Drive.started(branches, MapActivity.class)).setup().get();
		Field mapField = MapInfoWindowFragment.class.getDeclaredField("map");
		mapField.setAccessible(true);
		GoogleMap shown = (GoogleMap) mapField.get(map.getSupportFragmentManager().findFragmentById(R.id.map));
		StringBuilder markers = new StringBuilder();
		Drive.until("the ATMs near the phone on the map", () -> {
			markers.setLength(0);
			for (Marker marker : shown.getMarkers()) markers.append(marker.getTitle()).append(',');
			return markers.toString().contains("ATM");
		});
		assertTrue(markers.toString(), markers.toString().contains("Enghelab ATM,Vanak ATM,Azadi cashless point,"));
		assertTrue(markers.toString(), !markers.toString().contains("Ferdowsi ATM"));

		map.findViewById(R.id.actionbar_menu).performClick();
		Intent ar = Drive.started(map, ARBranchesActivity.class);
		assertEquals(2, ((MapLocationsBean) ar.getParcelableExtra("locations")).getAtmBeans().size());

		ListView mashhad = listOf(branches, "Mashhad");
		Drive.until("the Mashhad branches", () -> mashhad.getCount() == 1);
		assertEquals("Ferdowsi", ((BranchBean) mashhad.getItemAtPosition(0)).getName());

		// the list for Tehran: its ATM tab lists the bank's Tehran ATMs
		branches.onBackPressed();
		Drive.until("the search by place again", () -> branches.findViewById(R.id.province_spinner) != null);
		ListView tehran = listOf(branches, "Tehran");
		branches.findViewById(R.id.atm).performClick();
		StringBuilder atms = new StringBuilder();
		Drive.until("the Tehran ATMs", () -> {
			atms.setLength(0);
			for (int i = 0; i < tehran.getCount(); i++) atms.append(((AtmBean) tehran.getItemAtPosition(i)).getName()).append(',');
			return tehran.getAdapter() instanceof AtmAdapter;
		});
		assertEquals("Enghelab ATM,Vanak ATM,", atms.toString());
	}

	/** The branch list opened in the search by place for the province of the name (and its one city). */
	private static ListView listOf(LoginActivity branches, String name) {
		AnsarSpinnerView province = branches.findViewById(R.id.province_spinner);
		Drive.until("the provinces", () -> province.getSpinner().getCount() > 2);
		for (int i = 0; i < province.getSpinner().getCount(); i++)
			if (name.equals(((ProvinceBean) province.getSpinner().getItemAtPosition(i)).getName())) province.setSelection(i);
		Drive.until("the cities", () -> ((AnsarSpinnerView) branches.findViewById(R.id.city_spinner)).getSpinner().getCount() == 1);
		branches.findViewById(R.id.button).performClick();
		Drive.until("the " + name + " list", () -> branches.findViewById(R.id.listview) instanceof ListView);
		return branches.findViewById(R.id.listview);
	}
}
