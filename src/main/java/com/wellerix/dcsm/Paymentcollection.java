/*
 * Records one payment, either from a dealer or, when the "paymentofdist" extra is true, from a
 * distributor. onCreate picks the module's ids and the posting URL, loads the choosable parties
 * into parallel lists and keeps the spinner selection in shared fields. Submit runs check() and
 * then send(), which posts through PostTask. save() keeps the payment in the local draft tables
 * when there is no network, the post fails, or the Save menu item is used. check() must run before
 * either path, because it is what fills modestr.
 */
package com.wellerix.dcsm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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

/**
 * Collects a payment from a dealer, or from a distributor when "paymentofdist" is set. It is sent
 * with the same fields and URL as SavedPayments / SavedPrimaryPayments, or kept in paymenttable /
 * primarypaymenttable for them when there is no connection or on Save.
 */
public class Paymentcollection extends SherlockActivity {
	private Button submit;
	private Spinner dealer, mode;
	private EditText amount;
	private TextView dlr;
	/**
	 * "0" in dealerid or distid means nothing is chosen, and check() refuses to continue in that
	 * case. ssid is posted and stored only for distributor payments.
	 */
	private String dealerid = "0", dealername = "", distid = "0", distname = "", empid = "0",
			ssid = "0", compid, branchid, modestr, module, paymenturl, responsestr;
	/**
	 * These keep "0" when neither provider has a last known fix.
	 */
	String longitude = "0", latitude = "0";
	// dlrparent is the dealer's distributor, or the distributor's super stockist; dlremp the dealer's employee
	ArrayList<String> dlrid, dlrname, dlrparent, dlremp;
	private String[] modes = { "Cash", "Cheque", "DD", "NEFT" };
	Boolean paymentofdist = false;
	SharedPreferences myPrefs;
	DBAdapter db;
	Bundle extras;
	private ActionBar actionbar;
	private String usermsg_nointernet =
		"Due to poor internet connection payment couldn't be sent. "+
		"Payment has been saved. You can send the payment from draft.";
	private String usermsg_save =
		"Payment has been saved. You can send the payment from draft.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcollection);
		dlr = (TextView)findViewById(R.id.dealername);
		dealer = (Spinner)findViewById(R.id.dealer);
		amount = (EditText)findViewById(R.id.amount);
		mode = (Spinner)findViewById(R.id.mode);
		submit = (Button)findViewById(R.id.submit);
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		db = new DBAdapter(this);
		db.open();
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		module = myPrefs.getString("module", "");

