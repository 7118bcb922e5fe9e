/*
 * Shows the primary orders saved in the local database and uploads them all to a server. onCreate
 * reads the `module` preference to pick the profile table that supplies compid and branchid, and
 * the matching submit URL string. fetchDBOrders and DisplayDBOrders then fill parallel column
 * lists from primaryordertable and bind a list row per order. Tapping a row opens OrderDetails
 * with that order's values. The send button starts PostTask, which posts each order through
 * postorder, deletes it locally and reloads the screen.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SavedPrimaryOrders extends SherlockActivity implements AdapterView.OnItemClickListener{

	 SharedPreferences myPrefs;
	 DBAdapter db;
	 Bundle extras;
	 Cursor c1;
	 StringBuilder sb;
	 private ListView list;
	 private Button sendorder;
	 /**
	  * Parallel lists, one entry per saved order: index i in every list refers to the same row of
	  * primaryordertable, so list position, upload loop index and tap position must stay aligned.
	  */
	 private ArrayList<String> orderid,longitude,latitude,prodids,prodnames,qtys,prices,totalamt,dist,note,emp,description,proddetails,prod1,qty1,status,telephonic,distname,ssid;
	 private List<String> prodnameArr,qtyArr,priceArr,qtyArr1,prodidArr;
     /**
      * These keep their defaults when module matches none of the branches, leaving ordersubmiturl
      * empty.
      */
     String empid="0",compid="",branchid="";
     String responsestr="Failed",distid="",module="";
     private ActionBar actionbar; 
     
 	 String ordersubmiturl="";
    
     @Override
     protected void onCreate(Bundle savedInstanceState) {
     	super.onCreate(savedInstanceState);
     	setContentView(R.layout.main);
     	
     	list=(ListView)findViewById(R.id.listView1);
     	
     	sendorder=(Button)findViewById(R.id.sendorder);
     	sendorder.setVisibility(Button.VISIBLE);
     	
     	actionbar=getSupportActionBar();
 		actionbar.setHomeButtonEnabled(true);
     		
         myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
 		db=new DBAdapter(this);
         db.open();
         
         module=myPrefs.getString("module", "");
         // Each profile table is read to its last row, so with several rows the last row's compid
         // and branch id win; with no rows they stay empty.
         if(module.equals("salesrep")){
         	c1=db.fetchAllEmp();
         	if (c1.moveToFirst()) {
     			do {
     				compid=c1.getString(c1.getColumnIndex("compid"));
     				// The salesrep table names its column "branch", while the distributor and ss
     				// tables use "branchid".
     				branchid=c1.getString(c1.getColumnIndex("branch"));
     			}while(c1.moveToNext());
         	}
         	ordersubmiturl=getString(R.string.primaryordersubmit);
         }
         else if(module.equals("distributor")){
         	c1=db.fetchAlldistdetail();
         	if (c1.moveToFirst()) {
     			do {
     				compid=c1.getString(c1.getColumnIndex("compid"));
     				branchid=c1.getString(c1.getColumnIndex("branchid"));
     			}while(c1.moveToNext());
         	}
         	ordersubmiturl=getString(R.string.primaryordersubmitdist);
         }
         else if(module.equals("ss")){
          	c1=db.fetchAllssdetail();
          	if (c1.moveToFirst()) {
      			do {
      				compid=c1.getString(c1.getColumnIndex("compid"));
      				branchid=c1.getString(c1.getColumnIndex("branchid"));
      			}while(c1.moveToNext());
          	}
          	ordersubmiturl=getString(R.string.submitdistorderss);
          }
         // Must run after compid, branchid and ordersubmiturl are set, because the list and the
         // later upload read them.
         fetchDBOrders();
         
         list.setOnItemClickListener(this);
         
         sendorder.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View arg) {
     			PostData();
     		}
     	});
 		
     }
     
     /**
      * Shows a toast when the table is empty and leaves the list lists unset; otherwise calls
      * DisplayDBOrders once for each cursor row.
      */
     public void fetchDBOrders(){
    	 Cursor c=db.fetchAllPrimaryorders();
    	 if(c.getCount()==0)
 			Toast("There is no pending order");
    	 else if (c.moveToFirst()) {
 			do {
 				DisplayDBOrders(c); 			
 			}while(c.moveToNext());
 		}
     }
     
     /**
      * Ignores the cursor's current row: every call reloads whole columns of primaryordertable,
      * rebuilding all lists and the adapter. Only the state left after the last call is used.
      */
     public void DisplayDBOrders(Cursor c) {
		orderid=new ArrayList<String>();
		status=new ArrayList<String>();
		longitude=new ArrayList<String>();
		latitude=new ArrayList<String>();
		prodids=new ArrayList<String>();
		prodnames=new ArrayList<String>();
		qtys=new ArrayList<String>();
		prices=new ArrayList<String>();
		totalamt=new ArrayList<String>();
		orderid=new ArrayList<String>();
		dist=new ArrayList<String>();
		note=new ArrayList<String>();
		emp=new ArrayList<String>();
		description=new ArrayList<String>();
		ssid=new ArrayList<String>();
		
        // Each fetchColumn returns that column for the whole table, which is what keeps the lists
        // index-aligned.
        orderid=db.fetchColumn("primaryordertable", "_poid");
        dist=db.fetchColumn("primaryordertable", "porderdistid");
		status=db.fetchColumn("primaryordertable", "porderstatus");
        note=db.fetchColumn("primaryordertable", "pordernote");
        longitude=db.fetchColumn("primaryordertable", "porderlong");
        latitude=db.fetchColumn("primaryordertable", "porderlat");
        prodids=db.fetchColumn("primaryordertable", "porderprodids");
        prodnames=db.fetchColumn("primaryordertable", "porderprodnames");
        qtys=db.fetchColumn("primaryordertable", "porderqtys");
        prices=db.fetchColumn("primaryordertable", "porderprices");
        totalamt=db.fetchColumn("primaryordertable", "porderamt");
        distname=db.fetchColumn("primaryordertable", "porderdistname");
        emp=db.fetchColumn("primaryordertable", "porderempid");
        description=db.fetchColumn("primaryordertable", "porderdesc");
        telephonic=db.fetchColumn("primaryordertable", "pordertelephonic");
        ssid=db.fetchColumn("primaryordertable", "porderssid");
        
        proddetails=new ArrayList<String>();
    	ArrayList<String> dealernameiftelephonic=new ArrayList<String>();

        // Builds one label and one product summary per order. A telephonic order ("yes") gets "
        // (Tel)" appended to its distributor name.
        for(int i=0;i<prodids.size();i++)
        {
    		sb=new StringBuilder();
    		if(telephonic.get(i).equals("yes")){
        		dealernameiftelephonic.add(distname.get(i)+" (Tel)");
        	}
        	else{
        		dealernameiftelephonic.add(distname.get(i));
        	}
    		
        	// Product names and quantities are stored as comma-joined strings and are paired by
        	// position. For example, "Soap,Oil" with "2,5" gives "Soap - 2\nOil - 5". A quantity
        	// string with fewer items than names makes qtyArr1.get(k) throw.
        	prodnameArr=Arrays.asList(prodnames.get(i).split(","));
        	qtyArr1=Arrays.asList(qtys.get(i).split(","));
        	
        	for(int k=0;k<prodnameArr.size();k++){
	            sb.append(prodnameArr.get(k)+" - "+qtyArr1.get(k));
	            if(k<prodnameArr.size()-1){
	            	sb.append("\n");
			    }
	        }
	        proddetails.add(sb.toString());
        }
        
    	// The adapter gets the labels, total amounts and product summaries as three lists of equal
    	// length, plus the tag "order1".
    	SimpleAdapter adapter=new SimpleAdapter(this,dealernameiftelephonic,totalamt,proddetails,"order1");
    	list.setAdapter(adapter);		
	}
     
     /**
      * Shows a toast and sends nothing when there is no active network. Otherwise the upload runs
      * off the UI thread in PostTask.
      */
     public void PostData(){
         if(!isNetworkAvailable())
         {
  		   Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
         }
         else
         {
         	try{
         		  new PostTask(this).execute();
         			}
             catch(Exception e){}
         }		
       }
     
     private boolean isNetworkAvailable() {
             ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
             NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
             // Any non-null active network counts as available.
             return activeNetworkInfo != null;
     } 
     
     /**
      * arg2 is the tapped row's position, used as the index into every parallel list. Comma-joined
      * product ids, names, quantities and prices are passed as String arrays.
      */
     @Override
 	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
 			long arg3) {
    	 Intent i=new Intent(getApplicationContext(),OrderDetails.class);
    	 i.putExtra("orderfordist", true);
 		 i.putExtra("distname", distname.get(arg2).toString());
 		 i.putExtra("distid", dist.get(arg2).toString());
 		 i.putExtra("product", proddetails.get(arg2).toString());
	     i.putExtra("amount", totalamt.get(arg2).toString());
	     i.putExtra("empid", emp.get(arg2).toString());
	     i.putExtra("compid", compid);
	     i.putExtra("branchid", branchid);
	     i.putExtra("note", note.get(arg2).toString());
	     i.putExtra("description", description.get(arg2).toString());
	     i.putExtra("longitude", longitude.get(arg2).toString());
	     i.putExtra("latitude", latitude.get(arg2).toString());
	     i.putExtra("orderid", orderid.get(arg2).toString());
	     i.putExtra("ssid", ssid.get(arg2).toString());
	     i.putExtra("prodids", prodids.get(arg2).split(","));
	     i.putExtra("prodnames", prodnames.get(arg2).split(","));
	     i.putExtra("prodqtys", qtys.get(arg2).split(","));
	     i.putExtra("prodprices", prices.get(arg2).split(","));
	     i.putExtra("report", "");
	     i.putExtra("module", module);
	     if(telephonic.get(arg2).toString().equals("yes")){
	    	 i.putExtra("istelephonicorder", true);
	     }
	     else
	    	 i.putExtra("istelephonicorder", false);
	     
		 startActivity(i);   
 	}
     
     /**
      * Sends one order as a URL-encoded form POST to ordersubmiturl and stores the response body
      * in the shared field responsestr. Runs on PostTask's background thread.
      */
     public void postorder(String distid,String note,String desc,String lng,String lat,String prodids,String qtys,String prices,String totalamt,String empid,String telephonic,String ssid)
     {
     	int i = 0;
 		prodidArr=Arrays.asList(prodids.split(","));
 		qtyArr=Arrays.asList(qtys.split(","));
 		priceArr=Arrays.asList(prices.split(","));
 		
     	System.out.println(1);
     	try
     	{
     	    URL url = new URL(ordersubmiturl);
     	    URLConnection connection = url.openConnection();
    		HttpURLConnection httpConn = (HttpURLConnection)connection;
    		
    		// Create a new HttpClient and Post Header
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpPost httppost = new HttpPost(url.toString());
    		System.out.println(2);
    		//Add data
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		// Credentials come from the saved preferences, with empty strings when absent.
    		nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
  		    nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
			
			nameValuePairs.add(new BasicNameValuePair("emp_id", empid));
			System.out.println(empid);
			nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
			System.out.println(branchid);
			nameValuePairs.add(new BasicNameValuePair("compid", compid));
			System.out.println(compid);
			nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
			System.out.println(distid);
			nameValuePairs.add(new BasicNameValuePair("ssid", ssid));
			System.out.println(ssid);
			nameValuePairs.add(new BasicNameValuePair("longitude", lng));
			System.out.println(lng);
			nameValuePairs.add(new BasicNameValuePair("latitude", lat));
			System.out.println(lat);
			nameValuePairs.add(new BasicNameValuePair("description", desc));
			System.out.println(desc);
			nameValuePairs.add(new BasicNameValuePair("note", note));
			System.out.println(note);
			nameValuePairs.add(new BasicNameValuePair("telephonic", telephonic));
			nameValuePairs.add(new BasicNameValuePair("totalprice", totalamt));
			System.out.println(totalamt);
			
			// Each product adds three repeated array-style keys, paired by index. For example, ids
			// "7,9", quantities "2,5" and prices "10,20" send product_id[]=7, qty[]=2, price[]=10,
			// then product_id[]=9, qty[]=5, price[]=20. The quantity and price strings need at
			// least as many items as the ids.
			for(i=0;i<prodidArr.size();i++){
				nameValuePairs.add(new BasicNameValuePair("product_id[]", prodidArr.get(i).toString()));
				nameValuePairs.add(new BasicNameValuePair("qty[]", qtyArr.get(i)));
				nameValuePairs.add(new BasicNameValuePair("price[]", priceArr.get(i)));	
			}
    		
    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		
    		// Execute HTTP Post Request
    		HttpResponse response = httpclient.execute(httppost);
    		// On any exception this assignment is skipped, so responsestr keeps its previous
    		// value, which is "Failed" before the first success.
    		responsestr=EntityUtils.toString(response.getEntity());
    		System.out.println(responsestr);
     	}
    	catch(Exception e)
    	{
    		System.out.println("Post Exception :"+e);
    		throw new RuntimeException(e);
    	}		
     }
     
     /**
      * Returns null instead of throwing when the connection or stream cannot be opened.
      */
     public InputStream getInputStream(URL url)
     {
     	try
     	{
             return url.openConnection().getInputStream();
     	}
         catch(IOException e)
         {
             return null;
         }
     }
     
     /**
      * Restarts this activity with the same intent, so onCreate reloads the now-reduced order
      * table.
      */
     public void refresh()
     {
     	Intent intent = getIntent();
     	finish();
     	startActivity(intent);
     } 
     
     public void Toast(String str)
     {
     	Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
     }
     
     public  boolean onCreateOptionsMenu(Menu menu)
     {
 		getSupportMenuInflater().inflate(R.menu.addnew, menu);
 		return super.onCreateOptionsMenu(menu);
 	}
 	
     /**
      * Home leads to the dashboard that matches module. "Add new" closes this screen and opens
      * BookOrdernew flagged as an order for a distributor.
      */
     public boolean onOptionsItemSelected(MenuItem item)
 	{
 	    Intent i;
 	    switch (item.getItemId())
 	    {
 	        case android.R.id.home:
 	            if(module.equals("salesrep"))
 	               i = new Intent(this,Dashboard_salesrep.class);
 	            else if(module.equals("distributor"))
 	     			i = new Intent(this,Dashboard_dist.class);
 	     		else if(module.equals("dealer"))
 	     			i = new Intent(this,Dashboard_dealer.class);
 	     		else if(module.equals("promoter"))
 	     			i = new Intent(this,Dashboard_promoter.class);
	     		else if(module.equals("ss"))
	     			i = new Intent(this,Dashboard_ss.class);
 	            else
 	            	i = null;
 	            startActivity(i);
 	            return true;
 	        case R.id.addnew:
	            finish();
	            i = new Intent(getApplicationContext(),BookOrdernew.class);
	            i.putExtra("orderfordist", true);
 	            startActivity(i);
 	            return true;
 	        default:
 	            return super.onOptionsItemSelected(item);
 	    }
 	}
         
     /**
      * Shows a progress dialog while all saved orders are uploaded one after another. On success
      * the screen reloads; otherwise the user sees a toast.
      */
     class PostTask extends AsyncTask<Object, Void, String> {
    	 Context mContext;
 		ProgressDialog mDialog = null;
 		
 		PostTask(Context context) 
 		{
 			mContext = context;
 		}
 			
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			mDialog = new ProgressDialog(mContext);
 			mDialog.setMessage("Sending...");
 			mDialog.show();
 		}
 			
 		@Override
 		protected String doInBackground(Object... params) {
 			String result = "error";
 			try{
 				// Uses the lists filled by DisplayDBOrders, so those lists must already be set.
 				for(int i=0;i<dist.size();i++){
 					postorder(dist.get(i).toString(),note.get(i).toString(),description.get(i).toString(),longitude.get(i).toString(),latitude.get(i).toString(),prodids.get(i).toString(),qtys.get(i).toString(),prices.get(i).toString(),totalamt.get(i).toString(),emp.get(i).toString(),telephonic.get(i).toString(),ssid.get(i).toString());
 					// The local row is removed by its _poid only once the server has answered
 					// success; a rejected order stays saved.
 					if(responsestr.contains("success")){
 						db.deletePrimaryorder(orderid.get(i));
 					}
 				}
 				// Reached only if every order was posted. An exception stops the loop at that
 				// order, and the orders before it are already deleted.
 				result="success";
 			}
 			catch(Exception e){}
 			// Returns "error" when the loop was cut short, which leads showlist to show the toast
 			// instead of reloading.
 			return result;
 		}
 		
 		@Override
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result);
 			setProgressBarIndeterminateVisibility(false);
 			// Runs on the UI thread, so the dialog can be dismissed and the screen refreshed here.
 			mDialog.dismiss();
 			
 			showlist(result);
 		}
 		
 		private void showlist(String result){
 			if(result.equals("success"))
 				refresh(); 
 			else
 				Toast("Some error occured. You can each send order from details section.");
 		}
 	}	
 }
