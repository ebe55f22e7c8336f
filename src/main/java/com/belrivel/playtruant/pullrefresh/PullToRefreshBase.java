/*
 * Touch handling runs in two stages. onInterceptTouchEvent only watches T's gesture until the
 * first move past the slop picks a direction. From then on the gesture comes to onTouchEvent,
 * which resizes the header or footer through drag and decides through release whether to refresh.
 * The fields downY and pulling carry one gesture between these methods. The two refreshing flags
 * last across gestures, from start...Refresh until the matching ...RefreshComplete.
 */
package com.belrivel.playtruant.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivel.playtruant.R;

/**
 * A vertical container around a refreshable view T, with a header (pull_to_refresh_header) above it
 * and a footer (pull_to_load_footer) below it. Both are folded away until a drag opens them.
 *
 * A drag down while T is at its top opens the header; released with the header fully open, it
 * calls onPullDownToRefresh. With pull-load on, a drag up while T is at its end does the same with
 * the footer and onPullUpToRefresh; with scroll-load on, the subclass calls startPullUpRefresh when
 * T has scrolled to its end and stopped. Each direction refreshes once at a time, until its
 * ...RefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // a drag opens the header or footer by half its length
    private static final float FRICTION = 2.0f;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private T refreshableView;
    private View headerLayout;
    private View footerLayout;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerHint;
    /**
     * The fully open heights come from the layouts' declared heights before they are folded to 0.
     * drag and release compare against them.
     */
    private int headerHeight;
    private int footerHeight;
    /**
     * A move must pass this distance before a direction is picked, so taps and small jitters stay
     * with T.
     */
    private int touchSlop;

    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    /**
     * Each flag is set by its start method and cleared only by its ...RefreshComplete. While it is
     * set, pullDirection refuses that direction and a second start returns early.
     */
    private boolean pullingDownRefreshing;
    private boolean pullingUpRefreshing;
    /**
     * Holds 0 while no direction is picked, otherwise PULL_DOWN or PULL_UP. It is reset on every
     * ACTION_DOWN and at release.
     */
    private int pulling;
    /**
     * dy is always measured from the y of the last ACTION_DOWN, not from the previous move.
     */
    private float downY;
    private OnRefreshListener<T> refreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LayoutInflater inflater = LayoutInflater.from(context);
        headerLayout = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        footerLayout = inflater.inflate(R.layout.pull_to_load_footer, this, false);
        headerHint = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
        headerTime = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_header_time);
        footerHint = (TextView) footerLayout.findViewById(R.id.pull_to_load_footer_hint_textview);
        headerHeight = headerLayout.getLayoutParams().height;
        footerHeight = footerLayout.getLayoutParams().height;
        // Folding to 0 after the full heights are read keeps those heights for later, while the
        // header and footer start hidden.
        setOpenHeight(headerLayout, 0);
        setOpenHeight(footerLayout, 0);

        // Called from this constructor, so an override runs before the subclass's own field
        // initialisers and constructor body and must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout);
        // A height of 0 with weight 1 gives T all the space the header and footer leave, so T
        // shrinks as either one opens.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // T shows its first item from the top.
    protected abstract boolean isReadyForPullDown();

    // T shows its last item to the bottom.
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        headerTime.setText(label);
    }

    /**
     * Must be called when the work started by onPullDownToRefresh ends. Until then the header
     * stays open and pullDirection never returns PULL_DOWN.
     */
    public void onPullDownRefreshComplete() {
        pullingDownRefreshing = false;
        setOpenHeight(headerLayout, 0);
        headerHint.setText(R.string.pull_to_refresh_pull_label);
    }

    /**
     * Same for the footer: this folds it, resets its hint to the tap label and lets pull-up and
     * scroll-load start again.
     */
    public void onPullUpRefreshComplete() {
        pullingUpRefreshing = false;
        setOpenHeight(footerLayout, 0);
        footerHint.setText(R.string.pull_to_refresh_tap_label);
    }

    /**
     * Shared by release and subclasses. The guard means the listener gets at most one
     * onPullDownToRefresh per refresh.
     */
    protected void startPullDownRefresh() {
        if (pullingDownRefreshing) {
            return;
        }
        pullingDownRefreshing = true;
        setOpenHeight(headerLayout, headerHeight);
        headerHint.setText(R.string.pull_to_refresh_refreshing_label);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startPullUpRefresh() {
        if (pullingUpRefreshing) {
            return;
        }
        pullingUpRefreshing = true;
        setOpenHeight(footerLayout, footerHeight);
        footerHint.setText(R.string.pull_to_refresh_refreshing_label);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true from the first move that picks a direction takes the rest of the gesture
        // away from T, which then gets ACTION_CANCEL, and sends it to onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
            // Only the first qualifying move sets pulling, and later moves leave it as it is.
            pulling = pullDirection(event.getY() - downY);
        }
        return pulling != 0;
    }

    // Reached once the drag is taken from T, or for touches that T does not take.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            pulling = 0;
            // Claiming the down keeps the gesture here when no child takes it, for example a touch
            // on the open header.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pulling == 0) {
                pulling = pullDirection(dy);
            }
            if (pulling == PULL_DOWN) {
                // Example: with FRICTION 2 and headerHeight 100, dy 250 gives height 125. The
                // header is capped at 100, and the hint switches to the release label.
                drag(headerLayout, headerHeight, headerHint, dy, R.string.pull_to_refresh_pull_label);
            } else if (pulling == PULL_UP) {
                // dy is negated so that an upward drag counts as a positive distance for the
                // footer.
                drag(footerLayout, footerHeight, footerHint, -dy, R.string.pull_to_refresh_tap_label);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling == PULL_DOWN) {
                release(headerLayout, headerHeight, true);
            } else if (pulling == PULL_UP) {
                release(footerLayout, footerHeight, false);
            }
            pulling = 0;
            return true;
        default:
            return false;
        }
    }

    private int pullDirection(float dy) {
        // A pull starts only past the slop, while that direction is not already refreshing and T
        // is at the matching edge. Pull-up also needs pullLoadEnabled, while scroll-load does not.
        if (dy > touchSlop && !pullingDownRefreshing && isReadyForPullDown()) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && pullLoadEnabled && !pullingUpRefreshing && isReadyForPullUp()) {
            return PULL_UP;
        }
        return 0;
    }

    private void drag(View layout, int fullHeight, TextView hint, float distance, int pullLabel) {
        // A drag back past the start clamps to 0. The hint is chosen from the uncapped height, and
        // the release label appears exactly when the capped height reaches full.
        int height = (int) Math.max(0, distance / FRICTION);
        setOpenHeight(layout, Math.min(height, fullHeight));
        hint.setText(height >= fullHeight ? R.string.pull_to_refresh_release_label : pullLabel);
    }

    private void release(View layout, int fullHeight, boolean down) {
        // Reads the height drag last set. Anything short of full just folds away, so a partial
        // pull never refreshes.
        if (layout.getLayoutParams().height < fullHeight) {
            setOpenHeight(layout, 0);
        } else if (down) {
            startPullDownRefresh();
        } else {
            startPullUpRefresh();
        }
    }

    /**
     * Setting the params back on the view makes it lay out again at the new height, which changing
     * params.height alone does not do.
     */
    private static void setOpenHeight(View layout, int height) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = height;
        layout.setLayoutParams(params);
    }
}
