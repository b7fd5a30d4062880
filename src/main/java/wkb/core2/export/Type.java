package wkb.core2.export;

/**
 * getPdfPath reads the path from getPdfFile() only for IMAGEPDF.
 */
public enum Type {
	// 以图片形式显示
	IMAGEPDF,
	// 动画形式显示
	ANIMPDF,
	// 在线文档
	ONLINEPDF;

}
