/*
 * Parses an OBJ stream line by line into per-object Builders, which gather flattened triangle data
 * and become SceneNodes. The loader then attaches a texture to each node and reports progress and
 * each finished node to the LoadListener. Vertex, texture and normal lists are shared by all
 * objects, because OBJ indices count across the whole file. Loading runs on the calling thread at
 * the requested priority, and any read or parse error yields an empty list.
 */
package app.core.render.scene.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.core.render.model.SceneNode;
import app.core.render.scene.LoadListener;
import app.core.util.url.UrlRegistry;

/**
 * Reads a Wavefront OBJ model (v, vt, vn and f lines; each o or g line starts a new object;
 * polygons are split into triangles). An object named N takes the picture registered as N.jpg or
 * N.png in UrlRegistry as its texture.
 */
public class ModelLoader {

    private final int priority;
    private final LoadListener listener;

    /**
     * priority is the thread priority (1 to 10) the loading runs at.
     */
    public ModelLoader(int priority, LoadListener listener) {
        this.priority = priority;
        this.listener = listener;
    }

    /**
     * The objects of the model; an empty list when it cannot be read.
     */
    public List<SceneNode> load(URI uri) {
        Thread thread = Thread.currentThread();
        int oldPriority = thread.getPriority();
        // Clamped into 1 to 10 so an out-of-range value cannot make setPriority throw; the finally
        // block restores the old priority.
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        List<SceneNode> nodes = new ArrayList<>();
        try {
            listener.onProgress("Loading " + uri);
            InputStream in = uri.toURL().openStream();
            try {
                parse(new BufferedReader(new InputStreamReader(in, "UTF-8")), nodes);
            } finally {
                in.close();
            }
            // Textures are looked up only after the whole file is parsed. If one lookup throws,
            // earlier nodes have already gone to onLoad, yet the list returned is cleared.
            for (SceneNode node : nodes) {
                node.setTexture(findTexture(node.getName()));
                listener.onLoad(node);
            }
            listener.onProgress("Loaded " + nodes.size() + " objects");
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            nodes.clear();
            listener.onProgress("Failed: " + e.getMessage());
        } finally {
            thread.setPriority(oldPriority);
        }
        return nodes;
    }

    private static Bitmap findTexture(String name) throws IOException {
        // The .jpg name is tried first and the first registered name is decoded; if that decode
        // fails, the result is null and .png is not tried.
        for (String suffix : new String[]{".jpg", ".png"}) {
            Uri uri = UrlRegistry.get(name + suffix);
            if (uri != null) {
                InputStream in = new URL(uri.toString()).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        }
        return null;
    }

    private void parse(BufferedReader reader, List<SceneNode> nodes) throws IOException {
        List<float[]> v = new ArrayList<>();
        List<float[]> vt = new ArrayList<>();
        List<float[]> vn = new ArrayList<>();
        // Faces that come before any o or g line go into an object called model.
        Builder current = new Builder("model");
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            switch (parts[0]) {
                case "v":
                    v.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    break;
                case "vt":
                    vt.add(new float[]{Float.parseFloat(parts[1]), parts.length > 2 ? Float.parseFloat(parts[2]) : 0});
                    break;
                case "vn":
                    vn.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    break;
                case "o":
                case "g":
                    // An object with no faces, such as an o line directly followed by a g line, is
                    // dropped.
                    if (!current.isEmpty()) {
                        nodes.add(current.build());
                    }
                    // Only the first word after o or g becomes the name.
                    current = new Builder(parts.length > 1 ? parts[1] : "model");
                    break;
                case "f":
                    // Fan triangulation from the first corner: f 1 2 3 4 gives the triangles
                    // (1,2,3) and (1,3,4).
                    for (int i = 2; i + 1 < parts.length; i++) {
                        current.triangle(parts[1], parts[i], parts[i + 1], v, vt, vn);
                    }
                    break;
                default:
                    break;
            }
        }
        if (!current.isEmpty()) {
            nodes.add(current.build());
        }
    }

    private static class Builder {
        private final String name;
        private final List<Float> positions = new ArrayList<>();
        private final List<Float> normals = new ArrayList<>();
        private final List<Float> texCoords = new ArrayList<>();
        /**
         * Cleared by any corner that has no texture coordinates, after which the whole object is
         * built without texture coordinates.
         */
        private boolean textured = true;

        Builder(String name) {
            this.name = name;
        }

        boolean isEmpty() {
            return positions.isEmpty();
        }

        void triangle(String a, String b, String c, List<float[]> v, List<float[]> vt, List<float[]> vn) {
            // The -1 limit keeps empty fields, so 1//3 splits into 1, an empty field and 3, and
            // the empty middle counts as no texture coordinate.
            String[][] corners = {a.split("/", -1), b.split("/", -1), c.split("/", -1)};
            float[][] p = new float[3][];
            for (int i = 0; i < 3; i++) {
                p[i] = get(v, corners[i][0]);
            }
            // face normal for corners that carry none
            float ux = p[1][0] - p[0][0], uy = p[1][1] - p[0][1], uz = p[1][2] - p[0][2];
            float wx = p[2][0] - p[0][0], wy = p[2][1] - p[0][1], wz = p[2][2] - p[0][2];
            // Cross product of the edges from p0 to p1 and from p0 to p2, so it points toward the
            // side from which the corners run counter-clockwise.
            float[] face = {uy * wz - uz * wy, uz * wx - ux * wz, ux * wy - uy * wx};
            for (int i = 0; i < 3; i++) {
                add(positions, p[i]);
                String[] corner = corners[i];
                add(normals, corner.length > 2 && !corner[2].isEmpty() ? get(vn, corner[2]) : face);
                if (corner.length > 1 && !corner[1].isEmpty()) {
                    float[] uv = get(vt, corner[1]);
                    // OBJ counts v from the bottom, GL textures from the top
                    texCoords.add(uv[0]);
                    texCoords.add(1 - uv[1]);
                } else {
                    textured = false;
                }
            }
        }

        private static float[] get(List<float[]> list, String index) {
            int i = Integer.parseInt(index);
            // OBJ indices start at 1, and negative ones count back from the end: with 5 entries, 2
            // maps to list index 1 and -1 maps to index 4.
            return list.get(i > 0 ? i - 1 : list.size() + i);
        }

        private static void add(List<Float> out, float[] values) {
            for (float value : values) {
                out.add(value);
            }
        }

        private static float[] array(List<Float> list) {
            float[] out = new float[list.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = list.get(i);
            }
            return out;
        }

        SceneNode build() {
            // Positions and normals hold three floats per corner, so they stay aligned; texture
            // coordinates are passed only when every corner had them.
            return new SceneNode(name, array(positions), array(normals), textured ? array(texCoords) : null);
        }
    }
}
