/*
 * Lists the orders saved locally as pending and sends them to a server. onCreate reads the module
 * string from shared preferences, takes compid and branchid from the matching profile table and
 * picks the submit URL for that module. It then fills parallel column lists from ordertable
 * through fetchDBOrders and DisplayDBOrders, and shows them in the ListView. onItemClick and
 * PostTask read entry i of every list as one order. The send button starts PostTask, which posts
 * each order through postorder or postsales, deletes the orders the server accepts, and reloads
 * the screen with refresh.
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

		/**
		 * Activity state is shared with the inner PostTask, which reads the column lists, db,
		 * module and the ids set in onCreate from its background thread.
		 */
		public class SavedOrders extends SherlockActivity implements AdapterView.OnItemClickListener{
	
	private ListView list;
	private Button sendorder;
	/**
	 * Each list holds one column of ordertable, and index i in every list refers to the same order
	 * row. DisplayDBOrders replaces these lists wholesale instead of appending to them.
	 */
	private ArrayList<String>dealerid;
	private ArrayList<String>dealername;
	private ArrayList<String>orderid;
	private ArrayList<String>prodids;
	private ArrayList<String>prodnames;
	private ArrayList<String>qty1;
	private ArrayList<String>totalamt;
	private ArrayList<String>prod1;
	private ArrayList<String>status;
	private ArrayList<String>longitude;
	private ArrayList<String>proddetails;
	private ArrayList<String>latitude;
	private ArrayList<String>qtys;
	private ArrayList<String>prices;
	private ArrayList<String>emp;
	private ArrayList<String>dist;
	private ArrayList<String>note;
	private ArrayList<String>description;
	private ArrayList<String>telephonic;
	/**
	 * responsestr starts as "Failed" and is overwritten with the server body on each post;
	 * PostTask checks it right after each call. The empid field keeps "0", because each order
	 * sends its own employee id from the emp list.
	 */
	String empid="0",compid="",branchid="",responsestr="Failed",distid="",module="",ordersubmiturl="",promotorsalessubmiturl="";
	/**
	 * Scratch lists built by splitting comma-separated strings; postorder and postsales overwrite
	 * prodidArr, qtyArr and priceArr on every call.
	 */
	private List<String> prodidArr, qtyArr, priceArr, prodnameArr, qtyArr1;
	SharedPreferences myPrefs;
	DBAdapter db;
	Cursor c1;
	Bundle extras;
	StringBuilder sb;
	private ActionBar actionbar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        list = (ListView) findViewById(R.id.listView1);
        sendorder =  (Button) findViewById(R.id.sendorder);
        sendorder.setVisibility(View.VISIBLE);
        actionbar=getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		
		// The private "myPrefs" store supplies the module name and the username and password sent
		// with each post.
		myPrefs=this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		db= new DBAdapter(this);
		db.open();

		// A missing or unknown module matches no branch, so compid, branchid and both submit URLs
		// stay empty strings.
		module=myPrefs.getString("module", "");
		if(module.equals("salesrep"))
		{
			c1=db.fetchAllEmp();
			// The loop visits every row but keeps only the last row's compid and branchid; an
			// empty table leaves both empty.
			if (c1.moveToFirst()) 
			{
			    do {
			        compid=c1.getString(c1.getColumnIndex("compid"));
			        branchid=c1.getString(c1.getColumnIndex("branch"));
			    } while (c1.moveToNext());
			 }
			ordersubmiturl=getString(R.string.ordersubmiturl);
			
		}
		else if(module.equals("distributor"))
		{
			c1=db.fetchAlldistdetail();
			if (c1.moveToFirst()) 
			{
			    do {
			        compid=c1.getString(c1.getColumnIndex("compid"));
			        branchid=c1.getString(c1.getColumnIndex("branchid"));
			    } while (c1.moveToNext());
			 }
			ordersubmiturl=getString(R.string.ordersubmiturldist);
	    }
		else if(module.equals("ss"))
		{
			c1=db.fetchAllssdetail();
			if (c1.moveToFirst()) 
			{
			    do {
			        compid=c1.getString(c1.getColumnIndex("compid"));
			        branchid=c1.getString(c1.getColumnIndex("branchid"));
			    } while (c1.moveToNext());
			 }
			ordersubmiturl=getString(R.string.submitssownorderss);
	    }
		else if(module.equals("dealer"))
		{
			c1=db.fetchAlldlrdetail();
			if (c1.moveToFirst()) 
			{
			    do {
			    	compid=c1.getString(c1.getColumnIndex("compid"));
			    	branchid=c1.getString(c1.getColumnIndex("branchid"));
			    } while (c1.moveToNext());
			 }
			ordersubmiturl=getString(R.string.ordersubmiturldealer);
	    }
		else if(module.equals("promoter"))
		{
			c1=db.fetchAllpromdetail();
			if (c1.moveToFirst()) 
			{
			    do {
			        compid=c1.getString(c1.getColumnIndex("compid"));
			        branchid=c1.getString(c1.getColumnIndex("branchid"));
			    } while (c1.moveToNext());
			 }
			// Promoters set only promotorsalessubmiturl, which postsales uses; ordersubmiturl
			// stays empty for this module.
			promotorsalessubmiturl=getString(R.string.promotersalessubmit);
	    }
		
		// Must run before the list gets its click listener, because onItemClick indexes the lists
		// that this call fills.
		fetchDBOrders();
		
		list.setOnItemClickListener(this);
			
		sendorder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				PostData();
			}
		});
	}	
	//fetch pending orders from db
	public void fetchDBOrders() {
		// Each cursor row calls DisplayDBOrders, which itself reloads every column of the whole
		// table, so each call rebuilds the same lists and adapter. When the table is empty, only a
		// toast is shown and the lists stay null.
		Cursor c=db.fetchAllOrders();
		if(c.getCount()==0)
		{
			Toast("There is no pending order");
		}
		else
		{
			if (c.moveToFirst()) 
			{
			    do {
			    	DisplayDBOrders(c);
			    }
			    while (c.moveToNext());
			 }
		}
    }
	 //put pending orders from db to listview
     public void DisplayDBOrders(Cursor c) {
    	// These empty lists are replaced right below by fetchColumn results.
    	orderid = new ArrayList<String>();
		dealerid = new ArrayList<String>();
		dealername = new ArrayList<String>();
		status = new ArrayList<String>();
		longitude = new ArrayList<String>();
		latitude = new ArrayList<String>();
		prodids = new ArrayList<String>();
		prodnames = new ArrayList<String>();
		qtys = new ArrayList<String>();
		prices = new ArrayList<String>();
		totalamt = new ArrayList<String>();
		orderid = new ArrayList<String>();
		dist = new ArrayList<String>();
		note = new ArrayList<String>();
		emp= new ArrayList<String>();
		description = new ArrayList<String>();
		telephonic = new ArrayList<String>();
		
		// Each fetchColumn call returns one value per ordertable row. Pairing entries by index in
		// onItemClick and PostTask needs every column to come back in the same row order.
		orderid = db.fetchColumn("ordertable", "_oid");
		dist = db.fetchColumn("ordertable", "orderdist");
		dealerid = db.fetchColumn("ordertable", "orderdlrid");
		dealername = db.fetchColumn("ordertable", "orderdlrname");
		status = db.fetchColumn("ordertable", "orderstatus");
		note = db.fetchColumn("ordertable", "ordernote");
		longitude = db.fetchColumn("ordertable", "orderlong");
		latitude = db.fetchColumn("ordertable", "orderlat");
		prodids = db.fetchColumn("ordertable", "orderprodids");
		prodnames = db.fetchColumn("ordertable", "orderprodnames");
		qtys = db.fetchColumn("ordertable", "orderqtys");
		prices = db.fetchColumn("ordertable", "orderprices");
		totalamt = db.fetchColumn("ordertable", "orderamt");
		emp = db.fetchColumn("ordertable", "orderempid");
		description = db.fetchColumn("ordertable", "orderdesc");
		telephonic = db.fetchColumn("ordertable", "ordertelephonic");
		
		proddetails = new ArrayList<String>();
		ArrayList<String> dealernameiftelephonic = new ArrayList<String>();
		
		// Builds one display name and one product summary per order, in the same index order as
		// the column lists.
		for(int i=0; i<prodids.size(); i++)
		{
			sb = new StringBuilder();
			// The " (Tel)" suffix goes only into the list shown on screen, so "Shop" becomes "Shop
			// (Tel)". dealername keeps the plain name that onItemClick passes on.
			if(telephonic.get(i).equals("yes"))
	    	{
				dealernameiftelephonic.add(dealername.get(i)+ " (Tel)");
	    	}
			else
			{
				dealernameiftelephonic.add(dealername.get(i));
			}
			
    		// Names and quantities are split on commas and paired by position. For example,
    		// "Soap,Oil" with "2,5" gives "Soap - 2\nOil - 5". The quantity string needs at least
    		// as many items as the name string, since qtyArr1.get(k) is read for every name.
    		prodnameArr = Arrays.asList(prodnames.get(i).split(","));
    		qtyArr1 = Arrays.asList(qtys.get(i).split(","));
    		
    		for(int k=0;k<prodnameArr.size(); k++)
    		{
    		sb.append(prodnameArr.get(k)+ " - " +qtyArr1.get(k));
    		// Adds a newline only between items, so the summary never ends with one.
    		if(k<(prodnameArr.size()-1))
			{
    			sb.append("\n");
			}
    		}
    	proddetails.add(sb.toString());
		}

		// Passes three index-aligned lists (display names, totals and product summaries) plus the
		// "order1" argument.
		SimpleAdapter adapter = new SimpleAdapter(this,dealernameiftelephonic,
		 totalamt, proddetails, "order1");
	    list.setAdapter(adapter);
		
	}
	
     public void PostData()
	 {
	       	// When no network is reported, only a toast is shown and nothing is queued.
	       	if(!isNetworkAvailable()){
	   			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();	
	       	} 
	   		else {
	   			try {
	   			     //asyntask to post order to server
	                PostTask pTask = new PostTask(this);
	                // execute returns at once; sending runs on a background thread and the outcome
	                // arrives in onPostExecute.
	                pTask.execute();
	            } catch (Exception e) {
	            }
	       }
	}
	
	/**
	 * Counts the device as online whenever the system reports any active network, since the only
	 * test is a null check on that network's info.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Intent i = new Intent(getApplicationContext(),OrderDetails.class);
		i.putExtra("dealer", dealername.get(position).toString());
		i.putExtra("dealerid", dealerid.get(position).toString());
		i.putExtra("product", proddetails.get(position).toString());
		i.putExtra("amount", totalamt.get(position).toString());
		i.putExtra("empid", emp.get(position).toString());
		i.putExtra("compid", compid);
		i.putExtra("distid", dist.get(position).toString());
		i.putExtra("branchid", branchid);
		i.putExtra("note", note.get(position).toString());
		i.putExtra("description", description.get(position).toString());
		i.putExtra("longitude", longitude.get(position).toString());
		i.putExtra("latitude", latitude.get(position).toString());
		i.putExtra("orderid", orderid.get(position).toString());
		i.putExtra("prodids",prodids.get(position).split(","));
		i.putExtra("prodnames", prodnames.get(position).split(","));
		i.putExtra("prodqtys", qtys.get(position).split(","));
		i.putExtra("prodprices", prices.get(position).split(","));
		i.putExtra("report", "");
		i.putExtra("module", module);
		if(telephonic.get(position).toString().equals("yes"))
		{
			i.putExtra("istelephonicorder",true);
		}
		else
		{
			i.putExtra("istelephonicorder",false);
		}
		startActivity(i);
	}
	 public void postorder(String orderid, String dealerid, String note, String desc, String lng, String lat,
				String prodids, String qtys, String prices, String totalamt, String distid, String empid, String telephonic)
		{
			
			// The loop below reads qty and price at every product index, so both strings must have
			// at least as many comma-separated items as prodids.
			prodidArr = Arrays.asList(prodids.split(","));
			qtyArr = Arrays.asList(qtys.split(","));
			priceArr = Arrays.asList(prices.split(","));
			System.out.println(1);
			// Any failure here, such as a malformed or empty URL or a network error, is rethrown
			// as a RuntimeException. PostTask catches it, and that ends the whole batch.
			try {
				URL url = new URL(ordersubmiturl);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConn = (HttpURLConnection) connection;
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url.toString());
				System.out.println(2);
				// Add data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
				nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
				nameValuePairs.add(new BasicNameValuePair("emp_id", empid));
				System.out.println(empid);
				nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
				System.out.println(branchid);
			    nameValuePairs.add(new BasicNameValuePair("compid", compid));
			    System.out.println(compid);
			    nameValuePairs.add(new BasicNameValuePair("distributorid",distid));
				System.out.println(distid);
				nameValuePairs.add(new BasicNameValuePair("dealer_id", dealerid));
				System.out.println(dealerid);
				nameValuePairs.add(new BasicNameValuePair("longitude",lng));
				System.out.println(lng);
				nameValuePairs.add(new BasicNameValuePair("latitude",lat));
				System.out.println(lat);
				nameValuePairs.add(new BasicNameValuePair("description",desc ));
				System.out.println(note);
				nameValuePairs.add(new BasicNameValuePair("note",note ));
				System.out.println(note);
				nameValuePairs.add(new BasicNameValuePair("totalprice", totalamt));
				System.out.println(totalamt);
				nameValuePairs.add(new BasicNameValuePair("telephonic",telephonic));
				// Each product adds three entries under repeated keys, in product order, so two
				// products append product_id[], qty[], price[], product_id[], qty[], price[].
				for(int i=0;i<prodidArr.size();i++)
				{
					nameValuePairs.add(new BasicNameValuePair("product_id[]", prodidArr.get(i).toString()));
					nameValuePairs.add(new BasicNameValuePair("qty[]", qtyArr.get(i)));
					nameValuePairs.add(new BasicNameValuePair("price[]", priceArr.get(i)));
				}
				
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// The whole response body goes into the shared responsestr, which PostTask tests
				// for "success" as soon as this call returns.
				responsestr = EntityUtils.toString(response.getEntity());
				System.out.println(responsestr);

			} catch (Exception e) {
				System.out.println("Post Exception :"+e);
				throw new RuntimeException(e);
			}	
		}
	 /**
	  * Builds the same kind of form as postorder but posts it to promotorsalessubmiturl. It sends
	  * promoterid as emp_id and has no telephonic field; the error handling is the same.
	  */
	 public void postsales(String note, String desc, String prodids, String qtys, String prices, String total, 
				String promoterid, String dealerid, String distid, String lat, String lng) {
			prodidArr = Arrays.asList(prodids.split(","));
			qtyArr = Arrays.asList(qtys.split(","));
			priceArr = Arrays.asList(prices.split(","));
			System.out.println(1);
			try {
				URL url = new URL(promotorsalessubmiturl);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConn = (HttpURLConnection) connection;
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url.toString());
				System.out.println(2);
				// Add data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
				nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
				nameValuePairs.add(new BasicNameValuePair("emp_id", promoterid));
				System.out.println(empid);
				nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
				System.out.println(branchid);
			    nameValuePairs.add(new BasicNameValuePair("compid", compid));
			    System.out.println(compid);
			    nameValuePairs.add(new BasicNameValuePair("description",desc ));
				System.out.println(note);
				nameValuePairs.add(new BasicNameValuePair("note",note ));
				System.out.println(note);
				nameValuePairs.add(new BasicNameValuePair("distributorid",distid));
				System.out.println(distid);
				nameValuePairs.add(new BasicNameValuePair("dealer_id", dealerid));
				System.out.println(dealerid);
				nameValuePairs.add(new BasicNameValuePair("longitude",lng));
				System.out.println(longitude);
				nameValuePairs.add(new BasicNameValuePair("latitude",lat));
				System.out.println(latitude);
				nameValuePairs.add(new BasicNameValuePair("totalprice", total));
				System.out.println(total);
				for(int i=0;i<prodidArr.size();i++)
				{
					nameValuePairs.add(new BasicNameValuePair("product_id[]", prodidArr.get(i).toString()));
					nameValuePairs.add(new BasicNameValuePair("qty[]", qtyArr.get(i)));
					nameValuePairs.add(new BasicNameValuePair("price[]", priceArr.get(i)));
				}
				
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				responsestr = EntityUtils.toString(response.getEntity());
				System.out.println(responsestr);
				

			} catch (Exception e) {
				System.out.println("Post Exception :"+e);
				throw new RuntimeException(e);
			}	
		}
	 /**
	  * Returns null instead of throwing when opening the connection or its stream raises an
	  * IOException.
	  */
	 public InputStream getInputStream(URL url) {
			try {
				return url.openConnection().getInputStream();
			} catch (IOException e) {
				return null;
			}
		}
	/**
	 * Restarts this activity with its launching intent, so onCreate runs again and the list shows
	 * only the orders still in the database.
	 */
	public void refresh()
	{
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	 /**
	  * A method may share the Toast class's name because Java keeps method and type names apart,
	  * so Toast.makeText below still refers to the Android class.
	  */
	 public void Toast(String msg) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	 }
	 
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.addnew, menu);
			
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handle=true;
			switch(item.getItemId())
			{
			
				// Goes to the dashboard that matches module; the five names checked are the same
				// ones onCreate recognises.
				case android.R.id.home:
				{
					Intent i=null;
					if(module.equals("salesrep"))
					{
					i=new Intent(this,Dashboard_salesrep.class);
					}
					else if(module.equals("distributor"))
					{
						i=new Intent(this,Dashboard_dist.class);
					}
					else if(module.equals("dealer"))
					{
						i=new Intent(this,Dashboard_dealer.class);
					}
					else if(module.equals("promoter"))
					{
						i=new Intent(this,Dashboard_promoter.class);
					}
					else if(module.equals("ss"))
					{
						i=new Intent(this,Dashboard_ss.class);
					}
					startActivity(i);
					break;
				}
				case R.id.addnew:
					// This screen is finished before BookOrdernew opens, so going back from there
					// does not return to it.
					finish();
					Intent i1=new Intent(getApplicationContext(),BookOrdernew.class);
					startActivity(i1);
					break;
				default:
					handle=super.onOptionsItemSelected(item);
			}
			return handle;
		}
	 
	 /**
	  * An inner class, so doInBackground reads the outer activity's column lists, module and db,
	  * and calls its post methods directly.
	  */
	 class PostTask extends AsyncTask<Object, Void, String> {
			Context mContext;
			ProgressDialog mDialog = null;

			PostTask(Context context) {
				mContext = context;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created and shown on the UI thread before doInBackground starts,
				// and onPostExecute dismisses it.
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("Sending...");
				mDialog.show();
			}

			@Override
			protected String doInBackground(Object... arg0) {
				String out = "error";

				try {
					
                   // One request per saved order, indexed over dealerid; promoters post through
                   // postsales and every other module through postorder.
                   for(int i=0; i<dealerid.size(); i++)
                   {
                	   if(module.equalsIgnoreCase("promoter"))
                	   {
                		   postsales(note.get(i).toString(), description.get(i).toString(), prodids.get(i).toString(),
       		            		 qtys.get(i).toString(), prices.get(i).toString(), totalamt.get(i).toString(),
       		            		 emp.get(i).toString(), dealerid.get(i).toString(), dist.get(i).toString(),
       		            		 latitude.get(i).toString(), longitude.get(i).toString());
                	   }
                	   else
                	   {
                		   postorder(orderid.get(i), dealerid.get(i).toString(), note.get(i).toString(), description.get(i).toString(),
        		            		 longitude.get(i).toString(), latitude.get(i).toString(), prodids.get(i).toString(),
        		            		 qtys.get(i).toString(), prices.get(i).toString(), totalamt.get(i).toString(),
        		            		 dist.get(i).toString(), emp.get(i).toString(), telephonic.get(i).toString()); 
                	   }
 
		            		 // An order is deleted from the database only when its response body
		            		 // contains "success". Rejected orders stay saved and can be sent
		            		 // again later.
		            		 if(responsestr.contains("success"))
		            		 {
		            			 db.deleteOrder(orderid.get(i));
		            		 }

                   }
						// Reached only if no post threw, even when some responses lacked
						// "success". An exception anywhere in the loop skips this line, so out
						// stays "error" and later orders are not sent.
						out = "success";
					
				} catch (Exception e) {
				}

				return out;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				setProgressBarIndeterminateVisibility(false);
				mDialog.dismiss();
				showlist(result);
				
			}
			private void showlist(String out) {
				// On success the activity restarts to show the remaining orders; otherwise the
				// saved list stays as it is and only a toast appears.
				if (out.equals("success")) {
					
					refresh();
				} else {
					Toast("Some error occured. You can each send order from details section.");
				}
			}

		}
	}
