/*
 * A ListView that is its own scroll listener. While the first row is visible, vertical moves
 * resize a text header by half the finger distance, and a release past refreshHeight starts a
 * refresh through the listener. Reaching the last row during a user scroll, or tapping the footer,
 * goes through startLoadMore, which blocks overlapping work and records the adapter count. Callers
 * end each phase with stopRefresh or stopLoadMore, which reset the flags and the footer text.
 */
package com.calretor.medical.view.xlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.medical.R;

/**
 * 下拉刷新、滑到底部自动加载更多的列表。表头占第0行（平时高度为0，下拉时露出），
 * 表尾在允许加载更多时显示，也可点击加载。一次加载更多没有带来新行时视为已全部加载，
 * 直到下一次刷新结束（stopRefresh）或setLoadFinished(false)。
 */
public class XListViewByAutoLoad extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerText;
    private final TextView footerText;
    /**
     * Pull distance in pixels beyond which a release starts a refresh. The header also rests at
     * this height while refreshing.
     */
    private final int refreshHeight;
    private XListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean loadFinished;
    private boolean pulling;
    /**
     * Adapter count when loading began, compared in stopLoadMore. The header and footer rows are
     * included both times, so they cancel out.
     */
    private int countBeforeLoad;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * -1 means no previous touch position, so the first move counts as zero distance.
     */
    private float lastY = -1;

    public XListViewByAutoLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels: density 2 gives 120, and rows get a minimum height of 90.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerText = addRow(true);
        footerText = addRow(false);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The header starts collapsed and the footer hidden until a caller enables loading more.
        setHeaderHeight(0);
        setPullLoadEnable(false);
        // A later setOnScrollListener call replaces this registration, which would stop
        // auto-loading.
        super.setOnScrollListener(this);
    }

    private TextView addRow(boolean header) {
        LinearLayout row = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setMinHeight(refreshHeight * 3 / 4);
        row.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (header) {
            // Added as non-selectable rows, so taps on them are not item clicks. The footer
            // handles taps through its own click listener.
            addHeaderView(row, null, false);
        } else {
            addFooterView(row, null, false);
        }
        return text;
    }

    private void setHeaderHeight(int height) {
        // Clears the minimum height set in addRow, which would otherwise keep the header from
        // shrinking below three quarters of refreshHeight.
        headerText.setMinHeight(0);
        headerText.getLayoutParams().height = Math.max(height, 0);
        // GONE at zero so a collapsed header takes no space.
        headerText.setVisibility(height > 0 ? VISIBLE : GONE);
        headerText.requestLayout();
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
        showFooterText();
    }

    public void setLoadFinished(boolean finished) {
        loadFinished = finished;
        showFooterText();
    }

    private void showFooterText() {
        // Loading takes precedence over finished, which takes precedence over the prompt to load
        // more.
        footerText.setText(loading ? R.string.xlist_loading : loadFinished ? R.string.xlist_finished : R.string.xlist_more);
    }

    public void stopRefresh() {
        refreshing = false;
        // A finished refresh allows loading more again.
        loadFinished = false;
        setHeaderHeight(0);
        showFooterText();
    }

    public void stopLoadMore() {
        // If no rows were added since startLoadMore, the list counts as fully loaded: 20 rows
        // before and 20 after sets loadFinished, while 30 after does not. The loading check keeps
        // a call with no load in progress from setting it.
        if (loading && getAdapter().getCount() <= countBeforeLoad) {
            loadFinished = true;
        }
        loading = false;
        showFooterText();
    }

    private void startLoadMore() {
        // Only one load at a time, none after the end, and none while refreshing.
        if (!pullLoadEnable || loading || loadFinished || refreshing || listener == null) {
            return;
        }
        loading = true;
        // Recorded before the listener runs, so rows the listener appends straight away count as
        // growth.
        countBeforeLoad = getAdapter().getCount();
        showFooterText();
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // During a refresh the header stays at refreshHeight, and moves fall through to normal
        // scrolling.
        if (action == MotionEvent.ACTION_MOVE && pullRefreshEnable && !refreshing) {
            float y = ev.getRawY();
            // A move from rawY 300 to 340 gives dy 40, which grows the header by 20 pixels.
            float dy = lastY < 0 ? 0 : y - lastY;
            lastY = y;
            int height = headerText.getLayoutParams().height;
            // Only at the top of the list. An open header also follows upward moves, so it can be
            // pushed closed. Returning true keeps the list from scrolling meanwhile.
            if (getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                height += (int) (dy / 2);
                setHeaderHeight(height);
                headerText.setText(height > refreshHeight ? R.string.xlist_release : R.string.xlist_pull);
                pulling = true;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastY = -1;
            // A release above the threshold starts a refresh, and the header then stays at
            // refreshHeight until stopRefresh.
            if (!refreshing && headerText.getLayoutParams().height > refreshHeight && listener != null) {
                refreshing = true;
                setHeaderHeight(refreshHeight);
                headerText.setText(R.string.xlist_loading);
                listener.onRefresh();
            } else if (!refreshing) {
                setHeaderHeight(0);
            }
            if (pulling) {
                // 下拉过的手势不再算作点击某一行
                pulling = false;
                // Handing ListView a cancel instead of an up keeps it from treating the release as
                // a row click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
            pulling = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    /**
     * 用户滑动到最后一行时加载更多（数据刷新引起的布局不会触发）
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer rows, so this fires once the footer comes
        // into view.
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
