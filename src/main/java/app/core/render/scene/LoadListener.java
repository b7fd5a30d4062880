package app.core.render.scene;

import app.core.render.model.SceneNode;

/**
 * Progress of a model load.
 */
public interface LoadListener {
    void onProgress(String label);

    void onLoad(SceneNode node);
}
