package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.R;
import app.ViewHost;
import app.StoragePaths;
import app.model2.ProjectExporter;
import app.editbar.BitmapLoader;
import app.editbar.BitmapLoader2;
import app.editbar.BitmapUtils;
import app.editbar.DisplayUtils;
import app.editbar.EditBarPopup;
import app.editbar.MatrixUtils;
import app.editbar.OpenCvFilter;
import app.math.StringUtils;
import app.canvas.image.stroke.ProjectLoader;
import app.draw.shape.ArcMeasureTool;
import app.draw.shape.ArrowShape;
import app.draw.shape.DashedRectShape2;
import app.draw.shape.CircleShape;
import app.draw.shape.DashedRectShape;
import app.draw.shape.EllipseShape;
import app.draw.shape.FreehandShape;
import app.draw.shape.FunctionPlot;
import app.draw.shape.GridShape;
import app.draw.shape.ImageCanvasItem;
import app.draw.shape.ArcPathTool;
import app.draw.shape.PolylineShape;
import app.draw.shape.ArcTool;
import app.draw.shape.CurveShape;
import app.draw.shape.DashedArc;
import app.draw.shape.DimensionShape;
import app.draw.shape.EllipseShape2;
import app.draw.shape.FreehandShape2;
import app.draw.shape.FreehandTool;
import app.draw.shape.GridShape2;
import app.draw.shape.GridTool;
import app.draw.shape.LineShape;
import app.draw.shape.LineShape2;
import app.draw.shape.MeasureArc;
import app.draw.shape.OvalShape;
import app.draw.shape.ParabolicGuideH;
import app.draw.shape.ParabolicGuideV;
import app.draw.shape.PolylineShape2;
import app.draw.shape.Protractor;
import app.draw.shape.RectShape;
import app.draw.shape.RectShape2;
import app.draw.shape.RectangleShape;
import app.draw.shape.RectangleShape2;
import app.draw.shape.RightTriangleShape;
import app.draw.shape.RulerTool;
import app.draw.shape.RulerTool2;
import app.draw.shape.SmoothPenStroke;
import app.draw.shape.StarShape;
import app.draw.shape.TriangleShape;
import app.draw.shape.TriangleShape2;
import app.draw.shape.TriangleShape3;
import app.draw.shape.ShapeItem;
import app.draw.shape.SmoothPenShape;
import app.draw.shape.StubShape;
import app.draw.shape.TextTool;

import net.calritix.listener.OnLongPressListener;

import net.calritix.camerapreview.CameraParams;
import net.calritix.camerapreview.CameraView;
import net.calritix.camerapreview.listener.CameraPreviewListener;
import net.calritix.mp3player.MP3Info;
import net.calritix.mp3player.MP3PlayerParams;
import net.calritix.mp3player.UIMP3Player;
import net.calritix.mp4player.MP4PlayerParams;
import net.calritix.vvview.TagData;
import net.calritix.vvview.TagListener;
import net.calritix.widgets.WidgetParams;

import org.json.JSONException;

import wkb.core2.export.Constants;
import wkb.core2.export.Config;
import wkb.core2.export.ProjectBean;
import wkb.core2.export.ReadyStateChangeListener;
import wkb.core2.export.Type;
import wkb.core2.export.Wkb;
import wkb.core2.export.WritingBoardEvent;
import wkb.core2.listener.OnContinuousClickListener;
import wkb.core2.listener.OnDrawingListener;
import wkb.core.listener.OnJsCompleteListener;
import wkb.core2.listener.OnLinkageListener;
import wkb.core2.view.CanvasBaseContainer;
import wkb.core2.view.CanvasView;
import wkb.core2.view.ColorPicker;
import wkb.core2.view.CursorView;
import wkb.core2.view.MovableFrameLayout;
import wkb.core2.view.PointerView;
import wkb.core2.view.SuperMediaPlayer;
import wkb.core2.view.SuperVVTageView;
import wkb.core2.view.SuperWidgetView;
import wkb.core2.view.TextareaView;

public class BoardController implements CanvasOverlay {
    /**
     * Shared settings from ViewHost. Pen color, width, shape fill and the temporary timeout are
     * stored per action type, so the accessors below pass the current actionType and read a
     * different slot after each tool change.
     */
    private Config config = ViewHost.INSTANCE.getConfig();
    private boolean pointerForever;
    private boolean showPointerWhenWriting;
    /**
     * Side audio player bound by setMp3Player. showMP3Player uses it directly, so it must be set
     * first. clearElements hides it inside a try block that only prints any failure.
     */
    private UIMP3Player mp3Player;
    /**
     * Document view controller for the IMAGEPDF, ANIMPDF and ONLINEPDF types. Its viewState holds
     * the page count, source size, aspect ratio and the laid-out width and height, which are kept
     * in offsetX and offsetY.
     */
    private PptController2 pageManager;
    /**
     * Board page list. current() is the page that receives new elements, fills the draw buffer and
     * carries the pan and zoom matrix; currentIndex() is its position.
     */
    private PageList elementManager;
    /**
     * Current tool mode, switched on by createElementAt, onPenMove, onPenUp and draw2. The initial
     * 100002 makes a press create a FreehandShape until reset loads the configured type from
     * config.
     */
    private int actionType = 100002;
    /**
     * Filter used for image variants. loadImageAsync runs process on the stored copy, and
     * applyEffect runs adaptiveThreshold or its inverse on the loaded processed file.
     */
    private OpenCvFilter imageCache;
    /**
     * Cursor overlay. Screen touches use show and hide; events from onWritingEvent use
     * extDeviceShow.
     */
    private CursorView cursorView;
    private CameraView cameraView;
    private PointerView pointerView;
    private SuperMediaPlayer mediaPlayer;
    private SuperVVTageView vvTagView;
    private SuperWidgetView widgetView;
    private MovableFrameLayout movableLayout;
    private CanvasBaseContainer canvasContainer;
    private CanvasView canvasView;
    private ColorPicker colorPicker;
    /**
     * Element being drawn, edited or selected. It is not always on the page list: strokes are
     * added on release, a text element only when committed with text, and a capture frame only
     * when finished wider than 30 pixels.
     */
    private ShapeItem currentElement;
    /**
     * True while a TextTool's text area is open. addText does nothing while it is set, and
     * commitTextEdit clears it on the next press.
     */
    private boolean textEditing;
    /**
     * Canvas over drawBitmap, the screen-sized off-screen bitmap that holds the finished elements
     * of the current page. prepareDrawBuffer creates it once and afterwards only erases it.
     */
    private Canvas drawCanvas;
    private Bitmap drawBitmap;
    private Paint drawPaint;
    private Handler handler;
    /**
     * Pointer position of the previous event. Every press, move and release stores it last, so
     * drag code reads it as the start of the current step.
     */
    private float lastX;
    private float lastY;
    private long lastTouchTime;
    private long timestamp;
    private String currentPageId;
    private String pageTitle;
    /**
     * Counts two-pointer move events since the last press. At unit scale, 10 of them lock the page
     * matrix, and onPenMove needs the same 10 before it snaps an image's rotation.
     */
    private int multiTouchCount;
    // number of taps collected before the delayed tap dispatch runs
    private int moveCount = 0;
    /**
     * True once a document's pages are loaded. While it is set, page turns also move the document
     * view, and insertPage and setCanvasAspectRatio refuse to act.
     */
    private boolean pagesLoaded;
    private ProjectLoader projectLoader;
    private boolean multiTouchWhenWriting;
    /**
     * Part of the selected element that a press landed on. -1 means the body; 0 or more is a
     * handle from getHandleIndex, passed to dragHandle; any value below -1 makes dragElement call
     * transform. dispatchTouch cancels the pending long press when it reads -2 after a press.
     */
    private int handleIndex = -1;
    /**
     * Used only with multiTouchWhenWriting. gestureStarted marks that the first move of a gesture
     * was seen, and gestureMulti that the gesture became a two-pointer page gesture. Both reset on
     * release.
     */
    private boolean gestureStarted = false;
    private boolean gestureMulti = false;
    private boolean twoFingerActive;//如果是两指旋转/缩放那不处理单指事件
    /**
     * Set during a two-pointer move of an image once its rotation truncates to a whole multiple of
     * 90 after at least 10 two-pointer moves. While set, further moves are dropped; the next press
     * clears it.
     */
    private boolean rotationSnapped = false;
    /**
     * touchLock serializes dispatchTouch, so events from onTouchEvent and onWritingEvent never
     * interleave. pageLock serializes turnToPage.
     */
    private Lock touchLock = new ReentrantLock();
    private Lock pageLock = new ReentrantLock();
    /**
     * Last color from setBackgroundColor, -1 after reset. setBackgroundRes sets it to 0.
     */
    private int backgroundColor = -1;
    /**
     * Elements grouped by the rectangle frame, or null when there is no group. The frame itself
     * stays in currentElement.
     */
    private List<ShapeItem> selectedElements;
    private int aspectRatio;
    /**
     * When set, onTouchEvent consumes any event whose first pointer is not a stylus without
     * processing it, except under action type 3000004.
     */
    private boolean stylusOnly;
    private int backgroundResId;
    /**
     * Set through setIgnoreLongPress; onLongPressAt returns at once while it is true.
     */
    private boolean longPressBlocked;
    private OnContinuousClickListener continuousClickListener;
    /**
     * Set by invalidateCanvas and invalidateRect. drawBuffer rebuilds drawBitmap from the page
     * elements only while it is set, then clears it, so repeated draws without changes reuse the
     * bitmap.
     */
    private AtomicBoolean redrawRequested = new AtomicBoolean(false);
    /**
     * Held by draw2 for the whole paint, so each frame reads actionType and currentElement only
     * once.
     */
    private ReentrantLock drawLock = new ReentrantLock();
    /**
     * The argument 1000 goes to the listener. onAutoStop finishes an active CurveShape: it marks
     * the shape inactive, adds it to the page and paints it into the buffer. createElementAt does
     * the same when another tool presses while a curve is open.
     */
    private OnDrawingListener drawingListener = new OnDrawingListener(1000) {
        @Override
        public void onAutoStop() {
            if (currentElement != null && currentElement.getType() == 200009 && currentElement.isActive()) {
                ((CurveShape) currentElement).setActive(false);
                elementManager.current().addElement(currentElement);
                currentElement.draw3(drawCanvas);
            }
        }
    };
    /**
     * Detector fed by dispatchTouch with press, move and release. Each long press it reports goes
     * to onLongPressAt.
     */
    private OnLongPressListener longPressDetector = new OnLongPressListener() {
        @Override
        public void onLongPress(float x, float y) {
            onLongPressAt(x, y);
        }
    };
    /**
     * ArcMeasureTool elements report point lists here. Each list becomes an ArcPathTool inserted
     * into the current page just before currentElement in the page list. setPages and
     * createElementAt rebind every ArcMeasureTool to this listener.
     */
    private OnLinkageListener linkageListener = new OnLinkageListener() {
        @Override
        public void draw(List<PointF> points) {
            ArcPathTool stroke = new ArcPathTool(points);
            elementManager.current().insertElementBefore(stroke, currentElement);
        }
    };

    /**
     * Keeps one controller per instance key in a ConcurrentHashMap. release resets a controller
     * before dropping it, so its views and players are cleared while it is still reachable.
     */
    private static class InstanceHolder {
        private static final Map<String, BoardController> instances = new ConcurrentHashMap<String, BoardController>();

        /**
         * Does nothing for a key that has no controller.
         */
        public static void release(String mixInstanceKey) {
            BoardController canvasItem = instances.get(mixInstanceKey);
            if (canvasItem != null) {
                canvasItem.resetState();
                instances.remove(mixInstanceKey);
            }
        }

        /**
         * Creates a controller on the first request for a key. Later calls return the same object,
         * whose fields hold until releaseInstance.
         */
        public static BoardController getOrCreate(String mixInstanceKey) {
            BoardController ins = instances.get(mixInstanceKey);
            if (ins == null) {
                ins = new BoardController();
                instances.put(mixInstanceKey, ins);
            }
            return ins;
        }
    }

