/*
 * Exposes the whiteboard as one static facade in which most methods forward to
 * BoardController.getInstance() or ViewHost.INSTANCE and return the result unchanged. init
 * attaches the views and caches the view size, bind records the board ID it hands to ViewHost, and
 * unbind releases that board's controller instance and ViewHost configuration. A few methods add
 * logic of their own: the pen-colour setters may switch the action type back to the stored pen
 * type, setCurActionType decides whether to store a pen type too, the screen-size getters prefer
 * init's cached values, and drawPage maps a one-based page number to a list position.
 */
package wkb.core2.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import app.ViewHost;
import app.core.BoardController;
import app.core.PageManager;

import net.calritix.mp3player.MP3Info;
import net.calritix.mp3player.MP3PlayerParams;
import net.calritix.mp3player.UIMP3Player;
import net.calritix.mp4player.MP4PlayerParams;
import net.calritix.vvview.TagListener;
import net.calritix.vvview.TagData;

import org.json.JSONException;

import wkb.core2.listener.OnContinuousClickListener;
import wkb.core2.view.SuperMediaPlayer;

/**
 * 交互式教学大白板的接口类，包含了使用交互式教学大白板的所需的所有接口 初始化书写板需调用
 * {@link Wkb#init(Context, ViewGroup, int,int, int, int, int, int, Handler)}
 * 初始化完成后，要使用大白板就得调用{@link Wkb#bind(String)}实例化大白板，需传入一个唯一实例ID
 * 使用完成后调用{@link Wkb#unbind(String)}解除绑定，用于释放大白板的资源
 */
public class Wkb {

	/**
	 * Cached from init's view width and height; zero means no cached value, and getScreenWidth and
	 * getScreenHeight then ask the controller instead. setScreenWidth, setScreenHeight and resize
	 * never update these fields, so once init stores nonzero values they stay in effect.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Written only by bind and read by current. unbind leaves it untouched, so current still
	 * returns the last bound ID after that board is released, and null before any bind.
	 */
	private static String instanceId;

	// 当前操作类型不属于下列图形类型时视为线条类型
	private static boolean isLineType() {
		// Reads the current action type and returns false only when it equals one of the eight
		// codes below; every other value, including codes not listed here, counts as a line type.
		// Both setPenColor overloads call this to decide whether the action type must be reset
		// before the colour is applied.
		int type = getCurActionType();
		return type != 900001
				&& type != 3000002
				&& type != 400002
				&& type != 400003
				&& type != 3000004
				&& type != 300001
				&& type != 300003
				&& type != 400004;
	}

	/**
	 * 初始化书写板，设置书写板属性
	 *
	 *
	 * @param context         上下文
	 * @param baseLayout      书写板的容器界面
	 * @param ImageViewWidth  交互式教学View的宽度
	 * @param ImageViewHeight 交互式教学View的高度
	 * @param canvasWidth     交互式教学界面中画布的宽度
	 * @param canvasHeight    交互式教学界面中画布的高度
	 * @param leftMargin      交互式教学界面中画布起始位置距离view 的左侧距离
	 * @param topMargin       交互式教学界面中画布起始位置距离view 的顶部距离
	 * @param handler         使用交互式教学大白板的组件的消息处理句柄
	 *
	 */
	public static void init(Context context, ViewGroup baseLayout,
							int ImageViewWidth, int ImageViewHeight, int canvasWidth,
							int canvasHeight, int leftMargin, int topMargin, Handler handler) {
		// Stored before the views are attached so the screen-size getters return these values from
		// now on; passing zero here restores their fallback to the controller.
		screenWidth = ImageViewWidth;
		screenHeight = ImageViewHeight;
		// All layout arguments and the handler go to ViewHost unchanged; only the width and height
		// are kept in this class.
		ViewHost.INSTANCE.attachViews(context, baseLayout, ImageViewWidth, ImageViewHeight, canvasWidth, canvasHeight, leftMargin, topMargin, handler);
	}


