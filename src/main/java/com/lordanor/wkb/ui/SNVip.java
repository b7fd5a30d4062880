/*
 * Shows an activation dialog for a serial number passed in the intent, with the logged-in user's
 * avatar and name and the membership length. Pressing ok sends the token, serial number and user
 * signature to the server. Every outcome, whether a network error, an error message or success,
 * finishes the activity, and only success shows a confirmation toast first. The close button also
 * just finishes.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.view.CircleImageView;

import app.config.RequestSender;
import app.dialog.AnimationLoader;

import net.calritix.button.CustomButton;

import org.json.JSONObject;

public class SNVip extends BaseActivity {

    private AnimationSet mModalInAnim;
    private String sn;
    @Bind(R.id.userheader)
    CircleImageView mUserHeader;
    @Bind(R.id.username)
    TextView mUsername;
    @Bind(R.id.sn)
    TextView mSn;
    @Bind(R.id.duration)
    TextView mDuration;
    @Bind(R.id.ok)
    CustomButton mOk;
    @Bind(R.id.close)
    ImageView mClose;

    private void close(boolean activated) {
        finish();
    }

    @OnClick(R.id.ok)
    public void activation() {
        // The activation request is built from three inputs: the serial number read in initView,
        // the current login token and the signature from AppContext.
        RequestSender.activateSn(BaseApplication.getLoginUserBean().getToken(),
            sn,
            AppContext.getInstance().getUserSignature(),
            new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onError() {
                    close(false);
                }

                @Override
                public void onResult(String errMsg) {
                    close(false);
                }

                @Override
                public void onResult(JSONObject json) {
                    BaseApplication.showToast(BaseApplication.resources().getString(R.string.sn_vip_text5));
                    close(true);
                }
            }));
    }

    @OnClick(R.id.close)
    public void close() {
        close(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_snvip;
    }

    @Override
    public void initView() {
        this.mModalInAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        // The modal_in animation plays on the base view each time the view is initialised.
        mBaseView.startAnimation(mModalInAnim);
        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        Glide.with(this)
            .load(loginUserBean.getUseravatar())
            .into(mUserHeader);
        mUsername.setText(loginUserBean.getUsername());
        Intent intent = getIntent();
        this.sn = intent.getStringExtra("sn");
        mSn.setText(sn);
        // duration is given in months; whole years are shown as years
        int duration = intent.getIntExtra("duration", 12);
        // With no "duration" extra, the default of 12 shows "1年". For example, 24 shows "2年", 18
        // shows "18个月", and 0 also passes the modulo test and shows "0年".
        String used = duration % 12 == 0 ? (duration / 12) + "年" : duration + "个月";
        mDuration.setText(used);
    }

}
