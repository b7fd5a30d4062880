/*
 * Connects the ScreenShare activity's annotated fields to views found in its layout, and routes
 * taps on five of those views to its handler methods. bind looks up each view by id through the
 * Finder, casts it into the matching field, and for clickable views attaches a listener that calls
 * a method on the target. unbind clears the same seventeen fields and leaves any attached
 * listeners on their views. bind has to run after the layout exists and before the target reads
 * any of these fields.
 */
package com.lordanor.wkb.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

/**
 * The type parameter lets one binder serve ScreenShare and any subclass, since every access below
 * goes through the target's fields and methods.
 */
public class ScreenShare$$ViewBinder<T extends ScreenShare> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as a required view, so a layout without one of these ids makes the lookup
   * fail. The description passed with it names the field or method that needed the view, and that
   * name appears in the failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup, so each listener must be attached right after its
    // own lookup and before the next reassignment.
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
    // This view both fills mResacn and triggers rescan, so its description names both, while the
    // cast step names only the field.
    view = finder.findRequiredView(source, R.id.addresserror_rescan, "field 'mResacn' and method 'rescan'");
    target.mResacn = finder.castView(view, R.id.addresserror_rescan, "field 'mResacn'");
    // A debouncing listener drops repeated taps that arrive in quick succession, so a fast double
    // tap calls the handler once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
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
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.disconnect();
        }
      });
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.rescan2, "field 'mRescan2' and method 'rescan2'");
    target.mRescan2 = finder.castView(view, R.id.rescan2, "field 'mRescan2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.rescan2();
        }
      });
    view = finder.findRequiredView(source, R.id.scanview, "field 'mScanView'");
    target.mScanView = finder.castView(view, R.id.scanview, "field 'mScanView'");
    view = finder.findRequiredView(source, R.id.zbarview, "field 'mQRCodeView'");
    target.mQRCodeView = finder.castView(view, R.id.zbarview, "field 'mQRCodeView'");
    view = finder.findRequiredView(source, R.id.wifiname, "field 'mWifiName'");
    target.mWifiName = finder.castView(view, R.id.wifiname, "field 'mWifiName'");
    view = finder.findRequiredView(source, R.id.wifiname2, "field 'mWifiName2'");
    target.mWifiName2 = finder.castView(view, R.id.wifiname2, "field 'mWifiName2'");
    view = finder.findRequiredView(source, R.id.screenshare_help, "field 'mHelp'");
    target.mHelp = finder.castView(view, R.id.screenshare_help, "field 'mHelp'");
    view = finder.findRequiredView(source, R.id.screenshare_help_dialog, "field 'mHelpDialog'");
    target.mHelpDialog = finder.castView(view, R.id.screenshare_help_dialog, "field 'mHelpDialog'");
    // The scan button and the copy-link view are bound only to methods and have no field, which is
    // why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.scanbtn, "method 'scan'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.scan();
        }
      });
    view = finder.findRequiredView(source, R.id.copylink, "method 'copyLink'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.copyLink();
        }
      });
  }

  /**
   * Only fields are cleared, in the same order bind set them. Code that reads these fields after
   * unbind sees null.
   */
  @Override public void unbind(T target) {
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
    target.mScanView = null;
    target.mQRCodeView = null;
    target.mWifiName = null;
    target.mWifiName2 = null;
    target.mHelp = null;
    target.mHelpDialog = null;
  }
}
