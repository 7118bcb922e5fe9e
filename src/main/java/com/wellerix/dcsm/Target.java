/*
 * Shows the sales targets for the employee stored in the local database, with one row per target
 * giving a category name, a quantity and a date range with an optional description. Targets need a
 * downloaded product catalog; if there is none, the user is sent to the catalog screen. Stored
 * targets are shown straight from the database. When none are stored, GetTask fetches an XML feed
 * keyed by employee and company id on a background thread, parsetarget fills the shared parallel
 * lists, and displaylist converts the dates, shows the rows and saves them. Refresh clears the
 * stored targets and downloads again.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Target extends SherlockActivity implements AdapterView.OnItemClickListener {
	private String targeturl;
	DBAdapter db;
	private ListView list;
	/**
	 * Parallel lists: index i in each one describes the same target, whether it came from the feed
	 * or from targettable.
	 */
	private ArrayList<String> qty, enddt, startdt, id, catid,
			catname, description, dbcatid, dbcatname;
	private String compid, empid;
	/**
	 * Dates as yyyyMMdd integers, the form kept in targettable; displaylist puts 0 here for a
	 * missing date or one without hyphens.
	 */
	ArrayList<Integer> startdtInt;
	ArrayList<Integer> enddtInt;
	Cursor c1;
	SharedPreferences myPrefs;
	Bundle extras;
	String module = "salesrep";
	private TextView header;
	private ActionBar actionbar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		header = (TextView) findViewById(R.id.header);
		header.setText("Schemes");

		list = (ListView) findViewById(R.id.listView1);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		
		actionbar.setSubtitle("(N/A - Download Products)");
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		
		targeturl = getString(R.string.targeturl);
 		
		db = new DBAdapter(this);
		db.open();
		dbcatid = new ArrayList<String>();
		dbcatname = new ArrayList<String>();
		
		// Overwrites the field's initial value; a missing preference gives an empty string.
		module = myPrefs.getString("module", "");
		extras = getIntent().getExtras();
 
			// Every employee row overwrites compid and empid, so the last row supplies the ids
			// used in the download URL; with no rows both stay null.
			c1 = db.fetchAllEmp();
			if (c1.moveToFirst()) {
				do {
 					compid = c1.getString(c1.getColumnIndex("compid"));
 					empid = c1.getString(c1.getColumnIndex("empid"));
				} while (c1.moveToNext());
			}

        checkProdCatalog();
		list.setOnItemClickListener(this);
	}
	
    
	public void checkProdCatalog() {
		// Category ids and names come back as parallel lists, later used to map each target's
		// category id to a name.
		dbcatid = db.fetchColumn("cattable", "catid");
		dbcatname = db.fetchColumn("cattable", "catname");
		
		if (dbcatid.size()==0){
			Alert();
		}else{
			fetchDBtarget();
		}
		
	}
	
	public void fetchDBtarget() {
		Cursor c =  db.fetchAllTarget();
		// With no stored targets they are downloaded. Otherwise stored rows are shown and
		// the network is not touched.
		if (c.getCount()==0){
 			ParseData();
		}else{
			if (c.moveToFirst()){
				do{
					// Each call reloads every column of targettable and replaces the adapter, so
					// after the loop the list shows all stored rows.
					DisplayDBTarget(c);
				}while(c.moveToNext());
			}
		}
	}
	
	public void DisplayDBTarget(Cursor c){
		ArrayList<String> desc = new ArrayList<String>();
		id = new ArrayList<String>();
		qty = new ArrayList<String>();
		catid = new ArrayList<String>();
		catname = new ArrayList<String>();
		description = new ArrayList<String>();
		startdtInt = new ArrayList<Integer>();
		enddtInt = new ArrayList<Integer>();
		startdt = new ArrayList<String>();
		enddt = new ArrayList<String>();
		
 		id = db.fetchColumn("targettable", "targetid");
 		qty = db.fetchColumn("targettable", "targetqty");
 		catid = db.fetchColumn("targettable", "targetcat");
 		description = db.fetchColumn("targettable", "targetdesc");
 		startdtInt = db.fetchColumnInt("targettable", "targetstart"); 
 		enddtInt = db.fetchColumnInt("targettable", "targetend");
 
 
		for (int i = 0; i < id.size(); i++) {
			// Stored integers are turned back into dd-MM-yyyy text by getconvertdate.
			startdt.add(getconvertdate(Integer.toString(startdtInt.get(i))));
			enddt.add(getconvertdate(Integer.toString(enddtInt.get(i))));

		}
		for (int i = 0; i < id.size(); i++) {
			// Starts as N/A and is replaced by the name of any catalog entry whose id equals the
			// target's category; with several matches the last one wins.
			catname.add("N/A");

			for (int j = 0; j < dbcatid.size(); j++) {
				if (catid.get(i).equals(dbcatid.get(j))) {

					catname.set(i, dbcatname.get(j));
				}
			}
			// An empty description leaves just the date range; otherwise the description follows
			// on a new line.
			if (description.get(i).length() < 1) {
				desc.add("From: " + startdt.get(i) + " To: "
						+ enddt.get(i));
			} else {
				desc.add("From: " + startdt.get(i) + " To: "
						+ enddt.get(i) + " \n" + description.get(i));
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, catname, qty, desc,
				"target");
		list.setAdapter(adapter);
	}
	
	public void insertTarget(){
		// Relies on displaylist having already filled startdtInt and enddtInt for every id; the
		// other lists hold the raw feed text.
		for (int j = 0; j < id.size(); j++) {
 			db.target_insert(id.get(j).toString(), catid.get(j).toString(),
					qty.get(j).toString(), startdtInt.get(j), enddtInt.get(j), description.get(j).toString());
		}
	}

	public void ParseData() {
		// Without an active network only a toast is shown, and the list keeps whatever it showed
		// before.
		if (!isNetworkAvailable()) {
			Toast.makeText(
					getApplicationContext(),
					"Please check internet connection or press the Refresh button on the right-top corner of screen",
					Toast.LENGTH_LONG).show();
		} else {
			try {
 				new GetTask(this).execute();
			} catch (Exception e) {
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only the presence of an active network is checked, not its connection state.
		return activeNetworkInfo != null;
	}

	private void parsetarget() {
		try {
			// Runs on GetTask's background thread and replaces the shared lists, which displaylist
			// then reads on the UI thread.
			id = new ArrayList<String>();
			qty = new ArrayList<String>();
			catid = new ArrayList<String>();
			catname = new ArrayList<String>();
			description = new ArrayList<String>();
			startdtInt = new ArrayList<Integer>();
			enddtInt = new ArrayList<Integer>();
			startdt = new ArrayList<String>();
			enddt = new ArrayList<String>();

			URL url = null;

				// Employee and company ids are appended as query parameters; a null id appears as
				// the text null.
				url = new URL(targeturl+"?empid="+ empid
						+ "&compid=" + compid);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser pullParser = factory.newPullParser();
			

			pullParser.setInput(this.getInputStream(url), "UTF-8");
			int eventType = pullParser.getEventType();
			// true while inside a <target> element
			boolean insideItem = false;
			int targets = 0;
 			while (eventType != XmlPullParser.END_DOCUMENT) {
			
				if (eventType == XmlPullParser.START_TAG) {
 					// Tag names are compared without regard to case, field tags outside a target
 					// element are ignored, and unknown tags are skipped.
 					if (pullParser.getName().equalsIgnoreCase("target")) {
  						insideItem = true;

					} else if (pullParser.getName().equalsIgnoreCase("id")) {
						if (insideItem){
 							id.add(pullParser.nextText().trim());
  						}
					} else if (pullParser.getName().equalsIgnoreCase(
							"category")) {
						if (insideItem){
							catid.add(pullParser.nextText().trim());
 						}
					} else if (pullParser.getName().equalsIgnoreCase("qty")) {
						if (insideItem){
							qty.add(pullParser.nextText().trim());
  						}
					} else if (pullParser.getName().equalsIgnoreCase(
							"startdate")) {
						if (insideItem){
							 startdt.add(pullParser.nextText().trim());
  						}
					} else if (pullParser.getName().equalsIgnoreCase("enddate")) {
						if (insideItem){
							enddt.add(pullParser.nextText().trim());
  						}
					} else if (pullParser.getName().equalsIgnoreCase(
							"description")) {
						if (insideItem){
 							description.add(pullParser.nextText().trim());
  						}
					}
				} else if (eventType == XmlPullParser.END_TAG
						&& pullParser.getName().equalsIgnoreCase("target")) {
					insideItem = false;
					// a field that the target lacks is taken as empty, so the lists stay parallel
					targets++;
					// For example, if the second target has no description tag, description holds
					// one entry when targets reaches 2, so one empty string is appended at index
					// 1.
					for (ArrayList<String> field : Arrays.asList(id, catid, qty, startdt, enddt, description))
						while (field.size() < targets)
							field.add("");
				}
				eventType = pullParser.next();
 			}

		} catch (MalformedURLException e) {
			// Each failure is rethrown unchecked so doInBackground catches it and returns error.
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
 		catch (Exception e) {
 		 	 
			// Any other failure is logged and passed on, so the task reports the error.
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}

	}

	public void displaylist() {
		ArrayList<String> desc = new ArrayList<String>();
		for (int i = 0; i < id.size(); i++) {
			// A date such as yyyy-MM-dd loses its hyphens and is parsed as the integer yyyyMMdd;
			// an empty value or one without a hyphen becomes 0.
			if (startdt.get(i).length() > 0
					& startdt.get(i).toString().contains("-")) {
				startdtInt.add(Integer.parseInt(startdt.get(i).toString()
						.replace("-", "")));
			} else {
				startdtInt.add(0);

			}
			if (enddt.get(i).length() > 0
					& enddt.get(i).toString().contains("-")) {
				enddtInt.add(Integer.parseInt(enddt.get(i).toString()
						.replace("-", "")));
			} else {
				enddtInt.add(0);
			}


		}

		for (int i = 0; i < id.size(); i++) {
			catname.add("N/A");

			// Targets missing a category, description, startdate or enddate get an empty one in
			// parsetarget, so these lists are as long as id.
			for (int j = 0; j < dbcatid.size(); j++) {
				if (catid.get(i).equals(dbcatid.get(j))) {

					catname.set(i, dbcatname.get(j));
				}
			}
			if (description.get(i).length() < 1) {
				desc.add("From: " + startdt.get(i) + " To: "
						+ enddt.get(i));
			} else {
				desc.add("From: " + startdt.get(i) + " To: "
						+ enddt.get(i) + " \n" + description.get(i));
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, catname, qty, desc,
				"target");
		list.setAdapter(adapter);

		// Saving comes after the loop above because insertTarget reads the integer dates it
		// builds.
		insertTarget();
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
			// The dialog belongs to the activity passed in and is closed in onPostExecute.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			 String status = "error";
			try {
				// parsetarget passes on any failure, so a failed download reports an error.
				parsetarget();
				status = "success";
			} catch (Exception e) {
 			}
			return status;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Target.this.setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);

		}

		private void showlist(String result) {
			if (result.equals("success")) {
				displaylist();
			} else {
				// A failed download closes this screen rather than showing an empty list.
				finish();

			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	};

	public InputStream getInputStream(URL url) {
		try {
			// A null stream on IOException makes setInput fail. That failure is caught inside
			// parsetarget and passed on.
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public String getconvertdate(String date) {
		DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
		// Lenient parsing lets out-of-range fields roll over into the next unit instead of
		// failing.
		inputFormat.setLenient(true);
		DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		outputFormat.setLenient(true);
		// If parsing fails this current time stays in place, so the output is today's date in
		// dd-MM-yyyy.
		Date parsed = new Date();
		try {
			parsed = inputFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputFormat.format(parsed);

	}

	public void Toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
				.show();

	}
 
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		
		public void refresh(){
			// Stored targets are deleted before the download starts, so if the network is missing
			// or the download fails, the table stays empty and the next start tries to download
			// again.
			db.deleteAllTarget();
			ParseData();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean returnVal = true;
			switch (item.getItemId()) {
			case android.R.id.home:
				// The home button opens the sales rep dashboard as a new activity without
				// finishing this one.
				startActivity(new Intent(this, Dashboard_salesrep.class));
				break;
			case R.id.menu_refresh:
				refresh();
				break;
				
			default:
				returnVal = super.onOptionsItemSelected(item);
			}
			return returnVal;
		}
		 
		@Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        // The hardware menu key is consumed here and never reaches the superclass.
	        if(keyCode == KeyEvent.KEYCODE_MENU){
	        	 return true;
	 
	        }
	            return super.onKeyUp(keyCode, event);
	    }
	    
	    private void Alert() {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    // The dialog can't be cancelled, so the only way on is Ok, which closes this screen
		    // and opens the catalog screen.
		    builder.setMessage("Please download product catalog first")
		                .setCancelable(false)
		                .setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               
		        	   finish();
		        	   Intent i = new Intent(getApplicationContext(),Cat.class);
				        startActivity(i);
		             }
		        });
		       
		        AlertDialog alert = builder.create();
		        alert.show();
		}
  	
     /**
      * Returns the first element, or N/A for an empty list.
      */
     public String get1stString(ArrayList<String> array){
		String result;
		if (array.size()==0){
			result = "N/A";
		}else{
			result = array.get(0).toString();
		}
		return result;
	} 
     /**
      * Returns the first element, or 0 for an empty list.
      */
     public Integer get1stInt(ArrayList<Integer> array){
		Integer result = 0;
		if (array.size()==0){
			result = 0;
		}else{
			result = array.get(0);
		}
		return result;
	} 

}
