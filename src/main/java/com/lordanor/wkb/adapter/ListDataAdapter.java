/*
 * Holds the backing list for BaseAdapter subclasses; clear and addAll change it and then notify
 * attached views to redraw.
 */
package com.lordanor.wkb.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
