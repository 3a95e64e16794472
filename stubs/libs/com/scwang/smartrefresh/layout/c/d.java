// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), ProGuard name layout.c.d = listener.OnRefreshListener.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface d {

    void a_(j refreshLayout);
}
