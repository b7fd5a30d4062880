/*
 * Holds a video's file path, rectangle and rotation, converts them to and from JSON, and builds
 * MP4PlayerParams for playback. toMp4Params maps the rectangle's two corners through the given
 * Matrix and turns the mapped corners into integer position and size. It resolves the source
 * against baseUrl unless the path already starts with "http", and takes the wrapper size from
 * BoardController's canvas. toJson writes the same keys the JSONObject constructor reads, so a
 * saved item can be restored.
 */
package app.model2;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.core.BoardController;

import net.calritix.mp4player.MP4PlayerParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem {
	private String file;
	private RectF rect;
	private int degree;

	public VideoItem(String file, RectF rect, int degree){
		this.file = file;
		this.rect = rect;
		this.degree = degree;
	}
	
	/**
	 * "file" and a four-element "rect" array are required. "degree" is optional and stays 0 when
	 * absent. Rect values are read as doubles, so fractions written by toJson are kept.
	 */
	public VideoItem(JSONObject json)throws JSONException{
		this.file=json.getString("file");
		this.rect=new RectF();
		
		JSONArray jsonArray=json.getJSONArray("rect");
		this.rect.left=(float)jsonArray.getDouble(0);
		this.rect.top=(float)jsonArray.getDouble(1);
		this.rect.right=(float)jsonArray.getDouble(2);
		this.rect.bottom=(float)jsonArray.getDouble(3);

		if(json.has("degree"))
			this.degree = json.getInt("degree");
	}

	public MP4PlayerParams toMp4Params(String baseUrl,Matrix matrix){
		// Packs (left, top) and (right, bottom) as two points for mapPoints.
		float[] values=new float[4];
		values[0]=this.rect.left;
		values[1]=this.rect.top;
		values[2]=this.rect.right;
		values[3]=this.rect.bottom;
		float[] destValues=new float[4];
		matrix.mapPoints(destValues, values);
		
		MP4PlayerParams params = new MP4PlayerParams();
		// A relative path is appended directly to baseUrl, with no separator added.
		params.src = this.file.startsWith("http")?this.file:baseUrl+this.file;
		params.left = (int)destValues[0];
		params.top = (int)destValues[1];
		// Size is truncated after subtracting, e.g. mapped left 10.7 and right 110.2 give width 99
		// while left becomes 10.
		params.width = (int)(destValues[2]-destValues[0]);
		params.height = (int)(destValues[3]-destValues[1]);
		params.wrapperWidth = BoardController.getInstance().getCanvasWidth();
		params.wrapperHeight = BoardController.getInstance().getCanvasHeight();
		params.useSurfaceView = true;
		params.msec = 0;
		params.destroyed = false;
		params.degree = this.degree;
		params.fromWebview = false;
		return params;
	}
	
	public JSONObject toJson()throws JSONException{
		JSONObject json = new JSONObject();
		json.put("file", this.file);
		
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(this.rect.left);
		jsonArray.put(this.rect.top);
		jsonArray.put(this.rect.right);
		jsonArray.put(this.rect.bottom);
		json.put("rect", jsonArray);
		
		json.put("degree", this.degree);
		
		return json;
	}
}
