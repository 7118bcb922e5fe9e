/*
 * Turns parallel product lists into rows that show the name with its SKU, an optional scheme line,
 * and the MRP and dealer price. namelist sets the row count and the other lists are read at the
 * same position, so each must be at least as long as it.
 */
package com.wellerix.dcsm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every instance and replaced each time the constructor runs.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private Activity activity;
	private ArrayList<String> namelist;
	private ArrayList<String> pricelist;
	private ArrayList<String> dlrpricelist;
	private ArrayList<String> schemelist;
	private ArrayList<String> skulist;
	private ArrayList<String> imageurl;
	private Boolean containsImage = true;

	public LazyAdapter(Activity a, ArrayList<String> imageurls, ArrayList<String> names,
			ArrayList<String> skus, ArrayList<String> prices,ArrayList<String> dlrprices,ArrayList<String> schemes) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		namelist = names;
		imageurl = imageurls;
		pricelist = prices;
		dlrpricelist = dlrprices;
		schemelist = schemes;
		skulist = skus;	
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

	/**
	 * Recycled rows are reset on each bind: the image and short description are always hidden, and
	 * the scheme visibility is set either way.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.productrow, null);
		}
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView scheme = (TextView) vi.findViewById(R.id.scheme);
		TextView price = (TextView) vi.findViewById(R.id.price);
		TextView sh_desc = (TextView) vi.findViewById(R.id.sh_desc);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		// Example: name "Soap" with SKU "S12" is shown as "Soap (SKU - S12)".
		name.setText(namelist.get(position) + " (SKU - " + skulist.get(position) + ")");
		// Only the exact text "N/A" hides the scheme line; any other value, including an empty
		// one, shows it.
		if (!"N/A".equals(schemelist.get(position))){
			scheme.setVisibility(View.VISIBLE);
		} else {
			scheme.setVisibility(View.GONE);
		}
		scheme.setText(schemelist.get(position));
		price.setText("MRP: " + pricelist.get(position) + "\nDealer Price: "
				+ dlrpricelist.get(position));
		sh_desc.setVisibility(View.GONE);
		return vi;
	}
}
