/*
 * Sets up an action bar with two text tabs, "Tab1" and "Tab2", and registers the activity as their
 * listener.
 */
package com.wellerix.dcsm;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class Tab_bookorder extends SherlockFragmentActivity implements ActionBar.TabListener {
	
	/**
	 * Tab3 is declared but no tab is created or added for it.
	 */
	ActionBar.Tab Tab1, Tab2,Tab3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordertab);
		
		ActionBar actionBar = getSupportActionBar();
		

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Tabs are shown only while the action bar is in tab navigation mode, so the mode is set
		// before any tab is added.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		Tab1 = actionBar.newTab().setText("Tab1").setTabListener(this);
		Tab2 = actionBar.newTab().setText("Tab2").setTabListener(this);

		actionBar.addTab(Tab1);
		actionBar.addTab(Tab2);
	}

	// The tabs have no content yet: an action bar tab needs a listener, so these do nothing.
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
