/*
 * Stand-in for the QuickReturn library, which no registry reachable here serves: written from
 * this project's callers only. It watches a ListView's scrolling: while the list scrolls down the
 * target view slides out of sight, when it scrolls up the view comes back. It also sizes the
 * spacer row of QuickReturnAdapter to the target, so that no row hides under it.
 */
package com.felipecsl.quickreturn.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class QuickReturnAttacher implements AbsListView.OnScrollListener {

    private View target;
    private int targetPosition;
    private int lastFirstVisible;
    private int lastTop;

    public static QuickReturnAttacher forView(ListView listView) {
        QuickReturnAttacher attacher = new QuickReturnAttacher();
        listView.setOnScrollListener(attacher);
        return attacher;
    }

    /**
     * @param position 0 for a view at the top, which slides up; any other for one at the bottom
     */
    public void addTargetView(View view, int position) {
        target = view;
        targetPosition = position;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (target == null || view.getChildCount() == 0) {
            return;
        }
        View first = view.getChildAt(0);
        ViewGroup.LayoutParams params = first.getLayoutParams();
        if (firstVisibleItem == 0 && params.height != target.getHeight()) {
            params.height = target.getHeight();
            first.setLayoutParams(params);
        }
        int top = first.getTop();
        boolean down = firstVisibleItem > lastFirstVisible || (firstVisibleItem == lastFirstVisible && top < lastTop);
        boolean up = firstVisibleItem < lastFirstVisible || (firstVisibleItem == lastFirstVisible && top > lastTop);
        if (down) {
            target.setTranslationY(targetPosition == 0 ? -target.getHeight() : target.getHeight());
        } else if (up) {
            target.setTranslationY(0);
        }
        lastFirstVisible = firstVisibleItem;
        lastTop = top;
    }
}
