/*
 * Shows company details and a logo on a settings screen, loading them from a local table when one
 * exists and otherwise downloading them. onCreate opens DBAdapter, picks compid from the employee
 * rows and calls fetchDBSettings, which either shows stored values or starts GetTask. GetTask
 * parses the settings XML and loads the logo on a background thread, then displaylist shows the
 * result, writes the logo to external storage and replaces the stored settings row. The field bm
 * is written by the background task and read afterwards on the main thread, and imageuri is set by
 * saveImage before insertSetting reads it.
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
import android.widget.ImageView;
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

public class Settings extends SherlockActivity {

	private ImageView logoimg;
	private Bitmap bm;
	/**
	 * Values read back from the local settings table, one per column.
	 */
	private String companystr, currencystr, logostr, addressstr, phnostr,
			websitestr;
	private TextView comp, add, ph, curr, websiteurl;
	/**
	 * Parallel lists filled by parsesettings, one entry per matching XML tag; displaylist and
	 * insertSetting read only index 0.
	 */
	private ArrayList<String> company, logo, address, phno, website, currency;
	private String settingurl, logourl, compid, imagename, imageuri, imageurl,
			extStorageDirectory;
	SharedPreferences myPrefs;
	private ActionBar actionbar;
	public static ArrayList<Bitmap> bitmaplist;
	private ListView cat_list;
	DBAdapter db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		logoimg = (ImageView) findViewById(R.id.logo);
		comp = (TextView) findViewById(R.id.company);
		add = (TextView) findViewById(R.id.address);
		ph = (TextView) findViewById(R.id.phno);
		websiteurl = (TextView) findViewById(R.id.website);
		curr = (TextView) findViewById(R.id.currency);
		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);

		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		settingurl = getString(R.string.settingsurl);
		logourl = getString(R.string.logourl);
		db = new DBAdapter(this);
		db.open();
		Cursor c1 = db.fetchAllEmp();
		// Every employee row overwrites compid, so the value from the last row returned is the one
		// sent to the server.
		if (c1.moveToFirst()) {
			do {
				compid = c1
						.getString(c1.getColumnIndex("compid"));
			} while (c1.moveToNext());
		}

		fetchDBSettings();
	}

	public void fetchDBSettings() {
		Cursor c = db.fetchSettings();
		// An empty table means nothing has been downloaded yet, so the network path runs;
		// otherwise no request is made until the user refreshes.
		if (c.getCount() == 0) {

			ParseData();
		} else if (c.moveToFirst()) {
			do {
				DisplayDBSettings(c);
			} while (c.moveToNext());
		}
	}

	/**
	 * Each value is read as the first entry of a whole column, not from the passed cursor, and
	 * get1stString turns an empty column into "N/A".
	 */
	public void DisplayDBSettings(Cursor c) {

		companystr = get1stString(db.fetchColumn("settingstable",
				"company"));
		logostr = get1stString(db.fetchColumn("settingstable",
				"logo"));
		addressstr = get1stString(db.fetchColumn("settingstable",
				"address"));
		phnostr = get1stString(db.fetchColumn("settingstable",
				"phno"));
		websitestr = get1stString(db.fetchColumn("settingstable",
				"website"));
		currencystr = get1stString(db.fetchColumn("settingstable",
				"currency"));
		
		// the stored logo is a file:// URI, decodeFile needs a plain path
		bm=BitmapFactory.decodeFile(logostr.startsWith("file://") ? logostr
				.substring(7) : logostr);
		if (bm != null)
			logoimg.setImageBitmap(bm);

		comp.setText(companystr);
		add.setText(addressstr);
		ph.setText(phnostr);
		curr.setText("Currency - " + currencystr);
		websiteurl.setText(websitestr);

	}

	/**
	 * Reads index 0 of each downloaded list, so it may only run after a successful parse; imageuri
	 * is whatever saveImage last set, or null if no file was written.
	 */
	public void insertSetting() {
		db.settings_insert(company.get(0).toString(), imageuri, address.get(0)
				.toString(), phno.get(0).toString(), website.get(0).toString(),
				currency.get(0).toString());
	}

	public void ParseData() {
		// With no network a toast is shown and the screen keeps whatever it already displays.
		if (!isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection.", Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				new GetTask(Settings.this).execute();
			} catch (Exception e) {
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any reported active network counts, without checking whether it is connected.
		return activeNetworkInfo != null;
	}

	/**
	 * Runs the download off the main thread behind a progress dialog, then hands "success" or
	 * "error" back to the main thread.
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
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("Please wait while we download company details and logo");
			mDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			// Stays "error" if parsing or any later step throws, which makes showlist close the
			// screen.
			String result = "error";

			try {
				parsesettings();
				// the logo is downloaded here, off the main thread
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 2 decodes the logo at half width and half height, for example
				// 400x200 becomes 200x100, a quarter of the pixels.
				bmOptions.inSampleSize = 2;
				// The logo path from the XML is appended to the logourl base; LoadImage returns
				// null on failure, which still counts as success here.
				bm = LoadImage(logourl + logo.get(0).toString(), bmOptions);
				result = "success";

			} catch (Exception e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			mDialog.dismiss();
			showlist(result);
		}

		/**
		 * On "success" the downloaded values are shown and stored; anything else finishes the
		 * activity.
		 */
		private void showlist(String result) {
			if (result.equals("success"))
				displaylist();
			else
				finish();
		}
	}

	/**
	 * Must run off the main thread because it opens a network connection; it replaces all six
	 * lists with fresh ones before reading.
	 */
	private void parsesettings() {
		try {
			try {

				company = new ArrayList<String>();
				logo = new ArrayList<String>();
				address = new ArrayList<String>();
				phno = new ArrayList<String>();
				website = new ArrayList<String>();
				currency = new ArrayList<String>();

				// The stored username and password are URL-encoded so characters such as & or
				// spaces do not break the query string.
				URL url = new URL(settingurl + "?compid=" + compid
						+ "&username=" + URLEncoder.encode(myPrefs.getString("username", ""), "UTF-8")
						+ "&password=" + URLEncoder.encode(myPrefs.getString("password", ""), "UTF-8"));

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(getInputStream(url), "UTF-8");

				// Tags are only collected between a settinglist start tag and its end tag; a
				// company tag outside that element is ignored.
				boolean insideItem = false;

				// Returns the type of current event: START_TAG, END_TAG, etc..
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {

						if (xpp.getName().equalsIgnoreCase("settinglist")) {
							insideItem = true;
						} else if (xpp.getName().equalsIgnoreCase("imageurl")) {
							if (insideItem) {
								// nextText reads the element's text and moves to its end tag; for
								// <settinglist><company> X </company></settinglist> company
								// becomes ["X"].
								logo.add(xpp.nextText().trim());
							}
						} else if (xpp.getName().equalsIgnoreCase("company")) {
							if (insideItem) {
								company.add(xpp.nextText().trim());
							}
						} else if (xpp.getName().equalsIgnoreCase("address")) {
							if (insideItem) {
								address.add(xpp.nextText().trim());
							}
						} else if (xpp.getName().equalsIgnoreCase("phoneno")) {
							if (insideItem) {
								phno.add(xpp.nextText().trim());
							}
						} else if (xpp.getName().equalsIgnoreCase("companyurl")) {
							if (insideItem) {
								website.add(xpp.nextText().trim());
							}
						} else if (xpp.getName().equalsIgnoreCase("currencyname")) {
							if (insideItem) {
								currency.add(xpp.nextText().trim());
							}
						}
					} else if (eventType == XmlPullParser.END_TAG
							&& xpp.getName().equalsIgnoreCase("settinglist")) {
						insideItem = false;
					}
					eventType = xpp.next(); // move to next element
				}

			} catch (MalformedURLException e) {

				e.printStackTrace();
				throw new RuntimeException(e);

			} catch (XmlPullParserException e) {

				e.printStackTrace();
				throw new RuntimeException(e);

			} catch (IOException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			System.out.println("Please check your Internet Connection");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the main thread after a successful parse and needs every list to hold at least one
	 * entry, since get(0) throws on an empty list.
	 */
	public void displaylist() {
		imageurl=logourl + logo.get(0).toString();
		imagename = company.get(0) + "-logo";
		if (bm == null)
			logoimg.setImageResource(R.drawable.noimageavailable);
		else
			logoimg.setImageBitmap(bm);

		comp.setText(company.get(0));
		add.setText(address.get(0));
		ph.setText(phno.get(0));
		curr.setText("Currency - " + currency.get(0));
		websiteurl.setText(website.get(0));
		
		// saveImage must run before insertSetting because it sets imageuri; deleting first leaves
		// exactly one settings row after the insert.
		saveImage(imagename);
		db.deleteSettings();
		insertSetting();

	}

	public void saveImage(String finalName) {
		extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		Boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			File dcsmlogo = new File(extStorageDirectory, "DCSMLogo");
			if (!dcsmlogo.isDirectory())
				dcsmlogo.mkdir();
			File file = new File(extStorageDirectory + "/DCSMLogo", finalName
					+ ".PNG");
			// finalName comes from the downloaded company name, so the resolved file must stay
			// inside DCSMLogo; for example "x/../../y" resolves outside it and nothing is written.
			if (!isInsideFolder(dcsmlogo, file)) {
				Toast("Logo could not be saved");
				return;
			}

			imageuri = "file://" + extStorageDirectory + "/DCSMLogo/" + finalName
					+ ".PNG";
			
			try {
				OutputStream outStream = new FileOutputStream(file);
				// Quality 100 is ignored for PNG, which is lossless; any failure while writing is
				// swallowed and "Saved" is still shown.
				bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
			}
			Toast("Saved");
			// From KitKat on only the single new file is scanned; older versions broadcast a mount
			// event for the whole storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}

		} else {
			Toast("Memory Card is not Present");
		}
	}

	/**
	 * A separator is appended to the folder path so that a sibling such as /sdcard/DCSMLogoX does
	 * not pass the prefix test for /sdcard/DCSMLogo.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null instead of throwing when the connection cannot be opened.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Downloads again even when settings are already stored; on success displaylist replaces the
	 * stored row.
	 */
	public void refresh() {
		ParseData();
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:

			refresh();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Any failure, including a null stream from OpenHttpConnection, yields a null bitmap, which
	 * displaylist shows as the placeholder image.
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
	 * Returns a stream only for an HTTP 200 response; other codes and connection errors give null.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException {
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (NullPointerException e1) {

		} catch (Exception e) {

		}
		return inputStream;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the menu key here stops the hardware menu button from acting on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns "N/A" for an empty list so the screen never shows a null value.
	 */
	public String get1stString(ArrayList<String> array) {
		String s = null;
		if (array.size() == 0)
			s = "N/A";
		else
			s = array.get(0).toString();

		return s;
	}

	public void Toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
	}

}
