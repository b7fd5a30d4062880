package com.lordanor.wkb.mirage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// P1: the holiday greeting shows the card of the holiday it is given and closes on tap.
@RunWith(RobolectricTestRunner.class)
public class HolidayTest {

    @Test
    public void holidayCardShowsAndCloses() {
        Intent teachersDay = new Intent(RuntimeEnvironment.getApplication(), Holiday.class).putExtra("holiday", 3);
        Holiday card = Robolectric.buildActivity(Holiday.class, teachersDay).setup().get();
        ImageView image = card.findViewById(R.id.card);
        assertEquals(R.drawable.bg_big_4, shadowOf(image.getDrawable()).getCreatedFromResId());
        Steps.click(card.findViewById(R.id.close));
        assertTrue(card.isFinishing());
    }
}
