/*
 * Binds the registration form's views to BaseRegisteActivity's fields and connects the submit
 * button to its click method; unbind clears those fields again. Each lookup uses ButterKnife's
 * findRequiredView, which fails with an error naming the field when an id is missing from the
 * layout.
 */
package com.lordanor.wkb.account.base;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class BaseRegisteActivity$$ViewBinder<T extends BaseRegisteActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tb = (TitleBar) finder.castView((View) finder.findRequiredView(source, R.id.tb, "field 'tb'"), R.id.tb, "field 'tb'");
        target.rg = (RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.rg, "field 'rg'"), R.id.rg, "field 'rg'");
        target.rb_tea = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.rb_tea, "field 'rb_tea'"), R.id.rb_tea, "field 'rb_tea'");
        target.rb_stu = (RadioButton) finder.castView((View) finder.findRequiredView(source, R.id.rb_stu, "field 'rb_stu'"), R.id.rb_stu, "field 'rb_stu'");
        target.et_name = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_name, "field 'et_name'"), R.id.et_name, "field 'et_name'");
        target.et_school = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.et_school, "field 'et_school'"), R.id.et_school, "field 'et_school'");
        // The submit view is looked up once and used for both the field and a
        // DebouncingOnClickListener, which drops rapid repeat taps before forwarding to
        // target.click.
        View view = (View) finder.findRequiredView(source, R.id.bt_submit, "field 'bt_submit' and method 'click'");
        target.bt_submit = (Button) finder.castView(view, R.id.bt_submit, "field 'bt_submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Setting every bound field to null drops this activity's references to the views after
        // unbinding.
        target.tb = null;
        target.rg = null;
        target.rb_tea = null;
        target.rb_stu = null;
        target.et_name = null;
        target.et_school = null;
        target.bt_submit = null;
    }
}
