package cn.lorvebex.dfusionlibrary.base.ingerfaces;

import android.view.View;

/**
 * <p>Description: 列表视图到达边界监听</p>
 *
 */

public interface OnReachViewBorderListener {
	/** 
	 * 到达底边
	 */
	static final int TYPE_BOTTOM = 0x01;
	
	/**
	 * 滚动条到达边界
	 * @param type 边界类型
	 * @param view 滚动条所在视图
	 */
	public void onReach(int type, View view);
}
