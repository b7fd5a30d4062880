/*
 * Holds export page settings with their defaults; the layouts read minWidth, minHeight and
 * fixedHeight from it.
 */
package app.layout;

import android.graphics.Bitmap;

import java.io.File;

import app.StoragePaths;

import wkb.core2.export.Wkb;

/**
 * 页面配置
 */
public class LayoutConfig {

    public static class Margins {
        public float left;   //左边距
        public float top;       //上边距
        public float right;     //右边距
        public float bottom;    //下边距

        public Margins(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Truncated to int from the A4 width in points.
     */
    public int pageWidth = (int) PdfUtils.getPaperWidth(); //页面宽度
    /**
     * Only used when positive; it then replaces minHeight, and in CanvasFitLayout also triggers
     * vertical centering.
     */
    public int fixedHeight = -1; //页面高度(传入的优先)
    /**
     * Both limits are taken from the container size when this object is built, as multiples of it.
     */
    public int minWidth = Wkb.getCanvasContainerWidth() * 2; //页面宽高度,和画布容器对比判断大小
    public int minHeight = Wkb.getCanvasContainerHeight() * 6; //页面宽高度,和画布容器对比判断大小
    public String outputDir = StoragePaths.workspaceDir + "outputpdf";         //输出PDF所在路径
    /**
     * coverPath and fileName each call currentTimeMillis separately, so their numbers can differ.
     */
    public String coverPath = StoragePaths.workspaceDir + "outputpdf" + File.separator + "cover" + File.separator +
            System.currentTimeMillis() + ".gnp";      //输出点播封面路径
    public String fileName = System.currentTimeMillis() + "";               //输出文件名
    public LayoutConfig.Margins margins = new LayoutConfig.Margins(0, 0, 0, 0);//页边距
    public SizeMode sizeMode = SizeMode.MIN_WIDTH;        //宽高模式
    public Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565; //色彩模式
    public int quality = 100;                //生成PDF图片质量(默认使用100质量)
    public int[] pageIndexes; //  指定页 (1,3,5,6)
}
