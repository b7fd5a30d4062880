/*
 * Callback pair a listener implements to step to the next or previous page.
 */
package com.lordanor.wkb.ui6.callback;

public interface PageNavListener {
    void onNext();

    void onPrevious();
}
