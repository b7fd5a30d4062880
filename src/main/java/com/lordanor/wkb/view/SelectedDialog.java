/*
 * A styled Dialog that lists Option rows in a RecyclerView and reports the tapped Option to a
 * listener. The first show() runs onCreate, which sets the content layout. show() then finds the
 * RecyclerView and attaches a new, empty adapter. onStart plays the modal-in animation on the
 * content view each time the dialog starts. Because show() installs an empty adapter, setData and
 * setItemsVisibleCount are meant to be called after show().
 */
package com.lordanor.wkb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

import app.dialog.AnimationLoader;

import java.util.List;

public class SelectedDialog extends Dialog {
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private RecyclerView mRecyclerView;
    private OptionAdapter optionAdapter;
    private OnSelectedListener mOnSelectedListener;
    private LinearLayout mWrapper;

    public SelectedDialog(Context context) {
        super(context, R.style.selected_dialog);
        // The animation is loaded once here and replayed on every onStart.
        this.mModalInAnim = AnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_dialog);
        // The window's content view is the view that the enter animation runs on.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mWrapper = (LinearLayout) findViewById(R.id.selected_dialog);

    }

    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    public void setData(final List<Option> options) {
        // Requires show() to have run, since mRecyclerView and optionAdapter are assigned there.
        // Posting queues the adapter update on the RecyclerView's thread.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                optionAdapter.setData(options);
            }
        });
    }

    /**
     * Requires onCreate to have run, which happens on the first show(). Height is 12dp plus count
     * rows of 48dp. For example, at 2 px per dp with count = 3.5: 24 + (int)(3.5 × 96) = 360 px. A
     * fractional count shows part of a row.
     */
    public void setItemsVisibleCount(float count) {
        ViewGroup.LayoutParams lp = mWrapper.getLayoutParams();
        int height = ScreenUtils2.dpToPx(12) + (int) (count * ScreenUtils2.dpToPx(48));
        lp.height = height;
        mWrapper.setLayoutParams(lp);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.mOnSelectedListener = onSelectedListener;
    }


    @Override
    public void show() {
        super.show();
        // Looked up after super.show(), because the content view exists only once onCreate has
        // run. Each show creates a new adapter with no data.
        mRecyclerView = (RecyclerView) findViewById(R.id.options);
        optionAdapter = new OptionAdapter();
        mRecyclerView.setAdapter(optionAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public interface OnSelectedListener {
        void onSelected(Option option);
    }

    /**
     * A non-static inner class, so instances are created from a SelectedDialog instance. An iconId
     * of -1 means no icon; desc and vip are optional.
     */
    public class Option {
        int id;
        int iconId;
        String text;
        String desc;
        boolean vip;

        public Option(int id, int iconId, String text) {
            this.id = id;
            this.iconId = iconId;
            this.text = text;
        }

        public Option(int id, String text) {
            this.id = id;
            this.iconId = -1;
            this.text = text;
        }

        public Option(int id, int iconId, String text, String desc, boolean vip) {
            this.id = id;
            this.iconId = iconId;
            this.text = text;
            this.desc = desc;
            this.vip = vip;
        }

        public Option(int id, int iconId, String text, boolean vip) {
            this.id = id;
            this.iconId = iconId;
            this.text = text;
            this.vip = vip;
        }

        public int getId() {
            return id;
        }
    }

    private class OptionAdapter extends RecyclerView.Adapter {
        public List<Option> datas;

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            OptionHolder holder = (OptionHolder) _holder;
            final Option option = datas.get(position);
            int pid = option.iconId;
            // -1 is the value set by the two-argument Option constructor when there is no icon.
            if (pid != -1) {
                holder.icon.setImageResource(pid);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            holder.text.setText(option.text);

            // A null or empty description hides that line.
            if (TextUtils.isEmpty(option.desc)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(option.desc);
            }

            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectedListener != null) {
                        mOnSelectedListener.onSelected(option);
                    }
                }
            });

            boolean vip = option.vip;
            ImageView vipView = holder.vip;
            if (vip) {
                vipView.setVisibility(View.VISIBLE);
            } else {
                vipView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches item views
            // itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_option_item_, viewGroup, false);
            return new OptionHolder(itemView);
        }

        /**
         * Keeps the caller's list reference, and notifyDataSetChanged rebinds every row.
         */
        public void setData(List<Option> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's subviews so binding does not search the view tree again.
         */
        private class OptionHolder extends RecyclerView.ViewHolder {
            public LinearLayout option;
            public ImageView icon;
            public TextView text;
            public TextView desc;
            public ImageView vip;

            public OptionHolder(View itemView) {
                super(itemView);
                option = (LinearLayout) itemView.findViewById(R.id.option);
                icon = (ImageView) itemView.findViewById(R.id.option_icon);
                text = (TextView) itemView.findViewById(R.id.option_text);
                desc = (TextView) itemView.findViewById(R.id.option_desc);
                vip = (ImageView) itemView.findViewById(R.id.option_vip);
            }
        }
    }
}
