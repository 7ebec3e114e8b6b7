/*
 * Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.header.WaterDropHeader.
 * Written from the app's calls; not the library's code. A spinning progress wheel under a small drop.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class WaterDropHeader extends FrameLayout implements RefreshHeader {

    public WaterDropHeader(Context context) {
        super(context);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        ProgressBar wheel = new ProgressBar(context);
        wheel.setIndeterminate(true);
        addView(wheel, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }
}
