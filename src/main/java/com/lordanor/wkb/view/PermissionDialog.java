/*
 * Explains dangerous permissions before they are requested, with a fixed title, a description and
 * two buttons. The description is the text passed to the constructor, or is built from the
 * requested permissions when that text is null. It is rendered as HTML. Each button dismisses the
 * dialog and then reports to the listener: 0 for the negative button and OK for the positive one.
 */
package com.lordanor.wkb.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.lordanor.wkb.R;

import app.dialog.AnimationLoader;

import net.calritix.button.CustomButton;

/**
 * 危险权限授权提示语
 *
 */
public class PermissionDialog extends Dialog {
    /**
     * Value reported for the positive button; the negative button reports 0.
     */
    public static final int OK = 1;
    private TextView mDescView;
    private TextView mTitleView;
    private View mDialogView;
    private CustomButton positiveBtn, negativeBtn;

    private OnClickListener onClickListener;
    private static final String title = "使用此功能需要获取以下权限";
    private String description;
    private String[] permissions;

    private AnimationSet mModalInAnim;

    /**
     * desc may be null, in which case the text is built from the permissions.
     */
    public PermissionDialog( String desc,@NonNull Context context, String... permissions) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.permissions = permissions;
        description = desc;
        mModalInAnim = AnimationLoader.loadAnimation(getContext(), R.anim.dialog_in);
    }

    private String getDescription(String desc) {
        if (desc != null) {
            return desc;
        }
        StringBuffer allDesc = new StringBuffer();
        for (String permission : permissions) {
            String permisionMsg = getPermissionDescription(permission);
            // indexOf skips text that is already present, so the read and write storage
            // permissions give one entry. An unknown permission has empty text, indexOf returns 0
            // for it and nothing is added. Each entry ends in two line breaks.
            if (allDesc.indexOf(permisionMsg) == -1) {
                allDesc.append(permisionMsg).append("<br/><br/>");
            }
        }
        return allDesc.toString();
    }

    private String getPermissionDescription(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return "存储权限 <br/>录制微课时需要保存视频内容 <br/>微课管理需要读取已录制的视频 <br/>设置功能需要保存设置内容";
            case Manifest.permission.RECORD_AUDIO:
                return "录音权限 <br/>录制微课时需要录制声音";
            case Manifest.permission.CAMERA:
                return "相机权限 <br/>插入图像、录制人像等功能需要使用相机拍照";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置权限 <br/>使用蓝牙功能(连接手写笔、数位板等)时, 需要打开位置权限";
            default:
                return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme2_permission_dialog);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mTitleView = (TextView) findViewById(R.id.alert_dialog_title);
        // title is a non-empty constant, so this branch always shows it.
        if (!TextUtils.isEmpty(title))
        {
            mTitleView.setText(Html.fromHtml(title));
            mTitleView.setVisibility(View.VISIBLE);
        }
        else {
            mTitleView.setVisibility(View.GONE);
        }

        mDescView = (TextView) findViewById(R.id.alert_dialog_desc);
        String msg = getDescription(description);
        // When neither desc nor any permission gives text, the description is empty and its view
        // is hidden.
        if (!TextUtils.isEmpty(msg)) {
            mDescView.setText(Html.fromHtml(msg));
            mDescView.setVisibility(View.VISIBLE);
        } else {
            mDescView.setVisibility(View.GONE);
        }

        negativeBtn = (CustomButton) findViewById(R.id.negative);
        negativeBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so the listener is called after the dialog has
                // started closing.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.click(0);
                }
            }
        });

        positiveBtn = (CustomButton) findViewById(R.id.positive);
        positiveBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.click(OK);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Takes this class's own callback interface, not the platform's dialog listener.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void click(int index);
    }
}
