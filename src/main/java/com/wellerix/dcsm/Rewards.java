/*
 * Lists rewards for the logged-in user, served from the local rewardtable when it has rows and
 * otherwise downloaded as XML. The "module" preference picks both the profile table that supplies
 * compid and the reward URL. Downloading runs parse on GetTask's background thread to fill
 * parallel lists. displaylist then runs on the UI thread to show them and replace the cached
 * table. Clicking a row opens SchemeDetail with that row's values, and the refresh menu item
 * forces a new download.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Rewards extends SherlockActivity implements AdapterView.OnItemClickListener {
	private ListView list;
	/**
	 * Parallel lists indexed by row; every lookup by position assumes they share one length and
	 * order.
	 */
	private ArrayList<String> rewardid,title,discount,description,targetamt,startdt,enddt;
	/**
	 * Dates as yyyyMMdd integers, the form stored in rewardtable.
	 */
	private ArrayList<Integer> startdtInt,enddtInt;
	DBAdapter db;
	/**
	 * Stays empty when module matches none of the three roles below, and compid then stays null.
	 */
	private String rewardurl="";
	private String compid;
	private TextView header;
	private ActionBar actionbar;
	SharedPreferences myPrefs;
	private Cursor c1;
	private String module="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);


		header=(TextView)findViewById(R.id.header);
		header.setText("Schemes");

		list=(ListView)findViewById(R.id.listView1);
		actionbar=getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs = this.getSharedPreferences("myPrefs",MODE_PRIVATE);
		module=myPrefs.getString("module", "");
		db=new DBAdapter(this);
		db.open();

		// A promoter or unknown module leaves c1 null, which the cursor check below tolerates.
		if(module.equals("salesrep")){
			c1=db.fetchAllEmp();
			rewardurl=getString(R.string.rewardsurl);

		}else if(module.equals("distributor")){
			c1=db.fetchAlldistdetail();
			rewardurl=getString(R.string.rewardsurldist);
		}
		else if(module.equals("dealer")){
			c1=db.fetchAlldlrdetail();
			rewardurl=getString(R.string.rewardsurldealer);
		}
		// compid is overwritten for each row, so the last row's value is the one used.
		if(c1 != null && c1.moveToFirst()){
			do{
				compid=c1.getString(c1.getColumnIndex("compid"));
			}
			while(c1.moveToNext());
		}

		fetchDBRewards();



		list.setOnItemClickListener(this);

	}

	/**
	 * Downloads only when the table is empty; otherwise the cached rows are shown.
	 */
	public void fetchDBRewards(){

		Cursor c=db.fetchAllReward();
		// DisplayDBRewards runs once per cursor row, and each call rebuilds the same full lists.
		if(c.getCount()==0){
			ParseData();
		}else{
			if (c.moveToFirst()) {
				do {
					DisplayDBRewards(c);
				} while (c.moveToNext());
			}
		}

	}

	/**
	 * Reads each rewardtable column in full rather than from the cursor it is given. Index i in
	 * every list therefore refers to the same database row.
	 */
	public void DisplayDBRewards(Cursor c){
		rewardid=new ArrayList<String>();
		title=new  ArrayList<String>();
		description=new  ArrayList<String>();
		enddtInt=new  ArrayList<Integer>();
		discount=new  ArrayList<String>();
		targetamt=new  ArrayList<String>();
		startdt=new  ArrayList<String>();
		enddt=new  ArrayList<String>();
		startdtInt=new  ArrayList<Integer>();

		rewardid=db.fetchColumn("rewardtable","rewardid");
		title=db.fetchColumn("rewardtable","rewardtitle");
		description=db.fetchColumn("rewardtable","rewarddesc");
		discount=db.fetchColumn("rewardtable","rewarddiscount");
		startdtInt=db.fetchColumnInt("rewardtable","rewardstart");
		enddtInt=db.fetchColumnInt("rewardtable","rewardend");
		targetamt=db.fetchColumn("rewardtable","rewardtarget");

		// Turns stored yyyyMMdd integers back into dd-MM-yyyy strings, so dates from the database
		// path show in that form.
		for(int i=0;i<rewardid.size();i++){

			startdt.add(getconvertdate(Integer.toString(startdtInt.get(i))));
			enddt.add(getconvertdate(Integer.toString(enddtInt.get(i))));

		}

		SimpleAdapter adapter=new SimpleAdapter(this, title, targetamt,discount,"reward");
		list.setAdapter(adapter);

	}

	/**
	 * Writes one row per index of the parallel lists, with dates as the integer forms built in
	 * displaylist.
	 */
	public void insertReward(){
		for(int j=0;j<rewardid.size();j++){

			db.reward_insert(rewardid.get(j).toString(), title.get(j).toString(), 
					description.get(j).toString(), targetamt.get(j).toString(), discount.get(j).toString(),startdtInt.get(j),enddtInt.get(j));

		}
	}

	/**
	 * Without an active network it only shows a toast, and the list keeps whatever it already
	 * shows.
	 */
	public void ParseData(){
		if(!isNetworkAvailable()){
			Toast.makeText(getApplicationContext(), "Please check internet connection",Toast      
					.LENGTH_LONG).show();			
		}
		else{
			try{

				new GetTask(this).execute();
			}
			catch(Exception ex){
			}
		}
	}

	/**
	 * Checks only that some network is active, not that the server can be reached.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Fetches the reward XML and appends each child element's trimmed text to the matching list.
	 * Every failure is rethrown as a RuntimeException, which GetTask turns into "error".
	 */
	private void parse() {
		try {

			try {
				rewardid=new ArrayList<String>();
				title=new  ArrayList<String>();
				description=new  ArrayList<String>();
				enddtInt=new  ArrayList<Integer>();
				discount=new  ArrayList<String>();
				targetamt=new  ArrayList<String>();
				startdt=new  ArrayList<String>();
				enddt=new  ArrayList<String>();
				startdtInt=new  ArrayList<Integer>();
				// Username and password come from preferences and are URL-encoded so that reserved
				// characters survive in the query string.
				URL url = new URL(rewardurl+"?compid="+compid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(getInputStream(url), "UTF-8");

				// Child tags count only between a reward start tag and its end tag, and names
				// match case-insensitively. A reward missing a child tag leaves that list shorter,
				// so later rows no longer line up by index.
				boolean insideItem = false;
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
					if (eventType == XmlPullParser.START_TAG) {
						if(xpp.getName().equalsIgnoreCase("reward")){
							insideItem = true;
						}else if (xpp.getName().equalsIgnoreCase("rewardid")){
							if (insideItem)
								rewardid.add(xpp.nextText().trim());

						}else if (xpp.getName().equalsIgnoreCase("title")){
							if (insideItem)
								title.add(xpp.nextText().trim());

						}else if (xpp.getName().equalsIgnoreCase("targetamount")){
							if (insideItem)
								targetamt.add(xpp.nextText().trim());

						}else if (xpp.getName().equalsIgnoreCase("startdate")){
							if (insideItem)
								startdt.add(xpp.nextText().trim());

						}else if (xpp.getName().equalsIgnoreCase("enddate")){
							if (insideItem)
								enddt.add(xpp.nextText().trim());

						}else if (xpp.getName().equalsIgnoreCase("description")){
							if (insideItem)
								description.add(xpp.nextText().trim());

						}else if (xpp.getName().equalsIgnoreCase("discount")){
							if (insideItem)
								discount.add(xpp.nextText().trim());

						}
					} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("reward")) {
						insideItem = false;
					}

				}


			}
			catch (MalformedURLException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (XmlPullParserException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			}


		}
		catch(Exception ex){
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(ex);
		}
	}


	/**
	 * Builds the integer dates, shows the list, then replaces the cached table with the downloaded
	 * rows.
	 */
	public void displaylist(){
		for(int i=0;i<rewardid.size();i++){

			// A date such as "yyyy-MM-dd" loses its dashes and becomes an eight-digit yyyyMMdd
			// integer. Empty text or text without a dash is stored as 0.
			if(startdt.get(i).length()>0 & startdt.get(i).toString().contains("-")){
				startdtInt.add(Integer.parseInt(startdt.get(i).toString().replace("-", "")));
			}else{
				startdtInt.add(0);
			}
			if(enddt.get(i).length()>0 & enddt.get(i).toString().contains("-")){
				enddtInt.add(Integer.parseInt(enddt.get(i).toString().replace("-", "")));
			}else{
				enddtInt.add(0);
			}

		}	

		SimpleAdapter adapter=new SimpleAdapter(this, title, targetamt,discount,"reward");
		list.setAdapter(adapter);
		// The table is cleared before inserting, so it holds only the latest download rather than
		// a mix of old and new rows.
		db.deleteAllReward();
		insertReward();
	}

	/**
	 * Position indexes straight into the parallel lists, which hold the same rows the adapter was
	 * built from.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long dt) {

		Intent i = new Intent(getApplicationContext(), SchemeDetail.class);

		i.putExtra("title", title.get(position).toString());
		i.putExtra("target", targetamt.get(position).toString());
		i.putExtra("startdt", startdt.get(position).toString());
		i.putExtra("enddt", enddt.get(position).toString());
		i.putExtra("discount", discount.get(position).toString());
		i.putExtra("desc", description.get(position).toString());
		i.putExtra("type", "reward");
		startActivity(i);
	}




	/**
	 * An IOException gives null instead of a stream.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {

			return null;
		}
	}

	/**
	 * Uses the same yyyyMMdd to dd-MM-yyyy conversion as in ProductDetail, and falls back to the
	 * current date when parsing fails.
	 */
	public String getconvertdate(String str){
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
		inputFormat.setLenient(true);
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		outputFormat.setLenient(true);

		Date reportDate = new Date();
		try {
			reportDate = inputFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputFormat.format(reportDate);
	}	
	public void Toast(String str){
		Toast.makeText(getApplicationContext(), str,Toast      
				.LENGTH_LONG).show();
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Always downloads again, even when cached rows exist.
	 */
	public void refresh(){
		ParseData();

	}

	/**
	 * Home opens the dashboard that matches the module preference, and refresh triggers a new
	 * download; other items go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		switch (item.getItemId()) {
		case android.R.id.home:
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

			startActivity(i);
			break;
		case R.id.menu_refresh:
			refresh();	
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Consume the hardware menu key.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode, event);
	}

	/**
	 * Shows a dialog that cannot be cancelled; its only button opens Cat.
	 */
	private void Alert(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please download product catalog first")
		.setCancelable(false)
		.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(getApplicationContext(), Cat.class);
				startActivity(i);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Returns the first element, or "N/A" when the list is empty.
	 */
	public String get1stString(ArrayList<String> array){
		String str;
		if(array.size()==0){
			str="N/A";
		}else{
			str=array.get(0).toString();
		}
		return str;
	}		
	
	/**
	 * Returns the first element, or 0 when the list is empty.
	 */
	public Integer get1stInt(ArrayList<Integer> array){
		Integer value=0;
		if(array.size()==0){
			value=0;
		}else{
			value=array.get(0);
		}
		return value;
	}	
	
	/**
	 * Shows a progress dialog, runs parse off the UI thread, then displays the result back on the
	 * UI thread.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {

		ProgressDialog mDialog = null;
		Context mContext;

		GetTask(Context cxt) {
			this.mContext = cxt;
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
			// Any exception from parse leaves the result as "error".
			String result = "error";
			try {
				parse();
				result = "success";
			} catch (Exception e) {
			}
			return result;
		}

		/**
		 * Runs on the UI thread, so displaylist can touch the ListView safely from here.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Rewards.this.setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();

			showlist(result);

		}

		/**
		 * Only "success" shows the list and refreshes the table; any other result shows a toast.
		 */
		private void showlist(String result) {
			if (result.equals("success")) {
				Rewards.this.displaylist();
		
			}else{
				Rewards.this.Toast("Connection Problem");
			}
		}
	}

}
