package app.core.render.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.render.scene.Scene;
import app.core.render.touch.TouchController;
import app.core.util.event.WidgetListener;

/**
 * The OpenGL ES 2 surface that shows a Scene. Touches go to the touch controller once one is set;
 * surface events go to the listeners on the main thread. It draws only when asked to.
 */
public class GLView extends GLSurfaceView {

    private final ModelRenderer renderer;
    private final List<WidgetListener> listeners = new CopyOnWriteArrayList<>();
    private TouchController touchController;

    /**
     * backgroundColor is red, green, blue and alpha from 0 to 1.
     */
    public GLView(Context context, float[] backgroundColor, Scene scene) {
        super(context);
        setEGLContextClientVersion(2);
        renderer = new ModelRenderer(this, backgroundColor, scene);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public ModelRenderer getModelRenderer() {
        return renderer;
    }

    public void addListener(WidgetListener listener) {
        listeners.add(listener);
    }

    public void setTouchController(TouchController touchController) {
        this.touchController = touchController;
    }

    void fireEvent(final EventObject event) {
        post(new Runnable() {
            @Override
            public void run() {
                for (WidgetListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchController != null) {
            boolean handled = touchController.onTouchEvent(event);
            requestRender();
            return handled;
        }
        return super.onTouchEvent(event);
    }
}
