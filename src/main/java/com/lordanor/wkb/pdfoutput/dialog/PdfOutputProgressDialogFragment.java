/*
 * Collects PDF export settings in a dialog: title, page selection, margin, quality and paper size.
 * On start it switches to a progress view and hands a LayoutConfig to the OutputListener. The
 * settings button toggles between the output panel and a settings panel. The three page checkboxes
 * behave as one choice through setCheckStates. After start, progress is pushed back in through
 * updateProgress, and the back button dismisses through the overridden dismiss so the optional
 * dismiss listener hears about it.
 */
package com.lordanor.wkb.pdfoutput.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import app.math.KeyboardUtils;

import app.layout.LayoutConfig;
import app.layout.PdfUtils;

import wkb.core2.export.Wkb;

public class PdfOutputProgressDialogFragment extends BaseOutputDialogFragment {

    private AppCompatTextView startButton, backButton, progressText, marginText, qualityText, settingButton;
    private View settingLayout, outputLayout, inputLayout;
    private SeekBar marginSeekBar, qualitySeekBar;
    private EditText titleEdit, pageStartEdit, pageEndEdit, definePageEdit;
    /**
     * Records which panel the settings button last showed; each press flips it.
     */
    private boolean settingShown = false;
    private RadioGroup sizeGroup;//纸张类型单选框
    private CheckBox allCheckBox, gapCheckBox, defineCheckBox;

    /**
     * Start launches an export only when this is set. Without it, start still hides the inputs but
     * nothing runs.
     */
    private OutputListener outputListener;
    /**
     * Called only from the overridden dismiss, not when the dialog closes by other means such as a
     * back press.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public PdfOutputProgressDialogFragment() {
    }

    /**
     * create a new instance of PdfOutputProgressDialogFragment
     *
     * @return the fragment
     */
    public static PdfOutputProgressDialogFragment newInstance() {
        return new PdfOutputProgressDialogFragment();
    }

    /**
     * update progress
     *
     * @param index index of page
     * @param total total count
     */
    public void updateProgress(int index, int total) {
        // The view is null until onViewCreated binds it, so calls made earlier are dropped; for
        // example, (3, 10) shows 3/10.
        if (progressText != null) {
            progressText.setText(index + "/" + total);
        }
    }

