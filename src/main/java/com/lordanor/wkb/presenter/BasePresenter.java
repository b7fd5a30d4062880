/*
 * Declares the one callback a presenter gets when the app exits.
 */
package com.lordanor.wkb.presenter;

public interface BasePresenter {
    void onAppExit();
}