    /**
     * Hides the view of every image element (type 300001) on all pages, empties the page list,
     * removes every child of movableLayout except the CanvasView and hides the mp3 player. A
     * failure in mp3Player.hide, including an unbound player, is printed and ignored.
     */
    private void clearElements() {
        for (PageManager pageManager : elementManager.getPages()) {
            List<ShapeItem> elementList = pageManager.getElements();
            for (ShapeItem element : elementList) {
                if (element.getType() == 300001) {
                    element.hideView();
                }
            }
        }
        elementManager.clear();
        removeNonCanvasViews();
        try {
            mp3Player.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from setCurActionType. When the tool is no longer 400004, a capture frame left in
     * currentElement is removed from the page and forgotten.
     */
    private void dropTransformTarget() {
        if (actionType != 400004 && currentElement != null && currentElement.getType() == 400004) {
            elementManager.current().removeElement(currentElement);
            invalidateCanvas();
            currentElement = null;
        }
    }

    /**
     * Removes every child of movableLayout that is not a CanvasView. After each removal the count
     * is reread and i stepped back, so the child that slid into the freed slot is checked next.
     * Example: children Canvas, A, B; at i 1, A goes, B moves to index 1, and i returns to 1 after
     * the increment. With one child or none, nothing is redrawn.
     */
    private void removeNonCanvasViews() {
        int cnt = movableLayout.getChildCount();
        if (cnt > 1) {
            for (int i = 0; i < cnt; i++) {
                View view = movableLayout.getChildAt(i);
                if (!(view instanceof CanvasView)) {
                    movableLayout.removeView(view);
                    cnt = movableLayout.getChildCount();
                    i--;
                }
            }
            invalidateCanvas();
        }
    }

    /**
     * When the tool is no longer 400003, a group frame left in currentElement is removed. Then
     * every grouped element is deselected and the group dropped, whatever the tool.
     */
    private void clearMultiSelection() {
        if (actionType != 400003 && currentElement != null
                && currentElement.getType() == 400003) {
            elementManager.current().removeElement(currentElement);
            invalidateCanvas();
            currentElement = null;
        }
        if (selectedElements != null) {
            for (ShapeItem element : selectedElements) {
                element.setSelected(false);
            }
            selectedElements = null;
        }
    }

    /**
     * Used only by InstanceHolder.release. Unlike reset, it adds no page and leaves the cursor and
     * action type alone. It forgets the overlay managers, so the ensure methods build fresh ones
     * for the next container, and it erases the draw buffer.
     */
    private void resetState() {
        timestamp = 0L;
        currentPageId = null;
        pageTitle = null;
        backgroundResId = 0;
        widgetView = null;
        vvTagView = null;
        mediaPlayer = null;
        pagesLoaded = false;
        pageManager.release();
        clearElements();
        prepareDrawBuffer();
    }

    /**
     * prepareDrawBuffer erases the bitmap first, so the buffer ends up holding exactly the current
     * page's elements.
     */
    private void redrawElements() {
        prepareDrawBuffer();
        elementManager.current().drawAll(drawCanvas);
    }

    /**
     * The size is read from config only when the bitmap is first created. Later calls erase the
     * bitmap to transparent; setScreenWidth and setScreenHeight do not resize it.
     */
    private void prepareDrawBuffer() {
        if (drawBitmap == null) {
            drawBitmap = Bitmap.createBitmap(config.getScreenWidth(), config.getScreenHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(drawBitmap);
            drawPaint = new Paint();
        } else {
            drawBitmap.eraseColor(0);
        }
    }

    /**
     * Resolves the controller for the instance key that ViewHost reports at the time of the call.
     */
    public static final BoardController getInstance() {
        String mixInstanceKey = ViewHost.INSTANCE.getInstanceKey();
        return InstanceHolder.getOrCreate(mixInstanceKey);
    }

    public static final void releaseInstance(String mixInstanceKey) {
        InstanceHolder.release(mixInstanceKey);
    }

    private BoardController() {
    }

    private void hideColorPicker() {
        if (colorPicker != null && colorPicker.getVisibility() == View.VISIBLE) {
            colorPicker.hide();
        }
    }

    /**
     * Ends text editing on the next press or on selectTextAt. A 300003 element with text is added
     * to the page. Its bounds take the text area's left, right and bottom, with the top moved down
     * to the EditText's top inside the area: area top 100 and EditText top 24 give 124. The tool
     * then switches to 400002 and the keyboard closes. Empty or not, the text area view leaves
     * movableLayout.
     */
    private void commitTextEdit() {
        if (textEditing && currentElement != null) {
            if (currentElement.getType() == 300003) {
                if (!StringUtils.isEmpty(currentElement.getText())) {
                    elementManager.current().addElement(currentElement);
                    TextareaView bar = currentElement.getTextareaView();
                    int barL = bar.getLeft();
                    int barT = bar.getTop();
                    int barR = bar.getRight();
                    int barB = bar.getBottom();
                    EditText edittext = bar.getEditText();
                    currentElement.setBounds(barL, barT + edittext.getTop(), barR, barB);
                    setCurActionType(400002);
                    InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏键盘并移除焦点
                    edittext.clearFocus();
                    imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                }
                movableLayout.removeView(currentElement.getTextareaView());
            }
            // Runs for any current element while editing is flagged, so a non-text element only
            // clears the flag and the color picker.
            textEditing = false;
            hideColorPicker();
        }
    }


    /**
     * Requests a buffer rebuild for the next drawBuffer and invalidates the canvas and its parent
     * layout.
     */
    private void invalidateCanvas() {
        redrawRequested.set(true);
        canvasView.invalidate();
        movableLayout.invalidate();
    }

    /**
     * True for action types up to 100005 and for 3000002. onPenMove and onPenUp use it to decide
     * whether the cursor view follows the pen.
     */
    private boolean isDrawingAction() {
        if (actionType <= 100005 || actionType == 3000002) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recomputes the document view's size after the container changes. IMAGEPDF only resizes the
     * image view. ANIMPDF also stores the new size in offsetX and offsetY, which getOffsetX and
     * getOffsetY report. Other types are left unchanged.
     */
    private void resizePageView() {
        if (pageManager.getType() == Type.IMAGEPDF) {
            int[] layoutSize = EditBarPopup.applyLayout(canvasContainer, movableLayout, pageManager.viewState.aspectRatio);
            int width = layoutSize[0];
            int height = layoutSize[1];
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            pageManager.getImageView().setLayoutParams(layoutParams);
        } else if (pageManager.getType() == Type.ANIMPDF) {
            int[] layoutSize = EditBarPopup.applyLayout(canvasContainer, movableLayout, pageManager.viewState.aspectRatio);
            pageManager.viewState.offsetX = layoutSize[0];
            pageManager.viewState.offsetY = layoutSize[1];
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pageManager.viewState.offsetX, pageManager.viewState.offsetY);
            pageManager.getWebView().setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the media player manager on first use and otherwise rebinds it to the current
     * container, so callers always get one tied to canvasContainer.
     */
    private SuperMediaPlayer ensureMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new SuperMediaPlayer(canvasContainer);
        } else {
            mediaPlayer.updateBaseView(canvasContainer);
        }
        return mediaPlayer;
    }

    /**
     * Same pattern for the tag overlay. createElementAt freezes it on every press, and page
     * changes show the current page's tags through it.
     */
    private SuperVVTageView ensureVvTagView() {
        if (vvTagView == null) {
            vvTagView = new SuperVVTageView(canvasContainer);
        } else {
            vvTagView.updateBaseView(canvasContainer);
        }
        return vvTagView;
    }

    /**
     * Same pattern for the widget overlay, used by importWidget, page changes and
     * setCanvasAspectRatio.
     */
    private SuperWidgetView ensureWidgetView() {
        if (widgetView == null) {
            widgetView = new SuperWidgetView(canvasContainer);

        } else {
            widgetView.updateBaseView(canvasContainer);

        }
        return widgetView;
    }

    /**
     * Copies the container's drawing cache inside rect, leaving out a 2-pixel edge on every side,
     * then turns the cache off. Example: a rect from 100,50 to 300,150 gives a 196 by 96 bitmap
     * taken from 102,52.
     */
    private Bitmap captureRect(RectF rect) {
        Bitmap src = openDrawingCache();
        Bitmap photo = Bitmap.createBitmap(src, (int) rect.left + 2, (int) rect.top + 2,
                (int) rect.width() - 4, (int) rect.height() - 4, null, false);
        disableDrawingCache();
        return photo;
    }

    /**
     * Acts only on a 400004 capture frame. Once the frame is selected a move shifts it by the step
     * delta; before that the pointer goes to setPosition while the frame is being drawn.
     */
    private void moveTransformTarget(float x, float y, float sx, float sy) {
        if (currentElement == null || currentElement.getType() != 400004) {
            return;
        }

        if (currentElement.getState().isSelected()) {
            currentElement.translate(x - sx, y - sy);
        } else {
            currentElement.setPosition(x, y);
        }
    }

    /**
     * Called by the delayed tap runnable with the number of taps collected. One tap starts a new
     * text element; two open the text under the point for editing. Higher counts do nothing.
     */
    private void dispatchTap(float x, float y, int tapCount) {
        switch (tapCount) {
            case 1:
                addText(x, y);
                break;
            case 2:
                selectTextAt(x, y);
        }
    }

    /**
     * Converts the action type to a tag type through the tag overlay and imports a tag with that
     * type at the given point.
     */
    private void addVvTagAt(int typeIndex, float x, float y) {
        int vvType = ensureVvTagView().getVVType(typeIndex);
        TagData tagData = new TagData(vvType);
        tagData.left = x;
        tagData.top = y;
        importVVTags(tagData);
    }

    /**
     * Sends one message whose Bundle carries the message kind, action type and an info string
     * under fixed keys the host reads. With no handler from init, nothing is sent.
     */
    private void sendHandlerMessage(int msgKind, int actionType, String eventInfo) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("wkb.core.handler.msgType", msgKind);
        bundle.putInt("wkb.core.handler.actionType", actionType);
        bundle.putString("wkb.core.handler.action.event.info", eventInfo);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Forwards only page delete, insert and position-change kinds, each with an int array of page
     * indexes; any other kind is dropped silently.
     */
    private void sendPageUpdate(int msgKind, int actionType, int[] eventInfo) {
        if (handler == null) return;
        switch (msgKind) {
            case Constants.MSG_PAGE_DELETE://页更新
            case Constants.MSG_PAGE_INSERT:
            case Constants.MSG_PAGE_CHANGE_POSITION:
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("wkb.core.handler.msgType", msgKind);
                bundle.putInt("wkb.core.handler.actionType", actionType);
                bundle.putIntArray("wkb.core.handler.page.update.info", eventInfo);
                msg.setData(bundle);
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Same as sendHandlerMessage without the info string; most state changes in this class report
     * through it.
     */
    private void sendActionMessage(int msgKind, int actionType) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("wkb.core.handler.msgType", msgKind);
        bundle.putInt("wkb.core.handler.actionType", actionType);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * A single-pointer move drags currentElement by the step from lastX and lastY. Every other
     * case, including ACTION_UP and any two-pointer event, goes to the element's own multi-touch
     * handling.
     */
    private void dispatchMove(int gesture, float[] xPoints, float[] yPoints) {
        if (xPoints.length == 1 && gesture == MotionEvent.ACTION_MOVE) {
            dragElement(xPoints[0], yPoints[0], lastX, lastY);
        } else {
            forwardGesture(gesture, xPoints, yPoints);
        }
    }

    /**
     * Stores both uris on the item and sets the status tag_image_0, the variant applyEffect
     * switches away from. The item becomes currentElement, is added to the page, and is placed
     * with the page's current translation and matrix so it appears at x,y on the transformed page.
     */
    private void addImageItem(Bitmap bitmap, float x, float y, Uri originalUri, Uri processedUri, String sourceUrl) {
        ImageCanvasItem item = new ImageCanvasItem(movableLayout.getContext());
        item.setBitmap(bitmap);
        item.setSrc(originalUri.toString());
        item.setSrc2(processedUri.toString());
        item.setUrl(sourceUrl);
        item.setStatus("tag_image_0");
        currentElement = item;
        elementManager.current().addElement(currentElement);
        currentElement.placeAt(movableLayout, x, y, elementManager.current().getTransX(), elementManager.current().getTransY(), elementManager.current().getMatrix());
    }

    /**
     * Returns false only for a null bitmap. The bitmap is scaled to at most 1920 per side and
     * saved at quality 50 to a new workspace file. It is then reloaded, so the item shows the
     * saved copy, and a background pass writes the processed variant from that file to a second
     * path. If saving throws, the scaled bitmap is shown instead.
     */
    private boolean addBitmapItem(Bitmap bitmap, float x, float y, String imageUrl) {
        if (bitmap == null) return false;
        String originalPath = StoragePaths.workspaceImagesDir + UUID.randomUUID() + ".gnp";
        Uri origUri = Uri.parse("file://" + originalPath);
        String processedPath = StoragePaths.workspaceImagesDir + UUID.randomUUID() + ".gnp";
        Uri processedUri = Uri.parse("file://" + processedPath);
        Bitmap pageImg = fitBitmap(bitmap, false);
        try {
            BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), originalPath, pageImg, 50);
            pageImg = BitmapLoader.load(ViewHost.INSTANCE.getContext(), origUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addImageItem(pageImg, x, y, origUri, processedUri, imageUrl);
        loadImageAsync(origUri, processedPath);
        return true;
    }

    /**
     * Runs on a new thread. It loads the image, lets the filter process it, saves it at quality
     * 100 to filePath and recycles it. applyEffect reads this file for tag_image_1 and
     * tag_image_2. Failures are printed only.
     */
    private void loadImageAsync(Uri imageUri, String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), imageUri);
                    imageCache.process(bitmap);
                    BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), filePath, bitmap, 100);
                    bitmap.recycle();
                } catch (Exception e) {
                    // 记录异常
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Private overload used by the public five-argument form; it passes liquid layout mode 0.
     */
    private void importPdf(String dirPath, int count, int width, int height, String mainPageJs, boolean fitCanvas) {
        importPdf(dirPath, count, width, height, mainPageJs, fitCanvas, 0);
    }

    /**
     * When the orientation differs from the one stored in params, the size set that is not
     * preferred is derived from the other: factor 0.75 when the new orientation is 1, otherwise
     * 0.5625. Example: preferMain true, orientation 1 and widthAlt 400 give widthMain 300. If
     * widthMain is still 0, defaults apply: orientation 1 gives 300 and 400, swapped when
     * portrait, with frameRate 240; any other orientation gives 270 and 480 with frameRate 180.
     */
    private void adjustCameraParams(boolean isPortraitRef, int orientation, CameraParams params) {
        if (params.orientation != orientation) {
            if (isPortraitRef) {
                if (orientation == 1) {
                    params.widthMain = (int) (params.widthAlt * 0.75f);
                    params.heightMain = (int) (params.heightAlt * 0.75f);
                    params.sizeMain = (int) (params.sizeAlt * 0.75f);
                } else {
                    params.widthMain = (int) (params.widthAlt * 0.5625f);
                    params.heightMain = (int) (params.heightAlt * 0.5625f);
                    params.sizeMain = (int) (params.sizeAlt * 0.5625f);
                }
            } else {
                if (orientation == 1) {
                    params.widthAlt = (int) (params.widthMain * 0.75f);
                    params.heightAlt = (int) (params.heightMain * 0.75f);
                    params.sizeAlt = (int) (params.sizeMain * 0.75f);
                } else {
                    params.widthAlt = (int) (params.widthMain * 0.5625f);
                    params.heightAlt = (int) (params.heightMain * 0.5625f);
                    params.sizeAlt = (int) (params.sizeMain * 0.5625f);
                }
            }
        }
        if (params.widthMain == 0) {
            if (orientation == 1) {
                params.widthMain = params.portrait ? 300 : 400;
                params.widthAlt = params.portrait ? 400 : 300;
                params.frameRate = 240;
            } else {
                params.widthMain = params.portrait ? 270 : 480;
                params.widthAlt = params.portrait ? 480 : 270;
                params.frameRate = 180;
            }
        }
    }

    /**
     * Single entry point for screen and stylus events. It runs under touchLock, always ends by
     * invalidating the canvas, and returns what the press, move or release handler reported. Hover
     * events return true.
     */
    private boolean dispatchTouch(int pointerActionType, float[] xPoints, float[] yPoints, int eventSource, int toolType, boolean isExtDevice) {
        touchLock.lock();
        boolean handled;
        try {
            int length = xPoints.length;
            handled = true;
            switch (pointerActionType) {
                case MotionEvent.ACTION_DOWN:
                    // A new press starts the two-pointer count over and unlocks the page matrix
                    // that a long two-finger gesture may have locked.
                    multiTouchCount = 0;
                    elementManager.current().unlockMatrix();
                    // With more than one pointer, the long press is cancelled instead of started.
                    if (longPressDetector != null) {
                        if (xPoints.length == 1) {
                            longPressDetector.onTouchDown(xPoints[0], yPoints[0]);
                        } else {
                            longPressDetector.onTouchUp(xPoints[0], yPoints[0]);
                        }
                    }

                    // With multi-touch writing on, a press only acts for 400002, 400003 and
                    // 400004. Other tools wait for the first move to tell a one-pointer stroke
                    // from a two-pointer page gesture.
                    if (multiTouchWhenWriting) {
                        if (actionType == 400002 || actionType == 400003 || actionType == 400004) {
                            handled = createElementAt(xPoints, yPoints, 0, isExtDevice);
                            break;
                        }
                    } else {
                        handled = createElementAt(xPoints, yPoints, 0, isExtDevice);
                    }
                    // handleIndex -2 after the press means the element took the press as a
                    // transform, so the pending long press is cancelled.
                    if (handleIndex == -2) {
                        longPressDetector.onTouchUp(xPoints[0], yPoints[0]);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (xPoints.length == 2) {//多指
                        multiTouchCount++;
                    }
                    // After 10 two-pointer moves while the page scale is within 0.005 of 1, the
                    // page matrix is locked until the next press unlocks it.
                    if (Math.abs(getPageScale() - 1.0F) < 0.005F && multiTouchCount >= 10) {//移动10次
                        elementManager.current().lockMatrix();
                    }
                    if (longPressDetector != null) {
                        if (xPoints.length == 1) {
                            longPressDetector.onTouchMove(xPoints[0], yPoints[0]);
                        } else {
                            longPressDetector.onTouchUp(xPoints[0], yPoints[0]);
                        }
                    }

                    // The first move decides the gesture. One pointer creates the element there,
                    // since the press did not, and two make it a page gesture. Later moves either
                    // pan or zoom the page and hide the cursor, or continue the stroke; a second
                    // pointer arriving mid-stroke switches the gesture to page mode.
                    if (multiTouchWhenWriting && actionType != 400002 && actionType != 400003 && actionType != 400004 && actionType != 3000004) {
                        if (!gestureStarted) {
                            gestureStarted = true;
                            if (length == 1) {
                                handled = createElementAt(xPoints, yPoints, 0, isExtDevice);
                            } else {
                                gestureMulti = true;
                            }
                        } else if (gestureMulti) {
                            handleMultiTouch(MotionEvent.ACTION_MOVE, xPoints, yPoints);
                            if (cursorView != null) {
                                cursorView.hide();
                            }
                        } else if (length != 2) {
                            handled = onPenMove(xPoints, yPoints, 0, isExtDevice);
                        } else {
                            gestureMulti = true;
                        }
                    } else {
                        handled = onPenMove(xPoints, yPoints, 0, isExtDevice);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (longPressDetector != null) {
                        longPressDetector.onTouchUp(xPoints[0], yPoints[0]);
                    }
                    // The finally block resets both gesture flags even if the release handler
                    // throws, so the next gesture starts undecided.
                    if (multiTouchWhenWriting) {
                        try {
                            if (actionType != 400002 && actionType != 400003 && actionType != 400004) {
                                // A two-pointer page gesture ends the zoom. An element still
                                // active here was never released and is dropped without being
                                // added to the page.
                                if (gestureMulti) {
                                    handleMultiTouch(MotionEvent.ACTION_UP, xPoints, yPoints);
                                    if (currentElement != null && currentElement.isActive()) {
                                        currentElement = null;
                                    }
                                } else {
                                    handled = onPenUp(xPoints, yPoints, 0, isExtDevice);
                                }
                            } else {
                                handled = onPenUp(xPoints, yPoints, 0, isExtDevice);
                            }
                        } finally {
                            gestureStarted = false;
                            gestureMulti = false;
                        }
                    } else {
                        handled = onPenUp(xPoints, yPoints, 0, isExtDevice);
                    }
                    break;
                // Hover only acts for external-device events; for screen events both helpers just
                // return true.
                case MotionEvent.ACTION_HOVER_MOVE:
                    handled = showExtCursor(xPoints[0], yPoints[0], isExtDevice);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    handled = hideCursorIf(xPoints[0], yPoints[0], isExtDevice);
                    break;
                default:
                    break;
            }
            // Runs for every event, handled or not. It sets redrawRequested and invalidates the
            // views.
            invalidateCanvas();
        } finally {
            touchLock.unlock();
        }
        return handled;
    }

    /**
     * Width is stored for the current action type only.
     */
    public void setPenWidth(float width) {
        config.setPenWidth(actionType, width);
    }

    /**
     * Color is stored for the current action type under the given pen index.
     */
    public void setPenColor(int penIndex, int penColor) {
        config.setPenColor(actionType, penIndex, penColor);
    }

    /**
     * Handles a press at the first pointer. It first commits open text, freezes the tag overlay
     * and clears rotation snapping. If another tool presses while a CurveShape is open, the curve
     * is finished and added. Drawing tools then get a fresh element with penDown at the point.
     * Action types that do something other than start a stroke set started to false.
     */
    private boolean createElementAt(float[] xPoints, float[] yPoints, int eventSource, boolean isExtDevice) {
        float x = xPoints[0], y = yPoints[0];
        commitTextEdit();
        ensureVvTagView().freeze();
        rotationSnapped = false;
        if (currentElement != null && currentElement.getType() == 200009 && actionType != 200009) {
            if (currentElement.isActive()) {
                ((CurveShape) currentElement).setActive(false);
                elementManager.current().addElement(currentElement);
                currentElement.draw3(drawCanvas);
            }
        }
        boolean handled = true;
        // false when the action does not start a new stroke on the current element
        boolean started = true;
        switch (actionType) {
            case 100002:
                currentElement = new FreehandShape();
                break;
            case 100003:
                currentElement = new FreehandShape2();
                break;
            case 100004:
                currentElement = new SmoothPenStroke();
                break;
            case 100005:
                currentElement = new SmoothPenShape();
                break;
            case 200001:
                currentElement = new LineShape2();
                break;
            case 200002:
                currentElement = new LineShape();
                break;
            case 200003:
                currentElement = new OvalShape();
                break;
            case 200004:
                currentElement = new RectShape();
                break;
            case 200005:
                // Polylines of type 200005 and 200015 keep the current active element, so each
                // press adds a vertex instead of starting a new shape.
                if (currentElement == null || currentElement.getType() != 200005 || !currentElement.isActive()) {
                    currentElement = new PolylineShape2();
                }
                break;
            case 200006:
                currentElement = new ArrowShape();
                break;
            case 200007:
                currentElement = new StarShape();
                break;
            case 200008:
                currentElement = new EllipseShape();
                break;
            case 200009:
                // Paired with onTouchUp in onPenUp. The listener's onAutoStop finishes the curve,
                // and a new CurveShape is made only when none is active.
                drawingListener.onTouchDown();
                if (currentElement == null || currentElement.getType() != 200009 || !currentElement.isActive()) {
                    currentElement = new CurveShape();
                }
                break;
            case 200010:
                currentElement = new GridShape();
                break;
            case 200011:
                currentElement = new RightTriangleShape();
                break;
            case 200012:
                currentElement = new TriangleShape2();
                break;
            case 200013:
                currentElement = new RectShape2();
                break;
            case 200014:
                currentElement = new CircleShape();
                break;
            case 200015:
                if (currentElement == null || currentElement.getType() != 200015 || !currentElement.isActive()) {
                    currentElement = new PolylineShape();
                }
                break;
            case 200016:
                currentElement = new ParabolicGuideH();
                break;
            case 200017:
                currentElement = new DimensionShape();
                break;
            case 200018:
                currentElement = new StubShape();
                break;

            case 200019:
                currentElement = new RectangleShape2();
                break;
            case 200020:
                currentElement = new TriangleShape3();
                break;
            case 200021:
                currentElement = new TriangleShape();
                break;
            case 200022:
                currentElement = new EllipseShape2();
                break;
            case 200023:
                currentElement = new DashedArc();
                break;
            case 200024:

                currentElement = new FreehandTool();
                break;
            case 200025:
                currentElement = new RectangleShape();
                break;
            case 200026:
                currentElement = new GridShape2();
                break;

            case 200027:
                currentElement = new Protractor();
                break;
            case 200028:
                currentElement = new GridTool();
                break;
            case 200029:
                currentElement = new ParabolicGuideV();
                break;
            case 200030:
                currentElement = new ArcTool();
                break;
            case 200031:
                currentElement = new MeasureArc();
                break;
            // All nineteen plot types share one class; the action type itself is passed in to pick
            // the plot.
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
                currentElement = new FunctionPlot(actionType);
                break;
            case 202001:
                currentElement = new RulerTool2();
                break;
            case 202002:
                currentElement = new RulerTool();
                break;
            // The arc tool goes onto the page at once and stays selected, and the tool switches to
            // 400002, so the following moves drag it as a whole with handleIndex -1.
            case 202003:
                currentElement = new ArcMeasureTool();
                ((ArcMeasureTool) currentElement).setListener(linkageListener);
                currentElement.penDown(x, y);
                elementManager.current().addElement(currentElement);
                handleIndex = -1;
                currentElement.setSelected(true);
                setCurActionType(400002);
                started = false;
                break;
            // Each press records its time and counts a tap. The runnable fires 200 ms later and
            // dispatches only if no later press replaced lastTouchTime. Example: two presses 150
            // ms apart; the first runnable sees a newer time and skips, and the second fires with
            // a count of 2.
            case 300003:
                lastTouchTime = System.currentTimeMillis();
                final long touchTime = lastTouchTime;
                moveCount++;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (touchTime == lastTouchTime) {
                            dispatchTap(x, y, moveCount);
                            moveCount = 0;
                        }
                    }
                }, 200L);
                started = false;
                break;
            case 900001:
                currentElement = new StubShape();
                break;
            case 900003:
                pickColorAt(x, y);
                started = false;
                break;
            // The cursor appears only for screen touches; external-device events show it through
            // extDeviceShow in onPenMove.
            case 3000002:
                if (cursorView != null && !isExtDevice) {
                    cursorView.show((int) x, (int) y);
                }
                started = false;
                break;
            // A press selects rather than creates. handled is false when no element lies under the
            // point.
            case 400002:
                handled = selectAtPoint(x, y);
                started = false;
                break;
            case 400003:
                beginRectSelection(x, y);
                started = false;
                break;
            case 400004:
                startNewRect(x, y);
                started = false;
                break;
            // The tag overlay adjusts the point for the tag type before the tag is imported there.
            case 701001:
            case 701002:
                float[] position = ensureVvTagView().regulatePostion(actionType, x, y);
                addVvTagAt(actionType, position[0], position[1]);
                started = false;
                break;
            default:
                started = false;
                break;
        }
        // started stays true only in the cases that assigned a drawing element, so penDown always
        // has an element.
        if (started) {
            currentElement.penDown(x, y);
        }
        lastX = x;
        lastY = y;
        return handled;
    }

    /**
     * With fitToContainer, a bitmap smaller than the container less 20 pixels both ways is
     * enlarged to fill that width if its height still fits; otherwise it is kept. Example: limits
     * 980 by 780 and bitmap 490 by 300 give scale 2. Without it, a bitmap over 1920 on either side
     * is scaled to fit 1920 square: 3840 by 2880 gives 0.5, so 1920 by 1440; 1000 by 4000 gives
     * 0.48, so 480 by 1920.
     */
    private Bitmap fitBitmap(Bitmap bitmap, boolean fitToContainer) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float scale = 1.0F;
        if (fitToContainer) {
            float maxWidth = config.getCanvasContainerWidth() - 20.0F;
            float maxHeight = config.getCanvasContainerHeight() - 20.0F;
            if (width < maxWidth && height < maxHeight) {
                bitmap = BitmapUtils.scale(bitmap, height * maxWidth / width <= maxHeight ? maxWidth / width : scale);
            }
        } else if (width > 1920.0F || height > 1920.0F) {
            float widthScale;
            if (width > 1920.0F) {
                widthScale = 1920.0F / width;
            } else {
                widthScale = 1.0F;
            }
            float scaledHeight = height * widthScale;
            bitmap = BitmapUtils.scale(bitmap, widthScale * (scaledHeight > 1920.0F ? 1920.0F / scaledHeight : scale));
        }
        return bitmap;
    }

