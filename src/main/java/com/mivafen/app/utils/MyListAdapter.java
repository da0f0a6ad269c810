/*
 * Adapts a list of Item rows in which each Item builds its own view and reports its row type,
 * either a list row or a header row. getItemViewType and getView delegate to the Item at that
 * position. getGroupPosition counts the header rows above a position to number the group that row
 * belongs to.
 */
package com.mivafen.app.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class MyListAdapter extends ArrayAdapter<Item> {
	private List<Item> items;
	private int ResId;

	public MyListAdapter(Context context, List<Item> items) {
		super(context, 0,items);
		this.items = items;
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	public int getSingleItemPosition(int position) {
		return RowType.HEADER_ITEM.values().length
				- RowType.LIST_ITEM.values().length;
	}

	@Override
	public Item getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The value is later used as an ordinal into RowType, so it must be 0 or 1, or
		// getGroupPosition throws.
		return items.get(position).getViewType();
	}

	public int getGroupPosition(int position) {
		// Headers are numbered from 1, and each list row gets the count of headers above it. So
		// rows H, L, L, H, L give 1, 1, 1, 2, 2, and list rows before any header give 0. Each call
		// rescans every earlier row.
		RowType rowtype = RowType.values()[getItemViewType(position)];
		Log.v("type", rowtype+"");
		int relativePos;
		switch(rowtype) {
	    case HEADER_ITEM:

	        // All the items from adapter till the current position with row type as header is the header count
	        int headersCount = 0;
	        for (int i = 0; i < position; i++) {
	            if (RowType.values()[getItemViewType(i)] == RowType.HEADER_ITEM) {
	                headersCount++;
	            }
	        }
	        relativePos = headersCount + 1;
	        break;

	    case LIST_ITEM:

	        // The number of headers before a list item is the group it belongs to
	        int headersBefore = 0;
	        for (int i = 0; i < position; i++) {
	            if (RowType.values()[getItemViewType(i)] == RowType.HEADER_ITEM) {
	                headersBefore++;
	            }
	        }
	        relativePos = headersBefore;
	        break;

	    // Reached only if RowType gains more constants.
	    default :
	        relativePos = position;
	}
		return relativePos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(position, convertView, parent);
	}

	/**
	 * Ordinal order matters: LIST_ITEM is 0 and HEADER_ITEM is 1, and these are the view type
	 * numbers that Item.getViewType must return.
	 */
	public enum RowType {

		LIST_ITEM,
		HEADER_ITEM
	}
}
