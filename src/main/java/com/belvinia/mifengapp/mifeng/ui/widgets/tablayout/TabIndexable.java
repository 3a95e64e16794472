/*
 * Lets MFSmartTabLayout give each tab its pager position when the tab view is created.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.tablayout;

public interface TabIndexable {


    void setIndex(int index);


}
