/*
 * Wires the select-right-answer dialog's layout to its fields and its one click handler, and later
 * releases those references. bind looks up each view by id and stores it in the matching field of
 * the target. For the close, see-data and submit-count views it also installs a listener that
 * forwards to the target's click method, which branches on the view id. unbind nulls all four
 * fields, so the dialog's null checks on them stop it from touching views that are gone.
 */
package com.lordanor.wkb.offline.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class ImmTestSelectRightAnswerDialog$$ViewBinder<T extends ImmTestSelectRightAnswerDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required lookup fails with an error when the id is absent from the inflated layout,
        // so the layout and these field names must stay in step.
        view = finder.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'click'");
        target.iv_close = finder.castView(view, R.id.iv_close, "field 'iv_close'");
        // The debouncing listener drops a rapid repeat tap, so one press cannot open the close
        // confirmation or start a submission twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
        target.rv = finder.castView(view, R.id.rv, "field 'rv'");
        view = finder.findRequiredView(source, R.id.tv_see_data, "field 'tv_see_data' and method 'click'");
        target.tv_see_data = finder.castView(view, R.id.tv_see_data, "field 'tv_see_data'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_see_submit_num, "field 'tv_see_submit_num' and method 'click'");
        target.tv_see_submit_num = finder.castView(view, R.id.tv_see_submit_num, "field 'tv_see_submit_num'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.iv_close = null;
        target.rv = null;
        target.tv_see_data = null;
        target.tv_see_submit_num = null;
    }
}