	/**
	 * @return 背景图片资源
	 */
	public static int getBackgroundResoure() {
		return BoardController.getInstance().getBackgroundResource();
	}
	/**
	 * 设置背景图片资源
	 *
	 * @param rid
	 *            图片资源id
	 */
	public static void setBackgroundRes(int rid) {
		BoardController.getInstance().setBackgroundRes(rid);
	}

	/**
	 * @return 背景颜色
	 */
	public static int getBackgroundColor() {
		return BoardController.getInstance().getBackgroundColor();
	}
	/**
	 * 设置背景颜色
	 *
	 * @param color
	 *            颜色参数
	 */
	public static void setBackgroundColor(int color) {
		BoardController.getInstance().setBackgroundColor(color);
	}

    /**
     * 绑定当前大白板实例
     *
     * @param target
     *            大白板实例ID
     */
    public static void bind(String target) {
        // The ID is recorded before ViewHost binds it, so current reports the target even if
        // ViewHost.bind throws.
        instanceId = target;
        ViewHost.INSTANCE.bind(target);
    }

	/**
	 * @return 已绑定的大白板实例ID
	 */
	public static String current() {
		return instanceId;
	}

    /**
     * 解除与大白板实例的绑定
     *
     * @param target
     *            大白板实例ID
     */
    public static void unbind(String target) {
        // The controller instance for the target is released before its ViewHost configuration is
        // destroyed; neither call clears instanceId.
        BoardController.releaseInstance(target);
        ViewHost.INSTANCE.destroyConfig(target);
    }

    /**
     * 重新设置白板尺寸
     *
     * @param w 宽度
     * @param h 高度
     */
    public static void resize(int w, int h) {
        // Changes the ViewHost container size only; the cached screenWidth and screenHeight keep
        // the values from init.
        ViewHost.INSTANCE.setContainerSize(w, h);
    }

    /**
     * 重置书写板
     */
    public static void reset() {
        BoardController.getInstance().reset();
    }

    public static void restitute() {
        BoardController.getInstance().restitute();
    }

	/**
	 * 获取当前书写画笔的颜色
	 *
	 * @return 画笔颜色
	 */
	public static int getPenColor() {
		return BoardController.getInstance().getPenColor();
	}
	public static int[] getPenColor3() {
		return BoardController.getInstance().getPenColor3();
	}
	/**
	 * 获取当前书写画笔颜色的索引
	 *
	 * @return 画笔颜色索引
	 */
	public static int getPenColorIndex() {
		return BoardController.getInstance().getPenColorIndex();
	}

	/**
	 * 设置当前书写画笔的颜色
	 *
	 * @param color
	 *            笔颜色
	 */
	public static void setPenColor(int color) {
		// When the current action is one of isLineType's listed codes, the current action type is
		// set back to the controller's pen action type before the colour changes. setCurActionType
		// stores a pen type for every value below 300001, so after setCurActionType(300000) and
		// then setCurActionType(300001), this call makes current the pen type that the 300000 call
		// passed to the controller.
		if (!isLineType()) {
			int y = BoardController.getInstance().getPenActionType();
			BoardController.getInstance().setCurActionType(y);
		}
		BoardController.getInstance().setPenColorValue(color);
	}
	/**
	 * 设置画笔颜色及其索引
	 *
	 * @param index
	 * @param color
	 */
	public static void setPenColor(int index,int color) {
		if (!isLineType()) {
			int y = BoardController.getInstance().getPenActionType();
			BoardController.getInstance().setCurActionType(y);
		}
		// Same action-type reset as the one-argument overload, but the colour is handed to the
		// controller together with its index rather than through setPenColorValue.
		BoardController.getInstance().setPenColor(index,color);
	}

	public static void setPenColorIndex(int index) {
		BoardController.getInstance().setPenColorIndex(index);
	}

	/**
	 * 获取当前书写画笔的画笔宽度
	 *
	 * @return 画笔宽度
	 */
	public static float getPenWidth() {
		return BoardController.getInstance().getPenWidth();
	}

	/**
	 * 设置画笔宽度
	 *
	 * @param width
	 *            画笔宽度
	 */
	public static void setPenWidth(float width) {
		BoardController.getInstance().setPenWidth(width);
	}

