/*
 * Builds product list rows that show a name, a scheme label, the MRP and dealer price together,
 * and an image. The name list is handed to ArrayAdapter and decides the row count; the price,
 * dealer price, scheme and bitmap lists are read at the same position, so they must be at least as
 * long.
 */
package com.wellerix.dcsm;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SeriesListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private ArrayList<String> namelist, pricelist, dlrpricelist, schemelist; 
	public final ArrayList<Bitmap> bitmaplist;
	public ImageLoader imageLoader;
	private ArrayList<String> imageurl;

	public SeriesListAdapter(Context context, ArrayList<String> name, ArrayList<String> price, ArrayList<String> dlrprice, ArrayList<String> scheme, ArrayList<Bitmap> bitmap) {
		super(context, R.layout.productrow, name);
		this.context = context;
		this.namelist = name;
		this.pricelist = price;
		dlrpricelist = dlrprice;
		bitmaplist = bitmap;
		schemelist = scheme;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused.
		View rowView = inflater.inflate(R.layout.productrow, parent, false);

		TextView name = (TextView) rowView.findViewById(R.id.name);
		TextView scheme = (TextView) rowView.findViewById(R.id.scheme);
		TextView price = (TextView) rowView.findViewById(R.id.price);
		TextView sh_desc = (TextView) rowView.findViewById(R.id.sh_desc);
		ImageView image = (ImageView) rowView.findViewById(R.id.image);

		name.setText(namelist.get(position));

		// The scheme view is made visible only when the text is not "N/A"; otherwise it keeps the
		// visibility set in the inflated layout.
		if (!"N/A".equals(schemelist.get(position))) {
			scheme.setVisibility(View.VISIBLE);
		}
		scheme.setText(schemelist.get(position));

		price.setText("MRP: " + pricelist.get(position) + "\nDealer Price: " + dlrpricelist.get(position));
		sh_desc.setVisibility(View.GONE);

		// A null bitmap at this position shows the bundled "no image" drawable instead.
		if (bitmaplist.get(position) == null) {
			image.setImageResource(R.drawable.noimageavailable);
		} else {
			image.setImageBitmap(bitmaplist.get(position));
		}
		return rowView;
	}
}
