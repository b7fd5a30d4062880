/*
 * Abstract FrameLayout base for the panels shown in the selection floating window. The shorter
 * constructors chain to the three-argument one, and each subclass shows a Selected result through
 * updateSelected.
 */
package com.lordanor.wkb.offline.view.selection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseSelectionView extends FrameLayout {

  public BaseSelectionView(@NonNull Context context) {
    this(context, null);
  }

  public BaseSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseSelectionView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public abstract void updateSelected(BigSelectionView.Selected selected);
}
