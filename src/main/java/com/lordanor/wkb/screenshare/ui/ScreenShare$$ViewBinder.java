/*
 * Connects the ScreenShare activity to its layout. bind looks up each required view by resource
 * id, casts it into the matching field of the target, and attaches click listeners that forward to
 * the target's rescan, disconnect, rescan2, scan and copyLink methods. unbind clears the same
 * fields afterwards. bind must run after the layout is inflated, because every lookup fails when
 * its view is absent, and the activity reads these fields from its initView onward.
 */
package com.lordanor.wkb.screenshare.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class ScreenShare$$ViewBinder<T extends ScreenShare> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: ButterKnife's findRequiredView throws when the id is not found in
   * source, and the quoted description names the field or method in that error. The single local
   * view is reused for every id, so each listener has to be attached right after its own lookup,
   * before view is reassigned.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tbar, "field 'mTbar'");
    target.mTbar = finder.castView(view, R.id.tbar, "field 'mTbar'");
    view = finder.findRequiredView(source, R.id.settingsview, "field 'mSettingsView'");
    target.mSettingsView = finder.castView(view, R.id.settingsview, "field 'mSettingsView'");
    view = finder.findRequiredView(source, R.id.connectview, "field 'mConnectView'");
    target.mConnectView = finder.castView(view, R.id.connectview, "field 'mConnectView'");
    view = finder.findRequiredView(source, R.id.addresserror, "field 'mAddressError'");
    target.mAddressError = finder.castView(view, R.id.addresserror, "field 'mAddressError'");
    view = finder.findRequiredView(source, R.id.addresserror_tips, "field 'mAddressErrorTips'");
    target.mAddressErrorTips = finder.castView(view, R.id.addresserror_tips, "field 'mAddressErrorTips'");
    view = finder.findRequiredView(source, R.id.addresserror_rescan, "field 'mResacn' and method 'rescan'");
    target.mResacn = finder.castView(view, R.id.addresserror_rescan, "field 'mResacn'");
    // The debouncing listener ignores further clicks until the main thread has run its re-enable
    // step, so a quick double tap on this text calls rescan once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.rescan();
      }
    });
    view = finder.findRequiredView(source, R.id.addresslist, "field 'mAddressList'");
    target.mAddressList = finder.castView(view, R.id.addresslist, "field 'mAddressList'");
    view = finder.findRequiredView(source, R.id.conn_notice, "field 'mConnTips'");
    target.mConnTips = finder.castView(view, R.id.conn_notice, "field 'mConnTips'");
    view = finder.findRequiredView(source, R.id.disconnect, "field 'mDisconnect' and method 'disconnect'");
    target.mDisconnect = finder.castView(view, R.id.disconnect, "field 'mDisconnect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.disconnect();
      }
    });
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.rescan2, "field 'mRescan2' and method 'rescan2'");
    target.mRescan2 = finder.castView(view, R.id.rescan2, "field 'mRescan2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.rescan2();
      }
    });
    view = finder.findRequiredView(source, R.id.scanbtn, "field 'scanbtn' and method 'scan'");
    target.scanbtn = finder.castView(view, R.id.scanbtn, "field 'scanbtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.scan();
      }
    });
    view = finder.findRequiredView(source, R.id.scanview, "field 'mScanView'");
    target.mScanView = finder.castView(view, R.id.scanview, "field 'mScanView'");
    view = finder.findRequiredView(source, R.id.zxingview, "field 'mZXingView'");
    target.mZXingView = finder.castView(view, R.id.zxingview, "field 'mZXingView'");
    view = finder.findRequiredView(source, R.id.wifiname, "field 'mWifiName'");
    target.mWifiName = finder.castView(view, R.id.wifiname, "field 'mWifiName'");
    view = finder.findRequiredView(source, R.id.wifiname2, "field 'mWifiName2'");
    target.mWifiName2 = finder.castView(view, R.id.wifiname2, "field 'mWifiName2'");
    view = finder.findRequiredView(source, R.id.screenshare_help, "field 'mHelp'");
    target.mHelp = finder.castView(view, R.id.screenshare_help, "field 'mHelp'");
    view = finder.findRequiredView(source, R.id.screenshare_help_dialog, "field 'mHelpDialog'");
    target.mHelpDialog = finder.castView(view, R.id.screenshare_help_dialog, "field 'mHelpDialog'");
    // The copy-link view gets only a click handler and no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.copylink, "method 'copyLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.copyLink();
      }
    });
  }

  /**
   * Sets every field assigned in bind back to null, so the target drops its view references; the
   * click listeners set in bind stay on their views. The activity's status handler checks
   * mConnTips for null, and this is where it becomes null.
   */
  @Override
  public void unbind(T target) {
    target.mTbar = null;
    target.mSettingsView = null;
    target.mConnectView = null;
    target.mAddressError = null;
    target.mAddressErrorTips = null;
    target.mResacn = null;
    target.mAddressList = null;
    target.mConnTips = null;
    target.mDisconnect = null;
    target.mAddress = null;
    target.mRescan2 = null;
    target.scanbtn = null;
    target.mScanView = null;
    target.mZXingView = null;
    target.mWifiName = null;
    target.mWifiName2 = null;
    target.mHelp = null;
    target.mHelpDialog = null;
  }
}
