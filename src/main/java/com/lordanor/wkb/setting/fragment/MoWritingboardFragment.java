/*
 * Lets the user assign an action to each of four soft keys, A to D. A static ordered map links
 * action ids to their display labels. Clicking a key row opens a SelectedDialog listing every map
 * entry. Choosing one saves that entry's id for the key through BaseApplication.saveSoftKey and
 * refreshes all four labels. updateSoftkeyInfo reads each key's saved id and shows the label
 * mapped to it.
 */
package com.lordanor.wkb.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.view.SelectedDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoWritingboardFragment extends Fragment {
    public static final String TAG = "MoWritingboardFragment";

    /**
     * A LinkedHashMap keeps insertion order, so the dialog lists the options in exactly this
     * order, ending with -1 for "none". The labels are resolved once, when the class is first
     * used, so BaseApplication.context() must already be available then. A later locale change
     * does not update these labels.
     */
    private static Map<Integer, String> itemsMap = new LinkedHashMap<Integer, String>() {
        {
            put(3309, BaseApplication.context().getString(R.string.Intelligent_graphic));
            put(3310, BaseApplication.context().getString(R.string.ferule));
            put(3303, BaseApplication.context().getString(R.string.choose));
            put(3311, BaseApplication.context().getString(R.string.camera));
            put(3301, BaseApplication.context().getString(R.string.bold_handwriting));
            put(3302, BaseApplication.context().getString(R.string.reduced_handwriting));
            put(3304, BaseApplication.context().getString(R.string.screenshot));
            put(3305, BaseApplication.context().getString(R.string.yellow_pen));
            put(3307, BaseApplication.context().getString(R.string.green_pen));
            put(3308, BaseApplication.context().getString(R.string.orange_pen));
            put(-1, BaseApplication.context().getString(R.string.none));
        }
    };

    private View mBaseView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_mo_writingboard, container, false);
        init();
        return mBaseView;
    }

    private void init() {
        // One local variable is reused for all four rows, and each row gets the same listener.
        LinearLayout mLinearLayout = mBaseView.findViewById(R.id.softkey_a);
        mLinearLayout.setOnClickListener(onClickListener);
        mLinearLayout = mBaseView.findViewById(R.id.softkey_b);
        mLinearLayout.setOnClickListener(onClickListener);
        mLinearLayout = mBaseView.findViewById(R.id.softkey_c);
        mLinearLayout.setOnClickListener(onClickListener);
        mLinearLayout = mBaseView.findViewById(R.id.softkey_d);
        mLinearLayout.setOnClickListener(onClickListener);

        // Fills the four value labels from the saved settings as soon as the view is built.
        updateSoftkeyInfo();

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Maps the row id to the key letter. The same letter is used when saving the choice
            // and when reading it back in updateSoftkeyInfo.
            switch (v.getId()) {
                case R.id.softkey_a:
                    showSelectedDialog("A");
                    break;
                case R.id.softkey_b:
                    showSelectedDialog("B");
                    break;
                case R.id.softkey_c:
                    showSelectedDialog("C");
                    break;
                case R.id.softkey_d:
                    showSelectedDialog("D");
                    break;
            }
        }
    };


    private void showSelectedDialog(final String key) {


        final SelectedDialog selectedDialog =
                new SelectedDialog(getContext());
        // The dialog is shown before its listener and options are set. All of this runs in one
        // main-thread call, so no selection can arrive before the setup is complete.
        selectedDialog.show();
        selectedDialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
            @Override
            public void onSelected(SelectedDialog.Option option) {
                // Saves the map key of the chosen option. For example, picking the screenshot
                // entry stores 3304 for this letter. The labels are then refreshed and the dialog
                // is closed.
                BaseApplication.saveSoftKey(key,option.getId());
                updateSoftkeyInfo();
                selectedDialog.cancel();
            }
        });
        List<SelectedDialog.Option> options = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : itemsMap.entrySet()) {
            // Option is an inner class of SelectedDialog, so each option is created through the
            // dialog instance. The entry key becomes its id and the label becomes its text.
            options.add(selectedDialog.new Option(entry.getKey(), entry.getValue()));
        }
        selectedDialog.setItemsVisibleCount(4.5F);
        selectedDialog.setData(options);
    }

    private void updateSoftkeyInfo() {

        TextView textView = mBaseView.findViewById(R.id.softkey_a_value);
        // The saved id is used as a map key. An id that is not in itemsMap finds no label.
        textView.setText(itemsMap.get(BaseApplication.getSoftkey("A")));

        textView = mBaseView.findViewById(R.id.softkey_b_value);
        textView.setText(itemsMap.get(BaseApplication.getSoftkey("B")));

        textView = mBaseView.findViewById(R.id.softkey_c_value);
        textView.setText(itemsMap.get(BaseApplication.getSoftkey("C")));

        textView = mBaseView.findViewById(R.id.softkey_d_value);
        textView.setText(itemsMap.get(BaseApplication.getSoftkey("D")));
    }
}
