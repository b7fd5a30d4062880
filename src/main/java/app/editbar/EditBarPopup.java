/*
 * Shows a floating action bar over a selected board shape, and sizes the board's canvas container
 * to an image aspect ratio. showEditBar inflates the bar and shows only the buttons that suit the
 * shape's type code. It wires each button to a BoardController call that then closes the popup,
 * and places the bar at the shape's top-left corner on screen. The popup and the Config live in
 * static fields, so a handler closes whichever popup the field holds when it is clicked.
 * applyLayout takes a size and margins from one of the private compute helpers and can also write
 * them to the Config and to both containers.
 */
package app.editbar;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import app.ViewHost;
import app.ViewIds;
import app.core.BoardController;
import app.draw.shape.ShapeItem;
import wkb.core2.export.Config;
import wkb.core2.export.Wkb;
import wkb.core2.view.MovableFrameLayout;

public class EditBarPopup {
    /**
     * Assigned near the end of showEditBar, after all handlers are wired; the handlers read it
     * only when clicked, by which time the window has been created.
     */
    private static PopupWindow popup;
    /**
     * Refreshed from ViewHost at the start of both showEditBar and applyLayout, so the seek
     * listener uses whichever Config was fetched last.
     */
    private static Config config;

    /**
     * One listener is shared by every popup: drags update the controller live, and only the value
     * at release is stored in the Config.
     */
    private static SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value is stored under the type of the controller's current element, not the type
            // of the shape passed to showEditBar.
            config.setObjectSeek(BoardController.getInstance().getCurrentElement().getType(), seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so a programmatic setProgress also reaches the controller; that
            // is why the listener is attached only after the saved value is restored.
            BoardController.getInstance().setSeekProgress(progress);
        }
    };

    /**
     * Returns without creating or showing a popup when the controller refuses one of the type
     * codes that has a permission check.
     */
    public static void showEditBar(FrameLayout mainContainer, final ShapeItem item) {
        config = ViewHost.INSTANCE.getConfig();
        Context context = mainContainer.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = new LinearLayout(context);
        // Inflating with a root attaches the layout to the new LinearLayout and returns that root,
        // so popupView is the wrapper and every findViewById searches inside it.
        View popupView = inflater.inflate(R.layout.popup_object_editbar, layout);
        SeekBar axisSeek = (SeekBar) popupView.findViewById(ViewIds.object_editbar_axis_step);
        TextView editBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_edit);
        TextView editSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_0);
        TextView applySharpenBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_image);
        TextView imageSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_1);
        TextView imageSharpenBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_image_sharpen);
        TextView imageSharpenSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_2);
        TextView imageBlockBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_image_block);
        TextView imageBlockSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_3);
        TextView deleteBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_delete);
        TextView deleteSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_4);
        TextView copyBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_copy);
        TextView copySeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_5);
        TextView copyToNextBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_copy2next);
        TextView copyToNextSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_6);
        TextView saveCropBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_savecrop);
        TextView saveCropSeparator = (TextView) popupView.findViewById(ViewIds.object_editbar_separator_7);
        TextView lockBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_lock);
        TextView unlockBtn = (TextView) popupView.findViewById(ViewIds.object_editbar_unlock);
        // Each case makes only a subset of buttons and separators visible. Codes 400004 and the
        // default case skip the permission check. For example, an allowed shape of type 200026
        // shows delete, copy and copy-to-next with two separators.
        switch (item.getType()) {
            case 300001:
                if (!BoardController.getInstance().isAllowed(300001)) {
                    return;
                }
                applySharpenBtn.setVisibility(View.VISIBLE);
                imageSeparator.setVisibility(View.VISIBLE);
                imageSharpenBtn.setVisibility(View.VISIBLE);
                imageSharpenSeparator.setVisibility(View.VISIBLE);
                imageBlockBtn.setVisibility(View.VISIBLE);
                imageBlockSeparator.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                deleteSeparator.setVisibility(View.VISIBLE);
                copyBtn.setVisibility(View.VISIBLE);
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                copyToNextSeparator.setVisibility(View.VISIBLE);
                saveCropBtn.setVisibility(View.VISIBLE);
                saveCropSeparator.setVisibility(View.VISIBLE);
                // Exactly one of lock and unlock becomes visible here. When hasTextSize is true,
                // lock is shown, and its handler passes false to applyFlags.
                if (item.hasTextSize()) {
                    lockBtn.setVisibility(View.VISIBLE);
                } else {
                    unlockBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 300003:
                if (!BoardController.getInstance().isAllowed(300003)) {
                    return;
                }
                editBtn.setVisibility(View.VISIBLE);
                editSeparator.setVisibility(View.VISIBLE);
                deleteSeparator.setVisibility(View.VISIBLE);
                copyBtn.setVisibility(View.VISIBLE);
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                break;
            case 200010:
                if (!BoardController.getInstance().isAllowed(200010)) {
                    return;
                }
                axisSeek.setVisibility(View.VISIBLE);
                imageBlockSeparator.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                deleteSeparator.setVisibility(View.VISIBLE);
                copyBtn.setVisibility(View.VISIBLE);
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                break;
            case 200026:
                if (!BoardController.getInstance().isAllowed(200026)) {
                    return;
                }
                deleteBtn.setVisibility(View.VISIBLE);
                deleteSeparator.setVisibility(View.VISIBLE);
                copyBtn.setVisibility(View.VISIBLE);
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                break;
            case 400003:
                if (!BoardController.getInstance().isAllowed(400003)) {
                    return;
                }
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                break;
            case 400004:
                copyBtn.setVisibility(View.VISIBLE);
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                copyToNextSeparator.setVisibility(View.VISIBLE);
                saveCropBtn.setVisibility(View.VISIBLE);
                break;
            default:
                deleteBtn.setVisibility(View.VISIBLE);
                deleteSeparator.setVisibility(View.VISIBLE);
                copyBtn.setVisibility(View.VISIBLE);
                copySeparator.setVisibility(View.VISIBLE);
                copyToNextBtn.setVisibility(View.VISIBLE);
                break;
        }

        // Every handler follows the same pattern: run one action on the captured item, then
        // dismiss the popup.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardController.getInstance().deleteShape(item);
                popup.dismiss();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardController.getInstance().editShape(item);
                popup.dismiss();
            }
        });

        // The effect name is the clicked view's tag. Any exception from applyEffect, including a
        // failed String cast, is logged and the popup still closes.
        applySharpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BoardController.getInstance().applyEffect(item, (String) v.getTag());
                } catch (Exception e) {
                    Log.e("EditBarPopup", "Failed to apply effect", e);
                }
                popup.dismiss();
            }
        });

        imageSharpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BoardController.getInstance().applyEffect(item, (String) v.getTag());
                } catch (Exception e) {
                    Log.e("EditBarPopup", "Failed to apply sharpen effect", e);
                }
                popup.dismiss();
            }
        });

        imageBlockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BoardController.getInstance().applyEffect(item, (String) v.getTag());
                } catch (Exception e) {
                    Log.e("EditBarPopup", "Failed to apply block effect", e);
                }
                popup.dismiss();
            }
        });

        // Only an IOException from saveCrop is caught and logged; in that case the popup still
        // closes.
        saveCropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BoardController.getInstance().saveCrop(item);
                } catch (IOException e) {
                    Log.e("EditBarPopup", "Failed to save crop", e);
                }
                popup.dismiss();
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardController.getInstance().copyShape(item);
                popup.dismiss();
            }
        });

        copyToNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoardController.getInstance().copyToNext(item);
                popup.dismiss();
            }
        });

        // Lock and unlock act on the item itself through applyFlags rather than through the
        // controller.
        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.applyFlags(false);
                popup.dismiss();
            }
        });

        unlockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.applyFlags(true);
                popup.dismiss();
            }
        });


        // The saved position is looked up by the current element's type and restored before the
        // listener is attached, so restoring it does not push a value to the controller.
        int progress = config.getObjectSeek(BoardController.getInstance().getCurrentElement().getType());
        axisSeek.setProgress(progress);
        axisSeek.setOnSeekBarChangeListener(seekListener);

        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置点击窗口外边窗口消失
        popup.setFocusable(true);
        // Alpha zero makes the window background fully transparent, so only the inflated layout is
        // visible.
        ColorDrawable dw = new ColorDrawable(0x00);
        popup.setBackgroundDrawable(dw);
        // 设置弹出窗体的动画效果
        popup.setAnimationStyle(R.style.popwindow_anim_style);

        // The shape frame is in container coordinates, so the container's screen offset is added.
        // For example, a container at (0, 120) and a frame at left 35.7, top 40.2 give (35, 160),
        // because the fractions are truncated.
        int[] location = new int[2];
        mainContainer.getLocationOnScreen(location);
        float x = item.getFrame().left;
        float y = item.getFrame().top;

        int popX = location[0] + (int) x;
        int popY = location[1] + (int) y;

        // With NO_GRAVITY the x and y are taken as screen coordinates of the popup's top-left
        // corner.
        popup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, popX, popY);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * True in portrait, and in landscape only when deviceRatio divided by measureRatio is below 1;
     * for example, 1.5 / 1.78 gives about 0.84, so the result is true.
     */
    public static boolean fitsRatio(boolean landscape, float deviceRatio, float measureRatio) {
        return (!landscape) || (landscape && deviceRatio / measureRatio < 1);
    }

    /**
     * Used for offsetFlag 2: ratios the helper classifies as 4:3 or 16:9 are fitted inside the
     * base, and all others take the centered Wkb container size.
     */
    private static int[] computeLayout(int canvasWidth, int canvasHeight, double imageRatio) {
        boolean is4x3 = DisplayUtils.isFourByThree(imageRatio);
        boolean is16x9 = DisplayUtils.isSixteenByNine(imageRatio);
        if (is4x3 || is16x9) {
            return computeAspectLayout(canvasWidth, canvasHeight, imageRatio);
        } else {
            return computeCenteredLayout(canvasWidth, canvasHeight, imageRatio);
        }
    }

    public static int[] applyLayout(FrameLayout mainContainer, MovableFrameLayout movableContainer, final double imageRatio) {
        return applyLayout(mainContainer, movableContainer, imageRatio, true);
    }

    public static int[] applyLayout(FrameLayout mainContainer, MovableFrameLayout movableContainer, final double imageRatio, boolean adapter) {
        return applyLayout(mainContainer, movableContainer, imageRatio, adapter, 0);
    }

    /**
     * @param offsetFlag 0: fit the ratio inside the base size, 1: center the Wkb canvas container,
     *                   2: choose between the two by the ratio
     * @return width, height, left margin and top margin
     */
    public static int[] applyLayout(FrameLayout mainContainer, MovableFrameLayout movableContainer, final double imageRatio, boolean adapter, int offsetFlag) {
        // Every branch starts from the base container size stored in the Config.
        config = ViewHost.INSTANCE.getConfig();
        int canvasWidth = config.getBaseContainerWidth();
        int canvasHeight = config.getBaseContainerHeight();
        int[] result;
        // A ratio within 0.01 of square, such as 1.005, keeps the full base with zero margins,
        // whatever the flag.
        if (Math.abs(imageRatio - 1) < 0.01) {
            result = new int[]{canvasWidth, canvasHeight, 0, 0};
        } else {
            switch (offsetFlag) {
                case 0:
                    result = computeAspectLayout(canvasWidth, canvasHeight, imageRatio);
                    break;
                case 1:
                    result = computeCenteredLayout(canvasWidth, canvasHeight, imageRatio);
                    break;
                case 2:
                    result = computeLayout(canvasWidth, canvasHeight, imageRatio);
                    break;
                // Any flag other than 0, 1 or 2 also falls back to the full base with no margins.
                default:
                    result = new int[]{canvasWidth, canvasHeight, 0, 0};
                    break;
            }
        }
        // When adapter is false, nothing is changed and the caller only receives the computed
        // numbers.
        if (adapter) {
            canvasWidth = result[0];
            canvasHeight = result[1];
            int canvasLeft = result[2];
            int canvasTop = result[3];
            // The container size and the canvas size are both set to the same width and height.
            config.setCanvasContainerWidth(canvasWidth);
            config.setCanvasContainerHeight(canvasHeight);
            config.setCanvasWidth(canvasWidth);
            config.setCanvasHeight(canvasHeight);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
            params.leftMargin = canvasLeft;
            params.topMargin = canvasTop;
            mainContainer.setLayoutParams(params);
            // The movable container reads the size back from the Config, so it matches the main
            // container but has no margins of its own.
            movableContainer.setLayoutParams(new FrameLayout.LayoutParams(config.getCanvasWidth(), config.getCanvasHeight()));
        }
        return result;
    }

    /**
     * imageRatio is not used here. For example, a 1920 by 1080 base with a 1600 by 900 Wkb
     * container gives margins of 160 and 90; a container larger than the base would give negative
     * margins.
     */
    private static int[] computeCenteredLayout(int baseWidth, int baseHeight, double imageRatio) {
        int newWidth = Wkb.getCanvasContainerWidth();
        int newHeight = Wkb.getCanvasContainerHeight();
        int newLeft = (baseWidth - newWidth) / 2;
        int newTop = (baseHeight - newHeight) / 2;
        return new int[]{newWidth, newHeight, newLeft, newTop};
    }

    /**
     * Example: a 1920 by 1080 base with ratio 4/3 gets past the early return, because the
     * difference is below 0.01. It then takes the else branch, since 1.78 is not below 1.33. The
     * width becomes 1440 and the left margin 240.
     */
    private static int[] computeAspectLayout(int baseWidth, int baseHeight, double imageRatio) {
        // A wide base with a ratio below 4:3 keeps the full base size
        if ((4.0 / 3 - imageRatio > 0.01) && baseWidth > baseHeight) {
            return new int[]{baseWidth, baseHeight, 0, 0};
        }

        int newWidth = baseWidth;
        int newHeight = baseHeight;
        // Fit the ratio inside the base size and center it along the shrunk axis
        int newLeft = 0;
        int newTop = 0;
        double canvasRatio = (double) newWidth / newHeight;
        // The first branch runs whenever the base is narrower than the image ratio. For example, a
        // 1080 by 1920 portrait base with ratio 16/9 has a canvas ratio of 0.5625, so the height
        // is shrunk.
        if ((newWidth > newHeight && canvasRatio < imageRatio) || canvasRatio < imageRatio) {
            // The int cast truncates: 1080 / 1.7778 gives 607, and the top margin becomes (1920 -
            // 607) / 2 = 656.
            newHeight = (int) (newWidth / imageRatio);
            newTop = (baseHeight - newHeight) / 2;
        } else {
            newWidth = (int) (newHeight * imageRatio);
            newLeft = (baseWidth - newWidth) / 2;
        }
        return new int[]{newWidth, newHeight, newLeft, newTop};
    }
}
