/*
 * Holds a moment and a time zone and formats them as date, dotted date or time text. A new
 * instance starts at the current moment in the default zone. The setters reset both, and parse
 * builds an instance from text read in the default zone. Each call creates its own formatter with
 * an English locale and the stored zone.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Дата и время в текстовых форматах приложения; toString() - yyyy-MM-dd'T'HH:mm:ss.
 */
public class DateTimeHelper {

    private Date date = new Date();
    private TimeZone timeZone = TimeZone.getDefault();

    public DateTimeHelper setDateTimeNowWithoutTimeZone() {
        date = new Date();
        timeZone = TimeZone.getDefault();
        return this;
    }

    public DateTimeHelper setDateTimeNowUTC() {
        // Same current instant as the other setter; only the zone used for formatting changes.
        date = new Date();
        timeZone = TimeZone.getTimeZone("UTC");
        return this;
    }

    /**
     * Разбирает yyyy-MM-dd'T'HH:mm:ss (дробная часть секунд отбрасывается) или yyyy-MM-dd как
     * местное время; null, если текст не разбирается.
     */
    public static DateTimeHelper parse(String text) {
        if (text == null) return null;
        // Turns a space separator into 'T' and cuts everything from the first dot, so "YYYY-MM-DD
        // hh:mm:ss.fff" becomes "YYYY-MM-DDThh:mm:ss".
        String s = text.trim().replace(' ', 'T');
        int dot = s.indexOf('.');
        if (dot > 0) s = s.substring(0, dot);
        DateTimeHelper helper = new DateTimeHelper();
        try {
            // Length alone chooses the pattern: more than 10 characters means date and time,
            // otherwise date only. SimpleDateFormat.parse ignores text after a matched pattern.
            helper.date = format(s.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", helper.timeZone).parse(s);
        } catch (ParseException e) {
            return null;
        }
        return helper;
    }

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Non-lenient, so an out-of-range field such as month 13 makes parse fail instead of
        // rolling over.
        f.setLenient(false);
        f.setTimeZone(zone);
        return f;
    }

    public String getShortFormattedDate() {
        return format("yyyy-MM-dd", timeZone).format(date);
    }

    public String getShortDottedDate() {
        return format("dd.MM.yyyy", timeZone).format(date);
    }

    public String getTime() {
        return format("HH:mm:ss", timeZone).format(date);
    }

    @Override
    public String toString() {
        return getShortFormattedDate() + "T" + getTime();
    }
}
