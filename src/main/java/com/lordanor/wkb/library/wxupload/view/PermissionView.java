/*
 * Edits the upload's sharing and visibility settings in uploadInfo.permission. It uses a pair of
 * share boxes, three mutually exclusive visibility boxes and a flow of per-class check items. Box
 * clicks write share or permissionValue and keep the boxes consistent. Checking a class item
 * switches visibility to the class-limited value 2 and adds that class to classIds. init builds
 * the class items once uploadInfo.classes is available, then mirrors the stored share and
 * permission values onto the boxes.
 */
package com.lordanor.wkb.library.wxupload.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.library.wxupload.media.Option;
import com.lordanor.wkb.view.CheckItem2;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;

public class PermissionView extends BaseView {
    private View rootView;
    private AppCompatCheckBox shareOpenBox;
    private AppCompatCheckBox shareClosedBox;
    private AppCompatCheckBox publicBox;
    private AppCompatCheckBox protectedBox;
    private AppCompatCheckBox notPublicBox;
    private FlowLayout classesFlow;
    // Permission values: 0 = not public, 1 = public, 2 = selected classes only
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.permission_share_1:
                    uploadInfo.permission.share = 1;
                    shareOpenBox.setChecked(true);
                    shareClosedBox.setChecked(false);
                    break;
                case R.id.permission_share_0:
                    uploadInfo.permission.share = 0;
                    shareOpenBox.setChecked(false);
                    shareClosedBox.setChecked(true);
                    break;
                // Public and not public both empty classIds and uncheck every class item, so no
                // class selection survives a switch away from value 2.
                case R.id.permission_public:
                    uploadInfo.permission.permissionValue = 1;
                    uploadInfo.permission.classIds.clear();
                    publicBox.setChecked(true);
                    protectedBox.setChecked(false);
                    notPublicBox.setChecked(false);
                    for (int i = 0, count = classesFlow.getChildCount(); i < count; i++) {
                        CheckItem2 checkItem = (CheckItem2) classesFlow.getChildAt(i);
                        checkItem.setChecked(false);
                    }
                    break;
                // Choosing class-limited access selects all known classes: classIds is refilled
                // with a copy of each entry in uploadInfo.classes, and the matching items are
                // checked.
                case R.id.permission_protected:
                    uploadInfo.permission.permissionValue = 2;
                    publicBox.setChecked(false);
                    protectedBox.setChecked(true);
                    uploadInfo.permission.classIds.clear();
                    for (Option option : uploadInfo.classes) {
                        uploadInfo.permission.classIds.add(new Option(option.id, option.name));
                    }
                    checkSelectedClasses();
                    notPublicBox.setChecked(false);
                    break;
                case R.id.permission_not_public:
                    uploadInfo.permission.permissionValue = 0;
                    uploadInfo.permission.classIds.clear();
                    publicBox.setChecked(false);
                    protectedBox.setChecked(false);
                    notPublicBox.setChecked(true);
                    for (int i = 0, count = classesFlow.getChildCount(); i < count; i++) {
                        CheckItem2 checkItem = (CheckItem2) classesFlow.getChildAt(i);
                        checkItem.setChecked(false);
                    }
                    break;
            }
        }
    };

    public PermissionView(Context context) {
        this(context, null);
    }

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LinearLayout.inflate(getContext(), R.layout.wx_videoupload_permission, this);
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        classesFlow = findViewById(R.id.permit_classes_list);

        // clickListener is a field initializer, so it is already set when these boxes receive it
        // here.
        shareOpenBox = rootView.findViewById(R.id.permission_share_1);
        shareOpenBox.setOnClickListener(clickListener);
        shareClosedBox = rootView.findViewById(R.id.permission_share_0);
        shareClosedBox.setOnClickListener(clickListener);

        publicBox = rootView.findViewById(R.id.permission_public);
        publicBox.setOnClickListener(clickListener);
        protectedBox = rootView.findViewById(R.id.permission_protected);
        protectedBox.setOnClickListener(clickListener);
        notPublicBox = rootView.findViewById(R.id.permission_not_public);
        notPublicBox.setOnClickListener(clickListener);
    }

    /**
     * Checks the item for each stored class id; items are tagged with option.id in
     * buildClassItems, and ids without an item are skipped. It only checks items and never
     * unchecks them.
     */
    private void checkSelectedClasses() {
        for (Option tag : uploadInfo.permission.classIds) {
            View checkItem = classesFlow.findViewWithTag(tag.id);
            if (checkItem != null) {
                ((CheckItem2) checkItem).setChecked(true);
            }
        }
    }

    /**
     * Loads only when the class list is missing; otherwise it reports success straight away to
     * loadCallback.
     */
    private void loadData() {
        if (uploadInfo.classes == null) {
            getUploadInfo();
        } else {
            loadCallback.onLoaded(true);
        }
    }

    private void buildClassItems() {
        List<Option> optionList = uploadInfo.classes;
        for (int i = 0; i < optionList.size(); i++) {
            final Option option = optionList.get(i);
            CheckItem2 checkItem = new CheckItem2(classesFlow.getContext());
            checkItem.setPadding(0, 0, 20, 0);
            checkItem.setTitle(option.name);
            checkItem.setTag(option.id);
            checkItem.setOnCheckedChangeListener(new CheckItem2.OnCheckedChangeListener() {
                @Override
                public void onCheckedChange(boolean isChecked, boolean fromUser) {
                    // Changes not flagged as coming from the user return early and leave the
                    // permission untouched.
                    if (!fromUser) {
                        return;
                    }
                    // Checking any class forces the class-limited mode and adds this class.
                    // Unchecking only removes it and leaves permissionValue as it was, even when
                    // classIds becomes empty.
                    if (isChecked) {
                        notPublicBox.setChecked(false);
                        publicBox.setChecked(false);
                        protectedBox.setChecked(true);
                        uploadInfo.permission.permissionValue = 2;
                        uploadInfo.permission.classIds.add(option);
                    } else {
                        uploadInfo.permission.classIds.remove(option);
                    }
                }
            });
            classesFlow.addView(checkItem);
        }
    }

    public void init() {
        TobView tobView = rootView.findViewById(R.id.upload_top);
        tobView.setOnViewChangeListener(viewChangeListener);
        tobView.setBarActions("permission_view", "返回", "设置权限", "上传");

        // Assigned before loadData because loadData can call it at once when classes is already
        // set.
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(boolean finish) {
                if (finish) {
                    buildClassItems();
                }
            }
        };

        loadData();

        // Any share value other than 1 is shown as closed.
        if (uploadInfo.permission.share == 1) {
            shareOpenBox.setChecked(true);
            shareClosedBox.setChecked(false);
        } else {
            shareOpenBox.setChecked(false);
            shareClosedBox.setChecked(true);
        }

        // Values outside 0, 1 and 2 leave the visibility boxes as they are; for 2 the stored
        // classes are re-checked.
        switch (uploadInfo.permission.permissionValue) {
            case 1:
                publicBox.setChecked(true);
                protectedBox.setChecked(false);
                notPublicBox.setChecked(false);
                break;
            case 2:
                publicBox.setChecked(false);
                protectedBox.setChecked(true);
                notPublicBox.setChecked(false);
                checkSelectedClasses();
                break;
            case 0:
                publicBox.setChecked(false);
                protectedBox.setChecked(false);
                notPublicBox.setChecked(true);
                break;
        }
    }
}
