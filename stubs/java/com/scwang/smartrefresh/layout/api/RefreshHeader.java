/*
 * Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.api.RefreshHeader.
 * Written from the app's calls; not the library's code.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * What the layout shows above its content while refreshing.
 */
public interface RefreshHeader {

    View getView();
}
