/*
 * Shows an order report for the logged-in user: onCreate reads the stored module and an id from
 * the local database, then builds base report URLs. It then either runs a report at once, when
 * dates were passed in, or waits for the generate button. getreport picks a date-range or
 * single-day URL from the two date buttons, and ParseData starts GetTask. GetTask's background
 * thread fills parallel per-order lists from the server's XML through parseorder, and its
 * UI-thread callback turns them into list rows through displaylist. The from, to and generate
 * buttons and isFromdate are static so the static DatePickerFragment can write the chosen date
 * back to the button last tapped. Tapping a row opens OrderDetails with that row's name, product
 * lines and amount.
 */
package com.wellerix.dcsm;

import android.app.DatePickerDialog;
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
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OrderReport extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView list;

	// urls / string variables
	private String reporturl = "", dealercustomreporturl = "",
			dealerdayreporturl = "", distcustomreporturl = "",
			distdayreporturl = "";
	/**
	 * Filled in onCreate from the last row of the module's local table; each module uses only one
	 * of these ids.
	 */
	private String empid = "", distid = "", dealerid = "", ssid = "";
	TableRow row1;

	// utility objects
	SharedPreferences myPrefs;
	ActionBar actionbar;
	/**
	 * Opened in onCreate; displaylist uses it to turn ids from the report into names.
	 */
	DBAdapter db;
	Cursor c1;
	Bundle extras;

	// arraylist declaration
	private ArrayList<String> prodid, qty, orderid, dlrid, dlrname, orderdate,
			status, amount, prodname, orderline2;

	// variables
	public static String fromdate = "", todate = "";
	/**
	 * Replaced with a fresh builder for each order in displaylist, so product lines never carry
	 * over between rows.
	 */
	StringBuilder sb = new StringBuilder();
	String module = "";
	/**
	 * When true, reports use the distributor URLs and name lookups; it comes from the intent extra
	 * and is forced true for the distributor and ss modules.
	 */
	Boolean orderdist = false;

	/**
	 * Static so DatePickerFragment can reach them; they hold the views of the most recently
	 * created OrderReport.
	 */
	static Button from=null, to=null, generate=null;
	/**
	 * Tells DatePickerFragment which button gets the picked date.
	 */
	static Boolean isFromdate = true;
	private static final int DATE_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		// list view
		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);

		row1 = (TableRow) findViewById(R.id.row1);
		row1.setVisibility(View.GONE);

		// calender buttons
		from = (Button) findViewById(R.id.from);
		to = (Button) findViewById(R.id.to);
		generate = (Button) findViewById(R.id.generate);

		actionbar = getSupportActionBar();

		// The module chooses the report URLs here, the menu in onCreateOptionsMenu and the home
		// target in onOptionsItemSelected.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");

		db = new DBAdapter(this);
		db.open();

		// values passed in by the calling activity
		extras = getIntent().getExtras();
		// Null dates become empty strings so the length checks and setText calls below get a
		// usable value.
		if (extras != null) {
			orderdist = extras.getBoolean("orderdist");
			fromdate = extras.getString("fromdate");
			todate = extras.getString("todate");
			if (fromdate == null)
				fromdate = "";
			if (todate == null)
				todate = "";
		}

		// setting URLs according to module
		if (module.equals("salesrep")) {
			// The loop keeps the id of the last row; on an empty table empid stays empty.
			c1 = db.fetchAllEmp();
			if (c1.moveToFirst()) {
				do {
					empid = c1.getString(c1.getColumnIndex("empid"));
				} while (c1.moveToNext());
			}
			// A salesrep gets both dealer and distributor URLs because the menu can relaunch this
			// screen with orderdist either way.
			dealercustomreporturl = getString(R.string.ordercustomurl)
					+ "?empid=" + empid;
			dealerdayreporturl = getString(R.string.orderdayurl) + "?empid="
					+ empid;
			distcustomreporturl = getString(R.string.distordercustomurl)
					+ "?empid=" + empid;
			distdayreporturl = getString(R.string.distorderdayurl)
					+ "?empid=" + empid;
		} else if (module.equals("distributor")) {
			c1 = db.fetchAlldistdetail();
			// Only distributor URLs are built here, so getreport must take its orderdist branch.
			orderdist = true;
			if (c1.moveToFirst()) {
				do {
					distid = c1.getString(c1.getColumnIndex("distributorid"));
				} while (c1.moveToNext());
			}
			distcustomreporturl = getString(R.string.ordercustomurldist)
					+ "?distid=" + distid;
			distdayreporturl = getString(R.string.orderdayurldist) + "?distid="
					+ distid;
		} else if (module.equals("ss")) {
			c1 = db.fetchAllssdetail();
			orderdist = true;
			if (c1.moveToFirst()) {
				do {
					ssid = c1.getString(c1.getColumnIndex("ssid"));
				} while (c1.moveToNext());
			}
			// The ss id is sent under the distid parameter.
			distcustomreporturl = getString(R.string.distordercustomurlss)
					+ "?distid=" + ssid;
			distdayreporturl = getString(R.string.distorderdayurlss)
					+ "?distid=" + ssid;
		} else if (module.equals("dealer")) {
			c1 = db.fetchAlldlrdetail();
			if (c1.moveToFirst()) {
				do {
					dealerid = c1
							.getString(c1.getColumnIndex("dealerid"));
				} while (c1.moveToNext());
			}
			dealercustomreporturl = getString(R.string.ordercustomurldealer)
					+ "?dealerid=" + dealerid;
			dealerdayreporturl = getString(R.string.orderdayurldealer)
					+ "?dealerid=" + dealerid;
		}

		// setting dates if they were passed in
		from.setText(fromdate);
		to.setText(todate);
		// The single bar evaluates both sides; a report runs if either passed date is non-empty,
		// and one date alone takes the single-day branch of getreport.
		if (fromdate.length() > 1 | todate.length() > 1)
			getreport();

		// onclick functions
		from.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog();
				// Set after show(), but the dialog only calls back once the user picks, so the
				// flag is already in place by then.
				isFromdate = true;
			}
		});

		to.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog();
				isFromdate = false;
			}
		});

		generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getreport();
			}
		});

	}

	// method to generate report
	public void getreport() {
		// A dash marks a picked date, since DatePickerFragment writes year-month-day; both picked
		// means a date range.
		if ((from.getText().toString().contains("-"))
				& (to.getText().toString().contains("-"))) {
			if (!orderdist) {
				reporturl = dealercustomreporturl + "&fromdate="
						+ from.getText().toString() + "&todate="
						+ to.getText().toString();
			} else {
				reporturl = distcustomreporturl + "&fromdate="
						+ from.getText().toString() + "&todate="
						+ to.getText().toString();
			}
			// ParseData only starts the task, so the toast and subtitle appear before the data
			// arrives.
			ParseData();
			Toast("Order from " + from.getText().toString() + " to "
					+ to.getText().toString());
			actionbar.setSubtitle("From " + from.getText().toString() + " to "
					+ to.getText().toString());
		} else if ((from.getText().toString().contains("-"))
				| (to.getText().toString().contains("-"))) {
			// Only one date is picked here; concatenating both texts yields that date when the
			// other button is blank.
			if (!orderdist) {
				reporturl = dealerdayreporturl + "&orderdate="
						+ from.getText().toString() + to.getText().toString();
			} else {
				reporturl = distdayreporturl + "&orderdate="
						+ from.getText().toString() + to.getText().toString();
			}
			ParseData();
			Toast("Order of " + from.getText().toString()
					+ to.getText().toString());
			actionbar.setSubtitle("Of " + from.getText().toString()
					+ to.getText().toString());
		} else
			Toast("Please select any date");
	}

	// start loading the report data in the background
	public void ParseData() {
		// Without an active network no task starts and the current list stays as it is.
		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				// A new task is made for each request because an AsyncTask instance can run only
				// once.
				GetTask t = new GetTask(this);
				t.execute();
			} catch (Exception e) {
			}
		}
	}

	// checking internet
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts, whatever its connection state.
		return activeNetworkInfo != null;
	}

	// get xml
	private void parseorder() {
		try {
			// Runs on GetTask's background thread; the lists are recreated on each run so a new
			// report never appends to the last one.
			prodid = new ArrayList<String>();
			qty = new ArrayList<String>();
			orderid = new ArrayList<String>();
			dlrid = new ArrayList<String>();
			// Recreated here but filled only in displaylist, one entry per order.
			dlrname = new ArrayList<String>();
			orderdate = new ArrayList<String>();
			status = new ArrayList<String>();
			amount = new ArrayList<String>();

			// The username and password from myPrefs are URL-encoded so characters such as & or
			// spaces keep the query string intact.
			try {

				// build the report url with the stored login
				URL url = new URL(reporturl + "&username="
						+ URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8") + "&password="
						+ URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));

				// setup the factory and parser
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(false);
				// getInputStream returns null when the connection fails instead of throwing.
				XmlPullParser xpp = factory.newPullParser();

				// get our inputstream from the given url and assign to parser
				xpp.setInput(getInputStream(url), "UTF-8");

				// set up loop variables
				int orders = 0;
				// Field tags met outside an order element are ignored.
				boolean insideItem = false; // used to know when we are inside
											// an "order" element

				// iterate over the xml document to get events
				int eventType = xpp.getEventType(); // record first event
				while (eventType != XmlPullParser.END_DOCUMENT) {

					// keep looking until we reach end of document
					if (eventType == XmlPullParser.START_TAG) {
						// start of an element

						if (xpp.getName().equalsIgnoreCase("order")) {
							insideItem = true;
						}

						else if (xpp.getName().equalsIgnoreCase("productid")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() at the loop's end moves past it.
							if (insideItem)
								prodid.add(xpp.nextText().trim());
						}

						else if (xpp.getName().equalsIgnoreCase("qty")) {
							if (insideItem)
								qty.add(xpp.nextText().trim());
						}

						else if (xpp.getName().equalsIgnoreCase("orderid")) {
							if (insideItem)
								orderid.add(xpp.nextText().trim());
						}

						else if (xpp.getName().equalsIgnoreCase("dealerid")) {
							// dealerid and distributorid both feed dlrid, whichever one the server
							// sends.
							if (insideItem)
								dlrid.add(xpp.nextText().trim());
						} else if (xpp.getName()
								.equalsIgnoreCase("distributorid")) {
							if (insideItem)
								dlrid.add(xpp.nextText().trim());
						}

						else if (xpp.getName().equalsIgnoreCase("orderdate")) {
							if (insideItem)
								orderdate.add(xpp.nextText().trim());
						}

						else if (xpp.getName().equalsIgnoreCase("status")) {
							if (insideItem)
								status.add(xpp.nextText().trim());
						}

						else if (xpp.getName().equalsIgnoreCase("amount")) {
							if (insideItem)
								amount.add(xpp.nextText().trim());
						}

					}

					else if (eventType == XmlPullParser.END_TAG
							&& xpp.getName().equalsIgnoreCase("order")) {

						insideItem = false;
						// a field that the order lacks is taken as empty, so the lists stay parallel
						orders++;
						// Example: if the second order lacks status, status holds one entry when
						// orders becomes 2, so one empty string is added and index 1 stays aligned
						// with the other lists.
						for (ArrayList<String> field : Arrays.asList(prodid, qty, orderid, dlrid, orderdate, status, amount))
							while (field.size() < orders)
								field.add("");
					}

					eventType = xpp.next(); // move to next element
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Checked errors are rethrown unchecked; GetTask.doInBackground catches them and
				// reports "error", which closes the screen.
				throw new RuntimeException(e);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}

	}

	// listing user order report
	public void displaylist() {

		// Called on the UI thread from onPostExecute after parseorder has filled the lists.
		prodname = new ArrayList<String>();
		orderline2 = new ArrayList<String>();

		// An empty report only toasts; the adapter is still replaced below, which clears old rows.
		if (orderid.size() == 0) {
			Toast("No record found");
		}

		// Index i refers to the same order in every list because parseorder pads missing fields.
		for (int i = 0; i < prodid.size(); i++) {
			sb = new StringBuilder();

			// Fetch dealer name (sales rep)
			if (!orderdist)
				dlrname.add(get1stString(db.fetchAName(
						"dealertable", "dlrname", "dlrid",
						dlrid.get(i)), "Dealer N/A")
						+ " (Order No." + orderid.get(i) + ")");

			// Fetch dist name (dist)
			else
				dlrname.add(get1stString(db.fetchAName(
						"distributortable", "distributorname",
						"distributorid", dlrid.get(i)), "Distributor N/A")
						+ " (Order No." + orderid.get(i) + ")");

			// Fetch order date and status
			orderline2.add("Date - " + orderdate.get(i) + " (" + status.get(i)
					+ ")");

			// Fetch order list
			if (prodid.get(i).contains(",")) {
				// Comma-separated product ids pair with quantities by position, e.g. prodid "4,7"
				// with qty "2,5" gives two lines, "name - 2" and "name - 5", each ending in a
				// newline.
				String[] prodid1 = prodid.get(i).split(",");
				String[] qty1 = qty.get(i).split(",");
				for (int j = 0; j < prodid1.length; j++) {
					sb.append(get1stString(
							db.fetchAName("subprodtable",
									"spname", "spid", prodid1[j]),
							"Product N/A")
							+ " - " + qty1[j] + "\n");
				}
			} else {
				// A single product gets one line with no trailing newline.
				sb.append(get1stString(
						db.fetchAName("subprodtable",
								"spname", "spid", prodid.get(i)), "Product N/A")
						+ " - " + qty.get(i));
			}
			prodname.add(sb.toString());
		}
		// Rows are built from orderline2, amount and dlrname; prodname is used only in
		// onItemClick.
		SimpleAdapter adapter = new SimpleAdapter(this, orderline2, amount,
				dlrname, "orderreport1");
		list.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A salesrep's menu offers the kind of report not now shown; report_secondary appears
		// while distributor orders are listed.
		if (module.equals("salesrep")) {
			if (orderdist)
				getSupportMenuInflater()
						.inflate(R.menu.report_secondary, menu);
			else
				getSupportMenuInflater().inflate(R.menu.report_primary, menu);
		} else
			getSupportMenuInflater().inflate(R.menu.report, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		boolean retValue = true;
		switch (item.getItemId()) {

		// The dashboard to return to depends on the stored module.
		case android.R.id.home:
			if (module.equals("salesrep"))
				intent = new Intent(this, Dashboard_salesrep.class);
			else if (module.equals("distributor"))
				intent = new Intent(this, Dashboard_dist.class);
			else if (module.equals("dealer"))
				intent = new Intent(this, Dashboard_dealer.class);
			else if (module.equals("promoter"))
				intent = new Intent(this, Dashboard_promoter.class);
			else if (module.equals("ss"))
				intent = new Intent(this, Dashboard_ss.class);
			startActivity(intent);
			break;
		// Restarts this screen with orderdist true and no dates, so the new screen waits for a
		// pick.
		case R.id.primary:
			finish();
			intent = new Intent(getApplicationContext(), OrderReport.class);
			intent.putExtra("orderdist", true);
			startActivity(intent);
			break;
		// Restarts without the extra, so orderdist stays false and the dealer URLs are used.
		case R.id.secondary:
			finish();
			intent = new Intent(getApplicationContext(), OrderReport.class);
			startActivity(intent);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	// swallow the hardware menu button
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * Any IOException is turned into a null stream.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the first lookup result, or na when the lookup found nothing, e.g. an unknown id
	 * gives "Dealer N/A".
	 */
	public String get1stString(ArrayList<String> array, String na) {
		String s = null;
		if (array.size() == 0)
			s = na;
		else
			s = array.get(0).toString();
		return s;
	}

	/**
	 * Inside this method, Toast.makeText still resolves to the android.widget.Toast class, not to
	 * this method.
	 */
	public void Toast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}

	public void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * A static nested class can be recreated by the fragment manager; it reaches the activity's
	 * buttons through the static fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		StringBuilder sb = new StringBuilder();
		String datepicked;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The dialog opens on today's date.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			sb.append(year);
			sb.append('-');
			// DatePicker months are zero-based, so month 2 and day 5 give "-03-05" after the year;
			// padding keeps a fixed two-digit form.
			if (month + 1 < 10) {
				sb.append(0);
				sb.append(month + 1);
			} else
				sb.append(month + 1);
			sb.append('-');
			if (day < 10) {
				sb.append(0);
				sb.append(day);
			} else
				sb.append(day);
			datepicked = sb.toString();
			// The picked date goes to whichever button set isFromdate last.
			if (isFromdate)
				from.setText(datepicked);
			else
				to.setText(datepicked);

		}
	}

	/**
	 * An inner class, so its callbacks can call parseorder, displaylist and finish on this
	 * activity.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		Context mContext;
		ProgressDialog mDialog = null;

		GetTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background work starts, and dismissed in
			// onPostExecute.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Stays "error" if parseorder throws anything.
			String s = "error";
			try {
				parseorder();
				s = "success";
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}

		private void showlist(String result) {
			// On error the screen closes instead of showing partial lists.
			if (result.equals("success"))
				displaylist();
			else
				finish();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes dlrname, prodname and amount, which displaylist and parseorder keep
		// row-aligned.
		Intent i = new Intent(getApplicationContext(), OrderDetails.class);
		i.putExtra("dealer", dlrname.get(position).toString());
		i.putExtra("product", prodname.get(position).toString());
		i.putExtra("amount", amount.get(position).toString());
		i.putExtra("report", "report");
		startActivity(i);
	}
}
