/*
 * Board-view actions a host screen implements; ImportManager calls only updatePageInfo, after each
 * PDF or PPT import.
 */
package com.lordanor.wkb.importer;

public interface PageViewCallback {
    void setSpotLightVisible(boolean show);

    // 打开左侧滑动菜单
    void openLeftMenu();

    // 缩小
    void zoomout();

    // 放大
    void zoomin();

    // 显示交互工具条
    void showInteractiveToolbar(int x, int y);

    // 隐藏交互工具条
    void hideInteractiveToolbar();

    void updatePageInfo();
}
