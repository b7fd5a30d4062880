/*
 * Shows a full-screen dialog with a winner's avatar and name. It can play one of four firework
 * sounds, it shows a particle effect around the avatar, and it dismisses itself after two seconds.
 * newInstance stores the name and avatar in the argument bundle, and onViewCreated reads them back
 * and fills the views. The sound and particle work is posted, so it runs on a later pass of the
 * main thread once the view is attached. A 2000 ms ValueAnimator serves only as a timer: its end
 * listener closes the dialog, and onDestroyView detaches that listener before cancelling it.
 */
package com.lordanor.wkb.offline.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ImageLoader;
import com.lordanor.wkb.util.RandomUtils;
import com.lordanor.wkb.offline.utils.ParticleUtil;

import wkb.core2.export.Wkb;

public class RaceSuccessDialog extends DialogFragment {
    /**
     * name and avatar are filled from the arguments by getIntentData, and va is kept so that
     * onDestroyView can stop the timer.
     */
    private String name;
    private String avatar;
    private ImageView iv_avater;
    private AppCompatTextView tv_name;
    private ValueAnimator va;

    private void findView(View view) {
        iv_avater = (ImageView) view.findViewById(R.id.iv_avater);
        tv_name = (AppCompatTextView) view.findViewById(R.id.tv_name);
    }

    /**
     * Needs the arguments set by newInstance; without them getArguments returns null and the
     * getString calls throw a NullPointerException.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        avatar = bundle.getString("avatar");
    }

    /**
     * The keys "name" and "avatar" must match the ones getIntentData reads.
     */
    public static DialogFragment newInstance(String name, String avatar) {
        RaceSuccessDialog dialogFragment = new RaceSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("avatar", avatar);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, and onCreate runs before that
        // point.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.dialog_race_success, null);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntentData();
        findView(view);
        ImageLoader.loadImage(getContext(), iv_avater, avatar);
        tv_name.setText(name);

        view.post(new Runnable() {
            @Override
            public void run() {
                // Sound plays only when the sound type is 0; the particle effect below runs in
                // every case.
                if (AppContext.getSoundType() == 0) {
                    String soundFilePath;
                    // Picks a file from the random value; any value outside 1 to 4 falls to the
                    // default, which reuses fireworks1.mp3.
                    switch (RandomUtils.randomInt(1, 4)) {
                        case 1:
                            soundFilePath = AppConfig.downloadDir + "fireworks.mp3";
                            break;
                        case 2:
                            soundFilePath = AppConfig.downloadDir + "fireworks1.mp3";
                            break;
                        case 3:
                            soundFilePath = AppConfig.downloadDir + "fireworks2.mp3";
                            break;
                        case 4:
                            soundFilePath = AppConfig.downloadDir + "fireworks3.mp3";
                            break;
                        default:
                            soundFilePath = AppConfig.downloadDir + "fireworks1.mp3";
                            break;
                    }
                    Wkb.getUIMP3Player().play(soundFilePath);
                }

                // The effect is drawn inside the layout's R.id.root group and anchored on the
                // avatar view, both looked up again from the dialog view.
                ParticleUtil.getInstance().show(getContext(), (ViewGroup) view.findViewById(R.id.root),
                        view.findViewById(R.id.iv_avater));
            }
        });
        // The animated values are never read; only the 2000 ms duration matters, as a delay before
        // dismissal.
        va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(2000);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // dismissAllowingStateLoss is used so the dismiss does not throw if the host's
                // state was already saved when the two seconds ran out.
                dismissAllowingStateLoss();
            }
        });
        va.start();
    }

    @Override
    public void onDestroyView() {
        // The listener goes first, as cancel also ends the animator and would dismiss a dialog
        // whose view is already gone.
        va.removeAllListeners();
        va.cancel();
        super.onDestroyView();
    }
}
