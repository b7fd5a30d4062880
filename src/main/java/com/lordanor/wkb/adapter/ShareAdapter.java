/*
 * Lists share targets, each with an icon resource and a label from its bean, and passes a tap on
 * the row's container to the listener with the tapped position. The list and context come from the
 * constructor. The list must be non-null, since getItemCount reads its size directly.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.ShareBean;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {
    private Context context;
    private List<ShareBean> shareList;
    private ShareItemClickListener itemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView nameText;

        private LinearLayout itemLayout;
        private ImageView iconImage;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_type);
            nameText = itemView.findViewById(R.id.tv_name);
            itemLayout = itemView.findViewById(R.id.ll_item);
        }
    }

    public ShareAdapter(Context context, List<ShareBean> shareList) {
        this.context = context;
        this.shareList = shareList;
    }

    public void setItemClickListener(ShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return shareList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ShareBean shareBean = shareList.get(position);
        // getImgres must return a drawable resource id, because it is passed straight to
        // setImageResource.
        holder.iconImage.setImageResource(shareBean.getImgres());
        holder.nameText.setText(shareBean.getDesc());
        // The listener field is read at click time, so it may be set after binding; with no
        // listener, taps are ignored.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_way, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public interface ShareItemClickListener {
        void onItemClick(View view, int position);
    }
}
