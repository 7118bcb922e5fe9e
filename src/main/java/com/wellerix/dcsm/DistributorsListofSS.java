/*
 * Shows the distributors that belong to the stored super-stockist id, using the local distributor
 * table when it has rows and downloading an XML list otherwise. onCreate opens the database, takes
 * compid and ssid from the super-stockist detail rows, then calls fetchDBDistributor. The download
 * runs parsedistributor on a background task, which fills six parallel string lists. displaylist
 * then runs on the UI thread: it binds those lists to the ListView, empties the table and stores
 * the new rows. onItemClick and insertDistributor read the same lists by index, and the Refresh
 * menu item goes straight to the download path.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DistributorsListofSS extends SherlockActivity implements AdapterView.OnItemClickListener
{
	private ListView list;
	private TextView header;
	private String distlisturl ="";
	private String compid="0",branchid="0",ssid="0";
	/**
	 * Parallel lists: index j in every list must describe the same distributor, because rows are
	 * built and clicked by position.
	 */
	private ArrayList<String> distid,distname,address,contactperson,mobileno,emailid;
	DBAdapter db;
	
	String module="";
	SharedPreferences myPrefs;
	private ActionBar actionbar;
	int today=0;
	Bundle extras;
	Cursor c1;

    /** Called when the activity is first created. */
    @Override
       protected void onCreate(Bundle savedInstanceState)
       {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.main);
		
		RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
           top.setVisibility(View.VISIBLE);
		header = (TextView)findViewById(R.id.header);
		header.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.listView1);

		actionbar = getSupportActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");
		
		db = new DBAdapter(this);						//DATABASE
		db.open();										//DATABASE OPEN
		  
		distid = new ArrayList<String>();				//INITIALIZE LIST
		distname = new ArrayList<String>();
		mobileno = new ArrayList<String>();
		address = new ArrayList<String>();
		contactperson = new ArrayList<String>();
		emailid = new ArrayList<String>();
		extras = getIntent().getExtras();

		c1 = db.fetchAllssdetail();						//FETCH ALL SS DETAIL
		distlisturl = getString(R.string.distlisturlss); 
		// Each row overwrites compid and ssid, so the values of the last row win; with no rows
		// both stay "0".
		if(c1.moveToFirst())
        {
            do
            {
				compid = c1.getString(c1.getColumnIndex("compid"));
				ssid = c1.getString(c1.getColumnIndex("ssid"));
            }
            while(c1.moveToNext());
		}

		fetchDBDistributor();
		
		list.setOnItemClickListener(this);
	}
	
	/**
	 * Downloads when the table is empty. Otherwise DisplayDBDist runs once per row, and each call
	 * rebuilds the list from whole table columns, so the rows themselves are never read.
	 */
	public void fetchDBDistributor()
	{
		Cursor c = db.fetchAllDistributor();
		if(c.getCount()== 0)
		{
				ParseData();
		}
		else
		{
			if(c.moveToFirst())
			{
				do
				{
					DisplayDBDist(c);
				}
				while(c.moveToNext());
			}
		}
	}
	
	/**
	 * Replaces the in-memory lists with full columns from distributortable so that clicks index
	 * the same data the adapter shows.
	 */
	public void DisplayDBDist(Cursor c)
	{
		distid = new ArrayList<String>();				
		distname = new ArrayList<String>();
		mobileno = new ArrayList<String>();
		address = new ArrayList<String>();
		contactperson = new ArrayList<String>();
		emailid = new ArrayList<String>();

		distid = db.fetchColumn("distributortable","distributorid");		
		distname = db.fetchColumn("distributortable","distributorname");		
		mobileno = db.fetchColumn("distributortable","distributormobile");		
		address = db.fetchColumn("distributortable","distributoraddress");		
		contactperson = db.fetchColumn("distributortable","distributorperson");	
		emailid = db.fetchColumn("distributortable","distributoremail");		
		// The adapter is given only name, contact person and mobile number; the other lists serve
		// clicks and storage.
		SimpleAdapter adapter = new SimpleAdapter(this, distname, contactperson, mobileno, "dealer");
		list.setAdapter(adapter);
	}
	
	/**
	 * Loops over distname's size, so every other list needs at least as many entries. Each row is
	 * stored with the current ssid.
	 */
	public void insertDistributor()
	{
		for(int j=0;j<distname.size();j++)
		{
			db.distributor_insert(distid.get(j).toString(),distname.get(j).toString(),
									mobileno.get(j).toString(),address.get(j).toString(),
									contactperson.get(j).toString(),emailid.get(j).toString(),ssid);
		}
	}
	
	public void ParseData()
	{
		// Without a network only a toast appears, and the list keeps whatever it showed before.
		if (!isNetworkAvailable()) 
		{
			   Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		}
		else
		{
			try
			{
				new GetTask(this).execute();
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * Reports only whether the system has an active network, not whether the server is reachable.
	 */
	private boolean isNetworkAvailable() 			//INTERNET CHECKING
	{
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null;
	}
	
	/**
	 * Runs on GetTask's worker thread. Any failure is rethrown as a RuntimeException, which
	 * doInBackground turns into the result "error".
	 */
	private void parsedistributor()
	{
		try
		    {
				try
					{				
						// Fresh lists, so a refresh replaces the earlier download instead of
						// appending to it.
						distid = new ArrayList<String>();
						distname = new ArrayList<String>();
						mobileno = new ArrayList<String>();
						address = new ArrayList<String>();
						contactperson = new ArrayList<String>();
						emailid = new ArrayList<String>();
						
						// Username and password come from preferences and are URL-encoded. For
						// example, the username "a b" is sent as "username=a+b", while ssid is
						// appended as it is.
						URL url = new URL(distlisturl+"?ssid="+ssid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(false);
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(getInputStream(url), "UTF-8");
						int eventType;
						// Child tags are collected only between a distributor start tag and its
						// end tag; matching tags outside it are ignored.
						boolean isItem = false;
						eventType = xpp.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) //until the end of the document
							{
								if (eventType == XmlPullParser.START_TAG) 									//STARTING
								{
									if (xpp.getName().equalsIgnoreCase("distributor")) 
									{
										isItem = true;
									} 
									else if (xpp.getName().equalsIgnoreCase("distributorid"))				
									{
										if (isItem) 
										{
											// nextText reads the element's text and leaves the
											// parser on its end tag, so the next call to next
											// moves past it.
											distid.add(xpp.nextText().trim());
										}
									} 
									else if (xpp.getName().equalsIgnoreCase("distributorname")) 			
									{
										if (isItem) {
											distname.add(xpp.nextText().trim());
										}
									} 
									else if (xpp.getName().equalsIgnoreCase("mobileno")) 					
									{
										if (isItem) {
											mobileno.add(xpp.nextText().trim());
										}
									} 
									else if (xpp.getName().equalsIgnoreCase("address")) 					
									{
										if (isItem) {
											address.add(xpp.nextText().trim());
										}
									} 
									else if (xpp.getName().equalsIgnoreCase("contactperson")) 				
									{
										if (isItem) {
											contactperson.add(xpp.nextText().trim());
										}
									}
									else if (xpp.getName().equalsIgnoreCase("emailid")) 					
									{
										if (isItem) {
											emailid.add(xpp.nextText().trim());
										}
									}

									
								} 
								else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("distributor")) //ENDING 
								{
									isItem = false;
								}
								eventType = xpp.next(); //move to next element
							}
						}
					catch (MalformedURLException e) //catch exception
					{
							e.printStackTrace();
							throw new RuntimeException(e);
					} 
					catch (XmlPullParserException e) //catch exception
					{
							e.printStackTrace();
							throw new RuntimeException(e);
					} 
					catch (IOException e) //catch exception  
					{
							e.printStackTrace();
							throw new RuntimeException(e);
					}
				}
				catch(Exception e)
				{
					System.out.println("Please check your Internet Connection");
					throw new RuntimeException(e);
				}
	}
	
	/**
	 * Called only after a successful download. Deleting before inserting makes the table mirror
	 * this download exactly. An empty download leaves the table empty, so the next launch
	 * downloads again.
	 */
	public void displaylist() 			
	{
		SimpleAdapter adapter = new SimpleAdapter(this, distname, contactperson, mobileno, "dealer");
		list.setAdapter(adapter);
		db.deleteAllDistributor();
		insertDistributor();		
	}
	
	/**
	 * pos indexes the parallel lists, so it relies on them still matching the adapter's rows.
	 */
	public void onItemClick(AdapterView<?> av, View v, int pos,long id) 			//LIST CLICK
	{
		Intent i = new Intent(getApplicationContext(), DealerDetail.class);
		
		i.putExtra("id", distid.get(pos).toString());
		i.putExtra("name", distname.get(pos).toString());
		i.putExtra("person", contactperson.get(pos).toString());
		i.putExtra("no", mobileno.get(pos).toString());
		i.putExtra("email", emailid.get(pos).toString());
		i.putExtra("add", address.get(pos).toString());
		i.putExtra("ssid", ssid);
		
		startActivity(i);
	}
	
	/**
	 * Gives back null instead of throwing when the connection cannot be opened.
	 */
	public InputStream getInputStream(URL url) 
	{
		try {
			return url.openConnection().getInputStream();
		}
		catch (IOException e) 
		{
			return null;
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void refresh()
	{
		ParseData();
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			// Up navigation picks the dashboard that matches the module read from preferences in
			// onCreate.
			case android.R.id.home:
				Intent intent = null;
				if (module.equals("salesrep"))
				{
					intent = new Intent(this, Dashboard_salesrep.class);
				}
				else if (module.equals("distributor"))
				{
					intent = new Intent(this, Dashboard_dist.class);
				}
				else if (module.equals("dealer"))
				{
					intent = new Intent(this, Dashboard_dealer.class);
				}
				else if (module.equals("promoter"))
				{
					intent = new Intent(this, Dashboard_promoter.class);
				}
				else if (module.equals("ss"))
				{
					intent = new Intent(this, Dashboard_ss.class);
				}
				startActivity(intent);
				break;
			case R.id.menu_refresh:
				refresh();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Consuming the Menu key release keeps the default handling from running.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
        if (keyCode == KeyEvent.KEYCODE_MENU) 
        {
            return true;
        }
        	return super.onKeyUp(keyCode, event);
    }
	/**
	 * Long toast helper, used by GetTask to report a failed download.
	 */
	public void Toast(String str)
	{
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}
	/**
	 * Shows a progress dialog, parses on a worker thread, then hands a "success" or "error" string
	 * back to the UI thread.
	 */
	class GetTask extends AsyncTask<Object,Void,String>		//FETCHING DATA----------------------------------------------
	{
		ProgressDialog mDialog = null;
		Context mContext;
		GetTask(Context context) 
		{
			mContext = context;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}
		protected String doInBackground(Object... arg) 
		{
			// Stays "error" when parsedistributor throws, because the assignment below is then
			// skipped.
			String s = "error";
			try
			{
				parsedistributor();
				s = "success";
			}
			catch (Exception e) {}
			return s;
		}

		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// The dialog is dismissed before the result is handled, whether the download worked or
			// not.
			mDialog.dismiss();
			showlist(result);
		}
		
		private void showlist(String result)
		{
			// Only the exact string "success" updates and stores the list; any other result shows
			// an error toast.
			if (result.equals("success")) 
			{
					displaylist();
			} 
			else 
			{
					Toast("Connection Problem");
			}
		}
	}
	
}
