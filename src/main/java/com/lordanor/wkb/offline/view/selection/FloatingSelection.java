/*
 * Floating window that switches between a full selection panel and a compact badge, built as two
 * state views in a fixed order. Index 0 is the BigSelectionView and index 1 the MiniSelectionView,
 * so collapse shows 1 and expand shows 0. Clicks from both panels are passed on to this class's
 * own OnElementClickLister. updateSelected pushes one result to both panels, so either one is
 * current when shown.
 */
package com.lordanor.wkb.offline.view.selection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

import java.util.List;

public class FloatingSelection
    extends BaseListFloatingView<BaseSelectionView> {

  private OnElementClickLister onElementClickLister;

  public FloatingSelection(@NonNull Context context) {
    super(context);
  }

  private BigSelectionView getBigSelectionView() {
    BigSelectionView bigSelectionView = new BigSelectionView(getContext());
    bigSelectionView.setOnElementClickLister(new BigSelectionView.OnElementClickLister() {
      @Override
      public void onClose(View view) {
        hide();
      }

      @Override
      public void onCollapse(View view) {
        showViewBottomRight(1);
      }

      @Override
      public void onEvaluate(View view) {
        if (onElementClickLister != null) {
          onElementClickLister.onEvaluate();
        }
      }

      @Override
      public void onPick(View view) {
        if (onElementClickLister != null) {
          onElementClickLister.onPick();
        }
      }

      @Override
      public void onSendFlower(int interationType, String optype, int id, String name) {
        if (onElementClickLister != null) {
          onElementClickLister.onSendFlower(interationType, optype, id, name);
        }
      }
    });
    return bigSelectionView;
  }

  private BaseSelectionView getMiniSelectionView() {
    MiniSelectionView miniSelectionView = new MiniSelectionView(getContext());
    miniSelectionView.setOnElementClickListener(new MiniSelectionView.OnElementClickListener() {
      @Override
      public void onClose() {
        hide();
      }

      @Override
      public void onExpand(View view) {
        showViewBottomRight(0);
      }
    });
    return miniSelectionView;
  }

  /**
   * The order of insertion sets the indices used by showViewBottomRight.
   */
  @Override
  protected void addFloatingView(List<BaseSelectionView> viewList) {
    BaseSelectionView bigSelectionView = getBigSelectionView();
    BaseSelectionView miniSelectionView = getMiniSelectionView();
    viewList.add(bigSelectionView);
    viewList.add(miniSelectionView);
  }

  @Override
  public void hide() {
    if (onElementClickLister != null) {
      onElementClickLister.onClose();
    }
    super.hide();
  }

  public void setOnElementClickLister(OnElementClickLister onElementClickLister) {
    this.onElementClickLister = onElementClickLister;
  }

  /**
   * The same bean reaches both panels, and the big panel also resets its scores.
   */
  public void updateSelected(BigSelectionView.Selected selected) {
    List<BaseSelectionView> stateViews = getStateViews();
    if (stateViews != null) {
      for (int i = 0; i < stateViews.size(); i++) {
        BaseSelectionView baseSelectionView = stateViews.get(i);
        if (baseSelectionView != null) {
          baseSelectionView.updateSelected(selected);
        }
      }
    }
  }

  public interface OnElementClickLister {

    void onClose();

    void onEvaluate();

    void onPick();

    void onSendFlower(int interationType, String optype, int id, String name);

  }
}
