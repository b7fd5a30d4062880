/*
 * Process-wide singleton holding one in-memory thumbnail bitmap per page of the open document,
 * kept in step with page edits made through Wkb. delete and swap change both the list and the
 * pages. insert and put fill slots, using one shared placeholder bitmap for missing thumbnails.
 * Replaced bitmaps are recycled, except the placeholder.
 */
package com.lordanor.wkb.thumbnail.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wkb.core2.export.Wkb;

public class WThumbUtils {
    private List<Bitmap> thumbs = new ArrayList<>();
    private Bitmap placeholder;

    private WThumbUtils() {

    }

    /**
     * The holder class is loaded on first call, giving lazy, thread-safe creation of the single
     * instance.
     */
    public static final WThumbUtils getInstance() {
        return WThumbUtilsHolder.INSTANCE;
    }

    private static class WThumbUtilsHolder {
        private static final WThumbUtils INSTANCE = new WThumbUtils();
    }

    private Bitmap getPlaceholder() {
        // The placeholder is recreated once recycled, for example after reset has recycled every
        // list entry.
        if (placeholder == null || placeholder.isRecycled()) {
            placeholder = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Wkb.getBackgroundColor());
        }
        return placeholder;
    }

    public void delete(int position) {
        thumbs.remove(position);
        Wkb.deletePage(position);
    }

    public List<Bitmap> getThumbs() {
        return thumbs;
    }

    public void insert(int position) {
        thumbs.add(position, getPlaceholder());
    }

    public void put(int position, Bitmap thumb) {
        // A position inside the list is replaced in place. Otherwise the thumbnail is appended at
        // the end rather than at position.
        if (thumbs.size() - 1 >= position) {
            Bitmap old = thumbs.get(position);
            if (thumb == null) thumbs.set(position, getPlaceholder());
            else thumbs.set(position, thumb);
            if (!getPlaceholder().equals(old) && old != null && !old.isRecycled()) {
                old.recycle();
            }
        } else {
            thumbs.add(thumb == null ? getPlaceholder() : thumb);
        }
    }

    public void reset() {
        for (Bitmap bmp : thumbs) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        thumbs = new ArrayList<>();
    }

    public void swap(int fromPosition, int toPosition) {
        // Adjacent swaps move one item, like a remove and insert. For example, moving 0 to 2 in
        // [a,b,c] gives [b,a,c] and then [b,c,a].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(thumbs, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(thumbs, i, i - 1);
            }
        }
        Wkb.swapPages(fromPosition, toPosition);
    }
}
