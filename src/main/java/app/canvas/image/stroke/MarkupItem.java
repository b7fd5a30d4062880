/*
 * Holds one markup element on the canvas, picked by an integer type code, and converts it to and
 * from JSON. fromJson sends a version without a dot to parseByType and reads older keyed formats
 * itself. Both readers fill the color, stroke, point or segment list, text and image fields for
 * the code, and the newer one builds a Matrix from a stored rect and rotation. toJson writes the
 * newer format back, mapping the source size through that matrix to a rect and saving any bitmap
 * into the document folder. Image names read from JSON pass checkInDir before any load, and
 * fromJson appends to the point lists, so it expects a fresh item.
 */
package app.canvas.image.stroke;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.editbar.BitmapLoader;
import app.editbar.BitmapUtils;
import app.editbar.DateUtils;
import app.editbar.DisplayUtils;
import app.editbar.MatrixUtils;
import app.model2.ElementTypeMap;

/**
 * 所有的元素
 */
public class MarkupItem {


    /**
     * Integer code that picks which fields are read, written and kept; it must be set with setType
     * before fromJson or toJson, since both switch on it.
     */
    private int type;

    // #类型(文字)
    private String text;
    /**
     * For code 300001 this is the source image size in pixels, set by buildMatrixForSize; for
     * 300003 it is the width and height of the text rect. toJson maps (0,0)-(width,height) through
     * the matrix to rebuild the rect.
     */
    private float width;
    private float height;
    /**
     * Top-left of the text rect for code 300003, set by buildMatrixForRect or the legacy dx and dy
     * keys.
     */
    private float left;
    private float top;
    private float textSize;
    /**
     * File reference kept as given for images stored with filetype 2; such items have no bitmap,
     * which is how toJson chooses filetype 2 again.
     */
    private String filePath;

    //#手写类型,颜色和高度
    private int color;
    /**
     * Held in the unit pxToDp returns; toJson converts it back with dpToPx, while the legacy
     * reader stores pen-width unconverted.
     */
    private float strokeWidth;
    /**
     * Read and written only for codes 200010 and 200026; stays 0 when the JSON lacks it.
     */
    private float step;


    //#记录type为图片的时候使用
    private String imageType;

    private int style; //Style.STROKE = 0;  Style.FILL = 1; Style.FILL_AND_STROKE = 2;

    //#原来记录图片的状态
    private Matrix matrix;

    //#记录手写画的所有顶点位置
    private List<PointF> points = new ArrayList<>();

    //#记录手写画的所有bezer子曲线
    private List<BezierSegment> segments = new ArrayList<>();

    /**
     * Loaded image for code 300001 with filetype 1, null otherwise; whether it is set decides the
     * filetype toJson writes.
     */
    private Bitmap bitmap;






