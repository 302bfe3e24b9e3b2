package a.a.a.b;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class b {

    /**
     * Today's date, such as "20261215".
     */
    public static String a() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
