/*
 * Shows a modal-style window that holds a login page and a register page in a ViewPager. initView
 * sizes the window from the display and the device screen size, then gives the root view the same
 * size and plays an entry animation. After that it builds the fragment list and only then the
 * pager adapter that reads it. change and setDefaultValue let other code switch pages or fill the
 * login page once initView has run. The back key plays an exit animation and then calls cancel,
 * which returns result code 1020 with extra result=3 and finishes.
 */
package com.lordanor.wkb.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.fragment.LoginFragment;
import com.lordanor.wkb.fragment.RegisterFragment;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AnimationLoader;

public class Login extends BaseActivity {
    private final String TAG = "Login";
    /**
     * Entry animation, loaded in initView and played once on the root view; the exit animation
     * below is reused on every back press.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private ViewPager mViewPager;
    //碎片创建
    private List<Fragment> fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    public void initView() {
        //通用方法获取窗口尺寸
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Raw display size in pixels; the percentage sizing below starts from these values.
        int baseWidth = wm.getDefaultDisplay().getWidth();
        int baseHeight = wm.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams p = getWindow().getAttributes();

        //限制宽高并修改位置
        if (AppContext.getScreenSizeOfDevice() > 7) {
            //窗口宽设置到屏幕的50%，高设置到80%
            p.width = (int) (baseWidth * 0.5);
            // Large screens get a centred-style window, for example 1920x1200 becomes (int)(960.0)
            // x (int)(960.0) = 960x960.
            p.height = (int) (baseHeight * 0.8);
        } else {
            // Screens of 7 or less fill the whole display and are pinned to the left edge.
            p.width = baseWidth;
            p.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }

        //应用修改到窗口
        getWindow().setAttributes(p);


        mModalInAnim = AnimationLoader.
                loadAnimation(AppContext.context(), R.anim.modal_in);

        mModalOutAnim = AnimationLoader.
                loadAnimation(AppContext.context(), R.anim.modal_out);

        mBaseView.startAnimation(mModalInAnim);
        int height = p.height;
        int width = p.width;

        // The root view is sized to exactly the window size chosen above, so the content matches
        // the shrunken window on large screens.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mBaseView.setLayoutParams(layoutParams);

        mViewPager = (ViewPager) mBaseView.findViewById(R.id.vp_login);
        // initFragments must run before initViewPager, because the adapter reads the fragments
        // list, which is null until then.
        initFragments();
        initViewPager();
    }



    /**
     * Returns the window height set in initView, so it is only meaningful after initView has run.
     */
    public int getHeight(){
        WindowManager.LayoutParams p = getWindow().getAttributes();
        return p.height;
    }


    private void initViewPager() {

        // The adapter is backed directly by the fragments list, so page count and order follow
        // initFragments; every page title is empty.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
            @Override
            public CharSequence getPageTitle(int position) {

                return "";
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 3 is more than the two pages, so both pages are kept alive and switching
        // never recreates them.
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Position 0 is the login page and 1 the register page, by list order; ViewPager clamps
     * positions outside 0..1 to the nearest page.
     */
    public void change(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * 往集合中添加两个类
     */
    private void initFragments() {
        // Order matters: setDefaultValue casts index 0 to LoginFragment, so the login page must
        // stay first.
        fragments = new ArrayList<>();
        LoginFragment loginFragment = new LoginFragment();
        fragments.add(loginFragment);
        RegisterFragment registerFragment = new RegisterFragment();
        fragments.add(registerFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any other request code falls through and is ignored.
            case 1060://注册完成后返回的数据
            // A RuntimeException while showing the toast is only printed, so the activity keeps
            // running.
            try {
                AppContext.showToast(getString(R.string.login_register_complte));
                break;
            } catch (RuntimeException re) {
                re.printStackTrace();
                break;
            }

        }
    }

    /**
     * Reached after the exit animation on back; it always reports result code 1020 with extra
     * result=3.
     */
    public void cancel() {
        Intent intent = new Intent();
        intent.putExtra("result", 3);
        setResult(1020, intent);
        finish();
    }

    /**
     * Precondition: initView has run, otherwise fragments is null and this throws.
     */
    public void setDefaultValue(String title, String pwd) {
        ((LoginFragment) fragments.get(0)).setDefaultValue(title, pwd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The listener is replaced on each back press, so repeated presses do not stack
                // callbacks.
                mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBaseView.setVisibility(View.GONE);
                        // Posting defers cancel until after the animation callback returns, so
                        // finish runs outside it.
                        mBaseView.post(new Runnable() {
                            @Override
                            public void run() {
                                cancel();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mBaseView.startAnimation(mModalOutAnim);
                // Back is consumed here so the default handler does not finish the activity before
                // the animation ends.
                handled = true;
                break;
        }
        if (!handled) {
            // All keys other than back go to the base activity.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
