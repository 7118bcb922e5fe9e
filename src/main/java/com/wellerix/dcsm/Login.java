/*
 * Runs the login screen. The user picks one of five roles from a dropdown and enters a mobile
 * number and password; the activity then checks them against a URL for that role, stores the
 * returned profile in the local database and opens that role's dashboard. A click saves the inputs
 * to shared preferences and, if a network is present, starts GetTask, whose background step POSTs
 * the credentials and keeps the raw reply in userdetails. Back on the UI thread, showlist picks a
 * loginandinsert method by module id; that method rejects replies containing "wrong", then fetches
 * the same URL again as XML through a parse method that rewrites the role's tables.
 * fetchcompanyname then reads compid back from the database, looks up the company name and stores
 * it with the keep-login flag, and a later launch with that flag set skips the form and opens the
 * saved dashboard.
 */
package com.wellerix.dcsm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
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

/**
 * Holds the form widgets, the role tables and the state shared by the click handler, the
 * background task and the parse methods. module and modulename are set only by the spinner
 * listener, and the click handler and GetTask read them.
 */
public class Login extends SherlockActivity {
    private TextView response;
    private EditText mobileno, password;
    private Button login, register;
    private Spinner selectmodule;
    /**
     * userdetails holds the raw POST reply from Authenticate. The five URL fields are read from
     * string resources in onCreate, and each is used both for the POST and for the later XML GET
     * of its role.
     */
    private String userdetails="", salesrepauth="", distauth="", ssauth="", dealerauth="", promoterauth="", module, modulename, empid;
    private CheckBox keeplogin;
    Boolean saveindatabase = true;
    /**
     * The three arrays are parallel and indexed by spinner position: modules gives the shown
     * label, modules1 the key saved under "module", and moduleids the id that chooses the URL,
     * parser and dashboard. For example, position 4 gives "Super Stockist", "ss" and "5".
     */
    String modules[] = {"Sales Rep", "Distributor", "Dealer", "Promoter", "Super Stockist"};
    String modules1[] = {"salesrep", "distributor", "dealer", "promoter", "ss"};
    String moduleids[] = {"1", "2", "3", "4", "5"};
    SharedPreferences myPrefs;
    /**
     * Mirrors the keep-login checkbox; it reaches preferences only when fetchcompanyname runs
     * after a login.
     */
    Boolean ischecked = false;
    /**
     * Opened once in onCreate and shared by every parse and loginandinsert method below.
     */
    DBAdapter db;
    /**
     * settingurl is the base for the company-name lookup, compid is set by fetchcompanyname, and
     * companyname is set by parsecompname.
     */
    String companyname = "", settingurl = "", compid = "";
    /**
     * Cursor over the current role's login table, assigned just before fetchcompanyname reads
     * compid from it.
     */
    Cursor c1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mobileno = (EditText) findViewById(R.id.mobileno);
        password = (EditText) findViewById(R.id.password);
        response = (TextView) findViewById(R.id.response);
        login = (Button) findViewById(R.id.login);
        register = (Button) findViewById(R.id.register);
        selectmodule = (Spinner) findViewById(R.id.module);
        keeplogin = (CheckBox) findViewById(R.id.keeplogin);
        // Permission given to connect StrictMode to the network//
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Keys used in this class are username, password, module, moduleid, keeplogin and
        // companyname.
        myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE); // Shared preference//
        settingurl = getString(R.string.settingsurl);
        db = new DBAdapter(this);
        db.open();
        // Each role has its own URL resource; module ids "1" to "5" select salesrepauth, distauth,
        // dealerauth, promoterauth and ssauth in that order.
        salesrepauth = getString(R.string.authenticatexmlurl);
        distauth = getString(R.string.distauthenticatexmlurl);
        dealerauth = getString(R.string.dealerauthenticatexmlurl);
        ssauth = getString(R.string.ssauthenticatexmlurl);
        promoterauth = getString(R.string.promoterauthenticatexmlurl);
        //when app is opened for very first time then username and password shows empty
        // setting selected text inside text fields //
        mobileno.setText(myPrefs.getString("username", ""));
        password.setText(myPrefs.getString("password", ""));
        // When keep-login was saved as true, launch goes straight to the dashboard for the saved
        // moduleid without contacting the server; the rest of the form is still built afterwards.
        if(myPrefs.getBoolean("keeplogin", false)) {
            login(myPrefs.getString("moduleid",""));
        }

        // creating array adapter for spinner
        selectmodule.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, modules));
        //listener to detect when dropdown option is selected
        selectmodule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Copies the chosen position's id and key into module and modulename; both stay null
            // until this fires.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                module = moduleids[pos].toString().trim();
                modulename = modules1[pos].toString().trim();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                System.out.print("nothing selected");
            }
        });

        // Only records the box state; the value is saved by fetchcompanyname once a login reaches
        // that step.
        keeplogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean bCheck){
                ischecked = ((CheckBox) view).isChecked();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inputs are saved before the blank check, so an empty field still replaces the
                // stored username or password. The parse methods for roles 2 to 5 read the
                // credentials back from these preferences.
                SharedPreferences.Editor ed = myPrefs.edit(); // storing values in shared preferences
                ed.putString("username", mobileno.getText().toString());
                ed.putString("password", password.getText().toString());
                ed.putString("module", modulename);
                ed.putString("moduleid", module);
                ed.commit(); // storing values in shared preferences

                // if user id or password field is blank
                if (mobileno.getText().toString().length() < 1 | password.getText().toString().length() < 1) {
                    Toast.makeText(getApplicationContext(), "Please enter mobile number and password", Toast.LENGTH_LONG).show();
                }
                else {
                /*if user id or password field is not blank
                *
                * the data will be send to postData methode
                */
                    PostData();
                }
            }
        });

        // Opens a fixed web page in the browser with ACTION_VIEW; no registration happens inside
        // this activity.
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/contact.php"));
                startActivity(i);
            }
        });

    }
