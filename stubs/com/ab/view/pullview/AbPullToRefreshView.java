// Stand-in for AbPullToRefreshView (andbase): a vertical layout around a list; pulling down at the
// list's top asks for a refresh, pulling up at its end asks for more. No header/footer views.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private final int mSlop;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterLoadListener mFooterListener;
    private boolean mRefreshing, mLoading, mPulled;
    private float mDownY;

    public AbPullToRefreshView(Context context) { this(context, null); }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) { mHeaderListener = listener; }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) { mFooterListener = listener; }

    public void onHeaderRefreshFinish() { mRefreshing = false; }

    public void onFooterLoadFinish() { mLoading = false; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pull(ev); // once pulled, the rest of the gesture is ours, not the list's
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull(ev);
        return true;
    }

    private boolean pull(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulled = false;
        } else if (!mPulled && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            float dy = ev.getY() - mDownY;
            if (dy > mSlop && mHeaderListener != null && !mRefreshing && atEdge(true)) {
                mPulled = mRefreshing = true;
                mHeaderListener.onHeaderRefresh(this);
            } else if (dy < -mSlop && mFooterListener != null && !mLoading && atEdge(false)) {
                mPulled = mLoading = true;
                mFooterListener.onFooterLoad(this);
            }
        }
        return mPulled;
    }

    // whether the list shows its first (top) or last (!top) item in full; an empty list is at both
    private boolean atEdge(boolean top) {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof AdapterView)) continue;
            AdapterView<?> list = (AdapterView<?>) getChildAt(i);
            int n = list.getChildCount();
            if (list.getCount() == 0 || n == 0) return true;
            if (top) {
                return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
            }
            View last = list.getChildAt(n - 1);
            return list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
        }
        return true;
    }
}
