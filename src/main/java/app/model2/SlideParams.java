/*
 * Captures one board page as a serializable slide and restores it from JSON. Built from a
 * PageManager, it reads the page matrix's scale and translation. It then saves the background, a
 * PDF-mode page rectangle, the first video, tags, widgets and shape elements, writing files under
 * the paths in the imagePaths map. Built from JSON, it parses the same keys back. transformWidgets
 * and transformVvTags turn the stored widgets and tags into live parameters mapped through a
 * caller's matrix.
 */
package app.model2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.calritix.mp4player.MP4PlayerParams;
import net.calritix.vvview.TagData;
import net.calritix.widgets.WidgetParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.core.BoardController;
import app.core.PageManager;
import app.draw.shape.ShapeItem;
import app.editbar.BitmapUtils;
import app.editbar.DateUtils;
import app.editbar.MatrixUtils;

import wkb.core2.export.Wkb;

public class SlideParams {

    /**
     * The JSON constructor sets each optional part to null when its key is missing, and toJson
     * then omits it.
     */
    private Background background = null;
    private VideoItem video = null;
    private ViewJson[] vvTags = null;
    private WidgetJson[] widgets = null;
    private JSONArray elements = new JSONArray();
    private float translateX = 0;
    private float translateY = 0;
    private float scale = 0;
    private PageRect pptPage = null;

    /**
     * The default background is replaced inside initialize; any exception from it propagates to
     * the caller.
     */
    public SlideParams(PageManager pageMgr, Map<String, String> imagePaths) throws Exception {
        background = new Background();
        initialize(pageMgr, imagePaths);
    }

    public SlideParams(JSONObject json) throws JSONException {
        translateX = (float) json.getDouble("translatex");
        translateY = (float) json.getDouble("translatey");
        scale = (float) json.getDouble("scale");

        // A stored scale of 0 is read back as 1; other values are kept.
        if (scale == 0) {
            scale = 1.0f;
        }

        if (json.has("pptpage")) {
            pptPage = new PageRect(json.getJSONObject("pptpage"));
        } else {
            pptPage = null;
        }

        if (json.has("background")) {
            background = new Background(json.getJSONObject("background"));
        } else {
            background = null;
        }

        if (json.has("video")) {
            video = new VideoItem(json.getJSONObject("video"));
        } else {
            video = null;
        }
        if (json.has("vvtags")) {
            vvTags = parseVvTags(json.getJSONArray("vvtags"));
        } else {
            vvTags = null;
        }
        if (json.has("widgets")) {
            widgets = parseWidgets(json.getJSONArray("widgets"));
        } else {
            widgets = null;
        }
        // elements is required and kept as the parsed array, not copied per element.
        elements = json.getJSONArray("elements");
    }

