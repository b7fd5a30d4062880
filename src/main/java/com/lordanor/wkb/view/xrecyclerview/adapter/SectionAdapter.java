/*
 * Places section header rows among the items of mDatas. findSections scans the items once and
 * records each header's adapter position and title. It runs again on every full change
 * notification, through the observer registered in the constructor. An item row maps back to its
 * item by subtracting the headers above it. add and addAll notify a full change, so the header
 * positions are recomputed.
 */
package com.lordanor.wkb.view.xrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.SectionSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A CommonRecycleViewAdapter that puts a header row (view type 0) before each run of items with
 * the same section title. Item rows have view type 1.
 */
public abstract class SectionAdapter<T> extends CommonRecycleViewAdapter<T> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private final SectionSupport<T> mSectionSupport;
    /** Adapter positions of the section headers, ascending. */
    private final List<Integer> sectionPositions = new ArrayList<>();
    private final List<String> sectionTitles = new ArrayList<>();

    public SectionAdapter(Context context, int layoutId, List<T> datas, SectionSupport<T> sectionSupport) {
        super(context, layoutId, datas);
        mSectionSupport = sectionSupport;
        findSections();
        // Only onChanged is observed, so the section lists are refreshed only on a full change.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                findSections();
            }
        });
    }

    private void findSections() {
        sectionPositions.clear();
        sectionTitles.clear();
        String last = null;
        for (int i = 0; i < mDatas.size(); i++) {
            String title = mSectionSupport.getTitle(mDatas.get(i));
            // A new section starts at the first item and wherever the title differs from the
            // previous item's, nulls included. Equal titles that are not next to each other get
            // separate headers.
            if (i == 0 || (title == null ? last != null : !title.equals(last))) {
                // A header's adapter position is its item index plus the headers already placed.
                // For example, titles A, A, B give headers at 0 and 3 and items at 1, 2 and 4.
                sectionPositions.add(i + sectionPositions.size());
                sectionTitles.add(title);
            }
            last = title;
        }
    }

    private int itemIndex(int position) {
        int before = 0;
        // Counts the headers above the position. For example, with headers at 0 and 3, position 4
        // maps to item 4 - 2 = 2.
        for (int sectionPosition : sectionPositions) {
            if (sectionPosition < position) {
                before++;
            }
        }
        return position - before;
    }

    @Override
    public int getItemViewType(int position) {
        // contains is a linear search over the header positions, and so is indexOf in
        // onBindViewHolder.
        return sectionPositions.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            return inflateViewHolder(parent, mSectionSupport.sectionHeaderLayoutId());
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        int section = sectionPositions.indexOf(position);
        if (section >= 0) {
            // Header rows only get their title text. convert is not called for them.
            holder.setText(mSectionSupport.sectionTitleTextViewId(), sectionTitles.get(section));
        } else {
            convert(holder, mDatas.get(itemIndex(position)));
        }
    }

    @Override
    public void add(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<T> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count is the item count plus one header per section.
        return mDatas.size() + sectionPositions.size();
    }
}
