/*
 * Two-step setup contract of initView() and initData(), both taking no arguments.
 */
package com.lordanor.wkb.interf;

public interface BaseViewInterface {
    /**
     * 添加监听器,控制器代码
     */
    void initView();

    /**
     * 初始化变量
     */
    void initData();
}
