/*
 * Base list adapter holding items in a list that subclasses read directly; appending, inserting at
 * an index and clearing each notify the view. The list-taking constructor keeps the caller's list,
 * not a copy.
 */
package com.lordanor.wkb.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public PagingBaseAdapter() {
        items = new ArrayList<T>();
    }

    public PagingBaseAdapter(List<T> items){
        this.items = items;
    }

    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addMoreItems(int location, List<T> newItems) {
        items.addAll(location, newItems);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
