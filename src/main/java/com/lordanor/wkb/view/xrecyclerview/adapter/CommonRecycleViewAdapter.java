/*
 * Backs a RecyclerView with a mutable list of items. Every row is inflated from one layout id into
 * a ViewHolderHelper, and each row is passed with its item to the subclass's convert. The mutation
 * methods change mDatas and then send the matching notify call, so the list and the RecyclerView
 * stay in step. Subclasses can override onCreateViewHolder and reuse inflateViewHolder for other
 * layouts.
 */
package com.lordanor.wkb.view.xrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each shown in a row of one layout and filled by
 * convert.
 */
public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {

    protected Context mContext;
    protected int mLayoutId;
    /**
     * The list passed in is held as is, not copied, and the adapter changes it directly. Changes
     * made to it elsewhere need their own notify call.
     */
    protected List<T> mDatas;

    public CommonRecycleViewAdapter(Context context, int layoutId) {
        this(context, layoutId, new ArrayList<T>());
    }

    public CommonRecycleViewAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public abstract void convert(ViewHolderHelper helper, T t);

    protected ViewHolderHelper inflateViewHolder(ViewGroup parent, int layoutId) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it to the parent.
        View itemView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolderHelper(itemView);
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getAll() {
        return mDatas;
    }

    public void add(T item) {
        mDatas.add(item);
        // The new item is last, at index size - 1.
        notifyItemInserted(mDatas.size() - 1);
    }

    public void addAll(List<T> items) {
        int start = mDatas.size();
        mDatas.addAll(items);
        // For example, with 3 items, adding 2 reports an insertion at position 3 with count 2.
        notifyItemRangeInserted(start, items.size());
    }

    public void replaceAll(List<T> items) {
        // Skips the copy when the held list itself is passed in, because clear would empty it
        // before addAll could copy it.
        if (items != mDatas) {
            mDatas.clear();
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
