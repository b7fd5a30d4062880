/*
 * Connects an AngelWing screen to its layout: bind looks up the root and two button views by id,
 * stores them in the target's fields and routes button clicks to btn1Click and btn2Click; unbind
 * clears the same fields.
 */
package com.lordanor.wkb.mirage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;

public class AngelWing$$ViewBinder<T extends com.lordanor.wkb.mirage.AngelWing>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so all three ids
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.root, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.button1, "field 'button1' and method 'btn1Click'");
    target.button1 = finder.castView(view, R.id.button1, "field 'button1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.button2, "field 'button2' and method 'btn2Click'");
    target.button2 = finder.castView(view, R.id.button2, "field 'button2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn2Click();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRootView = null;
    target.button1 = null;
    target.button2 = null;
  }
}
