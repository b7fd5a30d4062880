/*
 * Keeps the video and audio player views of one page on a shared container in step with two
 * parameter lists handed in by show. Each entry carries a tag, a view is created with that tag,
 * and later operations find the view again with findViewWithTag, so the tag is the only link
 * between a list entry and its view. Play callbacks from any player call pauseAll so that starting
 * one player pauses the others, and a video close callback removes that video's entry and view.
 * Every video writes into one OutputStreamGroup, whose buffers and flags are reached through
 * getOutputByteBuffer and setFlag.
 */
package wkb.core2.view;

import android.graphics.Matrix;

import app.stream2.CircularByteBuffer;

import java.util.List;
import java.util.UUID;

import net.calritix.common.OutputStreamGroup;
import net.calritix.mp3player.MP3PlayerParams;
import net.calritix.mp3player.UIMP3Player;
import net.calritix.mp4player.MP4Player;
import net.calritix.mp4player.MP4PlayerParams;

import wkb.core2.export.Wkb;

public class SuperMediaPlayer {

	private int pageIndex = 0;

    private CanvasBaseContainer baseView;
    /**
     * Holds the list object passed to show by reference, so addVideo, removeVideo and
     * hideAll(true) change the caller's list; it stays null until show runs.
     */
    private List<MP4PlayerParams> currentMp4ParamsList;
    private List<MP3PlayerParams> currentMp3ParamsList;
    
    private OutputStreamGroup outputStreamGroup;
    
    public SuperMediaPlayer(CanvasBaseContainer baseView){
        this.baseView = baseView;
        this.outputStreamGroup = new OutputStreamGroup();
        
        // The stop callback is registered only when Wkb returns a player, and it passes the path
        // of the stopped audio to audioStateChange.
        UIMP3Player player = Wkb.getUIMP3Player();
        if(player != null) {
        	player.setSuperMediaListener(new UIMP3Player.MediaListener() {
				@Override
				public void onStop(String audioPath) {
					audioStateChange(audioPath);
				}
			});
        }
    }
    
    /**
     * Pauses only the first entry whose src equals the stopped path; the break leaves later
     * entries with the same src alone, and an entry whose view is gone is skipped.
     */
    private void audioStateChange(String audioPath){
    	if(currentMp3ParamsList == null) {
    		return;
    	}
    	for (MP3PlayerParams params : currentMp3ParamsList) {
        	if(params.src.equals(audioPath) ) {
        		MiniMP3Player miniPlayer = (MiniMP3Player) baseView.findViewWithTag(params.tag);
        		if (miniPlayer != null) {
        			miniPlayer.pause();
        		}
	        	break;
        	}
		}
    }
    
    /**
     * Pauses and detaches each audio view but keeps the entries; hideAll decides whether the list
     * is cleared.
     */
    private void hideAllAudios() {
        if(currentMp3ParamsList == null) {
        	return;
        }

        for (MP3PlayerParams params : currentMp3ParamsList) {
        	MiniMP3Player miniPlayer = (MiniMP3Player) baseView.findViewWithTag(params.tag);
        	if (miniPlayer != null){
        		miniPlayer.pause();
        		baseView.removeView(miniPlayer);
        	}
		}
    }
    
    /**
     * Each player is closed before it is removed from the container; with clear false the entries
     * and their tags stay in the list.
     */
    private void hideAllVideos(boolean clear) {
        if(currentMp4ParamsList == null) {
        	return;
        }

        for (MP4PlayerParams params : currentMp4ParamsList) {
        	MP4Player mp4Player = (MP4Player) baseView.findViewWithTag(params.tag);
        	if (mp4Player != null){
        		mp4Player.close();
                baseView.removeView(mp4Player);
        	}
		}
        
        if(clear) {
        	currentMp4ParamsList.clear();
        }
    }
    
    /**
     * The given tag belongs to the player that just started, so that one entry is skipped and
     * every other audio view is paused.
     */
    private void pauseAllAudios( String tag ) {
        if(currentMp3ParamsList == null) {
        	return;
        }

        for (MP3PlayerParams params : currentMp3ParamsList) {
        	if(params.tag.equals(tag)) {
        		continue;
        	}
        	MiniMP3Player miniPlayer = (MiniMP3Player) baseView.findViewWithTag(params.tag);
        	miniPlayer.pause();
		}
    }
    
    private void pauseAllVideos( String tag ) {
        if(currentMp4ParamsList == null) {
        	return;
        }

        for (MP4PlayerParams params : currentMp4ParamsList) {
        	if(params.tag.equals(tag)) {
        		continue;
        	}
        	MP4Player miniPlayer = (MP4Player) baseView.findViewWithTag(params.tag);
        	miniPlayer.pause();
		}
    }
    
    /**
     * The loop does not stop at the first match, so the last entry with this tag is the one
     * removed; the view is then closed and detached.
     */
    private void removeVideo( String tag ) {
    	
    	MP4PlayerParams _params = null;
        for (MP4PlayerParams params : currentMp4ParamsList) {
        	if(params.tag.equals(tag)) {
        		_params = params;
        	}
		}
        currentMp4ParamsList.remove(_params);
    	
    	MP4Player mp4Player = (MP4Player) baseView.findViewWithTag(tag);
    	if(mp4Player != null) {
    		mp4Player.close();
    		baseView.removeView(mp4Player);
    	}
    }
    
