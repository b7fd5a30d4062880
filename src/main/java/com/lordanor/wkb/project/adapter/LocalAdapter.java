/*
 * Shows projects stored under the workspace directory as cards whose content slides sideways
 * inside a horizontal scroll view to reveal action buttons. onBindViewHolder fills a recycled row
 * from the ProjectBean at its position. It sends the action buttons to one ItemOnClickListener,
 * which forwards them to the host's OnClickListener, and it sets handlers for cover, info panel
 * and radio touches. Selection lives on the beans themselves: check and uncheck set it, isChecked
 * and getChecked read it, so it survives rebinding and scrolling. The host supplies data with
 * refresh or addAllData and turns the radio overlay on with setSelectedModel, which takes effect
 * as rows are bound.
 */
package com.lordanor.wkb.project.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ScreenUtils2;

import app.StoragePaths;
import app.editbar.BitmapUtils;
import app.editbar.DateUtils;
import app.math.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAdapter extends RecyclerView.Adapter<LocalAdapter.ViewHolder> {
    /**
     * Backing list; after refresh it is the caller's own list object, so addAllData and clearData
     * change that same list.
     */
    private List<ProjectBean> projects = new ArrayList<>();
    private OnClickListener onClickListener;


    /**
     * When true, each bound row shows radioMask so taps toggle selection; a change shows only on
     * rows bound afterwards.
     */
    private boolean selectedModel;

    @Override
    @SuppressWarnings("deprecation")
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ProjectBean projectBean = projects.get(position);
        // Directory of a non-PDF project: workspace root, the bean's relative path and a trailing
        // separator, so cover.gnp can be appended directly.
        String projectpath = AppConfig.workspaceDir + projectBean.getFilepath() + File.separator;
        // One listener per bind carries this row's bean and item view, so a recycled holder never
        // reports the bean it showed before.
        final ItemOnClickListener listener = new ItemOnClickListener(holder.base, projectBean);
        // Upload is offered only when remark3 holds text and the user is not a guest; INVISIBLE
        // rather than GONE keeps the button's slot, so neighbouring buttons do not shift.
        if (TextUtils.isEmpty(projectBean.getRemamrk3()) || DeviceUtils.isGuest()) {
            holder.upload.setVisibility(View.INVISIBLE);
        } else {
            holder.upload.setVisibility(View.VISIBLE);
        }
        holder.edit.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
        holder.upload.setOnClickListener(listener);
        holder.project_import.setOnClickListener(listener);
        holder.projectShare.setOnClickListener(listener);
        // The download mask is reset to hidden on each bind.
        holder.downloadmask.setVisibility(View.GONE);

        holder.title.setText(projectBean.getTitle());
        String create_date = projectBean.getCreate_date();

        // Without a creation date the text is cleared, otherwise a recycled row would keep the
        // previous project's date.
        if (create_date != null) {
            holder.date.setText(DateUtils.formatTimeAgo(create_date));
        } else {
            holder.date.setText("");
        }
        //加载缩略图
        String coverpath =  "";
        // PDF covers sit in a shared outputpdf/cover folder named by the MD5 of the file name, so
        // two PDFs with the same file name share one cover; other projects keep cover.gnp inside
        // their own directory.
        if(projectBean.isPdf()){
            String thumbnail = projectBean.getThumbnail();
            coverpath = StoragePaths.rootDir + "outputpdf" + File.separator + "cover" + File.separator
                    + Md5Utils.md5(projectBean.getFileName()) + ".gnp";
        }else{
            coverpath = projectpath + "cover.gnp";
        }
        Bitmap coverBitmap = BitmapUtils.decodeFile(coverpath);
        // A missing or undecodable cover falls back to the bundled default image, so the card
        // still shows a picture.
        if (coverBitmap == null) {
            coverBitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.default_video);
        }
        holder.cover.setImageDrawable(BitmapUtils.toDrawable(coverBitmap));

        // Type "02" gets the PDF icon and the share button; any other type, null included, gets
        // the default icon with share removed.
        if("02".equals(projectBean.getType())){
            holder.iv_type.setImageResource(R.drawable.project_pdf);
            holder.projectShare.setVisibility(View.VISIBLE);
        }else {
            holder.iv_type.setImageResource(R.drawable.project_wkb);
            holder.projectShare.setVisibility(View.GONE);
        }

        //封面页和按钮页所需要的大小
        final LinearLayout.LayoutParams btnsLL = new LinearLayout.LayoutParams(AppContext.getProjectWidth(), (int) (AppContext.getProjectWidth() * 0.4));
        // The button strip above and the info panel below each get one card width wide and 0.4 of
        // it tall, so a 500 px card gives 500 by 200; the strip is centred vertically and the
        // panel centred both ways.
        btnsLL.gravity = Gravity.CENTER_VERTICAL;
        holder.projectBtns.setLayoutParams(btnsLL);
        final LinearLayout.LayoutParams titleLL = new LinearLayout.LayoutParams(AppContext.getProjectWidth(), (int) (AppContext.getProjectWidth() * 0.4));
        titleLL.gravity = Gravity.CENTER;
        holder.info.setLayoutParams(titleLL);
        holder.projectOperation.smoothScrollBy(0, 0);
        // Tapping the info panel scrolls forward by one full card width; the scroll view stops at
        // the end of its content.
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //平滑的位移到收缩标题信息
                holder.projectOperation.smoothScrollBy(AppContext.getProjectWidth(), 0);
            }
        });
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击封面，要有状态的判断
                //  1，封面是完全展现还是封面+按钮，如果scrollx<宽度/2 就展现封面，
                int scrollX = holder.projectOperation.getScrollX();
                // Toggles by position: with width 400, a scrollX of 150 is under 200, so the view
                // scrolls forward 400; a scrollX of 300 scrolls back by 300 to rest at 0.
                if (scrollX < AppContext.getProjectWidth() / 2) {
                    holder.projectOperation.smoothScrollBy(AppContext.getProjectWidth(), 0);
                } else {
                    holder.projectOperation.smoothScrollBy(-scrollX, 0);
                }
            }
        });

        // The mask consumes every touch, so nothing beneath it reacts in selection mode, and it
        // toggles only on ACTION_UP, so one press and release counts once.
        holder.radioMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_UP){
                    long id = projectBean.getId();
                    // Reads and writes the selected flag on the bean in the list by id, then swaps
                    // the radio image at once without a rebind.
                    if(isChecked(projectBean.getId())){
                        uncheck(id);
                        holder.radio.setBackgroundResource(R.drawable.test_question_check_default);
                    }else{
                        check(id);
                        holder.radio.setBackgroundResource(R.drawable.test_question_checked);
                    }
                }
                return true;
            }
        });

        //选择模式
        if(selectedModel){
            holder.radioMask.setVisibility(View.VISIBLE);
        }else{
            holder.radioMask.setVisibility(View.GONE);
        }



        //当滚动位移过多的时候，还原富裕量
        holder.projectOperation.smoothScrollBy(-holder.projectOperation.getScrollX(), 0);

        boolean seleted = projectBean.getSeleted();
        // The radio image comes from the bean's own flag, so selections made earlier reappear when
        // the row scrolls back into view.
        holder.radio.setBackgroundResource(seleted? R.drawable.test_question_checked:R.drawable.test_question_check_default);

    }

    @Override
    public LocalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card is sized to the configured project width with content height and equal margins
        // on all four sides, the margin converted from dp to pixels.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_local_project_item_, parent, false);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(AppContext.getProjectWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ScreenUtils2.dpToPx(AppContext.getProjectMargin());
        lp.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(lp);
        return new LocalAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return projects.size();
    }

    public void refresh(List<ProjectBean> projectBeans) {
        // Stores the given list without copying and redraws every row.
        this.projects = projectBeans;
        notifyDataSetChanged();
    }

    public void addAllData(List<ProjectBean> data) {
        projects.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        // No change notification is sent here, so visible rows update on the next notify, such as
        // from refresh or addAllData.
        projects.clear();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSelectedModel(boolean value){
        this.selectedModel = value;
    }

    /**
     * Callbacks the host implements; share and download also receive the card's root view.
     */
    public interface OnClickListener {
        void onClick(ProjectBean projectBean);

        void onUploadClick(ProjectBean projectBean);


        void onDeleteClick(ProjectBean projectBean);

        void onEditClick(ProjectBean projectBean);

        void onShareClick(ProjectBean projectBean,View view);

        void onDownloadClick(ProjectBean projectBean, View view);
    }

    /**
     * Routes a click by the clicked view's id to the matching callback and does nothing when no
     * host listener is set.
     */
    private class ItemOnClickListener implements View.OnClickListener {
        private ProjectBean projectBean;
        private View itemView;

        public ItemOnClickListener(View item, ProjectBean projectBean) {
            this.itemView = item;
            this.projectBean = projectBean;
        }

        @Override
        public void onClick(View v) {
            if (onClickListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.project_import:
                    onClickListener.onClick(projectBean);
                    break;
                case R.id.project_cloud:
                    onClickListener.onUploadClick(projectBean);
                    break;
                case R.id.project_delete:
                    onClickListener.onDeleteClick(projectBean);
                    break;
                case R.id.project_edit:
                    onClickListener.onEditClick(projectBean);
                    break;
                case R.id.project_share:
                    onClickListener.onShareClick(projectBean,itemView);
                    break;
                case R.id.project_download:
                    onClickListener.onDownloadClick(projectBean, itemView);
                    break;
            }
        }
    }


    /**
     * Looks each child up once at creation so binds reuse the references; the casts need the
     * layout ids to be of those view types.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, radio;
        public TextView title, date;
        private ImageView iv_type;
        public View edit, delete, upload, projectShare,projectBtns;
        private View project_import;
        public LinearLayout info,radioMask;
        public FrameLayout downloadmask;
        public View base;
        public HorizontalScrollView projectOperation;

        public ViewHolder(View itemView) {
            super(itemView);
            this.base = itemView;
            cover = (ImageView) itemView.findViewById(R.id.project_cover);
            edit = itemView.findViewById(R.id.project_edit);
            delete = itemView.findViewById(R.id.project_delete);
            upload = itemView.findViewById(R.id.project_cloud);
            info = (LinearLayout) itemView.findViewById(R.id.project_info);
            title = (TextView) itemView.findViewById(R.id.project_title);
            date = (TextView) itemView.findViewById(R.id.project_date);
            downloadmask = (FrameLayout) itemView.findViewById(R.id.project_download_mask);
            projectOperation = (HorizontalScrollView) itemView.findViewById(R.id.project_operation);
            projectBtns = itemView.findViewById(R.id.project_btns);
            projectShare = itemView.findViewById(R.id.project_share);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            project_import = itemView.findViewById(R.id.project_import);
            radioMask = (LinearLayout) itemView.findViewById(R.id.weike_radio_mask);
            radio = (ImageView) itemView.findViewById(R.id.weike_radio);
        }
    }

    /**
     * True if any bean with this id is selected; with duplicate ids every match is checked before
     * returning false.
     */
    private boolean isChecked(long id) {
        for(ProjectBean projectBean : projects){
            if(projectBean.getId() == id){
                if(projectBean.getSeleted()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks only the first bean with this id as selected.
     */
    private void check(long id) {
        for(ProjectBean projectBean : projects){
            if(projectBean.getId() == id){
                projectBean.setSeleted(true);
                break;
            }
        }
    }

    private void uncheckAll(List<WeikeBean> weikeBeens){
        for(WeikeBean weikeBean : weikeBeens){
            weikeBean.setSeleted(false);
        }
    }

    /**
     * Clears the flag on only the first bean with this id.
     */
    private void uncheck(long id) {
        for(ProjectBean projectBean : projects){
            if(projectBean.getId() == id){
                projectBean.setSeleted(false);
                break;
            }
        }
    }

    /**
     * Collects the selected beans in list order into a new list, which is empty when none are
     * selected.
     */
    public List<ProjectBean> getChecked(){
        List<ProjectBean> checked = new ArrayList<ProjectBean>();
        for(ProjectBean projectBean : projects){
            if(projectBean.getSeleted()){
                checked.add(projectBean);
            }
        }
        return checked;
    }

}
