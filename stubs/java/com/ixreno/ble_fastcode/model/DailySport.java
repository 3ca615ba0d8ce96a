// Stand-in (stubs/) for the wristband SDK: today's totals as the band reports them.
package com.ixreno.ble_fastcode.model;

public class DailySport {

    private int steps;
    private float distance;
    private float calorie;

    public DailySport(int steps, float distance, float calorie) {
        this.steps = steps;
        this.distance = distance;
        this.calorie = calorie;
    }

    public int getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    public float getCalorie() {
        return calorie;
    }
}
