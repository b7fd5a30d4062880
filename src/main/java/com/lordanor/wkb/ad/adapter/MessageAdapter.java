/*
 * Lists Ad notices in a RecyclerView, one item_message row each, showing the title, a formatted
 * publish time and a dot for unread items. setAds replaces the held list and redraws every row.
 * onBindViewHolder takes the dot state from one of two stores: the Ad's isreddot field when the
 * user is logged in, or a per-ad key kept through BaseApplication when not. A row click writes "0"
 * to that same store and hides the dot. It then passes the view and the Ad to the listener, if one
 * is set.
 */
package com.lordanor.wkb.ad.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ad.bean.Ad;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setAds copies entries into this list, so later edits to the caller's list do not reach the
     * adapter.
     */
    private List<Ad> ads = new ArrayList<>();
    private MessageItemClickListener itemClickListener;

    public void setOnItemClickListener(MessageItemClickListener itemClickListener) {
        this.itemClickListener =itemClickListener;
    }

    public void setAds(List<Ad> ads) {
        this.ads.clear();
        this.ads.addAll(ads);
        // Redraws all rows; an empty list clears them.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        Ad data = ads.get(position);
        viewHolder.tv_title.setText(data.getTitle());
        String publishTime =  TimeUtils.formatDateStr2Desc(data.getTimes(),TimeUtils.dateFormatHALFYMD);
        viewHolder.tv_time.setText(publishTime);
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        if (loginUserBean.isLogin()){
            // Only "1" shows the dot; any other value, null included, hides it.
            if ("1".equals(data.getIsreddot())) viewHolder.dot.setVisibility(View.VISIBLE);
            else viewHolder.dot.setVisibility(View.INVISIBLE);
        }else{
            // Guest state defaults to "1", so an ad that was never clicked shows the dot until a
            // click stores "0".
            Object state = BaseApplication.get("sp_ad_read_state" + data.getAdid(), "1");
            if ("1".equals(state)) viewHolder.dot.setVisibility(View.VISIBLE);
            else viewHolder.dot.setVisibility(View.INVISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is read again at click time, so the store written matches the current
                // state, not the state at bind time.
                if (!BaseApplication.getLoginUserBean().isLogin()){
                    BaseApplication.set("sp_ad_read_state" + data.getAdid(), "0");
                }else{
                    data.setIsreddot("0");
                }
                viewHolder.dot.setVisibility(View.INVISIBLE);
                if (null != itemClickListener) itemClickListener.onItemClick(v, data);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ItemViewHolder(view);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_title)
        AppCompatTextView tv_title;
        @Bind(R.id.tv_time)
        AppCompatTextView tv_time;
        @Bind(R.id.dot)
        View dot;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface MessageItemClickListener {
        void onItemClick(View view, Ad ad);
    }
}
