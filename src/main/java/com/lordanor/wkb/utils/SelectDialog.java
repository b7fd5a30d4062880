/*
 * Dialog whose content is a ListView of the given names, one simple text row each, built in the
 * constructor. A tapped row is passed to the caller's SelectDialogListener, and then the dialog
 * dismisses itself.
 */
package com.lordanor.wkb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog listing choices; a tap reports the choice and closes it.
 */
public class SelectDialog extends Dialog {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, final SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index in names, so names.get(position) is the chosen text; the
                // dialog closes after the listener returns, so the listener need not dismiss it.
                listener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        setContentView(list);
    }
}
