/*
 * Shows the distributor visits saved in the local database as a list, lets the user delete one
 * entry by tap or long-press, and uploads them all to a server. onCreate first reads the employee
 * and company ids, then fills parallel lists in which position i stands for one saved visit. The
 * click handlers and GetTask index those same lists. A send runs in GetTask, which posts the
 * visits one at a time; only when every post succeeds are the local visits deleted and the screen
 * closed.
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

public class SavedDistVisits extends SherlockActivity implements
		AdapterView.OnItemClickListener {
	DBAdapter db;
	SharedPreferences myPrefs;
	private ListView list;
	String compid, empid, responsestr = "Failed";
	/**
	 * Parallel lists filled by DisplayDBVisits: index i of each belongs to the same row of
	 * distvisittable, and list positions index into them.
	 */
	private ArrayList<String> details,purposename,distname, purposeid,visitid,distid;
	private ArrayList<String> longitude,latitude;
	private Button send;
	private ActionBar actionbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		list = (ListView) findViewById(R.id.listView1);
		send = (Button) findViewById(R.id.sendorder);
		send.setVisibility(View.VISIBLE);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		db = new DBAdapter(this);
		db.open();
		Cursor empCursor = this.db.fetchAllEmp();
		// Each row overwrites empid and compid, so the values of the last employee row are the
		// ones later sent.
		if (empCursor.moveToFirst()) {
			do {			
				empid = empCursor
						.getString(empCursor
								.getColumnIndex("empid"));
				compid = empCursor
						.getString(empCursor
								.getColumnIndex("compid"));

			} while (empCursor.moveToNext());
		}
		fetchDBVisits();
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		send.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            { 
            	PostData();
            }
		});
	}


	public void fetchDBVisits() {
		Cursor c = this.db.fetchAllVisitdist();
		// With no saved visits, only a toast is shown and no adapter is set.
		if (c.getCount() == 0)
			Toast("There is no saved visit");

		else {
			if (c.moveToFirst()) {
				do {
					// Each call rereads whole columns rather than the cursor's row, so the lists
					// end up the same however many rows the loop visits.
					DisplayDBVisits(c);
				} while (c.moveToNext());
			}

		}


	}

	/* display all saved visits. */
	public void DisplayDBVisits(Cursor c) {
		details = new ArrayList<String>();
		purposeid = new ArrayList<String>();
		distname =  new ArrayList<String>();
		purposename = new ArrayList<String>();
		visitid= new ArrayList<String>();
		longitude= new ArrayList<String>();
		latitude=new ArrayList<String>();
        distid=new ArrayList<String>();
		visitid = this.db.fetchColumn("distvisittable",
				"_distvisitid");
		details = this.db.fetchColumn("distvisittable",
				"distvisitnote");
		purposeid = this.db.fetchColumn("distvisittable",
				"distvisitpurpose");
		longitude = this.db.fetchColumn("distvisittable",
				"distvisitlong");
		latitude = this.db.fetchColumn("distvisittable",
				"distvisitlat");
		distid = this.db.fetchColumn("distvisittable",
				"visitdistid");
		
		// Each distributor id is trimmed and looked up by name; an id with no match shows as "N/A"
		// through get1stString.
		for(int i=0;i<distid.size();i++)
		{
			distname.add(get1stString(db.fetchAName("distributortable", "distributorname", "distributorid",distid.get(i).toString().trim())));
		}
		
			for(int i=0;i<purposeid.size();i++)
		{
			purposename.add(get1stString(db.fetchAName("purposetable", "purposename", "purposeid",purposeid.get(i).toString().trim())));
		}
	
        // distname, purposename and details line up by index, so row i of the list shows visit i.
        SimpleAdapter adapter = new SimpleAdapter(this, distname,
				purposename, details, "savedvisits");
	list.setAdapter(adapter);
	}
	public void PostData(){

		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				new GetTask(this).execute();

			} catch (Exception e) {

			}
		}
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True whenever any active network exists, without checking that it is actually connected.
		return activeNetworkInfo != null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete this visit entry?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The tapped position is used directly as an index into visitid, which
						// works because the adapter rows follow the same order.
						db.deleteVisitdist(visitid.get(position).toString());
						// The list is rebuilt by restarting the activity rather than by updating
						// the adapter.
						refresh();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
                });

		AlertDialog alert = builder.create();
        alert.show();
	}


	/**
	 * Sends one visit along with the stored credentials and employee ids. A failed request or a
	 * reply without "success" is rethrown to the caller. responsestr keeps only the reply to the
	 * most recent call.
	 */
	public void post(String purposeid, String details,String longitude,String latitude,String distid) {
		try {
			URL url = new URL(getString(R.string.visitsubmitdisturl));
			URLConnection conn = url.openConnection();
			@SuppressWarnings("unused")
			HttpURLConnection httpConnection = (HttpURLConnection) conn;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url.toString());
			// The 2 is only the starting capacity; the list grows to hold all nine form fields.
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
			nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
			System.out.print(distid);
			nameValuePairs.add(new BasicNameValuePair("purposeid", purposeid));
			System.out.print(purposeid);
			nameValuePairs.add(new BasicNameValuePair("details", details));
			System.out.print(details);
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			 HttpResponse response=httpclient.execute(httppost);
			   responsestr= EntityUtils.toString(response.getEntity());
			   System.out.println(responsestr);
			   // Any reply containing "success" anywhere counts as accepted; e.g. a reply of
			   // "success:1" passes, while "ok" throws.
			   if (!responsestr.contains("success"))
				   throw new Exception(responsestr);
			
		} catch (Exception e) {
			System.out.println("Post Exception :" + e);
			throw new RuntimeException(e);
		}

	}
	/**
	 * Returns null when opening the connection or its stream throws an IOException, so callers
	 * must check for null.
	 */
	public InputStream getInputStream(URL url) {
		InputStream inputstream = null;
		try {
			inputstream = url.openConnection().getInputStream();

		} catch (IOException e) {
		}
		return inputstream;
	}
	/**
	 * Runs the upload off the UI thread; onPreExecute and onPostExecute run on the UI thread, so
	 * showing and dismissing the dialog there is allowed.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog = null;
		Context mContext;

		/**
		 * The context is needed to build the ProgressDialog, which must belong to an activity.
		 */
		GetTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(this.mContext);
			mDialog.setMessage("Sending...");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String response = "error";

			try {
		
				// The loop stops at the first visit whose post throws; visits already sent stay
				// sent, while nothing is deleted locally, so a retry sends them again.
				for(int i=0;i<visitid.size();i++)
				{
						post(purposeid.get(i).toString(),details
								.get(i).toString(),longitude.get(i).toString(),latitude.get(i).toString(),distid.get(i).toString());
					}

				
	
				// A post that fails inside post() reaches this catch, so the result stays "error".
				response = "success";
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}
		private void showlist(String result) {
			// On success every saved visit is deleted from the database and the activity closes;
			// any other result leaves the data in place and shows a toast.
			if (result.equals("success")) {
				db.deleteAllVisitdist();
				finish();
			}
			else
				Toast("Connection Problem");
		}
	}

	public void refresh() {
		// Relaunching with the same intent recreates the activity, so onCreate runs again and
		// rereads the table.
		Intent intent = getIntent();
		finish();
		startActivity(intent);

	}

	public void Toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Returns the first element or "N/A" when the lookup found nothing; e.g. an empty result for
	 * purpose id 7 displays as "N/A".
	 */
	public String get1stString(ArrayList<String> data) {
		String str;
		if (data.size() == 0)
			str = "N/A";
		else
			str = data.get(0).toString();
		return str;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listView1) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The item is added without an id, so onContextItemSelected tells it apart by its
			// title.
			menu.add("Delete");

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean flag = false;
		if (item.getTitle() == "Delete") {

			// the menu item id is always 0; the long-pressed row comes from the menu info
			db.deleteVisitdist(visitid.get(info.position));
			// As with a tap, the activity is restarted so the list reflects the deletion.
			refresh();
	
			flag = true;

		} else {
			// Titles other than "Delete" go to the superclass, whose result is returned unchanged.
			flag = super.onContextItemSelected(item);
		}
		return flag;
	}
}
