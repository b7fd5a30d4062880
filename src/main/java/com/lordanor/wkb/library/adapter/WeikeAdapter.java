/*
 * Shows locally recorded videos as cards in a RecyclerView. refresh loads the records from the
 * database, marks each one by whether its .mp4 file is on disk, clears every selection and
 * rebinds; until refresh has run the list is null, so it must be called before the view asks for
 * items. Each card holds a horizontal scroller that moves one card width between an info panel and
 * a button panel, and the card's buttons pass the record id to the WeikeActions listener.
 * Selection state lives on the beans themselves, so it survives holder recycling and getChecked
 * reads it back.
 */
package com.lordanor.wkb.library.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.action.WeikeActions;
import com.lordanor.wkb.ui6.edit.ToolbarPopupManager;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.ScreenUtils2;

import app.editbar.DateUtils;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WeikeAdapter extends RecyclerView.Adapter<WeikeAdapter.ViewHolder> {

    /**
     * Rows in query order; refresh replaces the whole list, and check, uncheck, isChecked and
     * getChecked all work on it.
     */
    private List<WeikeBean> beans;
    private WeikeActions listener;
    /**
     * When true, bound rows show the selection radio overlay; it is read only while binding.
     */
    private boolean selectable;

    /**
     * Sets the exists flag from the path wkbDir + file_name + ".mp4", so a file name "a1" is
     * looked up as wkbDir + "a1.mp4", the same path WeikeDeleter removes.
     */
    private void checkFileExists(List<WeikeBean> beans) {
        for (WeikeBean bean : beans) {
            String fileName = bean.getFile_name();
            bean.setIsExists(FileUtils3.isNonEmptyPathExists(AppConfig.wkbDir + fileName + ".mp4"));
        }
    }

    /**
     * Selects the first bean with this id and stops; an id not in the list changes nothing.
     */
    private void check(long id) {
        for (WeikeBean bean : beans) {
            if (bean.getId() == id) {
                bean.setSeleted(true);
                break;
            }
        }
    }

    /**
     * True only if a bean with this id is in the list and selected; an unknown id reads as
     * unchecked.
     */
    private boolean isChecked(long id) {
        for (WeikeBean bean : beans) {
            if (bean.getId() == id && bean.isSeleted()) {
                return true;
            }
        }
        return false;
    }

    private void uncheck(long id) {
        for (WeikeBean bean : beans) {
            if (bean.getId() == id) {
                bean.setSeleted(false);
                break;
            }
        }
    }

    private void uncheckAll(List<WeikeBean> beans) {
        for (WeikeBean bean : beans) {
            bean.setSeleted(false);
        }
    }

    /**
     * Must be set before the user taps a card button, since every click handler calls it without a
     * null check.
     */
    public void setListener(WeikeActions listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WeikeBean bean = beans.get(position);
        holder.title.setText(bean.getTitle());
        String date = bean.getCreate_date();
        if (date != null) {
            holder.date.setText(DateUtils.formatTimeAgo(date, "yyyy-MM-dd HH:mm"));
        } else {
            holder.date.setText("");
        }

        // durations stored as plain numbers are formatted, others are shown as they are
        String duration = bean.getDuration();
        // A value without a colon must parse as a long before formatDuration turns it into text;
        // any other such value makes binding throw NumberFormatException.
        if (duration.indexOf(":") < 0)  duration = StringUtils.formatDuration(Long.parseLong(duration));
        holder.duration.setText(duration);
        // The warning marks a record whose video file was not found at the last refresh.
        if (bean.isExists()) {
            holder.warning.setVisibility(View.GONE);
        } else {
            holder.warning.setVisibility(View.VISIBLE);
        }
        String thumbnail = bean.getThumbnail();
        if (!StringUtils.isEmpty(thumbnail)) {
            // A missing or unreadable image decodes to null, so the default video picture is used
            // instead.
            Bitmap bitmap = BitmapUtils2.decodeBitmap(AppConfig.imagesDir + thumbnail);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.default_video);
            }
            holder.coverImage.setImageBitmap(bitmap);
        } else {
            holder.coverImage.setImageResource(R.drawable.default_video);
        }

        // Both panels get the card width and 0.4 of it as height, e.g. width 500 gives 500 by 200
        // px, so scrolling by one card width moves exactly from one panel to the other.
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(AppContext.getWeikeWidth(), (int) (AppContext.getWeikeWidth() * 0.4));
        buttonsParams.gravity = Gravity.CENTER_VERTICAL;
        holder.buttons.setLayoutParams(buttonsParams);

        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(AppContext.getWeikeWidth(), (int) (AppContext.getWeikeWidth() * 0.4));
        infoParams.gravity = Gravity.CENTER;
        holder.info.setLayoutParams(infoParams);

        holder.operation.smoothScrollBy(0, 0);

        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.operation.smoothScrollBy(AppContext.getWeikeWidth(), 0);
            }
        });

        // toggles between the info page and the operation buttons
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Less than half a card scrolled counts as showing info: with width 600, scrollX
                // 100 scrolls by 600 to the buttons, while scrollX 600 scrolls by -600 back to 0.
                int scrollX = holder.operation.getScrollX();
                if (scrollX < (AppContext.getWeikeWidth() / 2)) {
                    holder.operation.smoothScrollBy(AppContext.getWeikeWidth(), 0);
                } else {
                    holder.operation.smoothScrollBy(-scrollX, 0);
                }
            }
        });

        // Toggles only on ACTION_UP and updates the radio image directly, without a rebind;
        // returning true consumes every event, so the overlay keeps the whole gesture.
        holder.radioMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    long id = bean.getId();
                    if (isChecked(bean.getId())) {
                        uncheck(id);
                        holder.radio.setBackgroundResource(R.drawable.test_question_check_default);
                    } else {
                        check(id);
                        holder.radio.setBackgroundResource(R.drawable.test_question_checked);
                    }
                }
                return true;
            }
        });

        if (selectable) {
            holder.radioMask.setVisibility(View.VISIBLE);
        } else {
            holder.radioMask.setVisibility(View.GONE);
        }

        // A recycled holder may still be scrolled to its buttons, so each bind scrolls back to the
        // info panel.
        holder.operation.smoothScrollBy(-holder.operation.getScrollX(), 0);
        // The radio image is redrawn from the bean's flag because the holder may last have shown
        // another row.
        if (bean.isSeleted()) {
            holder.radio.setBackgroundResource(R.drawable.test_question_checked);
        } else {
            holder.radio.setBackgroundResource(R.drawable.test_question_check_default);
        }

        // Each handler reads the id from the bean captured at bind time; the listener decides what
        // play, delete, edit and share do.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long id = bean.getId();
                listener.playVideo(id);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long id = bean.getId();
                listener.confirmDelete(id);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long id = bean.getId();
                listener.showEditMenu(id);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long id = bean.getId();
                listener.showSaveMenu(id);
            }
        });

        // The upload button shows only when the video file is on disk and
        // DeviceUtils.isUploadedOnPlatform does not report isUploaded as true.
        if (bean.isExists() && !DeviceUtils.isUploadedOnPlatform(bean.isUploaded())) {
            holder.cloud.setVisibility(View.VISIBLE);
            holder.cloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long id = bean.getId();
                    listener.checkAndUpload(id);
                }
            });
        } else {
            holder.cloud.setVisibility(View.GONE);
        }
    }

    /**
     * Ids of selected beans in list order; an empty list when nothing is selected.
     */
    public List<Long> getChecked() {
        List<Long> ids = new ArrayList<>();
        for (WeikeBean bean : beans) {
            if (bean.isSeleted()) {
                ids.add(bean.getId());
            }
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_weike2_, parent, false);
        // Each card takes the configured card width, with the configured margin, given in dp and
        // converted to pixels, on all four sides.
        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(AppContext.getWeikeWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = ScreenUtils2.dpToPx(AppContext.getWeikeMargin());
        p.setMargins(padding, padding, padding, padding);
        view.setLayoutParams(p);
        return new ViewHolder(view);
    }

    /**
     * Order matters: the file checks and the clearing of selections must finish before
     * notifyDataSetChanged, so the rebind shows current warnings and empty radios; the toolbar
     * upload notice is then refreshed too.
     */
    public void refresh() {
        beans = WeikeBeanDaoHelper.getInstance().queryByType("10");
        checkFileExists(beans);
        uncheckAll(beans);
        notifyDataSetChanged();
        ToolbarPopupManager.getInstance().refreshUploadNotice();
    }

    /**
     * Only rows bound afterwards pick up the new mode; nothing here triggers a rebind, so the
     * caller must refresh or notify.
     */
    public void setSelectedModel(boolean enabled) {
        selectable = enabled;
    }

    /**
     * Holds the views of one card, looked up once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView title;
        public TextView duration;
        public TextView date;
        public ImageView share;
        public ImageView edit;
        public ImageView delete;
        public ImageView warning;
        public ImageView cloud;
        public LinearLayout info;
        public LinearLayout buttons;
        public LinearLayout play;
        public LinearLayout radioMask;
        public ImageView radio;
        public HorizontalScrollView operation;

        public ViewHolder(View view) {
            super(view);
            FrameLayout weikeItem = (FrameLayout) view.findViewById(R.id.weike_item);
            coverImage = (ImageView) view.findViewById(R.id.weike_cover);
            title = (TextView) view.findViewById(R.id.weike_title);
            duration = (TextView) view.findViewById(R.id.weike_duration);
            date = (TextView) view.findViewById(R.id.weike_date);
            share = (ImageView) view.findViewById(R.id.weike_share);
            edit = (ImageView) view.findViewById(R.id.weike_edit);
            delete = (ImageView) view.findViewById(R.id.weike_delete);
            warning = (ImageView) view.findViewById(R.id.weike_waring);
            cloud = (ImageView) view.findViewById(R.id.library_cloud);
            buttons = (LinearLayout) view.findViewById(R.id.weike_btns);
            info = (LinearLayout) view.findViewById(R.id.weike_info);
            play = (LinearLayout) view.findViewById(R.id.weike_play);
            operation = (HorizontalScrollView) view.findViewById(R.id.weike_operation);
            radioMask = (LinearLayout) view.findViewById(R.id.weike_radio_mask);
            radio = (ImageView) view.findViewById(R.id.weike_radio);
        }
    }
}
