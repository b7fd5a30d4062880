/*
 * Shows every stored lesson record from WeikeBeanDaoHelper as a swipeable grid tile with a
 * thumbnail, title, date, duration and action buttons. The constructor and refresh() both load all
 * records, reverse them and flag each one by whether its mp4 exists under AppConfig.wkbDir.
 * BaseSwipeAdapter then calls generateView to build a sized tile and fillValues to bind a record
 * and wire its buttons. Delete and rename write through the DAO and then call refresh(), which
 * reloads the list and redraws the grid. Split, cut, upload and login open other screens for a
 * result.
 */
package com.lordanor.wkb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.ui.Library;
import com.lordanor.wkb.ui.Login;
import com.lordanor.wkb.ui.VideoCut;
import com.lordanor.wkb.ui.VideoSplitter;
import com.lordanor.wkb.ui.VideoUpload;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.utils.ImageUtils;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.view.SelectedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;

/**
 * BaseSwipeAdapter calls generateView for each new tile and fillValues to bind a position, and
 * uses getSwipeLayoutResourceId to find the SwipeLayout inside a tile.
 */
public class WeikeGridViewAdapter extends BaseSwipeAdapter {

	public static final String TAG = "WeikeGridViewAdapter";

	private Context mContext;
	/**
	 * Holds the records in the reverse of the DAO's order. getCount and fillValues index it by
	 * position, and refresh() replaces it with a new load.
	 */
	private List<WeikeBean> weikeList;

	/**
	 * mContext must be an Activity for split and cut, and a Library for upload, because those
	 * paths cast it.
	 */
	public WeikeGridViewAdapter(Context context) {
		mContext = context;
		// The DAO list is reversed in place, then each bean's isExists flag is set from the file
		// on disk. refresh() sets those flags the same way.
		weikeList = WeikeBeanDaoHelper.getInstance().getAllData();
		Collections.reverse(weikeList);
		checkIsExists();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.weike_item;
	}

	@Override
	public View generateView(int position, ViewGroup viewGroup) {
		// Inflating with a null parent drops the root's layout params, so the tile size is set
		// explicitly from AppContext's weike width and height.
		SwipeLayout v = (SwipeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_weike_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AppContext.getWeikeWidth(), AppContext.getWeikeHeight());
		v.setLayoutParams(lp);
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		final WeikeBean weikeBean = weikeList.get(position);
		convertView.setTag(R.id.tag_library_filename, weikeBean.getId());
		String thumb = weikeBean.getThumbnail();
		// A thumbnail name is decoded from AppConfig.imagesDir plus that name. It falls back to
		// the default_video drawable when decoding returns null, and an empty name leaves a plain
		// white panel.
		if (!StringUtils.isEmpty(thumb)) {
			Bitmap bitmap = BitmapUtils2.decodeBitmap(AppConfig.imagesDir + thumb);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(AppContext.resources(), R.drawable.default_video);
			}

			RelativeLayout weikeInfo = (RelativeLayout) convertView.findViewById(R.id.weike_info);
			weikeInfo.setBackground(ImageUtils.bitmapToDrawable(bitmap));
		} else {
			convertView.findViewById(R.id.weike_info).setBackgroundResource(R.color.white);
		}

		TextView title = (TextView) convertView.findViewById(R.id.weike_title);
		title.setText(weikeBean.getTitle());

		TextView date = (TextView) convertView.findViewById(R.id.weike_date);
		// Joins the create date, a run of spaces, the localized duration label and the duration on
		// one line.
		date.setText(weikeBean.getCreate_date() + "        " + AppContext.resources().getString(R.string.library_duration) + " " + weikeBean.getDuration());

		ImageView imageview = (ImageView) convertView.findViewById(R.id.weike_waring);
		// The warning icon shows only when checkIsExists found no mp4 for this record.
		if (weikeBean.isExists()) {
			imageview.setVisibility(View.GONE);
		} else {
			imageview.setVisibility(View.VISIBLE);
		}

		final long weikeId = weikeBean.getId();

