package com.lordanor.wkb.view.xrecyclerview.support;

/**
 * Gives a multi-type adapter the view type of each item and the row layout of each type.
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
