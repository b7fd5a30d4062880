/*
 * Holds the camera and the object list, and turns every object together on one-finger drags.
 * setObjects, loadModel and select change node state and then ask the attached view for a new
 * frame. Before attach, those requests are dropped and drags are ignored.
 */
package app.core.render.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.render.camera.Camera;
import app.core.render.model.SceneNode;
import app.core.render.touch.TouchEvent;
import app.core.render.view.GLView;
import app.core.util.event.WidgetListener;

/**
 * The objects on show and the camera looking at them. Dragging turns the objects.
 */
public class Scene implements WidgetListener {

    private final Camera camera = new Camera();
    /**
     * Copy-on-write, so loops over it see a fixed snapshot while another thread replaces or reads
     * the contents.
     */
    private final List<SceneNode> objects = new CopyOnWriteArrayList<>();
    private GLView view;

    public void attach(GLView view) {
        this.view = view;
    }

    public Camera getCamera() {
        return camera;
    }

    public List<SceneNode> getObjects() {
        return objects;
    }

    public void setObjects(List<SceneNode> nodes) {
        objects.clear();
        if (nodes != null) {
            objects.addAll(nodes);
        }
        redraw();
    }

    /**
     * Puts the picture at textureUri on the named object, or on every object when name is null.
     */
    public void loadModel(String name, Uri textureUri) throws IOException {
        // java.net.URL accepts only protocols it knows, so a scheme such as content fails here
        // with a MalformedURLException, which is an IOException.
        InputStream in = new URL(textureUri.toString()).openStream();
        Bitmap texture;
        try {
            texture = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode, so the load fails before any node
        // is touched.
        if (texture == null) {
            throw new IOException("not a picture: " + textureUri);
        }
        for (SceneNode node : objects) {
            if (name == null || name.equals(node.getName())) {
                // Every matching node gets the same Bitmap, and each call raises that node's
                // texture version.
                node.setTexture(texture);
            }
        }
        redraw();
    }

    /**
     * Marks one object as picked, or none for null.
     */
    public void select(SceneNode picked) {
        for (SceneNode node : objects) {
            // Nodes are compared by identity, so a node that is not in the list clears every
            // selection, just as null does.
            node.setSelected(node == picked);
        }
        redraw();
    }

    @Override
    public boolean onEvent(EventObject event) {
        if (!(event instanceof TouchEvent) || ((TouchEvent) event).getType() != TouchEvent.Type.MOVE || view == null) {
            return false;
        }
        TouchEvent touch = (TouchEvent) event;
        // a drag across the whole view turns the objects half a turn
        float degreesY = touch.getDx() * 180f / Math.max(1, view.getWidth());
        // A drag of 540 px on a 1080 px wide view gives 90 degrees about y.
        float degreesX = touch.getDy() * 180f / Math.max(1, view.getHeight());
        for (SceneNode node : new ArrayList<>(objects)) {
            node.rotate(degreesX, degreesY);
        }
        redraw();
        return true;
    }

    private void redraw() {
        if (view != null) {
            view.requestRender();
        }
    }
}
