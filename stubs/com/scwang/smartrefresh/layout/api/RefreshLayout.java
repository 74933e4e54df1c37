/*
 * Stand-in for the SmartRefreshLayout 1.x UI library (not served): the refresh layout as the app
 * calls it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    boolean autoRefresh();

    RefreshLayout finishRefresh(int delayed);
}
