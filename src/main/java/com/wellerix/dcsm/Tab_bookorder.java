package com.wellerix.dcsm;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class Tab_bookorder extends SherlockFragmentActivity {
	
	ActionBar.Tab Tab1, Tab2,Tab3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordertab);
		
		ActionBar actionBar = getSupportActionBar();
		

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		Tab1 = actionBar.newTab().setText("Tab1");
		Tab2 = actionBar.newTab().setText("Tab2");

		actionBar.addTab(Tab1);
		actionBar.addTab(Tab2);
	}

}
