/*
 * Wraps a TextareaView editor as a text-box shape. The first constructor creates an empty box at a
 * default size read from dimension resources. The second wraps an existing EditText and rectangle
 * and takes the EditText's colour. Box width and height are kept in state through
 * setStrokeWidthValue and setPenWidth. toJson and restore carry text, position, size, colour, text
 * size and matrix through shapeData.
 */
package app.draw.shape;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.EditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.editbar.DisplayUtils;
import wkb.core2.view.TextareaView;

public class TextTool extends ShapeItem{

    private Context context;

    //create mode
    public TextTool(Context context) {
        shapeType = 300003;
        this.context = context;
        textEditor = new TextareaView(this.context);
        textEditor.init();
        shapeData.setType(shapeType);
        state.setRotatable(false);
        state.setTextMode(true);

        // Default box size comes from dimension resources, which getDimension returns in pixels.
        float w = (ViewHost.INSTANCE.getResources2().getDimension(R.dimen.textarea_default_width));
        float h = (ViewHost.INSTANCE.getResources2().getDimension(R.dimen.textarea_default_height));
        state.setStrokeWidthValue(w);
        state.setPenWidth(h);
    }

    @Override
    public boolean isEditable() {
        // No point count is checked, so visibility alone decides editability and whether toJson
        // writes anything.
        if(state.isVisible())
            return true;
        else
            return false;
    }

    //normal mode
    public TextTool(Context context, EditText text, RectF rectF) {
        shapeType = 300003;
        this.context = context;

        // Records the EditText's current colour as this shape type's pen colour in config before
        // the editor is built.
        config.setPenColor(shapeType,text.getCurrentTextColor());
        textEditor = new TextareaView(context);
        textEditor.init(text);
        shapeData.setType(shapeType);
        textEditor.setDirtyRect(rectF.left, rectF.top,rectF.right,rectF.bottom);
        state.setRotatable(false);
        state.setTextMode(true);
        state.setStrokeWidthValue(rectF.right-rectF.left);
        state.setPenWidth(rectF.bottom - rectF.top);
    }

    @Override
    public ShapeItem duplicate() {
        ShapeItem newShape = new TextTool(this.context);
        // The copy sits 10px right and down, so bounds (50,60,250,160) become (60,70,260,170), and
        // the copied matrix gets the same postTranslate so its transform matches.
        newShape.textEditor.setDirtyRect(bounds.left + 10, bounds.top + 10, bounds.right + 10, bounds.bottom + 10);
        newShape.bounds = new RectF(bounds.left + 10, bounds.top + 10, bounds.right + 10, bounds.bottom + 10);

        newShape.createState();
        float[] f = new float[16];
        // Values are copied through an array into a new Matrix, so shifting the copy's transform
        // leaves this shape's matrix untouched.
        state.getMatrix().getValues(f);
        Matrix m = new Matrix();
        m.setValues(f);
        m.postTranslate(10,10);
        newShape.state.setMatrix(m);
        newShape.setTextSize(getTextSize());
        newShape.setText(getText());
        newShape.initPoints(newShape.bounds);
        newShape.refreshHandles();

        return newShape;
    }

    @Override
    public void setPosition(float x, float y) {

    }

    @Override
    public void penDown(float x, float y) {

    }

    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void moveHandle(int handleIndex, float dx, float dy) {

    }

    @Override
    public void applyMatrixChange(Matrix m) {

    }

    public void restore(JSONObject object, String dirPath, String version) throws JSONException {
        shapeData.setMatrix(state.getMatrix());
        shapeData.fromJson(object, dirPath, version);
        // A matrix that fails to read or apply is printed and skipped, and restore continues with
        // the current state matrix.
        try{
            state.setMatrix(shapeData.getMatrix());
        }catch(Exception e){
            e.printStackTrace();
        }
        config.setPenColor(shapeType,shapeData.getColor());
        // The box rectangle is rebuilt from left, top, width and height: left 10, top 20, width
        // 200 and height 50 give (10,20,210,70), which is used for both the editor and the bounds.
        this.getTextareaView().init(shapeData.getText(), shapeData.getColor(), shapeData.getTextSize(),new RectF(shapeData.getLeft(),shapeData.getTop(),shapeData.getLeft() + shapeData.getWidth(),shapeData.getTop() + shapeData.getHeight()));
        this.setBounds(shapeData.getLeft(), shapeData.getTop(), shapeData.getLeft() + shapeData.getWidth(), shapeData.getTop() + shapeData.getHeight());

    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!this.isEditable())
            return null;
        shapeData.setText(this.getText());
        shapeData.setWidth(bounds.width());
        shapeData.setHeight(bounds.height());
        shapeData.setLeft(bounds.left);
        shapeData.setTop(bounds.top);
        shapeData.setColor(this.getTextareaView().getEditText().getCurrentTextColor());
        // Colour and text size are read from the live EditText, with the size converted from
        // pixels to sp.
        shapeData.setTextSize(DisplayUtils.pxToSp(this.getTextareaView().getEditText().getTextSize()));
        shapeData.setMatrix(state.getMatrix());
        return shapeData.toJson(dirPath);
    }
}