    /**
     * 清除当前页
     */
    public static void clearCurPage() {
        BoardController.getInstance().clearPage(false);
    }

	/**
	 * 清除当前页的笔迹
	 */
	public static void clearCurPageLines() {
		BoardController.getInstance().clearPageLines(false);
	}

	/**
	 * 开启预览模式
	 */
	public static void resumePreview() {
		BoardController.getInstance().resumePreview();
	}

	/**
	 * 暂停预览模式
	 */
	public static void pausePreview() {
		BoardController.getInstance().pausePreview();
	}

	/**
	 * 关闭绘图缓存
	 */
	public static void closeDrawingCache() {

		BoardController.getInstance().disableDrawingCache();
	}

	/**
	 * 开启绘图缓存
	 *
	 * @return 缓存图片
	 */
	public static Bitmap openDrawingCache() {
		// Returns the bitmap the controller produces on opening the cache; closeDrawingCache turns
		// it off again through disableDrawingCache.
		return BoardController.getInstance().openDrawingCache();
	}

	/**
	 * 获取当前页的操作历史
	 *
	 * @return 操作步骤数
	 */
	public static int getCurActionSize() {
		return BoardController.getInstance().getCurActionSize();
	}
	public static int getCurActionSize(int type) {
		return BoardController.getInstance().getCurActionSize(type);
	}

	/**
	 * 获取所有页的操作历史
	 *
	 * @return 操作步骤数
	 */
	public static int getTotalActionSize() {
		return BoardController.getInstance().getTotalActionSize();
	}
	public static int getTotalActionSize(int type) {
		return BoardController.getInstance().getTotalActionSize(type);
	}

	/**
	 * 上一步撤销
	 */
	public static void preStep() {
		BoardController.getInstance().preStep();
	}

	/**
	 * 下一步
	 */
	public static void nextStep() {
		BoardController.getInstance().nextStep();
	}

	/**
	 * 书写时是否持续显示指针
	 *
	 * @return true 持续显示 false 不持续显示
	 */
	public static boolean getShowPointerForeverWhenWriting() {
		return BoardController.getInstance().getShowPointerForeverWhenWriting();
	}

	/**
	 * 书写时是否显示指针
	 *
	 * @return true 显示 false 隐藏
	 */
	public static boolean getShowPointerWhenWriting() {
		return BoardController.getInstance().getShowPointerWhenWriting();
	}

	/**
	 * 是否允许书写时多点触控
	 *
	 * @return true 是，false 否
	 */
	public static boolean getMultiTouchWhenWriting() {
		return BoardController.getInstance().getMultiTouchWhenWriting();
	}

	/**
	 * 获取当前操作类型
	 *
	 * @return 操作类型
	 */
	public static int getCurActionType() {
		// isLineType reads the action type through this method, and setShapeDotted reads the same
		// controller getActionType directly.
		return BoardController.getInstance().getActionType();
	}

	/**
	 * 设置书写时是否持续显示指针
	 *
	 * @param show
	 */
	public static void setShowPointerForeverWhenWriting(boolean show, boolean isStuMode) {
		BoardController.getInstance().setShowPointerForeverWhenWriting(show, isStuMode);
	}

	/**
	 * 设置书写时是否显示指针
	 *
	 * @param show
	 */
	public static void setShowPointerWhenWriting(boolean show, boolean isStuMode) {
		BoardController.getInstance().setShowPointerWhenWriting(show, isStuMode);
	}

	/**
	 * 设置书写时是否可多点触控
	 *
	 * @param multitouch
	 *            true 可以，false 不可以
	 */
	public static void setMultiTouchWhenWriting(boolean multitouch) {
		BoardController.getInstance().setMultiTouchWhenWriting(multitouch);
	}

	/**
	 * 设置书写时是否忽略LongPress事件
	 *
	 * @param ignore
	 */
	public static void ignoreLongPress(boolean ignore) {
		BoardController.getInstance().setIgnoreLongPress(ignore);

	}

