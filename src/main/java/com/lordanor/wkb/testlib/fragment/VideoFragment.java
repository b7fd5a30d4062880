/*
 * Lists the locally stored items of type "20" in a grid and lets the user delete, play, or open a
 * preview or result panel as a child fragment inside the full-screen wrapper view. On each start,
 * while a user is logged in, it sends the resids of unreviewed items to the server and shows the
 * returned totals. It writes each item's returned state, explanation, fee and vipday back to the
 * local database, then reloads the list. Submitting from the preview marks the item "90", reloads
 * the list and starts the upload. Android calls onCreateView, then onViewCreated (which builds the
 * panels and adapter and loads the list), then onStart, then onResume, which shows any preview
 * queued with willShowPreview.
 */
package com.lordanor.wkb.testlib.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.testlib.TestInfo;
import com.lordanor.wkb.testlib.adapter.VideoAdapter;
import com.lordanor.wkb.testlib.listener.VideoOnClickListener;
import com.lordanor.wkb.testlib.utils.TestlibUtil;
import com.lordanor.wkb.testlib.utils.UploadUtil;
import com.lordanor.wkb.ui.LocalVideoPlay2;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.dialog.CustomAlertDialog;
import app.config.RequestSender;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用{@link #willShowPreview(String)}可展示预览
 */

public class VideoFragment extends BaseFragment {
    /**
     * The preview and result panels share one wrapper; onstop guards late network replies
     * and the delayed preview.
     */
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Created in initView, so it stays null until onViewCreated has run; getProgresses checks for
     * that.
     */
    private VideoAdapter mVideoAdapter;
    /**
     * Guid queued by willShowPreview; the delayed runnable in onResume reads it and clears it.
     */
    private String willShow;
    /**
     * Preview and Result are built once per view creation and added to the wrapper again each time
     * they are shown.
     */
    private Preview mPreview;
    private FrameLayout mWrapper;
    private Result mResult;
    private View mBaseView;
    private TextView videosInfo;
    /**
     * Set false in onStart and onResume and true in onStop; callbacks that arrive while it is true
     * return without touching views.
     */
    private boolean onstop;

    /**
     * Shared by the Preview and Result callbacks: it removes the given panel and hides the
     * wrapper, so the grid can take touches again.
     */
    private void hideDialog(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        mWrapper.setVisibility(View.GONE);
    }

    /**
     * 刷新统计信息
     */
    private void initStatistics() {
        // Without a logged-in user no request is sent, and the statistics text keeps its layout
        // state.
        if (!BaseApplication.getLoginUserBean().isLogin()) {
            return;
        }

        //查询未审核的微课
        List<WeikeBean> upload = WeikeBeanDaoHelper.getInstance().queryUnreviewed("1");
        // The array has the same length as the unreviewed list, so an empty list sends an empty
        // array.
        String[] resids = new String[upload.size()];
        for (int i = 0; i < upload.size(); i++) {
            resids[i] = upload.get(i).getResid();
        }

        //查询状态和统计数据
        RequestSender.checkAuditStatus(getActivity(), AppContext.getToken(), resids, new ResponseHandler(false).setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(String resultString) {
            }

            @Override
            public void onResult(JSONObject resultObj) {
                // A reply that lands after onStop is dropped whole, so neither the text nor the
                // database is updated.
                if (onstop) return;
                try {
                    JSONObject data = resultObj.getJSONObject("data");
                    JSONObject info = data.getJSONObject("info");
                    // A missing key throws JSONException, which is caught below; items the loop
                    // has already updated stay updated, but refresh() is skipped.
                    String countnum = info.getString("countnum");
                    String passnum = info.getString("passnum");
                    String moneys = info.getString("moneys");
                    String vipdays = info.getString("vipdays");
                    showStatistics(countnum, passnum, moneys, vipdays);

                    //更新本地微课状态
                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonObject = list.getJSONObject(i);
                        String resid = jsonObject.getString("resid");
                        String auditStatus = jsonObject.getString("auditstatus");
                        String auditContent = jsonObject.getString("auditcontent");
                        String score = jsonObject.getString("score");
                        String money = jsonObject.getString("money");
                        String vipday = jsonObject.getString("vipday");
                        //分数和审核内容拼接保存
                        String auditDetail = score + "#sCoRe#" + auditContent;
                        WeikeBean weikeBean = WeikeBeanDaoHelper.getInstance().queryByResid(resid);
                        // Resids the server returns that have no local record are skipped.
                        if (weikeBean != null) {
                            weikeBean.setState(auditStatus);
                            weikeBean.setExplain(auditDetail);
                            weikeBean.setFee(money);
                            weikeBean.setVipday(vipday);
                            WeikeBeanDaoHelper.getInstance().update(weikeBean);
                        }
                    }

                    // Reloads only after every record is written, so the adapter shows the new
                    // states in one pass.
                    refresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void initView() {
        // The refreshing flag is turned on, pull and push loading are off and there is no paging,
        // because refresh() supplies the whole list at once.
        recyclerView.setRefreshing(true);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setHasMore(false);
        // The column count comes from getGridLayout, which uses the real screen width.
        recyclerView.setGridLayout(getGridLayout());
        mVideoAdapter = new VideoAdapter();
        mVideoAdapter.setOnClickListener(new VideoOnClickListener() {
            @Override
            public void onDeleteClick(WeikeBean video) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
                customAlertDialog.setTitle(BaseApplication.resources().getString(R.string.library_delete_title));
                customAlertDialog.addCancel().addBtn(1, BaseApplication.resources().getString(R.string.delete), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        // An item in state "100" has TestlibUtil.unlock called on its tlid before
                        // its file and row are removed.
                        if ("100".equals(video.getState())) {
                            //解锁视频关联的课程
                            TestlibUtil.unlock(video.getTlid());
                        }
                        //删除视频文件和数据库
                        WeikeBean wb = WeikeBeanDaoHelper.getInstance().getDataById(video.getId());
                        // The record is read again by id to get file_name; the video path is
                        // AppConfig.wkbDir + file_name + ".mp4".
                        File mp4 = new File(AppConfig.wkbDir + wb.getFile_name() + ".mp4");
                        mp4.delete();
                        WeikeBeanDaoHelper.getInstance().deleteData(video.getId());
                        dialog.close();

                        // Reloads after the row is deleted so the card disappears.
                        refresh();
                    }
                }).show();
            }

            @Override
            public void onInfoClick(WeikeBean bean) {
                // States "100" and "101" open the preview, state "10" or "20" opens the result
                // panel, and "90" and any other state do nothing.
                switch (bean.getState()) {
                    case "100":
                    case "101":
                        // Only an explanation exactly equal to this marker calls showRedo before
                        // the preview is added.
                        if ("$sHoWrEdO$".equals(bean.getExplain()))
                            mPreview.showRedo();
                        showPreview(bean);
                        break;
                    case "90":
                        break;
                    case "10":
                    case "20":
                        showInfo(bean);
                        break;
                }
            }

            @Override
            public void onPlay(WeikeBean bean) {
                // The player gets the record's database id under "weikeId", not its guid or resid.
                Intent toVideoPlay = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
                toVideoPlay.putExtra("weikeId", bean.getId());
                getActivity().startActivity(toVideoPlay);
            }
        });
        recyclerView.setAdapter(mVideoAdapter);
    }

    /**
     * Fills the shared Result panel and makes its submit button only close the panel; it is
     * animated from the centre of the fragment's root view.
     */
    private void showInfo(WeikeBean bean) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mResult.setData(bean);
        mResult.setBtnOnClickListener(new Result.BtnOnClickListener() {
            @Override
            public void onSubmit() {
                hideDialog(mResult);
            }
        });
        // Width and height are halved in integer arithmetic before the float conversion, so a 1081
        // px wide view gives cx 540.0.
        float cx = mBaseView.getWidth() / 2;
        float cy = mBaseView.getHeight() / 2;
        mResult.setStartPosition(cx, cy);
        transaction.add(R.id.frg_wrapper, mResult);
        transaction.commit();
        mWrapper.setVisibility(View.VISIBLE);
    }

    private void showStatistics(String exams, String passes, String moneys, String times) {
        // The four values fill the placeholders of testlib_statistics in order, and the result is
        // parsed as HTML.
        final String text = String.format(getString(R.string.testlib_statistics), exams, passes, moneys, times);
        videosInfo.setText(Html.fromHtml(text));
        videosInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Columns equal the real screen width in pixels divided by the card width in pixels,
     * truncated. For example, if dpToPx(220) returns 660, a 1920 px wide screen gives 2 columns.
     */
    protected int getGridLayout() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        Point point = new Point();
        display.getRealSize(point);
        int width = point.x;
        float cardWidth = ScreenUtils2.dpToPx(220.0F);
        // When getScreenInches reports 7 or less, cards shrink to 200 dp so more fit.
        if (ScreenUtils2.getScreenInches(getActivity()) <= 7) {
            cardWidth = ScreenUtils2.dpToPx(200.0F);
        }
        return (int) (width / cardWidth);
    }

    /**
     * 拿到适配器中保存的进度
     */
    public Map getProgresses() {
        // Returns null until onViewCreated has created the adapter.
        if (mVideoAdapter == null) return null;
        return mVideoAdapter.getProgresses();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the panels can be centred on it and the delayed preview can be posted to it.
        mBaseView = inflater.inflate(R.layout.fragment_testlib_videos, container, false);
        recyclerView = (PullLoadMoreRecyclerView) mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);
        mWrapper = (FrameLayout) mBaseView.findViewById(R.id.frg_wrapper);
        //拦截预览的touch事件
        mWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videosInfo = (TextView) mBaseView.findViewById(R.id.videos_info);
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared here too, because a fragment can resume after being stopped.
        onstop = false;
        //显示预览
        if (willShow != null) {
            //延迟显示
            mBaseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stopped within the delay: willShow stays set, so the next onResume shows it.
                    if (onstop) return;
                    // The record is looked up when the runnable runs, not when it is scheduled, so
                    // it reflects any change made during the delay.
                    WeikeBean bean = WeikeBeanDaoHelper.getInstance().queryByGuid(willShow);
                    // Cleared before the panel is added, so one willShowPreview call leads to at
                    // most one preview.
                    willShow = null;
                    // A preview queued this way always shows the redo option.
                    mPreview.showRedo();
                    showPreview(bean);
                }
            }, 300 + 30);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        onstop = false;
        try {
            // Failures while building or sending the request are caught, so onStart still
            // completes.
            initStatistics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, pending network replies and the delayed preview return early.
        onstop = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPreview = new Preview();
        mResult = new Result();
        initView();
        // initView must run first, because refresh() calls the adapter it creates.
        refresh();
    }

    /**
     * Replaces the adapter's data with all type "20" records; each database change in this class
     * calls it afterwards.
     */
    public void refresh() {
        List<WeikeBean> data = WeikeBeanDaoHelper.getInstance().queryByType("20");
        mVideoAdapter.refresh(data);
    }

    /**
     * Fills the shared Preview panel with cancel, redo and submit handlers, then adds it to the
     * wrapper starting from the centre of the root view.
     */
    public void showPreview(WeikeBean bean) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mPreview.setData(bean);
        mPreview.setBtnOnClickListener(new Preview.BtnOnClickListener() {
            @Override
            public void onCancel(WeikeBean weikeBean) {
                hideDialog(mPreview);
            }

            @Override
            public void onRedo(WeikeBean bean) {
                hideDialog(mPreview);
                // Redo closes the panel and passes the item's tlid, fee, vipday and guid to
                // toRecording as a TestInfo.
                TestInfo info = new TestInfo(bean.getTlid(), bean.getFee(), bean.getVipday(), bean.getGuid());
                toRecording(info);
            }

            @Override
            public void onSubmit(WeikeBean bean) {
                hideDialog(mPreview);
                // The new state is saved and the list reloaded before the upload starts.
                bean.setState("90");
                WeikeBeanDaoHelper.getInstance().update(bean);
                refresh();
                UploadUtil.getInstance().start(getActivity());
            }
        });
        float cx = mBaseView.getWidth() / 2;
        float cy = mBaseView.getHeight() / 2;
        mPreview.setStartPosition(cx, cy);
        transaction.add(R.id.frg_wrapper, mPreview);
        transaction.commit();
        mWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the guid; the preview appears on the next onResume, about 330 ms later,
     * if the fragment is not stopped by then.
     */
    public void willShowPreview(String guid) {
        willShow = guid;
    }
}
