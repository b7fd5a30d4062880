/*
 * Shows a row of first-letter filters, highlights the selected entry and reports each tap to an
 * OnItemClickListener. addAllData loads the entries and appends an "all" entry. A tap makes the
 * tapped entry the only selected one and redraws the list.
 */
package com.lordanor.wkb.offline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.PinYinBean;
import com.lordanor.wkb.view.PinyinUtils;

import java.util.List;

public class PinYinAdapter extends RecyclerView.Adapter<PinYinAdapter.ViewHolder> {
    private Context context;
    private List<PinYinBean> list;
    private OnItemClickListener onItemClickListener;

    public PinYinAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input is ignored and the current list is kept. Otherwise the list is replaced
     * by PinyinUtils.removeDuplicateCase's result, and an "all" entry with id -1, already
     * selected, is added at its end.
     */
    public void addAllData(List<PinYinBean> ret) {
        if (ret != null && ret.size() > 0) {
            list = PinyinUtils.removeDuplicateCase(ret);
            PinYinBean pinYinBean = new PinYinBean();
            pinYinBean.setFirstLetter(context.getResources().getString(R.string.all));
            pinYinBean.setId(-1);
            pinYinBean.setSelect(true);
            list.add(pinYinBean);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // No rows are shown until addAllData has been given a non-empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final PinYinBean pinYinBean = list.get(position);
        viewHolder.tv_pin.setText(pinYinBean.getFirstLetter());
        // Both branches set colour and background because a recycled row may still carry the look
        // of a previous entry.
        if (pinYinBean.isSelect()) {
            viewHolder.tv_pin.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_pin.setBackgroundResource(R.drawable.shape_py);
        } else {
            viewHolder.tv_pin.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
            viewHolder.tv_pin.setBackground(null);
        }
        viewHolder.tv_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told first, with the bound position, letter and id (-1 for the
                // all entry). Then each entry's select flag is set by PinYinBean.equals against
                // the tapped entry, and notifyDataSetChanged rebinds every row with the new
                // highlight.
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(position, pinYinBean.getFirstLetter(), pinYinBean.getId());
                }
                for (PinYinBean pinYinBean1 : list) {
                    pinYinBean1.setSelect(pinYinBean.equals(pinYinBean1));
                }
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layou_pin_yin, viewGroup, false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_pin;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_pin = (TextView) itemView.findViewById(R.id.tv_pin);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int pos, String name, int id);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
