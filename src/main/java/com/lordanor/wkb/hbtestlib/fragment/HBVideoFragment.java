/*
 * Drives a tab that lists the user's recorded videos by merging local recordings from the
 * WeikeBean database with pages fetched from HBApi into one shared static list, which a
 * MyVideoAdapter shows in a pull-to-refresh grid. A full reload runs selectLocal, which clears the
 * list, adds local entries that have no review status and then calls refresh; refresh appends a
 * server page, sorts everything newest first and hands it to the adapter. Load-more only advances
 * page and calls refresh. Tapping a card opens an HBPreview or HBResult child fragment inside an
 * overlay wrapper, from which the user can re-record or upload a file. The path the upload returns
 * is posted through m_handler so that upVideo can register it with the server.
 */
package com.lordanor.wkb.hbtestlib.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.hbtestlib.adapter.MyVideoAdapter;
import com.lordanor.wkb.hbtestlib.listener.ITestLibToFragment;
import com.lordanor.wkb.hbtestlib.listener.VideoHbOnClickListener;
import com.lordanor.wkb.hbtestlib.model.HBTestInfo;
import com.lordanor.wkb.hbtestlib.model.Response;
import com.lordanor.wkb.hbtestlib.model.SignatrueResult;
import com.lordanor.wkb.hbtestlib.model.VideoDetailsBean;
import com.lordanor.wkb.hbtestlib.upload.FileType;
import com.lordanor.wkb.hbtestlib.upload.builder.SingleUploaderBuilder;
import com.lordanor.wkb.hbtestlib.upload.dialog.DefaultUploadProgressListener;
import com.lordanor.wkb.hbtestlib.utils.FileSizeUtil;
import com.lordanor.wkb.hbtestlib.utils.HBApi;
import com.lordanor.wkb.hbtestlib.utils.Receiver;
import com.lordanor.wkb.hbtestlib.utils.TestlibUtil;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.testlib.fragment.VideoFragment;
import com.lordanor.wkb.ui.LocalVideoPlay2;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.dialog.CustomAlertDialog;
import app.math.StringUtils;
import app.config.RequestSender;
import app.config.ServerConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video Tab 控制
 */

