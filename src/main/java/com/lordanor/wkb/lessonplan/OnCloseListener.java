package com.lordanor.wkb.lessonplan;

/**
 * 具备关闭功能的界面
 *
 */
public interface OnCloseListener {

    /**
     * 关闭功能
     */
    public void onClose();
}
