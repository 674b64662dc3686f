package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of an adapter's views that can be scrolled so that one of them sits in the
 * middle.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

    private final LinearLayout row;

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(Adapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }

    /** Scrolls, once laid out, so that the view at the index is centred. */
    public void setCenter(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                View child = row.getChildAt(index);
                if (child != null) {
                    scrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }
}
