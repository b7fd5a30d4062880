// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (com.daimajia.swipe, not on Maven Central): a
// list adapter whose rows are built once by generateView and filled by fillValues.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

import com.daimajia.swipe.util.Attributes;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    private Attributes.Mode mode = Attributes.Mode.Multiple;
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    /** The id of the SwipeLayout inside the row view. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView == null ? generateView(position, parent) : convertView;
        View layout = v.findViewById(getSwipeLayoutResourceId(position));
        if (layout instanceof SwipeLayout) {
            shownLayouts.add((SwipeLayout) layout);
        }
        fillValues(position, v);
        return v;
    }

    /** Closes every open row of the list this adapter fills. */
    public void closeAllItems() {
        for (SwipeLayout layout : shownLayouts) {
            layout.close();
        }
    }
}
