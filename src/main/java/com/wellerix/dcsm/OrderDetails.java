/*
 * Shows one saved order passed in through intent extras (buyer name, product summary, amount, note
 * and details) and lets the user edit, delete or send it. onCreate copies the extras into fields,
 * then picks the submit URL from the "module" preference and whether the order is for a
 * distributor. Send starts PostTask, which posts through postsales for promoters or postorder
 * otherwise. A successful post deletes the local copy and reopens the matching saved-order list,
 * while a failure toasts the server text. Edit hands the same extras back to BookOrdernew with an
 * edit flag.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OrderDetails extends SherlockActivity {
	
	private TextView dealer;
	private TextView totalamount;
	private TextView products;
	private TextView description;
	private Button edit;
	private Button send;
	private Button delete;
	Bundle extras;
	DBAdapter db;
	String detailstype="";
	SharedPreferences myPrefs;
	String module="";
	StringBuilder details;
	
	/**
	 * These defaults stay only when the intent has no extras; with extras, each one is replaced by
	 * the extra's value, which is null for a missing key.
	 */
	String dealerid = "0";
	String empid = "0";
	String compid = "0";
	String branchid = "0";
	String distid = "0";
	String ssid = "0";
	String desc = "";
	String amount = "";
	String note ="";
	String longitude = "0.00";
	String latitude = "0.00";
	
	String ordersubmiturl = "";
	String promotorsalessubmiturl = "";
	
	/**
	 * Chooses the distributor ("primary") path: the name comes from "distname", and the
	 * primary-order table and list screen are used on delete and after a send.
	 */
	Boolean orderfordist = false;
	Boolean istelephonicorder = false;
	String responsestr = "";
	
	/**
	 * Parallel arrays read with the same index: for each prodids entry, postorder and postsales
	 * read prodqtys[i] and prodprices[i], so those two must be at least as long.
	 */
	String prodids[];
	String prodqtys[];
	String prodprices[];
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetails);
		
		dealer 		= (TextView)findViewById(R.id.dealer);
		totalamount = (TextView)findViewById(R.id.amount);
		products	= (TextView)findViewById(R.id.products);
		description = (TextView)findViewById(R.id.description);
		
		edit 		= (Button)findViewById(R.id.edit);
		send 		= (Button)findViewById(R.id.send);
		delete 		= (Button)findViewById(R.id.delete);
		
		  db = new DBAdapter(this);
	        db.open();
	        
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");
		
		details = new StringBuilder();
		details.append("");
		
		
		extras = getIntent().getExtras();
		if (extras != null) {
			istelephonicorder = extras.getBoolean("istelephonicorder");
		    orderfordist = extras.getBoolean("orderfordist");
			
		    // dealerid is read only for dealer orders, so distributor orders post "0" for
		    // dealer_id.
		    if(!orderfordist){
		    if (istelephonicorder) {
		    	dealer.setText(extras.getString("dealer")+ " (Tel)");
			} else {
				dealer.setText(extras.getString("dealer"));
			}
		    
		    dealerid = extras.getString("dealerid");
		    
		    
		    } else {
		    	 if (istelephonicorder) {
				    	dealer.setText(extras.getString("distname")+ " (Tel)");
					} else {
						dealer.setText(extras.getString("distname"));
					}
		    	 // For any module the chain below recognises, this URL is replaced there.
		    	 ordersubmiturl = getString(R.string.primaryordersubmit);
		    }
			
			
			
			empid  = extras.getString("empid");
			compid = extras.getString("compid");
			distid = extras.getString("distid");
			ssid   = extras.getString("ssid");
			branchid = extras.getString("branchid");
			
			desc = extras.getString("description");
			longitude = extras.getString("longitude");
			latitude = extras.getString("latitude");
			
			
			prodids   = extras.getStringArray("prodids");
			prodqtys  = extras.getStringArray("prodqtys");
			prodprices = extras.getStringArray("prodprices");
			note = extras.getString("note");
			amount = extras.getString("amount");
			
			// The extras must carry a "report" key, because equals is called on its value. In
			// report mode all three buttons are hidden and the note and details are not shown.
			if(extras.getString("report").equals("report")){
				edit.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			} else {
				
				// With note "x" and desc "y" the text becomes "NOTE: x\nDetails: y"; note "" with
				// desc "y" gives "Details: y"; note "x" with desc "" gives "NOTE: x". Outside
				// report mode, note and desc must not be null.
				if(note.length()>0){
					
				details.append("NOTE: "+note);
				} 
				
				if(note.length()>0 && desc.length()>0){
				    details.append("\nDetails: "+desc);
				}
				
				if (note.length() == 0 && desc.length() > 0) {
				    details.append("Details: " + desc);
				}
				
				description.setText(details.toString());
			}
			
			products.setText(extras.getString("product"));
			totalamount.setText("Amount - "+amount);
			
			
		}
		
		// The salesrep, distributor and ss modules each have separate URLs for own orders and
		// distributor orders, and dealer has one URL for both. Promoter sets only the sales URL
		// used by postsales. Any other module keeps the URL set earlier, or "".
		if (module.equals("salesrep") && !orderfordist) {
			ordersubmiturl = getString(R.string.ordersubmiturl);
		} else if (module.equals("salesrep") && orderfordist){
			ordersubmiturl = getString(R.string.primaryordersubmit);
		}else if (module.equals("distributor") && !orderfordist) {
			ordersubmiturl = getString(R.string.ordersubmiturldist);
		} else if (module.equals("distributor") && orderfordist) {
			ordersubmiturl = getString(R.string.primaryordersubmitdist);
		} else if (module.equals("ss") && !orderfordist) {
			ordersubmiturl = getString(R.string.submitssownorderss);
		} else if (module.equals("ss") && orderfordist) {
			ordersubmiturl = getString(R.string.submitdistorderss);
		} else if (module.equals("dealer")) {
			ordersubmiturl = getString(R.string.ordersubmiturldealer);
		} else if(module.equals("promoter")){
			promotorsalessubmiturl = getString(R.string.promotersalessubmit);
		}
		
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing first keeps this screen off the back stack. The editor gets the
				// original extras, but the in-memory desc, note and coordinates.
				finish();
				Intent i = new Intent(getApplicationContext(), BookOrdernew.class);
				i.putExtra("empid", extras.getString("empid"));
				
				if(!orderfordist){
				i.putExtra("distid", extras.getString("distid"));
				i.putExtra("dealername", extras.getString("dealer"));
				i.putExtra("dealerid", extras.getString("dealerid"));
			} else {
				// Distributor orders pass distname, ssid and orderfordistedit in place of the
				// dealer name and id.
				i.putExtra("distid", extras.getString("distid"));
				i.putExtra("distname", extras.getString("distname"));
				i.putExtra("orderfordistedit", true);
				i.putExtra("ssid", extras.getString("ssid"));
			}
				i.putExtra("orderid", extras.getString("orderid"));
				i.putExtra("prodids", extras.getStringArray("prodids"));
				i.putExtra("prodnames", extras.getStringArray("prodnames"));
				i.putExtra("prodqtys", extras.getStringArray("prodqtys"));
				i.putExtra("prodprices", extras.getStringArray("prodprices"));
				i.putExtra("description", desc);
				i.putExtra("note", note);
				i.putExtra("longitude", longitude);
				i.putExtra("latitude", latitude);
				i.putExtra("istelephonicorder", istelephonicorder);
				i.putExtra("edit", true);
				startActivity(i);
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				send();
				
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				delete();
				
			}
		});
	}
	
	/**
	 * Asks first. Yes deletes the row with this orderid from the order or primary-order table,
	 * then replaces this screen with the matching saved-order list. No just closes the dialog.
	 */
	public void delete(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete this order?")
               .setCancelable(true)
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   if(!orderfordist){
                	   db.deleteOrder(extras.getString("orderid"));
                	   finish();
                	   Intent i = new Intent(getApplicationContext(), SavedOrders.class);
                	   startActivity(i);
                	   } else {
                		   db.deletePrimaryorder(extras.getString("orderid"));
                		   finish();
                		   Intent i = new Intent(getApplicationContext(), SavedPrimaryOrders.class);
                		   startActivity(i);
                	   }
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
		
	}
	
	private void send(){
		if (!isNetworkAvailable()) {

			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		} else {

			try{
				// execute runs on the UI thread and the posting itself happens in the task, so
				// failures on the network side never reach this catch.
				new PostTask(this).execute();
				
			} catch(Exception e){
			}
		}
	}
	
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	
	/**
	 * Blocks on network I/O and is called only from PostTask.doInBackground. After the header
	 * fields and a "telephonic" yes/no flag, each product adds three pairs with the repeated keys
	 * product_id[], qty[] and price[]. Two products give six pairs in the order id, qty, price,
	 * id, qty, price. Any failure, including null arrays, is rethrown unchecked.
	 */
	public void postorder() {
		try {
			URL url = new URL(ordersubmiturl);
			URLConnection connection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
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
			
			nameValuePairs.add(new BasicNameValuePair("dealer_id", dealerid));
			System.out.println(dealerid);
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			System.out.println(longitude);
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
			System.out.println(latitude);
			nameValuePairs.add(new BasicNameValuePair("description", desc));
			System.out.println(note);
			nameValuePairs.add(new BasicNameValuePair("note", note));
			System.out.println(note);
			nameValuePairs.add(new BasicNameValuePair("totalprice", amount));
			System.out.println(amount);
			if (istelephonicorder) {
				nameValuePairs.add(new BasicNameValuePair("telephonic", "yes"));
				System.out.println("yes");
			} else {
				nameValuePairs.add(new BasicNameValuePair("telephonic", "no"));
				System.out.println("no");
				System.out.println("no");
			}

			// Throws if prodids is null; the resulting exception is wrapped below, and the task
			// reports "error".
			for (int i = 0; i < prodids.length; i++) {

				nameValuePairs.add(new BasicNameValuePair("product_id[]", prodids[i]));
				System.out.println(prodids[i]);
				nameValuePairs.add(new BasicNameValuePair("qty[]", prodqtys[i]));
				System.out.println(prodqtys[i]);
				nameValuePairs.add(new BasicNameValuePair("price[]", prodprices[i]));
				System.out.println(prodprices[i]);

			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());

			System.out.println(responsestr);
		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Used for promoters. It sends the same identity, location and product fields as postorder but
	 * no ssid or telephonic flag, and it reads totalprice directly from the extras instead of the
	 * amount field.
	 */
	public void postsales() {
		try {
			URL url = new URL(promotorsalessubmiturl);
			URLConnection connection = url.openConnection();

			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
			System.out.println(1);
			nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
			System.out.println(2);
			nameValuePairs.add(new BasicNameValuePair("emp_id", empid));
			System.out.println(empid);
			nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
			System.out.println(branchid);
			nameValuePairs.add(new BasicNameValuePair("compid", compid));
			System.out.println(compid);
			nameValuePairs.add(new BasicNameValuePair("description", desc));
			System.out.println(note);
			nameValuePairs.add(new BasicNameValuePair("note", note));
			System.out.println(note);
			nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
			System.out.println(distid);
			nameValuePairs.add(new BasicNameValuePair("dealer_id", dealerid));
			System.out.println(dealerid);
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			System.out.println(longitude);
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
			System.out.println(latitude);
			nameValuePairs.add(new BasicNameValuePair("totalprice", extras.getString("amount")));

			// Same repeated-key product triples as in postorder, one triple per entry in prodids.
			for (int i = 0; i < prodids.length; i++) {

				nameValuePairs.add(new BasicNameValuePair("product_id[]", prodids[i]));
				nameValuePairs.add(new BasicNameValuePair("qty[]", prodqtys[i]));
				nameValuePairs.add(new BasicNameValuePair("price[]", prodprices[i]));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());

			System.out.println(responsestr);

		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
				}

	}
	
	public void Toast(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows a "Sending..." dialog, posts on a worker thread, then handles the outcome on the UI
	 * thread in showlist.
	 */
	class PostTask extends AsyncTask<Object, Void, String> {
        
        ProgressDialog mDialog = null;
        Context mContext;
        
        PostTask(Context context) {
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
            		// This check ignores case, unlike the equals checks that chose the URLs in
            		// onCreate.
            		if(module.equalsIgnoreCase("promoter"))
            		 postsales();
            		 else
            		 postorder();
            		result = "success";
            	}catch (Exception e) {}
        	    return result;
        }
        
        @Override	
        protected void onPostExecute(String result) {
                super.onPostExecute(result);
                OrderDetails.this.setProgressBarIndeterminateVisibility(false);			
                mDialog.dismiss();
                showlist(result);
        }
        
		private void showlist(String result) {

			// Deleting the local copy after a successful send keeps the order from being listed or
			// sent again. The table and the list screen follow orderfordist, as in delete.
			if (result.equals("success")) {
				
				if(orderfordist){
    		        db.deletePrimaryorder(extras.getString("orderid"));
    		        finish();
         		   Intent i = new Intent(getApplicationContext(), SavedPrimaryOrders.class);
         		   startActivity(i);
    				
    			} else {
    				db.deleteOrder(extras.getString("orderid"));
    				finish();
        		    Intent i = new Intent(getApplicationContext(), SavedOrders.class);
        		    startActivity(i);
    				
    				
    			}
				
			} else {
				// Shows the last reply body stored by postorder or postsales, or the initial "" if
				// no reply was received.
				Toast(responsestr);
			}

		}
	}

}
