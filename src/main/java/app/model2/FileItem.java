/*
 * Pairs a numeric type with a file string and converts both to and from JSON.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItem {

    private int type;
    private String file;

    public FileItem(int type, String file) {
        this.type = type;
        this.file = file;
    }

    /**
     * Both keys are required; a missing one makes the JSON getters throw JSONException.
     */
    public FileItem(JSONObject json) throws JSONException {
        type = json.getInt("type");
        file = json.getString("file");
    }

    public String getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("file", file);
        return json;
    }
}
