/*
 * Binds the activity's contentView field to the upload_frg_main view and clears it again on
 * unbind; findRequiredView fails with a message naming the field if the layout lacks that id.
 */
package com.lordanor.wkb.library.wxupload;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;

public class WxVideoUpload$$ViewBinder<T extends com.lordanor.wkb.library.wxupload.WxVideoUpload> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.contentView = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.upload_frg_main, "field 'contentView'"), R.id.upload_frg_main, "field 'contentView'");
  }

  @Override public void unbind(T target) {
    target.contentView = null;
  }
}
