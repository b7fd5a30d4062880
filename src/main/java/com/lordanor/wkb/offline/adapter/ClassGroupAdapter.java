/*
 * List of class groups followed by one trailing add tile. Positions 0 to size-1 show a group's
 * logo and name; the last position is always the ADD type, whose visibility depends on whether the
 * device user is a teacher and on the create flag. Both kinds of row report taps through one
 * listener with the bound position, so the listener must treat position equal to the group count
 * as the add tile.
 */
package com.lordanor.wkb.offline.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.CircleImageView;

import java.util.List;

public class ClassGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type constants; getItemViewType returns ADD only for the last position.
     */
    public static final int ITEM = 0;
    public static final int ADD = 1;
    private Context context;
    /**
     * Stored by reference, so addAllData and clearData change the caller's list too.
     */
    private List<TeachClazzGroup> members;
    private OnItemClickListener onItemClickListener;
    /**
     * Compared against "1" to decide whether non-teachers see the add tile.
     */
    private String createflag;

    public ClassGroupAdapter(Context context, List<TeachClazzGroup> classInfos, String createflag) {
        this.context = context;
        this.members = classInfos;
        this.createflag = createflag;
    }

    public void addAllData(List<TeachClazzGroup> list) {
        members.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        members.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile, so an empty group list still shows one row.
        return members.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 groups the count is 4, so position 3 is ADD and positions 0 to 2 are ITEM.
        if (position == getItemCount() - 1) return ADD;
        return ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case ITEM:
                ViewHolder holder = (ViewHolder) viewHolder;
                // The item layout is the same one ClassInfoAdapter uses for members; its score
                // view is hidden for group rows.
                holder.score.setVisibility(View.GONE);
                TeachClazzGroup group = members.get(position);
                // The same default group image covers loading, a null logo and a failed load.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.group_def)
                        .fallback(R.drawable.group_def)
                        .error(R.drawable.group_def);
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(BaseApplication.context()).load(group.getLogo());
                drawableRequestBuilder.apply(options);
                drawableRequestBuilder.into(holder.logo);
                holder.name.setText(group.getGroupname());
                break;
            case ADD:
                AddViewHoder addViewHoder = (AddViewHoder) viewHolder;
                // Teachers always see the tile and get its label set here; others see it only when
                // createflag is "1", otherwise it is collapsed with GONE.
                if (!DeviceUtils.isTeacher()) {
                    if ("1".equals(createflag)) {
                        addViewHoder.ll_add_layout.setVisibility(View.VISIBLE);
                    } else {
                        addViewHoder.ll_add_layout.setVisibility(View.GONE);
                    }
                } else {
                    addViewHoder.ll_add_layout.setVisibility(View.VISIBLE);
                    addViewHoder.group_name.setText("添加分组");

                }
                break;
        }
        // Attached for both types; the captured position is the bound one, which for the add tile
        // equals members.size().
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType only yields ITEM or ADD, so one of the two cases always matches.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                viewHolder = new ViewHolder(View.inflate(viewGroup.getContext(), R.layout.view_class_info_item, null));
                break;
            case ADD:
                viewHolder = new AddViewHoder(View.inflate(viewGroup.getContext(), R.layout.classmember_item_class_member_add, null));
                break;
        }
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Static holder whose three annotated fields are filled by the ViewBinder during
     * ButterKnife.bind.
     */
    public static class AddViewHoder extends RecyclerView.ViewHolder {

        @Bind(R.id.group_name)
        TextView group_name;
        @Bind(R.id.add_logo)
        CircleImageView add_logo;
        @Bind(R.id.ll_add_layout)
        LinearLayout ll_add_layout;

        public AddViewHoder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for a group row, finding its views by id once at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout wrapper;
        public CircleImageView logo;
        public TextView name;
        public TextView score;
        public ImageView checked;

        public ViewHolder(View view) {
            super(view);
            wrapper = view.findViewById(R.id.item_wrapper);
            logo = view.findViewById(R.id.item_logo);
            name = view.findViewById(R.id.item_name);
            score = view.findViewById(R.id.item_score);
            checked = view.findViewById(R.id.item_checked);
        }
    }
}
