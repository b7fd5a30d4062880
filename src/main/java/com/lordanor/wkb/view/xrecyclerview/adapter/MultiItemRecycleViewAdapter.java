/*
 * Lets one list show rows with different layouts. The support object gives each row its view type
 * from the position and item, and onCreateViewHolder looks up the layout for that type. Binding
 * still goes through convert, which must tell the types apart itself.
 */
package com.lordanor.wkb.view.xrecyclerview.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.MultiItemTypeSupport;

import java.util.List;

/**
 * A CommonRecycleViewAdapter whose rows take their view type and layout from a
 * MultiItemTypeSupport.
 */
public abstract class MultiItemRecycleViewAdapter<T> extends CommonRecycleViewAdapter<T> {

    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemRecycleViewAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // The -1 layout id is never inflated, because onCreateViewHolder here takes the layout
        // from the support object.
        super(context, -1, datas);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, mMultiItemTypeSupport.getLayoutId(viewType));
    }
}
