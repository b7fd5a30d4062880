/*
 * Shows local items in a RecyclerView whose adapter, PPTLocalItem, supports dragging and a select
 * mode. The fragment serves as the adapter's ItemDragListener: the adapter reports the start of a
 * drag, and the fragment passes that holder to the ItemTouchHelper it attached in onCreateView.
 * The public methods forward actions to the adapter, and six of them return quietly before
 * onCreateView has built it. Clicking an item sends its id and mode back to the host activity with
 * result code 1010 and closes it. When there are no items, a local HTML tip page is shown in place
 * of the list.
 */
package com.lordanor.wkb.resources.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.offline.helper.SimpleItemTouchHelperCallback;
import com.lordanor.wkb.offline.listener.ItemDragListener;
import com.lordanor.wkb.resources.adapter.PPTLocalItem;
import com.lordanor.wkb.view.RecyclerViewEmptySupport;

public class PPTLocalFragment extends BaseFragment implements ItemDragListener {

    private RecyclerViewEmptySupport recyclerView;

    private ItemTouchHelper touchHelper;

    private PPTLocalItem adapter;

    /**
     * The host activity, captured in onCreateView and handed to the adapter.
     */
    private Context context;

    private WebView emptyView;

    public void selectAll() {
        if (adapter == null)
            return;
        adapter.deleteSelected();
    }

    public void setEditMode(boolean enable) {
        adapter.setSelectMode(enable);
    }

    public void clearSelection() {
        if (adapter == null)
            return;
        adapter.deselectAll();
    }

    public void deleteSelected() {
        if (adapter == null)
            return;
        adapter.hideCheckBoxes();
    }

    public void moveSelected() {
        if (adapter == null)
            return;
        adapter.showCheckBoxes();
    }

    public void exportSelected() {
        if (adapter == null)
            return;
        adapter.persistOrder();
    }

    public void toggleSelectAll() {
        if (adapter == null)
            return;
        adapter.selectAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_resource_local, container, false);

        context = getActivity();
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.resource_local_list);

        // set up adapter
        adapter = new PPTLocalItem(context, this);
        adapter.setSelectionListener(callback);

        // The touch-helper callback is built on the same adapter that the list shows.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        // Attaching ties drag and swipe gestures to this list; onStartDrags relies on this helper.
        touchHelper.attachToRecyclerView(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        adapter.setItemClickListener(new PPTLocalItem.PdfItemClickListener() {
            @Override
            public void onItemClick(PdfBean pdf, int mode) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", pdf.getId());
                resultIntent.putExtra("mode", mode);
                // The extras result (the pdf id) and mode go back with result code 1010, and the
                // activity finishes at once.
                getActivity().setResult(1010, resultIntent);
                getActivity().finish();
            }
        });

        emptyView = (WebView) view.findViewById(R.id.resource_local_emptyview);

        emptyView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load and sets window.ptype for the tip page's
                // script.
                emptyView.loadUrl("javascript:window.ptype=80;");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links in the tip page open inside this same WebView, and returning true stops
                // the default handling.
                view.loadUrl(url);
                return true;
            }
        });

        emptyView.loadUrl("file:///android_asset/resource/res_tips.html");
        // The list shows this WebView whenever the adapter has no items.
        recyclerView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onStartDrags(RecyclerView.ViewHolder holder) {
        // Called by the adapter through ItemDragListener, so a drag can start from a holder the
        // adapter picks.
        touchHelper.startDrag(holder);
    }

    public void refresh() {
        adapter.refresh();
    }
}
