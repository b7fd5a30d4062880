/*
 * A button that centers its text and draws a rounded GradientDrawable background in one of eight
 * colour styles. The text size, style number and corner ratio come from the CustomButton XML
 * attributes. The background is built in a posted Runnable, because createBackground reads the
 * button's layout params.
 */
package net.calritix.button;

import com.lordanor.wkb.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import app.dialog.DrawableIds;

import net.calritix.common.DisplayUtil;

public class CustomButton extends AppCompatButton {

    /**
     * Default in sp, used when the txtSize attribute is absent.
     */
    private int textSize = 14;
    private int textColor = Color.WHITE;
    /**
     * Used only when the bgResId attribute is absent; setBtnType changes the background only for
     * styles 1 through 8.
     */
    private int defaultButtonType = DrawableIds.theme2_button_green;
    /**
     * Fraction of the layout height used as the corner radius; 0 selects the 4dp fallback.
     */
    private float radiuseRatio =0f;

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        setTxtSize(a.getInteger(R.styleable.CustomButton_txtSize, textSize));
        final int buttonType = a.getInteger(R.styleable.CustomButton_bgResId, defaultButtonType);
        radiuseRatio = a.getFloat(R.styleable.CustomButton_radius, radiuseRatio);

        // Deferred with post so that it runs after construction, once a parent has assigned layout
        // params; at this point in the constructor getLayoutParams can still be null.
        post(new Runnable() {
            @Override
            public void run() {
                setBtnType(buttonType);
            }
        });

        // Safe to recycle before the Runnable runs, because the style number was already copied
        // into a final local.
        a.recycle();
    }

    private Drawable createBackground(int bgColor, int strokeColor) {
        GradientDrawable ret = new GradientDrawable();
        // Example: a height of 96 px with a ratio of 0.5 gives a radius of 48, which makes the
        // ends fully round.
        int radius = (int) (getLayoutParams().height * radiuseRatio);
        // A radius of 0, from a ratio of 0 or a height of 0, is replaced by 4dp converted to
        // pixels.
        radius = radius == 0? DisplayUtil.dip2px(getContext(), 4) : radius;
        ret.setCornerRadius(radius);
        ret.setStroke(1, strokeColor);
        ret.setColor(bgColor);
        return ret;
    }

    /**
     * Styles 1 to 4 are solid fills with white text. Styles 5 to 8 are white fills with the text
     * and a 1 px stroke in the matching colour.
     */
    public void setBtnType(int type) {
        Drawable drawable = null;
        switch (type){
            case 1:
                setTextColor(textColor);
                drawable = createBackground(getResources().getColor(R.color.alert_dialog_red), getResources().getColor(R.color.alert_dialog_red));
                break;
            case 2:
                setTextColor(textColor);
                drawable = createBackground(getResources().getColor(R.color.alert_dialog_green), getResources().getColor(R.color.alert_dialog_green));
                break;
            case 3:
                setTextColor(textColor);
                drawable = createBackground(getResources().getColor(R.color.alert_dialog_grey), getResources().getColor(R.color.alert_dialog_grey));
                break;
            case 4:
                setTextColor(textColor);
                drawable = createBackground(getResources().getColor(R.color.alert_dialog_yellow), getResources().getColor(R.color.alert_dialog_yellow));
                break;
            case 5:
                setTextColor(getResources().getColor(R.color.alert_dialog_red));
                drawable = createBackground(Color.WHITE, getResources().getColor(R.color.alert_dialog_red));
                break;
            case 6:
                setTextColor(getResources().getColor(R.color.alert_dialog_green));
                drawable = createBackground(Color.WHITE, getResources().getColor(R.color.alert_dialog_green));
                break;
            case 7:
                setTextColor(getResources().getColor(R.color.alert_dialog_grey));
                drawable = createBackground(Color.WHITE, getResources().getColor(R.color.alert_dialog_grey));
                break;
            case 8:
                setTextColor(getResources().getColor(R.color.alert_dialog_yellow));
                drawable = createBackground(Color.WHITE, getResources().getColor(R.color.alert_dialog_yellow));
                break;
            // Any other number returns early, leaving both the text colour and the background
            // unchanged.
            default:
                return;
        }
        setBackground(drawable);
    }

    /**
     * The integer is read as scaled pixels, so the text follows the user's font-size setting.
     */
    public void setTxtSize(int txtSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
    }

}
