/*
 * Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.SmartRefreshLayout.
 * Written from the app's calls; not the library's code.
 *
 * Holds one content child (from XML). A pull down while the content cannot scroll up starts a refresh
 * (header shown, onRefresh called); a pull up while the content cannot scroll down starts a load-more
 * (footer shown, onLoadMore called). finishRefresh()/finishLoadMore() end them and hide header/footer.
 * Layout attributes: srlEnableRefresh, srlEnableLoadMore (both default true).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final boolean enableRefresh;
    private final boolean enableLoadMore;
    private final int touchSlop;
    /** Pull distance (px) that starts a refresh or a load-more when the finger lifts. */
    private final int triggerDistance;
    /** Height (px) of the header and footer. */
    private final int barHeight;

    private OnRefreshLoadMoreListener listener;
    private View content;
    private View header;
    private View footer;
    private int state = IDLE;

    private float downX;
    private float downY;
    /** +1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartRefreshLayout);
        enableRefresh = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableRefresh, true);
        enableLoadMore = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableLoadMore, true);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * density);
        barHeight = (int) (60 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        if (headerCreator != null) {
            RefreshHeader h = headerCreator.createRefreshHeader(getContext(), this);
            header = h == null ? null : h.getView();
            addBar(header, Gravity.TOP);
        }
        if (footerCreator != null) {
            RefreshFooter f = footerCreator.createRefreshFooter(getContext(), this);
            footer = f == null ? null : f.getView();
            addBar(footer, Gravity.BOTTOM);
        }
    }

    private void addBar(View bar, int gravity) {
        if (bar == null) {
            return;
        }
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, gravity));
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != IDLE) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            show(header, false, 0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            show(footer, false, 0);
        }
        return this;
    }

    private void startRefresh() {
        state = REFRESHING;
        show(header, true, barHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        show(footer, true, -barHeight);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Shows or hides a bar and moves the content so the bar does not cover it. */
    private void show(View bar, boolean visible, float contentOffset) {
        if (bar != null) {
            bar.setVisibility(visible ? VISIBLE : GONE);
            bar.bringToFront();
        }
        if (content != null) {
            content.setTranslationY(bar == null ? 0 : contentOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                pulling = pullDirection(ev.getY() - downY);
                return pulling != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = 0;
                // Claim the gesture only if a pull could follow.
                return state == IDLE && (enableRefresh || enableLoadMore);
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    pulling = pullDirection(dy);
                }
                if (pulling != 0 && content != null) {
                    // Follow the finger at half speed, only in the pulled direction.
                    float offset = pulling > 0 ? Math.max(0f, dy) : Math.min(0f, dy);
                    content.setTranslationY(offset / 2);
                    View bar = pulling > 0 ? header : footer;
                    if (bar != null) {
                        bar.setVisibility(VISIBLE);
                        bar.bringToFront();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                endPull(pulling > 0 ? dy >= triggerDistance : pulling < 0 && -dy >= triggerDistance);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endPull(false);
                return true;
            default:
                return true;
        }
    }

    private void endPull(boolean reached) {
        int direction = pulling;
        pulling = 0;
        if (direction == 0 || state != IDLE) {
            return;
        }
        if (reached && direction > 0) {
            startRefresh();
        } else if (reached) {
            startLoadMore();
        } else {
            show(direction > 0 ? header : footer, false, 0);
        }
    }

    /**
     * +1 when a downward drag of dy may start a refresh, -1 when an upward one may start a load-more,
     * 0 when neither applies.
     */
    private int pullDirection(float dy) {
        if (state != IDLE || content == null || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && enableRefresh && !canScroll(content, downX, downY, -1)) {
            return 1;
        }
        if (dy < 0 && enableLoadMore && !canScroll(content, downX, downY, 1)) {
            return -1;
        }
        return 0;
    }

    /**
     * Whether the view, or any visible view inside it under (x, y) (in the parent's coordinates),
     * can still scroll in the direction (-1 up, 1 down).
     */
    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight()
                || y < view.getTop() + view.getTranslationY() || y >= view.getBottom() + view.getTranslationY()) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x - view.getLeft() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (canScroll(group.getChildAt(i), localX, localY, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
