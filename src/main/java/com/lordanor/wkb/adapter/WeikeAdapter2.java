/*
 * Shows the locally recorded lessons as a scrolling list of fixed-width cards and wires each card
 * to playback, delete, edit, share and upload actions. refresh() fills the list: it loads every
 * WeikeBean from WeikeBeanDaoHelper, reverses their order, marks each bean by whether its .mp4
 * still exists under AppConfig.wkbDir, and hands the result to the adapter. onBindViewHolder reads
 * that existence flag to show the warning and cloud icons, and delete and rename call refresh()
 * again so the cards are rebuilt from the database. The Context passed in is cast to Activity for
 * the payment dialog and to Library for the upload flow, so it must be a Library screen.
 */
package com.lordanor.wkb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.ui.Library;
import com.lordanor.wkb.ui.LocalVideoPlay;
import com.lordanor.wkb.ui.Login;
import com.lordanor.wkb.ui.VideoCover;
import com.lordanor.wkb.ui.VideoCut;
import com.lordanor.wkb.ui.VideoReplaceAudio;
import com.lordanor.wkb.ui.VideoSplitter;
import com.lordanor.wkb.ui.VideoUpload;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.utils.DialogHelp;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.view.SelectedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;

/**
 * 我课列表
 */

public class WeikeAdapter2 extends RecyclerView.Adapter<WeikeAdapter2.ViewHolder> {

    /**
     * Backing list for the cards. It is filled in place by refresh() and never reassigned, so
     * adapter positions index straight into it.
     */
    private List<WeikeBean> weikeList = new ArrayList<>();
    /**
     * Used to build dialogs and start activities. It is cast to Activity for the payment dialog
     * and to Library in toUploadPage, so any other kind of context would throw ClassCastException
     * on those paths.
     */
    private Context mContext;


    public WeikeAdapter2(Context context) {
        this.mContext = context;
    }

    /**
     * Appends rather than replaces, so callers clear first, as refresh() does. The single
     * notifyDataSetChanged here covers both the clear and the append, because clearData does not
     * notify.
     */
    private void addAllData(List<WeikeBean> dataList) {
        weikeList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        clearData();
        // This local variable shadows the field. The fetched list is reversed in place and tagged
        // with file existence before its items are copied into the field. Reversing puts the last
        // bean the DAO returns first: rows returned as A, B, C are shown as C, B, A.
        List<WeikeBean> weikeList = WeikeBeanDaoHelper.getInstance().getAllData();

        Collections.reverse(weikeList);

        checkIsExists(weikeList);
        addAllData(weikeList);
        // Runs after every rebuild, including the ones triggered by delete and rename.
        MenuUtils.showUploadNotice();
    }

    /**
     * Empties the list without notifying the RecyclerView, so the view keeps stale items until a
     * notify call such as the one in addAllData.
     */
    public void clearData() {
        weikeList.clear();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the inflated card itself is returned. Its layout params are then
        // replaced so that every card is AppContext.getWeikeWidth() wide with a wrap-content
        // height.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_weike2_, parent, false);
        //false：不为Item布局指定父布局

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                AppContext.getWeikeWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The margin is kept in dp and converted to pixels, then applied equally on all four
        // sides.
        int margin = ScreenUtils2.dpToPx(AppContext.getWeikeMargin());
        layoutParams.setMargins(margin, margin, margin, margin);


        v.setLayoutParams(layoutParams);

        return new ViewHolder(v);
    }

