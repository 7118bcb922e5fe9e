/*
 * Shows the details of one reward or one scheme passed in through the launching intent's extras,
 * using the dealerdetail layout. The "type" extra picks how the six text views are filled:
 * "reward" fills all six with reward fields, and any other value fills five with scheme fields and
 * hides the address view. The Schemes list sends "scheme" as the type.
 */
package com.wellerix.dcsm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SchemeDetail extends SherlockActivity {
	private TextView name, person, no, email, add, status;
	private ActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerdetail);

		name = (TextView) findViewById(R.id.name);
		person = (TextView) findViewById(R.id.person);
		no = (TextView) findViewById(R.id.no);
		email = (TextView) findViewById(R.id.email);
		add = (TextView) findViewById(R.id.address);
		status = (TextView) findViewById(R.id.status);

		actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);

		// get data via the key
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A "type" extra is required whenever extras exist, because getString returns null for
			// a missing key and the equals call would then throw.
			if (extras.getString("type").equals("reward")) {
				name.setText(extras.getString("title"));
				person.setText("Details: " + extras.getString("desc"));
				add.setText("Start date: " + extras.getString("startdt"));
				status.setText("End date: " + extras.getString("enddt"));
				no.setText("Discount Percentage: " + extras.getString("discount"));
				email.setText("Target Amount: " + extras.getString("target"));
			} else {
				name.setText(extras.getString("name"));
				// The "Scheme:" label shows the "id" extra, which Schemes fills with the scheme
				// name.
				person.setText("Scheme: " + extras.getString("id"));
				no.setText("Scheme starts on: " + extras.getString("startdt"));
				email.setText("Scheme ends on: " + extras.getString("enddt"));
				// In scheme mode the address view is hidden, and the status view takes the
				// description instead.
				add.setVisibility(View.GONE);
				status.setText("Note:" + extras.getString("desc"));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// swallow the hardware menu key
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true marks the hardware menu key as handled, so the default menu-key handling
		// never runs for this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
