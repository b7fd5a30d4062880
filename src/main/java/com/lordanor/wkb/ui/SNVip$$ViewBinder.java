/*
 * Connects the six views of the SNVip layout to that activity's fields by resource id. The ok and
 * close views each get a debounced click listener that calls activation and close() on the
 * activity. Every lookup is required, so a layout without one of these ids fails while binding.
 * unbind sets the six fields back to null but leaves the listeners on the views.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class SNVip$$ViewBinder<T extends SNVip> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.userheader, "field 'mUserHeader'");
        target.mUserHeader = finder.castView(view, R.id.userheader, "field 'mUserHeader'");
        view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
        target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
        view = finder.findRequiredView(source, R.id.sn, "field 'mSn'");
        target.mSn = finder.castView(view, R.id.sn, "field 'mSn'");
        view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
        target.mDuration = finder.castView(view, R.id.duration, "field 'mDuration'");
        view = finder.findRequiredView(source, R.id.ok, "field 'mOk' and method 'activation'");
        target.mOk = finder.castView(view, R.id.ok, "field 'mOk'");
        // Debounced so that one burst of taps on ok sends a single activation request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.activation();
            }
        });
        view = finder.findRequiredView(source, R.id.close, "field 'mClose' and method 'close'");
        target.mClose = finder.castView(view, R.id.close, "field 'mClose'");
        // Routed to the public no-argument close(), which is the one marked for this id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mUserHeader = null;
        target.mUsername = null;
        target.mSn = null;
        target.mDuration = null;
        target.mOk = null;
        target.mClose = null;
    }
}
