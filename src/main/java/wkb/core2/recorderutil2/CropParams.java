/*
 * Mutable holder for screen size, density, a float crop rectangle and integer cut dimensions.
 */
package wkb.core2.recorderutil2;

public class CropParams {
	public int screenWidth;
	public int screenHeight;
	public int screenDensityDpi;
	public float x;
    public float y;
    public float height;
    public float width;
    public int cutWidth;
	public int cutHeight;
}
