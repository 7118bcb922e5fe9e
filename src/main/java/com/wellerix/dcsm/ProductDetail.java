/*
 * Shows one product's details from values passed in the launching Intent and loads its picture
 * either from a local file path or over HTTP. In the web case a background thread fetches the
 * picture into the shared bitmap field. A UI-thread callback then displays it and passes it to
 * saveImages, which writes it as a PNG under external storage and asks the media scanner to index
 * it. The scheme button reads the scheme's dates, status and description from the local database
 * by schemeid and opens SchemeDetail with them.
 */
package com.wellerix.dcsm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProductDetail extends SherlockActivity {

	private ImageView image;
	private TextView name,scheme,price,desc;
	private Button seescheme;
	private ActionBar actionbar;
	DBAdapter db;
	String schemename;
	String schemeid;
	String productname;
	String productid;
	/**
	 * Holds the "parse" extra; only the value "web" makes the image be downloaded, any other value
	 * treats imagestr as a file path.
	 */
	String isparsed;
	String imagestr;
	/**
	 * Written by the download thread and read by saveImages, so it must be assigned before
	 * saveImages runs; the UI callback guarantees that order.
	 */
	Bitmap bitmap;
	private String extStorageDirectory;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail);

		image=(ImageView)findViewById(R.id.image);
		name=(TextView)findViewById(R.id.name);
		scheme=(TextView)findViewById(R.id.scheme);
		seescheme=(Button)findViewById(R.id.seescheme);
		price=(TextView)findViewById(R.id.price);
		desc=(TextView)findViewById(R.id.desc);


		actionbar=getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		db=new DBAdapter(this);
		db.open();
		extStorageDirectory = Environment.getExternalStorageDirectory().toString();

		final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Decodes at half width and half height, so an 800x600 picture becomes 400x300, a quarter
		// of the pixels.
		bmOptions.inSampleSize = 2;

		// The extras for scheme, parse, size, color and packing must be present, because they are
		// dereferenced without null checks.
		final Bundle extras=getIntent().getExtras();
		if(extras!=null){
			schemename=extras.getString("scheme");
			schemeid=extras.getString("schemeid");
			productname=extras.getString("prodname");
			productid=extras.getString("prodid");
			name.setText(productname);
			// The scheme label and its button stay hidden unless a real scheme name was passed
			// instead of the "N/A" placeholder.
			if(!schemename.equals("N/A")){
				scheme.setText(schemename);
				scheme.setVisibility(View.VISIBLE);
				seescheme.setVisibility(View.VISIBLE);
			}
			price.setText("MRP : "+extras.getString("price")+"\nDealer Price: "+extras.getString("dlrprice"));

			// Each present field except size starts with a newline, and a trailing newline
			// separates the block from the description. With only color set, the text reads
			// "\nColor : x\nDescription : ...".
			StringBuilder otherdetails = new StringBuilder();

			if(extras.getString("size").length()>0){
				otherdetails.append("Size :"+extras.getString("size"));
			}
			if(extras.getString("color").length()>0){
				otherdetails.append("\nColor : "+extras.getString("color"));
			}
			if(extras.getString("packing").length()>0){
				otherdetails.append("\nUnits of Packing : "+extras.getString("packing"));
			}
			if(otherdetails.length()>0){
				otherdetails.append("\n");
			}

			desc.setText(otherdetails.toString()+"Description : "+extras.getString("desc"));
			isparsed=extras.getString("parse");
			imagestr=extras.getString("image");
			if(isparsed.equals("web")){
				// the image is downloaded off the main thread, then shown and saved on it
				new Thread(new Runnable() {
					public void run() {
						bitmap = LoadImage(imagestr, bmOptions);
						runOnUiThread(new Runnable() {
							public void run() {
								if (bitmap != null) {
									image.setImageBitmap(bitmap);
								} 
								saveImages(extras.getString("prodid"));
							}
						});
					}
				}).start();
			}else{


				// This local variable shadows the field, so on the file path the field stays unset
				// and nothing is saved.
				Bitmap bitmap = BitmapFactory.decodeFile(imagestr);

				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}



		}

		seescheme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SchemeDetail.class);
				i.putExtra("id",schemename);
				i.putExtra("name",productname);
				// Each scheme column is fetched separately; get1stString turns an empty result
				// into "N/A" before the date conversion.
				i.putExtra("startdt",getconvertdate(get1stString(db.fetchAName("schemetable", "schstartdt", "schemeid", schemeid))));
				i.putExtra("enddt", getconvertdate(get1stString(db.fetchAName("schemetable", "schenddt", "schemeid", schemeid))));
				i.putExtra("status",get1stString(db.fetchAName("schemetable", "schstatus", "schemeid", schemeid)));
				i.putExtra("desc",get1stString(db.fetchAName("schemetable", "schdesc", "schemeid", schemeid)));
				i.putExtra("type", "scheme");
				startActivity(i);

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu1, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	// Consume the hardware menu key.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns the first element, or "N/A" when the list is empty.
	 */
	public String get1stString(ArrayList<String> array){
		String str;
		if(array.size()==0){
			str="N/A";
		}else{
			str=array.get(0).toString();
		}
		return str;
	}	

	/**
	 * Reformats a yyyyMMdd string into dd-MM-yyyy. If parsing fails, reportDate keeps its new
	 * Date() value, so the current day is returned instead of an error.
	 */
	public String getconvertdate(String str){
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
		inputFormat.setLenient(true);
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
		outputFormat.setLenient(true);

		Date reportDate = new Date();
		try {
			reportDate = inputFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputFormat.format(reportDate);
	}

	/**
	 * Every failure, including a missing stream or a decode error, is caught here, so the caller
	 * only ever gets a bitmap or null.
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (NullPointerException e) {
		} catch (IOException e1) {
		} catch (Exception e) {
		}
		return bitmap;
	}


	/**
	 * Returns a stream only for an HTTP 200 reply. Any other status, or an exception after the
	 * connection is opened, yields null.
	 */
	private InputStream OpenHttpConnection (String strURL) throws IOException{
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try{
			HttpURLConnection httpConn = (HttpURLConnection)conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int responseCode = httpConn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}

		}
		catch (NullPointerException ex1) {
		}
		catch(Exception ex){

		}

		return inputStream;
	}

	public void Toast(String str){
		Toast.makeText(getApplicationContext(), str,Toast      
				.LENGTH_LONG).show();
	}		

	/**
	 * Saves the shared bitmap as <imagename>.PNG in a DCSMProdimg folder on external storage. If
	 * the storage is not mounted, it shows a toast instead.
	 */
	public void saveImages(String imagename){
		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if(isSDPresent)
		{
			File folder = new File(extStorageDirectory, "DCSMProdimg");
			if (!folder.isDirectory()) {
				// mkdir creates only this last folder level, which works because the storage root
				// already exists.
				folder.mkdir();
			}


			File file = new File(extStorageDirectory+"/DCSMProdimg", imagename+".PNG");

			try
			{
				// A failed write is ignored, and the scan broadcast below is still sent.
				OutputStream outStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();

			}
			catch(Exception e)
			{   

			}

			// From API 19 only the single file is scanned; older versions get a mount broadcast
			// that covers the whole storage root.
			if (Build.VERSION.SDK_INT >= 19) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
			}else{
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}




		}
		else
		{   
			Toast("Memory Card is not present");
		}

	}
}
