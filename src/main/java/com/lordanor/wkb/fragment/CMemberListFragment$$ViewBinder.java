/*
 * Binds the member-list screen's views to its fragment's fields and sends taps on the small QR
 * code and the large QR overlay to that fragment. bind must run once the layout is inflated. It
 * looks up each view by id, casts it to the field's declared type and assigns it. unbind clears
 * those same ten fields so the fragment holds no views after its layout goes away.
 */
package com.lordanor.wkb.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.zhy.view.flowlayout.FlowLayout;

// Generated code from Butter Knife. Do not modify!
public class CMemberListFragment$$ViewBinder<T extends CMemberListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted description when the id is absent from
   * source, so every id here must exist in the inflated layout. castView then fails if the view's
   * class doesn't match the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qrcode, "field 'mQrcode' and method 'showLargeQRCode'");
    target.mQrcode = finder.castView(view, R.id.qrcode, "field 'mQrcode'");
    // The view just stored in mQrcode also gets this click handler. The debouncing listener
    // filters rapid repeat taps before calling into the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showLargeQRCode();
      }
    });
    view = finder.findRequiredView(source, R.id.ip, "field 'mIp'");
    target.mIp = finder.castView(view, R.id.ip, "field 'mIp'");
    view = finder.findRequiredView(source, R.id.qlist, "field 'mQuestionList'");
    target.mQuestionList = finder.castView(view, R.id.qlist, "field 'mQuestionList'");
    view = finder.findRequiredView(source, R.id.qphoto, "field 'mQuestionPhoto'");
    target.mQuestionPhoto = finder.castView(view, R.id.qphoto, "field 'mQuestionPhoto'");
    view = finder.findRequiredView(source, R.id.cname, "field 'mClassName'");
    target.mClassName = finder.castView(view, R.id.cname, "field 'mClassName'");
    view = finder.findRequiredView(source, R.id.mcount, "field 'mMemberCount'");
    target.mMemberCount = finder.castView(view, R.id.mcount, "field 'mMemberCount'");
    view = finder.findRequiredView(source, R.id.ccount, "field 'mConnectNum'");
    target.mConnectNum = finder.castView(view, R.id.ccount, "field 'mConnectNum'");
    view = finder.findRequiredView(source, R.id.mlist, "field 'memberListWrapper'");
    target.memberListWrapper = finder.castView(view, R.id.mlist, "field 'memberListWrapper'");
    view = finder.findRequiredView(source, R.id.qrcodelayout, "field 'mQrcodeLayout' and method 'hideLargeQRCode'");
    target.mQrcodeLayout = finder.castView(view, R.id.qrcodelayout, "field 'mQrcodeLayout'");
    // A tap anywhere on the large-QR overlay hides it again, so the whole overlay acts as its
    // close button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hideLargeQRCode();
      }
    });
    view = finder.findRequiredView(source, R.id.qrcode_large, "field 'mQrcodeLarge'");
    target.mQrcodeLarge = finder.castView(view, R.id.qrcode_large, "field 'mQrcodeLarge'");
  }

  /**
   * Only the fields are nulled here; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mQrcode = null;
    target.mIp = null;
    target.mQuestionList = null;
    target.mQuestionPhoto = null;
    target.mClassName = null;
    target.mMemberCount = null;
    target.mConnectNum = null;
    target.memberListWrapper = null;
    target.mQrcodeLayout = null;
    target.mQrcodeLarge = null;
  }
}
