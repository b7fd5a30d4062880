/*
 * Holds a saved board project and converts it between a JSON string and the live board state.
 * loadFromBoard fills the fields from the BoardController singleton, copying the background mp3
 * and any PDF content into cache locations named in the files map. It also builds one SlideParams
 * per board page. fromJson and toJson write and read the same lowercase keys, so a project can be
 * stored as text and restored. loadFromBoard leaves projectId, name and createTime untouched, so
 * they come from the setters or from fromJson.
 */
package app.model2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.calritix.mp3player.MP3Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.Type;

import app.core.BoardController;
import app.core.PageManager;
import app.editbar.FileUtils2;

public class Project2 {

    private String projectId;  // 项目id
    private String name;  // 项目名称
    private String createTime; // 创建时间
    private FileItem ppt;  // ppt文件信息
    /**
     * One-based page number: the board's zero-based index is stored plus one, and JSON without the
     * key falls back to 1.
     */
    private int currentPage;  // 当前页
    private int aspectRatio;  // 宽高比
    private FileTitle music;  // 背景音乐信息
    private int boardWidth;  // 显示大小
    private int boardHeight;  // 显示大小
    /**
     * Null or non-empty, never empty when filled by fromJson, because parsePages turns an empty
     * array into null.
     */
    private List<SlideParams> pages;  // 页面列表
    /**
     * Defaults kept for projects built from the board; fromJson replaces both with the stored
     * strings.
     */
    private String versionCode = String.valueOf(5); // 版本号
    private String pType = "80"; // 项目类型

    public Project2() {
        // 默认构造函数
    }

    // 根据 mp3 信息构造背景音乐
    private FileTitle buildMusic(Map<String, String> files, MP3Info mp3) {
        // Copies the mp3 into the cache location given by the "audioPath" entry, keeping an ".mp3"
        // suffix, and returns the path to store.
        String path = MediaCache.copyToCache(new File(mp3.getPath()), files.get("audioPath"), ".mp3");

        // The display title joins title and author with one space, for example "Song" and "Band"
        // give "Song Band".
        return new FileTitle(path, mp3.getTitle() + " " + mp3.getAuthor());
    }

    /**
     * Replaces any earlier list, adding one slide per PageManager in board order; each slide may
     * use the files map for its own copies.
     */
    private void buildPages(List<PageManager> pageManagers, Map<String, String> files) throws Exception {
        pages = new ArrayList<>();
        for (int i = 0; i < pageManagers.size(); i++) {
            PageManager pageManager = pageManagers.get(i);

            SlideParams slide = new SlideParams(pageManager, files);
            pages.add(slide);
        }
    }

    /**
     * Sets ppt only in PDF mode with a known PDF type; in every other case it returns early and
     * leaves ppt as it was.
     */
    private void buildPpt(Map<String, String> files) throws IOException {
        FileItem pdfItem = null;
        if (BoardController.getInstance().isPdfMode()) {
            Type type = BoardController.getInstance().getPdfType();
            // An image PDF is copied as a single file into the "pptPath" location with an ".fdp"
            // suffix and stored with kind code 1.
            if (type == Type.IMAGEPDF) {
                File cacheFile = BoardController.getInstance().getPdfFile();
                String path = MediaCache.copyToCache(cacheFile, files.get("pptPath"), ".fdp");

                pdfItem = new FileItem(1, path);
            } else if (type == Type.ANIMPDF) {
                String path = BoardController.getInstance().getPdfPath();

                String copyItem = copyHtmlToDir(path, files.get("pptPath"));
                pdfItem = new FileItem(2, copyItem);
            } else {
                return;
            }
        } else {
            return;
        }

        ppt = pdfItem;
    }

    /**
     * Only ".html" paths are handled; any other path returns null.
     */
    private String copyHtmlToDir(String path, String targetPath) throws IOException {
        if (path.endsWith(".html")) {
            // 将 path 所在目录拷贝到 targetPath 下一个随机命名的目录

            path = path.replace("file:///", "");
            String dir = path.substring(0, path.lastIndexOf(File.separator) + 1);

            File dirFile = new File(dir);

            String htmlName = UUID.randomUUID().toString();
            // The copy goes to targetPath plus a random UUID, with no separator added in between.
            File target = new File(targetPath + htmlName);
            FileUtils2.copy(dirFile, target);

            // Returns just the generated directory name, not the full target path.
            return htmlName;
        }
        return null;
    }

