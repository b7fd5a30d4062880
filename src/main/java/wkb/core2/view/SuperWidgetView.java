/*
 * Shows widget views for one page's WidgetParams list on the container, inserting each at index 0
 * so it comes first in the container's child order. A widget asks for audio through its state
 * listener, which forwards to widgetListener and from there to the shared UIMP3Player, and a stop
 * reported by that player sends endSignal to every widget. addWidget adds only while the list is
 * empty. Each widget's tagid is its view tag for lookups, resize and translate, and every widget
 * also gets the same view id, through which the theme callback finds one.
 */
package wkb.core2.view;

import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.List;

import app.DrawableIds;
import app.ViewIds;

import net.calritix.mp3player.UIMP3Player;
import net.calritix.widgets.Widget;
import net.calritix.widgets.WidgetFactory;
import net.calritix.widgets.WidgetListener;
import net.calritix.widgets.WidgetParams;

import wkb.core2.export.Wkb;

public class SuperWidgetView {

	private int pageIndex = 0;

    private CanvasBaseContainer baseView;
    private List<WidgetParams> currentWidgetParamsList;
    private WidgetListener widgetListener;
    
    public SuperWidgetView(CanvasBaseContainer baseView){
        this.baseView = baseView;
    
        Wkb.getUIMP3Player().setSuperMediaListener(new UIMP3Player.MediaListener() {
			@Override
			public void onStop(String audioPath) {
				pauseAll();
			}
		});
        
        // A widget's pause calls resumeIfPlaying on the shared player, and its play passes the
        // file name on to that player.
        widgetListener = new WidgetListener() {
			@Override
			public void pause() {
				Wkb.getUIMP3Player().resumeIfPlaying();
			}
			@Override
			public void play(String fileName) {
				Wkb.getUIMP3Player().play(fileName);
			}
		};
    }

	/**
	 * Returns the last entry with a matching tagid, or null.
	 */
	private WidgetParams getParams(String tagId) {
    	WidgetParams params = null;
        for (WidgetParams param : currentWidgetParamsList) {
        	if(param.tagid.equals(tagId)) {
        		params = param;
        	}
		}
        return params;
    }

	/**
	 * Reads a static int field by name through reflection, for example acttheme3 on DrawableIds;
	 * the object passed to getInt is ignored for a static field. Any failure, such as a missing
	 * field, is printed and gives -1.
	 */
	public static int getResId(String resName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(resName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
    /**
     * Only ends each widget's signal; widgets stay in both the container and the list.
     */
    private void pauseAll( ) {
        if(currentWidgetParamsList == null) {
        	return;
        }

        for (WidgetParams params : currentWidgetParamsList) {
        	Widget w = (Widget) baseView.findViewWithTag(params.tagid);
        	if(w != null){
        		w.endSignal();
        	}
		}
    }
    
    private void removeWidget( String tag ) {
    	WidgetParams params = getParams(tag);
        currentWidgetParamsList.remove(params);
    	
        Widget Widget = (Widget)baseView.findViewWithTag(tag);
    	if(Widget != null) {
    		baseView.removeView(Widget);
    	}
    }

    /**
     * Every widget gets the same id, so findViewById in setBackgroundResoure returns the first one
     * found when several exist; initialize runs after the widget is in the container.
     */
    private void showWidget(WidgetParams params){
        Widget widget = WidgetFactory.createWidget(baseView.getContext(), params.type);
        widget.setOnStateChangeListener(onStateChangeListener);
        widget.setTag(params.tagid);
        widget.setId(ViewIds.tag_widget);
        baseView.addView(widget, 0);
        widget.initialize(params);
    }

    /**
     * Stamps the current page index on each entry before its view is built.
     */
    private void showWidgets() {
        for (WidgetParams params : currentWidgetParamsList) {
        	params.pageIndex = pageIndex;
        	showWidget(params);
		}
    }
    
    /**
     * Returns null without adding anything when the list is missing or already has an entry.
     */
    public String addWidget(WidgetParams param) {
    	if(!addable()) {
    		return null;
    	}
    	
    	if(!currentWidgetParamsList.contains(param)){
			currentWidgetParamsList.add(param);
        }
    	showWidget(param);
		return param.tagid;
	}
    
    public boolean addable() {
    	// A null list gives false, so show must run before any widget can be added.
    	if( currentWidgetParamsList != null && currentWidgetParamsList.size() == 0 ) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Each widget found gets endSignal and is then detached; entries are dropped only when clear
     * is true.
     */
    public void hideAll( boolean clear ) {
        if(currentWidgetParamsList == null) {
        	return;
        }

        for (WidgetParams params : currentWidgetParamsList) {
        	Widget w = (Widget)baseView.findViewWithTag(params.tagid);
        	if( w != null ){
            	w.endSignal();
        		baseView.removeView(w);
        	}
		}
        
        if(clear) {
        	currentWidgetParamsList.clear();
        }
    }
    
    /**
     * Only fullscreen entries change: their bounds become 0, 0, visualWidth, visualHeight and the
     * view gets layout params of that size with zero margins, so 1280 by 720 gives right 1280 and
     * bottom 720.
     */
    public void resize(int visualWidth, int visualHeight) {
    	if(currentWidgetParamsList == null) {
        	return;
        }
    	for (WidgetParams params : currentWidgetParamsList) {
    		if(params.fullscreen){
    			Widget w = (Widget) baseView.findViewWithTag(params.tagid);
    			if (w != null) {
					params.left = 0;
					params.top = 0;
					params.right = visualWidth;
					params.bottom = visualHeight;

					FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(visualWidth, visualHeight);
					p.leftMargin = (int) params.left;
					p.topMargin = (int) params.top;
					w.setLayoutParams(p);
				}
    		}
    	}
    }
    
    /**
     * pageIndex is set before showWidgets because showWidgets copies it into every entry.
     */
    public void show(int index , List<WidgetParams> widgetParamsList){
    	pageIndex = index;
    	currentWidgetParamsList = widgetParamsList;

    	showWidgets();
    }
    
    public void translate(Matrix matrix){
    	 if(currentWidgetParamsList == null) {
         	return;
         }

         for (WidgetParams params : currentWidgetParamsList) {
        	 Widget widget = (Widget)baseView.findViewWithTag(params.tagid);
        	 widget.translate(matrix);
 		}
    }

    public void updateBaseView(CanvasBaseContainer base) {
        if(baseView == null  || !baseView.equals(base)){
            this.baseView = base;
        }
    }

	// Business logic ======================
    
    private Widget.OnStateChangeListener onStateChangeListener = new Widget.OnStateChangeListener() {
		
		@Override
		public void play(String audioPath) {
			if(widgetListener != null) {
				widgetListener.play(audioPath);
			}
		}
		
		@Override
		public void pause() {
			if(widgetListener != null) {
				widgetListener.pause();
			}
		}
		
		@Override
		public void close(String tag) {
			removeWidget(tag);			
		}

		@Override
		public void setBackgroundResoure(int themeId) {
			Widget w = (Widget) baseView.findViewById(ViewIds.tag_widget);
			if (w == null) {
				return;
			}

			// Themes 1 to 12 look up acttheme plus the number, so 7 reads field acttheme7; 201
			// reads widget201, and any other id falls back to a white background.
			switch (themeId) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					w.setBackgroundResource(SuperWidgetView.getResId("acttheme" + themeId, DrawableIds.class));
					break;
				case 201:
					w.setBackgroundResource(SuperWidgetView.getResId("widget" + themeId, DrawableIds.class));
					break;
				default:
					w.setBackgroundColor(Color.WHITE);
					break;
			}
		}
	};
}