    /**
     * Holds the card's child views, looked up once per inflated card, so binding does not repeat
     * findViewById. The casts assume the view types declared in view_weike2_.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout item;

        public ImageView cover;
        public TextView title;
        public TextView duration;
        public TextView date;
        public ImageView share;
        public ImageView edit;
        public ImageView delete;
        public ImageView waring;
        public ImageView cloud;
        public LinearLayout weikeBtns;
        public LinearLayout weikeInfo;
        public LinearLayout weikePlay;
        public HorizontalScrollView weikeOperation;

        public ViewHolder(View itemView) {
            //这个是itemView，就是view_weike2_
            super(itemView);

            item = (FrameLayout) itemView.findViewById(R.id.weike_item);

            cover = (ImageView) itemView.findViewById(R.id.weike_cover);
            title = (TextView) itemView.findViewById(R.id.weike_title);
            duration = (TextView) itemView.findViewById(R.id.weike_duration);
            date = (TextView) itemView.findViewById(R.id.weike_date);
            share = (ImageView) itemView.findViewById(R.id.weike_share);
            edit = (ImageView) itemView.findViewById(R.id.weike_edit);
            delete = (ImageView) itemView.findViewById(R.id.weike_delete);
            waring = (ImageView) itemView.findViewById(R.id.weike_waring);
            cloud = (ImageView) itemView.findViewById(R.id.library_cloud);

            weikeBtns = (LinearLayout) itemView.findViewById(R.id.weike_btns);
            weikeInfo = (LinearLayout) itemView.findViewById(R.id.weike_info);
            weikePlay = (LinearLayout) itemView.findViewById(R.id.weike_play);
            weikeOperation = (HorizontalScrollView) itemView.findViewById(R.id.weike_operation);

        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WeikeBean weikeBean = weikeList.get(position);

        holder.title.setText(weikeBean.getTitle());
        String data = weikeBean.getCreate_date();
        // Keeps the six characters at indices 5 through 10 of the stored creation date. The string
        // must hold at least 11 characters, otherwise substring throws
        // StringIndexOutOfBoundsException, and a null date throws NullPointerException.
        data = data.substring(5, 11);
        holder.date.setText(data);

        holder.duration.setText(weikeBean.getDuration());

        // The flag is set by checkIsExists during refresh, so a missing video file shows the
        // warning icon.
        if (weikeBean.isExists())
            holder.waring.setVisibility(View.GONE);
        else
            holder.waring.setVisibility(View.VISIBLE);

        // The thumbnail is decoded synchronously on every bind, so a recycled card decodes it
        // again each time it is rebound.
        String thumb = weikeBean.getThumbnail();
        if (!StringUtils.isEmpty(thumb)) {
            // Thumbnails are read from DEFAULT_SAVE_IMAGE_PATH. If decoding fails, the
            // default_video drawable is used. When thumb is empty, default_video is shown too.
            Bitmap bitmap = BitmapUtils2.decodeBitmap(AppConfig.imagesDir + thumb);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(AppContext.resources(), R.drawable.default_video);
            }
            holder.cover.setImageBitmap(bitmap);
        } else {
            holder.cover.setImageResource(R.drawable.default_video);
        }

        // 调整尺寸
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppContext.getWeikeWidth(),
                (int) (AppContext.getWeikeWidth() * 0.4)
        );
        // The button strip and the info panel are both one card width wide and 40 percent of that
        // width tall, truncated to int. A width of 300 px gives 300 by 120. That width is also the
        // distance the click handlers below scroll the operation view.
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        holder.weikeBtns.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                AppContext.getWeikeWidth(),
                (int) (AppContext.getWeikeWidth() * 0.4)
        );
        layoutParams2.gravity = Gravity.CENTER;
        holder.weikeInfo.setLayoutParams(layoutParams2);

        // 默认显示这部分
        holder.weikeOperation.smoothScrollBy(0, 0);

        // Scrolls the operation view right by one card width. HorizontalScrollView clamps
        // scrolling to its content, so repeated taps stop at the end.
        holder.weikeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.weikeOperation.smoothScrollBy(AppContext.getWeikeWidth(), 0);
            }
        });

        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int x = holder.weikeOperation.getScrollX();
                // Acts as a toggle around the halfway point. With a width of 300, a scrollX of 100
                // is below 150, so the view scrolls forward by 300. A scrollX of 300 scrolls by
                // -300, which returns it to 0.
                if (x < AppContext.getWeikeWidth() / 2)
                    holder.weikeOperation.smoothScrollBy(AppContext.getWeikeWidth(), 0);
                else
                    holder.weikeOperation.smoothScrollBy(-x, 0);
            }
        });

        holder.weikePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play screen receives the id under the lowercase key weikeId, while the edit
                // and upload screens use WeikeId. Extra keys are case-sensitive.
                long weikeId = weikeBean.getId();

                Intent intent = new Intent(AppContext.context(), LocalVideoPlay.class);
                intent.putExtra("weikeId", weikeId);
                mContext.startActivity(intent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(mContext)
                        .setTitle(AppContext.resources().getString(R.string.library_delete_title))
                        .addCancel()
                        .addBtn(1, AppContext.resources().getString(R.string.delete), new AlertDialog.BtnOnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                // Deletes the row by id, then reloads the whole list, which also
                                // recomputes the positions of the remaining cards.
                                WeikeBeanDaoHelper.getInstance().deleteData(weikeBean.getId());
                                alertDialog.close();
                                refresh();
                            }
                        })
                        .show();
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SelectedDialog selectedDialog = new SelectedDialog(mContext);
                selectedDialog.show();

                // LinkedHashMap keeps insertion order, so label i is the i-th entry put here. Its
                // index becomes the Option id that the switch maps back: 0 rename, 1 split, 2
                // trim, 3 add cover. The drawable keys are not passed to the dialog.
                Map<Integer, String> items = new LinkedHashMap<>();
                items.put(R.drawable.weike_rename, "" + "重命名");
                items.put(R.drawable.weike_split, "" + "分割");
                items.put(R.drawable.weike_trim, "" + "删除片段");
                items.put(R.drawable.weike_add_cover, "" + "添加封面");

                List<SelectedDialog.Option> options = new ArrayList<>();
                List<String> labels = new ArrayList<>(items.values());
                for (int i = 0; i < items.size(); i++) {
                    options.add(selectedDialog.new Option(i, labels.get(i)));
                }
                selectedDialog.setData(options);
                selectedDialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
                    @Override
                    public void onSelected(SelectedDialog.Option option) {
                        int position = option.getId();
                        switch (position) {
                            case 0:
                                rename(weikeBean);
                                break;
                            case 1:
                                // Split, trim and cover are gated. When userOtherInfo() returns 0,
                                // the payment dialog opens instead of the editor, which requires
                                // mContext to be an Activity.
                                if (AuthUtils.userOtherInfo() == 0)
                                    DialogHelp.toPay((Activity) mContext);
                                else {
                                    Intent intent = new Intent(mContext, VideoSplitter.class);
                                    intent.putExtra("WeikeId", weikeBean.getId());
                                    mContext.startActivity(intent);
                                }
                                break;
                            case 2:
                                if (AuthUtils.userOtherInfo() == 0)
                                    DialogHelp.toPay((Activity) mContext);
                                else {
                                    Intent intent = new Intent(mContext, VideoCut.class);
                                    intent.putExtra("WeikeId", weikeBean.getId());
                                    mContext.startActivity(intent);
                                }
                                break;
                            case 3:
                                if (AuthUtils.userOtherInfo() == 0)
                                    DialogHelp.toPay((Activity) mContext);
                                else {
                                    Intent intent = new Intent(mContext, VideoCover.class);
                                    intent.putExtra("WeikeId", weikeBean.getId());
                                    mContext.startActivity(intent);
                                }
                                break;
                            case 4:
                                if (AuthUtils.userOtherInfo() == 0)
                                    DialogHelp.toPay((Activity) mContext);
                                else {
                                    Intent intent = new Intent(mContext, VideoReplaceAudio.class);
                                    intent.putExtra("WeikeId", weikeBean.getId());
                                    mContext.startActivity(intent);
                                }
                                break;
                        }
                        // Dismissed after any choice, including a gated option that only opened
                        // the payment dialog.
                        selectedDialog.dismiss();
                    }
                });
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SelectedDialog selectedDialog = new SelectedDialog(mContext);
                selectedDialog.show();

                // Same index scheme as the edit menu: 0 saves to the gallery and 1 shares.
                Map<Integer, String> items = new LinkedHashMap<>();
                items.put(R.drawable.weike_save, "" + "保存到相册");
                items.put(R.drawable.weike_share, "" + "分享给好友");

                List<SelectedDialog.Option> options = new ArrayList<>();
                List<String> labels = new ArrayList<>(items.values());
                for (int i = 0; i < items.size(); i++) {
                    options.add(selectedDialog.new Option(i, labels.get(i)));
                }
                selectedDialog.setData(options);
                selectedDialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
                    @Override
                    public void onSelected(SelectedDialog.Option option) {
                        int position = option.getId();
                        switch (position) {
                            case 0:
                                save(weikeBean);
                                break;
                            case 1:
                                share(weikeBean);
                                break;
                        }
                        selectedDialog.dismiss();
                    }
                });
            }
        });

        // The cloud icon is hidden when the video file is missing and hidden when isUploaded() is
        // the string "1". Otherwise it is shown, with a listener that opens the upload flow.
        if (!weikeBean.isExists()) {
            holder.cloud.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(weikeBean.isUploaded()) && weikeBean.isUploaded().equals("1")) {
            holder.cloud.setVisibility(View.GONE);
        } else {
            holder.cloud.setVisibility(View.VISIBLE);
            holder.cloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toUploadPage(weikeBean.getId());
                }
            });
        }
    }

    /**
     * Shares the video as a file Uri, built from the same path form used elsewhere: wkbDir, then
     * the file name, then .mp4. It goes through a chooser titled by library_share_title, and the
     * file is not checked for existence here.
     */
    private void share(WeikeBean weikeBean) {
        String filename = weikeBean.getFile_name();
        String videoPath = AppConfig.wkbDir + filename + ".mp4";
        Uri videoUri = Uri.fromFile(new File(videoPath));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.setType("video/mp4");

        mContext.startActivity(Intent.createChooser(shareIntent, AppContext.resources().getString(R.string.library_share_title)));
    }

