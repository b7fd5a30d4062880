/*
 * Binds the essay detail activity's views: bind looks up each required view in source by id, casts
 * it into the matching field of target, and sends taps on both arrow images to target.click.
 * unbind clears the same four fields.
 */
package com.lordanor.wkb.live;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class LivingTestEssayDetailActivity$$ViewBinder<T extends LivingTestEssayDetailActivity>
    implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so every id
    // bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp, "field 'vp'");
    view = finder.findRequiredView(source, R.id.iv_pre, "field 'iv_pre' and method 'click'");
    target.iv_pre = finder.castView(view, R.id.iv_pre, "field 'iv_pre'");
    // The debouncing listener drops taps that arrive in quick succession, so a fast double tap
    // cannot move the pager twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_next, "field 'iv_next' and method 'click'");
    target.iv_next = finder.castView(view, R.id.iv_next, "field 'iv_next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = finder.castView(view, R.id.tb, "field 'tb'");
  }

  @Override public void unbind(T target) {
    target.vp = null;
    target.iv_pre = null;
    target.iv_next = null;
    target.tb = null;
  }
}
