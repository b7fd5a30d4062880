/*
 * Holds a set of labelled counters inside the wrapper inflated from view_count_. addItem creates a
 * CountItem, which builds its own CountItemView, and appends that view to the wrapper, so the
 * items vector and the wrapper's children keep the same order. setValue finds an item by title and
 * passes it the new value together with that value's fraction of the item's maximum. removeAll
 * empties the views and the list together.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;

import java.util.Vector;

public class CountView extends LinearLayout {
    private LinearLayout mWrapper;
    /**
     * Parallel to mWrapper's children; removeAll resets both at once.
     */
    private Vector<CountItem> items;

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mView = LayoutInflater.from(context).inflate(R.layout.view_count_, this, true);
        mWrapper = (LinearLayout) mView.findViewById(R.id.ciwrapper);
        this.items = new Vector<>();
    }

    public void addItem(String title, int max, String unit) {
        CountItem item = new CountItem(title, max, unit);
        items.add(item);
        mWrapper.addView(item.getCountItemView());
    }

    public void removeAll() {
        mWrapper.removeAllViews();
        items = new Vector<>();
    }

    /**
     * Only the first item whose title matches is updated, so later items with a duplicate title
     * stay unchanged. An unknown title does nothing, and a null title throws because equals is
     * called on it.
     */
    public void setValue(String title, int value) {
        for (CountItem item : items) {
            if (title.equals(item.getTitle())) {
                item.setValue(value);
                break;
            }
        }
    }

    /**
     * Inner class so it can use the outer view's getContext() to build its CountItemView.
     */
    class CountItem {
        private CountItemView countItemView;
        private int max;
        private int value;
        private String title;
        private String unit;

        public CountItem(String title, int max, String unit) {
            this.title = title;
            this.max = max;
            this.unit = unit;
            countItemView = new CountItemView(getContext());
            countItemView.setTitle(this.title);
            countItemView.setUnit(this.unit);
        }

        public CountItemView getCountItemView() {
            return countItemView;
        }

        public int getMax() {
            return max;
        }

        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        /**
         * The view is not refreshed here; a new max shows only on the next setValue.
         */
        public void setMax(int max) {
            this.max = max;
        }

        /**
         * Changes the key that setValue matches on, but the view keeps the title the constructor
         * gave it.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(int value) {
            this.value = value;
            // The fraction is computed in float, e.g. value 30 with max 120 gives 0.25. A max of 0
            // gives Infinity, or NaN for value 0, without an exception.
            countItemView.setValue(value, (float) value / max);
        }
    }
}
