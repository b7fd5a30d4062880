/*
 * Receives model-loading callbacks and ignores them: each of its five methods has an empty body.
 */
package net.calritix.widgets.planet;

import app.core.render.model.SceneNode;
import app.core.render.scene.LoadListener;

/**
 * 模型加载监听器
 * <p/>
 */
public class ModelLoadListener implements LoadListener {
    public void onStart() {

    }

    public void onLoadComplete() {

    }

    public void onLoadError(Exception e) {

    }

    @Override
    public void onProgress(String label) {

    }

    @Override
    public void onLoad(SceneNode group) {

    }
}
