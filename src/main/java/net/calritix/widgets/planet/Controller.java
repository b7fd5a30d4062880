/*
 * Builds and runs the overlay controls of the planet view: a legend covering the view, a
 * bottom-left title button, and a grid of twelve texture choices that the button opens and closes
 * with a 60 ms scale animation. Choosing a texture updates the title, asks the listener, which is
 * the view itself, to load that texture, hides the grid and shows the matching legend. All views
 * are created in a runnable posted by initialize, so no other method may run before it.
 */
package net.calritix.widgets.planet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog.ViewIds;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 行星控制器
 * <p/>
 */
public class Controller {
    /** 材质列表，初始化时创建，调用时控制其显示隐藏 */
    private FrameLayout textureList;
    private TextView textureTitle;
    private LegendView legendView;
    private PlanetView view;
    private OperationListener operationListener;
    /**
     * Tracks whether the grid is open; the title button toggles on it.
     */
    private AtomicBoolean textureListVisible;

    /** 材质目录点击回调 */
    private View.OnClickListener textureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each item carries its title and texture file as view tags set in createTextureList.
            String title = (String) view.getTag(ViewIds.tag_models_planet_title);
            String texture = (String) view.getTag(ViewIds.tag_models_planet_texture);
            textureTitle.setText(title);
            operationListener.onTextureChange(texture);
            hideTextureList();
            showLegend(texture);
        }
    };

    public interface OperationListener {
        void onTextureChange(String texture);
    }

    /**
     * 创建图例界面
     */
    private void createLegendView() {
        // 全屏显示
        legendView = new LegendView(view.getContext());
        // The legend covers the whole view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.addView(legendView, params);
    }

    private void createTextureList() {
        String[] titles = {"卫星地图", "六大板块", "表层洋流", "气温分布",
                "气候分布", "降水分布", "陆地自然带", "一月海平面等压线", "七月海平面等压线", "人口分布", "月球", "火星"};
        String[] texture = {"earth.jpg", "plate.png", "oceancurrent.png", "temperature.png",
                "climate.png", "precipitation.png", "naturalbelt.png", "sealevelisobar1.png",
                "sealevelisobar7.png", "population.png", "moon.png", "mars.png"};
        // Sizes derive from the larger of width and height: a 1500-pixel side gives item width
        // 100, height 50, text size 6.25, spacing 8 and margin 16.
        int w = view.getWidth() / 15;
        if (view.getHeight() > view.getWidth()) {
            w = view.getHeight() / 15;
        }
        int h = w / 2;
        float textSize = h / 8f;
        int space = h / 6;
        int margin = h / 3;
        // 创建容器
        textureList = new FrameLayout(view.getContext());
        textureList.setBackgroundColor(Color.parseColor("#20FFFFFF"));
        // The container is fixed at three items wide and five high plus padding, while items start
        // one space in and step by item size plus space.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w * 3 + 20 * 2, h * 5 + 20 * 3);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.leftMargin = margin;
        params.bottomMargin = margin;
        view.addView(textureList, params);
        for (int i = 0; i < titles.length; i++) {
            // 添加材质项
            TextView item = new TextView(textureList.getContext());
            item.setBackgroundColor(Color.parseColor("#55000000"));
            item.setTextColor(Color.parseColor("#DDDDDD"));
            item.setTextSize(textSize);
            item.setGravity(Gravity.CENTER);
            item.setText(titles[i]);
            item.setTag(ViewIds.tag_models_planet_title, titles[i]);
            item.setTag(ViewIds.tag_models_planet_texture, texture[i]);
            item.setOnClickListener(textureOnClickListener);
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(w, h);
            // row is the column within three and col the grid row, so the twelve items fill four
            // rows.
            int row = i % 3;
            int col = i / 3;
            itemParams.leftMargin = space + row * (w + space);
            itemParams.topMargin = space + col * (h + space);
            textureList.addView(item, itemParams);
        }

        // 添加标题

        textureTitle = new TextView(textureList.getContext());
        textureTitle.setBackgroundColor(Color.parseColor("#88000000"));
        textureTitle.setTextColor(Color.parseColor("#DDDDDD"));
        textureTitle.setTextSize(textSize);
        textureTitle.setGravity(Gravity.CENTER);
        textureTitle.setText(titles[0]);
        textureTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextureList();
            }
        });
        // The title button is added after the grid, so it draws on top of it, near its bottom-left
        // corner.
        FrameLayout.LayoutParams textureTitleParams = new FrameLayout.LayoutParams(w, h);
        textureTitleParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        textureTitleParams.leftMargin = margin + space;
        textureTitleParams.bottomMargin = margin + space;
        view.addView(textureTitle, textureTitleParams);
        // The grid starts hidden and the title shows the first texture name.
        textureList.setVisibility(View.GONE);

        textureListVisible = new AtomicBoolean(false);
    }

    private void hideTextureList() {
        textureListVisible.set(false);
        // Scales the grid down over 60 ms, and the delayed runnable removes it from layout once
        // that animation should have ended.
        showTextureList(1f, 0f);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                textureList.setVisibility(View.GONE);
            }
        }, 60);
    }

    private void showLegend(String texture) {
        legendView.show(texture);
    }

    /**
     * 显示隐藏材质列表
     */
    private void showTextureList() {
        // Opening makes the grid visible before scaling it up from zero, since a GONE view is not
        // drawn during the animation.
        if (textureListVisible.get()) {
            hideTextureList();
        } else {
            textureListVisible.set(true);
            textureList.setVisibility(View.VISIBLE);
            showTextureList(0f, 1f);
        }
    }

    private void showTextureList(float fromScale, float toScale) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(textureList, "scaleX", fromScale, toScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(textureList, "scaleY", fromScale, toScale);
        // Scaling is pivoted at the left edge and a fixed vertical point 400 pixels down.
        textureList.setPivotX(0f);
        textureList.setPivotY(400f);
        animatorSet.setDuration(60).play(animatorX).with(animatorY);
        animatorSet.start();
    }

    public void initialize(final PlanetView view) {
        this.view = view;
        operationListener = view;
        // Creation is posted to the view's queue, so the sizes read in createTextureList are those
        // when the runnable runs; the legend is created first, so the grid and title draw above
        // it.
        view.post(new Runnable() {
            @Override
            public void run() {
                createLegendView();
                createTextureList();
            }
        });
    }
}
