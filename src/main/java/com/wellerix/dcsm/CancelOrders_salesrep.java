/*
 * Lists a sales rep's orders, fetched as XML from a server for a chosen day or date range, and
 * lets pending orders be marked for cancellation and posted back. onCreate reads the employee,
 * company and distributor ids from the local database and builds the base report URLs. The
 * generate button completes reporturl, and ParseData runs GetTask, which fills parallel lists in
 * the background through parseorder and then builds the rows in displaylist on the main thread.
 * The row toggles add or remove order ids in orderidArr, and the update menu item runs PostTask,
 * which sends those ids through postData and reloads the list on success.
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

/**
 * Also serves as the list's item-click listener, which opens the details of the tapped order.
 */
public class CancelOrders_salesrep extends SherlockFragmentActivity implements AdapterView.OnItemClickListener{
	
	private static final int DATE_DIALOG_ID = 1;
	private ListView list;
	private TableRow row1;
	/**
	 * Parallel lists that are filled per load: the adapter and onItemClick read entry i of each as
	 * one order.
	 */
	private ArrayList<String>dlrid,dlrname,orderline2,status,amount;
    private ArrayList<String>prodid,product,qty,orderid,prodname,price,orderdate;
    /**
     * orderidArr holds the ids of orders whose cancel toggle is checked; postData sends exactly
     * these.
     */
    private ArrayList<String>orderidArr,submitorderArr;
    private String distid,compid;
	private String customreporturl ,dayreporturl,empid,reporturl,cancelorderurl;
	/**
	 * Static so that the static DatePickerFragment can write the picked date into from or to.
	 */
	static Button  from,to,generate;
	private  int year , month, day;
	public static String fromdate;
	/**
	 * Tells the date picker which button receives the picked date.
	 */
	static Boolean isFromdate =true;
	private ActionBar actionbar;
	DBAdapter db;
	SharedPreferences myPrefs;
    StringBuilder sb =new StringBuilder();
    StringBuilder sb1 =new StringBuilder();
    int click=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		list = (ListView)findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		row1=(TableRow)findViewById(R.id.row1);
		// The date-range row is hidden and takes no space.
		row1.setVisibility(View.GONE);
		from=(Button)findViewById(R.id.from);
		to=(Button)findViewById(R.id.to);
		generate=(Button)findViewById(R.id.generate);
		actionbar=getSupportActionBar();
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE); 

		// xml urls
		cancelorderurl = getResources().getString(R.string.cancelorderurl);
		db=new DBAdapter(this);	
		db.open();
		//read employee id
		Cursor c1 = db.fetchAllEmp();
		// Each employee row overwrites the previous one, so the last row wins; with no rows the
		// ids stay null and the URLs end in "?empid=null".
		if (c1.moveToFirst()){
		    do{
		      empid=c1.getString(c1.getColumnIndex("empid"));
		      compid=c1.getString(c1.getColumnIndex("compid"));
		      distid=c1.getString(c1.getColumnIndex("distid"));
		    }while(c1.moveToNext());
		   }
		// Base URLs that carry only empid; generate appends the date parameters before a load.
		customreporturl=getString(R.string.ordercustomurl)+"?empid="+empid;
        dayreporturl=getString(R.string.orderdayurl)+"?empid="+empid;
		
        from.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				showDatePickerDialog();
				// The flag is set after the dialog is shown, but onDateSet only runs once the user
				// confirms, so the flag is already in place by then.
				isFromdate=true;
			}
				
		});
		to.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				showDatePickerDialog();
				isFromdate=false;
			}
				
		});
        generate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Picked dates are formatted as yyyy-MM-dd, so a "-" marks a button that holds a
                // date. Both sides of the single & are evaluated, which gives the same result as
                // &&.
                if(from.getText().toString().contains("-")&to.getText().toString().contains("-"))
                {
                    reporturl=customreporturl+"&fromdate="+from.getText().toString()+"&todate="+to.getText().toString();
                    ParseData();
                    Toast("Order from "+from.getText().toString()+" to "+to.getText().toString());
                    actionbar.setSubtitle("From "+from.getText().toString()+" to "+to.getText().toString());
                }
				else if(from.getText().toString().contains("-")|to.getText().toString().contains("-"))
				{
					// Only one of the buttons holds a date in this branch, so the single-day URL
					// with orderdate is used instead of the range URL.
					reporturl=dayreporturl+"&orderdate="+from.getText().toString()+to.getText().toString();
					ParseData();
					Toast("Order of "+from.getText().toString()+to.getText().toString());
					actionbar.setSubtitle("Of "+from.getText().toString()+to.getText().toString());
				}
				else
					Toast("Please select any date");
					
				
			}
				
		});
	}
	
	/**
	 * GetTask reads reporturl, so it must be set first; a refresh before any generate gives new
	 * URL(null), whose MalformedURLException ends as "error".
	 */
	public void ParseData()
	{
		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_LONG).show();
		} else {
			try {
				new GetTask(this).execute();// Executing Async Task
			} catch (Exception e) {
			}
		}	

	}
	
	/**
	 * Counts the device as online whenever the system reports an active network; the result only
	 * decides whether a task is started.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo!=null;
	}
	
	/**
	 * Loads the report off the main thread and then shows it or clears it, depending on the status
	 * string that doInBackground returns.
	 */
	class GetTask extends AsyncTask<Object, Void, String> {
		Context mContext;
		ProgressDialog mDialog = null;

		GetTask(Context context) {
			mContext = context;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is tied to the activity passed in, so it must be dismissed in
			// onPostExecute on every path.
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Loading..........");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			// parseorder logs its exceptions and passes them on, so a failed load returns "error".
			String status = "error";
			try {
				parseorder();
			    status = "success";
			} catch (Exception e) {
			}	
			return status;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
            // Runs on the main thread, so it is the point where the list view may be touched.
            showlist(result);
		}
		
		private void showlist(String result) {
			if (result.equals("success")) {
					displaylist();
			} else {
				// the lists were reset by the failed load, so the old rows are cleared too
				list.setAdapter(null);
				Toast("Connection Problem");
			}
		}

	}//Async Task Ends
	
	
	/**
	 * Creates fresh lists at the start of every load, which drops earlier rows and also clears any
	 * checked ids in orderidArr.
	 */
	private void parseorder() {
		try {
	         prodid= new ArrayList<String>();
	         qty= new ArrayList<String>();
	         orderid= new ArrayList<String>();
	         dlrid= new ArrayList<String>();
	         dlrname= new ArrayList<String>();
	         orderdate= new ArrayList<String>();
			 status= new ArrayList<String>();
			 amount = new ArrayList<String>();
			 orderidArr= new ArrayList<String>();
	         submitorderArr= new ArrayList<String>();
	         price=new ArrayList<String>();
			URL url;
			boolean insideItem = false;
			url = new URL(reporturl);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp=factory.newPullParser();
			// getInputStream returns null when the connection fails, and the parser then fails
			// with its own exception, which is passed on as an error.
			xpp.setInput(getInputStream(url), "UTF-8");
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Field tags count only while inside an order element, so tags with the same
					// name elsewhere in the document are skipped.
					if (xpp.getName().equalsIgnoreCase("order")) {
						insideItem = true;
					}else if (xpp.getName().equalsIgnoreCase("productid")) {
						if (insideItem)
							prodid.add(xpp.nextText().trim());
					}else if (xpp.getName().equalsIgnoreCase("qty")) {
						if (insideItem)
							qty.add(xpp.nextText().trim());
				    }else if (xpp.getName().equalsIgnoreCase("orderid")) {
				    	if (insideItem)
							orderid.add(xpp.nextText().trim());
					}else if (xpp.getName().equalsIgnoreCase("dealerid")) {
				    	if (insideItem)
				    		dlrid.add(xpp.nextText().trim());
					}else if (xpp.getName().equalsIgnoreCase("orderdate")) {
				    	if (insideItem)
				    		orderdate.add(xpp.nextText().trim());
					}else if (xpp.getName().equalsIgnoreCase("status")) {
				    	if (insideItem)
				    		status.add(xpp.nextText().trim());
					}else if (xpp.getName().equalsIgnoreCase("amount")) {
				    	if (insideItem)
				    		amount.add(xpp.nextText().trim());
					}

				}else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("order")) {
						insideItem = false;
				}
				eventType = xpp.next();
			}//While Eventtype end
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch(Exception e){
			// Any other failure is logged and passed on, so the task reports an error and no
			// partly filled lists are shown.
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}
	
	
	 /**
	  * Builds the display strings from the parsed lists: a dealer label per order and a product
	  * summary kept for the details screen.
	  */
	 public void displaylist(){
		  prodname= new ArrayList<String>();
		  orderline2 = new ArrayList<String>();

			// The toast only informs; with no orders the loop runs zero times and an empty adapter
			// is still set.
			if(orderid.size()==0)
				Toast("No record found");
			// Loops over prodid and reads the other lists at the same index, so each must have at
			// least as many entries as prodid.
			for(int i=0;i<prodid.size();i++)
		    {
			    sb =new StringBuilder();
			    // Appends to the dlrname list built by parseorder; a dealer missing locally gives
			    // "Dealer N/A (Order No.15)" for order 15.
			    dlrname.add(get1stString(db.fetchAName("dealertable","dlrname", "dlrid",dlrid.get(i)),"Dealer N/A")+" (Order No."+orderid.get(i)+")");
		        orderline2.add("Dt. "+orderdate.get(i)+" ("+status.get(i)+")");
		        // Several products arrive as comma-joined ids with matching quantities: prodid
		        // "3,7" and qty "2,5" give two lines, "name3 - 2" and "name7 - 5".
		        if(prodid.get(i).contains(","))
				{
					String getprodidArr[]=prodid.get(i).split(",");
					String getqtyArr[]=qty.get(i).split(",");
					for(int j=0;j<getprodidArr.length;j++)
					 sb.append(get1stString(db.fetchAName("subprodtable","spname", "spid",getprodidArr[j]),"Product N/A")+" - "+getqtyArr[j]+"\n");
				}else
				  sb.append(get1stString(db.fetchAName("subprodtable","spname", "spid",prodid.get(i)),"Product N/A")+" - "+qty.get(i));
				prodname.add(sb.toString());
		    }
		
	    // Argument order matters: dealer labels become namelist and set the row count, date lines
	    // the titles, and amounts and statuses the rest.
	    SimpleAdapter adapter = new SimpleAdapter(this, dlrname, orderline2,amount,status);
		list.setAdapter(adapter);	
		
	}
	
	@Override
	  public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	    com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.orderreporteditmenu, menu);
	    return true;
	  }
	
	@  Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retValue = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// The home button opens the dashboard as a new activity.
	    	startActivity(new Intent(this,Dashboard_salesrep.class));
	    	break;
	    case R.id.menu_refresh:
	    	// Reloads with the last reporturl built by generate.
	    	ParseData();
	    	break;
	    // Posts the checked order ids and reloads when the post succeeds.
	    case R.id.update:
	    	// call AsyncTask to perform network operation on separate thread
	    	if (!isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						"Please check internet connection", Toast.LENGTH_LONG).show();
			} else {
				try {
					new PostTask(this).execute(); // Executing Async Task
				} catch (Exception e) {
				}
			}
	    	break;
	    default:
	      retValue = super.onOptionsItemSelected(item);
	    }
	    return retValue;
	  }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	   // Swallowing the key-up of the hardware menu key keeps it from opening the menu here.
	   if (keyCode == KeyEvent.KEYCODE_MENU) 
	   {
		return true;//consumes menu event
	   }
	   return super.onKeyUp(keyCode, event);

	}
	
	 
	/**
	 * Catches the IOException and returns null, so the caller gets a null stream instead of an
	 * exception.
	 */
	public InputStream getInputStream(URL url) {
		InputStream is = null;				
		try {
			is = url.openConnection().getInputStream();
		} catch (IOException e) {           
		}
		return is;
	}

	
	/**
	 * Returns the first result or the fallback: an empty list with "Product N/A" gives "Product
	 * N/A".
	 */
	public String get1stString(ArrayList<String> result,String na){
		String s;
		if(result.size()==0)
			s=na;
		else
			s=result.get(0).toString();
		return s;
	}
	
	
	public void Toast(String s)
	{
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each call creates a new fragment, so every pick starts with an empty builder.
	 */
	public  void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
	
	/**
	 * Static and holding no reference to the activity, so it writes through the static buttons and
	 * the isFromdate flag.
	 */
	public static class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {
		
		 StringBuilder sb =new StringBuilder();
		  String datepicked;
		
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
       
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        
		/**
		 * month is zero-based, so one is added; both parts are zero-padded to two digits, so month
		 * index 2 and day 5 give year-03-05.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) { 
			
	    	sb.append(year);
			sb.append('-');
			if(month+1<10){
			sb.append(0);
			sb.append(month + 1);}
			else
			sb.append(month + 1);
			sb.append('-');
			if(day<10){
			sb.append(0);
			sb.append(day);}
			else
			  sb.append(day);
			  datepicked=sb.toString();
			  // The flag was set by whichever button opened the picker.
			  if(isFromdate){
				  from.setText(datepicked);
			  }else if(!isFromdate)
			  {
					  to.setText(datepicked);
			  }
		}
    }
	/**
	 * position indexes dlrname, prodname and amount alike, which holds because they were all
	 * filled for the list now shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i=new Intent(getApplicationContext(),OrderDetails.class);
			i.putExtra("dealer", dlrname.get(position).toString());
			i.putExtra("product", prodname.get(position).toString());
			i.putExtra("amount", amount.get(position).toString());
			i.putExtra("report", "report");
			startActivity(i);    
	}
	
	/**
	 * Binds four parallel lists to rows, with a cancel toggle on pending orders whose checked
	 * state is mirrored in orderidArr.
	 */
	class SimpleAdapter extends BaseAdapter {
    	private Activity activity;
    	private ArrayList<String> titlelist;
    	private ArrayList<String> title1list;
    	private ArrayList<String> namelist;
    	private ArrayList<String> statuslist;
        private String type;
    	private LayoutInflater inflater = null;
    	StringBuilder sb =new StringBuilder();
        
     public SimpleAdapter(Activity a, ArrayList<String> namelist,ArrayList<String> titlelist,ArrayList<String> title1list,ArrayList<String> statuslist) {
            activity = a;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.namelist=namelist;
            this.titlelist=titlelist;
            this.title1list=title1list;
            this.statuslist=statuslist;
            
        }
        
        

		/**
		 * The row count comes from namelist alone; the other lists are read at the same positions.
		 */
		public int getCount() {
			return namelist.size();
		}

		/**
		 * Returns the position itself, not the row data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

	
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
        	
        		 // Rows are recycled, so the visibility, checked state and listener below are reset on
        		 // every bind so an old row's state does not carry over.
        		 if(convertView==null)
   			     vi = inflater.inflate(R.layout.editorderrow, null);
        		 click=0;

   		     TextView name = (TextView)vi.findViewById(R.id.name);
  		     TextView title = (TextView)vi.findViewById(R.id.title);
  		     ToggleButton toggle = (ToggleButton)vi.findViewById(R.id.toggle);
  		     // The toggle is hidden by default and shown only when the status contains "pending",
  		     // ignoring case.
  		     toggle.setVisibility(View.GONE);
  		     toggle.setTextOn("Cancel");
  		     toggle.setTextOff("Cancel");
  		     
  		     name.setText(namelist.get(position)+"\n"+titlelist.get(position));
  		     title.setText("Amount: "+title1list.get(position));
         	
  		     //get pending orders
         	 if(statuslist.get(position).toString().toLowerCase().contains("pending"))
         		 toggle.setVisibility(View.VISIBLE);
         	 
        	 // The old listener is removed first so that restoring the checked state does not add
        	 // or remove ids.
        	 toggle.setOnCheckedChangeListener(null);
        	 // a reload refills orderid in the background while these rows still show
        	 toggle.setChecked(position < orderid.size() && orderidArr.contains(orderid.get(position)));
        	 // The listener keeps the row's position and looks up orderid only when the user flips
        	 // the toggle.
        	 toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				String id=orderid.get(position);
                        if (isChecked) {
                        	// A change from off to on adds the id, and the matching change back
                        	// removes one copy of it.
                        	orderidArr.add(id);
              		    } else {           		    	
              		    	orderidArr.remove(id);
              		    }
              		 
    			}
    	     });
			return vi;
		}
		
		@Override
	    public void notifyDataSetChanged() { 
	           super.notifyDataSetChanged();
	    }	
}
	
	
	/**
	 * Sends one compid[], distributorid[] and orderid[] triple per checked order, so two checked
	 * orders give six form pairs.
	 */
	@SuppressWarnings("deprecation")
	public void postData() {
		try{
		   HttpURLConnection urlConnection;	
		   URL url = new URL (cancelorderurl);
		   URLConnection connection = url.openConnection();
		   urlConnection = (HttpURLConnection) connection;
		// Create a new HttpClient and Post Header
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url.toString());
	   // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        // With nothing checked the form is empty and the post is still made.
        for(int i=0;i<orderidArr.size();i++)
        {
        	nameValuePairs.add(new BasicNameValuePair("compid[]", compid));
        	nameValuePairs.add(new BasicNameValuePair("distributorid[]", distid));
            nameValuePairs.add(new BasicNameValuePair("orderid[]", orderidArr.get(i)));
            System.out.print(orderidArr.get(i));
        }
	    		    	               
	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	    // Execute HTTP Post Request
	    HttpResponse response = httpclient.execute(httppost);	   	
	    // The response body is only printed; success means that no exception was thrown.
	    String responsestr = EntityUtils.toString(response.getEntity());
		System.out.println(responsestr);	    			
		
	 } 
	 catch(Exception e)
	  {
	    System.out.println("Post Exception :"+e);
	    // Passed on so that PostTask returns "error" and shows "Try again later".
	    throw new RuntimeException(e);
	   }
	 
	}
	
	/**
	 * Posts the cancellations off the main thread and then reloads the report or shows a retry
	 * message.
	 */
	class PostTask extends AsyncTask<Object, Void, String> {
		Context mContext;
		ProgressDialog mDialog = null;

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
			// Stays "error" unless postData returns normally.
			String status = "error";
			try {
				// postData logs its exceptions and passes them on, so a failed post reports an
				// error.
				postData();
			    status = "success";
			} catch (Exception e) {
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			// Runs on the main thread after the dialog is dismissed.
			showlist(result);
		}
		private void showlist(String result) {
			if (result.equals("success")) {
			   // The reload recreates orderidArr, so the posted selections are cleared.
			   ParseData();
			} else {
				Toast.makeText(getApplicationContext(),
						"Try again later", Toast.LENGTH_LONG).show();
			}
		}
	}//Async Task Ends	

	
}
