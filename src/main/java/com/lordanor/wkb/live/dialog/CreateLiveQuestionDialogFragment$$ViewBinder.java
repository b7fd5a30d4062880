/*
 * ButterKnife binder for CreateLiveQuestionDialogFragment. bind finds each view by id in source
 * and casts the typed ones, then stores them in the target's package-visible fields. Four views
 * get click listeners that all forward to target.click, which tells them apart by view id. unbind
 * clears the six stored fields, but the click listeners stay on the views.
 */
package com.lordanor.wkb.live.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flyco.tablayout.SegmentTabLayout;
import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.view.ImmTestJudgeQuestOptions;
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

public class CreateLiveQuestionDialogFragment$$ViewBinder<T extends CreateLiveQuestionDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string only appears in the error that findRequiredView raises when the
        // id is absent from the inflated layout.
        view = (View) finder.findRequiredView(source, R.id.stl, "field \'stl\'");
        target.stl = (SegmentTabLayout) finder.castView(view, R.id.stl, "field \'stl\'");
        view = (View) finder.findRequiredView(source, R.id.rl_choose, "field \'rl_choose\'");
        target.rl_choose = view;
        view = (View) finder.findRequiredView(source, R.id.im_options, "field \'im_options\'");
        target.im_options = (ImmTestQuestOptions) finder.castView(view, R.id.im_options, "field \'im_options\'");
        view = (View) finder.findRequiredView(source, R.id.iv_add_option, "field \'iv_add_option\' and method \'click\'");
        target.iv_add_option = view;
        // The debouncing listener drops rapid repeat clicks, so target.click runs at most once for
        // a quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_remove_option, "field \'iv_remove_option\' and method \'click\'");
        target.iv_remove_option = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.im_judge, "field \'im_judge\'");
        target.im_judge = (ImmTestJudgeQuestOptions) finder.castView(view, R.id.im_judge, "field \'im_judge\'");
        // iv_close and tv_start only get a click handler; no field stores them, so unbind has
        // nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.iv_close, "method \'click\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_start, "method \'click\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Sets each stored view to null after the dialog is destroyed, so the fragment no longer
        // keeps references to the old views.
        target.stl = null;
        target.rl_choose = null;
        target.im_options = null;
        target.iv_add_option = null;
        target.iv_remove_option = null;
        target.im_judge = null;
    }
}
