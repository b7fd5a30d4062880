/*
 * Serves as the base for PDF export dialogs. On view creation it removes the title bar, applies
 * the shared background drawable, lets the subclass inflate its layout and binds ButterKnife views
 * to that view. On each resume it sets the window to 350 by 310 dp and stops touches outside from
 * cancelling it.
 */
package com.lordanor.wkb.pdfoutput.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Base Dialog
 */
public abstract class BaseOutputDialogFragment extends DialogFragment {

    /**
     * Called from onCreateView after the window is set up. The returned view is the one
     * ButterKnife binds and the fragment shows.
     */
    protected abstract View getInflateView(LayoutInflater inflater);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_fragment_background);
        View view = getInflateView(inflater);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bindings made in onCreateView.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the size and the outside-touch rule are applied again each time
        // the fragment comes back to the foreground.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setLayout(
                ScreenUtils2.dpToPx(350.0F), ScreenUtils2.dpToPx(310.0F));
    }

}
