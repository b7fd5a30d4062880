/*
 * Backs a RecyclerView of recorded video records (WeikeBean) read from the DAO and shown as
 * fixed-width cards. Each card has play, delete, an edit menu, save-to-camera-folder, share and
 * upload actions. refresh is the single reload path: it clears the list, reads the DAO, reverses
 * the order, marks file existence, then appends and notifies. Delete and rename both end by
 * calling refresh. Several actions cast the Context to Activity or to Library, so the adapter must
 * be built with such an activity as its context.
 */
package com.lordanor.wkb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.ui.Library;
import com.lordanor.wkb.ui.LocalVideoPlay;
import com.lordanor.wkb.ui.Login;
import com.lordanor.wkb.ui.VideoCover;
import com.lordanor.wkb.ui.VideoCut;
import com.lordanor.wkb.ui.VideoSplitter;
import com.lordanor.wkb.ui.VideoUpload;
import com.lordanor.wkb.utils.AuthUtils;
import com.lordanor.wkb.utils.DialogHelp;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.view.SelectedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calritix.alertdialog.AlertDialog;
import app.math.StringUtils;

public class WeikeAdapter extends RecyclerView.Adapter<WeikeAdapter.ViewHolder> {
	private Context				mContext;
	/**
	 * Filled only through refresh, because addAllData is private; every reload replaces the whole
	 * content.
	 */
	private List<WeikeBean>			weikeList		= new ArrayList<>();

	public WeikeAdapter(Context mContext) {
		this.mContext = mContext;
	}

	private void addAllData(List<WeikeBean> dataList) {
		weikeList.addAll(dataList);
		notifyDataSetChanged();
	}
	
	public void refresh() {
		// clearData sends no notification; the notifyDataSetChanged inside addAllData redraws once
		// after the new rows are in.
		clearData();
		
		// This local list shadows the field. It is reversed and flagged before being copied into
		// the field, which was already emptied above.
		List<WeikeBean> weikeList = WeikeBeanDaoHelper.getInstance().getAllData();
		Collections.reverse(weikeList);
		checkIsExists(weikeList);
		addAllData(weikeList);
		
		MenuUtils.showUploadNotice();
	}

	public void clearData() {
		weikeList.clear();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_weike_, parent, false);
		
