/*
 * Connects five views of the interaction record layout to InteractionRecord's bound fields and
 * releases them again. bind finds each id in the source with findRequiredView, which fails with a
 * message naming the field when the view is absent, and then casts the view to the field's type.
 * unbind sets the same fields back to null so the target no longer holds the views.
 */
package com.lordanor.wkb.offline.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.lordanor.wkb.R;
import com.lordanor.wkb.view.TitleBar;

public class InteractionRecord$$ViewBinder<T extends com.lordanor.wkb.offline.ui.InteractionRecord> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
        target.tb = finder.castView(view, R.id.tb, "field 'tb'");
        view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
        target.rv = finder.castView(view, R.id.rv, "field 'rv'");
        view = finder.findRequiredView(source, R.id.rg, "field 'rg'");
        target.rg = finder.castView(view, R.id.rg, "field 'rg'");
        // The radio button id differs from the field name, so the message names the field
        // chooseTest.
        view = finder.findRequiredView(source, R.id.rb_choose_question_to_test, "field 'chooseTest'");
        target.chooseTest = finder.castView(view, R.id.rb_choose_question_to_test, "field 'chooseTest'");
        view = finder.findRequiredView(source, R.id.rb_lessonpack_test, "field 'lessonpackTest'");
        target.lessonpackTest = finder.castView(view, R.id.rb_lessonpack_test, "field 'lessonpackTest'");
    }

    @Override
    public void unbind(T target) {
        target.tb = null;
        target.rv = null;
        target.rg = null;
        target.chooseTest = null;
        target.lessonpackTest = null;
    }
}