/*
Starts the authentication task when an internet connection exists,
otherwise shows please check internet connection
*/
    public void PostData() {
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
        }
        else {
            try {
                // The task runs asynchronously, so the click returns at once and the outcome
                // arrives in onPostExecute.
                new GetTask(Login.this).execute();
            }
            catch (Exception ex) {
            }
        }
    }

    // isNetworkAvailable is used to check the internet connection exists or not
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any reported active network counts here; its connected state is not checked.
        return activeNetworkInfo != null;
    }

    /**
     * Async Task
     * which performs  async operation which includes
     * execute(), & Generics <Params, Progress, Result>
     **/
    class GetTask extends AsyncTask<Object, Void, String> {
        /*
        * ProgressDialog shows a dialog box to wait for doInBackground
        * to be finish while authenticating
        */
        ProgressDialog mDialog = null;
        /**
         * mContext is this activity; it is needed to build the dialog, which appears in
         * onPreExecute and is dismissed in onPostExecute.
         */
        Context mContext;

        GetTask(Context context) {
            mContext = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Authenticating.......");
            mDialog.show();
        }

        /**
         * Runs off the UI thread. It picks the role URL from module and calls Authenticate, which
         * fills userdetails. The result becomes "success" once that call returns and stays "error"
         * if it throws. A module outside "1" to "5" sends nothing but still yields "success".
         */
        protected String doInBackground(Object... arg0) {
            String result = "error";
            try {
                // Only the URL differs by role; every branch posts the same two form fields.
                if(module.equals("1")) {
                    Authenticate(salesrepauth);
                }
                else if(module.equals("2")){
                    Authenticate(distauth);
                }
                else if(module.equals("3")){
                    Authenticate(dealerauth);
                }
                else if(module.equals("4")){
                    Authenticate(promoterauth);
                }
                else if(module.equals("5")){
                    Authenticate(ssauth);
                }
                // Reached only when Authenticate returned without throwing.
                result = "success";

            } catch (Exception e) {

            }
            return result;
        }

        /**
         * Runs on the UI thread, so showlist and the network parsing it starts happen there too.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setProgressBarIndeterminateVisibility(false);
            // Dismissed before showlist so that the dialog is gone before any toast or dashboard
            // appears.
            mDialog.dismiss();
            showlist(result);
        }

        /*
        if the request succeeded, loads all the data to their respective databases
        for the selected module and opens particular dashboard
        else tells that some error occurred
        */
        private void showlist(String result) {
            // Needs both the "success" marker and a non-empty reply, so an empty body from the
            // server ends in the same error toast as an exception.
            if (result.equals("success") && userdetails.length() > 0) {
                if (module.equals("1")) {
                    loginandinsertEmpData();
                }

                else if(module.equals("2")){
                    loginandinsertDistData();
                }

                else if(module.equals("3")){
                    loginandinsertDealerData();
                }

                else if(module.equals("4")){
                    loginandinsertPromoterData();
                }

                else if(module.equals("5")){
                    loginandinsertSSData();
                }
            }
            else {
                Toast("Some Error Occured! Please Try Again");
            }
        }
    }

    /**
     * Sends mobileno and password as a form-encoded POST to authurl and keeps the whole reply body
     * as text in userdetails. Any failure is logged and rethrown as RuntimeException, so
     * doInBackground catches it and returns "error".
     */
    public void Authenticate(String authurl) {
        try {
            URL loginurl = new URL(authurl);
            URLConnection con = loginurl.openConnection();
            HttpURLConnection httpcon = (HttpURLConnection) con;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(loginurl.toString());

            //Add data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("mobileno", mobileno.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            //Execute and get the response.
            HttpResponse httpresponse = httpclient.execute(httppost);
            // The body is kept as plain text; the only later checks are that it is non-empty and
            // that it does not contain "wrong".
            userdetails = EntityUtils.toString(httpresponse.getEntity());
            System.out.println(userdetails);

        } catch (Exception e) {
            System.out.println("Post Exception :" + e);
            throw new RuntimeException(e);
        }
    }

    /*
    * if user credentials wrong then it shows wrong credentials entered
    * else loads all the data to EMP Table
    *
    */
    public void loginandinsertEmpData(){
        // A case-insensitive search for "wrong" anywhere in the reply marks bad credentials; for
        // example "Wrong Password" lowercases to "wrong password" and is rejected. Otherwise the
        // profile is fetched again as XML by GET and stored before the dashboard opens.
        if(!userdetails.toLowerCase().contains("wrong")) {
            parseempauthenticatedata(salesrepauth); // This inserts only Sales Rep data in the Database
            // Cursor over the freshly written emp rows; fetchcompanyname takes compid from its
            // last row.
            c1 = db.fetchAllEmp();
            // An empty compid, from no stored row or a blank <compid> tag, means no usable data,
            // so the dashboard stays closed.
            if (fetchcompanyname().equalsIgnoreCase("")) {
                Toast("No data could be fetched");
            }
            else{ //If values are properly inserted into the database then to display the main page
                Intent i= new Intent(getApplicationContext(),Dashboard_salesrep.class);
                startActivity(i);
            }
        }
        else{
            Toast("Wrong user id or password");
        }
    }

    /*
    * if user credentials wrong then it shows wrong credentials entered
    * else loads all the data to various tables
    *
    */
    public void loginandinsertDistData(){
        // Same flow as the sales rep case, but with the distributor URL, the distlogin rows and
        // the distributor dashboard.
        if(!userdetails.toLowerCase().contains("wrong")) {
            parsedistauthenticatedata(distauth);
            c1 = db.fetchAlldistdetail();
            if (fetchcompanyname().equalsIgnoreCase("")) {
                Toast("No data could be fetched");
            }
            else{ //If values are properly inserted into the database then to display the main page
                Intent i= new Intent(getApplicationContext(),Dashboard_dist.class);
                startActivity(i);
            }
        }
        else{
            Toast("Wrong user id or password");
        }
    }

    /*
    * if user credentials wrong then it shows wrong credentials entered
    *  else loads all the data to various tables and clears the dealers & routes
    * */

    public void loginandinsertSSData(){
        // Same flow with the super stockist URL, the sslogin rows and the super stockist
        // dashboard.
        if(!userdetails.toLowerCase().contains("wrong")) {
            // Besides saving the login row, this parse also empties the route and dealer tables.
            parsessauthenticatedata(ssauth);
            c1 = db.fetchAllssdetail();
            if (fetchcompanyname().equalsIgnoreCase("")) {
                Toast("No data could be fetched");
            }
            else{ //If values are properly inserted into the database then to display the main page
                Intent i= new Intent(getApplicationContext(),Dashboard_ss.class);
                startActivity(i);
            }
        }
        else{
            Toast("Wrong user id or password");
        }
    }

    /*
    * if user credentials wrong then it shows wrong credentials entered
    * else loads all the data on dealer table
    *
    */
    public void loginandinsertDealerData(){
        // Same flow with the dealer URL, the dealerlogin rows and the dealer dashboard.
        if(!userdetails.toLowerCase().contains("wrong")) {
            parsedealerauthenticatedata(dealerauth);
            c1 = db.fetchAlldlrdetail();
            if (fetchcompanyname().equalsIgnoreCase("")) {
                Toast("No data could be fetched");
            }
            else{ //If values are properly inserted into the database then to display the main page
                Intent i= new Intent(getApplicationContext(),Dashboard_dealer.class);
                startActivity(i);
            }
        }
        else{
            Toast("Wrong user id or password");
        }
    }

    /*
    * if user credentials wrong then it shows wrong credentials entered
    * else loads all the data on promoter table
    */
    public void loginandinsertPromoterData(){
        // Same flow with the promoter URL, the promoter login rows and the promoter dashboard.
        if(!userdetails.toLowerCase().contains("wrong")) {
            parsepromoterauthenticatedata(promoterauth);
            c1 = db.fetchAllpromdetail();
            if (fetchcompanyname().equalsIgnoreCase("")) {
                Toast("No data could be fetched");
            }
            else{ //If values are properly inserted into the database then to display the main page
                Intent i= new Intent(getApplicationContext(),Dashboard_promoter.class);
                startActivity(i);
            }
        }
        else{
            Toast("Wrong user id or password");
        }
    }

    /**
     * Maps a saved module id straight to its dashboard without contacting the server; ids follow
     * moduleids, so "1" is the sales rep and "5" the super stockist. onCreate calls it when
     * keep-login is set.
     */
    public void login(String mid){
        Intent i = null;
        if(mid.equals("1")) {
            i= new Intent(getApplicationContext(),Dashboard_salesrep.class);
        }

        else if(mid.equals("2")){
            i= new Intent(getApplicationContext(),Dashboard_dist.class);
        }

        else if(mid.equals("4")){
            i= new Intent(getApplicationContext(),Dashboard_promoter.class);
        }

        else if(mid.equals("3")){
            i= new Intent(getApplicationContext(),Dashboard_dealer.class);
        }

        else if(mid.equals("5")){
            i= new Intent(getApplicationContext(),Dashboard_ss.class);
        }

        startActivity(i);
    }

    /**
     * Walks every row of c1 and keeps the compid of the last one; for example, rows holding 7 and
     * then 9 leave 9. An empty cursor leaves the field as it was. It then loads companyname for
     * that id and commits both companyname and the keep-login choice, even when the id is empty.
     */
    private String fetchcompanyname(){
        if (c1.moveToFirst()) {
            do {
                compid = c1.getString(c1.getColumnIndex("compid"));
            } while (c1.moveToNext());
        }
        // Network call on the UI thread; if it fails or finds no company tag, companyname keeps
        // its earlier value.
        parsecompname(compid);
        SharedPreferences.Editor ed = myPrefs.edit(); // storing values in shared preferences
        ed.putBoolean("keeplogin", ischecked);
        ed.putString("companyname", companyname);

        ed.commit(); // storing values in shared preferences
        // The caller treats an empty return as a failed load.
        return compid;
    }

    /**
     * Shows a long toast with the application context; used for the login result messages.
     */
    public void Toast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a GET on url and returns its body stream, or null on IOException; every parse method
     * hands this straight to the XML parser.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Requests the settings XML for compid, with the saved username and password URL-encoded in
     * the query. companyname takes the trimmed text of each <company> element inside
     * <settinglist>, so the last one wins.
     */
    private void parsecompname(String compid) {
        try {
            try {
                URL url = new URL(settingurl + "?compid=" + compid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(getInputStream(url), "UTF-8");
                // True between <settinglist> and its end tag, so only a company element nested
                // inside it is read.
                boolean insidesettinglist = false;

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        if (xpp.getName().equalsIgnoreCase("settinglist")) {
                            insidesettinglist = true;
                        }
                        else if (xpp.getName().equalsIgnoreCase("company")) {
                            if (insidesettinglist) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the following next() moves past it.
                                companyname = xpp.nextText().trim(); //Processing tag <company>
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("settinglist")) {
                            insidesettinglist = false;
                        }
                    }
                    eventType = xpp.next(); //Move to next event
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            System.out.println("Please check your Internet Connection");
        }
    }

    /**
     * Fetches the sales rep profile by GET, collects ten fields from inside <authentication> with
     * case-insensitive tag matching, and writes them to the emp table.
     */
    private void parseempauthenticatedata(String authurl) {
        try {
            try {
                // Locals start empty, so a tag missing from the reply is stored as an empty
                // string.
                String empname="", empid="", branchid="", designation="", accesslevel="", distid="", email="", mobile="", compid="", pricelistid="";
                // Credentials come from the text boxes here; the other parse methods read the same
                // values from preferences, which onClick saved just before.
                URL url = new URL(authurl+"?mobileno="+URLEncoder.encode(mobileno.getText().toString(), "UTF-8")+"&password="+URLEncoder.encode(password.getText().toString(), "UTF-8"));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(getInputStream(url), "UTF-8");
                boolean insideauthenticationlist = false;

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        // Tag names match case-insensitively, so <Authentication> also opens the
                        // block.
                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = true;
                        }
                        else if (xpp.getName().equalsIgnoreCase("empname")) {
                            if (insideauthenticationlist) {
                                empname = xpp.nextText().trim(); //Processing tag <empname>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("empid")) {
                            if (insideauthenticationlist) {
                                empid = xpp.nextText().trim(); //Processing tag <empid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("branchid")) {
                            if (insideauthenticationlist) {
                                branchid = xpp.nextText().trim(); //Processing tag <branchid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("designation")) {
                            if (insideauthenticationlist) {
                                designation = xpp.nextText().trim(); //Processing tag <designation>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("accesslevel")) {
                            if (insideauthenticationlist) {
                                accesslevel = xpp.nextText().trim(); //Processing tag <accesslevel>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("distributorid")) {
                            if (insideauthenticationlist) {
                                distid = xpp.nextText().trim(); //Processing tag <distributorid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("email")) {
                            if (insideauthenticationlist) {
                                email = xpp.nextText().trim(); //Processing tag <email>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("mobileno")) {
                            // The reply's <mobileno> goes into the local mobile, because mobileno
                            // names the text box field.
                            if (insideauthenticationlist) {
                                mobile = xpp.nextText().trim(); //Processing tag <mobileno>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("compid")) {
                            if (insideauthenticationlist) {
                                compid = xpp.nextText().trim(); //Processing tag <compid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("pricelistid")) {
                            if (insideauthenticationlist) {
                                pricelistid= xpp.nextText().trim(); //Processing tag <pricelistid>
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = false;
                        }
                    }
                    eventType = xpp.next(); //Move to next event
                    // Runs after every parser event, not once at the end. Each pass clears the emp
                    // table and inserts the values read so far, so the table ends with one row
                    // holding the final values, written once more after next() returns
                    // END_DOCUMENT.
                    db.deleteAllEmp(); //Deletes previous data from emp table
                    db.emp_insert(empname, empid, branchid, designation, accesslevel, distid, email, mobile, compid, pricelistid); //inserts values to emp table
                    System.out.println(empname+","+empid+","+branchid+","+designation+","+accesslevel+","+distid+","+email+","+mobile+","+compid+","+pricelistid);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            System.out.println("Please check your Internet Connection");
        }
    }

    /**
     * Distributor variant: reads six fields from <authentication> and saves them to the distlogin
     * table and, with blank columns, to the distributor table.
     */
    private void parsedistauthenticatedata(String authurl) {
        try {
            try {
                String compid="", branchid="", distid="", distname="", ssid="", pricelistid = "";
                // Credentials come from preferences, which onClick filled from the text boxes
                // before the task started.
                URL url = new URL(authurl+"?mobileno="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(getInputStream(url), "UTF-8");
                boolean insideauthenticationlist = false;

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = true;
                        }

                        else if (xpp.getName().equalsIgnoreCase("compid")) {
                            if (insideauthenticationlist) {
                                compid = xpp.nextText().trim(); //Processing tag <compid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("branchid")) {
                            if (insideauthenticationlist) {
                                branchid = xpp.nextText().trim(); //Processing tag <branchid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("distributorid")) {
                            if (insideauthenticationlist) {
                                distid = xpp.nextText().trim(); //Processing tag <distributorid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("distributorname")) {
                            if (insideauthenticationlist) {
                                distname = xpp.nextText().trim(); //Processing tag <distributorname>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("ssid")) {
                            if (insideauthenticationlist) {
                                ssid = xpp.nextText().trim(); //Processing tag <ssid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("pricelistid")) {
                            if (insideauthenticationlist) {
                                pricelistid= xpp.nextText().trim();//Processing tag <pricelistid>
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = false;
                        }
                    }
                    eventType = xpp.next(); //Move to next event
                    // As in the emp case, these deletes and inserts repeat after every event, so
                    // each table ends with one row of the last values. pricelistid is passed
                    // before ssid here.
                    db.deleteAlldistdetail(); //Deletes previous data from distlogin table
                    db.distlogin_insert(compid, branchid, distid, distname, pricelistid, ssid);
                    //inserts values to distlogin table
                    db.deleteAllDistributor(); //Deletes previous data from distributor table
                    // Blank strings fill the four columns this reply does not supply; ssid goes
                    // last.
                    db.distributor_insert(distid, distname, "", "", "", "", ssid);
                    //inserts values to distributor table
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            System.out.println("Please check your Internet Connection");
        }
    }

    /**
     * Super stockist variant: saves five fields to the sslogin table and empties both route and
     * both dealer tables, so no routes or dealers from an earlier login remain.
     */
    private void parsessauthenticatedata(String authurl) {
        try {
            try {
                String compid="", branchid="", ssname="", ssid="", pricelistid = "";
                URL url = new URL(authurl+"?mobileno="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(getInputStream(url), "UTF-8");
                boolean insideauthenticationlist = false;

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = true;
                        }

                        else if (xpp.getName().equalsIgnoreCase("compid")) {
                            if (insideauthenticationlist) {
                                compid = xpp.nextText().trim(); //Processing tag <compid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("branchid")) {
                            if (insideauthenticationlist) {
                                branchid = xpp.nextText().trim(); //Processing tag <branchid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("ssname")) {
                            if (insideauthenticationlist) {
                                ssname = xpp.nextText().trim(); //Processing tag <ssname>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("ssid")) {
                            if (insideauthenticationlist) {
                                ssid = xpp.nextText().trim(); //Processing tag <ssid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("pricelistid")) {
                            if (insideauthenticationlist) {
                                pricelistid= xpp.nextText().trim();//Processing tag <pricelistid>
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = false;
                        }
                    }
                    eventType = xpp.next(); //Move to next event
                    db.deleteAllssdetail(); //Deletes previous data from sslogin table
                    db.sslogin_insert(compid, branchid, ssid, ssname, pricelistid);
                    //inserts values to sslogin table
                    db.deleteAllRoute();
                    db.deleteAllRoutefromAllRoute();
                    db.deleteAllDealer();
                    db.deleteAllDealerfromAllDealer();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            System.out.println("Please check your Internet Connection");
        }
    }

    /**
     * Dealer variant: nine fields from <authentication> feed the dealer, alldealers, route and
     * dealerlogin tables, and each table is cleared before its insert on every parser event.
     */
    private void parsedealerauthenticatedata(String authurl) {
        try {
            try {
                String dealerid = "", dealername = "", empid = "", branchid = "", discount = "", distid = "", routeid = "", compid = "", pricelistid = "";
                URL url = new URL(authurl+"?mobileno="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(getInputStream(url), "UTF-8");
                boolean insideauthenticationlist = false;

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = true;
                        }

                        else if (xpp.getName().equalsIgnoreCase("dealerid")) {
                            if (insideauthenticationlist) {
                                dealerid = xpp.nextText().trim(); //Processing tag <dealerid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("dealername")) {
                            if (insideauthenticationlist) {
                                dealername = xpp.nextText().trim(); //Processing tag <dealername>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("empid")) {
                            if (insideauthenticationlist) {
                                empid  = xpp.nextText().trim(); //Processing tag <empid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("branchid")) {
                            if (insideauthenticationlist) {
                                branchid = xpp.nextText().trim(); //Processing tag <branchid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("discount")) {
                            if (insideauthenticationlist) {
                                discount = xpp.nextText().trim(); //Processing tag <discount>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("distributorid")) {
                            if (insideauthenticationlist) {
                                distid = xpp.nextText().trim(); //Processing tag <distributorid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("routeid")) {
                            if (insideauthenticationlist) {
                                routeid = xpp.nextText().trim(); //Processing tag <routeid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("compid")) {
                            if (insideauthenticationlist) {
                                compid = xpp.nextText().trim(); //Processing tag <compid>
                            }
                        }


                        else if (xpp.getName().equalsIgnoreCase("pricelistid")) {
                            if (insideauthenticationlist) {
                                pricelistid= xpp.nextText().trim();//Processing tag <pricelistid>
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = false;
                        }
                    }
                    eventType = xpp.next(); //Move to next event
                    db.deleteAllDealer(); //Deletes previous data from dealer table
                    // The same values go to the dealer and alldealers tables; empty strings fill
                    // the columns the reply lacks.
                    db.dlr_insert(dealerid, dealername, "", "", "", "", "", "", routeid, distid, empid, discount, "");
                    //inserts values to dealer table
                    db.deleteAllDealerfromAllDealer(); //Deletes previous dealers from alldealers Table
                    db.alldlr_insert(dealerid, dealername, "", "", "", "", "", "", routeid, distid, empid, discount, "");
                    //inserts values to alldealers table
                    db.deleteAllRoute(); //Deletes previous data from route table
                    db.deleteAllRoutefromAllRoute();
                    // routeid fills both of the first two arguments; the route tables were both
                    // cleared just above.
                    db.route_insert(routeid, routeid, "", "", "", "", "");
                    //inserts values to route table
                    db.deleteAlldlrdetail(); //Deletes previous data from dealerlogin table
                    // The compid written here is what fetchcompanyname reads back through
                    // fetchAlldlrdetail.
                    db.dealerlogin_insert(dealerid, dealername, distid, empid, branchid, routeid, compid, discount, pricelistid);
                    //inserts values to dealerlogin table
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            System.out.println("Please check your Internet Connection");
        }
    }

    /**
     * Promoter variant: reads six fields from <authentication> and saves them as one promoter
     * login row.
     */
    private void parsepromoterauthenticatedata(String authurl) {
        try {
            try {
                String promoterid = "", branchid = "", distid = "", compid = "", pricelistid = "", dealerid = "";
                URL url = new URL(authurl+"?mobileno="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(getInputStream(url), "UTF-8");
                boolean insideauthenticationlist = false;

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {

                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = true;
                        }

                        else if (xpp.getName().equalsIgnoreCase("promoterid")) {
                            if (insideauthenticationlist) {
                                promoterid = xpp.nextText().trim(); //Processing tag <promoterid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("branchid")) {
                            if (insideauthenticationlist) {
                                branchid = xpp.nextText().trim(); //Processing tag <branchid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("distributorid")) {
                            if (insideauthenticationlist) {
                                distid = xpp.nextText().trim(); //Processing tag <distributorid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("compid")) {
                            if (insideauthenticationlist) {
                                compid = xpp.nextText().trim(); //Processing tag <compid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("dealerid")) {
                            if (insideauthenticationlist) {
                                dealerid = xpp.nextText().trim();//Processing tag <dealerid>
                            }
                        }

                        else if (xpp.getName().equalsIgnoreCase("pricelistid")) {
                            if (insideauthenticationlist) {
                                pricelistid= xpp.nextText().trim();//Processing tag <pricelistid>
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("authentication")) {
                            insideauthenticationlist = false;
                        }
                    }
                    eventType = xpp.next(); //Move to next event
                    db.deleteAllpromdetail(); //Deletes previous data from promotertlogin table
                    // The argument order differs from the read order, with pricelistid placed
                    // before dealerid; as elsewhere, this repeats after every parser event.
                    db.promlogin_insert(promoterid, branchid, distid, compid, pricelistid, dealerid);
                    //inserts values to promotertlogin table
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e) {
            System.out.println("Please check your Internet Connection");
        }
    }
}
