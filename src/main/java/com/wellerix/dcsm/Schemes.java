/*
 * Lists the sales schemes for the logged-in user's module, using the local database when it has
 * rows and the server otherwise. onCreate picks a user table and scheme URL from the "module"
 * preference, takes the company id from that table, then requires a downloaded product catalog
 * before going on. A download runs in GetTask: parsescheme fills parallel lists on the background
 * thread, and displaylist then turns dates into integers, maps product ids to names, shows the
 * list and replaces the stored schemes. All the lists share one index, so position i in each
 * belongs to the same scheme, and item clicks open SchemeDetail with that scheme's values.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Schemes extends SherlockActivity implements OnItemClickListener {

	private TextView header;
	private ActionBar actionbar;
	/**
	 * Parallel lists indexed by scheme position; dbprodid and dbprodname hold the catalog's
	 * sub-product ids and names, also matched by index.
	 */
	private ArrayList<String> schemeid, scheme, productid, description, status, productname, startdt, enddt, dbprodid, dbprodname;
	/**
	 * Dates stored as integers in yyyyMMdd digit form, with 0 standing for a missing or dash-free
	 * date.
	 */
	private ArrayList<Integer> startdtInt, enddtInt;
	private ListView list;
	private String schemeurl, compid;
	DBAdapter db;
	Cursor c1;
	String module = "salesrep";
	Bundle extras;
	SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		productname = new ArrayList<String>();

		header = (TextView) findViewById(R.id.header);
		header.setText("Schemes");

		list = (ListView) findViewById(R.id.listView1);

		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setSubtitle("(N/A - Download Products)");
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

		db = new DBAdapter(this);
		db.open();
		dbprodid = new ArrayList<String>();
		dbprodname = new ArrayList<String>();

		// Overwrites the field's "salesrep" default with the stored preference, or "" when none is
		// stored.
		module = myPrefs.getString("module", "");

		// Getting the data from the intent
		extras = getIntent().getExtras();
		// Each module reads a different user table and scheme URL; for any other module value c1
		// stays null and schemeurl is left unset.
		if (module.equals("salesrep")) {
			c1 = db.fetchAllEmp();
			schemeurl = getString(R.string.schemeurl);
		} else if (module.equals("distributor")) {
			c1 = db.fetchAlldistdetail();
			schemeurl = getString(R.string.schemeurldist);
		} else if (module.equals("dealer")) {
			c1 = db.fetchAlldlrdetail();
			schemeurl = getString(R.string.schemeurldealer);
		} else if (module.equals("ss")) {
			c1 = db.fetchAllssdetail();
			schemeurl = getString(R.string.schemeurlss);
		}
		// The loop keeps overwriting compid, so with several rows the last row's company id is the
		// one used.
		if (c1 != null && c1.moveToFirst()) {
			do {
				compid = c1.getString(c1.getColumnIndex("compid"));
			} while (c1.moveToNext());
		}

		checkProdCatalog();

		// for itemclicklistener
		list.setOnItemClickListener(this);
	}

	// to check if the product catalogue is downloaded or not
	public void checkProdCatalog() {
		// Both columns are read from the same table, so index j in dbprodid matches index j in
		// dbprodname.
		dbprodid = db.fetchColumn("subprodtable", "spid");
		dbprodname = db.fetchColumn("subprodtable", "spname");
		if (dbprodid.size() == 0) {
			Alert();
		} else {
			fetchDBScheme();
		}
	}

	// to fetch schemes from the local db
	public void fetchDBScheme() {
		Cursor c = db.fetchAllSchemes();
		// An empty scheme table triggers a server download; otherwise the stored rows are shown
		// without any network access.
		if (c.getCount() == 0) {
			ParseData();
		} else {
			if (c.moveToFirst()) {
				do {
					// Each call reloads every column of the scheme table and rebuilds the adapter,
					// so the cursor rows only decide how many times this runs.
					DisplayDBScheme(c);
				} while (c.moveToNext());
			}
		}
	}

	// to display when data is present locally
	public void DisplayDBScheme(Cursor c) {
		schemeid = new ArrayList<String>();
		scheme = new ArrayList<String>();
		productid = new ArrayList<String>();
		startdtInt = new ArrayList<Integer>();
		enddtInt = new ArrayList<Integer>();
		description = new ArrayList<String>();
		status = new ArrayList<String>();

		startdt = new ArrayList<String>();
		enddt = new ArrayList<String>();
		productname = new ArrayList<String>();

		// Fetching data from DB into ArrayList
		schemeid = db.fetchColumn("schemetable", "schemeid");
		scheme = db.fetchColumn("schemetable", "schemename");
		productid = db.fetchColumn("schemetable", "schprodid");
		startdtInt = db.fetchColumnInt("schemetable", "schstartdt");
		enddtInt = db.fetchColumnInt("schemetable", "schenddt");
		description = db.fetchColumn("schemetable", "schdesc");
		status = db.fetchColumn("schemetable", "schstatus");

		// Converting the date format to dd-MM-yyyy
		for (int i = 0; i < schemeid.size(); i++) {
			startdt.add(getconvertdate(Integer.toString(startdtInt.get(i))));
			enddt.add(getconvertdate(Integer.toString(enddtInt.get(i))));
		}

		// Initializing the list of productname
		for (int i = 0; i < productid.size(); i++) {
			// Each product starts as "N/A", and the inner loop replaces it with the catalog name;
			// if an id appears twice in the catalog, the later match wins.
			productname.add("N/A");
			for (int j = 0; j < dbprodid.size(); j++) {
				if (productid.get(i).equals(dbprodid.get(j))) {
					productname.set(i, dbprodname.get(j));
				}
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(Schemes.this, productname, enddt, scheme, "scheme");
		list.setAdapter(adapter);
	}

	// method to insert data in the local DB
	public void insertScheme() {
		// Relies on every list being at least as long as schemeid and on startdtInt and enddtInt
		// already being filled, which displaylist does before calling this.
		for (int j = 0; j < schemeid.size(); j++) {
			db.sch_insert(schemeid.get(j).toString(), scheme.get(j).toString(), productid.get(j).toString(), startdtInt.get(j), enddtInt.get(j), description.get(j).toString(), status.get(j).toString());
		}
	}

	// Initialising the GetTask
	public void ParseData() {
		if (!isNetworkAvailable()) {
			// Without a network the user only gets a toast; the list stays as it was.
			Toast.makeText(getApplicationContext(), "Please check internet connection or press the Refresh button on the right-top corner of screen", Toast.LENGTH_LONG).show();
		} else {
			try {
				// A new GetTask is created on each call, since an AsyncTask instance can be
				// executed only once.
				new GetTask(Schemes.this).execute();
			} catch (Exception e) {
			}
		}
	}

	// To check for network availability
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Only checks that an active network exists; it does not test that the network is
		// connected.
		return activeNetworkInfo != null;
	}

	// AsyncTask to handle background processing
	class GetTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog = null;
		Context mContext;

		GetTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog covers the whole
			// download.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String var = "error";
			try {
				// Any exception from parsing is swallowed here and reported as "error", which
				// onPostExecute turns into closing the activity.
				parsescheme();
				var = "success";
			} catch (Exception e) {
			}
			return var;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// onPostExecute runs on the UI thread, so the dialog can be dismissed and the list
			// updated directly.
			mDialog.dismiss();
			showlist(result);
		}

		private void showlist(String result) {
			if (result.equals("success")) {
				displaylist();
			} else {
				// A failed download closes the screen rather than showing an empty list.
				finish();
			}
		}
	}

	// to process the xml data
	private void parsescheme() {
		URL url;
		try {
			try {
				// Fresh lists are created on the background thread before parsing, so a refresh
				// never appends to the previous download's data.
				schemeid = new ArrayList<String>();
				scheme = new ArrayList<String>();
				productid = new ArrayList<String>();
				startdt = new ArrayList<String>();
				enddt = new ArrayList<String>();
				description = new ArrayList<String>();
				status = new ArrayList<String>();

				productname = new ArrayList<String>();

				startdtInt = new ArrayList<Integer>();
				enddtInt = new ArrayList<Integer>();

				// Username and password are URL-encoded as UTF-8 so that spaces and symbols in
				// them survive as query parameters.
				url = new URL(schemeurl + "?compid=" + compid + "&username=" + URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8") + "&password=" + URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
				XmlPullParserFactory parserFactory;
				parserFactory = XmlPullParserFactory.newInstance();
				parserFactory.setNamespaceAware(false);
				XmlPullParser parser = parserFactory.newPullParser();
				parser.setInput(getInputStream(url), "UTF-8");
				// Child tags are recorded only between a scheme start tag and its end tag, so
				// same-named tags elsewhere in the document are ignored.
				boolean insideItem = false;

				// Returns the type of current event: START_TAG, END_TAG, etc..
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {

						if (parser.getName().equalsIgnoreCase("scheme")) {
							insideItem = true;
						} else if (parser.getName().equalsIgnoreCase("schemeid")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next call to next moves past it.
							if (insideItem)
								schemeid.add(parser.nextText().trim());
						} else if (parser.getName().equalsIgnoreCase("schemename")) {
							if (insideItem)
								scheme.add(parser.nextText().trim());
						} else if (parser.getName().equalsIgnoreCase("productid")) {
							if (insideItem)
								productid.add(parser.nextText().trim());
						} else if (parser.getName().equalsIgnoreCase("startdate")) {
							if (insideItem)
								startdt.add(parser.nextText().trim());
						} else if (parser.getName().equalsIgnoreCase("enddate")) {
							if (insideItem)
								enddt.add(parser.nextText().trim());
						} else if (parser.getName().equalsIgnoreCase("description")) {
							if (insideItem)
								description.add(parser.nextText().trim());
						} else if (parser.getName().equalsIgnoreCase("status")) {
							if (insideItem)
								status.add(parser.nextText().trim());
						}
					} else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("scheme")) {
						insideItem = false;
					}
					eventType = parser.next();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Each checked failure is wrapped in a RuntimeException so that doInBackground's
				// catch sees it and returns "error".
				throw new RuntimeException(e);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			// The outer catch also receives the RuntimeExceptions thrown just above and wraps them
			// again, so every failure leaves this method as an exception.
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}

	public void displaylist() {
		// Storing the date as Integer: removed dashes
		for (int i = 0; i < schemeid.size(); i++) {
			// A server date like yyyy-MM-dd has its dashes removed and is parsed as an int in
			// yyyyMMdd form; an empty date or one without a dash is stored as 0.
			boolean hasstartdt = startdt.get(i).length() > 0;
			if (startdt.get(i).toString().contains("-") & hasstartdt) {
				startdtInt.add(Integer.parseInt(startdt.get(i).toString().replace("-", "")));
			} else {
				startdtInt.add(0);
			}

			boolean hasenddt = enddt.get(i).length() > 0;
			if (enddt.get(i).toString().contains("-") & hasenddt) {
				enddtInt.add(Integer.parseInt(enddt.get(i).toString().replace("-", "")));
			} else {
				enddtInt.add(0);
			}
		}

		// Initializing the list of productname
		for (int i = 0; i < productid.size(); i++) {
			productname.add("N/A");
			for (int j = 0; j < dbprodid.size(); j++) {
				if (productid.get(i).equals(dbprodid.get(j))) {
					productname.set(i, dbprodname.get(j));
				}
			}
		}

		// On this path enddt still holds the server's text, not the dd-MM-yyyy form used when
		// loading from the database.
		SimpleAdapter adapter = new SimpleAdapter(Schemes.this, productname, enddt, scheme, "scheme");
		list.setAdapter(adapter);

		// Clearing the table before inserting makes the stored schemes match the latest download
		// exactly.
		db.deleteAllSchemes();
		insertScheme();
	}

	// OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent i = new Intent(getApplicationContext(), SchemeDetail.class);

		// arg2 is the clicked row's position, which indexes every parallel list; "type" set to
		// "scheme" sends SchemeDetail down its scheme branch.
		i.putExtra("id", scheme.get(arg2).toString());
		i.putExtra("name", productname.get(arg2).toString());
		i.putExtra("startdt", startdt.get(arg2).toString());
		i.putExtra("enddt", enddt.get(arg2).toString());
		i.putExtra("status", status.get(arg2).toString());
		i.putExtra("desc", description.get(arg2).toString());
		i.putExtra("type", "scheme");
		startActivity(i);
	}

	// Open the URL as an InputStream
	public InputStream getInputStream(URL url) {
		InputStream in = null;
		try {
			in = url.openConnection().getInputStream();
		} catch (IOException e) {
		}
		return in;
	}

	// to convert the date into dd-MM-yyyy format
	public String getconvertdate(String date) {
		DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
		inputFormat.setLenient(true);
		DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		outputFormat.setLenient(true);
		Date date1 = new Date();
		try {
			// If parsing throws, date1 keeps the current time from new Date(), so the current date
			// is shown instead.
			date1 = inputFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputFormat.format(date1);
	}

	// custom toast function
	public void Toast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	// method to refresh data from server
	public void refresh() {
		ParseData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;
		switch (item.getItemId()) {
		case android.R.id.home:
			i = null;
			// Home goes to the dashboard of the stored module, which also covers "promoter", a
			// module that onCreate has no table for.
			if (module.equals("salesrep")) {
				i = new Intent(Schemes.this, Dashboard_salesrep.class);
			} else if (module.equals("distributor")) {
				i = new Intent(Schemes.this, Dashboard_dist.class);
			} else if (module.equals("dealer")) {
				i = new Intent(Schemes.this, Dashboard_dealer.class);
			} else if (module.equals("promoter")) {
				i = new Intent(Schemes.this, Dashboard_promoter.class);
			} else if (module.equals("ss")) {
				i = new Intent(Schemes.this, Dashboard_ss.class);
			}
			startActivity(i);
			break;
		case R.id.menu_refresh:
			refresh();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// swallow the hardware menu key
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// asks the user to download the product catalog first
	private void Alert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please download product catalog first").setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog,
					final int id) {
				// The activity is finished before the catalog screen starts, so going back from
				// there does not return to this dialog.
				finish();
				Intent i = new Intent(getApplicationContext(), Cat.class);
				startActivity(i);
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the first element, or "N/A" for an empty list.
	 */
	public String get1stString(ArrayList<String> list) {
		String value;
		if (list.size() == 0) {
			value = "N/A";
		} else {
			value = list.get(0).toString();
		}
		return value;
	}

	/**
	 * Returns the first element, or 0 for an empty list.
	 */
	public Integer get1stInt(ArrayList<Integer> list) {
		Integer value = 0;
		if (list.size() == 0) {
			value = 0;
		} else {
			value = list.get(0);
		}
		return value;
	}
}
