/*
 * Shows class search results, one row per class with a thumbnail, two text lines and a join button
 * whose label depends on the class's valid flag. A tap on the button passes the row's position,
 * class id and valid flag to the listener. setClassList swaps the whole list and redraws, and a
 * null list shows no rows.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.ClasssSearch;

import java.util.List;

public class SearchClassAdapter extends RecyclerView.Adapter<SearchClassAdapter.ContentViewHolder> {

    private Context context;

    private List<ClasssSearch> classList;
    SearchItemClickListener itemClickListener;


    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarImage;
        private final TextView classIdText;
        private final TextView classNameText;
        private final TextView joinButtonText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.civ_heard);
            classIdText = itemView.findViewById(R.id.tv_classid);
            classNameText = itemView.findViewById(R.id.tv_class_name);
            joinButtonText = itemView.findViewById(R.id.tv_join_bt);
        }
    }

    public SearchClassAdapter(Context context, List<ClasssSearch> classList) {
        this.context = context;
        this.classList = classList;
    }

    public void setItemClickListener(SearchItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setClassList(List<ClasssSearch> classList) {
        this.classList = classList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return classList == null ? 0 : classList.size();
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, final int position) {
        final ClasssSearch classBean = classList.get(position);
        final String valid = classBean.getValid();
        // Only the exact string "0" selects the join-now label; any other value, null included,
        // shows the apply label.
        if ("0".equals(valid)) {
            holder.joinButtonText.setText(BaseApplication.context().getString(R.string.join_imm));
        } else {
            holder.joinButtonText.setText(R.string.apply_to_join);
        }
        // The class-id view receives the class name, and the name view receives the user name.
        holder.classIdText.setText(classBean.getClassname());
        holder.classNameText.setText(classBean.getUsername());
        String thumbsmall = classBean.getThumbsmall();

        // Glide shows the default head while the thumbnail loads and when loading fails.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.defaulthead);
        requestOptions.error(R.drawable.defaulthead);
        RequestBuilder<Drawable> load = Glide.with(context).load(thumbsmall);
        load.apply(requestOptions);
        load.into(holder.avatarImage);
        // The listener is read at click time, so one set after binding still gets clicks; position
        // and valid are fixed at this bind.
        holder.joinButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, classBean.getClassid(), valid);
                }
            }
        });
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_item, parent, false);
        ContentViewHolder holder = new ContentViewHolder(view);
        return holder;
    }

    /**
     * Callback for join-button taps; valid is passed unchanged from the bean.
     */
    public interface SearchItemClickListener {
        void onItemClick(View view, int position, String classId, String valid);
    }
}
