/*
 * Bottom sheet that offers share options in a grid and reports the one tapped. The constructor
 * builds the option list at once from three parallel resource arrays: descriptions, icon ids and
 * type strings. It leaves out the fifth entry unless the type is "1". onCreate hands that list to
 * a ShareAdapter laid out by a GridLayoutManager with the given column count. Each tap's adapter
 * position is mapped back to the same list before the listener is called.
 */
package com.lordanor.wkb.ad.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.ShareAdapter;
import com.lordanor.wkb.entity.ShareBean;

import java.util.ArrayList;
import java.util.List;

/**
 * android.support.design.widget.BottomSheetDialog
 */
public class ShareBottomSheetDialog extends BottomSheetDialog {
    private Context context;
    private int spanCount;
    private String type;
    private List<ShareBean> shareItems; //list of option
    private ShareSheetItemListener itemClickListener;

    public ShareBottomSheetDialog(@NonNull Context context, String type, int spanCount) {
        super(context,R.style.BottomSheetDialog);
        this.type = type;
        this.context = context;
        this.spanCount = spanCount;
        shareItems = createShareItems();
    }

    /**
     * init data
     */
    private List<ShareBean> createShareItems() {
        List<ShareBean> items = new ArrayList<>();
        String[] desc = context.getResources().getStringArray(R.array.share_icon_desc);
        int[] drawables = loadIconIds(R.array.share_icon_id);
        String[] icons = context.getResources().getStringArray(R.array.share_icon_type);
        // Loops over the description array, so the icon and type arrays need at least as many
        // entries or indexing throws.
        for (int i = 0; i < desc.length; i++) {
            // the item at index 4 is only offered when type is "1"
            if ("1".equals(type) || i != 4) {
                ShareBean shareBean = new ShareBean();
                shareBean.setDesc(desc[i]);
                shareBean.setImgres(drawables[i]);
                shareBean.setType(icons[i]);
                items.add(shareBean);
            }
        }
        return items;
    }

    /**
     * Turns each entry of a typed array resource into its resource id, giving 0 for an entry that
     * is not a resource, and recycles the TypedArray afterwards as the platform requires.
     */
    private int[] loadIconIds(int ids) {
        TypedArray array = context.getResources().obtainTypedArray(ids);
        int[] iconIds = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            int iconId = array.getResourceId(i, 0);
            iconIds[i] = iconId;
        }
        array.recycle();
        return iconIds;
    }

    /**
     * set item click callback
     */
    public void setItemClickListener(ShareSheetItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sheet_share);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        final ShareAdapter adapter = new ShareAdapter(context, shareItems);
        adapter.setItemClickListener(new ShareAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes shareItems directly, which lines up because the adapter was
                // built from this list; with type "0", position 4 holds the sixth resource entry.
                if (itemClickListener != null) itemClickListener.onItemClick(view, shareItems.get(position));
            }
        });
        rv.setAdapter(adapter);
        // GridLayoutManager rejects a span count below 1.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        rv.setLayoutManager(layoutManager);
        super.onCreate(savedInstanceState);
    }

    public interface ShareSheetItemListener {
        void onItemClick(View view, ShareBean itemdata);
    }
}
