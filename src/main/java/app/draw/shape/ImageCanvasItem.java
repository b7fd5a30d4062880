/*
 * Shows a bitmap in an ImageView whose tags hold src, src2, status and url, and round-trips it
 * through JSON. loadFromJson fits the stored size to the container, then takes the bitmap either
 * from a file path through BitmapLoader2, saving a cached copy, or directly from shapeData. In
 * both cases applyTagBitmap picks a threshold filter from the image type. toJson reloads the
 * bitmap from src, maps status back to a type code, and writes either the bitmap or the url path
 * with the current state matrix.
 */
package app.draw.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.StoragePaths;
import app.ViewIds;
import app.editbar.BitmapLoader;
import app.editbar.BitmapLoader2;
import app.editbar.BitmapUtils;
import app.editbar.MatrixUtils;
import app.editbar.OpenCvFilter;

/**
 * An image shape fitted to the canvas container. penDown, penUp, moveHandle, setPosition and
 * applyMatrixChange do nothing here, so geometry changes only through straighten or the state
 * matrix.
 */
public class ImageCanvasItem extends ShapeItem {
    private Context context;
    /**
     * Fit factors written by fitToContainer when the bitmap exceeds the container; each keeps its
     * previous value, 1 by default, when its branch does not run.
     */
    private float scaleX=1, scaleY=1;
    public ImageCanvasItem(Context context){
        super();
        this.shapeType = 300001;
        this.context = context;
        this.imageView = new ImageView(this.context);
        // setBackground(null) followed by setBackgroundColor installs a new transparent color
        // drawable, so getBackground on the next line is not null.
        this.imageView.setBackground(null);
        this.imageView.setBackgroundColor(Color.TRANSPARENT);
        this.imageView.getBackground().setAlpha(100); // 0–255
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.shapeData.setType(this.shapeType);
        state.setImageMode(true);
    }

    public void setSrc(String src) {
        imageView.setTag(ViewIds.tag_image_src, src);
    }

    public void setSrc2(String src) {
        imageView.setTag(ViewIds.tag_image_src2, src);
    }

    public void setStatus(String status) {
        imageView.setTag(ViewIds.tag_image_status, status);
        imageView.setAnimation(transform);
    }

    public void setUrl(String url) {
        imageView.setTag(ViewIds.tag_image_url, url);
    }

    public String getSrc() {
        return (String) imageView.getTag(ViewIds.tag_image_src);
    }

    public String getSrc2() {
        return (String) imageView.getTag(ViewIds.tag_image_src2);
    }

    public String getStatus() {
        return (String) imageView.getTag(ViewIds.tag_image_status);
    }

    public String getUrl() {
        // Null unless setUrl was called, which loadFromJson does only for file-backed items;
        // toJson branches on this value.
        Object obj = imageView.getTag(ViewIds.tag_image_url);
        return obj != null ? (String) obj:null;
    }

    @Override
    public boolean isEditable(){
        return state.isValid();
    }

    public void setScaleX(float scaleX){
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY){
        this.scaleY = scaleY;
    }

    public float getScaleX(){
        return this.scaleX;
    }

    public float getScaleY(){
        return this.scaleY;
    }

    /**
     * 设置角度
     */
    public void straighten(){
        //角度
        float rotation = MatrixUtils.getRotation(getState().getMatrix()) % 90;
        // rotation is the matrix angle modulo 90, so it lies between -90 and 90. Within 20 of
        // zero, fitAngle is -rotation, e.g. 15 gives -15 and a postRotate of 15. Within 20 of ±90,
        // the gap to 90 takes rotation's sign: 75 gives 15, and -75 gives -15. Values such as 45
        // leave fitAngle at 0, and nothing changes.
        float fitAngle = 0;
        if (Math.abs(rotation) <= 20) {
            fitAngle = -rotation;
        } else if (90 - Math.abs(rotation) <= 20) {
            fitAngle = (90 - Math.abs(rotation)) * rotation / Math.abs(rotation);
        }
        if(fitAngle != 0) {
            // The rotation about the bounds center goes to the transform, the view animation, the
            // state matrix and the path, and only then are handles rebuilt from the updated
            // geometry.
            Matrix matrix = new Matrix();
            matrix.postRotate(-fitAngle, bounds.centerX(), bounds.centerY());
            this.transform.appendMatrix(matrix);
            imageView.setAnimation(this.transform);
            this.state.applyMatrix(matrix);
            transformPath(matrix);
            refreshHandles();
        }
    }

