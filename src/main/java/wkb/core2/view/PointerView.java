/*
 * A draggable pointer overlay for the canvas container. show() toggles it: when it is not visible,
 * initUI() picks the icon for the configured pointer colour, fits the view to its content and
 * places it before making it visible, and when it is visible show() hides it. onTouchEvent moves
 * the pointer by the finger's offset from the press point, kept inside the container. It also
 * forwards down, move and up events to an OnLongPressListener, whose long press opens a menu to
 * recolour or remove the pointer. Colour choices are written back to the shared Config.
 */
package wkb.core2.view;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.DrawableIds;
import app.ViewHost;
import app.ViewIds;

import net.calritix.listener.OnLongPressListener;

import wkb.core2.export.Config;

/**
 * 指针View
 */
public class PointerView extends FrameLayout {

	/**
	 * Draggable pointer image. Touches feed an OnLongPressListener, and its long press opens the colour
	 * menu.
	 */
	private PopupWindow popupWindow;
	private OnLongPressListener onLongPressListener;
	private View mBaseView;
	private float mLastTouchX, mLastTouchY;
	private float mLastDownX, mLastDownY;
	private Config config;
	private ImageView mImageView;
	private Context mContext;

	public PointerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseView = LayoutInflater.from(context).inflate(
				R.layout.view_pointer_, this, true);
		mContext = context;
		config = ViewHost.INSTANCE.getConfig();
		mImageView = (ImageView) findViewById(ViewIds.pointer_image);
		onLongPressListener = new OnLongPressListener() {

			@Override
			public void onLongPress(float eventX, float eventY) {

				showPopupMenu();
			}
		};
	}

	/**
	 * Measures the view with the given spec values and returns its measured height; getViewWidth
	 * does the same for the width.
	 */
	private int getViewHeight(View view) {

		view.measure(0 - 2, 0 - 2);
		return view.getMeasuredHeight();
	}

	private int getViewWidth(View view) {

		view.measure(0 - 2, 0 - 2);
		return view.getMeasuredWidth();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		// 根据画笔颜色设置指针图标
		switch (config.getPointerColor()) {

		// Colours other than these three leave the current image in place.
		case Color.BLACK:
			// 黑色
			mImageView.setImageResource(DrawableIds.cursor_black_2);
			break;

		case Color.WHITE:
			// 白色
			mImageView.setImageResource(DrawableIds.cursor_white_2);
			break;

		case Color.RED:
			// 红色
			mImageView.setImageResource(DrawableIds.cursor_red_2);
			break;
		}

		// 重新设置大小，即为包裹内容
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The inflated layout is measured so that the layout params match its content rather than
		// any earlier size.
		int width = getViewWidth(mBaseView);
		int height = getViewHeight(mBaseView);
		lp.width = width;
		lp.height = height;
		// Next the margins are set to half the container size, so the pointer's top-left corner,
		// not its centre, lands at the midpoint: a 1280x720 container gives 640,360.
		setLayoutParams(lp);

		// 重新居中
		showTo(config.getCanvasContainerWidth() / 2,
				config.getCanvasContainerHeight() / 2);
	}

	/**
	 * 移动一段偏移量
	 */
	private void moveTo(float dx, float dy) {

		// 计算最大距离
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The maximum offsets keep the whole pointer inside the container. The lower bound is
		// checked first, so when the pointer is larger than the container the possibly negative
		// maximum wins.
		float maxX = config.getCanvasContainerWidth() - lp.width;
		float maxY = config.getCanvasContainerHeight() - lp.height;
		float preX = lp.leftMargin;
		float preY = lp.topMargin;
		// dx is x minus the previous touch, so this reduces to leftMargin + x - mLastDownX, the
		// offset from the press point inside the view, which moves with it. For example, margin
		// 100, press at x 20 and finger now at 35 give 115.
		preX = preX + mLastTouchX + dx - mLastDownX;
		preY = preY + mLastTouchY + dy - mLastDownY;
		// 修正误差
		if (preX < 0) {

			preX = 0;
		}
		if (preX > maxX) {
			preX = maxX;
		}
		if (preY < 0) {
			preY = 0;
		}
		if (preY > maxY) {
			preY = maxY;
		}
		lp.leftMargin = (int) preX;
		lp.topMargin = (int) preY;
		setLayoutParams(lp);
	}

	/**
	 * 显示弹出菜单
	 */
	private void showPopupMenu() {

		// A new popup is inflated and wired on each long press. Each colour button dismisses it,
		// swaps the icon and stores the colour. Delete dismisses it and calls show(), which hides
		// the pointer because it is visible.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_pointer_editbar,
				null);

		TextView blackBtn = (TextView) popupView
				.findViewById(ViewIds.pointer_editbar_black);
		TextView whiteBtn = (TextView) popupView
				.findViewById(ViewIds.pointer_editbar_white);
		TextView redBtn = (TextView) popupView
				.findViewById(ViewIds.pointer_editbar_red);
		TextView deleteBtn = (TextView) popupView
				.findViewById(ViewIds.pointer_editbar_delete);

		blackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				mImageView.setImageResource(DrawableIds.cursor_black_2);
				config.setPointerColor(Color.BLACK);
			}
		});

		whiteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				mImageView.setImageResource(DrawableIds.cursor_white_2);
				config.setPointerColor(Color.WHITE);
			}
		});

		redBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				mImageView.setImageResource(DrawableIds.cursor_red_2);
				config.setPointerColor(Color.RED);
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				show();
			}
		});

		// The popup appears up and to the left of the pointer's on-screen position, offset by the
		// pointer's own measured size.
		int location[] = new int[2];
		getLocationOnScreen(location);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(d);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		popupWindow.showAtLocation(mBaseView, Gravity.NO_GRAVITY, location[0]
				- getMeasuredWidth(), location[1] - getMeasuredHeight());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * 移到指定位置
	 */
	private void showTo(int leftMargin, int topMargin) {

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		setLayoutParams(lp);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Only the first pointer's coordinates are read. Returning true for every event keeps the
	 * following move and up events coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX(0);
		float y = event.getY(0);
		int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_UP:
			onLongPressListener.onTouchUp(x, y);
			break;

		case MotionEvent.ACTION_MOVE: {

			// moveTo reads mLastTouchX before it is updated, so the previous position must still
			// be stored at this point.
			moveTo(x - mLastTouchX, y - mLastTouchY);
			mLastTouchX = x;
			mLastTouchY = y;
			onLongPressListener.onTouchMove(x, y);
			break;
		}

		case MotionEvent.ACTION_DOWN: {

			// The last and press positions both start at the touch point, so the first move is
			// measured from here.
			mLastTouchX = x;
			mLastTouchY = y;
			mLastDownX = x;
			mLastDownY = y;
			onLongPressListener.onTouchDown(x, y);
			break;
		}
		}

		return true;
	}

	public void show() {

		if (getVisibility() != View.VISIBLE) {
			initUI();
			setVisibility(View.VISIBLE);
		} else {

			setVisibility(View.GONE);
		}
	}

}
