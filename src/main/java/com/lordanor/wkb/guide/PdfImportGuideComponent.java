/*
 * Callout for the PDF import guide, which GuideManager shows with no target view, so its offsets
 * come from screen size rather than a target's height. The stored context is read on every offset
 * call. Its tv_iknow button runs the listener that sets pdf_import_guide and closes the overlay.
 */
package com.lordanor.wkb.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils;
import com.lordanor.wkb.util.ScreenUtils2;

public class PdfImportGuideComponent implements com.blog.www.guideview.Component {

    private OnClickListener clickListener;
    private Context context;

    public PdfImportGuideComponent(Context context, OnClickListener listener) {
        this.clickListener = listener;
        this.context = context;
    }
    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        // Width comes from ScreenUtils2 but height below from ScreenUtils; half of a 1080 px width
        // is 540, passed to pxToDp, and because screenW*1/2 is integer division 1081 also gives
        // 540.
        int screenW = ScreenUtils2.getScreenWidth(context);
        return ScreenUtils2.pxToDp(screenW*1/2);
    }

    @Override
    public int getYOffset() {
        int screenH = ScreenUtils.getScreenHeight(context);
        return ScreenUtils2.pxToDp(screenH*1/2);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent; the cast needs a LinearLayout root.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.pdf_import_guide_component, null);
        TextView iknow=(TextView)view.findViewById(R.id.tv_iknow);
        iknow.setOnClickListener(clickListener);
        return view;
    }
}
