/*
 * Converts a TagData to JSON, or JSON back to a TagData, depending on which constructor was used;
 * the method for the other direction returns null. toJson writes the label under "text", enabled
 * under "editable" and selected under "editmodel". toTagData requires "type" and reads tagid,
 * target and text only when present.
 */
package app.model2;

import net.calritix.vvview.TagData;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewJson{

	private TagData tagData;
	private JSONObject json;
	
	public ViewJson(TagData tagData){
		this.tagData=tagData;
	}
	
	public ViewJson(JSONObject json){
		this.json=json;
	}
	
	public JSONObject toJson()throws JSONException{
		if(this.tagData==null)
			return null;
		
		JSONObject jsonObject=new JSONObject();

		jsonObject.put("tagid", this.tagData.tagId);
		jsonObject.put("type", this.tagData.type);
		jsonObject.put("target", this.tagData.target);
		jsonObject.put("text", this.tagData.label);

		jsonObject.put("top", this.tagData.top);
		jsonObject.put("left", this.tagData.left);
		jsonObject.put("width", this.tagData.width);
		jsonObject.put("height", this.tagData.height);

		jsonObject.put("editable", this.tagData.enabled);
		jsonObject.put("editmodel", this.tagData.selected);
		
		return jsonObject;
	}
	
	public TagData toTagData()throws JSONException{
		if(this.json==null) return null;
		
		int type=this.json.getInt("type");
		TagData td=new TagData(type);
		if(this.json.has("tagid"))
			td.tagId=this.json.getString("tagid");
		if(this.json.has("target"))
			td.target=this.json.getString("target");
		if(this.json.has("text"))
			td.label=this.json.getString("text");
		
		// All four geometry keys are required; a missing one makes getDouble throw JSONException.
		td.top=(float)this.json.getDouble("top");
		td.left=(float)this.json.getDouble("left");
		td.width=(float)this.json.getDouble("width");
		td.height=(float)this.json.getDouble("height");

		// The editable and editmodel values written by toJson are not read back; both flags are
		// always reset here.
		td.enabled=false;
		td.selected=false;
		
		return td;
	}
}
