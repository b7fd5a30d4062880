/*
 * Copies resource fields from a JSON object onto an existing PdfBean, then marks the bean as not
 * downloaded and of type 0. A key that is absent leaves the bean's current value untouched.
 */
package com.lordanor.wkb.utils;

import com.lordanor.wkb.db.bean.PdfBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:pdf扩展
 */
public class PdfBeanUtils {
    /**
     * If any getString throws, the exception is only printed, and the keys after it are skipped
     * along with the two fixed values set at the end.
     */
    public static void setBean(PdfBean pdfBean, JSONObject info) {
        try {
            if (info.has("resid")) {
                pdfBean.setGuid(info.getString("resid"));
            }
            if (info.has("title")) {
                pdfBean.setTitle(info.getString("title"));
            }
            if (info.has("gradedesc")) {
                pdfBean.setGrade(info.getString("gradedesc"));
            }
            if (info.has("subjectdesc")) {
                pdfBean.setSubject(info.getString("subjectdesc"));
            }
            if (info.has("bookletdesc")) {
                pdfBean.setBooklet(info.getString("bookletdesc"));
            }
            if (info.has("username")) {
                pdfBean.setAuthor(info.getString("username"));
            }

            if (info.has("addtime")) {
                pdfBean.setPublish_date(info.getString("addtime"));
            }
            // This check runs after addtime, so when both keys are present createtime becomes the
            // publish date.
            if (info.has("createtime")) {
                pdfBean.setPublish_date(info.getString("createtime"));
            }
            if (info.has("updatetime")) {
                pdfBean.setUpdateTime(info.getString("updatetime"));
            }
            if (info.has("extension")) {
                pdfBean.setSuffix(info.getString("extension"));
            }
            pdfBean.setHasDownload(false);
            pdfBean.setType(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
