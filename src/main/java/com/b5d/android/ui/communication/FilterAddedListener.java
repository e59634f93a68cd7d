/*
 * Callback interface with one method for a newly added filter and one for a filter updated at a
 * given index.
 */
package com.b5d.android.ui.communication;

import com.b5d.android.pojo.navmenu.Filter;

public interface FilterAddedListener {

	public void onFilterAdded(Filter filter);
	
	public void onFilterUpdated(Filter filter, int idx);
}