public class HBVideoFragment extends HBBaseFragment implements ITestLibToFragment {
    private View mBaseView;
    private FrameLayout mWrapper;
    private HBPreview mPreview;
    private HBResult mResult;
    /**
     * Static flag set false in onStart and onResume and true in onStop. The audit-status callback
     * in initStatistics checks it and drops its result once the fragment has stopped.
     */
    private static boolean onstop;
    /**
     * Cleared on the first onResume, so the willShow branch there runs only on later resumes.
     */
    private boolean isFirstResume = true;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    /**
     * Guid recorded by willShowPreview; onResume only checks whether it is non-null.
     */
    private String willShow;
    /**
     * The redo handlers set this false before opening the recorder. The next onResume sees false,
     * resets it to true and reloads through selectLocal, so the list is rebuilt when the user
     * comes back from recording.
     */
    private boolean isLibrary = true;
    /**
     * Written from the logged-in user's HB id by refresh and getVideoList. selectLocal stamps it
     * on local entries and the delete path sends it to removeVideo, so it holds whatever the last
     * fetch stored.
     */
    private static int userId;
    /**
     * Assigned in onCreateView and kept static so that refresh, a static method running in server
     * callbacks, can end the pull indicator.
     */
    private static PullLoadMoreRecyclerView recyclerView;
    /**
     * Server page index starting at 1. onRefresh resets it to 1, onLoadMore increments it, and
     * refresh reads it when it requests 8 items.
     */
    private static int page = 1;
    /**
     * Reload generation counter. selectLocal increments it on every full reload, and refresh
     * captures it before sending its request. An answer that arrives after a newer reload has
     * started is ignored instead of being appended to the cleared list.
     */
    private static int reloadSeq;
    /**
     * Single VideoFragment handed out by newInstance; it is created on the first call and reused
     * afterwards.
     */
    static VideoFragment fragment;
    /**
     * Backing list of cards: local entries come first, then server pages are appended, and
     * timeSort orders the whole list newest first. selectLocal creates it lazily and refresh
     * passes it to the adapter.
     */
    private static List<VideoDetailsBean> videoList;
    /**
     * Result of the last local query for type "20" recordings; each selectLocal refills it.
     */
    static List<WeikeBean> videoListLocal;
    /**
     * Created in initView and kept static so refresh can notify it. getProgresses returns null
     * until it exists.
     */
    private static MyVideoAdapter myVideoAdapter;
    /**
     * Chooses how refresh publishes the list. It is true after onLoadMore, where only
     * notifyDataSetChanged is sent. It is false after onRefresh, where adapter.refresh receives
     * the rebuilt list.
     */
    static boolean isLoadMore;
    private boolean isPrepared;
    /**
     * Statistics line filled by showStatistics; it becomes visible only once some statistics have
     * arrived.
     */
    private static TextView videosInfo;
    /**
     * 上传视屏
     */
    static final Handler m_handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // msg.arg1 selects the action and msg.getData() carries its arguments. Code 0
            // registers an uploaded file through upVideo. Code 1 submits a video with
            // HBApi.submitVideo and shows a toast on failure. Code 2 requests a re-record with
            // HBApi.releaseRecord, and any other code is ignored. signatureVideo posts code 0 from
            // a worker thread, so the call runs on the Looper this Handler was bound to when it
            // was created.
            switch (msg.arg1) {
                // The bundle keys match those written in signatureVideo's worker thread; a bundle
                // without filesize sends 0.
                case 0:
                    //上传
                    upVideo(bundle.getLong("vId"),
                            bundle.getInt("userid"),
                            bundle.getString("title"),
                            bundle.getString("url"),
                            bundle.getLong("vTime"),
                            bundle.getInt("cid"),bundle.getString("guid"),bundle.getInt("filesize",0));
                    break;
                case 1:
                    //提交
                    HBApi.submitVideo(bundle.getInt("userid"),
                            bundle.getLong("vId"),
                            bundle.getInt("cid"))
                            .then((Receiver.Success) o -> {
                            })
                            .error(new Receiver.Error() {
                                @Override
                                public void onError(String error) {
                                    BaseApplication.showToast(BaseApplication.resources().getString(R.string.upload_error));
                                }
                            });
                    break;
                case 2:
                    //重录
                    HBApi.releaseRecord(bundle.getInt("cid"),
                            bundle.getInt("userId"))
                            .then((Receiver.Success) o -> {
                            });
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Exchange sort in place, newest first: for each slot i it swaps in any later entry with a
     * later create_time, so after pass i the slot holds the newest of the rest. Example with
     * 10:00, 12:00, 11:00: at i=0 the 12:00 entry is swapped in, giving 12:00, 10:00, 11:00; at
     * i=1 the 11:00 entry is swapped in, ending 12:00, 11:00, 10:00. Equal times are never
     * swapped. Every pair is compared, so the work grows with the square of the list size.
     */
    private static void timeSort(){
        for (int i=0; i<videoList.size()-1; i++) {
            for (int j=i+1; j<videoList.size(); j++) {
                long iTime=toLong(videoList.get(i).getCreate_time());
                long jTime=toLong(videoList.get(j).getCreate_time());
                if(jTime>iTime) {
                    VideoDetailsBean video=videoList.get(i);
                    videoList.set(i,videoList.get(j));
                    videoList.set(j,video);
                }
            }
        }
    }
    /**
     * Parses a "yyyy-MM-dd HH:mm" string into epoch milliseconds, so ordering is only as fine as
     * the minute. timeSort calls it twice per comparison, and a new SimpleDateFormat is built on
     * each call.
     */
    private static long toLong(String time){
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date date=StringUtils.parseDate(time,sdf);
        return date.getTime();
    }
    /**
     * 提交已上传视屏的信息
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void upVideo(long vId, final int userId, String title, String url, long vTime, int cid, String guid, int filesize) {
        // Registers an already uploaded file with the server under the local recording's id vId.
        // On success the matching WeikeBean is marked state "90" and saved, then selectLocal
        // reloads the list. Because selectLocal maps "90" to status 1, the recording is no longer
        // added from the local database.
        HBApi.uplodetestlibvideo(
                cid,
                userId,
                title,
                url,
                vTime, vId, filesize)
                .then((Receiver.Success) o -> {
                    WeikeBean weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(vId);
                    weikeBean.setState("90");
                    WeikeBeanDaoHelper.getInstance().update(weikeBean);
                    selectLocal();
                    BaseApplication.showToast(BaseApplication.resources().getString(R.string.upload_success));
                })
                .error(new Receiver.Error() {
                    @Override
                    public void onError(String error) {
                        BaseApplication.showToast(BaseApplication.resources().getString(R.string.upload_error));
                    }
                });
    }

    public void willShowPreview(String guid) {
        willShow = guid;
    }

    @Override
    public void sendId(int id) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getVideoList() {
        // Fetches the first 10 server items and converts each Gson map into a VideoDetailsBean.
        // Before appending each item to videoList, it copies the server status into the matching
        // local WeikeBean. Unlike refresh, it neither sorts the list nor touches the adapter.
        userId = BaseApplication.getLoginUserBean().getHbUserId();
        HBApi.getMyVideo(userId,10,1).then((Receiver.Success) o -> {
            Response res = (Response) o;
            Map<String, Object> map = (Map<String, Object>) res.getData();
            ArrayList<Object> mylist = (ArrayList<Object>) map.get("list");
                for (int i = 0; i < mylist.size(); i++) {
                    VideoDetailsBean videodetail = new VideoDetailsBean();
                    LinkedTreeMap<String, Object> maps = (LinkedTreeMap<String, Object>) mylist.get(i);
                    // Gson decodes JSON numbers in untyped maps as Double, so every numeric field
                    // is cast to Double and narrowed. If a field is missing, the cast yields null
                    // and the narrowing call throws.
                    Integer id = ((Double) maps.get("id")).intValue();
                    Integer cid= ((Double) maps.get("cid")).intValue();
                    Integer user_id = ((Double) maps.get("user_id")).intValue();
                    String url= maps.get("url").toString();
                    String title= maps.get("title").toString();
                    Long video_time= ((Double) maps.get("video_time")).longValue();
                    Integer submit= ((Double) maps.get("submit")).intValue();
                    Integer status= ((Double) maps.get("status")).intValue();
                    Integer grade= ((Double) maps.get("grade")).intValue();
                    String comment= (String) maps.get("comment");
                    String amount= (String) maps.get("amount");
                    String create_time= (String) maps.get("create_time");
                    Integer can_record= ((Double) maps.get("can_record")).intValue();
                    videodetail.setId(id);
                    videodetail.setCid(cid);
                    videodetail.setUser_id(user_id);
                    videodetail.setUrl(url);
                    videodetail.setTitle(title);
                    videodetail.setVideo_time(video_time);
                    videodetail.setSubmit(submit);
                    videodetail.setStatus(status);
                    videodetail.setComment(comment);
                    videodetail.setGrade(grade);
                    videodetail.setAmount(amount);
                    videodetail.setCreate_time(create_time);
                    videodetail.setCan_record(can_record);
                    // Server statuses map back to local state strings: 1 becomes "90", 2 becomes
                    // "10" and 3 becomes "20". Any other status keeps the stored state but still
                    // overwrites explain and fee.
                    WeikeBean weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(videodetail.getLocal_video_id());
                    if (weikeBean != null) {
                        String state;
                        if (videodetail.getStatus() ==1) {
                            state = "90";//上传完成
                            weikeBean.setState(state);
                        } else if (videodetail.getStatus() ==2) {
                            state = "10";//通过
                            weikeBean.setState(state);
                        }else if(videodetail.getStatus()==3){
                            state="20";//不通过
                            weikeBean.setState(state);
                        }
                        weikeBean.setExplain(videodetail.getComment());
                        weikeBean.setFee(videodetail.getOriginal_amount());
                        WeikeBeanDaoHelper.getInstance().update(weikeBean);
                    }
                    videoList.add(videodetail);
                }
            }).error(new Receiver.Error() {
            @Override
            public void onError(String error) {
            }
        });
    }
    /**
     * Requests totals for the logged-in user and shows the total count, the passed count and the
     * amount. total and pass arrive as Gson doubles and are narrowed to int, while amount is shown
     * through toString as received. It runs at the start of every refresh, so each page load also
     * re-reads the statistics.
     */
    private static void videoStatistics(){
        HBApi.getStatistics(BaseApplication.getLoginUserBean().getHbUserId()).then((Receiver.Success) o -> {
            Response response = (Response) o;
            Map<String, Object> map = (Map<String, Object>) response.getData();
            int count =  ((Double)map.get("total")).intValue();
            int pass =  ((Double)map.get("pass")).intValue();
            String moneys = map.get("amount").toString();
            showStatistics(String.valueOf(count), String.valueOf(pass), moneys);
        });
    }

    /**
     * 加载服务器上的视屏列表
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void refresh() {
        // The statistics request runs alongside the list request, and the two answers can arrive
        // in either order.
        videoStatistics();
        userId = BaseApplication.getLoginUserBean().getHbUserId();
        // Pages hold 8 items. page is static and set by onRefresh/onLoadMore before this runs.
        int seq = reloadSeq;
        HBApi.getMyVideo(userId, 8, page).then((Receiver.Success) o -> {
            // Returning here also skips setPullLoadMoreCompleted; the newer reload's own refresh
            // ends the indicator on success or error.
            if (seq != reloadSeq) {
                return;
            }
            Response res = (Response) o;
            Map<String, Object> map = (Map<String, Object>) res.getData();
            ArrayList<Object> mylist = (ArrayList<Object>) map.get("list");
            // Server items are always marked submitted (submit 1). In onInfoClick, a server card
            // with a status other than 0, 2 or 3 therefore opens nothing.
            for (int i = 0; i < mylist.size(); i++) {
                VideoDetailsBean videodetail = new VideoDetailsBean();
                LinkedTreeMap<String, Object> maps = (LinkedTreeMap<String, Object>) mylist.get(i);
                Integer id = ((Double) maps.get("id")).intValue();
                Integer cid = ((Double) maps.get("cid")).intValue();
                Integer user_id = ((Double) maps.get("user_id")).intValue();
                String url = maps.get("url").toString();
                String title = maps.get("title").toString();
                Long video_time = ((Double) maps.get("video_time")).longValue();
                Integer status = ((Double) maps.get("status")).intValue();
                String comment = (String) maps.get("comment");
                Integer grade = ((Double) maps.get("grade")).intValue();
                String amount = (String) maps.get("amount");
                String create_time = (String) maps.get("create_time");
                Integer can_record = ((Double) maps.get("can_record")).intValue();
                long revert_time = ((Double) maps.get("revert_time")).longValue();
                int local_video_id = ((Double) maps.get("local_video_id")).intValue();
                String pic = (String) maps.get("pic");
                String original_amount = (String) maps.get("original_amount");
                videodetail.setId(id);
                videodetail.setCid(cid);
                videodetail.setUser_id(user_id);
                videodetail.setUrl(url);
                videodetail.setTitle(title);
                videodetail.setVideo_time(video_time);
                videodetail.setSubmit(1);
                videodetail.setStatus(status);
                videodetail.setComment(comment);
                videodetail.setGrade(grade);
                videodetail.setAmount(amount);
                videodetail.setCreate_time(create_time);
                videodetail.setCan_record(can_record);
                //时长不超过60秒视为不合格
                videodetail.setQualified(video_time <= 60000L ? 0 : 1);
                videodetail.setRevert_time(revert_time);
                videodetail.setPic(pic);
                videodetail.setLocal_video_id(local_video_id);
                videodetail.setOriginal_amount(original_amount);
                // Appended after any local entries already in the list; timeSort below then
                // interleaves both groups by create_time.
                videoList.add(videodetail);
            }
            timeSort();
            if (isLoadMore) {
                myVideoAdapter.notifyDataSetChanged();
            } else {
                // After a full reload the whole list is handed to the adapter; after load-more
                // only a change notification is sent.
                myVideoAdapter.refresh(videoList);
            }
            // Ends the pull-refresh or load-more indicator once the page is applied. The error
            // branch does the same, so a failed request does not leave the indicator running.
            recyclerView.setPullLoadMoreCompleted();
        }).error(new Receiver.Error() {
            @Override
            public void onError(String error) {
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void selectLocal() {
        // Starts a new reload generation, so any refresh already in flight discards its answer,
        // then rebuilds videoList from scratch.
        reloadSeq++;
        if (videoList != null) {
            videoList.clear();
        } else {
            videoList = new ArrayList<>();
        }
        videoListLocal = WeikeBeanDaoHelper.getInstance().queryByType("20");
        //微课列表
        if (videoListLocal != null && videoListLocal.size() > 0) {
            for (WeikeBean bean : videoListLocal) {
                // Local titles pack up to three comma-separated fields: the title, the cover
                // picture and the revert time. Example: "Intro,cover.jpg,1500" gives title
                // "Intro", pic "cover.jpg" and revert time 1500. A title without commas sets only
                // the title.
                String titleParts[]=bean.getTitle().split(",");
                VideoDetailsBean videodetail = new VideoDetailsBean();
                // The local database id serves as both the card id and local_video_id. onPlay,
                // removeLocal and the preview use it to find the WeikeBean again.
                videodetail.setId(new Long(bean.getId()).intValue());
                videodetail.setLocal_video_id(new Long(bean.getId()).intValue());
                videodetail.setCid(Integer.valueOf(bean.getTlid()));
                videodetail.setUser_id(userId);
                videodetail.setUrl(AppConfig.wkbDir + bean.getFile_name() + ".mp4");
                videodetail.setTitle(titleParts[0]);
                if(titleParts.length>1){
                    videodetail.setPic(titleParts[1]);
                }
                if(titleParts.length>2){
                    videodetail.setRevert_time(Long.parseLong(titleParts[2]));
                }
                videodetail.setVideo_time(Long.valueOf(bean.getDuration()));
                // State "101" marks the recording as unqualified and leaves the status untouched.
                // Other states map "10" to 2 (passed), "20" to 3 (not passed), "90" to 1
                // (uploaded), and anything else to -1.
                if (bean.getState().equals("101")) {
                    videodetail.setQualified(0);
                } else {
                    videodetail.setQualified(1);
                    if(bean.getState().equals("10")){
                        videodetail.setStatus(2);
                    }else if(bean.getState().equals("20")){
                        videodetail.setStatus(3);
                    }else if(bean.getState().equals("90")){
                        videodetail.setStatus(1);
                    }else{
                        videodetail.setStatus(-1);
                    }
                }
                // State "100" sets submit to 0. onInfoClick needs that value to open a preview for
                // a card whose status is not 0, 2 or 3.
                if(bean.getState().equals("100")){
                    videodetail.setSubmit(0);
                }
                videodetail.setComment(bean.getExplain());
                videodetail.setGrade(0);
                videodetail.setOriginal_amount(bean.getFee());
                videodetail.setCreate_time(bean.getCreate_date());
                videodetail.setCan_record(1);
                // Only entries with status 0 or below are kept, so recordings in states "10", "20"
                // and "90" are left out of the local part of the list.
                if (videodetail.getStatus() <= 0) {
                    videoList.add(videodetail);
                }
            }
        }
        // A server fetch of the current page always follows, even when there are no local entries.
        refresh();
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void queryLocalWei(int id) {
        videoList.removeIf(videoDetailsBean -> videoDetailsBean.getLocal_video_id() == id);
    }

    private  static void showStatistics(String total, String pass, String money) {
        // Fills the testlib_statistics format string with the total, the passed count and the
        // amount, in that order, and renders the result as HTML, so the resource may contain
        // markup.
        String html = String.format(BaseApplication.context().getString(R.string.testlib_statistics), total, pass, money);
        Spanned spanned = Html.fromHtml(html);
        videosInfo.setText(spanned);
        videosInfo.setVisibility(View.VISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void removeLocal(VideoDetailsBean bean, CustomAlertDialog alertDialog) {
        // Deletes the recording's mp4 file and its database row when the row still exists. The
        // dialog is closed and the list reloaded in every case, so a missing row still refreshes
        // the view.
        WeikeBean weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(bean.getLocal_video_id());
        if (weikeBean != null) {
            File file = new File(AppConfig.wkbDir + weikeBean.getFile_name() + ".mp4");
            // The database row is removed whatever delete returns.
            file.delete();
            WeikeBeanDaoHelper.getInstance().deleteData(bean.getLocal_video_id());
            BaseApplication.showToast(BaseApplication.resources().getString(R.string.remove_local_success));
        }
        alertDialog.close();
        selectLocal();
    }

    private void initStatistics() {
        // Skipped for logged-out users. Otherwise it sends the resids of the local recordings that
        // queryUnreviewed("1") returns and shows the totals from the answer. It then writes each
        // item's audit status, comment, fee and VIP days back to the matching WeikeBean.
        if (!BaseApplication.getLoginUserBean().isLogin()) {
            return;
        }
        List<WeikeBean> weikeBeans = WeikeBeanDaoHelper.getInstance().queryUnreviewed("1");
        // An empty query gives an empty id array, which is still sent.
        String[] ids = new String[weikeBeans.size()];
        for (int i = 0; i < weikeBeans.size(); i++) {
            ids[i] = weikeBeans.get(i).getResid();
        }
        RequestSender.queryAuditStatus(getActivity(), AppContext.getToken(), ids, new ResponseHandler(false).setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onResult(JSONObject json) {
                // Once onStop has set the flag, nothing is shown or saved; the data is picked up
                // only by a later call.
                if (onstop) {
                    return;
                }
                try {
                    JSONObject result = json.getJSONObject("data");
                    JSONObject info = result.getJSONObject("info");
                    String total = info.getString("countnum");
                    String pass = info.getString("passnum");
                    String money = info.getString("moneys");
                    String vipDays = info.getString("vipdays");

                    showStatistics(total, pass, money);

                    JSONArray list = result.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        String resid = item.getString("resid");
                        String auditstatus = item.getString("auditstatus");
                        String auditcontent = item.getString("auditcontent");
                        String score = item.getString("score");
                        String _money = item.getString("money");
                        String _vipDays = item.getString("vipday");
                        //使用特殊字符拼接评分
                        String explain = score + "#sCoRe#" + auditcontent;
                        //更新数据库的状态值
                        WeikeBean weikeBean = WeikeBeanDaoHelper.getInstance().queryByResid(resid);
                        // Score and comment are joined with the #sCoRe# marker; for example, score
                        // "85" and content "good" become "85#sCoRe#good". Items whose resid has no
                        // local row are skipped.
                        if (weikeBean != null) {
                            weikeBean.setState(auditstatus);
                            weikeBean.setExplain(explain);
                            weikeBean.setFee(_money);
                            weikeBean.setVipday(_vipDays);
                            WeikeBeanDaoHelper.getInstance().update(weikeBean);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed answer stops the loop at the failing item, and rows already
                    // updated stay updated.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        }));
    }
    /**
     * Delegates to the adapter's progress map; it returns null before initView has created the
     * adapter.
     */
    public Map getProgresses() {
        if (myVideoAdapter == null) {
            return null;
        }
        return myVideoAdapter.getProgresses();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the list, the overlay wrapper and the statistics view in fields. recyclerView and
        // videosInfo are static, so they point at the most recently created view.
        mBaseView = inflater.inflate(R.layout.fragment_testlib_videos, container, false);
        recyclerView = mBaseView.findViewById(R.id.pullLoadMoreRecyclerView);
        mWrapper = mBaseView.findViewById(R.id.frg_wrapper);
        // The overlay consumes every touch, so taps do not reach the grid underneath while a
        // preview or result fragment is shown.
        mWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /*
                 * 不做任何操作，避免触发点击效果
                 */
                return true;
            }
        });
        videosInfo = mBaseView.findViewById(R.id.videos_info);
        return mBaseView;
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onResume() {
        super.onResume();
        // Clears the stop flag so audit callbacks apply again.
        onstop=false;
        // isLibrary is false only after a redo has sent the user to the recorder, so coming back
        // reloads the local and server entries once.
        if (!isLibrary) {
            isLibrary = true;
            selectLocal();
        }
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            if (willShow != null) {

                mBaseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 300 + 30);
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        onstop=false;
    }
    @Override
    public void onStop() {
        super.onStop();
        onstop=true;
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, the list is reloaded through selectLocal;
        // isFirstVisible and isFirstInvisible are only cleared here.
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
            }
            selectLocal();
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview and result fragments are created once per view and reused by showPreview and
        // showInfo, which only swap their data and listeners.
        mPreview = new HBPreview();
        mResult = new HBResult();

        initView();
    }

    private void initView() {
        // Starts with the refresh indicator showing, enables pull-down refresh and push-up
        // load-more, and sets the column count from getGridLayout.
        recyclerView.setRefreshing(true);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setPushRefreshEnable(true);
        recyclerView.setGridLayout(getGridLayout());
        myVideoAdapter = new MyVideoAdapter(getActivity());
        myVideoAdapter.setOnClickListener(new VideoHbOnClickListener() {
                                              @Override
                                              public void onInfoClick(VideoDetailsBean video) {
                                                  // Status 0 opens the preview. When the comment
                                                  // equals the $sHoWrEdO$ marker, the redo button is
                                                  // also set up with whether can_record is 1. Status 2
                                                  // or 3 opens the scored result. Any other status
                                                  // opens the preview only when submit is 0, which
                                                  // selectLocal sets for local state "100".
                                                  int status = video.getStatus();
                                                  int submit = video.getSubmit();
                                                  switch (status) {
                                                      case 0:
                                                          if ("$sHoWrEdO$".equals(video.getComment())) {
                                                              mPreview.showRedo(video.getCan_record() == 1);
                                                          }
                                                          showPreview(video);
                                                          break;
                                                      case 2:
                                                      case 3:
                                                          showInfo(video);
                                                          break;
                                                      default:
                                                          if (submit == 0) {
                                                              if ("$sHoWrEdO$".equals(video.getComment())) {
                                                                  mPreview.showRedo(video.getCan_record() == 1);
                                                              }
                                                              showPreview(video);
                                                          }
                                                          break;
                                                  }
                                              }

                                              @Override
                                              public void onPlay(VideoDetailsBean video) {
                                                  Intent intent = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
                                                  // The player receives the local database id as a
                                                  // Long extra named weikeId.
                                                  intent.putExtra("weikeId", Long.valueOf(video.getLocal_video_id()));
                                                  getActivity().startActivity(intent);
                                              }

                                              @Override
                                              public void onDeleteClick(VideoDetailsBean video) {
                                                  new CustomAlertDialog(getActivity())
                                                          .setTitle(BaseApplication.resources().getString(R.string.library_delete_title))
                                                          .setDescColor(BaseApplication.resources().getColor(R.color.test_answer_detail_gray))
                                                          .setDesc(BaseApplication.resources().getString(R.string.library_delete_title_desc_project))
                                                          .addCancel()
                                                          .addBtn(1, BaseApplication.resources().getString(R.string.delete), new CustomAlertDialog.ButtonClickListener() {
                                                              @RequiresApi(api = Build.VERSION_CODES.N)
                                                              @Override
                                                              public void onClick(CustomAlertDialog alertDialog) {
                                                                  // Statuses 1, 2 and 3 are deleted on the server
                                                                  // first, and removeLocal runs on success and on
                                                                  // error alike. The local copy is therefore removed
                                                                  // even when the server call fails. Other statuses
                                                                  // are removed locally only.
                                                                  if (video.getStatus() == 1 || video.getStatus() == 2 || video.getStatus() == 3) {
                                                                      HBApi.removeVideo(userId, video.getId())
                                                                              .then((Receiver.Success) o -> {
                                                                                  removeLocal(video, alertDialog);
                                                                              })
                                                                              .error(new Receiver.Error() {
                                                                                  @Override
                                                                                  public void onError(String error) {
                                                                                      removeLocal(video, alertDialog);
                                                                                  }
                                                                              });
                                                                  } else {
                                                                      removeLocal(video, alertDialog);
                                                                  }
                                                              }
                                                          }).show();
                                              }
                                          }
        );
        recyclerView.setAdapter(myVideoAdapter);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onRefresh() {
                // Full reload: go back to page 1 in replace mode, then selectLocal clears the list
                // and fetches the first page.
                page = 1;
                isLoadMore = false;
                selectLocal();
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onLoadMore() {
                // page is advanced before refresh(), which reads it and appends the next page.
                page++;
                // Append mode: refresh adds the next 8 server items to the current list without
                // clearing it or incrementing reloadSeq.
                isLoadMore = true;
                refresh();
            }
        });
    }

    /**
     * 上传自己的视屏
     */
    private void signatureVideo(File file, final int userid, final WeikeBean weikeBean, final int filesize) {
        // Uploads the file through the signature endpoint with a progress dialog. When the file
        // finishes, the JSON reply is parsed into SignatrueResult. Its path is posted to m_handler
        // as code 0, together with the bean's id, first title part, duration, tlid, guid and the
        // given size, so that upVideo registers it.
        SingleUploaderBuilder builder = new SingleUploaderBuilder();
        builder.setFile(file)
                .setFileType(FileType.VIDEO)
                .setSignatureUrl(ServerConfig.getTestlibUrl() + HBApi.GET_SIGNATURE)
                .setOnUploadListener(new DefaultUploadProgressListener(getActivity()) {
                    @Override
                    public void onUploadFinish() {
                        super.onUploadFinish();
                    }

                    @Override
                    public void onUploadSingleFinish(int index, FileType fileType, String data) {
                        super.onUploadSingleFinish(index, fileType, data);
                        Gson gson = new Gson();
                        SignatrueResult signatrueResult = gson.fromJson(data, new TypeToken<SignatrueResult>() {
                        }.getType());
                        String path = signatrueResult.getPath();
                        // The Bundle is built on a new thread and handed to m_handler, so upVideo
                        // runs on the Handler's Looper rather than on the upload callback's
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = m_handler.obtainMessage();
                                msg.arg1 = 0;
                                String titleParts[]=weikeBean.getTitle().split(",");
                                Bundle bundle = new Bundle();
                                bundle.putLong("vId", weikeBean.getId());
                                bundle.putInt("userid", userid);
                                bundle.putString("title", titleParts[0]);
                                bundle.putString("url", path);
                                // Duration and tlid are stored as strings in WeikeBean and parsed
                                // here; a non-numeric value throws on this worker thread.
                                bundle.putLong("vTime", Long.parseLong(weikeBean.getDuration()));
                                bundle.putInt("cid", Integer.valueOf(weikeBean.getTlid()));
                                bundle.putString("guid", weikeBean.getGuid());
                                bundle.putInt("filesize", filesize);
                                msg.setData(bundle);
                                m_handler.sendMessage(msg);
                            }
                        }).start();
                    }
                });
        builder.build().upload();
    }

    /**
     * 显示微课(自己上传的视屏展示)
     */
    public void showPreview(VideoDetailsBean video) {
        // Reuses the single mPreview: it sets the data and listeners, centres the start position
        // in the base view, adds the fragment to the wrapper and makes the wrapper visible.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mPreview.setData(video);
        mPreview.setBtnOnClickListener(new HBPreview.BtnHbOnClickListener() {
            @Override
            public void onCancel(VideoDetailsBean video) {
                hideDialog(mPreview);
            }

            @Override
            public void onRedo(VideoDetailsBean video) {
                hideDialog(mPreview);
                WeikeBeanDaoHelper.getInstance().getDataById(video.getLocal_video_id());
                if (video.getSubmit() != 0) {
                    video.getQualified();
                }
                //跳转到录制界面
                String imgUrl = video.getPic();
                // Builds the recorder input from the card: the course id as text, the original
                // amount, the literal "0" and the cover picture. The revert time taken from the
                // title goes to toRecording separately.
                HBTestInfo info = new HBTestInfo(video.getCid() + "", video.getOriginal_amount(), "0", imgUrl);
                TestlibUtil.isRecord = false;
                //返回时刷新本地列表
                isLibrary = false;
                // isLibrary was set false just above, so toRecording receives false here.
                toRecording(info, isLibrary, false, video.getRevert_time());
            }

            @Override
            public void onSubmit(VideoDetailsBean video) {
                hideDialog(mPreview);
                int login_userId = BaseApplication.getLoginUserBean().getHbUserId();
                WeikeBean weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(video.getLocal_video_id());
                // Rebuilds the mp4 path from the stored file name and reads the size with
                // FileSizeUtil mode 2. The size is rounded to an int (3.6 becomes 4) before the
                // upload starts with the logged-in user's id.
                String fileUrl = AppConfig.wkbDir + weikeBean.getFile_name() + ".mp4";
                File file = new File(fileUrl);
                double fileSize = FileSizeUtil.getFileOrFilesSize(fileUrl, 2);
                signatureVideo(file, login_userId, weikeBean, (int) Math.round(fileSize));
            }
        });
        /**
         * 以视图中心作为放大时的起点
         */
        float cx = mBaseView.getWidth() / 2;
        // Both halves use integer division before widening to float, so an odd height such as 1921
        // gives 960, not 960.5.
        float cy = mBaseView.getHeight() / 2;
        mPreview.setStartPosition(cx, cy);

        // The fragment is added, not replaced, so hideDialog must remove it before it can be shown
        // again; a fragment instance can be added only once.
        transaction.add(R.id.frg_wrapper, mPreview);
        transaction.commit();
        mWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * 显示评分
     */
    private void showInfo(final VideoDetailsBean video) {
        // Follows the same pattern as showPreview but with mResult. Its redo builds the same
        // recorder input, and its submit only closes the fragment.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        mResult.setData(video);
        mResult.setBtnOnClickListener(new HBResult.BtnOnClickListener() {
            @Override
            public void onRedo() {
                hideDialog(mResult);
                WeikeBeanDaoHelper.getInstance().getDataById(video.getLocal_video_id());
                if (video.getSubmit() != 0) {
                    video.getQualified();
                }
                //跳转到录制界面
                String imgUrl = video.getPic();
                HBTestInfo info = new HBTestInfo(video.getCid() + "", video.getOriginal_amount(), "0", imgUrl);
                TestlibUtil.isRecord = false;
                //返回时刷新本地列表
                isLibrary = false;
                toRecording(info, isLibrary, false, video.getRevert_time());
            }

            @Override
            public void onSubmit() {
                hideDialog(mResult);
            }
        });
        /**
         * 以视图中心作为放大时的起点
         */
        float cx = mBaseView.getWidth() / 2;
        float cy = mBaseView.getHeight() / 2;
        mResult.setStartPosition(cx, cy);

        transaction.add(R.id.frg_wrapper, mResult);
        transaction.commit();
        mWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏fragment
     */
    private void hideDialog(Fragment fragment) {
        // Removes the child fragment and hides the wrapper, so the grid receives touches again.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        mWrapper.setVisibility(View.GONE);
    }

    protected int getGridLayout() {
        // Column count is the real screen width in pixels divided by the card width, truncated.
        // Cards are 200 dp on screens up to 7 inches and 220 dp on larger ones. Example: 1080 px
        // with 600 px cards gives 1.8, so 1 column; 2560 px with 660 px cards gives 3. A screen
        // narrower than one card gives 0.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int screenWidth = 0;

        Point point = new Point();
        display.getRealSize(point);
        screenWidth = point.x;
        float cardWidth;
        //屏幕尺寸大于7英寸时判断为PAD或电视
        double screenInches = ScreenUtils2.getScreenInches(getActivity());
        if (screenInches <= 7.0) {
            cardWidth = ScreenUtils2.dpToPx(200.0F);
        } else {
            cardWidth = ScreenUtils2.dpToPx(220.0F);
        }

        return (int) ((float) screenWidth / cardWidth);
    }

    public static VideoFragment newInstance(int userId) {
        // Returns the shared VideoFragment, creating it on the first call. Each call replaces its
        // arguments with a new Bundle holding user_id.
        if (fragment == null) {
            fragment = new VideoFragment();
        }

        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }
}
