package cn.lorvebex.dfusionlibrary.base;

import android.app.Activity;

/**
 * <p>Description: 列表适配器基类，持有所在的Activity</p>
 *
 */

public abstract class BaseAdapter extends android.widget.BaseAdapter {
	/**
	 * The Activity the list is shown in, used by subclasses to inflate their rows.
	 */
	protected Activity context;
	
	/**
	 * Subclasses pass the hosting Activity. It is stored as given, with no null check.
	 */
	public BaseAdapter(Activity context) {
		this.context = context;
	}
}
