package com.lordanor.wkb.ui.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.draw.shape.ImageCanvasItem;
import app.math.Md5Utils;

/** L6: the dictionary opens from the tools popup, finds a typed word, shows its card and inserts it on the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class DictionaryTest {

    @After
    public void close() {
        BoardHost.close();
    }

    @Test
    public void lookedUpWordCardLandsOnTheBoardAsAnImage() throws Exception {
        File dict = new File(Environment.getExternalStorageDirectory() + "/examplevendor//cache/" + Md5Utils.md5("Oxford_English-Chinese_Dictionary"));
        dict.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dict, null);
        db.execSQL("create table Words (word text, interpretation text, phonetic text, phrase text, synonym text)");
        db.execSQL("insert into Words values ('apple', '[{\"PartOfSpeech\":\"n.\",\"Semantic\":\"苹果\"}]', 'ˈæpl', '[]', '[]')");
        db.execSQL("insert into Words values ('banana', '[{\"PartOfSpeech\":\"n.\",\"Semantic\":\"香蕉\"}]', 'bəˈnɑːnə', '[]', '[]')");
        db.close();

        Theme6Main board = BoardHost.board("record");
        BoardHost.click(board, R.id.tbar_more);
        Steps.click(BoardHost.inPopup(R.id.more_tools));
        Steps.click(BoardHost.inPopup(R.id.more_dict));
        Intent open = shadowOf(board).getNextStartedActivity();
        DictActivity screen = Robolectric.buildActivity(DictActivity.class, open).setup().get();
        BoardHost.idle(300);
        screen.searchBox.setText("app");
        RecyclerView words = screen.wordsList;
        words.measure(1000, 1000);
        words.layout(0, 0, 1000, 1000);
        assertEquals(1, words.getAdapter().getItemCount());
        Steps.click(words.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(View.VISIBLE, screen.detailWrapper.getVisibility());
        assertTrue(Steps.withText(screen.detailWrapper, "apple") != null);

        Steps.click(screen.findViewById(R.id.insert));
        assertTrue(BoardHost.shown().get(0) instanceof ImageCanvasItem);
    }
}
