/*
 * Shows a payments report for one dealer or distributor over a date range the user picks. onCreate
 * reads the "module" preference to choose a local cursor, the report endpoints and the spinner
 * contents. getreport then builds a query URL with the stored credentials, and GetTask downloads
 * and parses the XML off the UI thread before displaylist fills the list and total. The static
 * from/to buttons and isFromdate are shared with the static DatePickerFragment, which writes the
 * picked date into whichever button opened it. parse fills the id/amount/date/mode lists on the
 * background thread, and displaylist reads them only after the task finishes.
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

/**
 * The menu choices relaunch this same activity, with or without the "paymentsdist" extra, to
 * switch between the dealer view and the distributor view.
 */
public class PaymentsReport extends SherlockFragmentActivity {
	private TextView number;
	private TextView debit;
	private TextView credittotal;
	private TextView debittotal;
	private Spinner dealer;
	private ListView list;
	private TableRow toprow;
	private TableRow totalrow;
	private TableRow row1;
	/**
	 * Built by displaylist in step with the parsed rows but not handed to the list adapter.
	 */
	private ArrayList<String> receiptline1;
	private ArrayList<String> receiptline2;
	/**
	 * These are static so that the static DatePickerFragment can write the chosen date into them
	 * without an activity reference.
	 */
	static Button from;
	static Button to;
	static Button generate;
	/**
	 * Tells DatePickerFragment.onDateSet which button to fill: true for from, false for to.
	 */
	static Boolean isFromdate=true;
	/**
	 * These are static, so they keep their values across instances and are shown on the buttons at
	 * startup; onCreate overwrites them only when the launching intent has extras.
	 */
	public static String fromdate="";
	public static String todate="";
	/**
	 * The full query URL that getreport builds and parse later opens on the background thread.
	 */
	private String reporturl="";
	private String dealerreporturl="";
	private String distreporturl="";
	/**
	 * "0" means no valid selection, and getreport refuses to run while it holds that value; the
	 * spinner listener or the dealer-module cursor replaces it.
	 */
	private String dealerid="0";
	private String dealername="";
	Cursor c1;
	private ArrayList<String> dealerids;
	private ArrayList<String> dealernames;
	private ActionBar actionbar;
	DBAdapter db;
	StringBuilder sb = new StringBuilder();
	String module="";
	SharedPreferences myPrefs;
	Bundle extras;
	/**
	 * When true, the spinner lists distributors and getreport queries distreporturl with
	 * distributorid; otherwise it lists dealers and queries dealerreporturl with dealerid.
	 */
	Boolean paymentsdist=false;
	
	/**
	 * Parallel lists, one entry per <payment> element, that parse fills and displaylist reads by
	 * the same index.
	 */
	private ArrayList<String> id;
	private ArrayList<String> amount;
	private ArrayList<String> date;
	private ArrayList<String> mode;
	
	private int day;
	private int month;
	private int year;
	private static final int DATE_DIALOG_ID = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		list=(ListView) findViewById(R.id.listView1);
		number=(TextView) findViewById(R.id.number);
		number.setText("Receipt No.");
		debit=(TextView) findViewById(R.id.debitamt);
		debit.setVisibility(View.GONE);
		credittotal=(TextView) findViewById(R.id.credittotal);
		debittotal=(TextView) findViewById(R.id.debittotal);
		debittotal.setVisibility(View.GONE);
		dealer=(Spinner) findViewById(R.id.dealer);
		from=(Button) findViewById(R.id.from);
		to=(Button) findViewById(R.id.to);
		toprow=(TableRow) findViewById(R.id.toprow);
		totalrow=(TableRow) findViewById(R.id.totalrow);
		row1=(TableRow) findViewById(R.id.row1);
		generate=(Button) findViewById(R.id.generate);
		actionbar = getSupportActionBar();

		// Writes "payment" under "entry" and commits it at once, so the value is stored before the
		// rest of setup runs.
		myPrefs = getSharedPreferences("myPrefs",MODE_PRIVATE);
		SharedPreferences.Editor ed=myPrefs.edit();
		ed.putString("entry", "payment");
		ed.commit();
		db = new DBAdapter(this);
		db.open();
		
