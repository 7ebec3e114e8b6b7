/*
 * Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener.
 * Written from the app's calls; declares exactly the two members the app overrides.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
