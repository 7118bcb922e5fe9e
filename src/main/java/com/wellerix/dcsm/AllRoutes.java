/*
 * Lists routes and lets the user filter them by working day, then opens a dealer screen for the
 * tapped route. onCreate reads company, branch and user ids from the local table picked by the
 * stored module, and fetchDBRoute either loads routes from the cached route table or starts
 * GetTask, which downloads an XML route feed in the background. Parsed values live in parallel
 * lists indexed by route; displaylist shows them and writes them back to the cache. The action-bar
 * day list copies matching entries into the S-prefixed lists, which onItemClick reads whenever
 * they hold a route. A preference flag records whether the cache holds a complete download.
 */
package com.wellerix.dcsm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AllRoutes extends SherlockActivity implements
		AdapterView.OnItemClickListener, ActionBar.OnNavigationListener {
    private ListView list;
    /**
     * Parallel lists: index i in every one of them describes the same route. They are filled
     * either by parseroute from the feed or by DisplayDBroutes from the cache.
     */
    private ArrayList<String> routeid;
    private ArrayList<String> routedistid;
    private ArrayList<String> routename;
    private ArrayList<String> routedesc;
    private ArrayList<String> visitday;
    private ArrayList<String> routetitle;
    private ArrayList<String> routedistname;
    private ArrayList<String> routeempid;
    /**
     * Base address chosen in onCreate by module; parseroute appends the branch and company query
     * to it.
     */
    private String routeurl = "";
    /**
     * These ids default to "0" and keep that value when the module's local table has no rows.
     */
    private String compid = "0";
    private String empid = "0";
    private String distid="0";
    private String branchid = "0";
    DBAdapter db;
    Bundle extras;
    private String days[] = new String[7];

    /**
     * Subset of the parallel lists whose visit day matches the selected navigation item, rebuilt
     * on every selection with the same index pairing.
     */
    private ArrayList<String> Srouteid;
    private ArrayList<String> Sroutedistname;
    private ArrayList<String> Sroutedistid;
    private ArrayList<String> Srouteempid;
    private ArrayList<String> Sroutename;
    private ArrayList<String> Sroutedesc;
    private ArrayList<String> Svisitday;
    private ArrayList<String> Sroutetitle;
    private Boolean selectday = false;
	private ActionBar actionbar;
	SharedPreferences myPrefs;
	String module = "";
	/**
	 * Index into the working-day list, read from the intent extra "today"; Bundle.getInt gives 0
	 * when the extra is missing.
	 */
	int today = 0;
	Cursor c1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        list = (ListView) findViewById(R.id.listView1);
        actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The same preferences hold the module name and the "allroutetable" cache flag written by
		// insertRoute.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");
		db = new DBAdapter(this);
		db.open();
		/* get data from intent */
		extras = getIntent().getExtras();
		if (extras != null) {
			today = extras.getInt("today");
		}
		// Only salesrep and distributor set a URL. Any other module leaves routeurl empty, so the
		// URL built in parseroute has no host.
		if (module.equals("salesrep")) {
			c1 = db.fetchAllEmp();
			// Each row overwrites the ids, so when the table holds several rows the last one wins.
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					empid = c1.getString(c1.getColumnIndex("empid"));
					branchid = c1.getString(c1.getColumnIndex("branch"));
				} while (c1.moveToNext());
			}
			routeurl = getString(R.string.allrouteurl);
		} else if (module.equals("distributor")) {
			c1 = db.fetchAlldistdetail();
			// Same last-row-wins loop as above, reading the distributor's id instead of the
			// employee's.
			if (c1.moveToFirst()) {
				do {
					compid = c1.getString(c1.getColumnIndex("compid"));
					distid = c1.getString(c1.getColumnIndex("distributorid"));
					branchid = c1.getString(c1.getColumnIndex("branchid"));
				} while (c1.moveToNext());
			}
			routeurl = getString(R.string.allrouteurldist);
		}
        
		// Position 0 of this array is the entry that onNavigationItemSelected treats as matching
		// every route.
		days = getResources().getStringArray(R.array.workingdays);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
				AllRoutes.this, R.layout.listrow2, R.id.title,
				getResources().getStringArray(R.array.workingdays));
		
			actionbar.setListNavigationCallbacks(adapter2, AllRoutes.this);
		
		// This is set before the routes are loaded, so the callback may fire before the route
		// lists exist, while routeid is still null.
		actionbar.setSelectedNavigationItem(today);
        fetchDBRoute();
        list.setOnItemClickListener(this);
    }

    public void fetchDBRoute() {
        // The cursor is used for its row count and to drive the loop below; DisplayDBroutes reads
        // whole columns itself.
        Cursor c = db.fetchAllRoutefromAllRoute();
        // Team routes share the table: rows that they filled are downloaded again.
        if (c.getCount() == 0 | !myPrefs.getString("allroutetable", "").equals("all")) {
        	refresh();
        } else {
            if (c.moveToFirst()) {
                do {
                    // DisplayDBroutes reads complete columns rather than the current row, so every
                    // pass rebuilds the same lists.
                    DisplayDBroutes(c);
                } while (c.moveToNext());
            }
        }
        
    }

    public void DisplayDBroutes(Cursor c) {
        routeid = new ArrayList<String>();
        routename = new ArrayList<String>();
        routedesc = new ArrayList<String>();
        visitday = new ArrayList<String>();
        routetitle = new ArrayList<String>();
        routedistid = new ArrayList<String>();
        routedistname = new ArrayList<String>();
        routeempid = new ArrayList<String>();

        routeid = db.fetchColumn("allroutetable", "routeid");
        routename = db.fetchColumn("allroutetable", "routename");
        routedesc = db.fetchColumn("allroutetable", "routedesc");
        visitday = db.fetchColumn("allroutetable", "routeday");
        routedistid = db.fetchColumn("allroutetable", "routedistid");
        routedistname = db.fetchColumn("allroutetable", "routedistname");
        routeempid = db.fetchColumn("allroutetable", "routeempid");
        // Titles are built by index, which relies on routename and routedesc being at least as
        // long as routeid.
        for (int i = 0; i < routeid.size(); i++) {
            routetitle.add(routename.get(i) + "\n" + routedesc.get(i));
        }
        // No day filter is applied here, so the whole cache is shown until a navigation item is
        // picked.
        SimpleAdapter adapter = new SimpleAdapter(AllRoutes.this, routename,
                routedesc, routedesc, "bill");
        list.setAdapter(adapter);

    }

    public void insertRoute() {
        // Writes one row per parsed route, taking index j from every list, so each list must be at
        // least as long as routeid.
        for (int j = 0; j < routeid.size(); j++) {
            db.allroute_insert(routeid.get(j).toString(),
                    routename.get(j).toString(), routedesc.get(j).toString(),
                    visitday.get(j).toString(), routedistid.get(j).toString(),
                    routedistname.get(j).toString(), routeempid.get(j)
                            .toString());
        }
        // commit writes synchronously. The "all" flag lets the next fetchDBRoute trust the cache
        // instead of downloading.
        myPrefs.edit().putString("allroutetable", "all").commit();
    }

    public void ParseData() {

        // Without a network only a toast is shown, and the list keeps whatever it displayed
        // before.
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(),
                    "Please check internet connection", Toast.LENGTH_LONG)
                    .show();
        } else
            try{
        	
            // GetTask shows a progress dialog, runs parseroute off the main thread and hands the
            // outcome back to displaylist or finish.
            new GetTask(this).execute();
            }catch(Exception e){
            	
            }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // Only the presence of an active network is checked, not whether it is actually connected.
        return activeNetworkInfo != null;
    }

    private void parseroute() {
        try {

            // Fresh lists are created on every download, so a refresh never appends to routes from
            // an earlier run.
            routeid = new ArrayList<String>();
            routename = new ArrayList<String>();
            routedesc = new ArrayList<String>();
            visitday = new ArrayList<String>();
            routetitle = new ArrayList<String>();
            routedistid = new ArrayList<String>();
            routeempid = new ArrayList<String>();
            routedistname = new ArrayList<String>();

            URL url;

            // With branchid "4" and compid "7" the query becomes "?branchid=4&compid=7"; the
            // employee and distributor ids are not sent.
            url = new URL(routeurl
                    + "?branchid=" + branchid + "&compid="
                    + compid);
            // (create a new pull parser)
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            // (set the input source)
            xpp.setInput(getInputStream(url), "UTF-8");
            // ready to go retrieve the values using
            // XmlPullParser.getEventType(), XmlPullParser.next(),
            // XmlPullParser.getName(), XmlPullParser.getText()
            int eventType = xpp.getEventType();
            // Child tags count only while inside a route element, so matching names elsewhere in
            // the feed are ignored.
            boolean insideItem = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names are compared ignoring case, so "Route" and "ROUTE" both open an
                    // item.
                    if (xpp.getName().equalsIgnoreCase("route")) {
                        insideItem = true;
                    } else if (xpp.getName().equalsIgnoreCase("routeid")) {
                        // nextText reads the element's text and moves the parser to its end tag,
                        // so the following next call continues after the element.
                        if (insideItem)
                            routeid.add(xpp.nextText().trim());
                    } else if (xpp.getName().equalsIgnoreCase("routename")) {
                        if (insideItem) {
                            routename.add(xpp.nextText().trim());
                        }
                    } else if (xpp.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            routedesc.add(xpp.nextText().trim());
                        }
                    } else if (xpp.getName().equalsIgnoreCase("day")) {
                        if (insideItem) {
                            visitday.add(xpp.nextText().trim()); // extract
                            // day for
                            // which
                            // defined
                            // route
                        }
                    } else if (xpp.getName()
                            .equalsIgnoreCase("distributorid")) {
                        if (insideItem)
                            routedistid.add(xpp.nextText().trim());
                    } else if (xpp.getName().equalsIgnoreCase(
                            "distributorname")) {
                        if (insideItem)
                            routedistname.add(xpp.nextText().trim());
                    } else if (xpp.getName().equalsIgnoreCase("empid")) {
                        if (insideItem)
                            routeempid.add(xpp.nextText().trim());

                    }

                } else if (eventType == XmlPullParser.END_TAG
                        && xpp.getName().equalsIgnoreCase("route")) {
                    // Closing the route element stops collection until the next route starts.
                    insideItem = false;
                }

                eventType = xpp.next(); // move to next element
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            // Every failure is wrapped and rethrown, so doInBackground sees it and keeps its
            // "error" result.
            throw new RuntimeException(e1);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e) {
            System.out.println("Please check your Internet Connection");
            throw new RuntimeException(e);
        }

    }

    public void displaylist() {
        // This must run after parseroute has filled the lists. Each index pairs the name and
        // description of the same route only if the feed gave every route both tags.
        for (int i = 0; i < routeid.size(); i++) {
            routetitle.add(routename.get(i) + "\n" + routedesc.get(i));
        }
        SimpleAdapter adapter = new SimpleAdapter(AllRoutes.this, routename,
                routedesc, routedesc, "bill");
        list.setAdapter(adapter);
        // Reapplies the selected day filter to the new data, replacing the unfiltered adapter set
        // just above.
        onNavigationItemSelected(actionbar.getSelectedNavigationIndex(), 0);
        // The old rows are deleted before insertRoute, so the cache never holds two copies of a
        // route.
        db.deleteAllRoutefromAllRoute();
        insertRoute();

    }

    public void onItemClick(AdapterView<?> adapter, View v, int position,
            long arg3) {
        Intent i = new Intent(getApplicationContext(), Dealers.class);
        // A non-empty filtered list means the screen shows filtered routes, so position indexes
        // the S lists; otherwise it indexes the full lists.
        if (Srouteid.size() > 0) {
            i.putExtra("routeid", Srouteid.get(position).toString());
            i.putExtra("distid", Sroutedistid.get(position).toString());
            i.putExtra("distname", Sroutedistname.get(position).toString());
            i.putExtra("empid", Srouteempid.get(position).toString());
        } else {
            i.putExtra("routeid", routeid.get(position).toString());
            i.putExtra("distid", routedistid.get(position).toString());
            i.putExtra("distname", routedistname.get(position).toString());
            i.putExtra("empid", routeempid.get(position).toString());
        }
        // Tells Dealers that it was opened from the all-routes screen.
        i.putExtra("alldealer", true);
        startActivity(i);
    }

    public InputStream getInputStream(URL url) {
        InputStream in_stream = null;
        try {
            // An IOException yields null, and setInput then fails. parseroute rethrows that
            // failure, so the task reports "error".
            in_stream = url.openConnection().getInputStream();
        } catch (IOException e) {

        }
        return in_stream;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
        // The inflated menu includes menu_refresh, which onOptionsItemSelected turns into a new
        // download.
        return super.onCreateOptionsMenu(menu);
    }

    public void refresh() {
        // The cached table is cleared by displaylist once the download has succeeded.
        ParseData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean res = true;
    	Intent i = null;
    	switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Starts a download without clearing the list; the cache is replaced only when the
			// download succeeds.
			refresh();
			break;
		case android.R.id.home:
			// The home button opens the dashboard that belongs to the stored module name.
			if (module.equals("salesrep"))
				i = new Intent(this, Dashboard_salesrep.class);
			else if (module.equals("distributor"))
				i = new Intent(this, Dashboard_dist.class);
			else if (module.equals("dealer"))
				i = new Intent(this, Dashboard_dealer.class);
			else if (module.equals("promoter"))
				i = new Intent(this, Dashboard_promoter.class);
			else if (module.equals("ss"))
				i = new Intent(this, Dashboard_ss.class);
			startActivity(i);
			
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
    	return res;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Returning true consumes the hardware menu key, so the default menu handling does
                // not run on key up.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void Toast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        selectday = true;

        Srouteid = new ArrayList<String>();
        Sroutename = new ArrayList<String>();
        Sroutedesc = new ArrayList<String>();
        Svisitday = new ArrayList<String>();
        Sroutetitle = new ArrayList<String>();
        Sroutedistid = new ArrayList<String>();
        Sroutedistname = new ArrayList<String>();
        Srouteempid = new ArrayList<String>();

        // position 0 matches every route
        String str = String.valueOf(itemPosition);
        // For position 3 the test below becomes whether the stored day string contains "3"; the
        // empty string makes every route match.
        if (str.equalsIgnoreCase("0"))
            str = "";

        // The null check covers the callback that runs from onCreate before any route lists exist.
        if (routeid != null && routeid.size() > 0) {
            for (int i = 0; i < routeid.size(); i++) {
                // Matching is by substring, so a route is kept whenever its day value contains the
                // position's digits anywhere.
                if (visitday.get(i).toString().contains(str)) {
                    Srouteid.add(routeid.get(i));
                    Sroutename.add(routename.get(i));
                    Sroutedesc.add(routedesc.get(i));
                    Svisitday.add(visitday.get(i));
                    Sroutedistid.add(routedistid.get(i));
                    Sroutedistname.add(routedistname.get(i));
                    // Every parallel list is filled at the same step, keeping the filtered lists
                    // aligned by index for onItemClick.
                    Sroutetitle.add(routename.get(i) + "\n" + routedesc.get(i));
                    Srouteempid.add(routeempid.get(i));
                }
            }
        }

        SimpleAdapter adapter = new SimpleAdapter(AllRoutes.this, Sroutename,
                Sroutedesc, Sroutedesc, "bill");
        list.setAdapter(adapter);
        // The list is still replaced, so an empty day shows an empty list together with the toast.
        if (Srouteid.size() == 0)
            Toast("no route of this day");
        // Returning false reports the navigation event as not handled to the action bar.
        return false;
    }

    /**
     * Inner class, so it calls the activity's parseroute, displaylist and finish directly.
     */
    class GetTask extends AsyncTask<Object, Void, String> {
        ProgressDialog mDialog = null;
        Context mContext;

        GetTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog is built on the main thread before doInBackground starts, using the
            // activity passed to the constructor.
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Loading..........");
            mDialog.show();
        }

        @Override
        protected String doInBackground(Object... arg0) {
            // Set to "success" only when parseroute returns normally.
            String result = "error";
            // parseroute rethrows a failed download or parse, so the result then stays "error".
            try {
                parseroute();
                result = "success";
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Hides the title-bar spinner along with the dialog; the dialog must be dismissed
            // before the activity may finish in showlist.
            setProgressBarIndeterminateVisibility(false);
            mDialog.dismiss();
            // Runs on the main thread, so displaylist may touch the list view and the database
            // there.
            showlist(result);
        }

        private void showlist(String result) {
            if (result.equals("success")) {
                displaylist();
            } else {
                // The only error path closes the screen; parse failures reach it too.
                finish();
            }

        }
    }

}
