/*
 * A pop-up toolbar view for picking the current class and opening its details, in two forms chosen
 * by DeviceUtils.isInteractiveMode(). In interactive mode, RequestSender.requestAllData fills
 * dataBean. The toolbar then lists classrooms, and after a room tap it lists classes, whose taps
 * go through ClazzClickListener and a sync. Otherwise it lists the user's classes from
 * TeachUserClazzDaoHelper through ClazzListAdapter. Every outcome is broadcast to the registered
 * ToolbarListeners; the constructor's own listener stores the chosen class id under
 * interactiveCurrentClazzid, which later refreshes read back. Each show() call reloads the data
 * and starts on the button panel.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.lessonplan.LessonUtil;
import com.lordanor.wkb.lessonplan.TestView;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.offline.view.CButton;
import com.lordanor.wkb.ui6.bean.AllDataBean;
import com.lordanor.wkb.ui6.bean.BaseItem;
import com.lordanor.wkb.ui6.bean.ClassRoom;
import com.lordanor.wkb.ui6.bean.Clazz;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.view.xrecyclerview.support.MultiItemTypeSupport;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 概况: 互动教室工具包
 */

public class InteractiveToolbar extends LinearLayout {

    private View classDetailView;
    private LinearLayout btnsPanel;
    private TextView currentClazzText;

    private View screenshareView;

    private LinearLayout btnsWrapper;

    private LinearLayout classListPanel;

    private TextView classBackView, titleView;

    private ImageView refreshView;

    private RecyclerView clazzInfoRecycler;

    /**
     * Index in dataBean.getClassroom() of the room whose classes are listed; -1 means no room is
     * picked. showClazzList sets it, showClassroomList and showBtnsPanel reset it, and the class
     * row listeners read it.
     */
    int selectedPosition = -1;
    /**
     * Rows backing ToolbarAdapter, holding classrooms or classes depending on mode. Assigned only
     * when setupAdapter runs in interactive mode, so otherwise showClazzList and showClassroomList
     * only toast.
     */
    private List<BaseItem> items;
    /**
     * ToolbarAdapter in interactive mode, ClazzListAdapter otherwise; replaced on every
     * setupAdapter call, so each refreshData starts with a fresh, empty adapter.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Last parsed requestAllData result; null until the first interactive response arrives.
     */
    AllDataBean dataBean;
    private LinearLayout loadingPanel;

    /**
     * Told onPrevious before the toolbar appears and onNext after it is hidden.
     */
    private PageNavListener coverListener;

    /**
     * Receivers of selection, detail and log events, called in the order they were added; the
     * constructor's own listener is the first entry.
     */
    private List<ToolbarListener> listeners;
    private Button checkClassButton;

    /**
     * Class id read from interactiveCurrentClazzid when the class panel opens (-1 if unset);
     * ClazzListAdapter colours the matching row green.
     */
    private int checkedClazzId;

    /**
     * 0 while classrooms are listed, 1 while a room's classes are listed; the back button uses it
     * to decide where to go.
     */
    private int mode = 0;

    private TextView showLogsView;


    public InteractiveToolbar(Context context) {
        this(context, null);
    }

    public InteractiveToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with attachToRoot true, so the findViewById calls below search this view's own
        // children.
        LayoutInflater.from(context).inflate(
                R.layout.theme6_toolbar_sharescreen, this, true);
        btnsPanel = findViewById(R.id.toolbar_sharescreen_btns);
        currentClazzText = findViewById(R.id.current_class);
        checkClassButton = findViewById(R.id.check_class);
        // The child buttons share clickListener, which dispatches on the view id.
        checkClassButton.setOnClickListener(clickListener);
        classDetailView = findViewById(R.id.tv_class_detail);
        classDetailView.setOnClickListener(clickListener);
        //互动教室
        if (DeviceUtils.isInteractiveMode()) {
            checkClassButton.setText(AppContext.getStringById(R.string.choose_classroom));
            if (AppContext.isInteractiveClassActive()) {
                classDetailView.setVisibility(VISIBLE);
            } else {
                classDetailView.setVisibility(INVISIBLE);
            }
        } else {//普通教室
            checkClassButton.setText(AppContext.getStringById(R.string.choose_class_simple));
            if (BaseApplication.get("interactiveCurrentClazzid", 0) == 0) {
                classDetailView.setVisibility(INVISIBLE);
            } else {
                classDetailView.setVisibility(VISIBLE);
            }
        }

