/*
 * Lists pending orders for either the distributor or the ss module, chosen by the "module"
 * preference, and lets the user mark orders and post them to the server. onCreate reads the
 * company id and the module's own id from the local database, then picks the list and update URLs
 * for that module. It starts GetTask, which runs parseorder off the UI thread and then displaylist
 * on it, filling parallel lists that are all indexed by order position. SimpleAdapter shows one
 * row per order, with a toggle that adds or removes that order's id in orderidArr. The update menu
 * item runs PostTask, which sends those ids through postData and restarts the activity on success;
 * tapping a row opens PartialDispatchOrder_Dist_SS with that order's fields.
 */
package com.wellerix.dcsm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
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

public class EditOrdersStatus_Dist_SS extends SherlockFragmentActivity
	    implements AdapterView.OnItemClickListener {
	
	private ListView list;
	private TableRow row1;
	private Cursor c1;
	private DBAdapter db;
	/**
	 * parseorder appends to prodid, qty, price, orderid, dlrid, orderdate, status and amount once
	 * for each matching tag inside an order element, so these lists line up by position only when
	 * every order carries each tag once. displaylist derives product, prodname, orderline2 and
	 * dlrname from them by the same index, and orderidArr holds the ids the user has toggled for
	 * posting.
	 */
	private ArrayList<String> status,prodid,product,price,qty,prodname,dlrid,dlrname,orderid,amount,orderline2,orderdate,orderidArr,submitorderArr,dbDLRorDISTids,dbDLRorDISTnames;
	/**
	 * Stay empty until onCreate fills compid and one of distid or ssid from the local database;
	 * postData sends all three whatever the module.
	 */
	private String empid = "",compid = "",distid = "",ssid = "";
	/**
	 * pendingorderurl carries the module's own id as a query parameter, and editorderurl is the
	 * target of the update post.
	 */
	private String pendingorderurl,editorderurl;
    String module;
    StringBuilder sb = new StringBuilder();
    StringBuilder sb1 = new StringBuilder();
    private SharedPreferences myPrefs;
    private static final int DATE_DIALOG_ID = 1;
    private ActionBar actionbar;
	private int day;
	private int month;
	private int year;
	/**
	 * Static, so DatePickerFragment can tell which button a picked date belongs to.
	 */
	static Boolean isFromdate = true;
	/**
	 * Static fields, so they refer to the views of the most recently created instance of this
	 * activity.
	 */
	static Button from,to,generate;
	public static String fromdate;
	int click = 0;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.report);
         list=(ListView)findViewById(R.id.listView1);
         list.setOnItemClickListener(this);
         row1=(TableRow)findViewById(R.id.row1);
         // The shared report layout's date-range row and the from, to and generate buttons are
         // hidden on this screen.
         row1.setVisibility(View.GONE);
         from = (Button)findViewById(R.id.from);
         from.setVisibility(View.GONE);
         to = (Button)findViewById(R.id.to);
         to.setVisibility(View.GONE);
         generate = (Button)findViewById(R.id.generate);
         generate.setVisibility(View.GONE);
         actionbar = getSupportActionBar();
         myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
         // module decides everything below: which detail table supplies the ids, which name table
         // is loaded and which pair of URLs is used.
         module = myPrefs.getString("module", "");
         db = new DBAdapter(EditOrdersStatus_Dist_SS.this);
  		 db.open();
  		 // For any other module value both URLs stay null, so new URL fails inside parseorder and
  		 // the list comes up empty with "No record found".
  		 if(module.equals("distributor")){
  			 c1 = db.fetchAlldistdetail();
  			 	// Every row overwrites compid and distid, so with several rows the values from the
  			 	// last row are kept.
  			 	if (c1.moveToFirst())
  	           {
  	               do 
  	               {
  	            	    compid = c1.getString(c1.getColumnIndex("compid"));
  	   	                distid= c1.getString(c1.getColumnIndex("distributorid"));
  	               } while (c1.moveToNext());
  	           }
  			 	// Ids and names from the dealer table, held as two lists that match by index.
  			 	dbDLRorDISTids = db.fetchColumn("dealertable", "dlrid");
  			 	dbDLRorDISTnames = db.fetchColumn("dealertable", "dlrname");
  			editorderurl = getResources().getString(R.string.editorderurldist);
			// Example: with distid 7 the list URL ends in ?distid=7.
			pendingorderurl = getResources().getString(R.string.pendingorderurldist)+"?distid="+distid;
		}else if(module.equals("ss")){
			c1 = db.fetchAllssdetail();
			if (c1.moveToFirst())
	           {
	               do 
	               {
	            	    compid = c1.getString(c1.getColumnIndex("compid"));
	            	    ssid= c1.getString(c1.getColumnIndex("ssid"));
	               } while (c1.moveToNext());
	           }
			dbDLRorDISTids = db.fetchColumn("distributortable", "distributorid");
  			dbDLRorDISTnames = db.fetchColumn("distributortable", "distributorname");
			editorderurl = getResources().getString(R.string.editdistorderss);
			pendingorderurl = getResources().getString(R.string.pendingdistorderss)+"?ssid="+ssid;
		}
         // Returns at once because GetTask runs asynchronously; the list fills in later, in
         // GetTask's onPostExecute.
         ParseData();
         from.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// show is asynchronous, so the flag set on the next line is already in place when
 				// onDateSet runs.
 				showDatePickerDialog();
 		        isFromdate = true;
 			}
 		});
 		 to.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				showDatePickerDialog();
 				isFromdate = false;
 			}
 		});
}
   /**
    * Starts GetTask only when a network is reported and otherwise shows a toast, leaving the list
    * empty. The catch covers only exceptions thrown while creating or starting the task, not those
    * raised inside it.
    */
   public void ParseData()
   {
	   if(isNetworkAvailable())
       {
       try
       {
       	 GetTask task1 = new GetTask(EditOrdersStatus_Dist_SS.this);
                 task1.execute();
               }
           catch (Exception e)
           {
        	  
           }
       }
   else
   {
   	Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
   }
   }
   /**
    * Returns true whenever an active network is reported, without checking that it is actually
    * connected.
    */
   private boolean isNetworkAvailable() 
   {	
	   ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
         NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         return activeNetworkInfo != null;
}
/**
 * Runs on GetTask's worker thread. It streams the pending-order XML from pendingorderurl and
 * appends the trimmed text of each known child tag to its list, but only while inside an order
 * element. Errors are printed and swallowed, so whatever was parsed before the failure is kept.
 */
