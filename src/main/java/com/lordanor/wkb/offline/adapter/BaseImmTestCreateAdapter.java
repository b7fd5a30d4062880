/*
 * Abstract RecyclerView adapter that holds one optional delete listener for subclasses to fetch
 * and call, and makes each subclass implement switching between edit and normal display.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseImmTestCreateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemDeleteListener onItemDeleteListener;

    public abstract void changeState(boolean isEditState);

    public OnItemDeleteListener getOnItemDeleteListener() {
        return onItemDeleteListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public interface OnItemDeleteListener{
        void onDelete(View itemView, int position);
    }
}