        showLogsView = (TextView) findViewById(R.id.show_logs);
        showLogsView.setOnClickListener(clickListener);
        screenshareView = findViewById(R.id.toolbar_screenshare);
        btnsWrapper = (LinearLayout) findViewById(R.id.toolbar_screenshare_wrapper);
        classListPanel = (LinearLayout) findViewById(R.id.toolbar_sharescreen_classlist);

        classBackView = (TextView) findViewById(R.id.screenshare_class_back);
        classBackView.setOnClickListener(clickListener);

        refreshView = (ImageView) findViewById(R.id.tv_class_refresh);
        refreshView.setOnClickListener(clickListener);

        clazzInfoRecycler = (RecyclerView) findViewById(R.id.screenshare_clazzinfo);
        titleView = (TextView) findViewById(R.id.tv_class_title);
        loadingPanel = (LinearLayout) findViewById(R.id.ll_loading);

        // Must come after clazzInfoRecycler is found, because setupAdapter attaches the adapter to
        // it.
        setupAdapter();

        // A tap on the toolbar's own area closes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        listeners = new ArrayList<>();
        // Built-in listener: each notifyClazzSelected updates the current class label and stores
        // the class id, which restoreSelection, refreshData and the detail button read later.
        addListener(new ToolbarListener() {
            @Override
            public void onCleared(int clazzId) {
            }

            @Override
            public void onRoomSelected(int clazzId, int roomId) {
            }

            @Override
            public void onClazzSelected(int clazzId, String clazzName, int roomId) {
                currentClazzText.setText(clazzName);
                BaseApplication.set("interactiveCurrentClazzid", clazzId);
            }
        });
    }

    /**
     * Measures with UNSPECIFIED specs to get the natural width even before the view has been laid
     * out; show uses it to centre the panel.
     */
    private int measureWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    private void notifyCleared(int clazzId) {
        for (ToolbarListener listener : listeners) {
            listener.onCleared(clazzId);
        }
    }

    /**
     * 班级选中
     *
     * @param clazzId   班级的id
     * @param clazzName 班级的名称
     * @param roomId    互动教室的id
     *                  为0表示普通班级
     */
    final void notifyClazzSelected(int clazzId, String clazzName, int roomId) {
        // The constructor's listener runs first, so the label and the stored id are updated before
        // later listeners react.
        for (ToolbarListener listener : listeners) {
            listener.onClazzSelected(clazzId, clazzName, roomId);
        }
    }

    /**
     * 列表中是否加入了该条数据
     */
    private boolean containsClazz(List<TeachUserClazz> list, int clsId) {
        // A null list counts as not containing the id.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (clsId == list.get(i).getClsid()) {
                    return true;
                }
            }
        }
        return false;
    }

    final void showClazzList(int position) {
        // Needs the interactive row list and loaded data; in normal mode, or before the first
        // response, only a toast appears.
        if (items == null || dataBean == null) {
            BaseApplication.showToast("当前没有班级");
            return;
        }
        items.clear();
        // Lists every class in dataBean; the tapped room is kept only as selectedPosition.
        items.addAll(dataBean.getClazz());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        mode = 1;
        // position is the tapped row's adapter position; while classrooms are listed it equals the
        // room's index in dataBean.getClassroom(), which the class row listeners rely on.
        selectedPosition = position;
        if (titleView != null) {
            titleView.setText(getContext().getString(R.string.choose_class_simple));
        }

    }

    final void notifyRoomSelected(int clazzId, int roomId) {
        for (ToolbarListener listener : listeners) {
            listener.onRoomSelected(clazzId, roomId);
        }
    }

    /**
     * The screenshare_test button shows only outside interactive mode. The detail view repeats the
     * constructor's rule so that it reflects selections made since then.
     */
    private void updateDetailVisibility() {
        CButton bt = findViewById(R.id.screenshare_test);
        if (DeviceUtils.isInteractiveMode()) {
            if (AppContext.isInteractiveClassActive()) {
                classDetailView.setVisibility(VISIBLE);
            } else {
                classDetailView.setVisibility(INVISIBLE);
            }
            bt.setVisibility(GONE);
        } else {
            if (BaseApplication.get("interactiveCurrentClazzid", 0) != 0) {
                classDetailView.setVisibility(VISIBLE);
            } else {
                classDetailView.setVisibility(INVISIBLE);
            }
            bt.setVisibility(VISIBLE);
        }
    }

    final boolean hasSelection() {
        return selectedPosition != -1;
    }

    /**
     * Resets the check flags of every class and room in dataBean; these flags drive the green text
     * in ToolbarAdapter. dataBean must already be loaded.
     */
    final void clearCheckStates() {
        List<Clazz> clazzList = dataBean.getClazz();
        if (clazzList != null) {
            for (int i = 0; i < clazzList.size(); i++) {
                clazzList.get(i).setCheck(false);
            }
        }
        List<ClassRoom> roomList = dataBean.getClassroom();
        if (roomList != null) {
            for (int i = 0; i < roomList.size(); i++) {
                roomList.get(i).setCheck(false);
            }
        }
    }

    private void restoreSelection() {
        // Rebuilds the interactive selection from the stored ids after new data arrives; nothing
        // happens unless both ids are positive.
        int clazzId = BaseApplication.get("interactiveCurrentClazzid", 0);
        int roomId = BaseApplication.get("interactiveCurrentClazzRoomid", 0);
        if (clazzId > 0 && roomId > 0) {
            int clazzPos = -1, roomPos = -1;
            List<Clazz> clazzList = dataBean.getClazz();
            if (clazzList != null) {
                // There is no break, so if ids repeat, the last match wins.
                for (int i = 0; i < clazzList.size(); i++) {
                    if (Integer.valueOf(clazzList.get(i).getClsid()) == clazzId) {
                        clazzPos = i;
                    }
                }
            }
            List<ClassRoom> roomList = dataBean.getClassroom();
            if (roomList != null) {
                for (int i = 0; i < roomList.size(); i++) {
                    if (Integer.valueOf(roomList.get(i).getCrid()) == roomId) {
                        roomPos = i;
                    }
                }
            }
            // Both ids must still exist in the new data; for example, stored class 7 with room 3
            // missing leaves everything unchecked and announces nothing.
            if (clazzPos != -1 && roomPos != -1) {
                //存在指定的班级 选中
                ClassRoom room = roomList.get(roomPos);
                room.setCheck(true);
                Clazz clazz = clazzList.get(clazzPos);
                clazz.setCheck(true);
                // Uses the same "room-class" name as ClazzSyncCallback, so the label matches a
                // fresh pick.
                notifyClazzSelected(clazzId, room.getRoomname() + "-" + clazz.getClassname(), roomId);
            }
        }
    }

    private void setupAdapter() {
        // Normal mode shows TeachUserClazz rows directly and leaves items untouched.
        if (!DeviceUtils.isInteractiveMode()) {

            adapter = new ClazzListAdapter();
        } else {
            items = new ArrayList<>();
            MultiItemTypeSupport<BaseItem> multiItemTypeSupport = new MultiItemTypeSupport<BaseItem>() {
                @Override
                public int getItemViewType(int position, BaseItem item) {
                    // View type 0 is a classroom row and 1 a class row; ToolbarAdapter.convert
                    // branches on the same numbers, so both must change together.
                    if (item instanceof ClassRoom)
                        return 0;
                    return 1;
                }

                @Override
                public int getLayoutId(int itemType) {
                    if (itemType == 0)
                        return R.layout.view_classroom_item;
                    return R.layout.view_class_item;
                }

            };
            adapter = new ToolbarAdapter(this, getContext(), items, multiItemTypeSupport);
        }
        clazzInfoRecycler.setAdapter(adapter);
        clazzInfoRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * First step of the interactive picker: lists all classrooms, sets mode 0 and clears
     * selectedPosition, so no room is chosen until a classroom row is tapped.
     */
    private void showClassroomList() {
        if (items == null || dataBean == null) {
            BaseApplication.showToast("当前没有课室");
            return;
        }
        items.clear();
        items.addAll(dataBean.getClassroom());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        mode = 0;
        selectedPosition = -1;
        if (titleView != null) {
            titleView.setText(getContext().getString(R.string.choose_classroom));
        }

    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(GONE);
        if (coverListener != null) {
            coverListener.onNext();
        }
    }

    public void show(int x, int y) {
        // Works as a toggle: a call while the toolbar is visible hides it instead.
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            if (coverListener != null) {
                coverListener.onPrevious();
            }
            setVisibility(VISIBLE);
            // set x & y
            int width = measureWidth(screenshareView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    screenshareView.getLayoutParams();
            // Centres the panel on x; for example, x = 500 and width 300 give a left margin of
            // 350. The cast requires the panel's parent to be a FrameLayout.
            params.leftMargin = x - width / 2;
            params.topMargin = y;
            screenshareView.setLayoutParams(params);
            // Each opening starts on the button panel and reloads the data.
            showBtnsPanel();
            refreshData();
        }
    }

    public void addListener(ToolbarListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice still notifies it
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check_class:
                    //弹出选择班级
                    InteractiveToolbar.this.showClazzListPanel();
                    break;
                case R.id.screenshare_class_back:
                    // Back returns to the buttons from the classroom list or in normal mode; from
                    // a room's class list it goes up one level to the classrooms.
                    if (!DeviceUtils.isInteractiveMode() || mode == 0) {//普通班级
                        showBtnsPanel();
                    } else {
                        if (mode == 1) {
                            showClassroomList();
                        }
                    }
                    //返回选择
                    break;

                //刷新
                case R.id.tv_class_refresh:
                    refreshData();
                    break;
                case R.id.tv_class_detail:
                    if (DeviceUtils.isInteractiveMode()) {
                        // In interactive mode, details open only during an active class, using the
                        // stored class and room ids (0 if unset).
                        if (AppContext.isInteractiveClassActive()) {
                            //开课了
                            int clazzId = BaseApplication.get("interactiveCurrentClazzid", 0);
                            int roomId = BaseApplication.get("interactiveCurrentClazzRoomid", 0);
                            notifyRoomSelected(clazzId, roomId);
                        }
                    } else {
                        int clazzId = BaseApplication.get("interactiveCurrentClazzid", 0);
                        // Normal mode needs a stored class; room id 0 tells listeners to show
                        // class details.
                        if (clazzId == 0) {
                            return;
                        }
                        notifyRoomSelected(clazzId, 0);//查询的是班级
                    }

                    break;
                case R.id.show_logs:
                    // Sends -1 when no class id is stored.
                    notifyCleared(BaseApplication.get("interactiveCurrentClazzid", -1));
                    break;
            }
        }
    };

    /**
     * Reverses showLoading: hides the cover and makes it non-clickable so touches reach the views
     * beneath again.
     */
    public void hideLoading() {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(INVISIBLE);
            loadingPanel.setOnClickListener(null);
            loadingPanel.setClickable(false);
        }

    }

    public void showBtnsPanel() {
        if (btnsPanel != null) {
            btnsPanel.setVisibility(VISIBLE);
        }
        if (classListPanel != null) {
            classListPanel.setVisibility(GONE);
        }
        updateDetailVisibility();
        // Clearing the index here means a later class tap cannot reuse an old room position.
        selectedPosition = -1;
    }

    public void showClazzListPanel() {
        // Read before the list rebinds, so ClazzListAdapter highlights the stored class.
        checkedClazzId = BaseApplication.get("interactiveCurrentClazzid", -1);
        if (!DeviceUtils.isInteractiveMode()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Switching is refused while the lesson test view reports a running test; the panels
            // stay as they are.
            TestView tv = LessonUtil.getInstance().getTestView();
            if (tv != null && tv.getTestStatus()) {
                BaseApplication.showToast(R.string.cant_switch_class_when_testing);
                return;
            }
            showClassroomList();//互动教室的时候 需要先展示课室列表 然后切换
        }


        if (btnsPanel != null) {
            btnsPanel.setVisibility(GONE);
        }
        if (classListPanel != null) {
            classListPanel.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示loading 接管事件
     */
    public void showLoading() {
        // Setting a click listener, even an empty one, makes the cover clickable, so it swallows
        // taps while a request runs.
        if (loadingPanel != null) {
            loadingPanel.setVisibility(VISIBLE);
            //loading的时候不允许操作
            loadingPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    public void refreshData() {
        // Recreates the adapter and rows on every refresh, dropping whatever list was shown
        // before.
        setupAdapter();
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        int userId = loginUserBean.getUserid();
        // Loads only for a logged-in user whose id is not -1; otherwise only the new empty adapter
        // remains.
        if (!(userId == -1 || !loginUserBean.isLogin())) {

            if (DeviceUtils.isInteractiveMode()) {
                // The loading cover stays up until one of the three callbacks below hides it.
                showLoading();
                //每次刷新的时候 都请求一次
                RequestSender.requestAllData(AppContext.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onError() {
                        hideLoading();
                    }

                    @Override
                    public void onResult(String ret) {
                        hideLoading();
                    }

                    @Override
                    public void onResult(JSONObject json) {
                        hideLoading();
                        try {
                            // Parses the response's data object into AllDataBean; a missing key
                            // throws the JSONException caught below.
                            JSONObject dataJson = json.getJSONObject("data");
                            AllDataBean bean = GsonUtils.fromJsonObject(dataJson, AllDataBean.class);
                            List<ClassRoom> classRooms = bean.getClassroom();
                            List<Clazz> clazz = bean.getClazz();
                            // Empty lists only show toasts; the bean is still stored.
                            if (classRooms == null || classRooms.size() == 0) {
                                BaseApplication.showToast(R.string.no_classroom);
                            }
                            if (clazz == null || clazz.size() == 0) {
                                BaseApplication.showToast(R.string.no_clazz);
                            }
                            if (clazzInfoRecycler == null || bean == null) {
                                return;
                            }
                            // Swaps in the new data, re-checks the stored room and class, and
                            // lists the classrooms again if the picker is open, because the old
                            // rows hold objects from the previous bean.
                            dataBean = bean;
                            InteractiveToolbar.this.restoreSelection();
                            if (classListPanel != null && classListPanel.getVisibility() == VISIBLE) {
                                showClassroomList();
                            }
                        } catch (JSONException e) {
                            //解析异常
                            e.printStackTrace();
                        }
                    }
                }));
            } else {

                // Normal mode reads the user's classes from the local DAO; a null result leaves
                // the previous selection as it is.
                List<TeachUserClazz> classList = TeachUserClazzDaoHelper.getInstance().queryByUser(userId);
                if (classList == null) {
                    return;
                }
                //设置数据
                ((ClazzListAdapter) adapter).setData(classList);
                // Chooses the class to announce: the stored id if it is still in the list,
                // otherwise the first class. For example, stored 12 with classes 5 and 8 gives 5.
                // An empty list announces nothing.
                int defaultId = -1;
                TeachUserClazz clazz;
                defaultId = BaseApplication.get("interactiveCurrentClazzid", defaultId);
                if (defaultId > -1 && containsClazz(classList, defaultId)) {
                    clazz = TeachUserClazzDaoHelper.getInstance().queryByClsid(defaultId);
                } else {//取第一个默认的
                    if (classList.size() == 0) {
                        return;
                    }
                    defaultId = classList.get(0).getClsid();
                    clazz = classList.get(0);
                }

                // Room id 0 tells listeners that this is a normal class.
                notifyClazzSelected(defaultId, clazz.getClassname(), 0);
            }
        }

    }


    public LinearLayout getBtnsPanel() {
        return btnsPanel;
    }

    public LinearLayout getBtnsWrapper() {
        return btnsWrapper;
    }

    public void setCoverListener(PageNavListener listener) {
        this.coverListener = listener;
    }

    /**
     * 课堂监听器
     */
    public interface ToolbarListener {
        /**
         * 点击查看日志
         *
         * @param clazzId 当前班级ID
         */
        void onCleared(int clazzId);

        /**
         * 点击课堂详情
         *
         * @param clazzId 已经选中的班级 选中课室数据时 代表班级ID
         * @param roomId  非0是互动教室
         */
        void onRoomSelected(int clazzId, int roomId);

        /**
         * 选中班级
         *
         * @param clazzId   班级ID
         * @param clazzName 班级名称
         * @param roomId    非0代表互动教室
         */
        void onClazzSelected(int clazzId, String clazzName, int roomId);
    }

    /**
     * Normal-mode list of TeachUserClazz rows, filled by refreshData through setData.
     */
    private class ClazzListAdapter extends RecyclerView.Adapter {

        private List<TeachUserClazz> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View root = LayoutInflater.from(context).inflate(R.layout.view_class_item, parent, false);
            return new ClazzViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClazzViewHolder clazzViewHolder = (ClazzViewHolder) holder;
            final TeachUserClazz clazz = items.get(position);
            clazzViewHolder.classNameView.setText(clazz.getClassname());
            // A tap on the name picks the class at once, without a sync, and returns to the
            // buttons.
            clazzViewHolder.classNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBtnsPanel();
                    notifyClazzSelected(clazz.getClsid(), clazz.getClassname(), 0);
                }
            });
            clazzViewHolder.detailView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRoomSelected(clazz.getClsid(), 0);//查询的是班级
                }
            });
            // Green marks the class that was stored when the panel opened; later taps do not
            // recolour rows until the panel reopens.
            clazzViewHolder.classNameView.setTextColor(checkedClazzId == clazz.getClsid() ? BaseApplication.resources().getColor(R.color.theme2_green) : BaseApplication.resources().getColor(R.color.text_color));
        }

        @Override
        public int getItemCount() {
            // Zero rows until setData has run.
            return items == null ? 0 : items.size();
        }

        public void setData(List<TeachUserClazz> classList) {
            this.items = classList;
            notifyDataSetChanged();
        }

        private class ClazzViewHolder extends RecyclerView.ViewHolder {

            private TextView classNameView, detailView;

            public ClazzViewHolder(View itemView) {
                super(itemView);
                classNameView = (TextView) itemView.findViewById(R.id.tv_class_name);
                detailView = (TextView) itemView.findViewById(R.id.tv_class_detail);
            }
        }
    }
}
