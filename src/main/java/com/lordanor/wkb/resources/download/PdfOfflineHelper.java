/*
 * Marks PDF beans as downloaded for offline use and decides which suffixes count as PowerPoint
 * files.
 */
package com.lordanor.wkb.resources.download;

import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.resources.adapter.PdfHolder;
import com.lordanor.wkb.util.DeviceUtils;

import app.math.StringUtils;

public class PdfOfflineHelper
{
	public static void markAsDownloaded(PdfHolder holder)
	{
		PdfBean bean = holder.getPdfBean();

		bean.setHasDownload(true);
		// Type "3" is the one whose files PdfFileCleaner removes from wx/online_resource_ plus the
		// guid.
		bean.setPpttype("3");
		PdfBeanDaoHelper.getInstance().addData(bean);

		holder.showSuccess(null);
	}

	public static boolean isOfflinePpt(PdfBean bean)
	{
		return DeviceUtils.supportsOfflinePpt() && isPptSuffix(bean.getSuffix());
	}

	public static boolean isPptSuffix(String suffix)
	{
		if (StringUtils.isEmpty(suffix))
		{
			return false;
		}

		// Exact, case-sensitive match, so "PPT" returns false.
		return "ppt".equals(suffix) || "pptx".equals(suffix);
	}
}
