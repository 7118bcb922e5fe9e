/*
 * Lets a user whose stored module is "distributor" or "ss" view and edit per-product stock
 * quantities and send them to the server. On create it picks the module's three URLs, reads the
 * company and account ids from the local database, loads category, subcategory and product
 * columns, and fills the inventory lists either from the local table or by downloading them in
 * GetTask. The category spinner narrows the subcategories, the subcategory spinner narrows the
 * products shown, and a row tap opens a dialog that edits the shared, index-aligned inventory
 * lists. PostTask sends rows with known inventory ids through editData and the rest through
 * addData, then downloads the inventory again.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registers itself as the product list's click listener in onCreate, so onItemClick receives taps
 * on the rows drawn by showproduct.
 */
public class EditInventory_Dist_SS extends SherlockActivity implements OnItemClickListener {

	/**
	 * distid holds the distributorid column for the "distributor" module and the ssid column for
	 * "ss"; the three URL fields are likewise chosen by module in onCreate and stay null for any
	 * other module.
	 */
	String module, responsestr, addinventoryurl, editinventoryurl, inventoryurl, compid, distid, empid;
	LinearLayout orderform;
	private Spinner categories, subcategories;
	SharedPreferences myPrefs;
	private ListView listview;
	private Button save;
	DBAdapter db;
	private Cursor c1;
	Bundle extras;
	/**
	 * The dbprod* lists come from subprodtable and share indexes, as do the selectedprod* lists
	 * built for the current subcategory; prodidArr1 and qtyArr1 are refilled by editData for
	 * addData to send.
	 */
	ArrayList<String> dbprodid, dbprodname, prodnameArr, priceArr, prodsubcatArr, prodqty, prodidArr1, prodnameArr1, qtyArr1, priceArr1, prodsubcatArr1, inventoryidArr1, selectedprodid, selectedprodname, selectedprodprice, selectedprodqty, selectedprodsubcat;
	/**
	 * prodidArr, qtyArr, inventoryidArr, prodnameArr, priceArr and prodsubcatArr form one
	 * index-aligned inventory table; addqtyprice appends to all six together and parsedist resets
	 * all six, which keeps the indexes matched, and an inventory id of "new" marks a row added in
	 * the dialog and not yet on the server.
	 */
	ArrayList<String> dbcatid, dbcatname, dbsubcatid, dbsubcatname, dbprodprice, dbprodsubcat, prodidArr, qtyArr, inventoryidArr;
	ArrayAdapter<String> adapter;
	TextView selectsubcat;
	String orderid, categoryid, subcategoryid;
	String statusstr="";
	String showlist ="category";
	int totalamt = 0, savecount = 0;
	private ActionBar actionbar;
	/**
	 * Set to true once a subcategory has been picked and the selectedprod* lists rebuilt.
	 */
	Boolean selected = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editinventory);

		categories = (Spinner) findViewById(R.id.categories);
		subcategories = (Spinner) findViewById(R.id.subcategories);
		save = (Button) findViewById(R.id.save);
		save.setText("save and update");
		// The save button is hidden here; submitting goes through the update menu item instead.
		save.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.listView);
		listview.setOnItemClickListener(this);
		mainlayout = (LinearLayout) findViewById(R.id.orderlayout);
		selectsubcat = (TextView) findViewById(R.id.selectsubcat);
		// The subcategory label stays hidden until a category other than the "0" placeholder is
		// chosen.
		selectsubcat.setVisibility(View.GONE);
		this.actionbar = this.getSupportActionBar();
		this.actionbar.setHomeButtonEnabled(true);
		this.actionbar.setTitle("Inventory");
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

		module = myPrefs.getString("module", "");
		db = new DBAdapter(this);
		db.open();

		if (module.equals("distributor")) {
			inventoryurl = getString(R.string.inventoryurldist);
			addinventoryurl = getString(R.string.addinventoryurldist);
			editinventoryurl = getString(R.string.editinventoryurldist);
			c1 = db.fetchAlldistdetail();
			// Every row is visited but only the last row's compid and id remain in the fields.
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					distid = c1.getString(c1.getColumnIndex("distributorid"));
				} while (c1.moveToNext());
			}
		} else if (module.equals("ss")) {
			inventoryurl = getString(R.string.inventoryss);
			addinventoryurl = getString(R.string.addinventoryss);
			editinventoryurl = getString(R.string.editinventoryss);
			c1 = db.fetchAllssdetail();
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					distid = c1.getString(c1.getColumnIndex("ssid"));
				} while (c1.moveToNext());
			}
		}

		dbcatid = new ArrayList<String>();
		dbcatname = new ArrayList<String>();
		dbsubcatid = new ArrayList<String>();
		dbsubcatname = new ArrayList<String>();
		dbprodid = new ArrayList<String>();
		dbprodname = new ArrayList<String>();
		dbprodprice = new ArrayList<String>();
		prodqty = new ArrayList<String>();
		dbprodsubcat = new ArrayList<String>();
		prodidArr1 = new ArrayList<String>();
		prodnameArr1 = new ArrayList<String>();
		qtyArr1 = new ArrayList<String>();
		priceArr1 = new ArrayList<String>();
		prodsubcatArr1 = new ArrayList<String>();
		inventoryidArr1 = new ArrayList<String>();
		selectedprodid = new ArrayList<String>();
		// Created empty before any download so that showproduct, which GetTask may call first,
		// iterates an empty list.
		selectedprodname = new ArrayList<String>();
		
		
		// If this starts GetTask, its onPostExecute runs on the UI thread only after onCreate
		// returns, so the product columns loaded below are already present when insertInventory
		// matches names.
		fetchDBInventory();
		
		dbcatid.addAll(db.fetchColumn("cattable", "catid"));
		dbcatname.addAll(db.fetchColumn("cattable", "catname"));
		dbsubcatid.addAll(db.fetchColumn("subcattable", "subcatid"));
		dbsubcatname.addAll(db.fetchColumn("subcattable", "subcatname"));
		dbprodid.addAll(db.fetchColumn("subprodtable", "spid"));
		dbprodname.addAll(db.fetchColumn("subprodtable", "spname"));
		dbprodprice.addAll(db.fetchColumn("subprodtable", "spdlrprice"));
		dbprodsubcat.addAll(db.fetchColumn("subprodtable", "subcategory"));
		// One "0" quantity per product, kept index-aligned with dbprodid.
		for (int i = 0; i < dbprodid.size(); i++) {
			prodqty.add("0");
		}

		// Placeholder entries with id "0" keep the spinners non-empty when the local tables have
		// no rows; the category listener checks for this id.
		if (dbcatid.size() == 0) {
			dbcatid.add("0");
			dbcatname.add("No Category");
		}
		if (dbsubcatid.size() == 0) {
			dbsubcatid.add("0");
			dbsubcatname.add("No Subcategory");
		}

		categories.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, dbcatname));
		categories.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// pos indexes dbcatid because the category adapter was built from dbcatname, which
				// shares its order.
				categoryid = dbcatid.get(pos).toString().trim();
				// showsubcategory swaps dbsubcatid and dbsubcatname for this category's entries,
				// so the subcategory listener's pos then indexes the narrowed lists.
				subcategories.setAdapter(showsubcategory(categoryid));
				if (!categoryid.equals("0")) {
					subcategories.setVisibility(View.VISIBLE);
					selectsubcat.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.print("nothing selected");
			}
		});

		subcategories.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, dbsubcatname));
		subcategories.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				subcategoryid = dbsubcatid.get(pos).toString().trim();
				
				selected = true;
				
				// The selected lists are rebuilt from scratch on each pick. Example: dbprodsubcat
				// ["3","5","3"] with subcategoryid "3" copies products 0 and 2.
				selectedprodid = new ArrayList<String>();
				selectedprodname = new ArrayList<String>();
				selectedprodprice = new ArrayList<String>();
				selectedprodqty = new ArrayList<String>();
				selectedprodsubcat = new ArrayList<String>();
				
				for (int i = 0; i < dbprodid.size(); i++) {
					if (dbprodsubcat.get(i).toString().equals(subcategoryid)) {
						selectedprodid.add(dbprodid.get(i));
						selectedprodname.add(dbprodname.get(i));
						selectedprodprice.add(dbprodprice.get(i));
						selectedprodsubcat.add(subcategoryid);
						// Quantities start at "0" here; showproduct overlays the real values from
						// the inventory lists.
						selectedprodqty.add("0");
					}
				}
				if (selectedprodid.size()==0){
					Toast("You have no product in this sub category");
				}
				showproduct();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.print("nothing selected");
			}
		});
	}

	/**
	 * Opens the quantity dialog for the tapped product, passing its id, name, price and
	 * subcategory.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (selected = false){
			addqtyprice(dbprodid.get(pos).toString(),dbprodname.get(pos).toString(), dbprodprice.get(pos).toString(), dbprodsubcat.get(pos).toString());
		} else {
			addqtyprice(selectedprodid.get(pos).toString(), selectedprodname.get(pos).toString(), selectedprodprice.get(pos).toString(), selectedprodsubcat.get(pos).toString());
		}
	}

	/**
	 * Downloads the inventory when checkTableEmptyOrNot returns a cursor with no rows for distid,
	 * and otherwise fills the inventory lists from the local table.
	 */
	public void fetchDBInventory(){
		Cursor c = db.checkTableEmptyOrNot("distinventorytable", "dstprodid", "distributorid", distid);
		if (c.getCount() == 0) {
			ParseData();
		} else if (c.moveToFirst()) {
			do {
				displayInventory(c);
			} while (c.moveToNext());
		}
	}
	
	/**
	 * Reads each column of distinventorytable filtered by distid into the inventory lists; the
	 * cursor argument is not read.
	 */
	public void displayInventory(Cursor c){
		prodidArr = db.fetchAName("distinventorytable", "dstprodid", "distributorid", distid);
		prodnameArr = db.fetchAName("distinventorytable", "dstprodname", "distributorid", distid);
		qtyArr = db.fetchAName("distinventorytable", "dstprodqty", "distributorid", distid);
		inventoryidArr = db.fetchAName("distinventorytable", "dstinventoryid", "distributorid", distid);
		priceArr = db.fetchAName("distinventorytable", "dstprodqty", "distributorid", distid);
		prodsubcatArr = db.fetchAName("distinventorytable", "dstprodqty", "distributorid", distid);
	}

	
	/**
	 * Runs after a download, when parsedist has left prodnameArr empty and the server supplies no
	 * names. Each row gets "N/A" and then the name of the matching dbprodid entry; e.g. prodidArr
	 * ["12"] with dbprodid ["10","12"] takes dbprodname at index 1. Appending once per i keeps
	 * prodnameArr aligned with prodidArr.
	 */
	public void insertInventory(){
		for (int i = 0; i < prodidArr.size(); i++){
			prodnameArr.add("N/A");
			priceArr.add(qtyArr.get(i));
			for (int j = 0; j < dbprodid.size(); j++){
				if (prodidArr.get(i).equals(dbprodid.get(j))){
					prodnameArr.set(i, dbprodname.get(j));
				}
			}
		}
		// Writes each downloaded row to the local table under distid, using the names resolved
		// above.
		for (int j = 0; j < prodidArr.size(); j++) {
			db.distinventory_insert(inventoryidArr.get(j).toString(), prodidArr.get(j).toString(), prodnameArr.get(j).toString(), qtyArr.get(j).toString(), distid);
		}
	}
	
	public void ParseData() {
		// Offline, only a toast is shown and the inventory lists stay as they were.
		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),"Please check internet connection", Toast.LENGTH_LONG).show();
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
		// Any active network counts, whether or not it is connected.
		return activeNetworkInfo != null;
	}

	/**
	 * Downloads the inventory on a background thread behind a progress dialog, then rewrites the
	 * local copy and redraws the list on the UI thread.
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
			// Any exception from parsedist leaves the result as "error", which showlist reports as
			// a connection problem.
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
				// Runs deleteAllDistInventory before insertInventory writes the downloaded rows
				// and showproduct redraws them.
				db.deleteAllDistInventory();
				insertInventory();
				showproduct();
			} else {
				Toast("Connection Problem");
			}
		}

	}

	private void parsedist() {
		try {
		try {
			// All six inventory lists are replaced, so a download discards any rows added in the
			// dialog and not yet posted.
			prodidArr = new ArrayList<String>();
			prodnameArr = new ArrayList<String>();
			qtyArr = new ArrayList<String>();
			priceArr = new ArrayList<String>();
			prodsubcatArr = new ArrayList<String>();
			inventoryidArr = new ArrayList<String>();
			
			// The query carries distid, compid and the stored username and password, the last two
			// URL-encoded as UTF-8.
			URL url = new URL(inventoryurl + "?distid=" + distid + "&compid=" +compid + "&username=" + URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8") + "&password=" + URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(getInputStream(url), "UTF-8");
			boolean insideItem = false;
			// Returns the type of current event: START_TAG, END_TAG, etc..
			int eventType = xpp.getEventType();

			// Text of inventoryid, productid and qty is collected only between a product start and
			// end tag; other elements are skipped. The three lists stay aligned only if each
			// product carries all three tags, e.g. a product with inventoryid 7, productid 12 and
			// qty 5 appends "7", "12" and "5".
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("product")) {
						insideItem = true;
					} else if (xpp.getName().equalsIgnoreCase("inventoryid")) {
						// nextText leaves the parser on the element's end tag, so the following
						// next() continues after it.
						if (insideItem)
							inventoryidArr.add(xpp.nextText().trim());
					} else if (xpp.getName().equalsIgnoreCase("productid")) {
						if (insideItem)
							prodidArr.add(xpp.nextText().trim());
					} else if (xpp.getName().equalsIgnoreCase("qty")) {
						if (insideItem)
							qtyArr.add(xpp.nextText().trim());
					} 
				} else if (eventType == XmlPullParser.END_TAG && xpp.getName()
						.equalsIgnoreCase("product")) {
					insideItem = false;
				}
				eventType = xpp.next();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Each parse failure is rethrown unchecked so GetTask's doInBackground records
			// "error".
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		}
		catch (Exception e) {
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the shared dbsubcatid and dbsubcatname lists with the category's rows and returns a
	 * spinner adapter over the new names.
	 */
	public ArrayAdapter<String> showsubcategory(String id) {
		dbsubcatname = db.fetchAName("subcattable", "subcatname",
				"category", id);
		dbsubcatid = db.fetchAName("subcattable", "subcatid",
				"category", id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dbsubcatname);
		showlist = "subcategory";
		return adapter;
	}

	private void Toast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Posts only when the inventory lists or the pending-add lists hold rows, then restarts the
	 * activity in either case.
	 */
	@SuppressLint("NewApi")
	public void saveandsubmitInventory() {
			boolean result = false;
			if (prodidArr.size() > 0)
				result = true;
			if (prodidArr1.size() > 0)
				result = true;
			if (result) {
				submitInventory();
			}
		refresh();
	}

	/**
	 * Joins the values with commas and trims the trailing one; ["a","b"] gives "a,b" and an empty
	 * array gives an empty string.
	 */
	public String arrTOstr(String[] arr) {
		StringBuilder sb = new StringBuilder();
		for (String s : arr) {
			sb.append(s);
			sb.append(",");

		}
		String str = sb.toString();
		if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Shows a bottom dialog for one product's quantity and price; saving writes into the inventory
	 * lists and redraws the product list.
	 */
	public void addqtyprice(final String id, final String name, String price, final String subcat) {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setGravity(Gravity.BOTTOM);
		d.setContentView(R.layout.addqty);
		d.setCancelable(true);
		d.show();

		final EditText qty = (EditText) d.findViewById(R.id.edittitle);
		final EditText dlrprice = (EditText) d.findViewById(R.id.editdesc);
		// The list price is the default, replaced by the stored price when the product already has
		// an inventory row.
		dlrprice.setText(price);
		TextView header = (TextView) d.findViewById(R.id.header);
		header.setText(name);
		Button save = (Button) d.findViewById(R.id.save);
		Button delete = (Button) d.findViewById(R.id.delete);
		delete.setVisibility(View.GONE);
		Button cancel = (Button) d.findViewById(R.id.cancel);

		// Prefills from the last inventory row with this product id.
		if (prodidArr.size() > 0) {
			for (int k = 0; k < prodidArr.size(); k++) {
				if (id.equals(prodidArr.get(k).toString())) {
					qty.setText(qtyArr.get(k).toString());
					dlrprice.setText(priceArr.get(k).toString());
				}
			}
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = qty.getText().toString().trim();
				// An empty quantity closes the dialog without changing the inventory lists.
				if (str.length() < 1) {
					qty.setText("0");
					d.cancel();
				} else {
					if (prodidArr.size() > 0) {
						boolean duplicate = false;
						int pos = 0;
						for (int i = 0; i < prodidArr.size(); i++) {
							if (prodidArr.get(i).equals(id)) {
								pos = i;
								duplicate = true;
								break;
							}
						}
						// A product already present gets only its quantity replaced; the price
						// typed in the dialog is kept only for new rows.
						if (duplicate) {
							qtyArr.set(pos, qty.getText().toString().trim());
						} else {
							prodidArr.add(id);
							prodnameArr.add(name);
							prodsubcatArr.add(subcat);
							qtyArr.add(qty.getText().toString().trim());
							priceArr.add(dlrprice.getText().toString().trim());
							// "new" marks the row for addData, since editData routes rows with
							// this id to the pending-add lists.
							inventoryidArr.add("new");
						}
					} else {
						prodidArr.add(id);
						prodnameArr.add(name);
						prodsubcatArr.add(subcat);
						qtyArr.add(qty.getText().toString().trim());
						priceArr.add(dlrprice.getText().toString().trim());
						inventoryidArr.add("new");
					}
					d.cancel();
				}
				// Redraws even after an empty quantity, so the list reflects the current inventory
				// lists.
				showproduct();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});

	}

	/**
	 * Finishes and restarts with the same intent, so every field and list is rebuilt by onCreate.
	 */
	public void refresh() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Builds one quantity per product of the current subcategory: "0" unless the id appears in
	 * prodidArr, where the last matching qtyArr entry wins. Example: selectedprodid ["10","12"]
	 * with prodidArr ["12"] and qtyArr ["5"] gives ["0","5"].
	 */
	public void showproduct() {
		ArrayList<String> productqty = new ArrayList<String>();
		for (int j = 0; j < selectedprodid.size(); j++) {
			productqty.add("0");
			if (prodidArr.size() > 0) {
				for (int i = 0; i < prodidArr.size(); i++) {
					if (selectedprodid.get(j).equals(prodidArr.get(i))) {
						productqty.set(j, qtyArr.get(i));
					}
				}
			}
		}
		listview.setAdapter(new SimpleAdapter(EditInventory_Dist_SS.this,selectedprodname, productqty, productqty, "product1"));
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

	LinearLayout.LayoutParams layoutparams;
	private LinearLayout mainlayout;

	/**
	 * Returns the first element, or "Product N/A" when the list is empty.
	 */
	public String get1stString(ArrayList<String> arr) {
		String returns = "";
		if (arr.size() == 0) {
			returns = "Product N/A";
		} else {
			returns = arr.get(0).toString();
		}
		return returns;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.orderreporteditmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		// Home returns to the dashboard that matches the stored module.
		case android.R.id.home:
			i = null;
			if (module.equals("salesrep")) {
				i = new Intent(this, Dashboard_salesrep.class);
			} else if (module.equals("distributor")) {
				i = new Intent(this, Dashboard_dist.class);
			} else if (module.equals("dealer")) {
				i = new Intent(this, Dashboard_dealer.class);
			} else if (module.equals("promoter")) {
				i = new Intent(this, Dashboard_promoter.class);
			} else if (module.equals("ss")) {
				i = new Intent(this, Dashboard_ss.class);
			}
			startActivity(i);
			break;
		// Refresh downloads again; update posts the current inventory lists without restarting the
		// activity.
		case R.id.menu_refresh:
			refreshdata();
			return true;
		case R.id.update:
			submitInventory();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Re-downloads the inventory, which replaces the lists and, on success, rewrites the local
	 * table.
	 */
	public void refreshdata(){
		ParseData();
	}
	
	/**
	 * Does nothing when no network is active, with no message shown.
	 */
	public void submitInventory() {
		if (isNetworkAvailable()) {
			new PostTask(this).execute();
		}
	}

	/**
	 * Sends, as repeated compid[], distid[], inventoryid[], productid[] and qty[] form fields,
	 * every row that already has a server inventory id, and stores the rest for addData. The
	 * response is only logged, and any failure is rethrown so PostTask reports "error".
	 */
	public void editData() {
		try {
			URL url = new URL(editinventoryurl);
			URLConnection conn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			// Cleared first so repeated posts do not resend earlier pending rows.
			prodidArr1.clear();
			qtyArr1.clear();
			for (int i = 0; i < prodidArr.size(); i++) {
				if (inventoryidArr.get(i) != "new") {
					params.add(new BasicNameValuePair("compid[]", compid));
					params.add(new BasicNameValuePair("distid[]", distid));
					params.add(new BasicNameValuePair("inventoryid[]", inventoryidArr.get(i)));
					params.add(new BasicNameValuePair("productid[]", prodidArr.get(i)));
					params.add(new BasicNameValuePair("qty[]", qtyArr.get(i)));
				} else {
					// entries not yet on the server are sent later by addData()
					prodidArr1.add(prodidArr.get(i));
					qtyArr1.add(qtyArr.get(i));
				}
			}

			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());
			System.out.println(responsestr);
		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Posts the pending rows collected by editData without inventory ids, so it must run after
	 * editData in the same task; an empty pending list still sends a request with no fields.
	 */
	public void addData() {
		try {
			URL url = new URL(addinventoryurl);
			URLConnection conn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			for (int i = 0; i < prodidArr1.size(); i++) {
				params.add(new BasicNameValuePair("compid[]", compid));
				params.add(new BasicNameValuePair("distid[]", distid));
				params.add(new BasicNameValuePair("productid[]", prodidArr1.get(i)));
				params.add(new BasicNameValuePair("qty[]", qtyArr1.get(i)));
			}
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());
			System.out.println(responsestr);
		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
	}

	
	  /**
	   * Runs editData then addData on a background thread; if editData throws, addData is skipped
	   * and the result stays "error".
	   */
	  class PostTask extends AsyncTask<Object, Void, String> { 
		  ProgressDialog  mDialog = null; 
		  Context mContext;
	  
	  PostTask(Context context) { 
		  mContext=context;
	   } 
	  
	  @Override
	  protected void onPreExecute() { 
		  super.onPreExecute(); 
		  mDialog = new ProgressDialog(mContext);
		  mDialog.setMessage("Please wait....");
		  mDialog.show();
		  }
	  
	  @Override
	  protected String doInBackground(Object... params) { 
		  String result = "error";
	      try { 
	    	  editData(); addData(); result = "success";
	       }
	      catch(Exception e) {
	       } return result; 
	  }
	  
	  @Override
	  protected void onPostExecute(String result) {
		  super.onPostExecute(result); setProgressBarIndeterminateVisibility(false);
		  mDialog.dismiss(); 
		  showlist(result);
	  
	 }
	  
	 private void showlist(String result) {
		  // On success the inventory is downloaded again, so the lists, including rows added as
		  // "new", are rebuilt from the server's response.
		  if(result.equals("success")){
		  System.out.print("done");
		  refreshdata();
		  } else {
			  Toast("Connection Problem");
		  }
	  }
	  
	 
	  }
	  
	/**
	 * Row adapter over five parallel lists for name, id, quantity, price and subcategory id, one
	 * row per name.
	 */
	public class OrderAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<String> namelist, idlist, qtylist, pricelist, subcatidlist;
		private LayoutInflater inflater = null;
		StringBuilder sb = new StringBuilder();
		private int lastFocussedPosition = -1;
		private Handler handler = new Handler();
		private String type;

		public OrderAdapter(Activity a, ArrayList<String> namelist,
				ArrayList<String> idlist, ArrayList<String> qtylist,
				ArrayList<String> pricelist, ArrayList<String> subcatidlist) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.namelist = namelist;
			this.idlist = idlist;
			this.qtylist = qtylist;
			this.pricelist = pricelist;
			this.subcatidlist = subcatidlist;

		}

		@Override
		public int getCount() {
			return namelist.size();
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the position itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View vi = convertView;
			// Reuses the recycled row when given one and inflates productqtyamtrow otherwise.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.productqtyamtrow, null);
			}

			TextView name = (TextView) vi.findViewById(R.id.name);
			TextView id = (TextView) vi.findViewById(R.id.id);
			TextView subcatid = (TextView) vi.findViewById(R.id.subcatid);
			final EditText qty = (EditText) vi.findViewById(R.id.qty);
			EditText price = (EditText) vi.findViewById(R.id.price);

			name.setText(namelist.get(position));
			id.setText(idlist.get(position));
			subcatid.setText(subcatidlist.get(position));
			qty.setText(qtylist.get(position));
			price.setText(pricelist.get(position));
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			// keep focus on the quantity field of the row being edited
			qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// When a quantity field gains focus, focus is reclaimed 200 ms later if no row
					// or this same row holds lastFocussedPosition; losing focus clears it to -1.
					if (hasFocus) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (lastFocussedPosition == -1
										|| lastFocussedPosition == position) {
									lastFocussedPosition = position;
									qty.requestFocus();
								}
							}
						}, 200);
					} else {
						lastFocussedPosition = -1;
					}
				}
			});

			return vi;

		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
