/*
 * Connects LivePushActivity's annotated view fields and click handlers to the inflated layout
 * through ButterKnife's Finder. bind walks the ids in a fixed order. For each id it finds the
 * required view, casts it to the field's declared type and stores it on the target. For the
 * toolbar icons it also installs a click listener that calls the matching activity method. unbind
 * later clears every field that bind set, so bind must run first. The description strings only
 * appear in error messages when a lookup or cast fails.
 */
package com.lordanor.wkb.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.AnswerView;
import com.lordanor.wkb.view.ColorIconSquare;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.Subject;
import com.lordanor.wkb.view.WkbWrapper;

import net.ixrito.awkwardchat.ChatView;

/**
 * The type parameter lets one binder serve LivePushActivity or a subclass of it, because only
 * fields and methods declared on LivePushActivity are touched.
 */
public class LivePushActivity$$ViewBinder<T extends LivePushActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * source is what the Finder searches for the ids, and target receives the views. A missing id or
   * a view of the wrong class throws at the first failing lookup. Fields assigned before that
   * point keep their values, and later ones stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is only needed long enough to cast it
    // and, for clickable views, to attach a listener.
    View view;
    // findRequiredView throws instead of returning null, so every field below is non-null once
    // bind returns normally.
    view = finder.findRequiredView(source, R.id.wkzjlive_baseview, "field 'mBaseView'");
    target.mBaseView = finder.castView(view, R.id.wkzjlive_baseview, "field 'mBaseView'");
    view = finder.findRequiredView(source, R.id.live_titlebar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.live_titlebar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.live_total_time, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.live_total_time, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.live_time, "field 'mLiveTime'");
    target.mLiveTime = finder.castView(view, R.id.live_time, "field 'mLiveTime'");
    view = finder.findRequiredView(source, R.id.live_countdown, "field 'mCountdown'");
    target.mCountdown = finder.castView(view, R.id.live_countdown, "field 'mCountdown'");
    view = finder.findRequiredView(source, R.id.live_toolsbar, "field 'mToolsBar'");
    target.mToolsBar = finder.castView(view, R.id.live_toolsbar, "field 'mToolsBar'");
    view = finder.findRequiredView(source, R.id.wkzjlive_wkbwrapper, "field 'mWkbWrapper'");
    target.mWkbWrapper = finder.castView(view, R.id.wkzjlive_wkbwrapper, "field 'mWkbWrapper'");
    view = finder.findRequiredView(source, R.id.live_button, "field 'liveButton'");
    target.liveButton = finder.castView(view, R.id.live_button, "field 'liveButton'");
    view = finder.findRequiredView(source, R.id.live_quit_button, "field 'quitButton'");
    target.quitButton = finder.castView(view, R.id.live_quit_button, "field 'quitButton'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_btns, "field 'mTbarBtnsWrapper'");
    target.mTbarBtnsWrapper = finder.castView(view, R.id.live_toolsbar_btns, "field 'mTbarBtnsWrapper'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_color, "field 'mTbarColor'");
    target.mTbarColor = finder.castView(view, R.id.live_toolsbar_color, "field 'mTbarColor'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_color_scroll, "field 'mTbarColorScroll'");
    target.mTbarColorScroll = finder.castView(view, R.id.live_toolsbar_color_scroll, "field 'mTbarColorScroll'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_color_btns, "field 'mTbarColorBtns'");
    target.mTbarColorBtns = finder.castView(view, R.id.live_toolsbar_color_btns, "field 'mTbarColorBtns'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_more, "field 'mTbarMore'");
    target.mTbarMore = finder.castView(view, R.id.live_toolsbar_more, "field 'mTbarMore'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_more_scroll, "field 'mTbarMoreScroll'");
    target.mTbarMoreScroll = finder.castView(view, R.id.live_toolsbar_more_scroll, "field 'mTbarMoreScroll'");
    view = finder.findRequiredView(source, R.id.live_toolsbar_more_btns, "field 'mTbarMoreBtns'");
    target.mTbarMoreBtns = finder.castView(view, R.id.live_toolsbar_more_btns, "field 'mTbarMoreBtns'");
    // The lookup description names both the field and the method because this view feeds both. The
    // cast uses the field-only text because only that step concerns the field.
    view = finder.findRequiredView(source, R.id.tbar_undo, "field 'mUndo' and method 'undo'");
    target.mUndo = finder.castView(view, R.id.tbar_undo, "field 'mUndo'");
    // The listener captures the final target, so a click after unbind still reaches the activity.
    // ButterKnife's debouncing base class drops a repeat click that arrives before the previous
    // one has been handled, so a quick double tap runs undo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.undo();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_redo, "field 'mRedo' and method 'redo'");
    target.mRedo = finder.castView(view, R.id.tbar_redo, "field 'mRedo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.redo();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_pen, "field 'mPen' and method 'pen'");
    target.mPen = finder.castView(view, R.id.tbar_pen, "field 'mPen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pen();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_cursor, "field 'mCursor' and method 'cursor'");
    target.mCursor = finder.castView(view, R.id.tbar_cursor, "field 'mCursor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cursor();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_eraser, "field 'mEraser' and method 'eraser'");
    target.mEraser = finder.castView(view, R.id.tbar_eraser, "field 'mEraser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.eraser();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_smartpen, "field 'mSmartPen' and method 'smartpen'");
    target.mSmartPen = finder.castView(view, R.id.tbar_smartpen, "field 'mSmartPen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.smartpen();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_selection, "field 'mSelection' and method 'selection'");
    target.mSelection = finder.castView(view, R.id.tbar_selection, "field 'mSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selection();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_colors, "field 'mColors' and method 'colors'");
    target.mColors = finder.castView(view, R.id.tbar_colors, "field 'mColors'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.colors();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_scroll, "field 'mScroll' and method 'move'");
    target.mScroll = finder.castView(view, R.id.tbar_scroll, "field 'mScroll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.move();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_more, "field 'mMore' and method 'more'");
    target.mMore = finder.castView(view, R.id.tbar_more, "field 'mMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.more();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_page_pre, "field 'mPrePage' and method 'prepage'");
    target.mPrePage = finder.castView(view, R.id.tbar_page_pre, "field 'mPrePage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.prepage();
      }
    });
    // The current and total page labels are display-only, so they get a field but no listener. The
    // activity's updatePageInfo fills their text.
    view = finder.findRequiredView(source, R.id.tbar_page_curr, "field 'mCurPage'");
    target.mCurPage = finder.castView(view, R.id.tbar_page_curr, "field 'mCurPage'");
    view = finder.findRequiredView(source, R.id.tbar_page_total, "field 'mTotalPage'");
    target.mTotalPage = finder.castView(view, R.id.tbar_page_total, "field 'mTotalPage'");
    view = finder.findRequiredView(source, R.id.tbar_page_next, "field 'mNextPage' and method 'nextpage'");
    target.mNextPage = finder.castView(view, R.id.tbar_page_next, "field 'mNextPage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextpage();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_pageinfo, "field 'mPageInfo' and method 'pageInfo'");
    target.mPageInfo = finder.castView(view, R.id.tbar_pageinfo, "field 'mPageInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pageInfo();
      }
    });
    // These three views are wired to each other later by the activity, after the board has been
    // sized.
    view = finder.findRequiredView(source, R.id.wkzjlive_chat, "field 'chatView'");
    target.chatView = finder.castView(view, R.id.wkzjlive_chat, "field 'chatView'");
    view = finder.findRequiredView(source, R.id.wkzjlive_test, "field 'subjectView'");
    target.subjectView = finder.castView(view, R.id.wkzjlive_test, "field 'subjectView'");
    view = finder.findRequiredView(source, R.id.wkzjlive_answer, "field 'answerView'");
    target.answerView = finder.castView(view, R.id.wkzjlive_answer, "field 'answerView'");
    // tbar_test has a handler but no field, so the view is looked up only to attach the listener
    // and is not stored.
    view = finder.findRequiredView(source, R.id.tbar_test, "method 'test'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.test();
      }
    });
  }

  /**
   * Only the fields are cleared and the listeners stay on the views. The activity's stream-status
   * callback checks liveButton for null before touching chat, which keeps it away from views
   * cleared here.
   */
  @Override public void unbind(T target) {
    target.mBaseView = null;
    target.mTitleBar = null;
    target.mBack = null;
    target.mTotalTime = null;
    target.mLiveTime = null;
    target.mCountdown = null;
    target.mToolsBar = null;
    target.mWkbWrapper = null;
    target.liveButton = null;
    target.quitButton = null;
    target.mTbarBtnsWrapper = null;
    target.mTbarColor = null;
    target.mTbarColorScroll = null;
    target.mTbarColorBtns = null;
    target.mTbarMore = null;
    target.mTbarMoreScroll = null;
    target.mTbarMoreBtns = null;
    target.mUndo = null;
    target.mRedo = null;
    target.mPen = null;
    target.mCursor = null;
    target.mEraser = null;
    target.mSmartPen = null;
    target.mSelection = null;
    target.mColors = null;
    target.mScroll = null;
    target.mMore = null;
    target.mPrePage = null;
    target.mCurPage = null;
    target.mTotalPage = null;
    target.mNextPage = null;
    target.mPageInfo = null;
    target.chatView = null;
    target.subjectView = null;
    target.answerView = null;
  }
}
