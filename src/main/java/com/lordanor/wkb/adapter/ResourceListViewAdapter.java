/*
 * Lists stored PDF resource records in a swipeable list, in reverse of the order the DAO returns
 * them. Each row shows the title, a subtitle built from the non-empty metadata fields, and a
 * warning icon when the file resourcesDir + guid + ".fdp" is absent. The row also stores that path
 * as a view tag and offers a delete button behind a confirmation dialog. The existence flags are
 * written by checkIsExists on the shared list, in the constructor and in refresh, before any row
 * is bound. Deleting reloads and reverses the list from the DAO, then redraws.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.util.FileUtils3;

import java.util.Collections;
import java.util.List;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;

public class ResourceListViewAdapter extends BaseSwipeAdapter {

	private Context				mContext;
	/**
	 * Replaced on every reload. Collections.reverse and checkIsExists both mutate this same list
	 * and its beans in place.
	 */
	private List<PdfBean>		mPdfBeanList;

	public ResourceListViewAdapter(Context mContext) {
		this.mContext = mContext;
		mPdfBeanList = PdfBeanDaoHelper.getInstance().getAllData();
		Collections.reverse(mPdfBeanList);

		checkIsExists();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.resource_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied.
		final View v = LayoutInflater.from(mContext).inflate(R.layout.view_resource_item, null);
		return v;
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		// Called for new and recycled views alike, so each view property below is set on every
		// call rather than only once.
		final PdfBean pdfBean = mPdfBeanList.get(position);
		TextView titleView = (TextView) convertView.findViewById(R.id.resource_item_title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);//文件名
		titleView.setText(pdfBean.getTitle());

		TextView subTitleView = (TextView) convertView.findViewById(R.id.resource_item_subtitle);
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// Each non-empty field is followed by four spaces, so the text keeps a trailing gap.
		// Example: with only grade "A" and subject "B" set, the subtitle is "A    B    ".
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(pdfBean.getGrade())) {
			sb.append(pdfBean.getGrade()).append("    ");
		}
		if (!StringUtils.isEmpty(pdfBean.getBooklet())) {
			sb.append(pdfBean.getBooklet()).append("    ");
		}
		if (!StringUtils.isEmpty(pdfBean.getSubject())) {
			sb.append(pdfBean.getSubject()).append("    ");
		}
		if (!StringUtils.isEmpty(pdfBean.getTbedition())) {
			sb.append(pdfBean.getTbedition()).append("    ");
		}
		if (!StringUtils.isEmpty(pdfBean.getPublish_date())) {
			sb.append(pdfBean.getPublish_date()).append("    ");
		}
		subTitleView.setText(sb.toString());

		LinearLayout left = (LinearLayout) convertView.findViewById(R.id.resource_item_left);
		// The path stored here is built the same way as in checkIsExists, so the tag and the
		// warning icon refer to the same file.
		left.setTag(R.id.tag_resource_filepath, AppConfig.resourcesDir + pdfBean.getGuid() + ".fdp");

		ImageView imageview = (ImageView) convertView.findViewById(R.id.pdf_waring);
		// Reads the flag set by the last checkIsExists run; the file system is not checked during
		// binding.
		if (pdfBean.isExists()) {
			imageview.setVisibility(View.GONE);
		} else {
			imageview.setVisibility(View.VISIBLE);
		}

		ImageView delete = (ImageView) convertView.findViewById(R.id.resource_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog(mContext).setTitle(AppContext.resources().getString(R.string.resource_delete_title)).addCancel()
						.addBtn(1, AppContext.resources().getString(R.string.delete), new AlertDialog.BtnOnClickListener() {
							@Override
							public void onClick(AlertDialog alertDialog) {
								// After deleting by id, the whole list is reloaded and reversed
								// again, so positions stay consistent with the DAO. closeAllItems
								// then shuts any swipe layout left open over rows whose positions
								// just shifted.
								PdfBeanDaoHelper.getInstance().deleteData(pdfBean.getId());
								alertDialog.close();

								mPdfBeanList = PdfBeanDaoHelper.getInstance().getAllData();
								Collections.reverse(mPdfBeanList);
								notifyDataSetChanged();
								closeAllItems();
							}
						});
				dialog.show();
			}
		});
	}

	@Override
	public int getCount() {
		return mPdfBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the bean for a row is reached only inside fillValues.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a bean when the list is reloaded.
		return position;
	}

	/**
	 * Marks each bean by whether the file under resourcesDir named guid + ".fdp" exists.
	 */
	private void checkIsExists() {
		for (PdfBean pdfBean : mPdfBeanList) {
			final String pdfname = pdfBean.getGuid();
			String pdfPath = AppConfig.resourcesDir + pdfname + ".fdp";

			// 判断文件是否存在,如果不存在则显示警告
			if (FileUtils3.fileExists(pdfPath)) {
				pdfBean.setIsExists(true);
			} else {
				pdfBean.setIsExists(false);
			}
		}
	}

	/**
	 * 刷新列表数据
	 */
	public void refresh() {
		// checkIsExists must run before notifyDataSetChanged so that the rebound rows see fresh
		// warning flags.
		mPdfBeanList = PdfBeanDaoHelper.getInstance().getAllData();
		Collections.reverse(mPdfBeanList);
		checkIsExists();
		notifyDataSetChanged();
	}

}
