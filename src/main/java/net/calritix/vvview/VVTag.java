/*
 * Draggable tag view that lays itself out from a shared TagData. Types 701001 and 701002 build a
 * vertical stack of a close button, a thin connector and a ROWTag image, while 702001 and 702002
 * build a horizontal row of a MediaTag1 and a close button. setTagParams must come first: it
 * derives the static unitSize, applies the selection state and installs a drag listener that
 * writes the dropped position back into the TagData. Later calls to setTagSelected or transform
 * update the TagData and rerun updateLayout. That builds the children on first use and afterwards
 * resizes the existing ones by child index.
 */
package net.calritix.vvview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DrawableIds;

public class VVTag extends MovableView
{
    /**
     * Held by reference, not copied, so drag, resize and transform results are written straight
     * into the caller's object.
     */
    private TagData params;
    /**
     * True only when the tag is both enabled and selected; it controls close-button visibility and
     * dragging.
     */
    private boolean visible;

    public VVTag(Context context) {
        this(context, null);
    }

    public VVTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaState(boolean playing) {
        // Only horizontal tags create a MediaTag1, so this does nothing for vertical tags or
        // before the first layout.
        if (mediaTag != null) {
            mediaTag.animate(playing);
        }
    }

    public void setTagSelected(boolean selected) {
        // Reads params, so setTagParams must have run first; updateLayout(1) keeps the current
        // size and only refreshes position and visibility.
        params.selected = selected;
        visible = this.params.enabled && this.params.selected;
        dragEnabled = visible;
        updateLayout(1);
    }

    public String getTarget() {
        return params.target;
    }

    public void transform(Matrix matrix) {
        float[] src = new float[4];
        src[0] = params.left;
        src[1] = params.top;
        // For vertical tags the mapped point lies 1.55 unit sizes below the stored top, and the
        // same unscaled offset is subtracted after mapping, so only the shifted anchor moves with
        // the matrix.
        if (params.type == 701001 || params.type == 701002) {
            src[1] += unitSize * 1.55f;
        }
        src[2] = params.left + params.width;
        src[3] = src[1] + params.height;

        float[] dst = new float[4];
        matrix.mapPoints(dst, src);
        params.left = dst[0];
        params.top = dst[1];
        if (params.type == 701001 || params.type == 701002) {
            params.top -= unitSize * 1.55f;
        }

        // Under a rotation or uniform scale the diagonal changes only by the scale factor, so sx
        // is that factor even when the corners rotate; width 50, height 87.5 and a 2x scale give
        // 100 by 175 and sx = 2.
        float newWidth = dst[2] - dst[0];
        float newHeight = dst[3] - dst[1];
        // scale is the ratio of the mapped diagonal to the current one
        double sx = Math.sqrt(newWidth * newWidth + newHeight * newHeight)
                / Math.sqrt(params.width * params.width + params.height * params.height);
        Log.d("fff", "newWidth=" + newWidth + "params.width=" + params.width + "scale=" + sx);
        // Both sides get the same factor, so the aspect ratio is kept; this assumes the stored
        // size is non-zero, since it is the divisor above.
        params.width *= sx;
        params.height *= sx;
        updateLayout(sx);
    }

