// Stand-in for ViewPagerIndicator 2.4.1 (com.viewpagerindicator), as the app changed it: IconPagerAdapter, a pager adapter with one icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
