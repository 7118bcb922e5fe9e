/*
 * Binds two parallel string lists to list rows, putting titlelist[i] into the title view and
 * qtylist[i] into the qty view of row i. The row count comes from titlelist, so qtylist needs at
 * least that many entries. getItem returns the position rather than the data.
 */
package com.wellerix.dcsm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DashboardReportListAdapter extends BaseAdapter
{
	private Activity activity;

	/**
	 * Static, so every new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<String> qtylist,titlelist;
		
	StringBuilder sb = new StringBuilder(); 
	
	
	public DashboardReportListAdapter(Activity a, ArrayList<String> titlelist, ArrayList<String> qtylist) 
	{
		this.activity = a;
		inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.qtylist = qtylist;
		this.titlelist = titlelist;
				
	}

	@Override
	public int getCount() 
	{
		return titlelist.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View vi = convertView;
		// Recycled rows are reused as they are and only their two texts are reset.
		if (convertView == null)
			vi = inflater.inflate(R.layout.dashboard_report_row, null);
		
		TextView qty = (TextView) vi.findViewById(R.id.qty);
		TextView title = (TextView) vi.findViewById(R.id.title);
		
				
		title.setText(titlelist.get(position));		
		qty.setText(qtylist.get(position));
		
	
		return vi;
	}

	@Override
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
		
	}
}
