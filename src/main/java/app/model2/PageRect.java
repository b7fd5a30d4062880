/*
 * Pairs a page number with a rectangle and converts them to and from JSON, storing the rectangle
 * as a four-number array.
 */
package app.model2;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageRect {
    private int page;       //整数
    private RectF rect;

    /**
     * Keeps the given RectF itself, so later changes to it show in toJson.
     */
    public PageRect(int page, RectF rect) {
        this.page = page;
        this.rect = rect;
    }

    public PageRect(JSONObject json) throws JSONException {
        // page defaults to 0 when the key is absent; rect is required.
        page = 0;
        if (json.has("page")) {
            page = json.getInt("page");
        }

        this.rect = new RectF();
        // The array is read by position as left, top, right, bottom, the order toJson writes.
        JSONArray array = json.getJSONArray("rect");
        // Read with getDouble, so the float coordinates written by toJson keep their fraction on
        // reload: 12.7 stays 12.7.
        this.rect.left = (float) array.getDouble(0);
        this.rect.top = (float) array.getDouble(1);
        this.rect.right = (float) array.getDouble(2);
        this.rect.bottom = (float) array.getDouble(3);
    }

    public int getPage() {
        return page;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("page", page);
        JSONArray array = new JSONArray();
        array.put(rect.left);
        array.put(rect.top);
        array.put(rect.right);
        array.put(rect.bottom);
        json.put("rect", array);
        return json;
    }
}
