package com.meldavo.detailview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.meldavo.interfaces.OnAdsTitleBarListener;

/**
 * The list of the detail view's sections, whose current section header floats at the top (see
 * setFloatingGroupEnabled). It tells the ads title bar listener whether the content scrolls up
 * or down; without one it tells the context, when that is a listener (the host activity).
 */
public class DetailViewFloatingGroupExpandableListView extends FloatingGroupExpandableListView {

    private Context context;
    private OnAdsTitleBarListener onAdsTitleBarListener;
    private int oldFirstVisibleItem;
    private int oldTop;

    public DetailViewFloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnAdsTitleBarListener(OnAdsTitleBarListener listener) {
        this.onAdsTitleBarListener = listener;

        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                int top = first != null ? first.getTop() : 0;
                reportScrolling(firstVisibleItem, top);
                oldFirstVisibleItem = firstVisibleItem;
                oldTop = top;
            }
        });
    }

    /**
     * Up when the first row moved down (a lower index, or a larger top of the same row), down in
     * the opposite case; nothing when the list did not move.
     */
    private void reportScrolling(int firstVisibleItem, int top) {
        OnAdsTitleBarListener listener = onAdsTitleBarListener;
        if (listener == null && context instanceof OnAdsTitleBarListener) {
            listener = (OnAdsTitleBarListener) context;
        }
        if (listener == null) {
            return;
        }

        if (firstVisibleItem < oldFirstVisibleItem || (firstVisibleItem == oldFirstVisibleItem && top > oldTop)) {
            listener.onUpScrolling();
        } else if (firstVisibleItem > oldFirstVisibleItem || (firstVisibleItem == oldFirstVisibleItem && top < oldTop)) {
            listener.onDownScrolling();
        }
    }
}
