/*
 * Shows a movable panel that lists the materials of one lesson plan and lets the user import one
 * by tapping it. showLesson compares the pack directory with the expected entry count. If they
 * match, it lists the stored rows. If not, it shows unzip info and prepares the pack, either
 * directly or through Unzip on a background thread, and UnzipListener extracts each ppt archive,
 * stores page count and size, then lists the files. Collapsing swaps a full layout for a mini one,
 * and every toggle re-anchors the panel to the top right of the base container.
 */
package com.lordanor.wkb.lessonplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.dao.LessonFileDaoHelper;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.view.MovableView;

import app.math.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * 课时素材列表
 */
public class LessonView extends MovableView {

    public static final String TAG = "#LessonView";
    /**
     * Root directory of downloaded packs; each pack is read from the subdirectory DIR_LESSONPACK +
     * lppid + separator.
     */
    public static final String DIR_LESSONPACK = AppConfig.lessonPackDir;

    private RecyclerView recyclerView; // 素材列表
    private FileAdapter adapter; // 素材列表适配
    private android.widget.LinearLayout defaultView; // 默认布局
    private android.widget.LinearLayout miniView; // 缩小布局
    private TextView titleView; // 课时标题
    private ImageView collapseView; // 折叠/展开按钮
    private ImageView closeView; // 关闭按钮
    /**
     * Holds the progress view while a pack is being prepared; it is hidden once the materials are
     * listed.
     */
    private LinearLayout unzipInfo; // 解压缩消息
    private OnCloseListener onCloseListener; // 关闭监听

