/*
 * Shows an invite card built from the logged-in user and an InviteFriendBean passed as an
 * argument, and can render that card to an image file. newInstance stores the bean, onCreateView
 * binds the views, and onViewCreated then calls initData, which fills the name, avatar and QR
 * image through Glide. saveImg draws inviteLayout into a bitmap and hands it to BitmapSaver. If no
 * user is logged in, the card keeps whatever the layout shows by default.
 */
package com.lordanor.wkb.ad.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.InviteFriendBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.BitmapSaver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class InviteStencilTwoFragment extends Fragment {

	private TextView nameText;
	private ImageView avatar;
	private ImageView qrCodeView;
	private TextView vipText;
	/**
	 * Root of the card; saveImg captures exactly this view and its children.
	 */
	private LinearLayout inviteLayout;

	/**
	 * The bean is stored as a Parcelable under "bean", the same key initData reads back, so the
	 * fragment can be recreated from its arguments.
	 */
	public static InviteStencilTwoFragment newInstance(InviteFriendBean bean) {
		InviteStencilTwoFragment fragment = new InviteStencilTwoFragment();
		Bundle b = new Bundle();
		b.putParcelable("bean", bean);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Writes to the view fields, so it must run after onCreateView has bound them. It does nothing
	 * when there is no login bean or the user is not logged in, and it sets the QR image and VIP
	 * text only when both the arguments and the bean are present.
	 */
	private void initData() {
		final LoginUserBean loginBean = BaseApplication.getLoginUserBean();
		if (loginBean == null) return;
		if (loginBean.isLogin()) {
			String name = loginBean.getUsername();
			String avatarUrl = loginBean.getUseravatar();
			nameText.setText(name);
			// Placeholder and error both use defaulthead, so the default head shows while loading
			// and stays if the URL is null or fails.
			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.defaulthead);
			options.error(R.drawable.defaulthead);
			// Glide.with(getActivity()) ties the request to the host activity's lifecycle.
			RequestBuilder<Drawable> builder = Glide.with(getActivity()).load(avatarUrl);
			builder.apply(options);
			builder.into(avatar);

			Bundle b = getArguments();
			if (b != null) {
				InviteFriendBean inviteBean = b.getParcelable("bean");
				if (inviteBean != null) {
					String qrcodeUrl = inviteBean.getQrcode();
					inviteBean.getInviteviptime();
					Glide.with(getActivity()).load(qrcodeUrl).into(qrCodeView);
					// The VIP line is a fixed string resource and does not depend on the bean's
					// values.
					vipText.setText(getString(R.string.invite_free));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_stencil_two, container, false);
		inviteLayout = (LinearLayout) view.findViewById(R.id.ll_invite_two);
		avatar = (ImageView) view.findViewById(R.id.leftmenu_header_avatar);
		nameText = (TextView) view.findViewById(R.id.tv_name);
		qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
		vipText = (TextView) view.findViewById(R.id.tv_vip);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calling initData here rather than in onCreateView ensures every field it writes has
		// already been found in the inflated view.
		initData();
	}

	/**
	 * Call only after the card has been laid out, because before that its width and height are 0
	 * and Bitmap.createBitmap rejects a zero size. The returned string is BitmapSaver's result,
	 * passed through unchanged.
	 */
	public String saveImg() {
		int w = inviteLayout.getWidth();
		int h = inviteLayout.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Areas the layout does not paint stay transparent in the saved image.
		bitmap.eraseColor(Color.TRANSPARENT);

		Canvas canvas = new Canvas(bitmap);
		//把该Layout里的View全部画出来,重点.
		inviteLayout.draw(canvas);

		return BitmapSaver.saveBitmap(getActivity(), bitmap);
	}

}
