/*
 * Distributor home screen: thirteen buttons each route through onClick by view id to one feature
 * screen or to logout, and the action bar subtitle shows the stored company name followed by
 * "(Distributor)". Logout resets the keep-login flag and closes the screen.
 * orderandpaymentselectiondialog offers a primary or secondary choice for either an order or a
 * payment collection, picked by the string it is given. A non-cancelable GPS alert and a location
 * listener with empty callbacks are also defined.
 */
package com.wellerix.dcsm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class Dashboard_dist extends SherlockActivity implements OnClickListener {

	String empid,module="0";	
	private ActionBar actionbar;
	SharedPreferences myPrefs;
	private Button products,schemes,dealers,order,orderreport,payments,inventory,paymentcollection,logout,ledger,allroutes,pendingorder,rewards;
	Location location;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_dist);		
		products = (Button) findViewById(R.id.products);
		products.setOnClickListener(this);	
		schemes = (Button) findViewById(R.id.schemes);
		schemes.setOnClickListener(this);
		dealers = (Button) findViewById(R.id.dealers);
		dealers.setOnClickListener(this);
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
		allroutes = (Button) findViewById(R.id.allroutes);
		allroutes.setOnClickListener(this);
		pendingorder = (Button) findViewById(R.id.pendingorder);
		pendingorder.setOnClickListener(this);	
		rewards = (Button) findViewById(R.id.rewards);
		rewards.setOnClickListener(this);
			
		
		actionbar = getSupportActionBar();
		
		myPrefs = this.getSharedPreferences("myPrefs",MODE_PRIVATE);
		// With no stored company name the subtitle is just " (Distributor)".
		actionbar.setSubtitle(myPrefs.getString("companyname", "")+" (Distributor)");
	}

	
	@Override
	public void onClick(View v) {
		Intent i;

		// Each of the thirteen button ids has its own case; order and paymentcollection start
		// their screens without the extras that the selection dialog can add.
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
		case R.id.inventory:
			i = new Intent(getApplicationContext(), EditInventory_Dist_SS.class);
			startActivity(i);
			break;	
		case R.id.dealers:
			i = new Intent(getApplicationContext(), Routes.class);
			startActivity(i);
			break;	
		case R.id.paymentcollection:
			i = new Intent(getApplicationContext(), Paymentcollection.class);
			startActivity(i);
			break;
		case R.id.pendingorder:
			i = new Intent(getApplicationContext(), EditOrdersStatus_Dist_SS.class);
			startActivity(i);
			break;	
		case R.id.ledger:
			i = new Intent(getApplicationContext(), LedgerReport.class);
			startActivity(i);
			break;
		case R.id.allroutes:
			i = new Intent(getApplicationContext(), AllRoutes.class);
			startActivity(i);
			break;	
		default:
			break;
		}

	}

	/**
	 * Only keeplogin is reset; the other stored values stay, and commit writes synchronously
	 * before finish closes this screen.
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
		AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard_dist.this);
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
	/**
	 * str decides the mode: any value containing "payment" selects payment collection, anything
	 * else selects ordering; for "payment" the header text changes, while for "order" the layout's
	 * own header text stays.
	 */
	public void orderandpaymentselectiondialog(final String str)
	{
		final Dialog d = new Dialog(this,R.style.Theme_CustomDialog2);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setGravity(Gravity.CENTER);		
		d.setContentView(R.layout.selectorderdialog);	
		d.setCancelable(true);		
		d.show();			
				
		
		// The dialog is shown before its views are looked up; setContentView has already attached
		// them, so findViewById finds them.
		TextView header = (TextView) d.findViewById(R.id.header);
		
		if(str.contains("payment"))
			header.setText("Payment collection for");		
											
		Button primary = (Button) d.findViewById(R.id.primary);
		Button secondary = (Button) d.findViewById(R.id.secondary);
			
		primary.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i;
				// Primary puts paymentofdist or orderfordist set to true into the intent; the
				// secondary button below opens the same screen without that extra.
				if(str.contains("payment"))
				{
					i = new Intent(getApplicationContext(), Paymentcollection.class);				
				i.putExtra("paymentofdist", true);
				}
				else
				{
					i = new Intent(getApplicationContext(), BookOrdernew.class);				
				i.putExtra("orderfordist", true);
				}
				startActivity(i);
				// Cancelling after startActivity closes the dialog, so returning to the dashboard
				// does not show it again.
				d.cancel();
			}
		});
		secondary.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent i;
				if(str.contains("payment"))
				{
					i = new Intent(getApplicationContext(), Paymentcollection.class);	
				}
				else
				{
					i = new Intent(getApplicationContext(), BookOrdernew.class);					
				}
				startActivity(i);				
				d.cancel();
			}
		});
	}

}
