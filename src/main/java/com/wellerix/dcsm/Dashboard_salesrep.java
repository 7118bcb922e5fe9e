/*
 * Gives the sales rep dashboard its behaviour. onCreate registers this activity as the click
 * listener for every tile and shows the company name as the action bar subtitle. onClick maps the
 * clicked tile's id to the screen class it opens. The logout tile runs logout() instead and opens
 * no screen.
 */
package com.wellerix.dcsm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Dashboard for the sales rep module: each button opens one screen, and logout clears the
 * stay-logged-in flag before closing. The order, payment and report screens switch between dealer
 * (secondary) and distributor (primary) from their own menus, so each has one button.
 */
public class Dashboard_salesrep extends SherlockActivity implements OnClickListener {

	private ActionBar actionbar;
	SharedPreferences myPrefs;
	/**
	 * onCreate wires each id listed here to onClick, so a tile that is added needs its id here and
	 * a case in onClick. An id listed here with no case falls to the default branch and does
	 * nothing.
	 */
	private int[] tiles = { R.id.products, R.id.schemes, R.id.rewards, R.id.target,
			R.id.dealers, R.id.allroutes, R.id.teamroutes, R.id.order,
			R.id.paymentcollection, R.id.visit, R.id.orderreport, R.id.payments,
			R.id.ledger, R.id.bills, R.id.cancelorders, R.id.settings, R.id.logout };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_salesrep);
		for (int id : tiles) {
			// Every id in tiles must exist in the dashboard_salesrep layout, or findViewById
			// returns null and this call throws.
			findViewById(id).setOnClickListener(this);
		}

		actionbar = getSupportActionBar();

		myPrefs = this.getSharedPreferences("myPrefs",MODE_PRIVATE);
		// When no company name is stored, the empty default makes the subtitle just " (Sales
		// Rep)".
		actionbar.setSubtitle(myPrefs.getString("companyname", "")+" (Sales Rep)");
	}

	@Override
	public void onClick(View v) {
		// Stays null for logout and unknown ids, so the check at the end starts nothing for them.
		Class<?> screen = null;

		switch (v.getId()) {

		case R.id.products:
			screen = Cat.class;
			break;
		case R.id.schemes:
			screen = Schemes.class;
			break;
		case R.id.rewards:
			screen = Rewards.class;
			break;
		case R.id.target:
			screen = Target.class;
			break;
		case R.id.dealers:
			screen = Routes.class;
			break;
		case R.id.allroutes:
			screen = AllRoutes.class;
			break;
		case R.id.teamroutes:
			screen = TeamRoutes.class;
			break;
		case R.id.order:
			screen = BookOrdernew.class;
			break;
		case R.id.paymentcollection:
			screen = Paymentcollection.class;
			break;
		case R.id.visit:
			screen = DealerVisit.class;
			break;
		case R.id.orderreport:
			screen = OrderReport.class;
			break;
		case R.id.payments:
			screen = PaymentsReport.class;
			break;
		case R.id.ledger:
			screen = LedgerReport.class;
			break;
		case R.id.bills:
			screen = BillsReport.class;
			break;
		case R.id.cancelorders:
			screen = CancelOrders_salesrep.class;
			break;
		case R.id.settings:
			// this package's company settings screen, not android.provider.Settings
			screen = Settings.class;
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
		if (screen != null) {
			startActivity(new Intent(getApplicationContext(), screen));
		}
	}

	public void logout() {

		SharedPreferences.Editor ed = myPrefs.edit();
		ed.putBoolean("keeplogin", false);
		// commit() writes synchronously, so the flag is stored before finish() closes the
		// dashboard.
		ed.commit();
		finish();
	}

}
