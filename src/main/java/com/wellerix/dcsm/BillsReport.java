/*
 * Shows a date-bounded invoice report for one dealer, or for one distributor when the launching
 * intent sets the boolean extra "billsdist". onCreate fills the spinner from the local database,
 * and the date buttons set the range through a picker fragment. The generate button builds the
 * report URL, and ParseData starts GetTask, whose background parse fills five parallel lists from
 * the XML. displaylist then totals the amounts and binds the rows. The static from/to buttons and
 * the static isFromdate flag are shared state that the static picker fragment writes back into.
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

public class BillsReport extends SherlockFragmentActivity {
	private ListView list;
	private TextView number,credit,credittotal,debittotal;
	private Spinner dealer;
	private String dealerreporturl="",distreporturl="",reporturl="";
	/**
	 * Static so the static DatePickerFragment can set their text without holding an activity
	 * reference.
	 */
	static Button from,to,generate;
	private TableRow toprow,totalrow;
	private String dealerid,dealername,empid;
	public static String fromdate;
	private ArrayList<String> dealerids,dealernames;
	StringBuilder sb = new StringBuilder();
	/**
	 * Parallel lists filled by parse; displaylist reads billamt at each index of billid, so each
	 * bill element is expected to carry both a billid and a billamount.
	 */
	private ArrayList<String> billid,billnumber,billamt,billdt,duedt;
	private static final int DATE_DIALOG_ID = 1;
	DBAdapter db;
	SharedPreferences myPrefs ;
	private ActionBar actionbar;
	Bundle extras;
	String module="";
	private int day;
	private int month;
	private int year;
	/**
	 * Tells the picker which button receives the chosen date; it is read only when the dialog
	 * reports a date, which is after the click handler has set it.
	 */
	static Boolean isFromdate=true;
	Boolean billsdist=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		list=(ListView)findViewById(R.id.listView1);
		number=(TextView)findViewById(R.id.number);
		number.setText("Invoice No.");
		credit=(TextView)findViewById(R.id.creditamt);
		credit.setVisibility(View.GONE);
		credittotal=(TextView)findViewById(R.id.credittotal);
		credittotal.setVisibility(View.GONE);
		debittotal=(TextView)findViewById(R.id.debittotal);
		dealer=(Spinner)findViewById(R.id.dealer);

		from=(Button)findViewById(R.id.from);
		to=(Button)findViewById(R.id.to);
		toprow=(TableRow)findViewById(R.id.toprow);
		totalrow=(TableRow)findViewById(R.id.totalrow);
		generate=(Button)findViewById(R.id.generate);
		actionbar=getSupportActionBar();
		myPrefs=getSharedPreferences("myPrefs", MODE_PRIVATE);
		module=myPrefs.getString("module", "");
		dealerids=new ArrayList<String>();
		dealernames=new ArrayList<String>();
		dealerreporturl=getString(R.string.billurl);
		distreporturl=getString(R.string.distbillurl);
		db = new DBAdapter(this);
		db.open();
		// Walks every employee row, so empid ends up holding the last row's value.
		Cursor c1 = db.fetchAllEmp();
		if (c1.moveToFirst()) {
			do {
				empid=c1.getString(c1.getColumnIndex("empid"));
			} while (c1.moveToNext());
		}

		dealernames=db.fetchColumn("dealertable", "dlrname");
		dealerids=db.fetchColumn("dealertable", "dlrid");
		extras = getIntent().getExtras();
		// Without extras billsdist stays false and the dealer table is used.
		if (extras != null) {
			billsdist= extras.getBoolean("billsdist");
			if(billsdist){
				dealernames=db.fetchColumn("distributortable", "distributorname");
				dealerids=db.fetchColumn("distributortable","distributorid");
			}
		}
		// An empty table gets a placeholder entry with id "0", which the generate handler rejects,
		// so the spinner always has something to select.
		if(!billsdist&dealerids.size()==0){
			dealerids.add("0");
			dealernames.add("No Dealer");
		}
		else if(billsdist&dealerids.size()==0){
			dealerids.add("0");
			dealernames.add("No Distributor");
		}

		dealer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dealernames));
		dealer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{

				// The selected position indexes both lists, which come from the same table and are
				// expected to be the same length.
				dealerid=dealerids.get(pos).toString().trim();
				dealername=dealernames.get(pos).toString().trim();
				actionbar.setTitle("Invoices"+"-"+dealernames.get(pos).toString().trim());

			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
				System.out.print("nothing selected");
			}
		});
		from.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog();
				isFromdate=true;
			}
		});
		to.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog();
				isFromdate=false;
			}
		});
		generate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Id "0" is the placeholder added when the table was empty.
				if(dealerid.equals("0")){
					Toast("Please select valid dealer");
				}
				else if(!billsdist&from.getText().toString().contains("-")&to.getText().toString().contains("-")){
					try {
					// Dates are inserted as yyyy-MM-dd text; only the stored username and password
					// are URL-encoded.
					reporturl=dealerreporturl+"?dealerid="+dealerid+"&fromdate="+from.getText().toString()+"&todate="+to.getText().toString()+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					ParseData();
					Toast(dealername+" Invoices from "+from.getText().toString()+" to "+to.getText().toString());
					actionbar.setSubtitle("From "+from.getText().toString()+" to "+to.getText().toString());
				}
				else if(from.getText().toString().contains("-")&to.getText().toString().contains("-")&billsdist){
					try {
					reporturl=distreporturl+"?distributorid="+dealerid+"&fromdate="+from.getText().toString()+"&todate="+to.getText().toString()+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
					ParseData();
					Toast(dealername+" Invoices from "+from.getText().toString()+" to "+to.getText().toString());
					actionbar.setSubtitle("From "+from.getText().toString()+" to "+to.getText().toString());
				}
				else{
					Toast("Please select from date and to date");
				}
			}
		});
	}
	public void ParseData()
	{
		// Without an active network the task is not started and the previous list stays on screen.
		if(!isNetworkAvailable()){
			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		}
		else{
			try{
				new GetTask(this).execute();}
			catch (Exception e) {
			}
		}
	}
	private boolean isNetworkAvailable() {
		// Any non-null active NetworkInfo counts as available; its connected state is not checked.
		ConnectivityManager connectivityManager = (ConnectivityManager)                     getSystemService(CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
		return activeNetworkInfo != null; 
	}
	/**
	 * Runs parse off the UI thread, then shows the result or an error toast back on the UI thread.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog=null;
		Context mContext;
		GetTask(Context context) {
			mContext = context;   
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created here on the UI thread and dismissed in onPostExecute, whatever
			// the outcome.
			mDialog=new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String status="";
			try {
				// If parse throws, status stays "error" and onPostExecute shows "Connection
				// Problem" instead of the list.
				status="error";
				parse();
				status="success";
			}catch (Exception e) {
			}
			return status;
		}

		@Override       
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();

			showlist (result);
		}
		private void showlist(String result){
			if(result.equals("success"))
				displaylist();
			else{
				Toast("Connection Problem");
			}
		}
	}
	private void parse() {
		try {
			// Fresh lists on every run, so results from an earlier range are dropped rather than
			// appended.
			billid= new ArrayList<String>();
			billnumber= new ArrayList<String>();
			billamt=new ArrayList<String>();
			billdt=new ArrayList<String>();
			duedt=new ArrayList<String>();
			URL url = new URL(reporturl);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false); // optional
			XmlPullParser xpp = factory.newPullParser();
			// We will get the XML from an input stream
			xpp.setInput(getInputStream(url), "UTF-8");
			// Child tags are recorded only between a bill start tag and its end tag, so same-named
			// tags elsewhere in the response are ignored.
			boolean insideItem = false;
			// Returns the type of current event: START_TAG, END_TAG, etc..
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("bill")) {
						insideItem = true;
					}
					else if (xpp.getName().equalsIgnoreCase("billid")) {
						// nextText reads the element's text and moves the parser to its end tag,
						// so the following next() call continues after this element.
						if (insideItem) 
							billid.add(xpp.nextText().trim());
					}
					else if (xpp.getName().equalsIgnoreCase("billno")) {
						if (insideItem) 
							billnumber.add(xpp.nextText().trim());
					}
					else if (xpp.getName().equalsIgnoreCase("billdate")) {
						if (insideItem) 
							billdt.add(xpp.nextText().trim());
					}
					else if (xpp.getName().equalsIgnoreCase("duedate")) {
						if (insideItem) 
							duedt.add(xpp.nextText().trim());
					}
					else if (xpp.getName().equalsIgnoreCase("billamount")) {
						if (insideItem) 
							billamt.add(xpp.nextText().trim());
					}
				} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("bill")) {
					insideItem = false;
				}
				eventType = xpp.next(); //move to next element
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Each failure is rethrown so doInBackground leaves its status at "error".
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch(Exception e){
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}
	public void displaylist(){
		// The header and total rows are shown only when at least one bill came back.
		if(billid.size()==0){
			Toast("No record found");
		}
		else{
			toprow.setVisibility(View.VISIBLE);
			totalrow.setVisibility(View.VISIBLE);

		}
		double total=0;
		for(int i=0;i<billid.size();i++){
			// Amounts are parsed as doubles; for example "10.5" and "4.5" give 15.0, and
			// toPlainString shows "15.0". A non-numeric amount throws here.
			total=total+Double.parseDouble(billamt.get(i).toString());
			debittotal.setText(BigDecimal.valueOf(total).toPlainString());
		}


		// The amount list is passed in both amount positions of the adapter, with the "invoice"
		// mode.
		LedgerAdapter adapter =new LedgerAdapter(this,billnumber,billdt,billamt, billamt, "invoice");
		list.setAdapter(adapter);
	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Only the salesrep module gets menus for switching between dealer and distributor
		// invoices, and each menu variant depends on the current mode.
		if(module.equals("salesrep")){
			if(billsdist)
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
		Intent i=null;
		boolean result=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens the dashboard that matches the module saved in preferences.
			if(module.equals("salesrep")){
				i = new Intent(this, Dashboard_salesrep.class);
			}
			else if(module.equals("distributor")){
				i = new Intent(this, Dashboard_dist.class);
			}
			else if(module.equals("dealer")){
				i = new Intent(this, Dashboard_dealer.class);
			}
			else if(module.equals("promoter")){
				i = new Intent(this, Dashboard_promoter.class);
			}
			else if(module.equals("ss")){
				i = new Intent(this, Dashboard_ss.class);
			}
			startActivity(i);
			break;
		// Finishes this screen and restarts it in distributor mode; the secondary item restarts it
		// without the extra, so it runs in dealer mode.
		case R.id.primary:
			finish();
			Intent intent1 = new Intent(getApplicationContext(), BillsReport.class);
			intent1.putExtra("billsdist", true);
			startActivity(intent1);
			break;
		case R.id.secondary:
			finish();
			Intent intent2 = new Intent(getApplicationContext(), BillsReport.class);
			startActivity(intent2);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// Consumes the hardware menu key so it does nothing on this screen.
		if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	public InputStream getInputStream(URL url) {
		try {
			// On IOException this returns null, which is passed to the parser's setInput.
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * Returns the first element, or the given fallback text when the list is empty.
	 */
	public String get1stString(ArrayList<String> array,String na){
		String result="";
		if(array.size()==0){
			result =na;
		}
		else{
			result=array.get(0).toString();
		}
		return result;
	}
	public void Toast(String str)
	{
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}
	public void showDatePickerDialog() {
		// A new fragment is created on each click, so its StringBuilder starts out empty for each
		// pick.
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		StringBuilder sb = new StringBuilder();
		String datepicked;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Format the chosen date as yyyy-MM-dd
			sb.append(year);
			sb.append('-');
			// Month from the picker is zero-based, so one is added and single digits get a leading
			// zero; for example, month 2 and day 7 append "-03-07" after the year.
			if((month+1)<10){
				sb.append(0);
				sb.append(month+1);
			}
			else
				sb.append(month+1);
			sb.append('-');
			if(day<10){
				sb.append(0);
				sb.append(day);
			}
			else
				sb.append(day);

			datepicked=sb.toString();

			// The static flag picks the target button, and the same text later goes into the
			// report URL.
			if(isFromdate)
				from.setText(datepicked);
			else if(!isFromdate)
				to.setText(datepicked);

		}
	}

}
