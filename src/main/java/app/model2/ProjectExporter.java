/*
 * Moves whiteboard projects between folders on disk and the live board held by BoardController.
 * Loading reads a folder's manifest.json into Project2 and builds one matrix that scales stored
 * board coordinates onto the current canvas. It then rebuilds each slide as a PageManager, making
 * shapes from legacy type codes through ElementTypeMap, and finally resets the board and applies
 * background, PPT/PDF, music, pages and the current page. Saving creates the folder tree, writes a
 * cover image, serializes the board through Project2 and writes manifest.json. Each public entry
 * reports its outcome as a string: "success", a "failed, ..." text or an exception message.
 */
package app.model2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.ViewHost;
import app.StoragePaths;
import app.canvas.image.stroke.ProjectLoader;
import app.core.BoardController;
import app.core.PageManager;
import app.draw.shape.ArcMeasureTool;
import app.draw.shape.ArcPathTool;
import app.draw.shape.ArcTool;
import app.draw.shape.ArrowShape;
import app.draw.shape.CircleShape;
import app.draw.shape.CurveShape;
import app.draw.shape.DashedArc;
import app.draw.shape.DimensionShape;
import app.draw.shape.EllipseShape;
import app.draw.shape.EllipseShape2;
import app.draw.shape.FreehandShape;
import app.draw.shape.FreehandShape2;
import app.draw.shape.FreehandTool;
import app.draw.shape.FunctionPlot;
import app.draw.shape.GridShape;
import app.draw.shape.GridShape2;
import app.draw.shape.GridTool;
import app.draw.shape.ImageCanvasItem;
import app.draw.shape.LineShape;
import app.draw.shape.LineShape2;
import app.draw.shape.MeasureArc;
import app.draw.shape.ParabolicGuideH;
import app.draw.shape.ParabolicGuideV;
import app.draw.shape.PolylineShape;
import app.draw.shape.PolylineShape2;
import app.draw.shape.Protractor;
import app.draw.shape.RectShape;
import app.draw.shape.RectShape2;
import app.draw.shape.RectangleShape;
import app.draw.shape.RectangleShape2;
import app.draw.shape.RightTriangleShape;
import app.draw.shape.OvalShape;
import app.draw.shape.RulerTool;
import app.draw.shape.RulerTool2;
import app.draw.shape.ShapeItem;
import app.draw.shape.SmoothPenShape;
import app.draw.shape.SmoothPenStroke;
import app.draw.shape.StarShape;
import app.draw.shape.TextTool;
import app.draw.shape.TriangleShape;
import app.draw.shape.TriangleShape2;
import app.draw.shape.TriangleShape3;
import app.editbar.BitmapLoader;
import app.editbar.BitmapUtils;
import app.editbar.DateUtils;
import app.editbar.DisplayUtils;
import app.editbar.FileUtils2;

import net.calritix.mp3player.MP3Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.ProjectBean;
import wkb.core2.export.Wkb;

public class ProjectExporter {

    /**
     * Each subfolder name ends with the separator, so buildPaths can append names directly and
     * callers can append file names to the resulting paths.
     */
    private static final String resourceDir = "resource" + File.separator;
    private static final String audioDir = "audio" + File.separator;
    private static final String videoDir = "video" + File.separator;
    private static final String pptDir = "ppt" + File.separator;
    private static final String imageDir = "image" + File.separator;

    private ProjectExporter() {}

    /**
     * Lazy holder idiom: the JVM creates the single instance when Holder is first touched, which
     * only happens inside getInstance.
     */
    private static class Holder {
        private static final ProjectExporter instance = new ProjectExporter();
    }

    public static final ProjectExporter getInstance() {
        return ProjectExporter.Holder.instance;
    }

    /**
     * Two formats are told apart by the version string: one containing a dot goes to
     * ProjectLoader, and one without a dot, such as the "5" written by saveProject, is read from
     * its manifest here. In the second branch the bean's filepath is the folder name under the
     * workspace, as saveProject stores it.
     */
    public String exportProject(ProjectBean projectBean) {
        if (projectBean.getVersion().contains(".")) {
            ProjectLoader loader = new ProjectLoader();
            return loader.load(projectBean) ? "success" : "failed";
        } else {
            String projectName = projectBean.getFilepath();
            Map<String, String> paths = buildPaths(projectName);
            String json = FileUtils2.readText(ViewHost.INSTANCE.getContext(), paths.get("manifestPath"));
            if (TextUtils.isEmpty(json)) {
                return "failed, manifest is empty.";
            } else {
                try {
                    return convertProject(projectBean.getGuid(), json, paths);
                } catch (Exception e) {
                    // Any runtime failure during conversion, such as a bad colour string or a
                    // missing table entry, surfaces here as its message, which can be null.
                    return e.getMessage();
                }
            }
        }
    }

