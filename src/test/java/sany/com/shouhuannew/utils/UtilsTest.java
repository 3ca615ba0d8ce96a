package sany.com.shouhuannew.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sany.com.shouhuannew.Harness;

import static org.junit.Assert.*;

/** The rules jobs 2-5 and the statistics rest on: the MD5 hex the backend compares, weekday and day of a record. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends Harness {

    @Test
    public void md5IsLowerHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilsMD5.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", UtilsMD5.md5(""));
        assertEquals("1bd687a381ce70990c02fb12c0f02d42", UtilsMD5.md5("手环密码"));
    }

    @Test
    public void weekdayAndDayOfRecord() {
        assertEquals("周天", UtilsDate.getWeeks("2024-06-02 08:30:00"));
        assertEquals("周六", UtilsDate.getWeeks("2024-06-08 23:59:59"));
        assertEquals("05", UtilsDate.getday("2024-06-05 00:00:00"));
        String bad = UtilsDate.getWeeks("2024/06/05");
        assertFalse(bad, Arrays.asList("周天", "周一", "周二", "周三", "周四", "周五", "周六").contains(bad));
    }
}