    /**
     * 工具条监听，针对折叠/展开/关闭
     */
    private View.OnClickListener tbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close icon only forwards to the listener; the collapse icon and the whole mini
            // layout both toggle, so tapping the collapsed panel restores it.
            switch (v.getId()) {
                case R.id.close: // 关闭
                    close();
                    break;
                case R.id.collapse: // 折叠/展开
                case R.id.lesson_view_mini: // 恢复
                    collapse();
                    break;
            }
        }
    };

    public LessonView(Context context) {
        this(context, null);
    }

    public LessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attach set to true puts the layout inside this view, so initView can find
        // the children with findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_lessonplan, this, true);
        initView();
    }

    /**
     * 检查目录下是否存在所有的素材和文件夹
     *
     * @param lppid 下载包id
     * @param lesid 课时id
     * @return true：查看成功；false：查看失败
     */
    private boolean checkFiles(String lppid, String lesid) {
        List<LessonFile> files = LessonFileDaoHelper.getInstance().queryByLesson(lppid, lesid);
        // The expected count is one entry per material row plus one, plus one more for each ppt
        // row (its extracted folder). Example: 3 rows with one of type "10" give 3 + 1 + 1 = 5.
        // The listing must match exactly, so any extra or missing entry returns false and sends
        // showLesson down the unzip path.
        int itemCount = files.size() + 1;
        // 检查是否有ppt
        for (LessonFile file : files) {
            if ("10".equals(file.getFiletype())) {
                itemCount++; // 解压缩ppt文件后产生文件夹
            }
        }
        // 上述步骤累加得到总的文件个数，和本存放下载包的zip文件夹比对
        String zipDir = DIR_LESSONPACK + lppid + File.separator;
        File file = new File(zipDir);
        String[] zipFileArr = file.list();
        return zipFileArr.length == itemCount ? true : false;
    }

    /**
     * 关闭课时面板
     */
    private void close() {
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * 课时面板折叠/展开
     */
    private void collapse() {
        // The visibility of defaultView decides the direction, and exactly one layout is visible
        // afterwards. updateUI follows because the panel width changes with the layout and the
        // right-edge anchoring depends on it.
        if (defaultView.getVisibility() == View.GONE) { // 展开
            miniView.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
        } else { // 折叠
            miniView.setVisibility(View.VISIBLE);
            defaultView.setVisibility(View.GONE);
        }
        // update ui
        updateUI();
    }

    /**
     * 控制处理标题长度
     *
     * @param title 课时标题
     * @return
     */
    private String formatTitle(String title) {
        // Splits the title into 9-character chunks joined by <br/> for Html.fromHtml. Example: a
        // 20-character title becomes characters 0-8, <br/>, 9-17, <br/>, 18-19. A title of 9 or
        // fewer characters is returned unchanged and null becomes empty.
        if (title == null) return "";
        if (title.length() <= 9) return title;
        int length = title.length();
        String formatStr = "";
        for (int i = 0; i < length; i += 9) {
            if (length - i >= 9) {
                formatStr += title.substring(i, i + 9) + "<br/>";
            } else {
                formatStr += title.substring(i, length);
            }
        }
        return formatStr;
    }

    private int getViewWidth(LinearLayout view) {
        // Forces a measure pass so a width is available even before the view has been laid out.
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return view.getMeasuredWidth();
    }

    private void initView() {
        defaultView = (LinearLayout) findViewById(R.id.lesson_view_default);
        miniView = (LinearLayout) findViewById(R.id.lesson_view_mini);
        miniView.setOnClickListener(tbarOnClickListener);
        titleView = (TextView) findViewById(R.id.title);
        collapseView = (ImageView) findViewById(R.id.collapse);
        collapseView.setOnClickListener(tbarOnClickListener);
        closeView = (ImageView) findViewById(R.id.close);
        closeView.setOnClickListener(tbarOnClickListener);
        unzipInfo = (LinearLayout) findViewById(R.id.unzip_info);
        recyclerView = (RecyclerView) findViewById(R.id.files);
        // set divider
        recyclerView.addItemDecoration(new DividerItemDecoration(BaseApplication.context(), DividerItemDecoration.VERTICAL));
        // set liner layout
        setLinearLayout();
        // set adapter
        adapter = new FileAdapter();
        // Tapping a material hands it to ImportManager and then collapses the panel, which also
        // re-anchors it.
        adapter.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onClick(LFile file) {
                ImportManager.getInstance().importLessonFile(file);
                collapse();
            }
        });
        recyclerView.setAdapter(adapter);
        // update ui
        updateUI();
    }

    private void setLinearLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.context());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 显示素材列表
     *
     * @param lppid 下载包id
     */
    private void showFiles(String lppid) {
        // Rebuilds the adapter data from the database, joining the pack directory with each row's
        // stored filepath. Ppt rows copy page count and size, which unzipPPT writes, so on the
        // unzip path this must run after unzipPPT.
        LessonPlan lesplan = LessonPlanDaoHelper.getInstance().queryByLppid(lppid);
        List<LessonFile> files = LessonFileDaoHelper.getInstance().queryByLesson(lppid, lesplan.getGuid());
        String dir = DIR_LESSONPACK + lppid + File.separator;
        List<LFile> list = new ArrayList<LFile>();
        for (LessonFile file : files) {
            LFile lFile = new LFile();
            lFile.setId(file.getId());
            lFile.setTitle(file.getFilename());
            lFile.setPath(dir + file.getFilepath());
            lFile.setType(file.getFiletype());
            if ("10".equals(file.getFiletype())) { // ppt素材
                lFile.setTotalpages(file.getTotalpage()); // total page
                lFile.setWidth(file.getWidth()); // width
                lFile.setHeight(file.getHeight()); // height
            }
            list.add(lFile);
        }
        // refresh data
        adapter.refresh(list);
    }

    /**
     * 解压缩ppt素材压缩包，并保存数据信息到数据库
     *
     * @param lppid 下载包id
     */
    private void unzipPPT(String lppid) throws IOException {
        LessonPlan lesplan = LessonPlanDaoHelper.getInstance().queryByLppid(lppid);
        List<LessonFile> files = LessonFileDaoHelper.getInstance().queryByLesson(lppid, lesplan.getGuid());
        for (LessonFile file : files) {
            if ("10".equals(file.getFiletype())) { // ppt素材
                // Each ppt material has its own archive <fileid>_ppt.zip in the pack directory and
                // is extracted into a sibling <fileid>_ppt directory; that directory is the extra
                // entry checkFiles counts.
                String srcPath = LessonView.DIR_LESSONPACK + lppid + File.separator + file.getFileid() + "_ppt.zip"; // 包含ppt的压缩包
                String destPath = LessonView.DIR_LESSONPACK + lppid + File.separator + file.getFileid() + "_ppt" + File.separator; // 解压目录
                File destFile = new File(destPath);
                if (!destFile.exists()) {
                    destFile.mkdirs(); // make directory
                }
                ZipUtils.extractZip(srcPath, destPath); // 解压zip文件
                String thumbPath = destPath + "data" + File.separator + "Thumbnails" + File.separator; // 缩略图目录
                destFile = new File(thumbPath);
                // Page count is the number of entries in data/Thumbnails, and the slide size comes
                // from Slide1.png, so the extracted archive must have that layout.
                int pageTotal = destFile.listFiles().length; // 总页数=缩略图个数
                // 计算真实宽高
                Bitmap bm = BitmapUtils2.decodeBitmap(thumbPath + "Slide1.png");
                int width = bm.getWidth();
                int height = bm.getHeight();
                // 更新素材表中相应信息
                file.setWidth(width);
                file.setHeight(height);
                file.setTotalpage(pageTotal);
                // Persisting width, height and page count lets later showFiles calls read them
                // without extracting again; an IOException from extraction propagates to
                // onCompleted.
                LessonFileDaoHelper.getInstance().update(file);
            }
        }
    }

    /**
     * 更新自身的位置：右上角
     */
    private void updateUI() {
        // Anchors the panel to the top right: left margin = container width - own width - 10, e.g.
        // 1920 - 300 - 10 = 1610. Top margin is 10 by default, 90 in fullscreen, or 110 when not
        // fullscreen and the MP3 player bar is visible.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 本控件的宽度
        int width = getViewWidth(this);
        // 到右边的距离
        layoutParams.leftMargin = Wkb.getBaseContainerWidth() - width - 10;
        // 到顶部的距离
        int marginTop = 10;
        if (FullscreenManager.getInstance().isFullscreen()) {// 全屏的时候，适当增加位置
            marginTop = 90;
        } else {
            if (Wkb.getUIMP3Player().getVisibility() == View.VISIBLE) {
                marginTop = 110;
            }
        }
        layoutParams.topMargin = marginTop;
        setLayoutParams(layoutParams);
        // checkBorder runs only after the new params have been applied.
        checkBorder();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * 显示课时界面
     *
     * @param lessonPlan 课时计划
     */
    public void showLesson(LessonPlan lessonPlan) {
        // Only the first 6 characters of the formatted title are kept; for a title over 9
        // characters the first <br/> sits after character 9, so it is cut off.
        String title = formatTitle(lessonPlan.getTitle());
        final int titleMax = 6; // default show 6 chinese character
        if (title.length() > titleMax) {
            title = title.substring(0, titleMax); // more
        }
        titleView.setText(Html.fromHtml(title));
        // On a match the stored rows are listed right away; otherwise listing is deferred to
        // UnzipListener.onCompleted after the pack is prepared.
        if (checkFiles(lessonPlan.getLppid(), lessonPlan.getGuid())) {
            unzipInfo.setVisibility(View.GONE);
            showFiles(lessonPlan.getLppid());
        } else { // 还没有解压缩
            unzipInfo.setVisibility(View.VISIBLE);
            final String lppid = lessonPlan.getLppid();
            if (TextUtils.isEmpty(lessonPlan.getTiger())) { // 没有校验值时直接处理
                // With no tiger value Unzip is skipped and the completion step runs synchronously
                // on this thread, so only the ppt archives are extracted and no progress view is
                // added.
                new UnzipListener().onCompleted(lppid);
            } else {
                final String zipDir = DIR_LESSONPACK + lppid + File.separator;
                final String zippath = zipDir + "pack.zip"; // zip文件路径
                final UnzipListener listener = new UnzipListener();
                final Unzip unzip = new Unzip(listener);
                // loopUnzip runs on a new thread with pack.zip from the pack directory and reports
                // through the listener, whose onCompleted extracts ppt archives and lists the
                // files.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        unzip.loopUnzip(lessonPlan.getLppid(), zippath, DIR_LESSONPACK, lessonPlan.getTiger());
                    }
                }).start();
            }
        }
    }

    /**
     * 更新位置
     */
    public void updateLocation() {
        // Reuses the current params, so it needs the FrameLayout.LayoutParams set by updateUI. The
        // top margin is reset only while collapsed (90 in fullscreen, else 10); when expanded the
        // current top margin is kept, while the left margin always re-anchors to the right edge.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // 重置外边距：上/左
        if (miniView.getVisibility() == View.VISIBLE) {// 折叠
            if (FullscreenManager.getInstance().isFullscreen()) {// 全屏的时候，适当增加位置
                layoutParams.topMargin = 90;
            } else {
                layoutParams.topMargin = 10;
            }
        }
        // 到右边的距离
        int width = getViewWidth(this);
        layoutParams.leftMargin = Wkb.getBaseContainerWidth() - width - 10;
        setLayoutParams(layoutParams);
    }

    class UnzipListener implements Unzip.OnStatusChangeListener {
        /**
         * Created in onStart; it stays null when onCompleted is reached without onStart, as in the
         * no-tiger path.
         */
        private UnzipProgressView upv;

        @Override
        public void onStart(String code) {
            upv = new UnzipProgressView(unzipInfo.getContext());
            unzipInfo.addView(upv);
        }

        @Override
        public void onHandling(String code, int progress, String text) {
            upv.update(progress); // 更新进度
        }

        @Override
        public void onCompleted(String code) {
            // Any exception from extraction, bitmap decoding or the database is shown as a short
            // toast, and the unzip info then stays visible.
            try {
                unzipPPT(code);
                showFiles(code);
                unzipInfo.removeView(upv);
                unzipInfo.setVisibility(View.GONE);
            } catch (Exception e) {
                BaseApplication.showToastShort(e.getMessage());
            }
        }

        @Override
        public void onError(String code, String text) {
            // failed unzip lesson files
            unzipInfo.removeView(upv);
            // The error text replaces the lesson title, and unzipInfo stays visible.
            titleView.setText(text);
        }
    }
}
