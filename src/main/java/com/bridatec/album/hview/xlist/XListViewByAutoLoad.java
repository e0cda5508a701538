/*
 * While the list is at the top, downward touch moves grow a header strip by the finger's travel
 * divided by 1.8. Releasing at 60dp or more starts a refresh and holds the header at that height
 * until stopRefresh; a shorter release collapses it. Separately, the scroll callback asks the
 * listener for the next page once the last child is on screen, but only while loading is enabled
 * and no load or refresh is running. The caller must call stopLoadMore before another load can
 * fire, because mRefreshing and mLoading keep each request from firing twice.
 */
package com.bridatec.album.hview.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.album.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer that loads by itself when the list
 * reaches the bottom. The header is the only header view, so data rows start at position 1; neither
 * header nor footer can be clicked as an item.
 */
public class XListViewByAutoLoad extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnLoadListener mListener;
    private TextView mHeaderContent;
    private View mFooterContent;
    /**
     * Pull threshold in pixels (60dp); it is also the height the header is held at while
     * refreshing.
     */
    private int mHeaderHeight;
    /**
     * Raw Y of the previous touch event, used to measure each move's distance; reset to -1 when a
     * gesture ends.
     */
    private float mLastY = -1;
    private boolean mRefreshing = false;
    private boolean mPullLoadEnable = false;
    private boolean mLoading = false;

    public XListViewByAutoLoad(Context context) {
        super(context);
        init(context);
    }

    public XListViewByAutoLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListViewByAutoLoad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Must follow the findViewById above, because setHeaderHeight writes through
        // mHeaderContent; the header starts collapsed.
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        // Registered through super so that the list's own scroll events drive the automatic load.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(OnLoadListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        // Disabling also clears mLoading, so a load that was never stopped cannot block loading
        // after it is enabled again.
        if (!enable) {
            mLoading = false;
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // An upward drag can ask for a negative height, which is clamped to 0. The label switches
        // to the release text once the height reaches the threshold, and shows the refreshing text
        // at any height while a refresh runs.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        if (mRefreshing) {
            mHeaderContent.setText(R.string.xlist_refreshing);
        } else {
            mHeaderContent.setText(height >= mHeaderHeight ? R.string.xlist_release : R.string.xlist_pull);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                // The move is taken over only when the first visible row is the header and the
                // header is already open or the finger moves down; for example, a 90px downward
                // move adds 50px. setSelection(0) keeps the list pinned to the top while the
                // header grows.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    setHeaderHeight(height + (int) (deltaY / 1.8f));
                    setSelection(0);
                    return true;
                }
                break;
            // Up, cancel and every other action besides down and move end the pull.
            default:
                mLastY = -1;
                if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                    // With no listener set, even a full pull just collapses the header, since
                    // nothing could answer the refresh.
                    if (mHeaderContent.getLayoutParams().height >= mHeaderHeight && mListener != null) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last child: once it shows, the next page is asked for.
        if (mPullLoadEnable && !mLoading && !mRefreshing && mListener != null
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }
}
