/*
 * Shows one order's products for a partial dispatch, lets the user edit each line's delivered
 * quantity and price, then posts the edited lines and their total to a server. Product data
 * arrives as parallel string arrays in the launching intent and is copied into four parallel
 * lists, which the list adapter, the edit dialog, the total calculation and the background post
 * all read by the same index. The shared-preference "module" picks which server address is used. A
 * successful post closes this screen and opens the order-status screen; any failure leaves the
 * user here with a toast.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.math.BigDecimal;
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
 * Each list row opens an edit dialog, and the send button totals the order and posts it in the
 * background.
 */
public class PartialDispatchOrder_Dist_SS extends SherlockActivity implements AdapterView.OnItemClickListener {
	
	private Button send;
	private TextView name,products,amount;
	private ListView list;
	/**
	 * Filled by saveOrder and read by PostTask, so saveOrder must run before the post is sent.
	 */
	private double totalamt;
	SharedPreferences myPrefs;
	LinearLayout.LayoutParams layoutparams;
	LinearLayout l1;
	Bundle extras;
	String detailstype="",module="";
	ArrayList<TextView> product;
	ArrayList<EditText> quantitybox;
	ArrayList<EditText> pricebox;
	/**
	 * prodidArr, prodnameArr, qtyArr and priceArr are parallel: index i in each describes the same
	 * product, so every insert must touch all four lists.
	 */
	ArrayList<String> prodidArr;
	ArrayList<String> prodnameArr;
	ArrayList<String> qtyArr;
	ArrayList<String> priceArr;
	/**
	 * Holds one empty string per product loaded in onCreate; it is passed to the list adapter as
	 * the third column.
	 */
	ArrayList<String> infoArr;
	DBAdapter db;
	String dealerid="0",empid="0",compid="0",branchid="0",distid="0",note="",orderid="0",longitude="0.00",latitude="0.00";
	/**
	 * Stays empty unless module is "distributor" or "ss"; an empty address makes URL construction
	 * throw, so the post ends as "error".
	 */
	private String partialdispatchurl="";
	String[] prodids,prodnames,prodqtys,prodprices;
	/**
	 * Reads the order from the intent extras, builds the parallel lists, picks the server address,
	 * then fills the list; showproduct needs the lists filled first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partial_order_dispatch);
		name=(TextView)findViewById(R.id.name);
		amount=(TextView)findViewById(R.id.totalamount);
		send=(Button)findViewById(R.id.send);
		list=(ListView)findViewById(R.id.listView);
		list.setOnItemClickListener(this);
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		module=myPrefs.getString("module", "");
		product=new ArrayList<TextView>();
		quantitybox=new ArrayList<EditText>();
		pricebox=new ArrayList<EditText>();
		prodidArr=new ArrayList<String>();
		prodnameArr=new ArrayList<String>();
		qtyArr=new ArrayList<String>();
		priceArr=new ArrayList<String>();
		infoArr=new ArrayList<String>();
		db = new DBAdapter(this);
		db.open();
		
		extras=getIntent().getExtras();
		if(extras!=null)
		{
			name.setText(extras.getString("dealer"));
			dealerid=extras.getString("dealerid");
			empid=extras.getString("empid");
			compid=extras.getString("compid");
			distid=extras.getString("distid");
			branchid=extras.getString("branchid");
			orderid=extras.getString("orderid");
			note=extras.getString("note");
			prodids=extras.getStringArray("prodids");
			prodnames=extras.getStringArray("prodnames");
			prodqtys=extras.getStringArray("prodqtys");
			prodprices=extras.getStringArray("prodprices");
			// The loop runs over the id array's length and indexes the other three by the same
			// position, so all four extras must have equal length.
			List<String> PIDLIST = Arrays.asList(prodids);
			List<String> PNAMELIST = Arrays.asList(prodnames);
			List<String> QTYLIST = Arrays.asList(prodqtys);
			List<String> PRICELIST = Arrays.asList(prodprices);
			for(int i=0;i<PIDLIST.size();i++)
			{
				prodidArr.add(PIDLIST.get(i).toString());
				prodnameArr.add(PNAMELIST.get(i).toString());
				qtyArr.add(QTYLIST.get(i).toString());
				priceArr.add(PRICELIST.get(i).toString());
			}
			// Shows the amount string passed in by the caller; it is not recomputed from the lines
			// here.
			amount.setText("Amount - "+extras.getString("amount"));
		}
		for(int j=0;j<prodidArr.size();j++)
		{
			infoArr.add("");
		}
		if(module.equals("distributor"))
		{
			partialdispatchurl=getResources().getString(R.string.partialdispatchdist);
		}
		else if(module.equals("ss"))
		{
			partialdispatchurl=getResources().getString(R.string.partialdispatchss);
		}
		showproduct();
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				saveOrder();
			}
		});
	}

	/**
	 * The row position is used directly as an index into the parallel lists, which matches because
	 * the adapter is built from prodnameArr in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		addqtyprice(prodidArr.get(position).toString(), prodnameArr.get(position).toString(), priceArr.get(position).toString(),"");
	}
	/**
	 * Starts the background post; the total must already be in totalamt.
	 */
	private void Send()
	{
		try
		{
			new PostTask(PartialDispatchOrder_Dist_SS.this).execute(new Object[] {});
		}
		catch (Exception e) {
			
		}
	}
	private void Toast(String string) {
		Toast.makeText(getApplicationContext(), string,Toast.LENGTH_SHORT).show();
	}
	@SuppressLint("NewApi")
	public void saveOrder()
	{
		String[] PIDLIST = prodidArr.toArray(new String[prodidArr.size()]);
		String[] PNAMELIST = prodnameArr.toArray(new String[prodidArr.size()]);
		String[] QTYLIST = qtyArr.toArray(new String[qtyArr.size()]);
		String[] PRICELIST = priceArr.toArray(new String[priceArr.size()]);
		// Reset before summing so repeated taps on send do not add onto an earlier total.
		totalamt=0.0;
		for(int i=0;i<prodidArr.size();i++)
		{
			String qtystr=qtyArr.get(i).toString().trim();
			String pricestr=priceArr.get(i).toString().trim();
			// A blank quantity counts as zero, e.g. qty "" and price "15.5" add 0, while qty "2"
			// and price "15.5" add 31.0.
			if(qtystr.isEmpty())
			{
				qtystr="0";
			}
			totalamt+=Double.parseDouble(qtystr)*Double.parseDouble(pricestr);
		}
		// toPlainString keeps small or large totals out of exponent notation, e.g. 0.0001 shows as
		// "0.0001" rather than "1.0E-4".
		Toast(""+BigDecimal.valueOf(totalamt).toPlainString());
		Send();
	}
	
