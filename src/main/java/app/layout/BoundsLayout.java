/*
 * Computes the export page rectangle from the drawn content alone, then moves the shapes into that
 * rectangle's coordinates. computeBounds unions the matrix-mapped canvas (when a matrix is in use)
 * with every element's frame. It trims any excess over the configured width and height equally
 * from both sides and passes the adjusted offsets to the PageManager. transformElements then
 * shifts each shape by the rectangle's top-left and scales it by density.
 */
package app.layout;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.List;

import app.core.PageManager;
import app.draw.shape.ShapeItem;

/**
 * 根据内容绘制视图
 */
public class BoundsLayout extends BaseLayout {

    public BoundsLayout(LayoutConfig config) {
        super(config);
    }

    @Override
    protected RectF computeBounds(PageManager pageManager, boolean hasMatrix, int width, int height) {
        float transX = pageManager.getTransX();
        float transY = pageManager.getTransY();
        RectF rectF = new RectF();

        int count = 0;
        // With a matrix, the mapped canvas area seeds the union, so what is on screen counts as
        // content.
        if (hasMatrix) {
            Matrix m = pageManager.getMatrix();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = width;
            rectF.bottom = height;
            m.mapRect(rectF);
            count++;
        }

        List<ShapeItem> elements = pageManager.getElements();
        for (int i = 0; i < elements.size(); i++) {
            ShapeItem shapeItem = elements.get(i);
            RectF bounds = shapeItem.getFrame();
            // The first rectangle seen replaces the zero-filled start instead of being merged with
            // it, so content far from the origin is not stretched to include (0,0).
            rectF.left = count == 0 ? bounds.left : Math.min(rectF.left, bounds.left);
            rectF.top = count == 0 ? bounds.top : Math.min(rectF.top, bounds.top);
            rectF.right = count == 0 ? bounds.right : Math.max(rectF.right, bounds.right);
            rectF.bottom = count == 0 ? bounds.bottom : Math.max(rectF.bottom, bounds.bottom);
            count++;
        }

        float realWidth = rectF.right - rectF.left;
        float realHeight = rectF.bottom - rectF.top;
        //横向?
        if (realWidth > config.minWidth) {
            // Excess is cut equally from both sides: width 3000 with minWidth 2000 gives off 500,
            // so left moves +500 and right -500.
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
        // Null when there was neither a matrix nor any element.
        return count == 0 ? null : rectF;
    }

    @Override
    protected void transformElements(int actualCanvasHeight, List<ShapeItem> elements, RectF rectF, float density) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.size(); i++) {
            ShapeItem item = elements.get(i); //内容元素
            Matrix elementMatrix = new Matrix();
            // With a zero offset and density 1 the matrix would be the identity, so the shape is
            // left untouched.
            if (rectF.left != 0 || rectF.top != 0 || density != 1) {
                elementMatrix.postTranslate(-rectF.left, -rectF.top);    //平移
                elementMatrix.postScale(density, density);
                item.applyMatrix(elementMatrix);
            }
        }
    }

}
