/*
 * AnimPPTView passes the parsed page from getCurrPage and 0 from its other calls.
 */
package wkb.core.listener;

public interface OnJsCompleteListener {
    void onJsComplete(int currPage);
}
