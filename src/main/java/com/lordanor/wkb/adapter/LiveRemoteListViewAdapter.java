/*
 * List adapter for live sessions that shows a join button and, for upcoming sessions, a running
 * countdown. getView registers each "01" row whose countdown is under 30 minutes in a SparseArray
 * keyed by lcid; a Timer fires every 10 ms and posts a runnable to the Handler's thread, which
 * subtracts 10 ms from each registered countdown and hides and unregisters it on reaching zero.
 * Because the holder writes into the LiveBean itself, the list data keeps the reduced value. The
 * constructor calls startRefreshTime; cancelRefreshTime must be called to stop the timer.
 */
package com.lordanor.wkb.adapter;

import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.LiveBean;

import java.util.Timer;
import java.util.TimerTask;

public class LiveRemoteListViewAdapter extends PagingBaseAdapter<LiveBean> {
    private static final String TAG = "LiveRemoteListViewAdapter";

    /**
     * Created on the thread that builds the adapter, so the refresh runnable runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer;
    /**
     * True when no timer is running; guards startRefreshTime so repeated calls do not start a
     * second timer.
     */
    private boolean isCancel = true;
    /**
     * Countdown rows keyed by lcid, so rebinding the same session replaces its entry with the new
     * views; put and the refresh loop both lock on this object.
     */
    private final SparseArray<CountDownViewHolder> mCountdownVHList;
    private OnItemClickListener onItemClickListener;

    public LiveRemoteListViewAdapter(LiveRemoteListViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.mCountdownVHList = new SparseArray<CountDownViewHolder>();
        startRefreshTime();
    }

    public void startRefreshTime() {
        if (isCancel) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            isCancel = false;
            // A cancelled Timer cannot be rescheduled, so each start creates a new one; the 10 ms
            // period matches the 10 subtracted per tick.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(mRefreshTimeRunnable);
                }
            }, 0, 10);
        }
    }

    public void cancelRefreshTime() {
        isCancel = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Also drops any runnable already posted but not yet run, so no tick happens after
        // cancelling.
        mHandler.removeCallbacks(mRefreshTimeRunnable);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LiveBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so each bind registers fresh
        // views.
        RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_live_remote_item, null);
        final LiveBean liveBean = items.get(position);
        TextView subTitle = (TextView) linearLayout.findViewById(R.id.live_subtitle);
        subTitle.setText(liveBean.getLiveTitle());
        TextView title = (TextView) linearLayout.findViewById(R.id.live_title);
        title.setText(liveBean.getChapterTitle());
        TextView subjectDesc = (TextView) linearLayout.findViewById(R.id.live_subject_desc);
        subjectDesc.setText(liveBean.getSubjectDesc());
        TextView gradeDesc = (TextView) linearLayout.findViewById(R.id.live_grade_desc);
        gradeDesc.setText(liveBean.getGradeDesc());
        TextView date = (TextView) linearLayout.findViewById(R.id.live_date);
        date.setText(liveBean.getStartTime());
        Button btn = (Button) linearLayout.findViewById(R.id.live_button);

        String status = liveBean.getStatus();
        // 30*60*1000 is 1,800,000 ms; with status "01" or "10", e.g. 20 minutes left shows the
        // button and 40 minutes hides it.
        if ((("01").equals(status) || ("10").equals(status)) && liveBean.getCountdown() < 30 * 60 * 1000) { // 按钮是否显示，由status和countdown共同判断
            // 设置按钮响应事件
            if (onItemClickListener != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long countDown = 0;
                        // Prefers the registered holder's countdown, which the timer keeps
                        // decreasing; an unregistered session passes 0.
                        CountDownViewHolder vh = mCountdownVHList.get(liveBean.getLcid());
                        if (vh != null) {
                            countDown = vh.liveBean.getCountdown();
                        }
                        onItemClickListener.onClick(liveBean.getLcid(), liveBean.getChapterTitle(), liveBean.getDuration(), liveBean.getStartTime(), liveBean.getEndTime(), liveBean.getServerTime(), countDown, liveBean.getLiveCode(), liveBean.getGroupId());
                    }
                });
            }
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        ImageView countIcon = (ImageView) linearLayout.findViewById(R.id.cv_countdownIcon);
        CountdownView countdown = (CountdownView) linearLayout.findViewById(R.id.cv_countdownView);
        // 倒计时不足30分钟时登记，由定时任务刷新显示
        if (("01").equals(status)) {
            // Only strictly positive countdowns under 30 minutes are registered; other "01" rows
            // leave the countdown views as inflated.
            if (liveBean.getCountdown() > 0 && liveBean.getCountdown() < 30 * 60 * 1000) {
                synchronized (mCountdownVHList) {
                    mCountdownVHList.put(liveBean.getLcid(), new CountDownViewHolder(countdown, countIcon, liveBean));
                }
                countdown.setVisibility(View.VISIBLE);
                countIcon.setVisibility(View.VISIBLE);
            }
        } else {
            countdown.setVisibility(View.GONE);
            countIcon.setVisibility(View.GONE);
        }

        return linearLayout;
    }

    /**
     * Links one session's countdown views to its bean; setCountdown writes through to the same
     * bean held in items.
     */
    class CountDownViewHolder {
        private CountdownView countdownView;
        private ImageView countIcon;
        private LiveBean liveBean;

        public CountDownViewHolder(CountdownView countdownView, ImageView countIcon, LiveBean liveBean) {
            this.countdownView = countdownView;
            this.countIcon = countIcon;
            this.liveBean = liveBean;
        }

        public CountdownView getCountdownView() {
            return countdownView;
        }

        public ImageView getCountIcon() {
            return countIcon;
        }

        public long getCountdown() {
            return liveBean.getCountdown();
        }

        public void setCountdown(long countdown) {
            liveBean.setCountdown(countdown);
        }
    }

    private Runnable mRefreshTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips taking the lock when nothing is registered.
            if (mCountdownVHList.size() == 0)
                return;
            synchronized (mCountdownVHList) {
                for (int i = 0; i < mCountdownVHList.size(); i++) {
                    int key = mCountdownVHList.keyAt(i);
                    CountDownViewHolder vh = mCountdownVHList.get(key);
                    // Removing shifts later entries down, so i-- makes the loop revisit this
                    // index; without it the next session would be skipped.
                    if (vh.getCountdown() <= 0) {
                        mCountdownVHList.remove(key);
                        i--;
                        notifyDataSetChanged();
                        vh.getCountdownView().setVisibility(View.GONE);
                        vh.getCountIcon().setVisibility(View.GONE);
                    } else {
                        // Steps by the timer's 10 ms period, e.g. 25, 15, 5, then -5, and the
                        // entry is removed on the following tick.
                        long countdown = vh.getCountdown() - 10;
                        vh.setCountdown(countdown);
                        vh.getCountdownView().updateShow(countdown);
                    }
                }
            }
        }
    };

    public interface OnItemClickListener {
        void onClick(int lcid, String course, String duration, String startTime, String endTime, String serverTime, long countdownTime, String liveCode, String groupId);
    }
}
