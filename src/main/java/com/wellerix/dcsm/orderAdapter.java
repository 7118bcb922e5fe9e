package com.wellerix.dcsm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Product rows with their quantity, for ordering, dispatch and inventory lists. The row holds only
 * TextViews, so item clicks reach the list (they open the quantity dialog).
 */
public class orderAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> namelist, qtylist, infolist;
	private static LayoutInflater inflater = null;
	private String type;

	public orderAdapter(Activity activity, ArrayList<String> namelist,
			ArrayList<String> qty, ArrayList<String> info, String type) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.namelist = namelist;
		this.qtylist = qty;
		this.infolist = info;
		this.type = type;
	}

	@Override
	public int getCount() {
		return namelist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.orderrow, null);
		}

		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView qty = (TextView) vi.findViewById(R.id.qty);
		TextView info = (TextView) vi.findViewById(R.id.info);

		name.setText(namelist.get(position));
		qty.setText("Qty - " + qtylist.get(position));
		info.setText(infolist.get(position));
		// Inventory lists pass the quantities again as info, so the info line is left out there.
		if (type.equals("inventory") || infolist.get(position).length() == 0) {
			info.setVisibility(View.GONE);
		} else {
			info.setVisibility(View.VISIBLE);
		}

		return vi;
	}

}
