/*
 * Shows payments saved in the local database as a list, lets the user delete single entries, and
 * uploads all of them to a server. onCreate loads company, distributor and branch ids plus the
 * submit URL according to the stored "module" preference, then fills parallel lists from
 * paymenttable columns. The Send button runs GetTask in the background, which calls post once per
 * saved payment. The saved rows are cleared and the screen closed only when every post succeeds.
 * Deleting restarts the activity so the lists are read again.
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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.io.IOException;
import java.io.InputStream;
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

public class SavedPayments extends SherlockActivity implements AdapterView.OnItemClickListener{
	
	SharedPreferences myPrefs;
	DBAdapter db;
	String empid="0";
	Bundle extras;
	StringBuilder sb;
	Cursor c1;
	/**
	 * Each of these lists holds one paymenttable column, and they are read as parallel lists:
	 * index i in every list refers to the same saved payment, and a list row position is used
	 * directly as that index.
	 */
	private ArrayList<String> paymentid;
	private ArrayList<String> dealerid;
	private ArrayList<String> amount;
	private ArrayList<String> mode;
	private ArrayList<String> longitude;
	private ArrayList<String> latitude;
	private ArrayList<String> emp;
	private ArrayList<String> dealerdist;
	private ArrayList<String> dealername;
	private ListView list;
	private Button send;
	/**
	 * Filled in onCreate and sent with every payment; they stay empty if the module matches
	 * neither branch or the table has no rows.
	 */
	String compid="";
	String distid="";
	String branchid="";
	/**
	 * Overwritten with the raw server reply on each post call.
	 */
	String responsestr="Failed";
	String module;
	/**
	 * Stays empty when the module is neither "salesrep" nor "distributor", so new URL("") in post
	 * throws and the send ends as a failure.
	 */
	String paymentsubmiturl="";
	private ActionBar actionbar;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		list=(ListView)findViewById(R.id.listView1);
		send=(Button)findViewById(R.id.sendorder);
		send.setVisibility(View.VISIBLE);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		db=new DBAdapter(this);
		db.open();
		module=myPrefs.getString("module", "");
		extras = getIntent().getExtras();
		// The loop visits every row but overwrites the three ids each time, so only the last row's
		// values are kept.
		if (module.equals("salesrep")) {
			c1=db.fetchAllEmp();
			if (c1.moveToFirst()) {
				do {
					compid=c1.getString(c1.getColumnIndex("compid"));
					distid=c1.getString(c1.getColumnIndex("distid"));
					branchid=c1.getString(c1.getColumnIndex("branch"));
				}while (c1.moveToNext());
			}
			paymentsubmiturl=getString(R.string.paymentsubmiturl);
		}else if(module.equals("distributor")){
			c1=db.fetchAlldistdetail();
			if (c1.moveToFirst()) {
				do {
					compid=c1.getString(c1.getColumnIndex("compid"));
					distid=c1.getString(c1.getColumnIndex("distributorid"));
					branchid=c1.getString(c1.getColumnIndex("branchid"));
				}while (c1.moveToNext());
			}
			paymentsubmiturl=getString(R.string.paymentsubmiturldist);
		}
		// Must run before Send can work, because GetTask reads the lists this fills.
		fetchDBpayments();
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostData();
			}
		});
	}
	
	public void fetchDBpayments() {
		// When the table is empty a toast is shown and the lists stay null. A later Send then
		// throws inside doInBackground, which reports "Connection Problem".
		Cursor c=db.fetchAllPayment();
		if(c.getCount()==0){
			Toast("There is no saved payment");
		}
		else if (c.moveToFirst()) {
			do {
				// Called once per row, but each call reloads whole columns, so the lists end up
				// the same whatever the row count.
				DisplayDBPayments(c);
			} while (c.moveToNext());
		}
	}
	
	public void DisplayDBPayments(Cursor c){
		dealerid=new ArrayList<String>();
		amount=new ArrayList<String>();
		mode=new ArrayList<String>();
		dealername=new ArrayList<String>();
		paymentid=new ArrayList<String>();
		dealerdist=new ArrayList<String>();
		longitude=new ArrayList<String>();
		latitude=new ArrayList<String>();
		emp=new ArrayList<String>();
		paymentid=db.fetchColumn("paymenttable", "_paymentid");
		dealerid=db.fetchColumn("paymenttable", "paymentdealer");
		amount=db.fetchColumn("paymenttable", "paymentamount");
		mode=db.fetchColumn("paymenttable", "paymentmode");
		longitude=db.fetchColumn("paymenttable", "paymentlong");
		latitude=db.fetchColumn("paymenttable", "paymentlat");
		dealerdist=db.fetchColumn("paymenttable", "paymentdist");
		emp=db.fetchColumn("paymenttable", "paymentempid");
		dealername=db.fetchColumn("paymenttable", "paymentdealername");
		// The list shows only dealer name, amount and mode. The other columns are kept for upload
		// and deletion.
		SimpleAdapter adapter=new SimpleAdapter(this,dealername,amount,mode,"savedpayments");
	    list.setAdapter(adapter);
	}
	
