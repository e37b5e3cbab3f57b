/*
 * Stand-in for the QuickReturn library, which no registry reachable here serves: written from
 * this project's callers only. It watches a ListView's scrolling: while the list scrolls down the
 * target view slides out of sight, when it scrolls up the view comes back.
 */
package com.felipecsl.quickreturn.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

public class QuickReturnAttacher implements AbsListView.OnScrollListener {

    /** Each list's target, whose height QuickReturnAdapter gives the list's spacer row */
    private static final Map<View, View> targets = new WeakHashMap<>();

    private final ListView listView;
    private View target;
    private int targetPosition;
    private int lastFirstVisible;
    private int lastTop;

    public static QuickReturnAttacher forView(ListView listView) {
        QuickReturnAttacher attacher = new QuickReturnAttacher(listView);
        listView.setOnScrollListener(attacher);
        return attacher;
    }

    private QuickReturnAttacher(ListView listView) {
        this.listView = listView;
    }

    /** The height of the list's target view, laid out or as its layout gives it; 0 without one. */
    public static int targetHeight(View listView) {
        View target = targets.get(listView);
        if (target == null) {
            return 0;
        }
        return target.getHeight() > 0 ? target.getHeight() : Math.max(target.getLayoutParams().height, 0);
    }

    /**
     * @param position 0 for a view at the top, which slides up; any other for one at the bottom
     */
    public void addTargetView(View view, int position) {
        target = view;
        targetPosition = position;
        targets.put(listView, view);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (target == null || view.getChildCount() == 0) {
            return;
        }
        int top = view.getChildAt(0).getTop();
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
