/*
 * Turns an "HH:mm" string into a Calendar for today at that time, using the clock from nowMillis,
 * with seconds and milliseconds zeroed.
 */
package ccue;

import java.util.Calendar;

public final class TimeUtils {
    public static final TimeUtils INSTANCE = new TimeUtils();

    private TimeUtils() {
    }

    /**
     * Today at the given "HH:mm" time of day.
     */
    public Calendar parseTime(String time) {
        String[] parts = time.trim().split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis());
        // A part that is not a number throws NumberFormatException; Calendar is lenient by
        // default, so an hour such as 25 rolls into the next day.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        // Without a colon only the hour is set: "9" gives 09:00 today, and "21:30" gives 21:30.
        calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public long nowMillis() {
        return System.currentTimeMillis();
    }
}
