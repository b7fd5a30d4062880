/*
 * Shows how a live test was answered. It reads the question type, answer lists, correct answers,
 * option count and submit count from LivingTestHelper and passes them to an adapter chosen by
 * question type. The list is a grid in which view types 1 and 2 fill a row and other cells take
 * one span each. The title bar either closes the screen plainly or, after a confirm dialog, closes
 * it with result code 1. A RESULT_OK coming back for SEE_TEST_RESULT_REQUEST_CODE is passed on to
 * the caller.
 */
package com.lordanor.wkb.live;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.adapter.BaseLivingTestResultAdapter;
import com.lordanor.wkb.live.adapter.LivingEssayAdapter;
import com.lordanor.wkb.live.adapter.LivingJudgeAdapter;
import com.lordanor.wkb.live.adapter.LivingMutilAdapter;
import com.lordanor.wkb.live.adapter.LivingSingleAdapter;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.live.helper.LivingTestHelper;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.CustomAlertDialog;

import java.util.List;

public class LivingTestResultActivity extends BaseActivity {

    /**
     * Number of one-span cells per grid row; questType "03" uses two fewer.
     */
    private static final int SPAN_COUNT = 10;
    @Bind(R.id.tbr)
    TitleBar  tbr;
    @Bind(R.id.rv)
    RecyclerView rv;
    /**
     * Request code whose RESULT_OK reply onActivityResult forwards to this activity's caller.
     */
    public static final int SEE_TEST_RESULT_REQUEST_CODE = 999;

    @Override
    public void initView() {
        super.initView();

        initTitleBar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        String questType = LivingTestHelper.getInstance().getQuestType();
        List<List<MessageData>> answerList = LivingTestHelper.getInstance().getAnswerList();
        List<String> correct = LivingTestHelper.getInstance().getCorrect();
        String judgeanswer = LivingTestHelper.getInstance().getJudgeanswer();
        int optioncount = LivingTestHelper.getInstance().getOptioncount();
        int submitCount = LivingTestHelper.getInstance().getSubmitCount();

        // Without answer data the RecyclerView is left with no adapter and no layout manager.
        if (answerList == null) {
            return;
        }
        if (answerList.size() == 0) {
            return;
        }
        // Maps questType codes to adapters: LivingMutilAdapter for "02", LivingSingleAdapter for
        // "01", LivingEssayAdapter for "03" with 10 - 2 = 8 spans, and LivingJudgeAdapter for
        // "04".
        int questionType = -1;
        int spanCount = SPAN_COUNT;
        switch (questType) {
            case "02":
                questionType = 0;
                break;
            case "01":
                questionType = 1;
                break;
            case "03":
                questionType = 2;
                spanCount = SPAN_COUNT - 2;
                break;
            case "04":
                questionType = 3;
                break;
        }
        BaseLivingTestResultAdapter adapter = null;
        switch (questionType) {
            case 0:
                adapter = new LivingMutilAdapter(answerList, questType, correct, judgeanswer, submitCount);
                break;
            case 1:
                // Only LivingSingleAdapter receives optioncount, and only LivingEssayAdapter
                // receives this activity.
                adapter = new LivingSingleAdapter(answerList, questType, correct, judgeanswer, optioncount, submitCount);
                break;
            case 2:
                adapter = new LivingEssayAdapter(this, answerList, questType, correct, judgeanswer, submitCount);
                break;
            case 3:
                adapter = new LivingJudgeAdapter(answerList, questType, correct, judgeanswer, submitCount);
                break;
        }
        adapter.setOnExpandListener(new BaseLivingTestResultAdapter.OnExpandListener() {
            @Override
            public void onCollaspe(int collaspePosition) {
            }

            // rv is null-checked because unbind can clear it while the adapter still holds this
            // listener.
            @Override
            public void onExpand(int expandPosition, int scrollPosition) {
                if (rv != null) {
                    rv.smoothScrollToPosition(scrollPosition);
                }
            }
        });
        rv.setAdapter(adapter);
        // These final copies let the anonymous SpanSizeLookup read the adapter and span count,
        // because adapter and spanCount are reassigned above.
        final BaseLivingTestResultAdapter finalAdapter = adapter;
        final int finalSpanCount = spanCount;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = finalAdapter.getItemViewType(position);
                // view types 1 and 2 fill a whole row
                switch (itemViewType) {
                    case 1:
                    case 2:
                        return finalSpanCount;
                    // Example with 10 spans: an item of type 1 takes a whole row, and the one-span
                    // cells after it pack ten to a row.
                    default:
                        return 1;
                }
            }
        });
        rv.setLayoutManager(gridLayoutManager);
    }

    private void initTitleBar() {
        tbr.setLeftText(getString(R.string.back));
        // Leaving through back sets no result, so the caller sees RESULT_CANCELED.
        tbr.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbr.setTitle(getString(R.string.answer_situation));

        tbr.setRightText(AppContext.getStringById(R.string.close));
        tbr.showRightText();
        tbr.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomAlertDialog(LivingTestResultActivity.this)
                        .setTitle(BaseApplication.resources().getString(R.string.close_living_testing))
                        .addCancel(new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                            }
                        })
                        .addBtn(1, BaseApplication.resources().getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                // Result code 1 equals Activity.RESULT_FIRST_USER and differs from
                                // RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
                                // confirmed close from other exits.
                                setResult(1);
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_living_test_result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding RESULT_OK and finishing lets a success in the child activity also close this
        // screen and reach whoever opened it.
        if (requestCode == SEE_TEST_RESULT_REQUEST_CODE && resultCode== RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
