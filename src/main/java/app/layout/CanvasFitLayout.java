/*
 * Computes the export page rectangle starting from the canvas container's area, widens it to take
 * in every element, and trims any excess over the configured size, handing the offsets to the
 * PageManager. transformElements moves shapes into that rectangle's coordinates, scales them by
 * density, and centers them vertically when a fixed height is set.
 */
package app.layout;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.List;

import app.core.PageManager;
import app.draw.shape.ShapeItem;

import wkb.core2.export.Wkb;

public class CanvasFitLayout extends BaseLayout {

    public CanvasFitLayout(LayoutConfig config) {
        super(config);
    }

    @Override
    protected RectF computeBounds(PageManager pageManager, boolean hasMatrix, int width, int height) {
        int w = Wkb.getCanvasContainerWidth();
        int h = Wkb.getCanvasContainerHeight();
        Matrix m = pageManager.getMatrix();
        float[] vs = new float[9];
        m.getValues(vs);
        float sx = vs[Matrix.MSCALE_X];
        float sy = vs[Matrix.MSCALE_Y];
        float transX = pageManager.getTransX();
        float transY = pageManager.getTransY();
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        // With a matrix, the container width is kept and the height follows the width/height
        // aspect before mapping: w 1080, width 540, height 960 gives bottom 1920.
        if (hasMatrix) {
            rectF.right = w * 1.0f;
            rectF.bottom = height * 1.0f * w / width;
            m.mapRect(rectF);
        } else {
            rectF.right = w * 1.0f;
            rectF.bottom = h * 1.0f;
        }
        // The union starts from the container rectangle, so the result is never null and includes
        // that rectangle before trimming.
        List<ShapeItem> elements = pageManager.getElements();
        for (int i = 0; i < elements.size(); i++) {
            ShapeItem shapeItem = elements.get(i);
            RectF bounds = shapeItem.getFrame();
            rectF.left = Math.min(rectF.left, bounds.left);
            rectF.top = Math.min(rectF.top, bounds.top);
            rectF.right = Math.max(rectF.right, bounds.right);
            rectF.bottom = Math.max(rectF.bottom, bounds.bottom);
        }
        float realWidth = rectF.right - rectF.left;
        float realHeight = rectF.bottom - rectF.top;
        //横向?
        if (realWidth > config.minWidth) {
            // Excess beyond minWidth is trimmed equally on each side and the added offset is
            // handed to the PageManager; the same happens vertically below.
            float off = (realWidth - config.minWidth) / 2;
            rectF.left += off;
            rectF.right -= off;
            pageManager.setZoom(transX + off);
        }
        //竖向?
        float minHeight = config.fixedHeight > 0 ? config.fixedHeight : config.minHeight;
        if (realHeight > minHeight) {
            float off = (realHeight - minHeight) / 2;
            rectF.top += off;
            rectF.bottom -= off;
            pageManager.setPivot(transY + off);
        }
        return rectF;
    }

    @Override
    protected void transformElements(int actualCanvasHeight, List<ShapeItem> elements, RectF rectF, float density) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.size(); i++) {
            ShapeItem item = elements.get(i); //内容元素
            Matrix elementMatrix = new Matrix();
            // Shapes are only transformed when the rectangle is off the origin or density is not
            // 1; otherwise even the fixed-height centering is skipped.
            if (rectF.left != 0 || rectF.top != 0 || density != 1) {
                elementMatrix.postTranslate(-rectF.left, -rectF.top);    //平移
                elementMatrix.postScale(density, density);

                //如果是固定高度,竖直居中
                if (config.fixedHeight > 0) {
                    // Both values are ints, so the shift is truncated: fixedHeight 2001 with
                    // actualCanvasHeight 1600 moves shapes down 200.
                    elementMatrix.postTranslate(0, (config.fixedHeight - actualCanvasHeight) / 2);      //竖直居中
                }
                item.transformShape(elementMatrix, true);
            }
        }
    }

}
