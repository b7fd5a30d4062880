/*
 * Draws a periodic table as a grid of colored blocks read from a SQLite database, followed by two
 * color legends, and lets the user tap a block to select it. initialize must run once the view has
 * its size: it derives the block size from the width, loads the elements and, after one second,
 * selects the first one. onDraw recomputes each element's rectangle and stores it on the element,
 * and touch handling hit-tests against those stored rectangles. Each accepted selection is
 * reported to the SelectedChangeListener and redrawn with a red border.
 */
package net.calritix.widgets.periodic.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.calritix.widgets.DbUtil;
import net.calritix.widgets.periodic.model.Periodic;
import net.calritix.widgets.periodic.utils.ColorUtil;

public class PeriodicTableView extends View {

    private Paint paint;
    /**
     * Cell size in pixels, set by initialize: the width is a twentieth of the view width and the
     * height is 1.25 times that.
     */
    private float blockWidth;
    private float blockHeight;
    /**
     * Grid origin: one block from the left edge, and vertically centered for nine rows of blocks.
     */
    private float startX;
    private float stratY;
    private Periodic selectedPeriodic;
    private DbUtil dbUtil;
    /**
     * Stays null until initialize runs, and onDraw draws nothing while it is null.
     */
    private List<Periodic> periodicList;

    private SelectedChangeListener selectedChangeListener;

    public interface SelectedChangeListener{
        void onChanged(Periodic periodic);
    }

    public PeriodicTableView(Context context) {
        this(context, null);
    }

    public PeriodicTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Each name in fields must be both a cursor column and a declared field of Periodic; the
     * column is read with getString and assigned by reflection. A name missing from the class
     * throws NoSuchFieldException. Periodic.initialize then runs on the filled object.
     */
    private Periodic getPeriodic(Cursor cursor, String[] fields) throws IllegalAccessException, NoSuchFieldException {
        Periodic periodic=new Periodic();
        for (int i = 0; i < fields.length; i++) {
            String fieldValue=cursor.getString(cursor.getColumnIndex(fields[i]));
            Field field=Periodic.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.set(periodic, fieldValue);
        }
        periodic.initialize();
        return periodic;
    }

    private List<Periodic> getPeriodicList() throws IllegalAccessException, NoSuchFieldException {
        if (dbUtil == null) {
            dbUtil = new DbUtil(getContext());
        }
        // The database is opened for this read only and closed again before returning.
        dbUtil.open("periodic2.db");
        String[] periodicFields = Periodic.getFields();
        Cursor cursor=dbUtil.fetchData("periodic", periodicFields, null);
        periodicList =new ArrayList<>();
        // The do-while reads the row the cursor is on before it calls moveToNext, so the first row
        // is read without a move.
        do{
            periodicList.add(getPeriodic(cursor, periodicFields));
        }while (cursor.moveToNext());
        cursor.close();
        dbUtil.close();
        // Two more entries, built with the constructor from 57 and 89, go after the database rows.
        periodicList.add(new Periodic(57));
        periodicList.add(new Periodic(89));
        return periodicList;
    }

    private void updateSelected(Periodic selected){
        // Entries whose zwmc is 镧系 or 锕系 cannot be selected; the method returns before it changes
        // anything or notifies anyone.
        if(selected.zwmc.equals("镧系")||selected.zwmc.equals("锕系"))return;
        selectedPeriodic = selected;
        if(selectedChangeListener != null){
            selectedChangeListener.onChanged(selected);
        }
        invalidate();
    }

    private boolean updateSelected(float x, float y){
        // Uses the rectangles stored by the last onDraw, and the first match in list order wins.
        // Returns true only if a selection was made, and onTouchEvent uses that as its result.
        for (Periodic p : periodicList) {
            if(p.getRectF().contains(x, y)){
                updateSelected(p);
                return true;
            }
        }
        return false;
    }