	/**
	 * Rebuilds the adapter from the current lists each time, so edits made in the dialog appear in
	 * the list.
	 */
	public void showproduct()
	{
		orderAdapter adapter=new orderAdapter(this,prodnameArr,qtyArr,infoArr,"");
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(this);
	}
	/**
	 * Opens a bottom-anchored dialog for one product, prefilled with its stored quantity and
	 * price, and on save writes the values back into the parallel lists at that product's index.
	 */
	public void addqtyprice(final String id, final String name, final String price, final String subcat)
	{
		final Dialog d=new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setGravity(Gravity.BOTTOM);
		d.setContentView(R.layout.addqtyprice);
		d.setCancelable(true);
		d.show();
		final EditText qty=(EditText)d.findViewById(R.id.edittitle);
		final EditText dlrprice=(EditText)d.findViewById(R.id.editdesc);
		dlrprice.setText(price);
		TextView header=(TextView)d.findViewById(R.id.header);
		header.setText(name);
		Button save=(Button)d.findViewById(R.id.save);
		Button delbtn=(Button)d.findViewById(R.id.delete);
		delbtn.setVisibility(View.GONE);
		Button cancel=(Button)d.findViewById(R.id.cancel);
		// If the id occurs more than once, the last match wins the prefill.
		if(prodidArr.size()>0)
		{
			for(int k=0;k<prodidArr.size();k++)
			{
				if(id.equals(prodidArr.get(k).toString()))
				{
					qty.setText(qtyArr.get(k).toString());
					dlrprice.setText(priceArr.get(k).toString());
				}
			}
		}
		// Validation rejects blank input and the literal strings "0" to "0000", e.g. qty "00" is
		// refused while "5" is accepted.
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String qtystr=qty.getText().toString().trim();
				String pricestr=dlrprice.getText().toString().trim();
				// Reject empty or all-zero quantity and price
				if(qtystr.length()<1|qtystr.equals("0")|qtystr.equals("00")|qtystr.equals("000")|qtystr.equals("0000")|pricestr.length()<1|pricestr.equals("0")|pricestr.equals("00")|pricestr.equals("000")|pricestr.equals("0000"))
				{
					Toast("Enter valid quantity and price");
				}
				else
				{
					// An existing id is updated in place at its first index; an unknown id is
					// appended to all four lists together, keeping them aligned.
					if(prodidArr.size()>0)
					{
						boolean duplicate=false;
						int pos=0;
						for(int i=0;i<prodidArr.size();i++)
						{
							if(prodidArr.get(i).equals(id))
							{
								duplicate=true;
								pos=i;
								break;
							}
						}
						if(duplicate)
						{
							qtyArr.set(pos, qty.getText().toString().trim());
							priceArr.set(pos, dlrprice.getText().toString().trim());
							
						}
						else
						{
							prodidArr.add(id);
							prodnameArr.add(name);
							qtyArr.add(qty.getText().toString().trim());
							priceArr.add(dlrprice.getText().toString().trim());
						}
						
					}
					else
					{
						prodidArr.add(id);
						prodnameArr.add(name);
						qtyArr.add(qty.getText().toString().trim());
						priceArr.add(dlrprice.getText().toString().trim());
					}
					// Only an accepted save closes the dialog; a rejected one stays open for
					// correction.
					d.cancel();
				}
				// Runs after every save tap, accepted or not, so the list is redrawn either way.
				showproduct();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				d.cancel();
			}
		});
	}
	
	/**
	 * Restarts this screen with the same intent and extras, which reloads the product lines from
	 * the original arrays.
	 */
	public void refresh(){
		Intent intent=getIntent();
		finish();
		startActivity(intent);
	}
	/**
	 * Not cancellable, so the user can only continue by opening the location settings screen.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your GPS seems to be disabled, you need to enable for Geo Tagging.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(i, 1);
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Tapping OK opens the Routes screen for a result.
	 */
	private void downloaddealers() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Download dealers..")
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent i = new Intent(getApplicationContext(),Routes.class);
						startActivityForResult(i, 1);
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Posts the order on a background thread behind a progress dialog and hands "success" or
	 * "error" to the UI thread.
	 */
	class PostTask extends AsyncTask<Object, Void, String> {

		Context mContext;
		ProgressDialog mDialog = null;

		PostTask(Context context) {
			super();
			mContext = context;
		}

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created with the activity context passed in, and onPostExecute
			// dismisses it.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Sending...");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				URL url = new URL(partialdispatchurl);
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("orderid", orderid));
				System.out.println(orderid);
				// The total sent is the one computed by saveOrder just before the task started.
				nameValuePairs.add(new BasicNameValuePair("totalprice", BigDecimal.valueOf(totalamt).toPlainString()));
				// One product id, delivered quantity and delivered price per order line
				for(int i=0;i<prodidArr.size();i++)
				{
					nameValuePairs.add(new BasicNameValuePair("product_id[]", prodidArr.get(i)));
					System.out.println(prodidArr.get(i));
					nameValuePairs.add(new BasicNameValuePair("deliveredqty[]", qtyArr.get(i)));
					System.out.println(qtyArr.get(i));
					nameValuePairs.add(new BasicNameValuePair("deliveredprice[]", priceArr.get(i)));
					System.out.println(priceArr.get(i));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The task reports "success" only when the server's reply says so.
				HttpResponse response = httpclient.execute(httppost);
				String responsestr = EntityUtils.toString(response.getEntity());
				System.out.println(responsestr);
				// The check is a substring match, so any reply text that contains "success" counts
				// as success.
				if (!responsestr.contains("success"))
					return "error";
			} catch (Exception e) {
				try {
					System.out.println("Post Exception :" + e);
					return "error";
				} catch (Exception ee) {

				}
				return "error";

			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread once doInBackground returns, so closing the dialog and
			// switching screens is done here.
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}

		/**
		 * On success this screen is finished before the status screen starts, so pressing back
		 * does not return to the edited order.
		 */
		private void showlist(String result) {
			if (result.equals("success")) {
				finish();
				startActivity(new Intent(getApplicationContext(),
						EditOrdersStatus_Dist_SS.class));
			} else {
				Toast("Connection Problem");

			}
		}
	}

}
