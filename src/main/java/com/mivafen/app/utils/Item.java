package com.mivafen.app.utils;

import android.view.View;
import android.view.ViewGroup;

/** A row of MyListAdapter that builds its own view; getViewType returns a MyListAdapter.RowType ordinal. */
public interface Item {
	/**
	 * Used as the adapter's view type, so it must lie in 0..count-1.
	 */
	int getViewType();

	View getView(int position, View convertView, ViewGroup parent);
}
