/*
 * Lists the subcategories of one category. They come from subcattable when rows for the category
 * exist; otherwise they are downloaded as XML on a background GetTask, shown, and then cached. The
 * three lists are parallel by row position and are filled either from the database or by
 * parsesubcat. A row tap opens Subcatproducts for that row's subcategory id. Refresh deletes the
 * category's cached rows and downloads them again.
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
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subcategories of the category passed in "catid", cached in subcattable. A row opens its
 * products.
 */
public class Subcat extends SherlockActivity implements
		OnItemClickListener {

	/**
	 * subcatid, subcatname and subcatdesc are indexed together, so entry i of each describes list
	 * row i.
	 */
	private ArrayList<String> subcatname;
	private ArrayList<String> subcatid;
	private ArrayList<String> subcatdesc;

	private String subcaturl;
	/**
	 * Stays "" when the activity is started without extras.
	 */
	private String catid = "";
	DBAdapter db;

	private ListView subcat_list;
	private ActionBar actionbar;
	String module;
	SharedPreferences myPrefs;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		subcat_list = (ListView) findViewById(R.id.listView1);

		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);

		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		db = new DBAdapter(this);
		db.open();

		module = myPrefs.getString("module", "");
		subcaturl = getString(R.string.subcaturl);

		extras = getIntent().getExtras();
		if (extras != null) {
			catid = extras.getString("catid");
		}

		fetchDBSubcat();
		subcat_list.setOnItemClickListener(this);

	}

	public void fetchDBSubcat() {

		// An empty cursor means no subcategories are cached for this category.
		Cursor c = db.checkTableEmptyOrNot("subcattable", "subcatid", "category", catid);
		// nothing cached for this category yet, load its subcategories from the server
		if (c.getCount() == 0) {

			ParseData();

		} else {

			DisplayDBSubcat();
		}
		c.close();
	}

	public void DisplayDBSubcat() {

		subcatid = db.fetchAName("subcattable", "subcatid", "category", catid);
		subcatname = db.fetchAName("subcattable", "subcatname", "category", catid);
		subcatdesc = db.fetchAName("subcattable", "subcatdesc", "category", catid);

		SimpleAdapter adapter = new SimpleAdapter(this, subcatname, subcatdesc,
				subcatdesc, "bill");
		subcat_list.setAdapter(adapter);

	}

	public void insertSubcat() {
		// The loop runs over subcatid's size, so subcatname and subcatdesc need at least as many
		// entries.
		for (int j = 0; j < subcatid.size(); j++) {
			db.subcat_insert(subcatid.get(j).toString(), subcatname.get(j).toString(),
					subcatdesc.get(j).toString(), catid);
		}
	}

	public void ParseData() {
		if (!isNetworkAvailable()) {

			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				// The network check has already passed here. Parsing runs in GetTask, and display
				// and caching follow in onPostExecute.
				new GetTask(this).execute();
			} catch (Exception e) {
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	private void parsesubcat() {

		try {

			try {

				// Fresh lists are created each time, so a refresh does not append to the rows of a
				// previous download.
				subcatid = new ArrayList<String>();
				subcatname = new ArrayList<String>();
				subcatdesc = new ArrayList<String>();

				// The category id and the stored credentials are sent as query parameters of a GET
				// request.
				URL url = new URL(subcaturl+"?catid="+catid+"&username="+myPrefs.getString("username", "")+
					"&password="+myPrefs.getString("password", ""));

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();

				// Tags are collected only inside a subcategory element, so same-named tags
				// elsewhere in the document are ignored.
				boolean insideItem = false;
				xpp.setInput(this.getInputStream(url), "UTF-8");

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					if (eventType == XmlPullParser.START_TAG) {

						if (xpp.getName().equalsIgnoreCase("subcategory")) {

							insideItem = true;

						}

						else if (xpp.getName().equalsIgnoreCase("subcatid")) {
							if (insideItem) {
								// nextText() reads up to the element's end tag, and the loop's
								// next() then moves past it.
								subcatid.add(xpp.nextText().trim());
							}

						}

						else if (xpp.getName().equalsIgnoreCase("subcatname")) {
							if (insideItem) {
								subcatname.add(xpp.nextText().trim());
							}

						} else if (xpp.getName()
								.equalsIgnoreCase("description")) {
							if (insideItem) {
								subcatdesc.add(xpp.nextText().trim());
							}

						}
					} else if (eventType == XmlPullParser.END_TAG) {

						// Closing a subcategory element stops collection until the next one opens.
						if (xpp.getName().equalsIgnoreCase("subcategory")) {
							insideItem = false;

						}

					}

					eventType = xpp.next();
				}

			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			System.out.println("Please check your Internet Connection");
		}
	}

	public void displaylist() {
		SimpleAdapter adapter = new SimpleAdapter(this, subcatname, subcatdesc,
				subcatdesc, "bill");
		subcat_list.setAdapter(adapter);

		// Rows are written only after a successful task, so the next visit reads them from the
		// database instead of downloading.
		insertSubcat();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		Intent i = new Intent(getApplicationContext(), Subcatproducts.class);
		// The position indexes subcatid directly, because the adapter's rows follow the same
		// order.
		i.putExtra("subcatid", subcatid.get(position).toString());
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

	public void refresh() {
		// The cache is cleared before the download. Offline, the rows are gone, only the toast
		// appears, and the list is left as it was.
		db.deleteSubCat(catid);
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
			// Returns to the dashboard of the logged-in module.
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

				// parsesubcat catches its own exceptions, so once it returns, the status becomes
				// "success".
				parsesubcat();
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
			if (result.equals("success")) {
				displaylist();
			} else {
				// A failed load closes the screen, returning to the category list.
				Subcat.this.finish();
			}
		}
	}

}
