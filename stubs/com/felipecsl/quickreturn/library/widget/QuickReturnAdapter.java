/*
 * Stand-in for the QuickReturn library, which no registry reachable here serves: written from
 * this project's callers only. It wraps a ListAdapter behind one leading spacer row, as high as
 * the list's QuickReturnAttacher target, so that the first real row shows below that view.
 */
package com.felipecsl.quickreturn.library.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.felipecsl.quickreturn.library.QuickReturnAttacher;

public class QuickReturnAdapter implements ListAdapter {

    private final ListAdapter wrapped;

    public QuickReturnAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : wrapped.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : wrapped.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > 0) {
            return wrapped.getView(position - 1, convertView, parent);
        }
        if (convertView == null) {
            convertView = new View(parent.getContext());
        }
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                QuickReturnAttacher.targetHeight(parent)));
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position > 0 && wrapped.isEnabled(position - 1);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }
}
