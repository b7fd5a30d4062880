/*
 * Pairs a file string with a title and converts both to and from JSON under the keys file and
 * title.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTitle {

    private String file;
    private String title;

    public FileTitle(String file, String title) {
        this.file = file;
        this.title = title;
    }

    /**
     * Both keys must be present, or the getters throw JSONException.
     */
    public FileTitle(JSONObject json) throws JSONException {
        this.file = json.getString("file");
        this.title = json.getString("title");
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("file", file);
        return json;
    }
}
