/*
 * Lists the primary payments saved in the local database and uploads them to a server in one
 * batch. onCreate uses the "module" preference to choose which local table supplies the company,
 * branch and related IDs, and which submit URL to post to. It then loads the saved rows into
 * parallel lists that feed the list view. Tapping or long-pressing a row deletes that entry and
 * restarts the screen. The send button checks connectivity and starts GetTask, which calls post()
 * once per row; only when every post succeeds does it delete all saved payments and close the
 * screen.
 */
package com.wellerix.dcsm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.io.IOException;
import java.io.InputStream;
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

public class SavedPrimaryPayments extends SherlockActivity implements
		AdapterView.OnItemClickListener {
	DBAdapter db;
	Cursor c1;
	StringBuilder sb;
	private ListView list;
	private Button send;
	private ActionBar actionbar;
	/**
	 * Parallel column lists filled by DisplayDBPayments; GetTask and the delete handlers read them
	 * by a shared index i, so all must keep the same length and order.
	 */
	private ArrayList<String> dist;
	private ArrayList<String> amount;
	private ArrayList<String> mode;
	private ArrayList<String> latitude;
	private ArrayList<String> longitude;
	private ArrayList<String> distname;
	private ArrayList<String> paymentid;
	private ArrayList<String> ssid;
	private ArrayList<String> emp;
	/**
	 * compid and branchid are read by post() for every upload; empid starts at "0", and the others
	 * stay null when no module branch runs or the chosen table is empty.
	 */
	String empid = "0", compid, distid, branchid, paymenturl;
	/**
	 * Holds the body of the last server reply; post() overwrites it on each call.
	 */
	String responsestr = "Failed";
	SharedPreferences myPrefs;
	String module;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays empty if the module matches none of the three values below; new URL("") then
		// throws in post(), so the upload ends with "Connection Problem".
		paymenturl = "";
		setContentView(R.layout.main);
		list = (ListView) findViewById(R.id.listView1);
		send = (Button) findViewById(R.id.sendorder);
		send.setVisibility(View.VISIBLE);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		db = new DBAdapter(this);
		db.open();
		module = myPrefs.getString("module", "");
		extras = getIntent().getExtras();
		// Each branch loops over every row but only keeps the last one's values, so with several
		// rows the final row's IDs are the ones sent.
		if (module.equals("salesrep")) {
			c1 = db.fetchAllEmp();
			if (c1.moveToFirst()) {
				do {

					empid = c1.getString(c1.getColumnIndex("empid"));
					compid = c1.getString(c1.getColumnIndex("compid"));
					distid = c1.getString(c1.getColumnIndex("distid"));
					branchid = c1.getString(c1.getColumnIndex("branch"));

				} while (c1.moveToNext());
			}
			paymenturl = getString(R.string.primarypaymentsubmit);
		} else if (module.equals("distributor")) {
			c1 = db.fetchAlldistdetail();
			if (c1.moveToFirst()) {
				do {

					compid = c1.getString(c1.getColumnIndex("compid"));
					distid = c1.getString(c1.getColumnIndex("distributorid"));
					branchid = c1.getString(c1.getColumnIndex("branchid"));

				} while (c1.moveToNext());
			}
			paymenturl = getString(R.string.paymentsubmiturldist);
		} else if (module.equals("ss")) {
			c1 = db.fetchAllssdetail();
			if (c1.moveToFirst()) {
				do {

					compid = c1.getString(c1.getColumnIndex("compid"));
					branchid = c1.getString(c1.getColumnIndex("branchid"));

				} while (c1.moveToNext());
			}
			paymenturl = getString(R.string.distpaymentsubmiturlss);
		}

		// Must run after db.open(), because loading the list queries the database.
		fetchDBpayments();
		list.setOnItemClickListener(this);
		// Registering the list makes a long-press call onCreateContextMenu, which offers the
		// Delete item.
		registerForContextMenu(list);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostData();
			}
		});

	}

	/**
	 * On an empty table only a toast is shown and the lists stay null; a later send then fails
	 * inside GetTask's try block and ends as "Connection Problem". Otherwise DisplayDBPayments
	 * runs once per cursor row, but each call rebuilds the lists from whole columns, so the
	 * outcome matches a single call.
	 */
	public void fetchDBpayments() {
		Cursor c;
		c = db.fetchAllPrimaryPayment();
		if (c.getCount() == 0) {
			Toast("There is no saved payment");
		} else {
			if (c.moveToFirst())
				do {
					DisplayDBPayments(c);
				} while (c.moveToNext());
		}

	}

	/**
	 * Replaces each list with a whole column of primarypaymenttable, then binds distributor name,
	 * amount and mode to the list view; the other columns are kept only for upload and deletion.
	 */
	public void DisplayDBPayments(Cursor c) {
		dist = new ArrayList<String>();
		amount = new ArrayList<String>();
		mode = new ArrayList<String>();
		distname = new ArrayList<String>();
		paymentid = new ArrayList<String>();
		ssid = new ArrayList<String>();
		longitude = new ArrayList<String>();
		latitude = new ArrayList<String>();
		emp = new ArrayList<String>();

		paymentid = db.fetchColumn("primarypaymenttable", "_ppaymentid");
		amount = db.fetchColumn("primarypaymenttable", "ppaymentamount");
		mode = db.fetchColumn("primarypaymenttable", "ppaymentmode");
		longitude = db.fetchColumn("primarypaymenttable", "ppaymentlong");
		latitude = db.fetchColumn("primarypaymenttable", "ppaymentlat");
		dist = db.fetchColumn("primarypaymenttable", "ppaymentdist");
		emp = db.fetchColumn("primarypaymenttable", "ppaymentempid");
		distname = db.fetchColumn("primarypaymenttable", "ppaymentdistname");
		ssid = db.fetchColumn("primarypaymenttable", "ppaymentssid");
		SimpleAdapter adapter = new SimpleAdapter(this, distname, amount, mode,
				"savedpayments");
		list.setAdapter(adapter);
	}

	/**
	 * The catch covers only starting the task; errors during the upload happen on the background
	 * thread and are handled in GetTask.
	 */
	public void PostData() {

		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				new GetTask(this).execute();
			} catch (Exception e) {
			}
		}
	}

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// Returns true whenever any active network is reported, without checking that it is
		// actually connected.
		return activeNetworkInfo != null;
	}

	/**
	 * setCancelable(false) forces a Yes or No choice; Yes deletes by the _ppaymentid at the tapped
	 * position and restarts the activity so the lists are reloaded.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete this payment entry?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								db.deletePrimaryPayment(paymentid.get(position)
										.toString());
								refresh();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Sends one payment as a URL-encoded form POST to paymenturl. It includes the stored username
	 * and password, compid and branchid from fields, and the row values passed in. A reply without
	 * "success", or any exception, is rethrown as a RuntimeException, which stops GetTask's loop
	 * at that row.
	 */
	public void post(String distid, String amount, String mode, String long1,
			String lat, String empid, String ssid) {
		URL url;
		URLConnection urlConn;
		try {
			url = new URL(paymenturl);

			urlConn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			// The capacity of 2 is only an initial size; the list grows to hold all eleven pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("username", myPrefs
					.getString("username", "")));
			nameValuePairs.add(new BasicNameValuePair("password", myPrefs
					.getString("password", "")));
			nameValuePairs.add(new BasicNameValuePair("empid", empid));
			nameValuePairs.add(new BasicNameValuePair("compid", compid));
			nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
			nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
			System.out.print(distid);
			nameValuePairs.add(new BasicNameValuePair("ssid", ssid));
			System.out.print(ssid);
			nameValuePairs.add(new BasicNameValuePair("amount", amount));
			nameValuePairs.add(new BasicNameValuePair("mode", mode));
			nameValuePairs.add(new BasicNameValuePair("longitude", long1));
			nameValuePairs.add(new BasicNameValuePair("latitude", lat));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());

			System.out.println(responsestr);
			// This is a substring test, so any reply body containing "success" anywhere counts as
			// accepted.
			if (!responsestr.contains("success"))
				throw new RuntimeException(responsestr);

		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null instead of throwing when the connection or read fails, so callers must check
	 * for null.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Finishing and restarting with the same intent reruns onCreate, which reloads everything from
	 * the database.
	 */
	public void refresh() {

		Intent j = getIntent();
		finish();

		startActivity(j);
	}

	// Shortcut for toast
	public void Toast(String toast) {
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Returns "N/A" for an empty list, otherwise the first element.
	 */
	public String get1stString(ArrayList<String> a) {
		String b;
		if (a.size() == 0)
			b = "N/A";
		else
			b = a.get(0).toString();
		return b;

	}

	// Adding long-press option
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Adds the single "Delete" item only for the payments list; onContextItemSelected matches
		// it by that title.
		if (v.getId() == R.id.listView1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.add("Delete");
		}
	}

	// Selecting context item
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		// info.position is the long-pressed row and indexes paymentid the same way the list
		// adapter does.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getTitle() == "Delete") {
			db.deletePrimaryPayment(paymentid.get(info.position));
			refresh();
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Runs the batch upload off the UI thread, showing a progress dialog from onPreExecute until
	 * onPostExecute.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {

		ProgressDialog mDialog = null;
		Context mContext = null;

		GetTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Sending...");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String a = "error";
			try {
				// Rows are posted in order and the first failure aborts the rest. For example,
				// with 3 rows and row 2 rejected, row 1 has already reached the server, "error" is
				// returned, and all 3 rows stay stored locally.
				for (int i = 0; i < dist.size(); i++)
					post(dist.get(i).toString(), amount.get(i).toString(), mode
							.get(i).toString(), longitude.get(i).toString(),
							latitude.get(i).toString(), emp.get(i).toString(),
							ssid.get(i).toString());

				a = "success";

			} catch (Exception e) {

			}

			return a;
		}

		@Override
		protected void onPostExecute(String a) {

			super.onPostExecute(a);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(a);

		}

		private void showlist(String a) {

			// Only a full success clears the local table and closes the screen; any other result
			// leaves the saved rows in place for another attempt.
			if (a.equals("success")) {
				db.deleteAllPrimaryPayment();
				finish();
			} else {
				Toast("Connection Problem");
			}

		}

	}
}
