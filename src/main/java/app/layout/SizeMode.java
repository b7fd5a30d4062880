package app.layout;

/**
 * 宽高模式
 */
public enum SizeMode {
    WRAP,       //随内容变宽变化
    MIN_WIDTH   //最小宽高模式
}