    /***
     * 初始化
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    public void initialize() throws IllegalAccessException, NoSuchFieldException {
        // Example: a width of 1000 gives blockWidth 50, blockHeight 62.5, startX 50, and for a
        // height of 700 stratY = (700 - 562.5) / 2 = 68.75. Before layout getWidth is 0, so every
        // size would be 0.
        blockWidth = getWidth() / 20f;
        blockHeight = blockWidth*1.25f;
        startX = blockWidth;
        stratY = (getHeight() - blockHeight * 9) / 2;

        paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        periodicList = getPeriodicList();

        // One second later the first loaded row is selected, which also notifies the listener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
               updateSelected(periodicList.get(0));
            }
        }, 1000);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(periodicList == null)return;
        for (Periodic p : periodicList) {
            //添加元素
            RectF rectF = new RectF(startX + p.getX() * blockWidth, stratY + p.getY() * blockHeight,
                    startX + p.getX() * blockWidth + blockWidth,
                    stratY + p.getY() * blockHeight + blockHeight);
            p.setRectF(rectF);
            // For a width of 50 the radius is 3.125 and the inset is about 1.04, so the filled
            // block sits just inside the cell.
            float radius = rectF.width()/16f;
            float border = radius/3;
            RectF innerRect = new RectF(
                    rectF.left + border,
                    rectF.top + border,
                    rectF.right - border,
                    rectF.bottom - border);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(p.getColor());
            canvas.drawRoundRect(innerRect, radius, radius, paint);

            //设置文字颜色
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            // Three small labels share this size: the atomic number at the top left, the symbol at
            // the top right and yzzl near the bottom.
            float textSizeTopLeft = blockWidth/4.5f;
            paint.setTextSize(textSizeTopLeft);
            canvas.drawText(
                    p.atomicnumber,
                    rectF.left+textSizeTopLeft/2+radius,
                    rectF.top+textSizeTopLeft+radius,
                    paint);
            canvas.drawText(
                    p.symbol,
                    rectF.right-textSizeTopLeft*1.5f-radius,
                    rectF.top+textSizeTopLeft+radius,
                    paint);
            canvas.drawText(
                    p.yzzl,
                    rectF.left+ blockWidth /2-textSizeTopLeft,
                    rectF.bottom-textSizeTopLeft/2-radius,
                    paint);
            float textSizeName = blockWidth/3.3f;
            paint.setTextSize(textSizeName);
            paint.setColor(p.getTextColor());
            canvas.drawText(
                    p.zwmc,
                    rectF.left+ blockWidth /2-(p.zwmc.length() * textSizeName)/ 2.4f,
                    rectF.top+ blockHeight /2+ textSizeName /3,
                    paint);
            //是否有族
            if(p.getGroup() != null){
                float textSizeGroup = blockWidth/3.5f;
                paint.setTextSize(textSizeGroup);
                paint.setColor(Color.DKGRAY);
                // The group label is drawn above the cell's top edge, outside the block.
                canvas.drawText(p.getGroup(),
                        rectF.left+ blockWidth /2-textSizeGroup/2,
                        rectF.top-textSizeGroup/2,
                        paint);
            }
        }
        //添加选中状态
        if(selectedPeriodic != null && selectedPeriodic.getRectF() != null) {
            paint.setStrokeWidth(4);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // The corner radius is a twelfth of the cell width, for example about 4.2 for a 50-px
            // cell.
            float selectedRadius = selectedPeriodic.getRectF().width()/12;
            canvas.drawRoundRect(selectedPeriodic.getRectF(), selectedRadius, selectedRadius, paint);
        }
        //绘制颜色值
        float startColorX = blockWidth * 5.6f;
        float startColorY = periodicList.get(0).getY()*blockHeight + stratY - blockWidth;
        float widthSpan = blockWidth * 1.6f;
        float heightSpan = blockHeight / 2;
        float textSize = blockWidth/3.3f;
        paint.setTextSize(textSize);
        int index=0;
        for (int color : ColorUtil.color) {
            float x = startColorX + (index % 3) * widthSpan;
            float y = startColorY + (index / 3) * heightSpan;
            float right = x + widthSpan;
            // The gap is a thirtieth of the swatch width; half of it is trimmed from each side.
            float spaceSpan = (right - x)/30;
            ++index;

            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(x+spaceSpan/2, y+spaceSpan/2,
                    right-spaceSpan/2, y+heightSpan-spaceSpan/2,
                    spaceSpan, spaceSpan,
                    paint);

            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(ColorUtil.colorTips[index-1],
                    x + (widthSpan-textSize*ColorUtil.colorTips[index-1].length())/2,
                    y+textSize*1.4f,
                    paint);
        }

        index = 0;
        for (int color : ColorUtil.textColor) {
            // The text-color legend sits on row 4 of the legend. The column is (index % 5) - 1, so
            // index 0 starts one column left of startColorX, index 4 is column 3, and index 5
            // wraps back to -1.
            float x = startColorX + ((index%5) -1) * widthSpan;
            float y = startColorY + 4 * heightSpan;
            ++index;

            paint.setColor(color);
            canvas.drawText(ColorUtil.textColorTips[index-1],
                    x,
                    y,
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        // Selection changes only when something is already selected and the point is outside it,
        // so taps before the delayed first selection are ignored. There is no action check, so any
        // touch event can change the selection.
        if(selectedPeriodic != null && !selectedPeriodic.getRectF().contains(x, y))
            return updateSelected(x, y);
        return false;

    }

    public void setSelectedChangeListener(SelectedChangeListener selectedChangeListener) {
        this.selectedChangeListener = selectedChangeListener;
    }

}
