/*
 * Displays one image from a URL in a zoomable PhotoView and closes the hosting activity when the
 * image is tapped. The URL reaches the fragment through the arguments that newInstance sets.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.luck.picture.lib.photoview.OnViewTapListener;
import com.luck.picture.lib.photoview.PhotoView;

public class SeeImageFragment extends Fragment {

    private PhotoView photoview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_image, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the view and the URL must both be ready before displayImage uses them.
        findView(view);
        getIntentData();
        displayImage();
    }


    private void findView(View view) {
        photoview = (PhotoView) view.findViewById(R.id.photoview);
    }

    private String url;
    private void getIntentData() {
        // Requires the arguments set by newInstance; without them getArguments() is null.
        url = getArguments().getString("url");
    }

    public static Fragment newInstance(String url) {
        Fragment fragment = new SeeImageFragment();
        Bundle args = new Bundle();
        // The URL is put in arguments rather than a field so it survives when the system recreates
        // the fragment.
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    private void displayImage() {
        Glide.with(getActivity())
                .load(url)
                .into(photoview);

        photoview.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap can arrive after the fragment is detached, when there is no activity left
                // to finish.
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
            }
        });
    }
}
