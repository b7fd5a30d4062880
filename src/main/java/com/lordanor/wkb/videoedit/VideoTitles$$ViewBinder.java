/*
 * Wires this title-editing screen's views and click handlers after the parent player binder has
 * bound its own. bind finds each required view in the source, stores the two thumbnails and the
 * two number selectors on the target, and sends taps on the thumbnails and on the reset and save
 * buttons to target methods. unbind clears the stored fields.
 */
package com.lordanor.wkb.videoedit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class VideoTitles$$ViewBinder<T extends VideoTitles> extends VideoPlayer$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Runs first, so views declared for the player screen are bound before this screen's
        // views; unbind also calls the parent before clearing.
        super.bind(finder, target, source);
        View view;
        // The quoted text only names what needs the view, for the error raised when the id is
        // absent from the layout.
        view = finder.findRequiredView(source, R.id.first_image, "field 'firstImage' and method 'setFirst'");
        target.firstImage = finder.castView(view, R.id.first_image, "field 'firstImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setFirst();
            }
        });
        view = finder.findRequiredView(source, R.id.last_image, "field 'lastImage' and method 'setLast'");
        target.lastImage = finder.castView(view, R.id.last_image, "field 'lastImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setLast();
            }
        });
        view = finder.findRequiredView(source, R.id.first_time, "field 'firstTime'");
        target.firstTime = finder.castView(view, R.id.first_time, "field 'firstTime'");
        view = finder.findRequiredView(source, R.id.last_time, "field 'lastTime'");
        target.lastTime = finder.castView(view, R.id.last_time, "field 'lastTime'");
        // Reset and save are bound only for clicks, so they get no field and unbind has nothing to
        // clear for them.
        view = finder.findRequiredView(source, R.id.reset, "method 'reset'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reset();
            }
        });
        view = finder.findRequiredView(source, R.id.save, "method 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.firstImage = null;
        target.lastImage = null;
        target.firstTime = null;
        target.lastTime = null;
    }
}
