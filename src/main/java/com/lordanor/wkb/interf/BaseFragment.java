package com.lordanor.wkb.interf;

import android.support.v4.app.Fragment;

/**
 * Common abstract base for the app's support-library fragments; adds no members.
 */
public abstract class BaseFragment extends Fragment {

}
