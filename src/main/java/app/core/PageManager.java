/*
 * Keeps a page's drawing elements as an undo list. currentIndex marks the last applied element,
 * and elements after it form the redo tail, which is dropped by the next add or remove. history
 * counts retained elements by type. Drag and pinch events go to a MatrixTransformer, and each
 * returned step matrix is applied to every element. When a gesture ends, its total is applied to
 * the elements' points. The class also keeps MP4, MP3, tag and widget lists. Pending tag and
 * widget lists, and the current MP4 entry, are merged into these when they are read.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.draw.shape.ArcMeasureTool;
import app.draw.shape.Protractor;
import app.draw.shape.RulerTool;
import app.draw.shape.RulerTool2;
import app.draw.shape.ShapeItem;
import app.draw.shape.SmoothPenStroke;
import app.draw.shape.TextItem;
import app.canvas.image.stroke.IntRefCounter;

import net.calritix.mp3player.MP3PlayerParams;
import net.calritix.mp4player.MP4PlayerParams;
import net.calritix.vvview.TagData;
import net.calritix.widgets.WidgetParams;

public class PageManager {
    private MP4PlayerParams currentMp4Params;
    private final List<MP4PlayerParams> mp4Players;
    private final List<MP3PlayerParams> mp3Players;
    private final List<TagData> vvViewList;
    private final List<WidgetParams> widgetParams;
    private int version;
    private List<TagData> vvViews;

    private MatrixTransformer matrixHandler = new MatrixTransformer();
    private List<ShapeItem> elements = new ArrayList<>();
    /**
     * Per-type counts. They go up in addElement and insertElementBefore and go down when an
     * element is removed or trimmed from the redo tail.
     */
    private IntRefCounter history = new IntRefCounter();

    /**
     * -1 means no element is applied. drawAll draws only indexes 0 through currentIndex.
     */
    private int currentIndex = -1;

    private List<WidgetParams> pendingWidgets;
    {
        // Copy-on-write lists let one thread iterate while another adds. The getters return these
        // lists themselves.
        mp4Players = new CopyOnWriteArrayList<>();
        mp3Players = new CopyOnWriteArrayList<>();
        vvViewList = new CopyOnWriteArrayList<>();
        widgetParams = new CopyOnWriteArrayList<>();
    }

    /**
     * Adds the current MP4 entry at most once, using equals to check whether it is already
     * present.
     */
    private void addCurrentMp4() {
        if (currentMp4Params != null && !mp4Players.contains(currentMp4Params)) {
            mp4Players.add(currentMp4Params);
        }
    }

    /**
     * Copies pending entries into widgetParams, skipping nulls and entries already present. The
     * pending list is kept, so calling this again adds nothing twice.
     */
    private void collectWidgets() {
        if (pendingWidgets == null) {
            return;
        }
        for (WidgetParams params : pendingWidgets) {
            if (params != null && !widgetParams.contains(params)) {
                widgetParams.add(params);
            }
        }
    }

    /**
     * Lowers the type counts of the redo-tail elements before trimHistory drops them.
     */
    private void recordHistory() {
        for (int index = currentIndex + 1; index < elements.size(); index++) {
            history.release(elements.get(index).getType());
        }
    }

    /**
     * Drops the redo tail. With 5 elements and currentIndex 2, the counts for indexes 3 and 4 are
     * released and elements 0 to 2 are kept. At -1 the list and the counts are both replaced by
     * empty ones. If currentIndex is already at the last element, nothing happens.
     */
    private void trimHistory() {
        if (currentIndex >= elements.size() - 1) {
            return;
        }
        if (currentIndex == -1) {
            elements = new ArrayList<>();
            history = new IntRefCounter();
        } else {
            recordHistory();
            elements = new ArrayList<>(elements.subList(0, currentIndex + 1));
        }
        currentIndex = elements.size() - 1;
    }

    private void resetMatrix() {
        matrixHandler.reset();
    }

    private void collectVvViews() {
        if (this.vvViews == null) {
            return;
        }
        for (TagData token : vvViews) {
            if (token != null && !vvViewList.contains(token)) {
                vvViewList.add(token);
            }
        }
    }

    public int getCount(){
        return elements.size();
    }

    public int getHistoryEntry(int type) {
        return history.count(type);
    }

    /**
     * Null on the first event of a drag or while an axis lock is undecided. Otherwise the same
     * step is applied to every element.
     */
    public Matrix moveAll(float x, float y){
        Matrix matrix = matrixHandler.onDrag(x,y);
        if (matrix != null){
            for (ShapeItem item : elements) {
                item.applyMatrix(matrix);
            }
        }
        return matrix;
    }

    /**
     * Sends both finger positions to the transformer's pinch handling, then applies the step to
     * each element with applyTransform.
     */
    public Matrix zoomAll(float x1, float y1, float x2, float y2) {
        Matrix matrix = matrixHandler.onPinch(x1,y1,x2,y2);
        if (matrix != null){
            for (ShapeItem item : elements) {
                item.applyTransform(matrix);
            }
        }
        return matrix;
    }

    /**
     * Because of the break, the list holds at most one entry, the first one whose fromWebview flag
     * matches.
     */
    public List<MP4PlayerParams> getMp4ByWebview(boolean fromWeb){
        List<MP4PlayerParams> paramsList = new ArrayList<>();
        for (MP4PlayerParams params:mp4Players){
            if (params.fromWebview == fromWeb){
                paramsList.add(params);
                break;
            }
        }
        return paramsList;
    }

    public void setScale(float scale) {
        matrixHandler.setScale(scale);
    }

    /**
     * If currentIndex is past the end of the list, it is clamped to the last index and the loop
     * stops. Elements that are not visible are skipped. The type code decides which subclass call
     * draws the element, and type 100004 calls hideHandles(canvas).
     */
    public void drawAll(Canvas canvas){
        int i = 0;
        while (true){
            if (i > currentIndex) break;
            if (i > elements.size() - 1){
                currentIndex = elements.size() - 1;
                break;
            }
            ShapeItem item = elements.get(i);
            if (item.getState().isVisible()){
                switch (item.getType()) {
                    case 100004:
                        ((SmoothPenStroke) item).hideHandles(canvas);
                        break;
                    case 200027:
                        ((Protractor) item).draw3(canvas);
                        break;
                    case 202001:
                        ((RulerTool2) item).draw3(canvas);
                        break;
                    case 202002:
                        ((RulerTool) item).draw3(canvas);
                        break;
                    case 202003:
                        ((ArcMeasureTool) item).draw3(canvas);
                        break;
                    default:
                        item.draw3(canvas);
                }
            }
            i++;
        }
    }

    /**
     * The transformer is reset first. The given matrix is then applied to each element both as a
     * matrix and to its path points.
     */
    public void transformAll(Matrix matrix) {
        matrixHandler.reset();
        for (ShapeItem item : elements) {
            item.applyMatrix(matrix);
            item.transformPathPoints(matrix, false);
        }
    }


    public void removeById(String id){
        removeElement(findById(id));
    }

    public void addMp3Players(List<MP3PlayerParams> paramsList){
        for (MP3PlayerParams componentParams:paramsList){
            mp3Players.add(componentParams);
        }
    }

    /**
     * Ignored if an element with the same uuid is already present, or if the item is not editable.
     * Otherwise the redo tail is trimmed first, so adding after an undo discards the undone
     * elements.
     */
    public void addElement(ShapeItem item) {
        if (findById(item.getUuid()) != null) {
            return;
        }
        if (!item.isEditable()) {
            return;
        }
        trimHistory();
        elements.add(item);
        currentIndex = elements.size() -1;
        history.retain(item.getType());
    }



    public void insertElementBefore(ShapeItem item, ShapeItem before){
        if (findById(item.getUuid()) != null) {
            return;
        }
        if (!item.isEditable()) {
            return;
        }
        trimHistory();

        // before must be in the list: indexOf returns -1 otherwise, and List.add(-1, item) throws
        // IndexOutOfBoundsException.
        int i = elements.indexOf(before);
        elements.add(i,item);
        // currentIndex moves to the end of the list whatever the insert position was.
        currentIndex = elements.size() -1;
        history.retain(item.getType());
    }

    public void setCurrentMp4(MP4PlayerParams mp4PlayerParams) {
        this.currentMp4Params = mp4PlayerParams;
    }

    public int countMp4ByWebview(boolean fromWeb){
        int i = 0;
        for (MP4PlayerParams params:mp4Players){
            if (params.fromWebview == fromWeb){
                i++;
            }
        }
        return i;
    }


    /**
     * Indexes past the end return null. Negative indexes still reach ArrayList.get, which throws.
     */
    public ShapeItem getElement(int index) {
        if(elements != null){
            if (index <= elements.size() -1 ){
                return elements.get(index);
            }
        }
        return null;
    }

    /**
     * Linear search by uuid that returns the first match, or null when none matches.
     */
    public ShapeItem findById(String id){
        ShapeItem shapeItem = null;
        for (ShapeItem canvaItem:elements){
            if(canvaItem.getUuid().equals(id)){
                shapeItem = canvaItem;
                break;
            }
        }
        return shapeItem;
    }


    /**
     * Builds a new transformer, which reads the config again, and clears the elements, counts and
     * media lists. currentIndex is left as it is; drawAll clamps it at the next draw.
     */
    public void clearAll(){
        matrixHandler = new MatrixTransformer();
        elements = new ArrayList<>();
        history = new IntRefCounter();
        mp4Players.clear();
        mp3Players.clear();
        vvViewList.clear();
        widgetParams.clear();
        resetMatrix();
    }

    /**
     * Stores the value as the transformer's x translation, which is the value the drag and pinch
     * bounds check.
     */
    public void setZoom(float zoom) {
        matrixHandler.setTransX(zoom);
    }

    public void setMatrix(Matrix matrix) {
        matrixHandler.setMatrix(matrix);
    }

    public void addMp4Players(List<MP4PlayerParams> players) {
        for (MP4PlayerParams params:players){
            mp4Players.add(params);
        }
    }

    /**
     * Trims the redo tail before removing. The type count is released only if the element was
     * actually in the list.
     */
    public void removeElement(ShapeItem item) {
        if (item != null){
            trimHistory();
            boolean removed = elements.remove(item);
            currentIndex = elements.size() -1;
            if (removed) {
                history.release(item.getType());
            }
        }
    }

    /**
     * Removes every element whose type code is 100005 or lower, without changing the counts or
     * currentIndex, and then resets the transformer.
     */
    public void removeStaticElements(){
        Iterator<ShapeItem> iterator = elements.iterator();
        while (iterator.hasNext()){
           ShapeItem item = iterator.next();
           if (item.getType() <= 100005){
               iterator.remove();
           }
        }
        resetMatrix();
    }


    /**
     * Stores the value as the transformer's y translation.
     */
    public void setPivot(float pivot) {
        matrixHandler.setTransY(pivot);
    }

    public void setCurrentIndex(int index){
        currentIndex = index;
    }

    public void setVvViews(List<TagData> views) {
        this.vvViews = views;
    }

    /**
     * The item is hidden at once, and a TextItem carrying its uuid is added as a new element,
     * which goes through the same duplicate and editable checks as addElement.
     */
    public void appendHidden(ShapeItem item) {
        trimHistory();
        item.getState().setVisible(false);
        addElement(new TextItem(1, item.getUuid()));
    }

    public void setMovable(boolean movable){
        matrixHandler.setTranslateEnabled(movable);
    }

    /**
     * Keeps only elements of type 300001, without changing the counts or currentIndex, and then
     * resets the transformer.
     */
    public void keepOnlyTransitions() {
        Iterator<ShapeItem> iterator = elements.iterator();
        while (iterator.hasNext()){
            ShapeItem item = iterator.next();
            if (item.getType() != 300001){
                iterator.remove();
            }
        }
        resetMatrix();
    }

    public void setPendingWidgets(List<WidgetParams> paramsList) {
        this.pendingWidgets = paramsList;
    }

    public void setOneWay(boolean oneWay) {
        matrixHandler.setAxisLock(oneWay);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void clearMp3(){
        mp3Players.clear();
    }

    public void setRotatable(boolean rotatable) {
        matrixHandler.setRotatable(rotatable);
    }

    public void clearMp4(){
        mp4Players.clear();
    }

    public void setScalable(boolean scalable) {
        matrixHandler.setScalable(scalable);
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public List<ShapeItem> getElements(){
        return elements;
    }

    public List<TagData> getVvViews() {
        return vvViewList;
    }

    public List<WidgetParams> getWidgetParams() {
        return widgetParams;
    }

    public Matrix getMatrix() {
        return matrixHandler.getMatrix();
    }

    public int getVersion() {
        return version;
    }

    public float getScale() {
        return matrixHandler.getScale();
    }

    public float getTransX() {
        return matrixHandler.getTransX();
    }

    public float getTransY() {
        return matrixHandler.getTransY();
    }

    public List<MP3PlayerParams> getMp3Players() {
        return mp3Players;
    }

    public List<MP4PlayerParams> getMp4Players() {
        // Each of these getters first merges in its pending source, then returns the live list.
        addCurrentMp4();
        return mp4Players;
    }

    public List<TagData> getVvViewList() {
        collectVvViews();
        return vvViewList;
    }

    public List<WidgetParams> getWidgets() {
        collectWidgets();
        return widgetParams;
    }

    public void lockMatrix() {
        matrixHandler.lock();
    }

    /**
     * Redo one step by showing the next element. An element of type 600001 instead hides the
     * element whose uuid its hideHandles() returns, and that element must exist or a
     * NullPointerException follows.
     */
    public void moveForward() {
        if (currentIndex == elements.size() -1) {
            return;
        }
        currentIndex++;
        if (currentIndex > -1) {
            getElement(currentIndex).showView();
        }
        // a hide record: hide the item it refers to again
        if (getElement(currentIndex).getType() == 600001) {
            findById(((TextItem)getElement(currentIndex)).hideHandles()).getState().setVisible(false);
        }
    }

    /**
     * Ends the pinch and applies its whole matrix to each element's points with
     * applyPointTransform. Nothing happens if no pinch was in progress.
     */
    public void endMove() {
        Matrix matrix =  matrixHandler.endPinch();
        if (matrix != null){
            for (ShapeItem item:elements){
                item.applyPointTransform(matrix);
            }
        }
    }

    /**
     * Ends the drag and applies the drag total to each element's path points.
     */
    public void endZoom() {
        Matrix matrix =  matrixHandler.endDrag();
        if (matrix != null){
            for (ShapeItem item:elements){
                item.transformPathPoints(matrix,false);
            }
        }
    }

    /**
     * Undo one step: deselect and hide the current element, and for type 600001 make the
     * referenced element visible again. Any exception is printed and ignored, and if it happens
     * before the decrement, currentIndex stays where it was.
     */
    public void moveBackward() {
        if (currentIndex == -1){
            return;
        }
        try {
            getElement(currentIndex).getState().setSelected(false);
            getElement(currentIndex).hideView();
            // undoing a hide record shows the item it refers to
            if (getElement(currentIndex).getType() == 600001){
                findById(((TextItem)getElement(currentIndex)).hideHandles()).getState().setVisible(true);
            }
            currentIndex--;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void unlockMatrix() {
        matrixHandler.unlock();
    }
}
