package com.rennofen.incitee.client.loyalty.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.List;

/**
 * Each row shows a card's campaign name in bold and its points in the regular font.
 */
public class LoyaltyCardListAdapter extends ArrayAdapter<LoyaltyCard>{

	private final Context context;
	private final List<LoyaltyCard> items;
	private final Typeface regularTypeface;
	private final Typeface boldTypeface;

	/**
	 * Default constructor for LoyaltyCardListAdapter.
	 * 
	 * @param context Activity context
	 * @param textViewResourceId  Layout for row in list
	 * @param items Loyalty cards in list
	 * @param regularTypeface Font for text
	 * @param boldTypeface Font for card names
	 */
	public LoyaltyCardListAdapter(Context context, int textViewResourceId,
            List<LoyaltyCard> items, Typeface regularTypeface, Typeface boldTypeface){
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
     this.regularTypeface = regularTypeface;
     this.boldTypeface = boldTypeface;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("LoyaltyCardListAdapter.getView", "init");
		View v = convertView;
		
		try{
			// Recycled rows are reused, and a row is inflated only when none is supplied.
			// Inflating with a null parent ignores the root layout params.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.loyaltycardlistrow, null);
			}
			if (items != null) {
				// items is the same list handed to the superclass, so position indexes it
				// directly.
				LoyaltyCard loyaltyCard = items.get(position);
				if (loyaltyCard != null) {
					TextView cardName = (TextView) v.findViewById(R.id.loyaltycardlistCardName);
					// The typefaces are set on every call because a recycled row may come from
					// anywhere.
					cardName.setTypeface(boldTypeface);
					cardName.setText(loyaltyCard.getCampaign() != null ? loyaltyCard.getCampaign().getName() : "");
					
					TextView cardPoints = (TextView) v.findViewById(R.id.loyaltycardlistCardPoints);
					cardPoints.setTypeface(regularTypeface);
					// Points are rounded to a whole number, e.g. 12.5 becomes 13.
					cardPoints.setText(Math.round(loyaltyCard.getPoints())+" "+context.getString(R.string.fidelizationPoints));
				}
			}
		}
		catch(Exception e){
			// Any exception is logged. The row is still returned, possibly only partly filled.
			Log.e("LoyaltyCardListAdapter.getView", "Error: " + e.getStackTrace());
		}
		
		Log.d("LoyaltyCardListAdapter.getView", "end");
		return v;
	}

}
