/*
 * Shows a full-screen menu for picking an article: a row of stages, a row of grades for the chosen
 * stage, and a grid of that grade's articles, plus a close button. Stages and grades come from the
 * grade table, and articles from the article table joined with authors, all read from a local
 * database through DbUtil. Tapping a stage rebuilds the grade row and then clicks a grade, which
 * loads that grade's articles into ArticleAdapter. Tapping an article forwards its id to the
 * listener set by setSelectedListener, and the close button forwards null. The layout is built
 * after the view is first sized, and the grade last chosen in each stage is remembered while the
 * view lives.
 */
package net.calritix.widgets.anthology.menu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DrawableIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calritix.common.DisplayUtil;
import net.calritix.widgets.DbUtil;

public class MenuView extends FrameLayout implements ArticleAdapter.SelectedListener {

    public interface SelectedListener {

        void onSelected(String id);
    }

    private int itemWidth, itemHeight;

    private DbUtil dbUtil;

    private RecyclerView recyclerView;
    private ArticleAdapter articleAdapter;
    private SelectedListener selectedListener;

    /**
     * Stage buttons and grade buttons; stageView's own tag also holds the name of the currently
     * chosen stage.
     */
    private LinearLayout stageView, gradeView;

    /**
     * Last chosen grade id per stage name, so returning to a stage reselects the same grade.
     */
    private Map<String, String> selected;

