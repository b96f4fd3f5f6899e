package com.talrovik.datetimepickerdialog;

/**
 * Plain-text item source for a wheel. getMaximumLength sizes the column, so it should cover the
 * longest item.
 */
public interface WheelAdapter {
	/**
	 * Get a WheelView item. 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * Get items count
	 * @return the item count
	 */
	int getItemsCount();
	
	/**
	 * Get maximum text length. It is used to compute maximum width of wheel items text.
	 * @return the maximum length of text item
	 */
	int getMaximumLength();
}
