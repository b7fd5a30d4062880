/*
 * Wraps an AnimPPTView that shows a slide deck in a WebView inside the given layout. Each page and
 * step command waits for its JavaScript completion callback and then asks the view for the current
 * page, so the caller's listener receives that query's result rather than the result of the
 * navigation itself. The last path loaded is kept for getUrl.
 */
package app.core;

import android.graphics.Matrix;

import com.tencent.smtt.sdk.WebView;

import wkb.core2.export.ReadyStateChangeListener;
import wkb.core.listener.OnJsCompleteListener;
import wkb.core2.view.AnimPPTView;
import wkb.core2.view.MovableFrameLayout;

public class PptController {

    private AnimPPTView pptView;
    private String currentUrl;

    public PptController(MovableFrameLayout layout) {
        pptView = new AnimPPTView(layout);
    }

    public WebView getWebView() {
        return pptView.getWebView();
    }

    /**
     * The caller's listener is called from getCurrPage after the move finishes, not from toPage.
     */
    public void toPage(int page, final OnJsCompleteListener listener) {
        pptView.toPage(page, new OnJsCompleteListener() {
            @Override
            public void onJsComplete(int id) {
                pptView.getCurrPage(listener);
            }
        });
    }

    public void translateView(Matrix matrix, boolean b) {
        pptView.translate(matrix, b);
    }

    /**
     * The view is initialised again before every load.
     */
    public void load(String path, String parent) {
        pptView.init();
        currentUrl = path;
        pptView.load(path,parent);
    }

    public void setReadyListener(ReadyStateChangeListener listener) {
        pptView.setReadyStateChangeListener(listener);
    }

    public void nextPage(final OnJsCompleteListener listener) {
        pptView.nextStep(new OnJsCompleteListener() {
            @Override
            public void onJsComplete(int id) {
                pptView.getCurrPage(listener);
            }
        });
    }

    public String getUrl(){
        return currentUrl;
    }

    public void prevPage(final OnJsCompleteListener listener) {
        pptView.preStep(new OnJsCompleteListener() {
            @Override
            public void onJsComplete(int id) {
                pptView.getCurrPage(listener);
            }
        });
    }

    /**
     * Loads empty strings and hides the view. currentUrl is not cleared, so getUrl still returns
     * the last path.
     */
    public void clear() {
        pptView.load("","");
        pptView.hide();
    }



}