private void parseorder(){

    try 
    {
    	try {	
        	// Fresh lists on every call, so a reload does not append to the previous results.
        	prodid =new ArrayList<String>();
    		qty =new ArrayList<String>();
    		orderid =new ArrayList<String>();
    		dlrid =new ArrayList<String>();
    		dlrname =new ArrayList<String>();
    		orderdate =new ArrayList<String>();
    		status =new ArrayList<String>();
    		amount =new ArrayList<String>();
    		orderidArr =new ArrayList<String>();
    		submitorderArr =new ArrayList<String>();
    		price =new ArrayList<String>();
            String orderID = null, date=null,qty1=null,prodid1=null,dlrid1 = null,status1 = null,amount1=null,price1=null;
          	URL url=new URL(pendingorderurl);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            // A null stream from getInputStream stops the parse in one of the catch blocks below,
            // leaving every list empty.
            xpp.setInput(getInputStream(url), "UTF-8");
            // Set at the start of an order element and cleared at its end, so tags with the same
            // names outside an order are ignored.
            boolean insidetag = false;
          
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG)
                {  
                	// Tag names are compared ignoring case, so "OrderId" and "orderid" both match.
                	if (xpp.getName().equalsIgnoreCase("order"))
                    {
                        insidetag = true;
                       
                    }
                   else if (xpp.getName().equalsIgnoreCase("productid"))
                    {
                      if (insidetag)
                      {
                    	 // nextText returns the element's text and leaves the parser on its
                    	 // END_TAG, which the next() at the bottom of the loop then moves past.
                    	 prodid1 = xpp.nextText();
                    	 prodid.add(prodid1.trim());
                      }
                    }
                    
                   else if (xpp.getName().equalsIgnoreCase("qty"))
                    {
                      if (insidetag)
                      {
                    	  qty1 = xpp.nextText();
                    	 qty.add(qty1.trim());
                      }
                    }
                   else if (xpp.getName().equalsIgnoreCase("price"))
                   {
                     if (insidetag)
                     {
                   	  price1 = xpp.nextText();
                   	 price.add(price1.trim());
                     }
                   }
                
                   else if (xpp.getName().equalsIgnoreCase("orderid"))
                    {
                      if (insidetag)
                      {
                    	  orderID = xpp.nextText();
                        orderid.add(orderID.trim());
                      }
                    }
                   else if (xpp.getName().equalsIgnoreCase("dealerid"))
                    {
                      if (insidetag)
                      {
                    	  dlrid1 = xpp.nextText();
                        dlrid.add(dlrid1.trim());
                      }
                    }
                   else if (xpp.getName().equalsIgnoreCase("orderdate"))
                    {
                      if (insidetag)
                      {
                    	  date = xpp.nextText();
                         orderdate.add(date.trim());
                      }
                    }
                   
                   else if (xpp.getName().equalsIgnoreCase("status"))
                    {
                      if (insidetag)
                      {
                    	  status1 = xpp.nextText();
                         status.add(status1.trim());
                      }
                    }
                   else if (xpp.getName().equalsIgnoreCase("amount"))
                    {
                      if (insidetag)
                      {
                    	  amount1 = xpp.nextText();
                         amount.add(amount1.trim());
                      }
                    }
                }
                else if(eventType == XmlPullParser.END_TAG)
                {
                    if (xpp.getName().equalsIgnoreCase("order"))
                    {
                        insidetag = false;
                    }
                   
                }
                eventType = xpp.next();
            }
       

            
    }
    catch (MalformedURLException e) 
    {
        e.printStackTrace();
    } 
    catch (XmlPullParserException e) 
    {
        e.printStackTrace();
    } 
    catch (IOException e) 
    {
        e.printStackTrace();
    } 
    }
  catch (Exception e)
         {
         	// Catches anything the three handlers above do not, such as runtime exceptions, with
         	// only a console message.
         	System.out.println("Please check your Internet Connection");
         }
}
/**
 * Runs on the UI thread after GetTask. It loops over prodid and reads the other lists with the
 * same index, so each of them needs at least as many entries as prodid. For each order it builds a
 * name, a header line and a product block, then binds all three through SimpleAdapter.
 */
