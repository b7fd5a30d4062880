/*
 * Defines the int codes that identify each tool and action kind, grouped by leading digits. 1xxxxx
 * covers pen strokes, 2xxxxx shapes, 3xxxxx placed objects, 4xxxxx selection and moving, 5xxxxx
 * undo and redo, 6xxxxx marks, and 9xxxxx erasing and color picking. Every value is distinct. The
 * codes are written as the action-type of saved actions and appended to per-type preference keys.
 */
package wkb.core.export;

/**
 * 画笔类型
 *
 */
public class ActionType {
    public static final int WORD = 100001;
    public static final int LINE = 100002;   //直线
    public static final int DOTTED_LINE = 100003; //虚线
    public static final int PEN_LINE = 100004; //划线，在路径上绘制
    public static final int MARK_LINE = 100005; //记号笔
    public static final int STRAIGHT = 200001;  //直线
    public static final int DOTTED_STRAIGHT = 200002;  //虚线
    public static final int ELLIPSE = 200003;    //椭圆
    public static final int RECTANGLE = 200004; //矩形
    public static final int POLYGON = 200005; //多边形
    public static final int ARROW = 200006;  //箭头
    public static final int STAR = 200007;  //五角星
    public static final int BUBBLE = 200008; //气泡
    public static final int CURVE = 200009; //曲线
    public static final int AXIS = 200010; //坐标系
    public static final int ISOSCELES_TRIANGLE = 200011; //等腰
    public static final int REGULAR_TRIANGLE = 200012;//等边
    public static final int SQUARE = 200013;//正方形
    public static final int CIRCLE_ = 200014;//圆
    public static final int ANGLE = 200015;//角
    public static final int PARABOLA = 200016;//抛物线
    public static final int CUBE = 200017;//立方体
    public static final int RAINBOW = 200018;//彩虹
    public static final int RHOMBUS = 200019;//菱形
    public static final int RIGHT_TRIANGLE = 200020;//直角三角形
    public static final int ISOSCELES_RIGHT_TRIANGLE = 200021;//等腰直角三角形
    public static final int CYLINDER = 200022;//圆柱体
    public static final int CONE = 200023;//圆锥
    public static final int SMART_PEN = 200024;//智能笔型
    public static final int IMAGE = 300001;  //图片
    public static final int PPT = 300002;  //文档
    /**
     * For example, Config stores the TEXT pen color under the key PEN_COLOR300003.
     */
    public static final int TEXT = 300003;  //文本
    public static final int ERASER = 900001;  //橡皮擦
    public static final int CLEAN_ALL = 900002;//清除笔迹
    public static final int COLOR_PICKER = 900003;//颜色吸管
    public static final int UNDO = 500001;//撤销
    public static final int REDO = 500002;//重做
    public static final int MARK = 600001;//标记
    public static final int SELECTION = 400002;//单选
    public static final int MOVE = 400001; // 移动
    public static final int MULTI_SELECTION = 400003; // 多选
    public static final int CROP = 400004; // 裁剪
    /**
     * These four codes have seven digits, so PAGE is 3000001 and is easy to misread as IMAGE's
     * 300001.
     */
    public static final int PAGE = 3000001; //课件页码
    public static final int CURSOR = 3000002; //光标
    public static final int GLOBAL_ZOOM = 3000003; //白板整体缩放
    public static final int GLOBAL_MOVE = 3000004; //白板整体移动
    /**
     * LIVING and LIVING_STOP sit at 991000 and 991009, apart from the erasing group's values
     * 900001 to 900003.
     */
    public static final int LIVING = 991000;
    public static final int LIVING_STOP = 991009;
    public static final int SCREEN_RATIO = 1010001;
}
