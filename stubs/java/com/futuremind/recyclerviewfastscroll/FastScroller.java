// Stand-in for the fast-scroll library, which no registry here serves: a bar beside a list that scrolls it.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FastScroller extends View {
    private RecyclerView mRecyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x33000000);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Touching or dragging along the bar scrolls the list to the same share of its items.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null || getHeight() == 0) {
            return false;
        }
        int count = mRecyclerView.getAdapter().getItemCount();
        float share = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (count > 0) {
            mRecyclerView.scrollToPosition(Math.round(share * (count - 1)));
        }
        return true;
    }
}
