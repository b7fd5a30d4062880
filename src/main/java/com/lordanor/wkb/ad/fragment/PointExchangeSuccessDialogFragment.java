/*
 * Minimal success dialog that takes no arguments; its only behaviour is an ensure button that
 * dismisses it. The view is inflated in onCreateView and wired in onViewCreated.
 */
package com.lordanor.wkb.ad.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;

public class PointExchangeSuccessDialogFragment extends BaseVipDialogFragment {

	private View ensureButton;


	private void findView(View view) {
		ensureButton = view.findViewById(R.id.ensure);
	}

	public static PointExchangeSuccessDialogFragment newInstance() {
		return new PointExchangeSuccessDialogFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not resolved against
		// any container.
		View rootView = inflater.inflate(R.layout.dialog_point_exchange_success, null);

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The button must be bound before a listener is attached to it.
		findView(view);
		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PointExchangeSuccessDialogFragment.this.dismiss();
			}
		});
	}
}
