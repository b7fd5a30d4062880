/*
 * Wires CQuestionFragment's layout views into its fields and click handlers, and clears them
 * again. bind looks each id up in the source view, casts it to the field's type and stores it on
 * the target. The showanswer and qfinish views also get debounced click listeners that call
 * showAnswer and finish. unbind nulls the same eight fields so the fragment drops its view
 * references, while the listeners stay attached to the views.
 */
package com.lordanor.wkb.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.CountView;

// Generated code from Butter Knife. Do not modify!
public class CQuestionFragment$$ViewBinder<T extends CQuestionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted descriptions only feed error messages. findRequiredView fails when an id is absent
   * from the layout, so every one of these ids must exist in the inflated fragment layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qtype, "field 'mType'");
    target.mType = finder.castView(view, R.id.qtype, "field 'mType'");
    view = finder.findRequiredView(source, R.id.qdesc, "field 'mDesc'");
    target.mDesc = finder.castView(view, R.id.qdesc, "field 'mDesc'");
    view = finder.findRequiredView(source, R.id.qimages, "field 'mImages'");
    target.mImages = finder.castView(view, R.id.qimages, "field 'mImages'");
    view = finder.findRequiredView(source, R.id.tcount, "field 'mTCount'");
    target.mTCount = finder.castView(view, R.id.tcount, "field 'mTCount'");
    view = finder.findRequiredView(source, R.id.showanswer, "field 'mShowAnswer' and method 'showAnswer'");
    target.mShowAnswer = finder.castView(view, R.id.showanswer, "field 'mShowAnswer'");
    // The debouncing listener ignores repeat taps that arrive before it re-enables itself, so a
    // quick double tap does not toggle the statistics view twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.qcount, "field 'mCountView'");
    target.mCountView = finder.castView(view, R.id.qcount, "field 'mCountView'");
    view = finder.findRequiredView(source, R.id.qcount2, "field 'mCount2'");
    target.mCount2 = finder.castView(view, R.id.qcount2, "field 'mCount2'");
    view = finder.findRequiredView(source, R.id.qfinish, "field 'mFininsh' and method 'finish'");
    target.mFininsh = finder.castView(view, R.id.qfinish, "field 'mFininsh'");
    // The same debouncing keeps a double tap from calling finish twice, which would publish the
    // end message and switch the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finish();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mType = null;
    target.mDesc = null;
    target.mImages = null;
    target.mTCount = null;
    target.mShowAnswer = null;
    target.mCountView = null;
    target.mCount2 = null;
    target.mFininsh = null;
  }
}
