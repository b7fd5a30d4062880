/*
 * Connects WeikeQrCode's annotated view fields and click handlers to its inflated layout through
 * ButterKnife. bind looks up each required view by id and casts it into the matching field of the
 * target. For four of those views it also installs a click listener that forwards to the target's
 * handler method. unbind clears all six fields again, so the target no longer holds the views.
 */
package com.lordanor.wkb.library;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class WeikeQrCode$$ViewBinder<T extends com.lordanor.wkb.library.WeikeQrCode> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from the layout, so
    // every id bound here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.upload_qrcode, "field 'mQrcode'");
    target.mQrcode = finder.castView(view, R.id.upload_qrcode, "field 'mQrcode'");
    view = finder.findRequiredView(source, R.id.advertising, "field 'advertising' and method 'clickAd'");
    target.advertising = finder.castView(view, R.id.advertising, "field 'advertising'");
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // quick double tap calls clickAd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickAd(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.upload_qrcode_cancle, "field 'mClose' and method 'cancle'");
    target.mClose = finder.castView(view, R.id.upload_qrcode_cancle, "field 'mClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancle();
      }
    });
    view = finder.findRequiredView(source, R.id.upload_qrcode_save, "field 'mSave' and method 'save'");
    target.mSave = finder.castView(view, R.id.upload_qrcode_save, "field 'mSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.upload_qrcode_share, "field 'mShare' and method 'share'");
    target.mShare = finder.castView(view, R.id.upload_qrcode_share, "field 'mShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share();
      }
    });
    // Only looked up, not cast, because the target field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.fl_advertising, "field 'fl_advertising'");
    target.fl_advertising = view;
  }

  @Override
  public void unbind(T target) {
    // Clears the same six fields that bind filled.
    target.mQrcode = null;
    target.advertising = null;
    target.mClose = null;
    target.mSave = null;
    target.mShare = null;
    target.fl_advertising = null;
  }
}
