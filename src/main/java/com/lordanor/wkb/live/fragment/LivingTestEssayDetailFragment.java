/*
 * Fragment that loads the image at the given MessageData's image URL into iv_detail once its view
 * is created.
 */
package com.lordanor.wkb.live.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.util.ImageLoader;

/**
 * 直播考试详情界面
 */
public class LivingTestEssayDetailFragment extends Fragment {

    /**
     * This must be set through setMessageData before the view is created, otherwise onViewCreated
     * loads no image.
     */
    private MessageData messageData;

    ImageView iv_detail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_living_test_essay_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up by hand here, since this class has no binding annotations.
        iv_detail = ((ImageView) view.findViewById(R.id.iv_detail));
        // With no data set, iv_detail keeps whatever its layout defines.
        if (messageData != null) {
            ImageLoader.loadImage(BaseApplication.context(), iv_detail, messageData.getImgurl());
        }
    }

    /**
     * Calling this after the view exists changes nothing on screen until the view is created
     * again.
     */
    public void setMessageData(MessageData messageData) {
        this.messageData = messageData;
    }
}
