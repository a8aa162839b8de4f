/*
 * Wraps a scrollable child in a vertical LinearLayout between a header and a footer TextView, both
 * kept at zero height, and turns an over-pull past the child's top or bottom edge into a refresh.
 * onInterceptTouchEvent claims a gesture once a vertical move passes the touch slop while the
 * child can no longer scroll that way. onTouchEvent then grows the matching loading view and, on
 * release, either starts refreshing or collapses both views. While refreshing is set, every touch
 * is passed on until the caller invokes onRefreshComplete. Subclasses supply the child through
 * createRefreshableView, which runs inside the base constructor.
 */
package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器：包着一个可滚动的 View（T），在它滚到顶（或底）时继续拉动，
 * 拉过一定距离松手即开始刷新并回调监听器，刷新完成后调用 onRefreshComplete() 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * BOTH allows either edge to be pulled; DISABLED makes both touch handlers return false at
     * once.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 120 px drag opens the loading view 60 px.
     */
    private static final float FRICTION = 2.0f;

    /** 顶部、底部的提示条，平时高度为 0 */
    protected final TextView headerView;
    protected final TextView footerView;
    /**
     * Stays null until createRefreshableView returns a view or setRefreshableView is called; both
     * readiness checks return false while it is null, so no pull can start.
     */
    private T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private final int touchSlop;
    private final int refreshHeight;
    private float initialY;
    /**
     * Set once the gesture is claimed; pullingStart then picks the header (true) or the footer
     * (false), and refreshing blocks all touches.
     */
    private boolean beingDragged;
    private boolean pullingStart;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels. At density 3 this is 180 px, which after friction needs 360 px of
        // finger travel.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The loading views exist before createRefreshableView runs, so a subclass can already
        // place the header inside its own child.
        headerView = createLoadingView(context);
        footerView = createLoadingView(context);

        // Called from the base constructor, before any subclass field initialisers have run.
        T view = createRefreshableView(context, attrs);
        // 子类把顶部提示条放进自己的 View（如 ListView 的 header）时已给了它 LayoutParams
        if (headerView.getLayoutParams() == null) {
            // Zero height with full width keeps it hidden until a pull sets its height.
            addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        if (view != null) {
            refreshableView = view;
            // Weight 1 with zero height gives the child all the vertical space the two loading
            // views leave.
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        resetLoadingViews();
    }

    private TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        return view;
    }

    /** 创建被包的可滚动 View；返回 null 时由布局里的子 View 经 setRefreshableView 给出 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    /** 用布局里的子 View 作为可滚动的 View */
    public void setRefreshableView(T view) {
        refreshableView = view;
        // Removing and re-adding the footer keeps it last, below a child that XML inflation added
        // after construction.
        removeView(footerView);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        // Enabling restores only PULL_FROM_START, not an END or BOTH mode set earlier.
        setMode(enabled ? Mode.PULL_FROM_START : Mode.DISABLED);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * If both listener kinds are set, startRefreshing calls only this one.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /** 刷新结束：收起提示条 */
    public void onRefreshComplete() {
        // Clearing the flag lets the touch handlers react again, so a new pull can start.
        refreshing = false;
        resetLoadingViews();
    }

    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) returning false means the child is already at its top.
        return refreshableView != null && !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullEnd() {
        return refreshableView != null && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down resets the drag, so a new gesture must cross the slop again.
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // The direction is fixed when the slop is first crossed: a downward move with the
                // child at its top pulls the header, and an upward move at the bottom pulls the
                // footer. Any other move stays undragged and is checked again on later moves.
                if (!beingDragged && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.canPullStart() && isReadyForPullStart()) {
                        beingDragged = true;
                        pullingStart = true;
                    } else if (dy < 0 && mode.canPullEnd() && isReadyForPullEnd()) {
                        beingDragged = true;
                        pullingStart = false;
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, and later events arrive in
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                // Claiming the down lets later moves reach this view when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // Runs the same slop and edge checks for moves that arrive here directly.
                    onInterceptTouchEvent(event);
                }
                if (beingDragged) {
                    // Measured from initialY, not from where the slop was crossed. Example: finger
                    // 300 px below initialY gives height 150; with refreshHeight 120 the text
                    // switches to the release prompt.
                    int distance = (int) (Math.abs(event.getY() - initialY) / FRICTION);
                    TextView loadingView = pullingStart ? headerView : footerView;
                    setHeight(loadingView, distance);
                    if (distance >= refreshHeight) {
                        loadingView.setText("松开刷新");
                    } else {
                        loadingView.setText(pullingStart ? "下拉刷新" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    TextView loadingView = pullingStart ? headerView : footerView;
                    // The decision uses the height the last move set, not the release position.
                    if (loadingView.getLayoutParams().height >= refreshHeight) {
                        startRefreshing(loadingView);
                    } else {
                        resetLoadingViews();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startRefreshing(TextView loadingView) {
        // Set before the callbacks, so touches are ignored while the listener runs and until
        // onRefreshComplete.
        refreshing = true;
        // Snaps the loading view to exactly refreshHeight, whatever height the drag reached.
        setHeight(loadingView, refreshHeight);
        loadingView.setText("正在加载...");
        // Only OnRefreshListener2 learns the direction; OnRefreshListener gets a plain onRefresh.
        if (onRefreshListener2 != null) {
            if (pullingStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void resetLoadingViews() {
        setHeight(headerView, 0);
        setHeight(footerView, 0);
    }

    /**
     * Changes the view's existing LayoutParams in place and reassigns them so a new layout pass is
     * requested. The params must already be set.
     */
    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
