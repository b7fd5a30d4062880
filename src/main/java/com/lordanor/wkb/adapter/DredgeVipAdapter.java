/*
 * Binds a mixed list of rows for buying or renewing a VIP plan. getItemViewType passes each bean's
 * type to onCreateViewHolder, which picks one of four layouts, and onBindViewHolder then
 * dispatches on the holder's class to a title, rich-text or plan-card binder. The plan card reads
 * up to three plan details, the login user and the context captured in onCreateViewHolder, so a
 * view must be created before it binds and user must be non-null. When the third option is
 * checked, the radio group listener copies that option's price and product number into adapter
 * fields shared by every card bound.
 */
package com.lordanor.wkb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.entity.DredgeVipBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.entity.VipDetailBean;

import app.math.DateUtils;

import java.util.List;

/**
 * Adapter for the VIP purchase screen. Each row's view type is its bean's getType() value. Type 0
 * is the plan card, 1 and 2 are title rows, and every other value is a rich-text content row.
 * context is taken from the parent when a view is created. user must be set before a type-0 row
 * binds.
 */
public class DredgeVipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Rows in display order; must be non-null before the RecyclerView asks for the count or a view
     * type, since both read it directly.
     */
    List<DredgeVipBean> dataList;
    /**
     * Plan options; the card's price slots are filled only when this holds exactly three entries,
     * used in order for the first, second and third buttons.
     */
    private List<VipDetailBean> vipDetails;
    private LoginUserBean user;
    /**
     * The three slots are cached during binding so the radio listener, which fires later, can read
     * them; each stays null until a card binds with three details.
     */
    private VipDetailBean firstVipDetail;
    private VipDetailBean secondVipDetail;
    private VipDetailBean thirdVipDetail;
    /**
     * Written only by the radio listener's last branch, which covers the third option and a
     * cleared group.
     */
    private String selectedProductNo;
    private String selectedPrice;
    /**
     * Rebuilt from scratch on each renew-panel bind that has a non-zero device count.
     */
    private StringBuilder deviceNames;

    /**
     * Shared by view types 1 and 2, whose layouts must both contain tv_title.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final TextView contentText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Plan card holder: three duration, price, discount and bonus slots plus the open and renew
     * panels, only one of which is shown per bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final RadioGroup vipMoneyGroup;
        private final TextView durationOneText;
        private final TextView durationTwoText;
        private final TextView durationThreeText;
        private final RadioButton moneyOneButton;
        private final RadioButton moneyTwoButton;
        private final RadioButton moneyThreeButton;
        private final RelativeLayout openVipLayout;
        private final RelativeLayout renewVipLayout;
        private final ImageView avatarImage;
        private final TextView teacherNameText;
        private final TextView vipEndTimeText;
        private final TextView deviceNameText;
        private final ImageView vipAvatarImage;
        private final TextView deviceText;
        private final TextView discountOneText;
        private final TextView discountTwoText;
        private final TextView discountThreeText;
        private AppCompatTextView sendOneText;
        private AppCompatTextView sendTwoText;
        private AppCompatTextView sendThreeText;

        public ViewHolder(View itemView) {
            super(itemView);
            vipMoneyGroup = itemView.findViewById(R.id.rg_vip_money);
            durationOneText = itemView.findViewById(R.id.rb_duration_one);
            durationTwoText = itemView.findViewById(R.id.rb_duration_two);
            durationThreeText = itemView.findViewById(R.id.rb_duration_three);
            moneyOneButton = itemView.findViewById(R.id.rb_money_one);
            moneyTwoButton = itemView.findViewById(R.id.rb_money_two);
            moneyThreeButton = itemView.findViewById(R.id.rb_money_three);
            openVipLayout = itemView.findViewById(R.id.rl_open_vip);
            renewVipLayout = itemView.findViewById(R.id.rl_renew_vip);
            avatarImage = itemView.findViewById(R.id.leftmenu_header_avatar);
            teacherNameText = itemView.findViewById(R.id.tv_teacher_name);
            vipEndTimeText = itemView.findViewById(R.id.tv_vip_endtime);
            deviceNameText = itemView.findViewById(R.id.tv_device_name);
            vipAvatarImage = itemView.findViewById(R.id.leftmenu_header_avatar_vip);
            RelativeLayout vipCarLayout = itemView.findViewById(R.id.rl_card_vip);
            deviceText = itemView.findViewById(R.id.tv_device);
            discountOneText = itemView.findViewById(R.id.tv_dis_one);
            discountTwoText = itemView.findViewById(R.id.tv_dis_two);
            discountThreeText = itemView.findViewById(R.id.tv_dis_three);
            ImageView bannerImage = itemView.findViewById(R.id.iv_banner);
            sendOneText = itemView.findViewById(R.id.rb_send_one);
            sendTwoText = itemView.findViewById(R.id.rb_send_two);
            sendThreeText = itemView.findViewById(R.id.rb_send_three);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean type unchanged; onCreateViewHolder treats 0, 1 and 2 specially and
        // every other value, negatives included, as a content row.
        return dataList.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, so the type-0 holder, a plain ViewHolder, falls through to
        // the last branch.
        if (holder instanceof TitleViewHolder) {
            bindTitleItem(holder, position);
        } else if (holder instanceof ContentViewHolder) {
            bindContentItem(holder, position);
        } else {
            bindVipItem(holder, position);
        }
    }

    private void bindContentItem(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        // The head text is wrapped in bold dark-grey markup and the body is appended as-is, so
        // both are parsed as HTML; head "Q" with body "<br>A" renders a bold Q, a line break, then
        // A.
        String string = "<strong><font color=#333333>" + dataList.get(position).getHeadcontent() + "</font></strong>" + dataList.get(position).getContent();
        Spanned content = Html.fromHtml(string);
        contentViewHolder.contentText.setText(content);
    }

    private void bindTitleItem(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        String title = dataList.get(position).getTitle();
        titleViewHolder.titleText.setText(title);
    }

    private void bindVipItem(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Options are filled only for exactly three details; with any other count this block is
        // skipped, but the listener and account panel below still bind.
        if (vipDetails != null && vipDetails.size() == 3) {
            firstVipDetail = vipDetails.get(0);
            viewHolder.durationOneText.setText(firstVipDetail.getMonth());
            viewHolder.moneyOneButton.setText("¥ " + firstVipDetail.getPrice());
            String firstDisCount = firstVipDetail.getDiscount();
            // A null or empty discount hides the badge with INVISIBLE, so the slot keeps its
            // layout space.
            if (TextUtils.isEmpty(firstDisCount)) {
                viewHolder.discountOneText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.discountOneText.setVisibility(View.VISIBLE);
                viewHolder.discountOneText.setText(firstDisCount + context.getString(R.string.discount));
            }
            String firstExtraMonth = firstVipDetail.getExtraMonth();
            // Only the exact string "0" hides the bonus label; any other value is rendered by
            // buildExtraMonthSpan, which needs it non-null.
            if ("0".equals(firstExtraMonth)) {
                viewHolder.sendOneText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.sendOneText.setVisibility(View.VISIBLE);
                SpannableString spannableString = buildExtraMonthSpan(firstExtraMonth);
                viewHolder.sendOneText.setText(spannableString);
            }

            secondVipDetail = vipDetails.get(1);
            viewHolder.durationTwoText.setText(secondVipDetail.getMonth());
            viewHolder.moneyTwoButton.setText("¥ " + secondVipDetail.getPrice());
            String secondDisCount = secondVipDetail.getDiscount();
            if (TextUtils.isEmpty(secondDisCount)) {
                viewHolder.discountTwoText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.discountTwoText.setVisibility(View.VISIBLE);
                viewHolder.discountTwoText.setText(secondDisCount + context.getString(R.string.discount));
            }
            String secondExtraMonth = secondVipDetail.getExtraMonth();
            if ("0".equals(secondExtraMonth)) {
                viewHolder.sendTwoText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.sendTwoText.setVisibility(View.VISIBLE);
                SpannableString spannableString = buildExtraMonthSpan(secondExtraMonth);
                viewHolder.sendTwoText.setText(spannableString);
            }

            thirdVipDetail = vipDetails.get(2);
            viewHolder.durationThreeText.setText(thirdVipDetail.getMonth());
            viewHolder.moneyThreeButton.setText("¥ " + thirdVipDetail.getPrice());
            String thirdDisCount = thirdVipDetail.getDiscount();
            if (TextUtils.isEmpty(thirdDisCount)) {
                viewHolder.discountThreeText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.discountThreeText.setVisibility(View.VISIBLE);
                viewHolder.discountThreeText.setText(thirdDisCount + context.getString(R.string.discount));
            }
            String thirdExtraMonth = thirdVipDetail.getExtraMonth();
            if ("0".equals(thirdExtraMonth)) {
                viewHolder.sendThreeText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.sendThreeText.setVisibility(View.VISIBLE);
                SpannableString spannableString = buildExtraMonthSpan(thirdExtraMonth);
                viewHolder.sendThreeText.setText(spannableString);
            }

            // Runs the same handler the listener uses for the second button, once the three slots
            // are cached.
            onSecondOptionChecked();
        }

        // A new listener replaces the old one on every bind; it reads the cached detail fields at
        // click time, not this row's data.
        viewHolder.vipMoneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the first two buttons, including -1 when the group is cleared,
                // lands in the last branch.
                if (checkedId == viewHolder.moneyOneButton.getId()) {
                    onFirstOptionChecked();
                } else if (checkedId == viewHolder.moneyTwoButton.getId()) {
                    onSecondOptionChecked();
                } else {
                    // With no cached third detail, fixed price and product number literals are
                    // used instead.
                    if (thirdVipDetail != null) {
                        selectedPrice = thirdVipDetail.getPrice();
                        selectedProductNo = thirdVipDetail.getProductno();
                    } else {
                        selectedPrice = "588";
                        selectedProductNo = "10006";
                    }
                }
            }
        });

        /**
         * 显示vip相关信息
         */
        if (TextUtils.isEmpty(user.getOther()) || user.getVip() == 0) {
            // 未开通
            viewHolder.openVipLayout.setVisibility(View.VISIBLE);
            viewHolder.renewVipLayout.setVisibility(View.GONE);
        } else {
            // 已开通
            viewHolder.renewVipLayout.setVisibility(View.VISIBLE);
            // This branch runs only when getOther() is non-empty and getVip() is non-zero; GONE on
            // the open panel frees its space for the renew panel.
            viewHolder.openVipLayout.setVisibility(View.GONE);
            String endtime = user.getEndtime();
            String useravatar = user.getUseravatar();
            String username = user.getUsername();
            List<String> clientname = user.getClientname();
            int clientnum = user.getClientnum();

            // Glide shows the default head while the avatar loads and when loading fails.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.defaulthead);
            requestOptions.error(R.drawable.defaulthead);
            RequestBuilder<Drawable> load = Glide.with(context).load(useravatar);
            load.apply(requestOptions);
            load.into(viewHolder.avatarImage);
            // The expiry line is set only for a non-empty end time, formatted by
            // DateUtils.formatDate into the vip_expire template.
            if (!TextUtils.isEmpty(endtime)) {
                String vipEndTime = DateUtils.formatDate(endtime);
                viewHolder.vipEndTimeText.setText(String.format(context.getString(R.string.vip_expire), vipEndTime));
            }
            viewHolder.teacherNameText.setText(username);
            viewHolder.vipAvatarImage.setImageResource(R.drawable.vipheader);
            // A zero device count hides the name line; a non-zero count requires clientname to be
            // non-null.
            if (clientnum != 0) {
                viewHolder.deviceText.setText(String.format(context.getString(R.string.vip_used_device_num), clientnum));
                viewHolder.deviceNameText.setVisibility(View.VISIBLE);
                deviceNames = new StringBuilder();
                for (int i = 0; i < clientname.size(); i++) {
                    String deviceName = clientname.get(i);
                    // Names are joined with five spaces between them and nothing before the first.
                    deviceNames.append(i == 0 ? deviceName : "     " + deviceName);
                }
                // Slots beyond the known names are padded with masked entries: clientnum 3 with
                // names A and B gives "A     B     ******"; a zero or negative difference adds
                // nothing.
                int subtract = clientnum - clientname.size();
                if (subtract > 0) {
                    for (int i = 0; i < subtract; i++) {
                        deviceNames.append("     ******");
                    }
                }
                viewHolder.deviceNameText.setText(deviceNames);
            } else {
                viewHolder.deviceNameText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Colours only the month count red and scales it 1.3 times; the span starts at 2 because the
     * prefix is two characters, so for "12" it covers indices 2 to 4.
     */
    private SpannableString buildExtraMonthSpan(String months) {
        SpannableString spannableString = new SpannableString("多送" + months + "个月");
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 2, months.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.3f), 2, months.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Reads the cached second detail's price and product number when present; no field is changed.
     */
    private void onSecondOptionChecked() {
        if (secondVipDetail != null) {
            secondVipDetail.getPrice();
            secondVipDetail.getProductno();
        }
    }

    /**
     * Reads the cached first detail's price and product number when present; no field is changed.
     */
    private void onFirstOptionChecked() {
        if (firstVipDetail != null) {
            firstVipDetail.getPrice();
            firstVipDetail.getProductno();
        }
    }

    @Override
    public int getItemCount() {
        // Requires dataList to be non-null.
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binding uses this context, so the plan card can bind only after some holder has been
        // created here.
        context = parent.getContext();
        // Types 1 and 2 inflate different layouts but share TitleViewHolder; every type other than
        // 0, 1 and 2 gets the content layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.act_dredge_vip_item_one, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_title, parent, false);
            TitleViewHolder titleViewHolder = new TitleViewHolder(view);
            return titleViewHolder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_two, parent, false);
            TitleViewHolder titleViewHolder = new TitleViewHolder(view);
            return titleViewHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_three, parent, false);
            ContentViewHolder contentViewHolder = new ContentViewHolder(view);
            return contentViewHolder;
        }
    }
}
