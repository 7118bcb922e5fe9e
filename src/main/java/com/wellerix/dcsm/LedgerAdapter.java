/*
 * Binds four parallel string lists to ListView rows inflated from the ledgerrow layout, one row
 * per index. The type string passed at construction picks the columns: "ledger" fills number,
 * date, debit and credit, "invoice" hides the credit column and "payment" hides the debit column.
 * The lists are held as given, so the caller owns their contents.
 */
package com.wellerix.dcsm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class LedgerAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	/**
	 * The four lists are parallel: index i of each describes the same row, and getCount takes the
	 * row count from numberlist alone.
	 */
	private ArrayList<String> numberlist,dateadded,debitlist,creditlist;
	/**
	 * Chooses the column layout in getView; any value other than "ledger", "invoice" or "payment"
	 * leaves the row's text views untouched.
	 */
	private String type;
	StringBuilder sb = new StringBuilder();

	public LedgerAdapter(Activity act, ArrayList<String> number, ArrayList<String> date, ArrayList<String> debit,ArrayList<String> credit,String type) {
		activity = act;
		// The inflater field is static, so each new adapter replaces it with one taken from its
		// own activity.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.numberlist = number;
		this.debitlist = debit;
		this.dateadded = date;
		this.creditlist = credit;
		this.type = type;
	}

	@Override
	public int getCount() {
		return numberlist.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the row index itself, boxed as an Integer, the same value getItemId returns.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row view is reused; a new one is inflated only when the list has none to
		// give.
		if (convertView == null)
			vi = inflater.inflate(R.layout.ledgerrow, null);
		TextView no = (TextView) vi.findViewById(R.id.no);
		TextView date = (TextView) vi.findViewById(R.id.date);
		TextView credit = (TextView) vi.findViewById(R.id.credit);
		TextView debit = (TextView) vi.findViewById(R.id.debit);
		
		TableRow row = (TableRow) vi.findViewById(R.id.row);

		// Each branch reads its lists at the same position, so every list it touches must hold at
		// least position + 1 entries.
		if(type.equals("ledger"))
		{
			no.setText(numberlist.get(position));
			date.setText(dateadded.get(position));
			debit.setText(debitlist.get(position));
			credit.setText(creditlist.get(position));
		}
		else if(type.equals("invoice"))
		{
			no.setText(numberlist.get(position));
			date.setText(dateadded.get(position));
			debit.setText(debitlist.get(position));
			credit.setVisibility(View.GONE);
		}
		else if(type.equals("payment"))
		{
			no.setText(numberlist.get(position));
			date.setText(dateadded.get(position));
			credit.setText(creditlist.get(position));
			debit.setVisibility(View.GONE);
		}
		
		return vi;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
