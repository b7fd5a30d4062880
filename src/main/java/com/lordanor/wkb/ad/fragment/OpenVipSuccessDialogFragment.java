/*
 * Success dialog that shows a message built from an hours string, plus a confirm button and a save
 * button. newInstance stores the hours. onCreateView only inflates the layout, and onViewCreated
 * reads the argument, binds the views, formats the tip and wires both buttons. Save writes the QR
 * image as a PNG into the camera folder on external storage, adds it to the media store, asks for
 * a media scan and shows a toast. Both buttons close the dialog.
 */
package com.lordanor.wkb.ad.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class OpenVipSuccessDialogFragment extends BaseVipDialogFragment {

	private View saveButton;

	private View ensureButton;

	/**
	 * Text substituted into the tip template; it is taken from the arguments in onViewCreated.
	 */
	private String hours;

	private AppCompatTextView hoursTips;

	private ImageView qrCodeView;

	private void findView(View view) {
		hoursTips = (AppCompatTextView) view.findViewById(R.id.hours_tips);
		ensureButton = view.findViewById(R.id.ensure);
		saveButton = view.findViewById(R.id.save);
		qrCodeView = (ImageView) view.findViewById(R.id.qrcode);
	}

	public static OpenVipSuccessDialogFragment newInstance(String hours) {
		OpenVipSuccessDialogFragment fragment = new OpenVipSuccessDialogFragment();
		Bundle b = new Bundle();
		b.putString("hours", hours);
		fragment.setArguments(b);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not resolved against
		// any container.
		View rootView = inflater.inflate(R.layout.dialog_open_vip_success, null);

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle b = getArguments();
		// Requires the arguments set by newInstance. If the key is absent, hours is null and
		// String.format inserts "null".
		hours = b.getString("hours");
		findView(view);
		// The hours string fills the template's placeholder; for example "24" is placed where the
		// resource's format marker sits.
		hoursTips.setText(String.format(getString(R.string.open_vip_send_other_tips), hours));
		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenVipSuccessDialogFragment.this.dismiss();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing drawable makes drawable.getBitmap() throw inside the try, which ends
				// in the failure toast.
				BitmapDrawable drawable = (BitmapDrawable) qrCodeView.getDrawable();
				// The current time in milliseconds names the file; for example 1234 gives
				// ".../DCIM/Camera/1234.png".
				String saveFilePath = Environment.getExternalStorageDirectory() + "/DCIM/" + "Camera" + "/" + System.currentTimeMillis() + ".png";
				File file = new File(saveFilePath);
				OutputStream outputStream = null;
				try {
					file.createNewFile();
					outputStream = new FileOutputStream(file);
					Bitmap bitmap = drawable.getBitmap();
					// PNG is lossless, so the quality value 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.close();
					// Registers the image with the media store under the file's name. The scan
					// broadcast that follows lets the file itself be indexed, so it appears in
					// galleries.
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(), saveFilePath, file.getName(), null);
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(file));
					getContext().sendBroadcast(intent);
					BaseApplication.showToast("图片保存成功");
				} catch (Exception e) {
					e.printStackTrace();
					BaseApplication.showToast("图片保存失败");
				} finally {
					// Closes the stream if it was opened; an error while closing is only logged.
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Runs after both success and failure, so the dialog always closes after a save
				// attempt.
				OpenVipSuccessDialogFragment.this.dismiss();
			}
		});
	}
}
