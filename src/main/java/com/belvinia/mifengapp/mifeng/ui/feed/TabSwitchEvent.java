package com.belvinia.mifengapp.mifeng.ui.feed;

/**
 * 切换首页目录
 */
public class TabSwitchEvent {

	/**
	 * Position in the home pager, 0 to 4 in tab order.
	 */
	public int tabIndex;
	
	public TabSwitchEvent(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}
