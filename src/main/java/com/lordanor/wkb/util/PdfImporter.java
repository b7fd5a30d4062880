/*
 * Passes a PDF record and the signed-in user's token to Wkb.importPdf, either by numeric guid with
 * the current server base URL or from a local path with page count, page size, device import
 * options and a caller-given mode.
 */
package com.lordanor.wkb.util;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.entity.LoginUserBean;

import app.config.ServerConfig;

import wkb.core2.export.Wkb;

public class PdfImporter {
    public static void importPdf(PdfBean pdf) {
        LoginUserBean userBean = BaseApplication.getLoginUserBean();
        // The guid must parse as a long, else NumberFormatException.
        Wkb.importPdf(Long.parseLong(pdf.getGuid()), ServerConfig.getCurrentBaseUrl(), userBean.getToken());
    }
    
    public static void importPdfFromPath(PdfBean pdf, int mode) {
        String path = "file:///" + pdf.getImportPath();
        LoginUserBean userBean = BaseApplication.getLoginUserBean();
        // Unboxing means a null page count, width or height throws NullPointerException.
        Wkb.importPdf(path, pdf.getTotalpage().intValue(), pdf.getWidth().intValue(), pdf.getHeight().intValue(),
                userBean.getToken(), DeviceUtils.getImportOption(), mode);
    }
}