    /**
     * The tag is set both as the Android view tag, which findViewWithTag matches, and through
     * setViewTag; the view is added to the container before show is called.
     */
    private void showAudio(MP3PlayerParams params){
        MiniMP3Player miniMP3Player = new MiniMP3Player(baseView.getContext());
        miniMP3Player.setTag(params.tag);
        miniMP3Player.setViewTag(params.tag);
        miniMP3Player.setOnStateChangeListener(onAudioStateChangeListener);
        baseView.addView(miniMP3Player);
        miniMP3Player.show(params);
    }

    /**
     * Entries without a tag get a random UUID first, because every later lookup goes through the
     * tag.
     */
    private void showAudios() {
        for (MP3PlayerParams params : currentMp3ParamsList) {
        	if( params.tag == null ){
        		params.tag = UUID.randomUUID().toString();
        	}
        	showAudio(params);
		}
    }
    
    private void showVideo(MP4PlayerParams params){
        // With 3 videos on a page all three load with autoplay false, while a single video keeps
        // the autoplay value it came with.
        if(currentMp4ParamsList.size() > 1 ){
        	params.autoplay = false;  // 多个视频不能自动播放
        }
        // destroyed is cleared on every show, so an entry reused after hideAll(false) starts with
        // it false.
        params.destroyed = false;
        MP4Player mp4Player = new MP4Player(baseView.getContext());
        mp4Player.setTag(params.tag);
        mp4Player.setViewTag(params.tag);
        mp4Player.setOnCloseListener(onVideoStateChangeListener);
        baseView.addView(mp4Player);
        mp4Player.setOutput(outputStreamGroup);
        mp4Player.load(params);
    }

    private void showVideos() {
        for (MP4PlayerParams params : currentMp4ParamsList) {
        	if( params.tag == null ){
        		params.tag = UUID.randomUUID().toString();
        	}
        	showVideo(params);
		}
    }
    
    private void translateAudio( Matrix matrix) {
        if(currentMp3ParamsList == null) {
        	return;
        }

        for (MP3PlayerParams params : currentMp3ParamsList) {
        	MiniMP3Player miniPlayer = (MiniMP3Player) baseView.findViewWithTag(params.tag);
        	miniPlayer.translate(matrix);
		}
    }
    
    private void translateVideo( Matrix matrix) {
        if(currentMp4ParamsList == null) {
        	return;
        }

        for (MP4PlayerParams params : currentMp4ParamsList) {
        	MP4Player mp4Player = (MP4Player) baseView.findViewWithTag(params.tag);
        	mp4Player.applyMatrix(matrix);
		}
    }
    
    /**
     * A params object not yet listed gets a fresh UUID tag and is appended; one already listed
     * keeps its tag and only gets a new view. Because showVideo checks the size after the add,
     * adding a second video loads it with autoplay off. show must have set the list first.
     */
    public void addVideo(MP4PlayerParams params) {
    	if(!currentMp4ParamsList.contains(params)){
    		params.tag = UUID.randomUUID().toString();
    		currentMp4ParamsList.add(params);
        }
    	showVideo(params);
	}

	public CircularByteBuffer getOutputByteBuffer(int id) {
		return outputStreamGroup.getCircularByteBuffer(id);
	}
	
	/**
	 * Both lists null or empty gives false; one entry in either list gives true.
	 */
	public boolean hasMedia(){
        if( currentMp3ParamsList != null && currentMp3ParamsList.size() > 0 ){
            return true;
        }
        if( currentMp4ParamsList != null && currentMp4ParamsList.size() > 0 ){
            return true;
        }
        return false;
    }
	
	/**
	 * The audio list is cleared only when clear is true, after its views are gone; hideAll(false)
	 * leaves both lists intact.
	 */
	public void hideAll( boolean clear ) {
		hideAllVideos( clear );
		hideAllAudios();
		if(clear && currentMp3ParamsList != null) {
			currentMp3ParamsList.clear();
		}
	}
	
	public void pauseAll(String currentTag) {
		pauseAllVideos(currentTag);
		pauseAllAudios(currentTag);
	}
    
    public void setFlag(int flag, boolean set) {
    	outputStreamGroup.setFlag(flag, set);
    }
    
    /**
     * Both lists are taken by reference and must be non-null, since showVideos and showAudios loop
     * over them directly; views from earlier lists are not removed here.
     */
    public void show(int index, List<MP4PlayerParams> videoParamsList, List<MP3PlayerParams> audioParamsList){
    	pageIndex = index;
    	currentMp4ParamsList = videoParamsList;
    	currentMp3ParamsList = audioParamsList;
        showVideos();
        showAudios();
    }
    
    public void translate(Matrix matrix){
        translateVideo(matrix);
        translateAudio(matrix);
    }
    
    /**
     * Only the reference changes; views already added stay in the old container.
     */
    public void updateBaseView(CanvasBaseContainer base) {
        if(baseView == null  || !baseView.equals(base)){
            this.baseView = base;
        }
    }
    
    // Business logic ========================
    
    private MiniMP3Player.OnStateChangeListener onAudioStateChangeListener = new MiniMP3Player.OnStateChangeListener() {
		
		@Override
		public void onStop(String tag) {}

		@Override
		public void onPlay(String tag) {
			// A starting audio pauses every other audio and every video.
			pauseAll(tag);
		}
		
		@Override
		public void onClose(String tag) {}

		
	};
	
	private MP4Player.PlaybackListener onVideoStateChangeListener = new MP4Player.PlaybackListener() {
		
		@Override
		public void onStop(String tag) {}
		
		@Override
		public void onPlay(String tag) {
			pauseAll(tag);			
		}
		
		@Override
		public void onClose(String tag) {
			// Closing a video drops its entry as well as its view, so hasMedia and later loops no
			// longer see it.
			removeVideo(tag);
		}
	};
}
