/*
 * Mutable holder for a shape's pen colour, widths, paint style, transform matrix and boolean
 * flags, with no logic beyond storing values. Several accessors share one field, and setter and
 * getter names often do not pair up, so go by the field each method touches. For example
 * setEditable changes what isRotatable returns, and setLocked changes what isEditable returns.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;

public class ShapeStyle {

	/**
	 * Read by both getColor and getPenColor and written by setColor and setPenColor.
	 */
	private int penColor;
	private float penWidth;
	/**
	 * Backs getStyle and getPaintStyle and their two setters.
	 */
	private Paint.Style paintStyle;

	/**
	 * Written by setMovable and read by isShadow.
	 */
	private boolean shadow = true;
	/**
	 * Written by setResizable and setShadow and read by isEnabled.
	 */
	private boolean enabled = true;
	/**
	 * Written by setEnabled and read by isOutlined.
	 */
	protected boolean outlined = true;
	private boolean filled;
	/**
	 * Written by setEditable and read by isRotatable and isTransformable.
	 */
	private boolean rotatable = true;
	/**
	 * Written by setScalable and read by isEnabledFlag.
	 */
	private boolean enabledFlag = false;
	/**
	 * Read by isVisible, isValid and isErasable; only setVisible writes it.
	 */
	private boolean visible = true;
	/**
	 * Written by setTemporary, setAutoStop and setRotatable and read by isMovable.
	 */
	private boolean movable = false;
	/**
	 * Written by setSelected, setFocused and setOutlined and read by isSelected and isScalable.
	 */
	private boolean scalable = false;
	/**
	 * Written by setLocked and read by isEditable.
	 */
	private boolean editable = true;
	/**
	 * Written by setHasShadow and read by isLocked.
	 */
	private boolean locked = false;
	private  boolean selectable = true;


	private float strokeWidthValue;
	/**
	 * Backs getWidth, getStrokeWidth and getAlphaValue and their setters; penWidth and
	 * strokeWidthValue are separate values.
	 */
	private float alphaValue;
	/**
	 * Starts as identity; concatMatrix and applyMatrix append to this instance, while setMatrix
	 * swaps in a copy.
	 */
	private Matrix matrix = new Matrix();

	private boolean dashed;
	private boolean fixedWidth;
	private boolean handlesVisible = true;
	private boolean recolorable = true;
	private boolean textMode;
	private boolean imageMode;
	private boolean fillEnabled;
	private boolean strokeEnabled = true;

	public int getColor() {
		return penColor;
	}

	public void setColor(int color) {
		this.penColor = color;
	}

	public Paint.Style getStyle() {
		return paintStyle;
	}

	public void setStyle(Paint.Style style) {
		this.paintStyle = style;
	}

	/**
	 * The stroke width in dp, the same value as getAlphaValue and getStrokeWidth.
	 */
	public float getWidth() {
		return alphaValue;
	}

	public void setWidth(float width) {
		this.alphaValue = width;
	}

	public float getStrokeWidth() {
		return alphaValue;
	}

	public void setStrokeWidth(float width) {
		this.alphaValue = width;
	}

	/**
	 * Whether the shape still counts: false once it is hidden (erased); the same flag as isVisible.
	 */
	public boolean isValid() {
		return visible;
	}

	/**
	 * Selected with its handles shown; the same flag as isScalable and setOutlined.
	 */
	public boolean isSelected() {
		return scalable;
	}

	public void setSelected(boolean selected) {
		this.scalable = selected;
	}

	/**
	 * Whether the rotate handle applies; the same flag as isRotatable.
	 */
	public boolean isTransformable() {
		return rotatable;
	}

	/**
	 * Hidden (undone or removed) items are not erased again.
	 */
	public boolean isErasable() {
		return visible;
	}

	/**
	 * Whether the corner handles resize the shape; the flag isEnabled reads.
	 */
	public void setResizable(boolean resizable) {
		this.enabled = resizable;
	}

	/**
	 * Marks ink that ends itself after its timeout; the flag isMovable reads.
	 */
	public void setTemporary(boolean temporary) {
		this.movable = temporary;
	}

	public void setAutoStop(boolean autoStop) {
		this.movable = autoStop;
	}

	public void setDashed(boolean dashed) {
		this.dashed = dashed;
	}

	public void setFixedWidth(boolean fixedWidth) {
		this.fixedWidth = fixedWidth;
	}

	public void setHandlesVisible(boolean handlesVisible) {
		this.handlesVisible = handlesVisible;
	}

	public void setRecolorable(boolean recolorable) {
		this.recolorable = recolorable;
	}

	public void setTextMode(boolean textMode) {
		this.textMode = textMode;
	}

	public void setImageMode(boolean imageMode) {
		this.imageMode = imageMode;
	}

	public void setFillEnabled(boolean fillEnabled) {
		this.fillEnabled = fillEnabled;
	}

	public void setStrokeEnabled(boolean strokeEnabled) {
		this.strokeEnabled = strokeEnabled;
	}

	/**
	 * Taking the focus away deselects; the same flag as setSelected.
	 */
	public void setFocused(boolean focused) {
		this.scalable = focused;
	}

	/**
	 * Replaces the transform with a copy of the given one.
	 */
	public void setMatrix(Matrix matrix) {
		this.matrix = new Matrix(matrix);
	}

	/**
	 * Appends the given transform, as concatMatrix does.
	 */
	public void applyMatrix(Matrix matrix) {
		concatMatrix(matrix);
	}

	public float getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(float penWidth) {
		this.penWidth = penWidth;
	}

	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}

	/**
	 * postConcat applies the given transform after the stored one: a stored scale by 2 followed by
	 * a translate of (10,0) maps x=1 to 12.
	 */
	public void concatMatrix(Matrix postConcat) {
		matrix.postConcat(postConcat);
	}

	public void setPaintStyle(Paint.Style paintStyle) {
		this.paintStyle = paintStyle;
	}

	public void setHasShadow(boolean hasShadow) {
		this.locked = hasShadow;
	}

	/**
	 * Returns the stored instance, so changes the caller makes to it alter this style's transform.
	 */
	public Matrix getMatrix() {
		return matrix;
	}

	public void setAlphaValue(float alphaValue) {
		this.alphaValue = alphaValue;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getPenColor() {
		return penColor;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setStrokeWidthValue(float strokeWidthValue) {
		this.strokeWidthValue = strokeWidthValue;
	}

	public Paint.Style getPaintStyle() {
		return paintStyle;
	}

	public void setLocked(boolean shadow) {
		this.editable = shadow;
	}

	public float getAlphaValue() {
		return alphaValue;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public float getStrokeWidthValue() {
		return strokeWidthValue;
	}

	public void setEditable(boolean shadow) {
		this.rotatable = shadow;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setShadow(boolean shadow) {
		this.enabled = shadow;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEnabled(boolean enabled) {
		this.outlined = enabled;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setOutlined(boolean outlined) {
		this.scalable = outlined;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setRotatable(boolean scalable) {
		this.movable = scalable;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setScalable(boolean scalable) {
		this.enabledFlag = scalable;
	}

	public boolean isRotatable() {
		return rotatable;
	}

	public void setMovable(boolean movable) {
		this.shadow = movable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public boolean isScalable() {
		return scalable;
	}

	public boolean isMovable() {
		return movable;
	}

	public boolean isEnabledFlag() {
		return enabledFlag;
	}

	public boolean isShadow() {
		return shadow;
	}
}