    /**
     * Builds paths for a folder named createTime_projectId but creates no folders and writes
     * nothing; the manifest JSON of the current board is only returned.
     */
    public String createDefaultProject() throws Exception {
        Project2 project = new Project2();
        project.setProjectId("vvschool");
        project.setCreateTime(DateUtils.currentTimeString());
        Map<String, String> paths = buildPaths(project.getCreateTime()+"_"+project.getProjectId());
        project.setName("vvschool");
        project.loadFromBoard(paths);
        return project.toJson();
    }

    /**
     * Unlike exportProject, this takes the manifest text directly, resolves resources under the
     * fixed folder "vvschool", and lets every exception reach the caller.
     */
    public String loadDefaultProject(String json, int appVersion) throws JSONException {
        return convertProject("vvschool", json, buildPaths("vvschool"), appVersion);
    }

    public boolean projectExists(String fileName) {
        // Checks only for manifest.json, so a folder holding resources but no manifest counts as
        // missing.
        String projectPath = StoragePaths.workspaceDir + fileName + File.separator;
        String manifestPath = projectPath + "manifest.json";
        return new File(manifestPath).exists();
    }

    /**
     * Returns an aspect code for setCanvasAspectRatio: 43 for 4:3, 169 for 16:9, and 1 for any
     * other width-to-height ratio.
     */
    private int resolveRatio(Project2 project) {
        float ratio = (float) project.getBoardWidth() / (float) project.getBoardHeight();
        if (DisplayUtils.isFourByThree(ratio)) {
            return 43;
        } else if (DisplayUtils.isSixteenByNine(ratio)) {
            return 169;
        }
        return 1;
    }

    private String convertProject(String guid, String json, Map<String, String> paths) throws JSONException {
        // Without an explicit app version, 702004 is passed on to slide.transformVvTags.
        return convertProject(guid, json, paths, 702004);
    }

    private String convertProject(String guid, String json, Map<String, String> paths, int appVersion) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        Project2 project = new Project2();
        project.fromJson(jsonObject);

        // getPageSize switches the canvas to this ratio as a side effect, so the canvas size read
        // for the scale matrix matches the project's shape.
        int ratio = resolveRatio(project);
        Matrix resetMatrix = buildScaleMatrix(ratio, getPageSize(ratio), project);