		// getWeikeWidth is passed straight in as the card width in pixels, while getWeikeMargin is
		// treated as dp and converted before being applied to all four sides.
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(AppContext.getWeikeWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = ScreenUtils2.dpToPx(AppContext.getWeikeMargin());
		layoutParams.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(layoutParams);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final WeikeBean weikeBean = weikeList.get(position);
		
		holder.title.setText(weikeBean.getTitle());
		
		// Keeps the characters at indices 5 through 10. Example: "abcdefghijkl" becomes "fghijk".
		// A create_date shorter than 11 characters throws StringIndexOutOfBoundsException.
		String data = weikeBean.getCreate_date().substring(5, 11);
		holder.date.setText(data);
		holder.duration.setText(weikeBean.getDuration());

		if (weikeBean.isExists()) {
			holder.waring.setVisibility(View.GONE);
		} else {
			holder.waring.setVisibility(View.VISIBLE);
		}
		
		String thumb = weikeBean.getThumbnail();
		// An empty thumbnail name or a thumbnail file that cannot be loaded falls back to
		// default_video.
		if(!StringUtils.isEmpty(thumb)) {
			Bitmap bitmap = BitmapUtils2.decodeBitmap(AppConfig.imagesDir + thumb);
			if(bitmap == null) {
				bitmap = BitmapFactory.decodeResource(AppContext.resources(), R.drawable.default_video);
			}
			holder.cover.setImageBitmap(bitmap);	
		} else {
			holder.cover.setImageResource(R.drawable.default_video);
		}
		
		// Playback passes the bean id under the extra key "weikeId", while the edit and upload
		// actions below use "WeikeId".
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 播放本地视频
				long weikeId = weikeBean.getId();
				Intent intent = new Intent(AppContext.context(), LocalVideoPlay.class);
				intent.putExtra("weikeId", weikeId);
				mContext.startActivity(intent);
			}
		});
		
		// After the confirmed delete, refresh rebuilds the whole list, so positions and existence
		// flags are recomputed.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog(mContext)
						.setTitle(AppContext.resources().getString(R.string.library_delete_title))
						.addCancel()
						.addBtn(1,
								AppContext.resources().getString(R.string.delete),
								new AlertDialog.BtnOnClickListener() {
									@Override
									public void onClick(AlertDialog alertDialog) {
										WeikeBeanDaoHelper.getInstance().deleteData(weikeBean.getId());
										alertDialog.close();
										refresh();
									}
								});
				dialog.show();
			}
		});

		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each Option id equals its index in items, so switch cases 0 to 4 follow the
				// order of the labels. Reordering the labels changes which action each one runs.
				final SelectedDialog selectedDialog = new SelectedDialog(mContext);
		        selectedDialog.show();
		        List<String> items = new ArrayList<>();
		        items.add("重命名");
		        items.add("切分");
		        items.add("删除片段");
		        items.add("添加封面");
		        items.add("配音");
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
								// Splitting, cutting and adding a cover open their screens only
								// when userOtherInfo is non-zero. At 0, the pay dialog is shown
								// instead, which needs mContext to be an Activity.
								if(AuthUtils.userOtherInfo() == 0) {
									DialogHelp.toPay((Activity)mContext);
								} else {
									Intent intent = new Intent(mContext, VideoSplitter.class);
									intent.putExtra("WeikeId", weikeBean.getId());
									mContext.startActivity(intent);
								}
								break;
							case 2:
								if(AuthUtils.userOtherInfo() == 0) {
									DialogHelp.toPay((Activity)mContext);
								} else {
									Intent intent = new Intent(mContext, VideoCut.class);
									intent.putExtra("WeikeId", weikeBean.getId());
									mContext.startActivity(intent);
								}
								break;
							case 3:
								if(AuthUtils.userOtherInfo() == 0) {
									DialogHelp.toPay((Activity)mContext);
								} else {
									Intent intent = new Intent(mContext, VideoCover.class);
									intent.putExtra("WeikeId", weikeBean.getId());
									mContext.startActivity(intent);
								}
								break;
							case 4:
								if(AuthUtils.userOtherInfo() == 0) {
									DialogHelp.toPay((Activity)mContext);
								}
								break;
							default:
								break;
						}
						// The menu closes after any choice, including ones that only show the pay
						// dialog.
						selectedDialog.dismiss();
					}
				});
			}
		});
		
		holder.save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog(mContext)
						.setTitle(AppContext.resources().getString(R.string.library_save_title))
						.addCancel()
						.addBtn(AppContext.resources().getString(R.string.ensure),
								new AlertDialog.BtnOnClickListener() {
									@Override
									public void onClick(AlertDialog alertDialog) {
										// The video at wkbDir/<file_name>.mp4 is copied to
										// DCIM/Camera under external storage. A media scan is then
										// broadcast for both files so that gallery apps list the
										// new copy.
										String filename = weikeBean.getFile_name();
										String videoPath = AppConfig.wkbDir + filename
												+ ".mp4";
										File file = new File(videoPath);

										File newFile = new File(Environment.getExternalStorageDirectory()
												+ "/DCIM/Camera/" + filename + ".mp4");

										if (file.exists()) {

											FileUtils3.copyFile(file.getPath(), newFile.getPath());

											// 刷新媒体库
											mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
											mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
											AppContext.showToast(AppContext.resources().getString(R.string.library_save_done));
										} else {
											AppContext.showToast(AppContext.resources().getString(R.string.library_save_error));
										}
										alertDialog.close();
									}
								});
				dialog.show();
			}
		});

		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否激活应用
				if(!AppContext.get("APP_REGISTERED", true)) {
					AppContext.showToast(AppContext.resources().getString(R.string.register_tips_sharevideo));
				} else {
					String filename = weikeBean.getFile_name();
					String videoPath = AppConfig.wkbDir + filename + ".mp4";
					// A plain file Uri is shared with the video/mp4 type, and the user picks the
					// target app through a chooser.
					Uri videoUri = Uri.fromFile(new File(videoPath));
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
					shareIntent.setType("video/mp4");
					mContext.startActivity(Intent.createChooser(shareIntent, AppContext.resources().getString(R.string.library_share_title)));
				}
			}
		});

		
		// The cloud icon shows only when the file exists and the uploaded value is empty or
		// anything other than "1". The click listener is attached only in that visible case.
		if(!weikeBean.isExists()) {
			holder.cloud.setVisibility(View.GONE);
		}else if(StringUtils.isEmpty((weikeBean.isUploaded())) || !weikeBean.isUploaded().equals("1")){
			holder.cloud.setVisibility(View.VISIBLE);
			holder.cloud.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toUploadPage(weikeBean.getId());
				}
			});
		} else {
			holder.cloud.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return weikeList.size();
	}

	/**
	 * Holds the card's views, looked up once per inflated view so that each bind just sets values.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout	item;
		public ImageView	cover;		// 封面图片
		public TextView		title;		// 标题
		public TextView		duration;	// 时长
		public TextView		date;		// 拍摄日期
		public ImageView	share;		// 分享
		public ImageView	save;		// 另存为
		public ImageView	edit;		// 编辑
		public ImageView	delete;		// 删除
		public ImageView	waring;		// 警告
		public ImageView	cloud;		// 云图标
		
		public ViewHolder(View itemView) {
			super(itemView);
			item = (LinearLayout) itemView.findViewById(R.id.weike_item);
			cover = (ImageView)itemView.findViewById(R.id.weike_cover);
			title = (TextView)itemView.findViewById(R.id.weike_title);
			duration = (TextView)itemView.findViewById(R.id.weike_duration);
			date = (TextView)itemView.findViewById(R.id.weike_date);
			share = (ImageView)itemView.findViewById(R.id.weike_share);
			save = (ImageView)itemView.findViewById(R.id.weike_save);
			edit = (ImageView)itemView.findViewById(R.id.weike_edit);
			delete = (ImageView)itemView.findViewById(R.id.weike_delete);
			waring = (ImageView) itemView.findViewById(R.id.weike_waring);
			cloud = (ImageView) itemView.findViewById(R.id.library_cloud);
		}
	}

	/**
	 * Prefills the current title; an empty input leaves the record unchanged. The bean is read
	 * fresh from the DAO by id before its title is set, then saved, and refresh redraws the list.
	 */
	private void rename(final WeikeBean weikeBean) {
		new AlertDialog(mContext)
				.setText(weikeBean.getTitle())
				.addInput(AppContext.resources().getString(R.string.library_edit_title))
				.addCancel()
				.addBtn(AppContext.resources().getString(R.string.library_edit_ok),
						new AlertDialog.BtnOnClickListener() {
							@Override
							public void onClick(AlertDialog alertDialog) {
								String title = alertDialog.getText();
								if (!StringUtils.isEmpty(title)) {
									WeikeBean weikeBean2 = WeikeBeanDaoHelper.getInstance().getDataById(weikeBean.getId());
									weikeBean2.setTitle(title);
									WeikeBeanDaoHelper.getInstance().update(weikeBean2);
									refresh();
								}
								alertDialog.close();
							}
						}).show();
	}

	/**
	 * 跳转到上传页面
	 */
	private void toUploadPage(long weikeId) {
		// 1.先判断有无登录,如果没有登录,到登录页面
		LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
		// Both paths call startActivityForResult through a Library cast, with request codes 0x41A
		// for upload and 0x410 for login. The login screen receives the video id as "LoginParams".
		if (oldLoginUserBean.isLogin()) {

			Intent intent = new Intent(mContext, VideoUpload.class);
			intent.putExtra("WeikeId", weikeId);
			((Library) mContext).startActivityForResult(intent, 0x41A);
		} else {
			Intent intent = new Intent(mContext, Login.class);
			intent.putExtra("LoginParams", weikeId);
			((Library) mContext).startActivityForResult(intent, 0x410);
		}
	}

	/**
	 * Overwrites the existence flag of every bean in the given list, using wkbDir + file_name +
	 * ".mp4". This is the same path that save and share build.
	 */
	private void checkIsExists(List<WeikeBean> weikeList) {
		for (final WeikeBean weikeBean : weikeList) {
			String filename = weikeBean.getFile_name();
			String videoPath = AppConfig.wkbDir + filename + ".mp4";
			// 判断文件是否存在,如果不存在则显示警告
			if (FileUtils3.fileExists(videoPath)) {
				weikeBean.setIsExists(true);
			} else {
				weikeBean.setIsExists(false);
			}
		}
	}	
}
