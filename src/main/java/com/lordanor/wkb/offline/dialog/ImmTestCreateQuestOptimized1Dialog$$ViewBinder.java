/*
 * Binds the dialog's views and clicks for ButterKnife: bind looks up each view by id, stores seven
 * of them in the dialog's fields and attaches a debouncing listener to nine views, all forwarding
 * to the dialog's single click(View) method. unbind clears the same seven fields again.
 */
package com.lordanor.wkb.offline.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class ImmTestCreateQuestOptimized1Dialog$$ViewBinder<T extends com.lordanor.wkb.offline.dialog
        .ImmTestCreateQuestOptimized1Dialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView throws an exception quoting the
        // description string when the layout lacks that id, so every id listed here must exist in
        // the inflated layout.
        View view;
        view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
        target.vp = finder.castView(view, R.id.vp, "field 'vp'");
        view = finder.findRequiredView(source, R.id.tv_start, "field 'tv_start' and method 'click'");
        target.tv_start = finder.castView(view, R.id.tv_start, "field 'tv_start'");
        // DebouncingOnClickListener drops clicks that arrive before the previous click's re-enable
        // has run, so a rapid double tap on start or a batch button reaches click(View) only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_edit, "field 'tv_edit' and method 'click'");
        target.tv_edit = finder.castView(view, R.id.tv_edit, "field 'tv_edit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.stl, "field 'stl'");
        target.stl = finder.castView(view, R.id.stl, "field 'stl'");
        view = finder.findRequiredView(source, R.id.tv_answer_num, "field 'tv_answer_num'");
        target.tv_answer_num = finder.castView(view, R.id.tv_answer_num, "field 'tv_answer_num'");
        view = finder.findRequiredView(source, R.id.tv_fifteen, "field 'tv_fifteen' and method 'click'");
        target.tv_fifteen = finder.castView(view, R.id.tv_fifteen, "field 'tv_fifteen'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_twenty, "field 'tv_twenty' and method 'click'");
        target.tv_twenty = finder.castView(view, R.id.tv_twenty, "field 'tv_twenty'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        // From here on, views are bound for their click only and get no field, so the dialog
        // cannot reach them directly. click(View) tells them apart by id.
        view = finder.findRequiredView(source, R.id.iv_add, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_close, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_delete, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_five, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_ten, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.click(v);
            }
        });
    }

    /**
     * Only the seven fields become null, while the click listeners stay on the views. Later code
     * that touches these fields must expect null, which is why disableStart, enableStart and the
     * height callback check for it.
     */
    @Override
    public void unbind(T target) {
        target.vp = null;
        target.tv_start = null;
        target.tv_edit = null;
        target.stl = null;
        target.tv_answer_num = null;
        target.tv_fifteen = null;
        target.tv_twenty = null;
    }
}
