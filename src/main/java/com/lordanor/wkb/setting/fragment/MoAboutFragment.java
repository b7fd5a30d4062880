/*
 * Shows the app version and four share buttons. onCreateView inflates the layout, fills the
 * version text from AppContext, and registers one shared click listener on the QQ, WeChat, Qzone
 * and WeChat Moments buttons. The listener chooses the ShareHelper method by the id of the clicked
 * view. Each share call receives the host activity, the same link twice, the app name string and
 * the download tip string.
 */
package com.lordanor.wkb.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ShareHelper;

/**
 * @ description 关于界面
 */
public class MoAboutFragment extends Fragment {
    public static final String TAG = "MoAboutFragment";

    private TextView mAppVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mo_about, container, false);

        mAppVersion = view.findViewById(R.id.appversion);
        // The version text is read once, each time the view is created.
        mAppVersion.setText(AppContext.getInstance().getAppVersion(false));


        initShare(view);

        return view;
    }

    /**
     * One listener serves all four buttons and picks the share target by view id. A new share
     * button therefore needs both a case here and a registration in initShare. Clicks from any
     * other id fall to default and are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share2wechat:
                    // The same link is passed in the first two string positions. The title and
                    // description come from string resources, so they follow the current locale.
                    ShareHelper.shareToWechat(getActivity(), "https://www.share.example/service/product/pad","https://www.share.example/service/product/pad", getString(R.string.hanwei_wkb), getString(R.string.download_wkb_tip));
                    break;
                case R.id.share2qq:
                    ShareHelper.shareToQQ(getActivity(), "https://www.share.example/service/product/pad","https://www.share.example/service/product/pad", getString(R.string.hanwei_wkb), getString(R.string.download_wkb_tip));
                    break;
                case R.id.share2qzone:
                    ShareHelper.shareToQZone(getActivity(), "https://www.share.example/service/product/pad","https://www.share.example/service/product/pad", getString(R.string.hanwei_wkb), getString(R.string.download_wkb_tip));
                    break;
                case R.id.share2wechatmoment:
                    ShareHelper.shareToWechatMoments(getActivity(), "https://www.share.example/service/product/pad","https://www.share.example/service/product/pad", getString(R.string.hanwei_wkb), getString(R.string.download_wkb_tip));
                    break;

                default:
                    break;
            }
        }
    };

    private void initShare(View view) {
        // Despite its local name, this view is the QQ share button.
        ImageView share_wechat = view.findViewById(R.id.share2qq);
        share_wechat.setOnClickListener(onClickListener);

        ImageView share2wechat = view.findViewById(R.id.share2wechat);
        share2wechat.setOnClickListener(onClickListener);

        ImageView share2qzone = view.findViewById(R.id.share2qzone);
        share2qzone.setOnClickListener(onClickListener);

        ImageView share2moment = view.findViewById(R.id.share2wechatmoment);
        share2moment.setOnClickListener(onClickListener);
    }
}
