/*
 * Dealer home screen: each button opens one feature screen or logs out, and the action bar
 * subtitle shows the stored company name followed by "(Dealer)". Logout clears the keep-login flag
 * and closes the screen. A non-cancelable GPS alert that leads to the location settings and a
 * location listener with empty callbacks are also defined.
 */
package com.wellerix.dcsm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class Dashboard_dealer extends SherlockActivity implements OnClickListener {

	String empid,module="0";	
	private ActionBar actionbar;
	SharedPreferences myPrefs;
	/**
	 * All seven buttons register this activity as their listener and are told apart by view id in
	 * onClick.
	 */
	private Button products,schemes,order,orderreport,payments,logout,rewards;
	Location location;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_dealer);		
		products = (Button) findViewById(R.id.products);
		products.setOnClickListener(this);	
		schemes = (Button) findViewById(R.id.schemes);
		schemes.setOnClickListener(this);
		order = (Button) findViewById(R.id.order);
		order.setOnClickListener(this);
		rewards = (Button) findViewById(R.id.rewards);
		rewards.setOnClickListener(this);		
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		orderreport = (Button) findViewById(R.id.orderreport);
		orderreport.setOnClickListener(this);
		payments = (Button) findViewById(R.id.payments);
		payments.setOnClickListener(this);
		
		actionbar = getSupportActionBar();
		
		myPrefs = this.getSharedPreferences("myPrefs",MODE_PRIVATE);
		// With no stored company name the subtitle is just " (Dealer)".
		actionbar.setSubtitle(myPrefs.getString("companyname", "")+" (Dealer)");
	}

	
	@Override
	public void onClick(View v) {
		Intent i;

		// Ids without a case fall to default and do nothing.
		switch (v.getId()) {

		case R.id.products:
			i = new Intent(getApplicationContext(), Cat.class);
			startActivity(i);
			break;	
				
		case R.id.schemes:
			i = new Intent(getApplicationContext(), Schemes.class);
			startActivity(i);
			break;	
			
		case R.id.order:
			i = new Intent(getApplicationContext(), BookOrdernew.class);
			startActivity(i);
			break;		
			
		case R.id.rewards:
			i = new Intent(getApplicationContext(), Rewards.class);
			startActivity(i);
			break;
			
		case R.id.orderreport:
			i = new Intent(getApplicationContext(), OrderReport.class);
			startActivity(i);
			break;	

		case R.id.payments:
			i = new Intent(getApplicationContext(), PaymentsReport.class);
			startActivity(i);
			break;

		case R.id.logout:
			logout();
			break;	
			
		default:
			break;
		}

	}

	/**
	 * Only keeplogin is reset; other stored values such as username and password stay in
	 * preferences. commit writes synchronously before finish closes this screen.
	 */
	public void logout() {
		
		SharedPreferences.Editor ed = myPrefs.edit();
		ed.putBoolean("keeplogin", false);
		ed.commit();
		finish();
	}
	
			
	/**
	 * setCancelable(false) means the back key cannot close the dialog; the OK button opens the
	 * system location settings.
	 */
	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard_dealer.this);
		builder.setMessage("Your GPS seems to be disabled. You need to enable GPS for Geo Tagging.")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	
	}
	
	/**
	 * All four callbacks are empty, so location updates delivered to it change nothing.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	

}