    /**
     * Stage buttons hold the stage name as their text, which is what grades are matched on; their
     * tag holds the stage row's id.
     */
    private View.OnClickListener stageOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TextView sender = (TextView) view;
            String stage = sender.getText().toString();
            // Recorded before any grade click below, since the grade listener keys the selection
            // map by this tag.
            stageView.setTag(stage);
            gradeView.removeAllViews();
            for (Map<String, String> data : grades) {
                if (stage.equals(data.get("stage"))) {
                    renderStage(gradeView, data.get("id"), data.get("grade"), gradeOnClickListener);
                }
            }
            highlight(stageView, sender);
            // With no earlier choice, the first grade of the stage in id order is clicked;
            // otherwise the remembered grade button is found by its id tag and clicked, which
            // reloads its articles.
            String gradeid = selected.get(stage);
            View gradeView;
            if (gradeid == null) {
                for (Map<String, String> data : grades) {
                    // 选择第一个年级
                    if (stage.equals(data.get("stage"))) {
                        String id = data.get("id");
                        gradeView = MenuView.this.gradeView.findViewWithTag(id);
                        if (gradeView != null) {
                            gradeView.performClick();
                        }
                        return;
                    }
                }
            } else {
                gradeView = MenuView.this.gradeView.findViewWithTag(gradeid);
                gradeView.performClick();
            }
        }
    };

    /**
     * Grade buttons carry their grade id as their tag, set by renderStage.
     */
    private View.OnClickListener gradeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String gradeid = (String) view.getTag();
            String stage = (String) stageView.getTag();
            selected.put(stage, gradeid);
            showArticles(gradeid);
            highlight(gradeView, (TextView) view);
        }
    };

    /**
     * Filled by queryStage: stages holds one row per stage, and grades holds every grade row.
     */
    private List<Map<String, String>> stages;
    private List<Map<String, String>> grades;


    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#77000000"));
        dbUtil = new DbUtil(context);
        // Deferred so that getWidth and getHeight, which initView uses for the grid columns and
        // the list height, are read after layout.
        post(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    /**
     * Resets every button in the row to gray with dark text, then marks the tapped one green;
     * every child must be a TextView, as renderStage creates.
     */
    private void highlight(LinearLayout parent, TextView view) {
        for (int i = 0, len = parent.getChildCount(); i < len; ++i) {
            parent.getChildAt(i).setBackgroundColor(Color.rgb(244, 244, 244));
            ((TextView) parent.getChildAt(i)).setTextColor(Color.rgb(55, 55, 55));
        }
        view.setBackgroundColor(Color.rgb(65, 190, 87));
        view.setTextColor(Color.rgb(244, 244, 244));
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams params;
        itemWidth = DisplayUtil.dip2px(getContext(), 60);
        itemHeight = DisplayUtil.dip2px(getContext(), 28);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The white back panel is inset by half a row height on each side, leaving the translucent
        // background showing as a border; the content layout shares the same inset.
        layoutParams.setMargins(itemHeight/2, itemHeight/2, itemHeight/2, itemHeight/2);
        LinearLayout backLayout = new LinearLayout(getContext());
        backLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        addView(backLayout, layoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        addView(linearLayout, layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(
                itemHeight,
                itemHeight,
                itemHeight,
                itemHeight);

        HorizontalScrollView stageScroll = new HorizontalScrollView(getContext());
        LinearLayout.LayoutParams scrollParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(itemHeight*1.5));
        linearLayout.addView(stageScroll, scrollParams);

        stageView = new LinearLayout(getContext());
        stageView.setOrientation(LinearLayout.HORIZONTAL);
        stageView.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        stageScroll.addView(stageView, params);

        HorizontalScrollView gradeScroll = new HorizontalScrollView(getContext());
        scrollParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(itemHeight*1.5));
        linearLayout.addView(gradeScroll, scrollParams);

        gradeView = new LinearLayout(getContext());
        gradeView.setOrientation(LinearLayout.HORIZONTAL);
        gradeView.setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gradeScroll.addView(gradeView, params);

        recyclerView = new RecyclerView(getContext());
        RecyclerView.LayoutManager layoutManager =
                new StaggeredGridLayoutManager(Math.max(1, getWidth()/320), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        articleAdapter = new ArticleAdapter();
        articleAdapter.setSelectedListener(this);
        recyclerView.setAdapter(articleAdapter);
        // Subtracts the space taken around the list: 2 × itemHeight of padding, 1 × for the outer
        // margins, 3 × for the two 1.5-high rows and 0.5 × for the top margin, totalling 6.5. With
        // itemHeight 84 and a height of 1920, the list gets 1374 px.
        int height = (int)(getHeight() - itemHeight*6.5);
        scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        scrollParams.topMargin = itemHeight/2;
        linearLayout.addView(recyclerView, scrollParams);

        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(DrawableIds.camera_close);
        layoutParams = new FrameLayout.LayoutParams(itemHeight, itemHeight);
        layoutParams.topMargin = layoutParams.rightMargin = itemHeight;
        layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        addView(closeView, layoutParams);
        // Closing hides the menu and reports a null id, so the listener can tell it apart from an
        // article pick.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuView.this.setVisibility(INVISIBLE);
                MenuView.this.onSelected(null);
            }
        });
        // Posted again so that data loads after the layout above is in place; clicking the first
        // stage then selects its first grade and loads its articles.
        post(new Runnable() {
            @Override
            public void run() {
                selected = new HashMap<>();
                queryStage();
                for (Map<String, String> data : stages) {
                    renderStage(stageView, data.get("id"), data.get("stage"), stageOnClickListener);
                }
                ((TextView)stageView.getChildAt(0)).performClick();
            }
        });
    }

    /**
     * The left join keeps articles with no matching author, whose name and dynasty are then null.
     * The database is opened and closed around each query.
     */
    private List<Map<String, String>> queryArticle(String gradeid) {
        dbUtil.open("anthology3.db");
        String sql ="select a.id, a.title, u.name, u.dynasty from article a left join author u on a.authorid = u.id where a.gradeid = ?";
        Cursor cursor = dbUtil.query(sql, new String[]{gradeid});
        List<Map<String, String>> articles = new ArrayList<>();
        if (cursor.moveToFirst()) do {
            Map<String, String> article = new HashMap<>();
            articles.add(article);
            article.put("id", cursor.getString(0));
            article.put("title", cursor.getString(1));
            article.put("name", cursor.getString(2));
            article.put("dynasty", cursor.getString(3));
        } while (cursor.moveToNext());
        cursor.close();
        dbUtil.close();
        return articles;
    }

    private void queryStage() {
        dbUtil.open("anthology3.db");
        // Grouping by stage yields one row per stage, ordered by the id returned for that row.
        Cursor cursor = dbUtil.query("select id, stage from grade group by stage order by id", new String[]{});
        stages = new ArrayList<>();
        do {
            Map<String, String> data = new HashMap<>();
            stages.add(data);
            data.put("id", cursor.getString(0));
            data.put("stage", cursor.getString(1));
        } while (cursor.moveToNext());
        cursor.close();

        // Columns are read by position, so the grade table's first three columns must be id, stage
        // and grade, in that order.
        cursor = dbUtil.query("select * from grade order by id", new String[]{});
        grades = new ArrayList<>();
        do {
            Map<String, String> data = new HashMap<>();
            grades.add(data);
            data.put("id", cursor.getString(0));
            data.put("stage", cursor.getString(1));
            data.put("grade", cursor.getString(2));
        } while (cursor.moveToNext());
        cursor.close();
        dbUtil.close();
    }

    /**
     * Used for both rows: each button is itemWidth by itemHeight with a gap of a quarter of
     * itemWidth after it, and its tag holds the given id.
     */
    private void renderStage(LinearLayout parent, String id, String text, OnClickListener onClickListener) {
        TextView sender = new TextView(parent.getContext());
        sender.setBackgroundColor(Color.rgb(244, 244, 244));
        sender.setTextColor(Color.rgb(55, 55, 55));
        sender.setTextSize(12);
        sender.setGravity(Gravity.CENTER);
        sender.setTag(id);
        sender.setText(text);
        sender.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(itemWidth, itemHeight);
        params.rightMargin = itemWidth/4;
        parent.addView(sender, params);
    }

    private void showArticles(String grade) {
        List<Map<String, String>> articles = queryArticle(grade);
        articleAdapter.setData(articles);
    }

    /**
     * Forwards an article id from the adapter, or null from the close button, to the outer
     * listener.
     */
    @Override
    public void onSelected(String id) {
        selectedListener.onSelected(id);
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
}
