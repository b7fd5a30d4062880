/*
 * Shared RecyclerView adapter for a mixed list of IFile entries, where view type 0 is drawn by a
 * built-in folder row and every other type is handed to a subclass. The view type comes straight
 * from each entry's getFileType(), so onCreateViewHolder and onBindViewHolder agree on which
 * holder class a position gets. Subclasses supply the holder and binding for non-folder types, and
 * one optional listener receives taps on any row.
 */
package com.lordanor.wkb.offline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.entity.Folder;
import com.lordanor.wkb.offline.entity.IFile;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list; only addAll and clearAll change it, and each change triggers a full refresh.
     */
    private List<IFile> mDatas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void addAll(List<IFile> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public void clearAll() {
        if (mDatas.size() > 0) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means folder here, and the same value picks the holder in onCreateViewHolder, so
        // a type-0 entry must be a Folder for the cast in onBindViewHolder to succeed.
        return mDatas.get(position).getFileType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            Folder folder = (Folder) mDatas.get(position);
            ((FolderViewHolder) holder).tv_folder_name.setText(folder.getTagtext());
        } else {
            onBindViewHolder(holder, position, mDatas.get(position));
        }

        // The listener is set again on every bind and captures the bound position, then reads the
        // entry at that index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, mDatas.get(position));
                }
            }
        });
    }

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, IFile file);

    protected abstract RecyclerView.ViewHolder onCreateFileViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_online_folder, parent, false);
            return new FolderViewHolder(view);
        } else {
            // Non-folder types come from the subclass, which must return a holder that its own
            // onBindViewHolder overload can handle.
            return onCreateFileViewHolder(parent, viewType);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, IFile file);
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_folder_name;

        public FolderViewHolder(View itemView) {
            super(itemView);
            tv_folder_name = (TextView) itemView.findViewById(R.id.tv_folder_name);
        }
    }
}