    /**
     * Three cases depend on handleIndex. 0 or more drags that handle. Below -1, a transformable
     * element gets transform with the current and previous points. Otherwise the element is moved
     * by the delta, but a step of 250 pixels or more on either axis is ignored.
     */
    private void dragElement(float x, float y, float sx, float sy) {
        float dx = x - sx;
        float dy = y - sy;
        int handle = handleIndex;
        if (handle > -1) {
            currentElement.dragHandle(dx, dy, x, y, handle);
            return;
        }
        if (handle < -1 && currentElement.getState().isTransformable()) {
            currentElement.transform(x, y, sx, sy);
            return;
        }
        if (currentElement != null && Math.abs(dx) < 250.0F && Math.abs(dy) < 250.0F) {
            currentElement.translate(dx, dy);
        }
    }

    /**
     * Two pointers end any zoom step and compute a new page matrix from both points. A non-null
     * result is applied to the document view, when loaded, and to the media, tag and widget
     * overlays, so they follow the page; MSG_PAGE_SCALE is reported either way. One pointer ends
     * the move step and pans or closes the gesture through applyGestureMatrix.
     */
    private void handleMultiTouch(int gesture, float[] xPoints, float[] yPoints) {
        if (xPoints.length == 2) {
            elementManager.current().endZoom();
            Matrix matrix = elementManager.current().zoomAll(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
            if (matrix != null) {
                if (pagesLoaded) {
                    pageManager.transform(matrix, false);
                }
                ensureMediaPlayer().translate(matrix);
                ensureVvTagView().translate(matrix);
                ensureWidgetView().translate(matrix);
            }
            sendActionMessage(Constants.MSG_PAGE_SCALE, actionType);
        } else {
            elementManager.current().endMove();
            applyGestureMatrix(gesture, xPoints, yPoints);
        }
    }

    /**
     * Rebuilds the buffer only when redrawRequested is set, then copies it to the screen at the
     * origin.
     */
    private void drawBuffer(Canvas canvas) {
        if (redrawRequested.get()) {
            redrawElements();
            redrawRequested.set(false);
        }
        canvas.drawBitmap(drawBitmap, 0, 0, drawPaint);
    }

    /**
     * Marks only rect as dirty on the canvas view but still requests a full buffer rebuild.
     */
    private void invalidateRect(RectF rect) {
        redrawRequested.set(true);
        canvasView.invalidate((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * Handles a move at the first pointer. Action types that act only on press or release ignore
     * moves. Under 400002 the selected element is dragged or transformed, the group or capture
     * frames follow, the eraser removes what it crosses, and a drawing tool passes the point to
     * the element in progress. After that the cursor may follow the pen, and lastX and lastY are
     * updated.
     */
    private boolean onPenMove(float[] xPoints, float[] yPoints, int eventSource, boolean isExtDevice) {
        boolean handled = true;
        float x = xPoints[0];
        float y = yPoints[0];
        switch (actionType) {
            case 202003:
            case 300001:
            case 300003:
            case 400001:
            case 701001:
            case 701002:
            case 900003:
                break;
            case 400002:
                if (xPoints.length == 2) {
                    twoFingerActive = true;
                }
                // Once two pointers were seen, one-pointer moves are ignored until release clears
                // the flag, so lifting one finger after a rotate does not drag the element.
                if (twoFingerActive && xPoints.length == 1) {

                } else {
                    if (xPoints.length == 2 && currentElement != null && (currentElement.getType() == 300001)) {
                        int rotateTemp = (int) Math.abs(MatrixUtils.getRotation(currentElement.getState().getMatrix())) % 90;
                        if ((rotateTemp >= 1 && (90 - rotateTemp) >= 1) || multiTouchCount < 10) {
                        } else {
                            rotationSnapped = true;
                        }
                    }
                    if (!rotationSnapped) {
                        // A single pointer drags and two pointers go to the element's multi-touch.
                        dispatchMove(MotionEvent.ACTION_MOVE, xPoints, yPoints);
                    }
                }

                // Reports unhandled when nothing is selected.
                if (currentElement == null || !currentElement.getState().isSelected()) {
                    handled = false;
                }
                break;
            case 400003:
                dragSelection(x, y, lastX, lastY);
                break;
            case 400004:
                moveTransformTarget(x, y, lastX, lastY);
                break;
            case 900001:
                removeAtPoint(x, y);
                break;
            case 3000002:
                cursorView.show((int) x, (int) y);
                break;
            case 3000004:
                // 2 is MotionEvent.ACTION_MOVE, so under 3000004 every move pans or zooms the
                // page.
                handleMultiTouch(2, xPoints, yPoints);
                break;
            default:
                // Any other drawing tool passes the point to the element in progress, if there is
                // one.
                if (currentElement != null) {
                    currentElement.setPosition(x, y);
                }
                break;
        }
        // External-device events always show their own cursor, except under 3000002. Screen
        // touches show it only for drawing actions when either pointer setting is on.
        if (isExtDevice) {
            if (actionType != 3000002 && cursorView != null) {
                cursorView.extDeviceShow((int) x, (int) y);
            }
        } else if ((showPointerWhenWriting || pointerForever) && isDrawingAction() && actionType != 3000002) {

            if (cursorView != null) {
                cursorView.show((int) x, (int) y);
            }
        }
        lastX = x;
        lastY = y;
        return handled;
    }


    // 拖拽选中的元素
    private void dragSelection(float x, float y, float sx, float sy) {
        // With no group, the frame is still being drawn and follows the pointer. With a group, a
        // held handle makes each member reshape against the frame's bounds through dragWithGroup,
        // and then the frame itself; otherwise members and frame all move by the step delta.
        if (selectedElements == null || selectedElements.size() == 0) {
            currentElement.setPosition(x, y);
        } else {
            float dx = x - sx;
            float dy = y - sy;
            for (ShapeItem element : selectedElements) {
                if (handleIndex != -1) {
                    element.dragWithGroup(currentElement.getBounds(), dx, dy, handleIndex);
                } else {
                    element.translate(dx, dy);
                }
            }
            if (handleIndex != -1) {
                currentElement.dragHandle(dx, dy, x, y, handleIndex);
            } else {
                currentElement.translate(dx, dy);
            }
        }
    }

    /**
     * ACTION_MOVE pans the page by one point and applies the resulting matrix to the document view
     * and overlays. Anything else closes the gesture with endZoom.
     */
    private void applyGestureMatrix(int gesture, float[] xPoints, float[] yPoints) {
        if (gesture == MotionEvent.ACTION_MOVE) {
            Matrix matrix = elementManager.current().moveAll(xPoints[0], yPoints[0]);
            if (matrix != null) {
                if (pagesLoaded) {
                    pageManager.transform(matrix, false);
                }
                ensureMediaPlayer().translate(matrix);
                ensureVvTagView().translate(matrix);
                ensureWidgetView().translate(matrix);
            }
        } else {
            elementManager.current().endZoom();
        }
    }

    /**
     * Handles a release at the first pointer. It finishes the element in progress and adds it to
     * the page, straightens images and ends drags under 400002, and closes group or capture
     * frames. It then sets the cursor, passes the point to the continuous-click listener and
     * reports MSG_ACTIONCOUNT_CHANGE. It always returns true.
     */
    private boolean onPenUp(float[] xPoints, float[] yPoints, int eventSource, boolean isExtDevice) {
        float x = xPoints[0];
        float y = yPoints[0];
        switch (actionType) {
            case 200005:
                if (currentElement == null) {
                    break;
                }
                // A polyline stays open while the element reports itself active. Only when penUp
                // leaves it inactive is it added and painted into the buffer.
                currentElement.penUp(x, y);
                if (!currentElement.isActive()) {
                    elementManager.current().addElement(currentElement);
                    currentElement.draw3(drawCanvas);
                }
                break;
            case 200009:
                if (currentElement == null) {
                    break;
                }
                // A curve is never added here. The drawing listener's onAutoStop or the next press
                // with another tool finishes it.
                currentElement.penUp(x, y);
                drawingListener.onTouchUp();
                break;
            case 200015:
                if (currentElement == null) {
                    break;
                }
                currentElement.penUp(x, y);
                if (!currentElement.isActive()) {
                    elementManager.current().addElement(currentElement);
                    currentElement.draw3(drawCanvas);
                }
                break;
            case 202003:
            case 300001:
            case 300003:
            case 400001:
            case 701001:
            case 701002:
            case 900003:
                break;
            // On release, an image within 7 degrees of a multiple of 90 is straightened. Example:
            // 84 degrees gives 90 - 84 = 6, which snaps to 90.
            case 400002:
                // Clears the two-pointer latch set in onPenMove, so the next one-pointer drag
                // works again.
                if (twoFingerActive) {
                    twoFingerActive = false;
                }
                if (currentElement != null && currentElement.getType() == 300001) {
                    int rotateTemp = (int) Math.abs(MatrixUtils.getRotation(currentElement.getState().getMatrix())) % 90;
                    if (rotateTemp <= 7 || 90 - rotateTemp <= 7) {
                        ((ImageCanvasItem) currentElement).straighten();
                    }
                }
                // ACTION_UP goes to the element's multi-touch, which ends its rotation tracking.
                dispatchMove(MotionEvent.ACTION_UP, xPoints, yPoints);
                break;
            case 400003:
                // Release of the group frame either collects the group or, if it was dragged,
                // redraws it in place.
                updateRectSelection(x, y);
                break;
            case 400004:
                finishCaptureRect(x, y);
                break;
            case 900001:
                if (currentElement == null) {
                    break;
                }
                currentElement.penUp(x, y);
                break;
            case 3000002:
                if (cursorView != null && !isExtDevice) {
                    cursorView.hide();
                }
                break;
            case 3000004:
                // 1 is MotionEvent.ACTION_UP, which sends the page gesture down its closing path.
                handleMultiTouch(1, xPoints, yPoints);
                break;
            // Any other tool finishes an active element: penUp, add to the page, and paint into
            // the buffer so draw2 no longer needs to draw it live.
            default:
                if (currentElement != null && currentElement.isActive()) {
                    currentElement.penUp(x, y);
                    elementManager.current().addElement(currentElement);
                    currentElement.draw3(drawCanvas);
                }
                break;
        }
        // Screen touches only. With showPointerWhenWriting on, the cursor hides. Otherwise, with
        // pointerForever on, it stays at the release point for drawing actions and hides for
        // others. With neither setting, it is left as it is.
        if (!isExtDevice && cursorView != null) {
            if (!showPointerWhenWriting) {
                if (pointerForever) {
                    if (isDrawingAction()) {
                        cursorView.show((int) x, (int) y);
                    } else {
                        cursorView.hide();
                    }
                }
            } else {
                cursorView.hide();
            }
        }
        // These three tools are selected right after placement, and the tool switches to 400002 so
        // the next touch moves or edits them.
        if (actionType == 200027 || actionType == 202002 || actionType == 202001) {
            currentElement.setSelected(true);
            setCurActionType(400002);
        }
        if (continuousClickListener != null) {
            continuousClickListener.onTouchDown(x, y);
        }
        lastX = x;
        lastY = y;
        sendActionMessage(Constants.MSG_ACTIONCOUNT_CHANGE, actionType);
        return true;
    }

    /**
     * Only elements whose state allows transforming receive the raw pointer arrays.
     */
    private void forwardGesture(int gesture, float[] xPoints, float[] yPoints) {
        if (currentElement != null && currentElement.getState().isTransformable()) {
            currentElement.onMultiTouch(gesture, xPoints, yPoints);
        }
    }

    /**
     * A press inside an existing capture frame keeps it, so the following moves drag it. A press
     * outside removes the old frame and starts a new DashedRectShape2 at the point.
     */
    private void startNewRect(float x, float y) {
        if (currentElement != null && currentElement.getType() == 400004) {
            if (currentElement.getBounds().contains(x, y)) {
                return;
            }
            elementManager.current().removeElement(currentElement);
            invalidateCanvas();
        }
        currentElement = new DashedRectShape2();
        currentElement.penDown(x, y);
    }

    /**
     * A frame 30 pixels wide or less is dropped without ever joining the page. A wider frame not
     * yet selected is finished, added, selected, and handed to onLongPressAt at its top-left
     * corner. A frame already selected was just dragged and stays as it is.
     */
    private void finishCaptureRect(float x, float y) {
        if (currentElement != null && currentElement.getType() == 400004) {
            if (currentElement.getBounds().width() > 30.0F) {
                if (!currentElement.getState().isSelected()) {
                    currentElement.penUp(x, y);
                    elementManager.current().addElement(currentElement);
                    currentElement.setSelected(true);
                    onLongPressAt(currentElement.getBounds().left, currentElement.getBounds().top);
                }
            } else {
                currentElement = null;
            }
        }
    }

    /**
     * Captures the pixels under a capture frame first. Switching to 300001 then drops the frame
     * through dropTransformTarget, the pixels become a new image at 0,0, and the tool returns to
     * 400002.
     */
    private void pasteElement(ShapeItem element) {
        Bitmap bitmap = captureRect(element.getFrame());
        setCurActionType(300001);
        addImage(bitmap, 0.0F, 0.0F);
        setCurActionType(400002);
    }

    /**
     * Scans from the last element to the first and opens the first text element hit for editing.
     */
    private void selectTextAt(float x, float y) {
        commitTextEdit();
        for (int i = elementManager.current().getCount() - 1; i >= 0; i--) {
            ShapeItem element = elementManager.current().getElement(i);
            if (element.getType() == 300003 && element.hitTest(x, y, true)) {
                editShape(element);
                break;
            }
        }
    }

    /**
     * Copies the frame's pixels as an image onto the next page and returns. A loaded non-image
     * document steps through existing pages with turnToPage. Otherwise nextPage and previousPage
     * are used, and nextPage then reports a page insert when no document is loaded.
     */
    private void insertPageCopy(ShapeItem element) {
        Bitmap bitmap = captureRect(element.getFrame());
        setCurActionType(300001);
        if (pagesLoaded && getPdfType() != Type.IMAGEPDF) {
            turnToPage(getPageIndex() + 1);
            addImage(bitmap, 0.0F, 0.0F);
            turnToPage(getPageIndex() - 1);
        } else {
            nextPage();
            addImage(bitmap, 0.0F, 0.0F);
            previousPage();
        }
        setCurActionType(400002);
        disableDrawingCache();
    }

    // 删除与x, y相交的元素
    private void removeAtPoint(float x, float y) {
        // getCurrentIndex is -1 when the page has no elements.
        if (elementManager.current().getCurrentIndex() == -1) {
            return;// 画布上空，不处理
        }

        // 从底層迭代所有圖層
        for (int i = 0; i <= elementManager.current().getCurrentIndex(); i++) {
            ShapeItem element = elementManager.current().getElement(i);
            // Images are skipped. An element is passed on only if both the loose hit test and
            // containsPoint accept the point and its state is editable, unlocked and erasable.
            // deleteShape's default branch hands it to appendHidden rather than removing it.
            if (element != null && element.getType() != 300001 && element.hitTest(x, y, false)) {
                if (element.containsPoint(x, y) && element.getState().isEditable() && !element.getState().isLocked() && element.getState().isErasable()) {
                    deleteShape(element);
                }
            }
        }
    }

    /**
     * The last selected element hit by the point gets the edit bar. An image also reports its
     * source uri to the host in MSG_IMAGEACTION_ONLONGPRESS.
     */
    private void onLongPressAt(float x, float y) {
        if (longPressBlocked) {
            return;
        }
        for (int i = elementManager.current().getCount() - 1; i >= 0; i--) {
            ShapeItem element = elementManager.current().getElement(i);
            if (element.getState().isSelectable() && element.getState().isSelected()) {
                if (element.hitTest(x, y, true)) {
                    EditBarPopup.showEditBar(canvasContainer, element);
                    if (element.getType() == 300001) {
                        sendHandlerMessage(Constants.MSG_IMAGEACTION_ONLONGPRESS, 300001, ((ImageCanvasItem) element).getSrc());
                    }
                    return;
                }
            }

        }
    }

    /**
     * With a group, a press up to 20 pixels outside the frame keeps the group and records which
     * handle was hit, or -1 for the body, so the moves drag or reshape it. A press farther out
     * deselects the members, removes the old frame and starts a new one there.
     */
    private void beginRectSelection(float x, float y) {
        handleIndex = -1;
        if (selectedElements == null || selectedElements.size() == 0) {
            //新建选择框
            currentElement = new DashedRectShape();
        } else {
            RectF rect = currentElement.getBounds();
            rect.set(rect.left - 20, rect.top - 20, rect.right + 20, rect.bottom + 20);
            if (rect.contains(x, y)) {
                handleIndex = currentElement.getHandleIndex(x, y);
                return;
            }

            for (ShapeItem element : selectedElements) {
                // 取消所有已经选中的元素
                element.setSelected(false);
            }
            selectedElements = new ArrayList<ShapeItem>();
            elementManager.current().removeElement(currentElement);
            invalidateCanvas();
            currentElement = new DashedRectShape();
        }
        currentElement.penDown(x, y);
    }

    /**
     * On the first release the frame selects every editable element it intersects. The bounds
     * start inverted (left at the frame's right, top at its bottom), so the first element sets
     * them. right and bottom collect the largest right and bottom.
     */
    private void updateRectSelection(float x, float y) {
        RectF originRect = currentElement.getBounds();
        RectF r = originRect;
        if (selectedElements == null || selectedElements.size() == 0) {
            currentElement.penUp(x, y);
            elementManager.current().addElement(currentElement);
            //查找所有的元素，进行区域选择
            selectedElements = new ArrayList<ShapeItem>();

            // Example: two editable elements spanning x 50 to 150 and x 100 to 300 give left 50
            // and right 300, so the padded frame runs from 30 to 320.
            r = currentElement.getBounds();
            float left = r.right;
            float top = r.bottom;
            float right = r.left;
            float bottom = r.top;
            for (int i = elementManager.current().getCount() - 1; i >= 0; i--) {
                ShapeItem element = elementManager.current().getElement(i);
                // The frame itself is never grouped; every element not taken is deselected.
                if (!element.equals(currentElement) && element.getState().isEditable() && element.intersects(r)) {
                    element.setGrouped(true);
                    RectF cItemRect = element.getBounds();
                    left = cItemRect.left < left ? cItemRect.left : left;
                    top = cItemRect.top < top ? cItemRect.top : top;
                    right = cItemRect.right > right ? cItemRect.right : right;
                    bottom = cItemRect.bottom > bottom ? cItemRect.bottom : bottom;

                    selectedElements.add(element);
                } else {
                    element.setSelected(false);
                }
            }
            originRect.set(left - 20, top - 20, right + 20, bottom + 20);
        }

        // A group keeps the frame selected and reshaped to the union. With no hit, the frame
        // leaves the page and currentElement becomes null.
        if (selectedElements != null && selectedElements.size() != 0) {
            ((DashedRectShape) currentElement).setRect(originRect);
            currentElement.setSelected(true);
            invalidateCanvas();
        } else {
            elementManager.current().removeElement(currentElement);
            invalidateCanvas();
            currentElement = null;
        }
    }

    /**
     * Return movable layout.
     *
     * @return moving layout
     */
    public MovableFrameLayout getMovableLayout() {
        return movableLayout;
    }


    /**
     * Return true if supports multi touching.
     *
     * @return true if supports multi touching
     */
    public boolean getMultiTouchWhenWriting() {
        // Rereads the config on each call and caches the value in the field that dispatchTouch
        // checks; init calls it once to load the field.
        multiTouchWhenWriting = config.getMultiTouchWhenWriting();
        return multiTouchWhenWriting;
    }


    /**
     * Return resource id of current page.
     *
     * @return resource id
     */
    public String getPdfPath() {
        return pageManager.getResourceId();
    }

    /**
     * Return move-x value.
     *
     * @return move-x
     */
    public float getPageLeftMargin() {
        // Translation of the current page's matrix; each page keeps its own pan and zoom.
        return elementManager.current().getTransX();
    }

    /**
     * Return scale value.
     *
     * @return scale
     */
    public float getPageScale() {
        // dispatchTouch compares this value with 1 before locking the page matrix during a long
        // two-finger gesture.
        return elementManager.current().getScale();
    }

    /**
     * Return move-y value.
     *
     * @return move-y
     */
    public float getPageTopMargin() {
        return elementManager.current().getTransY();
    }

    /**
     * Return current pdf page aspect ratio.
     *
     * @return current pdf page aspect ratio
     */
    public double getRatio() {
        // Set by the document import methods from source width over height.
        return pageManager.viewState.aspectRatio;
    }

    /**
     * Return current pdf file.
     *
     * @return current pdf file
     */
    public File getPdfFile() {
        return pageManager.getFile();
    }


    /**
     * Return height of canvas during pdf.
     *
     * @return
     */
    public int getOffsetY() {
        return pageManager.viewState.offsetY;
    }

    /**
     * Return width of canvas during pdf.
     *
     * @return
     */
    public int getOffsetX() {
        return pageManager.viewState.offsetX;
    }

    /**
     * Return total count of pages.
     *
     * @return total count of pages
     */
    public int getPageCount() {
        // Count of document pages; getPageCountTotal counts board pages instead.
        return pageManager.viewState.pageCount;
    }


    /**
     * Return type of whiteboard.
     *
     * @return type of whiteboard
     */
    public Type getPdfType() {
        return pageManager.getType();
    }

    /**
     * Return color of writing tool.
     *
     * @return color of writing tool
     */
    public int getPenColor() {
        // Colors are kept per action type, so the value depends on the current tool.
        return config.getPenColor(actionType);
    }

    public int[] getPenColor3() {
        return config.getPenColor3(actionType);
    }

    /**
     * Return color index of writing tool.
     *
     * @return color index of writing tool
     */
    public int getPenColorIndex() {
        return config.getPenColorIndex(actionType);
    }

    /**
     * Return width of writing tool.
     *
     * @return width of writing tool
     */
    public float getPenWidth() {
        return config.getPenWidth(actionType);
    }

    /**
     * Return current page id.
     *
     * @return id of current page
     */
    public String getCurrentPageId() {
        return currentPageId;
    }

    /**
     * Return current timestamp.
     *
     * @return current timestamp
     */
    public long getProjectId() {
        return timestamp;
    }

    /**
     * Return title of current page.
     *
     * @return title of current page
     */
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Return screen height.
     *
     * @return screen height
     */
    public int getScreenHeight() {
        return config.getScreenHeight();
    }

    /**
     * Return screen width.
     *
     * @return screen width
     */
    public int getScreenWidth() {
        return config.getScreenWidth();
    }

    /**
     * Return true if filling color is enabled.
     *
     * @return true if filling color is enabled
     */
    public boolean getShapeFill() {
        return config.getShapeFill(actionType);
    }


    /**
     * Return true if the pointer is shown forever.
     *
     * @return true if the pointer is shown forever
     */
    public boolean getShowPointerForeverWhenWriting() {
        // Like getMultiTouchWhenWriting, this rereads the config and caches the result in the
        // field that the pen handlers use.
        pointerForever = config.getShowPointerForeverWhenWriting();
        return pointerForever;
    }

    /**
     * Return true if pointer is shown when writing.
     *
     * @return true if pointer is shown when writing
     */
    public boolean getShowPointerWhenWriting() {
        // Refreshes the field that onPenMove and onPenUp check.
        showPointerWhenWriting = config.getShowPointerWhenWriting();
        return showPointerWhenWriting;
    }

    /**
     * Return players manager.
     *
     * @return players manager
     */
    public SuperMediaPlayer getMediaPlayer() {
        // Never null; the player is built or rebound before it is returned.
        return ensureMediaPlayer();
    }

    /**
     * Return timeout of temporary action.
     *
     * @return timeout of temporary action
     */
    public String getTempActionTimeout() {
        // Passes straight to the config getter, whose name is spelled that way.
        return config.getTempActionTiomeout(actionType);
    }

    /**
     * Return index of the last element on current page.
     *
     * @return index of the last element
     */
    public int getActionIndex() {
        // -1 when the current page has no elements, as removeAtPoint relies on.
        return elementManager.current().getCurrentIndex();
    }

    /**
     * Return count of elements of the given type on current page.
     *
     * @param type element type
     * @return count of elements
     */
    public int getCurActionSize(int type) {
        // Counts elements of one type on the current page only; getTotalActionSize sums this over
        // all pages.
        return elementManager.current().getHistoryEntry(type);
    }


    /**
     * Add players to specified page to view them.
     *
     * @param pageIndex index of page
     * @param players   mp4 views
     * @param audios    mp3 views
     */
    public int importVideos(int pageIndex, List<MP4PlayerParams> players, List<MP3PlayerParams> audios) {
        // Returns 3 if pageIndex is not the current page. Videos are added only when the page has
        // none counted, and audios only when it has none. added gets 1 for videos and 0xa for
        // audios and is only compared with zero: 1 means nothing was added, 2 means the media, tag
        // and widget overlays were reshown for the page.
        if (elementManager.currentIndex() != pageIndex) {
            return 3;
        }
        int added = 0;
        if (elementManager.get(pageIndex).countMp4ByWebview(true) == 0 && players.size() > 0) {
            elementManager.current().clearMp4();
            elementManager.current().addMp4Players(players);
            added = 1;
        }
        if (elementManager.get(pageIndex).getMp3Players().size() == 0 && audios.size() > 0) {
            elementManager.current().clearMp3();
            elementManager.current().addMp3Players(audios);
            added |= 0xa;
        }
        if (added == 0) {
            return 1;
        }
        ensureMediaPlayer().show(pageIndex, elementManager.get(pageIndex).getMp4Players(), elementManager.get(pageIndex).getMp3Players());
        ensureVvTagView().show(elementManager.currentIndex(), elementManager.current().getVvViewList());
        ensureWidgetView().show(elementManager.currentIndex(), elementManager.current().getWidgets());
        return 2;
    }

    /**
     * Add an video to view.
     *
     * @param videoPath source path of video
     * @param useGlview set using surface view or not
     */
    public int importVideo(String videoPath, boolean useGlview, boolean autoStart) {
        // Returns 1 when the page already counts exactly one video, 0 when the path does not end
        // in .mp4 or .3gp in any case, and 2 after adding. Width and height 0 with the container
        // as wrapper leave sizing to the player.
        if (elementManager.current().countMp4ByWebview(false) == 1) {
            return 1;
        }
        if (!videoPath.toUpperCase().endsWith(".MP4") && !videoPath.toUpperCase().endsWith(".3GP")) {
            return 0;
        }
        MP4PlayerParams params = new MP4PlayerParams();
        params.src = videoPath;
        params.left = 0;
        params.top = 0;
        params.wrapperWidth = config.getCanvasContainerWidth();
        params.wrapperHeight = config.getCanvasContainerHeight();
        params.width = 0;
        params.height = 0;
        params.msec = 0;
        params.useSurfaceView = useGlview;
        params.autoplay = autoStart;
        ensureMediaPlayer().addVideo(params);
        return 2;
    }

    /**
     * Add a vv tag.
     *
     * @param tag data of vv tag
     */
    public int importVVTags(TagData tag) {
        // Copies the tag's fields into a new TagData before adding it, so later changes to the
        // caller's object do not reach the overlay. Always returns 2.
        TagData tagData = new TagData(tag.type, tag.label, tag.target);
        tagData.tagId = tag.tagId;
        tagData.top = tag.top;
        tagData.left = tag.left;
        tagData.width = tag.width;
        tagData.height = tag.height;
        tagData.subtype = tag.subtype;
        ensureVvTagView().addTag(tagData);
        return 2;
    }

    /**
     * Convert pdf page to image.
     *
     * @param pageNumber number of pdf page
     * @param config     config of image
     * @return image bitmap
     */
    public Bitmap renderPage(int pageNumber, Bitmap.Config config) {
        return pageManager.renderPage(pageNumber, config);
    }

    /**
     * Convert project data.
     *
     * @param json json project
     * @param type type of output
     * @return converted data
     */
    public String parseProjectJson(String json, int type) throws JSONException {
        return ProjectExporter.getInstance().loadDefaultProject(json, type);
    }

    /**
     * Start text input at the given point.
     *
     * @param x abscissa of action
     * @param y ordinate of action
     */
    public void addText(float x, float y) {
        // Needs setColorPicker to have run. The TextTool takes the page matrix and offsets so its
        // text area lands at x,y on the transformed page; the element joins the page only when
        // commitTextEdit finds text in it.
        if (!textEditing) {
            currentElement = new TextTool(canvasView.getContext());
            currentElement.getState().applyMatrix(elementManager.current().getMatrix());
            currentElement.placeAt(movableLayout, x, y, elementManager.current().getTransX(), elementManager.current().getTransY(), elementManager.current().getMatrix());
            colorPicker.show(x, y, currentElement.getTextareaView());
            textEditing = true;
        }
    }

    /**
     * Set up pages of an online document.
     *
     * @param pdfPageCount       total count of pages
     * @param sourceWidth        source width of page
     * @param sourceHeight       source height of page
     * @param isLandscape        is landscape or not
     * @param liquidLayoutSwitch layout mode
     */
    public void initOnlinePPT(int pdfPageCount, int sourceWidth, int sourceHeight, boolean isLandscape, int liquidLayoutSwitch) {
        currentPageId = null;
        pagesLoaded = false;
        clearElements();
        // Landscape swaps the source sides before the ratio is computed: 1080 by 1920 becomes 1920
        // by 1080, ratio 1.78.
        if (isLandscape) {
            int t = sourceWidth;
            sourceWidth = sourceHeight;
            sourceHeight = t;
        }
        PptController2.ViewState viewState = pageManager.viewState;
        viewState.sourceWidth = sourceWidth;
        viewState.sourceHeight = sourceHeight;
        viewState.pageCount = pdfPageCount;
        viewState.aspectRatio = (float) sourceWidth / sourceHeight;
        boolean fitsRatio = EditBarPopup.fitsRatio(isLandscape, viewState.sourceWidth, viewState.sourceHeight);
        int[] layoutSize = EditBarPopup.applyLayout(canvasContainer, movableLayout, viewState.aspectRatio, fitsRatio, liquidLayoutSwitch);
        // In landscape the laid-out page is capped at the canvas width with proportions kept: 2400
        // by 1350 against a 1920 canvas becomes 1920 by 1080.
        if (isLandscape) {
            int canvasWidth = config.getCanvasWidth();
            if (layoutSize[0] > canvasWidth) {
                layoutSize[1] = (int) ((float) layoutSize[1] * canvasWidth / layoutSize[0]);
                layoutSize[0] = canvasWidth;
            }
        }
        pageManager.viewState.offsetX = layoutSize[0];
        pageManager.viewState.offsetY = layoutSize[1];
        int topMargin = 0;
        // Liquid layout 1 refits the page to the canvas ratio from Wkb. Canvas 169 with a page
        // that DisplayUtils.suitsSixteenByNine accepts takes its width from the height. Canvas 43
        // with a page that suitsFourByThree accepts takes its height from the width and is centred
        // vertically by topMargin.
        if (liquidLayoutSwitch == 1) {
            int cAspectRatio = Wkb.getCanvasAspectratio();
            boolean is169 = DisplayUtils.suitsSixteenByNine(pageManager.viewState.aspectRatio);
            boolean is43 = DisplayUtils.suitsFourByThree(pageManager.viewState.aspectRatio);
            if (cAspectRatio != 43) {
                if (cAspectRatio == 169 && is169) {
                    pageManager.viewState.offsetX = (int) (layoutSize[1] * pageManager.viewState.aspectRatio);
                    pageManager.viewState.offsetY = layoutSize[1];
                }
            } else if (is43) {
                pageManager.viewState.offsetX = layoutSize[0];
                pageManager.viewState.offsetY = (int) (layoutSize[0] / pageManager.viewState.aspectRatio);
                topMargin = (Wkb.getCanvasContainerHeight() - pageManager.viewState.offsetY) / 2;
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pageManager.viewState.offsetX, pageManager.viewState.offsetY);
        layoutParams.topMargin = topMargin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Removing the online view first lets this run again without adding the view twice. Index
        // 0 keeps it under the canvas.
        movableLayout.removeView(pageManager.getOnlineView());
        movableLayout.addView(pageManager.getOnlineView(), 0, layoutParams);
        pageManager.getOnlineView().resize();
        // pagesLoaded is still false here, so nextPage takes the plain board path. The loop makes
        // one board page per document page and records the document index through setVersion.
        for (int i = 0; i < pdfPageCount; i++) {
            nextPage();
            elementManager.current().setVersion(i);
        }
        turnToPage(0);
        if (!isLandscape) {
            PptController2.ViewState model = pageManager.viewState;
            // A source ratio within 0.05 of 1.7777778 selects canvas ratio 169, anything else 43.
            // Example: 1920 by 1080 gives 169, and 1024 by 768, at 1.33, gives 43.
            setCurrentCanvasAspectRatio(Math.abs(1.7777778F - (float) model.sourceWidth / model.sourceHeight) < 0.05F ? 169 : 43);
            sendActionMessage(Constants.MSG_PAGE_SIZE_CHANGE, actionType);
        }
        pagesLoaded = true;
    }


    public void removeElementById(int pageIndex, String elementId) {
        // An index with no page does nothing. Otherwise the buffer is rebuilt from the current
        // page, whichever page lost the element.
        PageManager bean = elementManager.get(pageIndex);
        if (bean != null) {
            bean.removeById(elementId);
            redrawElements();
            invalidateCanvas();
        }
    }

    /**
     * Set timestamp.
     *
     * @param timestamp timestamp
     */
    public void setProjectId(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Open an online document.
     *
     * @param templateId online whiteboard id
     * @param userId     userId
     * @param userToken  userToken
     */
    public void importPdf(long templateId, String userId, String userToken) {
        // Clears the board and detaches the old online view before the document starts loading;
        // initOnlinePPT lays out its pages.
        clearElements();
        movableLayout.removeView(pageManager.getOnlineView());
        pageManager.startOnline(templateId, userId, userToken);
    }

    /**
     * Set specified image to be background.
     *
     * @param bitmap image bitmap
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        setBackgroundBitmap(bitmap, true);
    }

    /**
     * Set specified image to be background.
     *
     * @param bitmap image bitmap
     * @param tiled  tiled or not
     */
    public void setBackgroundBitmap(Bitmap bitmap, boolean tiled) {
        // With tiled set, the bitmap repeats on both axes.
        BitmapDrawable background = new BitmapDrawable(bitmap);
        if (tiled) {
            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
            background.setTileModeXY(tileMode, tileMode);
        }
        background.setDither(true);
        // Display density times 160 turns the density scale into a dots-per-inch value for the
        // drawable's target density.
        background.setTargetDensity((int) (ViewHost.INSTANCE.getResources2().getDisplayMetrics().density * 160f));
        canvasContainer.setBackground(background);
        // backgroundResId -1 marks a bitmap background; setBackgroundColor sets it to 0 and
        // setBackgroundRes to the resource id.
        backgroundResId = -1;
    }

    /**
     * Paint canvas.
     *
     * @param canvas canvas need to be attached
     */
    @Override
    public void draw2(Canvas canvas) {
        drawLock.lock();
        try {
            // During a two-pointer page gesture only the buffer is shown, rebuilt when requested,
            // and the live element is not drawn.
            if (gestureMulti) {
                drawBuffer(canvas);
                return;
            }
            switch (actionType) {
                // 100004 paints the live element into the buffer itself, so it builds up there.
                // The screen shows the buffer as it was before this frame's painting.
                case 100004:
                    canvas.drawBitmap(drawBitmap, 0, 0, drawPaint);
                    if (currentElement != null && currentElement.isActive()) {
                        currentElement.draw3(drawCanvas);
                    }
                    return;
                // 400001 draws nothing over the canvas.
                case 400001:
                    return;
                case 300001:
                case 300003:
                case 400002:
                case 3000004:
                    // These modes change existing elements rather than add new ones, so the buffer
                    // is rebuilt from the page whenever a change was flagged.
                    drawBuffer(canvas);
                    return;
                case 400003:
                    drawBuffer(canvas);
                    if (currentElement != null && currentElement.isActive()) {
                        currentElement.draw3(canvas);
                    }
                    return;
                // Drawing tools show the buffer as it stands, since finished elements were already
                // painted into it on release, and draw the element in progress on top.
                default:
                    canvas.drawBitmap(drawBitmap, 0, 0, drawPaint);
                    if (currentElement != null && currentElement.isActive()) {
                        currentElement.draw3(canvas);
                    }
                    return;
            }
        } finally {
            drawLock.unlock();
        }
    }


    /**
     * Open an offline pdf file.
     *
     * @param pdf pdf file
     * @throws FileNotFoundException Problem with file
     */
    public void importPdf(File pdf) throws FileNotFoundException {
        importPdf(pdf, false);
    }

    /**
     * Open an offline pdf file.
     *
     * @param pdf         pdf file
     * @param sizeAsImage size as image
     * @throws FileNotFoundException Problem with file
     */
    public void importPdf(File pdf, boolean sizeAsImage) throws FileNotFoundException {
        importPdf(pdf, sizeAsImage, 0);
    }

    /**
     * Open an offline pdf file.
     *
     * @param pdf                pdf file
     * @param sizeAsImage        size as image
     * @param liquidLayoutSwitch layout mode
     * @throws FileNotFoundException Problem with file
     */
    public void importPdf(File pdf, boolean sizeAsImage, int liquidLayoutSwitch) throws FileNotFoundException {
        currentPageId = null;
        pagesLoaded = false;
        clearElements();
        // Opens the file, then makes one board page per document page with its document index
        // stored through setVersion, before turning to the first.
        pageManager.openPdf(pdf);
        int count = pageManager.viewState.pageCount;
        for (int i = 0; i < count; i++) {
            nextPage();
            elementManager.current().setVersion(i);
        }
        turnToPage(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The image view goes to index 0 of movableLayout, under the canvas, centred horizontally.
        movableLayout.addView(pageManager.getImageView(), 0, params);
        int[] size = EditBarPopup.applyLayout(canvasContainer, movableLayout, pageManager.viewState.aspectRatio, EditBarPopup.fitsRatio(sizeAsImage, pageManager.viewState.sourceWidth, pageManager.viewState.sourceHeight), liquidLayoutSwitch);
        if (sizeAsImage) {
            int canvasWidth = config.getCanvasWidth();
            if (size[0] > canvasWidth) {
                size[1] = (int) ((float) size[1] * canvasWidth / size[0]);
                size[0] = canvasWidth;
            }
        }
        int width = size[0];
        // Height is always derived from the width and ratio here: a width of 1200 at ratio 1.5
        // gives 800.
        int height = (int) ((float) size[0] / pageManager.viewState.aspectRatio);
        int topMargin = 0;
        if (liquidLayoutSwitch == 1) {
            int cAspectRatio = Wkb.getCanvasAspectratio();
            boolean is169 = DisplayUtils.suitsSixteenByNine(pageManager.viewState.aspectRatio);
            boolean is43 = DisplayUtils.suitsFourByThree(pageManager.viewState.aspectRatio);
            if (cAspectRatio != 43) {
                if (cAspectRatio == 169 && is169) {
                    width = (int) (size[1] * pageManager.viewState.aspectRatio);
                    height = size[1];
                }
            } else if (is43) {
                width = size[0];
                height = (int) (size[0] / pageManager.viewState.aspectRatio);
                topMargin = (Wkb.getCanvasContainerHeight() - height) / 2;
            }
        }
        pageManager.updateViewState(width, height, topMargin, 0);
        pageManager.gotoPage(elementManager.currentIndex());
        if (!sizeAsImage) {
            PptController2.ViewState model = pageManager.viewState;
            // Same 169 or 43 choice as the other import paths, but this overload reports the
            // chosen ratio itself as the message's action type value.
            int zLc = Math.abs(1.7777778F - (float) model.sourceWidth / model.sourceHeight) < 0.05F ? 169 : 43;
            setCurrentCanvasAspectRatio(zLc);
            sendActionMessage(Constants.MSG_PAGE_SIZE_CHANGE, zLc);
        }
        pagesLoaded = true;
    }

    /**
     * Open pages as images.
     *
     * @param pagesPath images folder path
     * @param pageCount total count pages
     * @param width     target width
     * @param height    target height
     * @param extension extension of images to be convert
     */
    public void importPdf(String pagesPath, int pageCount, int width, int height, String extension) {
        // Keeps the laid-out size as given and uses liquid layout mode 0.
        importPdf(pagesPath, pageCount, width, height, extension, true);
    }

    /**
     * Open pages as images.
     *
     * @param pagesPath          images folder path
     * @param pageCount          total count pages
     * @param width              target width
     * @param height             target height
     * @param extension          extension of images to be convert
     * @param sizeAsImage        size as image
     * @param liquidLayoutSwitch layout mode
     */
    public void importPdf(String pagesPath, int pageCount, int width, int height, String extension, boolean sizeAsImage, int liquidLayoutSwitch) {
        currentPageId = null;
        pagesLoaded = false;
        clearElements();
        // Loads the page images for an ANIMPDF document shown in a web view. Width and height from
        // the caller set the source size and ratio, since this path reads no document size.
        pageManager.openAnimation(pagesPath, extension);
        PptController2.ViewState model = pageManager.viewState;
        model.sourceWidth = width;
        model.sourceHeight = height;
        model.pageCount = pageCount;
        model.aspectRatio = (float) width / height;
        boolean fitsRatio = EditBarPopup.fitsRatio(sizeAsImage, model.sourceWidth, model.sourceHeight);
        int[] layoutSize = EditBarPopup.applyLayout(canvasContainer, movableLayout, model.aspectRatio, fitsRatio, liquidLayoutSwitch);
        if (sizeAsImage) {
            int canvasWidth = config.getCanvasWidth();
            if (layoutSize[0] > canvasWidth) {
                layoutSize[1] = (int) ((float) layoutSize[1] * canvasWidth / layoutSize[0]);
                layoutSize[0] = canvasWidth;
            }
        }
        pageManager.viewState.offsetX = layoutSize[0];
        pageManager.viewState.offsetY = layoutSize[1];
        int topMargin = 0;
        if (liquidLayoutSwitch == 1) {
            int cAspectRatio = Wkb.getCanvasAspectratio();
            boolean is169 = DisplayUtils.suitsSixteenByNine(pageManager.viewState.aspectRatio);
            boolean is43 = DisplayUtils.suitsFourByThree(pageManager.viewState.aspectRatio);
            if (cAspectRatio != 43) {
                if (cAspectRatio == 169 && is169) {
                    pageManager.viewState.offsetX = (int) (layoutSize[1] * pageManager.viewState.aspectRatio);
                    pageManager.viewState.offsetY = layoutSize[1];
                }
            } else if (is43) {
                pageManager.viewState.offsetX = layoutSize[0];
                pageManager.viewState.offsetY = (int) (layoutSize[0] / pageManager.viewState.aspectRatio);
                topMargin = (Wkb.getCanvasContainerHeight() - pageManager.viewState.offsetY) / 2;
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pageManager.viewState.offsetX, pageManager.viewState.offsetY);
        layoutParams.topMargin = topMargin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The web view goes to index 0 of movableLayout, under the canvas.
        movableLayout.addView(pageManager.getWebView(), 0, layoutParams);
        // One board page per image page, each tagged with its index through setVersion.
        for (int i = 0; i < pageCount; i++) {
            nextPage();
            elementManager.current().setVersion(i);
        }
        pptTurnToPage(0);
        if (!sizeAsImage) {
            PptController2.ViewState viewState = pageManager.viewState;
            setCurrentCanvasAspectRatio(Math.abs(1.7777778F - (float) viewState.sourceWidth / viewState.sourceHeight) < 0.05F ? 169 : 43);
            sendActionMessage(Constants.MSG_PAGE_SIZE_CHANGE, actionType);
        }
        pagesLoaded = true;
    }


    /**
     * 动画开始结束
     * @param tag
     * @param iterate
     */
    public void vvTagAnimate(String tag, boolean iterate) {
        ensureVvTagView().vvTagAnimate(tag, iterate);
    }

    /**
     * Start camera preview.
     *
     * @param source      source of preview
     * @param preferMain  portrait or not
     * @param mirror      mirror flag
     * @param orientation orientation of preview
     */
    public void showCamera(String source, boolean preferMain, boolean mirror, int orientation) throws Exception {
        if (cameraView == null) return;
        showCamera(source, preferMain, mirror, orientation, null);
    }

    /**
     * Start camera preview.
     *
     * @param source      source of preview
     * @param preferMain  portrait or not
     * @param mirror      mirror flag
     * @param orientation orientation of preview
     * @param tag         label of preview
     */
    public void showCamera(String source, boolean preferMain, boolean mirror, int orientation, String tag) throws Exception {
        // Returns without error when no camera view was found by init.
        if (cameraView == null) return;
        CameraParams cameraParams = config.getCameraPreviewParams();
        cameraParams.portrait = preferMain;
        cameraParams.src = source;
        cameraParams.front = mirror;
        // Must run before orientation is stored, because it compares the new orientation with the
        // one saved in the params.
        adjustCameraParams(preferMain, orientation, cameraParams);
        cameraParams.orientation = orientation;
        cameraParams.setActive(true);
        cameraParams.label = tag;
        // The changed params come back through the preview listener set in init, which stores them
        // in config.
        cameraView.start(cameraParams);
    }

    /**
     * Hide the camera preview.
     */
    public void hideCamera() {
        if (cameraView == null) return;
        cameraView.close();
    }

    /**
     * Replace the pages of current board.
     *
     * @param lists page lists
     */
    public void setPages(List<PageManager> lists) {
        // Replaces all pages. Image elements get views attached to movableLayout at increasing
        // indexes across all pages and are then hidden. Text elements are attached at the current
        // counter without advancing it. ArcMeasureTools are rebound to linkageListener. The host
        // then receives action type, count and page change messages.
        elementManager.setPages(lists);
        int counter = 0;
        for (PageManager pageManager : lists) {
            List<ShapeItem> elements = pageManager.getElements();
            for (ShapeItem element : elements) {
                if (element.getType() == 300001) {
                    element.attachTo(movableLayout, counter);
                    element.hideView();
                    counter++;
                }
                if (element.getType() == 300003) {
                    element.attachTo(movableLayout, counter);
                }
                if (element.getType() == 202003) {
                    ((ArcMeasureTool) element).setListener(linkageListener);
                }
            }
        }
        sendActionMessage(Constants.MSG_ACTIONTYPE_CHANGE, actionType);
        sendActionMessage(Constants.MSG_ACTIONCOUNT_CHANGE, actionType);
        sendActionMessage(Constants.MSG_PAGE_CHANGE, actionType);
    }

    /**
     * Play audios.
     *
     * @param audios  list of audios
     * @param forward start playing immediately
     */
    public void showMP3Player(List<MP3Info> audios, boolean forward) {
        // Pauses every player of the media overlay before the audio list starts.
        ensureMediaPlayer().pauseAll("");
        mp3Player.setPlayList(audios);
        // The player sits 10 pixels inside the right edge of the centred canvas and 10 pixels from
        // the top. Example: container 1920, canvas 1440, player 300 give 1920 - 240 - 300 - 10 =
        // 1370.
        mp3Player.setPosition(getBaseContainerWidth() - (getBaseContainerWidth() - getCanvasWidth()) / 2 - mp3Player.getUIWidth() - 10, 10.0F);
        mp3Player.expand();
        if (forward) mp3Player.resume();
    }

    /**
     * Copy an element onto the next page.
     *
     * @param element element to copy
     */
    public void copyToNext(ShapeItem element) {
        // Nothing is copied from the last page of a loaded document.
        if (pagesLoaded && getPageIndex() == getPageCountTotal() - 1) {
            return;
        }
        if (element.getType() == 400004) {
            insertPageCopy(element);
            sendPageUpdate(Constants.MSG_PAGE_INSERT, 3000001, new int[]{elementManager.size() - 1});
        } else {
            // A group frame copies each member by recursion and returns, so only the members'
            // calls send their messages.
            if (element.getType() == 400003 && selectedElements != null && selectedElements.size() > 0) {
                for (ShapeItem selectedElement : selectedElements) {
                    copyToNext(selectedElement);
                }
                return;
            }

            // Elements that cannot be duplicated return null and are skipped.
            ShapeItem newElement = element.duplicate();
            if (newElement == null) {
                return;
            }

            if (element.getType() == 300001) {
                if (pagesLoaded && getPdfType() != Type.IMAGEPDF) {
                    turnToPage(getPageIndex() + 1);
                    currentElement = newElement;
                    elementManager.current().addElement(currentElement);
                    // The view index is the image count on the destination page minus one, the
                    // slot of the image just added.
                    currentElement.attachTo(movableLayout, elementManager.current().getHistoryEntry(300001) - 1);
                    turnToPage(getPageIndex() - 1);
                } else {
                    nextPage();
                    currentElement = newElement;
                    elementManager.current().addElement(currentElement);
                    currentElement.attachTo(movableLayout, elementManager.current().getHistoryEntry(300001) - 1);
                    previousPage();
                }
                sendPageUpdate(Constants.MSG_PAGE_INSERT, 3000001, new int[]{elementManager.size() - 1});
            } else {
                element.getType();
                // Other elements are added to the next page with their views hidden until that
                // page is shown.
                if (pagesLoaded && getPdfType() != Type.IMAGEPDF) {
                    turnToPage(getPageIndex() + 1);
                    elementManager.current().addElement(newElement);
                    newElement.hideView();
                    turnToPage(getPageIndex() - 1);
                } else {
                    nextPage();
                    elementManager.current().addElement(newElement);
                    newElement.hideView();
                    previousPage();
                }
                sendPageUpdate(Constants.MSG_PAGE_INSERT, 3000001, new int[]{elementManager.size() - 1});
            }
        }
        sendActionMessage(Constants.MSG_PAGE_CHANGE, 3000001);
    }


    /**
     * Switch the displayed variant of an image element.
     *
     * @param element   image element
     * @param targetTag tag of the variant to show
     */
    public void applyEffect(ShapeItem element, String targetTag) {
        // Only elements with an image view are handled, and they are cast to ImageCanvasItem.
        // Asking for the variant already shown, or a failed load, returns without a redraw.
        // tag_image_0 reloads the original file; tag_image_1 and tag_image_2 load the processed
        // file and apply the threshold or the inverse threshold to it. An unknown tag changes
        // nothing but still redraws.
        ImageView imageView = element.getImageView();
        if (imageView == null) return;
        ImageCanvasItem item = (ImageCanvasItem) element;
        String oldTag = item.getStatus();
        Bitmap bitmap;
        String originalUri = item.getSrc();
        String processedUri = item.getSrc2();
        switch (targetTag) {
            case "tag_image_0":
                if (oldTag.equals("tag_image_0")) return;
                bitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), Uri.parse(originalUri));
                if (bitmap == null) return;
                imageView.setImageBitmap(bitmap);
                item.setStatus("tag_image_0");
                break;
            case "tag_image_1":
                if (oldTag.equals("tag_image_1")) return;
                bitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), Uri.parse(processedUri));
                if (bitmap == null) return;
                imageCache.adaptiveThreshold(bitmap);
                imageView.setImageBitmap(bitmap);
                item.setStatus("tag_image_1");
                break;
            case "tag_image_2":
                if (oldTag.equals("tag_image_2")) return;
                bitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), Uri.parse(processedUri));
                if (bitmap == null) return;
                imageCache.adaptiveThresholdInverse(bitmap);
                imageView.setImageBitmap(bitmap);
                item.setStatus("tag_image_2");
                break;
        }
        invalidateCanvas();
    }

    /**
     * Bind mp3 player.
     *
     * @param mp3Player media player
     */
    public void setMp3Player(UIMP3Player mp3Player) {
        this.mp3Player = mp3Player;
        // The player's wrapper is the full screen size from config.
        MP3PlayerParams mp3Params = new MP3PlayerParams();
        mp3Params.wrapperWidth = config.getScreenWidth();
        mp3Params.wrapperHeight = config.getScreenHeight();
        this.mp3Player.setParams(mp3Params);
    }

    /**
     * Bind tag listener.
     *
     * @param listener vv tag listener
     */
    public void setVVTagListener(TagListener listener) {
        ensureVvTagView().setVVTagListener(listener);
    }

    /**
     * Bind state listener.
     *
     * @param listener state listener
     */
    public void setPPTStateListener(ReadyStateChangeListener listener) {
        pageManager.setStateListener(listener);
    }

    public void setOnContinuousClickListener(OnContinuousClickListener continuousClickListener) {
        this.continuousClickListener = continuousClickListener;
    }


    /**
     * Bind views to controller for using.
     *
     * @param layout  main container
     * @param handler handler to transfer message
     */
    public void init(CanvasBaseContainer layout, Handler handler) {
        canvasContainer = layout;
        this.handler = handler;
        // Finds the views by tag and id, so the container must already hold the movable layout,
        // canvas, camera, pointer and cursor views.
        movableLayout = (MovableFrameLayout) canvasContainer.findViewWithTag("VIEW_TAG_MOVABLEVIEW");
        canvasView = (CanvasView) movableLayout.findViewById(R.id.view_canvas);
        cameraView = (CameraView) canvasContainer.findViewWithTag("VIEW_TAG_CAMERAVIEW");
        pointerView = (PointerView) canvasContainer.findViewWithTag("VIEW_TAG_POINTERVIEW");
        cursorView = (CursorView) canvasContainer.findViewWithTag("VIEW_TAG_CUSORVIEW");
        cursorView.moveUp(Wkb.getCursorMoveup());
        cameraView.setCameraPreviewListener(new CameraPreviewListener() {
            @Override
            public void onParamsChanged(CameraParams params) {
                config.setCameraPreviewParams(params);
            }
        });
        // From here on the canvas view routes its touches and draw calls to this controller.
        canvasView.setTouchDelegate(this);
        elementManager = new PageList();
        imageCache = new OpenCvFilter(movableLayout.getContext());
        pageManager = new PptController2(movableLayout);
        // These getters load the cached pointer and multi-touch flags from config.
        getMultiTouchWhenWriting();
        getShowPointerWhenWriting();
        getShowPointerForeverWhenWriting();
        applyOneWayMovement();
        // reset needs elementManager, pageManager, cursorView and cameraView, so it must come
        // last.
        reset();
    }

    /**
     * Bind color picker to controller for using.
     *
     * @param colorPicker color picker
     */
    public void setColorPicker(ColorPicker colorPicker) {
        this.colorPicker = colorPicker;
    }

    /**
     * Clear current page.
     *
     * @param keepStatic clear everything and remove attached views when true
     */
    public void clearPage(boolean keepStatic) {
        // true clears the page and removes every attached view except the canvas. false keeps only
        // the elements that keepOnlyTransitions retains. The buffer is erased either way, and the
        // rebuild is requested.
        if (keepStatic) {
            elementManager.current().clearAll();
            removeNonCanvasViews();
        } else {
            elementManager.current().keepOnlyTransitions();
        }
        if (drawBitmap != null) {
            drawBitmap.eraseColor(0);
        }
        invalidateCanvas();
    }

    /**
     * Make the pointer be shown forever.
     *
     * @param pointerForeverLocal  enable feature or not
     * @param pointerForeverGlobal enable at global level or not
     */
    public void setShowPointerForeverWhenWriting(boolean pointerForeverLocal, boolean pointerForeverGlobal) {
        // Applies at once; the global flag also stores the value in config so it outlives this
        // controller.
        pointerForever = pointerForeverLocal;
        if (pointerForeverGlobal) config.setShowPointerForeverWhenWriting(pointerForever);
    }

    /**
     * Set page motion's attribute.
     *
     * @param movable    moveable or not
     * @param scalable   scalable or not
     * @param rotateable rotateable or not
     */
    public void transform(boolean movable, boolean scalable, boolean rotateable) {
        // Only stores the flags in config.
        config.setPageMovable(movable);
        config.setPageScalable(scalable);
        config.setPageRotatable(rotateable);
    }

    /**
     * Hide cursor if requested.
     *
     * @param xPos      abscissa of cursor
     * @param yPos      ordinate of cursor
     * @param sourceExt true to hide the cursor
     * @return always true
     */
    public boolean hideCursorIf(float xPos, float yPos, boolean sourceExt) {
        // Hides the cursor only for external-device events; always returns true.
        if (sourceExt) cursorView.hide();
        return true;
    }

    /**
     * Insert an empty page at specified position.
     *
     * @param idx    index of page
     * @param append append or not
     * @return true if success
     */
    public boolean insertPage(int idx, boolean append) {
        // Returns false while a document is loaded. With append, idx must be between 1 and the
        // page count; without it, between 0 and count - 1. Example: with 3 pages, append accepts 1
        // to 3 and insert accepts 0 to 2.
        if (pagesLoaded) return false;
        if (append && (idx < 1 || idx > elementManager.size())) return false;
        if (!append && (idx < 0 || idx > elementManager.size() - 1)) return false;
        PageManager newPage = elementManager.insert(idx, append);
        if (newPage == null) return false;
        // Old page state is cleared before the new page is drawn and reported.
        clearPageState();
        redrawElements();
        invalidateCanvas();
        sendPageUpdate(Constants.MSG_PAGE_INSERT, 3000001, new int[]{idx});
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
        return true;
    }

    /**
     * Add a Bitmap to current view.
     *
     * @param bm bitmap to be added
     * @param x  abscissa
     * @param y  ordinate
     * @return true if success
     */
    public boolean addImage(Bitmap bm, float x, float y) {
        // No source url is stored for an image added from a bitmap.
        return addBitmapItem(bm, x, y, null);
    }


    /**
     * Add an Url to current view.
     *
     * @param uri uri of an image
     * @return true if success
     */
    public boolean addImage(Uri uri) {
        return addImage(uri, 0.0F, 0.0F);
    }

    /**
     * Add an Url to current view.
     *
     * @param imageUri uri of an image
     * @param x        abscissa
     * @param y        ordinate
     * @return true if success
     */
    public boolean addImage(Uri imageUri, float x, float y) {
        return addImage(imageUri, x, y, false);
    }

    /**
     * Add an Url to current view.
     *
     * @param imageUri    uri of an image
     * @param x           abscissa
     * @param y           ordinate
     * @param fitToParent fitToParent or not
     * @return true if success
     */
    public boolean addImage(Uri imageUri, float x, float y, boolean fitToParent) {
        // The caller's uri itself is kept as the original source. The processed variant is written
        // from it in the background to a new workspace file. Returns false if the uri is null or
        // cannot be loaded.
        if (imageUri == null) return false;
        String processedPath = StoragePaths.workspaceImagesDir + UUID.randomUUID() + ".gnp";
        Uri processedUri = Uri.parse("file://" + processedPath);
        Bitmap firstBitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), imageUri);
        if (firstBitmap == null) return false;
        firstBitmap = fitBitmap(firstBitmap, fitToParent);
        addImageItem(firstBitmap, x, y, imageUri, processedUri, null);
        loadImageAsync(imageUri, processedPath);
        return true;
    }

