/*
 * Models one cell of the periodic table. The public String fields hold an element's raw data, and
 * initialize derives from atomicnumber the cell's grid column and row, background color, text
 * color and group label. The int constructor instead builds the two placeholder cells for the
 * lanthanide and actinide series at fixed grid positions. toJson writes every public field plus
 * both colors as a flat JSON object, which PeriodicView hands to the detail view. getFields
 * exposes the same public field names, obtained through reflection.
 */
package net.calritix.widgets.periodic.model;

import android.graphics.Color;
import android.graphics.RectF;

import java.lang.reflect.Field;

import net.calritix.widgets.periodic.utils.ColorUtil;

@SuppressWarnings("SpellCheckingInspection")
public class Periodic {

    /**
     * Every public field becomes a key in toJson and in getFields, so adding or renaming one
     * changes that output. The key order is whatever Class.getFields returns, which Java does not
     * guarantee.
     */
    public String br;
    public String daq;
    public String ddl;
    public String diq;
    public String drxs;
    public String dxybm;
    public String dxysc;
    public String dzgx;
    public String fd;
    public String fx;
    public String gan;
    public String gjbj;
    public String gu;
    public String hsz;
    public String infoType;
    public String jr;
    public String ly;
    public String lzbj;
    public String md;
    public String rd;
    public String rhr;
    public String rsrl;
    public String rtzl;
    public String sd;
    public String tpybm;
    public String tpysc;
    public String ty;
    public String xy;
    public String yht;
    public String yt;
    public String ywmc;//英文
    public String yzbj;
    public String yztj;
    public String zfr;
    public String zlsj;
    public String zrd;
    public String zt;
    public String atomicnumber;//原子序数
    public String zwmc;//中文
    public String yzzl;//原子量
    public String symbol;

    public int getColor() {
        return color;
    }

    /**
     * An ARGB value from ColorUtil.color. It stays 0 when no branch of initColor matches, for
     * example for an atomic number above 118.
     */
    private int color;
    public String getGroup() {
        return group;
    }

    /**
     * Only set for the atomic numbers listed in initGroup; every other element keeps null.
     */
    private String group;
    public int getTextColor() {
        return textColor;
    }

    private int textColor;


    private boolean isSelected;

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    private RectF rectF;

    /**
     * Grid coordinates in cell units: x is the column (0–17) and y is the row. The fractional rows
     * 7.2 and 8.2 place the two series slightly below the main table.
     */
    private float x;
    private float y;



