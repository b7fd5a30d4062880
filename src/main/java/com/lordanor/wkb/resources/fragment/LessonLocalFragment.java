/*
 * Lists locally stored lesson plans in a RecyclerView with drag support and hands the plan the
 * user taps back to the hosting activity. onCreateView builds the adapter, attaches an
 * ItemTouchHelper driven by that same adapter, and registers a WebView tip page as the list's
 * empty view. The public edit and selection methods forward to the adapter for the host to call.
 * The three edit methods return quietly if onCreateView has not yet created the adapter;
 * setAllSelected and refresh do not check.
 */
package com.lordanor.wkb.resources.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.helper.SimpleItemTouchHelperCallback;
import com.lordanor.wkb.resources.adapter.LessonLocalItem;
import com.lordanor.wkb.view.RecyclerViewEmptySupport;

public class LessonLocalFragment extends BaseFragment {

    private RecyclerViewEmptySupport recyclerList;
    private LessonLocalItem lessonAdapter;
    private WebView emptyWebView;
    private ItemTouchHelper touchHelper;

    public void enterEditMode() {
        if (lessonAdapter == null) {
            return;
        }
        lessonAdapter.showDeleteDialog();
    }

    public void setEditMode(boolean isDelete) {
        if (lessonAdapter == null) {
            return;
        }
        lessonAdapter.setAllChecked(isDelete);
    }

    public void exitEditMode() {
        if (lessonAdapter == null) {
            return;
        }
        lessonAdapter.updateOrder();
    }

    public void setAllSelected(boolean isSelected) {
        lessonAdapter.setSelectMode(isSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson_local, container, false);
        recyclerList = (RecyclerViewEmptySupport) rootView.findViewById(R.id.lessonplan_local_list);
        lessonAdapter = new LessonLocalItem(getActivity());
        lessonAdapter.setSelectionListener(callback);
        lessonAdapter.setItemClickListener(new LessonLocalItem.LessonItemClickListener() {
            @Override
            public void onItemClick(long planId) {
                // The tapped plan id is returned under the "result" extra with result code 1031.
                // Finishing the activity right away delivers that result to the caller.
                Intent intent = new Intent();
                intent.putExtra("result", planId);
                getActivity().setResult(1031, intent);
                getActivity().finish();
            }
        });

        // The touch callback wraps the same adapter instance the list displays, so drag gestures
        // change the items that are on screen.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(lessonAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerList.setLayoutManager(linearLayoutManager);
        recyclerList.setAdapter(lessonAdapter);
        recyclerList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        emptyWebView = (WebView) rootView.findViewById(R.id.lessonplan_emptyview);

        emptyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // This runs after every page finish, including pages opened through links (they
                // load in this same view), so each loaded document gets window.ptype set to 80.
                emptyWebView.loadUrl("javascript:window.ptype=80;");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links load inside this WebView instead of leaving the app; returning true tells
                // WebView the navigation has been handled here.
                webView.loadUrl(url);
                return true;
            }
        });

        emptyWebView.loadUrl("file:///android_asset/resource/res_tips.html");
        // The tip page starts loading before it is registered as the list's empty view.
        recyclerList.setEmptyView(emptyWebView);

        return rootView;
    }

    public void refresh() {
        lessonAdapter.refresh();
    }

}
