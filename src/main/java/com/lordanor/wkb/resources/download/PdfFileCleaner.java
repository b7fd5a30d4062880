/*
 * Removes a stored PDF resource's local files and then its database row, choosing which paths to
 * delete by the bean's ppttype. Type "1" removes guid.fdp and the bare guid path under
 * resourcesDir, "2" removes guid_ppt, and "3" removes wx/online_resource_ plus the guid; any other
 * type deletes only the row.
 */
package com.lordanor.wkb.resources.download;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.thumbnail.utils.FileUtils;

import java.io.File;

public class PdfFileCleaner
{
	public static void deletePdfFiles(long localId)
	{
		PdfBean pdf = PdfBeanDaoHelper.getInstance().getDataById(localId);
		String pptType = pdf.getPpttype();

		String guid = pdf.getGuid();

		if ("1".equals(pptType))
		{
			String fileName = String.format("%s%s.fdp", AppConfig.resourcesDir, guid);

			FileUtils.delete(new File(fileName));

			String pdfFileName = String.format("%s%s", AppConfig.resourcesDir, guid);

			FileUtils.delete(new File(pdfFileName));
		}

		if ("2".equals(pptType))
		{
			String fileName = String.format("%s%s_ppt", AppConfig.resourcesDir, guid);

			FileUtils.delete(new File(fileName));
		}

		if ("3".equals(pptType))
		{
			String fileName = String.format("%swx/online_resource_%s", AppConfig.resourcesDir, guid);

			FileUtils.delete(new File(fileName));
		}

		PdfBeanDaoHelper.getInstance().deleteData(pdf.getId());
	}
}
