/*
 * Builds a sales order from product, dealer, route and category tables held in the local database,
 * lets the user set a quantity and price per product, and stores the order as a new or edited
 * record. onCreate loads many parallel column lists, where the same index across the dbprod* lists
 * describes one product. It reads the user's role ("module") from shared preferences and the
 * launch extras to decide whether the order is for a dealer or a distributor and whether a saved
 * order is being edited. Spinner listeners then chain together: route refills dealers, dealer
 * recomputes discounted prices, category refills subcategories, and subcategory filters the
 * product list. Tapping a product calls addqtyprice, which writes into the order-line lists that
 * saveOrder totals, joins with commas, stores and passes on to OrderDetails.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single activity that serves every role. The role string read from preferences picks which
 * profile table supplies company, branch and party ids, and which spinners are shown.
 */
public class BookOrdernew extends SherlockActivity implements AdapterView.OnItemClickListener {

		
		/**
		 * Last known position, read once in onCreate. It is turned into the latitude and longitude
		 * strings stored with a new order.
		 */
		Location location;
		private Spinner dealers,routes,categories,subcategories;
		private EditText description,note;
		private CheckBox telephonic;
		private Button save;
		Button showproduct,cancel;
		private ListView listview;
		/**
		 * Ids default to "0", which saveOrder and the placeholder rows both treat as "nothing
		 * selected".
		 */
		String empid="0",compid="0",dealerid="0", dealername="",longitude="0",latitude="0",distid="0",distname="",  categoryid="0",subcategoryid="0";
		String statusstr="",branchid ="",dealerdiscount="0",routeid="0", routename="",ssid="0";
		/**
		 * Index of the last route picked. It is persisted under "routedropdownpos" so the next
		 * order opens on the same route.
		 */
		int routedropdownposition=0;
		String showlist="category";
		/**
		 * totalamt is rebuilt in saveOrder as the sum of quantity times price. discountnumeric
		 * holds the current dealer's discount as a percentage.
		 */
		double totalamt = 0,discountnumeric = 0;
		int savecount=0;
		/**
		 * Flags from the launch extras. edit makes saveOrder update orderid instead of inserting,
		 * and orderfordist / orderfordistedit switch from dealer orders to distributor orders.
		 */
		Boolean selected=false,edit=false,orderforadealer=false, orderbymrp = false, orderfordist  = false, orderfordistedit = false, istelephonicorder=false;
		private String msg = "Order has been saved. You can send the order from draft. Would you like to book another order?";
		DBAdapter db;
		private ActionBar actionbar;
		ArrayAdapter<String> adapter;
		TableRow radiobutton;
		RadioButton dlrpbutton, mrpbutton;
		Cursor c1;
		TextView selectdealer,selectcat,selectsubcat;
		/**
		 * Parallel lists filled from the database. Index i in each dbprod* list, and in
		 * discountedprice and dbprodinfo, refers to the same product row, so they must be filled
		 * in the same row order.
		 */
		ArrayList<String> dbdlrname,dbdlrid,dbdlrdist,dbdlremp,dbdlrdiscount,discountedprice,dbcatid,dbcatname,dbsubcatid,dbsubcatname,dbrouteids,dbroutenames,
		dbprodid,dbprodname,dbprodprice,dbprodsubcat,dbprodsku,dbprodcolor,dbprodsize,dbprodpacking,dbprodinfo,dbdistssid;
		/**
		 * The order's line items. Index i in prodidArr, prodnameArr, qtyArr and priceArr together
		 * form one line; saveOrder and ShowSavedOrder read them by that shared index.
		 */
		ArrayList<String> prodidArr, prodnameArr, qtyArr, priceArr, prodsubcatArr, prodqty;
		/**
		 * Products of the current subcategory, rebuilt on each subcategory selection. Their index
		 * matches the rows shown in the list view.
		 */
		ArrayList<String> selectedprodid,selectedprodname,selectedprodqty,selectedprodprice,selectedprodsubcat,selectedprodsku,selectedprodcolor,selectedprodsize,selectedprodpacking,selectedprodinfo;
		RelativeLayout orderlayout;
		private LinearLayout mainlayout;
		LinearLayout orderform;
		LinearLayout.LayoutParams layoutparams;
		double lng,lat;
		Bundle extras;
		StringBuilder otherdetails;
		String module,orderid,dealeremail;
		private Boolean editorder  = false;
		/**
		 * Holds the keys "module", "routedropdownpos" and "orderbymrp" used across restarts of
		 * this screen.
		 */
		SharedPreferences myPrefs;
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.order3);
			
			
			selectdealer  = (TextView)findViewById(R.id.selectdealer);
			selectdealer.setText("Select Route and Dealer");
			note  = (EditText)findViewById(R.id.note);
			description = (EditText)findViewById(R.id.description);
			dealers = (Spinner)findViewById(R.id.dealers);
			routes = (Spinner)findViewById(R.id.routes);
			categories = (Spinner)findViewById(R.id.categories);
			subcategories = (Spinner)findViewById(R.id.subcategories);
			
			save = (Button)findViewById(R.id.save);
			// The on-screen save button stays hidden; saving is started from the action bar item
			// R.id.save.
			save.setVisibility(android.view.View.GONE);
			
			showproduct = (Button)findViewById(R.id.showproduct);
			cancel = (Button)findViewById(R.id.cancel);
			listview  = (ListView)findViewById(R.id.listView);
			listview.setOnItemClickListener(this);
			
			mainlayout  = (LinearLayout)findViewById(R.id.orderlayout);
			orderlayout  = (RelativeLayout)findViewById(R.id.orderlayout1);
			// The product panel stays hidden until the show-product button is pressed, and the
			// cancel button or a back press hides it again.
			orderlayout.setVisibility(android.view.View.GONE);
			
			selectcat  = (TextView)findViewById(R.id.selectcat);
			selectcat.setText("Select Category and Subcategory");
			selectsubcat  = (TextView)findViewById(R.id.selectsubcat);
			selectsubcat.setVisibility(android.view.View.GONE);
			
			radiobutton = (TableRow)findViewById(R.id.radiobuttons);
			radiobutton.setVisibility(View.VISIBLE);
			
			mrpbutton= (RadioButton)findViewById(R.id.mrp);
			dlrpbutton= (RadioButton)findViewById(R.id.dealerprice);
			telephonic = (CheckBox) findViewById(R.id.telephonic);
			
			actionbar = getSupportActionBar();
			actionbar.setHomeButtonEnabled(true);
			actionbar.setTitle("Order");	
			
			
			myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			
			
			module = myPrefs.getString("module", "");
			
			routedropdownposition = myPrefs.getInt("routedropdownpos", 0);
			
			// Only promoters see the note field at start.
			if(module.equalsIgnoreCase("promoter")){
				note.setVisibility(View.VISIBLE);
			}
			
			
			
			// The adapter stays open for the activity's life, because the spinner listeners query
			// it again on every selection.
			db = new DBAdapter(this);
			db.open();
			
			
			dbdlrname = new ArrayList<String>();
			dbdlrid = new ArrayList<String>();
			dbdlrdist = new ArrayList<String>();
			dbdlremp = new ArrayList<String>();
			dbdlrdiscount = new ArrayList<String>();
			discountedprice = new ArrayList<String>();
			
			dbcatid = new ArrayList<String>();
			dbcatname = new ArrayList<String>();
			
			dbsubcatid = new ArrayList<String>();
			dbsubcatname = new ArrayList<String>();
			
			dbrouteids = new ArrayList<String>();
			dbroutenames = new ArrayList<String>();
			
			
			dbprodid = new ArrayList<String>();
			dbprodname = new ArrayList<String>();
			dbprodprice = new ArrayList<String>();
			prodqty = new ArrayList<String>();
			dbprodsubcat = new ArrayList<String>();
			dbprodsku = new ArrayList<String>();
			dbprodcolor = new ArrayList<String>();
			dbprodsize = new ArrayList<String>();
			dbprodpacking = new ArrayList<String>();
			dbprodinfo = new ArrayList<String>();
			
			prodidArr= new ArrayList<String>();
			prodnameArr= new ArrayList<String>();
			qtyArr= new ArrayList<String>();
			priceArr= new ArrayList<String>();
			prodsubcatArr= new ArrayList<String>();
			
			
			// Ids and names are fetched as separate columns, so index i in each list is the same
			// route only if fetchColumn returns rows in a stable order.
			dbrouteids = db.fetchColumn("routetable", "routeid");
			dbroutenames = db.fetchColumn("routetable", "routename");
			
			
			
			dbdlrname = db.fetchColumn("dealertable", "dlrname");
			dbdlrid = db.fetchColumn("dealertable", "dlrid");
			dbdlrdist = db.fetchColumn("dealertable", "dlrdist");
			dbdlremp = db.fetchColumn("dealertable", "dlrempid");
			dbdlrdiscount = db.fetchColumn("dealertable", "discount");
			
			dbcatid.addAll(db.fetchColumn("cattable", "catid"));
			dbcatname.addAll(db.fetchColumn("cattable", "catname"));
			
			dbsubcatid.addAll(db.fetchColumn("subcattable", "subcatid"));
			dbsubcatname.addAll(db.fetchColumn("subcattable", "subcatname"));
			
			dbprodid.addAll(db.fetchColumn("subprodtable", "spid"));
			dbprodname.addAll(db.fetchColumn("subprodtable", "spname"));
			   
			// Chooses the price column for every product. Dealer price is the default; MRP is used
			// once "orderbymrp" is true. The radio buttons mirror the stored choice, and changing
			// them restarts the screen so this runs again.
			if(!myPrefs.getBoolean("orderbymrp", false)){
				dbprodprice.addAll(db.fetchColumn("subprodtable", "spdlrprice"));
				dlrpbutton.setChecked(true);
				mrpbutton.setChecked(false);
			}else{
				dbprodprice.addAll(db.fetchColumn("subprodtable", "spprice"));
				dlrpbutton.setChecked(false);
				mrpbutton.setChecked(true);
			}
			// Undiscounted until a dealer is chosen: the product list may be built before that.
			discountedprice.addAll(dbprodprice);
			
			dbprodsubcat.addAll(db.fetchColumn("subprodtable", "subcategory"));
			dbprodsku.addAll(db.fetchColumn("subprodtable", "sku"));
                     
			dbprodcolor.addAll(db.fetchColumn("subprodtable", "color"));
			dbprodsize.addAll(db.fetchColumn("subprodtable", "size"));
			dbprodpacking.addAll(db.fetchColumn("subprodtable", "packing"));
			
			
			// The listener ignores every update. Coordinates come only from the last known fix
			// read next, falling back to the network provider when GPS has none. onDestroy removes
			// these updates.
			LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1,
			             locationListener);
			location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			if(location == null)
			{
				location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			
			
		
			
			// For each role, the profile cursor is walked to its end, so when it has several rows
			// the last row's ids win.
			if(module.equalsIgnoreCase("salesrep")){
				telephonic.setVisibility(View.VISIBLE);
				c1 = db.fetchAllEmp();
				if (c1.moveToFirst())
				{
					do 
					{     
					    empid = c1.getString(c1.getColumnIndex("empid"));
					    compid = c1.getString(c1.getColumnIndex("compid"));
					    branchid = c1.getString(c1.getColumnIndex("branch"));
					}while (c1.moveToNext()); 
				}
				
					// A disabled GPS shows a settings prompt. The location read above is still
					// applied straight away, and may be null.
					if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						buildAlertMessageNoGps();
						
					}
					updateWithNewLocation(location);
			}else if(module.equalsIgnoreCase("distributor")){
				c1 = db.fetchAlldistdetail();
				if (c1.moveToFirst())
				{
					do 
					{     
					    compid = c1.getString(c1.getColumnIndex("compid"));
					    branchid = c1.getString(c1.getColumnIndex("branchid"));
					}while (c1.moveToNext()); 
				}
			}else if(module.equalsIgnoreCase("ss")){
				c1 = db.fetchAllssdetail();
				if (c1.moveToFirst())
				{
					do 
					{     
					    compid = c1.getString(c1.getColumnIndex("compid"));
					    branchid = c1.getString(c1.getColumnIndex("branchid"));
					    ssid = c1.getString(c1.getColumnIndex("ssid"));
					    distname = c1.getString(c1.getColumnIndex("ssname"));
					}while (c1.moveToNext()); 
				}
				selectdealer.setText("");
				routes.setVisibility(View.GONE);
				dbdlrname = db.fetchColumn("sslogintable", "ssname");
				dbdlrid = db.fetchColumn("sslogintable", "ssid");
				for(int i=0; i<dbprodprice.size(); i++){
					discountedprice.add(dbprodprice.get(i));
				}
				
			}else if(module.equalsIgnoreCase("dealer")){
				c1 = db.fetchAlldlrdetail();
				if (c1.moveToFirst())
				{
					do 
					{     
					    distid = c1.getString(c1.getColumnIndex("dealerdistid"));
					    compid = c1.getString(c1.getColumnIndex("compid"));
					    branchid = c1.getString(c1.getColumnIndex("branchid"));
					}while (c1.moveToNext()); 
				}
				
				selectdealer.setVisibility(View.GONE);
				routes.setVisibility(View.GONE);
				
				routeid = dbrouteids.get(0).toString().trim();
				routename = dbroutenames.get(0).toString().trim();
				dealers.setAdapter(showdealers(routeid));
			}
			else if(module.equalsIgnoreCase("promoter")){
				c1 = db.fetchAllpromdetail();
				if (c1.moveToFirst())
				{
					do 
					{     
						empid = c1.getString(c1.getColumnIndex("promoterid"));
					    compid = c1.getString(c1.getColumnIndex("compid"));
					    branchid = c1.getString(c1.getColumnIndex("branchid"));
					    distid = c1.getString(c1.getColumnIndex("distributorid"));
					    dealerid = c1.getString(c1.getColumnIndex("dealerid"));
					}while (c1.moveToNext()); 
				}
				
				dealers.setVisibility(View.GONE);
				selectdealer.setVisibility(View.GONE);
				routes.setVisibility(View.GONE);
				
				for(int i=0; i<dbprodprice.size(); i++){
					discountedprice.add(dbprodprice.get(i));
				}
				if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					buildAlertMessageNoGps();
					
				}
				updateWithNewLocation(location);
			}
			
			

			
			extras = getIntent().getExtras();
			
			if(extras!=null){
				
				editorder = extras.getBoolean("edit");
				orderforadealer = extras.getBoolean("orderforadealer");
				orderfordist = extras.getBoolean("orderfordist");
				orderfordistedit = extras.getBoolean("orderfordistedit");
				istelephonicorder = extras.getBoolean("istelephonicorder");
				telephonic.setChecked(istelephonicorder);
				
				
				// Ordering for a distributor. The dealer spinner lists distributors instead, and
				// dbdistssid carries each one's super-stockist id at the same index.
				if(orderfordist){
					
					selectdealer.setText("Select Distributor");
					routes.setVisibility(View.GONE);
					dbdlrname = db.fetchColumn("distributortable", "distributorname");
					dbdlrid = db.fetchColumn("distributortable", "distributorid");
					dbdistssid = db.fetchColumn("distributortable", "distssid");
				}
				else{
				
				
				// Editing a saved distributor order. edit makes saveOrder call primaryupdateorder
				// with this orderid.
				if(orderfordistedit){
					edit=true;
					empid = extras.getString("empid");
					distid = extras.getString("distid");
					ssid = extras.getString("ssid");
					String notestr = extras.getString("note");
					note.setText(notestr);
					String descstr = extras.getString("description");
					description.setText(descstr);
					dealers.setVisibility(View.GONE);
					routes.setVisibility(View.GONE);
					distname = extras.getString("distname");
					selectdealer.setText(distname);
					
					orderid = extras.getString("orderid");
					longitude = extras.getString("longitude");
					latitude = extras.getString("latitude");
					
					// The four arrays are read by list1's index, so the name, quantity and price
					// arrays must be at least as long as the ids array.
					List<String> list1 = Arrays.asList(extras.getStringArray("prodids"));
					List<String> list2 = Arrays.asList(extras.getStringArray("prodnames"));
					List<String> list3 = Arrays.asList(extras.getStringArray("prodqtys"));
					List<String> list4 = Arrays.asList(extras.getStringArray("prodprices"));
					
					for(int i=0; i<list1.size(); i++){
						String prodid = list1.get(i).toString();
						String prodname = list2.get(i).toString();
						String prodqty = list3.get(i).toString();
						String prodprice = list4.get(i).toString();
						
						prodidArr.add(prodid);
						prodnameArr.add(prodname);
						qtyArr.add(prodqty);
						priceArr.add(prodprice);
			        
			         
					}
					
					for(int i=0; i<dbprodprice.size(); i++){
						discountedprice.add(dbprodprice.get(i));
					}
					
				}else{
				
				
				// Ordering for a dealer chosen elsewhere. The dealer arrives in the extras, so the
				// route and dealer spinners are hidden.
				empid = extras.getString("empid");
				distid = extras.getString("distid");
				dealerid = extras.getString("dealerid");
				dealers.setVisibility(View.GONE);
				routes.setVisibility(View.GONE);
				dealername = extras.getString("dealername");
				selectdealer.setText(dealername);
				
				// Looking up the discount for these roles needs the dealer to exist in
				// dealertable, because get(0) is read from the result. Other roles order at no
				// discount.
				if(module.equalsIgnoreCase("salesrep") |  module.equalsIgnoreCase("distributor") | module.equalsIgnoreCase("dealer")){
					dealerdiscount=db.fetchAName("dealertable", "discount", "dlrid", dealerid).get(0);
				}else{
					dealerdiscount="0";
				}
				
				
				
				// An empty discount counts as none; a non-numeric value throws before the loop
				// below runs.
				discountnumeric=dealerdiscount.length()==0 ? 0 : Double.parseDouble(dealerdiscount);
				
				istelephonicorder = extras.getBoolean("istelephonicorder");
				
				// price after deducting the dealer's discount percentage
				discountedprice.clear();
				// Example: price "250" with discount "10" gives 250 - 10*250/100 = 225.0, stored
				// as "225.0". An empty price becomes "0.0". toPlainString keeps large or tiny
				// values out of exponent notation.
				for(int i=0; i<dbprodprice.size(); i++){
				    double num,num1;
				    if(dbprodprice.get(i).length()==0){
				      num=0;
				    }else{
				      num=Double.parseDouble(dbprodprice.get(i));
				    }
				    if(dealerdiscount.length()==0){
				      num1=num;
				    }else{
				      num1=num-(discountnumeric*num/100);
				    }

				    BigDecimal bigDecimal = BigDecimal.valueOf(num1);
				    discountedprice.add(bigDecimal.toPlainString());
				}
				
				// Without orderforadealer these extras describe a saved dealer order, loaded for
				// editing. With it, the order is new, so it is geotagged now instead of keeping
				// stored coordinates.
				if(!orderforadealer){
					edit=true;
				
				
				String notestr = extras.getString("note");
				note.setText(notestr);
				String descstr = extras.getString("description");
				description.setText(descstr);
				
				orderid = extras.getString("orderid");
				longitude = extras.getString("longitude");
				latitude = extras.getString("latitude");
				
				List<String> list1 = Arrays.asList(extras.getStringArray("prodids"));
				List<String> list2 = Arrays.asList(extras.getStringArray("prodnames"));
				List<String> list3 = Arrays.asList(extras.getStringArray("prodqtys"));
				List<String> list4 = Arrays.asList(extras.getStringArray("prodprices"));
				
				for(int i=0; i<list1.size(); i++){
					String prodid = list1.get(i).toString();
					String prodname = list2.get(i).toString();
					String prodqty = list3.get(i).toString();
					String prodprice = list4.get(i).toString();
					
					prodidArr.add(prodid);
					prodnameArr.add(prodname);
					qtyArr.add(prodqty);
					priceArr.add(prodprice);
		         
		         
		         
				}

				}else{
					updateWithNewLocation(location);
				}
				
				
				}
				
				}
				
			}else if(module.equalsIgnoreCase("distributor") | module.equalsIgnoreCase("dealer")){
			}else{
				updateWithNewLocation(location);
			}
			
			// Builds one display line per product, at the same index as dbprodid. Example: SKU
			// "A1", size "M", no color, packing "12" gives "SKU-A1 | Size-M | Units of Packing -
			// 12". An empty SKU starts the line with "N/A".
			if(dbprodid.size() > 0){
				for(int i=0; i<dbprodid.size(); i++){
					prodqty.add("0");
					otherdetails = new StringBuilder();
					if(dbprodsku.get(i).length()>0){
						otherdetails.append("SKU-"+dbprodsku.get(i));
					}else{
						otherdetails.append("N/A");
					}
					if(dbprodsize.get(i).length()>0){
						otherdetails.append(" | Size-"+dbprodsize.get(i));
					}
					if(dbprodcolor.get(i).length()>0){
						otherdetails.append("\nColor-"+dbprodcolor.get(i));
					}
					if(dbprodpacking.get(i).length()>0){
						otherdetails.append(" | Units of Packing - "+dbprodpacking.get(i));
					}
					dbprodinfo.add(otherdetails.toString());
				}
			}
			
			// Placeholders make sure each spinner has a row 0. The listeners and the check at 576
			// read index 0, and the id "0" is what saveOrder rejects as no selection.
			if(dbrouteids.size() == 0){
				dbrouteids.add("0");
			    dbroutenames.add("No routes");
			}
			
			if ((!orderfordist) && (dbdlrid.size() == 0)){
			      dbdlrname.add("No Dealer");
			      dbdlrid.add("0");
			      dbdlrdist.add("0");
			      dbdlremp.add("0");
			      dbdlrdiscount.add("0");
			    }else if((orderfordist) && (dbdlrid.size() == 0)){
			      dbdlrname.add("No Distributor");
			      dbdlrid.add("0");
			      dbdistssid.add("0");
			      dbdlrdist.add("0");
			      dbdlremp.add("0");
			      dbdlrdiscount.add("0");
			    }

			    if(dbcatid.size()==0){
			      dbcatid.add("0");
			      dbcatname.add("No Category");
			    }

			    if(dbsubcatid.size()==0){
			      dbsubcatid.add("0");
			      dbsubcatname.add("No Subcategory");
			    }
			    
			   
			ArrayAdapter<String> adapter_routes =  new ArrayAdapter<String>(BookOrdernew.this,android.R.layout.simple_spinner_item,dbroutenames);
			routes.setAdapter(adapter_routes);
			
			// The saved position is restored only if it is still in range, for example after
			// routes were re-downloaded.
			if(dbroutenames.size() > routedropdownposition){
				routes.setSelection(routedropdownposition);
			}
			
			// A spinner reports its initial selection once laid out, so this also runs at
			// start-up. It fills the dealer spinner for the restored route.
			routes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
						routeid = dbrouteids.get(pos).toString().trim();
						routename = dbroutenames.get(pos).toString().trim();
						dealers.setAdapter(showdealers(routeid));
						
						SharedPreferences.Editor ed = myPrefs.edit();
						ed.putInt("routedropdownpos",pos);
						ed.commit();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					System.out.print("nothing selected");
					
				}
			});
			

			boolean downloadall=false; 
			
			// Only sales reps and distributors are offered a dealer download when no dealer is
			// stored.
			downloadall = module.equalsIgnoreCase("salesrep")|(module.equalsIgnoreCase("distributor")); 
			
			// Index 0 holds id "0" only when dealertable was empty and the placeholder was added.
			// The download screen returns with request code 1, which restarts this activity and
			// reloads dealers.
			if(dbdlrid.get(0).toString().equals("0") & downloadall){
				downloaddealers();
			}
			
			// With routes hidden, no route listener fills the dealer spinner, so it is bound here
			// to the list built above for the role or the distributor order.
			if(routes.getVisibility()==View.GONE){
				
				ArrayAdapter<String> adapterid =  new ArrayAdapter<String>(BookOrdernew.this,android.R.layout.simple_spinner_item,dbdlrname);
				dealers.setAdapter(adapterid);
			}
				dealers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Dealer orders take id, name, distributor, employee and discount from the
						// same index. These lists were replaced by showdealers for the current
						// route. Super-stockist rows carry none of these extra columns, so fixed
						// "0" values are used.
						if(!orderfordist){
							dealerid = dbdlrid.get(pos).toString().trim();
							dealername = dbdlrname.get(pos).toString().trim();
							if(module.equalsIgnoreCase("ss")){
								distid = "0";
								empid = "0";
								dealerdiscount="0";
							}else{
								distid = dbdlrdist.get(pos).toString().trim();
								empid = dbdlremp.get(pos).toString().trim();
								dealerdiscount=dbdlrdiscount.get(pos).toString().trim();
							}
							discountnumeric=dealerdiscount.length()==0 ? 0 : Double.parseDouble(dealerdiscount);
							discountedprice.clear();
							// Rebuilds every product's price for this dealer with the same
							// percentage rule used for dealers passed in the extras.
							for(int i=0; i<dbprodprice.size(); i++){
								double num,num1;
								if(dbprodprice.get(i).length()==0){
									num=0;
								}else{
									num=Double.parseDouble(dbprodprice.get(i));
								}
								if(dealerdiscount.length()==0){
									num1=num;
								}else{
									num1=num-(discountnumeric*num/100);
								}
								
								BigDecimal bigDecimal = BigDecimal.valueOf(num1);
								discountedprice.add(bigDecimal.toPlainString());
							}
						}else{
							// Distributor orders read the distributor's id, name and
							// super-stockist id from the chosen row, and prices stay undiscounted.
							distid = dbdlrid.get(pos).toString().trim();
							distname = dbdlrname.get(pos).toString().trim();
							ssid = dbdistssid.get(pos).toString().trim();
							for(int i=0; i<dbprodprice.size(); i++){
								discountedprice.add(dbprodprice.get(i));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						System.out.print("nothing selected");
						
					}
				});
				
			ArrayAdapter<String> adapter =  new ArrayAdapter<String>(BookOrdernew.this,android.R.layout.simple_spinner_item,dbcatname);
			categories.setAdapter(adapter);
				categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						
							// showsubcategory replaces dbsubcatid with the subcategories of this
							// category, so the subcategory listener indexes the filtered list. The
							// placeholder category "0" hides the subcategory spinner.
							categoryid = dbcatid.get(pos).toString().trim();
							subcategories.setAdapter(showsubcategory(categoryid));
							
							if(categoryid.equals("0")){
								subcategories.setVisibility(View.GONE);
							}else{
								subcategories.setVisibility(View.VISIBLE);
							}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						System.out.print("nothing selected");
						
					}
				});
				
				ArrayAdapter<String> adapter2 =  new ArrayAdapter<String>(BookOrdernew.this,android.R.layout.simple_spinner_item,dbsubcatname);
				subcategories.setAdapter(adapter2);
				
				subcategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						
							// Keeps the products whose subcategory equals this id. Each kept
							// product takes its discounted price from the same database index,
							// then showproduct redraws the list.
							subcategoryid = dbsubcatid.get(pos).toString().trim();
							selected=true;
							
							
							selectedprodid = new ArrayList<String>();
							selectedprodname = new ArrayList<String>();
							selectedprodprice = new ArrayList<String>();
							selectedprodqty = new ArrayList<String>();
							selectedprodsubcat = new ArrayList<String>();
							selectedprodsku = new ArrayList<String>();
							selectedprodcolor = new ArrayList<String>();
							selectedprodsize = new ArrayList<String>();
							selectedprodpacking = new ArrayList<String>();
							selectedprodinfo = new ArrayList<String>();
							
							for(int i=0; i<dbprodid.size(); i++){
								if(dbprodsubcat.get(i).toString().equals(subcategoryid)){
									selectedprodid.add(dbprodid.get(i));
									selectedprodname.add(dbprodname.get(i));
									selectedprodprice.add(discountedprice.get(i));
									selectedprodsku.add(dbprodsku.get(i));
									selectedprodsubcat.add(subcategoryid);
									selectedprodqty.add("0");
									selectedprodcolor.add(dbprodcolor.get(i));
									selectedprodsize.add(dbprodsize.get(i));
									selectedprodpacking.add(dbprodpacking.get(i));
									selectedprodinfo.add(dbprodinfo.get(i));
								}
							}
							
							showproduct(subcategoryid);
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						System.out.print("nothing selected");
					}
				});
		
				telephonic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						// Checking sets the flag. Unchecking leaves it unchanged, so the value
						// from the extras or an earlier check remains.
						boolean checked = ((CheckBox) view).isChecked();
						
						if(checked){
							istelephonicorder = true;
						}
						
					}
				});
				
				showproduct.setOnClickListener(new View.OnClickListener() {
					          
					          public void onClick(View v) {
					        	  orderlayout.setVisibility(android.view.View.VISIBLE);
					          }
					        });
				

				cancel.setOnClickListener(new View.OnClickListener() {
					          
					          public void onClick(View v) {
					        	  orderlayout.setVisibility(android.view.View.GONE);
					          }
					        });
				
		}
		
		/**
		 * arg2 is a row of the list drawn by showproduct, and that list follows the selected*
		 * lists.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(selected=false){
				addqtyprice(dbprodid.get(arg2).toString(), dbprodname.get(arg2).toString(), discountedprice.get(arg2).toString(), dbprodsubcat.get(arg2).toString());
			}else{
				// The price for the dealer chosen now, who may have changed since the list was built.
				addqtyprice(selectedprodid.get(arg2).toString(), selectedprodname.get(arg2).toString(), discountedprice.get(dbprodid.indexOf(selectedprodid.get(arg2))).toString(), selectedprodsubcat.get(arg2).toString());
			}
		}
		
		/**
		 * Stores the price mode and restarts the screen so onCreate reloads the dealer-price
		 * column. The restart reuses the launch intent, so line items added since launch are not
		 * carried over.
		 */
		public void onDlrpClicked(View view) {
		   
		    boolean checked = ((RadioButton) view).isChecked();
		    
		    if (checked){
		    	SharedPreferences.Editor ed = myPrefs.edit();
				ed.putBoolean("orderbymrp", false);
				ed.commit();
		    	refresh();
		    }
		}
		
		/**
		 * Same as onDlrpClicked, but switches to the MRP price column.
		 */
		public void onMrpClicked(View view) {

		    boolean checked = ((RadioButton) view).isChecked();
		    
		    if (checked){
		    	SharedPreferences.Editor ed = myPrefs.edit();
				ed.putBoolean("orderbymrp", true);
				ed.commit();
		    	refresh();
		    }
		}
		
		/**
		 * Refetches subcategories for the category id and returns an adapter for the subcategory
		 * spinner. The replaced dbsubcatid is what the subcategory listener reads.
		 */
		public ArrayAdapter<String> showsubcategory(String id){
			dbsubcatname = db.fetchAName("subcattable", "subcatname", "category", id);
			dbsubcatid = db.fetchAName("subcattable", "subcatid", "category", id);
			ArrayAdapter<String> adapterid =  new ArrayAdapter<String>(BookOrdernew.this,android.R.layout.simple_spinner_item,dbsubcatname);
			showlist = "subcategory";
		return adapterid;
		}
		
		
		/**
		 * Replaces the dealer ids, names, dists, emps and discounts with those of the dealers on
		 * the given route, so the dealer listener reads them all at the same index.
		 */
		public ArrayAdapter<String> showdealers(String id){
			dbdlrid = db.fetchAName("dealertable", "dlrid", "dlroute", id);
			dbdlrname = db.fetchAName("dealertable", "dlrname", "dlroute", id);
			dbdlrdist = db.fetchAName("dealertable", "dlrdist", "dlroute", id);
			dbdlremp = db.fetchAName("dealertable", "dlrempid", "dlroute", id);
			dbdlrdiscount = db.fetchAName("dealertable", "discount", "dlroute", id);
			
			ArrayAdapter<String> adapterid =  new ArrayAdapter<String>(BookOrdernew.this,android.R.layout.simple_spinner_item,dbdlrname);
			return adapterid;
		}
		
		
		
		/**
		 * Pairs each shown product with its quantity in the current order, or "0" if it has no
		 * line. Example: shown products [p1, p2], prodidArr [p2] and qtyArr ["5"] give ["0", "5"].
		 */
		public void showproduct(String id){
			ArrayList<String> productqty = new ArrayList<String>();
			
			for(int j=0; j<selectedprodid.size(); j++)
			{
				productqty.add("0");
				if(prodidArr.size() > 0){
						for(int i=0; i<prodidArr.size(); i++){
							if(selectedprodid.get(j).equals(prodidArr.get(i))){
								productqty.set(j, qtyArr.get(i));
							}
						}
					}
				}
			orderAdapter adapter = new orderAdapter(this, selectedprodname, productqty, selectedprodinfo,"");
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
		
		}
		
		
		private void Toast(String string) {
			Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
		}
		
		
		@SuppressLint("NewApi")
		public void saveOrder(){
			
			// The arrays are joined into comma-separated strings for storage, and arrTOstr is
			// reached only after the empty-order check below.
			String[] prodid = prodidArr.toArray(new String[prodidArr.size()]);
			String[] prodname = prodnameArr.toArray(new String[prodidArr.size()]);
			String[] qty = qtyArr.toArray(new String[qtyArr.size()]);
			String[] price = priceArr.toArray(new String[priceArr.size()]);
			
			totalamt = 0;
			
			// Example: quantity "3" at price "225.0" adds 675.0. An empty quantity counts as zero,
			// and a non-numeric value makes parseDouble throw.
			for(int i=0; i< prodidArr.size(); i++){
				String qtystr = qtyArr.get(i).toString().trim();
				String pricestr = priceArr.get(i).toString().trim();
				
				if(qtystr.isEmpty()){
					qtystr = "0";
				}
				
				totalamt = totalamt + (Double.parseDouble(qtystr)*Double.parseDouble(pricestr));
			}
			
			// Checks run in order: no lines, then a missing distributor for distributor orders,
			// then a missing dealer for dealer orders. Here "0" means not chosen.
			if(prodid.length == 0){
				Toast("Invalid order. Please add product and quantity.");
			}else if(distid.equals("0") && (orderfordist | orderfordistedit)){
				Toast("Invalid order. Please select distributor.");
			}else if(dealerid.equals("0") && !(orderfordist | orderfordistedit)){
				Toast("Invalid order. Please select dealer.");
			}else{

				if (!edit){

					if(!orderfordist){
						db.order_insert(dealerid, dealername, note.getText().toString(),description.getText().toString(), statusstr,longitude,latitude,             
			             arrTOstr(prodid), arrTOstr(prodname), arrTOstr(qty),arrTOstr(price),BigDecimal.valueOf(totalamt).toPlainString(),distid,empid,
			             istelephonicorder
			                   );
				
						// The new order's id is taken as the last value of the id column just
						// written. ShowSavedOrder passes it on.
						ArrayList<String> oid = db.fetchColumn("ordertable", "_oid");
						orderid = oid.get(oid.size()-1);
					}else{
						db.primaryorder_insert(distid, distname, note.getText().toString(),description.getText().toString(), statusstr,longitude,latitude,             
					             arrTOstr(prodid), arrTOstr(prodname), arrTOstr(qty),arrTOstr(price),BigDecimal.valueOf(totalamt).toPlainString(),empid,
					             istelephonicorder,ssid);
						
						ArrayList<String> oid = db.fetchColumn("primaryordertable", "_poid");
						orderid = oid.get(oid.size()-1);
					}
				}else{
					if(!orderfordistedit){
						// orderid came from the extras as text, and it must parse as an integer
						// for the update.
						db.updateorder(Integer.parseInt(orderid), dealerid, dealername,note.getText().toString(),
								description.getText().toString(),statusstr,arrTOstr(prodid), arrTOstr(prodname), arrTOstr(qty)
			             ,arrTOstr(price),BigDecimal.valueOf(totalamt).toPlainString(),istelephonicorder);
					}else{
						db.primaryupdateorder(Integer.parseInt(orderid), note.getText().toString(),description.getText().toString(),
								statusstr,arrTOstr(prodid), arrTOstr(prodname), arrTOstr(qty)
								             ,arrTOstr(price),BigDecimal.valueOf(totalamt).toPlainString(),istelephonicorder);
					}
					
				}
		        ShowSavedOrder(orderid);
			
			}
			
		}
		
		
		
		/**
		 * Builds one "name - qty" line per item, for example "Soap - 3\nOil - 2". It then closes
		 * this screen and opens OrderDetails with the saved order.
		 */
		private void ShowSavedOrder(String orderid){
			
			StringBuilder sb = new StringBuilder();
			
			for(int i=0; i<prodidArr.size(); i++){
				sb.append(prodnameArr.get(i)+" - "+qtyArr.get(i));
				if(i<prodnameArr.size()-1){
					sb.append("\n");
				}
				
			}
			
			
			
			finish();
			Intent i = new Intent(getApplicationContext(),
					com.wellerix.dcsm.OrderDetails.class);
			
			// Which party fields are sent depends on who the order is for. A dealer name wins;
			// otherwise the role decides, and the last case marks a distributor order.
			if(dealername.length()>0){
				i.putExtra("dealer", dealername);
				i.putExtra("dealerid", dealerid);
			}else if(module.equalsIgnoreCase("promoter")){
				i.putExtra("dealerid", dealerid);
			}else if(module.equalsIgnoreCase("ss")){
				i.putExtra("dealer", dealername);
				i.putExtra("dealerid", dealerid);
				i.putExtra("distname", distname);
				i.putExtra("distid", distid);
			}else{
				i.putExtra("distname", distname);
				i.putExtra("orderfordist", true);
			}
			i.putExtra("product", sb.toString());
			i.putExtra("amount", BigDecimal.valueOf(totalamt).toPlainString());
			i.putExtra("report", "");
			i.putExtra("ssid", ssid);
			i.putExtra("empid",empid);
			i.putExtra("compid",compid);
			i.putExtra("distid",distid);
			i.putExtra("branchid",branchid);
			i.putExtra("note",note.getText().toString());
		    i.putExtra("description", description.getText().toString());
		    i.putExtra("longitude", longitude);
			i.putExtra("latitude", latitude);
			i.putExtra("orderid", orderid);
			i.putExtra("prodids",prodidArr.toArray(new String[prodidArr.size()]));
			i.putExtra("prodnames",prodnameArr.toArray(new String[prodnameArr.size()]));
			i.putExtra("prodqtys",qtyArr.toArray(new String[prodidArr.size()]));
			i.putExtra("prodprices",priceArr.toArray(new String[prodidArr.size()]));
			i.putExtra("module", module);
			i.putExtra("istelephonicorder", istelephonicorder);
			i.putExtra("orderfordist", orderfordist | orderfordistedit);
 
			startActivity(i);

		}


		
		/**
		 * Joins the values with commas, for example ["a","b"] gives "a,b". The array must be
		 * non-empty, since charAt(-1) on an empty result throws.
		 */
		public String arrTOstr(String[] arr){
		    StringBuilder builder = new StringBuilder();
		    for (String s : arr) {
		        builder.append(s).append(",");
		    }
		    // skip the trailing ','
		    String str = builder.toString();
	      if (str.charAt( str.length() - 1 ) == ',') {
	    	  str = str.substring(0, str.length() - 1);
	      }
		    return str;
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// New orders get a menu that depends on the role and on whether the order is for a
			// distributor. Edits and the other roles get ordermenu2.
			if(module.equals("salesrep") && !edit){
				if(orderfordist){
					getSupportMenuInflater().inflate(R.menu.ordermenu_secondary,menu);
				}else{
					getSupportMenuInflater().inflate(R.menu.ordermenu_primary,menu);
				}
			}else if((module.equals("distributor") | module.equals("ss")) && !edit){
				if(orderfordist){
					getSupportMenuInflater().inflate(R.menu.ordermenu_own,menu);
				}else{
					getSupportMenuInflater().inflate(R.menu.ordermenu_primary,menu);
				}
			}else{
				getSupportMenuInflater().inflate(R.menu.ordermenu2,menu);
			}
		    return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
		    boolean returnVal = true;
		    switch (item.getItemId()) 
		    {
		    case android.R.id.home:
		    	Intent intent = null;
		          // The home button goes to the dashboard for the current role.
		          if (module.equals("salesrep")){
			            intent = new Intent(this,Dashboard_salesrep.class);
			      }
			      else if(module.equals("distributor")){
				            intent = new Intent(this,Dashboard_dist.class);
				  }
			      else if(module.equals("dealer")){
				            intent = new Intent(this,Dashboard_dealer.class);
				  }
			      else if(module.equals("promoter")){
				            intent = new Intent(this,Dashboard_promoter.class);
				  }	
			      else if(module.equals("ss")){
				            intent = new Intent(this,Dashboard_ss.class);
				  }
		          startActivity(intent);
		          break;
		      case R.id.save:
		    	  saveOrder();
		        break;
		     
		      // Restarts this screen with no extras, giving a fresh dealer order.
		      case R.id.secondary:
		    	  finish();
		    	  Intent i = new Intent(getApplicationContext(),
							com.wellerix.dcsm.BookOrdernew.class);
		    	  startActivity(i);
		    	  break;
		    	  
		      // Restarts this screen as a fresh distributor order.
		      case R.id.primary:
		    	  finish();
		    	  i = new Intent(getApplicationContext(),
							com.wellerix.dcsm.BookOrdernew.class);
		    	  i.putExtra("orderfordist", true);
		    	  startActivity(i);
			        break;
			      
		      case R.id.draft:
		    	  finish();
		    	  
		    	  // Opens the saved list that matches the kind of order being booked.
		    	  if(orderfordist | orderfordistedit){
		    		  i = new Intent(getApplicationContext(),
							com.wellerix.dcsm.SavedPrimaryOrders.class);
		    	  }else{
		    		  i = new Intent(getApplicationContext(),
								com.wellerix.dcsm.SavedOrders.class);
		    	  }
		    	  
		    	  startActivity(i);
			        break;
		      default:
		        returnVal = super.onOptionsItemSelected(item);
		    }
		    return returnVal;
		}
		
		/**
		 * Opens a bottom dialog for one product, prefilled with the given price. If the product is
		 * already in the order, its stored quantity and price replace those values.
		 */
		public void addqtyprice(String id, String name, String price, String subcat){
			
			final Dialog d = new Dialog(this);
	      	d.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      	d.getWindow().setGravity(Gravity.BOTTOM);
	      	d.setContentView(R.layout.addqtyprice);
	      	d.setCancelable(true);
	      	d.show();
	      	
	      	final EditText qty  = (EditText)d.findViewById(R.id.edittitle);
	      	final EditText dlrprice = (EditText)d.findViewById(R.id.editdesc);
	      	dlrprice.setText(price);
	      	TextView header  = (TextView)d.findViewById(R.id.header);
	      	header.setText(name);
	      	Button save  = (Button)d.findViewById(R.id.save);
	      	Button delete  = (Button)d.findViewById(R.id.delete);
	      	delete.setVisibility(android.view.View.GONE);
	      	Button cancel  = (Button)d.findViewById(R.id.cancel);
	      	
	      	
	      	
	      	
	      	if(prodidArr.size() > 0){
				for(int k=0; k<prodidArr.size(); k++){
		      		if(id.equals(prodidArr.get(k).toString())){
		      			qty.setText(qtyArr.get(k).toString());
		      			dlrprice.setText(priceArr.get(k).toString());
		      		}
				}
		      	}
	      
	      	save.setOnClickListener(new View.OnClickListener() {

		          public void onClick(View v) {

		        	String qtystr = qty.getText().toString().trim();
					String pricestr = dlrprice.getText().toString().trim();
		        	
		        	
		            // Rejects an empty quantity or price and the strings "0" to "0000". For
		            // example, "00" is refused while "5" is accepted.
		            if (qtystr.length() < 1 | qtystr.equals("0") | qtystr.equals("00") | qtystr.equals("000") | qtystr.equals("0000") | pricestr.length() < 1 | pricestr.equals("0") | pricestr.equals("00") | pricestr.equals("000") | pricestr.equals("0000")) {
		                Toast("Enter valid quantity and price");
		              } else{
		            	  
		            	  // One line per product id. An existing line has its quantity and price
		            	  // overwritten in place; otherwise a new line is appended to all five
		            	  // lists.
		            	  if(prodidArr.size() > 0){
		      				boolean duplicate = false;
		      				int pos = 0;
		      					for(int i=0; i<prodidArr.size(); i++){
		      						if(prodidArr.get(i).equals(id)){
		      							duplicate = true;
		      							pos = i;
		      							break;
		      						}
		      					}
		      				if(duplicate){
		      					qtyArr.set(pos,qty.getText().toString().trim());
		      					priceArr.set(pos,dlrprice.getText().toString().trim());
		      				}else{
		      					prodidArr.add(id);
		      					prodnameArr.add(name);
		      					prodsubcatArr.add(subcat);
		      					qtyArr.add(qty.getText().toString().trim());
		      					priceArr.add(dlrprice.getText().toString().trim());
		      				}
		      			}else{
		      				
		      				prodidArr.add(id);
		      				prodnameArr.add(name);
		      				prodsubcatArr.add(subcat);
		      				qtyArr.add(qty.getText().toString().trim());
		      				priceArr.add(dlrprice.getText().toString().trim());
		      				
		      			}
		            	  d.cancel();
		              }
		            // Redraws the list whether or not the input was accepted.
		            showproduct(subcat);
		          }
		        });
	      	
	      	
	      	
	      	cancel.setOnClickListener(new View.OnClickListener() {

		          public void onClick(View arg0) {
		        	  
		        	d.cancel();
		          }
		        });
		}
		
		
		
		/**
		 * Restarts with the same intent, so onCreate rereads the preferences and database.
		 */
		public void refresh(){
			Intent intent = getIntent();
		    finish();
		    startActivity(intent);
		}
		
		/**
		 * Cannot be dismissed without OK. OK opens location settings with request code 1, and
		 * onActivityResult restarts the screen on return so a fresh fix is read.
		 */
		private void buildAlertMessageNoGps() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your GPS seems to be disabled, you need to enable for Geo Tagging.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									Intent i = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(i, 1);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/**
		 * OK opens the Routes screen with request code 1, and the restart on return reloads the
		 * dealer lists.
		 */
		private void downloaddealers() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Download dealers..")
					.setCancelable(true)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									Intent i = new Intent(
											getApplicationContext(),Routes.class);
									startActivityForResult(i, 1);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		private void productslist() {
		}
		
		private final LocationListener locationListener = new LocationListener() {
		    public void onLocationChanged(Location location) { }
		    public void onProviderDisabled(String provider){ }
		    public void onProviderEnabled(String provider){ }
		    public void onStatusChanged(String provider, int status, 
		      Bundle extras){ }
		  };

		@Override
		protected void onDestroy() {
			super.onDestroy();
			((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}

		/**
		 * Rounds to six decimals. Example: 12.34567891 becomes 12345678.91, rounds to 12345679,
		 * and ends as 12.345679. A null location leaves the stored coordinate strings unchanged.
		 */
		private void updateWithNewLocation(Location location) {
			
			if (location != null) {
				lat = Math.round(location.getLatitude() * 1000000d) / 1000000d;
				lng = Math.round(location.getLongitude() * 1000000d) / 1000000d;
				longitude = String.valueOf(lng);
				latitude = String.valueOf(lat);
				
			String text = "Lat : " + latitude + "\nLong : " + longitude;
			Log.i("Order Location", text);
			}
		}
		
		
		@Override 
		protected void onActivityResult(int requestCode, int resultCode, 
		    Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  // Both dialogs use code 1, so returning from location settings or from Routes restarts
		  // this screen with its original intent.
		  switch(requestCode) { 
		    case (1) : { 
		    	finish();
		  		startActivity(getIntent());
		      break; 
		    } 
		  } 
		}
		
		/**
		 * Static, so the time is shared by every instance of this screen and starts at 0.
		 */
		private static long back_pressed;

		@Override
		public void onBackPressed() {
			
			// A second press within 2000 ms leaves the screen. Otherwise the press only hides an
			// open product panel. Example: a press at t=0 records the time, and a press at t=1500
			// then exits, since 0 + 2000 > 1500.
			if (back_pressed + 2000 > System.currentTimeMillis()){
				super.onBackPressed();
			}else if(orderlayout.getVisibility() == android.view.View.VISIBLE){
				orderlayout.setVisibility(android.view.View.GONE);
			}

		    back_pressed = System.currentTimeMillis();
		}
		
		

}
