/*
 * Shows the periodic table as two side-by-side panes: a table view on the left and a detail view
 * on the right, where selecting an element in the table sends that element's JSON to the detail
 * view. initialize rebuilds both children and then calls cleverLayout. cleverLayout defers
 * requestChildrenLayout, which sizes the panes from this view's width and height. It then defers
 * the table's initialize and the detail's refresh until after the new sizes are set.
 */
package net.calritix.widgets.periodic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import net.calritix.widgets.Widget;
import net.calritix.widgets.WidgetParams;
import net.calritix.widgets.periodic.model.Periodic;
import net.calritix.widgets.periodic.view.PeriodicDetailView;
import net.calritix.widgets.periodic.view.PeriodicTableView;

public class PeriodicView extends Widget {
    private PeriodicDetailView detailView;
    private PeriodicTableView tableView;



    /**
     * Turns the newly selected element into JSON with toJson. Any exception, including the
     * IllegalAccessException toJson declares, is printed rather than thrown back into the table
     * view's callback.
     */
    private PeriodicTableView.SelectedChangeListener selectedChangeListener=new PeriodicTableView.SelectedChangeListener() {
        @Override
        public void onChanged(Periodic periodic) {
            try {
                detailView.showDetail(periodic.toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public PeriodicView(Context context) {
        this(context, null);
    }

    public PeriodicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires initialize to have created both children first; otherwise tableView is null.
     * Example: w=1000 gives 750 px and 250 px. The int casts truncate, so w=1001 also gives
     * 750+250, leaving one pixel uncovered.
     */
    private void requestChildrenLayout(){
        int w=getWidth();
        int h=getHeight();

        //布局并设置tableView的宽和高
        FrameLayout.LayoutParams tableParams=(FrameLayout.LayoutParams) tableView.getLayoutParams();
        tableParams.width=(int) (w*0.75f);
        tableParams.height=h;
        tableParams.gravity= Gravity.LEFT;
        tableView.setLayoutParams(tableParams);

        //布局并设置detailView的宽和高
        FrameLayout.LayoutParams detailParams=(FrameLayout.LayoutParams) detailView.getLayoutParams();
        detailParams.width=(int) (w*0.25f);
        detailParams.height=h;
        detailParams.gravity=Gravity.RIGHT;
        detailView.setLayoutParams(detailParams);

        // Deferred to a later message on the UI thread so the children start drawing after their
        // new layout params have been set, not inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    tableView.initialize();
                    detailView.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void cleverLayout(WidgetParams params) {
        setLayout(params);

        // Deferred so that getWidth and getHeight are read on a later UI-thread message, not at
        // the moment setLayout returns.
        post(new Runnable() {
            @Override
            public void run() {
                requestChildrenLayout();
            }
        });
    }

    @Override
    public void endSignal() {
    }

    @Override
    public void initialize(WidgetParams params) {
        // Clears any earlier children, so calling initialize again replaces both panes instead of
        // stacking duplicates.
        removeAllViews();

        tableView=new PeriodicTableView(getContext());
        tableView.setSelectedChangeListener(selectedChangeListener);
        // A zero-size placeholder; the real width, height and gravity are assigned in
        // requestChildrenLayout.
        FrameLayout.LayoutParams tableParams=new FrameLayout.LayoutParams(0,0);
        addView(tableView, tableParams);

        detailView=new PeriodicDetailView(getContext());
        FrameLayout.LayoutParams detailParams=new FrameLayout.LayoutParams(0,0);
        addView(detailView, detailParams);

        cleverLayout(params);
    }
}
