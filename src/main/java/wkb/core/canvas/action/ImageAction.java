/*
 * Places a bitmap on the canvas as an action backed by an ImageView, whose tags hold a source, a
 * second source and a status string. Loading from JSON fills actionData first and then copies its
 * values into this action and the view. Saving goes the other way: it captures the view through
 * its drawing cache into actionData and returns the type and saved path as JSON. x() copies the
 * action and reloads the bitmap from the source tag, and the touch callbacks are ignored.
 */
package wkb.core.canvas.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wkb.core.AppContext;
import wkb.core.R;
import wkb.core.export.ActionType;
import wkb.core.utils.BitmapUtils;

public class ImageAction extends BaseAction {

	private Context context;

	public ImageAction(Context context) {
		this.actionType = ActionType.IMAGE;
		this.context = context;

		this.imageView = new ImageView(context);
		// setBackgroundColor must follow setBackground(null) because it installs a new background
		// drawable. Without it, getBackground() on the next call would return null and setAlpha
		// would throw.
		this.imageView.setBackground(null);
		this.imageView.setBackgroundColor(Color.TRANSPARENT);
		this.imageView.getBackground().setAlpha(100);
		this.actionData = new ActionData();
		this.actionData.a(actionType);

		applyScaleType();

		this.enabled = true;
		this.bounds = new RectF();
	}

	private boolean isReady() {
		return this.f();
	}

	/**
	 * 图片缩放类型
	 */
	private void applyScaleType() {
		this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public String getStatus() {
		return (String) this.imageView.getTag(R.id.tag_image_status);
	}

	public void setBitmap(Bitmap bitmap) {
		this.imageView.setImageBitmap(bitmap);
		// Width and height take the bitmap's pixel size, and a null bitmap throws here.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	@Override
	public void f(float x, float y) {
		// do nothing;
	}

	@Override
	public void g(float x, float y) {
		// do nothing;
	}

	@Override
	public void h(float x, float y) {
		// do nothing;
	}

	public String getSrc() {
		return (String) this.imageView.getTag(R.id.tag_image_src);
	}

	public String getSrc2() {
		return (String) this.imageView.getTag(R.id.tag_image_src2);
	}

	@Override
	public void a(JSONObject object, String rootDir, String matrix)
			throws JSONException {
		this.actionData.a(object, rootDir, matrix);

		this.c(this.actionData.o());
		this.d(this.actionData.p());
		this.a(this.actionData.m());
		this.b(this.actionData.n());
		this.e(this.actionData.t());

		applyScaleType();

		this.setBitmap(this.actionData.j());
		this.setSrc(this.actionData.k());
		this.setSrc2(this.actionData.k());
		this.setStatus("tag_image_0");

		this.imageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public JSONObject b(String rootPath) throws IOException, JSONException {
		if (!isReady())
			return null;

		// The cache must be on before getDrawingCache() builds its bitmap, and it stays on until
		// actionData.a(rootPath) has run. Turning it off afterwards releases it.
		this.imageView.setDrawingCacheEnabled(true);
		this.actionData.a(this.imageView.getDrawingCache());
		this.actionData.d(o());
		this.actionData.e(p());
		this.actionData.b(m());
		this.actionData.c(n());
		this.actionData.i(q());

		JSONObject object = new JSONObject();

		// Stores the int code, which is 300001 for IMAGE.
		object.put("action-type", actionType);
		String filePath = this.actionData.a(rootPath);
		object.put("path", filePath);

		this.imageView.setDrawingCacheEnabled(false);

		return object;
	}

	@Override
	public void w() {

	}

	public void setSrc(String src) {
		this.imageView.setTag(R.id.tag_image_src, src);
	}

	public void setSrc2(String src) {
		this.imageView.setTag(R.id.tag_image_src2, src);
	}

	public void setStatus(String status) {
		this.imageView.setTag(R.id.tag_image_status, status);
	}

	@Override
	public BaseAction x() {
		ImageAction action = new ImageAction(this.context);
		String src = this.getSrc();
		action.setSrc(src);
		action.setSrc2(this.getSrc2());
		// The copy reloads its bitmap from the source URI instead of sharing this view's bitmap.
		action.setBitmap(BitmapUtils.loadBitmap(AppContext.INSTANCE.getContext(),Uri.parse(src)));
		action.setStatus("tag_image_0");
		// Uses the same pairing as a(JSONObject, ...): m to a, n to b, o to c and p to d. The
		// difference is that e is fed from q() rather than from actionData.t().
		action.a(m());
		action.b(n());
		action.c(o());
		action.d(p());
		action.e(q());
		return action;
	}
}
