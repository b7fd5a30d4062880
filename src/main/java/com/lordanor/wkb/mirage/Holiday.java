/*
 * Shows a full-screen holiday card: on setup the base view plays the modal_in entrance animation,
 * the card image is picked from five backgrounds by the intent's holiday extra, and tapping the
 * close image finishes the activity.
 */
package com.lordanor.wkb.mirage;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;

import app.dialog.AnimationLoader;

public class Holiday extends BaseActivity {

    private int[] mBackgroundIds = new int[]{R.drawable.bg_big_1, R.drawable.bg_big_2, R.drawable.bg_big_3, R.drawable.bg_big_4, R.drawable.bg_big_5};
    private AnimationSet mEnterAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.act_holiday;
    }

    @Override
    public void initView() {
        // AnimationLoader needs modal_in to have a set as its root element.
        mEnterAnimation = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation(mEnterAnimation);
        Intent intent = getIntent();
        // A missing extra yields -1 and leaves the card image from the layout; any other value
        // must be 0 to 4 to index mBackgroundIds, so 2 shows bg_big_3.
        int index = intent.getIntExtra("holiday", -1);
        if (index > -1) {
            ImageView image = (ImageView) findViewById(R.id.card);
            image.setImageResource(mBackgroundIds[index]);
        }
        ImageView loading = (ImageView) findViewById(R.id.close);
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
