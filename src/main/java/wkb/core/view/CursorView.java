/*
 * Shows an image cursor at a given point, placed by direct layout calls. setCursorType chooses
 * among general cursors 1 to 6 and remembers the choice. setActionCursor chooses a tool image by
 * code and falls back to the remembered general cursor for other codes. Each switch decodes a
 * reference drawable to read the cursor's pixel size. show anchors the image's bottom center at
 * the point; extDeviceShow follows c.p(), switching the image when the value changes, then anchors
 * bottom-left for the pen and eraser codes and top-left for the rest.
 */
package wkb.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wkb.core.R;
import wkb.core.canvas.c;

/**
 * 光标视图.
 *
 */
public class CursorView extends LinearLayout {

    private ImageView mImageView;
    /**
     * Only setCursorType writes this, so after a tool image is shown, getImageResourceId still
     * reports the last general cursor.
     */
    private int mImageResourceId;
    /**
     * Size used by show and extDeviceShow to turn a point into layout bounds.
     */
    private int mCursorWidth;
    private int mCursorHeight;
    private int lastCursorType;

    /**
     * Starts at 0, so the first extDeviceShow switches the image unless c.p() returns 0.
     */
    private int lastActionType;

    public CursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_cursor_, this, true);
        mImageView = (ImageView) view.findViewById(R.id.cursor_image);

        setCursorType(1);
    }

    private void moveTo(int l, int t, int r, int b) {
        this.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setActionCursor(int cursorType) {
        // Every code takes its size from wkb_solid_pen; the fallback branch then re-reads the size
        // from cursor_red.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wkb_solid_pen);
        mCursorWidth = bitmap.getWidth();
        mCursorHeight = bitmap.getHeight();
        bitmap.recycle();

        switch (cursorType) {
            case 100002:
                mImageView.setImageResource(R.drawable.wkb_solid_pen);
                break;
            case 100003:
                mImageView.setImageResource(R.drawable.wkb_dash_pen);
                break;
            case 100004:
                mImageView.setImageResource(R.drawable.wkb_pen);
                break;
            case 100005:
                mImageView.setImageResource(R.drawable.wkb_mark_pen);
                break;
            case 900001:
                mImageView.setImageResource(R.drawable.wkb_eraser);
                break;
            case 400001:
                mImageView.setImageResource(R.drawable.wkb_scroll);
                break;
            default:
                // 普通型状态的光标(cursor)
                setCursorType(lastCursorType);
        }
    }

    /**
     * 根据不同类型显示绘原生的CursorView.
     *
     * @param cursorType
     */
    public void setCursorType(int cursorType) {
        // Stored even for codes the switch does not know; such a code leaves mImageResourceId
        // unchanged and re-applies the same image.
        lastCursorType = cursorType;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cursor_red);
        mCursorWidth = bitmap.getWidth();
        mCursorHeight = bitmap.getHeight();
        bitmap.recycle();

        switch (cursorType) {
            case 1:
                mImageResourceId = R.drawable.cursor_red;
                break;
            case 2:
                mImageResourceId = R.drawable.cursor_white;
                break;
            case 3:
                mImageResourceId = R.drawable.cursor_black;
                break;
            case 4:
                mImageResourceId = R.drawable.cursor_redpoint_large;
                break;
            case 5:
                mImageResourceId = R.drawable.cursor_redpoint;
                break;
            case 6:
                mImageResourceId = R.drawable.cursor_hand;
            default:
                break;
        }
        mImageView.setImageResource(mImageResourceId);
    }

    /**
     * 在(x,y)绘制器CursorView对象, 图片的中下部为定根Point.
     *
     * @param x
     * @param y
     */
    public void show(int x, int y) {
        // With a 40x60 cursor at (100,200), the bounds become (80,140)-(120,200).
        moveTo(x - mCursorWidth / 2, y - mCursorHeight, (x + mCursorWidth / 2), y);
        setVisibility(View.VISIBLE);
    }

    public void extDeviceShow(int x, int y) {
        if (c.p() != lastActionType) {
            lastActionType = c.p();
            // The image switch is posted, so it runs later on the image view's queue, while the
            // move below uses the size already held.
            mImageView.post(new Runnable() {
                @Override
                public void run() {
                    setActionCursor(lastActionType);
                }
            });


        }
        // These five codes are the ones setActionCursor maps to pen and eraser images; at
        // (100,200) with height 60 the top is 140, and other codes put the top-left corner at the
        // point.
        if (lastActionType == 100004 || lastActionType == 100003 || lastActionType == 100002 || lastActionType == 100005 || lastActionType == 900001) {
            moveTo(x, y - mCursorHeight, x + mCursorWidth,  y);
        } else {
            moveTo(x, y, x + mCursorWidth, y + mCursorHeight);
        }

        setVisibility(View.VISIBLE);
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

    public void hide() {
        // INVISIBLE hides the cursor but keeps its place in the layout.
        setVisibility(View.INVISIBLE);
    }
}
