/*
 * Displays one dictionary Word as a card of five text views and can capture itself as a bitmap.
 * show() calls Word.prepare() and then builds styled text for each section. Interpretations get a
 * hanging indent. Phrases and synonyms get colored key words through spans, whose start and end
 * offsets are recorded while the text is built. Because show() prepares the Word itself, each Word
 * object can be passed to it only once.
 */
package net.calritix.widgets.dict.view;

import com.lordanor.wkb.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ViewIds;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.calritix.widgets.dict.model.Interpretation;
import net.calritix.widgets.dict.model.Phrase;
import net.calritix.widgets.dict.model.Synonym;
import net.calritix.widgets.dict.model.Word;

import org.json.JSONException;

public class WordCard extends LinearLayout {
    private TextView wordView;
    private TextView phoneticView;
    private TextView interpretationView;
    private TextView phraseView;
    private TextView synonymView;

    public WordCard(Context context) {
        this(context, null);
    }

    public WordCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this card, so
        // findViewById on the card can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_wordcard_, this, true);
        wordView = (TextView) findViewById(ViewIds.word);
        phoneticView = (TextView) findViewById(ViewIds.phonetic);
        interpretationView = (TextView) findViewById(ViewIds.interpretation);
        phraseView = (TextView) findViewById(ViewIds.phrase);
        synonymView = (TextView) findViewById(ViewIds.synonym);
    }

    /*截图*/
    public Bitmap getSnapshot() {
        // Turns the drawing cache on just for the capture, and returns null when the view produces
        // no cache bitmap.
        setDrawingCacheEnabled(true);
        Bitmap bitmap = getDrawingCache();
        if (bitmap == null) return null;
        Bitmap result = Bitmap.createBitmap(bitmap);
        setDrawingCacheEnabled(false);
        return result;
    }

    public void show(Word word) throws JSONException {
        word.prepare();
        wordView.setText(word.getWord());
        phoneticView.setText(word.getPhonetic());
        List<Interpretation> interpretations = word.getInterpretation();
        StringBuilder sb = new StringBuilder();
        for (Interpretation interpretation : interpretations) {
            String partOfSpeech = interpretation.partOfSpeech;
            // partOfSpeech is read with no null check, so every interpretation must carry a
            // PartOfSpeech.
            int size = 8 - partOfSpeech.length();
            if (size > 0) for (int i=0; i<size; i++) partOfSpeech += "";
            sb.append(partOfSpeech);
            sb.append(interpretation.semantic);
            sb.append("\n");
        }
        TextPaint textPaint = interpretationView.getPaint();
        float width = textPaint.measureText("\u2002\u2002\u2002\u2002\u2002\u2002\u2002\u2002"); // 8个en空格的宽度, 作为悬挂缩进
        SpannableString result = new SpannableString(sb.toString());
        // Standard(0, width) keeps each paragraph's first line flush and indents its wrapped lines
        // by that width. Each interpretation ends in a newline and so forms its own paragraph,
        // which makes a long meaning wrap under the indent.
        LeadingMarginSpan what = new LeadingMarginSpan.Standard(0, (int)width);
        result.setSpan(what, 0, result.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        interpretationView.setText(result);

        List<Phrase> phrases = word.getPhrase();
        // An empty list clears the view, so no text from the previously shown word remains.
        if (phrases == null || phrases.size() == 0) {
            phraseView.setText("");
        } else {
            sb = new StringBuilder();
            List<Point> points = new ArrayList<>();
            for (Phrase phrase : phrases) {
                Point point = new Point();
                // x and y mark each phrase's colored range, with Point used only as a start/end
                // pair. For example, phrase "take off" with translation "t" gives x=0 and y=12 (8
                // chars plus four spaces), and the next phrase starts at 14, after "t\n".
                point.x = sb.length();
                sb.append(phrase.phrase + "    ");
                point.y = sb.length();
                points.add(point);
                sb.append(phrase.translation);
                sb.append("\n");
            }
            result = new SpannableString(sb.toString());
            for (Point point : points) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0x35, 0xA1, 0xD4));
                result.setSpan(span, point.x, point.y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            phraseView.setText(result);
        }

        List<Synonym> synonyms = word.getSynonym();
        if (synonyms == null || synonyms.size() == 0) {
            synonymView.setText("");
        } else {
            sb = new StringBuilder();
            List<Point> points = new ArrayList<>();
            for (Synonym synonym : synonyms) {
                sb.append(synonym.wordType + " ");
                sb.append(synonym.translation);
                sb.append("\n");
                // The colored range starts after the header line. For example, wordType "n." and
                // translation "t" give the header "n. t\n", so x=5. The range ends before the
                // blank line that separates groups.
                Point point = new Point();
                point.x = sb.length();
                sb.append(StringUtils.join(synonym.synonyms.toArray(), ""));
                point.y = sb.length();
                points.add(point);
                sb.append("\n\n");
            }
            result = new SpannableString(sb.toString());
            for (Point point : points) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0x35, 0xA1, 0xD4));
                result.setSpan(span, point.x, point.y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            synonymView.setText(result);
        }
    }
}
