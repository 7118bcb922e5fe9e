/*
 * Shows one order's products as rows of editable quantity and price boxes built from intent
 * extras. From there the user can reopen the order for editing, delete it from the local database,
 * or post the delivered quantities and prices to a server. onCreate fills parallel lists of views,
 * one row per product, through enterproduct. send reads those boxes into qtyArr and priceArr, sums
 * quantity times price, and hands the total to PostTask. PostTask posts the order id, the total
 * and per-product values as a form to a URL chosen by the "module" preference. On a reply
 * containing "success" the screen closes and opens the order status screen; otherwise a toast
 * reports the problem.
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
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.math.BigDecimal;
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

public class PartialDispatchOrder_Dist_SS_old extends SherlockActivity {

	private TextView dealer, amount, products;
	private Button edit, send, delete;
	Bundle extras;
	LinearLayout l1;
	LinearLayout.LayoutParams layoutparams;
	String detailstype = "", module = "";
	/**
	 * Each id defaults to "0" until onCreate copies it from the extras.
	 */
	String dealerid = "0", empid = "0", compid = "0", branchid = "0",
			distid = "0", note = "", orderid = "0", longitude = "0.00",
			latitude = "0.00";
	/**
	 * Parallel lists: entry i of product, quantitybox and pricebox all belong to the i-th row
	 * added by enterproduct.
	 */
	ArrayList<TextView> product;
	ArrayList<EditText> quantitybox, pricebox;

	ArrayList<String> qtyArr;
	ArrayList<String> priceArr;
	ArrayList<String> prodidArr;

	DBAdapter db;

	String[] prodids, prodnames, prodqtys, prodprices;

	SharedPreferences myPrefs;

	/**
	 * Stays empty unless the module is "distributor" or "ss"; an empty URL makes the post fail
	 * inside doInBackground and end as "error".
	 */
	private String partialdispatchurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetails);
		dealer = (TextView) findViewById(R.id.dealer);
		amount = (TextView) findViewById(R.id.amount);
		products = (TextView) findViewById(R.id.products);
		l1 = (LinearLayout) findViewById(R.id.l1);
		edit = (Button) findViewById(R.id.edit);
		send = (Button) findViewById(R.id.send);
		send.setText("send actual delivered order");
		delete = (Button) findViewById(R.id.delete);

		db = new DBAdapter(this);
		// The open adapter is used later by delete() to remove the order.
		db.open();

		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");

		extras = getIntent().getExtras();
		if (extras != null) {
			dealer.setText(extras.getString("dealer"));

			dealerid = extras.getString("dealerid");
			empid = extras.getString("empid");
			compid = extras.getString("compid");
			distid = extras.getString("distid");
			branchid = extras.getString("branchid");

			orderid = extras.getString("orderid");
			note = extras.getString("note");

			prodids = extras.getStringArray("prodids");
			prodnames = extras.getStringArray("prodnames");
			prodqtys = extras.getStringArray("prodqtys");
			prodprices = extras.getStringArray("prodprices");

			product = new ArrayList<TextView>();
			quantitybox = new ArrayList<EditText>();
			pricebox = new ArrayList<EditText>();

			prodidArr=new ArrayList<String>();
			qtyArr = new ArrayList<String>();
			priceArr = new ArrayList<String>();

			amount.setText("Amount - " + extras.getString("amount"));

			// When the screen is opened as a report, only the send button stays visible.
			if (extras.getString("report").equals("report")) {
				delete.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
			}

			// Each index i is read from all four arrays, so the name, quantity and price arrays
			// must be at least as long as prodids.
			for (int i = 0; i < prodids.length; i++) {
				enterproduct(i, prodids[i], prodnames[i], prodqtys[i],
						prodprices[i]);
			}
			// The module preference picks which string resource supplies the post URL.
			if (module.equals("distributor")) {
				partialdispatchurl = getResources().getString(
						R.string.partialdispatchdist);
			} else if (module.equals("ss")) {
				partialdispatchurl = getResources().getString(
						R.string.partialdispatchss);
			}
		}
		// Closes this screen and passes the original extras to BookOrdernew, not the edited box
		// values. Longitude and latitude are still "0.00" here because nothing in this class
		// assigns them.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PartialDispatchOrder_Dist_SS_old.this.finish();
				Intent i = new Intent(getApplicationContext(),
						BookOrdernew.class);
				i.putExtra("empid", extras.getString("empid"));
				i.putExtra("distid", extras.getString("distid"));
				i.putExtra("dealername", extras.getString("dealer"));
				i.putExtra("dealerid", extras.getString("dealerid"));
				i.putExtra("orderid", extras.getString("orderid"));
				i.putExtra("prodids", extras.getStringArray("prodids"));
				i.putExtra("prodnames", extras.getStringArray("prodnames"));
				i.putExtra("prodqtys", extras.getStringArray("prodqtys"));
				i.putExtra("prodprices", extras.getStringArray("prodprices"));
				i.putExtra("longitude", longitude);
				i.putExtra("latitude", latitude);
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
			public void onClick(View arg0) {
				delete();

			}
		});

	}

	/**
	 * Builds one horizontal row of name label, quantity box and price box and appends it to l1.
	 * Rows are added in call order, so a row's position matches its index in the view lists and
	 * prodidArr.
	 */
	protected void enterproduct(Integer nodeid, String id, String name,
			String qty, String price) {

		LinearLayout t = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 5);
		t.setLayoutParams(lp);

		TextView s = new TextView(this);
		product.add(s);

		s.setTextSize(18);

		EditText ed = new EditText(this);
		quantitybox.add(ed);

		ed.setTextSize(18);

		EditText ped = new EditText(this);
		pricebox.add(ped);

		ped.setTextSize(18);

		s.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		ed.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
		ped.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));

		s.setText(name);

		ed.setText(qty);
		// The number input class without a decimal flag gives a digits-only keyboard, though text
		// set from the extras is shown as given.
		ed.setInputType(InputType.TYPE_CLASS_NUMBER);

		ped.setText(price);
		ped.setInputType(InputType.TYPE_CLASS_NUMBER);

		t.addView(s);
		t.addView(ed);
		t.addView(ped);

		l1.addView(t);
		
		// Records the product id in the same row order as the views.
		prodidArr.add(id);
	}

	/**
	 * Asks for confirmation first. "No" only closes the dialog. "Yes" deletes the local order by
	 * the orderid extra, closes this screen and opens SavedOrders with the current module.
	 */
	public void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Delete this order?")
				.setCancelable(true)
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								db.deleteOrder(extras.getString("orderid"));
								PartialDispatchOrder_Dist_SS_old.this.finish();
								Intent i = new Intent(getApplicationContext(),
										SavedOrders.class);
								i.putExtra("module", module);
								startActivity(i);
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressWarnings("unused")
	private void getupdatedQty() {

		for (int i = 0; i < quantitybox.size(); i++) {
			final EditText ed = quantitybox.get(i);
			final int c = i;
			ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						TextKeyListener.clear(ed.getText());
						qtyArr.set(c, ed.getText().toString());
					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void send() {
			
		double totalamt=0;
		qtyArr.clear();
		priceArr.clear();
		for(int i=0; i<product.size(); i++){
			
			String qtystr=quantitybox.get(i).getText().toString().trim();
			String pricestr=pricebox.get(i).getText().toString().trim();
			
			// Empty boxes become "0" so parseDouble does not throw on an empty string and the row
			// adds nothing to the total.
			if(qtystr.isEmpty())
				qtystr="0";
			if(pricestr.isEmpty())
				pricestr="0";
			
			// The lists are refilled on every tap, so a second send posts the current boxes.
			qtyArr.add(qtystr);
			priceArr.add(pricestr);
			// Example: quantity "3" at price "12.5" adds 37.5; a second row with an empty quantity
			// and price "10" adds 0, leaving 37.5.
			totalamt+= Double.parseDouble(qtystr) * Double.parseDouble(pricestr);
			Toast.makeText(getApplicationContext(), String.valueOf(totalamt), Toast.LENGTH_SHORT).show();
		}
		
		// Nothing is posted without a network, and the box values stay as entered.
		if(!isNetworkAvailable()){
			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		} else{
			
			try {
				// The double total is boxed and read back in doInBackground as params[0].
				new PostTask(this).execute(totalamt);
			} catch (Exception e) {
			}
        }

	}

	/**
	 * Returns true whenever the system reports an active network, without testing that it can
	 * reach the server.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	/**
	 * Long-duration toast helper used by showlist for the failure message.
	 */
	public void Toast(String str) {
		Toast.makeText(getApplicationContext(),str,Toast.LENGTH_LONG).show();
	}


	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground posts the form off the
	 * UI thread, and onPostExecute dismisses the dialog and routes on the "success" or "error"
	 * string.
	 */
	class PostTask extends AsyncTask<Object, Void, String> {

		ProgressDialog mDialog = null;
		Context mContext;

		PostTask(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Sending...");
			mDialog.show();
		}

		protected String doInBackground(Object... params) {

			try {

				// A malformed or empty URL throws here, and the catch below turns that into
				// "error".
				URL url = new URL(partialdispatchurl);

				URLConnection connection = url.openConnection();
				HttpURLConnection connection1 = (HttpURLConnection) connection;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url.toString());
				// The capacity of 2 is only an initial size; the list grows to two entries plus
				// three per product.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				// The total is added after this line using BigDecimal.toPlainString, which avoids
				// exponent notation: 37.5 is sent as "37.5", and 1.0E7 is sent as "10000000".
				nameValuePairs.add(new BasicNameValuePair("orderid", orderid));
				System.out.println(orderid);
				
				// The total sent is the delivered total that send() computed from the boxes.
				nameValuePairs.add(new BasicNameValuePair("totalprice", BigDecimal.valueOf((Double) params[0]).toPlainString()));
				
				// The "[]" suffix repeats each name once per product, keeping ids, quantities and
				// prices aligned by position; the quantities and prices are the edited boxes' values.
				for (int i=0;i<prodids.length;i++){
					
					// qtyArr and priceArr must hold at least prodids.length entries. send() fills
					// them with one entry per row, and onCreate creates one row per id.
					nameValuePairs.add(new BasicNameValuePair("product_id[]",
						prodids[i]));
					
					System.out.println(prodids[i]);
					
					nameValuePairs.add(new BasicNameValuePair("deliveredqty[]",
							qtyArr.get(i)));
					
					System.out.println(qtyArr.get(i));
					
					nameValuePairs.add(new BasicNameValuePair("deliveredprice[]",
							priceArr.get(i)));
						
					System.out.println(priceArr.get(i));
				}

				
				// Url Encoding the POST parameters
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Blocks on the network, which is why this runs in doInBackground.
				HttpResponse response = httpclient.execute(httppost);

				String responsestr = EntityUtils.toString(response.getEntity());

				System.out.println(responsestr);
				// Any reply body that contains "success" anywhere counts as success; every other
				// body returns "error".
				if (!responsestr.contains("success"))
					return "error";

			} catch (Exception e) {
				// Every exception from building, sending or reading the request ends as "error".
				try {
					System.out.println("Post Exception :" + e);
				} catch (Exception e1) {
					return "error";
				}
				return "error";
			}

			return "success";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// The dialog is dismissed before routing so it does not outlive the finished activity
			// on success.
			mDialog.dismiss();
			showlist(result);
		}

		private void showlist(String result) {

			// Success closes this screen and opens EditOrdersStatus_Dist_SS without extras;
			// failure keeps the screen open so the user can send again.
			if (result.equals("success")) {

				PartialDispatchOrder_Dist_SS_old.this.finish();
				Intent i = new Intent(getApplicationContext(),
						EditOrdersStatus_Dist_SS.class);
				startActivity(i);

			} else {
				Toast("Connection Problem");
			}
		}
	}
}
