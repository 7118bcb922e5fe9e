/*
 * Shows a promoter's home screen and records the start and end of their working day with a server.
 * onCreate loads the promoter and company IDs from the local database and reads the last known GPS
 * fix, which postData sends as coordinates. The options menu offers Start Day or End Day,
 * depending on the "status" value saved in SharedPreferences. Confirming a choice runs PostTask,
 * which posts the attendance form off the UI thread and, on success, flips the menu title and
 * saves the new status. Logout and Back both offer to turn GPS off in Settings before sending the
 * user to the home screen.
 */
package com.wellerix.dcsm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Dashboard_promoter extends SherlockActivity implements View.OnClickListener {

	private Button products, schemes, order, logout;
	private ActionBar actionbar;
	/**
	 * Preferences named "myPrefs"; this class reads companyname, username, password and status,
	 * and writes keeplogin and status.
	 */
	SharedPreferences myPrefs;
	/**
	 * Filled in onCreate from the promoter table and posted as empid and compid by postData.
	 */
	String promoterid, compid;
	DBAdapter db;
	Bundle extras;
	LocationManager locManager;
	Location location;
	/**
	 * Rounded to six decimal places by updateWithNewLocation; the string copies below are what get
	 * posted.
	 */
	double lat, lng;
	String longitude, latitude;
	private String promoterattendanceurl;
	String responsestr;
	String module = "0";
	Boolean loggedin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_promoter);

		products = (Button) findViewById(R.id.products);
		products.setOnClickListener(this);
		order = (Button) findViewById(R.id.order);
		order.setOnClickListener(this);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);

		actionbar = getSupportActionBar();
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		actionbar.setSubtitle(myPrefs.getString("companyname", "") + " (Promoter)");
		promoterattendanceurl = getString(R.string.promoterattendanceurl);
		db = new DBAdapter(this);
		db.open();
		Cursor pcur = db.fetchAllpromdetail();
		// Each row overwrites the previous values, so the last row wins; with an empty cursor both
		// IDs stay null.
		if (pcur.moveToFirst()) {
			do {
				promoterid = pcur.getString(pcur.getColumnIndex("promoterid"));
				compid = pcur.getString(pcur.getColumnIndex("compid"));
			} while (pcur.moveToNext());
			}

		/* Location Start */
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS updates every 1 ms or 1 m, but the listener's callbacks are empty, so
		// coordinates come only from the last known fix read on the next line. The registration is
		// removed in onDestroy.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, locationListener);
		location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// With GPS off, a dialog sends the user to location settings with request code 1, and
		// onActivityResult then restarts this activity.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			buildAlertMessageNoGps();

		// Location is null when the provider has no prior fix, which leaves longitude and latitude
		// null for any later post.
		updateWithNewLocation(location);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.products:
			Intent myIntent1 = new Intent(getApplicationContext(), Cat.class);
			startActivity(myIntent1);
			break;

		case R.id.schemes:
			Intent myIntent2 = new Intent(getApplicationContext(), Schemes.class);
			startActivity(myIntent2);
			break;

		case R.id.order:
			Intent myIntent3 = new Intent(getApplicationContext(), BookOrdernew.class);
			startActivity(myIntent3);
			break;

		case R.id.logout:
			logout();
			break;
		}
	}

	/**
	 * Clearing keeplogin is committed before any GPS prompt, so it stays cleared whichever way the
	 * user answers.
	 */
	public void logout() {

		SharedPreferences.Editor ed = myPrefs.edit();
		ed.putBoolean("keeplogin", false);
		ed.commit();

		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			buildAlertMessageOffGps();
		else
			exit();

	}

	private void updateWithNewLocation(Location location) {
		String latlongString = "";
		if (location != null) {
			// Example: 12.3456789 × 1,000,000 = 12345678.9, which Math.round turns into 12345679;
			// dividing by 1,000,000 gives 12.345679.
			lat = (double) Math.round(location.getLatitude() * 1000000) / 1000000;
			lng = (double) Math.round(location.getLongitude() * 1000000) / 1000000;

			longitude = String.valueOf(lng);
			latitude = String.valueOf(lat);

			latlongString = "Lat : " + latitude + "\nLong : " + longitude;

		}
	}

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create the menu from the XML file
		if (myPrefs.getString("status", "").equalsIgnoreCase("login")) {
			getSupportMenuInflater().inflate(R.menu.attendancelogout, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.attendancelogin, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;

		switch (item.getItemId()) {
		case R.id.login:
			// The branch is picked from the item's current title, not from preferences; showlist
			// swaps the title after a successful post, so the next tap asks for the opposite
			// action.
			if (item.getTitle().toString().equalsIgnoreCase("START DAY")) {
				confirmationdialogbox("login", item, "Are you sure you want to Start Day?");
			} else {
				confirmationdialogbox("logout", item, "Are you sure you want to End Day?");
			}

			break;

		default:
			success = super.onOptionsItemSelected(item);
			break;
		}

		return success;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the hardware menu key's release; all other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyUp(keyCode, event);
	}

	/**
	 * Takes the action string ("login" or "logout") and the menu item to retitle on success. Any
	 * exception thrown while starting the task is ignored.
	 */
	public void punch(String str, MenuItem v) {
		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		} else
			try {
				new PostTask(Dashboard_promoter.this, str, v).execute();
			} catch (Exception e) {
			}
	}

	/**
	 * Runs on PostTask's background thread. Any failure is rethrown as a RuntimeException, which
	 * doInBackground turns into "error". The response body is stored in responsestr but plays no
	 * part in deciding success.
	 */
	public void postData(String str) {
		// Create a new HttpClient and Post Header
		try {
			URL url = new URL(promoterattendanceurl);
			URLConnection conn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
			System.out.println(1);
			nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
			System.out.println(2);
			nameValuePairs.add(new BasicNameValuePair("empid", promoterid));
			System.out.println(promoterid);
			nameValuePairs.add(new BasicNameValuePair("compid", compid));
			System.out.println(compid);
			// Both branches send purposeid 1; only the details text tells start from end.
			if (str.equals("login")) {
				nameValuePairs.add(new BasicNameValuePair("purposeid", "1"));
				nameValuePairs.add(new BasicNameValuePair("details", "START DAY"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("purposeid", "1"));
				nameValuePairs.add(new BasicNameValuePair("details", "END DAY"));

			}
			// Coordinates are those read in onCreate and may be null if there was no fix.
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = null;

			response = httpclient.execute(httppost);

			HttpEntity ent = response.getEntity();
			responsestr = EntityUtils.toString(ent);
			System.out.println(responsestr);

		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
	}

	public void confirmationdialogbox(final String action, final MenuItem item, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard_promoter.this);
		// The dialog can't be cancelled, so only Yes or No closes it. Yes starts the post before
		// closing the dialog.
		builder.setMessage(msg).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				punch(action, item);
				dialog.cancel();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// Only checks that the system reports an active network; it does not test whether the
		// server can be reached.
		if (networkInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Not cancellable and offers only Yes, so the user leaves it only by opening location
	 * settings.
	 */
	private void buildAlertMessageNoGps() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your GPS seems to be disabled. You need to enable GPS for Geo Tagging").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(i, 1);
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Cancellable, so pressing Back dismisses it without exiting. Yes opens settings with request
	 * code 0, whose return makes onActivityResult call exit; No exits at once.
	 */
	private void buildAlertMessageOffGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Turn Off your GPS to save battery life").setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {

						final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(i, 0);

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						exit();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Finishes this activity, then starts the launcher home screen in a new task, so the app
	 * leaves the foreground.
	 */
	public void exit() {

		// Exit from Application
		finish();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Code 0 comes back from the turn-GPS-off prompt and exits. Code 1 comes back from the
		// enable-GPS prompt and relaunches this activity so onCreate reads the location again.
		// Other codes are ignored.
		switch (requestCode) {
		case 0:
			exit();
			break;
		case 1:
			// try again
			finish();
			startActivity(getIntent());
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate.
		locManager.removeUpdates(locationListener);
	}

	@Override
	public void onBackPressed() {

		// Same path as logout, but keeplogin is left unchanged.
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			buildAlertMessageOffGps();
		else
			exit();

	}

	/**
	 * Runs postData off the UI thread. onPreExecute and onPostExecute run on the UI thread to show
	 * and dismiss the progress dialog and apply the result.
	 */
	class PostTask extends AsyncTask<Object, Void, String> {

		Context mContext;
		ProgressDialog mDialog = null;
		String mstr;
		MenuItem mv;

		PostTask(Context context, String str, MenuItem v) {
			mContext = context;
			mstr = str;
			mv = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(mContext);
			if (mstr.equals("login"))
				mDialog.setMessage("Attendance Start Day...");
			else
				mDialog.setMessage("Attendance End Day...");

			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... args) {
			// Stays "error" unless postData returns without throwing.
			String result = "error";
			try {
				postData(mstr);
				result = "success";
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the indeterminate progress indicator before the dialog is dismissed and the
			// result applied.
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}

		private void showlist(String result) {

			// On success, the saved status becomes mstr, so onCreateOptionsMenu builds the
			// matching menu when the screen is next created. A failure leaves the title and status
			// as they were.
			if (result.equals("success")) {
				System.out.print("done");
				if (mstr.equals("login")) {
					loggedin = true;
					mv.setTitle("END DAY");
				} else {
					loggedin = false;
					mv.setTitle("START DAY");
				}

				SharedPreferences.Editor ed = myPrefs.edit();
				ed.putString("status", mstr);
				ed.commit();

			}

			else {
				Toast.makeText(getApplicationContext(), "Connection Problem", Toast.LENGTH_LONG).show();

			}
		}

	}

}
