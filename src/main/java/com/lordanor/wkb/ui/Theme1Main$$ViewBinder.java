/*
 * Copies the views of Theme1Main's layout into its package-visible fields and attaches click
 * handlers that call its toolbar and recording methods. bind looks up each id through the
 * ButterKnife Finder as a required view, casts it to the field's type and stores it on the target.
 * For clickable views it also installs a DebouncingOnClickListener on that same view. unbind
 * clears each field that bind assigned. bind must run once the layout holding these ids is in
 * place and before target code reads the fields.
 */
package com.lordanor.wkb.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.ColorIconSquare;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.MovableView;
import com.lordanor.wkb.view.WkbWrapper;

/**
 * Generic over T so the one binder serves Theme1Main and any subclass of it. Every field and
 * method it touches must stay non-private in Theme1Main, because the binder assigns and calls them
 * directly from the same package.
 */
public class Theme1Main$$ViewBinder<T extends Theme1Main> implements ButterKnife.ViewBinder<T> {
  /**
   * Assigns 31 fields in layout order and wires 19 click handlers. The first id that is missing,
   * or whose view has the wrong type, stops binding with an exception naming the field, so the
   * fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener is set right after its own lookup, so it
    // lands on the view just found; reordering these pairs would attach handlers to the wrong
    // views.
    View view;
    // The quoted description only feeds the error message for a missing or mistyped view. The R.id
    // constant alone decides which view is found.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mMenuDrawerLayout'");
    // The cast type must match both the field type in Theme1Main and the view class used in the
    // layout; changing one without the others fails here at bind time.
    target.mMenuDrawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer_layout, "field 'mMenuDrawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_leftbar, "field 'mLeftBar'");
    target.mLeftBar = (LinearLayout) finder.castView(view, R.id.toolbar_leftbar, "field 'mLeftBar'");
    view = finder.findRequiredView(source, R.id.wkbwrapper, "field 'mWkbWrapper'");
    target.mWkbWrapper = (WkbWrapper) finder.castView(view, R.id.wkbwrapper, "field 'mWkbWrapper'");
    view = finder.findRequiredView(source, R.id.toolbar_bottom_wrapper, "field 'tbarBottomWrapper'");
    target.tbarBottomWrapper = (MovableView) finder.castView(view, R.id.toolbar_bottom_wrapper, "field 'tbarBottomWrapper'");
    view = finder.findRequiredView(source, R.id.toolbar_bottom, "field 'tbarBottom'");
    target.tbarBottom = (LinearLayout) finder.castView(view, R.id.toolbar_bottom, "field 'tbarBottom'");
    view = finder.findRequiredView(source, R.id.tbar_bottom_close, "field 'tbarBottomClose'");
    target.tbarBottomClose = (ImageView) finder.castView(view, R.id.tbar_bottom_close, "field 'tbarBottomClose'");
    // Where a handler is attached, the description names both the field and the method, so a
    // missing view reports both uses of the id.
    view = finder.findRequiredView(source, R.id.tbar_brush, "field 'mBrush' and method 'chooseBrush'");
    target.mBrush = (ImageIcon) finder.castView(view, R.id.tbar_brush, "field 'mBrush'");
    // Clicks are debounced: once one click runs, further clicks on any such listener are dropped
    // until the main thread re-enables them. This stops a double tap from running chooseBrush
    // twice. The clicked view passed in is ignored, because each target method takes no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseBrush();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_eraser, "field 'mEraser' and method 'chooseEraser'");
    target.mEraser = (ImageIcon) finder.castView(view, R.id.tbar_eraser, "field 'mEraser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseEraser();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_shape, "field 'mShape' and method 'chooseShape'");
    target.mShape = (ImageIcon) finder.castView(view, R.id.tbar_shape, "field 'mShape'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseShape();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_selection, "field 'mSelection' and method 'selection'");
    target.mSelection = (ImageIcon) finder.castView(view, R.id.tbar_selection, "field 'mSelection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selection();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_colors, "field 'mColors' and method 'chooseColor'");
    target.mColors = (ColorIconSquare) finder.castView(view, R.id.tbar_colors, "field 'mColors'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseColor();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_scroll, "field 'mMove' and method 'move'");
    target.mMove = (ImageIcon) finder.castView(view, R.id.tbar_scroll, "field 'mMove'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.move();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_cursor, "field 'mCursor' and method 'showCursor'");
    target.mCursor = (ImageIcon) finder.castView(view, R.id.tbar_cursor, "field 'mCursor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showCursor();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_more, "field 'mMore' and method 'more'");
    target.mMore = (ImageIcon) finder.castView(view, R.id.tbar_more, "field 'mMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.more();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_menu, "field 'mMenu' and method 'showMenu'");
    target.mMenu = (ImageIcon) finder.castView(view, R.id.tbar_menu, "field 'mMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = finder.findRequiredView(source, R.id.record_init, "field 'mRecordInit' and method 'record'");
    target.mRecordInit = (ImageIcon) finder.castView(view, R.id.record_init, "field 'mRecordInit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.record();
      }
    });
    // The record container is a LinearLayout, yet it still gets a handler, so a tap anywhere
    // inside it calls record2dialog.
    view = finder.findRequiredView(source, R.id.record, "field 'mRecord' and method 'record2dialog'");
    target.mRecord = (LinearLayout) finder.castView(view, R.id.record, "field 'mRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.record2dialog();
      }
    });
    // The blinking indicator gets a field but no handler; Theme1Main's record message handler
    // toggles its visibility.
    view = finder.findRequiredView(source, R.id.record_recording, "field 'mRecording'");
    target.mRecording = (ImageIcon) finder.castView(view, R.id.record_recording, "field 'mRecording'");
    view = finder.findRequiredView(source, R.id.record_pause, "field 'mRecordPause' and method 'record2pause'");
    target.mRecordPause = (ImageIcon) finder.castView(view, R.id.record_pause, "field 'mRecordPause'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.record2pause();
      }
    });
    view = finder.findRequiredView(source, R.id.record_timer, "field 'mRecordTimer'");
    target.mRecordTimer = (TextView) finder.castView(view, R.id.record_timer, "field 'mRecordTimer'");
    // Id tbar_reset fills field mReset but calls project, so the id, field and method names do not
    // match here.
    view = finder.findRequiredView(source, R.id.tbar_reset, "field 'mReset' and method 'project'");
    target.mReset = (ImageIcon) finder.castView(view, R.id.tbar_reset, "field 'mReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.project();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_undo, "field 'mUndo' and method 'undo'");
    target.mUndo = (ImageIcon) finder.castView(view, R.id.tbar_undo, "field 'mUndo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.undo();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_redo, "field 'mRedo' and method 'redo'");
    target.mRedo = (ImageIcon) finder.castView(view, R.id.tbar_redo, "field 'mRedo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.redo();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_prepage, "field 'mPrePage' and method 'prePage'");
    target.mPrePage = (ImageIcon) finder.castView(view, R.id.tbar_prepage, "field 'mPrePage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.prePage();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_nextpage, "field 'mNextPage' and method 'nextPage'");
    target.mNextPage = (ImageIcon) finder.castView(view, R.id.tbar_nextpage, "field 'mNextPage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextPage();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_writingboard, "field 'mWritingBoard' and method 'writingBoard'");
    target.mWritingBoard = (ImageIcon) finder.castView(view, R.id.tbar_writingboard, "field 'mWritingBoard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.writingBoard();
      }
    });
    // Tapping the page info container calls page. The two text views bound next only receive the
    // current and total page numbers.
    view = finder.findRequiredView(source, R.id.tbar_pageinfo, "field 'mPageInfo' and method 'page'");
    target.mPageInfo = (LinearLayout) finder.castView(view, R.id.tbar_pageinfo, "field 'mPageInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.page();
      }
    });
    view = finder.findRequiredView(source, R.id.tbar_totalPage, "field 'mTotalPage'");
    target.mTotalPage = (TextView) finder.castView(view, R.id.tbar_totalPage, "field 'mTotalPage'");
    view = finder.findRequiredView(source, R.id.tbar_curPageNum, "field 'mCurPage'");
    target.mCurPage = (TextView) finder.castView(view, R.id.tbar_curPageNum, "field 'mCurPage'");
    // The two sign views get fields only; Theme1Main reads their left edges after layout to
    // configure the movable bottom bar.
    view = finder.findRequiredView(source, R.id.tbar_bottom_sign1, "field 'mTbarBottomSign1'");
    target.mTbarBottomSign1 = (TextView) finder.castView(view, R.id.tbar_bottom_sign1, "field 'mTbarBottomSign1'");
    view = finder.findRequiredView(source, R.id.tbar_bottom_sign2, "field 'mTbarBottomSign2'");
    target.mTbarBottomSign2 = (TextView) finder.castView(view, R.id.tbar_bottom_sign2, "field 'mTbarBottomSign2'");
  }

  /**
   * Drops every view reference set in bind, so the target no longer holds the views. Listeners
   * installed in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mMenuDrawerLayout = null;
    target.mLeftBar = null;
    target.mWkbWrapper = null;
    target.tbarBottomWrapper = null;
    target.tbarBottom = null;
    target.tbarBottomClose = null;
    target.mBrush = null;
    target.mEraser = null;
    target.mShape = null;
    target.mSelection = null;
    target.mColors = null;
    target.mMove = null;
    target.mCursor = null;
    target.mMore = null;
    target.mMenu = null;
    target.mRecordInit = null;
    target.mRecord = null;
    target.mRecording = null;
    target.mRecordPause = null;
    target.mRecordTimer = null;
    target.mReset = null;
    target.mUndo = null;
    target.mRedo = null;
    target.mPrePage = null;
    target.mNextPage = null;
    target.mWritingBoard = null;
    target.mPageInfo = null;
    target.mTotalPage = null;
    target.mCurPage = null;
    target.mTbarBottomSign1 = null;
    target.mTbarBottomSign2 = null;
  }
}
