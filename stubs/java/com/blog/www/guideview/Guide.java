// Stand-in for GuideView's Guide (com.blog.www.guideview, a fork of binIoter's GuideView; not on
// Maven Central): a mask over the Activity with a hole at each target and the components placed
// beside the first target.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import java.util.ArrayList;
import java.util.List;

public class Guide {
    private final GuideBuilder config;
    private boolean checkLocInWindow = true;
    private MaskView mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /** true: target positions are read in window coordinates, false: on screen. */
    public void setShouldCheckLocInWindow(boolean inWindow) {
        checkLocInWindow = inWindow;
    }

    public void show(Activity activity) {
        if (mask != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mask = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component c : config.components) {
            View v = c.getView(inflater);
            v.setTag(c);
            mask.addView(v);
        }
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.enterAnimation) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            mask.startAnimation(fade);
        }
        if (config.listener != null) config.listener.onShown();
    }

    /** Removes the mask; a second call does nothing. */
    public void dismiss() {
        if (mask == null) return;
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) parent.removeView(mask);
        mask = null;
        if (config.listener != null) config.listener.onDismiss();
    }

    private class MaskView extends ViewGroup {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<RectF> holes = new ArrayList<>();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(config.alpha << 24);
        }

        private void readHoles() {
            holes.clear();
            int[] self = new int[2];
            int[] loc = new int[2];
            if (checkLocInWindow) getLocationInWindow(self);
            else getLocationOnScreen(self);
            for (View t : config.targets()) {
                if (t == null) continue;
                if (checkLocInWindow) t.getLocationInWindow(loc);
                else t.getLocationOnScreen(loc);
                float left = loc[0] - self[0], top = loc[1] - self[1] + config.highlightOffsetY;
                holes.add(new RectF(left, top, left + t.getWidth(), top + t.getHeight()));
            }
        }

        private int dp(int v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            readHoles();
            RectF target = holes.isEmpty() ? new RectF() : holes.get(0);
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = (Component) v.getTag();
                int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
                float x, y;
                boolean horizontal = c.getAnchor() == Component.ANCHOR_TOP || c.getAnchor() == Component.ANCHOR_BOTTOM;
                if (c.getAnchor() == Component.ANCHOR_OVER) {
                    x = target.centerX() - w / 2f;
                    y = target.centerY() - h / 2f;
                } else if (horizontal) {
                    y = c.getAnchor() == Component.ANCHOR_TOP ? target.top - h : target.bottom;
                    x = fit(c.getFitPosition(), target.left, target.right, w);
                } else {
                    x = c.getAnchor() == Component.ANCHOR_LEFT ? target.left - w : target.right;
                    y = fit(c.getFitPosition(), target.top, target.bottom, h);
                }
                int left = Math.max(0, Math.min((int) x + dp(c.getXOffset()), getWidth() - w));
                int top = Math.max(0, Math.min((int) y + dp(c.getYOffset()) + config.componentOffsetY, getHeight() - h));
                v.layout(left, top, left + w, top + h);
            }
        }

        private float fit(int fit, float start, float end, int size) {
            if (fit == Component.FIT_END) return end - size;
            if (fit == Component.FIT_CENTER) return (start + end - size) / 2f;
            return start;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!config.overlayTarget) {
                for (RectF hole : holes) path.addRoundRect(hole, config.corner, config.corner, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        /**
         * Unlike binIoter's GuideView, whose Guide also dismisses on the back key when autoDismiss
         * is set, this mask reacts only to touches; the back key is not handled here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!config.overlayTarget) {
                for (RectF hole : holes) {
                    if (hole.contains(event.getX(), event.getY())) return false;
                }
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && config.autoDismiss) dismiss();
            return !config.outsideTouchable;
        }
    }
}
