/*
 * Base fragment for the test screens; it ties each child fragment to a host activity that must be
 * a BaseQuestLibrary. onAttach stores that host in `test`. showFragment, removeFragment and
 * backPressed delegate to the host or to its main-thread handler, and subclasses override
 * interceptBack to consume a back press. The root view swallows all touches so they do not reach
 * screens stacked underneath.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.ui.BaseQuestLibrary;

public class TestFragment extends Fragment implements View.OnTouchListener {

    private static final String   TAG = "TestFragment";
    /**
     * Assigned in onAttach by casting the host context. A host that is not a BaseQuestLibrary
     * throws ClassCastException there.
     */
    protected            BaseQuestLibrary test;

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the root view, which keeps taps from falling
        // through to fragments beneath.
        return true;
    }

    protected FragmentTransaction getFtByFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Argument order is enter, exit, pop-enter, pop-exit, so going back plays the left slide
        // animations.
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_left_out);
        return ft;
    }

    public void showFragment(final Fragment fragment) {
        if (test == null) { return; }
        test.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getFtByFragment();
                // A fragment that is already added is only shown again, which avoids adding it
                // twice.
                if (!fragment.isAdded()) { ft.add(R.id.fl_content, fragment); }
                ft.show(fragment);
                // Using the class name as the back-stack entry lets removeFragment's popBackStack
                // undo this transaction.
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();
            }
        });

    }

    public void removeFragment() {
        if (test == null) { return; }
        test.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after the call, on the host's main handler.
                getChildFragmentManager().popBackStack();
            }
        }, 100);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        test = (BaseQuestLibrary) context;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public void backPressed() {
        Log.i("####", "backPressed");
        if (test == null) { return; }
        // Subclasses return true from interceptBack to handle back themselves and keep the host
        // from seeing it.
        if (interceptBack()) { return; }
        test.onBackPressed();
    }

    public void pop() {
        test.removeFragment();
    }

    public boolean interceptBack() {
        return false;
    }

    @Nullable
    public Animation compatChildFragmentExitAnim() {
        // && binds tighter than ||, so either the visible ViewPager-tagged case or the case of a
        // removing parent with this fragment shown triggers it. The empty 200 ms animation keeps
        // the child drawn while its parent animates out.
        if (getTag() != null && getTag().startsWith("android:switcher:") && getUserVisibleHint() || getParentFragment() != null && getParentFragment().isRemoving() && !isHidden()) {
            Animation a = new Animation() {};
            a.setDuration(200);
            return a;
        }
        return null;
    }

}
