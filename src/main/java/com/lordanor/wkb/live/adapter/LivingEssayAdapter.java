/*
 * Shows essay results: the top row reports group 0's share of all participants with a bar and a
 * percentage, and its detail link toggles that group's member rows. Members with an image URL are
 * drawn green and open the essay detail screen with their index, while the others are gray and do
 * nothing when tapped. Option headers get no content of their own.
 */
package com.lordanor.wkb.live.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.LivingTestEssayDetailActivity;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.util.ScreenUtils2;

import java.text.NumberFormat;
import java.util.List;

public class LivingEssayAdapter extends BaseLivingTestResultAdapter {
    /**
     * Used to start the detail screen for a result, so it must be an Activity.
     */
    private Activity context;
    /**
     * Padding in pixels, converted once from 10 and 5 dp and applied to every name chip.
     */
    private int paddingLeft;
    private int paddingTop;

    public LivingEssayAdapter(Activity context, List<List<MessageData>> datas, String quest_type, List<String>
            correct, String judgeanswer, int count) {
        super(datas, quest_type, correct, judgeanswer, count);
        this.context = context;
        paddingLeft = ScreenUtils2.dpToPx(10.0F);
        paddingTop = ScreenUtils2.dpToPx(5.0F);
    }

    @Override
    protected RecyclerView.ViewHolder getTopViewHolder(@NonNull ViewGroup parent) {
        View top = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_living_test_essay_top, parent,
                false);
        return new EssayTopHolder(top);
    }

    @Override
    protected void showOption(RecyclerView.ViewHolder holder, int groupPos) {

    }

    @Override
    protected void showItem(RecyclerView.ViewHolder holder, final int posInGroup, MessageData data) {
        // Holders are recycled, so each branch sets background, color and listener; clearing the
        // listener stops a gray row from keeping an earlier row's click.
        ItemHolder itemHolder = (ItemHolder) holder;
        if (TextUtils.isEmpty(data.getImgurl())) {
            itemHolder.tv_name.setBackground(BaseApplication.context().getDrawable(R.drawable
                    .shape_big_round_light_gray));
            itemHolder.tv_name.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.text_gray1));
            itemHolder.tv_name.setOnClickListener(null);
        } else {
            itemHolder.tv_name.setBackground(BaseApplication.context().getDrawable(R.drawable
                    .shape_big_round_theme2_green));
            itemHolder.tv_name.setTextColor(Color.WHITE);
            itemHolder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets only the member's index within its visible group; any
                    // result comes back to the activity under request code 999.
                    Intent intent = new Intent(context, LivingTestEssayDetailActivity.class);
                    intent.putExtra("index", posInGroup);
                    context.startActivityForResult(intent, 999);
                }
            });
        }
        // Set after the background, because setting a background can replace the view's padding.
        itemHolder.tv_name.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
    }

    @Override
    protected void showTop(RecyclerView.ViewHolder holder) {
        // Group 0 supplies the answered count shown in this row.
        EssayTopHolder essayTopHolder = (EssayTopHolder) holder;
        essayTopHolder.tv_answer.setText(BaseApplication.context().getString(R.string.test_answered_num));
        essayTopHolder.tv_answer.setTextSize(15);
        essayTopHolder.tv_type.setText(BaseApplication.context().getString(R.string.test_essay));
        essayTopHolder.iv_indicate.setVisibility(View.VISIBLE);
        essayTopHolder.iv_indicate.setImageResource(R.drawable.test_answer_detail_ring_green);


        // Answered share of all participants, truncated: 5 of 12 gives 50000 / 12 = 4166, then /
        // 100 = 41. A zero allCount shows 0.
        String rate = NumberFormat.getInstance().format(allCount == 0 ? 0 : Math.round(allDatas.get(0).size() * 10000 / allCount /
                100));
        essayTopHolder.pb_rate.setProgress(Integer.parseInt(rate));
        essayTopHolder.tv_percent.setText(rate + "%");

        essayTopHolder.pb_rate.setProgressDrawable(BaseApplication.context().getDrawable(R.drawable
                .layer_list_horizontal_progressbar_green));

        // Only group 0 can be toggled from the top row.
        essayTopHolder.tv_see_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollaspe(0);
            }
        });
    }
}