	/**
	 * 设置当前操作类型
	 *
	 * @param writingmode
	 *            操作类型
	 */
	public static void setCurActionType(int writingmode) {
		// Values below 300001 also become the controller's pen action type, which the setPenColor
		// methods later restore; 300001 and above change only the current action. For example 5
		// updates both, while 300003 leaves the pen type at its previous value.
		if (writingmode < 300001) {
			BoardController.getInstance().setPenActionType(writingmode);
		}
			// Runs for every value, whichever way the test above went.
			BoardController.getInstance().setCurActionType(writingmode);
	}

	/**
	 * 设置对象是否可编辑
	 * @param flag
	 */
	public static void setObjectEditable(int objectId,boolean flag) {
		BoardController.getInstance().setObjectEditable(objectId, flag);
	}

    /**
     * 检查项目是否存在
     *
     * @param oid
     * @return
     */
    public static boolean checkProject(String oid) {
        return BoardController.getInstance().checkProject(oid);
    }

    public static void forceCanvasAspectratio(int canvasAspectratio) {
        BoardController.getInstance().forceCanvasAspectRatio(canvasAspectratio);
    }

    public static void setCurrentCanvasAspectRatio(int curFix) {
        BoardController.getInstance().setCurrentCanvasAspectRatio(curFix);
    }

    public static int getCurrentCanvasAspectRatio() {
        return BoardController.getInstance().getCurrentCanvasAspectRatio();
    }

    /*************************************
     * PPT 相关
     *********************************/

    /**
     * 初始化在线PPT
     */
    public static void initOnlinePPT(int total, int type, int index, boolean cacheDoc) {
        // The fifth controller argument is fixed at 0, so callers of this method cannot choose it.
        BoardController.getInstance().initOnlinePPT(total, type, index, cacheDoc, 0);
    }

    /**
     * PPT跳转到指定页
     *
     * @param index
     *            PPT页码
     */
    public static void pptTrun2page(int index) {
        // Uses the controller's PPT page turn, separate from the turnToPage that trun2Page calls.
        BoardController.getInstance().pptTurnToPage(index);
    }

    /**
     * 加载PDF文件
     */
    public static void importPdf(File file, boolean asnager) throws FileNotFoundException {
		// The flag named asnager is passed in the same position as async in the overload below.
		BoardController.getInstance().importPdf(file, asnager);
    }

	/**
	 * 加载PDF文件，并指定页码
	 */
	public static void importPdf(File file, boolean async, int page) throws FileNotFoundException {
		BoardController.getInstance().importPdf(file, async, page);
	}

	/**
	 * 执行插入页面 需要确定插入在当前页的前面还是后面
	 *
	 * @param pos
	 */
	public static boolean insertPage(int pos, boolean frontWithCurrentPage) {
		return BoardController.getInstance().insertPage(pos, frontWithCurrentPage);
	}

	/**
	 * 执行删除页面
	 */
	public static void deleteCurPage() {
		BoardController.getInstance().deleteCurrentPage();
	}

	public static void deletePage(int idx) {
		BoardController.getInstance().deletePage(idx);
	}

	public static void swapPages(int from, int to) {
		BoardController.getInstance().swapPages(from, to);
	}

	/**
	 * This count is the upper bound drawPage checks its one-based index against.
	 */
	public static int getTotalPages() {
		return BoardController.getInstance().getPageCount();
	}

    /**
     * 判断当前项目是否为PDF模式
     *
     * @return
     */
    public static boolean isPdfModel() {
        return BoardController.getInstance().isPdfMode();
    }

    /**
     * 获取PDF的路径
     */
    public static String getPdfPath() {
        // getPdfType is read again for the second test. ANIMPDF and ONLINEPDF both return the
        // controller's stored path; any other result, IMAGEPDF or null, takes the path of
        // getPdfFile(), so that branch needs a non-null file or it throws NullPointerException.
        if (getPdfType() == Type.ANIMPDF) {
            return BoardController.getInstance().getPdfPath();
        } else if (getPdfType() == Type.ONLINEPDF) {
            return BoardController.getInstance().getPdfPath();
        } else {
            return BoardController.getInstance().getPdfFile().getPath();
        }
    }


