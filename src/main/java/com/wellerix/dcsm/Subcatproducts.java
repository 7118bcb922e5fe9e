/*
 * Lists the products of one subcategory, whose id arrives as the "subcatid" intent extra, and
 * opens a detail screen for the tapped row. When external storage is mounted it first looks for
 * cached rows in the local "subprodtable"; if there are none it downloads an XML product feed in a
 * background task, can overlay prices from a second XML price list, shows the result and rewrites
 * the cache. The "module" preference picks the account table that supplies the price list id and
 * the feed URLs used. Loading fills a set of parallel lists that the list adapter and the click
 * handler both read by position.
 */
package com.wellerix.dcsm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Subcatproducts extends SherlockActivity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Each list from here to scheme is parallel: index i in every one describes the same product
	 * row shown at position i.
	 */
	private ActionBar actionbar;
	private ArrayList<String> idlist;
	private ArrayList<String> prodid;
	/**
	 * Filled only from the price list feed; the three pricelist lists are matched by index, so
	 * entry j of each belongs to the same product id.
	 */
	private ArrayList<String> prodidinpricelist;
	private ArrayList<String> mrppricelist;
	private ArrayList<String> dlrprice_pricelist;
	private ArrayList<String> prodname;
	private ArrayList<String> price;
	private ArrayList<String> image;
	private ArrayList<String> sh_desc;
	private ArrayList<String> lng_desc;
	private ArrayList<String> size;
	private ArrayList<String> color;
	private ArrayList<String> packing;
	private ArrayList<String> sku;
	private ArrayList<String> imageurl;
	/**
	 * File names (product id plus ".PNG") that insertProd stores in the spimg column; later
	 * offline loads resolve them under DCSMProdimg on external storage.
	 */
	private ArrayList<String> imagesduri;
	private ArrayList<String> dlrprice;
	private ArrayList<String> schemeid;
	private ArrayList<String> scheme;
	private ListView prod_list;
	private String subcatprodurl;
	private String pricelisturl;
	private String prodimgurl;
	private String dbprodimgurl;
	/**
	 * Static, so it is shared by every instance and reachable from other classes; it is reset to
	 * an empty list on each load.
	 */
	public static ArrayList<Bitmap> bitmaplist;
	private Bitmap bm;
	private String subcatid = "";
	private TextView header;
	private String module = "";
	private String compid ="0";
	/**
	 * "0" means no price list applies; parsepricelist and the price overlay in displaylist are
	 * skipped for that value.
	 */
	private String pricelistid ="0";
	private String extStorageDirectory;
	SharedPreferences myPrefs;
	DBAdapter db;
	Cursor c1;
	Boolean isSDPresent;
	/**
	 * The all* lists hold whole columns of subprodtable, read once in onCreate and filtered per
	 * subcategory in DisplayDBProd.
	 */
	private ArrayList<String> allprodid;
	private ArrayList<String> allprodname;
	private ArrayList<String> allprice;
	private ArrayList<String> allimage;
	private ArrayList<String> allsh_desc;
	private ArrayList<String> alllng_desc;
	private ArrayList<String> allsubcat;
	private ArrayList<String> alldlrprice;
	private ArrayList<String> allcolor;
	private ArrayList<String> allpacking;
	private ArrayList<String> allsize;
	private ArrayList<String> allsku;
	/**
	 * Either "db" or "web", passed to the detail screen so it knows whether the image value is a
	 * local file path or a web URL.
	 */
	String isparsed;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		header= (TextView) findViewById(R.id.header);
		header.setText("Products");
		prod_list= (ListView) findViewById(R.id.listView1);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		module = myPrefs.getString("module", "");
		db=new DBAdapter(this);
		db.open();
		subcatprodurl=getString(R.string.producturl);
		pricelisturl=getString(R.string.pricelisturl);

		// Each module reads its own detail table and may use its own product and price list URLs;
		// salesrep keeps the defaults set just above.
		if(module.equals("salesrep"))
		{
			c1=db.fetchAllEmp();
			subcatprodurl=getString(R.string.producturl);
			pricelisturl=getString(R.string.pricelisturl);

		}
		else if(module.equals("distributor"))
		{
			c1=db.fetchAlldistdetail();
			subcatprodurl=getString(R.string.producturldist);
			pricelisturl=getString(R.string.pricelisturldist);
		}
		else if(module.equals("dealer"))
		{
			c1=db.fetchAlldlrdetail();
			subcatprodurl=getString(R.string.producturldealer);
			pricelisturl=getString(R.string.pricelisturldealer);
		}
		else if(module.equals("promoter"))
		{
			c1=db.fetchAllpromdetail();
			subcatprodurl=getString(R.string.producturlpromoter);
			pricelisturl=getString(R.string.pricelisturl);
		}
		else if(module.equals("ss"))
		{
			c1=db.fetchAllssdetail();
			subcatprodurl=getString(R.string.producturlss);
			pricelisturl=getString(R.string.pricelisturl);
		}
		// Walks every row and keeps the pricelistid of the last one, so with several rows only the
		// final row's value is used.
		if (c1.moveToFirst()) {
			do {
				  pricelistid=c1.getString(c1.getColumnIndex("pricelistid"));
			  } while (c1.moveToNext());
		}
		prodimgurl=getString(R.string.productimgurl);
		extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		dbprodimgurl = "file:/"+extStorageDirectory+"/DCSMProdimg/";
		allprodid= new ArrayList<String>();
		allprodname= new ArrayList<String>();
		allprice= new ArrayList<String>();
		allimage= new ArrayList<String>();
		allsh_desc= new ArrayList<String>();
		alllng_desc= new ArrayList<String>();
		alldlrprice= new ArrayList<String>();
		allsubcat= new ArrayList<String>();
		idlist= new ArrayList<String>();
		allcolor= new ArrayList<String>();
		allpacking= new ArrayList<String>();
		allsize= new ArrayList<String>();
		allsku= new ArrayList<String>();
		// The columns are fetched separately and later paired by index, so index k in each list is
		// taken to be the same table row.
		allprodid=db.fetchColumn("subprodtable", "spid");
		allprodname=db.fetchColumn("subprodtable", "spname");
		allsku=db.fetchColumn("subprodtable", "sku");
		alldlrprice=db.fetchColumn("subprodtable", "spdlrprice");
		allprice=db.fetchColumn("subprodtable", "spprice");
		allimage=db.fetchColumn("subprodtable", "spimg");
		allsh_desc=db.fetchColumn("subprodtable", "spsdesc");
		alllng_desc=db.fetchColumn("subprodtable", "spldesc");
		allsubcat=db.fetchColumn("subprodtable", "subcategory");
		allsize=db.fetchColumn("subprodtable", "size");
		allcolor=db.fetchColumn("subprodtable", "color");
		allpacking=db.fetchColumn("subprodtable", "packing");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			subcatid= extras.getString("subcatid");
		}
		// The cache and downloaded images live on external storage, so nothing is loaded at all
		// when it is not mounted.
		isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(isSDPresent)
		{
			fetchDBProd();
		}
		else
		{
			Toast("SD card is not available");
		}
		prod_list.setOnItemClickListener(this);
	}

	public void fetchDBProd()
	{
		// An empty cursor means nothing is cached for this subcategory yet, so the catalog is
		// downloaded instead.
		Cursor c = db.checkTableEmptyOrNot("subprodtable", "spid", "subcategory", subcatid);
		if(c.getCount()==0)
		{
			ParseData();
		}
		else
		{
			if (c.moveToFirst()) {
				do {
					// Called once per matching row, but each call rebuilds every list from the
					// cached columns, so the final list matches a single call.
					DisplayDBProd(c);
				} while (c.moveToNext());
			}
		}
	}

	public void DisplayDBProd(Cursor c)
	{
		prodid = new ArrayList<String>();
		prodname= new ArrayList<String>();
		price= new ArrayList<String>();
		image = new ArrayList<String>();
		sh_desc= new ArrayList<String>();
		lng_desc= new ArrayList<String>();
		color= new ArrayList<String>();
		packing= new ArrayList<String>();
		size= new ArrayList<String>();
		bitmaplist= new ArrayList<Bitmap>();
		dlrprice= new ArrayList<String>();
		scheme= new ArrayList<String>();
		schemeid=new ArrayList<String>();
		imageurl= new ArrayList<String>();
		sku= new ArrayList<String>();
		// Marks the image values as local file paths for the detail screen.
		isparsed="db";


		for (int k = 0; k < allprodid.size(); k++) 
		{
			// Example: with allsubcat ["3","5","3"] and subcatid "3", rows 0 and 2 are copied,
			// giving two products in their table order.
			if(allsubcat.get(k).equals(subcatid))
			{
				prodid.add(allprodid.get(k));
				prodname.add(allprodname.get(k));
				price.add(allprice.get(k));
				dlrprice.add(alldlrprice.get(k));
				image.add(allimage.get(k));
				sh_desc.add(allsh_desc.get(k));
				lng_desc.add(alllng_desc.get(k));
				size.add(allsize.get(k));
				color.add(allcolor.get(k));
				packing.add(allpacking.get(k));
				sku.add(allsku.get(k));
			}
		}

		for(int i=0;i<prodid.size();i++)
		{
			// A product with no scheme row gets "N/A" from get1stString, so scheme and schemeid
			// stay the same length as prodid.
			scheme.add(get1stString(db.fetchAName("schemetable", "schemename", "schprodid", prodid.get(i))));
			schemeid.add(get1stString(db.fetchAName("schemetable", "schemeid", "schprodid", prodid.get(i))));
			// Images are resolved by the file name stored in spimg inside the DCSMProdimg folder
			// on external storage.
			File f=new File(extStorageDirectory+"/DCSMProdimg/"+image.get(i).toString());
			imageurl.add(f.getAbsolutePath());
		}
		if(prodid.size()>0)
		{
			LazyAdapter adapter = new LazyAdapter(this,imageurl,prodname,sku,price,dlrprice,scheme);
			prod_list.setAdapter(adapter); 
		}
		else 
		{
			Toast("There is no product in this sub-category");
		}
	}

	public void insertProd()
	{
		// Writes one row per parsed product; every list read here, imagesduri included, must hold
		// at least prodid.size() entries.
		for (int j = 0; j < prodid.size(); j++) 
		{
			db.subcatprod_insert(prodid.get(j).toString(),prodname.get(j).toString(),sku.get(j).toString(),dlrprice.get(j).toString(),price.get(j).toString(),imagesduri.get(j).toString() , sh_desc.get(j).toString(),lng_desc.get(j).toString(),subcatid,size.get(j).toString(),color.get(j).toString(),packing.get(j).toString());
		}
	}

	public void ParseData() 
	{
		// Without a network only a message is shown and the list stays as it was.
		if(!isNetworkAvailable())
		{
			Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
		}
		else
		{
			try 
			{
				new GetTask(Subcatproducts.this).execute();
			} 
			catch (Exception e) 
			{
			}

		}

	}

	private boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Only checks that some active network is reported, not that it is currently connected.
		return activeNetworkInfo != null;
	}
	/**
	 * Runs the download off the UI thread; doInBackground fills the lists, then onPostExecute
	 * shows them on the UI thread.
	 */
	class GetTask extends AsyncTask<Object, Void, String> 
	{  
		Context mContext;  
		GetTask(Context context) 
		{  
			mContext = context;  
		}  
		ProgressDialog mDialog = null;  
		protected void onPreExecute() 
		{  
			super.onPreExecute(); 
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Please wait while downloading  product catalog");
			mDialog.show();  
		}  
		@Override  
		protected String doInBackground(Object... arg0) 
		{  
			// Any exception from either parser ends up here and turns into "error", which becomes
			// the "Connection Problem" message.
			String result = "error";  
			try 
			{  
				parseproduct();  
				// The price list is only downloaded when the account has one assigned.
				if(!pricelistid.equals("0"))
				{
					parsepricelist();
				}
				result = "success";  
			} 
			catch (Exception e)
			{  
				result = "error";  
			}  
			return result;  
		}  
		protected void onPostExecute(String result) 
		{  
			super.onPostExecute(result);  
			setProgressBarIndeterminateVisibility(false);  
			// The dialog is dismissed on success and on error alike, before the result is shown.
			mDialog.dismiss();  
			showlist(result);  
		} 
		private void showlist(String result) 
		{  
			if (result.equals("success")) 
			{  
				displaylist();  
			} 
			else 
			{  
				Toast("Connection Problem");  
			}  
		}  
	}
	/**
	 * Resets every per-product list, then reads the product feed for this subcategory with the
	 * stored username and password URL-encoded as query parameters.
	 */
	private void parseproduct() 
	{
		try
		{
			try
			{
				prodid = new ArrayList<String>();
				prodname= new ArrayList<String>();
				scheme= new ArrayList<String>();
				price= new ArrayList<String>();
				image = new ArrayList<String>();
				schemeid=new ArrayList<String>();
				sh_desc= new ArrayList<String>();
				lng_desc= new ArrayList<String>();
				imageurl= new ArrayList<String>();
				idlist= new ArrayList<String>();
				dlrprice= new ArrayList<String>();
				imagesduri=new ArrayList<String>();
				color= new ArrayList<String>();
				packing= new ArrayList<String>();
				size= new ArrayList<String>();
				sku= new ArrayList<String>();
				prodidinpricelist= new ArrayList<String>();
				mrppricelist= new ArrayList<String>();
				dlrprice_pricelist= new ArrayList<String>();
				URL url=new URL(subcatprodurl+"?subcatid="+subcatid+"&username="+URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")+"&password="+URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));
				XmlPullParserFactory factory;
				factory= XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp=factory.newPullParser();
				xpp.setInput(getInputStream(url), "UTF-8");
				// Child tags are only collected between a product start tag and its end tag, so
				// same-named tags elsewhere in the feed are ignored.
				boolean insideItem=false;
				int eventType=xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					if(eventType==XmlPullParser.START_TAG) 
					{
						// Each recognised child tag appends one value to its own list, so the
						// lists stay aligned only if every product carries every tag; a missing
						// tag shifts the later values of that list onto the wrong products.
						if (xpp.getName().equalsIgnoreCase("product")) 
						{
							insideItem=true;
						}

						else if(xpp.getName().equalsIgnoreCase("productid"))
						{
							if (insideItem) {
								// nextText reads the element's text and leaves the parser on its
								// end tag, so the following next() moves past the element.
								prodid.add(xpp.nextText().trim());
							}
						}
						else if(xpp.getName().equalsIgnoreCase("productname"))
						{
							if (insideItem) {
								prodname.add(xpp.nextText().trim());
							}
						}	
						else if(xpp.getName().equalsIgnoreCase("price"))
						{
							if (insideItem) {
								price.add(xpp.nextText().trim());
							}
						}		

						else if(xpp.getName().equalsIgnoreCase("image"))
						{
							if (insideItem){
								image.add(xpp.nextText().trim());
							}
						}

						else if(xpp.getName().equalsIgnoreCase("shortdesc"))
						{
							if (insideItem){
								sh_desc.add(xpp.nextText().trim());
							}
						}
						else if(xpp.getName().equalsIgnoreCase("longdesc"))
						{
							if (insideItem){
								lng_desc.add(xpp.nextText().trim());
							}
						}
						else if(xpp.getName().equalsIgnoreCase("dealerprice"))
						{
							if (insideItem){
								dlrprice.add(xpp.nextText().trim());
							}
						}	
						else if(xpp.getName().equalsIgnoreCase("size"))
						{
							if (insideItem){
								size.add(xpp.nextText().trim());
							}
						}	
						else if(xpp.getName().equalsIgnoreCase("color"))
						{
							if (insideItem){
								color.add(xpp.nextText().trim());
							}
						}	
						else if(xpp.getName().equalsIgnoreCase("packing"))
						{
							if (insideItem){
								packing.add(xpp.nextText().trim());
							}
						}	
						else if(xpp.getName().equalsIgnoreCase("sku"))
						{
							if (insideItem) {
								sku.add(xpp.nextText().trim());
							}
						}
					} 
					else if(eventType==XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("product")) 
					{
						insideItem=false;

					}
					eventType = xpp.next(); 
				}
			}
			catch (MalformedURLException e) 
			{  
				e.printStackTrace();  
				// Checked exceptions are rethrown unchecked so the task can report failure through
				// doInBackground.
				throw new RuntimeException(e);
			}  
			catch (XmlPullParserException e) 
			{  
				e.printStackTrace();  
				throw new RuntimeException(e);
			}  
			catch (IOException e) 
			{  
				e.printStackTrace();  
				throw new RuntimeException(e);
			} 
		}
		catch (Exception e) 
		{  
			System.out.println("Please check your Internet Connection");  
			throw new RuntimeException(e);
		}
	}
	/**
	 * Reads the price list for this subcategory and price list id into the three pricelist lists,
	 * using the same product scoping as parseproduct.
	 */
	private void parsepricelist() 
	{
		try
		{
			try
			{
				URL url=new URL(pricelisturl+"?subcatid="+subcatid+"&pricelistid="+pricelistid);
				System.out.print("1");
				XmlPullParserFactory factory;
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp=factory.newPullParser();
				xpp.setInput(getInputStream(url), "UTF-8");
				boolean insideItem=false;
				int eventType=xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					if(eventType==XmlPullParser.START_TAG) 
					{
						if (xpp.getName().equalsIgnoreCase("product")) 
						{
							insideItem=true;
						}

						else if(xpp.getName().equalsIgnoreCase("productid"))
						{
							// Only productid, mrp and dealerprice are kept; values pair up by
							// index across the three lists.
							if (insideItem) {
								prodidinpricelist.add(xpp.nextText().trim());
							}
						}	
						else if(xpp.getName().equalsIgnoreCase("mrp"))
						{
							if (insideItem) {
								mrppricelist.add(xpp.nextText().trim());
							}
						}		
						else if(xpp.getName().equalsIgnoreCase("dealerprice"))
						{
							if (insideItem) 
							{
								dlrprice_pricelist.add(xpp.nextText().trim());
							}
						}	
					} 
					else if(eventType==XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("product")) 
					{
						insideItem=false;

					}
					eventType = xpp.next(); 
				}
			}
			catch (MalformedURLException e) 
			{  
				e.printStackTrace();  
				throw new RuntimeException(e);
			}  
			catch (XmlPullParserException e) 
			{  
				e.printStackTrace();  
				throw new RuntimeException(e);
			}  
			catch (IOException e) 
			{  
				e.printStackTrace();  
				throw new RuntimeException(e);
			}
		}
		catch (Exception e) 
		{  
			System.out.println("Please check your Internet Connection");  
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called on the UI thread after a successful download: applies the price list, builds display
	 * data, shows the list and replaces the cache.
	 */
	public void displaylist()
	{
		bitmaplist= new ArrayList<Bitmap>();
		isparsed="web";
		if(!pricelistid.equals("0"))
		{
			if(prodid.size()>0)
			{
				for(int i=0;i<prodid.size();i++)
				{
					// A product absent from the price list ends with price and dealer price "0";
					// otherwise the last matching entry wins. Example: prodid [A,B], price list
					// ids [B] with mrp [120] gives price [0,120].
					price.set(i, "0");
					dlrprice.set(i, "0");
					for(int j=0;j<prodidinpricelist.size();j++)
					{
						if(prodid.get(i).equals(prodidinpricelist.get(j)))
						{
							price.set(i, mrppricelist.get(j));
							dlrprice.set(i, dlrprice_pricelist.get(j));
						}
					}
				}
			}
		}

		for(int i=0;i<prodid.size();i++)
		{
			// Web loads display images straight from the image base URL plus the feed's image
			// name.
			imageurl.add(prodimgurl+image.get(i).toString());
			idlist.add(prodid.get(i));
			scheme.add(get1stString(db.fetchAName("schemetable", "schemename", "schprodid", prodid.get(i))));
			schemeid.add(get1stString(db.fetchAName("schemetable", "schemeid", "schprodid", prodid.get(i))));
			// Cached image names come from the product id, not the feed's image name.
			imagesduri.add(prodid.get(i)+".PNG");
		}
		if(prodid.size()>0)
		{
			LazyAdapter adapter = new LazyAdapter(this,imageurl,prodname,sku,price,dlrprice,scheme);
			prod_list.setAdapter(adapter); 
			// Old cached rows for this subcategory are deleted before the fresh ones are inserted,
			// so a refresh replaces rather than duplicates them.
			db.deleteProd(subcatid);
			insertProd(); 
		}
		else 
		{
			Toast("There is no product in this sub-category");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) 
	{
		Intent i = new Intent(getApplicationContext(), ProductDetail.class);
		// Every value is read by the tapped position, which requires each list to have an entry at
		// that position.
		i.putExtra("prodid", prodid.get(position).toString());
		i.putExtra("prodname",prodname.get(position).toString());
		i.putExtra("price",price.get(position).toString());
		i.putExtra("dlrprice",dlrprice.get(position).toString());
		i.putExtra("image",imageurl.get(position));
		i.putExtra("parse", isparsed);
		i.putExtra("desc", lng_desc.get(position).toString());
		i.putExtra("size", size.get(position).toString());
		i.putExtra("color", color.get(position).toString());
		i.putExtra("packing", packing.get(position).toString());
		i.putExtra("schemeid", schemeid.get(position).toString());
		i.putExtra("scheme", scheme.get(position).toString());
		startActivity(i);
	}

	/**
	 * Writes each bitmap in bitmaplist as a PNG named after the matching id into DCSMProdimg,
	 * creating the folder when needed; write failures are ignored.
	 */
	public void saveImages(ArrayList idlist)
	{
		Boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		if(isSDPresent)
		{
			File dir = new File (extStorageDirectory, "DCSMProdimg");
			if(!dir.isDirectory())
			{
				dir.mkdir();
			}

			for(int k=0;k<prodid.size();k++)
			{
				// Iterates over prodid.size() while reading idlist and bitmaplist, so both must be
				// at least that long.
				File file = new File(extStorageDirectory+"/DCSMProdimg",idlist.get(k).toString()+".PNG");
				imagesduri.add(idlist.get(k).toString()+".PNG");

				try 
				{
					OutputStream outStream = new FileOutputStream(file);
					bitmaplist.get(k).compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
				}
				catch (Exception e)
				{
				}
				// From API 19 each file is scanned on its own; older versions get a broadcast for
				// the whole external storage instead.
				if (android.os.Build.VERSION.SDK_INT >= 19)
				{ 
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(file);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				}
				else
				{
					sendBroadcast(new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}
			Toast("Saved");
		}
		else
		{
			Toast("Memory Card is not present");
		}
	}
	public InputStream getInputStream(URL url) 
	{
		try 
		{
			// Returns null instead of throwing when the connection cannot be opened.
			return url.openConnection().getInputStream();
		}
		catch (IOException e) 
		{
			return null;
		}
	}

	/**
	 * Decodes the image at the URL with the given options; any failure, including a null stream,
	 * gives back null.
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options)
	{        
		Bitmap bitmap = null;
		InputStream in = null;        
		try 
		{
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (NullPointerException e) 
		{
		}
		catch (IOException e1) 
		{

		} 
		catch(Exception e)
		{

		}
		return bitmap;        
	}


	private InputStream OpenHttpConnection(String strURL) throws IOException
	{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try
		{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			// Only an HTTP 200 response yields a stream; other codes and exceptions give null.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				inputStream = httpConn.getInputStream();
			}                                     
		}
		catch (NullPointerException e) 
		{
		} 
		catch(Exception e)
		{

		}

		return inputStream;
	}

	public void Toast(String msg)
	{
		Toast.makeText(getApplicationContext(),msg ,Toast. LENGTH_LONG).show();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The refresh menu action always downloads again, even when cached rows exist.
	 */
	public void refresh()
	{
		ParseData();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean itemSelected;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			itemSelected=true;
			break;

		// The home button opens the dashboard that matches the module preference.
		case android.R.id.home:
			Intent intent = null;
			if (module.equals("salesrep"))
			{
				intent=new Intent(Subcatproducts.this,Dashboard_salesrep.class);

			}
			else if(module.equals("distributor"))
			{
				intent=new Intent(Subcatproducts.this,Dashboard_dist.class);

			}
			else if(module.equals("dealer"))
			{
				intent=new Intent(Subcatproducts.this,Dashboard_dealer.class);

			}
			else if(module.equals("promoter"))
			{
				intent=new Intent(Subcatproducts.this,Dashboard_promoter.class);

			}
			else if(module.equals("ss"))
			{
				intent=new Intent(Subcatproducts.this,Dashboard_ss.class);

			}
			startActivity(intent);
			itemSelected=true;
			break;
		default:
			itemSelected=super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Consumes the hardware menu key so the default menu handling does not run for it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);

		}
	}
	/**
	 * Gives the first value of a query result, or "N/A" when it is empty.
	 */
	public String get1stString(ArrayList<String> val)
	{
		String value;
		if(val.size()==0)
		{
			value="N/A";
		}
		else
		{
			value=val.get(0).toString();

		}
		return value;
	}

}
