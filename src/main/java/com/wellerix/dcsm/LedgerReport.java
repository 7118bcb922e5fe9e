/*
 * Screen that lets the user pick a dealer or distributor from a spinner and two dates, then
 * fetches that party's ledger as XML and lists it with credit and debit totals. Pressing Generate
 * builds reporturl from the selection, dates and stored credentials, and ParseData starts GetTask.
 * That task runs parseledger off the UI thread to refill the ledger lists, then calls displaylist
 * on the UI thread to label each row, sum the totals and hand the lists to LedgerAdapter. The
 * static from and to buttons and the isFromdate flag let the static DatePickerFragment write each
 * picked date into the right button.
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LedgerReport extends SherlockFragmentActivity {

	/**
	 * dealernames and dealerids are indexed by spinner position; the other lists are refilled by
	 * parseledger, one entry per matching tag inside a ledger element.
	 */
	private ArrayList<String> dealernames, dealerids, ledgerid, billno,
			receiptno, debit, credit, date;
	SharedPreferences myPrefs;
	private Spinner dealer;
	private TextView credittotal, debittotal;
	/**
	 * Static so the static DatePickerFragment can set the picked date on them.
	 */
	static Button from, to, generate;
	public static String fromdate;
	private ListView list;
	DBAdapter db;
	Cursor c1;
	/**
	 * Tells onDateSet which button receives the picked date; each date button's click sets it.
	 */
	static Boolean isFromdate = true;
	private static final int DATE_DIALOG_ID = 1;
	private TableRow toprow, totalrow;
	private ActionBar actionbar;
	private int day, month, year;
	/**
	 * The two base addresses come from string resources; reporturl is the full query built on
	 * Generate and read by parseledger.
	 */
	private String reporturl = "", dealerreporturl = "", distreporturl = "";
	private String empid = "", dealerid = "", dealername = "", module = "";
	StringBuilder sb = new StringBuilder();
	/**
	 * Set from the "ledgerdist" intent extra; true switches the spinner to distributors and
	 * Generate to the distributor URL.
	 */
	Boolean ledgerdist = false;
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		list = (ListView) findViewById(R.id.listView1);
		credittotal = (TextView) findViewById(R.id.credittotal);
		debittotal = (TextView) findViewById(R.id.debittotal);
		dealer = (Spinner) findViewById(R.id.dealer);
		from = (Button) findViewById(R.id.from);
		to = (Button) findViewById(R.id.to);
		generate = (Button) findViewById(R.id.generate);
		toprow = (TableRow) findViewById(R.id.toprow);
		totalrow = (TableRow) findViewById(R.id.totalrow);

		actionbar = getSupportActionBar();


		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		db = new DBAdapter(this);
		db.open();

		// The stored module chooses the base URL: the dealer module swaps in its own ledger
		// address, and the others keep the default.
		module = myPrefs.getString("module", "");
		dealerreporturl = getString(R.string.ledgerurl);
		distreporturl = getString(R.string.distledgerurl);
		if (module.equals("salesrep")) {	
			c1 = db.fetchAllEmp();
		} else if (module.equals("dealer")) {
			c1 = db.fetchAlldlrdetail();
			dealerreporturl = getString(R.string.ledgerurldealer);
		}

		dealerids = new ArrayList<String>();
		dealernames = new ArrayList<String>();
		
	
	
		// The spinner starts with dealer names and ids, and both lists are replaced by distributor
		// columns when ledgerdist is set.
		dealernames = db.fetchColumn("dealertable", "dlrname");
		dealerids = db.fetchColumn("dealertable", "dlrid");

		extras = getIntent().getExtras();
		if (extras != null) {
			ledgerdist = extras.getBoolean("ledgerdist");
			if (ledgerdist) {
				dealernames = db.fetchColumn("distributortable",
						"distributorname");
				dealerids = db.fetchColumn("distributortable", "distributorid");
			}
		}

		// An empty table gets a placeholder entry with id "0", which Generate rejects with a
		// toast.
		if (!ledgerdist && dealerids.size() == 0) {
			dealerids.add("0");
			dealernames.add("No Dealer");
		} else if (ledgerdist && dealerids.size() == 0) {
			dealerids.add("0");
			dealernames.add("No Distributor");
		}
		dealer.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dealernames));

		dealer.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The chosen id and name feed the report URL and the toast shown on Generate.
				dealerid = dealerids.get(pos).toString().trim();
				dealername = dealernames.get(pos).toString().trim();
				actionbar.setTitle("Ledger -"
						+ dealernames.get(pos).toString().trim());
			}

			public void onNothingSelected(AdapterView<?> parent) {
				System.out.print("nothing selected");
			}
		});

		from.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog();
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
			public void onClick(View v) {
				if (dealerid.equals("0"))
					Toast("Please select valid dealer");
				else {
					// onDateSet writes dates as yyyy-MM-dd, so a hyphen in the button text shows a
					// date has been picked.
					boolean b = from.getText().toString().contains("-");
					boolean c = to.getText().toString().contains("-");

					if (!ledgerdist & b & c) {
						try {
						// Only username and password are URL-encoded; the id and dates go in as
						// is, giving for example
						// ?dealerid=12&fromdate=<from>&todate=<to>&username=...&password=....
						reporturl = dealerreporturl + "?dealerid=" + dealerid
								+ "&fromdate=" + from.getText().toString()
								+ "&todate=" + to.getText().toString()
								+ "&username="
								+ URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")
								+ "&password="
								+ URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is a charset every Java platform must support, so this rethrow
							// only guards the checked exception.
							throw new RuntimeException(e);
						}
						// ParseData only starts the background task, so the toast and subtitle
						// appear before the data arrives.
						ParseData();
						Toast(dealername + " Invoices from "
								+ from.getText().toString() + " to "
								+ to.getText().toString());
						actionbar.setSubtitle("From "
								+ from.getText().toString() + " to "
								+ to.getText().toString());
					} else if (from.getText().toString().contains("-")
							& to.getText().toString().contains("-")
							& ledgerdist) {

						try {
						// Same query shape as the dealer branch, with the id sent as distributorid
						// to the distributor address.
						reporturl = distreporturl + "?distributorid="
								+ dealerid + "&fromdate="
								+ from.getText().toString() + "&todate="
								+ to.getText().toString() + "&username="
								+ URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")
								+ "&password="
								+ URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}
						ParseData();
						Toast(dealername + " Invoices from "
								+ from.getText().toString() + " to "
								+ to.getText().toString());
						actionbar.setSubtitle("From "
								+ from.getText().toString() + " to "
								+ to.getText().toString());
					} else
						Toast("Please select from date and to date");
				}
			}
		});

	}

	/**
	 * Starts the download only when an active network exists; any exception from starting the task
	 * is swallowed.
	 */
	public void ParseData() {
		boolean network = isNetworkAvailable();
		if (!network)
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();
		else {
			try {
				new GetTask(LedgerReport.this).execute();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows a progress dialog, runs parseledger in the background and reports "success" or
	 * "error"; onPostExecute runs on the UI thread, so displaylist may touch views.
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
			String r = "error";
			try {
				// parseledger turns every failure into a RuntimeException, so reaching the next
				// line means the parse finished.
				parseledger();
				r = "success";
			} catch (Exception e) {
				r = "error";
			}
			return r;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// The dialog is dismissed before the result is shown, whichever way the task ended.
			mDialog.dismiss();
			showlist(result);
		}

		private void showlist(String result) {

			if (result.equals("success"))
				displaylist();
			else
				Toast("Connection Problem");

		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network record counts as available.
		return activeNetworkInfo != null;
	}

	/**
	 * Fresh lists are created on each call, so a new report never mixes with the previous one's
	 * rows.
	 */
	private void parseledger() {

		try {

			ledgerid = new ArrayList<String>();
			billno = new ArrayList<String>();
			receiptno = new ArrayList<String>();
			debit = new ArrayList<String>();
			credit = new ArrayList<String>();
			date = new ArrayList<String>();

			boolean ledger = false;

			int eventType;
			URL url = new URL(reporturl);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();

			// getInputStream yields null when opening the connection throws an IOException.
			InputStream iStream = getInputStream(url);

			xpp.setInput(iStream, "UTF-8");

			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					// Tag names are compared ignoring case, and child tags count only between a
					// ledger start tag and its end tag.
					if (xpp.getName().equalsIgnoreCase("ledger")) {
						ledger = true;
					} else if (xpp.getName().equalsIgnoreCase("ledgerid")) {
						if (ledger) {
							// nextText reads the element's text and moves the parser to its end
							// tag; surrounding whitespace is trimmed.
							ledgerid.add(xpp.nextText().trim());
						}

					} else if (xpp.getName().equalsIgnoreCase("billno")) {
						if (ledger) {
							billno.add(xpp.nextText().trim());
						}

					} else if (xpp.getName().equalsIgnoreCase("recieptno")) {
						if (ledger) {
							receiptno.add(xpp.nextText().trim());
						}

					} else if (xpp.getName().equalsIgnoreCase("entrydate")) {
						if (ledger) {
							date.add(xpp.nextText().trim());
						}

					} else if (xpp.getName().equalsIgnoreCase("credit")) {
						if (ledger) {
							credit.add(xpp.nextText().trim());
						}

					} else if (xpp.getName().equalsIgnoreCase("debit")) {
						if (ledger) {
							debit.add(xpp.nextText().trim());
						}
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("ledger")) {
						ledger = false;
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
		} catch (Exception e) {
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}

	}

	/**
	 * Builds one label per ledger entry and running totals of the credit and debit strings parsed
	 * as doubles.
	 */
	public void displaylist() {

		ArrayList<String> number = new ArrayList<String>();
		double creditsum = 0.0, debitsum = 0.0;

		// With no entries the loop below does not run, and the empty adapter clears the list while
		// the totals keep their previous text.
		if (ledgerid.size() == 0)
			Toast("No record found");
		else {
			toprow.setVisibility(View.VISIBLE);
			totalrow.setVisibility(View.VISIBLE);

		}

		for (int i = 0; i < ledgerid.size(); i++) {
			// A debit of exactly "0" marks a receipt and a credit of exactly "0" marks an invoice;
			// an empty or "0" number shows as "null", so receiptno "R5" gives "Receipt No. R5".
			if (debit.get(i).equals("0")) {
				boolean b = receiptno.get(i).toString().equals("0");
				if (receiptno.get(i).length() == 0 | b)
					number.add("Receipt No. null");
				else
					number.add("Receipt No. " + receiptno.get(i));
			} else if (credit.get(i).equals("0")) {
				boolean b = billno.get(i).toString().equals("0");
				if (billno.get(i).length() == 0 | b)
					number.add("Invoice No. null");
				else
					number.add("Invoice No. " + billno.get(i));
			}

			// BigDecimal.toPlainString avoids exponent notation: a sum of 1.0E7 displays as
			// 10000000 and 150.5 as 150.5. The text is reset on each pass, so the final pass
			// leaves the full total.
			creditsum += Double.parseDouble(credit.get(i).toString());
			credittotal.setText(BigDecimal.valueOf(creditsum).toPlainString());

			debitsum += Double.parseDouble(debit.get(i).toString());
			debittotal.setText(BigDecimal.valueOf(debitsum).toPlainString());
		}

		// The "ledger" type makes the adapter fill all four columns.
		LedgerAdapter adapter = new LedgerAdapter(this, number, date, debit,
				credit, "ledger");
		list.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sales reps get a menu to switch between dealer and distributor ledgers, chosen by the
		// current mode.
		if (module.equals("salesrep")) {
			if (ledgerdist)
				this.getSupportMenuInflater().inflate(R.menu.report_secondary,
						menu);
			else
				this.getSupportMenuInflater().inflate(R.menu.report_primary,
						menu);
		} else
			this.getSupportMenuInflater().inflate(R.menu.report, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = null;
			// Home returns to the dashboard that matches the stored module.
			if (module.equals("salesrep")) {
				intent = new Intent(this, Dashboard_salesrep.class);
			} else if (module.equals("distributor")) {
				intent = new Intent(this, Dashboard_dist.class);
			} else if (module.equals("dealer")) {
				intent = new Intent(this, Dashboard_dealer.class);
			}
			else if (module.equals("promoter")) {
				intent = new Intent(this, Dashboard_promoter.class);
			}
			else if (module.equals("ss")) {
				intent = new Intent(this, Dashboard_ss.class);
			}
			startActivity(intent);
			break;
		// finish() followed by a restart replaces this screen; without the extra, the new screen
		// shows the dealer ledger.
		case R.id.secondary: {
			finish();
			Intent intent2 = new Intent(getApplicationContext(),
					LedgerReport.class);
			startActivity(intent2);
			
			break;
		}
		case R.id.primary: {
			finish();
			Intent intent1 = new Intent(getApplicationContext(),
					LedgerReport.class);
			// The restarted screen reads this extra in onCreate and loads distributors.
			intent1.putExtra("ledgerdist", true);
			startActivity(intent1);
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the hardware menu key release so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	public InputStream getInputStream(URL url) {
		try {
			// An IOException while connecting yields null instead of propagating.
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the first element, or the fallback when the list is empty: an empty list with "none"
	 * gives "none".
	 */
	public String get1stString(ArrayList<String> array, String other) {
		String s = "";
		if (array.size() == 0)
			s = other;
		else
			s = array.get(0).toString();
		return s;
	}

	public void Toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		// The picked date is returned later through DatePickerFragment.onDateSet.
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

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
			// Calendar months are zero-based, so one is added; month and day are padded to two
			// digits, so month index 2 and day 5 give -03-05.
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
			// isFromdate was set by the date button that opened this dialog.
			if (isFromdate)
				from.setText(datepicked);
			else if (!isFromdate)
				to.setText(datepicked);

		}
	}

}
