// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), ProGuard name layout.a.j = api.RefreshLayout: the layout a
// refresh or load-more callback is for.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
