/*
 * Turns three parallel string lists into rows of the dealerrow layout, formatting each row
 * according to a type string fixed at construction. getView picks one branch per type and combines
 * the lists at the same position into the row's name, title, amount and status views. The list
 * size comes from namelist, so the other lists must be at least as long wherever a branch reads
 * them.
 */
package com.wellerix.dcsm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SimpleAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> namelist, titlelist, title1list;
	StringBuilder sb = new StringBuilder();
	/**
	 * Static, so each new adapter replaces the inflater held for all instances.
	 */
	private static LayoutInflater inflater = null;
	private String type;

	public SimpleAdapter(Activity activity, ArrayList<String> namelist,
			ArrayList<String> titlelist,
			ArrayList<String> title1list,
			 String type) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.namelist = namelist;
		this.titlelist = titlelist;
		this.title1list = title1list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return namelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row view keeps the text, visibility and colours set for its earlier row,
		// since no branch resets the views it does not touch.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.dealerrow, null);
		}

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView amount = (TextView) vi.findViewById(R.id.amount);
		TextView status = (TextView) vi.findViewById(R.id.status);
		Button button = (Button) vi.findViewById(R.id.tick);
		LinearLayout row = (LinearLayout) vi.findViewById(R.id.row);
		
		// Type strings are matched exactly; an unknown type leaves the row's views unchanged.
		if (type.equals("dist-inventory")) {
			
			name.setText(namelist.get(position) + " - " + title1list.get(position));

		} else if (type.equals("scheme")) {
			name.setText(title1list.get(position) + " On " + namelist.get(position));
			title.setText("Till " +  titlelist.get(position));
		} else if (type.equals("reward")) {
			name.setText(namelist.get(position) + " on Target Amount " + titlelist.get(position));
			title.setText("Discount Percentage - " + title1list.get(position));
		}else if (type.equals("bill")) {
		
			name.setText(namelist.get(position));
			title.setText(titlelist.get(position));
		} else if (type.equals("target")) {
			
			name.setText(namelist.get(position) + " Quantity-" + titlelist.get(position));
			title.setText(title1list.get(position));
		} 
		else if (type.equals("payment")) {
			
			name.setText( "Amount: " + namelist.get(position));
			title.setText( "Date: " + titlelist.get(position) + " (" + title1list.get(position) + ")");
		} 
		else if (type.equals("report")) {
				name.setText(namelist.get(position));
			title.setText(titlelist.get(position));
			amount.setText(title1list.get(position));
			amount.setVisibility(View.VISIBLE);
			// Rows whose name contains "Receipt" or "Invoice" get their own background and amount
			// colour and hide the title; "Receipt" is tested first when a name contains both.
			if(namelist.get(position).contains("Receipt")){
				row.setBackgroundColor(Color.parseColor("#BFD4D9"));
				title.setVisibility(View.GONE);
				amount.setTextColor(Color.parseColor("#07C400"));
			}else if(namelist.get(position).contains("Invoice")){
				row.setBackgroundColor(Color.parseColor("#F0C5AF"));
				title.setVisibility(View.GONE);
				amount.setTextColor(Color.parseColor("#FF001E"));
			}
			
		}   else if (type.equals("dealer")) {
			
			name.setText(namelist.get(position));
			title.setText("Name - " + titlelist.get(position) + "\nContact No. - "
					+ title1list.get(position));
		}else if (type.equals("visit")) {
			
			name.setText(namelist.get(position));
			title.setText(titlelist.get(position) + "\nAddress : " + title1list.get(position));
		}else if (type.equals("order")) {
			
			name.setText(namelist.get(position));
			title.setText(titlelist.get(position) + "\nTotal Amount - " + title1list.get(position));
		}else if (type.equals("savedpayments")) {
			
			name.setText(namelist.get(position));
			title.setText("Amount. " + titlelist.get(position));
		}else if (type.equals("savedvisits")) {
			
			name.setText(namelist.get(position));
			title.setText(titlelist.get(position));
		}else if (type.equals("toursubmitted")) {
			
			name.setText(namelist.get(position));
			title.setText(titlelist.get(position));
			status.setText("Submitted");
		}
		else if (type.equals("tour")) {
			
			// For example the values "A", "B" and "C" produce "A - B(C)".
			name.setText(namelist.get(position) + " - " + titlelist.get(position) + "("+title1list.get(position)+")");
		}else if (type.equals("addtour")) {
			
			name.setText(namelist.get(position) + "\n" + titlelist.get(position));
			status.setText(title1list.get(position));
		}else if (type.equals("orderreport")) {
			
			name.setText(title1list.get(position) + "\n" + namelist.get(position));
			title.setText(titlelist.get(position));
		
		}else if (type.equals("orderreport1")) {
			
			name.setText(title1list.get(position) + "\n" + namelist.get(position));
			title.setText("Amount: " + titlelist.get(position));
		
		}else if (type.equals("order1")) {
			
			// Only the name line is shown for this type; the amount and title views are hidden.
			name.setText(namelist.get(position) + "\nOrder Amount: " + titlelist.get(position));
			amount.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		
		}else if (type.equals("product1")) {
			
			name.setText(namelist.get(position) + " (Qty-" + titlelist.get(position) + ")");
			amount.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		
		}else if (type.equals("product2")) {
			
			// Unlike product1, the title stays visible and shows the third list's value.
			name.setText(namelist.get(position) + " (Qty-" + titlelist.get(position) + ")");
			amount.setVisibility(View.GONE);
			title.setText(title1list.get(position));
		
		}

		return vi;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}	

}