    /**
     * PDF静态页面、ANIM运动页面、ONLINEPDF在线PDF
     *
     * @return PDF类型
     */
    public static Type getPdfType() {
        return BoardController.getInstance().getPdfType();
    }

    /**
     * getPdfPath takes this file's path for every type other than ANIMPDF and ONLINEPDF.
     */
    public static File getPdfFile() {
        return BoardController.getInstance().getPdfFile();
    }

    public static float getPageLeftMargin() {
        return BoardController.getInstance().getPageLeftMargin();
    }

    public static float getPageTopMargin() {
        return BoardController.getInstance().getPageTopMargin();
    }

    public static float getPageScale() {
        return BoardController.getInstance().getPageScale();
    }

    public static int getBaseContainerHeight() {
        return BoardController.getInstance().getBaseContainerHeight();
    }

    public static int getBaseContainerWidth() {
        return BoardController.getInstance().getBaseContainerWidth();
    }

    public static int getCanvasContainerHeight() {
        return BoardController.getInstance().getCanvasHeight();
    }

    public static int getCanvasContainerWidth() {
        return BoardController.getInstance().getCanvasWidth();
    }

    /**
     * 以IMAGEVIEWRENDER视图类型显示摄像头
     *
     * @param range
     * @param fix
     * @param sync
     */
    public static void showCamera(boolean range, boolean fix, int sync) throws Exception {
        // Fixes the view type to "IMAGEVIEWRENDER" and passes range in the options position of the
        // controller's showCamera.
        BoardController.getInstance().showCamera("IMAGEVIEWRENDER", range, fix, sync);
    }

    public static void setCanvasAspectratio(int canvasAspectratio, boolean fix) {
        // Unlike forceCanvasAspectratio and setCurrentCanvasAspectRatio, this setter also passes
        // the fix flag; getCanvasAspectratio reads back through getCanvasAspectRatio, separate
        // from getCurrentCanvasAspectRatio.
        BoardController.getInstance().setCanvasAspectRatio(canvasAspectratio, fix);
    }

    public static int getCanvasAspectratio() {
        return BoardController.getInstance().getCanvasAspectRatio();
    }


    /*********************************** for camera imp *******************************************/

    /**
     * 显示摄像头
     *
     * @param viewType 视图类型
     * @param options
     * @param fix
     * @param sync
     */
    public static void showCamera(String viewType, boolean options, boolean fix, int sync) throws Exception {
        BoardController.getInstance().showCamera(viewType, options, fix, sync);
    }


    /**
     * 显示摄像头，并附带标签
     *
     * @param viewType
     * @param options
     * @param fix
     * @param sync
     * @param tag
     * @throws Exception
     */
    public static void showCamera(String viewType, boolean options, boolean fix, int sync, String tag) throws Exception {
        // Same as the four-argument form, with the tag string passed through as a fifth argument.
        BoardController.getInstance().showCamera(viewType, options, fix, sync, tag);
    }

	/**
	 * 隐藏摄像头
	 */
	public static void hideCamera() {
		BoardController.getInstance().hideCamera();
	}

	/**
	 * 光标是否上移
	 *
	 * @return true 上移
	 */
	public static boolean getCursorMoveup() {
		return BoardController.getInstance().getCursorMoveup();
	}

	/**
	 * 设置光标是否上移
	 *
	 * @param moveup
	 *            true 上移
	 */
	public static void setCursorMoveup(boolean moveup) {
	    BoardController.getInstance().setCursorMoveup(moveup);
	}


	/**
	 * 是否为前置摄像头
	 *
	 * @return true 前置摄像头
	 */
	public static boolean isFrontCamera() {
		return BoardController.getInstance().isFrontCamera();
	}

	/**
	 * 隐藏指针
	 */
	public static void hidePointer() {
		BoardController.getInstance().hidePointer();
	}

	/**
	 * 显示指针
	 */
	public static void showPointer() {
		BoardController.getInstance().showPointer();
	}

