/*
 * Lets the user assign a function to each of four softkeys, A to D, and shows the name of the
 * current assignment under each key. Tapping a key opens a SelectedDialog listing every name in
 * itemsMap; the chosen entry's numeric code is saved through AppContext.saveSoftKey and all four
 * labels are read back and refreshed. itemsMap is the only link between stored codes and the names
 * on screen.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.view.SelectedDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手写板软键设置
 */
public class MoWritingboardFragment extends Fragment {
    public static final String TAG = MoWritingboardFragment.class.getSimpleName();
    private View mBaseView;
    /**
     * A LinkedHashMap keeps insertion order, so keySet and values list codes and names at the same
     * positions, which showSelectedDialog relies on; -1 is the entry for no function.
     */
    private static Map<Integer, String> itemsMap = new LinkedHashMap<Integer, String>() {{
        put(3301, "加粗笔迹");
        put(3302, "减细笔迹");
        put(3303, "选中");
        put(3304, "截图");
        put(3305, "黄色画笔");
        put(3306, "蓝色画笔");
        put(3307, "绿色画笔");
        put(3308, "橙色画笔");
        put(-1, "无");
    }};

    public MoWritingboardFragment() {
        super();
    }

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

    /**
     * 初始化界面
     */
    private void init() {
        LinearLayout linearLayoutA = (LinearLayout) mBaseView.findViewById(R.id.softkey_a);
        linearLayoutA.setOnClickListener(onClickListener);
        LinearLayout linearLayoutB = (LinearLayout) mBaseView.findViewById(R.id.softkey_b);
        linearLayoutB.setOnClickListener(onClickListener);
        LinearLayout linearLayoutC = (LinearLayout) mBaseView.findViewById(R.id.softkey_c);
        linearLayoutC.setOnClickListener(onClickListener);
        LinearLayout linearLayoutD = (LinearLayout) mBaseView.findViewById(R.id.softkey_d);
        linearLayoutD.setOnClickListener(onClickListener);

        // Runs after the listeners are set so the labels show the saved assignments when the view
        // first appears.
        updateSoftkeyInfo();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    private void updateSoftkeyInfo(){
        // A键
        TextView textViewA =(TextView) mBaseView.findViewById(R.id.softkey_a_value);
        // A stored code missing from itemsMap makes get return null, which leaves the label empty.
        textViewA.setText(itemsMap.get(AppContext.getSoftkey("A")));
        // B键
        TextView textViewB =(TextView) mBaseView.findViewById(R.id.softkey_b_value);
        textViewB.setText(itemsMap.get(AppContext.getSoftkey("B")));
        // C键
        TextView textViewC =(TextView) mBaseView.findViewById(R.id.softkey_c_value);
        textViewC.setText(itemsMap.get(AppContext.getSoftkey("C")));
        // D键
        TextView textViewD =(TextView) mBaseView.findViewById(R.id.softkey_d_value);
        textViewD.setText(itemsMap.get(AppContext.getSoftkey("D")));
    }

    /**
     * key is the softkey letter, "A" to "D", under which the chosen code is saved.
     */
    private void showSelectedDialog(final String key){
        // 选择软键对应的功能
        final SelectedDialog selectedDialog = new SelectedDialog(getContext());
        selectedDialog.show();
        // Both lists are copied from the same ordered map, so index i in funcCode is the code for
        // the name at index i.
        final List<Integer> funcCode = new ArrayList<>(itemsMap.keySet());
        List<String> items = new ArrayList<>(itemsMap.values());
        List<SelectedDialog.Option> options = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each option's id is its list index, e.g. the fifth entry gets id 4 and maps to code
            // 3305.
            options.add(selectedDialog.new Option(i, items.get(i)));
        }
        selectedDialog.setData(options);
        selectedDialog.setOnSelectedListener(new SelectedDialog.OnSelectedListener() {
            @Override
            public void onSelected(SelectedDialog.Option option) {
                int position = option.getId();
                AppContext.saveSoftKey(key, funcCode.get(position));
                // All four labels are reread so the changed key shows its new name before the
                // dialog closes.
                updateSoftkeyInfo();
                selectedDialog.cancel();
            }
        });
    }
}