    /**
     * The files map must contain "pptPath" in PDF mode and "audioPath" when a playlist entry
     * exists.
     */
    public void loadFromBoard(Map<String, String> files) throws Exception {
        this.currentPage = BoardController.getInstance().getPageIndex() + 1;
        aspectRatio = BoardController.getInstance().getCurrentCanvasAspectRatio();
        boardWidth = BoardController.getInstance().getCanvasWidth();
        boardHeight = BoardController.getInstance().getCanvasHeight();

        // Music is set only when the player has a playlist entry; otherwise the field keeps its
        // old value.
        MP3Info mp3 = BoardController.getInstance().getMp3Player().getPlayList();
        if (mp3 != null) {
            this.music = buildMusic(files, mp3);
        }

        buildPpt(files);

        // 构造页面信息
        List<PageManager> pageManagers = BoardController.getInstance().getPages();
        buildPages(pageManagers, files);
    }

    public void fromJson(JSONObject jsobj) throws JSONException {
        // getString and getInt throw JSONException when a key is missing, so id, versioncode,
        // ptype, createtime, aspectratio, boardwidth and boardheight are required.
        this.projectId = jsobj.getString("id");

        if (jsobj.has("name")) {
            this.name = jsobj.getString("name");
        } else {
            this.name = "";
        }

        if (jsobj.has("platform")) {
            String platform = jsobj.getString("platform");
        }

        this.versionCode = jsobj.getString("versioncode");

        this.pType = jsobj.getString("ptype");

        this.createTime = jsobj.getString("createtime");

        if (jsobj.has("ppt")) {
            this.ppt = new FileItem(jsobj.getJSONObject("ppt"));
        } else {
            ppt = null;
        }

        // Missing name becomes "" and missing currentpage becomes 1, while ppt and music become
        // null, so fields always reflect this JSON.
        if (jsobj.has("currentpage")) {
            this.currentPage = jsobj.getInt("currentpage");
        } else {
            this.currentPage = 1;
        }
        this.aspectRatio = jsobj.getInt("aspectratio");

        if (jsobj.has("music")) {
            this.music = new FileTitle(jsobj.getJSONObject("music"));
        } else {
            this.music = null;
        }

        this.boardWidth = jsobj.getInt("boardwidth");
        this.boardHeight = jsobj.getInt("boardheight");

        // optJSONArray returns null for a missing key, which parsePages passes through as a null
        // list.
        this.pages = parsePages(jsobj.optJSONArray("pages"));
    }

    private List<SlideParams> parsePages(JSONArray pagesJson) throws JSONException {
        if (pagesJson == null) {
            return null;
        }
        int len = pagesJson.length();
        // An empty array yields null rather than an empty list, matching buildPagesJson, which
        // writes nothing for an empty list.
        if (len == 0) {
            return null;
        }

        List<SlideParams> list = new ArrayList<SlideParams>();
        for (int i = 0; i < len; i++) {
            list.add(new SlideParams(pagesJson.getJSONObject(i)));
        }

        return list;
    }

    private JSONArray buildPagesJson() throws JSONException {
        // A null or empty list returns null, and org.json's put with a null value removes the key,
        // so "pages" is then absent from the output.
        if (pages != null && pages.size() > 0) {
            JSONArray pagesJson = new JSONArray();

            for (SlideParams slide : pages) {
                pagesJson.put(slide.toJson());
            }

            return pagesJson;
        }

        return null;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", projectId);
        json.put("name", name);
        // The platform is always written as "Android", whatever value fromJson read.
        json.put("platform", "Android");
        json.put("versioncode", versionCode);
        json.put("ptype", pType);
        json.put("createtime", createTime);

        if (ppt != null) {
            json.put("ppt", ppt.toJson());
        }

        json.put("currentpage", currentPage);
        json.put("aspectratio", aspectRatio);

        if (music != null) {
            json.put("music", music.toJson());
        }

        json.put("boardwidth", boardWidth);
        json.put("boardheight", boardHeight);

        json.put("pages", buildPagesJson());

        return json.toString();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SlideParams> getPages() {
        return pages;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public FileItem getPpt() {
        return ppt;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public FileTitle getMusic() {
        return music;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public int getBoardWidth() {
        return boardWidth;
    }

    public int getBoardHeight() {
        return boardHeight;
    }

}