    public Periodic() {
    }


    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }


    /**
     * Only 57 and 89 get a position and color; any other number leaves x, y and color at 0 and
     * atomicnumber null. atomicnumber holds a range such as "57-71", which Integer.valueOf in the
     * init methods cannot parse. This is why the cell's position and colors are set here.
     */
    public Periodic(int num){
        if(num==57){
            atomicnumber="57-71";
            zwmc="镧系";
            x=2;
            y=5;
            color= ColorUtil.color[2];
        }else if(num==89){
            atomicnumber="89-103";
            zwmc="锕系";
            x=2;
            y=6;
            color= ColorUtil.color[3];
        }
        textColor= ColorUtil.textColor[1];
        // Empty strings rather than null make toJson print nothing for these fields instead of
        // "-".
        yzzl="";
        symbol="";
    }

    /**
     * A throwaway instance is used only to reach the class; the result is the same as
     * Periodic.class.getFields().
     */
    public static String[] getFields(){
        Periodic p=new Periodic();
        Class cls=p.getClass();
        Field[] fields=cls.getFields();
        String[] names=new String[fields.length];
        for(int i=0;i<fields.length;i++){
            names[i]=fields[i].getName();
        }
        return names;
    }




    /**
     * Maps atomic number to an index in ColorUtil.color. Example: 26 falls in 21–30, giving
     * color[4], the transition-element color. 117 gets a fixed light gray, and unmatched numbers
     * leave color unchanged.
     */
    private void initColor(){
        int num=Integer.valueOf(atomicnumber);
        if(num==1||num==5||num==6||num==7||num==8||num==14||num==15||num==16||num==33||num==34||num==52){
            color= ColorUtil.color[6];
            return;
        }
        if(num==2||num==10||num==18||num==36||num==54||num==86||num==118){
            color= ColorUtil.color[8];
            return;
        }
        if(num==3||num==11||num==19||num==37||num==55||num==87){
            color= ColorUtil.color[0];
            return;
        }

        if(num==4||num==12||num==20||num==38||num==56||num==88){
            color= ColorUtil.color[1];
            return;
        }
        if(num==13||num==31||num==32||num==49||num==50||num==51||num==81||num==82||num==83||num==84||num==113||num==114||num==115||num==116){
            color= ColorUtil.color[5];
            return;
        }
        if(num==9||num==17||num==35||num==53||num==85){
            color= ColorUtil.color[7];
            return;
        }
        if((num>=21&&num<=30)||(num>=39&&num<=48)||(num>=72&&num<=80)||(num>=104&&num<=112)){
            color= ColorUtil.color[4];
            return;
        }
        if(num>=57&&num<=71){
            color= ColorUtil.color[2];
            return;
        }
        if(num>=89&&num<=103){
            color= ColorUtil.color[3];
            return;
        }
        if(num==117){
            color= Color.rgb(240,240,240);
            return;
        }

    }


    /**
     * Lays elements out on an 18-column grid. Example: 8 hits the 5–10 branch, giving x=8-3+10=15
     * and y=1. 72 starts at x=3 because column 2 of rows 5 and 6 is taken by the series
     * placeholders from the int constructor. 57 maps to x=2, y=7.2.
     */
    private void initPosition(){
        int atn=Integer.valueOf(atomicnumber);
        if(atn==1) {
            x=0;
            y=0;
            return;
        }
        if(atn==2) {
            x=17;
            y=0;
            return;
        }

        if(atn>=3&&atn<=4){
            x=atn-3;
            y=1;
            return;
        }
        if(atn>=5&&atn<=10){
            x=atn-3+10;
            y=1;
            return;
        }


        if(atn>=11&&atn<=12){
            x=atn-11;
            y=2;
            return;
        }
        if(atn>=13&&atn<=18){
            x=atn-11+10;
            y=2;
            return;
        }


        if(atn>=19&&atn<=36){
            x=atn-19;
            y=3;
            return;
        }

        if(atn>=37&&atn<=54){
            x=atn-37;
            y=4;
            return;
        }

        if(atn>=55&&atn<=56){
            x=atn-55;
            y=5;
            return;
        }
        if(atn>=57&&atn<=71){
            x=atn-55;
            y=7.2f;
            return;
        }

        if(atn>=72&&atn<=86){
            x=atn-72+3;
            y=5;
            return;
        }

        if(atn>=87&&atn<=88){
            x=atn-87;
            y=6;
            return;
        }
        if(atn>=89&&atn<=103){
            x=atn-87;
            y=8.2f;
            return;
        }

        if(atn>=104&&atn<=118){
            x=atn-104+3;
            y=6;
            return;
        }

    }

    /**
     * Labels only the elements listed below with a group name; any other element keeps its
     * previous value.
     */
    private void initGroup(){
        int num=Integer.valueOf(atomicnumber);
        if(num==1){
            group="I A";
            return;
        }
        if(num==2){
            group="0";
            return;
        }
        if(num==4){
            group="II A";
            return;
        }
        if(num==5){
            group="III A";
            return;
        }
        if(num==6){
            group="IV A";
            return;
        }
        if(num==7){
            group="V A";
            return;
        }
        if(num==8){
            group="VI A";
            return;
        }
        if(num==9){
            group="VII A";
            return;
        }
        if(num==21){
            group="III B";
            return;
        }
        if(num==22){
            group="IV B";
            return;
        }
        if(num==23){
            group="V B";
            return;
        }
        if(num==24){
            group="VI B";
            return;
        }
        if(num==25){
            group="VII B";
            return;
        }
        if(num==27){
            group="VIII";
            return;
        }
        if(num==29){
            group="I B";
            return;
        }
        if(num==30){
            group="II B";
            return;
        }
    }


    /**
     * Chooses an index into ColorUtil.textColor, which textColorTips pairs with a state. 117 is
     * tested before the 104–118 range, so it gets index 4 instead of 3. Example: 80 gives index 2,
     * and 26 falls through to index 1.
     */
    private void initTextColor(){
        int num=Integer.valueOf(atomicnumber);
        if(num==1 || num==2 || num==7 || num==8 || num==9 || num==10 || num==17 || num==18 || num==36 || num==54 || num==86) {
            textColor = ColorUtil.textColor[0];
            return;
        }
        if (num==80) {
            textColor = ColorUtil.textColor[2];
            return;
        }
        if (num==117){
            textColor = ColorUtil.textColor[4];
            return;
        }
        if(num==43 || num==61 || (num>=93 && num<=103) || (num>=104 && num<=118)){
            textColor = ColorUtil.textColor[3];
            return;
        }
        textColor = ColorUtil.textColor[1];
    }



    /**
     * Returns with nothing derived when atomicnumber is null. Otherwise it needs a numeric
     * atomicnumber and a non-null yzzl: yzzl.length throws on null, and Integer.valueOf throws on
     * text such as "57-71".
     */
    public void initialize(){
        if(atomicnumber==null)return;
        if(yzzl.length()>5){//原子量最多保留5个字符
            // Example: "1.00794" becomes "1.007".
            yzzl=yzzl.substring(0,5);
        }
        initPosition();
        initColor();
        initTextColor();
        initGroup();

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    /**
     * Every value is written in quotes as its toString text, with no escaping, and null fields
     * appear as "-". Colors become "#RRGGBB": Color.rgb(253,159,159) gives "fffd9f9f", and
     * substring(2) drops the alpha to leave "#fd9f9f". A color of 0 gives "0", whose substring(2)
     * throws StringIndexOutOfBoundsException.
     */
    public String toJson() throws IllegalAccessException {
        StringBuilder builder = new StringBuilder("{");

        Class cls=Periodic.class;
        Field[] fields=cls.getFields();

        for(int i=0;i<fields.length;i++){
            builder.append("\"").append(fields[i].getName()).append("\"")
                    .append(":")
                    .append("\"")
                    .append(fields[i].get(this)==null?"-":fields[i].get(this))
                    .append("\",");
        }
        // The loop leaves a trailing comma after the last field, so color can follow directly.
        // textColor closes the object without one.
        builder.append("\"color\":").append("\"").append("#"+Integer.toHexString(color).substring(2)).append("\",");
        builder.append("\"textColor\":").append("\"").append("#"+Integer.toHexString(textColor).substring(2)).append("\"");
        builder.append("}");

        return builder.toString();
    }
}
