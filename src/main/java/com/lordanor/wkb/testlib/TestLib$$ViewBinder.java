/*
 * Wires two toolbar views of a TestLib to its methods: tbar_help calls showHelp and
 * tbar_excellentlesson calls showExcellent. Each view is looked up through the ButterKnife finder
 * and given a click listener; unbind does nothing, so the listeners stay attached to the views.
 */
package com.lordanor.wkb.testlib;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class TestLib$$ViewBinder<T extends TestLib> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tbar_help, "method 'showHelp'");
        // DebouncingOnClickListener ignores a click that comes right after one it has just
        // handled, so a fast double tap starts the target screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showHelp();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tbar_excellentlesson, "method 'showExcellent'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showExcellent();
            }
        });
    }

    @Override
    public void unbind(T target) {
    }
}