    /**
     * Attach controller to view to respond to the touch event on UI.
     *
     * @param event touch event
     * @return true if consume the event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first two pointers are used. With stylus-only on, other tools are consumed
        // unprocessed except under action type 3000004.
        float[] xPoints, yPoints;
        if (event.getPointerCount() == 1) {
            xPoints = new float[1];
            yPoints = new float[1];
            xPoints[0] = event.getX(0);
            yPoints[0] = event.getY(0);
        } else {
            xPoints = new float[2];
            yPoints = new float[2];
            xPoints[0] = event.getX(0);
            yPoints[0] = event.getY(0);
            xPoints[1] = event.getX(1);
            yPoints[1] = event.getY(1);
        }
        // The first pointer's tool type decides stylus-only filtering for the whole event.
        int toolType = event.getToolType(0);
        if (stylusOnly && toolType != MotionEvent.TOOL_TYPE_STYLUS && actionType != 3000004) {
            return true;
        }
        // getAction keeps the pointer index bits, so down and up events of a second pointer match
        // no case in dispatchTouch and only trigger the redraw.
        return dispatchTouch(event.getAction(), xPoints, yPoints, -1, toolType, false);
    }

    /**
     * Return true if the plugin file is loaded.
     *
     * @param pluginLabel plugin label in project file
     * @return true if the plugin file is loaded
     */
    public boolean checkProject(String pluginLabel) {
        // Asks the exporter whether a project with that label exists.
        return ProjectExporter.getInstance().projectExists(pluginLabel);
    }

