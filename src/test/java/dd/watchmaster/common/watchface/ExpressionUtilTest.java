/*
 * Tests ExpressionUtil.parseText against a fixed clock set through the static
 * WatchData.tempCalendar. Bracketed tokens expand to date and time fields. Braced formulas are
 * evaluated using the battery values from InstantData, and malformed or unknown formulas give 0.
 */
package dd.watchmaster.common.watchface;

import static org.junit.Assert.assertEquals;

import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExpressionUtilTest {

    @After
    public void tearDown() {
        // tempCalendar is static, so it is cleared to keep the fixed time out of later tests.
        WatchData.tempCalendar = null;
    }

    @Test
    public void parseTextExpandsDateTokensAndNativeFormulas() {
        Calendar cal = Calendar.getInstance();
        // 2 March 2024 is a Saturday; the time is 14:05.
        cal.set(2024, Calendar.MARCH, 2, 14, 5, 0);
        WatchData.tempCalendar = cal;
        // The watch battery is 80 and the phone battery is 40.
        InstantData.getInstance().setBattery(80, 40);

        String text = ExpressionUtil.parseText(new WatchData(),
                "[HH:mm] [EEE] [d][th] {battery_watch * 2 + battery_phone} {battery_watch > 50}"
                        + " {battery_phone > 50 ? 7 : 9} {battery_watch >= 80 && battery_phone < 50} {1 +} {nothing * 2}");

        // Traced: 80*2+40 = 200; 80 > 50 gives 1; 40 > 50 is false, so 9; 80 >= 80 && 40 < 50
        // gives 1; "1 +" gives 0; the unknown name gives 0.
        assertEquals("14:05 Sat 2nd 200 1 9 1 0 0", text);
    }

    @Test
    public void monthHourDigitsAndTeenOrdinals() {
        Calendar cal = Calendar.getInstance();
        // 12 December at 00:05. [M1][M2] are the month's two digits, and [k1][k2] use the 1–24
        // hour, so midnight shows 24. The ordinal for 12 is "th".
        cal.set(2024, Calendar.DECEMBER, 12, 0, 5, 0);
        WatchData.tempCalendar = cal;

        String text = ExpressionUtil.parseText(new WatchData(),
                "[M1][M2] [k1][k2] [d][th]");

        assertEquals("12 24 12th", text);

        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        // January and 9 o'clock keep their leading zeros: "01 09".
        assertEquals("01 09", ExpressionUtil.parseText(new WatchData(), "[M1][M2] [k1][k2]"));
    }
}
