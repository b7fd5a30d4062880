/*
 * Row showing a member's name, with a background that reflects connection state. The name goes to
 * the inflated member_name text view, and the id is only stored. setConnectionStatus swaps between
 * two shadow backgrounds.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class MemberView extends LinearLayout {
    private View mBaseView;
    private TextView mName;
    private String id;

    public MemberView(Context context) {
        this(context, null);
    }

    public MemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseView = LayoutInflater.from(context).inflate(R.layout.view_member_, this, true);
        mName = (TextView) mBaseView.findViewById(R.id.member_name);
    }

    public void setConnectionStatus(boolean connected) {
        setBackground(connected ? getResources().getDrawable(R.drawable.shadow_orange_2_2) :
                getResources().getDrawable(R.drawable.shadow_white_2_2));
    }

    /**
     * Takes a String, so it overloads View.setId(int) rather than overriding it; the view's
     * numeric id is untouched.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        mName.setText(name);
    }
}
