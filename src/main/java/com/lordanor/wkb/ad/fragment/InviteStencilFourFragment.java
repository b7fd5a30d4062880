/*
 * Builds one invite poster for the logged-in user and can export it as an image. newInstance
 * stores an InviteFriendBean in the arguments. onCreateView inflates the poster, whose root is a
 * RelativeLayout, and keeps its views. onViewCreated fills them with name and avatar from the
 * current user, then the QR code image from the bean and a fixed free-VIP text. saveImg draws the
 * root layout into a bitmap and returns the result of BitmapSaver.saveBitmap.
 */
package com.lordanor.wkb.ad.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.lordanor.wkb.entity.InviteFriendBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.BitmapSaver;

public class InviteStencilFourFragment extends Fragment {
    private RelativeLayout rootLayout;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView qrCodeView;
    private TextView vipView;

    public static InviteStencilFourFragment newInstance(InviteFriendBean bean) {
        InviteStencilFourFragment fragment = new InviteStencilFourFragment();
        Bundle args = new Bundle();
        args.putParcelable("bean", bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_stencil_four, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.ll_invite_four);
        avatarView = (ImageView) view.findViewById(R.id.leftmenu_header_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
        vipView = (TextView) view.findViewById(R.id.tv_vip);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initData() {
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        // With no user, or a user not logged in, the poster keeps its inflated content.
        if (null == loginUserBean) return;
        if (loginUserBean.isLogin()) {
            String username = loginUserBean.getUsername();
            String useravatar = loginUserBean.getUseravatar();
            nameView.setText(username);
            RequestOptions imageOptions = new RequestOptions();
            // The default head fills the avatar while loading and on failure.
            imageOptions.placeholder(R.drawable.defaulthead);
            imageOptions.error(R.drawable.defaulthead);
            RequestBuilder<Drawable> request = Glide
                    .with(getActivity())
                    .load(useravatar);
            request.apply(imageOptions);
            request.into(avatarView);
            // The bean is read only inside the login branch; without it the QR code and VIP text
            // stay as inflated.
            Bundle arguments = getArguments();
            if (null != arguments) {
                InviteFriendBean bean = arguments.getParcelable("bean");
                if (null != bean) {
                    String qrCode = bean.getQrcode();
                    bean.getInviteviptime();
                    // No placeholder is set here, so the QR view stays empty until the image
                    // arrives, or for good if the load fails.
                    Glide
                            .with(getActivity())
                            .load(qrCode)
                            .into(qrCodeView);

                    vipView.setText(getString(R.string.invite_free));

                }
            }
        }

    }

    public String saveImg() {
        // The poster must be laid out first, since createBitmap throws on a zero size; ARGB_8888
        // takes 4 bytes a pixel, e.g. 720x1280 is about 3.7 MB.
        Bitmap bmp = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Transparent start, so parts the layout leaves unpainted stay clear.
        bmp.eraseColor(0);
        Canvas Mycanvas = new Canvas(bmp);
        rootLayout.draw(Mycanvas);
        return BitmapSaver.saveBitmap(getActivity(), bmp);
    }
}