    private Background createBackground(PageManager pageMgr, Map<String, String> imagePaths) throws Exception {
        // A non-zero background resource means an image background: the board's bitmap is saved as
        // a .gnp file under the imagePath entry, and only the file name is stored.
        if (BoardController.getInstance().getBackgroundResource() != 0) {         //创建图片背景
            Bitmap bitmap = BoardController.getInstance().getBackgroundBitmap();
            String fileName = UUID.randomUUID().toString() + ".gnp";
            String path = imagePaths.get("imagePath") + fileName;
            try {
                BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), path, bitmap, 100);
                return new Background(2, fileName);
            } catch (Exception ex) {
                new Background(1, DateUtils.colorToHex(0xffffffff));
                // A failed save is rethrown as a plain Exception carrying only the original
                // message.
                throw new Exception(ex.getMessage());
            }
        } else {
            // Otherwise the board's background color is stored as a type-1 hex string.
            int color = BoardController.getInstance().getBackgroundColor();
            return new Background(1, DateUtils.colorToHex(color));
        }
    }

    /**
     * Only in PDF mode: the container's corners are mapped through the page matrix and paired with
     * getVersion() + 1. Scale 2 and translate (10, 20) on a 1080 × 1920 container give (10, 20,
     * 2170, 3860).
     */
    private PageRect createPptPage(PageManager pageMgr) {
        if (BoardController.getInstance().isPdfMode()) {            //创建PPT映射
            //映射
            Matrix matrix = pageMgr.getMatrix();
            float[] src = new float[4];
            src[0] = 0;
            src[1] = 0;
            src[2] = Wkb.getCanvasContainerWidth();
            src[3] = Wkb.getCanvasContainerHeight();
            float[] dst = new float[4];
            matrix.mapPoints(dst, src);
            RectF rect = new RectF(dst[0], dst[1], dst[2], dst[3]);
            return new PageRect(pageMgr.getVersion() + 1, rect);
        }

        return null;
    }

    /**
     * Only the first MP4 parameter set is kept; the result is null when there is none.
     */
    private VideoItem createVideo(PageManager pageMgr, String rootPath) {
        MP4PlayerParams vedioParams = null;
        List<MP4PlayerParams> params = pageMgr.getMp4ByWebview(false);
        if ((params != null) && (params.size() > 0)) {           //添加多媒体
            vedioParams = params.get(0);
        }

        if (vedioParams != null) {
            String src = vedioParams.src;
            // A local source is copied into rootPath under a random .mp4 name, and that name
            // replaces the path; sources starting with http stay as they are.
            if (!src.startsWith("http")) {
                src = MediaCache.copyToCache(new File(vedioParams.src), rootPath, ".mp4");
            }
            // Width and height become right and bottom: left 10, top 20, width 300, height 200
            // gives (10, 20, 310, 220).
            RectF rect = new RectF(vedioParams.left, vedioParams.top, vedioParams.left + vedioParams.width, vedioParams.top + vedioParams.height);
            return new VideoItem(src, rect, vedioParams.degree);
        }
        return null;
    }

    /**
     * Builds one ViewJson per array entry; a non-object entry makes getJSONObject throw.
     */
    private ViewJson[] parseVvTags(JSONArray arr) throws JSONException {
        ViewJson[] array = new ViewJson[arr.length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = new ViewJson(arr.getJSONObject(i));
        }
        return array;
    }

    private WidgetJson[] parseWidgets(JSONArray arr) throws JSONException {
        WidgetJson[] array = new WidgetJson[arr.length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = new WidgetJson(arr.getJSONObject(i));
        }
        return array;
    }

    /**
     * Reads the matrix first, then each part in the order below; an exception from
     * createBackground stops before the later parts are set.
     */
    private void initialize(PageManager pageMgr, Map<String, String> imagePaths) throws Exception {
        //第一优先:以当前缩放系数进行映射
        Matrix matrix = pageMgr.getMatrix();
        scale = MatrixUtils.getScaleX(matrix);
        translateX = MatrixUtils.getTranslateX(matrix);
        translateY = MatrixUtils.getTranslateY(matrix);
        //第二优先:背景
        background = createBackground(pageMgr, imagePaths);
        //第三优先:ppt映射
        pptPage = createPptPage(pageMgr);
        //第四优先:视频
        video = createVideo(pageMgr, imagePaths.get("videoPath"));
        //第五优先:电视标签
        vvTags = createVvTags(pageMgr);
        //第六优先:控件
        widgets = createWidgets(pageMgr);
        //第七优先:元素列表

        List<ShapeItem> shapeList = pageMgr.getElements();
        elements = new JSONArray();
        int index = pageMgr.getCurrentIndex();
        // Saves elements 0..currentIndex inclusive; later ones are left out. An index of -1 gives
        // an empty array. Elements whose toJson returns null are skipped.
        for (int i = 0; i <= index; ++i) {
            // Requires currentIndex to be below the element list's size.
            ShapeItem item = shapeList.get(i);
            JSONObject json = item.toJson(imagePaths.get("imagePath"));
            if (json == null) {
                continue;
            }
            elements.put(json);
        }
    }

    /**
     * Returns null rather than an empty array when there are no tags, so toJson omits the key.
     */
    private ViewJson[] createVvTags(PageManager pageMgr) {
        List<TagData> tags = pageMgr.getVvViews();
        if ((tags != null) && (tags.size() > 0)) {
            ViewJson[] array = new ViewJson[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                array[i] = new ViewJson(tags.get(i));
            }
            return array;
        }
        return null;
    }

    private WidgetJson[] createWidgets(PageManager pageMgr) {
        List<WidgetParams> widgets = pageMgr.getWidgetParams();
        if ((widgets != null) && (widgets.size() > 0)) {
            WidgetJson[] array = new WidgetJson[widgets.size()];
            for (int i = 0; i < widgets.size(); i++) {
                array[i] = new WidgetJson(widgets.get(i));
            }
            return array;
        }
        return null;
    }

    /**
     * Only called from toJson after a null check on vvTags.
     */
    private JSONArray vvTagsToJson() throws JSONException {
        JSONArray arr = new JSONArray();

        for (int i = 0; i < vvTags.length; i++) {
            arr.put(vvTags[i].toJson());
        }
        return arr;
    }

    private JSONArray widgetsToJson() throws JSONException {
        JSONArray arr = new JSONArray();

        for (int i = 0; i < widgets.length; i++) {
            arr.put(widgets[i].toJson());
        }
        return arr;
    }

    /**
     * Builds fresh WidgetParams from each stored widget and maps its left-top and right-bottom
     * corners, and its virtualRectF when present, through matrix. widgets is null when the slide
     * was built without any, so it must be non-null here.
     */
    public List<WidgetParams> transformWidgets(Matrix matrix) throws JSONException {
        List<WidgetParams> tags = new ArrayList<WidgetParams>();
        for (int i = 0; i < widgets.length; i++) {
            WidgetParams tag = widgets[i].toWidgetParams();

            float[] src = new float[4];
            src[0] = tag.left; //left
            src[1] = tag.top; //top
            src[2] = tag.right; //right
            src[3] = tag.bottom; //bottom
            float[] dst = new float[4];
            matrix.mapPoints(dst, src);

            tag.left = dst[0];
            tag.top = dst[1];
            tag.right = dst[2];
            tag.bottom = dst[3];

            if (tag.virtualRectF != null) {
                src[0] = tag.virtualRectF.left; //left
                src[1] = tag.virtualRectF.top; //top
                src[2] = tag.virtualRectF.right; //right
                src[3] = tag.virtualRectF.bottom; //bottom
                matrix.mapPoints(dst, src);
                tag.virtualRectF.left = dst[0];
                tag.virtualRectF.top = dst[1];
                tag.virtualRectF.right = dst[2];
                tag.virtualRectF.bottom = dst[3];
            }

            tags.add(tag);
        }
        return tags;
    }

    /**
     * Each tag is rebuilt, given the passed subtype, and its box mapped via its two corners, then
     * turned back into int width and height: left 10, top 20, 100 × 50 under scale 2 becomes left
     * 20, top 40, 200 × 100. Fractions are truncated by the int casts.
     */
    public List<TagData> transformVvTags(Matrix matrix, int curStatusBarTagSubType) throws JSONException {
        List<TagData> tags = new ArrayList<TagData>();
        for (int i = 0; i < vvTags.length; i++) {
            TagData tag = vvTags[i].toTagData();
            tag.subtype = curStatusBarTagSubType;
            float[] tmp = new float[4];
            tmp[0] = tag.left; //left
            tmp[1] = tag.top; //top
            tmp[2] = tag.left + tag.width; //right
            tmp[3] = tag.top + tag.height; //bottom

            float[] dst = new float[4];
            matrix.mapPoints(dst, tmp);
            tag.left = (int) dst[0];
            tag.top = (int) dst[1];
            tag.width = (int) (dst[2] - dst[0]);
            tag.height = (int) (dst[3] - dst[1]);
            tags.add(tag);
        }
        return tags;
    }

    public Background getBackground() {
        return background;
    }

    /**
     * Returns the held array itself; changing it changes what toJson writes.
     */
    public JSONArray getElements() {
        return elements;
    }

    public PageRect getPptPage() {
        return pptPage;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public ViewJson[] getVvTags() {
        return vvTags;
    }

    public VideoItem getVideo() {
        return video;
    }

    public WidgetJson[] getWidgets() {
        return widgets;
    }

    /**
     * Writes the keys the JSON constructor reads: translatex, translatey, scale and elements
     * always, the rest only when non-null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("translatex", translateX);
        json.put("translatey", translateY);
        json.put("scale", scale);
        if (pptPage != null) {
            json.put("pptpage", pptPage.toJson());
        }
        if (background != null) {
            json.put("background", background.toJson());
        }
        if (video != null) {
            json.put("video", video.toJson());
        }
        if (vvTags != null) {
            json.put("vvtags", vvTagsToJson());
        }
        if (widgets != null) {
            json.put("widgets", widgetsToJson());
        }

        json.put("elements", elements);
        return json;
    }

}
