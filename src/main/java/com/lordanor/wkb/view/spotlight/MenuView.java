/*
 * Inflates a menu with a light toggle and a close button and passes clicks on to an optional
 * OnMenuClickListener. The light button flips isOpen, swaps its icon and reports the new state.
 * resetAll turns the light off again without notifying the listener, and the close button only
 * forwards the click.
 */
package com.lordanor.wkb.view.spotlight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordanor.wkb.R;

public class MenuView extends FrameLayout {

    private OnMenuClickListener onMenuClickListener;
    /**
     * Starts false, which matches the closed-light icon; only the light button and resetAll change
     * it.
     */
    private boolean isOpen;
    private ImageView menu_light_action;
    private ImageView menu_close;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMenu();
    }

    private void initMenu() {
        // Inflated into this view, so the findViewById calls below search its new children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_view, this);
        menu_light_action = findViewById(R.id.menu_light_action);
        menu_close = findViewById(R.id.menu_close);
        menu_light_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state flips before the icon and the listener are updated, so the listener
                // receives the state after the click.
                isOpen = !isOpen;
                if (isOpen) {
                    menu_light_action.setImageResource(R.drawable.spot_open_light);
                } else {
                    menu_light_action.setImageResource(R.drawable.spot_close_light);
                }
                // Without a listener the icon still toggles, but the click is not reported.
                if (onMenuClickListener != null) {
                    onMenuClickListener.onLightAction(view,isOpen);
                }
            }
        });
        menu_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onClose(view);
                }
            }
        });
    }

    /**
     * This reset is silent: the listener is not called, so the caller has to apply the off state
     * itself.
     */
    public void resetAll() {
        isOpen = false;
        menu_light_action.setImageResource(R.drawable.spot_close_light);
    }


    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }


    public interface OnMenuClickListener {
        void onClose(View view);

        void onLightAction(View view,boolean isOpen);
    }
}
