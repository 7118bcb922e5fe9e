/*
 * Shows the user's sales routes in a list that can be filtered by working day. Routes come from
 * the local SQLite tables when any are stored, and otherwise from an XML web service. onCreate
 * takes the company, employee or distributor ids from the database according to the stored module,
 * builds the request URLs and selects the day passed in as "today". When the route table is empty,
 * or on refresh, GetTask parses routes and then distributors off the UI thread. displaylist then
 * shows them, reapplies the day filter and replaces the stored routes, distributors and dealers,
 * and tapping a row opens Dealers with that route's ids.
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
import android.widget.ArrayAdapter;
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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Routes extends SherlockActivity implements AdapterView.OnItemClickListener, ActionBar.OnNavigationListener{

    private ListView list;
    SharedPreferences myPrefs;
    DBAdapter db;
    /**
     * Parallel lists for every loaded route: the entry at index i of each list describes the same
     * route, so they must be filled and read together. distributorid, distributorname and ssid are
     * parallel in the same way for distributors.
     */
    private ArrayList<String> routeid,routename,routedistid,routedistname,routeempid,
    ssid,distributorid,distributorname,routedesc,visitday,routetitle;
    /**
     * Subset of the route lists that matches the selected day, rebuilt by
     * onNavigationItemSelected; their indexes line up with the rows shown once the filter has been
     * applied.
     */
    private ArrayList<String> Srouteid,Sroutename,Sroutedistid,Sroutedistname,Srouteempid,
    Sroutetitle,Sroutedesc,Svisitday;
    //declare the urls to get the data from server
	private String routeurl="",distributorurl="",compid="0",empid="0",distid="0",branchid="0",distname="";
	private String[] days = new String[7];
	private ActionBar actionbar;
	private Boolean selectday=false;
	Cursor c1;
	Bundle extras;
	String module="";
	/**
	 * Action bar navigation position to select at start, taken from the "today" extra; it stays 0
	 * when the intent carries no extras.
	 */
	int today=0;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        list=(ListView)findViewById(R.id.listView1);
        actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        module = myPrefs.getString("module", "");
        db = new DBAdapter(this);
        db.open();
        extras = getIntent().getExtras();
        if(extras!=null)
        today = extras.getInt("today");
        //initializing the array list

        routeid = new ArrayList<String>();
        routename = new ArrayList<String>();
        routedesc = new ArrayList<String>();
        visitday = new ArrayList<String>();
        routetitle = new ArrayList<String>();
        
        routedistid = new ArrayList<String>();
        routeempid = new ArrayList<String>();
        routedistname = new ArrayList<String>();


        //get comp, emp and dist id from sqlite database
        if(module.equals("salesrep")){
        // The loop overwrites the ids on every row, so when the employee table has several rows
        // the values of the last row are used.
        c1 = db.fetchAllEmp();
		if (c1.moveToFirst()){
			do{
				compid = c1.getString(c1.getColumnIndex("compid"));
				empid = c1.getString(c1.getColumnIndex("empid"));
				branchid = c1.getString(c1.getColumnIndex("branch"));
            }while(c1.moveToNext());
        }
		//Getting route url and distributor url
		routeurl = getString(R.string.routeurl)+
					"?compid="+compid+"&empid="+empid;
		// Only the salesrep branch sets the distributor list URL; parseempdistributor appends the
		// empid query to it.
		distributorurl = getString(R.string.distributorslisturl);
	} else if(module.equals("distributor")) {
		// Distributor users take compid, distid, distname and branchid from the last distributor
		// detail row and request routes by distributor instead of employee; for any other module
		// both URLs stay empty.
		c1 = db.fetchAlldistdetail();
		if (c1.moveToFirst()){
			do{
				compid = c1.getString(c1.getColumnIndex("compid"));
				distid = c1.getString(c1.getColumnIndex("distributorid"));
				distname = c1.getString(c1.getColumnIndex("distributorname"));
				branchid = c1.getString(c1.getColumnIndex("branchid"));
            }while(c1.moveToNext());
        }
		//Getting route url
		routeurl = getString(R.string.routesurldist)+
					"?compid="+compid+"&distid="+distid;
	}
		
		days = getResources().getStringArray(R.array.workingdays);
        // The dropdown lists the working day names, so a dropdown position is also the day number
        // matched against visitday in onNavigationItemSelected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.listrow2, R.id.title,getResources().getStringArray(R.array.workingdays));
		actionbar.setListNavigationCallbacks(adapter, this);
		actionbar.setSelectedNavigationItem(today);
		//fetching routes from the database
		fetchDBRoute();
		list.setOnItemClickListener(this);
    }
    /*to check whether the routes data in the database is empty or not
     */
    public void fetchDBRoute(){
    	
    	// Server data is fetched only when the route table has no rows; otherwise the stored copy
    	// is shown without any network call.
    	Cursor c = db.fetchAllRoute(); // check routetable is empty or not
		if(c.getCount()==0){
			ParseData();
		}else{
			if (c.moveToFirst()){
				do{					
					// DisplayDBroutes reloads whole columns and does not read the cursor's current
					// row, so every pass of this loop builds the same lists and adapter.
					DisplayDBroutes(c);
		        }while(c.moveToNext());
		    }
		}
    	
    }
    public void DisplayDBroutes(Cursor c){
    	//setting an array list to database values
    	routeid = new ArrayList<String>();
        routename = new ArrayList<String>();
        routedesc = new ArrayList<String>();
        visitday = new ArrayList<String>();
        routetitle = new ArrayList<String>();
        routedistid = new ArrayList<String>();
        routedistname = new ArrayList<String>();
        routeempid = new ArrayList<String>();

    	// Each fetchColumn call reads one column of routetable, so the lists stay parallel only if
    	// every column comes back in the same row order.
    	routeid = db.fetchColumn("routetable", "routeid");
        routename = db.fetchColumn("routetable", "routename");
        routedesc = db.fetchColumn("routetable", "routedesc");
        visitday = db.fetchColumn("routetable", "routeday");
        routedistid = db.fetchColumn("routetable", "routedistid");
        routedistname = db.fetchColumn("routetable", "routedistname");
        routeempid = db.fetchColumn("routetable", "routeempid");
        for(int i=0;i<routeid.size();i++){
            routetitle.add(routename.get(i)+"\n"+routedesc.get(i));
        }
        // Unlike the server path in displaylist, this shows every stored route without applying
        // the day filter.
        SimpleAdapter adapter = new SimpleAdapter(this,routename,routedesc,routedesc,"bill");
        list.setAdapter(adapter); 
		
	}
    
    public void insertRouteandDistributor(){
    	//inserting routes and distributors to database
    	for(int j=0;j<routeid.size();j++){
			// Routes are written by index, so each parsed list must be at least as long as
			// routeid, or get throws IndexOutOfBoundsException.
			db.route_insert(routeid.get(j).toString(), routename.get(j).toString(),
					routedesc.get(j).toString(), visitday.get(j).toString(), routedistid.get(j).toString(), 
					routedistname.get(j).toString(), routeempid.get(j).toString());
		}
    	// Distributor users skip the distributor table, matching displaylist, which clears that
    	// table only for other modules.
    	if(! module.equals("distributor")){    	
	    	for(int i=0;i<distributorid.size();i++){
	    		db.distributor_insert(distributorid.get(i).toString(),distributorname.get(i).toString(),"","","","",ssid.get(i).toString());
	    	}
    }
    }
    
    public void ParseData(){
		// With no active network a toast is shown and nothing is loaded, so the list keeps
		// whatever it showed before.
		if(!isNetworkAvailable()){
			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		}else{
			try {		
			GetTask getTask =new GetTask(this);
			// Parsing runs in GetTask because network access is not allowed on the UI thread; an
			// exception from starting the task is discarded.
			getTask.execute();
			} catch(Exception e ) {}
		}	
	}
    
  //checking the network is available or not
    private boolean isNetworkAvailable(){
    	ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as available, whether or not it is connected; only null means
		// there is none.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    if(networkInfo!=null)
	    	return true;
	    else
	    	return false;
		
    }
    /**
     * method to parse route
     */
    private void parseroute(){
		// Every failure, whether a bad URL, an XML error or an I/O error, is rethrown as
		// RuntimeException, so GetTask returns "error" and never makes the distributor request.
		try{
			// Create URL
			try{
				// Fresh lists replace the old ones before the request, so a failed parse leaves
				// empty or partly filled route lists rather than the previous data.
				routeid = new ArrayList<String>();
		        routename = new ArrayList<String>();
		        routedesc = new ArrayList<String>();
		        visitday = new ArrayList<String>();
		        routetitle = new ArrayList<String>();
		        routedistid = new ArrayList<String>();
		        routeempid = new ArrayList<String>();
		        routedistname = new ArrayList<String>();
				// Credentials come from the stored preferences and are URL-encoded in UTF-8, so
				// characters such as & or spaces cannot break the query; routeurl already carries
				// the first query parameter.
				URL url =new URL(routeurl+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
		        // Setup the parser
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(false);
		        XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(getInputStream(url), "UTF-8");//getInputStream(url): returns input stream from url
				// item is true only between a <route> start tag and its end tag, so matching tags
				// outside a route element are ignored; tag names are compared case-insensitively.
				boolean item = false;
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				 {
					
	 					if (eventType == XmlPullParser.START_TAG){
	 						if (xpp.getName().equalsIgnoreCase("route")) 
	                        {
	 							item = true;
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("routeid")) 
	                        {
	                            // nextText returns the element's text, and each field is appended
	                            // on its own, so a route that lacks one of the seven tags shifts
	                            // the later entries of that list out of step with the others.
	                            if(item)routeid.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("routename")) 
	                        {
	                        	if(item)routename.add(xpp.nextText().trim());
	                        }	                        
	                        else if (xpp.getName().equalsIgnoreCase("description")) 
	                        {                            
	                        	if(item)routedesc.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("day")) 
	                        {                            
	                        	if(item)visitday.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("distributorid")) 
	                        {                            
	                        	if(item)routedistid.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("distributorname")) 
	                        {                            
	                        	if(item)routedistname.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("empid")) 
	                        {                            
	                        	if(item)routeempid.add(xpp.nextText().trim());
	                        }
	                    }else if (eventType == XmlPullParser.END_TAG){
	                    	 if (xpp.getName().equalsIgnoreCase("route")){
		                        item = false;
		                     }
	                    }	                      
				eventType = xpp.next();
				}
				
			}catch(MalformedURLException e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}catch(XmlPullParserException e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}catch(IOException e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}catch(Exception e){
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * Method to get id and name of salesrep their distributor
	 */
	private void parseempdistributor(){
		// Unlike parseroute, errors here are only printed, so GetTask still reports success while
		// the distributor lists may be empty or partial.
		try{
			// Create URL
			try{
				
				distributorid = new ArrayList<String>();
		        distributorname = new ArrayList<String>();
		        ssid = new ArrayList<String>();
		        
				// distributorurl has no query yet, so empid opens it with ?. For distributor users
				// distributorurl is empty, the resulting URL has no protocol, and the
				// MalformedURLException caught below leaves the lists empty.
				URL url =new URL(distributorurl+"?empid="+empid+
	            		"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+
	            		"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
		        // Setup the parser
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(false);
		        XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(getInputStream(url), "UTF-8");//getInputStream(url): returns input stream from url
				boolean item = false;
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				 {
					
	 					if (eventType == XmlPullParser.START_TAG){
	 						// Same flag pattern as parseroute: id, name and ssid are kept only
	 						// inside a <distributor> element.
	 						if (xpp.getName().equalsIgnoreCase("distributor")) 
	                        {
	 							item = true;
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("id")) 
	                        {
	                            if(item)distributorid.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("name")) 
	                        {
	                        	if(item)distributorname.add(xpp.nextText().trim());
	                        }
	                        else if (xpp.getName().equalsIgnoreCase("ssid")) 
	                        {                            
	                        	if(item)ssid.add(xpp.nextText().trim());
	                        }
	                    }else if (eventType == XmlPullParser.END_TAG){
	                    	 if (xpp.getName().equalsIgnoreCase("distributor")){
		                        item = false;
		                     }
	                    }	                      
				eventType = xpp.next();
				}
				
			}catch(MalformedURLException e){
				e.printStackTrace();
			}catch(XmlPullParserException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}catch(Exception e){
			System.out.println("Please check your Internet Connection");
		}
		
	}
    /**
     * Runs on the UI thread from GetTask.onPostExecute, and only after a successful parse.
     */
    public void displaylist(){
    // routetitle was reset in parseroute, so it gets one "name\ndescription" entry per route; for
    // example, name North and description Market Road give "North\nMarket Road".
    for(int i=0;i<routeid.size();i++){
            routetitle.add(routename.get(i)+"\n"+routedesc.get(i));
        }
        //Display List of routes
        SimpleAdapter adapter = new SimpleAdapter(this,routename,routedesc,routedesc,"bill");
       list.setAdapter(adapter);
       // Calling the navigation callback directly reapplies the selected day's filter to the new
       // data and replaces the unfiltered adapter set just above.
       onNavigationItemSelected(actionbar.getSelectedNavigationIndex(), 0);
       //insert data into sqlite
		db.deleteAllRoute();
		if(! module.equals("distributor"))
		db.deleteAllDistributor();
		db.deleteAllDealer();
        insertRouteandDistributor();        
    }
    @Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		Intent i = new Intent(getApplicationContext(),Dealers.class);
		if(Srouteid.size()>0){
		i.putExtra("routeid", Srouteid.get(position).toString());
		i.putExtra("distid", Sroutedistid.get(position).toString());
		i.putExtra("distname", Sroutedistname.get(position).toString());
		i.putExtra("empid", Srouteempid.get(position).toString());
		}else{
		i.putExtra("routeid", routeid.get(position).toString());
		i.putExtra("distid", routedistid.get(position).toString());
		i.putExtra("distname", routedistname.get(position).toString());
		i.putExtra("empid", routeempid.get(position).toString());
		}
		
		startActivity(i);
    }
	
    /**
     * Returns null on IOException instead of throwing, so the caller's parser is handed no stream.
     */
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
	
	public void refresh(){
		 ParseData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent=null;
		int id = item.getItemId();
		switch(id){ 
		case android.R.id.home: 		  
			  if(module.equals("salesrep")){
				   intent= new Intent(this, Dashboard_salesrep.class);
				  intent.putExtra("home", "home");
			  }else if(module.equals("distributor")){
				   intent = new Intent(this,Dashboard_dist.class);
			  }else if(module.equals("dealer")){
				   intent = new Intent(this,Dashboard_dealer.class);
			  }else if(module.equals("promoter")){
				  intent = new Intent(this,Dashboard_promoter.class);
			  }
			   startActivity(intent);	          
		  
		  break;
		case R.id.menu_refresh:
			refresh();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Consumes the release of the hardware menu key so it never reaches the default handling.
	    return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyUp(keyCode, event);
	}
	public void Toast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// position 0 matches the routes of every day
		selectday = true;Srouteid = new ArrayList<String>();
        Sroutename = new ArrayList<String>();
        Sroutedesc = new ArrayList<String>();
        Svisitday = new ArrayList<String>();
        Sroutetitle = new ArrayList<String>();
        Sroutedistid = new ArrayList<String>();
        Sroutedistname = new ArrayList<String>();
        Srouteempid  = new ArrayList<String>();
        String temp = String.valueOf(itemPosition);
        // String.contains returns true for an empty argument, which is how the empty string keeps
        // every route.
        temp = temp.equalsIgnoreCase("0") ? "" : temp; 
        if(routeid.size() > 0){
        for(int i=0;i<routeid.size();i++){
        	if(visitday.get(i).toString().contains(temp)){
        		Srouteid.add(routeid.get(i));
        		Sroutename.add(routename.get(i));
        		Sroutedesc.add(routedesc.get(i));
        		Svisitday.add(visitday.get(i));
        		Sroutedistid.add(routedistid.get(i));
        		Sroutedistname.add(routedistname.get(i));
        		Sroutetitle.add(routename.get(i)+"\n"+routedesc.get(i));
        		Srouteempid.add(routeempid.get(i));
        	}
        }
        }
        SimpleAdapter adapter = new SimpleAdapter(this,Sroutename,Sroutedesc,Sroutedesc,"bill");
        list.setAdapter(adapter); 
        // Only the toast depends on this check; the method returns false in every case.
        if(Srouteid.size()==0)
		Toast("no route of this day");return false;
	}
	
	//to parse the xml data from the server using asynctask
	class GetTask extends AsyncTask<Object,Void, String>{
		/**
		 * Context for the progress dialog; Routes passes itself, since a ProgressDialog has to be
		 * shown from an activity context.
		 */
		Context mContext;
		ProgressDialog mDialog = null;
		GetTask(Context context){
			mContext = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in onPreExecute so it appears on the UI thread before parsing
			// starts; onPostExecute dismisses it.
			mDialog= new ProgressDialog(mContext);
            mDialog.setMessage("Loading..........");
            mDialog.show();
			
		}


		@Override
		protected String doInBackground(Object... params) {
			// Routes are parsed before distributors. An exception from parseroute skips
			// parseempdistributor and leaves "error", while distributor errors are swallowed
			// inside that method.
			String result = "error";
			try{
				parseroute();
				parseempdistributor();
				result = "success";
			}catch(Exception e){}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//make invisible progress bar
			Routes.this.setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);//displays list of routes from xml
		}
		private void showlist(String result) {
			// A failed route load closes the activity instead of showing an empty list.
			if(result.equals("success")){
				displaylist();//displays list of routes from xml
			}else{
				//when loading failed
				finish();
			}		
    	}
	
	}

}
