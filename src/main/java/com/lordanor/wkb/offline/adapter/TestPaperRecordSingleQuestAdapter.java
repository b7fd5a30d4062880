/*
 * Shows one row per TeachQuestion with a type label, its description when present, and a swipeable
 * pager of its images. Each bind builds fresh ImageViews and a PagerAdapter over them, and Glide
 * loads an image whenever its page is created. Tapping a page opens SeeMedia with all the
 * question's image paths and the tapped index. That activity is started with the context given to
 * the constructor.
 */
package com.lordanor.wkb.offline.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.offline.ui.SeeMedia;

import java.util.ArrayList;
import java.util.List;

public class TestPaperRecordSingleQuestAdapter extends RecyclerView.Adapter {

    private List<TeachQuestion> mDatas;
    private Context context;

    public TestPaperRecordSingleQuestAdapter(Context context, List<TeachQuestion> datas) {
        mDatas = datas;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the pager adapter built by the most recent bind of any row. Each row's ViewPager keeps
     * its own adapter through setAdapter.
     */
    private PagerAdapter adapter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TeachQuestion teachQuestion = mDatas.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        // Type "01" gets the single-choice label. Every other value, null included, gets the
        // multiple-choice label.
        h.qst_type.setText("01".equals(teachQuestion.getType()) ? BaseApplication.context().getString(R.string.test_single) : BaseApplication.context().getString(R.string.test_mutil));
        h.qst_desc.setVisibility(TextUtils.isEmpty(teachQuestion.getQuestdesc()) ? View.GONE : View.VISIBLE);
        h.qst_desc.setText(teachQuestion.getQuestdesc());
        // Rows without images hide the pager and return here, so no ImageViews or pager adapter
        // are built for them.
        if (teachQuestion.getImages() == null || teachQuestion.getImages().size() == 0) {
            h.qst_pic.setVisibility(View.GONE);
            return;
        }
        h.qst_pic.setVisibility(View.VISIBLE);
		// One ImageView per image, made up front so that instantiateItem and destroyItem add and
		// remove the same views.
		final List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < teachQuestion.getImages().size(); i++) {
            ImageView imageView = new ImageView(BaseApplication.context());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageViews.add(imageView);
        }
        adapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough to match a page to its view.
                return (view == object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = imageViews.get(position);
				// The image is loaded each time a page is instantiated, including when a removed
				// page comes back into range.
				Glide.with(BaseApplication.context()).load(teachQuestion.getImages().get(position).getPath()).into(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<TeachQuestionImage> images = teachQuestion.getImages();
                        // All image paths go to the viewer as a JSON array, with the tapped page
                        // as the start index. With three images, tapping the second sends index 1.
                        String[] files = new String[images.size()];
                        for (int i = 0; i < images.size(); i++)
                            files[i] = images.get(i).getPath();
                        Intent intent = new Intent(context, SeeMedia.class);
                        intent.putExtra("json", GsonUtils.toJson(files));
                        intent.putExtra("index", position);
                        context.startActivity(intent);
                    }
                });
                container.addView(view);
                return view;
            }
        };
        h.qst_pic.setAdapter(adapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_paper_record_single_quest, parent, false);
        return new ItemViewHolder(view);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView qst_type;
        private TextView qst_desc;
        private ViewPager qst_pic;

        public ItemViewHolder(View itemView) {
            super(itemView);
            qst_type = (TextView) itemView.findViewById(R.id.qst_type);
            qst_desc = (TextView) itemView.findViewById(R.id.qst_desc);
            qst_pic = (ViewPager) itemView.findViewById(R.id.qst_pic);
        }
    }
}
