/*
 * Shows a class invitation card and can save it as an image. newInstance stores the class name,
 * class id and clsid as arguments. onCreateView inflates the card and keeps its views.
 * onViewCreated then fills them with the name, the id after a label, a fixed creator text, the
 * current user's avatar, and a QR code image fetched from the web base URL with clsid as a query
 * parameter. saveImg draws the laid-out card into a bitmap and returns what BitmapSaver.saveBitmap
 * gives back.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.BitmapSaver;
import app.config.ServerConfig;

public class InviteCodeFragment extends Fragment {
    private LinearLayout inviteLayout;
    private ImageView avatarView;
    private TextView classNameView;
    private TextView classIdView;
    private TextView creatorView;
    private ImageView qrCodeView;

    public static InviteCodeFragment newInstance(String className, String classId, String clsId) {
        InviteCodeFragment fragment = new InviteCodeFragment();
        Bundle args = new Bundle();
        args.putString("classname", className);
        args.putString("classid", classId);
        args.putString("clsid", clsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_code, container, false);
        inviteLayout = (LinearLayout) view.findViewById(R.id.ll_invite_code);
        avatarView = (ImageView) view.findViewById(R.id.civ_heard);
        classNameView = (TextView) view.findViewById(R.id.tv_class_name);
        classIdView = (TextView) view.findViewById(R.id.tv_class_id);
        creatorView = (TextView) view.findViewById(R.id.tv_class_create);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_code);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initData() {
        Bundle arguments = getArguments();
        // Without arguments every view keeps its inflated content.
        if (null != arguments) {
            String className = arguments.getString("classname");
            String classId = arguments.getString("classid");
            String clsId = arguments.getString("clsid");
            classNameView.setText(className);
            classIdView.setText(getString(R.string.classnum) + " " + classId);
            // The avatar comes from the logged-in user, not from the arguments.
            LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
            creatorView.setText(R.string.creator_teacher);
            RequestOptions imageOptions = new RequestOptions();
            // The default head shows while loading and if the load fails.
            imageOptions.placeholder(R.drawable.defaulthead);
            imageOptions.error(R.drawable.defaulthead);
            // Glide is tied to the activity, so requests follow its lifecycle rather than this
            // fragment's.
            RequestBuilder<Drawable> request = Glide.with(getActivity()).load(loginUserBean.getUseravatar());
            request.apply(imageOptions);
            request.into(avatarView);
            // clsid is appended as given, without URL encoding.
            String url = ServerConfig.getWebBaseUrl() + "/shared/qrcodeimage/classinvitationqrcode?clsid=" + clsId;
            Glide.with(getActivity()).load(url).into(qrCodeView);
        }
    }

    public String saveImg() {
        // Call only after layout: a zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(inviteLayout.getWidth(), inviteLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Starts fully transparent so spots the layout does not paint stay clear.
        bmp.eraseColor(0);
        Canvas Mycanvas = new Canvas(bmp);
        // Captures the views as they are now, so a QR code or avatar still loading is missing or
        // shows its placeholder.
        inviteLayout.draw(Mycanvas);
        return BitmapSaver.saveBitmap(getActivity(),bmp);
    }
}
