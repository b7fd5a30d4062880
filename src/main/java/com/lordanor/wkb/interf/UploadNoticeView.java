package com.lordanor.wkb.interf;

/**
 * Receives upload progress and also inherits classHashCode from BaseNoticeView.
 */
public interface UploadNoticeView extends BaseNoticeView{
	/**
	 * 当上传进度改变时回调此方法
	 * @param progress 此时的进度
	 */
	public void showUploadNotice(int progress);
}
