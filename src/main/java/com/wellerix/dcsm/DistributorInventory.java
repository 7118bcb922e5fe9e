/*
 * Shows one distributor's product stock in a list. The stock comes from the local database when
 * rows for that distributor exist, and otherwise is downloaded as XML from a configured URL.
 * onCreate loads the locally stored product catalogue, reads the distributor id from the launching
 * intent and calls fetchDBInventory. A download runs in GetTask: parsedist fills prodid and qty
 * off the UI thread, then displaylist runs on the UI thread to map ids to catalogue names, show
 * them and replace the distributor's stored rows. The search box filters prodname and qty
 * together, so those lists must stay index-aligned.
 */
package com.wellerix.dcsm;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DistributorInventory extends SherlockActivity implements
		OnItemClickListener {

	/**
	 * distid stays "0" when the intent carries no extras; disturl is filled from a string resource
	 * in onCreate.
	 */
	private String disturl = "", distid = "0", distname = "";
	private ListView list;
	/**
	 * Parallel lists for the current distributor: index i in each describes the same product, and
	 * they back both the list view and the search suggestions.
	 */
	private ArrayList<String> prodid, prodname, qty;
	DBAdapter db;
	/**
	 * Whole-table columns of the inventory table, read one column at a time so that index i is the
	 * same row in all four.
	 */
	private ArrayList<String> allprodid, allprodname, allqty, alldistid;
	SharedPreferences myPrefs;
	private String module = "";
	/**
	 * Columns of the local product table, fetched in the same order so that index i refers to one
	 * product.
	 */
	private ArrayList<String> dbprodid, dbprodname, dbprodsku, dbprodcolor,
			dbprodsize, dbprodpacking;
	/**
	 * Display names indexed like dbprodid, used by displaylist to name downloaded product ids.
	 */
	private ArrayList<String> proddetailname;
	private TextView header;
	private ActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		header = (TextView) findViewById(R.id.header);
		header.setText("Distributor Inventory");

		list = (ListView) findViewById(R.id.listView1);

		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setSubtitle("(N/A - Download Products)");

		// module decides which dashboard the home button opens.
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");
		disturl = getString(R.string.distinventoryurl);

		/** Available Products in Database ------ */
		db = new DBAdapter(this);
		db.open();

		dbprodid = new ArrayList<String>();
		dbprodname = new ArrayList<String>();
		dbprodsku = new ArrayList<String>();
		dbprodcolor = new ArrayList<String>();
		dbprodsize = new ArrayList<String>();
		dbprodpacking = new ArrayList<String>();
		proddetailname = new ArrayList<String>();

		dbprodid.addAll(db.fetchColumn("subprodtable", "spid"));
		dbprodname.addAll(db.fetchColumn("subprodtable", "spname"));
		dbprodsku.addAll(db.fetchColumn("subprodtable", "sku"));
		dbprodcolor.addAll(db.fetchColumn("subprodtable", "color"));
		dbprodsize.addAll(db.fetchColumn("subprodtable", "size"));
		dbprodpacking.addAll(db.fetchColumn("subprodtable", "packing"));

		// With no stored products, a single placeholder keeps the lookup lists non-empty; only id
		// and name get it, so the sku, color, size and packing lists stay empty.
		if (dbprodid.size() == 0) {
			dbprodid.add("0");
			dbprodname.add("No Product");
		}

		if (dbprodid.size() > 0) {
			// Copies names in order so proddetailname lines up index for index with dbprodid.
			for (int i = 0; i < dbprodid.size(); i++) {
				proddetailname.add(dbprodname.get(i).toString());
			}

		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the extras lack either key, Bundle.getString leaves the field null.
			distid = extras.getString("distid");
			distname = extras.getString("distname");
			actionbar.setTitle(distname);
		}
		fetchDBInventory();
		list.setOnItemClickListener(this);
	}

	/**
	 * Chooses between local and remote data: no inventory rows for distid starts a download,
	 * otherwise stored rows are shown. DisplayDBInventory is called once per cursor row, and each
	 * call rebuilds the same list from the whole table.
	 */
	public void fetchDBInventory() {
		Cursor countcur = db.checkTableEmptyOrNot("distinventorytable",
				"dstprodid", "distributorid", distid);
		if (countcur.getCount() == 0) {
			ParseData();
		} else {
			if (countcur.moveToFirst()) {
				do {
					DisplayDBInventory(countcur);
				} while (countcur.moveToNext());
			}
		}
	}

	/**
	 * Rebuilds prodid, prodname and qty by reading the whole inventory table and keeping the rows
	 * whose distributorid equals distid; the cursor argument is not read. Example: rows with
	 * distributor ids "3", "5", "3" and distid "3" keep rows 0 and 2, in that order.
	 */
	public void DisplayDBInventory(Cursor cur) {

		allprodid = new ArrayList<String>();
		allprodname = new ArrayList<String>();
		allqty = new ArrayList<String>();
		prodid = new ArrayList<String>();
		prodname = new ArrayList<String>();
		qty = new ArrayList<String>();
		ArrayList<String> inventoryentry = new ArrayList<String>();

		allprodid = db.fetchColumn("distinventorytable", "dstprodid");
		allprodname = db.fetchColumn("distinventorytable", "dstprodname");
		allqty = db.fetchColumn("distinventorytable", "dstprodqty");
		alldistid = db.fetchColumn("distinventorytable", "distributorid");

		for (int i = 0; i < allprodid.size(); i++) {
			if (alldistid.get(i).equals(distid)) {
				prodid.add(allprodid.get(i));
				prodname.add(allprodname.get(i));
				qty.add(allqty.get(i));
			}
		}

		if (prodid.size() > 0) {
			for (int i = 0; i < prodid.size(); i++) {
				inventoryentry.add(prodname.get(i) + " (Qty - " + qty.get(i)
						+ ")");
			}
		}
		orderAdapter adapter = new orderAdapter(this, prodname, qty, qty,
				"inventory");
		list.setAdapter(adapter);
	}

	/**
	 * Writes one inventory row per entry of prodid, tagged with distid; prodname and qty must be
	 * at least as long as prodid, which parsedist's qty padding and displaylist's one-name-per-id
	 * step ensure.
	 */
	public void insertInventory() {

		for (int j = 0; j < prodid.size(); j++)/* Update Inventory Table */{
			db.distinventory_insert("", prodid.get(j).toString(), prodname.get(
					j).toString(), qty.get(j).toString(), distid);
		}

	}

	/**
	 * The background task starts only when a network is reported; otherwise a toast is shown and
	 * the list is left as it was.
	 */
	public void ParseData() {
		if (!isNetworkAvailable()) {
			Toast("Please check internet connection");
		} else {
			try {
				new GetTask(this).execute();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Any active network counts, because only a null check is made, not whether it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net = con.getActiveNetworkInfo();
		if (net != null)
			return true;
		else
			return false;
	}

	/**
	 * Runs on GetTask's background thread. It builds the request from distid and the stored
	 * username and password, each URL-encoded as UTF-8, and fills prodid and qty from product
	 * elements. Every failure is rethrown as RuntimeException, which doInBackground catches and
	 * reports as "error".
	 */
	private void parsedist() {
		try {
			prodid = new ArrayList<String>();
			prodname = new ArrayList<String>();
			qty = new ArrayList<String>();

			URL url = new URL(disturl + "?distid=" + distid + "&username="
					+ URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8") + "&password="
					+ URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(getInputStream(url), "UTF-8");
			// productid and qty tags are taken only between a product start tag and its end tag.
			boolean insideItem = false;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					if (xpp.getName().equalsIgnoreCase("product")) {
						insideItem = true;

					} else if (xpp.getName().equalsIgnoreCase("productid")) {
						if (insideItem)
							prodid.add(xpp.nextText().trim());

					} else if (xpp.getName().equalsIgnoreCase("qty")) {
						if (insideItem)
							qty.add(xpp.nextText().trim());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Pads qty with "0" when a product had no qty tag, so qty stays aligned with
					// prodid. Example: a product holding only productid 7 gives prodid ["7"] and
					// qty ["0"].
					if (xpp.getName().equalsIgnoreCase("product")) {
						insideItem = false;
						if (qty.size() < prodid.size())
							qty.add("0");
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
		} catch (Exception e2) {
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e2);
		}
	}

	/**
	 * Runs on the UI thread after a successful parse; prodname was emptied by parsedist, so adding
	 * one entry per id aligns it with prodid. Example: id "12" matching dbprodid index 3 takes
	 * proddetailname[3]; an id with no match stays "Product N/A". With duplicate catalogue ids the
	 * last match wins.
	 */
	public void displaylist() {

		ArrayList<String> inventoryentry = new ArrayList<String>();
		for (int i = 0; i < prodid.size(); i++) {
			prodname.add("Product N/A");
			for (int j = 0; j < dbprodid.size(); j++) {
				if (prodid.get(i).equals(dbprodid.get(j))) {
					prodname.set(i, proddetailname.get(j));
				}
			}
		}
		for (int i = 0; i < prodid.size(); i++) {
			inventoryentry.add(prodname.get(i) + " (Qty - " + qty.get(i) + ")");
		}
		orderAdapter adapter = new orderAdapter(this, prodname, qty, qty,
				"inventory");
		list.setAdapter(adapter);
		// Deleting first means a refresh replaces this distributor's stored rows instead of
		// appending to them.
		db.deleteDistributorInventory(distid);
		insertInventory();
	}

	/**
	 * Returns null when the connection or its stream cannot be opened.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.searchview, menu);

		// The search listener is set up only on API 11 or later; older devices get the menu
		// without it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.search)
					.getActionView();
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(new OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					showsearchresult(query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String query) {
					showsearchresult(query);
					// Suggestions are rebuilt on every keystroke as well as on submit.
					return false;
				}

				// Case-insensitive substring filter over prodname, keeping matching quantities
				// alongside. The MatrixCursor gets one row per match with its position as _ID, and
				// the adapter receives both the cursor and the filtered lists.
				private void showsearchresult(String query) {
					ArrayList<String> prodname1, qty1;
					prodname1 = new ArrayList<String>();
					qty1 = new ArrayList<String>();
					for (int i = 0; i < prodname.size(); i++) {
						if (prodname.get(i).toLowerCase()
								.contains(query.toLowerCase())) {
							prodname1.add(prodname.get(i));
							qty1.add(qty.get(i));
						}
					}
					String[] columns = new String[] { BaseColumns._ID, "name",
							"qty" };
					Object[] temp = new Object[] { 0, "default", "0" };
					MatrixCursor cursor = new MatrixCursor(columns);
					for (int i = 0; i < prodname1.size(); i++) {
						temp[0] = new Integer(i);
						temp[1] = prodname1.get(i);
						temp[2] = qty1.get(i);
						cursor.addRow(temp);
					}
					SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
					SearchView searchView = (SearchView) menu.findItem(
							R.id.search).getActionView();
					SearchboxAdapter adapter = new SearchboxAdapter(
							DistributorInventory.this, cursor, prodname1, qty1);
					searchView.setSuggestionsAdapter(adapter);

				}
			});

		}
		return true;
	}

	/**
	 * Suggestion adapter that takes text from the lists by cursor position rather than from cursor
	 * columns, relying on the cursor rows being in list order, as showsearchresult builds them.
	 */
	class SearchboxAdapter extends CursorAdapter {
		private List<String> namelist;
		private List<String> qtylist;

		private TextView name;
		private TextView qty;
		private TextView title;

		public SearchboxAdapter(Context context, Cursor cursor,
				List<String> productname, List<String> productqty) {
			super(context, cursor, false);
			this.namelist = productname;
			this.qtylist = productqty;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.title)).setText(namelist.get(cursor.getPosition()));
			((TextView) view.findViewById(R.id.qty)).setText("Qty-" + qtylist.get(cursor.getPosition()));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// name, title and qty hold only the most recently inflated row's views; bindView looks
			// its views up again for each row.
			View v = inflater.inflate(R.layout.searchadapterow, parent, false);
			name = (TextView) v.findViewById(R.id.title);
			title = (TextView) v.findViewById(R.id.title1);
			qty = (TextView) v.findViewById(R.id.qty);

			title.setVisibility(View.GONE);

			name.setTypeface(Typeface.DEFAULT);
			qty.setTypeface(Typeface.DEFAULT);

			return v;
		}
	}

	/**
	 * Refresh always downloads, even when stored rows exist.
	 */
	public void refresh() {
		ParseData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent in = null;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			break;

		case android.R.id.home:

			// Home opens the dashboard that matches the stored module.
			if (module.equals("salesrep")) {
				in = new Intent(this, Dashboard_salesrep.class);
			} else if (module.equals("distributor")) {
				in = new Intent(this, Dashboard_dist.class);
			} else if (module.equals("dealer")) {
				in = new Intent(this, Dashboard_dealer.class);
			} else if (module.equals("promoter")) {
				in = new Intent(this, Dashboard_promoter.class);
			} else if (module.equals("ss")) {
				in = new Intent(this, Dashboard_ss.class);
			}

			startActivity(in);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Consumes the menu key release so it gets no default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void Toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns "Product N/A" for an empty list, otherwise the first element.
	 */
	public String get1stString(ArrayList<String> a) {
		String value = "";
		if (a.size() == 0) {
			value = "Product N/A";
		} else {
			value = a.get(0).toString();
		}
		return value;
	}

	/**
	 * Shows a progress dialog, runs parsedist in the background, then on the UI thread dismisses
	 * the dialog and either displays the list or shows a toast, based on the returned "success" or
	 * "error" string.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		Context mContext;

		GetTask(Context context) {
			mContext = context;
		}

		ProgressDialog mDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// result stays "error" whenever parsedist throws.
			String result = "error";
			try {
				parsedist();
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
			if (result.equals("success")) {
				displaylist();
			} else {
				Toast("Connection Problem");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
}
