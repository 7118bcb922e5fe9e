/*
 * Collects a new dealer's details on a form and posts them as a URL-encoded form to the
 * dealer-submit URL from the string resources. onCreate binds the views, reads the route id from
 * the intent and the employee, company, distributor and branch ids from the local employee table
 * into fields. A submit click runs a length check, then send checks for a network and starts
 * PostTask. PostTask calls postData off the UI thread, and postData reads those fields and the
 * form text. A successful post shows a dialog that either reloads the screen for another entry or
 * closes it.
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
import android.widget.Button;
import android.widget.EditText;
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

public class NewDealer extends SherlockActivity {
	
	private EditText dealername;
	private EditText contactperson;
	private EditText email;
	private EditText mobile;
	private EditText phone;
	private EditText address;
	private Button submit;
	SharedPreferences myPrefs;
	private String compid;
	/**
	 * Starts as "0" so a value is still sent when the employee table is empty; compid, distid and
	 * branchid stay null in that case.
	 */
	private String empid = "0";
	private String branchid;
	private String routeid;
	private String distid;		
	private String dealersubmiturl;
	Cursor cursor;
	ArrayList<String> dlrid;
	ArrayList<String> dlrname;
	Boolean foradealer = false;
	Bundle extras;
	DBAdapter db;
	private String usermsg_sent="New Dealer has been added. Would you like to add another dealer?";
	/**
	 * Written by postData on the background thread with the server's reply body; here it is only
	 * printed.
	 */
	private String responsestr;
	private ActionBar actionbar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdealer);
		
		dealername = (EditText)findViewById(R.id.dealername);
		contactperson = (EditText)findViewById(R.id.contactperson);
		email = (EditText)findViewById(R.id.email);
		mobile = (EditText)findViewById(R.id.mobile);
		phone = (EditText)findViewById(R.id.phone);
		address = (EditText)findViewById(R.id.address);
		submit = (Button)findViewById(R.id.submit);
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		dealersubmiturl = getString(R.string.dealersubmiturl);
		db = new DBAdapter(this);
		db.open();
		
		actionbar=getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		
		extras = getIntent().getExtras();
		if (extras != null) {
			// routeid is set only when the caller passed extras; otherwise it stays null and is
			// posted as such.
			routeid=extras.getString("routeid");
		}
		
		// Every row overwrites the four id fields, so the last row of the cursor decides what is
		// posted.
		cursor = db.fetchAllEmp();
		if (cursor.moveToFirst()) {
			do {
				empid = cursor.getString(cursor.getColumnIndex("empid"));
				compid = cursor.getString(cursor.getColumnIndex("compid"));
				distid = cursor.getString(cursor.getColumnIndex("distid"));
				branchid = cursor.getString(cursor.getColumnIndex("branch"));
			} while (cursor.moveToNext());
		}
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				// Both checks run, since | does not short-circuit. The name needs at least 2
				// characters and the address at least 4: "AB" with "Main" passes, while "A" with
				// any address fails.
				Boolean err = (dealername.getText().toString().length() < 2) | (address.getText().toString().length() < 4);
				if (err) {
					Toast("Dealername or address is not valid");
				} else {
					send();
				}
			}
		});
		
	}
	
	
	public void send(){
		// Only checks that an active network exists, not that the server answers; failures past
		// this point show up as "Connection Problem".
		if (isNetworkAvailable()) {
			new PostTask(this).execute();
		} else {
			Toast("Please check your internet connection");
		}
	}
	
	
	
	/**
	 * Blocks on network I/O, so it must run on PostTask's worker thread. Username and password
	 * come from the shared preferences, defaulting to empty strings, and 13 pairs are sent. Any
	 * exception is rethrown unchecked so doInBackground can turn it into "error".
	 */
	public void postData() {
		try {
			URL url = new URL(dealersubmiturl);
			URLConnection connection = url.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			// The capacity of 2 is only a starting size; the list grows as the pairs are added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
			nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
			nameValuePairs.add(new BasicNameValuePair("empid", empid));
			nameValuePairs.add(new BasicNameValuePair("compid", compid));
			nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
			nameValuePairs.add(new BasicNameValuePair("routeid",routeid));
			nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
			nameValuePairs.add(new BasicNameValuePair("dealername", dealername.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("contactperson", contactperson.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("phone", phone.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("address", address.getText().toString()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// HttpClient returns normally for any HTTP status, so an error page from the server
			// still counts as a successful post.
			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());

			System.out.println(responsestr);
		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the menu key release keeps the default menu handling from running.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Returns null instead of throwing when the connection or stream cannot be opened, so callers
	 * must check for null.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
	

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	public void Toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Not cancellable, so the user must pick YES, which reloads the form through refresh, or No,
	 * which closes this screen.
	 */
	private void AnotherEntry(String msg){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(msg)
	               .setCancelable(false)
	               .setPositiveButton("YES", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   refresh();
	                   }
	               })
	               .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        finish();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
	}
	
	
	/**
	 * Finishing and restarting with the same intent clears the form while keeping the extras, such
	 * as routeid.
	 */
	public void refresh() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	/**
	 * Runs postData off the UI thread, with a progress dialog shown from onPreExecute until
	 * onPostExecute.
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
			mDialog.setMessage("Please wait....");
			mDialog.show();
		}
		
		@Override
		protected String doInBackground(Object... params) {
			// Stays "error" unless postData returns without throwing.
			String result = "error";
				try{ 
					postData();
					result = "success";
				}catch (Exception e) {}
				return result;
		}
		
		@Override	
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			NewDealer.this.setProgressBarIndeterminateVisibility(false);			
			mDialog.dismiss();
			showlist(result);
		}
		
		private void showlist(String result) {
			// The string compare matches the two literals set in doInBackground.
			if(result.equals("success")){
			System.out.print("done");
			NewDealer.this.AnotherEntry(usermsg_sent);	
			} else {
				Toast.makeText(getApplicationContext(), "Connection Problem", Toast.LENGTH_LONG).show();
			}
		}
	}

}
