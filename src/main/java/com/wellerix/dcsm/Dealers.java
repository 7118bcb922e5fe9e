/*
 * Shows the dealers of one route and lets the user narrow them to a visit day chosen from the
 * action bar's list navigation. onCreate reads the route, employee and distributor ids from the
 * intent extras and the module from shared preferences. It then loads dealers from the local
 * dealertable. If no rows exist for the route, a background task downloads an XML dealer feed
 * instead, shows it, and replaces the route's stored rows with it. Dealer fields are kept in
 * parallel string lists matched by index: all* for the whole table, plain lists for this route, S*
 * for the day-filtered rows on screen.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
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

public class Dealers extends SherlockActivity implements OnItemClickListener,OnNavigationListener {

	/**
	 * Route-level parallel lists: index i in every list describes the same dealer, filled either
	 * from all* by route or straight from the XML feed.
	 */
	private ArrayList<String> dealerid,dealername,mobileno,address,contactperson,status,visitday,emailid,discount,note,allvisitday,allrouteids,alldiscount,allnote;
	DBAdapter db;
	Cursor c1;
	/**
	 * Every row of dealertable across all routes, read one column at a time; index i is treated as
	 * one dealer across these lists and the all* lists above.
	 */
	private ArrayList<String> alldealerid,alldealername,allmobileno,alladdress,allcontactperson,allstatus,allemailid;
	/**
	 * Day-filtered subset of the route lists, rebuilt only in onNavigationItemSelected; when it is
	 * non-empty, list positions index into these lists instead of the route lists.
	 */
	private ArrayList<String> Sdealerid,Sdealername,Smobileno,Saddress,Scontactperson,Sstatus,Semailid,Svisitday,Sdiscount,Snote;
	/**
	 * Set in onCreate from a string resource chosen by module; it stays empty for modules other
	 * than salesrep and distributor.
	 */
	private String dealerurl = "";	
	private String routeid= "0";	
	private String distid = "0";
	private String distname = "0";
	private String empid = "0";
	private String compid = "0";
	private String branchid = "0";
	private ActionBar actionbar;
	private Boolean selectday = false;
	private Boolean alldealer = false;
	/**
	 * Replaced in onCreate by the workingdays resource array.
	 */
	private String[] days=new String[7];
	String module = "";
	private ListView dealer_list;
	private TextView header;
	Bundle extras;
	int today = 0;
	SharedPreferences myPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);		
		RelativeLayout  top=(RelativeLayout)findViewById(R.id.top);
	    top.setVisibility(View.VISIBLE);
		header =(TextView)findViewById(R.id.header);
	    header.setText("Dealers");	    
	    dealer_list = (ListView)findViewById(R.id.listView1);
		
		actionbar=getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		// The module value picks the cursor and feed URL here, the menu in onCreateOptionsMenu and
		// the home target in onOptionsItemSelected.
		myPrefs  = getSharedPreferences("myPrefs", MODE_PRIVATE);
	    module = myPrefs.getString("module", "");

		db=new DBAdapter(this);
		db.open();
		
		alldealerid = new ArrayList<String>();
		alldealername = new ArrayList<String>();
		allmobileno = new ArrayList<String>();
		alladdress = new ArrayList<String>();
		allcontactperson = new ArrayList<String>();
		allstatus = new ArrayList<String>();
		allemailid = new ArrayList<String>();
		allvisitday = new ArrayList<String>();
		allrouteids = new ArrayList<String>();
		alldiscount = new ArrayList<String>();
		allnote = new ArrayList<String>();
		
		dealerid = new ArrayList<String>();
		dealername = new ArrayList<String>();
		mobileno = new ArrayList<String>();
		address = new ArrayList<String>();
		contactperson = new ArrayList<String>();
		status = new ArrayList<String>();
		emailid = new ArrayList<String>();
		visitday = new ArrayList<String>();
		discount = new ArrayList<String>();
		note = new ArrayList<String>();
		
		extras=getIntent().getExtras();
		if(extras!=null)
		{
			routeid = extras.getString("routeid");
			empid = extras.getString("empid");
			distid = extras.getString("distid");
			distname = extras.getString("distname");
			today = extras.getInt("today");
			alldealer = extras.getBoolean("alldealer");
		}
		// For any other module c1 stays null, so the compid loop below is skipped and compid keeps
		// "0".
		if(module.equals("salesrep"))
		{
			c1 = db.fetchAllEmp();
			dealerurl = getString(R.string.routedealerurl);
		}
		else if(module.equals("distributor"))
		{
			c1 = db.fetchAlldistdetail();
			dealerurl = getString(R.string.routedealerurldist);
		}
		if(c1 != null && c1.moveToFirst())
		{
			// Each row overwrites compid, so the value from the last row wins.
			do{
			      compid =c1.getString(c1.getColumnIndex("compid"));
	    	}while(c1.moveToNext());
		}
		days = getResources().getStringArray(R.array.workingdays);
		// The position of the chosen entry, not its text, becomes the day code in
		// onNavigationItemSelected.
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.listrow2, R.id.title, getResources().getStringArray(R.array.workingdays));
		
		actionbar.setListNavigationCallbacks(adapter2, this);
		
		// Runs after the navigation adapter is set, because the network path ends in displaylist,
		// which reads the selected navigation index.
		fetchDBDealer();
     	dealer_list.setOnItemClickListener(this);
		
	}

	//Function for selecting data from local database       
    public void fetchDBDealer()
	{ 
	   	// Only the row count for this route is used to decide between local data and a download.
	   	Cursor c = db.checkTableEmptyOrNot("dealertable", "dlrid", "dlroute", routeid);
	   	if(c.getCount()==0)
	   	{
	   		// The route has no stored dealers, so the list is filled later by GetTask, not here.
	   		ParseData(); //Calling function get data from cloud storage
	   	}
	   	else
	   	{
	   		// Columns are read for every route; DisplayDBDealer then keeps only rows whose dlroute
	   		// equals routeid.
	   		alldealerid = db.fetchColumn("dealertable","dlrid");
   	    	alldealername = db.fetchColumn("dealertable","dlrname");
   	    	allmobileno = db.fetchColumn("dealertable", "dlrmobile");
   	    	alladdress = db.fetchColumn("dealertable", "dlraddress");
   	    	allcontactperson = db.fetchColumn("dealertable","dlrperson");
   	    	allstatus = db.fetchColumn("dealertable","dlrstatus");
   	    	allemailid = db.fetchColumn("dealertable", "dlremail");
   	    	allvisitday = db.fetchColumn("dealertable","visitday");
   	    	allrouteids = db.fetchColumn("dealertable", "dlroute");
   	    	alldiscount = db.fetchColumn("dealertable", "discount");
   	    	allnote = db.fetchColumn("dealertable", "note");
   	    	// DisplayDBDealer is called once per cursor row, but each call rebuilds the same lists
   	    	// from all*; with 3 rows, the same list is built 3 times.
   	    	if(c.moveToFirst())
	    	{	
   	    		do{
   	    			DisplayDBDealer(c);
   	    		}while(c.moveToNext()); 	//Displaying data while c cursor has next data point.
   	    	}  	
	   	}		
	}    
	
    public void DisplayDBDealer(Cursor c)
    {
      // Fresh lists on every call keep repeated calls from appending duplicates.
      dealerid = new ArrayList<String>();
	  dealername = new ArrayList<String>();
 	  mobileno = new ArrayList<String>();
 	  address = new ArrayList<String>();
 	  contactperson = new ArrayList<String>();
 	  status = new ArrayList<String>();
 	  emailid = new ArrayList<String>();
 	  visitday = new ArrayList<String>();
 	  discount = new ArrayList<String>();
 	  note = new ArrayList<String>();
 	  for(int i = 0;i<alldealerid.size();i++)
 	  {
 		 // Example: allrouteids ["5","7","5"] with routeid "5" copies indices 0 and 2, in table
 		 // order.
 		 if(allrouteids.get(i).equals(routeid)) 
 		 {
 			dealerid.add(alldealerid.get(i)); 
 		    dealername.add(alldealername.get(i));
  	        mobileno.add(allmobileno.get(i));
  	    	address.add(alladdress.get(i));
  	    	contactperson.add(allcontactperson.get(i));
  	    	status.add(allstatus.get(i));
  	    	emailid.add(allemailid.get(i));
  	    	visitday.add(allvisitday.get(i));
  	    	discount.add(alldiscount.get(i));
  	    	note.add(allnote.get(i));
 		 }
 	  }
			
 	  // Shows the whole route without a day filter; the S* lists are not touched here.
 	  SimpleAdapter adapter1 = new SimpleAdapter(this, dealername, contactperson, mobileno,"dealer");//Creating simple adapter for displaying data in list view 
 	  dealer_list.setAdapter(adapter1);
    }
	//Function for inserting dealer data into local database
	public void insertDealer()
	{
		// The bound comes from dealername, and the other lists are indexed by the same j, so each
		// must hold at least as many entries as dealername.
		for(int j=0;j<dealername.size();j++)
		{		     
		    // routeid, distid and empid come from the intent and are stored on every row, which is
		    // what lets fetchDBDealer find these rows by route next time.
		    db.dlr_insert(dealerid.get(j).toString(),dealername.get(j).toString(),mobileno.get(j).toString(),address.get(j).toString(),contactperson.get(j).toString(),status.get(j).toString(),emailid.get(j).toString(),visitday.get(j).toString(),routeid,distid,empid,discount.get(j).toString(),note.get(j).toString());	
	    }
	}
	
	public void ParseData()
	{	
		// Without a network only a toast is shown and the current list stays as it is.
		if(!isNetworkAvailable())
		{
			Toast.makeText(getApplicationContext(),"Please check internet connection", Toast.LENGTH_LONG).show();
		}
		else
    	{
			try
			{
				// Parsing runs off the UI thread; the list and database are updated in
				// GetTask.onPostExecute.
				new GetTask(this).execute();    				
			}
			catch(Exception e)
			{}
    	}  
			
	  			  
	}

	
	   private boolean isNetworkAvailable() {
		   ConnectivityManager connectivityManager 
		        = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // Any active network object counts as available; its connection state is not checked.
		    return activeNetworkInfo != null;
		}


	//Function for parsing dealer's data 
	private void parsedealer()
    {
		try
		{	
			// New lists are created so a download replaces the route data instead of appending to
			// it.
			dealerid = new ArrayList<String>();
	   	  	dealername = new ArrayList<String>();
	    	mobileno = new ArrayList<String>();
	    	address = new ArrayList<String>();
	    	contactperson = new ArrayList<String>();
	    	status = new ArrayList<String>();
	    	emailid = new ArrayList<String>();
	    	visitday = new ArrayList<String>();
	    	discount = new ArrayList<String>();
	    	note = new ArrayList<String>();
		   	 // The route id is appended as is, while the stored username and password are
		   	 // URL-encoded as UTF-8.
		   	 URL url = new URL(dealerurl + "?routeid=" + routeid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
		   	 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		     factory.setNamespaceAware(false);
		     XmlPullParser xpp = factory.newPullParser();
		     xpp.setInput(getInputStream(url),"UTF-8");
		     // Field tags count only between a dealer start tag and its end tag; a status tag
		     // outside any dealer element is ignored.
		     boolean insideItem = false;
		        // Returns the type of current event: START_TAG, END_TAG, etc..
		        int eventType = xpp.getEventType();
		        // Each recognized tag adds one value to its own list. A dealer missing a tag
		        // leaves that list one shorter, so later values shift to the wrong index.
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            if (eventType == XmlPullParser.START_TAG) {
		                if (xpp.getName().equalsIgnoreCase("dealer")) {
		                    insideItem = true;
		                } else if (xpp.getName().equalsIgnoreCase("dealerid")) {
		                    if (insideItem)
		                    {
		                    	// nextText reads the element's text and leaves the parser on its
		                    	// end tag, so the next() call at the bottom moves past it.
		                    	dealerid.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("dealername")) {
		                    if (insideItem)
		                    {
		                    	dealername.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("mobileno")) {
		                	if (insideItem)
		                    {
		                    	mobileno.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("address")) {
		                	if (insideItem)
		                    {
		                    	address.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("contactperson")) {
		                	if (insideItem)
		                    {
		                    	contactperson.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("status")) {
		                	if (insideItem)
		                    {
		                    	status.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("emailid")) {
		                	if (insideItem)
		                    {
		                		emailid.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("dayofweek")) {
		                	if (insideItem)
		                    {
		                		visitday.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("discount")) {
		                	if (insideItem)
		                    {
		                		discount.add(xpp.nextText().trim());
		                    }
		                } else if (xpp.getName().equalsIgnoreCase("note")) {
		                	if (insideItem)
		                    {
		                		note.add(xpp.nextText().trim());
		                    }
		                }
		            } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("dealer")) {
		                insideItem = false;
		            }
		            eventType = xpp.next(); //move to next element
		        }
		   	 
	    }catch(MalformedURLException e)
		{
	    	e.printStackTrace();
	    	throw new RuntimeException(e);
		}catch(XmlPullParserException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}catch(IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch(Exception e)
		{
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
    }

	//Displaying data
	public void displaylist()
	{
		// Shows the freshly parsed route list before the day filter is applied.
		SimpleAdapter adapter1 = new SimpleAdapter(this, dealername, contactperson, mobileno,"dealer");
 	    dealer_list.setAdapter(adapter1);
 	    // Reapplies the currently selected day so the downloaded data is filtered the same way as
 	    // before.
 	    onNavigationItemSelected(actionbar.getSelectedNavigationIndex(), 0);
 	    // Old rows for the route are deleted before inserting, so a refresh replaces them instead
 	    // of duplicating them.
 	    db.deleteDealer(routeid);
 	    insertDealer();
	}
	
	//item click 
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		
		Intent i = new Intent(getApplicationContext(),DealerDetail.class);
		// The screen shows the S* lists whenever a day filter matched, so the clicked position is
		// looked up there first and in the route lists otherwise.
		if(Sdealerid.size()>0)
		{
		i.putExtra("id", Sdealerid.get(arg2).toString());
	    i.putExtra("name",Sdealername.get(arg2).toString());
	    i.putExtra("person",Scontactperson.get(arg2).toString());
		i.putExtra("no",Smobileno.get(arg2).toString());
		i.putExtra("email",Semailid.get(arg2).toString());
		i.putExtra("add", Saddress.get(arg2).toString());
		i.putExtra("status", Sstatus.get(arg2).toString());			
		}
		else
		{
			i.putExtra("id", dealerid.get(arg2).toString());
		    i.putExtra("name",dealername.get(arg2).toString());
		    i.putExtra("person",contactperson.get(arg2).toString());
			i.putExtra("no",mobileno.get(arg2).toString());
			i.putExtra("email",emailid.get(arg2).toString());
			i.putExtra("add", address.get(arg2).toString());
			i.putExtra("status", status.get(arg2).toString());
		}
		// empid, distid and alldealer are passed on unchanged from this screen's own extras.
		i.putExtra("empid", empid);
		i.putExtra("distid", distid);
		i.putExtra("alldealer", alldealer);
		startActivity(i);			
					
	}
  //function for collecting inputstream of url
   public InputStream getInputStream(URL url) {
        		
            // Returns null when the connection cannot be opened, since the IOException is
            // swallowed below.
            InputStream in = null;
 		try {
 			in = url.openConnection().getInputStream();
 		} catch (IOException e) 
 		{
 		
 		}
            return in;
     }
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Only salesrep gets newdealermenu; every other module gets the main menu.
		if(module.equals("salesrep"))
		 {
		   getSupportMenuInflater().inflate(R.menu.newdealermenu, menu);
		 }
		 else 
		 {
		    getSupportMenuInflater().inflate(R.menu.main, menu);
		 }
		return true;
	} 
	 
	public void refresh()
	{
		// Downloads again even when the route already has local rows; displaylist then replaces
		// them.
		ParseData();
	}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId())
			{
			
			case R.id.menu_refresh:
				refresh();
				break;			
			case android.R.id.home:
				// If module matches none of the cases below, intent stays null.
				Intent intent = null;
				if(module.equals("salesrep"))
				{
					intent = new Intent(this,Dashboard_salesrep.class);
				}
				else if(module.equals("distributor"))
				{
					intent = new Intent(this,Dashboard_dist.class);
				}
				else if(module.equals("dealer"))
				{
					intent = new Intent(this,Dashboard_dealer.class);
				}
				else if(module.equals("promoter"))
				{
					intent = new Intent(this,Dashboard_promoter.class);
				}
				else if(module.equals("ss"))
				{
					intent = new Intent(this,Dashboard_ss.class);
				}
				 startActivity(intent);break;
				 
			case R.id.add:
	 			Intent add= new Intent(getApplicationContext(),NewDealer.class);
	 			// The route id is passed on to NewDealer.
	 			add.putExtra("routeid", routeid);
	 			startActivity(add);
	 			break;
			case R.id.inventory:
	 			Intent inventoryIntent= new Intent(getApplicationContext(),DistributorInventory.class);
	 			inventoryIntent.putExtra("distid", distid);
	 			inventoryIntent.putExtra("distname", distname);
	 			startActivity(inventoryIntent);
	 			break;
			default:
			
		      return super.onOptionsItemSelected(item);
			}
		return true;
	}
	
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Releasing the menu key is consumed so the default handling does not run; other keys
			// go to the superclass.
			return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyUp(keyCode, event);
		}
		public void Toast(String toast)
	    {
	       Toast.makeText(getApplicationContext(),toast, Toast.LENGTH_LONG).show();
	    }
		
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			selectday = true;
			Sdealerid = new ArrayList<String>();
			Sdealername = new ArrayList<String>();
	    	Smobileno = new ArrayList<String>();
	    	Saddress = new ArrayList<String>();
	    	Scontactperson = new ArrayList<String>();
	    	Sstatus = new ArrayList<String>();
	    	Semailid = new ArrayList<String>();
	    	 Svisitday = new ArrayList<String>();
			// The selected position serves as the day code: position 3 becomes "3".
			String day = String.valueOf(itemPosition);
			// the first entry matches every dealer
			if(day.equalsIgnoreCase("0"))
			{
				day = "";
			}
			if(dealerid.size()>0)
			{
				for(int i=0;i<dealerid.size();i++)
				  {
					// Containment lets one visitday string list several days: "135" matches
					// positions 1, 3 and 5, and the empty string from position 0 matches every
					// dealer.
					if(visitday.get(i).toString().contains(day))
					{
			 				Sdealerid.add(dealerid.get(i));
						    Sdealername.add(dealername.get(i));
				 	        Smobileno.add(mobileno.get(i));
				 	    	Saddress.add(address.get(i));
				 	    	Scontactperson.add(contactperson.get(i));
				 	    	Sstatus.add(status.get(i));
				 	    	Semailid.add(emailid.get(i));
				 	        Svisitday.add(visitday.get(i));  
							
					}
				  }
			}
	 			   // Even an empty result replaces the adapter, so a day with no dealers shows an
	 			   // empty list plus the toast.
	 			   SimpleAdapter adapter1 = new SimpleAdapter(this, Sdealername, Scontactperson, Smobileno,"dealer");
	 		 	   dealer_list.setAdapter(adapter1);
	 		 	  if(Sdealerid.size()==0)
		 			{
	 		 		  Toast("no dealer of this day");
		 			}
				return false;
		}
     /**
      * Wraps parsedealer in a background task with a progress dialog and hands "success" or
      * "error" back to the UI thread.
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
		protected String doInBackground(Object... arg0) {
			
			// Stays "error" unless parsedealer returns without throwing.
			String status = "error";
				
			try {
			    parsedealer();	
			    status = "success";
			} catch (Exception e) {}
	
	
			return status;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// The dialog is dismissed before showlist, which may finish the activity.
			mDialog.dismiss();
			showlist(result);
		}
		
		private void showlist(String result) 
		{
			// On success the parsed lists are shown and stored; on any failure the activity
			// closes.
			if (result.equals("success")) 
			{				   
				displaylist();
			}
			else
			{
				finish();
			}
		}
     }	
}
