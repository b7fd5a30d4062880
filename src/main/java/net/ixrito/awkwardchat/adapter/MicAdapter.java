/*
 * Shows the mic-link list, where each MicMember row has a name and two buttons for allowing or
 * closing that member's mic. The starting visibility of each button comes from the member's
 * isConnection and isConnectable flags. A click then swaps the two buttons locally and reports the
 * member's timId to the listener, with state 1 for allow or 0 for close. The swap is not written
 * back to the MicMember, so the next bind resets the buttons from the flags.
 */
package net.ixrito.awkwardchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.ixrito.awkwardchat.R;
import net.ixrito.awkwardchat.bean.MicMember;

/**
 * 连麦
 */
public class MicAdapter extends RecyclerView.Adapter<MicAdapter.MemberAdapterHolder> {
    private OnItemClickListener onItemClickListener;
    private List<MicMember> data;

    public MicAdapter(List<MicMember> data, OnItemClickListener onItemClickListener) {
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }

    public void refresh(List<MicMember> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MemberAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_mic_, parent, false);
        return new MemberAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(final MemberAdapterHolder holder, int position) {
        final MicMember member = data.get(position);
        // The two flags are checked separately, so a row can show both buttons or neither.
        if (member.isConnection()) {
            holder.micClose.setVisibility(View.VISIBLE);
        } else {
            holder.micClose.setVisibility(View.GONE);
        }
        if (member.isConnectable()) {
            holder.micAllow.setVisibility(View.VISIBLE);
        } else {
            holder.micAllow.setVisibility(View.GONE);
        }
        holder.name.setText(member.username);
        // Listeners are attached again on every bind, so a recycled holder reports the member now
        // bound to it through the captured final member. With a null listener, no click handler is
        // set.
        if (null != onItemClickListener) {
            holder.micAllow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.micAllow.setVisibility(View.GONE);
                    holder.micClose.setVisibility(View.VISIBLE);
                    onItemClickListener.onClick(member.timId, 1);
                }
            });
            holder.micClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.micAllow.setVisibility(View.VISIBLE);
                    holder.micClose.setVisibility(View.GONE);
                    onItemClickListener.onClick(member.timId, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * state is 1 after the allow button and 0 after the close button.
     */
    public interface OnItemClickListener {
        void onClick(String userId, int state);
    }

    public class MemberAdapterHolder extends RecyclerView.ViewHolder {
        Button micAllow;
        TextView name;
        Button micClose;

        public MemberAdapterHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.mem_name);
            micAllow = (Button) view.findViewById(R.id.micallow);
            micClose = (Button) view.findViewById(R.id.micclose);
        }
    }
}