    /**
     * Add an Url to current view.
     *
     * @param src image url
     * @param x   abscissa
     * @param y   ordinate
     * @return true if success
     */
    public boolean addImage(String src, float x, float y) {
        return addNetworkImage(src, x, y, false);
    }

    /**
     * Add an Url to current view.
     *
     * @param src         image url
     * @param x           abscissa
     * @param y           ordinate
     * @param fitToParent fitToParent view
     * @return true if success
     */
    public boolean addNetworkImage(String src, float x, float y, boolean fitToParent) {
        // Returns true at once; the bitmap arrives later in the callback and is dropped there if
        // it is null.
        BitmapLoader2 bitmapLoader = new BitmapLoader2(new BitmapLoader2.Callback() {
            @Override
            public void onComplete(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // Fitting happens only on request, but addBitmapItem still caps the image at 1920
                // per side.
                if (fitToParent) {
                    bitmap = fitBitmap(bitmap, fitToParent);
                }
                addBitmapItem(bitmap, x, y, src);
            }
        });
        bitmapLoader.load(src);
        return true;
    }

    /**
     * Parse project to view.
     *
     * @param project project to parse
     * @return true if success
     */
    public boolean importProject(ProjectBean project) {
        // The loader is made on first use and reused.
        if (projectLoader == null) projectLoader = new ProjectLoader();
        return projectLoader.load(project);
    }