		//Location: the last known GPS fix, else the network one
		LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location == null){
			location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if(location != null){
			// The value is rounded to six decimals: 12.34567891 becomes 12345678.91, which
			// Math.round turns into 12345679, which divided by 1e6 gives 12.345679.
			latitude = String.valueOf(Math.round(location.getLatitude()*1000000)/1000000.0);
			longitude = String.valueOf(Math.round(location.getLongitude()*1000000)/1000000.0);
		}

		Cursor c1;
		if(module.equals("salesrep")){
			// When the table has several rows, the loop keeps the last row's ids. The same holds
			// for the branch below.
			c1 = db.fetchAllEmp();
			if (c1.moveToFirst()) {
				do {
					empid = c1.getString(c1.getColumnIndex("empid"));
					compid = c1.getString(c1.getColumnIndex("compid"));
					branchid = c1.getString(c1.getColumnIndex("branch"));
				} while (c1.moveToNext());
			}
		}else{
			// distlogintable and sslogintable both name these columns compid and branchid
			c1 = module.equals("ss") ? db.fetchAllssdetail() : db.fetchAlldistdetail();
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					branchid = c1.getString(c1.getColumnIndex("branchid"));
				} while (c1.moveToNext());
			}
		}

		extras = getIntent().getExtras();
		if (extras != null) {
			paymentofdist = extras.getBoolean("paymentofdist");
		}
		if(module.equals("salesrep")){
			// A dealer or promoter module matches none of these branches, so paymenturl stays
			// null.
			paymenturl = getString(paymentofdist ? R.string.primarypaymentsubmit : R.string.paymentsubmiturl);
		}else if(module.equals("distributor")){
			paymenturl = getString(R.string.paymentsubmiturldist);
		}else if(module.equals("ss")){
			paymenturl = getString(R.string.distpaymentsubmiturlss);
		}

		if(!paymentofdist){
			actionbar.setSubtitle("Dealer payment");
			// The four lists are parallel by spinner position. dlremp is filled only for dealers
			// and stays null on the distributor screen, where onItemSelected never reads it.
			dlrid = db.fetchColumn("dealertable", "dlrid");
			dlrname = db.fetchColumn("dealertable", "dlrname");
			dlrparent = db.fetchColumn("dealertable", "dlrdist");
			dlremp = db.fetchColumn("dealertable", "dlrempid");
		}else{
			actionbar.setSubtitle("Distributor payment");
			dlr.setText("Distributor");
			dlrid = db.fetchColumn("distributortable", "distributorid");
			dlrname = db.fetchColumn("distributortable", "distributorname");
			dlrparent = db.fetchColumn("distributortable", "distssid");
		}
		// An empty table gets a placeholder row with id "0", so the spinner still has an entry and
		// check() blocks the payment. No dlremp entry is added for it, which is why onItemSelected
		// bounds-checks dlremp.
		if(dlrid.size() == 0){
			dlrid.add("0");
			dlrname.add(paymentofdist ? "No Distributor" : "No Dealer");
			dlrparent.add("0");
		}

		// DealerDetail and DealerVisit name the dealer or distributor, so there is nothing to pick
		if(extras != null && extras.containsKey("distid")){
			// The caller's ids replace the spinner choice. empid also replaces the employee read
			// from the table above, and dealerid stays "0" for distributor payments.
			dealerid = extras.getString("dealerid", "0");
			dealername = extras.getString("dealername", "");
			distid = extras.getString("distid");
			distname = extras.getString("distname", "");
			empid = extras.getString("empid");
			dealer.setVisibility(View.GONE);
			dlr.setText(paymentofdist ? distname : dealername);
			// Finds the super stockist through the row with the same distributor id. If the id is
			// not in the table, ssid stays "0".
			if(paymentofdist && dlrid.indexOf(distid) >= 0){
				ssid = dlrparent.get(dlrid.indexOf(distid));
			}
		}else{
			dealer.setAdapter(new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, dlrname));
		}
		// The shared ids follow the spinner, so whatever row is selected when Submit or Save is
		// pressed is what gets posted or stored.
		dealer.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				if(!paymentofdist){
					dealerid = dlrid.get(position).toString().trim();
					dealername = dlrname.get(position).toString().trim();
					distid = dlrparent.get(position);
					// With the "No Dealer" placeholder, dlremp is empty while dlrid has one entry,
					// so position 0 would be out of range without this check.
					if(position < dlremp.size()){
						empid = dlremp.get(position);
					}
				}else{
					distid = dlrid.get(position).toString().trim();
					distname = dlrname.get(position).toString().trim();
					ssid = dlrparent.get(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				System.out.print("nothing selected");
			}
		});

		mode.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, modes));

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check()){
					send();
				}
			}
		});
	}

	public boolean check(){
		// send() and save() both rely on modestr, so they may only run after this call.
		modestr = mode.getSelectedItem().toString();
		// Checks run in order and show one toast for the first problem: the amount first, then the
		// party for the current payment kind.
		if(amount.getText().toString().trim().length() == 0){
			Toast("Please enter amount");
		}else if(!paymentofdist && "0".equals(dealerid)){
			Toast("Please select dealer");
		}else if(paymentofdist && "0".equals(distid)){
			Toast("Please select distributor");
		}else{
			return true;
		}
		return false;
	}

	public void send() {
		// Without an active network the post is not attempted, and the payment goes straight to
		// the draft table.
		if(isNetworkAvailable()){
			new PostTask(this).execute();
		}else{
			save(usermsg_nointernet);
		}
	}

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
			// Only an exception from postData gives "error". The reply body is printed but not
			// inspected, so any response that arrives counts as sent.
			String result = "error";
			try{
				postData();
				result = "success";
			}catch(Exception e){
				System.out.println("Post Exception :" + e);
			}
			return result;
			}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			if(result.equals("success")){
				Toast("Payment has been sent");
				finish();
			}else{
				// not sent: keep it for the draft screen
				save(usermsg_nointernet);
			}
		}
	}

	// the fields of SavedPayments.post, or of SavedPrimaryPayments.post for a distributor
	public void postData() throws Exception {
		// Dealer payments add dealerid and omit ssid. Distributor payments do the reverse. Both
		// always send distributorid.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(paymenturl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("username", myPrefs.getString("username", "")));
		nameValuePairs.add(new BasicNameValuePair("password", myPrefs.getString("password", "")));
		nameValuePairs.add(new BasicNameValuePair("empid", empid));
		nameValuePairs.add(new BasicNameValuePair("compid", compid));
		nameValuePairs.add(new BasicNameValuePair("branchid", branchid));
		if(!paymentofdist){
			nameValuePairs.add(new BasicNameValuePair("dealerid", dealerid));
		}
		nameValuePairs.add(new BasicNameValuePair("distributorid", distid));
		if(paymentofdist){
			nameValuePairs.add(new BasicNameValuePair("ssid", ssid));
		}
		nameValuePairs.add(new BasicNameValuePair("amount", amount.getText().toString().trim()));
		nameValuePairs.add(new BasicNameValuePair("mode", modestr));
		nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
		nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse response = httpclient.execute(httppost);
		responsestr = EntityUtils.toString(response.getEntity());
		System.out.println(responsestr);
	}

	public void save(String msg){
		String amt = amount.getText().toString().trim();
		if(!paymentofdist){
			// The two insert methods take their arguments in different orders, so the order must
			// match each method's signature.
			db.payment_insert(dealerid, dealername, amt, modestr, longitude, latitude, distid, empid);
		}else{
			db.primarypayment_insert(amt, modestr, longitude, latitude, distid, distname, empid, ssid);
		}
		Toast(msg);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// For a sales rep, the screen inflates the menu for the other payment kind, so the user
		// can switch between distributor and dealer payments. Other modules get the plain save
		// menu.
		if(module.equals("salesrep")){
			if(paymentofdist){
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
		Intent intent = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the dashboard that matches the logged-in module.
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
			return true;
		case R.id.save:
			if(check()){
				save(usermsg_save);
			}
			return true;
		case R.id.secondary:
			// The screen closes and a fresh copy opens without extras, which gives the dealer
			// payment screen. The primary case below adds paymentofdist for the distributor
			// screen.
			finish();
			startActivity(new Intent(getApplicationContext(), Paymentcollection.class));
			return true;
		case R.id.primary:
			finish();
			intent = new Intent(getApplicationContext(), Paymentcollection.class);
			intent.putExtra("paymentofdist", true);
			startActivity(intent);
			return true;
		case R.id.draft:
			// Opens the draft list that belongs to the payment kind on screen.
			if(paymentofdist){
				intent = new Intent(this, SavedPrimaryPayments.class);
			}else{
				intent = new Intent(this, SavedPayments.class);
			}
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
		      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true whenever the system reports an active network, whatever that network's
		// connection state is.
		return activeNetworkInfo != null;
	}

	public void Toast(String message){
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
