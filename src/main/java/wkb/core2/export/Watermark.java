/*
 * Keeps watermark bitmaps and their target rectangles as two parallel lists filled in pairs by
 * addWatermark, plus a stored gif flag, and steps through the bitmaps with one index shared by
 * both next methods.
 */
package wkb.core2.export;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Watermark {
	int index = 0;
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<RectF> rectFs = new ArrayList<RectF>();
			
	boolean isGif;
	
	public void addWatermark(Bitmap bitmap,RectF rectf){
		bitmaps.add(bitmap);
		rectFs.add(rectf);
	}
	
	public Bitmap getBitmap(int index){
		return bitmaps.get(index);
	}
	
	public RectF getRectf(int index){
		return rectFs.get(index);
	}
	
	public void isGif(boolean isGif){
		this.isGif = isGif;
	}
	
	public boolean isGif(){
		return isGif;
	}
	
	/**
	 * The index wraps to 0 on reaching the size, so three bitmaps come back in the order 0, 1, 2,
	 * 0; with an empty list get throws.
	 */
	public Bitmap nextBitmap(){
		if(index == bitmaps.size()){
			index =0;
		}
		return bitmaps.get(index++);
	}
	
	public RectF nextRectF(){
		if(index == bitmaps.size()){
			index =0;
		} 
		return rectFs.get(index);
	}
	
	public void release(){
		for(Bitmap bitmap:bitmaps){
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}
	
	public int size() {
		return bitmaps.size();
	}
}
