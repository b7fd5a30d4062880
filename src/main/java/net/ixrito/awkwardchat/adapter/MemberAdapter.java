/*
 * Lists chat members in a RecyclerView, with one row per Member that shows only its username. The
 * adapter holds the caller's list by reference, and refresh swaps in a new list and redraws every
 * row. The list must be non-null whenever the view asks for its size or binds a row.
 */
package net.ixrito.awkwardchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.ixrito.awkwardchat.R;
import net.ixrito.awkwardchat.bean.Member;

/**
 * 成员
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberAdapterHolder> {
    private OnItemClickListener onItemClickListener;
    private List<Member> data;

    public MemberAdapter(List<Member> data, OnItemClickListener onItemClickListener) {
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy. notifyDataSetChanged rebinds every row
     * because no finer-grained change is reported.
     */
    public void refresh(List<Member> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MemberAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_member_, parent, false);
        return new MemberAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberAdapterHolder holder, int position) {
        Member member = data.get(position);
        holder.name.setText(member.username);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onClick(int state);
    }

    public class MemberAdapterHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MemberAdapterHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.mem_name);
        }
    }
}
