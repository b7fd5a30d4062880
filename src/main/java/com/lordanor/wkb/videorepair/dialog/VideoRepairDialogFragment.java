/*
 * A non-cancelable dialog that shows the name of a cut-off recording and lets the user delete it
 * or start repairing it through an OnRepairListener. It also receives recovery callbacks, which
 * may arrive on any thread. Each callback is posted to the main looper and only touches views
 * while the fragment is still added. Progress updates the message, an error re-enables both
 * buttons so the user can retry or delete, and completion dismisses the dialog.
 */
package com.lordanor.wkb.videorepair.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lordanor.wkb.R;

import wkb.core2.recorderutil2.RecoverableMp4MuxerInfoCache;

/**
 * Offers to repair a recording that was cut off, or to delete it. While the repair runs it shows
 * the progress it is told about (on any thread) and closes when the repair is done.
 */
public class VideoRepairDialogFragment extends DialogFragment implements RecoverableMp4MuxerInfoCache.OnRecoverInfoListener {

    /**
     * Argument key for the recording name shown in the message.
     */
    private static final String ARG_NAME = "name";

    public interface OnRepairListener {
        void onDelete();

        void onStart(View v);
    }

    private OnRepairListener repairListener;
    /**
     * Bound to the main looper so the recovery callbacks can update views from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView messageText, deleteButton, startButton;

    /**
     * The name is kept in the arguments so it survives the fragment being re-created.
     */
    public static VideoRepairDialogFragment newInstance(String name) {
        VideoRepairDialogFragment fragment = new VideoRepairDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRepairListener(OnRepairListener repairListener) {
        this.repairListener = repairListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar. This must run before the dialog's content view is set, and
        // DialogFragment sets it only after onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside touches do not close the dialog, so the user has to choose an
        // action.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_video_repair, container, false);
        messageText = (TextView) view.findViewById(R.id.tv_repair_message);
        deleteButton = (TextView) view.findViewById(R.id.tv_repair_delete);
        startButton = (TextView) view.findViewById(R.id.tv_repair_start);
        messageText.setText(getString(R.string.video_repair_message, getArguments().getString(ARG_NAME)));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repairListener != null) {
                    repairListener.onDelete();
                }
                // The allowing-state-loss variant does not throw if the activity's state was
                // already saved.
                dismissAllowingStateLoss();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled while the repair runs, and only onError turns them
                // back on.
                deleteButton.setEnabled(false);
                startButton.setEnabled(false);
                messageText.setText(getString(R.string.video_repair_progress, 0));
                if (repairListener != null) {
                    repairListener.onStart(v);
                }
            }
        });
        return view;
    }

    @Override
    public void onProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable may run after the view is gone or the fragment is detached.
                // isAdded guards getString, which needs an attached activity.
                if (messageText != null && isAdded()) {
                    messageText.setText(getString(R.string.video_repair_progress, percent));
                }
            }
        });
    }

    @Override
    public void onError(final String err) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same guard as for progress. Re-enabling the buttons lets the user retry or
                // delete after a failure.
                if (messageText != null && isAdded()) {
                    messageText.setText(getString(R.string.video_repair_failed, err));
                    deleteButton.setEnabled(true);
                    startButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer added, the runnable does nothing.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
