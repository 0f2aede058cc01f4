/*
 * Formats timestamps as Chinese relative-time labels. Each getTimeState method subtracts the given
 * instant from the current clock. It checks, in order, for 1 or 2 whole days, then whole hours,
 * then whole minutes. It falls back to the just-now label under a minute and to an absolute date
 * from three days on. One SimpleDateFormat per thread is shared because that class is not
 * thread-safe; getSort uses it to stamp the current time.
 */
package cn.obleno.android.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeAgoUtils {

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Each thread lazily gets its own formatter, using the device's default time zone.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public static String getSort() {
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat sdf = dateFormatThreadLocal.get();
        assert sdf != null;
        return sdf.format(nowTime);
    }

    public static String getTimeStateNew(long time) {

        Timestamp creatTime = new Timestamp(time);
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        String time_state = "刚刚";
        SimpleDateFormat sdf = dateFormatThreadLocal.get();
        long diff = nowTime.getTime() - creatTime.getTime();
        // Integer division truncates, so 47 hours gives days = 1 and the label "1天前".
        long days = diff / DAY_MILLIS;

        if (days < 3) {
            // Within days < 3 this means exactly 1 or 2 days. A future time makes the division
            // results zero or negative, so none of the branches match and "刚刚" is kept.
            if (days <= 2 && days >= 1) {
                time_state = days + "天前";
            } else {
                long hours = diff / HOUR_MILLIS;
                if (hours >= 1) {
                    time_state = hours + "小时前";
                } else {
                    long min = diff / MINUTE_MILLIS;
                    if (min >= 1) {
                        time_state = min + "分钟前";
                    }
                }
            }
        } else {
            assert sdf != null;
            // The Long is passed as a Number, which DateFormat.format accepts, and is printed with
            // both date and time.
            time_state = sdf.format(Long.valueOf(time));
        }

        return time_state;
    }

    public static String getTimeStateNewClassInfo(String time) {

        // 秒级时间戳转换为毫秒
        if (Long.parseLong(time) / Long.parseLong("1000000000000") < 1 && Long.parseLong(time) / Long.parseLong("1000000000") >= 1) {
            time = time + "000";
        }
        Timestamp creatTime = new Timestamp(Long.parseLong(time));
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        String time_state = "刚刚";
        // A new date-only formatter is created on each call, so this path shows no time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long diff = nowTime.getTime() - creatTime.getTime();
        long days = diff / DAY_MILLIS;

        if (days < 3) {
            if (days <= 2 && days >= 1) {
                time_state = days + "天前";
            } else {
                long hours = diff / HOUR_MILLIS;
                if (hours >= 1) {
                    time_state = hours + "小时前";
                } else {
                    long min = diff / MINUTE_MILLIS;
                    if (min >= 1) {
                        time_state = min + "分钟前";
                    }
                }
            }
        } else {
            time_state = sdf.format(creatTime);
        }

        return time_state;
    }

    public static String getTimeStateNew(String time) {
        SimpleDateFormat sdf = dateFormatThreadLocal.get();
        Date date;
        try {
            assert sdf != null;
            // The input must match "yyyy-MM-dd HH:mm:ss"; a parse failure is rethrown as an
            // unchecked exception.
            date = sdf.parse(time);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        assert date != null;
        long exTime = date.getTime();
        Timestamp creatTime = new Timestamp(exTime);
        Timestamp nowTime = new Timestamp(System.currentTimeMillis());
        String time_state = "刚刚";
        long diff = nowTime.getTime() - creatTime.getTime();
        long days = diff / DAY_MILLIS;

        if (days < 3) {
            if (days <= 2 && days >= 1) {
                time_state = days + "天前";
            } else {
                long hours = diff / HOUR_MILLIS;
                if (hours >= 1) {
                    time_state = hours + "小时前";
                } else {
                    long min = diff / MINUTE_MILLIS;
                    if (min >= 1) {
                        time_state = min + "分钟前";
                    }
                }
            }
        } else {
            // Three or more days old returns the caller's original string unchanged.
            time_state = time;
        }

        return time_state;
    }


}
