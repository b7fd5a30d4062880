/*
 * Draws a cursor image that tracks a pointer position. The image comes either from the board's
 * current action type or from a chosen arrow style, and the view places itself with layout() at
 * coordinates given to show() or extDeviceShow(). When the action type changes, either show method
 * posts a style update, and the view is not made visible until that update has run. The cursor
 * size is taken from one of two fixed reference bitmaps rather than from the image shown.
 */
package wkb.core2.view;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.DrawableIds;
import app.ViewIds;
import app.core.BoardController;
import wkb.core2.export.Constants;

/**
 * 光标视图，跟随手势移动更换光标图片
 */
public class CursorView extends LinearLayout {
	
	private ImageView mImageView;

	private int mCursorWidth, mCursorHeight;

	private int mImageResourceId;

	private boolean mMoveUp = true;

	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_cursor_, this, true);
		mImageView = (ImageView) rootView.findViewById(ViewIds.cursor_image);
		// Starts with style 1, which also sets mImageResourceId and the cursor size.
		setCursorType(1);
	}

	private void moveTo(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);
	}

	/**
	 * Starts at 0, so the first show compares against 0 and triggers a style update for any other
	 * action type.
	 */
	private int lastActionType;
	/**
	 * Stays false from an action type change until the posted update has applied the new image and
	 * size.
	 */
	private boolean cursorReady;

	private void updateCursorStyle() {
    	lastActionType =BoardController.getInstance().getActionType();
    	// Posting runs the update after the current call returns, so the show call that triggered
    	// it positions the view with the previous size.
    	mImageView.post(new Runnable() {
			@Override
			public void run() {
				setActionCursor(lastActionType);
				cursorReady = true;
			}
    	});
    }
	
	public void extDeviceShow(int left, int top) {
    	if(BoardController.getInstance().getActionType()!=lastActionType) {
    		//更新鼠标样式
    		cursorReady = false;
    		updateCursorStyle();
    	}
    	if(cursorReady) {
    		setVisibility(View.VISIBLE);
    	}
    	
    	// pen, marker and eraser cursors are anchored at their bottom-left corner
    	if(lastActionType==100004
    			|| lastActionType==100003
    			|| lastActionType==100005
    			|| lastActionType==100002
    			|| lastActionType==900001
    			|| lastActionType==200024) {
    		// Bottom-left anchoring: a 40x40 cursor at (100, 300) gets bounds (100, 260, 140,
    		// 300). Other action types get their top-left corner at the point.
    		moveTo(left, top - mCursorHeight, left + mCursorWidth, top);
    		return;
    	}
		moveTo(left, top, left + mCursorWidth, top + mCursorHeight);
	}

	/**
	 * Reflects only the last setCursorType choice, not images set by setActionCursor.
	 */
	public int getImageResourceId() {
		return mImageResourceId;
	}

	public void hide() {
		setVisibility(INVISIBLE);
	}

	public void moveUp(boolean up) {
		mMoveUp = up;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setActionCursor(int actionType) {

		// The size always comes from the solid pen image, whichever image is then shown; the
		// bitmap is recycled once measured.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.wkb_solid_pen);
		mCursorWidth = bitmap.getWidth();
		mCursorHeight = bitmap.getHeight();
		bitmap.recycle();

		switch (actionType) {
			case 400001:
			case 3000004:
				mImageView.setImageResource(DrawableIds.wkb_scroll);
				break;
			case 900001:
				mImageView.setImageResource(DrawableIds.wkb_eraser);
				break;
			case 100002:
			case 100003:
			case 100004:
			case 200024:
				mImageView.setImageResource(DrawableIds.wkb_solid_pen);
				break;
			case 100005:
				mImageView.setImageResource(DrawableIds.wkb_mark_pen);
				break;
			// setCursorType remeasures from its own reference bitmap and sets the image itself, so
			// the switch returns early.
			case 3000002:
				// restore the plain cursor that was chosen last
				setCursorType(lastCursorType);
				return;
			default:
				mImageView.setImageResource(DrawableIds.wkb_cursor);
				break;
		}
	}

    private int lastCursorType;
	public void setCursorType(int cursorType) {
	    lastCursorType = cursorType;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.cursor_red_2);
		mCursorWidth = bitmap.getWidth();
		mCursorHeight = bitmap.getHeight();
		bitmap.recycle();

        // An unlisted type keeps the previous mImageResourceId, which is 0 if no listed type was
        // ever set.
        switch (cursorType) {
            case Constants.CURSOR_ARROW_RED:
                mImageResourceId = DrawableIds.cursor_red_2;
                break;
            case Constants.CURSOR_ARROW_WHITE:
                mImageResourceId = DrawableIds.cursor_white_2;
                break;
            case Constants.CURSOR_ARROW_BLACK:
                mImageResourceId = DrawableIds.cursor_black_2;
                break;
            case Constants.CURSOR_POINT_RED_LARGE:
                mImageResourceId = DrawableIds.cursor_redpoint_large_2;
                break;
            case Constants.CURSOR_POINT_RED:
                mImageResourceId = DrawableIds.cursor_redpoint_2;
                break;
            case Constants.CURSOR_HAND:
                mImageResourceId = DrawableIds.cursor_hand_2;
                break;
        }

		mImageView.setImageResource(mImageResourceId);
	}

	public void show(int left, int top) {

		if(BoardController.getInstance().getActionType()!=lastActionType) {
			//更新鼠标样式
			cursorReady = false;
			updateCursorStyle();
		}
		if(cursorReady) {
			setVisibility(View.VISIBLE);
		}
		// With mMoveUp the cursor is centred on left and sits one cursor height above the point:
		// 40x40 at (100, 300) gives (80, 220, 120, 260). Otherwise it uses the bottom-left
		// anchoring shown in extDeviceShow.
		if (mMoveUp) {
			moveTo(left - mCursorWidth / 2, top - mCursorHeight * 2, left + mCursorWidth / 2, top - mCursorHeight);
		} else {
			moveTo(left, top - mCursorHeight, left + mCursorWidth, top);
		}
	}
}
