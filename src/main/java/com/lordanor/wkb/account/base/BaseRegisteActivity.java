/*
 * Abstract registration form where the user enters a name and a school and picks a teacher or
 * student role; phone and SMS code arrive as intent extras. initView reads those extras, lets the
 * subclass read more through parseIntent, then sets up the title bar and the role radio group.
 * Submit checks the name and then the school, stops at the first empty one with a toast, and only
 * then calls the subclass's onSubmit, with userName, schoolName and userRole filled in.
 */
package com.lordanor.wkb.account.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.view.TitleBar;

public abstract class BaseRegisteActivity extends BaseAccountActivity {

    /**
     * Package-private so the generated BaseRegisteActivity$$ViewBinder can assign them.
     */
    @Bind(R.id.tb)
    TitleBar tb;
    @Bind(R.id.rg)
    RadioGroup rg;
    @Bind(R.id.rb_tea)
    RadioButton rb_tea;
    @Bind(R.id.rb_stu)
    RadioButton rb_stu;
    @Bind(R.id.et_name)
    EditText et_name;
    @Bind(R.id.et_school)
    EditText et_school;
    @Bind(R.id.bt_submit)
    Button bt_submit;
    protected String userName, schoolName;
    protected String phone, smsCode;
    /**
     * Role code: "60" for teacher, the default, and "50" for student, kept in step with the radio
     * group.
     */
    protected String userRole = "60";

    @Override
    protected int getLayoutId() {
        return R.layout.act_base_registe;
    }

    @Override
    public void initView() {
        super.initView();

        getIntentData();
        setupTitleBar();
        setupRoleRadio();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        smsCode = intent.getStringExtra("smsCode");
        parseIntent(intent);
    }

    protected abstract void parseIntent(Intent intent);

    /**
     * Returns true when the check fails (empty after trimming), so the caller stops; either way it
     * stores the trimmed name in userName.
     */
    private boolean validateName() {
        userName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            BaseApplication.showToast(R.string.account_please_input_name);
            return true;
        }
        return false;
    }

    private boolean validateSchool() {
        schoolName = et_school.getText().toString().trim();
        if (TextUtils.isEmpty(schoolName)) {
            BaseApplication.showToast(R.string.account_please_input_school_name);
            return true;
        }
        return false;
    }


    private void setupTitleBar() {
        tb.setTitle(getString(R.string.account_registe_wkzj));
        tb.setLeftText(getString(R.string.close));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the title bar takes the same cancel path as the Back key.
                onCancel();
            }
        });
    }

    private void setupRoleRadio() {
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tea:
                        userRole = "60";
                        break;
                    case R.id.rb_stu:
                        userRole = "50";
                        break;
                }
            }
        });
        // Checked after the listener is set, so the teacher role is selected and userRole stays
        // "60".
        rg.check(R.id.rb_tea);
    }

    @OnClick({R.id.bt_submit})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                submitForm();
                break;
        }
    }

    private void submitForm() {
        if (validateName()) return;
        if (validateSchool()) return;
        onSubmit();
    }

    protected abstract void onSubmit();

}