	/**
	 * 设置手写笔模式
	 *
	 * @param stylusmode
	 *            是否开启手写笔模式
	 */
	public static void stylusMode(boolean stylusmode) {
		BoardController.getInstance().setStylusMode(stylusmode);
    }

    /********************************************************************************
     ******* 扩展函数 ********
     *******************************************************************************/

    /**
     * 下一页
     */
    public static void nextPage() {
        BoardController.getInstance().nextPage();
    }

    /**
     * 上一页
     */
    public static void prePage() {
        BoardController.getInstance().previousPage();
    }

    /**
     * 跳转到某一页
     *
     * @param index
     */
    public static void trun2Page(int index) {
        BoardController.getInstance().turnToPage(index);
    }

	/**
	 * 此方法当前不执行任何操作
	 */
	public static void synchronousScaling(boolean enable){
	}

	/************************************** 辅助功能 ***********************************************/

	public static boolean importProject(ProjectBean projectBean){
		return BoardController.getInstance().importProject(projectBean);
	}

	public static boolean saveProject(ProjectBean projectBean){
		return false;
	}

    public static String project2Json() throws Exception {
        return BoardController.getInstance().projectToJson();
    }

    public static String importProject2(ProjectBean projectBean) {
        return BoardController.getInstance().importProject2(projectBean);
    }

    public static String saveProject2(ProjectBean projectBean) throws Exception {
        return BoardController.getInstance().saveProject2(projectBean);
    }

    public static String getGUID() {
        // Returns the controller's current page ID, while setGUID below hands its value to the
        // controller's setGUID.
        return BoardController.getInstance().getCurrentPageId();
    }

    public static void setGUID(String guid) {
        BoardController.getInstance().setGUID(guid);
    }

    public static void setCursorType(int cursorType) {
        BoardController.getInstance().setCursorType(cursorType);
    }

    public static Bitmap getThumb(int index) {
        return BoardController.getInstance().getThumb(index);
    }

    public static void setVVTagListener(final TagListener listener) {
        BoardController.getInstance().setVVTagListener(listener);
    }

    public static int getCursorType() {
        return BoardController.getInstance().getCursorType();
    }

    public static int getCursorImageResourceId() {
        return BoardController.getInstance().getCursorImageResourceId();
    }

    public static int importWidget(String url) {
        return BoardController.getInstance().importWidget(url);
    }

    public static int importVideo(String path, boolean loop, boolean audio) {
        return BoardController.getInstance().importVideo(path, loop, audio);
    }

    public static void rotatable(boolean rotatable) {
        BoardController.getInstance().setRotatable(rotatable);
    }

    public static void scalable(boolean scalable) {
        BoardController.getInstance().setScalable(scalable);
    }

    public static void transform(boolean adjust, boolean rotatable, boolean isTransform) {
        // The rotatable flag here goes to transform together with adjust and isTransform, apart
        // from the setter that rotatable calls.
        BoardController.getInstance().transform(adjust, rotatable, isTransform);
    }

    public static void moveToBalnk(float x, float y) {
        BoardController.getInstance().moveToBlank(x, y);
    }

    public static void cancelSelection() {
        BoardController.getInstance().cancelSelection();
    }

    public static void setPPTStateListener(ReadyStateChangeListener oidReadyStateChangeListener) {
        BoardController.getInstance().setPPTStateListener(oidReadyStateChangeListener);
    }

    /**
     * The timeout is handled as a String in both directions and passed through unchanged.
     */
    public static String getTempActionTiomeout() {
        return BoardController.getInstance().getTempActionTimeout();
    }

    public static String getProjectName() {
        // Reads the controller's page title, while setProjectName writes through the controller's
        // setProjectName.
        return BoardController.getInstance().getPageTitle();
    }

    public static long getProjectId() {
        return BoardController.getInstance().getProjectId();
    }

    public static void setTempActionTiomeout(String oid) {
        BoardController.getInstance().setTempActionTimeout(oid);
    }

    public static void setProjectName(String projectName) {
        BoardController.getInstance().setProjectName(projectName);
    }

    public static void setProjectId(long projectId) {
        BoardController.getInstance().setProjectId(projectId);
    }

