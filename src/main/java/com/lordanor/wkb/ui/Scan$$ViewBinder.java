/*
 * Wires a Scan activity to its layout: bind looks up the required scanner view and close image by
 * id, casts them into the target's fields and routes debounced clicks on the close image to
 * target.close(). unbind clears both fields so the activity no longer holds the views.
 */
package com.lordanor.wkb.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lordanor.wkb.R;

public class Scan$$ViewBinder<T extends Scan> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mZXingView = (ZXingView) finder.castView((View) finder.findRequiredView(source, R.id.zxingview, "field 'mZXingView'"), R.id.zxingview, "field 'mZXingView'");
    view = (View) finder.findRequiredView(source, R.id.close, "field 'mClose' and method 'close'");
    target.mClose = (ImageView) finder.castView(view, R.id.close, "field 'mClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mZXingView = null;
    target.mClose = null;
  }
}
