/*
 * Base config with a framerate, default 16, which AudioEncoder divides into its capture-buffer
 * size.
 */
package wkb.core2.recorderutil2;

public class RecordConfig {
	public int framerate = 16;
	
	public RecordConfig() {
		super();
	}
}
