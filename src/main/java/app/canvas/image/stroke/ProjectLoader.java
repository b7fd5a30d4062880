/*
 * Rebuilds a saved drawing board from a project folder in the app workspace. The folder's
 * manifest.json is parsed into board-level settings and a list of pages, and each page is filled
 * with shape objects rebuilt from its "actions" entries. Each shape restores itself from its own
 * "path" object, given the project's resources folder and the manifest's version string. Only
 * after every page has been parsed does the code reset the shared BoardController singleton and
 * give it, in order, the settings, the optional PDF, the pages, the project id and name, and the
 * starting page. Any exception stops the load and yields false instead of propagating.
 */
package app.canvas.image.stroke;

import android.graphics.Matrix;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.StoragePaths;
import app.ViewHost;
import app.core.BoardController;
import app.core.PageManager;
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
import app.draw.shape.GridShape;
import app.draw.shape.GridShape2;
import app.draw.shape.ImageCanvasItem;
import app.draw.shape.LineShape;
import app.draw.shape.LineShape2;
import app.draw.shape.OvalShape;
import app.draw.shape.ParabolicGuideH;
import app.draw.shape.PolylineShape;
import app.draw.shape.PolylineShape2;
import app.draw.shape.RectShape;
import app.draw.shape.RectShape2;
import app.draw.shape.RectangleShape2;
import app.draw.shape.RightTriangleShape;
import app.draw.shape.ShapeItem;
import app.draw.shape.SmoothPenShape;
import app.draw.shape.SmoothPenStroke;
import app.draw.shape.StarShape;
import app.draw.shape.TextTool;
import app.draw.shape.TriangleShape;
import app.draw.shape.TriangleShape2;
import app.draw.shape.TriangleShape3;
import app.editbar.FileUtils2;
import app.editbar.MatrixUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import wkb.core2.export.ProjectBean;

public class ProjectLoader {

