/*
 * Gives the current day as eight digits, year then month then day, in the device's default time
 * zone; Locale.US keeps the digits ASCII.
 */
package a.a.a.b;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Today's date, such as "20261215".
     */
    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
