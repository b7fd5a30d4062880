package com.lordanor.wkb.adapter;

import android.view.View;

/**
 * Grid of picked images; its items report clicks through OnRecyclerViewItemClickListener.
 */
public class ImagePickerAdapter {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