    /**
     * set a output listener
     *
     * @param outputListener listener
     */
    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs only when dismiss is called on this fragment, as the back button does. A cancel
        // handled by the dialog itself does not reach this method.
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }

    @Override
    protected View getInflateView(LayoutInflater inflater) {
        // Inflated without a parent, so the window size comes from the base class's onResume
        // rather than the layout root.
        return inflater.inflate(R.layout.dialog_pdfoutput_progress, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up by id here, on top of the ButterKnife binding the base class
        // performs.
        allCheckBox = (CheckBox) view.findViewById(R.id.cb_all);
        gapCheckBox = (CheckBox) view.findViewById(R.id.cb_gap);
        pageStartEdit = (EditText) view.findViewById(R.id.edittext_page_start);
        pageEndEdit = (EditText) view.findViewById(R.id.edittext_page_end);
        defineCheckBox = (CheckBox) view.findViewById(R.id.cb_define);
        definePageEdit = (EditText) view.findViewById(R.id.edittext_defime_page);

        progressText = (AppCompatTextView) view.findViewById(R.id.tv_progress);
        settingButton = (AppCompatTextView) view.findViewById(R.id.tv_setting);
        outputLayout = view.findViewById(R.id.ll_output);
        settingLayout = view.findViewById(R.id.sl_setting);
        startButton = (AppCompatTextView) view.findViewById(R.id.tv_start);
        marginSeekBar = (SeekBar) view.findViewById(R.id.seekbar_margin);
        qualitySeekBar = (SeekBar) view.findViewById(R.id.seekbar_quality);
        backButton = (AppCompatTextView) view.findViewById(R.id.tv_back);
        titleEdit = (EditText) view.findViewById(R.id.edittext);
        marginText = (AppCompatTextView) view.findViewById(R.id.tv_margin);
        qualityText = (AppCompatTextView) view.findViewById(R.id.tv_quality);
        inputLayout = view.findViewById(R.id.ll_input);
        sizeGroup = (RadioGroup) view.findViewById(R.id.rg_size);

        // Initial labels match the bars: no margin, and quality 100 (progress 99 + 1, see below),
        // LayoutConfig's default.
        marginText.setText("0/200");
        qualitySeekBar.setProgress(99);
        qualityText.setText("100/100");
        marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used unchanged as the margin, so 35 shows 35/200, and start reads
                // the same value.
                marginText.setText(progress + "/200");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifted by one so the lowest bar position reads 1, not 0. Progress 49 shows
                // 50/100, which is the same value start writes into config.quality.
                qualityText.setText((progress + 1) + "/100");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the panels. While settings are shown, the output panel and back
                // button hide and the button reads as confirm. No values are read here; start
                // reads the seek bars and radio group directly.
                settingShown = !settingShown;
                settingLayout.setVisibility(settingShown ? View.VISIBLE : View.INVISIBLE);
                outputLayout.setVisibility(settingShown ? View.INVISIBLE : View.VISIBLE);
                backButton.setVisibility(settingShown ? View.INVISIBLE : View.VISIBLE);
                settingButton.setText(AppContext.getStringById(settingShown ? R.string.ensure : R.string.setting));
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String title = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {//判空
                    BaseApplication.showToast(getString(R.string.please_input_title));
                    return;
                }
                KeyboardUtils.hideKeyboard(titleEdit);

                // Keeps LayoutConfig's default page indexes when the all box is checked, because
                // only the range and custom branches assign pageIndexes.
                LayoutConfig config = new LayoutConfig();

                //页面范围设定
                if (gapCheckBox.isChecked()) {
                    String pageStart = pageStartEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pageStart)) {
                        BaseApplication.showToast(getString(R.string.please_input_start_page));
                        return;
                    }
                    String pageEnd = pageEndEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pageEnd)) {
                        BaseApplication.showToast(getString(R.string.please_input_end_page));
                        return;
                    }
                    Integer start;
                    Integer end;
                    try {
                        start = Integer.valueOf(pageStart);
                        end = Integer.valueOf(pageEnd);
                    } catch (NumberFormatException e) {
                        BaseApplication.showToast(getString(R.string.input_is_not_right));
                        return;
                    }
                    // Both ends must lie between 0 and the total page count, with start not above
                    // end. For example, start 2 and end 5 give total 4 and indexes {2, 3, 4, 5}.
                    if (start <= Wkb.getTotalPages() && end <= Wkb.getTotalPages() && start >= 0 && end >= 0 && start <= end) {
                        int total = end - start + 1;
                        int[] indexes = new int[total];
                        for (int i = 0; i < indexes.length; i++) {
                            indexes[i] = start + i;
                        }
                        config.pageIndexes = indexes;
                    } else {
                        BaseApplication.showToast(getString(R.string.input_is_not_right));
                        return;
                    }
                }
                // The custom box is normally exclusive with the range box through setCheckStates.
                // If both were checked, this list would replace the range built above.
                if (defineCheckBox.isChecked()) {
                    String pages = definePageEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pages)) {
                        BaseApplication.showToast(getString(R.string.please_input_page));
                        return;
                    }
                    try {
                        // Entries are split only on the full-width enumeration comma, and
                        // duplicates and order are kept as typed. For example, "1、3、7" gives {1,
                        // 3, 7}, while "1,3" fails to parse and lands in the catch.
                        String[] numbers = pages.split("、");
                        int[] indexes = new int[numbers.length];
                        for (int i = 0; i < numbers.length; i++) {
                            Integer num = Integer.valueOf(numbers[i]);
                            // Uses the same 0 to total bounds as the range branch. A single
                            // out-of-range entry stops the whole export.
                            if (num < 0 || num > Wkb.getTotalPages()) {
                                BaseApplication.showToast(getString(R.string.input_is_not_right));
                                return;
                            }
                            indexes[i] = num;
                        }
                        config.pageIndexes = indexes;
                    } catch (Exception e) {//判断失败
                        BaseApplication.showToast(getString(R.string.input_is_not_right));
                        return;
                    }
                }

                // The input panel and settings button are hidden even when no listener is set,
                // leaving only the progress area.
                progressText.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.INVISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
                if (outputListener != null) {
                    // Making start and settings unclickable keeps a second export from starting
                    // while this one runs; nothing in this class makes them clickable again.
                    v.setClickable(false);
                    settingButton.setClickable(false);
                    startButton.setText(AppContext.getStringById(R.string.outputing));
                    config.fileName = title;
                    int margin = marginSeekBar.getProgress();
                    // One margin value is applied to all four sides.
                    config.margins = new LayoutConfig.Margins(margin, margin, margin, margin);
                    config.quality = qualitySeekBar.getProgress() + 1;
                    // Only the A4 choice sets a fixed page height, taken from PdfUtils. Any other
                    // choice leaves fixedHeight at LayoutConfig's default.
                    if (sizeGroup.getCheckedRadioButtonId() == R.id.rb_a4) {
                        config.fixedHeight = (int) PdfUtils.getPaperHeight();
                    }
                    // Passes the start button itself, which has just been made unclickable and
                    // relabelled.
                    outputListener.onOutput(v, config);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss so the dismiss listener fires.
                dismiss();
            }
        });

        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click leaves the clicked box checked and clears the other two. A checked
                // box therefore cannot be unchecked by clicking it again.
                setCheckStates(true, false, false);
            }
        });
        gapCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckStates(false, true, false);
            }
        });
        defineCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckStates(false, false, true);
            }
        });
    }

    /**
     * The three flags map in order to the all, range and custom boxes.
     */
    private void setCheckStates(boolean allCheckBoxState, boolean gapCheckBoxState, boolean defineCheckBoxState) {
        allCheckBox.setChecked(allCheckBoxState);
        gapCheckBox.setChecked(gapCheckBoxState);
        defineCheckBox.setChecked(defineCheckBoxState);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface OutputListener {
        void onOutput(View outputButton, LayoutConfig config);
    }

}