    /**
     * Dispatch writing board event.
     *
     * @param writingBoardEvent writing event
     * @return true if success
     */
    public boolean onWritingEvent(WritingBoardEvent writingBoardEvent) {
        float[] xPoints = new float[1];
        float[] yPoints = new float[1];
        xPoints[0] = writingBoardEvent.getX();
        yPoints[0] = writingBoardEvent.getY();
        // The event's pressure value fills the source argument, and the event is treated as a
        // stylus from an external device, so hover events and cursor display act for it.
        return dispatchTouch(writingBoardEvent.getAction(), xPoints, yPoints, writingBoardEvent.getPressure(), MotionEvent.TOOL_TYPE_STYLUS, true);
    }

    /**
     * Return side-hold audio view.
     *
     * @return side-hold audio view
     */
    public UIMP3Player getMp3Player() {
        return mp3Player;
    }

    /**
     * Return count of elements on current page.
     *
     * @return count of elements on current page
     */
    public int getCurActionSize() {
        return elementManager.current().getCount();
    }

    /**
     * Add a widget to view.
     *
     * @param label id in a the project file
     * @return 2 if added, -1 if no widget can be added
     */
    public int importWidget(String label) {
        // Returns -1 when the widget overlay accepts no more widgets, otherwise adds one covering
        // the whole container on the current page and returns 2.
        if (!ensureWidgetView().addable()) {
            return -1;
        }
        WidgetParams params = new WidgetParams();
        params.left = 0;
        params.top = 0;
        params.right = canvasContainer.getWidth();
        params.bottom = canvasContainer.getHeight();
        params.pageIndex = getPageIndex();
        params.type = label;
        params.tagid = label;
        params.articleState = "0";
        ensureWidgetView().addWidget(params);
        return 2;
    }

    /**
     * Export project.
     *
     * @param targetPath project to export
     * @return exported data
     */
    public String importProject2(ProjectBean targetPath) {
        return ProjectExporter.getInstance().exportProject(targetPath);
    }

    /**
     * Move view to specified position.
     *
     * @param x abscissa of new position
     * @param y ordinate of new position
     */
    public void moveToBlank(float x, float y) {
        float[] xPoints = new float[1];
        float[] yPoints = new float[1];
        xPoints[0] = 0;
        yPoints[0] = 0;
        // Feeds moveAll an anchor at 0,0 and then the target point, as a one-pointer drag from the
        // origin to x,y would, and closes the step with endZoom.
        applyGestureMatrix(MotionEvent.ACTION_MOVE, xPoints, yPoints);
        xPoints[0] = x;
        yPoints[0] = y;
        applyGestureMatrix(MotionEvent.ACTION_MOVE, xPoints, yPoints);
        elementManager.current().endZoom();
        invalidateCanvas();
    }