    /**
     * Returns true once the board holds the loaded project. Returns false when the manifest cannot
     * be read or parsed, when it lists no pages, or when the PDF import or any board call throws.
     * A failure while parsing pages returns before BoardController.reset runs, but a failure after
     * the reset leaves the board partly updated.
     */
    public boolean load(ProjectBean data) {
        // Holds the matrix of the page currently being parsed and is reassigned for every page. It
        // is null for manifests older than version-code 4, and in that case null is what
        // SmoothPenShape.scaleStroke receives.
        Matrix boardMatrix;

        String projectDir;
        String resourcesDir;
        String manifestPath;
        String filename = data.getFilepath();
        // Settings copied out of the manifest wait here until all pages have loaded and are only
        // then applied to the board. The values are boxed, so the casts further down must match
        // the stored types: Integer, Boolean, String, and whatever type data.getId() returns.
        Map<String, Object> tags = new HashMap();
        ArrayList<PageManager> pages = new ArrayList<>();

        // With a filepath of "demo", the manifest is read from workspaceDir + "demo/manifest.json"
        // and shape resources from workspaceDir + "demo/resources/", using the platform separator.
        projectDir = StoragePaths.workspaceDir + filename + File.separator;
        resourcesDir = projectDir + "resources" + File.separator;
        manifestPath = projectDir + "manifest.json";

        try {

            //-------- manifest.json ----
            String manifesStr = FileUtils2.readText(ViewHost.INSTANCE.getContext(), manifestPath);
            JSONObject jsonManifest = new JSONObject(manifesStr);

            tags.put("id", data.getId());
            tags.put("name", data.getFilepath());
            // Each of these getters throws if its key is missing or has the wrong type, and that
            // aborts the whole load; of the manifest fields, only version-code is optional.
            tags.put("aspectratio", jsonManifest.getInt("aspectratio"));
            tags.put("background-image", jsonManifest.getInt("background-image"));
            tags.put("background-color", jsonManifest.getInt("background-color"));
            tags.put("pdfmodel", jsonManifest.getBoolean("pdfmodel"));
            tags.put("pdffile", jsonManifest.getString("pdffile"));
            tags.put("totalpages", jsonManifest.getInt("totalpages"));
            tags.put("page-index", jsonManifest.getInt("page-index"));

            // The version string is not interpreted here; it is forwarded unchanged to every shape
            // loader.
            String version = jsonManifest.getString("version");
            int version_code = 0;
            // A manifest without an integer "version-code" is treated as code 0, which skips both
            // the per-page pdf-index read and the page matrix read.
            try {
                version_code = jsonManifest.getInt("version-code");
            } catch (Exception ex) {
                version_code = 0;
            }

            // "pages" is required, and each entry is cast to a JSON object, so an entry that is
            // not an object throws ClassCastException and fails the load.
            JSONArray jsonPageDataArr = jsonManifest.getJSONArray("pages");

            //------ pages -------
            int pageIndex = 0;
            int pageLen = jsonPageDataArr.length();
            // Pages are appended in manifest order, so page i of the JSON becomes page i of the
            // list handed to the board.
            while (pageIndex < pageLen) {

                PageManager page = new PageManager();

                //--- page ---
                JSONObject jsonPageData = (JSONObject) jsonPageDataArr.get(pageIndex);

                //pdf index
                if(version_code >= 3) {
                    // Only manifests with version-code 3 or higher store a "pdf-index" per page,
                    // and that value is passed to setVersion.
                    page.setVersion(jsonPageData.getInt("pdf-index"));
                }

                //transform matrix
                if(version_code >= 4) {
                    // From version-code 4, each page also carries a serialized matrix plus
                    // "scale", "translate-x" and "translate-y". The last two are passed as read to
                    // setZoom and setPivot respectively.
                    JSONArray pageMatrixJson = jsonPageData.getJSONArray("matrix");
                    Matrix pageMatrix = MatrixUtils.matrixFromJson(pageMatrixJson);
                    boardMatrix = pageMatrix;
                    page.setMatrix(pageMatrix);
                    page.setScale((float)jsonPageData.getDouble("scale"));
                    page.setZoom((float)jsonPageData.getDouble("translate-x"));
                    page.setPivot((float)jsonPageData.getDouble("translate-y"));
                } else {
                    boardMatrix = null;
                }

                //---- page actions/shapes ------
                JSONArray actionDataArr = jsonPageData.getJSONArray("actions");

                int actionIndex = 0;
                // Each action entry becomes at most one page element. Its integer "action-type"
                // selects the class, and its "path" object holds that class's saved state.
                while (actionIndex < actionDataArr.length()) {

                    //item
                    JSONObject freehandPath;
                    JSONObject pathData;
                    ShapeItem mainShape = null;
                    boolean isKnownType = true;

                    JSONObject actionDataJson = actionDataArr.getJSONObject(actionIndex);
                    int actionType = actionDataJson.getInt("action-type");
                    // "path" is read before the type is checked, so an action without it fails the
                    // whole load even when its type is unknown, instead of being skipped.
                    pathData = actionDataJson.getJSONObject("path");

                    // The type codes are split over three nested switches. The outer switch
                    // handles the 1000xx stroke codes, 200019, 200023, 200024, 200026 and the
                    // 3000xx codes. Everything else falls to its default, whose switch handles
                    // 200001 to 200017, and that switch's default handles 200020 to 200022. A
                    // default placed before later cases is only taken when no case matches, so
                    // 300001 and 300003 still reach their own branches.
                    switch (actionType) {
                        case 100002:
                            mainShape = new FreehandShape();
                            ((FreehandShape) mainShape).load(pathData, resourcesDir, version);
                            break;
                        case 100003:
                            mainShape = new FreehandShape2();
                            ((FreehandShape2) mainShape).loadFromJson(pathData, resourcesDir, version);
                            break;
                        case 100004:
                            SmoothPenStroke smoothPenStroke = new SmoothPenStroke();
                            smoothPenStroke.load(pathData,resourcesDir,version);
                            mainShape = smoothPenStroke;
                            break;
                        case 100005:
                            SmoothPenShape smoothPen = new SmoothPenShape();
                            smoothPen.readJson(pathData, resourcesDir, version);
                            smoothPen.scaleStroke(boardMatrix);
                            mainShape = smoothPen;
                            break;
                        case 200019:
                            mainShape = new RectangleShape2();
                            ((RectangleShape2) mainShape).loadFromJson(pathData, resourcesDir, version);
                            break;
                        case 200023:
                            mainShape = new DashedArc();
                            ((DashedArc) mainShape).readFromJson(pathData, resourcesDir, version);
                            break;
                        case 200026:
                            mainShape = new GridShape2();
                            ((GridShape2) mainShape).loadFrom(pathData, resourcesDir, version);
                            break;
                        case 200024:
                            // The closed flag comes from the action's own "circle" integer rather
                            // than from the path object, and it is set before loadState restores
                            // the path.
                            mainShape = new FreehandTool();
                            freehandPath = pathData;

                            //set closed
                            ((FreehandTool)mainShape).setClosed(actionDataJson.getInt("circle"));

                            //path
                            ((FreehandTool)mainShape).loadState(freehandPath, resourcesDir, version);
                            break;
                        default:
                            switch (actionType) {
                                case 200001:
                                    mainShape = new LineShape2();
                                    ((LineShape2)mainShape).loadState(pathData, resourcesDir, version);
                                    break;
                                case 200002:
                                    mainShape = new LineShape();
                                    ((LineShape)mainShape).loadFromJson(pathData, resourcesDir, version);
                                    break;
                                case 200003:
                                    mainShape = new OvalShape();
                                    ((OvalShape)mainShape).loadState(pathData, resourcesDir, version);
                                    break;
                                case 200004:
                                    mainShape = new RectShape();
                                    ((RectShape)mainShape).loadFrom(pathData, resourcesDir, version);
                                    break;
                                case 200005:
                                    mainShape = new PolylineShape2();
                                    ((PolylineShape2)mainShape).load(pathData, resourcesDir, version);
                                    break;
                                case 200006:
                                    mainShape = new ArrowShape();
                                    ((ArrowShape)mainShape).readJson(pathData, resourcesDir, version);
                                    break;
                                case 200007:
                                    mainShape = new StarShape();
                                    ((StarShape)mainShape).loadState(pathData, resourcesDir, version);
                                    break;
                                case 200008:
                                    mainShape = new EllipseShape();
                                    ((EllipseShape)mainShape).readFromJson(pathData, resourcesDir, version);
                                    break;
                                case 200009:
                                    mainShape = new CurveShape();
                                    ((CurveShape)mainShape).loadFrom(pathData, resourcesDir, version);
                                    break;
                                case 200010:
                                    mainShape = new GridShape();
                                    ((GridShape)mainShape).readJson(pathData, resourcesDir, version);
                                    break;
                                case 200011:
                                    mainShape = new RightTriangleShape();
                                    ((RightTriangleShape)mainShape).load(pathData, resourcesDir, version);
                                    break;
                                case 200012:
                                    mainShape = new TriangleShape2();
                                    ((TriangleShape2)mainShape).loadFrom(pathData, resourcesDir, version);
                                    break;
                                case 200013:
                                    mainShape = new RectShape2();
                                    ((RectShape2)mainShape).loadState(pathData, resourcesDir, version);
                                    break;
                                case 200014:
                                    mainShape = new CircleShape();
                                    ((CircleShape)mainShape).load(pathData, resourcesDir, version);
                                    break;
                                case 200015:
                                    mainShape = new PolylineShape();
                                    ((PolylineShape)mainShape).load(pathData, resourcesDir, version);
                                    break;
                                case 200016:
                                    mainShape = new ParabolicGuideH();
                                    ((ParabolicGuideH)mainShape).loadState(pathData, resourcesDir, version);
                                    break;
                                case 200017:
                                    mainShape = new DimensionShape();
                                    ((DimensionShape)mainShape).loadFrom(pathData, resourcesDir, version);
                                    break;
                                default:
                                    switch (actionType) {
                                        case 200020:
                                            mainShape = new TriangleShape3();
                                            ((TriangleShape3)mainShape).loadFromJson(pathData, resourcesDir, version);
                                            break;
                                        case 200021:
                                            mainShape = new TriangleShape();
                                            ((TriangleShape)mainShape).load(pathData, resourcesDir, version);
                                            break;
                                        case 200022:
                                            mainShape = new EllipseShape2();
                                            ((EllipseShape2)mainShape).loadFromJson(pathData, resourcesDir, version);
                                            break;
                                        // A code matched by none of the three switches, such as
                                        // 200018 or 300002, leaves mainShape null and isKnownType
                                        // false, so the action is dropped and loading continues
                                        // with the next one.
                                        default:
                                            //unknown action type, skip it
                                            isKnownType = false;
                                            break;
                                    }
                                    break;
                            }
                            break;
                        case 300001:
                            // Image and text items need an Android Context, taken from the board's
                            // movable layout and canvas view respectively. Those BoardController
                            // views must therefore be available when loading runs; otherwise the
                            // resulting exception ends in false.
                            mainShape = new ImageCanvasItem(BoardController.getInstance().getMovableLayout().getContext());
                            ((ImageCanvasItem) mainShape).loadFromJson(pathData, resourcesDir, version);
                            break;
                        case 300003:
                            mainShape = new TextTool(BoardController.getInstance().getCanvasView().getContext());
                            ((TextTool) mainShape).restore(pathData, resourcesDir, version);
                            break;

                    }

                    // Only shapes built by a handled code are added to the page, in the order
                    // their actions appear in the JSON array.
                    if(isKnownType == true && mainShape != null) {
                        page.addElement(mainShape);
                    }

                    //--next shape
                    actionIndex++;
                }

                //--- page finished ------
                //add page to pages list
                page.setCurrentIndex(actionDataArr.length() - 1);
                // The current index set just above comes from the raw action count, including any
                // skipped unknown actions. For example, three actions give index 2, and a page
                // with no actions gets -1.
                pages.add(page);
                //--- next page ----
                pageIndex++;
            }

            // An empty "pages" array returns false before BoardController is reset, so the
            // existing board is not touched.
            if (pages.size() == 0) {
                return false;
            }

            //--- board ----
            BoardController.getInstance().reset();

            //setting aspect ratio
            BoardController.getInstance().setCanvasAspectRatio((int)tags.get("aspectratio"), false);

            //bg color data
            int color = (int)tags.get("background-color");
            BoardController.getInstance().setBackgroundColor(color);

            // A background-image of 0 means no image, and setBackgroundRes is only called for
            // nonzero values; the color set just above is applied either way.
            int bgImage = (int)tags.get("background-image");
            if(bgImage != 0) {
                BoardController.getInstance().setBackgroundRes(bgImage);
            }

            // When pdfmodel is true, the PDF named by "pdffile" is looked up inside the project's
            // resources folder.
            boolean pdfmodel = (boolean) tags.get("pdfmodel");
            if(pdfmodel) {
                String pdffile = (String) tags.get("pdffile");
                File pdf = new File(resourcesDir + pdffile);
                try {
                    // A failed import returns false, but by then the board has already been reset
                    // and given the new aspect ratio and background.
                    BoardController.getInstance().importPdf(pdf);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }

            //shapes from pages data
            BoardController.getInstance().setPages(pages);
            // This cast succeeds only if the value stored from data.getId() is a Long. Any other
            // boxed type throws ClassCastException, and the outer catch turns that into false
            // after the pages have already been installed.
            BoardController.getInstance().setProjectId((Long)tags.get("id"));
            BoardController.getInstance().setProjectName((String)tags.get("name"));
            // The starting page is set last, after setPages has installed the loaded list.
            BoardController.getInstance().turnToPage((int)tags.get("page-index"));

        } catch (Exception e) {

            // This catch covers file read failures, JSON errors, bad casts, and exceptions from
            // the shape loaders or board calls. The stack trace is printed and the caller only
            // sees false.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
