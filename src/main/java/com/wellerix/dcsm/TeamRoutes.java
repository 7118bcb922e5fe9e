/*
 * Shows a team's routes for a chosen weekday and opens the dealers of a tapped route. On start it
 * reads the employee or distributor ids from the local database, then either lists the routes
 * cached in allroutetable or downloads them as XML on a background task. The download is parsed
 * into eight parallel lists, written to the cache, and the cache is marked with the "team"
 * preference. The action-bar day list filters those lists into a second, S-prefixed set that backs
 * the list view, and item clicks read from that filtered set whenever it is non-empty.
 */
package com.wellerix.dcsm;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TeamRoutes extends SherlockActivity implements
		AdapterView.OnItemClickListener, ActionBar.OnNavigationListener {
	private ListView list;
	private String routeurl = "";
	private String compid = "0";
	private String empid = "0";
	private String distid = "0";
	private String branchid = "0";
	/**
	 * Placeholder only; onCreate replaces it with the workingdays resource array.
	 */
	private String[] days = new String[7];
	private Boolean selectday = false;
	String module = "";

	/**
	 * Filtered copies rebuilt on every day selection; index i in each of them describes the same
	 * route, and list positions index into them once a day has been chosen.
	 */
	private ArrayList<String> Sroutetitle;
	private ArrayList<String> Srouteid;
	private ArrayList<String> Sroutename;
	private ArrayList<String> Sroutedesc;
	private ArrayList<String> Svisitday;
	private ArrayList<String> Sroutedistid;
	private ArrayList<String> Sroutedistname;
	private ArrayList<String> Srouteempid;

	/**
	 * Full route data from the cache or the download, kept as parallel lists aligned by index.
	 */
	private ArrayList<String> routetitle;
	private ArrayList<String> routeid;
	private ArrayList<String> routename;
	private ArrayList<String> routedesc;
	private ArrayList<String> visitday;
	private ArrayList<String> routedistid;
	private ArrayList<String> routedistname;
	private ArrayList<String> routeempid;

	DBAdapter db;
	Cursor c1;
	private ActionBar actionbar;
	SharedPreferences myPrefs;

	Bundle extras;
	/**
	 * Index of the day to preselect, taken from the launching intent; getInt yields 0 when the key
	 * is absent.
	 */
	int today = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		list = (ListView) findViewById(R.id.listView1);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);

		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");

		db = new DBAdapter(this);
		db.open();

		extras = getIntent().getExtras();
		if (extras != null) {
			today = extras.getInt("today");
		}

		// Each cursor loop overwrites the ids on every row, so with several rows the last one
		// wins; a module other than these two leaves routeurl empty and every id at "0".
		if (module.equals("salesrep")) {
			c1 = db.fetchAllEmp();
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					empid = c1.getString(c1.getColumnIndex("empid"));
					branchid = c1.getString(c1.getColumnIndex("branch"));
				} while (c1.moveToNext());
			}
			routeurl = getString(R.string.teamrouteurl);
		} else if (module.equals("distributor")) {
			c1 = db.fetchAlldistdetail();
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					distid = c1.getString(c1.getColumnIndex("distributorid"));
					branchid = c1.getString(c1.getColumnIndex("branchid"));
				} while (c1.moveToNext());
			}
			routeurl = getString(R.string.teamrouteurldist);
		}

		days = getResources().getStringArray(R.array.workingdays);

		// The navigation entries are the workingdays strings, and the selected position becomes
		// the day filter in onNavigationItemSelected.
		ArrayAdapter adapter2 = new ArrayAdapter<String>(this,
				R.layout.listrow2, R.id.title,
				getResources().getStringArray(R.array.workingdays));

		actionbar.setListNavigationCallbacks(adapter2, this);
		actionbar.setSelectedNavigationItem(today);
		fetchDBRoute();
		list.setOnItemClickListener(this);

	}

	/**
	 * When the cache is used, DisplayDBroutes runs once per cursor row and each run reloads whole
	 * columns, so every run yields the same lists.
	 */
	public void fetchDBRoute() {
		Cursor c = db.fetchAllRoutefromAllRoute();
		// An empty local route table, or one that All routes filled, triggers a network download;
		// otherwise the cached rows are shown without contacting the server.
		if (c.getCount() == 0 | !myPrefs.getString("allroutetable", "").equals("team")) {
			refresh();
		} else {
			if (c.moveToFirst()) {
				do {
					DisplayDBroutes(c);
				} while (c.moveToNext());
			}
		}
	}

	/**
	 * Builds the full lists from whole columns of allroutetable; the passed cursor itself is not
	 * read.
	 */
	public void DisplayDBroutes(Cursor c) {

		routeid = new ArrayList<String>();
		routename = new ArrayList<String>();
		routedesc = new ArrayList<String>();
		visitday = new ArrayList<String>();
		routetitle = new ArrayList<String>();
		routedistid = new ArrayList<String>();
		routedistname = new ArrayList<String>();
		routeempid = new ArrayList<String>();

		routeid = db.fetchColumn("allroutetable", "routeid");
		routename = db.fetchColumn("allroutetable", "routename");
		routedesc = db.fetchColumn("allroutetable", "routedesc");
		visitday = db.fetchColumn("allroutetable", "routeday");
		routedistid = db.fetchColumn("allroutetable", "routedistid");
		routedistname = db.fetchColumn("allroutetable", "routedistname");
		routeempid = db.fetchColumn("allroutetable", "routeempid");

		// Each title is the route name and its description on two lines.
		for (int i = 0; i < routeid.size(); i++) {
			routetitle.add(routename.get(i) + "\n" + routedesc.get(i));
		}
		SimpleAdapter adapter = new SimpleAdapter(TeamRoutes.this, routename,
				routedesc, routedesc, "bill");
		list.setAdapter(adapter);
	}

	/**
	 * Writes one cache row per index j, so every list must be at least as long as routeid; the
	 * preference written afterwards lets fetchDBRoute use the cache next time.
	 */
	public void insertRoute() {
		for (int j = 0; j < routeid.size(); j++) {
			db.allroute_insert(routeid.get(j).toString(), routename.get(j)
					.toString(), routedesc.get(j).toString(), visitday.get(j)
					.toString(), routedistid.get(j).toString(), routedistname
					.get(j).toString(), routeempid.get(j).toString());
		}
		myPrefs.edit().putString("allroutetable", "team").commit();
	}

	/**
	 * Without a network only a toast is shown and the current list stays as it is; any exception
	 * from starting the task is ignored.
	 */
	public void ParseData() {
		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();

		} else {
			try {
				new GetTask(TeamRoutes.this).execute();
			} catch (Exception e2) {
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only checks that an active network exists, not that it is connected.
		return activeNetworkInfo != null;
	}

	/***
	 Downloads the team routes and parses the XML response
	 ***/
	private void parseroute() {
		// Fresh lists, so a refresh replaces the previous data instead of appending to it.
		routeid = new ArrayList<String>();
		routename = new ArrayList<String>();
		routedesc = new ArrayList<String>();
		visitday = new ArrayList<String>();
		routetitle = new ArrayList<String>();
		routedistid = new ArrayList<String>();
		routeempid = new ArrayList<String>();
		routedistname = new ArrayList<String>();
		try {
			// With empid 12, branchid 3 and compid 1 this requests routeurl followed by
			// ?empid=12&branchid=3&compid=1.
			URL url = new URL(routeurl + "?empid=" + empid + "&branchid="
					+ branchid + "&compid=" + compid);

			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();

			pullParserFactory.setNamespaceAware(false);
			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(getInputStream(url), "UTF-8");

			// Child tags are collected only between a route start tag and its end tag, so tags
			// with the same names elsewhere in the response are ignored.
			boolean insideItem = false;

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {

					// Each known tag appends to its own list through nextText, so the lists stay
					// aligned only when every route carries each tag exactly once; two routes
					// where the second lacks day give routeid size 2 but visitday size 1.
					if (parser.getName().equalsIgnoreCase("route")) {
						insideItem = true;
					} else if (parser.getName().equalsIgnoreCase("routeid")) {
						if (insideItem)
							routeid.add(parser.nextText().trim());
					} else if (parser.getName().equalsIgnoreCase("routename")) {
						if (insideItem)
							routename.add(parser.nextText().trim());
					} else if (parser.getName().equalsIgnoreCase("description")) {
						if (insideItem)
							routedesc.add(parser.nextText().trim());
					} else if (parser.getName().equalsIgnoreCase("day")) {
						if (insideItem)
							visitday.add(parser.nextText().trim());
					} else if (parser.getName()
							.equalsIgnoreCase("distributorid")) {
						if (insideItem)
							routedistid.add(parser.nextText().trim());
					} else if (parser.getName().equalsIgnoreCase(
							"distributorname")) {
						if (insideItem)
							routedistname.add(parser.nextText().trim());
					} else if (parser.getName().equalsIgnoreCase("empid")) {
						if (insideItem)
							routeempid.add(parser.nextText().trim());
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase("route")) {
						insideItem = false;
					}
				}
				// Advances to the next event; END_DOCUMENT ends the loop.
				eventType = parser.next();
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			// Every parse failure is rethrown, so doInBackground reports "error".
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}

	public void displaylist() {

		// Runs on the UI thread from onPostExecute after parseroute has filled the full lists.
		for (int i = 0; i < routeid.size(); i++) {
			routetitle.add(routename.get(i) + "\n" + routedesc.get(i));
		}
		SimpleAdapter adapter = new SimpleAdapter(TeamRoutes.this, routename,
				routedesc, routedesc, "bill");
		list.setAdapter(adapter);
		// Re-applies the currently selected day, so the view ends up showing the filtered set
		// rather than every route.
		onNavigationItemSelected(actionbar.getSelectedNavigationIndex(), 0);
		// Old rows are deleted before inserting, so the cache holds only this download.
		db.deleteAllRoutefromAllRoute();
		insertRoute();
	}

	/**
	 * Position indexes the filtered lists when they hold any route, otherwise the full lists; the
	 * chosen route's ids and distributor name go to Dealers with alldealer set.
	 */
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Intent i = new Intent(getApplicationContext(), Dealers.class);
		if (Srouteid.size() > 0) {

			i.putExtra("routeid", Srouteid.get(position).toString());
			i.putExtra("distid", Sroutedistid.get(position).toString());
			i.putExtra("distname", Sroutedistname.get(position).toString());
			i.putExtra("empid", Srouteempid.get(position).toString());
		} else {
			i.putExtra("routeid", routeid.get(position).toString());
			i.putExtra("distid", routedistid.get(position).toString());
			i.putExtra("distname", routedistname.get(position).toString());
			i.putExtra("empid", routeempid.get(position).toString());
		}
		i.putExtra("alldealer", true);
		startActivity(i);
	}

	/**
	 * Returns null instead of throwing when the connection cannot be opened.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Downloads and parses off the UI thread, then shows the result or closes the activity.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		Context mContext;
		ProgressDialog mDialog = null;

		GetTask(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {

			super.onPreExecute();
			// Created here on the UI thread and dismissed in onPostExecute, so it stays up for the
			// whole download.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = "error";
			try {
				// parseroute rethrows a failed download or parse, so the result then stays "error".
				parseroute();
				result = "success";
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}

		private void showlist(String result) {
			// Any failure closes the activity instead of showing an empty list.
			if (result.equals("success")) {
				displaylist();

			} else {
				finish();

			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void refresh() {
		// The cache is cleared by displaylist only once the download has succeeded.
		ParseData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		Intent intent = null;
		switch (item.getItemId()) {
		// respond to menu item selection
		case R.id.menu_refresh:
			// Fetches again from the server whatever the cache holds.
			refresh();
			break;
		case android.R.id.home:
			// Home goes to the dashboard that matches the stored module.
			if (module.equals("salesrep")) {
				intent = new Intent(this, Dashboard_salesrep.class);
			} else if (module.equals("distributor")) {
				intent = new Intent(this, Dashboard_dist.class);
			} else if (module.equals("dealer")) {
				intent = new Intent(this, Dashboard_dealer.class);
			} else if (module.equals("promoter")) {
				intent = new Intent(this, Dashboard_promoter.class);
			} else if (module.equals("ss")) {
				intent = new Intent(this, Dashboard_ss.class);
			}
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) { // swallow the hardware menu key
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Shows txt as a long toast.
	 */
	public void Toast(String txt) {
		Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectday = true;
		Srouteid = new ArrayList<String>();
		Sroutename = new ArrayList<String>();
		Sroutedesc = new ArrayList<String>();
		Svisitday = new ArrayList<String>();
		Sroutetitle = new ArrayList<String>();
		Sroutedistid = new ArrayList<String>();
		Sroutedistname = new ArrayList<String>();
		Srouteempid = new ArrayList<String>();
		// Position 3 gives filter "3", which keeps a route whose day value is "1,3" because the
		// match is a substring test; position 0 gives an empty filter, which every value contains.
		String filter = String.valueOf(itemPosition);

		// position 0 shows the routes of every day
		if (filter.equalsIgnoreCase("0")) {
			filter = "";
		}
		// The full lists are null until a cache load or download has run, so nothing is added
		// before then.
		if (routeid != null && routeid.size() > 0) {
			for (int i = 0; i < routeid.size(); i++) {
				if (visitday.get(i).toString().contains(filter)) {

					Srouteid.add(routeid.get(i));
					Sroutename.add(routename.get(i));
					Sroutedesc.add(routedesc.get(i));
					Svisitday.add(visitday.get(i));
					Sroutedistid.add(routedistid.get(i));
					Sroutedistname.add(routedistname.get(i));
					Sroutetitle
							.add(routename.get(i) + "\n" + routedesc.get(i));
					Srouteempid.add(routeempid.get(i));
				}
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(TeamRoutes.this, Sroutename,
				Sroutedesc, Sroutedesc, "bill");
		list.setAdapter(adapter);

		// An empty result still replaces the adapter, so the list is cleared as well as the toast
		// shown.
		if (Srouteid.size() == 0) {
			Toast("no route of this day");
		}

		return false;
	}

}
