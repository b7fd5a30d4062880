/*
 * Converts WidgetParams to JSON, or JSON to WidgetParams, depending on the constructor; the method
 * for the opposite direction returns null. toJson always writes type, the four edges and the page
 * index under "page". It adds virtualRectF as a four-element array, plus articleId and
 * articleState, only when they are non-null. toWidgetParams requires the always-written keys,
 * reads the optional ones only when present, and marks the result fromWebview.
 */
package app.model2;

import android.graphics.RectF;

import net.calritix.widgets.WidgetParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetJson {

	private WidgetParams params;
	private JSONObject json;
	
	public WidgetJson(WidgetParams params){
		this.params = params;
	}
	
	public WidgetJson(JSONObject json){
		this.json = json;
	}
	
    public JSONObject toJson()throws JSONException{
    	if(this.params==null) return null;
    	
    	JSONObject json=new JSONObject();
    	json.put("type", this.params.type);
    	json.put("left", this.params.left);
    	json.put("top", this.params.top);
    	json.put("right", this.params.right);
    	json.put("bottom", this.params.bottom);
    	json.put("page", this.params.pageIndex);
    	// The key is left out when null, so reading it back leaves virtualRectF null.
    	if(this.params.virtualRectF!=null){
    		JSONArray jsonArray=new JSONArray();
        	jsonArray.put(this.params.virtualRectF.left);
        	jsonArray.put(this.params.virtualRectF.top);
        	jsonArray.put(this.params.virtualRectF.right);
        	jsonArray.put(this.params.virtualRectF.bottom);
    		json.put("virtualRectF", jsonArray);
    	}
    	if(this.params.articleId!=null)
    		json.put("articleId", this.params.articleId);
		if(this.params.articleState!=null)
			json.put("articleState", this.params.articleState);
    	return json;
    }
    
    public WidgetParams toWidgetParams()throws JSONException{
    	if(this.json==null) return null;
    	
    	WidgetParams params=new WidgetParams();
    	params.left=(float)this.json.getDouble("left");
    	params.top=(float)this.json.getDouble("top");
    	params.right=(float)this.json.getDouble("right");
    	params.bottom=(float)this.json.getDouble("bottom");
    	// Read as a double and truncated, so a stored 2.9 becomes page 2.
    	params.pageIndex=(int)this.json.getDouble("page");
    	params.type=this.json.getString("type");
    	params.tagid=this.json.getString("type");
    	params.fromWebview=true;
    	if(this.json.has("virtualRectF")){
    		params.virtualRectF=new RectF();
    		// The array needs at least four numeric entries, or getDouble throws JSONException.
    		JSONArray jsonArray=this.json.getJSONArray("virtualRectF");
        	// Read as doubles, so fractional edges keep their fraction.
        	params.virtualRectF.left=(float)jsonArray.getDouble(0);
        	params.virtualRectF.top=(float)jsonArray.getDouble(1);
        	params.virtualRectF.right=(float)jsonArray.getDouble(2);
        	params.virtualRectF.bottom=(float)jsonArray.getDouble(3);
    	}
    	
    	// Absent keys leave articleId and articleState as a new WidgetParams has them.
    	if(this.json.has("articleId"))
    		params.articleId=this.json.getString("articleId");
		if(this.json.has("articleState"))
			params.articleState=this.json.getString("articleState");
    	
    	return params;
    }
}
