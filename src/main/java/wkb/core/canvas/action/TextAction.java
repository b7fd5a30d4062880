/*
 * Places a text box on the canvas as an action backed by a TextareaView, with a default size read
 * from the textarea_default_width and textarea_default_height dimensions. Loading from JSON fills
 * actionData, sets the TEXT pen color, and then initialises the view and this action with the same
 * rectangle. Saving copies the view's rectangle, text color and text size back into actionData. It
 * returns the type and saved path as JSON, or null when f() is false.
 */
package wkb.core.canvas.action;

import android.content.Context;
import android.graphics.RectF;
import android.widget.EditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wkb.core.AppContext;
import wkb.core.R;
import wkb.core.export.ActionType;
import wkb.core2.view.TextareaView;

public class TextAction extends BaseAction {

	private Context context;

	public TextAction(Context context) {
		this.actionType = ActionType.TEXT;
		this.context = context;

		this.textareaView = new TextareaView(this.context);
		this.textareaView.init();

		this.actionData = new ActionData();
		this.actionData.a(actionType);

		this.enabled = true;
		this.bounds = new RectF();

		this.width = AppContext.INSTANCE.getResources().getDimension(
				R.dimen.textarea_default_width);
		this.height = AppContext.INSTANCE.getResources().getDimension(
				R.dimen.textarea_default_height);
	}

	public TextAction(Context context, EditText editText) {
		this.actionType = ActionType.TEXT;
		this.context = context;

		// The EditText's current color becomes the TEXT pen color before the view is built from
		// that EditText.
		int penColor = editText.getCurrentTextColor();
		this.canvas.setPenColor(ActionType.TEXT, penColor);

		this.textareaView = new TextareaView(context);
		this.textareaView.init(editText);

		this.actionData = new ActionData();
		this.actionData.a(actionType);

		this.enabled = true;
		this.bounds = new RectF();

		this.width = AppContext.INSTANCE.getResources().getDimension(
				R.dimen.textarea_default_width);
		this.height = AppContext.INSTANCE.getResources().getDimension(
				R.dimen.textarea_default_height);
	}

	private boolean isReady() {
		return this.f();
	}

	@Override
	public void a(JSONObject object, String rootDir, String matrix)
			throws JSONException {
		this.actionData.a(object, rootDir, matrix);

		this.canvas.setPenColor(ActionType.TEXT, this.actionData.h());


		// The rectangle runs from (m, n) to (m + s, n + r). With m=10, n=20, s=200 and r=50 it is
		// (10, 20, 210, 70), and the following call passes the same four edges to b.
		s().init(this.actionData.l(),this.actionData.h(),this.actionData.q(),
				new RectF(this.actionData.m(),this.actionData.n(),this.actionData.m()+this.actionData.s(),this.actionData.n()+this.actionData.r()));

		this.b(this.actionData.m(), this.actionData.n(), this.actionData.m()
				+ this.actionData.s(), this.actionData.n()
				+ this.actionData.r());
	}

	@Override
	public JSONObject b(String rootPath) throws IOException, JSONException {
		if (!isReady())
			return null;

		// r() yields a TextareaView, so this call resolves to a different c overload from the
		// float one given u().top.
		this.actionData.c(r());

		this.actionData.b(u().left);
		this.actionData.c(u().top);
		this.actionData.h(u().width());
		this.actionData.g(u().height());

		this.actionData.d(s().getEditText().getCurrentTextColor());
		// getTextSize() is in pixels.
		this.actionData.f(s().getEditText().getTextSize());

		JSONObject object = new JSONObject();

		object.put("action-type", actionType);
		String filePath = this.actionData.a(rootPath);
		object.put("path", filePath);

		return object;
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
	
	@Override
	public void w() {

	}

	@Override
	public BaseAction x() {
		TextAction action = new TextAction(this.context);
		TextareaView view = this.r();
		// Hands the copy this action's own TextareaView object.
		action.a(view);
		return action;
	}
}
