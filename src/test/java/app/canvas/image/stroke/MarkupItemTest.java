/*
 * Checks save and load round trips of board items: reload() builds an item of the given type,
 * reads the saved JSON into it and returns what it writes back, and each test compares fields of
 * that output with the input.
 */
package app.canvas.image.stroke;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A saved board item reads back as it was saved, and saves again the same. */
@RunWith(RobolectricTestRunner.class)
public class MarkupItemTest {

    private static JSONObject reload(int type, JSONObject saved) throws Exception {
        MarkupItem item = new MarkupItem();
        item.setType(type);
        item.fromJson(saved, "", "2");
        return item.toJson("");
    }

    @Test
    public void rotatedTextKeepsItsRotation() throws Exception {
        JSONObject text = new JSONObject().put("text", "Area").put("fontsize", 24).put("color", "#FF000000")
                .put("rect", new JSONArray("[10,20,110,70]")).put("rotation", 30);
        // A rotation of 30 must come back within 0.01.
        assertEquals(30, reload(300003, text).getDouble("rotation"), 0.01);
    }

    @Test
    public void triangleAndGridSaveAgainUnchanged() throws Exception {
        JSONObject triangle = new JSONObject().put("color", "#FF000000").put("width", 4).put("style", 0)
                .put("points", new JSONArray("[[0,0],[100,0],[50,80],[0,0]]"));
        // Two round trips; all four points, the closing point included, must survive.
        JSONObject twice = reload(200021, reload(200021, triangle));
        assertEquals(4, twice.getJSONArray("points").length());

        JSONObject grid = new JSONObject().put("color", "#FF000000").put("width", 4).put("style", 0).put("step", 40)
                .put("points", new JSONArray("[[0,0],[400,300]]"));
        // The grid's step of 40 must come back exactly.
        assertEquals(40, reload(200010, grid).getDouble("step"), 0);
    }
}