    /**
     * After confirmation, copies the video into the DCIM/Camera folder of external storage under
     * its own file name. It then asks the media scanner to index both the copy and the source so
     * gallery apps list them. A missing source only shows library_save_error, and the dialog
     * closes in both cases.
     */
    private void save(final WeikeBean weikeBean) {
        new AlertDialog(mContext)
                .setTitle(AppContext.resources().getString(R.string.library_save_title))
                .addCancel()
                .addBtn("确定", new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        String filename = weikeBean.getFile_name();
                        String videoPath = AppConfig.wkbDir + filename + ".mp4";
                        File file = new File(videoPath);

                        File newFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + filename + ".mp4");

                        if (file.exists()) {
                            FileUtils3.copyFile(file.getPath(), newFile.getPath());

                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                            AppContext.showToast(AppContext.resources().getString(R.string.library_save_done));
                        } else {
                            AppContext.showToast(AppContext.resources().getString(R.string.library_save_error));
                        }

                        alertDialog.close();
                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return weikeList.size();
    }


    /**
     * Prefills the input with the current title. An empty entry leaves the record unchanged and
     * just closes the dialog. A nonempty title is written to a copy freshly loaded by id from the
     * DAO rather than to the bound bean, then refresh() reloads the list so the card shows the
     * stored value.
     */
    private void rename(final WeikeBean weikeBean) {
        new AlertDialog(mContext)
                .setText(weikeBean.getTitle())
                .addInput(AppContext.resources().getString(R.string.library_edit_title), 32)
                .addCancel()
                .addBtn(AppContext.resources().getString(R.string.library_edit_ok), new AlertDialog.BtnOnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        String title = alertDialog.getText();
                        if (!StringUtils.isEmpty(title)) {
                            WeikeBean weikeBean1 = WeikeBeanDaoHelper.getInstance().getDataById(weikeBean.getId());
                            weikeBean1.setTitle(title);
                            WeikeBeanDaoHelper.getInstance().update(weikeBean1);

                            refresh();
                        }
                        alertDialog.close();
                    }
                })
                .show();
    }

    /**
     * Logged-in users go straight to VideoUpload with request code 1050. Otherwise Login opens
     * with request code 1040 and carries the lesson id as LoginParams. Results return to the
     * Library activity, so mContext must be a Library.
     */
    private void toUploadPage(long weikeId) {
        LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
        if (oldLoginUserBean.isLogin()) {
            Intent intent = new Intent(mContext, VideoUpload.class);
            intent.putExtra("WeikeId", weikeId);
            ((Library) mContext).startActivityForResult(intent, 1050);
        } else {
            Intent intent = new Intent(mContext, Login.class);
            intent.putExtra("LoginParams", weikeId);
            ((Library) mContext).startActivityForResult(intent, 1040);
        }
    }


    /**
     * Sets each bean's isExists flag by checking for wkbDir plus file_name plus .mp4. It runs over
     * the whole list on every refresh, which means one file check per stored lesson.
     */
    private void checkIsExists(List<WeikeBean> weikeList) {
        for (WeikeBean weikeBean : weikeList) {
            String filename = weikeBean.getFile_name();
            String videoPath = AppConfig.wkbDir + filename + ".mp4";

            if (FileUtils3.fileExists(videoPath))
                weikeBean.setIsExists(true);
            else
                weikeBean.setIsExists(false);
        }
    }
}
