// Stand-in for hongyang's TagFlowLayout (com.zhy.view.flowlayout, not on Maven Central): a
// FlowLayout filled from a TagAdapter, each tag framed in a TagView that reports clicks and keeps
// at most maxSelectCount tags selected.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener onTagClickListener;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new LinkedHashSet<>();

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** -1 means no limit; 1 makes the tags single choice. */
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final TagView frame = new TagView(getContext());
            if (tag.getLayoutParams() != null) {
                frame.setLayoutParams(generateLayoutParams(tag.getLayoutParams()));
                tag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            frame.addView(tag);
            addView(frame);
            final int position = i;
            frame.setOnClickListener(v -> {
                toggle(position, frame);
                if (onTagClickListener != null) onTagClickListener.onTagClick(frame.getTagView(), position, this);
            });
        }
    }

    private void toggle(int position, TagView frame) {
        if (selected.remove(position)) {
            frame.setSelected(false);
            return;
        }
        if (maxSelectCount == 1 && !selected.isEmpty()) {
            int old = selected.iterator().next();
            selected.clear();
            getChildAt(old).setSelected(false);
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            return;
        }
        selected.add(position);
        // Selection shows through setSelected here; hongyang's TagView is Checkable and its
        // TagFlowLayout uses setChecked, so selectors keyed on state_checked do not change in this
        // stub.
        frame.setSelected(true);
    }
}
