/*
 * Binds the required view vp_class_pager to the target's mViewPager field, failing if it is
 * missing, and sets the field to null on unbind.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.CustomViewPager;

public class ClassroomTeaching$$ViewBinder<T extends com.lordanor.wkb.ui.ClassroomTeaching> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_class_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.vp_class_pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
  }
}