    /**
     * Builds the stored rect as [x1, y1, x2, y2]: the corners (0,0) and (width,height) are mapped
     * through the item matrix, then rotated once more about their midpoint by the angle
     * MatrixUtils reads from that matrix. The local matrix shadows the field, so this.matrix is
     * named where the field is meant. Example: a field matrix of scale 2 then translate (10,20)
     * with no rotation maps width 100, height 50 to [10, 20, 210, 120]. Needs a non-null field
     * matrix.
     */
    private JSONArray rectToJson(int width, int height) {
        float[] dst = new float[4];
        float[] src = {0, 0, width, height};
        // mapPoints treats the four floats as two x,y pairs, so dst holds both mapped corners.
        matrix.mapPoints(dst, src);
        Matrix matrix = new Matrix();
        float centerX = dst[0] + (dst[2] - dst[0]) / 2;
        float centerY = dst[1] + (dst[3] - dst[1]) / 2;
        float rotation = MatrixUtils.getRotation(this.matrix);
        matrix.postRotate(rotation, centerX, centerY);
        matrix.mapPoints(dst, dst);
        JSONArray rect = new JSONArray();
        try {
            rect.put(dst[0]);
            rect.put(dst[1]);
            rect.put(dst[2]);
            rect.put(dst[3]);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return rect;
    }


    /**
     * Records the source size, then scales it onto the rect, moves it to the rect's top-left and
     * rotates about the rect center. Example: a 200x100 image with rect (10,20,410,220) gives
     * scale 2 by 2, translate (10,20) and rotation about (210,120).
     */
    private Matrix buildMatrixForSize(int srcWidth, int srcHeight, RectF rect, float rotation) {
        // The fields must be set before the scale is computed, since the divisions use this.width
        // and this.height; the locals below shadow them.
        this.width = srcWidth;
        this.height = srcHeight;
        float left = rect.left;
        float top = rect.top;
        float width = rect.right - left;
        float height = rect.bottom - top;
        float scaleX = width / this.width;
        float scaleY = height / this.height;
        Matrix matrix = new Matrix();
        // The post calls apply in order, scale then translate then rotate, so the rotation pivot
        // is in canvas coordinates.
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(left, top);
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        return matrix;
    }


    /**
     * Records the rect in left, top, width and height. The scale factors then reduce to 1 for any
     * rect with non-zero size, so the result is a translation to the rect's top-left followed by
     * the rotation about its center.
     */
    private Matrix buildMatrixForRect(RectF rect, float rotation) {
        this.left = rect.left;
        this.top = rect.top;
        this.width = rect.width();
        this.height = rect.height();
        float scaleX = (rect.right - this.left) / this.width;
        float scaleY = (rect.bottom - this.top) / this.height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(this.left, this.top);
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        return matrix;
    }

    /**
     * Throws unless the name, both raw and Uri-decoded, resolves inside the directory the caller
     * will join it to. Callers concatenate dirPath and name without a separator, so the base is
     * the parent of dirPath plus a dummy letter: "/a/b/" gives "/a/b" while "/a/b" gives "/a",
     * matching where "/a/bimg" lands. Both sides are canonicalised, so ".." and links are resolved
     * before comparing.
     */
    private static void checkInDir(String dirPath, String name) throws JSONException {
        // A null dirPath is treated as empty, like the string join the callers do.
        String dir = dirPath == null ? "" : dirPath;
        try {
            File parent = new File(dir + "x").getParentFile();
            // No parent, as with an empty or bare dirPath, means a relative name, so the current
            // directory is the base.
            File base = (parent == null ? new File(".") : parent).getCanonicalFile();
            // Ending the prefix with a separator keeps a sibling such as /a/bc from matching base
            // /a/b; a root path already ends with one.
            String prefix = base.getPath().endsWith(File.separator)
                    ? base.getPath() : base.getPath() + File.separator;
            for (String n : new String[]{name, Uri.decode(name)}) {
                String target = new File(dir + n).getCanonicalPath();
                if (!target.startsWith(prefix)) {
                    throw new JSONException("image file outside document folder: " + name);
                }
            }
        } catch (IOException e) {
            // Canonicalisation errors become JSONException so callers handle a single failure
            // type.
            throw new JSONException("invalid image file: " + name);
        }
    }

    /**
     * Reads [left, top, right, bottom] into a RectF; a short or non-numeric array prints the trace
     * and returns null.
     */
    private RectF parseRect(JSONArray rect) {
        try {
            RectF rectF = new RectF();
            rectF.left = (float) rect.getDouble(0);
            rectF.top = (float) rect.getDouble(1);
            rectF.right = (float) rect.getDouble(2);
            rectF.bottom = (float) rect.getDouble(3);
            return rectF;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reader for the newer format: colors are strings parsed by Color.parseColor, widths go
     * through pxToDp, and points are arrays. A missing required key throws JSONException and
     * leaves fields read before it already set.
     */
    private void parseByType(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        switch (type) {
            case 100004:
                color = Color.parseColor(jsonObject.getString("color"));
                strokeWidth = DisplayUtils.pxToDp(((float) jsonObject.getDouble("width")));
                style = jsonObject.getInt("style");
                JSONArray points0 = jsonObject.getJSONArray("points");
                // Each entry is five numbers, x1, y1, x2, y2 and width, in the same order toJson
                // writes.
                for (int i = 0; i < points0.length(); i++) {
                    JSONArray dot = points0.getJSONArray(i);
                    float x1 = (float) dot.getDouble(0);
                    float y1 = (float) dot.getDouble(1);
                    float x2 = (float) dot.getDouble(2);
                    float y2 = (float) dot.getDouble(3);
                    float width = (float) dot.getDouble(4);
                    addSegment(x1, y1, x2, y2, width);
                }
                break;
            case 100002:
            case 100003:
            case 100005:
            case 200001:
            case 200002:
            case 200006:
            case 200009:
            case 200015:
            case 200016:
            case 200017:
            case 200022:
            case 200023:
            case 200027:
            case 200028:
            case 200029:
            case 200030:
            case 200031:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202001:
            case 202002:
            case 202003:
            case 202004:
                // Open point lists: every [x, y] pair is appended as written.
                color = Color.parseColor(jsonObject.getString("color"));
                strokeWidth = DisplayUtils.pxToDp(((float) jsonObject.getDouble("width")));
                style = jsonObject.getInt("style");
                JSONArray points1 = jsonObject.getJSONArray("points");
                for (int i = 0; i < points1.length(); i++) {
                    JSONArray dot = points1.getJSONArray(i);
                    points.add(new PointF((float) dot.getDouble(0), (float) dot.getDouble(1)));
                }
                break;
            case 200003:
            case 200004:
            case 200005:
            case 200007:
            case 200008:
            case 200011:
            case 200012:
            case 200013:
            case 200014:
            case 200019:
            case 200020:
            case 200021:
            case 200025:
                color = Color.parseColor(jsonObject.getString("color"));
                strokeWidth = DisplayUtils.pxToDp(((float) jsonObject.getDouble("width")));
                style = jsonObject.getInt("style");
                JSONArray points2 = jsonObject.getJSONArray("points");
                // toJson repeats the first point at the end; that copy is not kept in memory.
                int count2 = points2.length();
                // Only an exact match of both coordinates drops the last pair. Example:
                // [[0,0],[10,0],[10,10],[0,0]] keeps three points; with a single pair nothing is
                // compared.
                if (count2 > 1) {
                    JSONArray first = points2.getJSONArray(0);
                    JSONArray last = points2.getJSONArray(count2 - 1);
                    if (first.getDouble(0) == last.getDouble(0) && first.getDouble(1) == last.getDouble(1)) {
                        count2--;
                    }
                }
                for (int i = 0; i < count2; i++) {
                    JSONArray dot = points2.getJSONArray(i);
                    points.add(new PointF((float) dot.getDouble(0), (float) dot.getDouble(1)));
                }
                break;
            case 200010:
            case 200026:
                color = Color.parseColor(jsonObject.getString("color"));
                strokeWidth = DisplayUtils.pxToDp(((float) jsonObject.getDouble("width")));
                style = jsonObject.getInt("style");
                // optDouble leaves step at 0 when the key is absent.
                step = (float) jsonObject.optDouble("step", 0);
                JSONArray points3 = jsonObject.getJSONArray("points");
                for (int i = 0; i < points3.length(); i++) {
                    JSONArray dot = points3.getJSONArray(i);
                    points.add(new PointF((float) dot.getDouble(0), (float) dot.getDouble(1)));
                }
                break;
            case 200024:
                color = Color.parseColor(jsonObject.getString("color"));
                strokeWidth = DisplayUtils.pxToDp(((float) jsonObject.getDouble("width")));
                style = jsonObject.getInt("style");
                // Only the string "1" sets circle; any other string clears it, and a missing key
                // throws.
                circle = "1".equals(jsonObject.getString("circle"));
                JSONArray points4 = jsonObject.getJSONArray("points");
                for (int i = 0; i < points4.length(); i++) {
                    JSONArray dot = points4.getJSONArray(i);
                    points.add(new PointF((float) dot.getDouble(0), (float) dot.getDouble(1)));
                }
                break;
            case 300003:
                text = jsonObject.getString("text");
                textSize = (float) jsonObject.getDouble("fontsize");
                color = Color.parseColor(jsonObject.getString("color"));
                JSONArray rect = jsonObject.getJSONArray("rect");
                float rotation = 0;
                // Rotation is optional for text and defaults to 0.
                if (jsonObject.has("rotation")) {
                    rotation = (float) jsonObject.getDouble("rotation");
                }
                matrix = buildMatrixForRect(parseRect(rect), rotation);
                break;
            case 300001:
                // filetype defaults to 1 when absent; values other than 1 and 2 load nothing and
                // leave the size at 0.
                int filetype = 1;
                if (jsonObject.has("filetype")) {
                    filetype = jsonObject.getInt("filetype");
                }
                // size of the source image; stays 0 for an unknown file type
                int imageWidth = 0;
                int imageHeight = 0;
                if (filetype == 1) {
                    String imgName = jsonObject.getString("file");
                    if (jsonObject.has("imagetype")) {
                        imageType = jsonObject.getString("imagetype");
                    }
                    // The check must run before the URI is built and loaded, so a name that leaves
                    // the folder throws before any file is opened.
                    checkInDir(dirPath, imgName);
                    fileUri = "file://" + dirPath + imgName;
                    Bitmap bitmap = BitmapLoader.load(
                            ViewHost.INSTANCE.getContext(),
                            Uri.parse(fileUri));
                    setBitmap(bitmap);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                } else if (filetype == 2) {
                    // filetype 2 keeps only the reference and the stated size; no bitmap is
                    // loaded.
                    filePath = jsonObject.getString("file");
                    imageWidth = jsonObject.getInt("width");
                    imageHeight = jsonObject.getInt("height");
                }
                JSONArray rect_ = jsonObject.getJSONArray("rect");
                // Unlike text, images require the rotation key.
                float rotation_ = (float) jsonObject.getDouble("rotation");
                matrix = buildMatrixForSize(imageWidth, imageHeight, parseRect(rect_), rotation_);
                break;
        }
    }



    public PointF getPoint(int index) {
        return points.get(index);
    }

    /**
     * Replaces in place and returns the point it displaced; the index must lie within the list.
     */
    public PointF setPoint(int index, PointF pointF) {
        return points.set(index, pointF);
    }

    public void clearPoints() {
        points.clear();
    }


    public void setLeft(float l) {
        left = l;
    }

    public void addSegment(float x1, float y1, float x2, float y2, float width) {
        BezierSegment segment = new BezierSegment(x1, y1, x2, y2, width);
        segments.add(segment);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Stores the int code that toJson writes; null leaves the old code.
     */
    public void setStyle(Paint.Style style) {
        if (style == Paint.Style.STROKE) {
            this.style = 0;
        }
        if (style == Paint.Style.FILL) {
            this.style = 1;
        }
        if (style == Paint.Style.FILL_AND_STROKE) {
            this.style = 2;
        }
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in this item.
     */
    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    /**
     * Decides the format by version: null, or a version with a dot such as "1.3", is read by the
     * legacy branches here, while one without, such as "2", goes to parseByType. Both append to
     * the current point and segment lists.
     */
    public void fromJson(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        // a version without a dot uses the newer format
        if (version != null && !version.contains(".")) {
            parseByType(jsonObject, dirPath, version);
            return;
        }

        switch (type) {
            case 100004:
                // Legacy colors are stored ints, and widths are taken as stored without
                // conversion.
                color = jsonObject.getInt("pen-color");
                strokeWidth = (float) jsonObject.getDouble("pen-width");
                style = jsonObject.getInt("pen-style");
                JSONArray points1 = jsonObject.getJSONArray("points");
                for (int i = 0; i < points1.length(); i++) {
                    JSONArray dot = points1.getJSONArray(i);
                    addSegment((float) dot.getDouble(0), (float) dot.getDouble(1), (float) dot.getDouble(2), (float) dot.getDouble(3), (float) dot.getDouble(4));
                }
                break;
            case 300001:
                String srcName = jsonObject.getString("src");
                // Same folder check as in the newer format, run before the file is opened.
                checkInDir(dirPath, srcName);
                fileUri = "file://" + dirPath + srcName;
                Bitmap bitmap = BitmapLoader.load(
                        ViewHost.INSTANCE.getContext(),
                        Uri.parse(fileUri));
                setBitmap(bitmap);
                // Only 1.3 stores a matrix; other versions leave the field as it was, and no width
                // or height is read for legacy images.
                if ("1.3".equals(version)) {
                    matrix = MatrixUtils.matrixFromJson(jsonObject.getJSONArray("matrix"));
                }
                break;
            case 300003:
                // Legacy text sits under the path key.
                text = jsonObject.getString("path");
                left = (float) jsonObject.getDouble("dx");
                top = (float) jsonObject.getDouble("dy");
                width = (float) jsonObject.getDouble("width");
                height = (float) jsonObject.getDouble("height");
                textSize = (float) jsonObject.getDouble("text-size");
                color = jsonObject.getInt("pen-color");
                if ("1.3".equals(version)) {
                    matrix = MatrixUtils.matrixFromJson(jsonObject.getJSONArray("matrix"));
                }
                break;
            // Every other code, including all shape codes, reads a point list; version 1.0 also
            // stores a nine-value matrix under accumu-matrix.
            default:

                color = jsonObject.getInt("pen-color");
                strokeWidth = (float) jsonObject.getDouble("pen-width");
                style = jsonObject.getInt("pen-style");
                if ("1.0".equals(version)) {
                    JSONArray matrixValues = jsonObject.getJSONArray("accumu-matrix");
                    // Fewer than nine values leave the remaining entries 0 before setValues.
                    float[] m = new float[9];
                    for (int i = 0; i < matrixValues.length(); i++) {
                        m[i] = (float) matrixValues.getDouble(i);
                    }
                    matrix = new Matrix();
                    matrix.setValues(m);
                }
                JSONArray arrayPoints = jsonObject.getJSONArray("points");
                for (int i = 0; i < arrayPoints.length(); i++) {
                    JSONArray dot = arrayPoints.getJSONArray(i);
                    points.add(new PointF(((float) dot.getDouble(0)), ((float) dot.getDouble(1))));
                }
        }
    }


    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public boolean addPoint(PointF pointF) {
        return points.add(pointF);
    }

    /**
     * Deep-copies points and segments into new objects, so edits to the copy don't move the
     * source. Besides them only type carries over; color, stroke, style, matrix, text and bitmap
     * keep their defaults.
     */
    public MarkupItem copy() {
        MarkupItem item = new MarkupItem();
        List<PointF> points_ = new ArrayList<>();
        for (PointF pointF : points) {
            points_.add(new PointF(pointF.x, pointF.y));
        }
        item.setPoints(points_);

        List<BezierSegment> segments_ = new ArrayList<>();
        for (BezierSegment segment : segments) {
            segments_.add(new BezierSegment(segment.x1, segment.y1, segment.x2, segment.y2, segment.getWidth()));
        }
        item.setSegments(segments_);

        item.setType(this.type);
        return item;
    }

    public void setTop(float top) {
       this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSegments(List<BezierSegment> segments) {
        this.segments = segments;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Writes the newer format, the inverse of parseByType, with the code translated by
     * ElementTypeMap.toLegacyType. Codes not listed give an empty object. For images it may write
     * a file into dirPath, hence the IOException.
     */
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();

        switch (type) {
            case 100004:
                jsonObject.put("color", DateUtils.colorToHex(color));
                // dpToPx undoes the pxToDp applied when reading.
                jsonObject.put("width", DisplayUtils.dpToPx(strokeWidth));
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                JSONArray segments0 = new JSONArray();
                for (BezierSegment segment : segments) {
                    JSONArray dot = new JSONArray();
                    dot.put(segment.x1);
                    dot.put(segment.y1);
                    dot.put(segment.x2);
                    dot.put(segment.y2);
                    dot.put(segment.getWidth());
                    segments0.put(dot);
                }
                jsonObject.put("points", segments0);
                jsonObject.put("style", style);
                break;
            case 200024:
                JSONArray points0 = new JSONArray();
                for (PointF point : points) {
                    JSONArray dot = new JSONArray();
                    dot.put(point.x);
                    dot.put(point.y);
                    points0.put(dot);
                }
                jsonObject.put("points", points0);
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                jsonObject.put("color", DateUtils.colorToHex(color));
                jsonObject.put("width", DisplayUtils.dpToPx(strokeWidth));
                jsonObject.put("style", style);
                jsonObject.put("circle", circle ? "1" : "0");
                break;
            case 200010:
            case 200026:
                JSONArray points4 = new JSONArray();
                for (PointF point : points) {
                    JSONArray dot = new JSONArray();
                    dot.put(point.x);
                    dot.put(point.y);
                    points4.put(dot);
                }
                jsonObject.put("points", points4);
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                jsonObject.put("color", DateUtils.colorToHex(color));
                jsonObject.put("width", DisplayUtils.dpToPx(strokeWidth));
                jsonObject.put("style", style);
                jsonObject.put("step", step);
                break;
            case 200003:
            case 200004:
            case 200005:
            case 200007:
            case 200008:
            case 200011:
            case 200012:
            case 200013:
            case 200014:
            case 200019:
            case 200020:
            case 200021:
            case 200025:
                JSONArray points1 = new JSONArray();
                for (PointF point : points) {
                    JSONArray dot = new JSONArray();
                    dot.put(point.x);
                    dot.put(point.y);
                    points1.put(dot);
                }
                // closed shape: the first point is repeated at the end
                JSONArray dot0 = new JSONArray();
                // Requires at least one point; an empty list makes get(0) throw.
                dot0.put(points.get(0).x);
                dot0.put(points.get(0).y);
                points1.put(dot0);
                jsonObject.put("points", points1);
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                jsonObject.put("color", DateUtils.colorToHex(color));
                jsonObject.put("width", DisplayUtils.dpToPx(strokeWidth));
                jsonObject.put("style", style);
                break;
            case 100002:
            case 100003:
            case 100005:
            case 200001:
            case 200002:
            case 200006:
            case 200009:
            case 200015:
            case 200016:
            case 200017:
            case 200022:
            case 200023:
            case 200027:
            case 200028:
            case 200029:
            case 200030:
            case 200031:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202001:
            case 202002:
            case 202003:
            case 202004:
                JSONArray points2 = new JSONArray();
                for (PointF point : points) {
                    JSONArray dot = new JSONArray();
                    dot.put(point.x);
                    dot.put(point.y);
                    points2.put(dot);
                }
                jsonObject.put("points", points2);
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                jsonObject.put("color", DateUtils.colorToHex(color));
                jsonObject.put("width", DisplayUtils.dpToPx(strokeWidth));
                jsonObject.put("style", style);
                break;
            case 300003:
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                jsonObject.put("text", text);
                jsonObject.put("fontsize", textSize);
                jsonObject.put("color", DateUtils.colorToHex(color));
                // Width and height are cut to int before mapping, so a fractional size loses its
                // fraction in the rect.
                jsonObject.put("rect", rectToJson((int)width, (int) height));
                // The angle is written negated.
                jsonObject.put("rotation", -MatrixUtils.getRotation(matrix));
                break;
            case 300001:
                // No bitmap means a filetype 2 reference, so filePath is written back as it was
                // read.
                if (bitmap == null) {
                    jsonObject.put("filetype", 2);
                    jsonObject.put("file", filePath);
                } else {
                    // Each save writes the bitmap under a new random name with the suffix as
                    // given, at quality 100, so repeated saves add files rather than overwrite
                    // one.
                    String imgName = UUID.randomUUID().toString() + ".gnp";
                    String imgPath = dirPath + imgName;
                    BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), imgPath, bitmap, 100);
                    jsonObject.put("filetype", 1);
                    jsonObject.put("file", imgName);
                    jsonObject.put("imagetype", imageType);
                }
                // Here width and height are the source size from buildMatrixForSize, which the
                // reader needs for filetype 2 and rectToJson uses for the corners.
                jsonObject.put("width", width);
                jsonObject.put("height", height);
                jsonObject.put("rect", rectToJson((int) width, (int) height));
                jsonObject.put("rotation", -MatrixUtils.getRotation(matrix));
                jsonObject.put("type", ElementTypeMap.toLegacyType(type));
                break;
        }

        return jsonObject;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isCircle() {
        return circle;
    }

    public float getLeft() {
        return left;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public float getTop() {
        return top;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getImageType() {
        return this.imageType;
    }

    public String getImageUri() {
        return this.fileUri;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Inverse of setStyle; any code other than 1 or 2 reads as STROKE.
     */
    public Paint.Style getStyle() {
        switch (this.style) {
            case 1:
                return Paint.Style.FILL;
            case 2:
                return Paint.Style.FILL_AND_STROKE;
        }
        return Paint.Style.STROKE;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<PointF> getPoints() {
        return this.points;
    }


    public List<BezierSegment> getSegments() {
        return this.segments;
    }


    public String getText() {
        return this.text;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public float getWidth() {
        return this.width;
    }

    public int getPointCount() {
        return this.points.size();
    }

    public int getSegmentCount() {
        return this.segments.size();
    }


    /**
     * Set only by the image branches of fromJson and parseByType.
     */
    private String fileUri;
    /**
     * Read and written only for code 200024, as the strings "1" and "0".
     */
    private boolean circle;

}
