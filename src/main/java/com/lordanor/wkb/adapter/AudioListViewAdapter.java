/*
 * Swipeable list adapter for saved audio records: it loads every record from the DAO, reverses the
 * returned order, and flags each one by whether its file exists on disk. fillValues binds one
 * row's title, a subtitle built from the non-empty descriptive fields, a missing-file warning and
 * a delete button. Deleting goes through a confirm dialog, removes the record by id and calls
 * refresh, which repeats the load, reverse and existence check before redrawing.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils3;

import java.util.Collections;
import java.util.List;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;

public class AudioListViewAdapter extends BaseSwipeAdapter {

    private Context mContext;
    /**
     * Rows in display order, reversed from the DAO's order; refresh replaces the whole list, so a
     * position is only valid until the next refresh.
     */
    private List<AudioBean> mAudioBeanList;

    public AudioListViewAdapter(Context context) {
        mContext = context;
        mAudioBeanList = AudioBeanDaoHelper.getInstance().getAllData();
        Collections.reverse(mAudioBeanList);
        checkIsExists();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.audio_item;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated without a parent, so the root's layout_* attributes are not applied by the
        // inflater.
        return LayoutInflater.from(mContext).inflate(R.layout.view_audio_item, null);
    }

    @Override
    public void fillValues(int position, final View convertView) {
        final AudioBean audioBean = mAudioBeanList.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.audio_item_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setText(audioBean.getTitle());
        TextView subtitle = (TextView) convertView.findViewById(R.id.audio_item_subtitle);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // Each non-empty field is followed by four spaces, e.g. grade "G3" and subject "Math" with
        // the rest empty give "G3    Math    ", trailing spaces included.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(audioBean.getGrade())) {
            sb.append(audioBean.getGrade()).append("    ");
        }
        if (!StringUtils.isEmpty(audioBean.getBooklet())) {
            sb.append(audioBean.getBooklet()).append("    ");
        }
        if (!StringUtils.isEmpty(audioBean.getSubject())) {
            sb.append(audioBean.getSubject()).append("    ");
        }
        if (!StringUtils.isEmpty(audioBean.getTbedition())) {
            sb.append(audioBean.getTbedition()).append("    ");
        }
        if (!StringUtils.isEmpty(audioBean.getPublish_date())) {
            sb.append(audioBean.getPublish_date()).append("    ");
        }
        subtitle.setText(sb.toString());
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.audio_item_left);
        // Despite the tag key's name, the stored value is the record id.
        linearLayout.setTag(R.id.tag_resource_filepath, audioBean.getId());
        ImageView imageview = (ImageView) convertView.findViewById(R.id.audio_waring);
        // The existence flag is set by checkIsExists, not read from the database, so it reflects
        // the disk at the last load.
        if (audioBean.isExists()) {
            imageview.setVisibility(View.GONE);
        } else {
            imageview.setVisibility(View.VISIBLE);
        }
        ImageView delete = (ImageView) convertView.findViewById(R.id.audio_delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog(mContext).setTitle(AppContext.resources().getString(R.string.resource_delete_title)).addCancel().addBtn(1, AppContext.resources().getString(R.string.delete), new AlertDialog.BtnOnClickListener() {

                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        // Uses the id captured when the row was bound, not its position.
                        AudioBeanDaoHelper.getInstance().deleteData(audioBean.getId());
                        alertDialog.close();
                        // 删除之后刷新音频列表
                        refresh();
                        // 关闭删除
                        closeAllItems();
                    }
                }).show();
            }
        });
    }

    @Override
    public int getCount() {
        return mAudioBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null, and getItemId just echoes the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marks each record by whether audioDir + guid + ".3pm" exists; e.g. guid "a1" is checked at
     * audioDir + "a1.3pm".
     */
    private void checkIsExists() {
        for (AudioBean audioBean : mAudioBeanList) {
            String audioname = audioBean.getGuid();
            String audioPath = AppConfig.audioDir + audioname + ".3pm";
            if (FileUtils3.fileExists(audioPath)) {
                audioBean.setIsExists(true);
            } else {
                audioBean.setIsExists(false);
            }
        }
    }

    /**
     * Re-queries, reverses and rechecks files before notifyDataSetChanged, so the redraw sees the
     * new list with its flags already set.
     */
    public void refresh() {
        mAudioBeanList = AudioBeanDaoHelper.getInstance().getAllData();
        Collections.reverse(mAudioBeanList);
        checkIsExists();
        notifyDataSetChanged();

    }

}
