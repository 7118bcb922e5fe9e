/*
 * Shows one dealer's or distributor's contact details, all taken from the launching intent's
 * extras. Its actions forward the entity's id, name, empid and distid to the visit, order, payment
 * and inventory screens. The stored module role and the alldealer extra decide which action
 * buttons stay visible. A GPS listener is registered in onCreate and removed in onDestroy; the tag
 * button rounds the last known GPS fix and posts it with the dealer name to a geotagging endpoint,
 * then shows the reply as a toast. The options menu returns to the role's dashboard or starts an
 * email or a phone call.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DealerDetail extends SherlockActivity {

	private ActionBar actionbar;

	private TextView name;
	private TextView person;
	private TextView no;

	private TextView email;
	private TextView add;
	private TextView status;

	private Button tag;
	private Button visit;
	private Button inventory;
	private Button order;
	private Button payment;

	private TableRow action;

	/**
	 * module holds the signed-in role read from myPrefs ("salesrep", "distributor", "dealer",
	 * "promoter" or "ss" are recognised below); it drives both button visibility and home
	 * navigation.
	 */
	String empid, module;
	LocationManager locManager;
	Location location;

	Bundle extras;
	SharedPreferences myPrefs;

	/**
	 * updateWithNewLocation sets these together, just before postData sends them as strings.
	 */
	String longitude, latitude;
	double lat, lng;
	
	/**
	 * Copied from the alldealer extra; true hides the visit button.
	 */
	Boolean alldealer=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dealerdetail);

		name = (TextView) findViewById(R.id.name);
		person = (TextView) findViewById(R.id.person);
		no = (TextView) findViewById(R.id.no);
		email = (TextView) findViewById(R.id.email);
		add = (TextView) findViewById(R.id.address);
		status = (TextView) findViewById(R.id.status);

		action = (TableRow) findViewById(R.id.action);
		action.setVisibility(View.VISIBLE);

		tag = (Button) findViewById(R.id.tag);
		// The tag button is hidden here, so the geotagging path below runs only if its visibility
		// is changed.
		tag.setVisibility(View.GONE);

		visit = (Button) findViewById(R.id.visit);
		inventory = (Button) findViewById(R.id.inventory);
		order = (Button) findViewById(R.id.order);
		payment = (Button) findViewById(R.id.payment);

		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");
		// When the activity is started without extras, the labels keep their layout text and
		// alldealer stays false; the click handlers below read from this same Bundle.
		extras = getIntent().getExtras();
		if (extras != null) {
			name.setText(extras.getString("name"));
			person.setText("Contact Person: " + extras.getString("person"));
			no.setText("Contact No.: " + extras.getString("no"));
			email.setText("Email Id: " + extras.getString("email"));
			add.setText("Address: " + extras.getString("add"));
			// The default means a missing status shows "Status: " rather than "Status: null"; the
			// other labels have no default.
			status.setText("Status: " + extras.getString("status", ""));
			alldealer = extras
					.getBoolean("alldealer");
		}

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A minimum time of 1 ms and a minimum distance of 1 m ask for very frequent fixes; the
		// matching removeUpdates is in onDestroy.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1,
				locationListener);
		// This is read once and is null when GPS has no cached fix, in which case
		// updateWithNewLocation does nothing; the listener's empty callbacks never refresh it.
		location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The non-short-circuit | evaluates both operands; for booleans the result equals ||.
		if (module.equals("distributor")| alldealer) {
			visit.setVisibility(View.GONE);
		}

		// In the ss role the screen describes a distributor, so inventory is shown while visit,
		// order and payment are hidden.
		if (module.equals("ss")) {
			inventory.setVisibility(View.VISIBLE);
			visit.setVisibility(View.GONE);
			actionbar.setTitle("Distributor Details");
			order.setVisibility(View.GONE);
			payment.setVisibility(View.GONE);
		}

		visit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity's id is passed as dealerid; empid and distid are forwarded unchanged
				// from the incoming extras.
				Intent i = new Intent(DealerDetail.this, DealerVisit.class);

				i.putExtra("dealerid", extras.getString("id"));
				i.putExtra("dealername", extras.getString("name"));
				i.putExtra("empid", extras.getString("empid"));
				i.putExtra("distid", extras.getString("distid"));

				startActivity(i);
			}
		});
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(DealerDetail.this, BookOrdernew.class);

				i.putExtra("dealerid", extras.getString("id"));
				i.putExtra("dealername", extras.getString("name"));
				i.putExtra("empid", extras.getString("empid"));
				i.putExtra("distid", extras.getString("distid"));
				// orderforadealer tells BookOrdernew that the order is booked on this dealer's
				// behalf.
				i.putExtra("orderforadealer", true);

				startActivity(i);
			}
		});
		payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DealerDetail.this, Paymentcollection.class);

				i.putExtra("dealerid", extras.getString("id"));
				i.putExtra("dealername", extras.getString("name"));
				i.putExtra("empid", extras.getString("empid"));
				i.putExtra("distid", extras.getString("distid"));

				startActivity(i);
			}
		});

		tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The prompt does not block; execution goes straight on to updateWithNewLocation
				// with the fix captured in onCreate.
				if (!locManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					buildAlertMessageNoGps();
				}

				updateWithNewLocation(location);
			}
		});
		
			inventory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(),DistributorInventory.class);
				// Here the id goes out as distid and the name as distname, matching the ss role,
				// in which this screen shows a distributor.
				intent.putExtra("distid", extras.getString("id"));
				intent.putExtra("distname", extras.getString("name"));
				
				startActivity(intent);
				
				
				
			}
		});

	}
	/**
	 * Its callbacks are empty; it only keeps the GPS request registered and stores no fixes.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}

	};

	private void updateWithNewLocation(Location location) {

		if (location != null) {

			// round to six decimal places
			lat=Math.round(location.getLatitude()*1000000)/1000000.0;
			lng=Math.round(location.getLongitude()*1000000)/1000000.0;
			
			longitude = String.valueOf(lng);
			latitude = String.valueOf(lat);

			// The call is synchronous and returns only after the server replies or the request
			// fails.
			postData();

		}

	}

	/**
	 * Like the dashboard's GPS prompt, but with a No button that only cancels the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public void postData() {

		try {

			URL url = new URL(
					"https://geo.example/submit/geotagging.php");

			URLConnection connection = url.openConnection();
			HttpURLConnection httpconnection = (HttpURLConnection) connection;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			// The capacity of 2 is only a starting size; the list grows to hold all four fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("emp_id", empid));
			nameValuePairs.add(new BasicNameValuePair("dealer", name.getText()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));

			// The fields are sent form-url-encoded; dealer carries the displayed name text, not an
			// id.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// The whole response body is read as one string, shown as a long toast and printed.
			String temp = EntityUtils.toString(response.getEntity());
			Toast.makeText(getApplicationContext(), temp, Toast.LENGTH_LONG)
					.show();

			System.out.println(temp);
		} catch (Exception e) {

			// Any failure, network errors included, is only printed, and the user sees no toast.
			System.out.println("Post Exception :" + e);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.dealermenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Each recognised role string selects its own dashboard class.
			if (module.equals("salesrep"))
				i = new Intent(this, Dashboard_salesrep.class);
			else if (module.equals("distributor"))
				i = new Intent(this, Dashboard_dist.class);
			else if (module.equals("dealer"))
				i = new Intent(this, Dashboard_dealer.class);
			else if (module.equals("promoter"))
				i = new Intent(this, Dashboard_promoter.class);
			else if (module.equals("ss"))
				i = new Intent(this, Dashboard_ss.class);
			startActivity(i);
			break;
		case R.id.email:
			Email();
			break;
		case R.id.call:
			Call();
			break;
		default:
			// Other items go to the superclass and its result is returned; the items handled above
			// return true.
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}

	@SuppressLint("NewApi")
	public void Email() {
		// The address comes from the extras, not from the label; an empty string gives the toast
		// instead of a chooser.
		String email = extras.getString("email");
		if (email.isEmpty()) {
			Toast("Email Id not available");
		} else {
			Intent sendIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { email });
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"");
			
			startActivity(Intent.createChooser(sendIntent, "Email:"));

		}
	}

	@SuppressLint("NewApi")
	public void Call() {     
		String no = extras.getString("no");
		if (no.isEmpty()) {
			Toast("Contact no. not available");
		} else {
			// ACTION_CALL places the call directly rather than opening the dialer, and it requires
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + no));
			startActivity(intent);
		}
	}

	@Override
	 public boolean onKeyUp(int keyCode, KeyEvent event)
	    {
	        // Returning true for the menu key marks its key-up as handled, so it skips the default
	        // handling.
	        if(keyCode == KeyEvent.KEYCODE_MENU)
	            return true;
	        else
	         return super.onKeyUp(keyCode, event);
	    }

/**
 * A shorthand for a long toast; a call with a single String argument resolves to this method, not
 * to the Toast class.
 */
public void Toast(String str)
 {
	 Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the GPS updates registered in onCreate, so the location manager no longer holds
		// the listener or this activity.
		locManager.removeUpdates(locationListener);
	}
}
