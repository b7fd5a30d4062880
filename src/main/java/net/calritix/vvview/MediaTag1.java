/*
 * Builds a bottom-aligned tag of three children: a full-size background image, a right-aligned
 * text label and a square icon area holding an AnimView. setup must be called once before resize,
 * animate or any click, since it creates the children and the animView field. The subject code
 * picks the animation frames and their left offset, and together with parentSub it picks the
 * background drawable and the label color. resize finds the children by index, so it relies on the
 * order in which setup adds them.
 */
package net.calritix.vvview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DrawableIds;

public class MediaTag1 extends FrameLayout {

    /**
     * Read at click time, so it may be set before or after setup.
     */
    private TagClickListener listener;
    private AnimView animView;

    public MediaTag1(Context context) {
        this(context, null);
    }

    public MediaTag1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a size-by-size vertical LinearLayout holding a size-by-size FrameLayout, which holds
     * the AnimView as a square of size / 2.5; for size 100 that is 40 px, with a left margin of 40
     * for subject 702001 and otherwise 200 / 4.5 = 44 px.
     */
    private void buildAnimIcon(final int subject, int size) {
        LinearLayout childView = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(size, size);
        childView.setOrientation(LinearLayout.VERTICAL);
        childView.setBackgroundColor(Color.TRANSPARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        childView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the subject and the AnimView's running flag as it stands at the
                    // moment of the click.
                    listener.onIconClick(subject, animView.isRunning());
                }
            }
        });
        addView(childView, lp);

        FrameLayout topIcon = new FrameLayout(childView.getContext());
        LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(size, size);
        lpIcon.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        topIcon.setLayoutParams(lpIcon);
        topIcon.setBackgroundColor(Color.TRANSPARENT);
        childView.addView(topIcon);

        animView = new AnimView(topIcon.getContext());
        if (subject == 702001) {
            animView.setFrames(new int[]{DrawableIds.audio_anim_1, DrawableIds.audio_anim_2, DrawableIds.audio_anim_3});
        } else {
            animView.setFrames(new int[]{DrawableIds.vv_video, DrawableIds.vv_video, DrawableIds.vv_video});
        }
        int animSize = (int) (size / 2.5f);
        LayoutParams lpAnim = new LayoutParams(animSize, animSize);
        lpAnim.gravity = Gravity.CENTER_VERTICAL;
        // size * 2 is computed in integer math before the float division.
        lpAnim.leftMargin = subject == 702001 ? animSize : (int) (size * 2 / 4.5f);
        topIcon.addView(animView, lpAnim);
    }

    private void addBackground(int parentSub, int subject, int width, int height) {
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        ImageView bg = new ImageView(getContext());
        // Background and label color follow the same choice: subject 702001 first, then parentSub
        // 702004, otherwise the third option.
        bg.setBackgroundResource(subject == 702001 ? DrawableIds.background_green : parentSub == 702004 ?
                DrawableIds.background_red : DrawableIds.background_blue);
        addView(bg, lp);
    }

    private void addLabel(int parentSub, int subject, String label, int height) {
        TextView title = new TextView(getContext());
        title.setTextColor(Color.parseColor(subject == 702001 ? "#5BBD3F" : parentSub == 702004 ?
                "#EB523C" : "#10A0FA"));
        // Text size and right margin both scale with height: for height 96 the text is 40 px and
        // the margin 20 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height / 2.4f));
        title.setText(label);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int) (height / 4.8f);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        title.setLayoutParams(lp);
        addView(title);
    }

    // Children are expected in the order added by setup(): background, label, icon layout
    public void resize(int subject, int width, int height) {
        Log.d("fff", "width=" + width + "height=" + height);
        // Relies on layout params already being set, which setup provides.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        ImageView bg = (ImageView) getChildAt(0);
        LayoutParams lpBg = (LayoutParams) bg.getLayoutParams();
        lpBg.width = width;
        lpBg.height = height;
        bg.setLayoutParams(lpBg);
        TextView tv = (TextView) getChildAt(1);
        LayoutParams lpTv = (LayoutParams) tv.getLayoutParams();
        lpTv.rightMargin = (int) (height / 4.8f);
        tv.setLayoutParams(lpTv);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height / 2.4f));
        LinearLayout layoutAnim = (LinearLayout) getChildAt(2);
        LayoutParams lpLayoutAnim = (LayoutParams) layoutAnim.getLayoutParams();
        // buildAnimIcon made this container height-square; resize instead sets its width to 1.2 ×
        // height, for example 120 for height 100.
        lpLayoutAnim.width = (int) (height * 1.2f);
        lpLayoutAnim.height = height;
        layoutAnim.setLayoutParams(lpLayoutAnim);
        FrameLayout animLayout = (FrameLayout) layoutAnim.getChildAt(0);
        LinearLayout.LayoutParams animLayoutParams = (LinearLayout.LayoutParams) animLayout.getLayoutParams();
        animLayoutParams.width = height;
        animLayoutParams.height = height;
        animLayout.setLayoutParams(animLayoutParams);
        View animView = animLayout.getChildAt(0);
        LayoutParams lpAnim = (LayoutParams) animView.getLayoutParams();
        // Same sizing rule as buildAnimIcon, with height used as the size.
        int animSize = (int) (height / 2.5f);
        lpAnim.width = animSize;
        lpAnim.height = animSize;
        lpAnim.gravity = Gravity.CENTER_VERTICAL;
        lpAnim.leftMargin = subject != 702001 ? (int) (height * 2 / 4.5f) : animSize;
        animView.setLayoutParams(lpAnim);
    }

    public void setup(int parentSub, int subject, String label, int width, int height) {
        LayoutParams lp = new LayoutParams(width, height);
        lp.bottomMargin = 0;
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        setBackgroundColor(Color.TRANSPARENT);
        addBackground(parentSub, subject, width, height);
        addLabel(parentSub, subject, label, height);
        buildAnimIcon(subject, height);
    }

    public void animate(boolean state) {
        animView.animate(state);
    }

    public void setOnIconClickListener(TagClickListener listener) {
        this.listener = listener;
    }

    public interface TagClickListener {
        void onIconClick(int subject, boolean animState);
    }
}
