/*
 * Places tag views on a container for one page's TagData list and routes their touches, clicks and
 * close buttons. Each entry's tagId is also its view tag, so views are found again with
 * findViewWithTag. Touching a tag selects it and deselects the rest, closing a tag removes its
 * entry and view and then notifies the listener, and a click sends the listener a copy of the
 * entry holding only type, tagId and target. The editable flag is copied into an entry's enabled
 * field each time its view is built.
 */
package wkb.core2.view;

import android.graphics.Matrix;

import app.editbar.DisplayUtils;

import java.util.List;
import java.util.UUID;

import net.calritix.vvview.TagData;
import net.calritix.vvview.TagListener;
import net.calritix.vvview.VVTag;

public class SuperVVTageView {

	private int pageIndex = 0;

    private CanvasBaseContainer baseView;
    private List<TagData> currentVVTagParamsList;
    private TagListener vvTagListener;
    private boolean editable;
    
    public SuperVVTageView(CanvasBaseContainer baseView){
        this.baseView = baseView;
        // unitSize is a static field shared by all VVTag views; regulatePostion reads it as its
        // step size.
        VVTag.unitSize = DisplayUtils.dpToPx(20f);
    }
    
    /**
     * Only the tag whose id equals selectedTag ends up selected and each other tag is deselected,
     * so an id that no tag has deselects them all.
     */
    private void activateTag( String selectedTag ) {
        for (TagData vv : currentVVTagParamsList) {
        	VVTag vvTag = (VVTag)baseView.findViewWithTag(vv.tagId);
        	vvTag.setTagSelected( vv.tagId.equals(selectedTag) );
		}
    }
    
    /**
     * Returns the last entry with this id, or null when none matches.
     */
    private TagData getParams(String tagId) {
    	TagData params = null;
        for (TagData param : currentVVTagParamsList) {
        	if(param.tagId.equals(tagId)) {
        		params = param;
        	}
		}
        return params;
    }
    
    /**
     * The listener is told after both list and view are updated, and receives null if no entry had
     * that id.
     */
    private void removeTag( String tag ) {
    	TagData params = getParams(tag);
        currentVVTagParamsList.remove(params);
    	
    	VVTag vvTag = (VVTag)baseView.findViewWithTag(tag);
    	if(vvTag != null) {
    		baseView.removeView(vvTag);
    	}
    	
    	if(vvTagListener != null) {
    		vvTagListener.onTagLoaded(params);
    	}
    }
    
    private void showTags() {
        for (TagData params : currentVVTagParamsList) {
        	if( params.tagId == null ){
        		params.tagId = UUID.randomUUID().toString();
        	}
        	showTags(params);
		}
    }
    
    private void showTags(TagData params){
    	params.enabled = editable;
        VVTag VVTagView = new VVTag(baseView.getContext());
        VVTagView.setTagParams(params);
        VVTagView.setTag(params.tagId);
        VVTagView.setOnCloseClickListener(onTagCloseListener);
        VVTagView.setOnTouchListener(onTagTouchListener);
        VVTagView.setOnTagClickListener(onTagClickListener);
        baseView.addView(VVTagView);
    }
    
    /**
     * An existing tagId is kept and a UUID is made only when none is set; the id is returned so
     * the caller can refer to the tag.
     */
    public String addTag(TagData param) {
    	if(!currentVVTagParamsList.contains(param)){
			if (param.tagId == null) {
				param.tagId = UUID.randomUUID().toString();
			}
			currentVVTagParamsList.add(param);
        }
    	showTags(param);
		return param.tagId;
	}
    
    /**
     * Sets enabled on every entry; turning editing off also deselects each tag whose id differs
     * from the fixed literal passed to activateTag.
     */
    public void editable(boolean editable) {
    	this.editable = editable;
    	for (TagData params : currentVVTagParamsList) {
    		params.enabled = editable;
		}
    	
    	if( !editable ){
    		activateTag("abcdefg1234567"); // 设置不编辑状态下，所有标签不显示关闭按钮
    	}
    }

	public void freeze() {
		activateTag("abcdefg1234567"); // 设置不编辑状态下，所有标签不显示关闭按钮
    }
    
