/*
 * Color swatch whose color comes from the iconColor XML attribute, defaulting to transparent, and
 * whose checked state picks one of two bordered backgrounds.
 */
package wkb.core2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.DrawableIds;
import com.lordanor.wkb.R;
import app.ViewHost;

public class ColorIcon extends RelativeLayout {

	public int value;
	public boolean isChecked = false;

	public ColorIcon(Context context) {
		this(context, null);
	}

	public ColorIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_tbar_colors_, this, true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
		value = a.getColor(R.styleable.Attrs_iconColor, Color.TRANSPARENT);
		// Runs after value is read, because setChecked paints value into the background.
		setChecked(a.getBoolean(R.styleable.Attrs_itemChecked, false));
		a.recycle();
	}

	public int getValue() {
		return value;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		// mutate() gives this icon its own drawable state, so recoloring below does not change
		// other icons that load the same resource.
		this.setBackgroundDrawable((isChecked ? ViewHost.INSTANCE.getResources2().getDrawable(DrawableIds.colors_border) : ViewHost.INSTANCE.getResources2().getDrawable(DrawableIds.colors_border_none)).mutate());
        // Both background drawables must be LayerDrawables whose layer at index 3 is a
        // GradientDrawable, or these casts fail.
        GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) this.getBackground()).getDrawable(3);
        drawable.setColor(value);
    }
}
