/*
 * Shows a dictionary search dialog and lets the user place a rendered word card as an image.
 * initView sizes the window, plays the entrance animation, then checks whether the dictionary
 * source is available. prepare builds the word list, search box and word card, either at once or
 * later from the download callback. Typing runs a search that fills the adapter, a tapped result
 * shows its WordCard, and insert passes that card's bitmap to Wkb.addImage.
 */
package com.lordanor.wkb.ui.dict;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui.dict.adapter.Divider;
import com.lordanor.wkb.ui.dict.adapter.WordAdapter;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.ScreenUtils2;

import app.dialog.AnimationLoader;
import app.math.HttpDownloader;

import java.util.List;

import net.calritix.widgets.dict.model.Word;
import net.calritix.widgets.dict.utils.DictUtil;
import net.calritix.widgets.dict.view.WordCard;

import org.json.JSONException;

import wkb.core2.export.Wkb;

/**
 * Registers itself as the adapter's click listener, so a tapped row comes back through
 * onWordSelected.
 */
public class DictActivity extends BaseActivity implements WordAdapter.OnItemClickListener {
    @Bind(R.id.keywords)
    public EditText searchBox;
    @Bind(R.id.recyclerview)
    public RecyclerView wordsList;
    @Bind(R.id.worddetail)
    public LinearLayout detailWrapper;
    @Bind(R.id.toolsbar)
    public LinearLayout toolsbar;

    /**
     * Created in prepare, so it stays null until the dictionary source is ready.
     */
    private WordAdapter wordAdapter;

    private AnimationSet mModalInAnim;
    private DictUtil dictUtil;
    /**
     * Assigned inside a posted Runnable, so it can still be null just after prepare returns.
     */
    private WordCard wordCard;

    @Override
    protected int getLayoutId() {
        return R.layout.act_dict;
    }

    /**
     * The window is resized only on screens over 7 inches. For example, a 1920x1080 landscape
     * screen gets 1152x972 (60% by 90%), and a 1080x1920 portrait screen gets 864x1152 (80% by
     * 60%).
     */
    @Override
    public void initView() {
        Point point = ScreenUtil2.getSize(this);
        int screenX = point.x;
        int screenY = point.y;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        double inches = ScreenUtils2.getScreenInches(this);
        if (inches > 7) {
            if (screenX > screenY) {
                params.width = (int) (screenX * 0.6);
                params.height = (int) (screenY * 0.9);
            } else {
                params.width = (int) (screenX * 0.8);
                params.height = (int) (screenY * 0.6);
            }
            getWindow().setAttributes(params);
        }
        mModalInAnim = AnimationLoader
                .loadAnimation(BaseApplication.context(), R.anim.modal_in);
        // mBaseView comes from BaseActivity; the modal_in animation plays on it once per initView.
        mBaseView.startAnimation(mModalInAnim);
        dictUtil = new DictUtil(this);
        // This limit is set before any search is run.
        dictUtil.setLimit(50);
        checkFiles();
    }

    /**
     * A non-null source means the dictionary can be used now. A null one means the listener will
     * run later, so a wait dialog is shown and prepare is deferred to that callback.
     */
    private void checkFiles() {
        // 初始化词典
        if (dictUtil.getDictSource(onCompleteListener) != null) {
            prepare();
        } else {
            showWaitDialog("正在加载资源, 大约需要3分钟. 请稍候...");
        }
    }

    /**
     * Any result other than the exact string "404" counts as success and triggers prepare. "404"
     * only dismisses the dialog with an error message.
     */
    private HttpDownloader.DownloadCallback onCompleteListener = new HttpDownloader.DownloadCallback() {
        @Override
        public void onComplete(String result) {
            if (!"404".equals(result)) {
                prepare();
                hideWaitDialog("资源加载完成.");
            } else {
                hideWaitDialog("资源加载出错, 请检查网络连接");
            }
        }
    };

    /**
     * initWordsList must come first because the search box watcher calls search, and search uses
     * wordAdapter.
     */
    private void prepare() {
        initWordsList();
        initSearchBar();
        initWordCard();
    }

    private void initWordCard() {
        // Posting defers creating the card until the wrapper's queued work runs, which is why
        // insert checks wordCard for null.
        detailWrapper.post(new Runnable() {
            @Override
            public void run() {
                wordCard = new WordCard(detailWrapper.getContext());
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                detailWrapper.addView(wordCard, params);
            }
        });
    }

    private void initSearchBar() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so whitespace-only text hides the list instead of searching.
                String keywords = s.toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    search(keywords);
                } else {
                    wordsList.setVisibility(View.GONE);
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for both search and done, and returning false leaves the
                // default editor action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // The 100 ms delay lets the layout settle before focus is requested, so showSoftInput has
        // a focused field to attach to.
        searchBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchBox.requestFocus();
                showKeyboard();
            }
        }, 100);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so both keyboard helpers skip the call in that case.
        if (imm != null) {
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    private static final String TAG = "######";

    /**
     * A non-empty result replaces the adapter contents and shows the list, and an empty one hides
     * it. Any exception is only printed, and the list keeps its previous visibility and contents.
     */
    private void search(String keywords) {
        try {
            List<Word> words = dictUtil.search(keywords);
            if (words.size() > 0) {
                wordsList.setVisibility(View.VISIBLE);
                wordAdapter.update(words);
            } else {
                wordsList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initWordsList() {
        wordAdapter = new WordAdapter();
        wordAdapter.setOnItemClickListener(this);
        wordsList.setAdapter(wordAdapter);
        wordsList.setLayoutManager(new LinearLayoutManager(this));
        // The custom Divider draws the separator lines between rows.
        wordsList.addItemDecoration(new Divider(this, DividerItemDecoration.VERTICAL));
    }

    @OnClick(R.id.close)
    public void close() {
        finish();
    }

    /**
     * Does nothing until the word card exists. The snapshot is placed at (10, 10), and the toast
     * is shown only when a bitmap was produced.
     */
    @OnClick(R.id.insert)
    public void insert() {
        if (wordCard == null) return;
        Bitmap bitmap = wordCard.getSnapshot();
        if (bitmap != null) {
            Wkb.addImage(bitmap, 10, 10);
            BaseApplication.showToastShort("已添加到白板");
        }
    }

    @Override
    public void onWordSelected(Word word) {
        // setText fires afterTextChanged, which searches again and can make the list visible. The
        // list is hidden after this line so that the search does not leave it showing.
        searchBox.setText(word.word);
        searchBox.clearFocus();
        wordsList.setVisibility(View.GONE);
        detailWrapper.setVisibility(View.VISIBLE);
        toolsbar.setVisibility(View.VISIBLE);
        try {
            // A JSONException from the card is printed, and the panels stay visible.
            wordCard.show(word);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