    /**
     * Returns the input for 701002, 702001 and 702002 and 701001 for anything else; for example
     * 999 gives 701001 and 702001 gives 702001.
     */
    public int getVVType( int vv_level_id ){
    	int vvType = 701001;
    	switch ( vv_level_id ) {
    		case 701002:vvType = 701002;break;
    		case 702001:vvType = 702001;break;
    		case 702002:vvType = 702002;break;
    	}
    	return vvType;
    }
    
    /**
     * Every tag view is removed, while entries are dropped only when clear is true.
     */
    public void hideAll( boolean clear ) {
        if(currentVVTagParamsList == null) {
        	return;
        }

        for (TagData params : currentVVTagParamsList) {
        	VVTag vvTag = (VVTag)baseView.findViewWithTag(params.tagId);
        	if( vvTag != null ){
        		baseView.removeView(vvTag);
        	}
		}
        
        if(clear) {
        	currentVVTagParamsList.clear();
        }
    }
    
    /**
     * 修正坐标位置，以原点（0,0）
     */
    public float[] regulatePostion( int vvType, float x, float y ){
    	// For types 701001 and 701002 the point moves left by one unit and up by 2.5 units; with
    	// unitSize 40, (100, 200) becomes (60, 100). Any other type is returned unchanged.
    	float[] p = new float[2];
    	float unitSize = VVTag.unitSize;
    	switch (vvType) {
			case 701001:
			case 701002:
				p[0] = x - unitSize ;
	    		p[1] = y - 2.5f * unitSize;
				break;
			default:
				p[0] = x;
	    		p[1] = y;
	    		break;
		}
    	return p;
    }

    public void setVVTagListener(TagListener vvTagListener){
    	this.vvTagListener = vvTagListener;
    }
    
    /**
     * The list is kept by reference, so addTag and removeTag change the caller's list; entries
     * without ids get UUIDs in showTags.
     */
    public void show(int index , List<TagData> vvParamsList){
    	pageIndex = index;
    	currentVVTagParamsList = vvParamsList;

    	showTags();
    }
    
    public void translate(Matrix matrix){
    	 if(currentVVTagParamsList == null) {
         	return;
         }

         for (TagData params : currentVVTagParamsList) {
        	 VVTag vvTag = (VVTag)baseView.findViewWithTag(params.tagId);
        	 vvTag.transform(matrix);
 		}
    }

    /**
     * Only the tag whose id equals mediaTag gets animateState, and every other tag is set to
     * false.
     */
    public void vvTagAnimate(String mediaTag, boolean animateState) {
    	for (TagData vv : currentVVTagParamsList) {
        	VVTag vvTag = (VVTag)baseView.findViewWithTag(vv.tagId);
        	if(vv.tagId.equals(mediaTag)) {
        	    vvTag.setMediaState(animateState);
        	}else {
        		vvTag.setMediaState(false);
        	}
        	
		}
    }
    
    public void updateBaseView(CanvasBaseContainer base) {
        if(baseView == null  || !baseView.equals(base)){
            this.baseView = base;
        }
    }

	// Business logic ======================
    
    private VVTag.OnCloseClickListener onTagCloseListener = new VVTag.OnCloseClickListener() {
		
		@Override
		public void onCloseClick(String tag) {
			removeTag(tag);
		}
	};
	
	private VVTag.TagTouchListener onTagTouchListener = new VVTag.TagTouchListener() {
		
		@Override
		public void onToch(String tag) {
			activateTag(tag);
		}
	};
	
	private VVTag.OnTagClickListener onTagClickListener = new VVTag.OnTagClickListener() {
		
		@Override
		public void onTagClick(String tag, boolean play) {
			// The listener gets a new TagData built from the stored entry's type, tagId and target
			// rather than the entry itself, or null if no entry has that id.
			if(vvTagListener != null) {
				TagData vvTagData = null;
				TagData params = getParams(tag);
				if(params != null) {
					vvTagData = new TagData(params.type);
					vvTagData.tagId = params.tagId;
					vvTagData.target = params.target;
				}
				vvTagListener.onTagStateChanged(vvTagData, play);
			}
		}
	};
}