    @Override
    public ShapeItem duplicate(){
        ImageCanvasItem copy = new ImageCanvasItem(this.context);
        copy.setSrc(this.getSrc());
        copy.setSrc2(this.getSrc2());
        copy.setBitmap(((BitmapDrawable)imageView.getDrawable()).getBitmap());
        copy.setStatus(this.getStatus());
        // The matrix is copied so later transforms of one item do not move the other. The scales
        // are set after setBitmap, so the source's factors replace the ones fitToContainer just
        // computed.
        copy.getState().applyMatrix(new Matrix(this.state.getMatrix()));
        copy.setScaleX(this.scaleX);
        copy.setScaleY(this.scaleY);
        copy.refreshHandles();
        return copy;
    }

    @Override
    public void penDown(float x, float y){
    }

    @Override
    public void penUp(float x, float y){
    }

    @Override
    public void moveHandle(int handle, float x, float y){
    }

    @Override
    public void setPosition(float x, float y) {
    }

    @Override
    public void applyMatrixChange(Matrix m){
    }

    /**
     * Image type "01" or empty shows the bitmap as is. "02" applies an adaptive threshold and "03"
     * its inverse. Any other type returns before the status or bitmap is set. toJson maps the
     * status back to these codes.
     */
    private void applyTagBitmap(Bitmap bitmap){
        String tag;
        boolean adaptiveThreshold = false;
        boolean adaptiveThresholdInverse = false;
        OpenCvFilter openCvFilter = new OpenCvFilter(this.imageView.getContext());
        tag = this.shapeData.getImageType();
        if(!TextUtils.isEmpty(tag)){
            switch (tag){
                case "01": {
                    setStatus("tag_image_0");
                    break;
                }
                case "02": {
                    adaptiveThreshold = true;
                    setStatus("tag_image_1");
                    break;
                }
                case "03": {
                    adaptiveThresholdInverse = true;
                    setStatus("tag_image_2");
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else{
            setStatus("tag_image_0");
        }

        // Whichever branch runs, the same Bitmap object is then passed to setBitmap.
        if(adaptiveThreshold){
            openCvFilter.adaptiveThreshold(bitmap);
        }
        else if(adaptiveThresholdInverse){
            openCvFilter.adaptiveThresholdInverse(bitmap);
        }
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap){
        this.imageView.setImageBitmap(bitmap);
        this.fitToContainer(bitmap.getWidth(), bitmap.getHeight());
    }

    private void fitToContainer(float w, float h){
        // 18 is taken from each container dimension before fitting. Example: a 1018 by 718
        // container gives 1000 by 700. A 2000 by 1000 bitmap sets scaleX to 0.5 and fits to 1000
        // by 500. A 1000 by 2000 bitmap skips the width step, sets scaleY to 0.35 and fits to 350
        // by 700. The result is stored in state as stroke width value and pen width.
        float contWidth = config.getCanvasContainerWidth() - 18;
        float contHeight = config.getCanvasContainerHeight() - 18;
        float fitWidth = w, fitHeight = h;
        if(fitWidth > contWidth){
            this.scaleX = contWidth / w;
            fitWidth = contWidth;
            fitHeight = h * contWidth / w;
        }
        if(fitHeight > contHeight){
            this.scaleY = contHeight / fitHeight;
            fitWidth = fitWidth * contHeight / fitHeight;
            fitHeight = contHeight;
        }
        state.setStrokeWidthValue(fitWidth);
        state.setPenWidth(fitHeight);
    }

    public void loadFromJson(JSONObject jo, String dirPath, String version) throws JSONException{
        // shapeData starts from the current state matrix. Whatever matrix it holds after fromJson
        // is applied back to state, and a failure there is only logged, so loading goes on.
        this.shapeData.setMatrix(this.state.getMatrix());
        this.shapeData.fromJson(jo, dirPath, version);
        // region 角度
        try {
            this.state.applyMatrix(this.shapeData.getMatrix());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // endregion
        this.fitToContainer(shapeData.getWidth(), shapeData.getHeight());
        String filePath = this.shapeData.getFilePath();
        if(filePath != null){
            // The loaded bitmap is saved as a new cached copy, and src and src2 point to that
            // copy. url keeps the original path, so toJson writes the path instead of the
            // bitmap.
            BitmapLoader2 bitmapLoader = new BitmapLoader2(new BitmapLoader2.Callback(){
                @Override
                public void onComplete(Bitmap bitmap) {
                    applyTagBitmap(bitmap);
                    String cacheImagePath = StoragePaths.workspaceImagesDir +
                            UUID.randomUUID() + ".gnp";
                    try {
                        // Saved at quality 50; if saving fails, the error is only logged and src
                        // still names the unsaved path.
                        BitmapUtils.saveBitmap(ViewHost.INSTANCE.getContext(), cacheImagePath, bitmap, 50);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String uri = "file://" + cacheImagePath;
                    setSrc(uri);
                    setSrc2(uri);
                    setUrl(filePath);
                }
            });
            // On this path, src, src2, url and status are set only inside onComplete.
            bitmapLoader.load(filePath);
        }
        else{
            // Inline bitmap path: src and src2 both take the image uri from shapeData and url
            // stays unset, so toJson writes the bitmap itself.
            Bitmap bitmap = this.shapeData.getBitmap();
            this.applyTagBitmap(bitmap);
            this.setSrc(this.shapeData.getImageUri());
            this.setSrc2(this.shapeData.getImageUri());
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Returns null for an item that is not editable, or when no bitmap can be loaded from src
        // and there is no url.
        if(!this.isEditable()){
            return null;
        }
        String src = this.getSrc();
        String status = this.getStatus();
        String type =  this.shapeData.getImageType();
        Bitmap bitmap = BitmapLoader.load(ViewHost.INSTANCE.getContext(), Uri.parse(src));
        // With a url the bitmap gives only the size, so when src cannot be read (its cached copy
        // failed to save) a copy of the shown bitmap stands in.
        if(bitmap == null && this.getUrl() != null)
            bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        JSONObject markupData = null;
        if(bitmap == null)
            return markupData;
        // region [type]
        if(TextUtils.isEmpty(type)){
            if(TextUtils.isEmpty(status)){
                status = "tag_image_0";
            }

            switch (status){
                case "tag_image_0":
                    type = "01";
                    this.shapeData.setImageType(type);
                    break;
                case "tag_image_1":
                    type = "02";
                    this.shapeData.setImageType(type);
                    break;
                case "tag_image_2":
                    type = "03";
                    this.shapeData.setImageType(type);
                    break;
            }
        }
        // endregion
        // region [bitmap, width, height]
        String url = this.getUrl();
        // With a url, shapeData drops the bitmap and records the file path; otherwise it stores
        // the bitmap itself. Width and height come from the bitmap either way.
        if(url != null){
            this.shapeData.setBitmap((Bitmap)null);
            this.shapeData.setFilePath(url);
        }
        else{
            this.shapeData.setBitmap(bitmap);
        }
        this.shapeData.setWidth(bitmap.getWidth());
        this.shapeData.setHeight(bitmap.getHeight());
        // endregion
        this.shapeData.setMatrix(this.state.getMatrix());
        markupData = this.shapeData.toJson(dirPath);
        // Recycled only after shapeData.toJson, since on the bitmap branch shapeData still
        // references it.
        bitmap.recycle();
        return markupData;
    }
}
