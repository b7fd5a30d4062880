/*
 * Holds what the upload form needs for one local recording. load supplies its path, title and
 * track size. requestInfo supplies the server's grade, subject and class choices and the last
 * selection. validate checks the user's picks, and save writes the outcome back. load must run
 * before requestInfo's result arrives, because parseLastSelect writes into the info and permission
 * objects that load creates.
 */
package com.lordanor.wkb.library.wxupload.media;

import android.media.MediaFormat;
import android.text.TextUtils;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.wxupload.view.BaseView;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import app.config.RequestSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadInfo {

    public String videoPath; // 视频路径

    public String coverPath; // 封面路径
    public Map<String, List<Option>> gradeMap;
    public Map<String, List<Option>> subjectMap;
    public List<Option> classes;
    public int type;

    public String resourceId; // 资源id
    public VideoInfo info; // 视频信息
    public PermissionInfo permission;

    private WeikeBean weikeBean;
    private BaseView.LoadCallback listener;
    private boolean loading = false;

    /**
     * Builds options from a JSON array, taking "id" and the label from the field named by key; a
     * missing field throws and aborts the whole parse in requestInfo.
     */
    private List<Option> parseItems(JSONArray items, String key) throws JSONException {
        int count = items.length();
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject item = items.getJSONObject(i);
            int id = item.getInt("id");
            String name = item.getString(key);
            options.add(new Option(id, name));
        }
        return options;
    }

    private void parseClasses(JSONObject data) throws JSONException {
        classes = new ArrayList<>();
        // 解析公有班级数据
        JSONObject publicClasses = data.getJSONObject("public");
        JSONArray items = publicClasses.getJSONArray("class");
        // Only the "public" group is read, so findClassById matches public class ids only.
        classes = parseItems(items, "name");
    }

    private void parseGrades(JSONObject data) throws JSONException {
        gradeMap = new HashMap<>();
        JSONObject gradeData = data.getJSONObject("grade");
        // All four level keys must be present; a missing one throws JSONException.
        gradeMap.put("基教", parseItems(gradeData.getJSONArray("基教"), "grade"));
        gradeMap.put("职教", parseItems(gradeData.getJSONArray("职教"), "grade"));
        gradeMap.put("高教", parseItems(gradeData.getJSONArray("高教"), "grade"));
        gradeMap.put("其他", parseItems(gradeData.getJSONArray("其他"), "grade"));
    }

    /**
     * Restores the previous share and permission choice and the grades and subject picked last
     * time. Class names come from classes, so parseClasses must run first; an id that isn't found
     * keeps an empty name.
     */
    private void parseLastSelect(JSONObject data) throws JSONException {
        JSONObject select = data.getJSONObject("lastselect");
        permission.share = Integer.parseInt(select.getString("share"));
        JSONObject permissionData = select.getJSONObject("permission");
        permission.permissionValue = Integer.parseInt(permissionData.getString("value"));
        JSONArray classData = permissionData.getJSONArray("classes");
        int count = classData.length();
        permission.classIds.clear();
        for (int i = 0; i < count; i++) {
            int id = classData.getInt(i);
            Option clazz = findClassById(id);
            permission.classIds.add(new Option(id, clazz == null ? "" : clazz.name));
        }

        // 直接读取年级和科目
        JSONArray gradeData = select.getJSONArray("gradedesc");
        int gradeCount = gradeData.length();
        // Cleared first, so a repeated request replaces the earlier selection instead of appending
        // to it.
        info.grades.clear();
        for (int i = 0; i < gradeCount; i++) {
            String gradeName = gradeData.getString(i);
            // Grades and subject are rebuilt from names alone with id 0, which is enough because
            // SaveVideoTask sends only their names.
            info.grades.add(new Option(0, gradeName));
        }

        String subjectName = select.getString("subjectdesc");
        info.subject = new Option(0, subjectName);
    }

    private void parseSubjects(JSONObject data) throws JSONException {
        subjectMap = new HashMap<>();
        JSONObject subjects = data.getJSONObject("subject");
        subjectMap.put("基础", parseItems(subjects.getJSONArray("基础"), "subject"));
        subjectMap.put("自定", parseItems(subjects.getJSONArray("自定"), "subject"));
    }

    /**
     * Linear search over classes; returns null when no option has the id, and needs classes to be
     * set.
     */
    public Option findClassById(int id) {
        for (Option info : classes) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the first option whose name matches exactly, or null for a null or empty list or a
     * null name.
     */
    public Option findByName(List<Option> options, String name) {
        if (options == null || options.size() == 0 || name == null) {
            return null;
        }
        for (Option option : options) {
            if (name.equals(option.name)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Each name is followed by ", ", the last one too, so grades A and B give "A, B, ".
     */
    public String gradeNamesText() {
        if (info.grades == null || info.grades.size() == 0) {
            return "";
        }
        StringBuffer gradeNames = new StringBuffer();
        for (Option grade : info.grades) {
            gradeNames.append(grade.name);
            gradeNames.append(", ");
        }
        return gradeNames.toString();
    }

    /**
     * Reads the local record, points videoPath at its .mp4 in the app directory, and replaces info
     * and permission with fresh objects. An IOException while reading the track is only printed,
     * which leaves width, height and duration at zero.
     */
    public void load(long weikeId) {
        weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        String fileName = weikeBean.getFile_name();
        videoPath = AppConfig.wkbDir + fileName + ".mp4";

        info = new VideoInfo();
        info.title = weikeBean.getTitle();
        permission = new PermissionInfo();

        try {
            MediaFormat format = MediaUtils.getTrackFormat(videoPath, "video/avc");
            info.width = format.getInteger(MediaFormat.KEY_WIDTH);
            info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            // The track duration is in microseconds and is truncated to seconds, so 93500000
            // becomes 93.
            info.duration = (duration / 1000000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * While a request is in flight, a second call only swaps the listener, so the listener set
     * last receives the single result.
     */
    public void requestInfo(BaseView.LoadCallback listener) {
        this.listener = listener;
        if (loading)
            return;
        loading = true;
        RequestSender.sendVideoInfo(new ResponseHandler().createHandler(new ResponseHandler.ResultListener() {

            @Override
            public void onError() {
                loading = false;
                if (VideoUploadInfo.this.listener != null) {
                    VideoUploadInfo.this.listener.onLoaded(false);
                }
            }

            @Override
            public void onResult(String msg) {
                // A message-only reply counts as failure, the same as a network error.
                loading = false;
                if (VideoUploadInfo.this.listener != null) {
                    VideoUploadInfo.this.listener.onLoaded(false);
                }
            }

            @Override
            public void onResult(JSONObject data) {
                try {
                    // Classes are parsed before the last selection so class names can be resolved;
                    // any exception resets loading and reports false.
                    JSONObject result = data.getJSONObject("data");
                    // 解析年级数据
                    parseGrades(result);
                    // 解析科目数据
                    parseSubjects(result);
                    // 解析班级数据
                    parseClasses(result);
                    // 解析最后一次选择
                    parseLastSelect(result);
                    // 通知数据加载完成
                    loading = false;
                    if (VideoUploadInfo.this.listener != null) {
                        VideoUploadInfo.this.listener.onLoaded(true);
                    }
                } catch (Exception ex) {
                    loading = false;
                    if (VideoUploadInfo.this.listener != null) {
                        VideoUploadInfo.this.listener.onLoaded(false);
                    }
                    ex.printStackTrace();
                }
            }
        }));
    }

    /**
     * Returns an empty string when no subject has been chosen or restored.
     */
    public String getSubjectName() {
        Option subject = info.subject;
        if (subject == null) {
            return "";
        }
        return subject.name;
    }

    /**
     * Converts the upload flag, stores resourceId as it stands, and writes the record to the
     * database, so resourceId must be assigned first.
     */
    public void save() {
        weikeBean.setIsUploaded(DeviceUtils.convertUploadFlag(weikeBean.isUploaded()));
        weikeBean.setResid(resourceId);
        WeikeBeanDaoHelper.getInstance().update(weikeBean);
    }

    /**
     * Checks fields in a fixed order and returns the first failing prompt, or null when the form
     * is complete; a class is required only when permissionValue is 2.
     */
    public String validate() {
        if (TextUtils.isEmpty(coverPath)) {
            return "请选择封面";
        }

        if (TextUtils.isEmpty(info.title)) {
            return "请输入标题";
        }

        if (info.grades == null || info.grades.size() == 0) {
            return "请选择年级";
        }

        if (info.subject == null) {
            return "请选择学科";
        }

        // permission value 2: visible to selected classes only
        if (permission.permissionValue == 2 && permission.classIds.size() == 0) {
            return "请选择班级";
        }
        return null;
    }

    /**
     * Track metadata and form fields that SaveVideoTask sends as the save request body.
     */
    public class VideoInfo {

        public String title;
        public long duration;
        public int width;
        public int height;
        public Option subject; // 科目
        public List<Option> grades; // 年级
        public String cover;
        public String describe;

        // 文件参数
        public String filename;
        public String filesize;
        public String mime;

        public VideoInfo() {
            grades = new ArrayList<>();
        }

        /**
         * Names only, in list order, for the "grade" field of the save request.
         */
        public JSONArray gradeNames() {
            JSONArray gradeNames = new JSONArray();
            for (Option item : grades) {
                gradeNames.put(item.name);
            }
            return gradeNames;
        }
    }

    /**
     * Sharing scope sent by PermissionTask; it starts with permissionValue 0 and no classes.
     */
    public class PermissionInfo {

        public int share;
        public int permissionValue; // 权限范围
        public List<Option> classIds; // 班级id列表

        public PermissionInfo() {
            permissionValue = 0;
            classIds = new ArrayList<>();
        }

        /**
         * Only ids go into the array; the names are dropped.
         */
        public JSONArray toClassIdArray() {
            JSONArray classIdArray = new JSONArray();
            for (Option classInfo : classIds) {
                classIdArray.put(classInfo.id);
            }
            return classIdArray;
        }
    }
}