    /**
     * Remove specified page.
     *
     * @param idx index of page
     */
    public void deletePage(int idx) {
        // The delete message goes out before removal and carries the index of the page that was
        // current as its action type value.
        clearPageState();
        sendPageUpdate(Constants.MSG_PAGE_DELETE, elementManager.currentIndex(), new int[]{idx});
        elementManager.remove(idx);
        redrawElements();
        invalidateCanvas();
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * Swap two pages.
     *
     * @param idx1 first index of page
     * @param idx2 the second index of page
     */
    public void swapPages(int idx1, int idx2) {
        // Reorders pages; the host receives both indexes and then the current index.
        elementManager.move(idx1, idx2);
        sendPageUpdate(Constants.MSG_PAGE_CHANGE_POSITION, 3000001, new int[]{idx1, idx2});
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * Set aspect ratio.
     *
     * @param ar    ratio of canvas
     * @param apply apply to global level or not
     */
    public void setCanvasAspectRatio(int ar, boolean apply) {
        // Ignored while a document is loaded. 1 lays out a square canvas. 169 and 43 pick the
        // landscape or portrait ratio from the container's shape. Any other value leaves the
        // layout but is still stored.
        if (pagesLoaded) return;
        int containerWidth = config.getBaseContainerWidth();
        int containerHeight = config.getBaseContainerHeight();
        this.aspectRatio = ar;
        switch (aspectRatio) {
            case 1:
                EditBarPopup.applyLayout(canvasContainer, movableLayout, 1.0);
                break;
            case 169:
                if (containerWidth > containerHeight) {
                    EditBarPopup.applyLayout(canvasContainer, movableLayout, 1.7777777910232544);
                } else {
                    EditBarPopup.applyLayout(canvasContainer, movableLayout, 0.5625);
                }
                break;
            case 43:
                if (containerWidth > containerHeight) {
                    EditBarPopup.applyLayout(canvasContainer, movableLayout, 1.3333333730697632);
                } else {
                    EditBarPopup.applyLayout(canvasContainer, movableLayout, 0.75);
                }
                break;
            default:
                break;
        }
        if (cameraView != null) {
            cameraView.setPreviewSize(config.getCanvasWidth(), config.getCanvasHeight());
        }
        // Compared before the new value is stored, so the message goes out only when the ratio
        // actually changes.
        if (ar != config.getCurrentCanvasAspectRatio()) sendActionMessage(Constants.MSG_PAGE_SIZE_CHANGE, actionType);
        config.setCurrentCanvasAspectRatio(ar);
        if (apply) { //全局控制画布比例
            config.setCanvasAspectRatio(ar);
        }
        if (ensureWidgetView() != null) {
            ensureWidgetView().resize(config.getCanvasWidth(), config.getCanvasHeight());
        }
    }

    public void copyShape(final ShapeItem item) {
        // A capture frame is pasted as pixels instead of duplicated.
        if (item.getType() == 400004) {
            pasteElement(item);
            return;
        }
        ShapeItem newElement = item.duplicate();
        if (newElement == null) {
            return;
        }
        int type = item.getType();
        // An image copy gets a view at the next image slot, is selected at its frame's corner and
        // shifted 30 pixels; other copies shift 20.
        if (type == 300001) {
            currentElement = newElement;
            elementManager.current().addElement(currentElement);
            currentElement.attachTo(movableLayout, elementManager.current().getHistoryEntry(300001) - 1);
            selectAtPoint(currentElement.getFrame().left, currentElement.getFrame().top);
            currentElement.translate(30.0F, 30.0F);
            invalidateCanvas();
            return;
        }
        item.getType();
        currentElement = newElement;
        elementManager.current().addElement(currentElement);
        selectAtPoint(currentElement.getFrame().left, currentElement.getFrame().top);
        currentElement.translate(20.0F, 20.0F);
        // Shapes of types 200001 to 200026 take the current pen color of their own type.
        if (newElement.getType() >= 200001 && newElement.getType() <= 200026) {
            newElement.setStrokeColor(getPenColorOf(newElement.getType()));
        }
        invalidateCanvas();
    }


    /**
     * Clear current page.
     *
     * @param keepStatic clear everything and remove attached views when true
     */
    public void clearPageLines(boolean keepStatic) {
        // true clears the page and removes every attached view except the canvas; false removes
        // only the elements that removeStaticElements removes. The buffer is rebuilt right away.
        if (keepStatic) {
            elementManager.current().clearAll();
            removeNonCanvasViews();
        } else {
            elementManager.current().removeStaticElements();
        }
        if (drawBitmap != null) {
            drawBitmap.eraseColor(0);
        }
        redrawElements();
        invalidateCanvas();
    }


    /**
     * Set if pointer is shown when writing.
     *
     * @param show   show pointer or not
     * @param global apply at global level or not
     */
    public void setShowPointerWhenWriting(boolean show, boolean global) {
        // Applies at once; with global set, the value is also stored in config.
        showPointerWhenWriting = show;
        if (global) config.setShowPointerWhenWriting(showPointerWhenWriting);
    }

    /**
     * Show pointer and move it to specified position.
     *
     * @param xPos      abscissa of pointer
     * @param yPos      ordinate of pointer
     * @param sourceExt source of message external or not
     * @return always true
     */
    public boolean showExtCursor(float xPos, float yPos, boolean sourceExt) {
        // Moves the cursor only for external-device events; always returns true.
        if (sourceExt) cursorView.extDeviceShow((int) xPos, (int) yPos);
        return true;
    }


    /**
     * Save current project.
     *
     * @param targetPath project to save
     */
    public String saveProject2(ProjectBean targetPath) throws Exception {
        return ProjectExporter.getInstance().saveProject(targetPath);
    }

    /**
     * Set spacing of grid.
     *
     * @param interval spacing value
     */
    public void setSeekProgress(int interval) {
        // Only a GridShape current element takes the spacing.
        if (currentElement.getType() != 200010) {
            return;
        }
        ((GridShape) currentElement).setSpacing(interval);
        invalidateCanvas();
    }

    /**
     * Set whether the item is editable.
     *
     * @param actionType objects to be configured
     * @param editable   editable or not
     */
    public void setObjectEditable(int actionType, boolean editable) {
        config.setObjectEditable(actionType, editable);
    }

    /**
     * Set current page id.
     *
     * @param id page id
     */
    public void setGUID(String id) {
        currentPageId = id;
    }

    /**
     * Change text content of specified text item.
     */
    public void editShape(ShapeItem item) {
        if (item.getType() != 300003) {
            return;
        }
        // Reopens a committed text element. A new TextTool is built on its EditText and frame. The
        // element's matrix is shifted so the frame's corner maps to the origin while keeping the
        // EditText's offset, and then the page matrix is applied. The old element leaves the page
        // until commitTextEdit adds the edited one.
        EditText editText = item.getTextareaView().getEditText();
        RectF rect = item.getFrame();
        currentElement = new TextTool(cameraView.getContext(), editText, rect);
        currentElement.setBounds(rect);
        Matrix matrix = item.getState().getMatrix();
        matrix.postTranslate(-rect.left, -rect.top + editText.getTop());
        currentElement.getState().applyMatrix(matrix);
        currentElement.getState().applyMatrix(elementManager.current().getMatrix());
        currentElement.placeAt(movableLayout, rect.left, rect.top - editText.getTop(), elementManager.current().getTransX(), elementManager.current().getTransY(), elementManager.current().getMatrix());

        colorPicker.show(item.getFrame().left, item.getFrame().top, currentElement.getTextareaView());
        elementManager.current().removeElement(item);
        textEditing = true;
        invalidateCanvas();
    }

    public void setIgnoreLongPress(boolean longPressBlocked) {
        this.longPressBlocked = longPressBlocked;
    }

    /**
     * Return true if the camera view is visible.
     *
     * @return true if the camera view is visible
     */
    public boolean isCameraVisible() {
        // Needs init to have found the camera view.
        return cameraView.getVisibility() == View.VISIBLE;
    }

    /**
     * Select at specified point.
     *
     * @param x abscissa
     * @param y ordinate
     * @return true if success
     */
    public boolean selectAtPoint(float x, float y) {
        boolean selected = false;
        int objectCount = elementManager.current().getCount();
        handleIndex = -1;
        // Scans from the last element to the first. The first selectable, editable element hit
        // becomes currentElement with the handle under the point; every other element, including
        // lower ones also hit, is deselected.
        for (int i = objectCount - 1; i >= 0; i--) {
            ShapeItem element = elementManager.current().getElement(i);
            if (!selected && element.getState().isSelectable() && element.getState().isEditable() && element.hitTest(x, y, true)) {
                currentElement = element;
                currentElement.setSelected(true);
                handleIndex = currentElement.getHandleIndex(x, y);
                selected = true;
            } else {
                element.setSelected(false);
            }
        }
        invalidateCanvas();
        return selected;
    }

    /**
     * Hide pointer.
     */
    public void hidePointer() {
        if (pointerView == null) return;
        pointerView.hide();
    }


    /**
     * Select none of elements in current page.
     */
    public void cancelSelection() {
        int objectCount = elementManager.current().getCount();
        for (int i = objectCount - 1; i >= 0; i--) {
            ShapeItem element = elementManager.current().getElement(i);
            element.setSelected(false);
        }
    }

    /**
     * Pick a color at specified point.
     *
     * @param x abscissa
     * @param y ordinate
     */
    public void pickColorAt(float x, float y) {
        // The point is clamped into the drawing cache. Example: x -5 becomes 0, and x equal to the
        // width becomes width - 1. The pixel found becomes the container's background color.
        canvasContainer.setDrawingCacheEnabled(true);
        Bitmap drawingCache = canvasContainer.getDrawingCache();
        int xPos = (int) x;
        int yPos = (int) y;
        xPos = xPos < 0 ? 0 : xPos;
        yPos = yPos < 0 ? 0 : yPos;
        xPos = xPos >= drawingCache.getWidth() ? drawingCache.getWidth() - 1 : xPos;
        yPos = yPos >= drawingCache.getHeight() ? drawingCache.getHeight() - 1 : yPos;
        int pixel = drawingCache.getPixel(xPos, yPos);
        setBackgroundColor(pixel);
        drawingCache.recycle();
        canvasContainer.setDrawingCacheEnabled(false);
    }

    /**
     * Set canvas ratio.
     *
     * @param ratio ratio to set
     */
    public void forceCanvasAspectRatio(int ratio) {
        if (config == null) return;
        config.setCanvasAspectRatio(ratio);
    }

    /**
     * Set title of current page.
     *
     * @param title title of current page
     */
    public void setProjectName(String title) {
        pageTitle = title;
    }

    /**
     * Remove a specified element from view.
     *
     * @param item element to be removed
     */
    public void deleteShape(ShapeItem item) {
        // Non-editable elements are left alone. An image leaves the page along with its view. A
        // group frame removes itself and every member, images with their views. Anything else goes
        // through appendHidden. The buffer is rebuilt after every case.
        if (!item.getState().isEditable()) {
            return;
        }
        switch (item.getType()) {
            case 300001:
                elementManager.current().removeElement(item);
                movableLayout.removeView(item.getImageView());
                break;
            case 400003:
                elementManager.current().removeElement(item);
                if (selectedElements != null) {
                    for (ShapeItem element : selectedElements) {
                        elementManager.current().removeElement(element);
                        if (element.getType() == 300001) {
                            movableLayout.removeView(element.getImageView());
                        }
                    }
                }
                break;
            default:
                elementManager.current().appendHidden(item);
                break;
        }
        redrawElements();
        invalidateCanvas();
    }

    /**
     * Let the pages be moved or not.
     *
     * @param movable enable/disable feature
     */
    public void setMovable(boolean movable) {
        // Stored on the page list.
        elementManager.setMovable(movable);
    }

    /**
     * Return true if the camera preview is zoomed.
     *
     * @return true if the camera preview is zoomed
     */
    public boolean isFrontCamera() {
        // Zoom state is read only while the camera view is visible.
        return isCameraVisible() && cameraView.isZoomed();
    }

    /**
     * Reset the drawing cache.
     */
    public void disableDrawingCache() {
        // Pairs with openDrawingCache and captureRect, which turn the cache on.
        canvasContainer.setDrawingCacheEnabled(false);
    }

    /**
     * Set temp timeout.
     *
     * @param time time of temporary action
     */
    public void setTempActionTimeout(String time) {
        config.setTempActionTimeout(actionType, time);
    }

    /**
     * A capture frame's pixels, or an image element's bitmap, are saved as PNG at quality 100
     * under DCIM/Camera with a random name. A media scanner broadcast then lists the new file. A
     * capture frame also hides its view. Other types and null save nothing.
     */
    public void saveCrop(ShapeItem item) throws IOException {
        if (item == null) {
            return;
        }
        Bitmap bp;

        File file;
        if (item.getType() == 400004) {
            bp = captureRect(item.getFrame());
            String randomFilePath = UUID.randomUUID().toString();
            String savePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + randomFilePath + ".png";
            file = new File(savePath);
            BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), savePath, bp, 100);
            ViewHost.INSTANCE.getContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            item.hideView();
        }
        if (item.getType() == 300001) {
            String randomFilePath = UUID.randomUUID().toString();
            String savePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + randomFilePath + ".png";
            file = new File(savePath);
            BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), savePath, item.getBitmap(), 100);
            ViewHost.INSTANCE.getContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Set one-way movement of pages.
     */
    public void setOneWayMovement(boolean oneWayMovement) {
        // Applied to the page list at once and stored in config, which applyOneWayMovement reads
        // back after page changes.
        elementManager.setOneWay(oneWayMovement);
        config.setOnewaymovement(oneWayMovement);
    }

    /**
     * Return true if specified element is editable.
     *
     * @param actionType element's label
     * @return true if specified element is editable
     */
    public boolean isAllowed(int actionType) {
        return config.getObjectEditable(actionType);
    }

    /**
     * Return true if document pages are loaded.
     */
    public boolean isPdfMode() {
        // True only after an import finishes laying out its pages.
        return pagesLoaded;
    }

    /**
     * Get pen's color.
     *
     * @param actionType action type
     * @return pen's color
     */
    public int getPenColorOf(int actionType) {
        return config.getPenColor(actionType);
    }