public void displaylist()
{
	 product = new ArrayList<String>();
	 prodname = new ArrayList<String>();
	 orderline2 = new ArrayList<String>();
	 // Only a notice: the loop and adapter still run, giving an empty list.
	 if(orderid.size() ==0 )
	 {
		 Toast("No record found");
	 }
  for(int i=0;i<prodid.size();i++)
  {
	  sb = new StringBuilder();
	  sb1 = new StringBuilder();
 if(module.equals("distributor"))
  {   
	 // dlrname is not cleared here and grows with each displaylist call. It only lines up with
	 // positions because parseorder recreates it first.
	 dlrname.add(get1stString(db.fetchAName("dealertable", "dlrname", "dlrid", dlrid.get(i)),"Dealer N/A"));
 }else if(module.equals("ss"))
  {   
	 dlrname.add(get1stString(db.fetchAName("distributortable", "distributorname", "distributorid", dlrid.get(i)),"Distributor N/A")); 
 }
 // Example: orderid 15 produces "Order No.15  Dt. " followed by that order's orderdate text.
 orderline2.add("Order No."+orderid.get(i)+"  Dt. "+orderdate.get(i));
 // Orders with several products carry comma-separated productid, qty and price values aligned by
 // position. Example: "3,9", "2,5" and "10,20" give the lines "A - 2 - 10" and "B - 5 - 20" and a
 // prodname of "A,B", where A and B are the names looked up for 3 and 9.
 if(prodid.get(i).contains(",")){
		String[] prodidArr = prodid.get(i).split(",");
		String[] qtyArr = qty.get(i).split(",");
		String[] priceArr = price.get(i).split(",");
		for(int j=0;j<prodidArr.length;j++){
			// get1stString keeps the first name found for the id, or "Product N/A" when the local
			// table has no match.
			String productname =get1stString(db.fetchAName("subprodtable", "spname", "spid", prodidArr[j]),"Product N/A");
			sb.append(productname+" - "+qtyArr[j]+" - "+priceArr[j]+"\n");
            // Commas go only between names, so onItemClick can split prodname back into one name
            // per product id.
            if(j < (prodidArr.length-1)){
            	sb1.append(productname+",");
            }else{
            	sb1.append(productname);
            }
		}
	}else{
		String productname =get1stString(db.fetchAName("subprodtable", "spname", "spid", prodid.get(i)),"Product N/A");
		sb.append(productname+" - "+qty.get(i)+" - "+price.get(i));
		sb1.append(productname);
	}
 product.add(sb.toString());
 prodname.add(sb1.toString());
 }
 // orderline2 sets the row count, dlrname fills each row's first line and product goes to the
 // hidden title view.
 SimpleAdapter adapter = new SimpleAdapter(EditOrdersStatus_Dist_SS.this,orderline2, product,dlrname);
 list.setAdapter(adapter);

}
private void getDealerOrDistname() {
	for(int i=0;i<dlrid.size();i++){
		for(int j=0;j<dbDLRorDISTids.size();j++){
			if(dlrid.get(i).toString().equals(dbDLRorDISTids.get(j).toString())){
				dlrname.add(dbDLRorDISTnames.get(j));
			}else{
				dlrname.add(DealerOrDist());
			}
		}
	}
	
}
private String DealerOrDist() {
    String message = "";
	if(module.equals("distributor"))
	{
		message = "Dealer N/A";
		Toast("Please download all dealers");
	}
	else if(module.equals("ss"))
	{
		message = "Distributor N/A";
		Toast("Please download all distributors");
	}
	return message;
	
}
@Override
public boolean onCreateOptionsMenu(Menu menu) 
{
        // Inflate the menu; this adds items to the action bar if it is present.
	 MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.orderreporteditmenu, menu);
      return true;
  }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) 
   {
      boolean handled = true;
      switch (item.getItemId()) 
      {
        // Up starts the module's dashboard instead of finishing.
        case android.R.id.home:
	     	 Intent in=new Intent(EditOrdersStatus_Dist_SS.this,module.equals("ss")?Dashboard_ss.class:Dashboard_dist.class);
	         startActivity(in);
            break;
       
        // Posts the toggled order ids; with nothing toggled the post is still sent, without any
        // form fields.
        case R.id.update:
        	   if(isNetworkAvailable())
               {
               try
               {
               	 PostTask task = new PostTask(EditOrdersStatus_Dist_SS.this);
                   task.execute();
               }
                catch (Exception e)
                {
             	  
                }
               }
               else
              {
               	Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
              }
        	break;
        case R.id.menu_refresh:
        	// Restarts the activity, which re-reads the local ids and fetches the list from the
        	// server again.
        	refresh();
        	 break;
        
        default:
        	handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) 
   {
    // Consumes the hardware menu key so that pressing it does nothing here.
    if (keyCode == KeyEvent.KEYCODE_MENU) 
      {
       return true;
      }
       return super.onKeyUp(keyCode, event);
    } 
   /**
    * Returns null on IOException instead of throwing, so the caller receives a null stream rather
    * than an exception.
    */
   public InputStream getInputStream(URL url) 
    {
        try 
        {
            return url.openConnection().getInputStream();
        } 
        catch (IOException e) 
        {
            return null;
        }   
    }
	/**
	 * Returns the first entry, or the fallback text na when the list is empty, so a missing local
	 * record shows a label instead of failing.
	 */
	public String get1stString(ArrayList<String> product,String na)
	{
		String result;
		if (product.size()==0)
		{
			result = na;
		    }
		    else
		    {
		    	result = product.get(0).toString();	
		    }
		return  result;
		}
	public void Toast(String s)
	{
	Toast.makeText(getApplicationContext(), s,Toast.LENGTH_SHORT).show();	
	}
	public void showDatePickerDialog() {
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	/**
	 * Passes the tapped order to PartialDispatchOrder_Dist_SS, using position directly as the
	 * index into the parallel lists. Product ids, names, quantities and prices are split on commas
	 * into arrays whose entries correspond by position. distid is sent even in the ss module,
	 * where it is still empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent i = new Intent(getApplicationContext(),PartialDispatchOrder_Dist_SS.class);
    	i.putExtra("dealer", dlrname.get(position).toString());
    	i.putExtra("product", product.get(position).toString());
    	i.putExtra("amount", amount.get(position).toString());
    	i.putExtra("orderid", orderid.get(position).toString());
    	i.putExtra("prodids", prodid.get(position).split(","));
    	i.putExtra("prodnames", prodname.get(position).split(","));
    	i.putExtra("prodqtys", qty.get(position).split(","));
    	i.putExtra("prodprices", price.get(position).split(","));
    	i.putExtra("report", "report");
    	i.putExtra("distid", distid);
    	startActivity(i);
	}
	/**
	 * Opens on today's date and writes the chosen date as year-month-day text onto the from or to
	 * button.
	 */
	class DatePickerFragment extends DialogFragment implements
	        DatePickerDialog.OnDateSetListener {
		String datepicked;
		StringBuilder sb = new StringBuilder();;
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        return new DatePickerDialog(getActivity(),this, year, month, day);
	    }
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	       
	        sb.append(year);
	        sb.append('-');
	        // DatePicker months are zero-based, hence the +1, and one-digit values get a leading
	        // 0. Example: month 2 and day 5 produce "-03-05".
	        if((month+1)<10){
	        	sb.append(0);
	        	sb.append(month+1);
	        }else{
	        	sb.append(month+1);
	        }
	        sb.append('-');
	        if(day<10){
	        	sb.append(0);
	        	sb.append(day);
	        }else{
	        	sb.append(day);
	        }
	        datepicked = sb.toString();
	        // isFromdate is the flag set by whichever button opened the dialog.
	        if(isFromdate){
	        	from.setText(datepicked);
	        }else if(!isFromdate){
	        	to.setText(datepicked);
	        }
	        
	    }
	}
	/**
	 * Restarts the activity with the same intent; the new instance starts with empty lists and
	 * reloads the orders from the server.
	 */
	public void refresh()
	{
		Intent i = getIntent();
		finish();
		startActivity(i);
		
	}
	/**
	 * Sends each checked order as a group of four array-style form fields. Both distributorid[]
	 * and ssid[] are sent, and one of them keeps its initial empty value depending on the module.
	 * Any failure is logged and rethrown, so PostTask reports an error.
	 */
	public void postData() {
	    // Create a new HttpClient and Post Header

	    try {
	    	
	    	 URL url = new URL(editorderurl);
	         URLConnection connection = url.openConnection();

	         HttpURLConnection httpConnection = (HttpURLConnection) connection;
	    	
	        // Add your data
	    	HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url.toString());
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
	        // Example: with orderidArr holding 5 and 8 the form carries compid[], distributorid[],
	        // ssid[] and orderid[] twice each, one group per order.
	        for(int i=0;i<orderidArr.size();i++){
	        nameValuePairs.add(new BasicNameValuePair("compid[]", compid));
            nameValuePairs.add(new BasicNameValuePair("distributorid[]", distid));
            nameValuePairs.add(new BasicNameValuePair("ssid[]", ssid));
            nameValuePairs.add(new BasicNameValuePair("orderid[]", orderidArr.get(i)));
            System.out.print(orderidArr.get(i));
	        }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         		
         		// The response body is only printed, so PostTask counts the post as a success
         		// whenever no exception was thrown, whatever the server replies.
         		HttpResponse response = httpclient.execute(httppost);
         		String responsestr = EntityUtils.toString(response.getEntity());
         		System.out.println(responsestr);
	    } catch (Exception e) {
	        System.out.println("Post Exception :" + e);
	        throw new RuntimeException(e);
	    }
	}
	/**
	 * Shows one row per entry of its first list and reads the other two lists at the same
	 * position, so they must be at least as long.
	 */
	class SimpleAdapter extends BaseAdapter {

	    private Activity activity;
	    private ArrayList<String> namelist,titlelist,title1list;

	    private String type;
	    private LayoutInflater inflater=null;
	    StringBuilder sb = new StringBuilder();

	    public SimpleAdapter(Activity a, ArrayList<String> s,ArrayList<String> p,ArrayList<String> r) {
	        activity = a;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        namelist = s;
	        titlelist = p;
	        title1list = r;

	    }

	    /**
	     * Row count comes from namelist alone.
	     */
	    public int getCount() {
	        return namelist.size();
	    }

	    /**
	     * Returns the position rather than a data object.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        // Rows are recycled through convertView, so every piece of view state is set on each
	        // bind, not only when a row is inflated.
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.editorderrow, null);
	        }
	        click = 0;

	        final TextView name = (TextView)vi.findViewById(R.id.name);
	        final TextView title = (TextView)vi.findViewById(R.id.title);
	        ToggleButton toggle = (ToggleButton)vi.findViewById(R.id.toggle);
	        toggle.setTextOn("Delivered");
	        toggle.setTextOff("Pending");
	        // The first line is the dealer or distributor name and the second is the order header;
	        // the product block goes into title, which is hidden.
	        name.setText(title1list.get(position)+"\n"+namelist.get(position));
        	title.setText(titlelist.get(position));
        	title.setVisibility(View.GONE);
        	// The listener is replaced on every bind, and a reused row first shows whether its own
        	// order is queued. Toggling adds the id, and untoggling removes one occurrence of it.
        	toggle.setOnCheckedChangeListener(null);
        	toggle.setChecked(orderidArr.contains(orderid.get(position)));
        	toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// orderidArr.remove receives a String here, so it removes by value rather than
					// by index.
					String id =  orderid.get(position);
					if(isChecked){
						orderidArr.add(id);
					}else{
						orderidArr.remove(id);
					}
				}
			});

	        return vi;
	    }
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged(); 
		
		}

	}
	/**
	 * Shows a progress dialog, runs parseorder in the background, then on the UI thread dismisses
	 * the dialog and calls displaylist when the result is "success".
	 */
	class GetTask extends AsyncTask<Object, Void, String>
	{
	Context mContext;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	ProgressDialog mDialog = null;
	

	GetTask(Context context)
	{
mContext = context;
	}
	@Override
	protected void onPreExecute()
	{
	super.onPreExecute();
	mDialog = new ProgressDialog(mContext);
	mDialog.setMessage("Loading..........");
	mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) 
	{
	
		// Because parseorder catches its own exceptions, this nearly always becomes "success" even
		// when nothing loaded.
		String result = "error";
		
	        
	  try {
		  
	   parseorder();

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
	/**
	 * On "success" it rebuilds the list from the parsed data; otherwise it shows a toast and
	 * leaves the list unchanged.
	 */
	private void showlist(String result) {
	if (result.equals("success")) {
		displaylist();
	 }
	else {
		
		Toast("Connection Problem");
	}
	}

	}
	/**
	 * Shows a progress dialog, runs postData in the background, then restarts the activity on
	 * success or shows a toast on failure.
	 */
	class PostTask extends AsyncTask<Object, Void, String>
	{
	Context mContext;

	ProgressDialog mDialog = null;
	

	PostTask(Context context)
	{
mContext = context;
	}
	@Override
	protected void onPreExecute()
	{
	super.onPreExecute();
	mDialog = new ProgressDialog(mContext);
	mDialog.setMessage("Please wait....");
	mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) 
	{
	
		String result = "error";
		
	        
	  try {
		  // postData rethrows any failure as a RuntimeException, so a failed post leaves result as
		  // "error".
		  postData();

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
	if (result.equals("success")) {
		// Restarting the activity reloads the orders, so posted orders that are no longer pending
		// drop out of the list.
		refresh();
	 }
	else {
		
		Toast.makeText(getApplicationContext(), "Try again later", Toast.LENGTH_LONG).show();	
	}
	}

	}
}
