package com.obrovia.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Local and server time for the WSSE "Created" field, in the format of the server's /time.
 */
public class Time {
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String getLocalTime() {
        return format().format(new Date());
    }

    // milliseconds to add to the local clock to get the server's
    public static long getTimeDiff(String serverTime) throws ParseException {
        return format().parse(serverTime).getTime() - System.currentTimeMillis();
    }

    public static String getAdjustedTime(long timeDiff) {
        return format().format(new Date(System.currentTimeMillis() + timeDiff));
    }
}