    /**
     * Remove current page.
     */
    public void deleteCurrentPage() {
        // The delete message goes out before removal, using the current index both as action type
        // value and as the deleted index.
        clearPageState();
        sendPageUpdate(Constants.MSG_PAGE_DELETE, elementManager.currentIndex(), new int[]{elementManager.currentIndex()});
        elementManager.remove(elementManager.currentIndex());
        redrawElements();
        invalidateCanvas();
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * @param rotatable whether the pages can be rotated
     */
    public void setRotatable(boolean rotatable) {
        elementManager.setRotatable(rotatable);
    }

    /**
     * Move current page one position forward.
     */
    public void moveForward() {
        // The host receives both indexes of the move and then the current index.
        int curIdx = elementManager.currentIndex();
        elementManager.move(curIdx, curIdx + 1);
        sendPageUpdate(Constants.MSG_PAGE_CHANGE_POSITION, 3000001, new int[]{curIdx, curIdx + 1});
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * Scale current bitmap to specified width.
     *
     * @param width width of returned bitmap
     * @return bitmap reflect current view
     */
    public Bitmap getThumb(int width) {
        canvasContainer.setDrawingCacheEnabled(true);
        Bitmap drawingCache = canvasContainer.getDrawingCache();
        // The scale factor is the requested width over the cache width: 480 from a 1920-wide cache
        // gives 0.25.
        Bitmap result = BitmapUtils.scale(drawingCache, (float) width / drawingCache.getWidth());
        canvasContainer.setDrawingCacheEnabled(false);
        return result;
    }

    /**
     * Return current element.
     *
     * @return current element
     */
    public ShapeItem getCurrentElement() {
        return currentElement;
    }

    /**
     * Let the pages be scaled or not.
     *
     * @param scalable scalable or not
     */
    public void setScalable(boolean scalable) {
        elementManager.setScalable(scalable);
    }

    /**
     * Move current page one position backward.
     */
    public void moveBackward() {
        int curIdx = elementManager.currentIndex();
        elementManager.move(curIdx, curIdx - 1);
        sendPageUpdate(Constants.MSG_PAGE_CHANGE_POSITION, 3000001, new int[]{curIdx, curIdx - 1});
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * Return current action type.
     *
     * @return current action type
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * Keep elements of specified type and remove all others.
     *
     * @param type type to keep
     */
    public void onlyReservedAction(int type) {
        // Runs under a lock on the class. After each removal total and i step back by one,
        // matching a list that shrinks by one, so the element that moved into index i is checked
        // next.
        synchronized (BoardController.class) {
            for (PageManager manager : elementManager.getPages()) {
                List<ShapeItem> list = manager.getElements();
                int total = list.size();
                for (int i = 0; i < total; i++) {
                    if (list.get(i).getType() != type) {
                        manager.removeElement(list.get(i));
                        total--;
                        i--;
                    }
                }
            }
            invalidateCanvas();
        }
    }

    /**
     * Set if the cursor moves up.
     *
     * @param enable enable feature of not
     */
    public void setCursorMoveup(boolean enable) {
        // Stored in config and applied to the cursor view at once.
        config.setCursorMoveup(enable);
        cursorView.moveUp(enable);
    }

    /**
     * Jump to next page.
     */
    public void nextPage() {
        // For a loaded ANIMPDF or ONLINEPDF document, this advances the document's own animation
        // step. The callback's index is one-based, and the board follows with turnToPage only when
        // the step lands on another page.
        if (pagesLoaded) {
            Type type = pageManager.getType();
            if (type == Type.ANIMPDF || type == Type.ONLINEPDF) {
                // JS动画类型的页面
                pageManager.nextStep(new OnJsCompleteListener() {
                    @Override
                    public void onJsComplete(int index) {
                        int pageIndex = index - 1;
                        if (pageIndex != elementManager.currentIndex()) {
                            turnToPage(pageIndex);
                        }
                    }
                });
                return;
            }
        }
        // Stops at the last page of a loaded document; without a document no end check is made.
        if (pagesLoaded && elementManager.currentIndex() >= elementManager.size() - 1) {
            return;
        }
        // State of the old page is cleared before moving, so hidden views and the group frame
        // belong to the page being left.
        clearPageState();
        elementManager.next();
        applyOneWayMovement();
        if (pagesLoaded) {
            try {
                // The document view moves to the page's recorded document index and takes the
                // page's own matrix.
                pageManager.gotoPage(elementManager.current().getVersion());
                pageManager.transform(elementManager.current().getMatrix(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        redrawElements();
        if (ensureMediaPlayer() != null) {
            ensureMediaPlayer().show(elementManager.currentIndex(), elementManager.current().getMp4Players(), elementManager.current().getMp3Players());
        }
        if (ensureVvTagView() != null) {
            ensureVvTagView().show(elementManager.currentIndex(), elementManager.current().getVvViewList());
        }
        if (ensureWidgetView() != null) {
            ensureWidgetView().show(elementManager.currentIndex(), elementManager.current().getWidgets());
        }
        invalidateCanvas();
        // Without a document, every forward step is reported as an insert at the last index.
        if (!pagesLoaded) {
            sendPageUpdate(Constants.MSG_PAGE_INSERT, 3000001, new int[]{elementManager.size() - 1});
        }
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * Return background bitmap.
     *
     * @return background bitmap
     */
    public Bitmap getBackgroundBitmap() {
        // Returns null when the background is missing or is not a BitmapDrawable; the exception is
        // printed.
        Bitmap drawable = null;
        try {
            drawable = ((BitmapDrawable) canvasContainer.getBackground()).getBitmap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return drawable;
    }

    /**
     * Jump to specified page.
     *
     * @param number page's number
     */
    public void pptTurnToPage(int number) {
        // Only loaded ANIMPDF or ONLINEPDF documents react. The board page changes first, then the
        // document moves to the matching one-based page.
        if (pagesLoaded) {
            Type type = pageManager.getType();
            if (type == Type.ANIMPDF || type == Type.ONLINEPDF) {
                // JS动画类型的页面
                turnToPage(number);
                pageManager.toPage(number + 1, (OnJsCompleteListener) null);
            }
        }
    }

    /**
     * Set to enable multi-touch or not.
     *
     * @param enable enable feature or not
     */
    public void setMultiTouchWhenWriting(boolean enable) {
        // Applies at once and is stored in config.
        multiTouchWhenWriting = enable;
        config.setMultiTouchWhenWriting(multiTouchWhenWriting);
    }

    /**
     * Step the current page forward and redraw it.
     */
    public void nextStep() {
        // Moves the page one step forward in its element history and rebuilds the buffer from the
        // result.
        elementManager.current().moveForward();
        redrawElements();
        invalidateCanvas();
        sendActionMessage(Constants.MSG_ACTIONCOUNT_CHANGE, actionType);
    }

    /**
     * Return background color.
     *
     * @return background color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set current action type.
     *
     * @param actionType action type
     */
    public void setCurActionType(int actionType) {
        // Leaving 400002 deselects the current element, invalidates its area, rebuilds the buffer
        // and hides the cursor. Group and capture frames are then dropped if their tool is no
        // longer active. Under 3000002 the cursor takes the configured cursor type and move-up
        // setting; other tools get the action's cursor without move-up.
        this.actionType = actionType;
        if (this.actionType != 400002) {
            if (currentElement != null && currentElement.getState().isSelected()) {
                currentElement.setSelected(false);
                RectF rectF = currentElement.getBounds();
                invalidateRect(rectF);
                redrawElements();
            }
            cursorView.hide();
        }
        clearMultiSelection();
        dropTransformTarget();
        sendActionMessage(Constants.MSG_ACTIONTYPE_CHANGE, this.actionType);
        config.setActionType(actionType);
        if (this.actionType == 3000002) {
            cursorView.moveUp(Wkb.getCursorMoveup());
            cursorView.setCursorType(getCursorType());
        } else {
            cursorView.moveUp(false);
            cursorView.setActionCursor(this.actionType);
        }
    }

    public void setShapeFill(boolean shapeFill) {
        config.setShapeFill(actionType, shapeFill);
    }

    /**
     * Apply the configured one-way movement to the pages.
     */
    public void applyOneWayMovement() {
        // Reads the config getter spelled geOnewaymovement and applies it to the page list.
        boolean oneway = config.geOnewaymovement();
        elementManager.setOneWay(oneway);
    }

    /**
     * Return resource id this background.
     *
     * @return resource id
     */
    public int getBackgroundResource() {
        return backgroundResId;
    }

    /**
     * Resource id 0 marks a plain color background.
     */
    public void setBackgroundColor(int backgroundColor) {
        canvasContainer.setBackgroundColor(backgroundColor);
        this.backgroundColor = backgroundColor;
        backgroundResId = 0;
    }


    /**
     * Set vv tags to be editable or not.
     *
     * @param editable editable or not
     */
    public void setVVTagsEditable(boolean editable) {
        ensureVvTagView().editable(editable);
    }


    /**
     * Return drawing cache of main canvas.
     *
     * @return drawing cache of main canvas
     */
    public Bitmap openDrawingCache() {
        // Leaves the cache turned on; callers turn it off through disableDrawingCache.
        canvasContainer.setDrawingCacheEnabled(true);
        return canvasContainer.getDrawingCache();
    }


    public int getBaseContainerHeight() {
        return config.getBaseContainerHeight();
    }

    /**
     * Set background resource id.
     *
     * @param resId resource id
     */
    public void setBackgroundRes(int resId) {
        // Records the id and sets the color to 0, so getBackgroundResource and getBackgroundColor
        // show which kind of background is active.
        Drawable bg = ViewHost.INSTANCE.getResources2().getDrawable(resId);
        canvasContainer.setBackgroundDrawable(bg);
        backgroundResId = resId;
        backgroundColor = 0;
    }

    /**
     * Accept only stylus touches when enabled.
     */
    public void setStylusMode(boolean val) {
        // Read by onTouchEvent for each event.
        stylusOnly = val;
    }

    /**
     * Return total count of pages.
     *
     * @return total count of pages
     */
    public int getPageCountTotal() {
        // Counts board pages; getPageCount counts document pages.
        return elementManager.size();
    }


    public int getBaseContainerWidth() {
        return config.getBaseContainerWidth();
    }

    /**
     * Set current canvas ratio.
     *
     * @param currentCanvasRatio ratio to set
     */
    public void setCurrentCanvasAspectRatio(int currentCanvasRatio) {
        config.setCurrentCanvasAspectRatio(currentCanvasRatio);
    }

    /**
     * Return current page index.
     *
     * @return current page index
     */
    public int getPageIndex() {
        return elementManager.currentIndex();
    }

    /**
     * Return aspect ratio of canvas.
     *
     * @return aspect ratio of canvas
     */
    public int getCanvasAspectRatio() {
        return config.getCanvasAspectRatio();
    }

    /**
     * Set finger's cursor type.
     *
     * @param cursorType cursor type to set
     */
    public void setCursorType(int cursorType) {
        // Stored in config. The cursor view shows it only under 3000002 and otherwise keeps the
        // action cursor. The host is told with action type 3000002 in both cases.
        config.setCursorType(cursorType);
        if (cursorView != null) {
            if (actionType == 3000002) {
                cursorView.setCursorType(cursorType);
            } else {
                cursorView.setActionCursor(actionType);
            }
            sendActionMessage(Constants.MSG_ACTIONTYPE_CHANGE, 3000002);
        }
    }

    /**
     * Return list of pages.
     *
     * @return list of pages
     */
    public List<PageManager> getPages() {
        return elementManager.getPages();
    }

    /**
     * Return main base view.
     *
     * @return main base view
     */
    public View getBaseView() {
        return canvasContainer;
    }

    public void setPenActionType(int lastLineType) {
        config.setLastLineType(lastLineType);
    }

    /**
     * Pause camera preview.
     */
    public void pausePreview() {
        if (cameraView == null) return;
        cameraView.pauseDecoder();
    }

    /**
     * Return height of canvas.
     *
     * @return height of canvas
     */
    public int getCanvasHeight() {
        return config.getCanvasContainerHeight();
    }

    /**
     * Set pen's color.
     *
     * @param penColor pen's color
     */
    public void setPenColorValue(int penColor) {
        config.setPenColor(actionType, penColor);
    }

    /**
     * Clear selection state and hide page media.
     */
    public void clearPageState() {
        // Runs before every page switch and page edit. It erases the buffer, unfocuses and hides
        // every element view on the page, removes a group frame, forgets the current element and
        // group, and hides all media, tag and widget views without releasing them.
        if (drawBitmap != null) {
            drawBitmap.eraseColor(0);
        }
        int count = elementManager.current().getCount();
        for (int i = 0; i < count; i++) {
            elementManager.current().getElement(i).getState().setFocused(false);
            elementManager.current().getElement(i).hideView();
        }
        if (currentElement != null && currentElement.getType() == 400003) {
            elementManager.current().removeElement(currentElement);
        }
        this.currentElement = null;
        this.selectedElements = null;
        if (ensureMediaPlayer() != null) {
            ensureMediaPlayer().hideAll(false);
        }
        if (ensureVvTagView() != null) {
            ensureVvTagView().hideAll(false);
        }
        if (ensureWidgetView() != null) {
            ensureWidgetView().hideAll(false);
        }
        invalidateCanvas();
    }

    /**
     * Return width of canvas.
     *
     * @return width of canvas
     */
    public int getCanvasWidth() {
        return config.getCanvasContainerWidth();
    }

    public void setPenColorIndex(int penColorIndex) {
        config.setPenColorIndex(actionType, penColorIndex);
    }

    /**
     * Jump to previous page.
     */
    public void previousPage() {
        // For loaded ANIMPDF or ONLINEPDF documents this steps the document animation back and
        // follows to the board page of the one-based index reported.
        if (pagesLoaded) {
            Type type = pageManager.getType();
            if (type == Type.ANIMPDF || type == Type.ONLINEPDF) {
                // JS动画类型的页面
                pageManager.preStep(new OnJsCompleteListener() {
                    @Override
                    public void onJsComplete(int index) {
                        int pageIndex = index - 1;
                        if (pageIndex != elementManager.currentIndex()) {
                            turnToPage(pageIndex);
                        }
                    }
                });
                return;
            }
        }
        // Does nothing on the first page.
        if (elementManager.currentIndex() <= 0) {
            return;
        }
        clearPageState();
        elementManager.previous();
        if (pagesLoaded) {
            try {
                pageManager.gotoPage(elementManager.current().getVersion());
                pageManager.transform(elementManager.current().getMatrix(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        redrawElements();
        if (ensureMediaPlayer() != null) {
            ensureMediaPlayer().show(elementManager.currentIndex(), elementManager.current().getMp4Players(), elementManager.current().getMp3Players());
        }
        if (ensureVvTagView() != null) {
            ensureVvTagView().show(elementManager.currentIndex(), elementManager.current().getVvViewList());
        }
        if (ensureWidgetView() != null) {
            ensureWidgetView().show(elementManager.currentIndex(), elementManager.current().getWidgets());
        }
        invalidateCanvas();
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
    }

    /**
     * Return main canvas view.
     *
     * @return main canvas view
     */
    public CanvasView getCanvasView() {
        return canvasView;
    }

    /**
     * Set screen's height.
     *
     * @param height height of screen
     */
    public void setScreenHeight(int height) {
        config.setScreenHeight(height);
    }

    /**
     * Step the current page backward and redraw it.
     */
    public void preStep() {
        // Steps the page back in its element history and rebuilds the buffer.
        elementManager.current().moveBackward();
        redrawElements();
        invalidateCanvas();
        sendActionMessage(Constants.MSG_ACTIONCOUNT_CHANGE, actionType);
    }

    /**
     * Return current canvas ratio.
     *
     * @return current canvas ratio
     */
    public int getCurrentCanvasAspectRatio() {
        return config.getCurrentCanvasAspectRatio();
    }

    /**
     * Set screen's width.
     *
     * @param width width of screen
     */
    public void setScreenWidth(int width) {
        config.setScreenWidth(width);
    }

    /**
     * Create default project data.
     *
     * @return project data
     */
    public String projectToJson() throws Exception {
        return ProjectExporter.getInstance().createDefaultProject();
    }

    /**
     * Return finger's cursor resource id.
     *
     * @return finger's cursor resource id
     */
    public int getCursorImageResourceId() {
        // 0 when no cursor view is bound.
        if (cursorView != null) {
            return cursorView.getImageResourceId();
        }
        return 0;
    }

    /**
     * Return total count of elements of the specified type on all pages.
     *
     * @param actionType element type
     * @return count of elements
     */
    public int getTotalActionSize(int actionType) {
        // Sums the per-page count for one type over all pages; 0 when there are none.
        int result = 0;
        if (elementManager == null || elementManager.size() == 0) {
            return result;
        }
        for (PageManager pageManager : elementManager.getPages()) {
            result += pageManager.getHistoryEntry(actionType);
        }
        return result;
    }

    /**
     * Reset page's elements.
     */
    public void reset() {
        // Returns the board to an empty first page. The action type is loaded from config before
        // setCursorType and setCurActionType, so the cursor matches it. clearElements empties the
        // pages, nextPage adds the first one, and the canvas ratio is reapplied while pagesLoaded
        // is false so it is not skipped.
        timestamp = 0L;
        currentPageId = null;
        pageTitle = null;
        setBackgroundColor(-1);
        pagesLoaded = false;
        pageManager.release();
        actionType = this.config.getActionType();
        setCursorType(getCursorType());
        setCurActionType(actionType);
        clearElements();
        nextPage();
        setCanvasAspectRatio(config.getCanvasAspectRatio(), false);
        prepareDrawBuffer();
        hideColorPicker();
        applyOneWayMovement();
        // Needs the camera view from init, unlike the camera methods that check for null.
        cameraView.close();
    }

    /**
     * Jump to specified page.
     *
     * @param index page's number
     */
    public void turnToPage(int index) {
        // Holds pageLock for the whole switch. Turning to the page already shown returns without
        // redrawing.
        pageLock.lock();
        if (elementManager.currentIndex() == index) {
            pageLock.unlock();
            return;
        }
        // The old page is cleared before the new one is selected, so its views are hidden under
        // its own state.
        clearPageState();
        elementManager.select(index);
        if (pagesLoaded) {
            try {
                // With a document, the view moves to the page's recorded document index and
                // applies the page's matrix.
                pageManager.gotoPage(elementManager.get(index).getVersion());
                pageManager.transform(elementManager.get(index).getMatrix(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        redrawElements();
        if (ensureMediaPlayer() != null) {
            ensureMediaPlayer().show(index, elementManager.get(index).getMp4Players(), elementManager.get(index).getMp3Players());
        }
        if (ensureVvTagView() != null) {
            ensureVvTagView().show(elementManager.currentIndex(), elementManager.current().getVvViewList());
        }
        if (ensureWidgetView() != null) {
            ensureWidgetView().show(elementManager.currentIndex(), elementManager.current().getWidgets());
        }
        invalidateCanvas();
        sendActionMessage(Constants.MSG_PAGE_CHANGE, elementManager.currentIndex());
        pageLock.unlock();
    }

    /**
     * Return true if pointer moves up.
     *
     * @return true if pointer moves up
     */
    public boolean getCursorMoveup() {
        return config.getCursorMoveup();
    }

    /**
     * Re-apply the canvas aspect ratio.
     */
    public void onContainerSizeChanged() {
        // Resizes the document view when one is loaded, then has Wkb reapply its current canvas
        // ratio without storing it globally.
        if (pagesLoaded) resizePageView();
        Wkb.setCanvasAspectratio(Wkb.getCanvasAspectratio(), false);
    }

    /**
     * Return finger's cursor type.
     *
     * @return finger's cursor type
     */
    public int getCursorType() {
        return config.getCursorType();
    }

    /**
     * Invert transform matrix of current page.
     */
    public void restitute() {
        // Replaces the page matrix with its inverse and applies that inverse to the document view
        // and overlays: a matrix scaling by 2 becomes one scaling by 0.5.
        Matrix matrix = elementManager.current().getMatrix();
        Matrix invMat = new Matrix();
        matrix.invert(invMat);
        elementManager.current().setMatrix(invMat);
        if (pagesLoaded) pageManager.transform(invMat, false);
        ensureMediaPlayer().translate(invMat);
        ensureVvTagView().translate(invMat);
        ensureWidgetView().translate(invMat);
        redrawElements();
        invalidateCanvas();
        sendActionMessage(Constants.MSG_PAGE_SCALE, actionType);
    }

    /**
     * Return display's height.
     *
     * @return display's height
     */
    public int getDisplayHeight() {
        return config.getDisplayHeight();
    }

    /**
     * Resume camera preview.
     */
    public void resumePreview() {
        if (cameraView == null) return;
        cameraView.resumeDecoder();
    }

    /**
     * Return display's width.
     *
     * @return display's width
     */
    public int getDisplayWidth() {
        return config.getDisplayWidth();
    }

    public void resumeVideo() {
    }

    /**
     * Return type of last line.
     *
     * @return type of last line
     */
    public int getPenActionType() {
        return config.getLastLineType();
    }

    /**
     * Show the pointer.
     */
    public void showPointer() {
        if (pointerView == null) return;
        pointerView.show();
    }

    /**
     * Return matrix of current canvas.
     *
     * @return transform matrix of current canvas
     */
    public Matrix getMatrix() {
        return elementManager.current().getMatrix();
    }

    /**
     * Return total count of elements.
     *
     * @return total count of elements
     */
    public int getTotalActionSize() {
        // Counts every element on every page; 0 when there are no pages.
        int result = 0;
        if (elementManager == null || elementManager.size() == 0) {
            return result;
        }
        for (PageManager pageManager : elementManager.getPages()) {
            result += pageManager.getCount();
        }
        return result;
    }

}
