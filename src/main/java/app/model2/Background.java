/*
 * Page background that is either a color (type 1) or an image file name (type 2), read from and
 * written to JSON.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class Background {
    private int type;
    private String color;
    private String file;

    /**
     * Default is a type-1 white background.
     */
    public Background() {
        type = 1;
        color = "#ffffff";
    }

    /**
     * A type other than 1 or 2 leaves both color and file null.
     */
    public Background(int type, String body) {
        this.type = type;
        if(type == 1){
            this.color = body;
        } else if(type == 2) {
            this.file = body;
        }
    }

    /**
     * Reads color and file whenever present, regardless of type; only type is required.
     */
    public Background(JSONObject json) throws JSONException {
        type = json.getInt("type");
        if(json.has("color")){
            color = json.getString("color");
        }
        if(json.has("file")){
            file = json.getString("file");
        }
    }

    public String getColor() {
        return color;
    }

    public String getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    /**
     * Writes only the field matching the type, so a type-1 object never emits file.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        if(type == 1){
            json.put("color", color);
        } else if(type == 2) {
            json.put("file", file);
        }

        return json;
    }
}
