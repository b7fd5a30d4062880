/*
 * Routes media and documents from intents, picker results, QR images, lesson files and web pages
 * onto the board through the Wkb API, with toasts for missing files and failures. The public entry
 * points converge on importMediaWithPage, which picks a Wkb call by MIME type, or on the private
 * PDF/PPT helpers. Those helpers also record pdfPath, apply the one-way move setting and ask the
 * registered PageViewCallback to refresh page info. The singleton also exposes a
 * ReadyStateChangeListener whose callbacks are packed into Messages and replayed on the handler's
 * thread. There, completed pages get their embedded videos and audios laid out from JSON, with
 * files resolved relative to the current document's folder.
 */
package com.lordanor.wkb.importer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.common.loading.LoadingHelper;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.guide.GuideManager;
import com.lordanor.wkb.lessonplan.LFile;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.thumbnail.utils.ThumbUtils;
import com.lordanor.wkb.ui6.edit.QrCodeDecoder;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.MediaImporter;
import com.lordanor.wkb.util.PdfImporter;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.UriPathResolver;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import app.core.BoardController;
import app.editbar.DisplayUtils;
import app.math.HttpDownloader;
import app.math.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calritix.mp3player.MP3Info;
import net.calritix.mp3player.MP3PlayerParams;
import net.calritix.mp4player.MP4PlayerParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.ReadyStateChangeListener;
import wkb.core2.export.Wkb;

/**
 * 导入管理类<br>
 * 处理导入的视频文件和音频文件
 */
public class ImportManager {
    /**
     * Optional receiver notified after a document import; it is null until setCallback runs, and
     * each use checks for null.
     */
    private PageViewCallback callback;

    /**
     * Holder idiom: the instance is built on the first getInstance call under class-initialization
     * locking, so its Handler binds to the Looper of the thread making that first call.
     */
    private static class SingletonHolder {
        private static final ImportManager instance =
                new ImportManager();
    }

    private ImportManager() {
    }

    public static final ImportManager getInstance() {
        return ImportManager.SingletonHolder.instance;
    }

