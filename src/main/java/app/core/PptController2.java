/*
 * Fronts three presentation renderers behind one API and routes each call by the current type: a
 * PdfPageRenderer for IMAGEPDF, a PptController for ANIMPDF and an OnlinePPTView for ONLINEPDF.
 * openPdf, openAnimation and startOnline switch the type and create their renderer on first use,
 * then reuse it. The PDF renderer receives viewState at creation, so offsets written by
 * updateViewState are visible to it. Calls that do not apply to the current type do nothing or
 * return null, and getters such as getWebView, getImageView and getFile need their renderer to
 * have been created.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileNotFoundException;

import wkb.core2.export.ReadyStateChangeListener;
import wkb.core2.export.Type;
import wkb.core.listener.OnJsCompleteListener;
import wkb.core2.view.MovableFrameLayout;
import wkb.core2.view.OnlinePPTView;

public class PptController2 {

    private MovableFrameLayout container;
    private Type type = Type.IMAGEPDF;
    private PptController animRenderer;
    private PdfPageRenderer imageRenderer;
    private OnlinePPTView onlineView;
    private ReadyStateChangeListener stateListener;
    /**
     * Shared with the PDF renderer when it is created; this class writes only offsetX and offsetY.
     */
    public ViewState viewState ;
    public class ViewState{
    	public int sourceWidth;
    	public int sourceHeight;
    	public double aspectRatio;
    	public int pageCount;
    	public int offsetX;
    	public int offsetY;
    }

    public PptController2(MovableFrameLayout container){
        this.container = container;
        viewState = new ViewState();
    }

    public Bitmap renderPage(int page, final Bitmap.Config internalConfig) {
        if(type == Type.IMAGEPDF){
            return imageRenderer.getBitmap(page,internalConfig);
        }else{
            return null;
        }
    }

    public WebView getWebView(){
        return animRenderer.getWebView();
    }

    /**
     * Page jumps are split by type: gotoPage serves IMAGEPDF only, while toPage serves the
     * animated and online types.
     */
    public void gotoPage(int page){
        if(type == Type.IMAGEPDF){
            imageRenderer.showPage(page);
        }
    }
    /**
     * 更新视图状态
     */
    public void updateViewState(int offsetX, int offsetY, int deviceWidth, int deviceHeight){
    	viewState.offsetX = offsetX;
    	viewState.offsetY = offsetY;
    	imageRenderer.setImageLayout(offsetX,offsetY,deviceWidth,deviceHeight);
    }

    public void toPage(int page, OnJsCompleteListener javascriptCallback) {
        if(Type.ANIMPDF == type){
            animRenderer.toPage(page, javascriptCallback);
        }else if(Type.ONLINEPDF == type){
            onlineView.toPage(page, javascriptCallback);
        }
    }

    public void transform(Matrix matrix,boolean constrained) {
        // The renderer gets a copy, so the caller's matrix keeps its values whatever the renderer
        // does with it. The final branch expects ONLINEPDF with onlineView already created by
        // startOnline.
        Matrix copy = new Matrix();
        copy.set(matrix);
        if(type == Type.IMAGEPDF){
            imageRenderer.applyMatrix(copy, constrained);
        }else if(type == Type.ANIMPDF){
            animRenderer.translateView(copy, constrained);
        }else{
            onlineView.translate(copy, constrained);
        }
    }

    public void openPdf(File file) throws FileNotFoundException {
        type = Type.IMAGEPDF;
        if(imageRenderer == null) {
            imageRenderer = new PdfPageRenderer(container.getContext(), viewState);
        }
        imageRenderer.open(file);
    }

    /**
     * Read only when the animation or online renderer is created, so it must be set before the
     * first openAnimation or startOnline to reach them.
     */
    public void setStateListener(ReadyStateChangeListener listener){
        this.stateListener = listener;
    }

    public void nextStep(OnJsCompleteListener javascriptCallback) {
        if(Type.ANIMPDF == type){
            animRenderer.nextPage(javascriptCallback);
        }else if(Type.ONLINEPDF == type){
            onlineView.nextStep(javascriptCallback);
        }
    }

    public void openAnimation(String jsonUrl,String path) {
        type = Type.ANIMPDF;
        if(animRenderer == null) {
            animRenderer = new PptController(container);
            animRenderer.setReadyListener(stateListener);
        }
        animRenderer.load(jsonUrl,path);
    }

    public ImageView getImageView(){
        return imageRenderer.getImageView();
    }

    public void preStep(OnJsCompleteListener javascriptCallback) {
        if(Type.ANIMPDF == type){
            animRenderer.prevPage(javascriptCallback);
        }else if(Type.ONLINEPDF == type){
            onlineView.preStep(javascriptCallback);
        }
    }

    public OnlinePPTView getOnlineView(){
        return onlineView;
    }

    /**
     * Outside ANIMPDF, an online view still held, for example after openPdf following startOnline,
     * supplies the id.
     */
    public String getResourceId(){
        if(type == Type.ANIMPDF){
            return animRenderer.getUrl();
        }else if(onlineView != null){//在线播放模式
            return onlineView.getRseourceId();
        }
        return null;
    }

    public File getFile(){
        return imageRenderer.getFile();
    }

    /**
     * The PDF and animation renderers are closed or cleared but kept for reuse; the online view is
     * reset and dropped, so the next startOnline builds a new one.
     */
    public void release() {
        if(imageRenderer!=null) {
            imageRenderer.close();
        }
        if(animRenderer!=null) {
            animRenderer.clear();
        }
        if(onlineView!=null) {
            onlineView.reset();
            onlineView = null;
        }
        type = Type.IMAGEPDF;
    }

    public Type getType() {
        return type;
    }

    public void startOnline(long l, String serverURL, String powerpoint) {
        type = Type.ONLINEPDF;
        if(onlineView == null) {
            onlineView = new OnlinePPTView(container);
            onlineView.setReadyStateChangeListener(stateListener);
        }
        // The view goes in at child index 0, beneath the container's other children, with a
        // centred 10 by 10 pixel size; the parent check keeps repeat starts from adding it twice,
        // which Android rejects for a view that already has a parent.
        FrameLayout.LayoutParams lm = new FrameLayout.LayoutParams(10,10);
        lm.gravity = Gravity.CENTER;
        if(onlineView.getParent() == null) {
            container.addView(onlineView,0,lm);
        }
        onlineView.init( l, serverURL, powerpoint);
    }
}
