// Stand-in for GuideView's GuideBuilder (com.blog.www.guideview, a fork of binIoter's GuideView that
// can highlight several targets; not on Maven Central).
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    final List<View> targets = new ArrayList<>();
    final List<Component> components = new ArrayList<>();
    int alpha = 255;
    int corner;
    int highlightOffsetY;
    int componentOffsetY;
    boolean overlayTarget;
    boolean outsideTouchable;
    boolean autoDismiss = true;
    boolean enterAnimation;
    OnVisibilityChangedListener listener;

    public GuideBuilder setTargetView(View view) {
        targets.clear();
        targets.add(view);
        return this;
    }

    public GuideBuilder setTargetViews(List<View> views) {
        targets.clear();
        targets.addAll(views);
        return this;
    }

    /** Mask opacity, 0 (clear) to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Corner radius of each highlight, in px. */
    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = corner;
        return this;
    }

    /** Moves every highlight down by px (negative moves up). */
    public GuideBuilder setHighlightOffsetY(int px) {
        highlightOffsetY = px;
        return this;
    }

    /** Moves every component down by px (negative moves up). */
    public GuideBuilder setComponentOffsetY(int px) {
        componentOffsetY = px;
        return this;
    }

    /** true: the targets are covered too, so touches on them do not reach them. */
    public GuideBuilder setOverlayTarget(boolean overlay) {
        overlayTarget = overlay;
        return this;
    }

    /** true: touches on the mask go through to the screen below. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    /** true: a tap on the mask dismisses the guide. */
    public GuideBuilder setAutoDismiss(boolean dismiss) {
        autoDismiss = dismiss;
        return this;
    }

    /** true: the guide fades in. */
    public GuideBuilder setEnterAnimation(boolean animate) {
        enterAnimation = animate;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }

    List<View> targets() {
        return Collections.unmodifiableList(targets);
    }
}
