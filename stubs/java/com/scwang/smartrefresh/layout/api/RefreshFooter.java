/*
 * Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.api.RefreshFooter.
 * Written from the app's calls; not the library's code.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * What the layout shows below its content while loading more.
 */
public interface RefreshFooter {

    View getView();
}
