/*
 * Builds the layered canvas area: it inflates its base layout into itself, stacks a movable frame
 * holding the canvas, then a video player, camera view, pointer view and cursor view, and passes
 * them all with the Handler to c.a. Later children draw above earlier ones, so the cursor is on
 * top.
 */
package wkb.core.view;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.calritix.camerapreview.CameraView;
import net.calritix.mp4player.MP4Player;

import wkb.core.R;
import wkb.core.canvas.c;
import wkb.core2.view.PointerView;

public class CanvasBaseContainer extends FrameLayout {
    private Handler mHandler;
    private CanvasBaseContainer mBaseView;

    public CanvasBaseContainer(ViewGroup container, Handler mHandler) {
        super(container.getContext(), null);
        this.mHandler = mHandler;

        // With attachToRoot true, inflate returns the root it was given, so mBaseView is this
        // container itself.
        mBaseView = (CanvasBaseContainer) LayoutInflater.from(container.getContext()).inflate(R.layout.view_base_container, this, true);
        initView();
    }

    private void initView() {
        MovableFrameLayout movableFrameLayout = (MovableFrameLayout) View.inflate(mBaseView.getContext(), R.layout.view_movable_framelayout, null);
        mBaseView.addView(movableFrameLayout);
        CanvasView syncView = (CanvasView) movableFrameLayout.findViewById(R.id.view_canvas);

        // Extra layers start GONE, so only the canvas frame shows until something makes them
        // visible.
        MP4Player videoPlay = (MP4Player) View.inflate(mBaseView.getContext(), R.layout.view_uimp4player, null);
        mBaseView.addView(videoPlay);
        videoPlay.setVisibility(View.GONE);

        CameraView cameraView = (CameraView) View.inflate(mBaseView.getContext(), R.layout.view_camera, null);
        mBaseView.addView(cameraView);
        cameraView.setVisibility(View.GONE);

        PointerView pointerView = (PointerView) View.inflate(mBaseView.getContext(), R.layout.view_pointer, null);
        mBaseView.addView(pointerView);
        pointerView.setVisibility(View.GONE);

        CursorView cursorView = new CursorView(mBaseView.getContext(), null);
        mBaseView.addView(cursorView);

        // Only the cursor gets wrap-content size pinned bottom right; the other children take
        // FrameLayout's default parameters and fill the container.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        cursorView.setLayoutParams(lp);

        cursorView.setVisibility(View.GONE);

        // Runs after every child is added and its visibility set, so c.a receives views already
        // attached to this container.
        c.a(videoPlay);
        c.a(mBaseView, movableFrameLayout, syncView, cameraView, pointerView, cursorView, mHandler);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
