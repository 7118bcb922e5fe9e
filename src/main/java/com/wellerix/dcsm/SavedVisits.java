/*
 * Shows the dealer visits saved in the local database and uploads them to the visit-submit URL.
 * onCreate takes empid and compid from the employee table, then loads the visit columns and turns
 * dealer and purpose IDs into display names through lookup tables. Tapping or long-pressing a row
 * deletes one visit and restarts the screen. The send button checks connectivity and starts
 * GetTask, which posts each visit through post(); only when every post succeeds does it clear the
 * visit table and close.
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

public class SavedVisits extends SherlockActivity implements AdapterView.OnItemClickListener {
	DBAdapter db;
	StringBuilder sb;
	private ListView list;
	private Button send;
	private ActionBar actionbar;
	/**
	 * Parallel lists indexed together by row position; dealername and purposename are derived from
	 * dealerid and purposeid and are used only for display.
	 */
	private ArrayList<String> visitid;
	private ArrayList<String> details;
	private ArrayList<String> dealerid;
	private ArrayList<String> purposeid;
	private ArrayList<String> longitude;
	private ArrayList<String> latitude;
	private ArrayList<String> dealername;
	private ArrayList<String> purposename;
	private ArrayList<String> dealerdist;
	/**
	 * empid and compid are sent with every visit; the distributor sent comes from each row's
	 * visitdist value passed into post().
	 */
	String empid,compid,distid;
	String responsestr="Failed";
	SharedPreferences myPrefs;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		list=(ListView)findViewById(R.id.listView1);
		send=(Button)findViewById(R.id.sendorder);
		send.setVisibility(View.VISIBLE);
		actionbar=getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs=getSharedPreferences("myPrefs", MODE_PRIVATE);
		db=new DBAdapter(this);
		db.open();
		Cursor c1;
		c1=db.fetchAllEmp();
		// Walks every employee row, but only the last row's empid and compid remain afterwards.
		if (c1.moveToFirst()) {
            do {
               
            	empid =  c1.getString(c1.getColumnIndex("empid"));
                compid= c1.getString(c1.getColumnIndex("compid"));
            	
            } while (c1.moveToNext());
        }
		// Must follow db.open(), because loading the visits queries the database.
		fetchDBVisits();
		 list.setOnItemClickListener(this);
         registerForContextMenu(list);
		send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PostData();
				}
			});
		
	}
	/**
	 * An empty table shows only a toast and leaves the lists null, so a later send fails inside
	 * GetTask and reports "Connection Problem". Otherwise each cursor row triggers
	 * DisplayDBVisits, which reloads whole columns every time, so repeated calls give the same
	 * lists.
	 */
	public void fetchDBVisits(){
			Cursor c;
			c = db.fetchAllVisitdlr();
			if (c.getCount() == 0) {
				Toast("There is no saved visit");
			} else {
				if (c.moveToFirst())

					do {
						DisplayDBVisits(c);

					} while (c.moveToNext());
			}


		}
		/**
		 * Loads seven columns of visittable into the lists, then looks up a display name for each
		 * dealer and purpose ID before binding names and notes to the list view.
		 */
		public void DisplayDBVisits(Cursor c){
			dealerid=new ArrayList<String>();
			details=new ArrayList<String>();
			purposeid=new ArrayList<String>();
			dealername=new ArrayList<String>();
			purposename=new ArrayList<String>();
			visitid=new ArrayList<String>();
			longitude=new ArrayList<String>();
			latitude=new ArrayList<String>();
			dealerdist=new ArrayList<String>();
			 
			   visitid=db.fetchColumn("visittable","_visitid");
			   details = db.fetchColumn("visittable", "visitnote");
			   dealerid=db.fetchColumn("visittable","visitdealer");
			   purposeid=db.fetchColumn("visittable","visitpurpose");
			   longitude=db.fetchColumn("visittable","visitlong");
			   latitude=db.fetchColumn("visittable","visitlat");
			   dealerdist=db.fetchColumn("visittable", "visitdist");
		for(int i=0;i<dealerid.size();i++){
			// IDs are trimmed before lookup, and a missing dealer yields "N/A" from get1stString,
			// so dealername stays the same length as dealerid. For example, IDs ["12", "99"] with
			// no dealer 99 give [name of 12, "N/A"].
			dealername.add(get1stString(db.fetchAName("dealertable", "dlrname", "dlrid", dealerid.get(i).toString().trim())));
			
		}
		// Same lookup for purposes; an unknown purpose ID is shown as "N/A".
		for(int i=0;i<purposeid.size();i++){
			purposename.add(get1stString(db.fetchAName("purposetable", "purposename", "purposeid", purposeid.get(i).toString().trim())));
		
		}
		
	
			SimpleAdapter adapter = new SimpleAdapter(this,dealername,purposename,details,"savedvisits");
			list.setAdapter(adapter);

		
		}
	public void PostData(){
			
			
			// Without an active network the user is told and nothing is sent; the catch below
			// covers only starting the task.
			if (!isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						"Please check internet connection",
						Toast.LENGTH_LONG).show();
			} else {
				try {
					new GetTask(this).execute();
				} catch (Exception e) {
				}
			}
	}
	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// True whenever an active network is reported, even if it is not yet connected.
		return activeNetworkInfo != null;
	}	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		// Yes deletes the visit whose _visitid sits at the tapped position, then restarts to
		// rebuild the list; No simply closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete this visit entry?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								db.deleteVisitdlr(visitid.get(position).toString());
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
	 * Posts one visit as a URL-encoded form to the visitsubmitdealerurl resource, with stored
	 * credentials, empid, compid and the row's dealer, distributor, purpose, note and coordinates.
	 * A reply lacking "success" or any failure is rethrown as a RuntimeException, which aborts the
	 * remaining uploads.
	 */
	public void post(String dealerid, String purposeid, String details,String long1,String lat,String distid) {
		URL url;
		URLConnection urlConn;
		try {
			url = new URL(getString(R.string.visitsubmitdealerurl));

			urlConn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			

			nameValuePairs.add(new BasicNameValuePair("username", myPrefs
					.getString("username", "")));
			System.out.print(1);
			nameValuePairs.add(new BasicNameValuePair("password", myPrefs
					.getString("password", "")));
			System.out.print(1);
			nameValuePairs.add(new BasicNameValuePair("empid", empid));
			System.out.print(empid);
			nameValuePairs.add(new BasicNameValuePair("compid", compid));
			System.out.print(compid);
			nameValuePairs.add(new BasicNameValuePair("dealerid", dealerid));
			System.out.print(dealerid);
			nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
			System.out.print(distid);
			nameValuePairs.add(new BasicNameValuePair("purposeid", purposeid));
			System.out.print(purposeid);
			nameValuePairs.add(new BasicNameValuePair("details", details));
			System.out.print(details);
			nameValuePairs.add(new BasicNameValuePair("longitude", long1));
			nameValuePairs.add(new BasicNameValuePair("latitude", lat));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			responsestr = EntityUtils.toString(response.getEntity());

			System.out.println(responsestr);
			// The checked Exception thrown here is caught just below and wrapped in a
			// RuntimeException, so callers see an unchecked exception either way.
			if (!responsestr.contains("success"))
				throw new Exception(responsestr);

		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Swallows IOException and returns null, so a caller must handle a null stream.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * Finishing and relaunching with the same intent reruns onCreate, which reloads the lists from
	 * the database.
	 */
	public void refresh() {

		Intent j = getIntent();
		finish();

		startActivity(j);
	}
	//Shortcut for toast
		public void Toast(String toast){
        	   Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show(); 
        	   }
		/**
		 * Gives "N/A" for an empty lookup result, otherwise the first value found.
		 */
		public String get1stString(ArrayList<String> a) {
			String b;
			if (a.size() == 0)
				b = "N/A";
			else
				b = a.get(0).toString();
			return b;

		}
		//Adding long-press option 
        @Override 
        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) { 
            // Only the visit list gets the single "Delete" entry, which onContextItemSelected
            // recognises by its title.
            if (v.getId()==R.id.listView1) { 
              AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
              menu.add("Delete");
            } 
          } 
  
        //Selecting context item
        @Override 
        public boolean onContextItemSelected(MenuItem item) { 
          boolean result=false; 
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
            // info.position indexes visitid the same way the adapter rows are ordered.
            if (item.getTitle()=="Delete"){ 
            	db.deleteVisitdlr(visitid.get(info.position));
            	refresh();
            	result=true; 
            } 
            else { 
              result=super.onContextItemSelected(item); 
            } 
            return result; 
        }
        /**
         * Runs the upload in the background with a "Sending..." dialog, then reports on the UI
         * thread.
         */
        class GetTask extends AsyncTask<Object, Void, String> {

    		ProgressDialog mDialog = null;
    		Context mContext = null;

    		GetTask(Context context) {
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
    			try {
    				// Visits are sent in list order and a failing post stops the loop. If the
    				// third of five fails, two visits have already reached the server, yet all
    				// five stay stored because nothing is deleted on error.
    				for (int i = 0; i < dealerid.size(); i++)
    					post(dealerid.get(i).toString(), purposeid.get(i).toString(),
    							details.get(i).toString(), longitude.get(i).toString(),
    							latitude.get(i).toString(), dealerdist.get(i).toString());
    						

    				result = "success";

    			} catch (Exception e) {

    			}

    			return result;
    		}

    		@Override
    		protected void onPostExecute(String result) {

    			super.onPostExecute(result);
    			setProgressBarIndeterminateVisibility(false);
    			mDialog.dismiss();
    			showlist(result);

    		}

    		private void showlist(String result) {

    			// Only "success" deletes every saved visit and closes the screen; otherwise the
    			// rows are kept for a retry.
    			if (result.equals("success")) {
    				db.deleteAllVisitdlr();
    				finish();
    			} else {
    				Toast("Connection Problem");
    			}

    		}

    	}

}
