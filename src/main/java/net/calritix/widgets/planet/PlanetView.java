/*
 * Full-screen widget showing a 3D planet: it registers model assets under URL keys, builds a GL
 * view with touch, collision and camera controllers, loads the earth model on a background thread
 * and passes it to the scene on the thread that built the view. Controller overlays texture
 * choices, and each choice comes back through onTextureChange to load another asset. initialize
 * must run for anything beyond the asset registration done in the constructor.
 */
package net.calritix.widgets.planet;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core.render.camera.CameraController;
import app.core.render.collision.CollisionController;
import app.core.render.model.SceneNode;
import app.core.render.scene.Scene;
import app.core.render.scene.loader.ModelLoader;
import app.core.render.touch.TouchController;
import app.core.render.view.GLView;
import app.core.render.view.RenderEvent;
import app.core.util.event.WidgetListener;
import app.core.util.url.AssetStreamHandlerFactory;
import app.core.util.url.UrlRegistry;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.EventObject;
import java.util.List;

import net.calritix.widgets.Widget;
import net.calritix.widgets.WidgetParams;

/**
 * 行星模型显示器
 * <p/>
 */
public class PlanetView extends Widget implements WidgetListener, Controller.OperationListener {
    /** 模型路径 */
    private static final String modelsPath;

    static {
        // The static block runs once per class load; Java allows one URL stream handler factory
        // per JVM, and a second setURLStreamHandlerFactory call throws an Error.
        modelsPath = "android://app.example/assets/models/";
        // 注册 URL 流处理器工厂
        URL.setURLStreamHandlerFactory(new AssetStreamHandlerFactory());
    }

    /** 渲染模型用的背景色 */
    private float[] backgroundColor = new float[]{0f, 0.1f, 0.2f, 0f};
    private GLView gLView;
    private Scene scene;
    private CollisionController collisionController;
    private TouchController touchController;
    private CameraController cameraController;
    private Controller controller;
    private Context context;
    /**
     * The handler is bound to the constructing thread's looper; the loader thread stores its
     * result in object3DDataList and then signals, so the scene receives the nodes on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            scene.setObjects(object3DDataList);
            return false;
        }
    });
    private List<SceneNode> object3DDataList;

    public PlanetView(Context context) {
        this(context, null);
    }

    public PlanetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        UrlRegistry.init(context);
        setBackgroundColor(0);
        initRes();
    }

    private void initController() {
        controller = new Controller();
        controller.initialize(this);
    }

    /**
     * 初始3D化模型显示器
     */
    private void initModelViewer() {
        // Each step has its own try; a failure is printed and ends the setup, so later steps,
        // which use objects made by earlier ones, do not run.
        scene = new Scene();
        // GLView
        try {
            gLView = new GLView(getContext(), backgroundColor, scene);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(gLView, params);
            gLView.addListener(this);
            scene.attach(gLView);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // TouchController
        try {
            touchController = new TouchController();
            touchController.addListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // CollisionController
        try {
            collisionController = new CollisionController(gLView, scene);
            collisionController.setScene(scene);
            // Touch events are shared with collision detection and the scene, and further down
            // with the camera controller.
            touchController.addListener(collisionController);
            touchController.addListener(scene);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // CameraController
        try {
            cameraController = new CameraController(scene.getCamera());
            gLView.getModelRenderer().setCamera(cameraController);
            touchController.addListener(cameraController);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlRegistry.init(context);
                // 加载模型
                ModelLoader loader = new ModelLoader(6, new ModelLoadListener());
                // Only earth.obj is loaded at start; other textures arrive through
                // onTextureChange.
                URI uri = URI.create(modelsPath + "earth.obj");
                object3DDataList = loader.load(uri);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initRes() {
        // 注册模型
        try {
            for (String name : context.getAssets().list("models")) {
                UrlRegistry.register("/models/" + name, Uri.parse("android://" + context.getPackageName() + "/assets/models/" + name));
                UrlRegistry.register(name, Uri.parse("android://" + context.getPackageName() + "/assets/models/" + name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize(WidgetParams params) {
        // 设置参数和布局。
        params.fullscreen = true;
        setLayout(params);
        // init model viewer
        initModelViewer();
        // init controller
        initController();
    }

    @Override
    public void translate(Matrix matrix) {

    }

    @Override
    public void cleverLayout(WidgetParams params) {

    }

    @Override
    public boolean onEvent(EventObject event) {
        if (event instanceof RenderEvent.SurfaceEvent) {
            RenderEvent.SurfaceEvent surfaceEvent = (RenderEvent.SurfaceEvent) event;
            // Only a surface size change is handled: the touch controller gets the new size and is
            // attached to the GL view; every event returns true.
            if (surfaceEvent.getType() == RenderEvent.SurfaceEvent.Type.SURFACE_CHANGED) {
                touchController.setSize(surfaceEvent.getWidth(), surfaceEvent.getHeight());
                gLView.setTouchController(touchController);
            }
        }
        return true;
    }

    @Override
    public void endSignal() {

    }

    @Override
    public void onTextureChange(String texture) {
        try {
            // Texture file names are resolved against the models asset path and loaded into the
            // scene with a null first argument; an IOException is only printed.
            scene.loadModel(null, Uri.parse(modelsPath + texture));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
