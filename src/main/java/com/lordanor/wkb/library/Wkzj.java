/*
 * Hosts LibraryRemoteFragment in the R.id.library_wkzj container beneath a title bar. The bar's
 * left text reads "close" and finishes the activity, and its title is the remote library title.
 * initView sets up the bar and then adds the fragment only when the container holds none.
 */
package com.lordanor.wkb.library;

import android.view.View;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.library.fragment.LibraryRemoteFragment;
import com.lordanor.wkb.view.TitleBar;

public class Wkzj extends BaseActivity {
    @Bind(R.id.tbar)
    TitleBar tbar;

    private void initTbar() {
        tbar.showLeftText();
        tbar.setLeftText(getResources().getString(R.string.close));
        // Tapping the left text finishes the activity directly; no result is set.
        tbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbar.setTitle(getResources().getString(R.string.library_title_remote));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wkzj;
    }

    @Override
    public void initView() {
        initTbar();

        // After recreation the fragment manager has already restored the fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.library_wkzj) == null) {
            // commit is asynchronous, so the fragment attaches on a later pass of the main thread,
            // not before initView returns.
            getSupportFragmentManager().beginTransaction().add(R.id.library_wkzj, new LibraryRemoteFragment()).commit();
        }
    }
}
