/*
 * Offers a horizontal strip of frames taken from the upload video so that one can be chosen as the
 * thumbnail. loadThumbs asks VideoFrameExtractor for four frames and, in its callback, rebuilds
 * the strip with one checkable item per frame, with the first preselected. Clicking an item
 * unchecks all items, checks the clicked one and records its index in selectedIndex.
 * saveSelectedThumb later passes that index back to the same extractor and saves the returned
 * frame, so loadThumbs must run before saveSelectedThumb.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.library.wxupload.media.VideoFrameExtractor;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.view.ObjectCheckItem;

import java.util.List;

public class ThumbsView extends BaseView {

    /**
     * Index into the extracted frame list, kept in step with the item tags set in showThumbs.
     */
    private int selectedIndex;
    private LinearLayout thumbContainer;
    private VideoFrameExtractor imageLoader;

    public ThumbsView(Context context) {
        this(context, null);
    }

    public ThumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        thumbContainer = new LinearLayout(scrollView.getContext());
        scrollView.addView(thumbContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showThumbs(List<Bitmap> thumbs) {
        thumbContainer.removeAllViews();
        for (Bitmap thumb : thumbs) {
            ObjectCheckItem scl = new ObjectCheckItem(getContext());
            ImageView iv = new ImageView(scl.getContext());
            iv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setImageBitmap(thumb);
            // Each item's tag is its position in the list, which the click handler reads back as
            // the selected index.
            scl.setTag(thumbs.indexOf(thumb));
            scl.setObject(iv);
            MarginLayoutParams params =
                    new MarginLayoutParams(0, 0);
            // Items are sized to the bitmap's pixel dimensions, with a 10-pixel margin on every
            // side.
            params.width = thumb.getWidth();
            params.height = thumb.getHeight();
            params.setMargins(10, 10, 10, 10);
            scl.setBackground(getResources().getDrawable(R.drawable.shadow_grey_2_2));
            scl.setLayoutParams(params);

            scl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                    ((ObjectCheckItem) v).isChecked(true);
                    selectedIndex = (int) v.getTag();
                }
            });

            thumbContainer.addView(scl);
        }

        ((ObjectCheckItem)thumbContainer.getChildAt(0)).isChecked(true);
        selectedIndex = 0;
    }

    private void clearSelection() {
        int len = thumbContainer.getChildCount();
        for (int i = 0; i < len; i++) {
            ObjectCheckItem scl = (ObjectCheckItem) thumbContainer.getChildAt(i);
            scl.isChecked(false);
        }
    }

    public void loadThumbs() {
        String videoPath = uploadInfo.videoPath;

        imageLoader = new VideoFrameExtractor();
        // The count 4 sets how many frames are requested, and showThumbs builds one item per
        // returned frame.
        imageLoader.extractFrames(videoPath, uploadInfo.type, 4, new VideoFrameExtractor.FramesCallback() {
            @Override
            public void onFramesExtracted(List<Bitmap> frames) {
                showThumbs(frames);
            }
        });
    }

    public String saveSelectedThumb() {
        Bitmap bitmap = imageLoader.getFrame(selectedIndex);

        return BitmapSaver.saveBitmap(BaseApplication.context(), bitmap);
    }
}
