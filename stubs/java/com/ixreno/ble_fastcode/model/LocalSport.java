// Stand-in (stubs/) for the wristband SDK: one five-minute record from the band (flag 1 = sleep); the app reads it through Gson by field name.
package com.ixreno.ble_fastcode.model;

public class LocalSport {

    private int flag;
    private int steps;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public LocalSport(int flag, int steps, int year, int month, int day, int hour, int minute) {
        this.flag = flag;
        this.steps = steps;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }
}
