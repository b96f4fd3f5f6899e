// Stand-in for the player SDK's Date_Time (com.Player.Source), which is not to be had: a plain
// date and time that the recording search takes as the ends of its range.
package com.Player.Source;

public class Date_Time {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public Date_Time() {
    }

    public Date_Time(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
