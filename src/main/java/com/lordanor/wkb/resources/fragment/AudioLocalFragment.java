/*
 * Lists locally stored audio in a RecyclerView with drag reordering, dividers and a WebView empty
 * page. The host drives an edit mode through public methods that forward to the adapter. The
 * adapter receives this fragment as its drag listener, and onStartDrags hands the dragged holder
 * to the ItemTouchHelper built over the same adapter. Tapping an item returns that item's id to
 * the host activity and finishes it.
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
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.offline.helper.SimpleItemTouchHelperCallback;
import com.lordanor.wkb.offline.listener.ItemDragListener;
import com.lordanor.wkb.resources.adapter.AudioLocalItem;
import com.lordanor.wkb.view.RecyclerViewEmptySupport;

import java.util.ArrayList;

/**
 * 描述：本地资源文件
 */
public class AudioLocalFragment extends BaseFragment implements ItemDragListener
{
    private Context context;
    private AudioLocalItem adapter;
    private RecyclerViewEmptySupport recyclerView;
    private WebView emptyView;
    private ItemTouchHelper itemTouchHelper;

    // 选择的数据
    public ArrayList<String> getSelectedItems()
    {
        // Until onCreateView creates the adapter, this returns null and each method below returns
        // without effect. After that, each one forwards a single call to the adapter.
        if (adapter == null)
        {
            return null;
        }

        return adapter.getSelectedIds();
    }

    // 编辑模式
    public void setEditMode(boolean editMode)
    {
        if (adapter == null)
        {
            return;
        }

        adapter.setSelectionMode(editMode);
    }


    public void selectAll()
    {
        if (adapter == null)
        {
            return;
        }

        adapter.deleteSelected();
    }

    public void cancelSelection()
    {
        if (adapter == null)
        {
            return;
        }

        adapter.selectAll();
    }

    public void deleteSelected()
    {
        if (adapter == null)
        {
            return;
        }

        adapter.hideCheckBoxes();
    }

    public void shareSelected()
    {
        if (adapter == null)
        {
            return;
        }

        adapter.showCheckBoxes();
    }

    public void moveSelected()
    {
        if (adapter == null)
        {
            return;
        }

        adapter.saveOrder();
    }

    public void exitEditMode()
    {
        if (adapter == null)
        {
            return;
        }

        adapter.deselectAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_local, container, false);
        context = getActivity();

        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.audio_local_list);
        adapter = new AudioLocalItem(this.context, this);
        // The selection listener is BaseFragment's callback field, read here, so it must be set
        // before the view is created.
        adapter.setSelectionListener(callback);
        // The touch helper wraps the adapter so that drags act on it. onStartDrags starts a drag
        // for the holder it is given.
        SimpleItemTouchHelperCallback call = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(call);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter.setItemClickListener(new AudioLocalItem.ItemClickListener()
        {
            @Override
            public void onItemClick(AudioBean audio, int position, View view)
            {
                Intent intent = new Intent();
                ArrayList<String> ids = new ArrayList<>();
                // The id is sent back as a one-element string list under "result" with result code
                // 1011, and then the host activity is finished.
                ids.add(audio.getId() + "");
                intent.putStringArrayListExtra("result", ids);
                getActivity().setResult(1011, intent);
                getActivity().finish();
            }
        });

        emptyView = (WebView) view.findViewById(R.id.audio_local_emptyview);
        emptyView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // After each page in the empty view finishes loading, a script sets window.ptype
                // to 80 in it.
                emptyView.loadUrl("javascript:window.ptype=80;");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this same WebView and reported as handled.
                view.loadUrl(url);
                return true;
            }
        });
        emptyView.loadUrl("file:///android_asset/resource/audio_tips.html");
        recyclerView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onStartDrags(RecyclerView.ViewHolder holder)
    {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * This method has no adapter check, so onCreateView must have run first.
     */
    public void refresh()
    {
        adapter.refresh();
    }
}