    /**
     * 从Intent导入资源
     */
    public void importFromIntent(Intent intent){
        // Any exception from the chosen import is caught below and reported with the generic
        // import-failure toast.
        try {
            // Reads the source location and MIME type from the IMPORT_URI and IMPORT_TYPE extras;
            // a missing or empty value in either one ends the call silently.
            String uri = intent.getStringExtra("IMPORT_URI");
            if(uri == null){
                return;
            }

            String type = intent.getStringExtra("IMPORT_TYPE");
            if(StringUtils.isEmpty(uri)
                    || StringUtils.isEmpty(type)){
                return;
            }

            switch (type) {
                case "video/mp4":
                    importMedia("video/mp4",uri,"");

                    break;

                case "application/pdf":
                    // PDF import is refused while the screen recorder reports that it is running.
                    if(!ScreenRecorder.getInstance().isRunning()){
                        importMedia("application/pdf",uri,null);
                        MediaImporter.importMedia("application/pdf",uri);
                    }else {
                        BaseApplication.showToast("录制过程中请勿导入PDF");
                    }

                    break;

                case "audio/mpeg":
                    importMedia("audio/mpeg",uri,"");
                    MediaImporter.importMedia("audio/mpeg",uri);

                    break;

                // Only the three MIME types above are accepted; anything else just shows an
                // unsupported-file toast.
                default:
                    BaseApplication.showToast(BaseApplication.context().getString(R.string.unsupport_file));
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            BaseApplication.showToast(BaseApplication.context().getString(R.string.import_fail));
        }
    }

    /**
     * Imports starting from page 0.
     */
    public void importMedia(String type, String path, String title){
        importMediaWithPage(type,path,title,0);
    }

    public void importMediaWithPage(String type, String path, String title, int page){
        File file = new File(path);
        // Local files must exist; the check is skipped for paths starting with http and for
        // video/animppt, whose branch below does nothing.
        if(!"video/animppt".equals(type)
                && !path.startsWith("http")
                && !file.exists()) {
            BaseApplication.showToast(BaseApplication.context().getString(R.string.file_not_exist));
            return;
        }
        try {

            switch (type){
                case "application/pdf":
                    // Recorded before the import so that getPdfPath and the JSON media builders
                    // resolve paths against this document.
                    pdfPath = path;
                    importPdfFile(file,page);
                    break;

                case "video/mp4":
                {
                    // The returned code picks a hint: 1 shows the one-video-per-page message, 0
                    // shows the MP4-only message, and any other value shows nothing.
                    int result = Wkb.importVideo(path, true, AppContext.isMediaAutoplay());
                    String hint;

                    switch (result) {
                        case 1:
                            hint = BaseApplication.context().getString(R.string.only_support_one_video_in_a_page);
                            BaseApplication.showToast(hint);
                            break;

                        case 0:
                            hint = BaseApplication.context().getString(R.string.only_support_mp4_file);
                            BaseApplication.showToast(hint);
                            break;
                    }
                    break;
                }

                case "audio/mpeg":
                    // Without a title the player shows the file name, so /sdcard/a/song.mp3 gives
                    // song.mp3.
                    if(StringUtils.isEmpty(title)){
                        title = file.getName();
                    }

                    // Plays the single track as a one-item list.
                    List<MP3Info> mp3Infos = new ArrayList<>();
                    mp3Infos.add(new MP3Info(title, "", path));
                    Wkb.showMP3Player(mp3Infos, AppContext.isMediaAutoplay());
                    break;
                case "video/animppt":
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            BaseApplication.showToast(BaseApplication.context().getString(R.string.import_fail));
        }
    }

    /**
     * Loads the PDF with the device's import option and the given start page, then applies the
     * one-way move preference and refreshes page info. The page guide gets true only when the
     * board ratio counts as 4:3 or 16:9, and false for any other ratio.
     */
    private void importPdfFile(File file, int page) throws FileNotFoundException{
        Wkb.importPdf(file, DeviceUtils.getImportOption(),page);
        Wkb.onewaymovement(AppContext.isOnewayMove());

        if(callback != null){
            callback.updatePageInfo();
        }

        double ratio        =   BoardController.getInstance().getRatio();

        boolean is43        =   DisplayUtils.isFourByThree(ratio);

        boolean is169       =   DisplayUtils.isSixteenByNine(ratio);

        GuideManager.getInstance().showPageGuide(is43 || is169);
    }

    /**
     * Checks every local path before playing anything: the first missing non-http file aborts the
     * whole list with a toast naming that track's title. A null or empty list does nothing.
     */
    public void playAudioList(List<MP3Info> mp3Infos){
        if(mp3Infos == null || mp3Infos.size() == 0){
            return;
        }

        for (MP3Info mp3Info : mp3Infos) {
            String path = mp3Info.getPath();
            File file = new File(path);
            if(!path.startsWith("http") && !file.exists()) {
                String message =
                        String.format(BaseApplication.context().getString(R.string.index_file_not_exist),mp3Info.getTitle());
                BaseApplication.showToast(message);
                return;
            }
        }

        try {
            Wkb.showMP3Player(mp3Infos, AppContext.isMediaAutoplay());
        }catch (Exception e){
            e.printStackTrace();
            BaseApplication.showToast(BaseApplication.context().getString(R.string.import_fail));
        }
    }

    /**
     * 根据二维码图片导入视频<br>
     * 支持的视频格式：MP4
     */
    public void importFromImage(String uri){
        // The bitmap is recycled right after decoding, so it must not be used past this point;
        // only decoded text starting with http, in any case, is acted on.
        Bitmap src = UriPathResolver.loadBitmap(BaseApplication.context(),Uri.parse(uri));
        String text = QrCodeDecoder.decode(src);
        src.recycle();
        if(text != null && text.toLowerCase().startsWith("http")){
            // A direct .mp4 link is imported as is; any other http link is fetched and scanned for
            // an MP4 URL.
            if(text.toLowerCase().endsWith(".mp4")){
                importMedia("video/mp4",text,"");
            }else {
                importVideoFromText(text);
            }
        }

    }

    /**
     * Set only by the 1010 picker result, from the chosen PdfBean; it stays until clearTitle
     * resets it to empty.
     */
    private String title = "";

    /**
     * 记录导入文档的标题
     */
    public String getTitle() {
        return title;
    }

    public void clearTitle(){
        title = "";
    }

    /**
     * Path of the last imported document. Until one of this class's imports sets it, getPdfPath
     * falls back to Wkb.getPdfPath() and stores whatever that returns.
     */
    private String pdfPath;
    /**
     * 获取当前导入的PDF地址
     * */
    public String getPdfPath() {
        if(pdfPath == null){
            pdfPath = Wkb.getPdfPath();
        }
        return pdfPath;
    }

    /** 处理导入页面返回的结果 */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
        // Uses mode 0.
        onActivityResultWithMode(activity, requestCode,resultCode,result, 0);
    }

    /** 处理导入页面返回的结果 */
    public void onActivityResultWithMode(Activity activity, int requestCode, int resultCode, Intent result, int mode) {
        // A null result Intent is ignored.
        if (result == null) {
            return;
        }

        Bundle bundle = result.getExtras();

        switch (requestCode) {
            case 1014:// 导入视频
                // Only the first selected item is imported.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(result);
                if(selectList.size() > 0){
                    importMedia("video/mp4",selectList.get(0).getPath(),"");
                }
                break;

            case 1011:// 导入音频文件
                // The result extra holds database ids as strings. Each one is parsed with
                // Long.valueOf and looked up to build a track whose file lives under
                // AppConfig.audioDir, named by the bean's guid.
                ArrayList<String> resultAudio = bundle.getStringArrayList("result");

                if (resultAudio == null || resultAudio.size() == 0) {
                    return;
                }

                List<MP3Info> mp3Infos = new ArrayList<>();
                for(int i=0;i<resultAudio.size();i++){
                    AudioBean audioBean = AudioBeanDaoHelper.getInstance().getDataById(
                            Long.valueOf(resultAudio.get(i))
                    );

                    String path = AppConfig.audioDir + audioBean.getGuid() + ".3pm";
                    MP3Info mp3Info = new MP3Info();
                    mp3Info.setPlaying(false);
                    mp3Info.setAuthor("");
                    mp3Info.setPath(path);
                    mp3Info.setTitle(audioBean.getTitle());
                    mp3Infos.add(mp3Info);
                }
                // playAudioList then checks that every built path exists before playing.
                playAudioList(mp3Infos);
                break;

            case 1031:// 导入备课
                long lessonId = bundle.getLong("result");
                LessonUtil.getInstance().importLesson(lessonId);
                break;

            case 1010:// 导入PPT或PDF文档
            {
                // The chosen bean's title is kept for getTitle, and its ppttype selects the route.
                // Types 1 and 2 receive mode, and any other ppttype value does nothing.
                long id = bundle.getLong("result");
                bundle.getInt("mode");
                PdfBean item =
                        PdfBeanDaoHelper.getInstance().getDataById(id);

                title = item.getTitle();

                String ppttype = item.getPpttype();
                if("2".equals(ppttype)){
                    // Type 2 points the bean at an index.html inside the guid_ppt folder under
                    // resourcesDir before importing.
                    String filePath = AppConfig.resourcesDir +
                            item.getGuid()+"_ppt"+ File.separator +"index.html";
                    item.setImportPath(filePath);
                    importPptBean(item, mode);

                } else if("1".equals(ppttype)){
                    // Type 1 builds the document file from resourcesDir and the guid, then goes
                    // through the regular PDF path with mode as its page argument.
                    String pdfPath = AppConfig.resourcesDir+ item.getGuid() +".fdp";
                    importMediaWithPage("application/pdf",pdfPath,null, mode);
                } else if("3".equals(ppttype)){
                    importPdfBean(item);
                }
            }
                break;
        }
    }


    /**
     * Shows the loading indicator before handing the bean to PdfImporter; in this class
     * LoadingHelper.dismiss is called only from the handler's Ready branch. Unlike importPdfFile,
     * the guide is always shown with true.
     */
    private void importPdfBean(PdfBean pdf){
        LoadingHelper.show();
        pdfPath = pdf.getImportPath();
        PdfImporter.importPdf(pdf);
        Wkb.onewaymovement(AppContext.isOnewayMove());
        if(callback != null){
            callback.updatePageInfo();
        }
        GuideManager.getInstance().showPageGuide(true);
    }

    /**
     * Same follow-up as importPdfBean but without the loading indicator, passing mode through to
     * PdfImporter.
     */
    private void importPptBean(PdfBean pdf, int mode){
        pdfPath = pdf.getImportPath();
        PdfImporter.importPdfFromPath(pdf, mode);
        Wkb.onewaymovement(AppContext.isOnewayMove());
        if(callback != null){
            callback.updatePageInfo();
        }
        GuideManager.getInstance().showPageGuide(true);
    }


    /**
     * 获取url地址的内容，提取其中的mp4地址后导入
     * @param url 视频包含地址
     */
    public void importVideoFromText(String url){
        HttpDownloader downloader = new HttpDownloader();
        downloader.setListener(new HttpDownloader.DownloadCallback() {
            @Override
            public void onComplete(String response) {
                // 从返回内容中提取 MP4 链接
                Pattern pattern = Pattern.compile("(http|https)://[^\\s]+\\.mp4");
                Matcher matcher = pattern.matcher(response);
                if (matcher.find()) {
                    String mp4Url = matcher.group();
                    importMedia("video/mp4", mp4Url, "");
                }
            }
        });
        downloader.fetchText(url);
    }

    /** 从课件导入媒体文件 */
    public void importLessonFile(LFile file) {
        // The LFile type code picks the route, and codes not listed fall through with no action.
        String path = file.getPath();
        String type = file.getType();

        switch (type) {

            case "20":
                if(!ScreenRecorder.getInstance().isRunning()){
                    importMedia("application/pdf",path,null);
                }else {
                    BaseApplication.showToast("录制过程中请勿导入PDF");
                }

                break;

            case "10":
                // Code 10 builds a bare PdfBean from the file's path, page count and size, then
                // imports it as a PPT with mode 0.
                PdfBean info = new PdfBean();
                info.setImportPath(path);
                info.setTotalpage((long) file.getTotalpages());

                info.setWidth((long) file.getWidth());
                info.setHeight((long) file.getHeight());

                importPptBean(info, 0);
                break;

            case "30":
                importMedia("video/mp4",path,"");
                break;

            case "40":
            case "60":
                LessonUtil.getInstance().showTest(file);
                break;

            case "50":
                Wkb.setCurActionType(400002);
                Wkb.addImage(Uri.parse("file:///" + path), 10, 10);
                break;

            case "70":
                importMedia("audio/mpeg",path,"");
                break;
        }
    }

    public void setCallback(PageViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Engine callbacks are not handled here directly. Each one is copied into a Message's data
     * Bundle, keyed by state, and sent to handler, so the work runs on the handler's Looper
     * thread.
     */
    private ReadyStateChangeListener readyStateListener = new ReadyStateChangeListener() {
        @Override
        public void onChange(int state, int page, String msg) {
            Message message = handler.obtainMessage();
            Bundle data = message.getData();
            data.putInt("state",state);

            switch (state){
                // Complete carries page and the media JSON in msg, Current carries only page, and
                // other states send just the state.
                case ReadyState.Complete:
                    data.putInt("page",page);
                    data.putString("msg",msg);
                    break;

                case ReadyState.Current:
                    data.putInt("page",page);
                    break;
            }
            handler.sendMessage(message);
        }

        @Override
        public void onReady(int page, int slideNum, int slideFlag, String id, String mediaUrl) {
            // slideNum and slideFlag travel under the width and height keys, and mediaUrl under
            // msg. The handler's Ready branch reads them back from the same keys, so both sides
            // must change together.
            Message message = handler.obtainMessage();
            Bundle data = message.getData();
            data.putInt("state",ReadyState.Ready);
            data.putInt("page",page);
            data.putInt("width",slideNum);
            data.putInt("height",slideFlag);
            data.putString("id",id);
            data.putString("msg",mediaUrl);
            handler.sendMessage(message);
        }
    };

    public ReadyStateChangeListener getReadyStateListener() {
        return readyStateListener;
    }

    /**
     * Built on the constructing thread's Looper, so the singleton must first be created on a
     * thread that has one. Returning false lets Handler's own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data         =   msg.getData();

            int state           =   data.getInt("state");
            // page defaults to 0 when it is absent from the Bundle.
            int page            =   data.getInt("page");

            switch (state){
                case ReadyState.Complete:
                    String mediaJson = data.getString("msg");

                    importJsonMedia(page,mediaJson);

                    break;

                case ReadyState.Current:

                    // Engine pages are 1-based here, so page 3 turns the board to index 2.
                    Wkb.trun2Page(page - 1);
                    break;

                case ReadyState.Ready:
                    int slideNum = data.getInt("width");
                    int slideFlag = data.getInt("height");
                    String id = data.getString("id");
                    String mediaUrl = data.getString("msg");

                    LoadingHelper.dismiss();

                    // A page value of 0 or less is treated as an invalid PPT. Otherwise a
                    // thumbnail is made from id and mediaUrl before the online PPT is set up.
                    if(page > 0) {
                        new ThumbUtils().createOnlinePPTThumb(id,mediaUrl,page);
                        Wkb.initOnlinePPT(page,slideNum,slideFlag, DeviceUtils.getImportOption());
                    } else {
                        BaseApplication.showToast("无效的ppt");
                    }
                    break;
            }
            return false;
        }
    });

    private void importJsonMedia(int page, String mediaJson){
        Log.i("ddd",mediaJson + "--" + page);

        JSONObject jsonObject = null;

        try {
            // Both lists start empty, so JSON lacking videos or audios still imports the other
            // kind. A parse error is printed and nothing is imported, and page - 1 gives the
            // 0-based index as in the Current branch.
            List<MP4PlayerParams> videoParamsList = new CopyOnWriteArrayList<>();

            List<MP3PlayerParams> audioParamsList = new CopyOnWriteArrayList<>();

            jsonObject = new JSONObject(mediaJson);

            if(jsonObject.has("videos")){
                JSONArray array = jsonObject.getJSONArray("videos");

                videoParamsList = buildVideoParams(array);
            }

            if(jsonObject.has("audios")){
                JSONArray array = jsonObject.getJSONArray("audios");
                audioParamsList = buildAudioParams(array);
            }

            Wkb.importVideos(page - 1,videoParamsList,audioParamsList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each entry's x, y, w and h into board units. Each value times the screen density is
     * truncated to int and divided by 10 with integer division; left and top then shift by -1,
     * while width and height grow by 2. At density 2.0, x 100 gives 200/10-1 = 19 and w 300 gives
     * 600/10+2 = 62.
     */
    private List<MP4PlayerParams> buildVideoParams(JSONArray array)throws JSONException{
        List<MP4PlayerParams> videoParamsList = new CopyOnWriteArrayList<>();

        int size = array.length();

        float scale = BaseApplication.resources().getDisplayMetrics().density;

        for(int i=0;i<size;i++){
            MP4PlayerParams params = new MP4PlayerParams();
            JSONObject object = array.getJSONObject(i);
            params.left = (int)(object.getDouble("x") * scale) / 10 - 1;
            params.top = (int)(object.getDouble("y") * scale) / 10 - 1;
            params.width = (int)(object.getDouble("w") * scale) / 10 + 2;
            params.height = (int)(object.getDouble("h") * scale) / 10 + 2;
            // src is relative to the folder of the current document. With getPdfPath() at
            // /d/doc/a.fdp and src v/1.mp4, the path becomes /d/doc/v/1.mp4; .mp4 is then replaced
            // by .4pm, and if that file is missing .4pm becomes .mp5.
            String path = getPdfPath();
            path = path.substring(0,path.lastIndexOf(File.separator) + 1);
            params.src = path + object.getString("src");

            params.src = params.src.replace(".mp4",".4pm");

            if(!new File(params.src).exists()) {
                params.src = params.src.replace(".4pm",".mp5");
            }

            // Players are sized against the current canvas container and fixed in place: they are
            // not movable, closable or rotatable, and autoplay is off. They are drawn on a
            // SurfaceView and flagged as coming from the web view.
            params.wrapperWidth = Wkb.getCanvasContainerWidth();
            params.wrapperHeight = Wkb.getCanvasContainerHeight();

            params.movable = false;
            params.autoplay = false;
            params.closeable = false;
            params.rotatable = false;
            params.useSurfaceView = true;

            params.fromWebview = true;

            videoParamsList.add(params);
        }

        return videoParamsList;
    }

    /**
     * Positions use the same density, /10 and -1 conversion as videos. Every audio icon, however,
     * is a fixed 42dp square, and src is only joined to the document folder, without renaming.
     */
    private List<MP3PlayerParams> buildAudioParams(JSONArray array) throws JSONException{
        List<MP3PlayerParams> audioParamsList = new CopyOnWriteArrayList<>();

        int size = array.length();

        float scale = BaseApplication.resources().getDisplayMetrics().density;

        for(int i=0;i<size;i++){
            MP3PlayerParams params = new MP3PlayerParams();
            JSONObject object = array.getJSONObject(i);
            params.left = (int)(object.getDouble("x") * scale) / 10 - 1;
            params.top = (int)(object.getDouble("y") * scale) / 10 - 1;
            params.width = params.height = ScreenUtils2.dpToPx(42.0F);

            String path = getPdfPath();
            path = path.substring(0,path.lastIndexOf(File.separator) + 1);
            params.src = path + object.getString("src");

            audioParamsList.add(params);
        }

        return audioParamsList;
    }

    /**
     * State codes stored under the state key of handler messages.
     */
    public static interface ReadyState{
        //就绪
        public int Ready        =   202;
        //页码变化
        public int Current      =   201;
        //加载完成
        public int Complete     =   200;
    }
}
