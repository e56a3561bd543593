/*
 * An enum singleton of date and time formatting helpers. The static getDateAndPeriod builds a
 * date-plus-AM/PM string in the default locale. formatDuration turns milliseconds into clock-style
 * text such as "1:02:05", or abbreviated text such as "1h02min".
 */
package com.pelrerel.vr.common;

import com.pelrerel.vr.GlobalApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public enum DateTimeUtil {
    INSTANCE;

    //싱글톤 적용
    private final String tag = "DateTimeUtil";
    /**
     * "hh" is the 12-hour clock, so afternoon and morning times share the same digits.
     */
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddhhmmss");
    private final SimpleDateFormat periodTimeFormat = new SimpleDateFormat("aa hh:mm");
    /**
     * The raw offset is truncated to whole hours, so a +5:30 zone gives 5. Daylight saving is not
     * included.
     */
    private static final int timeZoneOffset = (int) (TimeZone.getDefault().getRawOffset() / 3600000L);
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");

    static {
        // Runs when the enum is first loaded and touches the application context, so
        // GlobalApplication must be set up before any use.
        GlobalApplication.getAppContext().getResources();
    }


    /**
     * Produces "yyyy-MM-dd-" followed by the locale's AM/PM marker, for example "...-PM" in
     * English. If formatting throws, both parts stay empty and the result is just "-".
     */
    static public String getDateAndPeriod() {
        Date todayTime = new Date(System.currentTimeMillis());
        String today = "";
        String currentTime = "";

        try {
            Locale locale = Locale.getDefault();

            SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
            SimpleDateFormat currentTimeFormat = new SimpleDateFormat("a", locale);

            today = todayFormat.format(todayTime);
            currentTime = currentTimeFormat.format(todayTime);

        } catch (Exception e){
        }

        return today + "-" + currentTime;
    }



    public String formatDuration(long duration) {
        return formatDurationWithStyle(duration, false);
    }

    /**
     * Worked example: 3,725,000 ms gives 3725 s, so seconds 5, minutes 2 and hours 1, which
     * formats as "1:02:05", or "1h02min" when abbreviated. 65,000 ms gives "01:05", or "1min". A
     * negative duration keeps its magnitude and gets a "-" prefix.
     */
    public String formatDurationWithStyle(long duration, boolean abbreviated) {
        boolean negative = duration < 0;

        long totalSeconds = Math.abs(duration) / 1000L;
        int seconds = (int) (totalSeconds % 60L);
        long totalMinutes = totalSeconds / 60L;
        int minutes = (int) (totalMinutes % 60L);
        long totalHours = totalMinutes / 60L;
        // Hours are not wrapped at 24, so 25 hours prints as "25:00:00".
        int hours = (int) totalHours;

        String prefix = negative ? "-" : "";

        // Locale.US keeps the digits ASCII whatever the device locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");

        if (abbreviated) {
            if (totalHours > 0L) {
                return prefix + hours + "h" + decimalFormat.format(minutes) + "min";
            } else if (minutes > 0) {
                return prefix + minutes + "min";
            } else {
                return prefix + seconds + "s";
            }
        } else {
            if (totalHours > 0L) {
                return prefix + hours + ":" + decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds);
            } else {
                return prefix + decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds);
            }
        }
    }

}
