/*
 * Shows the company's product categories in a list and opens the subcategory screen for a tapped
 * row. onCreate reads the stored module to choose both the local table that supplies compid and
 * the string resource that holds the category URL. fetchDBCat shows cached rows from cattable, or,
 * when that table is empty, starts GetTask, whose background parse fills three parallel lists from
 * the server's XML. On success displaylist shows those lists and replaces the cached categories,
 * also clearing subcategory and product rows; on failure the screen closes. The refresh menu item
 * always takes the network path.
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
import android.widget.AdapterView.OnItemClickListener;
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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Cat extends SherlockActivity implements
		OnItemClickListener {

	/**
	 * Parallel lists: index j of each describes the same category. They are filled from cattable
	 * or by parsecat, and onItemClick reads catid by list position.
	 */
	private ArrayList<String> catname;
	private ArrayList<String> catid;
	private ArrayList<String> catdesc;

	private String caturl;
	DBAdapter db;
	Cursor c1;

	private ListView cat_list;
	private ActionBar actionbar;
	private String compid;
	String module;
	SharedPreferences myPrefs;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		cat_list = (ListView) findViewById(R.id.listView1);
		
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		
		myPrefs = this.getSharedPreferences("myPrefs",MODE_PRIVATE);
		db = new DBAdapter(this);
		db.open();
		
		// An absent module reads as the empty string; only the five values below choose a table
		// and an endpoint.
		module = myPrefs.getString("module", "");
		if(module.equals("salesrep"))
		{
			c1 = db.fetchAllEmp();
			caturl = getString(R.string.caturl);
		}
		else if(module.equals("distributor"))
		{
			c1 = db.fetchAlldistdetail();
			caturl = getString(R.string.caturldist);
		}
		else if(module.equals("promoter"))
		{
			c1 = db.fetchAllpromdetail();	
			caturl = getString(R.string.caturlpromoter);
		}
		else if(module.equals("dealer"))
		{
			c1 = db.fetchAlldlrdetail();	
			caturl = getString(R.string.caturldealer);
		}
		else if(module.equals("ss"))
		{
			c1 = db.fetchAllssdetail();
			caturl = getString(R.string.caturlss);		
		}
		// Each row overwrites compid, so the last row's value is the one sent; with rows holding 3
		// and then 5, compid ends as 5.
		if (c1.moveToFirst()) {
			do {
				compid = c1.getString(c1.getColumnIndex("compid"));

			} while (c1.moveToNext());
		}

		fetchDBCat();
		cat_list.setOnItemClickListener(this);

	}

	/**
	 * Each cached row triggers one DisplayDBCat call, and every call reloads the whole category
	 * columns, so the list ends the same as after a single call.
	 */
	public void fetchDBCat() {

		Cursor c = db.fetchAllCat();
		// nothing cached yet, load categories from the server
		if (c.getCount() == 0) {

			ParseData();

		} else {

			if (c.moveToFirst()) {
				do {

					DisplayDBCat(c);

				} while (c.moveToNext());
			}
		}
	}

	public void DisplayDBCat(Cursor c) {

		catid = new ArrayList<String>();
		catname = new ArrayList<String>();
		catdesc = new ArrayList<String>();

		catname = db.fetchColumn("cattable", "catname");
		catid = db.fetchColumn("cattable", "catid");
		catdesc = db.fetchColumn("cattable", "catdesc");

		
			SimpleAdapter adapter = new SimpleAdapter(this, catname, catdesc,
					catdesc, "bill");
			cat_list.setAdapter(adapter);
		
	}

	/**
	 * Writes row j from each list together, so catname and catdesc must hold at least as many
	 * entries as catid or get throws IndexOutOfBoundsException.
	 */
	public void insertCat() {
		for (int j = 0; j < catid.size(); j++) {
			db.cat_insert(catid.get(j).toString(), catname.get(j).toString(),
					catdesc.get(j).toString());
		}
	}

	public void ParseData() {
		// Without an active network only a toast is shown, leaving the list empty and the cache
		// untouched.
		if (!isNetworkAvailable()) {

			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				// Any exception thrown while starting the task is discarded.
				new GetTask(this).execute();
			} catch (Exception e) {
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts, whether or not it has finished connecting.
		return activeNetworkInfo != null;
	}

	/**
	 * Runs on GetTask's background thread. It replaces the three lists with new empty ones before
	 * fetching, and turns every failure into a RuntimeException, which doInBackground reports as
	 * "error".
	 */
	private void parsecat() {

		try {

			try {

				catid = new ArrayList<String>();
				catname = new ArrayList<String>();
				catdesc = new ArrayList<String>();

				// Username and password from preferences are URL-encoded as UTF-8 so characters
				// such as & or spaces stay inside their parameter; caturl and compid are appended
				// as they are.
				URL url = new URL(caturl+"?compid="+compid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+
					"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();

				// Child tags are only recorded between a category start tag and its end tag, so
				// catid, catname or description elements elsewhere are ignored.
				boolean insideItem = false;
				xpp.setInput(this.getInputStream(url), "UTF-8");

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					if (eventType == XmlPullParser.START_TAG) {

						if (xpp.getName().equalsIgnoreCase("category")) {

							insideItem = true;

						}

						else if (xpp.getName().equalsIgnoreCase("catid")) {
							if (insideItem) {
								// nextText returns the element's text and leaves the parser on its
								// end tag; for <catid> 12 </catid> inside a category the list
								// gains "12".
								catid.add(xpp.nextText().trim());
							}

						}

						else if (xpp.getName().equalsIgnoreCase("catname")) {
							if (insideItem) {
								catname.add(xpp.nextText().trim());
							}

						} else if (xpp.getName()
								.equalsIgnoreCase("description")) {
							if (insideItem) {
								catdesc.add(xpp.nextText().trim());
							}

						}
					} else if (eventType == XmlPullParser.END_TAG) {

						if (xpp.getName().equalsIgnoreCase("category")) {
							insideItem = false;

						}

					}

					eventType = xpp.next();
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
			}

		} catch (Exception e) {

			// Also catches the RuntimeExceptions thrown just above, so after the message is
			// printed they reach the caller wrapped a second time.
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called on the UI thread after a successful parse. The new lists are shown first; the three
	 * deletes then empty categories, subcategories and products before insertCat stores the new
	 * categories.
	 */
	public void displaylist() {
		SimpleAdapter adapter = new SimpleAdapter(this, catname, catdesc,
				catdesc, "bill");
		cat_list.setAdapter(adapter);

		db.deleteAllCat();
		db.deleteAllSubCat();
		db.deleteAllProd();
		insertCat();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// position indexes catid directly, so it depends on the adapter listing categories in the
		// same order as catid.
		Intent i = new Intent(getApplicationContext(), Subcat.class);
		i.putExtra("catid", catid.get(position).toString());
		startActivity(i);

	}

	public InputStream getInputStream(URL url) {

		try {

			return url.openConnection().getInputStream();

		} catch (IOException e) {

			return null;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Skips the cache check in fetchDBCat, so it always fetches from the server when a network is
	 * available.
	 */
	public void refresh() {
		ParseData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:

			refresh();
			return true;

		case android.R.id.home:
			Intent i = null;
			if(module.equals("salesrep"))
				i = new Intent(this, Dashboard_salesrep.class);
			else if(module.equals("distributor"))
				i = new Intent(this, Dashboard_dist.class);
			else if(module.equals("dealer"))
				i = new Intent(this, Dashboard_dealer.class);
			else if(module.equals("promoter"))
				i = new Intent(this, Dashboard_promoter.class);
			else if(module.equals("ss"))
				i = new Intent(this, Dashboard_ss.class);
			
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true for the menu key release stops the default handling of that key on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	

	
	public void Toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

	}
	
	/**
	 * Shows a progress dialog while parsecat runs off the UI thread, then passes "success" or
	 * "error" to showlist back on the UI thread.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog = null;
		Context mContext;

		GetTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String status = "error";

			try {

				parsecat();
				status = "success";
				return status;
			} catch (Exception e) {

			}
			return status;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			this.showlist(result);
		}

		private void showlist(String result) {
			// On "error" the activity closes without showing a message.
			if (result.equals("success")) {
				displaylist();
			} else {
				Cat.this.finish();
			}
		}
	}

}
