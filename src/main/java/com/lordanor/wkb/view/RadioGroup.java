/*
 * Shows a set of single-choice items that wrap inside a FlowLayout inflated from a layout
 * resource. init builds one horizontal item view per string: a check icon, a label, and an
 * optional VIP badge. Each item view's id holds its index and its tag holds its VIP flag. One
 * shared click listener reads both of these to either forward the click to the VIP listener or
 * check only the clicked item. Item records keep the icon and label so the checked look can be
 * restyled in place, and getChecked scans them. setItemWidth must be called before init, because
 * the width is read while items are built.
 */
package com.lordanor.wkb.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.ScreenUtils2;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class RadioGroup extends LinearLayout {

    private FlowLayout mWrapper;
    private int mWidth;
    /**
     * Every item view shares this listener. A VIP item clicked by a user whose VIP level is 0
     * leaves the selection unchanged. Any other click marks exactly one Item as checked.
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Items tagged 1 are VIP-only and cannot be selected without VIP status
            if ((int) v.getTag() == 1 && LoginManager.getVipLevel() == 0) {
                if (mVipItemOnClickListener != null) {
                    mVipItemOnClickListener.onClick();
                }
                return;
            }
            // For example, clicking the view with id 2 checks the Item at position 2 and unchecks
            // every other Item.
            for (Item i : itemViews) {
                i.checked(i.getPosition() == v.getId());
            }
        }
    };
    /**
     * Item records in build order; init replaces the list, and the click listener and getChecked
     * read it.
     */
    private List<Item> itemViews = new ArrayList<>();
    private Context mContext;
    private VipItemOnClickListener mVipItemOnClickListener;

    public RadioGroup(Context context) {
        // The two-argument constructor inflates the layout and finds the FlowLayout.
        this(context, null);
        mContext = context;
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // With attachToRoot set to true, the returned view is this group, so findViewById searches
        // the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_radiogroup_, this, true);
        mWrapper = (FlowLayout) v.findViewById(R.id.radiobuttons);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private View getItem(int i, String title, boolean checked, boolean isVip) {
        LinearLayout layout = new LinearLayout(mWrapper.getContext());
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams((int) ScreenUtils2.dipToPx(mWidth), ViewGroup.LayoutParams
                .WRAP_CONTENT));
        ImageView imageView = new ImageView(layout.getContext());
        // The icon is a 16dp square; its margins are raw pixels, not dp.
        int iconSize = (int) ScreenUtils2.dipToPx(16);
        LayoutParams ivLP = new LayoutParams(iconSize, iconSize);
        ivLP.leftMargin = 3;
        ivLP.rightMargin = 2;
        ivLP.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(ivLP);
        // The initial look uses the same drawables and colours that Item.checked applies later.
        imageView.setBackground(mContext.getDrawable(checked ? R.drawable.checked_green : R.drawable.unchecked_green));
        layout.addView(imageView);
        TextView textView = new TextView(layout.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(mContext.getResources().getColor(checked ? R.color.theme2_green : R.color.theme2_darkgrey));
        textView.setText(title);
        layout.addView(textView);

        if (isVip) {
            ImageView vipIv = new ImageView(layout.getContext());
            ScreenUtils2.dipToPx(14);
            LayoutParams vipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            vipLp.leftMargin = 2;
            vipLp.topMargin = 1;
            vipLp.gravity = Gravity.CENTER_VERTICAL;
            vipIv.setLayoutParams(vipLp);
            vipIv.setBackground(mContext.getDrawable(R.drawable.veryimportant));
            layout.addView(vipIv);
        }

        // The id is the list index, which the click listener compares with Item positions. The tag
        // is 1 or 0 and is unboxed to an int on click.
        layout.setId(i);
        layout.setTag(isVip ? 1 : 0);
        layout.setOnClickListener(onClickListener);

        // The Item holds the same icon and label views, so checked() restyles this view directly.
        itemViews.add(new Item(i, title, checked, imageView, textView));
        return layout;
    }

    /**
     * Returns the position of the first checked Item, or -1 when none is checked, such as before
     * init.
     */
    public int getChecked() {
        for (Item i : itemViews) {
            if (i.isChecked()) {
                return i.getPosition();
            }
        }
        return -1;
    }

    public void init(List<String> list) {
        // Checks the first item and marks no item as VIP.
        init(list, 0, null);
    }

    /**
     * Returns with nothing added when the list is null or empty, or when checkedPos is past the
     * last index. A negative checkedPos adds every item unchecked. For example, with 3 titles,
     * checkedPos 1 and vipPos {2}: item 0 is plain, item 1 is checked, and item 2 gets the VIP
     * badge. vipPos values outside the list never match an index.
     */
    public void init(List<String> list, int checkedPos, int[] vipPos) {
        if (list == null || list.size() == 0)
            return;

        if (checkedPos > list.size() - 1) {
            return;
        }

        // A fresh list, so the Item records match only the items built by this call.
        itemViews = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            boolean isVip = false;
            if (vipPos != null) {
                for (int vp : vipPos) {
                    if (i == vp) {
                        isVip = true;
                        break;
                    }
                }
            }
            mWrapper.addView(getItem(i, list.get(i), i == checkedPos, isVip));
        }
    }

    public void setItemWidth(int width) {
        // The width is in dp and is read by getItem, so calls after init do not resize existing
        // items.
        mWidth = width;
    }

    public void setVipItemOnClickListener(VipItemOnClickListener vipItemOnClickListener) {
        mVipItemOnClickListener = vipItemOnClickListener;
    }

    public interface VipItemOnClickListener {
        void onClick();
    }

    /**
     * Ties an item's position and checked state to the icon and label views that show it.
     */
    class Item {
        private String title;
        private int position;
        private boolean checked;
        private ImageView imageView;
        private TextView textView;

        public Item(int position, String title, boolean checked, ImageView imageView, TextView textView) {
            this.position = position;
            this.title = title;
            this.checked = checked;
            this.imageView = imageView;
            this.textView = textView;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void checked(boolean checked) {
            this.checked = checked;
            if (this.checked) {
                imageView.setBackground(mContext.getDrawable(R.drawable.checked_green));
                textView.setTextColor(mContext.getResources().getColor(R.color.theme2_green));
            } else {
                imageView.setBackground(mContext.getDrawable(R.drawable.unchecked_green));
                textView.setTextColor(mContext.getResources().getColor(R.color.theme2_darkgrey));
            }
        }

        public int getPosition() {
            return position;
        }

        public boolean isChecked() {
            return checked;
        }
    }

}
