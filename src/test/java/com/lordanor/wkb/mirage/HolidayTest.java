/*
 * Robolectric test that fixes the system clock on a holiday morning, opens the board in record
 * mode and follows the Holiday activity it starts. It checks the holiday extra, the card drawable,
 * and that the close button finishes the card. The Config annotation adds HolidayChecker to the
 * classes Robolectric instruments.
 */
package com.lordanor.wkb.mirage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.Theme6Main;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// On Teachers' Day the board shows that holiday's greeting card, which closes on tap.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lordanor.wkb.util.HolidayChecker")
public class HolidayTest {

    @Test
    public void holidayCardShowsOnTheHolidayAndCloses() {
        Steps.grantStorage();
        // The board's holiday check sees this fixed time and not the real clock.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.SEPTEMBER, 10, 8, 0).getTimeInMillis());
        Intent record = new Intent(RuntimeEnvironment.getApplication(), Theme6Main.class).putExtra("launchmodel", "record");
        Theme6Main board = Robolectric.buildActivity(Theme6Main.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Holiday card = Steps.follow(board, Holiday.class);
        // The card intent must carry holiday 3, and the image must be created from bg_big_4.
        assertEquals(3, card.getIntent().getIntExtra("holiday", -1));
        ImageView image = card.findViewById(R.id.card);
        assertEquals(R.drawable.bg_big_4, shadowOf(image.getDrawable()).getCreatedFromResId());
        Steps.click(card.findViewById(R.id.close));
        assertTrue(card.isFinishing());
    }
}
