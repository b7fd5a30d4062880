/*
 * Overlay on a half-transparent black background that announces a flower gift by dropping the
 * sender's name and count into place, then hiding itself. sendFlower makes the view visible and
 * runs a two-second bounce animation on the name text. The view is set to GONE when the animation
 * ends. Only one animation runs at a time, because a new call cancels the one before it.
 */
package com.lordanor.wkb.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordanor.wkb.R;

public class LivingSendFlowerView extends FrameLayout {

    private AppCompatTextView tv_name;
    private ImageView iv_flower;
    private ValueAnimator flowerAnimator;

    public LivingSendFlowerView(@NonNull Context context) {
        this(context, null);
    }

    public LivingSendFlowerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivingSendFlowerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come first, because findView looks up children of the inflated layout.
        initView(context);
        findView();
        setBackgroundColor(ContextCompat.getColor(context, R.color.half_black_transparent));
    }

    private void findView(){
        tv_name = findViewById(R.id.tv_name);
        iv_flower = findViewById(R.id.iv_flower);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.living_send_flower, this, true);
    }

    public void sendFlower(String sendName, int count){
        // Cancelling the old animator fires its end listener, which sets the view to GONE. Setting
        // VISIBLE afterwards undoes that, so this order matters.
        if(flowerAnimator != null){
            flowerAnimator.cancel();
        }
        setVisibility(VISIBLE);
        tv_name.setText(sendName + " +" + count);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private boolean opaque = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(tv_name == null || iv_flower == null){
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                // Slides the text from 80 px above its place down to rest: a value of 0 gives -80,
                // 0.5 gives -40 and 1 gives 0.
                tv_name.setTranslationY((1f - value) * -80f);
                // Alpha follows the value until the value first reaches 0.9, then stays at 1, so
                // the bounces near the end do not dim the text again. The flag belongs to this
                // call's own listener, so each gift starts transparent.
                if(!opaque && value >= 0.9){
                    opaque = true;
                }
                tv_name.setAlpha(opaque ? 1f : value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
        flowerAnimator = animator;
        animator.start();
    }

}
