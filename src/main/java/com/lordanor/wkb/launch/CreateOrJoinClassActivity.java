/*
 * Hosts a two-page screen where the user either creates a class or joins one, with a side drawer
 * for picking a class name. The segmented tab bar and the pager are kept in step by two listeners:
 * picking a tab moves the pager, and a page change updates the tab. The drawer grid is filled from
 * a string-array resource, with education-stage headings spanning a full row of six columns and
 * class entries taking one column each. Tapping a class marks it as the only selected entry,
 * stores its name in selectedClassName, hands it to the create page and closes the drawer. A
 * result code of 120 received here is passed on, with its "result" extra, to whoever started this
 * activity, and the activity then finishes.
 */
package com.lordanor.wkb.launch;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.SelectorClassAdapter;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.entity.ClassNameBean;
import com.lordanor.wkb.launch.fragment.CreateClassFragment;
import com.lordanor.wkb.launch.fragment.JoinClassFragment;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建班级或加入班级
 */
public class CreateOrJoinClassActivity extends BaseActivity {

    /**
     * 关闭按钮
     */
    private TextView closeButton;

    /**
     * 切换Tab的背景
     */
    private SegmentTabLayout tabLayout;

    /**
     * 视图Page
     */
    private CustomViewPager viewPager;

    /**
     * ViewPage适配器
     */
    private TabAdapter tabAdapter;

    /**
     * viewPage 加载的Fragment
     */
    private List<Fragment> fragments;

    /**
     * 选择班级弹框
     */
    public DrawerLayout drawerLayout;

    /**
     * 选择班级的RecyclerView
     */
    private RecyclerView classRecyclerView;

    /**
     * 选择班级的 布局视图
     */
    private LinearLayout drawerContainer;


    /**
     * 选择班级后返回的班级名
     */
    public String selectedClassName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_or_join_class;
    }

    @Override
    public void initView() {
        super.initView();
        closeButton = (TextView) mBaseView.findViewById(R.id.tbar_close);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateOrJoinClassActivity.this.finish();
            }
        });

        drawerContainer = (LinearLayout) mBaseView.findViewById(R.id.ll_dl);

        classRecyclerView = (RecyclerView) mBaseView.findViewById(R.id.rv_dl);

        drawerLayout = (DrawerLayout) mBaseView.findViewById(R.id.dl);

        tabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        String titles[] = new String[]{
                getString(R.string.create_class),
                getString(R.string.join_class)
        };

        // The same titles array is later given to TabAdapter, so tab index and page index line up:
        // 0 is create, 1 is join.
        tabLayout.setTabData(titles);
        viewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        // Swiping is switched off here, so the tab listener below is what moves between pages.
        viewPager.setScrollable(false);

        CreateClassFragment createClassFragment = CreateClassFragment.newInstance();
        JoinClassFragment joinClassFragment = JoinClassFragment.newInstance();
        // Order matters: the drawer click handler casts fragments.get(0) to CreateClassFragment,
        // so the create page must stay first.
        fragments = new ArrayList<>();
        fragments.add(createClassFragment);
        fragments.add(joinClassFragment);
        tabAdapter = new TabAdapter(this, getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(tabAdapter);

        tabLayout.setOnTabSelectListener(tabSelectListener);
        // With both listeners set, a change made on either side is mirrored on the other.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Must run after the drawer views are looked up and fragments is filled, because the
        // grid's click handler uses both.
        setupClassGrid();
    }

    /**
     * 初始化班级的Grid布局
     */
    private void setupClassGrid() {
        // 设置选择班级弹框父Layout的宽度
        ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
        // Drawer width is the screen width minus 99dp; for example, if 99dp converts to 297px, a
        // 1080px-wide screen gives a 783px drawer.
        layoutParams.width = ScreenUtils2.getScreenWidth(this) - ScreenUtils2.dpToPx(99.0F);
        drawerContainer.setLayoutParams(layoutParams);
        //为RecyclerView设置数据源
        final List<ClassNameBean> classNameList = buildClassNameList();
        final SelectorClassAdapter adapter = new SelectorClassAdapter(this, classNameList);
        // 实例化RecyclerView的LayoutManager--GridLayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        // 非班级项（教育阶段标题）占满一整行
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of six columns, so six classes fit per row; any other type
                // takes all six and sits on its own row.
                return adapter.getItemViewType(position) != 0 ?
                        6 : 1;
            }

        });
        //将RecyclerView与LayoutManager绑定
        classRecyclerView.setAdapter(adapter);
        classRecyclerView.setLayoutManager(layoutManager);

        adapter.setItemClickListener(new SelectorClassAdapter.SelectorItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Positions outside the list are ignored, so nothing changes and the drawer stays
                // open.
                if (position < classNameList.size()) {
                    // Single selection: the tapped entry is set and every other entry is cleared,
                    // so at most one item stays marked after the loop.
                    for (int i = 0; i < classNameList.size(); i++) {
                        if (position == i) {
                            // 赋值tip，选择的班级
                            ClassNameBean clsBean = classNameList.get(position);
                            selectedClassName = clsBean.getClassname();
                            clsBean.setSelect(true);
                        } else {
                            ClassNameBean clsBean = classNameList.get(i);
                            clsBean.setSelect(false);
                        }
                    }
                    // 设置选择了班级
                    CreateClassFragment fragment = (CreateClassFragment) fragments.get(0);
                    // The create page is told the chosen name; this relies on index 0 holding
                    // CreateClassFragment.
                    fragment.setSelectClassText(selectedClassName);
                    // The whole list is redrawn so the old selection mark is cleared along with
                    // the new one being shown.
                    adapter.notifyDataSetChanged();

                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * Builds one bean per entry of the class_grade_class array, keeping its order; entries
     * matching a stage name become headings (type 2), all others become class entries (type 0),
     * and any entry equal to class_one starts selected.
     */
    @NonNull
    private List<ClassNameBean> buildClassNameList() {
        List<ClassNameBean> classList = new ArrayList<>();
        String[] classNames = getResources().getStringArray(R.array.class_grade_class);
        for (int i = 0; i < classNames.length; i++) {
            ClassNameBean classNameBean = new ClassNameBean();
            classNameBean.setClassname(classNames[i]);
            if (isEducationStage(classNames[i])) {
                // 阶段，义务教育...
                classNameBean.setType(2);
            } else {
                // 小学 一年级...
                classNameBean.setType(0);
            }
            // Matching is by text, so every entry equal to class_one starts selected, while
            // selectedClassName stays unset until the user taps.
            if (getString(R.string.class_one).equals(classNames[i])) {
                classNameBean.setSelect(true);
            } else {
                classNameBean.setSelect(false);
            }
            classList.add(classNameBean);
        }
        return classList;
    }

    /**
     * 判断文本是否是教育阶段
     */
    private boolean isEducationStage(String text) {
        // Uses exact, case-sensitive String.equals, so text that differs only by spaces or case is
        // treated as a class entry.
        return getString(R.string.basic_education).equals(text)
                || getString(R.string.vocational_education).equals(text)
                || getString(R.string.higher_education).equals(text)
                || getString(R.string.other).equals(text);
    }

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Only two pages exist; any other position is ignored.
            if (position == 0 || position == 1) {
                viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Also runs when the page is changed from code, so the tab bar always shows the
            // current page.
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; 120 is also the code InteractTeachActivity looks for,
        // so the "result" text reaches it unchanged.
        if (resultCode == 120) {
            String result = data.getStringExtra("result");
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(120, intent);
            finish();
        }
    }

}
