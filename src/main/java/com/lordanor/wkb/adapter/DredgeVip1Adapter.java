/*
 * Renders a membership purchase page in a RecyclerView: each DredgeVipBean row's type picks a
 * layout, with type 0 as a price card, types 1 and 2 as title rows and any other type as a
 * rich-text content row. The price card fills up to three plan slots from vipDetails, highlights
 * the checked plan, shows an optional banner, and shows either an open panel or a renew panel for
 * the login user. Tapping a plan slot moves the checked flag through selectPrice and rebinds only
 * adapter position 0. setVipData and setLoginUser swap the shared plan, banner or user state and
 * rebind every row.
 */
package com.lordanor.wkb.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.DredgeVipBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.entity.VipBanner;
import com.lordanor.wkb.entity.VipDetailBean;
import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.ImageLoader;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.SpannableText;

import app.math.DateUtils;
import app.shadow.ShadowDrawable;

import java.util.List;

public class DredgeVip1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Rows of the page; the list size is the item count and each row's getType is returned as its
     * view type.
     */
    List<DredgeVipBean> dredgeVipBeans;
    
    /**
     * Read only by bindPriceItem, where getOther and getVip are called without a null check, so it
     * must be set whenever a type 0 row is bound with plans present.
     */
    private LoginUserBean loginUser;

    /**
     * Plans shown in the price card; indexes 0, 1 and 2 map to slots one, two and three, and each
     * plan's checked flag drives that slot's highlight.
     */
    private List<VipDetailBean> vipDetails;

    /**
     * Dereferenced without a null check in bindPriceItem once plans exist, so it must be non-null
     * whenever vipDetails is non-empty.
     */
    private VipBanner vipBanner;
    
    /**
     * Rebuilt from scratch on each bind of the renew panel; it holds the joined device names last
     * shown.
     */
    private StringBuilder deviceNameText;

    /**
     * Used to inflate rows, format strings and load the avatar with Glide, and cast to Activity on
     * a banner long-press, so it must be an Activity for that path.
     */
    private Context context;
    
    /**
     * Marks the second plan as checked, so the new list needs at least two entries or get(1)
     * throws IndexOutOfBoundsException. Flags on the other plans are not cleared here. It then
     * rebinds all rows.
     */
    public void setVipData(List<VipDetailBean> vipDetails, VipBanner vipBanner)
    {
        this.vipDetails = vipDetails;
        this.vipBanner = vipBanner;
        this.vipDetails.get(1).setChecked(true);
        notifyDataSetChanged();
    }


    /**
     * Only stores the references, with no default plan selection, unlike setVipData, so the
     * highlight follows whatever checked flags the given plans already carry.
     */
    public DredgeVip1Adapter(Context context, List<DredgeVipBean> dredgeVipBeans, LoginUserBean loginUser, List<VipDetailBean> vipDetails, VipBanner vipBanner)
    {
        this.context = context;
        this.dredgeVipBeans = dredgeVipBeans;
        this.loginUser = loginUser;
        this.vipDetails = vipDetails;
        this.vipBanner = vipBanner;
    }

    @Override
    public int getItemCount()
    {
        return dredgeVipBeans.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return dredgeVipBeans.get(position).getType();
    }

    /**
     * Type 0 gets the price card holder; types 1 and 2 both get TitleViewHolder from different
     * layouts, so both layouts must contain tv_title; any other value falls through to a content
     * row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 0)
        {
            View parentView = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_top, parent, false);
            return new ViewHolder(parentView);
        }
        else if (viewType == 1)
        {
            View parentView = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_title, parent, false);
            return new TitleViewHolder(parentView);
        }
        else if (viewType == 2)
        {
            View parentView = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_two, parent, false);
            return new TitleViewHolder(parentView);
        }
        else
        {
            View parentView = LayoutInflater.from(context).inflate(R.layout.layout_dreage_vip_item_three, parent, false);
            return new ContentViewHolder(parentView);
        }
    }
    
    /**
     * Dispatches by holder class rather than by view type; any holder that is neither a title nor
     * a content holder is cast to the price card ViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof TitleViewHolder)
        {
            bindTitleItem(viewHolder, position);
        }
        else if (viewHolder instanceof ContentViewHolder)
        {
            bindContentItem(viewHolder, position);
        }
        else
        {
            bindPriceItem((ViewHolder)viewHolder, position);
        }
    }

    /**
     * Binds the whole price card in four passes: plan texts per slot, click listeners, slot
     * highlighting, then the banner and the open or renew user panel.
     */
    private void bindPriceItem(ViewHolder viewHolder, int position)
    {

        // With no plans the method returns before the banner and user panel are touched as well,
        // so those views keep their layout defaults or recycled state.
        if (vipDetails == null || vipDetails.size() == 0)
           return;

        CharSequence offerContent;
        // Every plan is visited, but the switch only fills indexes 0 to 2, so any plan past the
        // third is formatted and then dropped.
        for (int i = 0; i < vipDetails.size(); i++)
        {
            VipDetailBean vipDetailBean = vipDetails.get(i);

            // Builds the currency sign followed by the price, for example "¥ 68", and gives it a
            // 2.5 relative size through SpannableText.
            SpannableText.SpanBuilder priceBuilder = SpannableText.newBuilder("¥ ");
            priceBuilder.append(vipDetailBean.getPrice());
            priceBuilder.setRelativeSize(2.5f);
            SpannableStringBuilder priceContent = priceBuilder.build();


            // Month text becomes number plus unit, for example "12" gives "1" and "年" and "3"
            // gives "3" and "个月", built with a 0.6 relative size.
            String[] resultString = splitMonth(vipDetailBean.getMonth());

            priceBuilder = SpannableText.newBuilder(resultString[0]);
            priceBuilder.append(resultString[1]);
            priceBuilder.setRelativeSize(0.6f);
            SpannableStringBuilder monthContent = priceBuilder.build();

            offerContent = vipDetailBean.getOfferDescription();


            switch (i)
            {
                case 0:
                {
                    viewHolder.oneMonthText.setText(monthContent);
                    viewHolder.onePriceText.setText(priceContent);
                    // setFlags replaces the paint's whole flag set with strike-through alone,
                    // which is why anti-aliasing and dithering are switched back on right after.
                    TextPaint paint = viewHolder.oneOriginalPriceText.getPaint();
                    paint.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    viewHolder.oneOriginalPriceText.setText(vipDetailBean.getOriginalPrice());
                    // An empty or null offer hides the tag with INVISIBLE, not GONE, so the tag
                    // keeps its space in the slot layout.
                    if (!TextUtils.isEmpty(offerContent))
                    {
                        viewHolder.oneOfferText.setVisibility(View.VISIBLE);
                        viewHolder.oneOfferText.setText(offerContent);
                    }
                    else
                    {
                        viewHolder.oneOfferText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case 1:
                {
                    viewHolder.twoMonthText.setText(monthContent);
                    viewHolder.twoPriceText.setText(priceContent);
                    TextPaint paint = viewHolder.twoOriginalPriceText.getPaint();
                    paint.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    viewHolder.twoOriginalPriceText.setText(vipDetailBean.getOriginalPrice());
                    if (!TextUtils.isEmpty(offerContent))
                    {
                        viewHolder.twoOfferText.setVisibility(View.VISIBLE);
                        viewHolder.twoOfferText.setText(offerContent);
                    }
                    else
                    {
                        viewHolder.twoOfferText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case 2:
                {
                    viewHolder.threeMonthText.setText(monthContent);
                    viewHolder.threePriceText.setText(priceContent);
                    TextPaint paint = viewHolder.threeOriginalPriceText.getPaint();
                    paint.setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    viewHolder.threeOriginalPriceText.setText(vipDetailBean.getOriginalPrice());
                    if (!TextUtils.isEmpty(offerContent))
                    {
                        viewHolder.threeOfferText.setVisibility(View.VISIBLE);
                        viewHolder.threeOfferText.setText(offerContent);
                    }
                    else
                    {
                        viewHolder.threeOfferText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
        }

        // Listeners are reattached on every bind; each one refreshes only position 0 after
        // changing the selection.
        viewHolder.priceOneView.setOnClickListener(firstPriceClickListener);
        viewHolder.priceTwoView.setOnClickListener(secondPriceClickListener);
        viewHolder.priceThreeView.setOnClickListener(thirdPriceClickListener);

        // Indexes vipDetails by container child index, so the container must not have more
        // children than there are plans, or get(i) throws. Each child gets a fresh rounded
        // ShadowDrawable: a pale fill with an amber shadow when checked, otherwise white with
        // translucent black.
        int childCount = viewHolder.priceContainer.getChildCount();
        ShadowDrawable shadowDrawable = null;
        for (int i = 0; i < childCount; i++)
        {
            VipDetailBean vipDetailBean = vipDetails.get(i);
            View childView = viewHolder.priceContainer.getChildAt(i);
            boolean checked = vipDetailBean.isChecked();
            ShadowDrawable.Builder builder = new ShadowDrawable.Builder();
            builder.setShape(1);
            builder.setShadowRadius(12);
            builder.setCornerRadius(8);
            builder.addColor(checked ? Color.parseColor("#FFF8E0") : Color.WHITE);
            builder.setShadowColor(Color.parseColor(checked ? "#80FFAD0C" : "#80000000"));
            builder.setOffsetX(0);
            builder.setOffsetY(0);
            shadowDrawable = builder.build();
            childView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The padding of 12 on each side equals the shadow radius of 12 set on the drawable.
            childView.setPadding(12,12,12,12);
            ViewCompat.setBackground(childView, shadowDrawable);


            // Each slot's price view is found inside that slot's child, so the checked slot's
            // price uses the app color and the others use black.
            AppCompatTextView priceTextView = (AppCompatTextView)childView.findViewById(R.id.price);
            int textColor;
            if (checked)
            {
                textColor = BaseApplication.context().getResources().getColor(R.color.color_DFAF39);
            }
            else
            {
                textColor = Color.BLACK;
            }
            priceTextView.setTextColor(textColor);
        }
        
        // Shows the banner only when its first image has a non-empty URL. The setup below runs
        // only while the banner is not yet visible, so rebinding after a plan tap leaves the
        // loaded image and listeners as they are.
        if (vipBanner.getImages() != null && vipBanner.getImages().size() > 0 && !TextUtils.isEmpty(vipBanner.getImages().get(0).getUrl()))
        {
            if (viewHolder.bannerImage.getVisibility() != View.VISIBLE)
            {
                final VipBanner.ImagesEntity image = vipBanner.getImages().get(0);
                ViewGroup.LayoutParams layoutParams = viewHolder.bannerImage.getLayoutParams();
                // Width is the screen width plus twice 20dp, and height keeps the image's aspect
                // with integer maths. For example, a width of 1120 and a 750x300 image give
                // 1120*300/750 = 448. An image width of 0 throws ArithmeticException.
                layoutParams.width = ScreenUtils2.getScreenWidth(BaseApplication.context()) + ScreenUtils2.dpToPx(20.0f) * 2;
                layoutParams.height = layoutParams.width * image.getHeight() / image.getWidth();
                viewHolder.bannerImage.setLayoutParams(layoutParams);
                viewHolder.bannerImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(BaseApplication.context(), viewHolder.bannerImage, image.getUrl());

                viewHolder.bannerImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the vipBanner field when tapped, so the jump URL and ad id come
                        // from the banner current at that moment, while the image was captured at
                        // setup.
                        AdHelper.openAdUrl(context, vipBanner.getJumpurl(), vipBanner.getAdid(), false);
                    }
                });

                viewHolder.bannerImage.setOnLongClickListener(new View.OnLongClickListener()
                {

                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Asks for storage permissions and saves the captured first image URL once
                        // they are granted; returning true consumes the long-press so no click
                        // follows it.
                        PermissionHelper.requestPermissions((Activity) context, new PermissionHelper.PermissionCallback()
                        {
                            @Override
                            public void onPermissionGranted(int requestCode)
                            {
                                AdHelper.saveImageToGallery(context, image.getUrl());
                            }
                        }, PermissionHelper.STORAGE_PERMISSIONS);
                        return true;
                    }
                });
            }
        }
        else
        {
            // With no usable image, the banner is collapsed with GONE so it takes no space.
            if (viewHolder.bannerImage.getVisibility() != View.GONE)
            {
                viewHolder.bannerImage.setVisibility(View.GONE);
            }
        }

        // The open panel is shown when getOther is empty or getVip is 0; otherwise the renew panel
        // is filled with the user's avatar, name, expiry and devices.
        if (TextUtils.isEmpty(loginUser.getOther()) || loginUser.getVip() == 0)
        {
            viewHolder.openVipLayout.setVisibility(View.VISIBLE);
            viewHolder.renewVipLayout.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.renewVipLayout.setVisibility(View.VISIBLE);
            viewHolder.openVipLayout.setVisibility(View.GONE);
            String endtime = loginUser.getEndtime();
            String useravatar = loginUser.getUseravatar();
            String username = loginUser.getUsername();
            List<String> clientnames = loginUser.getClientname();
            int clientnum = loginUser.getClientnum();

            //头像
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.defaulthead);
            options.error(R.drawable.defaulthead);
            // Loads the avatar URL with Glide, showing the default head image while loading and on
            // failure.
            RequestBuilder<Drawable> request = Glide.with(context).load(useravatar);
            request.apply(options);
            request.into(viewHolder.avatarImage);

            // An empty end time skips setText, so the view keeps whatever text it already had.
            if (!TextUtils.isEmpty(endtime))
            {
                String formatEndTimeString = DateUtils.formatDate(endtime);
                viewHolder.vipEndTimeText.setText(String.format(context.getString(R.string.vip_expire),formatEndTimeString));
            }
            viewHolder.teacherNameText.setText(username);

            viewHolder.vipAvatarImage.setImageResource(R.drawable.vipheader);

            // Names are joined with five spaces, then one masked entry is added for each counted
            // device without a name. For example, clientnum 3 and names ["A","B"] give "A     B
            // ******". clientnames must be non-null here.
            if (clientnum != 0)
            {
                viewHolder.deviceCountText.setText(String.format(context.getString(R.string.vip_used_device_num),clientnum));
                viewHolder.deviceNameText.setVisibility(View.VISIBLE);

                deviceNameText = new StringBuilder();
                for (int i = 0; i < clientnames.size(); i++)
                {
                    deviceNameText.append(i == 0 ? clientnames.get(i) : "     " + clientnames.get(i));
                }
                int unregisterCount = clientnum - clientnames.size();
                if (unregisterCount > 0)
                {
                    for (int i = 0; i < unregisterCount; i++)
                    {
                        deviceNameText.append("     ******");
                    }
                }
                
                viewHolder.deviceNameText.setText(deviceNameText);
            }
            else
            {
                viewHolder.deviceNameText.setVisibility(View.GONE);
            }
        }

    }
    
    /**
     * The three listeners differ only in the plan index; each rebinds adapter position 0, so the
     * highlight only refreshes when the price card is the first row.
     */
    View.OnClickListener firstPriceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selectPrice(0);
            notifyItemChanged(0);
        }
    };

    View.OnClickListener secondPriceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selectPrice(1);
            notifyItemChanged(0);
        }
    };

    View.OnClickListener thirdPriceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selectPrice(2);
            notifyItemChanged(0);
        }
    };

    /**
     * Clears every plan and then checks the one at index; an out-of-range index leaves no plan
     * checked.
     */
    private void selectPrice(int index)
    {
        for (int i = 0; i < vipDetails.size(); i++)
        {
            VipDetailBean bean = vipDetails.get(i);
            bean.setChecked(false);
            if (i == index)
            {
                bean.setChecked(true);
            }
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on a null or non-numeric month. Multiples of 12
     * become years, for example "24" gives "2" and "年"; "0" also takes that branch and gives "0"
     * and "年".
     */
    private String[] splitMonth(String month)
    {
        String[] resultString = new String[2];
        Integer monthNum = Integer.valueOf(month);
        if (monthNum % 12 == 0)
        {
            resultString[0] = "" + monthNum / 12;
            resultString[1] = "年";
        }
        else
        {
            resultString[0] = "" + monthNum;
            resultString[1] = "个月";
        }

        return resultString;
    }


    private void bindTitleItem(RecyclerView.ViewHolder viewHolder, int position)
    {
        TitleViewHolder titleViewHolder = (TitleViewHolder)viewHolder;
        titleViewHolder.titleText.setText(dredgeVipBeans.get(position).getTitle());
    }
    
    /**
     * The head text is wrapped in bold #333333 and the body appended, then both are parsed as
     * HTML, so markup inside either string is interpreted and a null value is shown as the text
     * "null".
     */
    private void bindContentItem(RecyclerView.ViewHolder viewHolder, int position)
    {
        ContentViewHolder contentViewHolder = (ContentViewHolder)viewHolder;
        String headContent = dredgeVipBeans.get(position).getHeadcontent();
        String content = dredgeVipBeans.get(position).getContent();

        Spanned text = Html.fromHtml("<strong><font color=" + "#333333" + ">" + headContent + "</font></strong>" + content);
        contentViewHolder.contentText.setText(text);
    }


    /**
     * The three included price layouts reuse the ids month, price, original_price and send_other,
     * so each view is looked up inside its own include to keep the slots apart.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private View priceOneView;
        private AppCompatTextView oneMonthText;
        private AppCompatTextView onePriceText;
        private AppCompatTextView oneOriginalPriceText;
        private AppCompatTextView oneOfferText;
        private View priceTwoView;
        private AppCompatTextView twoMonthText;
        private AppCompatTextView twoPriceText;
        private AppCompatTextView twoOriginalPriceText;
        private AppCompatTextView twoOfferText;
        private View priceThreeView;
        private AppCompatTextView threeMonthText;
        private AppCompatTextView threePriceText;
        private AppCompatTextView threeOriginalPriceText;
        private AppCompatTextView threeOfferText;
        private ViewGroup priceContainer;
        private ImageView bannerImage;
        private RelativeLayout openVipLayout;
        private RelativeLayout renewVipLayout;
        private ImageView avatarImage;
        private TextView teacherNameText;
        private TextView vipEndTimeText;
        private TextView deviceNameText;
        private ImageView vipAvatarImage;
        private TextView deviceCountText;

        public ViewHolder(View view)
        {
            super(view);
            priceOneView = view.findViewById(R.id.include_price_one);
            oneMonthText = (AppCompatTextView) priceOneView.findViewById(R.id.month);
            onePriceText = (AppCompatTextView) priceOneView.findViewById(R.id.price);
            oneOriginalPriceText = (AppCompatTextView) priceOneView.findViewById(R.id.original_price);
            oneOfferText = (AppCompatTextView) priceOneView.findViewById(R.id.send_other);
            priceTwoView = view.findViewById(R.id.include_price_two);
            twoMonthText = (AppCompatTextView) priceTwoView.findViewById(R.id.month);
            twoPriceText = (AppCompatTextView) priceTwoView.findViewById(R.id.price);
            twoOriginalPriceText = (AppCompatTextView) priceTwoView.findViewById(R.id.original_price);
            twoOfferText = (AppCompatTextView) priceTwoView.findViewById(R.id.send_other);
            priceThreeView = view.findViewById(R.id.include_price_three);
            threeMonthText = (AppCompatTextView) priceThreeView.findViewById(R.id.month);
            threePriceText = (AppCompatTextView) priceThreeView.findViewById(R.id.price);
            threeOriginalPriceText = (AppCompatTextView) priceThreeView.findViewById(R.id.original_price);
            threeOfferText = (AppCompatTextView) priceThreeView.findViewById(R.id.send_other);
            priceContainer = (ViewGroup) view.findViewById(R.id.ll_price_container);
            bannerImage = (ImageView) view.findViewById(R.id.iv_banner);
            openVipLayout = (RelativeLayout) view.findViewById(R.id.rl_open_vip);
            renewVipLayout = (RelativeLayout) view.findViewById(R.id.rl_renew_vip);
            avatarImage = (ImageView) view.findViewById(R.id.leftmenu_header_avatar);
            teacherNameText = (TextView) view.findViewById(R.id.tv_teacher_name);
            vipEndTimeText = (TextView) view.findViewById(R.id.tv_vip_endtime);
            deviceNameText = (TextView) view.findViewById(R.id.tv_device_name);
            vipAvatarImage = (ImageView) view.findViewById(R.id.leftmenu_header_avatar_vip);
            RelativeLayout cardVip = (RelativeLayout) view.findViewById(R.id.rl_card_vip);
            deviceCountText = (TextView) view.findViewById(R.id.tv_device);

        }
    }

    /**
     * Shared by view types 1 and 2; both layouts must provide tv_title.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleText;

        public TitleViewHolder(View itemView)
        {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
    
    public static class ContentViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView contentText;

        public ContentViewHolder(View itemView)
        {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Replacing the user rebinds every row, so the price card switches between the open panel and
     * the renew panel.
     */
    public void setLoginUser(LoginUserBean loginUserBean)
    {
        this.loginUser = loginUserBean;
        notifyDataSetChanged();
    }
}