        // Every slide is converted before the board is touched, so an empty project fails without
        // disturbing the current board.
        List<PageManager> pages = new ArrayList<>();
        for (SlideParams slide : project.getPages()) {
            PageManager pageManager = new PageManager();
            // The stored translate X and Y go into the zoom and pivot setters;
            // buildTransformMatrix reads the same three values for the page matrix.
            pageManager.setZoom(slide.getTranslateX());
            pageManager.setPivot(slide.getTranslateY());
            pageManager.setScale(slide.getScale());
            pageManager.setMatrix(buildTransformMatrix(slide));
            if (slide.getPptPage() != null) {
                // Stored PPT page numbers start at 1 while the page manager counts from 0.
                pageManager.setVersion(slide.getPptPage().getPage() - 1);
            }
            if (slide.getVideo() != null) {
                pageManager.setCurrentMp4(slide.getVideo().toMp4Params(paths.get("videoPath"), resetMatrix));
            }
            if (slide.getVvTags() != null) {
                pageManager.setVvViews(slide.transformVvTags(resetMatrix, appVersion));
            }
            if (slide.getWidgets() != null) {
                pageManager.setPendingWidgets(slide.transformWidgets(resetMatrix));
            }
            JSONArray elements = slide.getElements();
            for (int j = 0; j < elements.length(); ++j) {
                // Errors are caught per element: a failed parse, an unknown legacy code, or a null
                // from createElement's default case (which throws on getType) drops that one
                // element and keeps the rest of the slide.
                try {
                    JSONObject elementJson = elements.getJSONObject(j);
                    ShapeItem element = createElement(elementJson, paths, project.getVersionCode());
                    // Images and text boxes are moved through their state, type 100004 through
                    // applyMatrix, and every other shape by transforming its path points.
                    if (element.getType() == 300001 || element.getType() == 300003) {
                        element.getState().applyMatrix(resetMatrix);
                    } else if (element.getType() == 100004) {
                        element.applyMatrix(resetMatrix);
                    } else {
                        element.transformPathPoints(resetMatrix, true);
                    }
                    pageManager.addElement(element);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pages.add(pageManager);
        }

        if (pages.size() == 0) {
            return "failed, pagesize is 0";
        }
        // Board state is replaced from here on; a later return on a PPT failure leaves the board
        // reset, with the background applied and no pages set.
        BoardController.getInstance().reset();
        BoardController.getInstance().setCanvasAspectRatio(project.getAspectRatio(), false);
        // Only the first slide's background is applied, board-wide: type 1 is a colour string,
        // type 2 an image file in the image folder, and any other type leaves the reset default.
        Background background = project.getPages().get(0).getBackground();
        if (background.getType() == 1) {
            // Color.parseColor throws IllegalArgumentException on an unknown colour string;
            // nothing here catches it, so exportProject returns its message.
            BoardController.getInstance().setBackgroundColor(Color.parseColor(background.getColor()));
        } else if (background.getType() == 2) {
            String backgroundPath = "file://" + paths.get("imagePath") + background.getFile();
            Bitmap bitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), Uri.parse(backgroundPath));
            BoardController.getInstance().setBackgroundBitmap(bitmap);
        }
        FileItem ppt = project.getPpt();
        if (ppt != null) {
            try {
                int type = ppt.getType();
                String pptFile = ppt.getFile();
                // Type 1 is a single file in the ppt folder; type 2 is a folder holding
                // index.html, opened with the slide count and the stored board size.
                if (type == 1) {
                    File file = new File(paths.get("pptPath") + pptFile);
                    BoardController.getInstance().importPdf(file);
                } else if (type == 2) {
                    String indexPath = "file:///" + paths.get("pptPath") + pptFile + File.separator + "index.html";
                    BoardController.getInstance().importPdf(indexPath, project.getPages().size(), project.getBoardWidth(), project.getBoardHeight(), "");
                }
            } catch (Exception ie) {
                ie.printStackTrace();
                return ie.getMessage();
            }
        }
        FileTitle musicItem = project.getMusic();
        if (musicItem != null) {
            String musicPath = paths.get("audioPath") + musicItem.getFile();
            // The saved music becomes a one-item playlist built from the title and the file in the
            // audio folder.
            MP3Info music = new MP3Info(musicItem.getTitle(), "", musicPath);
            List<MP3Info> musics = new ArrayList<>();
            musics.add(music);
            BoardController.getInstance().showMP3Player(musics, false);
        }
        BoardController.getInstance().setPages(pages);
        BoardController.getInstance().setGUID(guid);
        BoardController.getInstance().setProjectName(project.getName());
        // currentPage is stored 1-based; for an HTML presentation (type 2) the board always opens
        // on the first page instead.
        int page = project.getCurrentPage() - 1;
        if (ppt != null && ppt.getType() == 2) {
            BoardController.getInstance().turnToPage(0);
        } else {
            BoardController.getInstance().turnToPage(page);
        }
        return "success";
    }

    /**
     * Scales first and then translates, so a point p maps to scale * p + (x, y); with scale 2 and
     * x = y = 10, (5, 5) lands at (20, 20).
     */
    private Matrix buildTransformMatrix(SlideParams slideParams) {
        Matrix matrix = new Matrix();
        float zoom = slideParams.getTranslateX();
        float pivotY = slideParams.getTranslateY();
        float scale = slideParams.getScale();
        matrix.postScale(scale, scale);
        matrix.postTranslate(zoom, pivotY);
        return matrix;
    }

    /**
     * Fits the stored board inside the page while keeping its shape: scale to the page width, and
     * if the height then overflows, scale to the page height. Board 1600x900 on page 800x600 gives
     * 0.5 (height 450 fits); board 1000x1000 gives 0.8, height 800 > 600, so 0.6. Scaling is about
     * the origin, so no offset is applied.
     */
    private Matrix buildScaleMatrix(int ratio, float[] pageSize, Project2 project) {
        Matrix processMatrix = new Matrix();
        float scaleX = pageSize[0] / (float) project.getBoardWidth();
        float currentHeight = scaleX * project.getBoardHeight();
        if (currentHeight > pageSize[1]) {
            scaleX = pageSize[1] / (float) project.getBoardHeight();
        }
        processMatrix.postScale(scaleX, scaleX, 0, 0);
        return processMatrix;
    }

    /**
     * Reads the canvas size only after applying the aspect code, because the width and height
     * depend on it.
     */
    private float[] getPageSize(int pageSize) {
        float[] size = new float[2];
        BoardController.getInstance().setCanvasAspectRatio(pageSize, false);
        size[0] = (float) BoardController.getInstance().getCanvasWidth();
        size[1] = (float) BoardController.getInstance().getCanvasHeight();
        return size;
    }

    /**
     * The JSON holds legacy type codes, so each is mapped to the new numbering before choosing a
     * class; an unmapped code throws NullPointerException in ElementTypeMap. Every shape is loaded
     * with an empty resource path except images, which get the image folder so their file names
     * resolve. A code with no case returns null.
     */
    private ShapeItem createElement(JSONObject jsonObject, Map<String, String> paths, String versionCode) throws JSONException {
        int legacyType = jsonObject.getInt("type");
        int type = ElementTypeMap.fromLegacyType(legacyType);
        ShapeItem shape = null;
        switch (type) {
            case 100002:
                shape = new FreehandShape();
                ((FreehandShape) shape).load(jsonObject, "", versionCode);
                break;
            case 100003:
                shape = new FreehandShape2();
                ((FreehandShape2) shape).loadFromJson(jsonObject, "", versionCode);
                break;
            case 100004:
                shape = new SmoothPenStroke();
                ((SmoothPenStroke) shape).load(jsonObject, "", versionCode);
                break;
            case 100005:
                shape = new SmoothPenShape();
                ((SmoothPenShape) shape).readJson(jsonObject, "", versionCode);
                break;
            case 200001:
                shape = new LineShape2();
                ((LineShape2) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200002:
                shape = new LineShape();
                ((LineShape) shape).loadFromJson(jsonObject, "", versionCode);
                break;
            case 200003:
                shape = new OvalShape();
                ((OvalShape) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200004:
                shape = new RectShape();
                ((RectShape) shape).loadFrom(jsonObject, "", versionCode);
                break;
            case 200005:
                shape = new PolylineShape2();
                ((PolylineShape2) shape).load(jsonObject, "", versionCode);
                break;
            case 200006:
                shape = new ArrowShape();
                ((ArrowShape) shape).readJson(jsonObject, "", versionCode);
                break;
            case 200007:
                shape = new StarShape();
                ((StarShape) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200008:
                shape = new EllipseShape();
                ((EllipseShape) shape).readFromJson(jsonObject, "", versionCode);
                break;
            case 200009:
                shape = new CurveShape();
                ((CurveShape) shape).loadFrom(jsonObject, "", versionCode);
                break;
            case 200010:
                shape = new GridShape();
                ((GridShape) shape).readJson(jsonObject, "", versionCode);
                break;
            case 200011:
                shape = new RightTriangleShape();
                ((RightTriangleShape) shape).load(jsonObject, "", versionCode);
                break;
            case 200012:
                shape = new TriangleShape2();
                ((TriangleShape2) shape).loadFrom(jsonObject, "", versionCode);
                break;
            case 200013:
                shape = new RectShape2();
                ((RectShape2) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200014:
                shape = new CircleShape();
                ((CircleShape) shape).load(jsonObject, "", versionCode);
                break;
            case 200015:
                shape = new PolylineShape();
                ((PolylineShape) shape).load(jsonObject, "", versionCode);
                break;
            case 200016:
                shape = new ParabolicGuideH();
                ((ParabolicGuideH) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200017:
                shape = new DimensionShape();
                ((DimensionShape) shape).loadFrom(jsonObject, "", versionCode);
                break;
            case 200019:
                shape = new RectangleShape2();
                ((RectangleShape2) shape).loadFromJson(jsonObject, "", versionCode);
                break;
            case 200020:
                shape = new TriangleShape3();
                ((TriangleShape3) shape).loadFromJson(jsonObject, "", versionCode);
                break;
            case 200021:
                shape = new TriangleShape();
                ((TriangleShape) shape).load(jsonObject, "", versionCode);
                break;
            case 200022:
                shape = new EllipseShape2();
                ((EllipseShape2) shape).loadFromJson(jsonObject, "", versionCode);
                break;
            case 200023:
                shape = new DashedArc();
                ((DashedArc) shape).readFromJson(jsonObject, "", versionCode);
                break;
            case 200024:
                shape = new FreehandTool();
                ((FreehandTool) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200025:
                shape = new RectangleShape();
                ((RectangleShape) shape).readFromJson(jsonObject, "", versionCode);
                break;
            case 200026:
                shape = new GridShape2();
                ((GridShape2) shape).loadFrom(jsonObject, "", versionCode);
                break;
            case 200027:
                shape = new Protractor();
                ((Protractor) shape).readFromJson(jsonObject, "", versionCode);
                break;
            case 200028:
                shape = new GridTool();
                ((GridTool) shape).restore(jsonObject, "", versionCode);
                break;
            case 200029:
                shape = new ParabolicGuideV();
                ((ParabolicGuideV) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200030:
                shape = new ArcTool();
                ((ArcTool) shape).loadState(jsonObject, "", versionCode);
                break;
            case 200031:
                shape = new MeasureArc();
                ((MeasureArc) shape).loadState(jsonObject, "", versionCode);
                break;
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
                // All nineteen codes share one class, which receives the type to select its
                // variant.
                shape = new FunctionPlot(type);
                ((FunctionPlot) shape).loadFromJson(jsonObject, "", versionCode);
                break;
            case 202001:
                shape = new RulerTool2();
                ((RulerTool2) shape).restore(jsonObject, "", versionCode);
                break;
            case 202002:
                shape = new RulerTool();
                ((RulerTool) shape).loadState(jsonObject, "", versionCode);
                break;
            case 202003:
                shape = new ArcMeasureTool();
                ((ArcMeasureTool) shape).load(jsonObject, "", versionCode);
                break;
            case 202004:
                shape = new ArcPathTool();
                ((ArcPathTool) shape).load(jsonObject, "", versionCode);
                break;
            case 300001://图片对象
                // Images and text boxes are views, so they need an Android context, taken from the
                // board's movable layout and canvas view respectively.
                shape = new ImageCanvasItem(BoardController.getInstance().getMovableLayout().getContext());
                String modelName = paths.get("imagePath");
                ((ImageCanvasItem) shape).loadFromJson(jsonObject, modelName, versionCode);
                break;
            case 300003://文本框
                shape = new TextTool(BoardController.getInstance().getCanvasView().getContext());
                ((TextTool) shape).restore(jsonObject, "", versionCode);
                break;
            default:
                break;
        }
        return shape;
    }

    /**
     * 保存项目，没有 guid 时创建新项目
     */
    public String saveProject(ProjectBean projectBean) throws Exception {
        // An existing guid and create date are reused, so saving again rewrites the same folder
        // createTime_projectId; a blank guid starts a new folder with a random UUID and the
        // current time.
        String projectId = projectBean.getGuid();
        String projectCreateTime = projectBean.getCreate_date();
        if (DateUtils.isBlank(projectId)) {
            projectId = UUID.randomUUID().toString();
            projectCreateTime = DateUtils.currentTimeString();
        }
        Project2 project = new Project2();
        project.setProjectId(projectId);
        project.setCreateTime(projectCreateTime);
        Map<String, String> paths = createProjectDirs(project.getCreateTime()+"_"+project.getProjectId());
        // The cover is written before the board is serialized.
        saveCover(paths.get("projectPath"));
        project.setName(projectBean.getTitle());
        project.loadFromBoard(paths);
        String json = project.toJson();
        if (TextUtils.isEmpty(json)) {
            return "failed, manifest is empty";
        }
        // The manifest is deleted and recreated empty before writing, so no content from an
        // earlier save remains.
        File manifestFile = recreateFile(paths.get("manifestPath"));
        try {
            FileUtils2.writeText(json, manifestFile);
        } catch (IOException ie) {
            ie.printStackTrace();
            return ie.getMessage();
        }
        // The bean is updated only after a successful write; its filepath becomes the folder name,
        // and version "5" has no dot, so exportProject will reload it through the manifest branch.
        projectBean.setGuid(projectId);
        projectBean.setCreate_date(projectCreateTime);
        projectBean.setFilepath(paths.get("projectName"));
        projectBean.setVersion(String.valueOf(5));
        projectBean.setRemamrk3("0");
        return "success";
    }

    /**
     * 把Wkb显示的内容保存为封面图片
     */
    private void saveCover(String projectPath) {
        Bitmap originBitmap = Wkb.openDrawingCache();
        // The board snapshot is shrunk to 400x300 and saved at quality 50 under the name cover.gnp
        // inside the project folder.
        Bitmap newBitmap = BitmapUtils.resize(originBitmap, 400, 300);
        try {
            String coverPath = projectPath + "cover.gnp";
            deleteFile(coverPath);
            BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), coverPath, newBitmap, 50);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sits outside the try so the drawing cache is closed even when saving the cover throws
        // IOException.
        Wkb.closeDrawingCache();
    }

    /**
     * Makes the project folder before the resource folder and the resource folder before its
     * subfolders, creating each only if missing. A .nomedia file is added to a folder only when it
     * is created here, which on Android keeps media scanners from indexing project assets.
     */
    private Map<String, String> createProjectDirs(String projectName) throws IOException {
        Map map = buildPaths(projectName);
        if (!FileUtils2.fileExists((String) map.get("projectPath"))) {
            FileUtils2.makeDir((String) map.get("projectPath"));
        }
        if (!FileUtils2.fileExists((String) map.get("resourcePath"))) {
            FileUtils2.makeDir((String) map.get("resourcePath"));
            recreateFile((String) map.get("resourcePath") + ".nomedia");
        }
        if (!FileUtils2.fileExists((String) map.get("audioPath"))) {
            FileUtils2.makeDir((String) map.get("audioPath"));
            recreateFile((String) map.get("audioPath") + ".nomedia");
        }
        if (!FileUtils2.fileExists((String) map.get("imagePath"))) {
            FileUtils2.makeDir((String) map.get("imagePath"));
            recreateFile((String) map.get("imagePath") + ".nomedia");
        }
        if (!FileUtils2.fileExists((String) map.get("pptPath"))) {
            FileUtils2.makeDir((String) map.get("pptPath"));
            recreateFile((String) map.get("pptPath") + ".nomedia");
        }
        if (!FileUtils2.fileExists((String) map.get("videoPath"))) {
            FileUtils2.makeDir((String) map.get("videoPath"));
            recreateFile((String) map.get("videoPath") + ".nomedia");
        }
        return map;
    }

    /**
     * Single source of every key used elsewhere: projectName, projectPath, manifestPath,
     * resourcePath, audioPath, imagePath, pptPath and videoPath. For a name X, imagePath is
     * workspaceDir + "X/resource/image/".
     */
    private Map buildPaths(String projectName) {

        Map<String, String> paths = new HashMap<>();

        // 项目文件根目录
        paths.put("projectName", projectName);
        String projectPath = StoragePaths.workspaceDir + projectName + File.separator;
        paths.put("projectPath", projectPath);

        // 索引文件
        String manifestPath = projectPath + "manifest.json";
        paths.put("manifestPath", manifestPath);

        // 资源文件根目录
        String resourcePath = projectPath + resourceDir;
        paths.put("resourcePath", resourcePath);
        // 项目资源文件夹：声音，图片，PPT，视频
        paths.put("audioPath", resourcePath + audioDir);
        paths.put("imagePath", resourcePath + imageDir);
        paths.put("pptPath", resourcePath + pptDir);
        paths.put("videoPath", resourcePath + videoDir);

        return paths;
    }

    /**
     * Deletes any existing file and creates an empty one at the path, returning its File; used for
     * both the manifest and the .nomedia markers.
     */
    private File recreateFile(String manifestPath) throws IOException {
        deleteFile(manifestPath);
        File file = new File(manifestPath);
        if (!FileUtils2.fileExists(manifestPath)) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Exceptions are only logged and the result of delete is ignored, so a file that cannot be
     * removed stays in place without an error.
     */
    private void deleteFile(String manifestPath) {
        try {
            File gnpFile = new File(manifestPath);
            if (gnpFile.exists()) {
                gnpFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
