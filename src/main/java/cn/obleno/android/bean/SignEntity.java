/*
 * Data holder for one day in a sign-in calendar: an int day-type code and the day of the month,
 * both 0 until set.
 */
package cn.obleno.android.bean;

//签到
public class SignEntity {
    private int dayType;//日期类型
    private int dayOfMonth;//第几天

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }
}
