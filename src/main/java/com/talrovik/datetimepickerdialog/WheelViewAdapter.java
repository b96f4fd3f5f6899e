package com.talrovik.datetimepickerdialog;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter providing item views for a WheelView
 */
public interface WheelViewAdapter {
	
	/**
	 * Get a WheelView item. 
	 * @param index the item index
	 * @return the wheel item view
	 */
	View getItem(int index, View convertView,ViewGroup parent);
	
	/**
	 * Get a view for an empty item
	 */
	View getEmptyItem(View convertView,ViewGroup parent);
	
	/**
	 * Get items count
	 * @return the item count
	 */
	int getItemsCount();
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