		ImageView delete = (ImageView) convertView.findViewById(R.id.weike_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On confirm the record is deleted by id first. refresh() then reloads from the
				// DAO, so the deleted record is gone from the list, and closeAllItems() closes any
				// swiped-open tiles.
				new AlertDialog(mContext).setTitle(AppContext.resources().getString(R.string.library_delete_title)).addCancel()
						.addBtn(1, AppContext.resources().getString(R.string.library_delete_ok), new AlertDialog.BtnOnClickListener() {
							@Override
							public void onClick(AlertDialog alertDialog) {
								WeikeBeanDaoHelper.getInstance().deleteData(weikeId);
								alertDialog.close();
								refresh();
								closeAllItems();
							}
						}).show();
			}
		});

		ImageView edit = (ImageView) convertView.findViewById(R.id.weike_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final SelectedDialog selectedDialog = new SelectedDialog(mContext);
				selectedDialog.show();

				List<String> items = new ArrayList<String>();
				// Each option's id is its index in this list, so the switch below maps 0 to
				// rename, 1 to VideoSplitter and 2 to VideoCut. Reordering this list changes which
				// action runs.
				items.add("重命名");
				items.add("切分");
				items.add("删除片段");
				List<SelectedDialog.Option> options = new ArrayList<>();
				for (int i = 0; i < items.size(); i++) {
					options.add(selectedDialog.new Option(i, items.get(i)));
				}
				selectedDialog.setData(options);
				selectedDialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
					@Override
					public void onSelected(SelectedDialog.Option option) {
						int position = option.getId();
						switch (position) {
							case 0:
								rename(weikeBean);
								break;
							case 1:
								// When AuthUtils.userOtherInfo() returns 0, a toast is shown and
								// break skips the launch, but the dialog below is still dismissed.
								if (AuthUtils.userOtherInfo() == 0) {
									AppContext.showToast("开通VIP后即可使用");
									break;
								}
								// Split and cut both pass the record id as WeikeId and use request
								// code 8001, so the result handler gets the same code for either.
								Intent splitIntent = new Intent(mContext, VideoSplitter.class);
								splitIntent.putExtra("WeikeId", weikeId);
								((Activity) mContext).startActivityForResult(splitIntent, 8001);
								break;
							case 2:
								if (AuthUtils.userOtherInfo() == 0) {
									AppContext.showToast("开通VIP后即可使用");
									break;
								}
								Intent cutIntent = new Intent(mContext, VideoCut.class);
								cutIntent.putExtra("WeikeId", weikeId);
								((Activity) mContext).startActivityForResult(cutIntent, 8001);
								break;
						}
						selectedDialog.dismiss();
					}
				});
			}
		});

		ImageView save = (ImageView) convertView.findViewById(R.id.weike_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog(mContext).setTitle(AppContext.resources().getString(R.string.library_save_title)).addCancel()
						.addBtn(AppContext.resources().getString(R.string.ensure), new AlertDialog.BtnOnClickListener() {
							@Override
							public void onClick(AlertDialog alertDialog) {
								// Copies AppConfig.wkbDir plus file_name plus .mp4 (file_name
								// lesson1 gives lesson1.mp4) to DCIM/Camera under external storage
								// with the same name. It then asks the media scanner to index both
								// the copy and the source. A missing source only shows the error
								// toast.
								String filename = weikeBean.getFile_name();
								String videoPath = AppConfig.wkbDir + filename + ".mp4";
								File file = new File(videoPath);
								File newFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + filename + ".mp4");
								if (file.exists()) {
									FileUtils3.copyFile(file.getPath(), newFile.getPath());
									mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(newFile)));
									mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
									AppContext.showToast(AppContext.resources().getString(R.string.library_save_done));
								} else {
									AppContext.showToast(AppContext.resources().getString(R.string.library_save_error));
								}
								alertDialog.close();
							}
						}).show();
			}
		});

		ImageView share = (ImageView) convertView.findViewById(R.id.weike_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing is blocked only when APP_REGISTERED is stored as false; an unset flag
				// counts as registered.
				boolean appRegistered = AppContext.get("APP_REGISTERED", true);
				if (!appRegistered) {
					AppContext.showToast(AppContext.resources().getString(R.string.register_tips_sharevideo));
				} else {
					String filename = weikeBean.getFile_name();
					String videoPath = AppConfig.wkbDir + filename + ".mp4";
					Uri videoUri = Uri.fromFile(new File(videoPath));
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
					sendIntent.setType("video/mp4");
					mContext.startActivity(Intent.createChooser(sendIntent, AppContext.resources().getString(R.string.library_share_title)));
				}
			}
		});

		ImageView lCloud = (ImageView) convertView.findViewById(R.id.library_cloud);
		// The upload icon is hidden when the mp4 is missing. Otherwise it shows only while
		// isUploaded() is empty or any value other than 1.
		if (!weikeBean.isExists()) {
			lCloud.setVisibility(View.GONE);
		} else {
			if (StringUtils.isEmpty(weikeBean.isUploaded()) || !weikeBean.isUploaded().equals("1")) {
				lCloud.setVisibility(View.VISIBLE);
				lCloud.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toUploadPage(weikeBean.getId());
					}
				});
			} else {
				lCloud.setVisibility(View.GONE);
			}
		}

	}

	private void rename(final WeikeBean weikeBean) {
		new AlertDialog(mContext).setText(weikeBean.getTitle()).addInput(AppContext.resources().getString(R.string.library_edit_title)).addCancel()
				.addBtn(AppContext.resources().getString(R.string.library_edit_ok), new AlertDialog.BtnOnClickListener() {
					@Override
					public void onClick(AlertDialog alertDialog) {
						String title = alertDialog.getText();
						if (!StringUtils.isEmpty(title)) {
							// The record is re-read from the DAO by id, and that copy is updated
							// rather than the bean in weikeList. refresh() then reloads, so the
							// tile shows the new title; an empty entry saves nothing.
							WeikeBean weikeBean1 = WeikeBeanDaoHelper.getInstance().getDataById(weikeBean.getId());
							weikeBean1.setTitle(title);
							WeikeBeanDaoHelper.getInstance().update(weikeBean1);
							refresh();
						}
						alertDialog.close();
					}
				}).show();
	}

	@Override
	public int getCount() {
		return weikeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets each record's isExists from whether AppConfig.wkbDir plus file_name plus .mp4 exists,
	 * which is the same path that save and share use.
	 */
	private void checkIsExists() {
		for (WeikeBean weikeBean : weikeList) {
			String filename = weikeBean.getFile_name();
			String videoPath = AppConfig.wkbDir + filename + ".mp4";
			if (FileUtils3.fileExists(videoPath)) {
				weikeBean.setIsExists(true);
			} else {
				weikeBean.setIsExists(false);
			}
		}
	}


	/**
	 * A logged-in user goes to VideoUpload with request code 1050 and the id as WeikeId. Otherwise
	 * Login opens with code 1040 and the id as LoginParams.
	 */
	private void toUploadPage(long weikeId) {
		LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
		if (oldLoginUserBean.isLogin()) {
			Intent intent = new Intent(mContext, VideoUpload.class);
			intent.putExtra("WeikeId", weikeId);
			((Library) mContext).startActivityForResult(intent, 1050);
		} else {
			Intent intent = new Intent(mContext, Login.class);
			intent.putExtra("LoginParams", weikeId);
			((Library) mContext).startActivityForResult(intent, 1040);
		}
	}

	/**
	 * Flags are set before notifyDataSetChanged so that redrawn tiles see the current file state.
	 * showUploadNotice runs after every reload, including those from delete and rename.
	 */
	public void refresh() {
		weikeList = WeikeBeanDaoHelper.getInstance().getAllData();
		Collections.reverse(weikeList);
		checkIsExists();
		notifyDataSetChanged();

		MenuUtils.showUploadNotice();
	}

}
