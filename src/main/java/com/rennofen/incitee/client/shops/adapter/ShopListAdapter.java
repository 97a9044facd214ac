/*
 * Binds a list of Shop objects to rows of the shoplistrow layout and shows each shop's name in the
 * bold typeface. The list is handed to ArrayAdapter and also kept in a field, and getView reads
 * entries from that field by position.
 */
package com.rennofen.incitee.client.shops.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

public class ShopListAdapter extends ArrayAdapter<Shop> {

	private final Context context;
	private final List<Shop> items;
	private final Typeface regularTypeface;
	private final Typeface boldTypeface;
	
	public ShopListAdapter(Context context, int viewResourceId,
			List<Shop> items, Typeface regularTypeface, Typeface boldTypeface) {
		super(context, viewResourceId, items);
        this.context = context;
        this.items = items;
		this.regularTypeface = regularTypeface;
		this.boldTypeface = boldTypeface;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("ShopListAdapter.getView", "init");
		// A recycled row offered by the list view is reused; a new row is inflated only when none
		// is offered.
		View v = convertView;
		try {
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.shoplistrow, null);
			}
	        // With a null list the row is returned unbound, whether it is freshly inflated or
	        // recycled.
	        if (items != null) {
	            Shop shop = items.get(position);
	            // A null entry leaves the row's text untouched, so a recycled row keeps the
	            // previous shop's name.
	            if(shop !=null) {
                    TextView shopName = v.findViewById(R.id.shoplistShopName);
                    shopName.setTypeface(boldTypeface);
                    shopName.setText(shop.getName());
	            }
	        }
		} catch (Exception e) {
			// Any binding failure is logged and the row is still returned, possibly without the
			// name set.
			Log.e("ShopListAdapter.getView", "Error: " + e.getStackTrace());
		}
		Log.d("ShopListAdapter.getView", "end");
        return v;
	}

}
