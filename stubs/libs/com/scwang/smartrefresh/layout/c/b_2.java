// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), ProGuard name layout.c.b_2 = listener.OnLoadMoreListener.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface b_2 {

    void a(j refreshLayout);
}