    public static int getPageIndex() {
        // The same index getScale uses to pick the current page from the page list.
        return BoardController.getInstance().getPageIndex();
    }

    public static void setBackgroundBitmap(Bitmap initBackground, boolean resetPages) {
        // The one-argument overload below calls the controller without the resetPages flag.
        BoardController.getInstance().setBackgroundBitmap(initBackground, resetPages);
    }

    public static UIMP3Player getUIMP3Player() {
        // Returns the same controller MP3 player whose index-1 output buffer Recorder.start
        // registers as an audio channel.
        return BoardController.getInstance().getMp3Player();
    }

    public static boolean getShapeFill() {
        return BoardController.getInstance().getShapeFill();
    }

    public static void setShapeDotted(boolean isdotted) {
        // Goes to the ViewHost configuration rather than the controller, and keys the dotted
        // setting by the action type current at the moment of the call.
        ViewHost.INSTANCE.getConfig().setShapeDotted(BoardController.getInstance().getActionType(), isdotted);
    }

    public static int getScreenHeight() {
        // A nonzero value cached by init wins over the controller: after init with a view height
        // of 1080 this returns 1080 even if setScreenHeight(720) was called later; only when the
        // cache is zero is the controller asked.
        if(Wkb.screenHeight != 0) {
            return Wkb.screenHeight;
        } else {
            return BoardController.getInstance().getScreenHeight();
        }
    }

    public static int getActionIndex() {
        return BoardController.getInstance().getActionIndex();
    }

    public static float getScale() {
        // The page index is used directly as the position in the page list, so it is zero-based
        // here, unlike the one-based number drawPage takes; an index outside the list makes get
        // throw IndexOutOfBoundsException.
        int currentNum = BoardController.getInstance().getPageIndex();
        PageManager pm = BoardController.getInstance().getPages().get(currentNum);
        return pm.getScale();
    }

    public static void setBackgroundBitmap(Bitmap initBackground) {
        BoardController.getInstance().setBackgroundBitmap(initBackground);
    }

    public static SuperMediaPlayer getSuperMP4Player() {
        // This media player's index-1 output byte buffer is the second audio channel that
        // Recorder.start registers.
        return BoardController.getInstance().getMediaPlayer();
    }

    public static void showMP3Player(List<MP3Info> tracks, boolean loop) {
        BoardController.getInstance().showMP3Player(tracks, loop);
    }

	/**
	 * 设置画布是否可移动
	 */
	public static void movable(boolean movable){
		BoardController.getInstance().setMovable(movable);
	}

	/**
	 * 设置画布是否只能单向移动
	 */
	public static void onewaymovement(boolean onewaymovement){
		BoardController.getInstance().setOneWayMovement(onewaymovement);
	}
    public static List<PageManager> pageList() {
        // Returns what the controller's getPages gives, the same source getScale and drawPage
        // index into.
        return BoardController.getInstance().getPages();
    }

	public static String projectParseJson(String json) throws JSONException {
		// Without a version argument the JSON is parsed with version 702004.
		return projectParseJson(json,702004);
	}

	public static String projectParseJson(String json,int version) throws JSONException {
        return BoardController.getInstance().parseProjectJson(json,version);
	}

	public static void onlyReservedAction(int actionType) {
		BoardController.getInstance().onlyReservedAction(actionType);
	}

    public static View getCanvasBaseContainer() {
        return BoardController.getInstance().getBaseView();
    }

    public static void importPdf(String path, int x, int y, int lineSpace, String text, boolean animation, int direction) {
        BoardController.getInstance().importPdf(path, x, y, lineSpace, text, animation, direction);
    }

    public static void setOnContinuousClickListener(OnContinuousClickListener onContinuousClickListener) {
        BoardController.getInstance().setOnContinuousClickListener(onContinuousClickListener);
    }

    public static boolean cameraVisible() {
        return BoardController.getInstance().isCameraVisible();
    }

    public static void setShapeFill(boolean shapefill) {
        BoardController.getInstance().setShapeFill(shapefill);
    }

