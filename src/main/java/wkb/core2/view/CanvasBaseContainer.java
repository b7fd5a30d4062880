/*
 * Builds the board's layer stack. The container inflates its base layout into itself, then adds a
 * movable frame layout, a camera view, a pointer view and a bottom-right cursor view, each tagged
 * so other code can find it by tag. Only the movable layout starts visible. After the children
 * exist, the container and the handler are passed to BoardController.init, so the controller sees
 * the full stack.
 */
package wkb.core2.view;

import com.lordanor.wkb.R;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.core.BoardController;

import net.calritix.camerapreview.CameraView;

public class CanvasBaseContainer extends FrameLayout {

    private Handler mHandler;

    private CanvasBaseContainer mBaseView;

    public CanvasBaseContainer(ViewGroup viewGroup, Handler handler) {
        super(viewGroup.getContext(), null);
        mHandler = handler;
        // Inflating with attachToRoot true returns the root, so mBaseView is this container
        // itself.
        mBaseView = (CanvasBaseContainer) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_base_container, this, true);
        initView();
    }

    private void initView() {
    	
        // Children added later draw above earlier ones, so the cursor view ends up on top.
        MovableFrameLayout movableFrameLayout = (MovableFrameLayout) View.inflate(mBaseView.getContext(), R.layout.view_movable_framelayout, null);
        movableFrameLayout.setTag("VIEW_TAG_MOVABLEVIEW");
        mBaseView.addView(movableFrameLayout);

        CameraView cameraView = (CameraView) View.inflate(mBaseView.getContext(), R.layout.view_camera, null);
        cameraView.setTag("VIEW_TAG_CAMERAVIEW");
        mBaseView.addView(cameraView);
        cameraView.setVisibility(View.GONE);

        PointerView pointerView = (PointerView) View.inflate(mBaseView.getContext(), R.layout.view_pointer, null);
        pointerView.setTag("VIEW_TAG_POINTERVIEW");
        mBaseView.addView(pointerView);
        pointerView.setVisibility(View.GONE);

        LinearLayout cursorView = new CursorView(mBaseView.getContext(), null);
        cursorView.setTag("VIEW_TAG_CUSORVIEW");
        mBaseView.addView(cursorView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        cursorView.setLayoutParams(lp);
        cursorView.setVisibility(View.GONE);

        BoardController.getInstance().init(mBaseView, mHandler);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the children and sets the final measured size, replacing the
        // raw specs set on the line above.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
