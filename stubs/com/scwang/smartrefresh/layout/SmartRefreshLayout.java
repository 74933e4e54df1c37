/*
 * Stand-in for the SmartRefreshLayout 1.x UI library (not served): a small working replacement.
 * With two children the first is the header, hidden until a refresh; a pull down while the content
 * is at its top, or autoRefresh(), shows it and calls the refresh listener; finishRefresh hides it.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private OnRefreshListener mRefreshListener;
    private View mHeader;
    private View mContent;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mContentAtTop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            mHeader = getChildAt(0);
            mHeader.setVisibility(GONE);
        }
        mContent = getChildAt(getChildCount() - 1);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing) {
            return false;
        }
        mRefreshing = true;
        if (mHeader != null) {
            mHeader.setVisibility(VISIBLE);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                if (mHeader != null) {
                    mHeader.setVisibility(GONE);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mContentAtTop = mContent == null || !mContent.canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_MOVE:
                return mContentAtTop && isPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && isPull(ev)) {
            autoRefresh();
        }
        return true;
    }

    private boolean isPull(MotionEvent ev) {
        // A pull must pass a fixed 60 dp drag, and the header only switches between shown and
        // hidden, where the library moves the header with the finger and animates it.
        return ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density;
    }
}