	public static int importVideos(int pageIndex, List<MP4PlayerParams> mp4Params, List<MP3PlayerParams> mp3Params) {
		return BoardController.getInstance().importVideos(pageIndex, mp4Params, mp3Params);
	}

    public static void importPdf(long projectId, String text, String name) {
        BoardController.getInstance().importPdf(projectId, text, name);
    }

    public static void onWritingBoardTouchEvent(WritingBoardEvent event) {
        // Hands a caller-built WritingBoardEvent, with its action code, coordinates and pressure,
        // to the controller's onWritingEvent.
        BoardController.getInstance().onWritingEvent(event);
    }

    public static int getDisplayHeight() {
        return BoardController.getInstance().getDisplayHeight();
    }

    public static int getDisplayWidth() {
        return BoardController.getInstance().getDisplayWidth();
    }

    public static void addImage(Uri uri) {
        BoardController.getInstance().addImage(uri);
    }

    public static void addImage(Uri mCapturedImageURI, int maxWidth, int maxHeihgt) {
        BoardController.getInstance().addImage(mCapturedImageURI, maxWidth, maxHeihgt);
    }

    public static void addNetworkImage(String path, int maxWidth, int maxHeihgt, boolean center) {
        BoardController.getInstance().addNetworkImage(path, maxWidth, maxHeihgt, center);
    }

	public static void addImage(final Uri targetUri, int maxWidth, int maxHeihgt,boolean isScreen) {
		BoardController.getInstance().addImage(targetUri, maxWidth, maxHeihgt, isScreen);
	}

    public static void addImage(String path, float x, float y) {
        BoardController.getInstance().addImage(path, x, y);
    }

	/**
	 * 增加图片
	 *
	 * @param originBitmap
	 * @param maxWidth
	 * @param maxHeihgt
	 */
	public static void addImage(Bitmap originBitmap, int maxWidth, int maxHeihgt) {
		BoardController.getInstance().addImage(originBitmap, maxWidth, maxHeihgt);
	}

    public static void addText(int x, int y) {
        // The controller takes float coordinates, so the ints are widened here.
        BoardController.getInstance().addText((float) x, (float) y);
    }

    public static void drawPage(int index, Canvas canvas) {
        // index is one-based and must lie between 1 and the page count; anything outside, such as
        // 0, draws nothing. The pre-decrement turns it into the list position, so with 3 pages
        // index 3 draws getPages().get(2) and index 4 draws nothing.
        if(index >= 1 && index <= BoardController.getInstance().getPageCount()) {
            PageManager pm = BoardController.getInstance().getPages().get(--index);
            pm.drawAll(canvas);
        }
    }

    public static int importVVTags(TagData voteTagData) {
        return BoardController.getInstance().importVVTags(voteTagData);
    }

    public static void vvTagAnimate(String uuid, boolean animation) {
        BoardController.getInstance().vvTagAnimate(uuid, animation);
    }

    public static void moveForward() {
        BoardController.getInstance().moveForward();
    }

    public static void moveBackward() {
        BoardController.getInstance().moveBackward();
    }

    public static void setVVTagsEditable(boolean canEditor) {
        BoardController.getInstance().setVVTagsEditable(canEditor);
    }

    public static void resumeVideo() {
        BoardController.getInstance().resumeVideo();
    }

    public static void setScreenWidth(int screenWidth) {
        // Only the controller's width changes; Wkb.screenWidth keeps init's value, so
        // getScreenWidth returns the new width only if init stored zero.
        BoardController.getInstance().setScreenWidth(screenWidth);
    }

    public static void setScreenHeight(int screenHeight) {
        // As with setScreenWidth, the cached screenHeight is not touched.
        BoardController.getInstance().setScreenHeight(screenHeight);
    }


    public static int getScreenWidth() {
        // Same precedence as getScreenHeight: a nonzero width from init wins, and zero falls back
        // to the controller.
        if (Wkb.screenWidth != 0) {
            return Wkb.screenWidth;
        } else {
            return BoardController.getInstance().getScreenWidth();
        }
    }

}
