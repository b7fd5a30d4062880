/*
 * Base layout model: measure stores the page size, derives margins and content width, clears the
 * previous cells and picks the symbol or letter table by type, after which a subclass fills
 * granadas. selectText and cancelSelection then search that same list, toggling the selected flag
 * that the painter reads.
 */
package net.calritix.widgets.phonetic.model;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class Phonetic {

    public static final String PHONETIC = "0"; // 国际音标类型
    public static final String ALPHABET = "1"; // 字母表类型


    public String type = PHONETIC;

    public static final float LINE_WIDTH = 2f;

    public static final float MARGINS = 0.1f;

    public static final int TEXT_COLOR = 0xff000000; // 字母表文字的颜色

    public static final int LINE_COLOR = Color.parseColor("#41BE56"); // 字母表线条的颜色
    public static final int LINE_COLOR_LT = Color.parseColor("#B1E5B9");

    /**
     * Positions matter: 0-1 are column titles that are split at the underscore when drawn, 2-6 are
     * category labels, and 7 onward are single symbols; the subclass layout relies on these
     * indices.
     */
    public static final String[] PHONETICS = new String[]{
            "元_音", "辅_音", "长元音",
            "短元音", "双元音", "清辅音", "浊辅音",
            "iː", "ɜː", "ɑː", "ɔː", "uː",
            "ɪ", "e", "æ", "ə", "ʌ", "ɒ", "ʊ",
            "eɪ", "aɪ", "ɔɪ", "əʊ", "aʊ", "ɪə", "eə", "ʊə",
            "p", "t", "k", "f", "θ", "s", "ʃ", "h", "tʃ",
            "ts", "tr",
            "b", "d", "g", "v", "ð", "z", "ʒ", "r", "dʒ",
            "dz", "dr",
            "m", "n", "ŋ", "l", "j", "w"
    };

    /**
     * At seven per row the 28 entries make four rows; the two empty strings close the third and
     * fourth rows, so U starts a row.
     */
    public static final  String[] ALPHABETS = new String[]{
            "A a", "B b", "C c","D d", "E e", "F f",
            "G g", "H h", "I i", "J j", "K k", "L l",
            "M m", "N n", "O o", "P p", "Q q", "R r",
            "S s", "T t", "", "U u", "V v", "W w",
            "X x", "Y y", "Z z", ""
    };

    public String[] contents;

    public List<Granada> granadas;

    public float pageWidth;
    public float pageHeight;
    public float marginLeft;
    public float marginTop;
    public float contentWidth;

    public Paint paint;

    public Phonetic() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        granadas = new ArrayList<>();
    }

    /**
     * 计算页边距和内容宽度，并按类型选择内容
     */
    public void measure(float pageWidth, float pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        // Example: width 1000 gives marginLeft 100 and contentWidth 800; if the page is taller
        // than it is wide, marginTop becomes 200.
        marginLeft = MARGINS * this.pageWidth;
        marginTop = marginLeft;
        // 竖屏时上边距加倍
        if (this.pageWidth < this.pageHeight) {
            marginTop = marginLeft * 2;
        }
        contentWidth = this.pageWidth - marginLeft * 2;
        granadas.clear();
        // A type other than the two constants leaves contents as it was.
        switch (type) {
            case PHONETIC:
                contents = PHONETICS;
                break;
            case ALPHABET:
                contents = ALPHABETS;
                break;
        }
    }

    /**
     * 选中坐标所在的内容并返回其文字
     */
    public String selectText(float cx, float cy) {
        // The first readable cell that contains the point wins; earlier selections are not cleared
        // here.
        for (Granada granada : granadas) {
            if (granada.readable) {
                if (granada.rectF.contains(cx,cy)) {
                    granada.selected = true;
                    return granada.text;
                }
            }
        }
        return null;
    }

    /**
     * 取消选中状态
     */
    public void cancelSelection(String arg) {
        // Matches by text and stops at the first hit, so only the earlier of two cells with equal
        // text is cleared.
        for (Granada granada : granadas) {
            if (granada.text.equals(arg)) {
                granada.selected = false;
                break;
            }
        }
    }

    public List<Granada> getGranadas() {
        return this.granadas;
    }

    public void setType(String type) {
        this.type = type;
    }
}
