/*
 * Android screen that records a visit to a dealer or, when started with the "visitdist" extra set
 * to true, to a distributor. onCreate loads the employee, dealer, route and purpose data from the
 * local DBAdapter, fills the spinners, and reads one last known location into the latitude and
 * longitude strings. Visit purposes come from the server through GetTask when a network is
 * present, and that result replaces the local purpose table; otherwise they come from the table.
 * Submitting checks the selections, then PostTask posts the visit as a form; with no network or on
 * any failure, save writes the visit to a local visit table as a draft. The selection listeners
 * keep the shared fields dealerid, distid, purposeidstr and routeid current for both the post and
 * the draft.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DealerVisit extends SherlockActivity{
	private Button submit, takephoto;
	private Spinner dealer, routes, purpose;
	/**
	 * "0" in dealerid and distid means nothing is chosen, and the submit handler rejects it; "na"
	 * in purposeidstr matches the id of the placeholder purpose that parsepurpose puts first, so
	 * an unchosen purpose is rejected too.
	 */
	private String dealerid = "0", distid = "0", distname = "", dealername = "", empid, compid,
			purposeidstr = "na", purposestr, responsestr, routeid= "0", routename = "0", module;
	private EditText details;
	private TextView dlr, route;
	ArrayList<String> dbrouteids, dbroutenames;
	SharedPreferences myPrefs;
	/**
	 * These are parallel lists: index i of dlrid, dlrname and dlrdist describes one dealer, and
	 * spinner positions index straight into them. In distributor mode, dlrid and dlrname hold
	 * distributor ids and names instead.
	 */
	ArrayList<String> purpose_id, purpose_name, dlrid,dlrdist, dlrname, dlrroute;
	DBAdapter db;
	double lat, lng;
	/**
	 * Every callback is empty, and the location is read only once, in onCreate. The listener
	 * exists to hold the update request that onDestroy removes.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * These stay "0" when no fix is available, and they are posted or saved as they are.
	 */
	String longitude = "0", latitude = "0", process = "";
	Location location;
	private String visiturl;
	String image_str;
	private ImageView pic;
	String uristringpic;
	Boolean foradealer = false;
	private String imageuploadurl;
	 /**
	  * Request code for the camera. Code 1 is used for the location settings screen and the Routes
	  * screen, and both of those lead to refresh on return.
	  */
	 private static final int PICK_FROM_CAMERA = 2;
	/**
	 * stream and byte_arr hold the PNG bytes of the current picture. They start as the placeholder
	 * drawable, Setimage replaces them, and finalupload writes byte_arr as the file body.
	 */
	ByteArrayOutputStream stream;
	Bitmap bitmap;
	byte[] byte_arr;
	String attachmentName = "bitmap";
	String attachmentFileName = "bitmap.jpeg";
	/**
	 * CRLF, the two dashes and the boundary build the multipart framing in finalupload; the
	 * Content-Type header carries the same boundary.
	 */
	String crlf = "\r\n";
	String twoHyphens = "--";
	String boundary =  "*****";
	String uploadedimageurl = "";
	Boolean visitdist = false;
	Bundle extras;
	private ActionBar actionbar;
	/**
	 * Last chosen route position, kept in preferences under "routedropdownpos" so it is restored
	 * on the next visit.
	 */
	int routedropdownposition = 0;
	/**
	 * These three messages go to save or AnotherEntry, and each ends with the question answered by
	 * that dialog's YES/No buttons.
	 */
	private String usermsg_nointernet = 
		"Due to poor internet connection visit couldn't be sent. "+
		"Visit has been saved. You can send the visit from draft. "+
		"Would you like to add another visit?";		
	private String usermsg_save = 
		"Visit has been saved. You can send the visit from draft. " +
		"Would you like to add another visit?";
	private String usermsg_sent = 
		"Visit has been sent. Would you like to add another visit?";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit);
		details = (EditText)findViewById(R.id.details);
		submit =(Button)findViewById(R.id.submit);
		dealer = (Spinner)findViewById(R.id.dealer);
		purpose =(Spinner)findViewById(R.id.purpose);
		dlr = (TextView)findViewById(R.id.dealername);
		takephoto = (Button)findViewById(R.id.takephoto);
		takephoto.setVisibility(View.GONE);
		pic = (ImageView)findViewById(R.id.pic);
		pic.setVisibility(View.GONE);
		route = (TextView)findViewById(R.id.routename);
		routes = (Spinner)findViewById(R.id.routes);
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		imageuploadurl = "http://uploads.example/dealerimageupload1.php";
		// Encodes the placeholder image once, so byte_arr is never empty before a photo is taken.
		// The quality value 50 has no effect for PNG, which is lossless.
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimageavailable);
		stream = new ByteArrayOutputStream();
    	bitmap.compress(CompressFormat.PNG, 50, stream);
    	byte_arr = stream.toByteArray();
		db= new DBAdapter(this);
        db.open();
        dlrid = new ArrayList<String>();
        dlrname = new ArrayList<String>();
        dlrdist = new ArrayList<String>();
        actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setSubtitle("Dealer/distributor visit");
        module  = myPrefs.getString("module", "");
		
		//Location
		LocationManager locManager;
		locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS updates with a minimum interval of 1 ms and a minimum distance of 1 m.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, locationListener);
		// The dialog opens location settings with request code 1, and onActivityResult then
		// restarts this screen.
		if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			buildAlertMessageNoGps();
		}
		// Falls back to the network provider's last fix. If both are null, updateWithNewLocation
		// leaves latitude and longitude at "0".
		location=locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location == null){
			location=locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		updateWithNewLocation(location);
		// When there are several employee rows, the loop overwrites each time, so the last row's
		// empid and compid are the ones used.
		Cursor empCursor = db.fetchAllEmp();
		if (empCursor.moveToFirst())
        {
            do {
            	empid =empCursor.getString(empCursor.getColumnIndex("empid"));
            	compid =empCursor.getString(empCursor.getColumnIndex("compid"));
            }while (empCursor.moveToNext());
        }
        if(isNetworkAvailable()){
			ParsePurpose();
        }else{
        	fetchDBPurpose();
        }
        // Loads every dealer, not yet filtered by route; the route listener later narrows this to
        // the chosen route.
        dlrname = db.fetchColumn("dealertable", "dlrname");
        dlrid = db.fetchColumn("dealertable", "dlrid");
        dlrdist = db.fetchColumn("dealertable", "dlrdist");
        dlrroute = db.fetchColumn("dealertable", "dlroute");
        dbrouteids = db.fetchColumn("routetable", "routeid");
        dbroutenames = db.fetchColumn("routetable", "routename");
        routedropdownposition = myPrefs.getInt("routedropdownpos", 0);
        extras = getIntent().getExtras();
		// A caller that passes extras without visitdist has already picked the dealer, so the
		// dealer spinner is hidden and empid comes from the extras instead of the table. Both
		// branches hide the route picker.
		if (extras != null) {
			visitdist = extras.getBoolean("visitdist");
			if(!visitdist){
				dealerid = extras.getString("dealerid");
				dealername = extras.getString("dealername");
				empid = extras.getString("empid");
				distid = extras.getString("distid");
				dealer.setVisibility(View.GONE);
				dlr.setText(dealername);
			}else{
				route.setVisibility(View.GONE);
				routes.setVisibility(View.GONE);
				dlr.setText("Distributors");
				// Distributor mode swaps dlrid and dlrname for distributor columns, while dlrdist
				// still holds the dealer values loaded above.
				dlrname = db.fetchColumn("distributortable", "distributorname");
				dlrid = db.fetchColumn("distributortable", "distributorid");
			}
			route.setVisibility(View.GONE);
			routes.setVisibility(View.GONE);
        }
		if(!visitdist){
			visiturl = getString(R.string.visitsubmitdealerurl);
		}else{
			if(visitdist){
				visiturl = getString(R.string.visitsubmitdisturl);
			}
		}
		// A single placeholder row with id "0" keeps the spinner from being empty and also keeps
		// the submit check failing until a real row is chosen.
		if(!visitdist &&  dlrid.size() == 0){
			dlrid.add("0");
			dlrname.add("No Dealer");
			dlrdist.add("0");
		}else{
			if(visitdist && dlrid.size() == 0){
				dlrid.add("0");
				dlrname.add("No Distributor");
				dlrdist.add("0");
			}
		}
		// A first id of "0" is what the placeholder above leaves, so an empty table leads to a
		// prompt to download dealers.
		if(dlrid.get(0).toString().equals("0")){
			downloaddealers();
		}
		routes.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dbroutenames));
		// Restores the saved position only if it is within range. For example, a saved 5 with
		// three routes keeps the default position 0.
		if(dbroutenames.size() > routedropdownposition){
			routes.setSelection(routedropdownposition);
		}
		// Choosing a route reloads the dealer spinner with only that route's dealers, which also
		// replaces the parallel lists read by the dealer listener, and then stores the position.
		routes.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
					int position, long id) {
				routeid = dbrouteids.get(position).toString().trim();
				routename = dbroutenames.get(position).toString().trim();
				dealer.setAdapter(showdealers(routeid));
				Editor ed = myPrefs.edit();
		    	ed.putInt("routedropdownpos", position);
		    	ed.commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				System.out.print("nothing selected");
			}
		}); 
		dealer.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dlrname));
		// In dealer mode, choosing a dealer also sets distid to that dealer's distributor, so
		// posts and drafts carry both ids. In distributor mode, only distid and distname are set.
		dealer.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
					int position, long id) {
				if(!visitdist){
					dealerid = dlrid.get(position).toString().trim();
					dealername = dlrname.get(position).toString().trim();
					distid = dlrdist.get(position).toString().trim();
				}else{
					distid = dlrid.get(position).toString().trim();
					distname = dlrname.get(position).toString().trim();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				System.out.print("nothing selected");
			}
		}); 
		// Position indexes purpose_id and purpose_name, which line up because both start with the
		// placeholder. Choosing Payment or Order (compared by name, ignoring case) immediately
		// opens that screen with the current dealer or distributor.
		purpose.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
					int position, long id) {
				purposeidstr= purpose_id.get(position).toString().trim();
				purposestr = purpose_name.get(position).toString().trim();
				if(purposestr.equalsIgnoreCase("Payment")){
					Intent i = new Intent(DealerVisit.this, Paymentcollection.class);
					if(!visitdist){
						i.putExtra("dealerid", dealerid);
						i.putExtra("dealername", dealername);
						i.putExtra("empid", empid);
						i.putExtra("distid", distid);
					}else{
						i.putExtra("paymentofdist", true);
						i.putExtra("distid", distid);
						i.putExtra("distname", distname);
						i.putExtra("empid", empid);
					}
					startActivity(i);
				}else if(purposestr.equalsIgnoreCase("Order")){
					Intent i = new Intent(DealerVisit.this, BookOrdernew.class);
					if(!visitdist){
						i.putExtra("dealerid", dealerid);
						i.putExtra("dealername", dealername);
						i.putExtra("empid", empid);
						i.putExtra("distid", distid);
						i.putExtra("orderforadealer", true);

					}else{
						i.putExtra("distid", distid);
						i.putExtra("distname", distname);
						i.putExtra("orderfordist", true);
					}
					startActivity(i);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				System.out.print("nothing selected");
			}
		}); 
		// The checks run in order: dealer or distributor, then purpose, then details, which are
		// required only when the purpose is named "Other". send runs only after every check
		// passes.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!visitdist && dealerid.equals("0")){
					Toast("Please select dealer");
				}else{
					if(visitdist && distid.equals("0")){
						Toast("Please select distributor");
					}else{
						if(purposeidstr.equalsIgnoreCase("na")){
							Toast("Please select purpose");
						}else{
							if(purposestr.equalsIgnoreCase("Other")){
								if(details.getText().toString().length()== 0){
									Toast("Please fill details");
								}else{
									send();
								}
							}else{	
								send();
							}
						}
					}
				}
			}
		});
		// The result comes back to onActivityResult under PICK_FROM_CAMERA.
		takephoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
 	    		startActivityForResult(cameraIntent, PICK_FROM_CAMERA); 

			}
		});
	}
	/**
	 * Filters dealertable rows whose dlroute equals the route id and replaces all three parallel
	 * lists, so later dealer positions index the filtered set.
	 */
	public ArrayAdapter<String> showdealers(String id) {
		dlrid = db.fetchAName("dealertable", "dlrid", "dlroute", id);
		dlrname = db.fetchAName("dealertable", "dlrname", "dlroute", id);
		dlrdist = db.fetchAName("dealertable", "dlrdist", "dlroute", id);
		return new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, dlrname);
	}
    /**
     * An empty purpose table falls back to ParsePurpose, which does nothing without a network.
     * Otherwise the spinner is filled from the table's columns.
     */
    public void fetchDBPurpose() {
    	  Cursor c=db.fetchAllPurpose();
          if(c.getCount()==0){
          	ParsePurpose();
          }
          else{ 
              if (c.moveToFirst())
              {
                  do {
                	  DisplayVisitPurposes(c);
                  } while (c.moveToNext());
              }}
  }
      /**
       * Reads the purposetable columns directly; the cursor argument is not read.
       */
      public void DisplayVisitPurposes(Cursor c)
      {
    	  purpose_id = new ArrayList<String>();
          purpose_name = new ArrayList<String>(); 
          purpose_id = db.fetchColumn("purposetable", "purposeid");
          purpose_name = db.fetchColumn("purposetable", "purposename");
          purpose.setAdapter(new ArrayAdapter<String>(this,
                  android.R.layout.simple_spinner_item, purpose_name));
      }
	 /**
	  * Starts GetTask only when a network is present; any exception from starting the task is
	  * ignored.
	  */
	 public void ParsePurpose(){
		  if(isNetworkAvailable())  {
		   try{
			new GetTask(this).execute();
		  }catch(Exception e){} 
		  }
	 }
	 /**
	  * Offline visits skip the request and go straight to the draft tables with the no-internet
	  * message.
	  */
	 public void send() {
			if(isNetworkAvailable()){
			new PostTask(this).execute();
		}else{
			save(usermsg_nointernet);
		}
	}
	/**
	 * Runs postData off the UI thread behind a progress dialog and maps the outcome to "success"
	 * or "error".
	 */
	class PostTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog = null;
		Context mContext;
		PostTask(Context context) {
			this.mContext = context;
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
			// "success" means postData finished without throwing, whatever the response body says;
			// any exception becomes "error".
			String result = "error";
			try{
				postData();
				result = "success";
			}catch(Exception e){}
			return result;
			}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}
	
		private void showlist(String result){
			if(result.equals("success")){
			    System.out.print("done");
			    	AnotherEntry(usermsg_sent);
			}
			else{
		// A failed post is kept as a draft, so the visit is not lost.
		save(usermsg_nointernet);
		}
	}
	}
	 /**
	  * Sends the stored credentials, ids, purpose, details and coordinates as a URL-encoded form
	  * POST to the dealer or distributor URL chosen in onCreate. Any failure is rethrown as a
	  * RuntimeException so PostTask reports "error".
	  */
	 public void postData() {
			try {
				URL url;
				url = new URL(visiturl);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
				nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
				nameValuePairs.add(new BasicNameValuePair("empid", empid));
				nameValuePairs.add(new BasicNameValuePair("compid", compid));
				nameValuePairs.add(new BasicNameValuePair("dealerid", dealerid));
				nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
				System.out.print(distid);
				nameValuePairs.add(new BasicNameValuePair("purposeid", purposeidstr));
				nameValuePairs.add(new BasicNameValuePair("details", details.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
				nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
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
	 * Builds the purpose lists from the server's XML. Index 0 is always the "na" placeholder, so
	 * the spinner opens on a prompt that submit rejects.
	 */
	private void parsepurpose() {
		try{
		try {
			URL url;
			purpose_id = new ArrayList<String>();
			purpose_name = new ArrayList<String>();
			purpose_id.add("na");
			purpose_name.add("Select visit purpose");
			// Credentials are URL-encoded as UTF-8 query values; compid is appended as it is.
			url = new URL(getString(R.string.visitpurposeurl)+"?compid="+compid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(getInputStream(url), "UTF-8");
			boolean insideItem = false;
			int eventType = xpp.getEventType();
			// A purposeid or purposename tag counts only between <purpose> and </purpose>. For
			// example, <purpose><purposeid>3</purposeid><purposename>Order</purposename></purpose>
			// adds "3" and "Order" at index 1. The lists stay aligned only if each purpose has
			// both tags.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("purpose")) {
	    				insideItem = true;
	    			} else if (xpp.getName().equalsIgnoreCase("purposeid")) {
		    				if (insideItem)
		    				purpose_id.add(xpp.nextText().trim());
		    			}else if (xpp.getName().equalsIgnoreCase("purposename")) {
		    				if (insideItem)
		    				purpose_name.add(xpp.nextText().trim());
		    			}
		    		} else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("purpose")) {
		    		insideItem = false;
		    		}
		    		eventType = xpp.next();
			}
		} catch (MalformedURLException e) {e.printStackTrace(); throw new RuntimeException(e);} 
		catch (XmlPullParserException e) { e.printStackTrace(); throw new RuntimeException(e); } 
		catch (IOException e) { e.printStackTrace(); throw new RuntimeException(e); }
		}
		catch(Exception e){
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}
	/**
	 * Loads purposes in the background behind a "Loading" dialog. On success it shows them and
	 * caches them; otherwise it shows a connection toast.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		ProgressDialog mDialog = null;
		Context mContext;
		GetTask(Context context) {
			this.mContext = context;
		}
		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("Loading..........");
		mDialog.show();
		}
		@Override
		protected String doInBackground(Object... params) {
			String result = "error";
			try{
				parsepurpose();
				result = "success";
			}catch(Exception e){}
			return result;
			}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}
	
		private void showlist(String result){
			if(result.equals("success")){
			displaypurpose();	
			}else { 
				Toast("Connection Problem");
		}
	}
	}
	/**
	 * Shows the downloaded purposes, then replaces the whole purpose table, including the "na"
	 * placeholder row, so offline loads also open on the prompt.
	 */
	public void displaypurpose(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, purpose_name);
		purpose.setAdapter(adapter);
		db.deleteAllVisitpurpose(); 
		for(int k=0;k<purpose_id.size();k++){
		db.purpose_insert(purpose_id.get(k).toString(), purpose_name.get(k).toString());
		}
	}
    @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	       if(module.equals("salesrep")){
	           if(visitdist){
	           getSupportMenuInflater().inflate(R.menu.save_secondary, menu);
	           }else{
	           getSupportMenuInflater().inflate(R.menu.save_primary, menu);
	           }
	       }else{
	           getSupportMenuInflater().inflate(R.menu.save, menu);
	       }
	   return true;
	   }
	   
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   boolean handled;
	   Intent primaryintent,intent = null;
	   switch (item.getItemId()) {
	    // Home opens the dashboard that matches the stored module.
	    case android.R.id.home:
	        if(module.equals("salesrep")){
	            intent = new Intent(this, Dashboard_salesrep.class);
	    }else if(module.equals("distributor")){
	        intent = new Intent(this, Dashboard_dist.class);
	    }else if(module.equals("dealer")){
	        intent = new Intent(this, Dashboard_dealer.class);
	    }else if(module.equals("promoter")){
            intent = new Intent(this, Dashboard_promoter.class);
    }else if(module.equals("ss")){
        intent = new Intent(this, Dashboard_ss.class);
    }
	        startActivity(intent);
	           handled = true;
	           break;
	   case R.id.save:
	           save(usermsg_save);
	           handled = true;
	           break;
	           // Restarts this screen with no extras, which puts it in dealer mode.
	           case R.id.secondary:
	           finish();
	           Intent  secondaryintent = new Intent (getApplicationContext(), DealerVisit.class);
	           startActivity(secondaryintent);
	           handled = true;
	           break;
	       // Restarts this screen with visitdist set to true, which puts it in distributor mode.
	       case R.id.primary:
	           finish();
	             primaryintent =  new Intent (getApplicationContext(), DealerVisit.class);
	           primaryintent.putExtra("visitdist",true);
	           startActivity(primaryintent);
	           handled = true;
	           break;
	   // Opens the saved drafts list for the current mode.
	   case R.id.draft:
	       Intent i;
	        if(visitdist){
	            i = new Intent (this, SavedDistVisits.class);
	        }else{
	            i = new Intent (this, SavedVisits.class);
	        }
            startActivity(i);
	           handled = true;
	   break;
	   default:
	    handled = super.onOptionsItemSelected(item);
	    break;
	   }
	   return handled;
	 }
	    /**
	     * Consumes the hardware menu key; other keys get default handling.
	     */
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyUp(keyCode, event);
	    }
	/**
	 * Returns null instead of throwing when the connection cannot be opened.
	 */
	public InputStream getInputStream(URL url) 
	{
		try
		{
			return url.openConnection().getInputStream();
		}
		catch(IOException e){ return null; }
	}  
    /**
     * True whenever the system reports an active network, without checking whether it is
     * connected.
     */
    private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
    public void Toast(String message){
    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    /**
     * Rounds to six decimals. For example, 12.34567891 becomes 12345678.91, then 12345679, then
     * 12.345679.
     */
    private void updateWithNewLocation(Location location) {
		if (location != null){

			lat = Math.round(location.getLatitude()*1000000)/1000000.0;
			lng = Math.round(location.getLongitude()*1000000)/1000000.0;
			longitude = String.valueOf(lng);
			latitude= String.valueOf(lat);
	    String text = "Lat : " + latitude + "\n" + "Long : " + longitude;
	    Log.i("Visit Location", text);  
	  }
	}
    /**
     * The dialog cannot be dismissed without OK, which opens location settings with request code
     * 1.
     */
    private void buildAlertMessageNoGps() {
		  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("Your GPS seems to be disabled, you need to enable for Geo Tagging.")
		         .setCancelable(false)
		         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		             public void onClick(final DialogInterface dialog, final int id) {
		                 Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		                 startActivityForResult(i, 1);
		             }
		         });
		  AlertDialog alert = builder.create();
		  alert.show();
		    }
    /**
     * Opens the Routes screen with request code 1; returning refreshes this screen so the dealer
     * and route tables are read again.
     */
    private void downloaddealers() {
		  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("Download dealers..")
		  .setCancelable(true)
		         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		             public void onClick(final DialogInterface dialog, final int id) {
		                 Intent i = new  Intent(getApplicationContext(),Routes.class);
		                 startActivityForResult(i, 1);
		             }
		         });
		  AlertDialog alert = builder.create();
		  alert.show();
       }
      /**
       * YES restarts the screen for a new blank visit; No closes it.
       */
      private void AnotherEntry(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                       public void onClick(final DialogInterface dialog, final int id) {
                           refresh();
                       }
               }).setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    finish();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
        }
   /**
    * Restarts with the same intent, so the mode and any preselected dealer from the extras are
    * kept.
    */
   public void refresh(){
	   Intent intent = getIntent();
	   finish();
	   startActivity(intent);
   }
   /**
    * Stops the GPS updates requested in onCreate.
    */
   @Override
   protected void onDestroy() {
	   super.onDestroy();
	   ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
   }
   @Override
   @SuppressLint("NewApi")
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
       // Request code 1 refreshes whatever the result code.
       switch (requestCode) {
       case 1:
    	   refresh();
    	   break;
       // The thumbnail in the result is used only as a sign that a photo was taken. The image
       // shown is the newest MediaStore entry by DATE_TAKEN, addressed by its id.
       case PICK_FROM_CAMERA: 
    	   if(data != null && data.hasExtra("data")){
	        ContentResolver cr = getContentResolver();
	        String[] projection = { Media._ID, Media.DATE_TAKEN };
	        Cursor imageCursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection,null, null, projection[1]+" DESC");
	        if (imageCursor.moveToFirst()) {
	            uristringpic = "content://media/external/images/media/"+imageCursor.getInt(0);
	            Setimage(uristringpic);
	        }
	        imageCursor.close();
     }else{
    	 Toast("No Image Selected...");
     }
     }
   }
   /**
    * Decodes the full image, shows its byte count and a preview, and re-encodes it as PNG into
    * byte_arr. On any exception the previous bytes stay.
    */
   @SuppressLint("NewApi") public void Setimage(String uristring) {
   	Uri uri = Uri.parse(uristring);
   	try {
		Bitmap bmp = Bitmap.createBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri));
		Toast(String.valueOf(bmp.getByteCount())); 
		pic.setImageBitmap(bmp);
		stream = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 50, stream);
		byte_arr = stream.toByteArray();
	} catch (Exception e) {
	}
   }
   
   /**
    * Posts byte_arr as a single multipart part: an opening boundary, a Content-Disposition line
    * naming the field and file, a blank line, the bytes, then the closing boundary with trailing
    * dashes. The response text is kept in uploadedimageurl and shown as a toast.
    */
   public void finalupload() {
		URL connectURL = null;
		HttpURLConnection httpUrlConnection = null;
		try {
			connectURL = new URL(imageuploadurl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			httpUrlConnection = (HttpURLConnection) connectURL.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		httpUrlConnection.setUseCaches(false);
		httpUrlConnection.setDoOutput(true);
		try {
			httpUrlConnection.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
				httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
				httpUrlConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + this.boundary);
				try {
					DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
					request.writeBytes(this.twoHyphens + this.boundary + this.crlf);
					request.writeBytes("Content-Disposition: form-data; name=\"" + this.attachmentName + "\";filename=\"" + this.attachmentFileName + "\"" + this.crlf);
					request.writeBytes(this.crlf);
					request.write(byte_arr);
					request.writeBytes(this.crlf);
					request.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.crlf);
					request.flush();
					request.close(); 
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
				              stringBuilder.append(line).append("\n");
					     }        
					responseStreamReader.close();
					uploadedimageurl = stringBuilder.toString();
					Toast(uploadedimageurl);
					} catch (IOException e) {
					e.printStackTrace();
				}
	 }
   /**
    * Dealer drafts store the dealer id together with its distributor; distributor drafts store
    * only the distributor id. Both then ask whether to add another visit.
    */
   public void save(String msg){
	   if(!visitdist){
			  db.visitdlr_insert(dealerid, purposeidstr,details.getText().toString(),longitude,latitude, distid);
		  }else{
			  db.visitdist_insert(purposeidstr,details.getText().toString(),longitude,latitude, distid);
		  }
	   AnotherEntry(msg);
   }
}
