/*
 * Shows a modal dialog with an optional title, description, single-line input and row of buttons,
 * all set through chainable setters that return the dialog. The setters and addBtn/addCancel only
 * store values. onCreate reads them once to fill the inflated layout, so changes made after the
 * dialog is created do not reach the screen. setText and getText work on the input field, which
 * exists only after onCreate. Before that, setText does nothing and getText returns null. onStart
 * replays an entry animation on the content view each time the dialog is shown.
 */
package net.calritix.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calritix.button.CustomButton;
import net.calritix.common.DisplayUtil;
import app.dialog.AnimationLoader;

public class AlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Button styles passed to CustomButton.setBtnType. addBtn without a type uses GREEN, and every
     * cancel button uses GREY.
     */
    public final static int BTNTYPE_RED = 1;
    public final static int BTNTYPE_GREEN = 2;
    public final static int BTNTYPE_GREY = 3;
    /**
     * Tag set on every generated button.
     */
    private final String ALERT_DIALOG_BUTTON_TAG = "ALERT_DIALOG_BUTTON_TAG";
    private TextView mTitleView;
    private String mTitleText;
    private TextView mDescView;
    private String mDescText;
    private LinearLayout mBtnsLayout;
    /**
     * Buttons are rendered in the order they were added.
     */
    private List<Btn> mBtnList;
    private AnimationSet mModalInAnim;
    private View mDialogView;

    private LinearLayout mInputLayout;
    private EditText mInputEditView;
    private TextView mInputDescView;
    private String mInputDesc;
    /**
     * Maximum input length applied through a LengthFilter. Both addInput overloads overwrite it,
     * and the one-argument form resets it to 64.
     */
    private int mInputLen = 64;

    public AlertDialog(Context context) {
        super(context, R.style.alert_dialog);
        // Back press cancels the dialog, but touches outside its window do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mBtnList = new ArrayList<>();
        // Loaded once here and replayed in every onStart.
        mModalInAnim = AnimationLoader.loadAnimation(getContext(), R.anim.dialog_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme2_alert_dialog);
        // Content root, kept as the target of the entry animation.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        mTitleView = (TextView) findViewById(R.id.alert_dialog_title);
        // Only a non-empty title is set and made visible. Otherwise the view keeps the visibility
        // given by the layout.
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleView.setText(mTitleText);
            mTitleView.setVisibility(View.VISIBLE);
        }

        mDescView = (TextView) findViewById(R.id.alert_dialog_desc);
        if (!TextUtils.isEmpty(mDescText)) {
            mDescView.setText(mDescText);
            mDescView.setVisibility(View.VISIBLE);
        }

        mInputLayout = (LinearLayout) findViewById(R.id.alert_dialog_input);
        mInputEditView = (EditText) findViewById(R.id.alert_dialog_input_edittext);
        mInputDescView = (TextView) findViewById(R.id.alert_dialog_input_desc);
        // The input section, its length filter, focus and keyboard are set up only when addInput
        // supplied a non-empty description.
        if (!TextUtils.isEmpty(mInputDesc)) {
            mInputDescView.setText(mInputDesc);
            mInputEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mInputLen)});

            mInputEditView.setFocusable(true);
            mInputEditView.requestFocus();
            // Puts the cursor after any existing text.
            mInputEditView.setSelection(mInputEditView.getText().length());
            // Asks for the soft keyboard after a 100 ms delay, from the Timer's own thread. The
            // task cancels the timer after its single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) mInputEditView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mInputEditView, 0);
                    timer.cancel();
                }
            }, 100);

            mInputLayout.setVisibility(View.VISIBLE);
        }

        mBtnsLayout = (LinearLayout) findViewById(R.id.alert_dialog_buttons);
        if (mBtnList.size() > 0 ) {
            for (Btn btn : mBtnList) {
                addView(mBtnsLayout, btn);
            }
            // Three or more buttons stack vertically instead of sitting side by side. addView
            // doubles their width for the same count.
            if (mBtnList.size() >= 3) {
                mBtnsLayout.setOrientation(LinearLayout.VERTICAL);
            }

            mBtnsLayout.setVisibility(View.VISIBLE);
        }
    }

    public AlertDialog setTitle(String text) {
        mTitleText = text;
        return this;
    }

    public AlertDialog setDesc(String text) {
        mDescText = text;
        return this;
    }

    public AlertDialog addBtn(String text, BtnOnClickListener listener) {
        return addBtn(BTNTYPE_GREEN, text, listener);
    }

    public AlertDialog addBtn(int type, String text, BtnOnClickListener listener) {
        mBtnList.add(new Btn(type, text, listener));
        return this;
    }

    public AlertDialog addCancel() {
        return addCancel("取消");
    }

    public AlertDialog addCancel(String text) {
        return addCancel(text, null);
    }

    public AlertDialog addCancel(BtnOnClickListener listener) {
        return addCancel("取消", listener);
    }

    public AlertDialog addCancel(String text, BtnOnClickListener listener) {
        // Null or empty text falls back to the default label. A null listener becomes one that
        // closes the dialog. A supplied listener replaces that close, so it must call close
        // itself.
        text = TextUtils.isEmpty(text) ? "取消" : text;
        listener = listener == null ? new BtnOnClickListener() {
            @Override
            public void onClick(AlertDialog dialog) {
                close();
            }
        } : listener;
        mBtnList.add(new Btn(BTNTYPE_GREY, text, listener));
        return this;
    }

    public AlertDialog addInput(String desc) {
        mInputDesc = desc;
        mInputLen = 64;
        return this;
    }

    public AlertDialog addInput(String desc, int len) {
        mInputDesc = desc;
        mInputLen = len;
        return this;
    }

    /**
     * Has no effect until onCreate has located the input field.
     */
    public AlertDialog setText(String desc) {
        if (mInputEditView != null) {
            mInputEditView.setText(desc);
        }
        return this;
    }

    public String getText() {
        return (mInputEditView != null) ? mInputEditView.getText().toString() : null;
    }

    /**
     * Builds one CustomButton for a stored Btn and appends it to the layout. Its width, height and
     * margins are converted through DisplayUtil.applyDimension.
     */
    private void addView(LinearLayout layout, Btn btn) {
        final Btn stbtn = btn;
        CustomButton customButton = new CustomButton(layout.getContext());
        int defaultWidth = (int)DisplayUtil.applyDimension(getContext(), 88);
        int defaultHeitht = (int)DisplayUtil.applyDimension(getContext(), 36);
        LinearLayout.LayoutParams customButtonParams = new LinearLayout.LayoutParams(defaultWidth, defaultHeitht);
        customButtonParams.gravity = Gravity.CENTER;
        // With three or more buttons, the width doubles from 88 to 176 units to fill the vertical
        // stack.
        if (mBtnList.size() >= 3) {
            customButtonParams.width = defaultWidth * 2;
        }
        // Margins are 14 units left and right, 8 units above and 6 units below.
        customButtonParams.setMargins((int)DisplayUtil.applyDimension(getContext(), 14), (int)DisplayUtil.applyDimension(getContext(), 8), (int)DisplayUtil.applyDimension(getContext(), 14), (int)DisplayUtil.applyDimension(getContext(), 6));
        customButton.setLayoutParams(customButtonParams);
        customButton.setBtnType(btn.type);
        customButton.setTag(ALERT_DIALOG_BUTTON_TAG);
        customButton.setText(btn.text);
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button added through addBtn with a null listener does nothing when clicked.
                if (stbtn.btnOnClickListener != null) {
                    stbtn.btnOnClickListener.onClick(AlertDialog.this);
                }
            }
        });

        layout.addView(customButton);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        // Runs on every show, so the entry animation plays again after each dismiss and re-show.
        mDialogView.startAnimation(mModalInAnim);
    }

    public void close() {
        this.dismiss();
    }

    /**
     * Stores one button's style, label and listener until onCreate renders it.
     */
    class Btn {
        int type;
        String text;
        BtnOnClickListener btnOnClickListener;

        public Btn(int type, String text, BtnOnClickListener listener) {
            this.type = type;
            this.text = text;
            this.btnOnClickListener = listener;
        }
    }

    /**
     * The listener receives the dialog so it can read getText or call close.
     */
    public interface BtnOnClickListener {
        void onClick(AlertDialog dialog);
    }
}
