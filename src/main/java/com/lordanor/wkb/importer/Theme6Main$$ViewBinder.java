/*
 * Fills Theme6Main's twelve view fields from the layout and clears them again. bind looks up each
 * view id in the source and casts it to the field's type. unbind sets the same fields back to
 * null.
 */
package com.lordanor.wkb.importer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ui6.view.InteractiveToolbar;
import com.lordanor.wkb.ui6.view.LeftToolbar;
import com.lordanor.wkb.ui6.view.MovableToolbar;
import com.lordanor.wkb.ui6.view.NextPage;
import com.lordanor.wkb.ui6.view.PageScaleInfo;
import com.lordanor.wkb.ui6.view.Paginator;
import com.lordanor.wkb.ui6.view.PrePage;
import com.lordanor.wkb.ui6.view.TopToolbar;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;

public class Theme6Main$$ViewBinder<T extends Theme6Main> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView fails if the id is absent from the source, and
   * castView fails if the view is not of the field's type. The quoted string names the field in
   * either error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The drawer is bound first, but no step depends on another, so the order of these pairs has
    // no effect.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mMenuDrawerLayout'");
    target.mMenuDrawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer_layout, "field 'mMenuDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_toolbar, "field 'mLeftToolbar'");
    target.mLeftToolbar = (LeftToolbar) finder.castView(view, R.id.left_toolbar, "field 'mLeftToolbar'");
    view = finder.findRequiredView(source, R.id.top_toolbar, "field 'mTopToolbar'");
    target.mTopToolbar = (TopToolbar) finder.castView(view, R.id.top_toolbar, "field 'mTopToolbar'");
    view = finder.findRequiredView(source, R.id.movable_toolbar, "field 'mMovableToolbar'");
    target.mMovableToolbar = (MovableToolbar) finder.castView(view, R.id.movable_toolbar, "field 'mMovableToolbar'");
    view = finder.findRequiredView(source, R.id.paginator_toolbar, "field 'mPaginator'");
    target.mPaginator = (Paginator) finder.castView(view, R.id.paginator_toolbar, "field 'mPaginator'");
    view = finder.findRequiredView(source, R.id.paginator_prepage, "field 'mPrePage'");
    target.mPrePage = (PrePage) finder.castView(view, R.id.paginator_prepage, "field 'mPrePage'");
    view = finder.findRequiredView(source, R.id.paginator_nextpage, "field 'mNextPage'");
    target.mNextPage = (NextPage) finder.castView(view, R.id.paginator_nextpage, "field 'mNextPage'");
    view = finder.findRequiredView(source, R.id.interactive_toolbar, "field 'mInteractiveToolbar'");
    target.mInteractiveToolbar = (InteractiveToolbar) finder.castView(view, R.id.interactive_toolbar, "field 'mInteractiveToolbar'");
    view = finder.findRequiredView(source, R.id.spot_light, "field 'spot_light'");
    target.spot_light = (SpotLight) finder.castView(view, R.id.spot_light, "field 'spot_light'");
    view = finder.findRequiredView(source, R.id.pageinfo, "field 'mPageScaleInfo'");
    target.mPageScaleInfo = (PageScaleInfo) finder.castView(view, R.id.pageinfo, "field 'mPageScaleInfo'");
    view = finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'");
    target.mWkbWrapper = (WkbWrapper) finder.castView(view, R.id.wkbwrapper, "field 'mWkbWrapper'");
    view = finder.findRequiredView(source, R.id.tv_crop_back, "field 'tv_crop_back'");
    target.tv_crop_back = (TextView) finder.castView(view, R.id.tv_crop_back, "field 'tv_crop_back'");
  }

  /**
   * Clears exactly the twelve fields that bind sets, so no view reference outlives the binding.
   */
  @Override public void unbind(T target) {
    target.mMenuDrawerLayout = null;
    target.mLeftToolbar = null;
    target.mTopToolbar = null;
    target.mMovableToolbar = null;
    target.mPaginator = null;
    target.mPrePage = null;
    target.mNextPage = null;
    target.mInteractiveToolbar = null;
    target.spot_light = null;
    target.mPageScaleInfo = null;
    target.mWkbWrapper = null;
    target.tv_crop_back = null;
  }
}