		module=myPrefs.getString("module", "");
		// Each module fills only the URL field its own branch needs; the "ss" branch also switches
		// on distributor mode by default.
		if(module.equals("salesrep"))
		{
			c1=db.fetchAllEmp();
			dealerreporturl=getString(R.string.paymentsurl);
			distreporturl=getString(R.string.distpaymentsurl);
		}
		else if(module.equals("distributor"))
		{
			c1=db.fetchAlldistdetail();
			dealerreporturl=getString(R.string.paymentsurldist);
		}
		else if(module.equals("ss"))
		{
			
			c1=db.fetchAllssdetail();
			distreporturl=getString(R.string.distpaymentsurlss);
			paymentsdist=true;
			
		}
		else if(module.equals("dealer"))
		{
			c1=db.fetchAlldlrdetail();
			// Walks every row, so dealerid ends up holding the last row's value; row1 is then
			// hidden because this module does not offer a dealer choice.
			if (c1.moveToFirst()) 
			{
				do {
					dealerid=c1.getString(c1.getColumnIndex("dealerid"));
				} while (c1.moveToNext());
			}
			dealerreporturl=getString(R.string.paymentsurldealer);
			row1.setVisibility(View.GONE);
		}
		///initialising ArrayLists
		dealerids=new ArrayList<String>();
		dealernames=new ArrayList<String>();
		// Names and ids are fetched as two separate columns and are matched by position, so the
		// spinner index picks the matching id.
		dealernames=db.fetchColumn(paymentsdist?"distributortable":"dealertable", paymentsdist?"distributorname":"dlrname");
		dealerids=db.fetchColumn(paymentsdist?"distributortable":"dealertable",  paymentsdist?"distributorid":"dlrid");
		extras = getIntent().getExtras();
		if(extras!=null)
		{
			// An intent extra overrides the module default, and when it turns distributor mode on,
			// the spinner source is swapped to the distributor table.
			paymentsdist=extras.getBoolean("paymentsdist", paymentsdist);
			if(paymentsdist)
			{
				dealernames=db.fetchColumn("distributortable", "distributorname");
				dealerids=db.fetchColumn("distributortable",  "distributorid");
			}
			fromdate=extras.getString("fromdate");
			todate=extras.getString("todate");
		}
		// An empty table gets a single placeholder with id "0", so the spinner is never empty and
		// getreport rejects the placeholder.
		if(!paymentsdist&&dealerids.size()==0)
		{
			dealerids.add("0");
			dealernames.add("No Dealer");
		}
		else if(paymentsdist&&dealerids.size()==0)
		{
			dealerids.add("0");
			dealernames.add("No Distributor");
		}
		dealer.setAdapter(new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, dealernames));
		dealer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void  onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				// Copies the chosen id and name into fields that getreport reads later; the name
				// also titles the action bar.
				dealerid=dealerids.get(pos).toString().trim();
				dealername=dealernames.get(pos).toString().trim();
				actionbar.setTitle("Payments-"+dealernames.get(pos).toString().trim());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.print("nothing selected");
			}
		});
		from.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFromdate is set right after the dialog is requested, and the fragment reads it
				// only later, when a date is confirmed.
				showDatePickerDialog();
				isFromdate=true;
			}
		});
		to.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
				isFromdate=false;
			}
		});
		generate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getreport();
			}
		});
		from.setText(fromdate);
		to.setText(todate);
		
		// Runs once at startup with whatever dealerid and button texts hold at this point, so a
		// report loads at once when the extras supplied both dates.
		getreport();
		
	}
	///report data call
	public void getreport()
	{
		// Tries the checks in order: a valid id, then both dates present in dealer mode, then both
		// dates present in distributor mode. A date counts as present only if its text contains
		// "-", which the date picker always writes.
		if(dealerid.equals("0"))
		{
			Toast("Please select valid dealer");
		}
		else if(!paymentsdist&from.getText().toString().contains("-")&to.getText().toString().contains("-"))
		{
			try {
			// The username and password are URL-encoded, but the ids and dates are added as they
			// are; the dates come from the picker in a yyyy-MM-dd form.
			reporturl=dealerreporturl+"?dealerid="+dealerid+"&fromdate="+from.getText().toString()+"&todate="+to.getText().toString()+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			ParseData();
			Toast(dealername+" Payments from "+from.getText().toString()+" to "+to.getText().toString());
			actionbar.setSubtitle(from.getText().toString()+" to "+to.getText().toString());
		}
		else if(from.getText().toString().contains("-")&to.getText().toString().contains("-")&paymentsdist)
		{
			try {
			reporturl=distreporturl+"?distributorid="+dealerid+"&fromdate="+from.getText().toString()+"&todate="+to.getText().toString()+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			ParseData();
			Toast(dealername+" Payments from "+from.getText().toString()+" to "+to.getText().toString());
			actionbar.setSubtitle(from.getText().toString()+" to "+to.getText().toString());
		}
		else
		{
			Toast("Please select from date and to date");
		}
	}
	
	/**
	 * With no active network it shows a toast and starts no task.
	 */
	public void ParseData() 
	{
		if (!isNetworkAvailable()) 
		{
			Toast.makeText(getApplicationContext(),"Please check internet connection", Toast.LENGTH_LONG).show();
		} 
		else 
		{
			try {
				new GetTask(this).execute();
			} catch (Exception e) {
			}
		}
	}
	private boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// Counts any active network as available, without checking whether it is connected.
		return networkInfo != null;
	}
	/**
	 * Shows a blocking progress dialog, runs parse in the background, and passes "success" or
	 * "error" to the UI thread, where the list or an error toast is shown.
	 */
	class GetTask extends AsyncTask<Object, Void, String> 
	{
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

		protected String doInBackground(Object... params) {
			// Any exception from parse, including the RuntimeExceptions it wraps, leaves the
			// status as "error".
			String status = "error";
			try {
				parse();
				status = "success";
			} catch (Exception e) {
			}
			return status;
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
	/**
	 * Reads each <payment> element. The id, amount, pdate and mode children are recorded only
	 * while inside a payment, so same-named tags elsewhere are ignored. The lists are new on every
	 * call, so results from an earlier report never mix in.
	 */
	private void parse() 
	{
		try 
		{
		id = new ArrayList<String>();
		amount = new ArrayList<String>();
		date=new ArrayList<String>();
		mode=new ArrayList<String>();
		URL url = new URL(reporturl);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(getInputStream(url), "UTF-8");

		boolean insideItem = false;

		// Returns the type of current event: START_TAG, END_TAG, etc..
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
			if (eventType == XmlPullParser.START_TAG) {

				if (xpp.getName().equalsIgnoreCase("payment")) {
					insideItem = true;
				} 
				else if (xpp.getName().equalsIgnoreCase("id")) {
					// nextText consumes the element's text up to its end tag, so the next call to
					// next moves past this element.
					if (insideItem)
						id.add(xpp.nextText().trim());
				} 
				else if (xpp.getName().equalsIgnoreCase("amount")) {
					if (insideItem)
						amount.add(xpp.nextText().trim());
				}
				else if (xpp.getName().equalsIgnoreCase("pdate")) {
					if (insideItem)
						date.add(xpp.nextText().trim());
				}
				else if (xpp.getName().equalsIgnoreCase("mode")) {
					if (insideItem)
						mode.add(xpp.nextText().trim());
				}
			} 
			else if (eventType == XmlPullParser.END_TAG
					&& xpp.getName().equalsIgnoreCase("payment")) {
				insideItem = false;
			}
			eventType = xpp.next(); // move to next element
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
		catch(Exception e)
		{
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}
	public void displaylist()
	{
		// Shows the header and total rows only when there is at least one record. The total is
		// summed as a double and shown through BigDecimal.toPlainString to avoid scientific
		// notation; for example, amounts "100.50" and "200" give 300.5, shown as "300.5".
		receiptline1=new ArrayList<String>();
		receiptline2=new ArrayList<String>();
		if(id.size()==0)
		{
			Toast("No record found");
		}
		else
		{
			toprow.setVisibility(View.VISIBLE);
			totalrow.setVisibility(View.VISIBLE);
		}
		double n=0;
		for (int i = 0; i < id.size(); i++) 
		{
			receiptline1.add("Receipt No. \nReceipt Amount "+amount.get(i));
			receiptline2.add("Receipt Date "+date.get(i)+"("+mode.get(i)+")");
			n=n+Double.parseDouble(amount.get(i).toString());
			// This is set inside the loop, so with no records credittotal keeps the text it had
			// before.
			credittotal.setText(BigDecimal.valueOf(n).toPlainString());
		}
		LedgerAdapter adapter = new LedgerAdapter(this, id,date,amount,amount,"payment");
		list.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Only the salesrep module gets a menu that can switch views; the menu it gets depends on
		// which view is showing now.
		if(module.equals("salesrep"))
		{
		if(paymentsdist)
		getSupportMenuInflater().inflate(R.menu.report_secondary, menu);
		else
			getSupportMenuInflater().inflate(R.menu.report_primary, menu);
		}
		else
			getSupportMenuInflater().inflate(R.menu.report, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean result = true;
	  switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = null ;
			if(module.equals("salesrep"))
			{
				intent = new Intent(this, Dashboard_salesrep.class);
			}
			else if(module.equals("distributor"))
			{
				intent = new Intent(this, Dashboard_dist.class);
			}
			else if(module.equals("dealer"))
			{
				intent = new Intent(this, Dashboard_dealer.class);
			}
			else if(module.equals("promoter"))
			{
				intent = new Intent(this, Dashboard_promoter.class);
			}
			else if(module.equals("ss"))
			{
				intent = new Intent(this, Dashboard_ss.class);
			}
			startActivity(intent);
			break;
	
		// Finishes this instance and restarts it without the extra, so the mode goes back to the
		// module default.
		case R.id.secondary:
			finish();
			Intent intent2=new Intent(getApplicationContext(), PaymentsReport.class);
			startActivity(intent2);
			break;
		// Restarts the activity with paymentsdist forced true, so it opens in distributor mode.
		case R.id.primary:
			finish();
			Intent intent1=new Intent(getApplicationContext(), PaymentsReport.class);
			intent1.putExtra("paymentsdist", true);
			startActivity(intent1);
			break;
		default:
	     result = super.onOptionsItemSelected(item);
	  
		}
	  return result;
	 }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Consumes the hardware menu key on release, so the key-up does not reach the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
	   	return true;
	   	} 
		else 
		{
	   		return super.onKeyUp(keyCode, event);
	   	}
	}
	public InputStream getInputStream(URL url) 
	{
		try {
			// Returns null when the connection or stream cannot be opened, instead of throwing.
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			
			return null;
		}
	}
	public String get1stString(ArrayList<String> array, String na) 
	{
		// Returns the first element, or the fallback na when the list is empty.
		return array.size() == 0 ? na : array.get(0).toString();
	}
	public void Toast(String str)
	{
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}
	
	//// date picker
	public void showDatePickerDialog() {
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	
	
	/**
	 * Opens a date dialog that starts at today and writes the chosen date into the static from or
	 * to button.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		String datepicked;
	    StringBuilder sb = new StringBuilder();
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

	    /**
	     * Formats the date as year-MM-dd, adding 1 to the zero-based month and zero-padding month
	     * and day; for example, month index 2 and day 7 give "-03-07". It appends to sb, which
	     * lives as long as this fragment instance.
	     */
	    public void onDateSet(DatePicker view, int year, int month, int day) 
	    {
	    	sb.append(year);
	    	sb.append('-');
	    	if ((month+1)<10)
	    	{
	    		sb.append(0);
	    		sb.append(month+1);
	    	}
	    	else
	    		sb.append(month+1);
	    	sb.append('-');
	    	if (day<10)
	    	{
	    		sb.append(0);
	    		sb.append(day);
	    	}
	    	else
	    		sb.append(day);
	    	datepicked=sb.toString();
	        if(isFromdate)
	        	from.setText(datepicked);
	        else
	        	to.setText(datepicked);
	    }
	}
}
