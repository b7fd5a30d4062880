/*
 * Wires the input_class_name text field to SelectSubjectActivity, so every change to its text
 * calls onEtTextChanged on the activity.
 */
package com.lordanor.wkb.launch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class SelectSubjectActivity$$ViewBinder<T extends com.lordanor.wkb.launch.SelectSubjectActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the layout has no input_class_name
        // view.
        view = finder.findRequiredView(source, R.id.input_class_name, "method 'onEtTextChanged'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            // Fires on every edit, including setText calls made in code, so clearing the field
            // from code also runs onEtTextChanged.
            @Override public void onTextChanged(
                    CharSequence text,
                    int start,
                    int before,
                    int count
            ) {
                target.onEtTextChanged();
            }

            @Override public void beforeTextChanged(
                    CharSequence text,
                    int start,
                    int count,
                    int after
            ) {
            }

            @Override public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Nothing to release, because bind stores no fields on the target.
     */
    @Override public void unbind(T target) {
    }
}
