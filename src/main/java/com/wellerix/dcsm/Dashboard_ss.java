/*
 * Serves as the home screen for a super-stockist user. onCreate binds each dashboard button to
 * this activity as its click listener and titles the action bar from the stored company name.
 * onClick then maps the clicked view's id to the screen to open, and some screens get a boolean
 * extra that they read to know the request comes from this role. Logout resets the keep-login flag
 * in the shared myPrefs store and closes the activity. A helper dialog lets the user choose
 * between booking their own order and a distributor's order.
 */
package com.wellerix.dcsm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class Dashboard_ss extends SherlockActivity implements
		View.OnClickListener {

	/**
	 * One field per dashboard button; each is looked up in onCreate and its id is matched in
	 * onClick.
	 */
	private Button products, schemes, distributors, order,inventory,pendingorder;
	private Button payments, orderreport, ledger, logout,paymentcollection;
	private ActionBar actionbar;
	Bundle extras;
	/**
	 * Opened in onCreate; logout reads it, so logout depends on onCreate having run first.
	 */
	SharedPreferences myPrefs;
	String empid, module = "0";
	Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard_ss);

		// Each button registers this activity as its listener, so a new button needs both a
		// setOnClickListener here and a matching case in onClick.
		products = (Button) findViewById(R.id.products);
		products.setOnClickListener(this);
		
		schemes = (Button) findViewById(R.id.schemes);
		schemes.setOnClickListener(this);

		distributors = (Button) findViewById(R.id.distributors);
		distributors.setOnClickListener(this);
		inventory = (Button) findViewById(R.id.inventory);
		inventory.setOnClickListener(this);
		order = (Button) findViewById(R.id.order);
		order.setOnClickListener(this);

		payments = (Button) findViewById(R.id.payments);
		payments.setOnClickListener(this);
		paymentcollection = (Button) findViewById(R.id.paymentcollection);
		paymentcollection.setOnClickListener(this);
		orderreport = (Button) findViewById(R.id.orderreport);
		orderreport.setOnClickListener(this);

		ledger = (Button) findViewById(R.id.ledger);
		ledger.setOnClickListener(this);

		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		pendingorder = (Button) findViewById(R.id.pendingorder);
		pendingorder.setOnClickListener(this);
		actionbar = getSupportActionBar();
		// Same "myPrefs" file the other screens use; a stored companyname "X" gives the subtitle
		// "X (Super Stockist)", and a missing key gives " (Super Stockist)".
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		actionbar.setSubtitle(myPrefs.getString("companyname", "") +" (Super Stockist)");

		

	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; an id with no case falls through the switch and
		// nothing happens.
		switch (v.getId()) {
		case R.id.inventory:
			
			Intent inventory = new Intent(getApplicationContext(),
              EditInventory_Dist_SS.class);
      startActivity(inventory);
			break;
		case R.id.paymentcollection:
			
			Intent pay = new Intent(getApplicationContext(),
              Paymentcollection.class);
			// The boolean extra tells Paymentcollection that the collection concerns distributors;
			// the receiving screen decides what that changes.
			pay.putExtra("paymentofdist",true);
      startActivity(pay);
			break;
			
		case R.id.products:
			Intent products = new Intent(getApplicationContext(), Cat.class);
			startActivity(products);
			break;
		case R.id.schemes:
			Intent schemes = new Intent(getApplicationContext(), Schemes.class);
			startActivity(schemes);
			break;

		case R.id.order:
			Intent neworder = new Intent(getApplicationContext(),
					BookOrdernew.class);
			startActivity(neworder);
			break;

		case R.id.orderreport:
			Intent orderreport = new Intent(getApplicationContext(),
					OrderReport.class);
			startActivity(orderreport);
			break;
		case R.id.payments:
			Intent payments = new Intent(getApplicationContext(),
					PaymentsReport.class);
			// paymentsdist marks the report request as coming from this role; PaymentsReport reads
			// it.
			payments.putExtra("paymentsdist", true);
			startActivity(payments);
			break;

		case R.id.logout:
			logout();
			break;
		
		case R.id.pendingorder:
			Intent po = new Intent(getApplicationContext(),
					EditOrdersStatus_Dist_SS.class);
			
			startActivity(po);
			break;
		case R.id.ledger:
			Intent ledger = new Intent(getApplicationContext(),
							LedgerReport.class);
			// ledgerdist plays the same role for LedgerReport.
			ledger.putExtra("ledgerdist", true);
					startActivity(ledger);
					break;
		
		case R.id.distributors:
			Intent ss = new Intent(getApplicationContext(),
							DistributorsListofSS.class);
			
					startActivity(ss);
					break;

		
		}

	}

	// Logout module
	public void logout() {
		// Only the keeplogin flag is reset; other stored values such as companyname remain. commit
		// writes synchronously, so the flag is saved before finish closes the screen.
		Editor ed = myPrefs.edit();
		ed.putBoolean("keeplogin", false);
		ed.commit();
		finish();
	}

	/**
	 * The dialog cannot be dismissed with Back; its only button, OK, opens the system
	 * location-source settings screen.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled. You need to enable GPS for Geo Tagging.")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * All four callbacks are empty, so updates delivered to this listener change no state.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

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

	/**
	 * Builds a centered, untitled dialog whose two buttons both open BookOrdernew and differ only
	 * in the orderfordist extra.
	 */
	public void orderandpaymentselectiondialog(String str) {
		final Dialog dialog = new Dialog(this,R.style.Theme_CustomDialog2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(R.layout.selectorderdialog);
		dialog.setCancelable(true);
		// The dialog is shown before its views are configured; lookups work because setContentView
		// has already run.
		dialog.show();
		
		TextView header=(TextView)dialog.findViewById(R.id.header);
		
		// This is a substring test, so "payment" or "paymentcollection" both switch the header;
		// any other text keeps the layout's header. str must not be null.
		if(str.contains("payment"))
		{
		header.setText("Payment collection for");
		}
		
		final Button secondary = (Button) dialog
				.findViewById(R.id.secondary);
		secondary.setText("My Order");
		final Button primary = (Button) dialog.findViewById(R.id.primary);
		primary.setText("Distributor's Order");

		secondary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						BookOrdernew.class);
				startActivity(i);
				// Cancelling after the launch keeps the dialog from still covering the dashboard
				// when the user returns.
				dialog.cancel();
			}
		});

		primary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						BookOrdernew.class);
				// Only this path sets orderfordist, which marks the order as placed for a
				// distributor rather than as the user's own.
				i.putExtra("orderfordist", true);
				startActivity(i);
				dialog.cancel();
			}
		});
	}

}