public void PostData() {
        
        // The task is started only when some active network exists, and the failure toast is shown
        // otherwise.
        if (!isNetworkAvailable()) {
               Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
        } else {
               try {
                     new GetTask(this).execute();
               } catch (Exception e) {}
        }        
 }
	
/**
    * check and return network availability
    */
   private boolean isNetworkAvailable() {
	   ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	   // Returns true whenever any active network info exists. Its connected state is not checked.
	   NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null)
            return true;
        else
            return false;
       }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			final long arg3) {
		
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete this payment entry?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // The tapped row's position picks the database id from paymentid. refresh
                       // then rebuilds the screen, so the lists never stay out of step with the
                       // table.
                       db.deletePayment(paymentid.get(position).toString());
                       refresh();
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   	dialog.cancel();
                   }
                   });
        AlertDialog alert = builder.create();
        alert.show();
	}

	/**
	 * The empid and distid parameters hide the fields of the same names, so the per-payment values
	 * from the table are sent for them. compid and branchid still come from the fields.
	 */
	public void post(String dealerid,String amount,String mode,String longitude,String latitude,String distid,String empid){
    	try {
    		URL url = new URL(paymentsubmiturl);
			URLConnection connection;
			connection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;		
			
			HttpClient httpclient=new DefaultHttpClient();
			HttpPost httppost=new HttpPost(url.toString());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

	        // The login credentials from preferences are sent with every payment.
	        nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
	        nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));            
	        nameValuePairs.add(new BasicNameValuePair("empid", empid));
	        nameValuePairs.add(new BasicNameValuePair("compid", compid));
	        nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
	        nameValuePairs.add(new BasicNameValuePair("dealerid", dealerid));
	        nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
	        System.out.print(distid);
	        nameValuePairs.add(new BasicNameValuePair("amount", amount));
	        nameValuePairs.add(new BasicNameValuePair("mode", mode));
	        nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
	        nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
	        

	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());
			System.out.println(responsestr);
			// A reply that lacks "success" becomes an exception. The catch below wraps it and
			// rethrows, which stops the loop in GetTask.
			if (!responsestr.contains("success"))
				throw new RuntimeException(responsestr);
	
		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
    }
	
    public InputStream getInputStream(URL url) {
        try {
            // Returns null instead of throwing when the stream cannot be opened.
            return url.openConnection().getInputStream();
            } catch (IOException e) {
            return null;
              }
        }
    
    public void refresh()
    {
		// Restarting with the same intent reruns onCreate, which rereads the database.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
    }
	
	public void Toast(String text){
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
	
	
	public String get1stString(ArrayList<String> array){
		String str;
		// Gives "N/A" for an empty list, otherwise the first element.
		if(array.size()==0)str="N/A";
		else str=array.get(0).toString();
		return str;
	}
	
	 //Context menu for delete option
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	      if (v.getId() == R.id.listView1) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        menu.add("Delete");
	      }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    boolean context=false;
	    if (item.getTitle()=="Delete"){
	    	context=true;
	        // Uses the long-pressed row's position as the index into paymentid, the same mapping
	        // as a tap.
	        db.deletePayment(paymentid.get(info.position));
	        refresh();
	        
	      }else context = super.onContextItemSelected(item);
	    return context;
	}
	
	/**
	 * Shows a progress dialog, posts each saved payment in turn off the UI thread, and hands a
	 * "success" or "error" status back to the UI thread.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
    	ProgressDialog mDialog = null;
    	Context mContext;
    	
    	GetTask(Context context){
    		mContext=context;
    	}
        protected void onPreExecute() {
        	super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Sending...");
            mDialog.show();
        }
        
        protected String doInBackground(Object... arg) {
        	String status="error";
               try {
            	   System.out.println("dealer"+dealerid.size());
            	   // Posts run in list order and the first failure ends the loop. For example,
            	   // with three saved payments where the second reply lacks "success", the first
            	   // was already sent, the third never is, and status stays "error".
            	   for (int i=0;i<dealerid.size();i++){
            		   post(dealerid.get(i).toString(),
                			amount.get(i).toString(),
                			mode.get(i).toString(),
                			longitude.get(i).toString(),
                			latitude.get(i).toString(),
                			dealerdist.get(i).toString(),
                			emp.get(i).toString());
                	}
            	   status="success";
            
               } catch (Exception e) {
                 
               }
			// Every exception is swallowed here, so a failure shows up only as the "error" status.
			return status;
        }

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	setProgressBarIndeterminateVisibility(false);
        	// The dialog is dismissed before the result is handled, whichever way it turned out.
        	mDialog.dismiss();
        	showlist(result);
            
        }
        
    	private  void showlist(String result){
    		if(result.equals("success")){
    			// Rows are deleted only after a full success. After any failure all saved payments
    			// remain, including ones the server already took earlier in the loop.
    			db.deleteAllPayment();
                finish();
    		}
    		else Toast("Connection Problem");
    	}
	}

}