    public void setTagParams(TagData params) {
        this.params = params;
        // unitSize must be set before setTagSelected, because the first updateLayout builds
        // children sized from it.
        updateUnit();
        setTagSelected(params.selected);
        dragListener = new DragListener() {
            @Override
            public void onDragEnd(float x, float y) {
                // Storing the drop position keeps later transform and updateLayout calls from
                // moving the tag back to its old place.
                params.left = x;
                params.top = y;
            }

            @Override
            public void onTouch() {
                if (touchListener != null) {
                    touchListener.onToch(params.tagId);
                }
            }
        };
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        closeListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    /**
     * Margins are truncated to whole pixels. Types other than the four handled
     * here are only repositioned.
     */
    private void updateLayout(double scale) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) this.params.top;
        params.leftMargin = (int) this.params.left;
        setLayoutParams(params);
        switch (this.params.type) {
            case 701001:
            case 701002:
                refreshVerticalViews();
                break;
            case 702001:
            case 702002:
                updateChildren(scale);
                break;
        }
    }

    /**
     * Derives unitSize from a known size: width/2 for vertical tags (width 50 gives 25),
     * height/1.12 for horizontal ones (height 28 gives 25). With no width yet it keeps the
     * previous value, and because unitSize is static each call changes it for every VVTag.
     */
    private void updateUnit() {
        if (params.width <= 0) {
            return;
        }
        switch (params.type) {
            case 701001:
            case 701002:
                unitSize = params.width / 2;
                break;
            case 702001:
            case 702002:
                unitSize = params.height / 1.12f;
                break;
        }
    }

    /**
     * Builds three children in a fixed order: the close image at 0, the connector at 1 and the
     * ROWTag at 2. refreshVerticalViews casts by these indices.
     */
    private void buildVerticalLayout() {
        // A tag without a size gets 2 by 3.5 unit sizes, 50 by 87.5 with the default unitSize of
        // 25.
        if (params.width <= 0) {
            params.width = 2 * unitSize;
            params.height = unitSize * 3.5f;
        }

        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(DrawableIds.vv_close);
        closeView.setLayoutParams(new LinearLayout.LayoutParams((int) unitSize, (int) unitSize));
        addView(closeView);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick(params.tagId);
                }
            }
        });
        TextView textView = new TextView(getContext());
        // The connector is a coloured bar 3 pixels wide and half a unit tall, placed between the
        // close button and the image.
        textView.setLayoutParams(new LinearLayout.LayoutParams(3, (int) unitSize / 2));
        textView.setBackgroundColor(Color.parseColor("#C6D2E6"));
        addView(textView);
        int state = View.VISIBLE;
        if (!visible) {
            state = View.INVISIBLE;
        }
        closeView.setVisibility(state);
        textView.setVisibility(state);

        ROWTag rowTag = new ROWTag(getContext());
        Bitmap bitmap;
        if (this.params.type == 701001) {
            bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.vv_right);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.vv_wrong);
        }
        // The ROWTag is square, with both sides taken from params.width.
        rowTag.setBitmap(bitmap, (int) params.width, (int) params.width, visible);
        rowTag.setOnResizeListener(new ROWTag.ResizeListener() {
            @Override
            public void onResizeEnd() {
                // tagView is this VVTag, so the stored size is the whole tag's, including the
                // close button and connector.
                params.width = tagView.getWidth();
                params.height = tagView.getHeight();
            }
        });
        addView(rowTag);
    }

    private void refreshVerticalViews() {
        if (getChildCount() == 0) {
            buildVerticalLayout();
        } else {
            // These index-based casts depend on the child order that buildVerticalLayout creates.
            ROWTag rowTag = (ROWTag) getChildAt(2);
            rowTag.setSize((int) params.width, (int) params.width, visible);

            int state = View.VISIBLE;
            if (!visible) {
                state = View.INVISIBLE;
            }
            ImageView closeView = (ImageView) getChildAt(0);
            TextView textView = (TextView) getChildAt(1);
            closeView.setVisibility(state);
            textView.setVisibility(state);
        }
    }

    /**
     * Puts a MediaTag1 at index 0 and a close image at index 1 inside one LinearLayout, the only
     * child of this view; updateChildren finds them by these indices.
     */
    private void buildHorizontalLayout() {
        if (params.width <= 0) {
            // Defaults are truncated to whole pixels: unitSize 25 gives width 123 and height 28.
            params.width = (int) (4.92f * unitSize);
            params.height = (int) (unitSize * 1.12f);
        }

        removeAllViews();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) params.height));
        mediaTag = new MediaTag1(layout.getContext());
        // The close button takes height/2 plus a height/8 margin, 5/8 of the height in all; with
        // 123 by 28 the icon is 123 - 17.5 = 105.5, truncated to 105. A width too small for this
        // is clamped to zero.
        int iconWidth = (int) (params.width - 5 * params.height / 8);
        int iconHeight = (int) (params.height);
        if (iconWidth < 0) {
            iconWidth = 0;
        }
        if (iconHeight < 0) {
            iconHeight = 0;
        }
        mediaTag.setup(params.subtype, params.type, params.label, iconWidth, iconHeight);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        parms.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(mediaTag, parms);
        mediaTag.setOnIconClickListener(new MediaTag1.TagClickListener() {
            @Override
            public void onIconClick(int type, boolean enabled) {
                if (tagClickListener != null) {
                    // The enabled flag comes from MediaTag1, not from params.enabled.
                    tagClickListener.onTagClick(params.tagId, enabled);
                }
            }
        });
        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(DrawableIds.vv_close);
        LinearLayout.LayoutParams params1 = new LayoutParams((int) params.height / 2, (int) params.height / 2);
        params1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params1.leftMargin = (int) (params.height / 8);
        layout.addView(closeView, params1);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick(params.tagId);
                }
            }
        });
        if (visible) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateChildren(double scale) {
        if (getChildCount() == 0) {
            buildHorizontalLayout();
        } else {
            // After the first build the row gets the exact stored size instead of wrapping its
            // content.
            LayoutParams params1 = new LayoutParams((int) (params.width), (int) (params.height));
            LinearLayout rootView = (LinearLayout) getChildAt(0);
            ImageView closeView = (ImageView) rootView.getChildAt(1);
            LinearLayout.LayoutParams closParams = (LinearLayout.LayoutParams) closeView.getLayoutParams();
            rootView.setLayoutParams(params1);
            mediaTag = (MediaTag1) rootView.getChildAt(0);
            // Same icon sizing as buildHorizontalLayout, so a resize keeps the 5/8-height space
            // for the close button.
            int iconWidth = (int) (params.width - 5 * params.height / 8);
            int iconHeight = (int) (params.height);
            if (iconWidth < 0) {
                iconWidth = 0;
            }
            if (iconHeight < 0) {
                iconHeight = 0;
            }
            mediaTag.resize(params.type, iconWidth, iconHeight);
            closParams.width = (int) (params.height / 2);
            closParams.height = (int) (params.height / 2);
            closParams.leftMargin = (int) (params.height / 8);
            closeView.setLayoutParams(closParams);

            int state = View.VISIBLE;
            if (!visible) {
                state = View.INVISIBLE;
            }
            closeView.setVisibility(state);
        }
    }

    /**
     * Static, so it is shared by every tag and holds whatever updateUnit last wrote; 25 is used
     * until then.
     */
    public static float unitSize = 25;
    private MediaTag1 mediaTag;
    /**
     * Lets the anonymous resize listener reach this view, where this would mean the listener
     * itself.
     */
    private View tagView = this;
    private OnCloseClickListener closeListener;
    private OnTagClickListener tagClickListener;
    private TagTouchListener touchListener;

    public interface OnCloseClickListener {
        public void onCloseClick(String id);
    }

    public interface OnTagClickListener {
        public void onTagClick(String id, boolean enabled);
    }

    /**
     * Takes a TagTouchListener, so this overloads View.setOnTouchListener rather than overriding
     * it; the drag listener's onTouch calls it with the tag ID.
     */
    public void setOnTouchListener(TagTouchListener listener) {
        touchListener = listener;
    }

    public interface TagTouchListener {
        void onToch(String id);
    }
}
