package com.mivafen.app.adapters;

import android.view.View;

/**
 * Delegate interface for instances that handle the state of the view on different modes.
 */
public interface ViewDelegate {

	/**
	 * Get whether the view is in a state where it's ready to be pulled.
	 * 
	 * @param targetView
	 *            - The view to check.
	 * @param curScrollXvalue
	 *            - The current horizontal scroll value.
	 * @param curScrollYvalue
	 *            - The current vertical scroll value.
	 * 
	 * @return true if the view (and it's children) are ready to be pulled,
	 *         false otherwise
	 */
	public boolean isReadyForPull(View targetView,float curScrollXvalue,float curScrollYvalue);
}
